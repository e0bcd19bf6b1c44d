/*
 * Dialog that lets the user choose a from date and a to date and hands both strings to a callback.
 * It opens with the first of January of the current year and PV.todayDate(). Tapping either label
 * opens PV.showDatePicker, whose text result replaces that label and its captured value. Confirm
 * passes the current pair and dismisses.
 */
package com.dalvifen.fadi.easyaccounting.utilities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import java.util.Calendar

class DialogRangeDatePicker(private val dataInterface: TwoStringCallback = TwoStringCallback { _, _ -> }) :
    WidthRatioDialog() {
    // Each view is looked up once, on first access, through requireView, so it must be read only
    // after onCreateView has returned.
    val confirmView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.confirm) }
    val fromDateView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.fromDate) }
    val toDateView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.toDate) }

    companion object DialogRangeDatePickerFactory {
        fun create(dataInterface: TwoStringCallback): DialogRangeDatePicker {
            return DialogRangeDatePicker(dataInterface)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        savedInstances: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_date_range_picker, group)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstances: Bundle?) {
        super.onViewCreated(view, savedInstances)
        // A dialog rebuilt by the system has lost its callback, so it closes.
        if (savedInstances != null) return dismiss()

        val currentYear = Calendar.getInstance().get(Calendar.YEAR).toString()
        // These locals are captured by the click listeners below, so picker results change what
        // confirm later sends.
        var dateFrom = "$currentYear-01-01"
        var dateTo = PV.todayDate()

        fromDateView.text = dateFrom
        toDateView.text = dateTo

        // No ordering check is made, so a from date after the to date is passed on as is.
        confirmView.setOnClickListener {
            dataInterface.onStrings(dateFrom, dateTo)
            dismiss()
        }

        fromDateView.setOnClickListener {
            PV.showDatePicker(requireActivity(), object : ValueCallback{
                override fun onText(date: String) {
                    fromDateView.text = date
                    dateFrom = date
                }

                // Only the text form of the picked date is used, and the numeric callback is
                // ignored.
                override fun onValues(year: Int, month: Int, day: Int) {
                }
            })
        }

        toDateView.setOnClickListener {
            PV.showDatePicker(requireActivity(), object : ValueCallback{
                override fun onText(date: String) {
                    toDateView.text = date
                    dateTo = date
                }

                override fun onValues(year: Int, month: Int, day: Int) {
                }
            })
        }
    }
}
