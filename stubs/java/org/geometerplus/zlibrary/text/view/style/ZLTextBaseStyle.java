// Stand-in for the FBReader engine's base text style: font size (px) and line space (tenths of a line).
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLOption;

public class ZLTextBaseStyle {
	public final ZLOption<Integer> FontSizeOption = new ZLOption<Integer>(40);
	public final ZLOption<Integer> LineSpaceOption = new ZLOption<Integer>(14);
}
