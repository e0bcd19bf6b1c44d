/*
 * A dialog where the user ticks main-type kinds in a two-column grid and sets a from/to date
 * range, then hands both back through onSelected. setupViews attaches the adapter and fills the
 * date views, and onViewCreated gives each control its handler. Every handler writes the date text
 * views directly, so those views hold the live range. On confirm, the range is read from the two
 * text views rather than from dateFromValue or dateToValue, the adapter's selection is passed on,
 * and the dialog is dismissed. The lazy view properties call requireView(), so they work only once
 * onCreateView has returned a view.
 */
package com.dalvifen.fadi.easyaccounting.public_feature.main_type.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.DateUtils
import com.dalvifen.fadi.easyaccounting.DbClass.SD
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind
import com.dalvifen.fadi.easyaccounting.utilities.ValueCallback
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog

class MainTypeDialogChoosing(
    private val initializeItems: List<MainTypeKind> = emptyList(),
    private val mainTypeItems: List<MainTypeKind> = emptyList(),
    private val onSelected: (List<MainTypeKind>, String, String) -> Unit = { _, _, _ -> }
) : WidthRatioDialog() {

    val previousDayButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<ImageButton>(R.id.pre_day) }
    val todayRadio by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.today_check_box) }
    val dateFromView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.date_from_text_view) }
    /**
     * Only pickDateFrom and decrementDateFrom write this. The from view's text is set elsewhere
     * without updating it, and decrementDateFrom starts from the view, not from this field.
     */
    private var dateFromValue = ""
    val mainTypeRecycler by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RecyclerView>(R.id.main_type_recycler) }
    val yesterdayRadio by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.yesterday_check_box) }
    val nextDayButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<ImageButton>(R.id.next_day) }
    val confirmButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.confirm_txt) }

    val dateToView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.date_to_text_view) }
    // Only incrementDateTo writes this; pickDateTo sets the to view's text without touching it.
    private var dateToValue = ""
    val customRadio by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.custom_check_box) }
    // This is built with the constructor lists when the dialog object is created, so its selection
    // starts from initializeItems.
    private val adapter = MainTypeAdapter(initializeItems, mainTypeItems)


    private fun setupViews() {
        mainTypeRecycler.layoutManager = GridLayoutManager(requireContext(),2)
        mainTypeRecycler.adapter = adapter

        // These are the starting texts; the from view gets SD.defaultEndDate and the to view
        // today's date.
        dateFromView.text = SD.defaultEndDate
        dateToView.text = PV.todayDate()
        todayRadio.isChecked = true
    }




    // This moves only the end of the range, one day later than whatever the to view shows. Paired
    // with decrementDateFrom, each press of a day button widens the range by one day.
    private fun incrementDateTo() {
        dateToValue = DateUtils.addDays(dateToView.text.toString(), 1)
        dateToView.text = dateToValue
    }

    private fun decrementDateFrom() {
        dateFromValue = DateUtils.addDays(dateFromView.text.toString(), -1)
        dateFromView.text = dateFromValue
    }

    // The callback receives the adapter's selectedItems list itself, with no copy made here, and
    // the dates exactly as the views display them.
    private fun confirmSelection(dialog: MainTypeDialogChoosing, view: View) {
        dialog.onSelected(adapter.selectedItems, dateFromView.text.toString(),dateToView.text.toString())
        dialog.dismiss()
    }
    
    // This opens the shared picker and uses only onText, which writes the picked date to both the
    // from view and dateFromValue; onValues is left empty.
    private fun pickDateFrom(dialog: MainTypeDialogChoosing, view: View) {
        PV.showDatePicker(dialog.activity, object : ValueCallback {
            override fun onValues(value1: Int, value2: Int, value3: Int) {}
            override fun onText(date: String) {
                dialog.dateFromView.text = date
                dialog.dateFromValue = date
            }
        })
    }

    
    // Only the to view's text changes here, so dateToValue keeps whatever incrementDateTo last
    // wrote.
    private fun pickDateTo(dialog: MainTypeDialogChoosing, view: View) {
        PV.showDatePicker(dialog.activity, object : ValueCallback {
            override fun onValues(value1: Int, value2: Int, value3: Int) {}
            override fun onText(date: String) { dialog.dateToView.text = date }
        })
    }
    
    private fun handlePreviousDay(dialog: MainTypeDialogChoosing, view: View) {
        dialog.decrementDateFrom()
    }
    
    private fun handleNextDay(dialog: MainTypeDialogChoosing, view: View) {
        dialog.incrementDateTo()
    }
    
    // Today and Custom both reset the range to the single day today, while Yesterday sets both
    // ends to the day before today. Each handler also ticks its own radio explicitly.
    private fun handleTodayChecked(dialog: MainTypeDialogChoosing, view: View) {
        dialog.todayRadio.isChecked = true
        dialog.dateFromView.text = PV.todayDate()
        dialog.dateToView.text = PV.todayDate()
    }
    
    private fun handleYesterdayChecked(dialog: MainTypeDialogChoosing, view: View) {
        dialog.yesterdayRadio.isChecked = true
        dialog.dateFromView.text = DateUtils.addDays(PV.todayDate(), -1)
        dialog.dateToView.text = DateUtils.addDays(PV.todayDate(), -1)
    }
    
    private fun handleCustomChecked(dialog: MainTypeDialogChoosing, view: View) {
        dialog.customRadio.isChecked = true
        dialog.dateFromView.text = PV.todayDate()
        dialog.dateToView.text = PV.todayDate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_main_type_choosing, container)
        // The title is set to an empty string.
        dialog?.setTitle("")

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its kinds and callback, so it closes.
        if (savedInstanceState != null) return dismiss()


        setupViews()

        val dialog = this
        // The date views open pickers when clicked. The radios and day buttons overwrite the same
        // text, so whichever action ran last decides the range that confirm sends.
        confirmButton.setOnClickListener { clicked -> confirmSelection(dialog, clicked) }
        dateFromView.setOnClickListener { clicked -> pickDateFrom(dialog, clicked) }
        dateToView.setOnClickListener { clicked -> pickDateTo(dialog, clicked) }
        previousDayButton.setOnClickListener { clicked -> handlePreviousDay(dialog, clicked) }
        nextDayButton.setOnClickListener { clicked -> handleNextDay(dialog, clicked) }
        todayRadio.setOnClickListener { clicked -> handleTodayChecked(dialog, clicked) }
        yesterdayRadio.setOnClickListener { clicked -> handleYesterdayChecked(dialog, clicked) }
        customRadio.setOnClickListener { clicked -> handleCustomChecked(dialog, clicked) }
    }



}
