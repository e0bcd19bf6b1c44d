/*
 * Maps each named combination of cell sides to iText's Rectangle side bits OR-ed together;
 * CellBuilder passes getValue to PdfPCell.setBorder. NONE is 0, so no side is drawn.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

import com.itextpdf.text.Rectangle;

public enum Boarder {
    B(Rectangle.BOTTOM),
    T(Rectangle.TOP),
    L(Rectangle.LEFT),
    R(Rectangle.RIGHT),
    ALL(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM),
    RLT(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP),
    RL(Rectangle.RIGHT | Rectangle.LEFT),
    TB(Rectangle.TOP | Rectangle.BOTTOM),
    TR(Rectangle.TOP | Rectangle.RIGHT),
    TL(Rectangle.TOP | Rectangle.LEFT),
    BR(Rectangle.BOTTOM | Rectangle.RIGHT),
    BL(Rectangle.BOTTOM | Rectangle.LEFT),
    NONE(0)
    ;
    private final int sides;

    Boarder(int sides) {
        this.sides = sides;
    }

    public int getValue() {
        return this.sides;
    }
}
