/*
 * Records or edits one transfer of an amount between two accounts, stored as two CashEntry legs
 * that share one sourceId. onViewCreated fills the account dropdowns and the currency spinner, and
 * in UPDATE mode loads both stored legs into the form. A save runs validateInput, then
 * resolveAccounts, which may hand saving to a confirm dialog that first creates missing accounts,
 * then saveKaid, which builds both legs and either inserts them as a pair or updates each one.
 * firstKaid and secondKaid carry the legs between loading, rebuilding and printing, and the
 * RefreshCallback is notified after each successful save or delete.
 */
package com.dalvifen.fadi.easyaccounting.kaid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.Apatpters.AccountSearchAdapter
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.DbClass.SD
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator
import com.dalvifen.fadi.easyaccounting.calculator.ResultCallback
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo
import com.dalvifen.fadi.easyaccounting.utilities.showConfirmDialog
import com.dalvifen.fadi.easyaccounting.utilities.ValueCallback
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import model.Account
import model.CashEntry
import model.Currency
import pdf2.LocalizedPdfExporter
import pdf2.PrintData
import pdf2.ReceiptPdfBuilder
import es.dmoral.toasty.Toasty
/**
 * One onClick handles the save, repeat-save, close, date, delete and print views by id; the clear,
 * swap and calculator views use their own lambdas instead.
 */
class DialogDualKaid : WidthRatioDialog, View.OnClickListener {
    /**
     * CREATE or UPDATE; it chooses insertPair or per-leg update(), hides delete and print, and
     * decides whether stored legs are loaded.
     */
    private val operationType: DbOperationType
    /**
     * In UPDATE this is the sourceId shared by both legs, passed as text to listBySourceId; the
     * CREATE paths shown never read it.
     */
    private val recordId: Int
    private val callback: RefreshCallback // لإعلام المستدعي بعد الحفظ أو الحذف

    constructor(
        operationType: DbOperationType,
        recordId: Int,
        callback: RefreshCallback,
    ) : super() {
        this.operationType = operationType
        this.recordId = recordId
        this.callback = callback
    }

