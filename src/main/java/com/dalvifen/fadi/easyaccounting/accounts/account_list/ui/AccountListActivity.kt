/*
 * Shows a searchable, sortable list of accounts inside a fragment, and opens the account detail
 * screen to view or add an account. onCreate installs the fragment, and the click handlers and
 * search bar are wired only after the fragment reports ready, because those handlers call into it.
 * The name filter and sort order are kept together in listState, which is replaced by a copy on
 * each change and passed whole to the fragment's search. Both open paths hand an Account to the
 * detail screen through TempStore under the same key, not through the Intent.
 */
package com.dalvifen.fadi.easyaccounting.accounts.account_list.ui

import app.accounts.list.AccountListSearchAndOrderOption
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.custom_ui.SearchBarView
import kotlin.LazyThreadSafetyMode
import locale.LocaleResources
import model.Account

class AccountListActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var listFragment: AccountListItemFragment
    /**
     * Set only from the fragment's ready callback, so onStart never searches before the fragment
     * is ready, such as on the first onStart right after onCreate.
     */
    private var fragmentReady = false

    private val addButton: TextView by bindView(R.id.addUTV)
    private val titleView: TextView by bindView(R.id.titleUTV)
    private val sortButton: TextView by bindView(R.id.sortUTV)
    private val searchBar: SearchBarView by bindView(R.id.searchBV)
    private val emptyView: TextView by bindView(R.id.emptyTV)

    private var listState = AccountListSearchAndOrderOption()

    // Looks the view up on first access and fails if the layout does not contain it
    private fun <V : View> bindView(res: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) {
        findViewById<V>(res) ?: throw IllegalArgumentException("View with id $res not found")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PV.applyLocale(this)
        setContentView(R.layout.a_account_list)
        setFragment {
            fragmentReady = true
            this.initUi()
        }
    }

    override fun onStart() {
        super.onStart()
        // Reload the list once a pending change has been flagged, then clear the flag
        if (PV.noValue >= 0 && fragmentReady) {
            // When the fragment is not ready yet, the flag stays set and is handled on a later
            // onStart.
            listFragment.search(listState)
            PV.noValue = -1
        }
    }

    private fun initUi() {
        emptyView.visibility = View.GONE
        titleView.setOnClickListener(this)
        sortButton.setOnClickListener(this)
        addButton.setOnClickListener(this)
        emptyView.setOnClickListener(this)

        searchBar.setOnTextChangedAction { text, _, _, _ ->
            val query = text.toString()
            // The query is stored in its normalized form with spaces kept, so the fragment filters
            // on that form rather than on the raw typed text.
            listState = listState.copy(name = LocaleResources.normalize(query, removeSpaces = false))
            listFragment.search(listState, true)
        }
    }

    private fun setFragment(onFragmentReady: (() -> Unit)) {
        listFragment = AccountListItemFragment(
            options = AccountListConfig(),
            onFragmentReady = { onFragmentReady() },
            onSelectOne = { item -> openAccountDetail(item.id) }
        )
        // commit is asynchronous, so the fragment is not attached when onCreate returns, which is
        // why initUi waits for the ready callback.
        supportFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.listFL, listFragment)
            .commit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Title clicks are ignored, and so are clicks on the empty view, which is registered
            // but has no branch here.
            R.id.titleUTV -> {}
            R.id.sortUTV -> openSortDialog()
            R.id.addUTV -> openAddAccount()
        }
    }

    private fun openSortDialog() {
        DialogAccountListOrderBy(listState.orderByType, onSelect = { newOrderByType ->
            if (listState.orderByType != newOrderByType) {
                listState = listState.copy(orderByType = newOrderByType)
                listFragment.search(listState)
            }
        }).show(supportFragmentManager, "MatListSortByDialog")
    }

    private fun openAccountDetail(accountId: Int) {
        val account = Account(this).apply { this.accountId = accountId }
        TempStore.put(account, "callObj")
        val intent = Intent(this, AccountDetailActivity::class.java)
        startActivity(intent)
    }

    private fun openAddAccount() {
        // Differs from openAccountDetail only in the id 0 given to the Account.
        val account = Account(this).apply { this.accountId = 0 }
        TempStore.put(account, "callObj")
        val intent = Intent(this, AccountDetailActivity::class.java)
        startActivity(intent)
    }
}
