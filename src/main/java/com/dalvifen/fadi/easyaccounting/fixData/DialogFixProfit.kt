/*
 * Runs a chosen data repair job inside a dialog with a numeric progress bar, then closes the
 * dialog. fixType picks the starting step in onViewCreated. In the full chain, each step's
 * callback starts the next step when it finishes. Every step resets the bar, and its callback sets
 * the maximum and progress on the UI thread. Each path that completes calls dismiss and then
 * onFinished.
 */
package com.dalvifen.fadi.easyaccounting.fixData

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daimajia.numberprogressbar.NumberProgressBar
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.ResultCallback
import com.dalvifen.fadi.easyaccounting.gain.GainCalcFactory
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * FixType.None, the default, starts no job and leaves the dialog open.
 */
class DialogFixProfit(
    private val fixType: FixType = FixType.None,
    private val onFinished: () -> Unit = {}
) : WidthRatioDialog() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_fix_profit, container)
        dialog?.setTitle("")
        return root
    }


    // NONE skips locking, which holds because every read here is on the main thread, after the
    // view exists.
    private val progressBar by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<NumberProgressBar>(R.id.progress) }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        try {
            // FixGain runs the full chain: gains, then fixBill, fixExtend and VAT type info.
            // FixBillExtend runs only fixBill and then fixExtend, and FixVatTypeInfo runs only its
            // own step.
            when (fixType) {
                FixType.FixBillExtend -> {
                    fixBill(null, false)
                }

                FixType.FixGain -> {
                    fixGain(true)
                }

                FixType.FixVatTypeInfo -> {
                    fixVatTypeInfo( false)
                }

                else -> {}
            }
        } catch (e: Exception) {
        }
    }

    private fun fixVatTypeInfo(
        isFixEveryThing: Boolean
    ) {
        // The main dispatcher runs this after the caller returns, so the isAdded check stops the
        // step if the dialog was removed meanwhile, before requireContext could throw.
        GlobalScope.launch(Dispatchers.Main) {
            if (!isAdded) return@launch
            progressBar.progress = 0
            // Stays 0 until the job's onFixStarted reports its total.
            progressBar.max = 0
            FixVatTypeInfo(
                requireContext(),
                FixVatTypeInfoCallback(
                    this@DialogFixProfit,
                )
            ).fix()
        }
    }

    private fun fixExtend(
        billToFix: ArrayList<Int>?,
        isFixEveryThing: Boolean
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            if (!isAdded) return@launch
            progressBar.progress = 0
            progressBar.max = 0
            // billToFix is null when started by the FixBillExtend type and holds the gain step's
            // bills in the full chain.
            FixBill(
                billToFix,
                requireContext(),
                FixExtendCallback(
                    this@DialogFixProfit,
                    isFixEveryThing
                )
            ).fix(true, 0)
        }
    }

    // Chain: bill extend -> bill -> (optionally) VAT type info
    private fun fixBill(billToFix: ArrayList<Int>?, isFixEveryThing: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            if (!isAdded) return@launch
            progressBar.progress = 0
            progressBar.max = 0
            // fixAll is not given billToFix; the callback only carries it on to fixExtend.
            FixBillExtend(
                requireContext(),
                FixBillCallback(
                    this@DialogFixProfit,
                    billToFix,
                    isFixEveryThing
                )
            ).fixAll()
        }
    }

    private fun fixGain(isFixEveryThing: Boolean) {
        progressBar.progress = 0
        progressBar.max = 0
        // Called directly from onViewCreated on the main thread.
        GainCalcFactory.create(requireContext()).repairGains(
            true,
            object : ResultCallback {
                // Kept across onResult calls: max follows the latest total, and count is the
                // number of results so far.
                var max: Int = 0
                var count = 0

                override fun onResult(matName: String, total: Int) {
                    max = total
                    count++
                    activity?.runOnUiThread {
                        // Max is set only while progress is still 0, which is the first posted
                        // update. For example, total 40 sets max 40 and progress 1, and later
                        // updates only raise progress.
                        if (progressBar.progress == 0) progressBar.max = max
                        progressBar.progress = count
                    }
                }

                override fun onItems(billHaveFixed: ArrayList<*>) {
                    if (!isAdded) return
                    // Only Int entries are kept, so [3, "x", 7] becomes [3, 7].
                    if (isFixEveryThing) fixBill(ArrayList(billHaveFixed.filterIsInstance<Int>()), isFixEveryThing)
                    else {
                        dismiss()
                        onFinished()
                    }
                }
            }
        )
    }

    private class FixVatTypeInfoCallback(
        private val profit: DialogFixProfit,
    ) : FixDataCallback {

        override fun onFixStarted(max: Int) {
            // If the activity is gone, the update is dropped.
            profit.activity?.runOnUiThread { profit.progressBar.max = max }
        }

        override fun onFixFinished() {
            if (!profit.isAdded) return
            profit.dismiss()
            profit.onFinished()
        }

        override fun onFixProgress(progress: Int) {
            profit.activity?.runOnUiThread { profit.progressBar.progress = progress }
        }
    }

    private class FixExtendCallback(
        private val profit: DialogFixProfit,
        private val isFixEveryThing: Boolean
    ) : FixDataCallback {

        override fun onFixStarted(max: Int) {
            profit.activity?.runOnUiThread { profit.progressBar.max = max }
        }

        override fun onFixFinished() {
            if (!profit.isAdded) return
            // In the full chain VAT type info runs next; otherwise this step is the last.
            if (isFixEveryThing) profit.fixVatTypeInfo( isFixEveryThing)
            else {
                profit.dismiss()
                profit.onFinished()
            }
        }

        override fun onFixProgress(progress: Int) {
            profit.activity?.runOnUiThread { profit.progressBar.progress = progress }
        }
    }

    private class FixBillCallback(
        private val profit: DialogFixProfit,
        private val billToFix: ArrayList<Int>?,
        private val isFixEveryThing: Boolean
    ) : FixDataCallback {

        override fun onFixStarted(max: Int) {
            profit.activity?.runOnUiThread { profit.progressBar.max = max }
        }

        override fun onFixFinished() {
            // The isAdded check happens inside fixExtend's coroutine.
            profit.fixExtend(billToFix, isFixEveryThing)
        }

        override fun onFixProgress(progress: Int) {
            profit.activity?.runOnUiThread { profit.progressBar.progress = progress }
        }
    }
}
