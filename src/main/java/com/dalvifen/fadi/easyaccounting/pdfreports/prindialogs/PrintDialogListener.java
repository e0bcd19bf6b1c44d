package com.dalvifen.fadi.easyaccounting.pdfreports.prindialogs;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface PrintDialogListener {

    /**
     * Called when the user selects an option
     * @param option The option that the user selects
     * @param setAsDefault Should selected option be set as default
     */
    void onOptionSelected(AdminEmployeeName option, boolean setAsDefault);
}