    /**
     * These hold the Account objects behind the two text fields. They are set by a dropdown pick,
     * swap, clear or loadKaidForEdit, and resolveAccounts replaces both by a name lookup before
     * any save, so typed text and these objects can differ until then.
     */
    private var accountFrom: Account? = null
    private var accountTo: Account? = null
    /**
     * Each view is looked up on first use through requireView(), so none may be touched before
     * onCreateView has returned the inflated layout; NONE skips locking, which assumes access only
     * from the main thread.
     */
    private val accountFromView: AutoCompleteTextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<AutoCompleteTextView>(R.id.to_account)
    }
    private val accountToView: AutoCompleteTextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<AutoCompleteTextView>(R.id.account_to)
    }
    private val valueView: EditText by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<EditText>(R.id.value)
    }
    private val dateView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<TextView>(R.id.kaid_date)
    }
    private val noteView: EditText by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<EditText>(R.id.kaid_note)
    }

    private val currencySpinner: Spinner by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<Spinner>(R.id.kaid_type_spinner)
    }

    private val saveRepeatButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<TextView>(R.id.btn_repet_kaid)
    }

    private val saveButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<TextView>(R.id.kaid_save_button)
    }

    private val closeButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<TextView>(R.id.kaid_close_button)
    }

    private val deleteButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<TextView>(R.id.kaid_delete_button)
    }

    private val printButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<TextView>(R.id.kaid_print_button)
    }

    private val clearFromButton: View by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<View>(R.id.clear_from)
    }

    private val clearToButton: View by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<View>(R.id.clear_to)
    }

    private val swapButton: View by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<View>(R.id.swap)
    }

    private val calcButton: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<ImageView>(R.id.kaid_calc_button)
    }

    /**
     * The spinner adapter is built on this same list, so a spinner position is also an index into
     * currencyList.
     */
    private val currencyList: ArrayList<Currency> = ArrayList<Currency>()
    private var selectedCurrency: Currency? = null

    // قوائم الحسابات
    private val accountFromList = ArrayList<Account>()
    private lateinit var accountFromAdapter: AccountSearchAdapter
    private val accountToList = ArrayList<Account>()
    private lateinit var accountToAdapter: AccountSearchAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {

        val view = inflater.inflate(R.layout.dialog_kaid_new, container)
        // The dialog is null when the fragment is not shown as a dialog, hence the guards. With
        // both flags set, back presses and outside taps leave it open, so it closes only through
        // the close button or after a delete.
        if (dialog != null) {
            dialog!!.setTitle("")
        }
        if (dialog != null) {
            dialog!!.setCancelable(false)
        }
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(false)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews fills currencyList and sets today's date before loadKaidForEdit runs further
        // down.
        setupViews()
        saveRepeatButton.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        dateView.setOnClickListener(this)
        deleteButton.setOnClickListener(this)
        printButton.setOnClickListener(this)
        // These three ignore the clicked view and act directly on the account fields.
        clearFromButton.setOnClickListener { v -> clearAccountFrom() }
        clearToButton.setOnClickListener { v -> clearAccountTo() }
        swapButton.setOnClickListener { v -> swapAccounts() }

        // This must run after setupViews, because the currency lookup in loadKaidForEdit needs
        // currencyList filled. It also overwrites today's date set there.
        if (operationType == DbOperationType.UPDATE) {
            loadKaidForEdit()
        }
    }


    /**
     * Dispatches by view id, and a null view matches no branch and does nothing. The two save
     * buttons differ only in the repeat flag passed on.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_repet_kaid) {
            validateAndSave(true)
        } else if (v?.id == R.id.kaid_save_button) {
            validateAndSave(false)
        } else if (v?.id == R.id.kaid_close_button) {
            dismiss()
        } else if (v?.id == R.id.kaid_date) {
            showDatePicker()
        } else if (v?.id == R.id.kaid_delete_button) {

            confirmDelete()
        } else if (v?.id == R.id.kaid_print_button) {
            printKaid()
        }
    }


    private fun setupViews() {
        loadAccountFromList()
        accountFromView.setOnItemClickListener(accountFromItemListener())
        loadAccountToList()
        accountToView.setOnItemClickListener(accountToItemListener())

        // selectDefaultCurrency sets selectedCurrency itself, so the default does not depend on
        // the selection listener attached just after it.
        currencyList.addAll(Currency(requireContext()).loadAll() as List<Currency>)
        currencySpinner.adapter = DualLabelSpinnerAdapter(
            requireContext(), R.layout.item_spinner, currencyList,
            requireActivity().layoutInflater, false, true
        )
        selectDefaultCurrency()
        currencySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // pos indexes currencyList directly because the adapter wraps that list.
                selectedCurrency = currencyList[pos]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        dateView.setText(PV.todayDate())
        // In CREATE no legs are stored yet and firstKaid is null, so delete and print have nothing
        // to act on and are hidden.
        if (operationType == DbOperationType.CREATE) {
            deleteButton.visibility = View.GONE
            printButton.visibility = View.GONE
        }

        // The calculator button shows unless the btnShowCalc preference is false, with true as the
        // default. A calculator result replaces the whole amount text.
        calcButton.setVisibility(if (PM.getBooleanWithDefault(PM.names.btnShowCalc, requireContext(), true)) View.VISIBLE else View.GONE)
        calcButton.setOnClickListener(View.OnClickListener { v: View? ->
            DialogCalculator.newInstance(
                true, true,
                object : ResultCallback {
                    override fun onResult(result: String) {
                        valueView.setText(result)
                    }
                }).show((requireActivity() as AppCompatActivity).getSupportFragmentManager(), null)
        })
    }

    /**
     * resolveAccounts returns true when a name is unknown and saving has passed to its confirm
     * dialog, so the direct saveKaid runs only when both names match existing accounts. Example:
     * from "Ali" exists and to "Sami" does not, so saving happens only after confirmation.
     */
    private fun validateAndSave(repeat: Boolean) {
        if (!validateInput()) return
        if (resolveAccounts(repeat)) return
        saveKaid(repeat)
    }



    /**
     * In UPDATE each builder reads the old firstKaid or secondKaid before the assignment replaces
     * it. Afterwards both fields hold the built legs, which a later update and printKaid use.
     */
    private fun saveKaid(repeat: Boolean) {
        firstKaid = buildFirstKaid()
        secondKaid = buildSecondKaid()

        val success: Boolean
        if (operationType == DbOperationType.CREATE) {
            success = CashEntry(requireContext()).insertPair(firstKaid, secondKaid)
        } else {
            // Both updates are attempted, and success needs each to report more than zero changed
            // rows.
            val s1 = firstKaid?.update()!! > 0
            val s2 = secondKaid?.update()!! > 0
            success = (s1 && s2)
        }

        if (success) {
            PV.noValue = 1
            PV.isLicensed = true
            // The caller is notified only on success, so the failure branch leaves the caller's
            // list as it is.
            callback.onComplete()
            Toasty.success(requireContext(), R.string.msg_saved_success, Toast.LENGTH_SHORT).show()

            // Repeat mode clears only the value, so the next entry between the same accounts and
            // with the same note needs just a new amount. The saved amount stays for printing.
            savedAmount = valueView.text.toString()
            if (repeat) {
                valueView.setText("")
            } else {
                valueView.setText("")
                accountFrom = null
                accountTo = null
                accountFromView.setText("")
                accountToView.setText("")
                noteView.setText("")
            }
        } else {
            // Nothing is cleared on failure, so the same input can be saved again.
            Toasty.error(requireContext(), getString(R.string.msg_save_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the credit leg: the amount goes to daean on accountFrom, madean is "0", accountOpp
     * points to accountTo, and sourceTable "12" marks it as the first leg for loadKaidForEdit. The
     * amount text is first normalised by PV.formatMoneyString.
     */
    private fun buildFirstKaid(): CashEntry {
        val daean = PV.formatMoneyString(valueView.text.toString())
        var kaid = CashEntry(requireContext())
        kaid.account = accountFrom?.accountId.toString()
        kaid.accountName = accountFrom?.name
        kaid.daean = daean
        kaid.madean = "0"
        kaid.accountOpp = accountTo?.accountId.toString()
        kaid.accountCash = "5"
        kaid.sourceTable = "12"
        var prefix = ""
        // kaid was created two lines above, so whether the prefix is added depends on the note a
        // new CashEntry starts with.
        if (kaid.note != null && !kaid.note!!.contains("قيد من")) {
            prefix = "قيد من ${accountTo?.name} "
        }
        kaid.note = prefix + noteView.text
        kaid.disc = ""
        kaid.cashType = "n"
        kaid.theDate  = (dateView.text.toString())
        kaid.sourceId = "0"
        kaid.accountType = "c"
        kaid.extraV = ""
        kaid.extraT = ""
        kaid.extraS = ""
        kaid.extraR = ""
        // In UPDATE this time is replaced below by the stored leg's time.
        kaid.theTime = PV.currentTime()
        // cur stores the selected currency id as text; loadKaidForEdit parses it back with
        // toInt().
        kaid.cur = selectedCurrency?.currencyId.toString()

        if (operationType == DbOperationType.UPDATE) {
            // Reuses the stored row's id, number, sourceId and time so that update() rewrites the
            // existing leg instead of describing a new one. The value read here is the leg loaded
            // in loadKaidForEdit.
            kaid.id =firstKaid?.id
            kaid.num = firstKaid?.num
            kaid.sourceId = firstKaid?.sourceId
            kaid.theTime = firstKaid?.theTime
        }

        // Runs last, so any daean and madean swap for a cash account applies to the final values
        // set above.
        kaid = applyDirection(kaid, accountFrom)

        return kaid
    }



    /**
     * Mirror of buildFirstKaid: the amount goes to madean on accountTo, daean is "0", accountOpp
     * is accountFrom, and sourceTable "23" marks the second leg.
     */
    private fun buildSecondKaid(): CashEntry {
        val madean = PV.formatMoneyString(valueView.text.toString())
        var kaid = CashEntry(requireContext())
        kaid.account = accountTo?.accountId.toString()
        kaid.accountName = accountTo?.name
        kaid.madean = madean
        kaid.daean = "0"
        kaid.accountOpp = accountFrom?.accountId.toString()
        kaid.accountCash = "5"
        kaid.sourceTable = "23"
        var prefix = ""
        if (kaid.note != null && !kaid.note!!.contains("قيد من")) {
            prefix = "قيد من ${accountTo?.name} "
        }
        kaid.note = prefix + noteView.text
        kaid.disc =  ""
        kaid.cashType = "n"
        kaid.theDate  = (dateView.text.toString())
        kaid.sourceId = "0"
        kaid.accountType = "c"
        kaid.extraV = ""
        kaid.extraT = ""
        kaid.extraS = ""
        kaid.extraR = ""
        kaid.theTime = PV.currentTime()
        kaid.cur = selectedCurrency?.currencyId.toString()

        // Same id, number, sourceId and time reuse as the first leg, taken from the loaded second
        // leg.
        if (operationType == DbOperationType.UPDATE) {
            kaid.id = secondKaid?.id
            kaid.num = secondKaid?.num
            kaid.sourceId = secondKaid?.sourceId
            kaid.theTime = secondKaid?.theTime
        }

        kaid = applyDirection(kaid, accountTo)

        return kaid
    }

    /**
     * إذا كان الحساب نقدي (type="m") أو Account ID = 2:
     * cashType="y" و accountCash = رقم الحساب، مع تبديل daean و madean
     */
    private fun applyDirection(kaid: CashEntry, account: Account?): CashEntry {
        // A null account makes both checks false, so the leg is returned unchanged.
        val isCash = account?.type == "m" || account?.accountId == 2

        // Example: an amount of 100 with a cash accountFrom gives a first leg that starts with
        // daean "100" and madean "0", and leaves with daean "0", madean "100", cashType "y" and
        // accountCash set to that account's id. A non-cash account keeps "n" and "5".
        if (isCash) {
            kaid.cashType = "y"
            kaid.accountCash = account?.accountId.toString()
            val temp = kaid.daean
            kaid.daean = kaid.madean
            kaid.madean = temp
        }
        return kaid
    }

    // -------------------------------------------------------------
    // تحميل القيد للتعديل
    // -------------------------------------------------------------

    private var firstKaid: CashEntry? = null
    /**
     * These are the stored legs in UPDATE and the last built legs after each successful save.
     */
    private var secondKaid: CashEntry? = null
    /**
     * This is the amount text of the last successful save, which printKaid uses when the amount
     * field has been emptied.
     */
    private var savedAmount = ""


    private fun loadKaidForEdit() {
        // Both legs of one entry share sourceId, and recordId is that shared value. The legs are
        // told apart by the sourceTable tags "12" and "23".
        val kaids = CashEntry(requireContext()).listBySourceId(recordId.toString())
        firstKaid = kaids.firstOrNull { it.sourceTable == "12" }
        secondKaid = kaids.firstOrNull { it.sourceTable == "23" }
        // setText with false as the second argument fills the field without opening the filtered
        // dropdown. account is stored as text, so toInt() throws if it is not a number.
        if (firstKaid != null) {
            accountFromView.setText(firstKaid?.accountName, false)
            accountFrom = (Account(requireContext())).loadById(firstKaid?.account?.toInt())
            valueView.setText(firstKaid?.daean)
            dateView.setText(firstKaid?.theDate)
            noteView.setText(firstKaid?.note)
        }

        // When both legs exist, this block runs last, so the second leg's madean, date and note
        // are what stay in the fields.
        if (secondKaid != null) {
            accountToView.setText(secondKaid?.accountName, false)
            accountTo = (Account(requireContext())).loadById(secondKaid?.account?.toInt())
            valueView.setText(secondKaid?.madean)
            dateView.setText(secondKaid?.theDate)
            noteView.setText(secondKaid?.note)
        }

        // نوع العملة

        selectedCurrency = currencyList.firstOrNull { it.currencyId == firstKaid?.cur?.toInt() }
        if (selectedCurrency == null) {
            selectedCurrency = currencyList.firstOrNull { it.currencyId == secondKaid?.cur?.toInt() }
        }
        if (selectedCurrency != null) {
            // selectedCurrency is an element of currencyList, so indexOf finds its spinner
            // position.
            currencySpinner.setSelection(currencyList.indexOf(selectedCurrency!!))
        }
    }

    // -------------------------------------------------------------
    // التحقق من المدخلات
    // -------------------------------------------------------------

    private fun validateInput(): Boolean {
        // An empty field or text that parseDoubleSafe reads as 0.0 is rejected before any account
        // check.
        if (valueView.text.length == 0 || PV.parseDoubleSafe(valueView.text.toString()) == 0.0) {
            Toasty.error(requireContext(), "يجب تحديد القيمة", Toast.LENGTH_SHORT).show()
            return false
        }
        // Only trailing whitespace is trimmed, and equality is an exact string compare: "Cash "
        // and "Cash" count as the same account, while "cash" and "Cash" do not.
        val nameFrom = PV.trimTrailingWhitespace(accountFromView.text.toString())
        val nameTo = PV.trimTrailingWhitespace(accountToView.text.toString())

        if (nameFrom.isEmpty() || nameTo.isEmpty()) {
            Toasty.error(requireContext(), "يجب اختيار الحسابات", Toast.LENGTH_SHORT).show()
            return false
        }
        if (nameTo == nameFrom) {
            Toasty.error(requireContext(), "لا يمكن ان تكون الحسابات نفسها", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Both accounts are looked up again by their field text, which overrides any dropdown pick. A
     * name that is found is blanked, so only missing names reach askToAddAccount. Example: "Ali"
     * is found and "Sami" is not, which gives askToAddAccount("Sami", "", repeat); note the
     * to-then-from argument order.
     */
    private fun resolveAccounts(repeat: Boolean): Boolean {
        var nameFrom = PV.trimTrailingWhitespace(accountFromView.text.toString())
        accountFrom = (Account(context)).findByName(nameFrom)
        var nameTo = PV.trimTrailingWhitespace(accountToView.text.toString())
        accountTo = (Account(context)).findByName(nameTo)

        //التحقق ان كانت الحسابات موجوده
        if (accountTo != null) {
            nameTo = ""
        }
        if (accountFrom != null) {
            nameFrom = ""
        }


        return askToAddAccount(nameTo, nameFrom, repeat)
    }

    private fun askToAddAccount(
        accountTo: String,
        accountFrom: String,
        repeat: Boolean,
    ): Boolean {
        // The String parameters shadow the Account fields, so the code below uses this. to reach
        // the fields. A non-empty name means that account was not found.
        val needsNewAccount = accountTo.length > 0 || accountFrom.length > 0

        if (needsNewAccount) {
            // Saving happens only inside this lambda. The method still returns true, so
            // validateAndSave never saves directly when a name is missing.
            requireContext().showConfirmDialog(getString(R.string.c16)) {

                   if (accountFrom.length > 0) {
                    // Each new account reloads both lists so it appears in both dropdowns. If
                    // createAccount returns null, the lists are not reloaded, but saveKaid below
                    // still runs.
                    this.accountFrom = (createAccount(accountFrom))
                        if (this.accountFrom != null) {
                            loadAccountFromList()
                            loadAccountToList()
                        }
                }
                if (accountTo.length > 0) {
                    this.accountTo = (createAccount(accountTo))
                    if (this.accountTo != null) {
                        loadAccountToList()
                        loadAccountFromList()
                    }
                }
                saveKaid(repeat)
            }
        }

        return needsNewAccount
    }

    /**
     * إنشاء حساب جديد تلقائياً
     */
    private fun createAccount(name: String?): Account? {
        try {

            val account = Account(context)
            account.name = name
            account.type = ("c")
            account.dateJoin= (PV.todayDate())
            account.nickname = ("")
            account.address = ("")
            account.maxDebtDate = ("");
            account.maxDebtValue = ("");
            account.canDelete = ("y")
            account.currency =(PV.defaultCode);
            account.insert()
            account.accountId = account.loadLast().accountId
            return account
        } catch (e: Exception) {
            PV.logError(e.toString())
            return null
        }
    }


    // -------------------------------------------------------------
    // الحذف
    // -------------------------------------------------------------

    private fun confirmDelete() {
        // Deletes both legs only after confirmation. The safe calls skip a leg that was not
        // loaded, and the dialog then closes.
        requireContext().showConfirmDialog(getString(R.string.kdkdkdddd)) {

           firstKaid?.deleteById()
            secondKaid?.deleteById()

            // The delete path reuses the saved-success message string.
            Toasty.success(requireActivity(), R.string.msg_saved_success, Toast.LENGTH_SHORT).show()
            callback.onComplete()
            PV.noValue = 1
           dismiss()
        }
    }

    // -------------------------------------------------------------
    // تحميل الحسابات
    // -------------------------------------------------------------


    private fun loadAccountFromList() {
        // Rebuilds the list and a fresh adapter from all accounts on every call, so accounts added
        // by createAccount show up.
        accountFromList.clear()
        accountFromList.addAll(Account(requireActivity()).listAll() as List<Account>)


        accountFromAdapter = AccountSearchAdapter(
            requireContext(), R.layout.item_spinner_account, accountFromList
        )
        accountFromView.setAdapter(accountFromAdapter)
    }

    private fun loadAccountToList() {
        accountToList.clear()
        accountToList.addAll(Account(requireActivity()).listAll() as List<Account>)

        accountToAdapter = AccountSearchAdapter(
            requireContext(), R.layout.item_spinner_account, accountToList
        )
        accountToView.setAdapter(accountToAdapter)
    }

    private fun accountFromItemListener(): AdapterView.OnItemClickListener {
        return AdapterView.OnItemClickListener { parent, v, pos, id -> onAccountFromPicked(parent, pos) }
    }

    private fun onAccountFromPicked(parent: AdapterView<*>, pos: Int) {
        // The clicked item is cast to Account, which relies on AccountSearchAdapter returning
        // Account items. resolveAccounts later looks the account up again by this name anyway.
        val selected = parent.getItemAtPosition(pos) as Account
        accountFrom = selected
        accountFromView.setText(selected.name)
    }

    private fun accountToItemListener(): AdapterView.OnItemClickListener {
        return AdapterView.OnItemClickListener { parent, v, pos, id -> onAccountToPicked(parent, pos) }
    }

    private fun onAccountToPicked(parent: AdapterView<*>, pos: Int) {
        val selected = parent.getItemAtPosition(pos) as Account
        accountTo = selected
        accountToView.setText(selected.name)
    }


    private fun clearAccountFrom() {
        accountFrom = null
        accountFromView.setText("")
    }

    private fun clearAccountTo() {
        accountTo = null
        accountToView.setText("")
    }

    /**
     * Swaps the objects and rewrites both fields from them, so text typed but never picked is
     * lost. Example: from typed as "New" with no pick and to picked as "Ali" gives from "Ali" and
     * to "" after the swap.
     */
    private fun swapAccounts() {
        val temp = accountFrom
        accountFrom = accountTo
        accountTo = temp
        accountFromView.setText(if (accountFrom != null) accountFrom?.name else "")
        accountToView.setText(if (accountTo != null) accountTo?.name else "")
    }

    private fun selectDefaultCurrency() {
        // Picks the first currency whose type is "o". If none has it, selectedCurrency stays null
        // until the spinner listener sets it.
        for (i in currencyList.indices) {
            if (currencyList[i].type?.equals("o") == true) {
                currencySpinner.setSelection(i)
                selectedCurrency = currencyList[i]
                break
            }
        }
    }

    private fun showDatePicker() {

        // Only the formatted text callback is used; that text is stored unchanged as theDate on
        // save.
        PV.showDatePicker(requireActivity(),object : ValueCallback {

            override fun onValues(year: Int, month: Int, day: Int) {
            }

            override fun onText(value: String) {
                dateView.setText(value)
            }
        })
    }

    /**
     * The !! checks mean printing works only while both accounts and a currency are set; any
     * exception is printed and nothing is generated. The amount is the field text, or savedAmount
     * when the field is empty. The time printed is the current time, not the stored one.
     */
    fun printKaid() {
        try {

            val data = PrintData(
                accountFrom!!,
                accountTo!!,
                firstKaid?.num ?: "",
                PV.parseDoubleSafe(valueView.text.toString().ifEmpty { savedAmount }),
                dateView.text.toString(),
                PV.currentTime(),
                noteView.text.toString(),
                selectedCurrency!!
            )

            // Two documents are produced from the same PrintData: a ReceiptPdfBuilder using
            // SD.companyInfo, and an Arabic LocalizedPdfExporter using freshly loaded company
            // settings.
            val exporter = LocalizedPdfExporter(
                requireContext(),
                data,
                CompanyInfo(requireContext()).loadSettings(),
                Language.Arabic
            )

            ReceiptPdfBuilder(
                requireContext(),
                data,
                SD.companyInfo
            ).generate()

            exporter.generate()

            TempStore.put("bell","pdf_src")
        }catch (e: Exception){
            e.printStackTrace()
        }
    }



    companion object {
        /**
         * Thin factory that passes its arguments straight to the constructor.
         */
        fun create(
            operationType: DbOperationType,
            recordId: Int,
            callback: RefreshCallback,
        ): DialogDualKaid {
            return DialogDualKaid(operationType, recordId, callback)
        }
    }
}
