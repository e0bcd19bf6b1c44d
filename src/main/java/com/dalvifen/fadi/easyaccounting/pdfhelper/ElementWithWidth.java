/*
 * Pairs either a table or a line separator with a width; each constructor sets only one of the
 * two, so the other getter returns null and callers must check which one is present.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.draw.LineSeparator;

public class ElementWithWidth {
    Float width;
    LineSeparator separator;
    PdfPTable table;

    public ElementWithWidth(PdfPTable table, Float width) {
        this.width = width;
        this.table = table;
    }

    public ElementWithWidth(LineSeparator separator, Float width) {
        this.width = width;
        this.separator = separator;
    }

    public Float getWidth() {
        return width;
    }

    public LineSeparator getSeparator() {
        return separator;
    }

    public PdfPTable getTable() {
        return table;
    }

}
