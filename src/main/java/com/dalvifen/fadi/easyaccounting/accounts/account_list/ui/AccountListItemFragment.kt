/*
 * Shows a paged, searchable list of accounts in a RecyclerView and routes each row's actions to
 * the phone dialer, WhatsApp, a map link, the notes screen or a contact dialog. The controller
 * delivers each page through a callback that appends to the adapter's items. search and
 * resetAndLoad clear the list and restart loading, and scrolling to the end asks the controller
 * for the next page. onViewCreated must build the layout manager, adapter and controller before
 * the first load, because the later steps read them as lateinit fields.
 */
package com.dalvifen.fadi.easyaccounting.accounts.account_list.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.accounts.account_contact.AccountContactDialog
import com.dalvifen.fadi.easyaccounting.notes.NoteListLauncher
import com.dalvifen.fadi.easyaccounting.notes.RelatedTable
import com.dalvifen.fadi.easyaccounting.utilities.ContactActions
import controller.AccountListController
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.accounts.list.AccountListItem
import app.accounts.list.AccountListSearchAndOrderOption
import es.dmoral.toasty.Toasty
/**
 * options decides whether the submit button and subtitle are shown. onSelectOne receives the row
 * chosen through the adapter's onSelect. onFragmentReady runs once per view creation, after the
 * adapter is attached.
 */
class AccountListItemFragment(
    private val options: AccountListConfig = AccountListConfig(),
    private val onFragmentReady: () -> Unit = {},
    val onSelectOne: (AccountListItem) -> Unit = {},
    private val onSelectMany: (List<AccountListItem>) -> Unit = {}
) : Fragment() {
    // Holds the latest search coroutine so that a newer search, or destroying the view, can cancel
    // it before it reaches the controller.
    private var searchJob: Job? = null

    override fun onDestroyView() {
        // Cancelling here keeps a pending debounced search from calling requireView-based code
        // after the view is gone.
        searchJob?.cancel()
        searchJob = null
        super.onDestroyView()
    }

    // Each call cancels the previous job. With debounce, only a call left alone for 1500 ms runs,
    // so three keystrokes typed within that time cause one reload. The job body uses the lateinit
    // controller and adapter, so it must run after onViewCreated.
    fun search(
        searchOption: AccountListSearchAndOrderOption = AccountListSearchAndOrderOption(),
        isWithDebounce: Boolean = false
    ) {
        searchJob?.cancel()
        searchJob = MainScope().launch {
            if (isWithDebounce) {
                delay(1500)
            }
            accountListController.applyOption(searchOption)
            resetAndLoad()
        }
    }

    // Clears the adapter's items before the controller reloads, so the page callback appends to an
    // empty list rather than to stale rows. Here load gets true, while loadMore calls it without
    // an argument.
    private fun resetAndLoad() {
        accountListItemAdapter.items = emptyList()
        accountListController.reset()
        accountListController.load(true)
    }

    // These views come from requireView(), so they must not be read before onCreateView. They
    // are looked up on each read, so a recreated view is the one used.
    private val actionButton get() =
        requireView().findViewById<TextView>(R.id.actionButton)
    private val recyclerView get() =
        requireView().findViewById<RecyclerView>(R.id.recyclerView)

    private val subtitleView get() =
        requireView().findViewById<TextView>(R.id.subtitle)

    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.accounts_list_item_component, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is created first, because setupRecyclerView and the scroll listener
        // both read it.
        layoutManager = LinearLayoutManager(requireActivity())
        applyOptions()
        setupRecyclerView()
        onFragmentReady()
        // The controller must exist before resetAndLoad, which calls reset and load on it.
        setupController()
        resetAndLoad()
        attachScrollListener()
    }

    private fun applyOptions() {
        if (!options.showSubmitButton) {
            actionButton.visibility = View.GONE
        } else {
            actionButton.setOnClickListener { onButtonClick(it) }
        }

        if (options.header != null) {
            subtitleView.text = options.header
        } else {
            subtitleView.visibility = View.GONE
        }
    }

    private fun onButtonClick(view: View) {
    }

    private fun loadMore() {
        accountListController.load()
    }

    private fun openAccountContactDialog(accountId: Int, itemPos: Int) {
        // When the dialog returns, only the row at itemPos is replaced by a copy carrying the new
        // contact, and only that row is redrawn.
        AccountContactDialog(accountId) { data ->
            // update data to list
            var account = accountListItemAdapter.items[itemPos]
            val updatedAccount = account.copy(contact = data)
            var newList = accountListItemAdapter.items.toMutableList()
            newList[itemPos] = updatedAccount
            accountListItemAdapter.items = newList
            accountListItemAdapter.notifyItemChanged(itemPos)
        }.show(childFragmentManager, null)
    }

    private lateinit var accountListController: AccountListController

    private lateinit var accountListItemAdapter: AccountListItemAdapter

    private fun setupController() {
        // Each delivered page is appended to the current items. With replaceList the whole list is
        // redrawn. Otherwise only the new range is announced: with 20 existing rows and 20 new
        // ones, rows 20 to 39 are inserted.
        accountListController = AccountListController(requireActivity()) { items, replaceList ->
            val oldSize = accountListItemAdapter.items.size
            val list = accountListItemAdapter.items.toMutableList()
            list.addAll(items)
            accountListItemAdapter.items = list
            if (replaceList) {
                accountListItemAdapter.notifyDataSetChanged()
            } else {
                accountListItemAdapter.notifyItemRangeInserted(oldSize, items.size)
            }
        }
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = layoutManager
        accountListItemAdapter = AccountListItemAdapter(
            listOf(), options,
            onCallClicked = { position, item ->
                val mobile = item.mobile
                if (!mobile.isNullOrEmpty()) {
                    showMobileOptions(mobile)
                } else {
                    Toasty.normal(requireContext(), R.string.mobile_number_not_available, Toast.LENGTH_SHORT).show()
                }
            },
            onWhatsappClicked = { position, item ->
                val whatsapp = item.contact?.whatsapp
                if (!whatsapp.isNullOrEmpty()) {
                    ContactActions(requireContext(), "").openWhatsApp(whatsapp)
                } else {
                    openAccountContactDialog(item.id, position)
                }
            },
            onShowInMapClicked = { position, item ->
                val map = item.contact?.map
                if (!map.isNullOrEmpty()) {
                    ContactActions(requireContext(), map).openLink()
                } else {
                    openAccountContactDialog(item.id, position)
                }
            },
            onGetNotesClicked = { position, item ->
                NoteListLauncher(
                    requireContext(),
                    relatedTable = RelatedTable.ACCOUNT,
                    relatedNumber = item.name,
                    id = item.id,
                    title = item.name
                ).launch()
            },
            onSelect = { position, item ->
                onSelectOne(item)
            }
        )
        recyclerView.adapter = accountListItemAdapter
    }

    private fun attachScrollListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                // Fires once the last row is visible: with 5 visible rows starting at position 15
                // of 20, 5 + 15 >= 20. The check pastVisibleItems >= 0 skips the -1 that
                // findFirstVisibleItemPosition returns when there are no rows. Loading is posted
                // because RecyclerView rejects adapter updates made inside a scroll callback.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0) {
                    recyclerView.post { loadMore() }
                }
            }
        })
    }

    private fun showMobileOptions(mobile: String) {
        ContactActions(requireContext(), "").dialNumber(mobile)
    }
}
