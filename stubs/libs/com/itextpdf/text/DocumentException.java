// Stand-in for iText 5 (com.itextpdf.text), handing on to openpdf (com.lowagie.text), which writes the PDF: the document error type (openpdf's, unchecked).
package com.itextpdf.text;

/**
 * This exception is checked in iText 5.
 */
public class DocumentException extends com.lowagie.text.DocumentException {
}
