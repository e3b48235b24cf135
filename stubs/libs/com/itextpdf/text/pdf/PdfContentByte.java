// Stand-in for iText 5 (com.itextpdf.text.pdf), handing on to openpdf (com.lowagie.text.pdf), which writes the PDF: a drawing surface, wrapping openpdf's.
package com.itextpdf.text.pdf;

public class PdfContentByte {
    public final com.lowagie.text.pdf.PdfContentByte content;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }

    public PdfTemplate createTemplate(float width, float height) {
        return new PdfTemplate(content.createTemplate(width, height));
    }
}
