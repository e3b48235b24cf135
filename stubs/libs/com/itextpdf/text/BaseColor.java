// Stand-in for iText 5 (com.itextpdf.text), handing on to openpdf (com.lowagie.text), which writes the PDF: an RGBA colour.
package com.itextpdf.text;

/**
 * iText 5's BaseColor is no java.awt.Color.
 */
public class BaseColor extends java.awt.Color {
    public static final BaseColor BLACK = new BaseColor(0, 0, 0, 255);

    public BaseColor(int red, int green, int blue, int alpha) {
        super(red, green, blue, alpha);
    }
}
