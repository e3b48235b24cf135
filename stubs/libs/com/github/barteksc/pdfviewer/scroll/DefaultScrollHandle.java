// Stand-in for AndroidPdfViewer 2.x (com.github.barteksc.pdfviewer): the default page handle (PDFView draws the page number itself).
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle implements ScrollHandle {
    /**
     * This is not a view here, unlike the library's handle.
     */
    public DefaultScrollHandle(Context context) {
    }
}
