/*
 * Callback for a selected LedgerRow with a count and an editing flag; onSelectionChanged forwards
 * to onSelected unless overridden.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import model.LedgerRow;

public interface OnBellSelected {
    void onSelected(LedgerRow b, Integer count, Boolean isEditing);

    default void onSelectionChanged(LedgerRow b, Integer count, Boolean isEditing) {
        onSelected(b, count, isEditing);
    }
}
