package com.dalvifen.fadi.easyaccounting.excelimport;

/**
 * Reports import progress as rows finished so far out of the total row count.
 */
public interface ExcelRowListener {
    void onRowImported(int finishedRows, int totalRows);
}
