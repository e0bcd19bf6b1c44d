/*
 * Plain enum constants for bill info functions, with no data or behavior.
 */
package com.dalvifen.fadi.easyaccounting.bells.data

enum class BillInfoFunType {
    NONE, DISCCOUNT, PREPAYMENT, MAININFO, BILL_EDIT, IMPORT_EXCEL, DELETE_BILL, BILL_GAIN, BILL_VAT_INFO, MAKE_BILL_BACK, MAKE_TASKED
}
