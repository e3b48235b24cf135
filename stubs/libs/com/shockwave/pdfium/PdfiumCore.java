/*
 * Stand-in for pdfium-android's PdfiumCore (com.github.barteksc:pdfium-android), whose native renderer cannot
 * load on the JVM. It is not a renderer: the page count is read with openpdf's PdfReader, and renderPageBitmap
 * paints the page white with its page number on it.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.ParcelFileDescriptor;

import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        PdfReader reader = new PdfReader(new ParcelFileDescriptor.AutoCloseInputStream(fd));
        PdfDocument document = new PdfDocument();
        document.pageCount = reader.getNumberOfPages();
        reader.close();
        return document;
    }

    public int getPageCount(PdfDocument document) {
        return document.pageCount;
    }

    public long openPage(PdfDocument document, int pageIndex) {
        // Returns the page index itself, not a native page pointer as pdfium-android does.
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(drawSizeX / 8f);
        canvas.drawText("Page " + (pageIndex + 1), startX + drawSizeX / 4f, startY + drawSizeY / 2f, paint);
    }

    /**
     * Frees nothing; the reader was already closed in newDocument.
     */
    public void closeDocument(PdfDocument document) {
    }
}
