/*
 * Holds static fields any class can read or change, acting as process-wide shared state.
 */
package com.solbeno.app;

import org.geometerplus.android.fbreader.FBReader;

public class FBConstants {
    public static FBReader fbreader = null;
    public static boolean isPreRead = false;
    public static int readTime = 0;
    public static String ACTION_INTENT_READ = "com.alvara.read.progress";

}
