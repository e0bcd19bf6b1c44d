package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType;

import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType;

import app.callback.VatType;

/**
 * Hears what was done with a VAT type (chosen, edited, deleted) and at which list position.
 */
public interface VatTypeInterface {
    void onAction(VatType model, DbOperationType src, int position);
}
