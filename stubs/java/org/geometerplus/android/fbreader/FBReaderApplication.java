// Stand-in for the FBReader engine's application class: a plain Application the app's SGApplication extends.
package org.geometerplus.android.fbreader;

import android.app.Application;

public class FBReaderApplication extends Application {
}
