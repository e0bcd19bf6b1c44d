/*
 * Holds table settings for TableBuilder: a fixed cell height with 0 meaning automatic, vertical
 * padding, and a column count where 0 means one column per cell.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

public class TableStyle {
    Float fixedHeight;
    float paddingVertical;
    int columns;

    public TableStyle(Float fixedHeight, float paddingVertical, int columns) {
        this.fixedHeight = fixedHeight;
        this.paddingVertical = paddingVertical;
        this.columns = columns;
    }


}
