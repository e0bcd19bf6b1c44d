/*
 * Shows a dialog listing every registered print language. Picking one saves it as the stored
 * default when the checkbox is checked, then passes the language and whether it differs from
 * initialLanguage to onSelect, and closes. The checkbox is hidden unless option.showSetDefault is
 * true. Constructor arguments are not restored by the system.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper.print_language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog

class PrintingLanguageDialog (
    private val initialLanguage: Language = Language.Arabic,
    private val option: PrintingLanguageDialogOption = PrintingLanguageDialogOption(false),

    val onSelect: (resLang:Language, changed:Boolean) ->Unit = { _, _ -> }): WidthRatioDialog() {
    private lateinit var adapter: PrintingLanguageAdapter
    // Both views resolve through requireView, so they can only be read after onCreateView has
    // returned a view.
    val checkBox by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<CheckBox>(R.id.checkBox)
    }
    val recyclerView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_print_language, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        loadItems()
        if (!option.showSetDefault) {
            checkBox.visibility = View.GONE
        }

    }

    // Must run after the view exists, because it touches recyclerView and the click handler reads
    // checkBox.
    private fun loadItems() {
        adapter = PrintingLanguageAdapter(languages) { position, item ->
            if (checkBox.isChecked) {
                val repository = LanguagePreferences.getInstance(requireContext())
                repository.setLanguage(item)
            }
            // Languages are singleton objects, so this is an identity check; for example, an
            // initial Arabic with a pick of English gives changed = true.
            onSelect(item,item!=initialLanguage)
            // The dialog closes only after the caller's callback has run.
            dismiss()
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
    }
}
