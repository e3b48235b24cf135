// Stand-in for AndroidPdfViewer 2.x (com.github.barteksc.pdfviewer): told once the document is loaded: page count and first page size (points).
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
