/*
 * Shows a searchable, sortable list of materials inside a hosted fragment, and lets the user add
 * or open a material, import materials from Excel and export the filtered list to an .xls file.
 * onCreate installs the fragment, and initUi wires the click listeners and the search bar only
 * once the fragment reports ready, since searching goes through listFragment. The current search
 * and sort live in one filter value, which search text and sort choices replace with copies before
 * passing it to the fragment. Import and export share the progress bar: each shows it at the
 * start, advances it per step and hides it at the end.
 */
package com.dalvifen.fadi.easyaccounting.mats.mat_list.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.excel2.ItemListExcelWriter
import app.matlist.MatListSearchAndOrderOption
import locale.LocaleResources
import com.daimajia.numberprogressbar.NumberProgressBar
import com.dalvifen.fadi.easyaccounting.CoEngine
import com.dalvifen.fadi.easyaccounting.ExcelImportType
import com.dalvifen.fadi.easyaccounting.IFDataChange
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.ProcessResult
import com.dalvifen.fadi.easyaccounting.ProcessResultListener
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.custom_ui.SearchBarView
import com.dalvifen.fadi.easyaccounting.excelimport.excelimport
import com.dalvifen.fadi.easyaccounting.fixData.FixDataCallback
import com.dalvifen.fadi.easyaccounting.mat_detail_3
import com.dalvifen.fadi.easyaccounting.startup
import com.dalvifen.fadi.easyaccounting.utilities.DialogOpenShareFile
import kotlin.LazyThreadSafetyMode
import model.MaterialItem
import java.util.Random
import es.dmoral.toasty.Toasty
class MatListActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Becomes true only in the fragment-ready callback, so onStart never asks the fragment to
     * search before that point.
     */
    private var refreshPending = false

    /**
     * Each view is looked up on first access, which must come after setContentView; a missing id
     * throws rather than yielding null, and NONE skips locking because these are read from UI
     * callbacks.
     */
    private val addButton by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.add) ?: throw IllegalArgumentException("View with id ${R.id.add} not found") }
    private val exportButton by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.export) ?: throw IllegalArgumentException("View with id ${R.id.export} not found") }
    private val importButton by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.inport) ?: throw IllegalArgumentException("View with id ${R.id.inport} not found") }
    private val headerView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.text_view_header) ?: throw IllegalArgumentException("View with id ${R.id.text_view_header} not found") }
    private val sortButton by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.order_by) ?: throw IllegalArgumentException("View with id ${R.id.order_by} not found") }
    private val progressBar by lazy(LazyThreadSafetyMode.NONE) { findViewById<NumberProgressBar>(R.id.progressExport) ?: throw IllegalArgumentException("View with id ${R.id.progressExport} not found") }
    private val searchBar by lazy(LazyThreadSafetyMode.NONE) { findViewById<SearchBarView>(R.id.search_bar) ?: throw IllegalArgumentException("View with id ${R.id.search_bar} not found") }
    private val countView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.item_count) ?: throw IllegalArgumentException("View with id ${R.id.item_count} not found") }

    private lateinit var listFragment: MatListItemFragment
    /**
     * Never mutated in place; search text and sort order each swap in a copy with one field
     * changed, so the other field carries over.
     */
    private var filter = MatListSearchAndOrderOption()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PV.applyLocale(this)
        setContentView(R.layout.mat_list_activity_layout)
        setFragment { refreshPending = true; initUi() }
    }

    private fun initUi() {
        countView.visibility = View.GONE
        headerView.setOnClickListener(this)
        sortButton.setOnClickListener(this)
        importButton.setOnClickListener(this)
        exportButton.setOnClickListener(this)
        addButton.setOnClickListener(this)
        countView.setOnClickListener(this)

        searchBar.setOnTextChangedAction { text, _, _, _ ->
            filter = filter.copy(matName = LocaleResources.normalize(text.toString(), removeSpaces = false))
            listFragment.search(filter, true)
        }
    }

    override fun onClick(v: View?) {
        // Ids with no branch here, or a null view, do nothing.
        when (v?.id) {
            R.id.add -> openNewMatDetail()
            R.id.order_by -> openSortDialog()
            R.id.inport -> openImportDialog()
            R.id.export -> exportMats()
        }
    }

    override fun onStart() {
        super.onStart()
        // Searches again only when the fragment is ready and PV.noValue is zero or more, then sets
        // it to -1 so later starts skip the search until it is set again.
        if (PV.noValue >= 0 && refreshPending) {
            listFragment.search(filter)
            PV.noValue = -1
        }
    }

    private fun setFragment(onFragmentReady: () -> Unit) {
        listFragment = MatListItemFragment(
            options = MatListItemFragmentOption(),
            onFragmentReady = onFragmentReady,
            onSelectOne = { openMatDetail(it.id) }
        )
        supportFragmentManager.beginTransaction().setReorderingAllowed(true).replace(R.id.container_fragment_mat, listFragment).commit()
    }

    fun importMats(mats: List<model.Material>) {
        // The bar's maximum is the number of materials, so each result moves it one step.
        progressBar.max = mats.size
        var i = 1
        progressBar.progress = 0
        progressBar.visibility = View.VISIBLE

        CoEngine().importMaterials(
            source = mats,
            listener = object : ProcessResultListener {
                override fun onResult(result: ProcessResult) {
                    // i starts at 1 and is compared before incrementing; with 3 materials the
                    // results set progress to 1, 2 and 3, and only the third matches the size,
                    // refreshes the list, shows the toast and hides the bar.
                    progressBar.progress = i
                    if (i++ == mats.size) {
                        listFragment.search()
                        Toasty.normal(this@MatListActivity, "تم الاستيراد", Toast.LENGTH_SHORT).show()
                        progressBar.visibility = View.GONE
                    }
                }
            }
        )
    }

    private fun openNewMatDetail() {
        val intent = Intent(this, mat_detail_3::class.java)
        // Puts 0 under the "mat" key, while openMatDetail puts the chosen id there and adds a
        // "FROM" entry, so the detail screen receives different values for a new item and an
        // existing one.
        TempStore.put(0, "mat")
        startActivity(intent)
    }

    private fun openMatDetail(itemId: Int) {
        val intent = Intent(this, mat_detail_3::class.java)
        TempStore.put("From_List", "FROM")
        TempStore.put(itemId, "mat")
        startActivity(intent)
    }

    private fun openSortDialog() {
        val dialog = DialogMatListOrderBy(filter.orderByType) { type ->
            if (filter.orderByType != type) {
                filter = filter.copy(orderByType = type)
                listFragment.search(filter)
            }
        }
        dialog.show(supportFragmentManager, "MatListSortByDialog")
    }

    private fun openImportDialog() {
        val importDialog = excelimport.newInstance(ExcelImportType.MAT, object : IFDataChange {
            override fun GetValueObject(value: List<*>) {}

            override fun GetValueObject(obj: Any, from: String) {
                // Only checks that obj is a List; the element type is not checked by the cast, so
                // a wrong element type only fails when an element is used.
                if (obj is List<*>) {
                    @Suppress("UNCHECKED_CAST")
                    importMats(obj as List<model.Material>)
                }
            }
        })
        importDialog.show(supportFragmentManager, null)
    }

    private fun exportMats() {
        // Uses the same filter as the list, so the export holds the currently searched items.
        val whereClause = filter.buildDefaultWhereClause()
        @Suppress("UNCHECKED_CAST")
        val items = MaterialItem(this).loadByFilter(whereClause, false, false) as List<MaterialItem>

        if (items.isEmpty()) {
            Toasty.normal(this, R.string.msgNoItemForExport, Toast.LENGTH_SHORT).show()
            return
        }

        // nextInt(8401) returns 0 to 8400, so the suffix ranges from 600 to 9000; two exports can
        // still get the same title.
        val fileTitle = "قائمة المواد ${Random().nextInt(8401) + 600}"
        // Built before export so onFixFinished can hand the same path and title to the open/share
        // dialog.
        val filePath = "${startup.externalRoot}/export/$fileTitle.xls"
        val excelWriter = ItemListExcelWriter(
            items = items,
            fileName = fileTitle,
            progress = object : FixDataCallback {
                override fun onFixStarted(total: Int) {
                    progressBar.max = total
                    progressBar.progress = 0
                    progressBar.visibility = View.VISIBLE
                }

                override fun onFixProgress(current: Int) {
                    progressBar.progress = current
                }

                override fun onFixFinished() {
                    progressBar.visibility = View.GONE
                    DialogOpenShareFile.create("", filePath, fileTitle).show(supportFragmentManager, null)
                }
            }
        )

        // Progress and completion arrive through the callbacks above, which is where the share
        // dialog is opened.
        excelWriter.export()
    }
}
