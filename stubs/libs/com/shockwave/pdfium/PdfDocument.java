/*
 * Stand-in for pdfium-android's PdfDocument: the handle PdfiumCore (stand-in) gives out; it holds the page count.
 */
package com.shockwave.pdfium;

public class PdfDocument {
    int pageCount;
}
