// Stand-in for AndroidPdfViewer's scroll listener: told the page and how far through the document (0..1) it is.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
	void onPageScrolled(int page, float positionOffset);
}
