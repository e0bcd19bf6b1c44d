/*
 * Shows a VAT summary, with totals per VAT type for sales and for purchases, over a chosen date
 * range, and can export it as a spreadsheet. On start it first runs FixVatTypeInfo if bills need
 * fixing and otherwise loads the current quarter at once. The quarter check boxes and the date
 * range dialog both feed startCalc. startCalc runs loadAllData on the IO dispatcher, waits for it,
 * then runs loadUi on the main thread. All of these share the mutable fields dateFrom, dateTo,
 * filterClause, the two lists and the totals, so an export uses whatever range was calculated
 * last.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.taxreport

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.fixData.FixDataCallback
import com.dalvifen.fadi.easyaccounting.fixData.FixVatTypeInfo
import com.dalvifen.fadi.easyaccounting.startup
import com.dalvifen.fadi.easyaccounting.utilities.DialogOpenShareFile
import com.dalvifen.fadi.easyaccounting.utilities.DialogRangeDatePicker
import com.dalvifen.fadi.easyaccounting.utilities.TwoStringCallback
import app.callback.VatTypeTotal
import app.excel.ExcelDocInfo
import app.vat.VatReportRepository
import app.vat.VatTypeRepository
import app.vat.report.VatMainReportData
import app.vat.report.VatMainReportSheet
import app.vat.report.VatReportWriter
import java.util.Calendar
import java.util.Random
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Returns a lazy that calls findViewById on first access. That access must come after
 * setContentView, or the lookup returns null and the IllegalArgumentException is thrown.
 * LazyThreadSafetyMode.NONE does no locking, so the delegate is only read from the main thread
 * here.
 */
private fun <V : View> AppCompatActivity.bindView(res: Int): Lazy<V> =
    lazy(LazyThreadSafetyMode.NONE) {
        findViewById<V>(res) ?: throw IllegalArgumentException("View with id $res not found")
    }

class TaxMainReportActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var vatMainController: VatReportRepository
    /**
     * loadAllData replaces these lists with new ones rather than filling them in place. loadUi
     * therefore builds new adapters from the current references each time.
     */
    private var salesList = ArrayList<VatTypeTotal>();    private var purchasesList =ArrayList<VatTypeTotal>()
    /**
     * These are sums filled in loadAllData. For example, sales types with totalWithoutTax 1000 and
     * 500 give salesTotal 1500.
     */
    private var salesTotal = 0.0;    private var salesVat   = 0.0
    private var purchasesTotal = 0.0;    private var purchasesVat   = 0.0
    /**
     * Set to salesVat minus purchasesVat, so 150 of sales VAT and 40 of purchase VAT give 110. The
     * result can be negative.
     */
    private var netVat         = 0.0
    /**
     * These are lateinit and are set only by the quarter builders or the date picker. exportExcel
     * reads them for the file name, so an export before any of those has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dateFrom: String;    private lateinit var dateTo: String
    /**
     * An SQL condition on tbell.Date that matches the last filter passed to startCalc. exportExcel
     * reuses it to fetch the detail rows.
     */
    private var filterClause   = ""
    private lateinit var adapterDataSale:TaxTotalAdapter ;    private lateinit var adapterDataPurch:TaxTotalAdapter

    val dateRangeButton     : TextView     by bindView(R.id.dateRange_btn)
    val q1CheckBox          : CheckBox     by bindView(R.id.q1_checkBox)
    val q2CheckBox          : CheckBox     by bindView(R.id.q2_checkBox)
    val q3CheckBox          : CheckBox     by bindView(R.id.q3_checkBox)
    val q4CheckBox          : CheckBox     by bindView(R.id.q4_checkBox)
    val titleView           : TextView     by bindView(R.id.title)
    val messageView         : TextView     by bindView(R.id.message)
    val netVatView          : TextView     by bindView(R.id.net_vat)
    val salesTotalView      : TextView     by bindView(R.id.sales_total_without_vat)
    val salesVatView        : TextView     by bindView(R.id.sales_vat_calc)
    val purchasesTotalView  : TextView     by bindView(R.id.purchases_total_without_vat)
    val purchasesVatView    : TextView     by bindView(R.id.purchases_vat_calc)
    val salesRecyclerView   : RecyclerView by bindView(R.id.sales_recycler_view)
    val purchasesRecyclerView: RecyclerView by bindView(R.id.purchases_recycler_view)
    val exportIcon          : ImageView    by bindView(R.id.export_excel)
    val exportLabel         : TextView     by bindView(R.id.import_title)

    /**
     * loadAllData adds to the totals with +=. Without this reset, a second calculation would add
     * on top of the first one's sums.
     */
    private fun resetTotals() {
        salesList.clear(); purchasesList.clear()
        salesTotal = 0.0; salesVat = 0.0
        purchasesTotal = 0.0; purchasesVat = 0.0
        netVat = 0.0
    }

    /**
     * loadAllData starts on IO at once. The main-thread coroutine joins it, so loadUi reads the
     * lists and totals only after every sum has been added.
     */
    private fun startCalc(dateString: String) {
        val loadFromDb = loadAllData(dateString)
        GlobalScope.launch(Dispatchers.Main) { loadFromDb.join(); loadUi() }
    }

    /**
     * Builds one sheet per VAT type, sales first and then purchases. Each sheet holds the detail
     * rows for its vatTypeId under the current filterClause, the type's repository record, and a
     * title made from the type's name and its whole-number rate.
     */
    private fun exportExcel() {
        GlobalScope.launch(Dispatchers.Main) {
            Log.e("excel_tag", " Start")

            val extendRows = ArrayList<VatMainReportSheet>()
            // Counts from 1 within each group, so the first sales type gets index 1 and the
            // purchase index starts again at 1.
            var salesIdx = 0
            for (type in salesList) {
                salesIdx++
                val rows = vatMainController.getVatExtendRows(type.vatTypeId, filterClause)
                extendRows.add(
                    VatMainReportSheet(
                        VatTypeRepository(this@TaxMainReportActivity).getById(type.vatTypeId),
                        "مبيعات $salesIdx",
                        "${type.name} ${type.vatValue.toInt()} %",
                        buildSalesHeaders(),
                        rows
                    )
                )
            }
            var purchaseIdx = 0
            for (type in purchasesList) {
                purchaseIdx++
                val rows = vatMainController.getVatExtendRows(type.vatTypeId, filterClause)
                extendRows.add(
                    VatMainReportSheet(
                        VatTypeRepository(this@TaxMainReportActivity).getById(type.vatTypeId),
                        "مشتريات$purchaseIdx",
                        "${type.name} ${type.vatValue.toInt()} %",
                        buildPurchaseHeaders(),
                        rows
                    )
                )
            }

            // nextInt(8401) yields 0 to 8400, so rand falls in 600 to 9000. Two exports of the
            // same range then get different names unless the numbers match.
            val rand     = Random().nextInt(8401) + 600
            val fileName = "إقرار ضريبي من [$dateFrom] إلى  [$dateTo] $rand"
            // This path is only passed to the dialog opened when writing finishes. ExcelDocInfo
            // gets just the file name.
            val filePath = "${startup.externalRoot}/export/$fileName.xls"
            val excelInfo = ExcelDocInfo(this@TaxMainReportActivity, fileName)

            // The writer receives both summary lists as well as the per-type sheets. Only
            // onFixFinished acts, opening the open/share dialog for filePath, while start and
            // progress are ignored.
            VatReportWriter(
                VatMainReportData(excelInfo, extendRows, purchasesList, salesList),
                object : FixDataCallback {
                    override fun onFixStarted(progress: Int) {}
                    override fun onFixProgress(value: Int) {}
                    override fun onFixFinished() {
                        DialogOpenShareFile.create(getString(R.string.dkdkdkdkek), filePath, fileName)
                            .show(supportFragmentManager, null)
                    }
                }
            ).generate()
        }
    }

    /**
     * Recalculation waits for onFixFinished, so the current-quarter totals are computed only after
     * FixVatTypeInfo has completed.
     */
    private fun fixVatTypeInfo() {
        GlobalScope.launch(Dispatchers.Main) {
            val callback = object : FixDataCallback {
                private var progress = 0
                override fun onFixStarted(maxProgress: Int) { progress = maxProgress }
                override fun onFixProgress(value: Int) {}
                override fun onFixFinished() { startCalc(buildCurrentQuarterFilter()) }
            }
            FixVatTypeInfo(this@TaxMainReportActivity, callback).fix()
        }
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1. May gives month 5, which falls in 4..6, so the
     * range is $year-04-01 to $year-06-30 and q2CheckBox is ticked. The other boxes are left as
     * they are. Also stores the result in filterClause.
     */
    private fun buildCurrentQuarterFilter(): String {
        val year  = Calendar.getInstance().get(Calendar.YEAR)
        val month = Calendar.getInstance().get(Calendar.MONTH) + 1
        when (month) {
            in 1..3  -> { dateFrom = "$year-01-01"; dateTo = "$year-03-31"; q1CheckBox.isChecked = true }
            in 4..6  -> { dateFrom = "$year-04-01"; dateTo = "$year-06-30"; q2CheckBox.isChecked = true }
            in 7..9  -> { dateFrom = "$year-07-01"; dateTo = "$year-09-30"; q3CheckBox.isChecked = true }
            in 10..12-> { dateFrom = "$year-10-01"; dateTo = "$year-12-31"; q4CheckBox.isChecked = true }
        }
        filterClause = "(tbell.Date >= '$dateFrom' AND tbell.Date <= '$dateTo')"
        return filterClause
    }

    /**
     * Joins the range of each ticked quarter with OR. dateFrom and dateTo end up as the range of
     * the last ticked quarter, not the full span. With Q1 and Q3 ticked, the clause is the Q1
     * range OR the Q3 range, and dateFrom and dateTo hold Q3's dates.
     */
    private fun buildSelectedQuartersFilter(): String {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        var clause = ""
        if (q1CheckBox.isChecked) { dateFrom = "$year-01-01"; dateTo = "$year-03-31"; clause += "(tbell.Date >= '$dateFrom' AND tbell.Date <= '$dateTo') OR " }
        if (q2CheckBox.isChecked) { dateFrom = "$year-04-01"; dateTo = "$year-06-30"; clause += "(tbell.Date >= '$dateFrom' AND tbell.Date <= '$dateTo') OR " }
        if (q3CheckBox.isChecked) { dateFrom = "$year-07-01"; dateTo = "$year-09-30"; clause += "(tbell.Date >= '$dateFrom' AND tbell.Date <= '$dateTo') OR " }
        if (q4CheckBox.isChecked) { dateFrom = "$year-10-01"; dateTo = "$year-12-31"; clause += "(tbell.Date >= '$dateFrom' AND tbell.Date <= '$dateTo') OR " }
        // drops the trailing "OR " left by the last selected quarter
        filterClause = (clause + "#").replace("OR #", "")
        // This value is also stored in filterClause, so the export matches the quarters shown.
        return filterClause
    }

    /**
     * 12 headers for purchase sheets, against 11 for sales. Each list is passed unchanged as the
     * header row of its sheet.
     */
    private fun buildPurchaseHeaders(): ArrayList<String> = arrayListOf(
        "رقم الفاتورة", "تاريخ الفاتورة", "الخصم", "الصافي بدون الضريبة",
        "الضريبة", "الصافي شامل الضريبة", "النوع", "طبيعة المواد",
        "الرقم الدفتري", "اسم المورد", "الرقم الضريبي للمورد", "الفاتورة المرتجع منها"
    )

    private fun buildSalesHeaders(): ArrayList<String> = arrayListOf(
        "رقم الفاتورة", "تاريخ الفاتورة", "الخصم", "الصافي بدون الضريبة",
        "الضريبة", "الصافي شامل الضريبة", "النوع", "طبيعة المواد",
        "اسم العميل", "الرقم الضريبي للعميل", "الفاتورة المرتجع منها"
    )

    /**
     * Runs on IO and reassigns the shared fields that loadUi later reads. Sales and purchases are
     * fetched with different type-id lists under the same filter, then summed per group.
     */
    private fun loadAllData(dateString: String) = GlobalScope.launch(Dispatchers.IO) {
        val filter = dateString
        resetTotals()
        salesList     = vatMainController.getVatSummary("2,13,15", filter)
        purchasesList = vatMainController.getVatSummary("1,14", filter)

        for (item in salesList) {
            salesTotal += item.totalWithoutTax
            salesVat   += item.vat
        }
        for (item in purchasesList) {
            purchasesTotal += item.totalWithoutTax
            purchasesVat   += item.vat
        }
        netVat = salesVat - purchasesVat
    }

    /**
     * Builds fresh adapters over the current lists and writes each total with two decimals. Any
     * Throwable inside is caught, so the coroutine ends quietly and views it had not yet reached
     * keep their earlier text.
     */
    private fun loadUi() = GlobalScope.launch(Dispatchers.Main) {
        try {
            adapterDataSale = TaxTotalAdapter(this@TaxMainReportActivity, salesList)
            salesRecyclerView.adapter = TaxTotalAdapter(this@TaxMainReportActivity, salesList)
            adapterDataSale.notifyDataSetChanged()

            adapterDataPurch = TaxTotalAdapter(this@TaxMainReportActivity, purchasesList)
            purchasesRecyclerView.adapter =
                TaxTotalAdapter(this@TaxMainReportActivity, purchasesList)
            adapterDataPurch.notifyDataSetChanged()

            netVatView.text = PV.formatGroupedDecimal(netVat, 2)
            salesTotalView.text = PV.formatGroupedDecimal(salesTotal, 2)
            salesVatView.text = PV.formatGroupedDecimal(salesVat, 2)
            purchasesTotalView.text = PV.formatGroupedDecimal(purchasesTotal, 2)
            purchasesVatView.text = PV.formatGroupedDecimal(purchasesVat, 2)
        }catch (e:Throwable){}
    }

    /**
     * A custom range replaces the quarter selection. All four boxes are unticked and filterClause,
     * dateFrom and dateTo take the picked dates before recalculating.
     */
    private fun showDateRangePicker(view: View) {
        DialogRangeDatePicker.create(object : TwoStringCallback{
            override fun onStrings(dateFrom: String, dateTo: String) {
                val filter = "(tbell.Date >= '$dateFrom' AND tbell.Date <= '$dateTo')"
                this@TaxMainReportActivity.dateFrom = dateFrom; this@TaxMainReportActivity.dateTo = dateTo
                q1CheckBox.isChecked = false; q2CheckBox.isChecked = false
                q3CheckBox.isChecked = false; q4CheckBox.isChecked = false
                filterClause = filter
                startCalc(filter)
            }
        }).show(supportFragmentManager, null)
    }

    /**
     * Any quarter click rebuilds the filter from every ticked box, not only the clicked one.
     * Unticking the last box therefore recalculates with the remaining selection.
     */
    override fun onClick(view: View?) {
        if (view == null) return
        when (view.id) {
            R.id.q1_checkBox, R.id.q2_checkBox, R.id.q3_checkBox, R.id.q4_checkBox -> {
                startCalc(buildSelectedQuartersFilter())
            }
            // The export icon and its label both start the same export.
            R.id.export_excel, R.id.import_title -> exportExcel()
        }
    }

    /**
     * setContentView must come before any bound view is read. vatMainController is assigned before
     * either start path, because loadAllData and exportExcel both use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tax_main_report)
        PV.showFadingText(messageView, getString(R.string.disclaimer), 3000)
        titleView.isSelected = true

        q1CheckBox.setOnClickListener(this)
        q2CheckBox.setOnClickListener(this)
        q3CheckBox.setOnClickListener(this)
        q4CheckBox.setOnClickListener(this)
        exportIcon.setOnClickListener(this)
        exportLabel.setOnClickListener(this)

        purchasesRecyclerView.layoutManager = LinearLayoutManager(this)
        salesRecyclerView.layoutManager     = LinearLayoutManager(this)
        vatMainController = VatReportRepository(this)

        val fixVat = FixVatTypeInfo(this)
        // When bills need fixing, the first calculation waits for the fix callback. Otherwise the
        // current quarter loads immediately.
        if (fixVat.hasBillsToFix()) { fixVatTypeInfo() }
        else { startCalc(buildCurrentQuarterFilter()) }

        // This button uses its own lambda rather than onClick, which handles only the quarter and
        // export ids.
        dateRangeButton.setOnClickListener { v -> showDateRangePicker(v) }
    }
}
