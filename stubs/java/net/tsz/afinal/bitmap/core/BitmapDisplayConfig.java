// Stand-in for afinal's BitmapDisplayConfig: the app only receives it as a Displayer parameter.
package net.tsz.afinal.bitmap.core;

public class BitmapDisplayConfig {
}
