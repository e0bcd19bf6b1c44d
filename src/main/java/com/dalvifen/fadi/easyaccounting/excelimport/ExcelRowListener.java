package com.dalvifen.fadi.easyaccounting.excelimport;

/**
 * Receives the range of rows chosen for an import: a 0-based start row and an exclusive end row.
 */
public interface ExcelRowListener {
    void onRowImported(int startRow, int endRow);
}
