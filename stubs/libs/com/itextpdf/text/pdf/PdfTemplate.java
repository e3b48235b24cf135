// Stand-in for iText 5 (com.itextpdf.text.pdf), handing on to openpdf (com.lowagie.text.pdf), which writes the PDF: a reusable drawing (XObject) to draw images and text on.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;

public class PdfTemplate extends PdfContentByte {
    PdfTemplate(com.lowagie.text.pdf.PdfTemplate template) {
        super(template);
    }

    public void addImage(Image image, float a, float b, float c, float d, float e, float f) throws DocumentException {
        content.addImage(image.image, a, b, c, d, e, f);
    }
}
