package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatmattype

import app.callback.VatMatType
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType

/**
 * What happened to a VAT item type: picked in a list (READ) or saved or deleted in its dialog,
 * with its list position (-1 from the dialog).
 */
interface VatMatTypeListener {
    fun onAction(item: VatMatType, operationType: DbOperationType, position: Int)
}
