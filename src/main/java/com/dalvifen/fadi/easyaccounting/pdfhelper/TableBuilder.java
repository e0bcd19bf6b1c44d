/*
 * Builds a fixed-width PdfPTable from a list of CellBuilder objects. The column count is taken
 * from the style, or from the number of cells when the style gives 0. The first row's cell widths
 * are scaled in proportion so that the columns add up to PdfStyles.tableWidth. Cells are added in
 * list order, so any cells past the column count wrap onto further rows. Each cell gets the
 * style's vertical padding, fixed side padding and an optional fixed height.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

public class TableBuilder {
    /**
     * The list must hold at least columnCount cells, because the widths are read by index from its
     * start.
     */
    List cells;               // List<CellBuilder>
    String font;
    TableStyle style;
    int columnCount;

    // Constructor with only required params
    public TableBuilder(TableStyle style, List cells) {
        this.style = style;
        this.cells = cells;
        this.columnCount = style.columns == 0 ? cells.size() : style.columns;
        this.font = PdfStyles.getModernFontPath();
    }

    // Full constructor
    public TableBuilder(TableStyle style, List cells, String font) {
        this.style = style;
        this.cells = cells;
        this.columnCount = style.columns == 0 ? cells.size() : style.columns;
        this.font = font;
    }

    private float[] computeColumnWidths() {
        List list = new ArrayList();
        float totalWidth = 0f;

        for (int i = 0; i < columnCount; i++) {
            CellBuilder cb = (CellBuilder) cells.get(i);
            totalWidth += cb.width;
        }

        // The factor equals 1 / totalWidth. For example, widths 1, 2 and 1 with a tableWidth of
        // 400 give a total of 4 and a factor of 0.25, so the columns are 100, 200 and 100. A total
        // of 0 makes the factor infinite.
        float factor = ((100f / totalWidth) / 100f);
        // Widths are scaled for every cell, but only the first columnCount values are used below.
        for (Object obj : cells) {
            CellBuilder cb = (CellBuilder) obj;
            list.add(cb.width * factor * PdfStyles.tableWidth);
        }

        float[] widths = new float[columnCount];
        for (int i = 0; i < columnCount; i++) {
            widths[i] = (list.get(i) != null) ? (float) list.get(i) : Float.NaN;
        }

        return widths;
    }

    public PdfPTable build() {
        PdfPTable table = new PdfPTable(columnCount);

        try {
            table.setTotalWidth(computeColumnWidths());
        } catch (DocumentException e) {
            // iText refuses a width array whose length differs from the column count.
            e.printStackTrace();
        }
        // Locking the width makes iText use the absolute widths set above rather than percentages.
        table.setLockedWidth(true);

        for (Object obj : cells) {
            CellBuilder cb = (CellBuilder) obj;
            PdfPCell cell = cb.build(font);
            // The bottom padding is always 1.5 larger than the top padding.
            cell.setPaddingBottom(1.5f + style.paddingVertical);
            cell.setPaddingTop(style.paddingVertical);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);

            // fixedHeight is unboxed here, so it must not be null; a value of 0 leaves the cell
            // height to its content.
            if (style.fixedHeight != 0) {
                cell.setFixedHeight(style.fixedHeight);
            }
            table.addCell(cell);
        }

        return table;
    }
}
