package com.dalvifen.fadi.easyaccounting.pdfreports.custom_print;

import java.util.List;

import kotlin.collections.j_2;
import kotlin.collections.t_2;

abstract public class CustomPrintReportOptions {
    public static List<ReportFields> getReportOptions() {
        return reportOptions;
    }

    /**
     * Built once when the class loads; every getReportOptions call returns this same list
     * instance.
     */
    private static final List<ReportFields> reportOptions = t_2.e(
            new ReportFields(
                    CustomReport.INVOICE,
                    j_2.Z(InvoiceField.values())
            )
    );
}
