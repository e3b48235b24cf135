// Stand-in for AndroidPdfViewer 2.x (com.github.barteksc.pdfviewer): told of the shown page (0-based, among the shown pages) and the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
