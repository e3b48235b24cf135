// Stand-in for iText 5 (com.itextpdf.text.pdf), handing on to openpdf (com.lowagie.text.pdf), which writes the PDF: writes one aligned, rotated line of text on a surface.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class ColumnText {
    public static void showTextAligned(PdfContentByte canvas, int alignment, Phrase phrase, float x, float y, float rotation) {
        com.lowagie.text.pdf.ColumnText.showTextAligned(canvas.content, alignment, phrase, x, y, rotation);
    }
}
