// Stand-in for the FBReader engine's application object: holds the reader's options and forwards redraws to the open reader.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.util.SystemInfo;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;

public class FBReaderApp {
	private static FBReaderApp ourInstance;

	/** The last created instance, or null before the first one. */
	public static FBReaderApp Instance() {
		return ourInstance;
	}

	public final ViewOptions ViewOptions = new ViewOptions();
	public final PageTurningOptions PageTurningOptions = new PageTurningOptions();

	private ZLViewWidget myViewWidget;

	/** The stand-in reads no files and keeps no library, so it needs neither argument. */
	public FBReaderApp(SystemInfo systemInfo, BookCollectionShadow collection) {
		ourInstance = this;
	}

	/** Set by the reader while it is open (null when it closes). */
	public void setViewWidget(ZLViewWidget widget) {
		myViewWidget = widget;
	}

	/** The open reader's widget; with no reader open, redraw requests have nothing to draw. */
	public ZLViewWidget getViewWidget() {
		if (myViewWidget != null) {
			return myViewWidget;
		}
		return new ZLViewWidget() {
			public void reset() {
			}

			public void repaint() {
			}
		};
	}

	/** The stand-in keeps no laid-out text, so there is nothing to drop; repaint() applies the new options. */
	public void clearTextCaches() {
	}

	/** "day" and "night" switch the colour profile and redraw. */
	public void runAction(String actionId) {
		if ("day".equals(actionId)) {
			ViewOptions.ColorProfileName.setValue(ColorProfile.DAY);
		} else if ("night".equals(actionId)) {
			ViewOptions.ColorProfileName.setValue(ColorProfile.NIGHT);
		}
		getViewWidget().reset();
		getViewWidget().repaint();
	}
}
