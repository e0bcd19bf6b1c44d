/*
 * Shows a paged list of suggestions fetched through SuggestViewModel, and lets the user open one,
 * send a new suggestion or problem report, or reach support. onCreate builds the view model, wires
 * the views, subscribes to its LiveData and requests page 1. Later pages are requested by the
 * scroll listener as the user nears the end of the list. Each delivered page reaches showSuggests,
 * which appends it and clears isLoading so the next request can go out. The chosen Suggest or
 * SuggestType is stored in TempStore before the next screen starts.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import api.SuggestApiService
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.suggests.data.model.Suggest
import com.dalvifen.fadi.easyaccounting.suggests.data.model.SuggestResponse
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.adapter.SuggestAdapter
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.adapter.SuggestClickListener
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.adapter.SuggestResponseListener
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.viewmodel.SuggestViewModel
import com.dalvifen.fadi.easyaccounting.suggests.utils.ResponseAction
import com.dalvifen.fadi.easyaccounting.suggests.utils.SuggestType
import factory.ViewModelFactory
import kotlin.LazyThreadSafetyMode
import es.dmoral.toasty.Toasty
class SuggestActivity : AppCompatActivity(), SuggestResponseListener {

    private lateinit var viewModel: SuggestViewModel
    private lateinit var adapter: SuggestAdapter
    var layoutManager: LinearLayoutManager? = null
        private set
    /**
     * isLoading and isLastPage gate the scroll listener, which requests a page only while both are
     * false.
     */
    private var isLoading = false
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    private var isLastPage = false
    /**
     * Full page length: showSuggests compares each delivered page against it and treats a shorter
     * one as the last.
     */
    private val pageSize = 50

    /**
     * Next page number to request. It starts at 1 and is incremented after every request, so pages
     * go 1, 2, 3 without repeats.
     */
    private var page = 1
    /**
     * Each view is looked up on first access, so none may be read before setContentView in
     * onCreate. A missing id throws IllegalArgumentException.
     */
    val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.record_list)
            ?: throw IllegalArgumentException("View with id ${R.id.record_list} not found")
    }
    val emptyView: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.empty_view)
            ?: throw IllegalArgumentException("View with id ${R.id.empty_view} not found")
    }
    val suggestButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.suggest_btn)
            ?: throw IllegalArgumentException("View with id ${R.id.suggest_btn} not found")
    }
    val problemButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.problem_btn)
            ?: throw IllegalArgumentException("View with id ${R.id.problem_btn} not found")
    }
    val supportButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.support_btn)
            ?: throw IllegalArgumentException("View with id ${R.id.support_btn} not found")
    }
    val loadingView: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.loading_view)
            ?: throw IllegalArgumentException("View with id ${R.id.loading_view} not found")
    }

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggest)

        initViewModel()
        setupViews()
        observeViewModel()
        loadNextPage()
    }

    override fun onResume() {
        super.onResume()
        // When PV.noValue is 1 or more on resume, the activity closes and the value is set to -1,
        // so the check does not fire again until the value is raised.
        if (PV.noValue>=1){
            finish()
            PV.noValue=-1
        }
    }
    // endregion

    // region Initialization
    private fun initViewModel() {
        val apiService = SuggestApiService(ApiClient.getApi())
        // ViewModelFactory passes the API service into SuggestViewModel. ViewModelProvider keeps
        // the same instance across configuration changes of this activity.
        viewModel = ViewModelProvider(this, ViewModelFactory(apiService))
            .get(SuggestViewModel::class.java)
    }

    private fun setupViews() {
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        // The adapter starts empty and grows only through showSuggests. A row tap stores that
        // Suggest under "response" before ResponseActivity starts.
        adapter = SuggestAdapter(
            suggests = arrayListOf(),
            suggestCommunicate = object : SuggestClickListener {
                override fun onSuggestClick(suggest: Suggest) {
                    TempStore.put(suggest, "response")
                    startActivity(Intent(this@SuggestActivity, ResponseActivity::class.java))
                }
            }
        )
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(createScrollListener())

        // Both report buttons open SendSuggestActivity. They differ only in the SuggestType stored
        // under "SuggestType" just before.
        suggestButton.setOnClickListener {
            TempStore.put(SuggestType.SUGGEST, "SuggestType")
            startActivity(Intent(this, SendSuggestActivity::class.java))
        }

        problemButton.setOnClickListener {
            TempStore.put(SuggestType.PROBLEM, "SuggestType")
            startActivity(Intent(this, SendSuggestActivity::class.java))
        }

        supportButton.setOnClickListener { openSupport() }
    }
    // endregion

    // region Data loading
    private fun observeViewModel() {
        // The loading view is hidden on every delivery. A null list changes nothing else, an empty
        // one reveals the empty image, and a non-empty one is appended.
        viewModel.suggestsData.observe(this) { newSuggests ->
            loadingView.visibility = View.GONE

            if (newSuggests != null) {
                if (newSuggests.isNotEmpty()) {
                    showSuggests(newSuggests)
                } else {
                    emptyView.visibility = View.VISIBLE
                }
            }
        }

        // Every error shows a long toast and reveals the empty image, even when rows are already
        // listed.
        viewModel.errorMessage.observe(this) { errorMessage ->
            Toasty.normal(this, errorMessage, Toast.LENGTH_LONG).show()
            emptyView.visibility = View.VISIBLE
        }

        viewModel.loading.observe(this) { isLoading ->
            if (isLoading)
                loadingView.visibility = View.VISIBLE
            else
                loadingView.visibility = View.GONE

        }
    }

    /**
     * Requests the current page, then advances the counter. The result arrives asynchronously
     * through suggestsData.
     */
    private fun loadNextPage() {
        viewModel.loadSuggests(page)
        page++
    }

    private fun showSuggests(items: List<Suggest>) {
        // isLastPage becomes true only for a page shorter than pageSize, and a true value stops
        // the scroll listener from loading. For example, 50 items keep it false, while 12 set it
        // true.
        isLastPage = items.size < pageSize
        isLoading = false
        adapter.addSuggests(items)
        adapter.notifyItemInserted(adapter.itemCount - 1)
    }
    // endregion

    // region Navigation
    private fun openSupport() {
        startActivity(Intent(this, SupportActivity::class.java))
    }
    // endregion

    // region Response handling
    override fun onSuggestResponse(response: SuggestResponse, responseAction: ResponseAction) {
        response.response
    }
    // endregion

    // region Scroll listener
    private fun createScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (recyclerView.layoutManager != null) {
                    totalItemCount = layoutManager?.itemCount ?: 0
                    lastVisibleItem = layoutManager?.findLastVisibleItemPosition() ?: 0

                    // A request fires once the item count is at most the last visible position
                    // plus 37. For example, with 50 items loaded, position 13 gives 50 <= 50 and
                    // loads the next page, while position 12 does not.
                    if (adapter.itemCount > 0 && !isLoading && !isLastPage &&
                        totalItemCount <= (lastVisibleItem + 37)
                    ) {
                        // Load next page
                        loadNextPage()
                        // Set after the request so further scroll events wait until showSuggests
                        // clears it.
                        isLoading = true
                    }
                }
            }
        }
    }
    // endregion

}
