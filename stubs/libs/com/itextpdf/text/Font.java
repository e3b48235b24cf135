// Stand-in for iText 5 (com.itextpdf.text), handing on to openpdf (com.lowagie.text), which writes the PDF: a font (setColor takes a BaseColor, a java.awt.Color).
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {
}
