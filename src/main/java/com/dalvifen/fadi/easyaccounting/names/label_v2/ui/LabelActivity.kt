/*
 * Lets the user browse and edit label texts for one label group in one printing language. onCreate
 * sets up the group spinner, opens the language dialog and builds the list, in that order. The
 * list is first filled with the default Arabic labels and is filled again once a language is
 * confirmed. The items property reads from a new LabelRepository each time, using the current
 * group and language, so those two fields must be set before any refresh.
 */
package com.dalvifen.fadi.easyaccounting.names.label_v2.ui

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import app.labels.LocalizedStrings
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.PrintingLanguageDialog
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.PrintingLanguageDialogOption
import com.dalvifen.fadi.easyaccounting.premium.upgrade_class.ObjectKey
import labels.LabelItem
import labels.LabelItemGroup
import labels.LabelRepository
import labels.LabelTypes

class LabelActivity : AppCompatActivity() {

    /**
     * These lookups are lazy, so they must not be read before setContentView in onCreate, or
     * findViewById returns null and the lookup throws.
     */
    val titleView: TextView by bindView(R.id.tv_title)
    val spinner: Spinner by bindView(R.id.spinner)
    val recyclerView: RecyclerView by bindView(R.id.rv_items)
    val contentLayout: LinearLayout by bindView(R.id.ll_content)
    var itemAdapter: LabelItemAdapter? = null
        private set

    var selectedLabelType: LabelItemGroup = LabelItemGroup.BillGroup
    var printingLanguage: Language = Language.Arabic

    /**
     * Marks that the spinner's initial selection callback is still pending; that callback only
     * records the group, because initRvItems has already loaded the list.
     */
    var firstSelection = true

    // Looks the view up on first access and fails if the layout does not contain it.
    private fun <V : View> bindView(res: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) {
        findViewById<V>(res) ?: throw IllegalArgumentException("View with id $res not found")
    }

    private fun initRvItems() {
        // Built with the language in effect now, which is Arabic unless a choice was confirmed
        // earlier; later changes go through updateItems.
        itemAdapter = LabelItemAdapter(printingLanguage, items, ::onItemClick)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = itemAdapter
    }

    private fun onItemClick(position: Int, item: LabelItem) {
        // Saves under the language active at click time; the position argument is ignored.
        LabelRepository().saveLabel(item, printingLanguage,this)
    }

    /**
     * Not cached: each read queries the repository again, so the next refresh picks up a group or
     * language change.
     */
    private val items: List<LabelItem>
        get() = LabelRepository().getLabels(selectedLabelType, printingLanguage, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_labels)

        setupSpinner()
        showLanguageDialog()
        initRvItems()
    }

    private fun setupSpinner() {
        val spinnerAdapter = LabelSpinnerAdapter(this, android.R.layout.simple_spinner_item, LabelTypes.all())
        spinner.adapter = spinnerAdapter
        spinner.setSelection(LabelTypes.all().indexOf(selectedLabelType))

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The group is recorded before the early return, so the first callback still keeps
                // selectedLabelType in step with the spinner.
                selectedLabelType = LabelTypes.all()[position]
                if (firstSelection) {
                    firstSelection = false
                    return
                }
                // The ?. call skips the refresh while the adapter has not been built yet.
                itemAdapter?.updateItems(items, printingLanguage)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun showLanguageDialog() {
        // The callback runs on both confirm and cancel; only a confirmed choice changes the
        // language, reloads the labels and localises the title, while the list is made visible in
        // either case.
        PrintingLanguageDialog(
            initialLanguage = printingLanguage,
            option = PrintingLanguageDialogOption(false),
            onSelect = { printingLangue, isConfirmed ->
                if (isConfirmed) {
                    // The language is assigned before items is read in the refresh below, so the
                    // reload uses the new language.
                    printingLanguage = printingLangue
                    TempStore.put(printingLangue, ObjectKey.printingLanguage.name)
                    itemAdapter?.updateItems(items, printingLanguage)
                    titleView.text = LocalizedStrings.getLocalizedString(R.string.action_labels, this, printingLangue.code)
                    // Mirrors the content for right-to-left languages, so the layout follows the
                    // chosen language's direction.
                    contentLayout.layoutDirection = if (printingLangue.isLtr) View.LAYOUT_DIRECTION_LTR else View.LAYOUT_DIRECTION_RTL
                }
                recyclerView.isVisible = true
            }
        ).show(supportFragmentManager, "PrintingLanguageDialog")
    }
}
