/*
 * Callback reporting which bill function was chosen for a given bill.
 */
package com.dalvifen.fadi.easyaccounting.bells;

import com.dalvifen.fadi.easyaccounting.bells.data.BillInfoFunType;

import model.Bell;

public interface BillInfoCallback {
    void onFunSelected(Bell bell, BillInfoFunType selectedType);
}
