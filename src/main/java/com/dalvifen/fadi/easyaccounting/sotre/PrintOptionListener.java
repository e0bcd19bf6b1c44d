/*
 * Callback through which a print options dialog reports the chosen options.
 */
package com.dalvifen.fadi.easyaccounting.sotre;

import app.report.pdf.PrintOptions;

public interface PrintOptionListener {
    void onPrintOptionSelected(PrintOptions options);
}
