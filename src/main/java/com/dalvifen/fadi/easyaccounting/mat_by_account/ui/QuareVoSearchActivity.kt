/*
 * Collects the criteria for a report by account and opens QuareVoActivity to show the results. The
 * criteria are an account, a from/to date range, one or more transaction type kinds and two
 * display options. The chosen account is kept in selectedAccount, which is set either by picking
 * from the autocomplete list or through the public setSelectedAccount. search() checks the input,
 * packs it into a SearchQuareVoParameter, puts that in TempStore and then starts the result
 * screen.
 */
package com.dalvifen.fadi.easyaccounting.mat_by_account.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.Apatpters.AccountSearchAdapter
import com.dalvifen.fadi.easyaccounting.AccountSelectFragment
import model.Account
import com.dalvifen.fadi.easyaccounting.DbClass.SD
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind
import quarevo.SearchQuareVoParameter
import es.dmoral.toasty.Toasty
class QuareVoSearchActivity : AppCompatActivity() {

    /**
     * Each view is looked up on first access, so none may be read before setContentView in
     * onCreate; otherwise findViewById returns null and the lazy throws. NONE mode skips locking,
     * so these views should only be read on the main thread.
     */
    val accountInput by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<AutoCompleteTextView>(R.id.accountInput)
            ?: throw IllegalArgumentException("View with id ${R.id.accountInput} not found")
    }
    val salesCheckBox by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<CheckBox>(R.id.checkBoxTypeA)
            ?: throw IllegalArgumentException("View with id ${R.id.checkBoxTypeA} not found")
    }
    val purchasesCheckBox by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<CheckBox>(R.id.checkBoxTypeB)
            ?: throw IllegalArgumentException("View with id ${R.id.checkBoxTypeB} not found")
    }
    val salesReturnsCheckBox by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<CheckBox>(R.id.checkBoxTypeC)
            ?: throw IllegalArgumentException("View with id ${R.id.checkBoxTypeC} not found")
    }
    val purchaseReturnsCheckBox by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<CheckBox>(R.id.checkBoxTypeD)
            ?: throw IllegalArgumentException("View with id ${R.id.checkBoxTypeD} not found")
    }
    val showQtyCheckBox by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<CheckBox>(R.id.checkBoxOptionA)
            ?: throw IllegalArgumentException("View with id ${R.id.checkBoxOptionA} not found")
    }
    val showValueCheckBox by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<CheckBox>(R.id.checkBoxOptionB)
            ?: throw IllegalArgumentException("View with id ${R.id.checkBoxOptionB} not found")
    }
    val fromDateView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.fromDateView)
            ?: throw IllegalArgumentException("View with id ${R.id.fromDateView} not found")
    }
    val toDateView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.toDateView)
            ?: throw IllegalArgumentException("View with id ${R.id.toDateView} not found")
    }
    val chooseAccountButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.openTypeButton)
            ?: throw IllegalArgumentException("View with id ${R.id.openTypeButton} not found")
    }
    val searchButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.searchButton)
            ?: throw IllegalArgumentException("View with id ${R.id.searchButton} not found")
    }

    private val extraView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.extraView)
            ?: throw IllegalArgumentException("View with id ${R.id.extraView} not found")
    }
    /**
     * Stays null until an account is picked from the list or passed in. Typing a name without
     * picking one does not set it, so search still refuses.
     */
    private var selectedAccount: Account? = null
    private var adapter: AccountSearchAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mat_by_account_search_activity)

        // The from date starts as SD.defaultEndDate and the to date starts as today's date from
        // PV. search passes both on as the raw displayed text.
        fromDateView.text = SD.defaultEndDate
        toDateView.text = PV.todayDate()

        loadAccounts()
        bindListeners()
    }

    private fun loadAccounts() {
        // The adapter filters this list as the user types.
        val accounts = Account(this).listAllDeletable()
        adapter = AccountSearchAdapter(this, R.layout.account_search_item_selector, accounts)
        accountInput.setAdapter(adapter)
        // The clicked item is cast to Account, so the adapter must supply Account objects.
        // Clearing the error removes the message search shows when no account is chosen.
        accountInput.setOnItemClickListener { parent, _, position, _ ->
            selectedAccount = parent.getItemAtPosition(position) as Account
            // Passing true re-runs filtering on the new text, unlike setSelectedAccount, which
            // passes false.
            accountInput.setText(selectedAccount?.name, true)
            accountInput.error = null
        }
    }

    private fun bindListeners() {
        chooseAccountButton.setOnClickListener {
            // Opens a picker dialog with key 1 and this screen's name. boundType is set inside
            // apply so it is in place before show runs.
            AccountSelectFragment.newInstanceWithKey(1, "QuareVoSearchActivity").apply {
                boundType = PV.BoundType.PaidOut
                show(supportFragmentManager, null)
            }
        }

        // The picker writes the chosen date straight into the TextView, and search reads it back
        // from there.
        fromDateView.setOnClickListener {
            PV.showDatePickerIntoView(fromDateView, this)
        }
        toDateView.setOnClickListener {
            PV.showDatePickerIntoView(toDateView, this)
        }

        searchButton.setOnClickListener {
            search()
        }
    }

    /**
     * Checks run in order: the account first, then at least one type. Each failure stops without
     * starting anything, and the dates are not checked here.
     */
    fun search() {
        val account = selectedAccount
        if (account == null) {
            accountInput.error = getString(R.string.error_select_account)
            return
        }

        // The boxes map to type kinds as sales→MainType2, purchases→MainType1, sales returns→MainType13,
        // purchase returns→MainType14. Unchecked boxes are dropped, and the list keeps that order.
        val types = listOfNotNull(
            MainTypeKind.MainType2.takeIf { salesCheckBox.isChecked },
            MainTypeKind.MainType1.takeIf { purchasesCheckBox.isChecked },
            MainTypeKind.MainType13.takeIf { salesReturnsCheckBox.isChecked },
            MainTypeKind.MainType14.takeIf { purchaseReturnsCheckBox.isChecked },
        )

        // For example, if all four type boxes are unchecked, only a toast is shown and the result
        // screen stays closed.
        if (types.isEmpty()) {
            Toasty.normal(this, getString(R.string.error_select_at_least_one_type), Toast.LENGTH_SHORT).show()
            return
        }

        val param = SearchQuareVoParameter(
            account = account,
            fromDate = fromDateView.text.toString(),
            toDate = toDateView.text.toString(),
            selectedTypes = types,
            showQty = showQtyCheckBox.isChecked,
            showValue = showValueCheckBox.isChecked,
        )

        // The result screen reads the parameters back under this key
        TempStore.put(param, "searchQuareVoParameter")
        // This must come after TempStore.put, because the new screen reads the parameters when it
        // starts.
        startActivity(Intent(this, QuareVoActivity::class.java))
    }

    /**
     * Sets the account from outside the autocomplete list. Passing false to setText updates the
     * text without filtering, and clearing the error drops any earlier message from search.
     */
    fun setSelectedAccount(account: Account) {
        selectedAccount = account
        accountInput.setText(account.name, false)
        accountInput.error = null
    }

}
