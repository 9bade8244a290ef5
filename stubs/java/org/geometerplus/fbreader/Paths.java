// Stand-in for the FBReader engine's paths helper: systemInfo(Context) gives the engine its system info.
package org.geometerplus.fbreader;

import android.content.Context;

import org.geometerplus.zlibrary.core.util.SystemInfo;

public abstract class Paths {
	public static SystemInfo systemInfo(Context context) {
		return new SystemInfo();
	}
}
