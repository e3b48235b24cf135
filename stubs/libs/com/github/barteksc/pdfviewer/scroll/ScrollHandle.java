// Stand-in for AndroidPdfViewer 2.x (com.github.barteksc.pdfviewer): the page handle shown beside a PDFView.
package com.github.barteksc.pdfviewer.scroll;

/**
 * It declares no methods, unlike the library's interface.
 */
public interface ScrollHandle {
}
