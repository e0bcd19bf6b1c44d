/*
 * Lists store adjustment bills in groups and shows incoming and outgoing totals with their
 * balance. The radio buttons pick which bill types the list shows: 18 for in, 17 for out, or both.
 * onCreate wires every button to onClick, checks the All radio and then loads both the list and
 * the totals. Changing the radio reloads only the list, because getTotals never uses the filter.
 * onResume reloads both only while the shared flag PV.noValue equals 1, and the in and out buttons
 * open BillMain for a new bill of type 18 or 17.
 */
package com.dalvifen.fadi.easyaccounting.storeadjustment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.bells.BillMain
import com.dalvifen.fadi.easyaccounting.storeadjustment.adapters.AdjustGroupAdapter
import app.bell.BellListLoader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.Bell
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs

class StoreAdjustAllActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Every view property is looked up on first use, so none may be touched before setContentView
     * in onCreate. A missing id throws IllegalArgumentException. LazyThreadSafetyMode.NONE adds no
     * locking, so these views must be read on the main thread only.
     */
    val allRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RadioButton>(R.id.radioAll)
            ?: throw IllegalArgumentException("View with id ${R.id.radioAll} not found")
    }
    val inRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RadioButton>(R.id.radioIn)
            ?: throw IllegalArgumentException("View with id ${R.id.radioIn} not found")
    }
    val outRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RadioButton>(R.id.radioOut)
            ?: throw IllegalArgumentException("View with id ${R.id.radioOut} not found")
    }
    val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.recyclerView)
            ?: throw IllegalArgumentException("View with id ${R.id.recyclerView} not found")
    }
    val progressBar: android.view.View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.progressBar)
            ?: throw IllegalArgumentException("View with id ${R.id.progressBar} not found")
    }
    /**
     * This same list instance is handed to each new AdjustGroupAdapter, and getData refills it in
     * place.
     */
    val items = ArrayList<listmodel.BellGroup>()
    lateinit var adapter: AdjustGroupAdapter
    private lateinit var layoutManager: LinearLayoutManager

    val sumInText: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.SumInTxt)
            ?: throw IllegalArgumentException("View with id ${R.id.SumInTxt} not found")
    }
    val sumOutText: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.SumOutTxt)
            ?: throw IllegalArgumentException("View with id ${R.id.SumOutTxt} not found")
    }
    val balanceText: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.yourBalanceTxt)
            ?: throw IllegalArgumentException("View with id ${R.id.yourBalanceTxt} not found")
    }
    val inButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.in_btn)
            ?: throw IllegalArgumentException("View with id ${R.id.in_btn} not found")
    }
    val outButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.out_btn)
            ?: throw IllegalArgumentException("View with id ${R.id.out_btn} not found")
    }
    val listButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.list_btn)
            ?: throw IllegalArgumentException("View with id ${R.id.list_btn} not found")
    }

    // SQL condition on the bill type for the selected radio button
    fun buildTypeFilter(): String {
        // The returned condition goes straight into BellListLoader.queryBells. Type 18 is the
        // incoming side and 17 the outgoing side, matching the Bell_type extras used by
        // openInBills and openOutBills.
        return when {
            allRadio.isChecked -> " tmain.Type IN (17, 18) "
            inRadio.isChecked -> " tmain.Type IN ( 18)  "
            outRadio.isChecked -> " tmain.Type IN (17) "
            else -> ""
        }
    }

    override fun onClick(v: android.view.View) {
        when (v) {
            listButton -> {
                startActivity(Intent(this, StoreAdjustListActivity::class.java))
            }
            // Only the list follows the radio choice, so the totals are not recomputed here.
            allRadio, inRadio, outRadio -> getData()
            inButton -> openInBills()
            outButton -> openOutBills()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adjust_store_all)

        // All must be checked before the first getData, so that buildTypeFilter returns the
        // condition for both types.
        allRadio.isChecked = true
        listButton.setOnClickListener(this)
        allRadio.setOnClickListener(this)
        inRadio.setOnClickListener(this)
        outRadio.setOnClickListener(this)
        inButton.setOnClickListener(this)
        outButton.setOnClickListener(this)

        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        getData()
        getTotals()
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset to 0 after reloading, so later resumes skip the reload until the flag
        // is set to 1 again.
        if (PV.noValue == 1) {
            getData()
            getTotals()
            PV.noValue = 0
        }
    }

    fun getTotals() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val bell = Bell(this@StoreAdjustAllActivity)
                // Both totals are unfiltered by the radio choice and are passed an empty second
                // argument.
                val inTotal = bell.getTotalValue("18", "")
                val outTotal = bell.getTotalValue("17", "")
                // For example, with in = 500 and out = 700 the balance is -200, which is shown as
                // the amount of abs(-200) = 200 with the deficit label in red.
                val balance = inTotal - outTotal

                sumInText.text = PV.formatAmount(inTotal)
                sumOutText.text = PV.formatAmount(outTotal)

                // A balance of exactly zero is shown without a surplus or deficit label.
                if (balance > 0) {
                    balanceText.text = PV.formatAmount(balance) + " " + getString(R.string.surplus)
                    balanceText.setTextColor(Color.rgb(15, 11, 183))
                } else if (balance < 0) {
                    balanceText.text =
                        PV.formatAmount(abs(balance)) + " " + getString(R.string.deficit)
                    balanceText.setTextColor(Color.rgb(244, 67, 54))
                } else {
                    balanceText.text = PV.formatAmount(balance)
                    balanceText.setTextColor(Color.BLACK)
                }
            } catch (e: Throwable) {
                // Cancellation from lifecycleScope, for example when the activity is destroyed, is
                // rethrown so that it is not shown as an error toast.
                if (e is CancellationException) throw e
                progressBar.visibility = View.GONE
                Toast.makeText(
                    this@StoreAdjustAllActivity,
                    e.localizedMessage ?: e.toString(),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun getData() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                progressBar.visibility = View.VISIBLE
                // The filter is read when the coroutine runs, so it reflects whichever radio is
                // checked at that moment.
                val filter = buildTypeFilter()
                val loaded = BellListLoader(this@StoreAdjustAllActivity).queryBells(filter)
                // Clearing and refilling keeps the list instance shared with the adapter instead
                // of replacing it.
                items.clear()
                items.addAll(loaded)
                // A new adapter is built and attached on every load, wrapping the refilled list.
                adapter = AdjustGroupAdapter(this@StoreAdjustAllActivity, items)
                recyclerView.adapter = adapter
                adapter.notifyDataSetChanged()
                progressBar.visibility = View.GONE
            } catch (_: Throwable) {
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun openInBills() {
        val i = Intent(this, BillMain::class.java).apply { putExtra("Bell_type", "18") }
        // The TempStore entry is written before startActivity, so it already exists when BillMain
        // starts. openOutBills follows the same order with its own values.
        TempStore.put("-3", "defualtAccount")
        startActivity(i)
    }

    private fun openOutBills() {
        val i = Intent(this, BillMain::class.java).apply { putExtra("Bell_type", "17") }
        TempStore.put("-2", "defualtAccount")
        startActivity(i)
    }
}
