/*
 * Four gain report kinds, as plain constants with no data or behavior.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.gain

enum class GainReportType {
    MATERIAL, CUSTOMER, BILL, CATEGORY
}
