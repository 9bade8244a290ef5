// Stand-in for the FBReader engine's colour profile: background colour and wallpaper of one named profile.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class ColorProfile {
	public static final String DAY = "defaultLight";
	public static final String NIGHT = "defaultDark";

	public final ZLOption<ZLColor> BackgroundOption;
	public final ZLOption<String> WallpaperOption = new ZLOption<String>("");

	ColorProfile(String name) {
		BackgroundOption = new ZLOption<ZLColor>(NIGHT.equals(name) ? new ZLColor(0, 0, 0) : new ZLColor(240, 240, 240));
	}
}
