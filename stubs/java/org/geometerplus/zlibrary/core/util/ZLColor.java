// Stand-in for the FBReader engine's colour value: an RGB triple whose text is "ZLColor(r, g, b)".
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
	public final short Red;
	public final short Green;
	public final short Blue;

	public ZLColor(int r, int g, int b) {
		Red = (short) r;
		Green = (short) g;
		Blue = (short) b;
	}

	@Override
	public String toString() {
		return "ZLColor(" + Red + ", " + Green + ", " + Blue + ")";
	}
}
