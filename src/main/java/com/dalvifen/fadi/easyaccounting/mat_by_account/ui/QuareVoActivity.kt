/*
 * Shows one account's report for a date range. onCreate takes the SearchQuareVoParameter left in
 * TempStore, loads the matching QuareVo rows through QuareVoLoader, lists them in a RecyclerView
 * and writes four main-type sums into text views. The print button reuses those rows and sums,
 * wrapping them in ReportData for PdfReportBuilder. The lazy view lookups work only after
 * setContentView has run in onCreate.
 */
package com.dalvifen.fadi.easyaccounting.mat_by_account.ui

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind
import quarevo.QuareVo
import quarevo.QuareVoLoader
import quarevo.SearchQuareVoParameter
import quarevo.SumPriceByType
import app.report.PdfReportBuilder
import app.report.ReportData

class QuareVoActivity : AppCompatActivity() {
    /**
     * Each view is found once, on first access, without locking, so access must stay on the main
     * thread. A missing id throws rather than yielding null.
     */
    val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.recyclerView)
            ?: throw IllegalArgumentException("View with id ${R.id.recyclerView} not found")
    }
    val textMainType14: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.textMainType14)
            ?: throw IllegalArgumentException("View with id ${R.id.textMainType14} not found")
    }
    val textMainType1: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.textMainType1)
            ?: throw IllegalArgumentException("View with id ${R.id.textMainType1} not found")
    }
    val printButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.printButton)
            ?: throw IllegalArgumentException("View with id ${R.id.printButton} not found")
    }
    val textMainType13: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.textMainType13)
            ?: throw IllegalArgumentException("View with id ${R.id.textMainType13} not found")
    }
    val textMainType2: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.textMainType2)
            ?: throw IllegalArgumentException("View with id ${R.id.textMainType2} not found")
    }
    val textAccount: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.textAccount)
            ?: throw IllegalArgumentException("View with id ${R.id.textAccount} not found")
    }
    /**
     * Set once in onCreate, which returns early when it is null, so the later !! reads rely on
     * that order.
     */
    private var searchParameter: SearchQuareVoParameter? = null
    private fun showReport(
        searchQuareVoParameter: SearchQuareVoParameter,
        result: List<QuareVo>,
        summary: List<SumPriceByType>
    ) {
        // Any failure while building the PDF is printed to the log and shown to the user, and the
        // activity stays open.
        try {
            // An empty result only shows an alert and builds no PDF.
            if (result.isEmpty()) {
                PV.showAlertDialog(getString(R.string.err_no_data), 865, this)
                return
            }

            val accountName = searchQuareVoParameter.account.name
            // The period label joins the string forms of both dates with " - ".
            val period = "${searchQuareVoParameter.fromDate} - ${searchQuareVoParameter.toDate}"
            val report = ReportData(
                accountName,
                period,
                result,
                summary,
                searchQuareVoParameter
            )
            PdfReportBuilder(this, report).generate()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, e.localizedMessage ?: e.toString(), Toast.LENGTH_LONG).show()
        }
    }


    private fun showMainTypeSums(summary: List<SumPriceByType>) {
        // A main type missing from summary is shown as a formatted 0.0, so all four fields are
        // always filled. If a type appears twice, find uses its first entry.
        val mainType2Sum = summary.find { it.mainType == MainTypeKind.MainType2 }?.sum ?: 0.0
        textMainType2.text = PV.formatAmount(mainType2Sum)
        val mainType1Sum = summary.find { it.mainType == MainTypeKind.MainType1 }?.sum ?: 0.0
        textMainType1.text = PV.formatAmount(mainType1Sum)
        val mainType13Sum = summary.find { it.mainType == MainTypeKind.MainType13 }?.sum ?: 0.0
        textMainType13.text = PV.formatAmount(mainType13Sum)
        val mainType14Sum = summary.find { it.mainType == MainTypeKind.MainType14 }?.sum ?: 0.0
        textMainType14.text = PV.formatAmount(mainType14Sum)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mat_by_account)
        // take reads the value stored under this key. A null value closes the activity and returns
        // before any loading. A stored value of another type makes the cast throw.
        searchParameter =
            TempStore.take("searchQuareVoParameter") as SearchQuareVoParameter? ?: run {
                finish()
                return
            }

        textAccount.text = "[${searchParameter?.account?.name}]"
        val quareVoLoader = QuareVoLoader(this)
        val result = quareVoLoader.getReport(
            searchParameter!!.account.accountId.toInt(),
            searchParameter!!.fromDate,
            searchParameter!!.toDate,
            searchParameter!!.selectedTypes
        )

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Writing !(x == false) makes a null flag count as true, so quantity and value are shown
        // unless they are explicitly false.
        recyclerView.adapter =
            QuareVoAdapter(result, !(searchParameter?.showQty == false), !(searchParameter?.showValue == false))

        val mathByAccount = QuareVoLoader(this)
        // The sums come from the rows already loaded, together with the same selectedTypes.
        val dataLists = mathByAccount.summarize(result,searchParameter!!.selectedTypes)
        showMainTypeSums(dataLists)
        // The listener captures result and dataLists, so printing reuses this data instead of
        // loading it again.
        printButton.setOnClickListener {
            showReport(searchParameter!!, result, dataLists)
        }
    }
}
