// Stand-in for iText 5 (com.itextpdf.text), handing on to openpdf (com.lowagie.text), which writes the PDF: the document being written; add(Image) adds the wrapped openpdf image.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
    public boolean add(Image image) throws DocumentException {
        return super.add(image.image);
    }
}
