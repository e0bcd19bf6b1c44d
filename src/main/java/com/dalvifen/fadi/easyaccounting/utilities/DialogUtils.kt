/*
 * Shows two kinds of modal prompt: an AlertDialog with positive and negative buttons that runs an
 * action on the positive one, and a MessageDialog fragment built from a message and an image that
 * runs a callback. Both are static for Java callers.
 */
package com.dalvifen.fadi.easyaccounting.utilities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.MessageDialog

/**
 * Callers reach these as DialogUtils.showConfirmDialog and DialogUtils.showMessageDialog.
 */
object DialogUtils {

    @JvmStatic
    fun showConfirmDialog(context: Context, m: String, positiveAction: () -> Unit) {
        val builder = AlertDialog.Builder(context)
        // The dialog is not cancelable, so back or an outside tap won't close it, and only a
        // button will.
        builder.setMessage(m)
            .setCancelable(false)
            .setPositiveButton("موافق") { dialog, _ ->
                onPositiveClick(positiveAction, dialog) }
            .setNegativeButton("الغاء") { dialog, _ -> onNegativeClick(dialog) }
        val alert = builder.create()
        alert.show()
    }

    private fun onPositiveClick(positiveAction: () -> Unit, dialog: DialogInterface?) {
        // The dialog isn't dismissed here because AlertDialog closes itself after a button click.
        positiveAction.invoke()
    }

    private fun onNegativeClick(dialog: DialogInterface?) {
        dialog?.dismiss()
    }

    @JvmStatic
    fun showMessageDialog(
        context: Activity,
        message: String,
        positiveImageResId: Int,
        callBack: () -> Unit
    ) {
        val dialog = MessageDialog.newInstanceWithCallback(message, positiveImageResId) { invokeCallback(callBack) }

        // The Activity must be an AppCompatActivity or this cast throws, and the fragment is added
        // with no tag.
        dialog.show((context as AppCompatActivity).supportFragmentManager, null)

    }

    private fun invokeCallback(callBack: () -> Unit) {
        callBack()
    }
}

/**
 * The form callers use on a Context, e.g. v.context.showConfirmDialog(message) { ... }.
 */
fun Context.showConfirmDialog(m: String, positiveAction: () -> Unit) =
    DialogUtils.showConfirmDialog(this, m, positiveAction)
