/*
 * Shows a two-button confirmation dialog and runs a caller-supplied action only when OK is
 * pressed. show builds the dialog with localized OK and Cancel labels, and Cancel just dismisses
 * it.
 */
package com.dalvifen.fadi.easyaccounting.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalvifen.fadi.easyaccounting.R;

public abstract class ConfirmDialog {
    private static void ignoreDialog(DialogInterface dialog, int id) {
        dialog.dismiss();

    }
    private static void runConfirm(ConfirmAction action,  DialogInterface dialog, int id) {
        action.execute();

    }

    public static void show(Context context, String message, ConfirmAction action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is not cancelable, so the back key or an outside tap cannot close it and the
        // user must choose a button. Either button closes the dialog through standard AlertDialog
        // behavior.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), (dialog, id) -> {
                    runConfirm(action, dialog, id);

                })
                .setNegativeButton(context.getString(R.string.cancel), (dialog, id) -> {
                    ignoreDialog(dialog, id);

                });
        var alert = builder.create();
        alert.show();
    }

    /**
     * Runs when OK is pressed. It takes no arguments, so callers capture any state they need
     * inside the implementation.
     */
    public interface ConfirmAction{
        void execute();
    }
}
