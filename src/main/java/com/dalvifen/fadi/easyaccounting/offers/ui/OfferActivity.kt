/*
 * Shows a paged, filterable list of offers from OfferBellDao and opens BillMain to create, view or
 * copy bills. loadOffers fetches one page at a time through pageIndex, and showOffers appends the
 * rows to the adapter. A scroll listener asks for the next page near the end of the list, using
 * the filter built from the radio buttons and the search box. Any change of filter, a search, a
 * delete, or a return to onStart with PV.noValue set first calls resetList, so paging starts again
 * from page zero. The isLoading and isLastPage flags, shared by the scroll listener and
 * showOffers, stop duplicate or useless page requests.
 */
package com.dalvifen.fadi.easyaccounting.offers.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvifen.fadi.easyaccounting.CompletionListener
import com.dalvifen.fadi.easyaccounting.DbAsyncTask
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.bells.BillMain
import com.dalvifen.fadi.easyaccounting.utilities.DialogUtils
import app.offer.OfferBellDao
import offermodel.OfferRecord
import model.Bell
import es.dmoral.toasty.Toasty
class OfferActivity : AppCompatActivity(), View.OnClickListener, CompletionListener {
    private lateinit var offerController: OfferBellDao
    private lateinit var adapter: OfferAdapter
    /**
     * Index of the next page to request; loadOffers increments it after each fetch and resetList
     * sets it back to 0.
     */
    private var pageIndex = 0
    private var lastVisibleItem = 0
    private var itemCount = 0
    var layoutManager: LinearLayoutManager? = null
        private set
    /**
     * Set by showOffers when a page comes back short; while true, scrolling triggers no further
     * loads.
     */
    private var isLastPage = false
    private var isLoading = false
    val type19Radio: RadioButton by bindView(R.id.radio_type_19)
    val type20Radio: RadioButton by bindView(R.id.radio_type_20)
    val type20Card: CardView by bindView(R.id.card_type_20)
    val recyclerView: RecyclerView by bindView(R.id.rv_offers)
    val type21Radio: RadioButton by bindView(R.id.radio_type_21)
    val type19Card: CardView by bindView(R.id.card_type_19)
    val allRadio: RadioButton by bindView(R.id.radio_all)
    val searchInput: EditText by bindView(R.id.input_search)
    val clearButton: ImageView by bindView(R.id.img_clear)
    val searchButton: View by bindView(R.id.img_search)

