/*
 * Lets the user pick an entry type from radio buttons, type an entry number, and open the matching
 * entry in the screen that suits its type. Each radio click stores a MainTypeKind id in
 * selectedType, and the search button reads that id together with the typed number. It queries
 * CashEntry, then branches on the id: MainType10 and MainType11 start the free_kaid activity,
 * MainType12 and MainType23 open DialogDualKaid for update, and all other ids load a LedgerRow and
 * start Bounds. Data goes to the next screen through TempStore keys and, for Bounds, a binder in
 * the intent extras. A type must be chosen and a number entered before any lookup runs.
 */
package com.dalvifen.fadi.easyaccounting.kaid

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.Bounds
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.free_kaid
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind
import com.dalvifen.fadi.easyaccounting.utilities.ServiceBinder
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import model.CashEntry
import model.LedgerRow
import es.dmoral.toasty.Toasty
/**
 * Dialog to quickly locate a ledger entry by its number and the chosen
 * [MainTypeKind] classification. Depending on the type, opens either the
 * dual-kaid dialog, the free kaid screen or redirects to the bounds view.
 */
class KaidSearchByNum : WidthRatioDialog() {

    /**
     * Holds the chosen MainTypeKind id; 0 is the starting value and onSearchClick treats it as "no
     * type chosen yet".
     */
    private var selectedType = 0

