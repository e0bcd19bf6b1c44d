/*
 * Shows one suggestion card with its thread of responses and lets the user post a new response.
 * onCreate takes the Suggest out of TempStore, builds a ResponseViewModel over the API client,
 * wires the views, subscribes to its LiveData and then requests the first page. Results come back
 * only through the observers. suggestResponse fills the adapter and sets the company label,
 * loading drives the progress bar, and errorMessage shows a toast. responseMessage, which follows
 * a send, clears the input, hides the keyboard and reloads page 1. The page counter is shared by
 * loadNextPage, reloadFirstPage and showResponses.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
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
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.adapter.ResponseAdapter
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.adapter.SuggestResponseListener
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.viewmodel.ResponseViewModel
import com.dalvifen.fadi.easyaccounting.suggests.utils.ResponseAction
import com.dalvifen.fadi.easyaccounting.suggests.utils.ResponseFrom
import factory.ViewModelFactory
import es.dmoral.toasty.Toasty
class ResponseActivity : AppCompatActivity() {
    private lateinit var adapter: ResponseAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private var isLoading = false
    private var isLastPage = false
    /**
     * Page number sent with the next getAll request. loadNextPage increments it after requesting,
     * so the first load asks for 1 and leaves 2, and showResponses then passes 2 to replaceData.
     * After reloadFirstPage it stays at 1.
     */
    private var page: Int = 1
    private lateinit var viewModel: ResponseViewModel
    /**
     * Stays null when the store holds nothing under "response" or holds a non-Suggest value. In
     * that case no page request or send is issued, and the title and body show empty text.
     */
    private var suggest: Suggest? = null
    /**
     * Each view is looked up on first access, which must come after setContentView in onCreate. A
     * missing id throws IllegalArgumentException naming the id. NONE skips locking because this
     * class touches the views only from lifecycle and observer callbacks on the main thread.
     */
    val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.recycler_view)
            ?: throw IllegalArgumentException("View with id ${R.id.recycler_view} not found")
    }
    val bodyView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.suggest_body)
            ?: throw IllegalArgumentException("View with id ${R.id.suggest_body} not found")
    }
    val titleView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.response_title)
            ?: throw IllegalArgumentException("View with id ${R.id.response_title} not found")
    }
    val cardNumberView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.card_number)
            ?: throw IllegalArgumentException("View with id ${R.id.card_number} not found")
    }
    val inputField: EditText by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.response_input)
            ?: throw IllegalArgumentException("View with id ${R.id.response_input} not found")
    }
    val sendButton: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.send_response_button)
            ?: throw IllegalArgumentException("View with id ${R.id.send_response_button} not found")
    }
    val companyLabel: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.txt_company)
            ?: throw IllegalArgumentException("View with id ${R.id.txt_company} not found")
    }
    val progressBar: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.progress_bar)
            ?: throw IllegalArgumentException("View with id ${R.id.progress_bar} not found")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_response)

        // Get the Suggest object handed over through the shared store
        suggest = TempStore.take("response") as? Suggest

        // The view model must exist before the observers subscribe. The views are wired before the
        // observers because the observers write to them, and the first load comes last so its
        // result reaches the registered observers.
        setupViewModel()
        setupViews()
        observeViewModel()
        loadNextPage()
    }

    private fun setupViewModel() {
        val apiService = ApiClient.getApi()
        val repository = SuggestApiService(apiService)
        viewModel =
            ViewModelProvider(this, ViewModelFactory(repository))[ResponseViewModel::class.java]
    }

    private fun setupViews() {
        // Set question details
        bodyView.text = suggest?.body ?: ""
        titleView.text = suggest?.title ?: ""
        cardNumberView.text = "بطاقة رقم # ${suggest?.id} "

        // Setup RecyclerView
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        adapter = ResponseAdapter(ArrayList(), object : SuggestResponseListener {
            override fun onSuggestResponse(
                response: SuggestResponse,
                responseAction: ResponseAction,
            ) {
                // Only LINK actions are acted on; every other action from the adapter is ignored.
                if (responseAction == ResponseAction.LINK) {
                    openLink(response.link)
                }
            }

        })

        recyclerView.adapter = adapter

        // Setup send button
        sendButton.setOnClickListener {
            sendResponse()
        }
    }

    private fun observeViewModel() {
        // A null list leaves the label and adapter untouched. An empty list hides the company
        // label but keeps the current rows, because showResponses is skipped.
        viewModel.suggestResponse.observe(this) { suggestResponses ->
            progressBar.isVisible = false
            if (suggestResponses != null) {
                updateCompanyLabel(suggestResponses)
                if (suggestResponses.isNotEmpty()) {
                    showResponses(suggestResponses)

                }
            }
        }

        viewModel.errorMessage.observe(this) { error ->
            Toasty.normal(
                this,
                error,
                Toast.LENGTH_LONG
            ).show()
        }

        viewModel.loading.observe(this) {
            if (it) {
                progressBar.isVisible = true
            } else {
                progressBar.isVisible = false
            }
        }

        // Runs after a send completes. Reloading page 1 refetches the thread so the new response
        // appears, and the alert then shows the server message.
        viewModel.responseMessage.observe(this) { message ->
            progressBar.isVisible = false
            inputField.setText("")
            // Hides the soft keyboard for this window after the input is cleared.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            reloadFirstPage()
            PV.showAlertDialog(message, 864, this)
        }
    }

    private fun updateCompanyLabel(
        suggestResponses: List<SuggestResponse>,
    ) {
        if (suggestResponses.isNotEmpty()) {
            // Only the first response decides the label. A list starting with a user response
            // hides it even if later entries come from the company.
            if (suggestResponses.first().response_from == ResponseFrom.COMPANY.get()) {
                companyLabel.isVisible = true
            } else {
                companyLabel.isVisible = false
            }
        } else {
            companyLabel.isVisible = false
        }
    }

    private fun loadNextPage() {
        suggest?.let {
            viewModel.getAll(it.id, page)
            page++
        }
    }

    /**
     * Unlike loadNextPage, this does not advance the counter, so page stays 1 after the reload.
     */
    private fun reloadFirstPage() {
        page = 1
        suggest?.let {
            viewModel.getAll(it.id, page)
        }
    }

    private fun openLink(link: String) {
        if (link.isNotEmpty()) {
            // Hands the link to any installed app that can view it. A link with no handler raises
            // ActivityNotFoundException, which is caught so the activity does not crash.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No installed app can open this link.
            }
        }
    }

    private fun showResponses(suggestResponses: List<SuggestResponse>) {
        // A batch shorter than 50 marks the end. For example, 30 rows set isLastPage true, while
        // exactly 50 rows leave it false.
        isLastPage = suggestResponses.size < 50
        isLoading = false

        adapter.replaceData(suggestResponses, page)
        // The list is non-empty here, so itemCount - 1 is a valid last index to notify and scroll
        // to.
        adapter.notifyItemInserted(adapter.itemCount - 1)
        // Scroll to the bottom to show the latest messages
        recyclerView.adapter?.let { adapter ->
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * The input text is sent as typed, including empty or blank text. The result arrives later
     * through responseMessage or errorMessage.
     */
    private fun sendResponse() {
        progressBar.isVisible = true
        // Create a new response object
        val response = suggest?.let {
            SuggestResponse(
                response_from = ResponseFrom.USER.get(),
                response = inputField.text.toString(),
                suggest_id = it.id
            )
        }

        // Use the response object in the viewModel
        if (response != null) {
            viewModel.sendResponse(response)
        }
    }
}