    // Looks the view up on first use and fails when the layout lacks the id
    private fun <V : View> bindView(res: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) {
        findViewById<V>(res) ?: throw IllegalArgumentException("View with id $res not found")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offers)
        offerController = OfferBellDao(this)
        setupViews()
        loadOffers()
    }

    override fun onStart() {
        super.onStart()
        // When another screen has set PV.noValue away from -1, the list reloads from page 0
        // without a filter and the flag goes back to -1, so this happens once per change.
        if (PV.noValue != -1) {
            resetList()
            loadOffers()
            PV.noValue = -1
        }
    }

    /**
     * The empty default adds no condition. pageIndex advances even when the page is empty;
     * isLastPage then stops further requests.
     */
    private fun loadOffers(where: String = "") {
        val data = offerController.queryBells(pageIndex, where)
        showOffers(data)
        pageIndex++
    }

    private fun createScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.layoutManager == null) return

                itemCount = layoutManager?.itemCount ?: 0
                lastVisibleItem = layoutManager?.findLastVisibleItemPosition() ?: 0

                // Loads early, before the end is reached: with 100 rows loaded, a last visible
                // position of 63 gives 100 <= 63 + 37, so the next page is requested.
                val pageLoadOffset = 37
                // An empty adapter never triggers paging, so the first page must come from
                // onCreate, onStart or a filter action.
                if (adapter.itemCount > 0 &&
                    !isLoading &&
                    !isLastPage &&
                    itemCount <= lastVisibleItem + pageLoadOffset
                ) {
                    // Set before the load so that repeated onScrolled calls do not fetch the same
                    // page twice; showOffers clears it.
                    isLoading = true
                    loadOffers(buildWhereClause())
                }
            }
        }
    }

    /**
     * Combines the type radio buttons and the search text into one condition string. Every
     * non-empty result begins with AND.
     */
    private fun buildWhereClause(): String {
        var where = ""
        val searchTerm = searchInput.text.toString()
        val isSearchingByNumber = PV.isInteger(searchTerm)

        if (!allRadio.isChecked) {
            where = when {
                // This radio matches two types, 21 and 22, unlike the others.
                type21Radio.isChecked -> " AND tbell.type in (21,22)"
                type19Radio.isChecked -> " AND tbell.type = 19 "
                type20Radio.isChecked -> " AND tbell.type = 20 "
                else -> ""
            }
        }

        // Example: type 19 checked and search "15" gives " AND tbell.type = 19  AND tbell.Num1 =
        // 15 ". A text such as ab'c becomes LIKE '%ab''c%', because each quote is doubled.
        return when {
            searchTerm.isEmpty() -> where
            isSearchingByNumber -> "$where AND tbell.Num1 = $searchTerm "
            else -> "$where AND  taccount.Name LIKE '%${searchTerm.replace("'", "''")}%'"
        }
    }

    /**
     * Starts BillMain for a new bill of the given type, with values stored in TempStore first, and
     * closes this list.
     */
    private fun openNewBill(type: String) {
        val intent = Intent(this, BillMain::class.java).apply {
            putExtra("Bell_type", type)
        }
        TempStore.put("1", "defualtAccount")
        TempStore.put(1, "isCalledFromCreate")
        startActivity(intent)
        finish()
    }

    /**
     * Unlike the other launchers this does not call finish; createBill calls it after this
     * returns.
     */
    private fun openBillWithId(id: String) {
        val intent = Intent(this, BillMain::class.java).apply {
            putExtra("bell_ID", id)
        }
        TempStore.put(1, "isCall")
        TempStore.put("1", "defualtAccount")
        startActivity(intent)
    }

    /**
     * Also passes the offer's typeId through TempStore before opening the existing bill, then
     * closes this list.
     */
    private fun openOfferDetails(offer: OfferRecord) {
        val intent = Intent(this, BillMain::class.java).apply {
            putExtra("bell_ID", offer.bellId.toString())
        }
        TempStore.put(1, "isCall")
        TempStore.put("1", "defualtAccount")
        TempStore.put(offer.typeId, "offerTypeId")
        startActivity(intent)
        finish()
    }

    /**
     * A page of fewer than 50 rows marks the end of the data. Rows are appended, so a fresh list
     * needs resetList first.
     */
    private fun showOffers(items: List<OfferRecord>) {
        isLastPage = items.size < 50
        isLoading = false
        adapter.addItems(items)
        adapter.notifyDataSetChanged()
    }

    private fun setupViews() {
        allRadio.isChecked = true
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // The adapter reports each row action with a DbOperationType, which is mapped to copy,
        // open or delete. Any other type is ignored.
        adapter = OfferAdapter(
            ArrayList(),
            object : OfferActionListener {
                override fun onOfferAction(offer: OfferRecord, operationType: DbOperationType) {
                    when (operationType) {
                        DbOperationType.CREATE -> createBill(offer)
                        DbOperationType.READ -> openOfferDetails(offer)
                        DbOperationType.DELETE -> deleteOffer(offer)
                        else -> {}
                    }
                }
            }
        )

        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(createScrollListener())

        type19Card.setOnClickListener { openNewBill("19") }

        type20Card.setOnClickListener { openNewBill("20") }

        // Setup search functionality
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // The clear icon shows only while the search box holds text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                clearButton.visibility = if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })

        // Clearing the text keeps the selected type filter, because the reload still calls
        // buildWhereClause.
        clearButton.setOnClickListener {
            clearButton.visibility = View.INVISIBLE
            searchInput.setText("")
            resetList()
            loadOffers(buildWhereClause())
        }

        type21Radio.setOnClickListener(this)
        type20Radio.setOnClickListener(this)
        type19Radio.setOnClickListener(this)
        allRadio.setOnClickListener(this)
        searchButton.setOnClickListener(this)
    }

    /**
     * Asks for confirmation, then copies the offer into a new bill. A returned id of "0" means no
     * bill was made, and the screen stays as it is.
     */
    private fun createBill(offer: OfferRecord) {
        val message = getString(R.string.Kdkdd3k3kdkd)
        DialogUtils.showConfirmDialog(
            this,
            message
        ) {
            val bellId = Bell(this).copyFromOffer(offer.typeId, offer.bellId)
            if (bellId != "0") {
                DbAsyncTask(this, false, PV.METHODS.RepairGain).execute()
                Toasty.normal(
                    this,
                    "تمت العملية بنجاح - يمكنك تعديل الفاتورة الجديدة",
                    Toast.LENGTH_SHORT
                ).show()
                // Sets the flag that onStart checks, then opens the new bill and closes this list.
                PV.noValue = 1
                PV.isLicensed = true
                openBillWithId(bellId)
                finish()
            }
        }
    }

    /**
     * After the confirmed delete the list is rebuilt from page 0 with the current filters, so the
     * removed row disappears.
     */
    private fun deleteOffer(offer: OfferRecord) {
        val message = getString(R.string.msg_delete)
        DialogUtils.showConfirmDialog(
            this,
            message
        ) {
            Bell(this).deleteBell(offer.bellId, true)
            resetList()
            loadOffers(buildWhereClause())
        }
    }

    /**
     * Clears rows and paging state but does not notify the adapter; the showOffers call that
     * follows does that.
     */
    fun resetList() {
        pageIndex = 0
        isLastPage = false
        adapter.clearItems()
    }

    /**
     * All four radio buttons and the search icon take the same path: reset the list and reload
     * with the current filter.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.radio_all,
            R.id.radio_type_21,
            R.id.radio_type_19,
            R.id.radio_type_20,
            R.id.img_search -> {
                resetList()
                loadOffers(buildWhereClause())
            }
        }
    }

    /**
     * Completion results from DbAsyncTask are received here, and the empty body ignores them.
     */
    override fun GetComplete(data: Any?, methods: PV.METHODS?) {
    }
}
