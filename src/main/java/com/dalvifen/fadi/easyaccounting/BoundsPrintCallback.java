/*
 * Adapts one Bounds object to the print dialog listener interface. It passes the dialog's selected
 * name option and tax flag to that object's printReport call unchanged, without storing any state
 * of its own.
 */
package com.dalvifen.fadi.easyaccounting;

import com.dalvifen.fadi.easyaccounting.pdfreports.prindialogs.AdminEmployeeName;
import com.dalvifen.fadi.easyaccounting.pdfreports.prindialogs.PrintDialogListener;

/*
 * Forwards the choice made in the print dialog to Bounds.printReport.
 */

public final class BoundsPrintCallback implements PrintDialogListener {
    /**
     * Set once in the constructor. Every dialog selection goes to this same instance.
     */
    public final Bounds bounds;

    public BoundsPrintCallback(Bounds bounds) {
        this.bounds = bounds;
    }

    @Override
    public final void onOptionSelected(AdminEmployeeName choice, boolean includeTax) {
        this.bounds.printReport(choice, includeTax);
    }
}
