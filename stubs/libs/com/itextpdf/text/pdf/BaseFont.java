// Stand-in for iText 5 (com.itextpdf.text.pdf), handing on to openpdf (com.lowagie.text.pdf), which writes the PDF: a font's metrics (Helvetica by default).
package com.itextpdf.text.pdf;

import java.io.IOException;

public class BaseFont {
    private final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    public static BaseFont createFont() throws IOException {
        return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont());
    }

    public float getWidthPoint(String text, float fontSize) {
        return font.getWidthPoint(text, fontSize);
    }

    public float getAscentPoint(String text, float fontSize) {
        return font.getAscentPoint(text, fontSize);
    }

    public float getDescentPoint(String text, float fontSize) {
        return font.getDescentPoint(text, fontSize);
    }
}
