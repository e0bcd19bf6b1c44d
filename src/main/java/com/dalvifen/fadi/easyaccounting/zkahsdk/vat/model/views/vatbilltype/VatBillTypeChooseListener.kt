package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatbilltype

import app.callback.VatBillType
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType

/**
 * What happened to a VAT bill type: picked in a list (READ) or saved or deleted in its dialog,
 * with its list position (-1 from the dialog).
 */
interface VatBillTypeChooseListener {
    fun onSelected(vatBillType: VatBillType, dbOperationType: DbOperationType, position: Int)
}
