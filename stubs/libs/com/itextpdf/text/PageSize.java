// Stand-in for iText 5 (com.itextpdf.text), handing on to openpdf (com.lowagie.text), which writes the PDF: standard page sizes such as A4.
package com.itextpdf.text;

public class PageSize extends com.lowagie.text.PageSize {
}
