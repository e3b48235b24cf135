// Stand-in for iText 5 (com.itextpdf.text), handing on to openpdf (com.lowagie.text), which writes the PDF: element constants such as ALIGN_CENTER.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
