// Stand-in for iText 5 (com.itextpdf.text), handing on to openpdf (com.lowagie.text), which writes the PDF: an image (from bytes, a file or a template), wrapping openpdf's.
package com.itextpdf.text;

import com.itextpdf.text.pdf.PdfTemplate;

import java.io.IOException;

public class Image {
    public final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public static Image getInstance(byte[] bytes) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(bytes));
    }

    public static Image getInstance(String filename) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(filename));
    }

    public static Image getInstance(PdfTemplate template) {
        return new Image(com.lowagie.text.Image.getInstance((com.lowagie.text.pdf.PdfTemplate) template.content));
    }

    public void scaleToFit(float fitWidth, float fitHeight) {
        image.scaleToFit(fitWidth, fitHeight);
    }

    public float getScaledWidth() {
        return image.getScaledWidth();
    }

    public float getScaledHeight() {
        return image.getScaledHeight();
    }
}
