// Stand-in for iText 5 (com.itextpdf.text.pdf), handing on to openpdf (com.lowagie.text.pdf), which writes the PDF: the writer of a Document to a stream.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {
    private final com.lowagie.text.pdf.PdfWriter writer;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) {
        return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
    }

    public PdfContentByte getDirectContentUnder() {
        return new PdfContentByte(writer.getDirectContentUnder());
    }
}
