/*
 * Collects reconciliation choices, requires explicit confirmation, then passes the choices to
 * AccountingReconciliationController and shows its progress until it reports completion. onCreate
 * first resets every option to checked and then attaches listeners. The start button runs
 * startReconciliation, which builds a ReconciliationOption from the current checkbox and radio
 * state. Views are resolved lazily on first access, so none may be touched before setContentView.
 */
package com.dalvifen.fadi.easyaccounting.accounting_reconciliation.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.accounting_reconciliation.reconcilliation_data.AccountingReconciliationController
import com.dalvifen.fadi.easyaccounting.backup.BackupsActivity
import app.reconciliation.ReconciliationOption
import es.dmoral.toasty.Toasty
class AccountingReconciliationActivity : AppCompatActivity() {

    /**
     * Each view is looked up on first use; LazyThreadSafetyMode.NONE adds no synchronization, so
     * these are meant for main-thread access only.
     */
    val keepAccountsCheckBox: CheckBox by bindView(R.id.optionOneCheckBox)
    val radioGroup: RadioGroup by bindView(R.id.radioGroup)
    val lastRadioButton: RadioButton by bindView(R.id.lastRadioButton)
    val keepCashCheckBox: CheckBox by bindView(R.id.optionThreeCheckBox)
    val backupButton: TextView by bindView(R.id.backupButton)
    val keepStockCheckBox: CheckBox by bindView(R.id.toggleCheckBox)
    val progressView: View by bindView(R.id.progressView)
    val helpButton: TextView by bindView(R.id.helpButton)
    val confirmCheckBox: CheckBox by bindView(R.id.confirmCheckBox)
    val startButton: TextView by bindView(R.id.startButton)
    val progressText: TextView by bindView(R.id.progressText)

    // Lazily looks up a view, failing loudly when the layout lacks the id
    private inline fun <reified V : View> bindView(id: Int): Lazy<V> =
        lazy(LazyThreadSafetyMode.NONE) {
            findViewById<V>(id) ?: throw IllegalArgumentException("View with id $id not found")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accounting_reconciliation_activity)

        // Defaults are set before any listener exists, so radioGroup visibility is not recomputed
        // here even though stock keeping starts checked.
        resetSelections()

        startButton.setOnClickListener {
            startReconciliation()
        }

        confirmCheckBox.setOnClickListener {
            // Clears the error mark left by a refused start as soon as the user touches the
            // checkbox again.
            confirmCheckBox.error = null
        }

        backupButton.setOnClickListener {
            startActivity(Intent(this, BackupsActivity::class.java))
        }
        helpButton.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/ZkWfSak2Zp0")))
        }
        keepStockCheckBox.setOnClickListener {
            // The price-method choice only matters when stock is kept, so the group is hidden when
            // that box is cleared.
            radioGroup.visibility = if (keepStockCheckBox.isChecked) View.VISIBLE else View.GONE
        }
    }

    private fun resetSelections() {
        keepAccountsCheckBox.isChecked = true
        keepStockCheckBox.isChecked = true
        keepCashCheckBox.isChecked = true
        lastRadioButton.isChecked = true
        progressView.visibility = View.GONE
    }

    private fun startReconciliation() {
        // Nothing starts without confirmation: the checkbox gets an error mark and a toast repeats
        // the same message.
        if (!confirmCheckBox.isChecked) {
            confirmCheckBox.error = getString(R.string.confirm_reconciliation_or_backup_error)
            Toasty.error(this, getString(R.string.confirm_reconciliation_or_backup_error), Toast.LENGTH_LONG).show()
            return
        }
        // Hiding the start button keeps a second run from being launched while this one is in
        // progress.
        startButton.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        AccountingReconciliationController(
            this,
            ReconciliationOption(
                keepAccountsCheckBox.isChecked,
                keepStockCheckBox.isChecked,
                keepCashCheckBox.isChecked,
                if (lastRadioButton.isChecked) "last" else "avg"
            ),
            {
                // Both callbacks switch to the UI thread because the controller may call them from
                // another thread; each progress message replaces the previous text.
                runOnUiThread {
                    Log.d("Reconciliation: ", "onProgress: $it")
                    progressText.text = it
                }
            },
            {
                runOnUiThread {
                    Log.d("Reconciliation: ", "reconcile: activity finished")
                    progressView.visibility = View.GONE
                    Toasty.success(
                        this,
                        getString(R.string.reconciliation_complete_message),
                        Toast.LENGTH_LONG
                    ).show()
                    // The activity closes right after the success toast.
                    finish()
                }
            }
        ).reconcile()
    }
}
