package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType

import app.callback.VatType
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType

/**
 * What happened to a VAT type: picked in a list (READ) or saved or deleted in its dialog, with its
 * list position (-1 from the dialog).
 */
interface VatTypeInterface {
    fun onAction(model: VatType, src: DbOperationType, position: Int)
}
