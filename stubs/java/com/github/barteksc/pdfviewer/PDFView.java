// Stand-in for AndroidPdfViewer's PDFView (a native renderer): counts pages with iText, shows the page number as text; swipes and side taps turn pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;

/**
 * Shows only the current page number and page count as text, unlike the library's PDFView, which
 * renders the pages themselves. Taps on the side thirds and flings along the swipe axis turn
 * pages, and each turn is passed to the page-change and scroll listeners that Configurator.load
 * installs.
 */
public class PDFView extends TextView {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final GestureDetector gestureDetector;
	private int pageCount;
	private int currentPage;
	private int lastReadablePage;
	private boolean swipeEnabled;
	private boolean swipeHorizontal;
	private OnPageChangeListener onPageChangeListener;
	private OnDrawListener onDrawListener;
	private OnPageScrollListener onPageScrollListener;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (e.getX() > getWidth() * 2 / 3f) {
					turnPage(1);
				} else if (e.getX() < getWidth() / 3f) {
					turnPage(-1);
				} else {
					performClick();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float along = swipeHorizontal ? velocityX : velocityY;
				float across = swipeHorizontal ? velocityY : velocityX;
				if (!swipeEnabled || Math.abs(along) <= Math.abs(across)) {
					return false;
				}
				turnPage(along < 0 ? 1 : -1);
				return true;
			}
		});
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public int getPageCount() {
		return pageCount;
	}

	/** Shows the page with this 0-based index, kept within the readable pages. */
	public void jumpTo(int page) {
		currentPage = Math.max(0, Math.min(page, lastReadablePage));
		setText("第 " + (currentPage + 1) + " / " + pageCount + " 页");
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageChanged(currentPage, pageCount);
		}
		if (onPageScrollListener != null) {
			onPageScrollListener.onPageScrolled(currentPage, pageCount > 1 ? (float) currentPage / (pageCount - 1) : 0);
		}
	}

	/** Moves to the next (1) or previous (-1) page; nothing happens at either end. */
	private void turnPage(int step) {
		int page = currentPage + step;
		if (page >= 0 && page <= lastReadablePage) {
			jumpTo(page);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (onDrawListener != null) {
			onDrawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
		}
	}

	public class Configurator {
		private final File file;
		private boolean perRead;
		private boolean enableSwipe = true;
		private boolean horizontal;
		private int defaultPage;
		private OnLoadCompleteListener onLoad;
		private OnPageChangeListener onPageChange;
		private OnDrawListener onDraw;
		private OnPageScrollListener onPageScroll;

		private Configurator(File file) {
			this.file = file;
		}

		/** Trial reading: only the first tenth of the pages can be shown. */
		public Configurator perRead(Boolean perRead) {
			this.perRead = perRead;
			return this;
		}

		public Configurator enableSwipe(boolean enableSwipe) {
			this.enableSwipe = enableSwipe;
			return this;
		}

		public Configurator swipeHorizontal(boolean horizontal) {
			this.horizontal = horizontal;
			return this;
		}

		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener onLoad) {
			this.onLoad = onLoad;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener onPageChange) {
			this.onPageChange = onPageChange;
			return this;
		}

		public Configurator onDraw(OnDrawListener onDraw) {
			this.onDraw = onDraw;
			return this;
		}

		public Configurator onPageScroll(OnPageScrollListener onPageScroll) {
			this.onPageScroll = onPageScroll;
			return this;
		}

		/** Counts the pages on the calling thread, then shows the default page on the main thread. */
		public void load() {
			final int pages;
			try {
				PdfReader reader = new PdfReader(file.getPath());
				pages = reader.getNumberOfPages();
				reader.close();
			} catch (IOException e) {
				// A file that cannot be read throws here on the calling thread, unlike the
				// library, which loads in the background and reports failures to an error
				// listener.
				throw new RuntimeException(e);
			}
			pageCount = pages;
			lastReadablePage = perRead ? (int) (pages * 0.1) : pages - 1;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					swipeEnabled = enableSwipe;
					swipeHorizontal = horizontal;
					onPageChangeListener = onPageChange;
					onDrawListener = onDraw;
					onPageScrollListener = onPageScroll;
					if (onLoad != null) {
						onLoad.loadComplete(pages);
					}
					jumpTo(defaultPage);
				}
			});
		}
	}
}
