// Stand-in for the FBReader engine's text style collection: only the base style.
package org.geometerplus.zlibrary.text.view.style;

public class ZLTextStyleCollection {
	private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}
}
