// Stand-in for the FBReader engine's view widget: the surface that shows the book and is redrawn when options change.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
	void reset();

	void repaint();
}