    /**
     * Each view below is looked up on first access through requireView, so it must not be read
     * before onCreateView has returned the inflated view; onViewCreated is the first place that
     * reads them.
     */
    val allRadio        by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.rb_type_all) }
    val firstRadio      by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.rb_type_bounds) }
    val mainType4Radio  by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.rb_type_r) }
    val mainType5Radio  by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.rb_type_j) }
    val mainType12Radio by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.rb_type_e) }
    val mainType9Radio  by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.rb_type_i) }
    val mainType8Radio  by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.rb_type_h) }
    val mainType23Radio by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.rb_type_g) }
    val mainType10Radio by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.rb_type_k) }
    val mainType11Radio by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.rb_type_x) }

    /**
     * The radio buttons are split across these two groups, and a RadioGroup keeps only one button
     * checked inside itself, so selectRadio has to clear both.
     */
    val primaryGroup   by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioGroup>(R.id.primary_type_group) }
    val secondaryGroup by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioGroup>(R.id.secondary_type_group) }
    val numberInput    by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.et_kaid_number) }
    val searchButton   by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.btn_search) }

    companion object {
        fun create(): KaidSearchByNum = KaidSearchByNum()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // With the two-argument inflate, the view is attached to container when container is not
        // null.
        val view = inflater.inflate(R.layout.dialog_kaid_search_by_num, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached here rather than in onCreateView because the lazy lookups need
        // requireView to return the view.
        bindClickListeners()
        searchButton.setOnClickListener(::onSearchClick)
    }

    /** Clears both radio groups and checks the clicked [view]. */
    private fun selectRadio(view: View) {
        // Clearing both groups first means a button checked earlier in the other group does not
        // stay checked next to the new one.
        primaryGroup.clearCheck()
        secondaryGroup.clearCheck()
        (view as RadioButton).isChecked = true
    }

    private fun bindClickListeners() {
        allRadio.setOnClickListener(::onAllClick)
        firstRadio.setOnClickListener(::onFirstClick)
        mainType8Radio.setOnClickListener(::onMainType8Click)
        mainType9Radio.setOnClickListener(::onMainType9Click)
        mainType4Radio.setOnClickListener(::onMainType4Click)
        mainType5Radio.setOnClickListener(::onMainType5Click)
        mainType12Radio.setOnClickListener(::onMainType12Click)
        mainType23Radio.setOnClickListener(::onMainType23Click)
        mainType10Radio.setOnClickListener(::onMainType10Click)
        mainType11Radio.setOnClickListener(::onMainType11Click)
    }

    /**
     * Every handler below sets selectedType and runs selectRadio; the order of the two calls has
     * no effect, because selectRadio does not read selectedType.
     */
    private fun onAllClick(view: View) {
        selectedType = MainTypeKind.MainType6.id
        selectRadio(view)
    }

    private fun onMainType11Click(view: View) {
        selectRadio(view)
        selectedType = MainTypeKind.MainType11.id
    }

    private fun onFirstClick(view: View) {
        selectRadio(view)
        selectedType = MainTypeKind.MainType7.id
    }

    private fun onMainType8Click(view: View) {
        selectRadio(view)
        selectedType = MainTypeKind.MainType8.id
    }

    private fun onMainType9Click(view: View) {
        selectRadio(view)
        selectedType = MainTypeKind.MainType9.id
    }

    private fun onMainType4Click(view: View) {
        selectRadio(view)
        selectedType = MainTypeKind.MainType4.id
    }

    private fun onMainType5Click(view: View) {
        selectRadio(view)
        selectedType = MainTypeKind.MainType5.id
    }

    private fun onMainType12Click(view: View) {
        selectRadio(view)
        selectedType = MainTypeKind.MainType12.id
    }

    private fun onMainType23Click(view: View) {
        selectRadio(view)
        selectedType = MainTypeKind.MainType23.id
    }

    private fun onMainType10Click(view: View) {
        selectRadio(view)
        selectedType = MainTypeKind.MainType10.id
    }

    private fun onSearchClick(view: View) {
        // Stops the search when no radio button has been clicked since the dialog opened.
        if (selectedType == 0) {
            Toasty.normal(requireContext(), R.string.please_select_type_of_kaid)
                .show()
            return
        }
        performSearch()
    }

    /** Looks up the ledger entry by its number and the selected type. */
    private fun performSearch() {
        val number = numberInput.text.toString()
        // Only an empty field is rejected; the text is passed on as a string without any further
        // format check.
        if (number.isEmpty()) {
            Toasty.normal(requireContext(), R.string.please_enter_number)
                .show()
            return
        }

        // The lookup uses both the number and the type id, so the same number can give different
        // entries under different types.
        val kaidSearchResult = CashEntry(requireContext()).findByNumAndSource(
            number,
            selectedType,
        )

        // No matching entry shows a toast and leaves the dialog open so the user can change the
        // input.
        if (kaidSearchResult == null) {
            Toasty.normal(requireContext(), R.string.no_result).show()
            return
        }

        // These ids are compared against selectedType, which holds a MainTypeKind id set by
        // the click handlers.
        when (selectedType) {
            MainTypeKind.MainType10.id, MainTypeKind.MainType11.id -> {
                val intent = Intent(
                    requireContext(),
                    free_kaid::class.java
                )
                // The free kaid screen gets the entry's sourceId as a string from TempStore under
                // "kaid", so it must be stored before startActivity.
                TempStore.put(kaidSearchResult.sourceId.toString(),"kaid")
                requireContext().startActivity(intent)
                dismiss()
                return
            }
            MainTypeKind.MainType12.id, MainTypeKind.MainType23.id -> {
                // The dual dialog opens in UPDATE mode for the entry's sourceId converted to Int;
                // its callback is empty, so nothing is refreshed here when it completes.
                val dialog = DialogDualKaid.create(
                    DbOperationType.UPDATE, kaidSearchResult.sourceId.toInt(), object : RefreshCallback {
                        override fun onComplete() {}
                    },
                )
                // The cast needs the context to be an AppCompatActivity; any other context throws
                // an exception before the dialog is shown.
                dialog.show((context as AppCompatActivity).supportFragmentManager, null)
                dismiss()
                return
            }
            else -> {
                // openBoundsForKaid returns true only when no ledger row is found, so dismiss runs
                // in that case; when Bounds starts, this dialog is not dismissed here.
                if (!openBoundsForKaid(kaidSearchResult)) {
                    dismiss()
                }
                return
            }
        }
    }

    /**
     * Loads the [LedgerRow] referenced by [kaidSearchResult] and opens the
     * bounds screen. Returns `true` when the ledger row could not be found.
     */
    private fun openBoundsForKaid(kaidSearchResult: CashEntry): Boolean {
        val ledger = LedgerRow(context)
        // For example, with an entry id of 15 the clause reads " Where t.ID = 15 and t.type = "
        // followed by the selected type id, so the row must match both values.
        val where = String.format(" Where t.ID = %s and t.type = %s", kaidSearchResult.id, selectedType)
        val result = ledger.loadEntries(where, 0, 1, true)
        // Only the first returned row is used, and the same index is handed to Bounds as "pos".
        val pos = 0
        if (result.size == 0) {
            Toasty.normal(requireContext(), R.string.no_result).show()
            return true
        } else {
            val bundle = Bundle()
            val kaidRow = result[pos]
            val serviceBinder = ServiceBinder(kaidRow)
            // The row travels to Bounds as a binder under "object_value" in the intent extras,
            // while the bound type, the CashEntry and the position go through TempStore under
            // their own keys.
            bundle.putBinder("object_value", serviceBinder)
            val intent = Intent(
                requireContext(), Bounds::class.java
            )
            TempStore.put(PV.BoundType.Bounds, "BoundType")
            TempStore.put(kaidSearchResult, "kaid")
            TempStore.put(pos, "pos")
            requireContext().startActivity(intent.putExtras(bundle))
            return false
        }
    }
}
