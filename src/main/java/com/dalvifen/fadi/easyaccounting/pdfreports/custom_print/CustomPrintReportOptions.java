/*
 * Exposes one fixed list, built once when the class loads, that pairs CustomReport.INVOICE with
 * every InvoiceField constant in enum declaration order.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.custom_print;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

abstract public class CustomPrintReportOptions {
    public static List<ReportFields> getReportOptions() {
        return reportOptions;
    }

    private static final List<ReportFields> reportOptions = CollectionsKt.listOf(
            new ReportFields(
                    CustomReport.INVOICE,
                    ArraysKt.toList(InvoiceField.values())
            )
    );
}
