// Stand-in for the FBReader engine's page-turning options: the animation chosen in the reader's settings panel.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLOption;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class PageTurningOptions {
	public final ZLOption<ZLViewEnums.Animation> Animation_2 = new ZLOption<ZLViewEnums.Animation>(ZLViewEnums.Animation.slide);
}
