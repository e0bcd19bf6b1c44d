/*
 * Shows a bill's summary in a width-ratio dialog and reports the user's choices back through a
 * BillInfoCallback. The Factory loads or takes the Bell before the dialog is shown. onViewCreated
 * then fills the views, builds the action list and builds the totals list, all from that one
 * currentBill. Header buttons and list actions each pass a BillInfoFunType to the callback and
 * dismiss, and every dismissal also sends BILL_EDIT with the note and the two extra numbers copied
 * from the edit fields. Visibility is set in layers: read-only mode, then bill type, then role
 * permissions, then the tax-bill check for the task button.
 */
package com.dalvifen.fadi.easyaccounting.bells

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billinfo.BillInfoData
import billinfo.BillInfoFunItem
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.bells.data.BillInfoFunType
import com.dalvifen.fadi.easyaccounting.startup
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import model.Bell
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.abs

/**
 * Must be built through Factory.create, since that is the only place currentBill is assigned.
 * readOnly hides editing controls and empties the action list, and loadAll is passed on when the
 * bill is loaded by id.
 */
class DialogBillInfo(
    private val loadAll: Boolean,
    private val readOnly: Boolean,
    private var billId: Int,
    private var initialBill: Bell?,
    val billInfoResult: BillInfoCallback,
) : WidthRatioDialog() {

    /**
     * The bill that every list, label and callback works on; edits from the form are written into
     * it before it is reported.
     */
    private lateinit var currentBill: Bell
    /**
     * Final total computed by buildDataItems; for an untaxed bill, the remaining-balance row
     * subtracts the paid cash from it.
     */
    private var total: Double = 0.0

    private lateinit var funAdapter: BillInfoFunAdapter
    private lateinit var dataAdapter: BillInfoDataAdapter

    /**
     * Each view is looked up once, on first use, through requireView, so none may be touched
     * before onCreateView returns; NONE skips locking because the dialog's lifecycle callbacks run
     * on the main thread.
     */
    val noteLabel: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dialog_bill_info_tv_note1) }
    val noteView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dialog_bill_info_tv_note2) }
    val printView: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.dialog_bill_info_screeshot) }
    val importExcelButton: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.dialog_bill_info_btn_import_excel) }
    val shareButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<ImageView>(R.id.dialog_bill_info_btn_share) }
    val extra1Edit: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.dialog_bill_info_tv_bill_hidden_info1) }
    val vatInfoButton: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.dialog_bill_info_btn_vat_info) }
    val payButton: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.dialog_bill_info_btn_pay) }
    val mainInfoText: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dialog_bill_info_tv_main_info) }
    val dataRecycler: RecyclerView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RecyclerView>(R.id.dialog_bill_info_recycler_data) }
    val noteEdit: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.dialog_bill_info_tv_note) }
    val taskButton: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.dialog_bill_info_btn_task) }
    val extra2Label: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dialog_bill_info_tv_bill_hidden_info2title) }
    val billGainButton: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.dialog_bill_info_btn_bill_gain) }
    val deleteButton: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.dialog_bill_info_btn_delete) }
    val extra1Label: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dialog_bill_info_tv_bill_hidden_info1title) }
    val headerText: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dialog_bill_info_tv_header) }
    val extra2Edit: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.dialog_bill_info_tv_bill_hidden_info2) }
    val funRecycler: RecyclerView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RecyclerView>(R.id.dialog_bills_info_recycler_fun) }

    /**
     * Backing lists handed to the two adapters; they are cleared and refilled in place rather than
     * replaced.
     */
    private val funItems = ArrayList<BillInfoFunItem>()
    private val dataItems = ArrayList<BillInfoData>()

    companion object Factory {
        // With a non-zero billId the bill is loaded from storage and the passed bell is ignored;
        // with billId 0 the bell must be non-null or the !! throws.
        fun create(
            loadAll: Boolean,
            readOnly: Boolean,
            billId: Int,
            bell: Bell?,
            billInfoResult: BillInfoCallback
        ): DialogBillInfo {
            val dialog = DialogBillInfo(loadAll, readOnly, billId, bell, billInfoResult)
            dialog.currentBill = if (billId != 0) dialog.loadBill(billId) else bell!!
            return dialog
        }
    }

    /**
     * Inflates the dialog layout and clears the dialog title.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_dialog_bill_info, container)
        dialog?.setTitle("")
        return view
    }

    /**
     * Every way of closing ends here, including the dismiss() calls after each button or action.
     * The callback therefore always gets a final BILL_EDIT with the current form values, after
     * whatever type was sent before it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        submitBillEdit()
    }

    /**
     * setupFunAdapter must run before populateDataList, which calls notifyDataSetChanged on
     * funAdapter; setupViews binds texts and visibility first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        setupFunAdapter()
        populateDataList()
    }

    /**
     * Header buttons send their type with a null bell, so the bill itself reaches the receiver
     * only through the BILL_EDIT that onDismiss sends afterwards. The VAT info button sends
     * MAKE_BILL_BACK.
     */
    private fun bindClicks() {
        shareButton.setOnClickListener { shareScreenshot() }
        deleteButton.setOnClickListener {
            billInfoResult.onFunSelected(null, BillInfoFunType.DELETE_BILL)
            dismiss()
        }
        importExcelButton.setOnClickListener {
            billInfoResult.onFunSelected(null, BillInfoFunType.IMPORT_EXCEL)
            dismiss()
        }
        taskButton.setOnClickListener {
            billInfoResult.onFunSelected(null, BillInfoFunType.MAKE_TASKED)
            dismiss()
        }

        billGainButton.setOnClickListener {
            billInfoResult.onFunSelected(null, BillInfoFunType.BILL_GAIN)
            dismiss()
        }

        vatInfoButton.setOnClickListener {
            billInfoResult.onFunSelected(null, BillInfoFunType.MAKE_BILL_BACK)
            dismiss()
        }
    }

    /**
     * Loads the bill by id and attaches its currency from PV by the bill's curId, so
     * currency.symbol is available to the rows built later.
     */
    private fun loadBill(billId: Int): Bell {
        val loaded = Bell(startup.getInstance()).loadBell(billId.toString(), loadAll)
        loaded?.currency = PV.loadItemById(startup.getInstance(), loaded.curId)
        return loaded
    }

    /**
     * Rows are built only when the bill has an extend. Without one, the data list stays empty
     * and no adapter is attached.
     */
    private fun populateDataList() {
        dataItems.clear()
        if (currentBill.extend != null) {
            dataItems.addAll(buildDataItems())
            try {
                // Failures here, such as a null activity, are swallowed silently.
                dataAdapter = BillInfoDataAdapter(activity!!, dataItems)
                dataRecycler.adapter = dataAdapter
                funAdapter.notifyDataSetChanged()
            } catch (e: Throwable) { /* ignore */ }
        }
    }

    private fun buildDataItems(): List<BillInfoData> {
        val result = ArrayList<BillInfoData>()

        // The sign follows addDiscount: "a" adds and "d" subtracts the stored amount whatever its
        // own sign, and any other code ignores it. For example, disAddValue 10 with "d" gives -10.
        val disAddValue = when (currentBill.addDiscount) {
            "a" -> abs(currentBill.extend.disAddValue)
            "d" -> -abs(currentBill.extend.disAddValue)
            else -> 0.0
        }

        // A stored finalTotal of 0.0 is treated as not set, and the total is rebuilt. With no tax,
        // totalMatPrice 100 and a "d" of 10 give 90; with tax, totalWithTax is the base instead.
        // Any non-zero finalTotal is used as is.
        val totalValue = if (currentBill.extend.finalTotal == 0.0) {
            val base = if (currentBill.extend.taxType == TaxType.none) currentBill.extend.totalMatPrice
            else currentBill.extend.totalWithTax
            base + disAddValue
        } else {
            currentBill.extend.finalTotal
        }
        total = totalValue

        // Shows the unsigned amount; whether it is an addition or a discount is carried by the row
        // label from getTypeLabel.
        val discountAddText = if (currentBill.extend.disAddValue == 0.0) "0"
            else "${PV.doubleFormatThousend(abs(currentBill.extend.disAddValue))} ${currentBill.currency.symbol}"

        // Rows come in this order: quantity sum, item count, the plain bill total when untaxed,
        // the discount/addition row, then either the three tax rows or the final total. The paid
        // and remaining rows come last, for unpaid bills with cash recorded.
        result.addAll(
            arrayListOf(
                BillInfoData(getString(R.string.e3221), PV.doubleFormatThousend(currentBill.extend.qtySum)),
                BillInfoData(getString(R.string.n42), PV.doubleFormatThousend(currentBill.extend.itemsCount))
            )
        )

        if (currentBill.extend.taxType == TaxType.none) {
            result.addAll(
                arrayListOf(
                    BillInfoData(getString(R.string.textTotalBill), "${PV.doubleFormatThousend(currentBill.extend.totalMatPrice)} ${currentBill.currency.symbol}")
                )
            )
        }

        result.addAll(
            arrayListOf(
                BillInfoData(getTypeLabel(), discountAddText)
            )
        )

        // Tax rows are formatted with two decimals and carry no currency symbol.
        if (currentBill.extend.taxType != TaxType.none) {
            result.addAll(
                arrayListOf(
                    BillInfoData(getString(R.string.valueWithoutTax), PV.doubleFormatThousend(currentBill.extend.totalWithoutTax, 2)),
                    BillInfoData("${getString(R.string.Tax_Rate)}${currentBill.extend.taxValue}%", PV.doubleFormatThousend(currentBill.extend.purchTaxValue, 2)),
                    BillInfoData(getString(R.string.textFinalWithTax), PV.doubleFormatThousend(currentBill.extend.totalWithTax, 2))
                )
            )
        } else {
            result.addAll(
                arrayListOf(
                    BillInfoData(getString(R.string.a92), "${PV.doubleFormatThousend(total)} ${currentBill.currency.symbol}")
                )
            )
        }

        // Applies only to bills marked "n" that have a recorded cash value other than the string
        // "0". With no tax, the remaining amount is total minus cash, e.g. 90 − "40" = 50. With
        // tax it is taken from totalWithTax, so finalTotal and the discount do not enter it.
        if (currentBill.cashValue != "0" && currentBill.isCash == "n") {
            val totalBalance = if (currentBill.extend.taxType == TaxType.none) total else currentBill.extend.totalWithTax
            val remaining = totalBalance - PV.parseDoubleSafe(currentBill.cashValue)
            result.addAll(
                arrayListOf(
                    BillInfoData(getString(R.string.r4333333), "${PV.formatMoneyParsed(currentBill.cashValue)} ${currentBill.currency.symbol}"),
                    BillInfoData(getString(R.string.dgdg33dd), "${PV.doubleFormatThousend(remaining)} ${currentBill.currency.symbol}")
                )
            )
        }

        return result
    }

    private fun setupFunAdapter() {
        funItems.clear()
        funItems.addAll(buildFunItems())
        try {
            // The adapter reports a tapped item through this callback; the bell it passes is
            // ignored and currentBill is used. Discount and prepayment copy the note first, and
            // BILL_EDIT sends the form values. The dismiss that follows triggers onDismiss, which
            // sends BILL_EDIT once more; other types only close.
            funAdapter = BillInfoFunAdapter(activity!!, funItems, object : BillInfoCallback {
                override fun onFunSelected(bell: Bell?, type: BillInfoFunType) {
                    when (type) {
                        BillInfoFunType.MAININFO -> billInfoResult.onFunSelected(currentBill, type)
                        BillInfoFunType.BILL_VAT_INFO -> billInfoResult.onFunSelected(currentBill, BillInfoFunType.BILL_VAT_INFO)
                        BillInfoFunType.DISCCOUNT -> submitDiscount()
                        BillInfoFunType.PREPAYMENT -> submitPrepayment()
                        BillInfoFunType.BILL_EDIT -> submitBillEdit()
                        else -> {}
                    }
                    dismiss()
                }
            })
            funRecycler.adapter = funAdapter
            funAdapter.notifyDataSetChanged()
        } catch (e: Throwable) { /* ignore */ }
    }

    private fun buildFunItems(): MutableList<BillInfoFunItem> {
        // isCash "y" marks the bill as paid; any other value gets the other wording.
        val paidSuffix = if (currentBill.isCash == "y") {
            getString(R.string.paid_this_bill)
        } else {
            getString(R.string.n78)
        }
        // The same subtitle appears in the main info item and in mainInfoText, which is shown only
        // in read-only mode.
        val mainInfoSubtitle = "${activity?.getString(R.string.For_the_account)} ${currentBill.reserved} $paidSuffix - ${currentBill.accountName} "
        // Shows the cash value formatted with the currency symbol unless it is the string "0".
        val paidSubtitle = if (currentBill.cashValue != "0") {
            "${PV.formatMoneyParsed(currentBill.cashValue)} ${currentBill.currency.symbol}"
        } else {
            getString(R.string.textNotFound)
        }

        mainInfoText.text = mainInfoSubtitle

            // Main info is always listed, prepayment only for bills with isCash "n", and VAT info
            // only when the bill has a tax type.
            val items = arrayListOf(
                BillInfoFunItem(getString(R.string.textBillMainInfo), BillInfoFunType.MAININFO, mainInfoSubtitle)
            )

            if (currentBill.isCash == "n") {
                items += BillInfoFunItem(getString(R.string.textBillPrepaidCashTotal), BillInfoFunType.PREPAYMENT, paidSubtitle)
            }

            if (currentBill.extend.taxType != TaxType.none) {
                items += BillInfoFunItem(getString(R.string.dkdkde3k33k), BillInfoFunType.BILL_VAT_INFO, "")
            }

            // Read-only dialogs get no actions at all; the list is still built so that
            // mainInfoText is filled above.
            if (readOnly) {
                items.clear()
            }
            return items
    }

    /**
     * Uses the same "a"/"d" codes as the sign choice in buildDataItems, so the label matches how
     * the amount was counted.
     */
    private fun getTypeLabel(): String {
        return when (currentBill.addDiscount) {
            "a" -> getString(R.string.textBillAdds)
            "d" -> getString(R.string.textBillDisscount)
            else -> getString(R.string.e53)
        }
    }

    /**
     * Only hides views, so it can narrow what setupViews showed but never widen it. The when stops
     * at the first matching type, so at most one per-type role check hides the import button; the
     * general import permission below can hide it for any type.
     */
    private fun applyPermissions() {
        when {
            currentBill.type == "2" && !RolePermissions.findRole(RoleNames.BellSale).isAllowed() -> importExcelButton.visibility = View.GONE
            currentBill.type == "1" && !RolePermissions.findRole(RoleNames.BellPurch).isAllowed() -> importExcelButton.visibility = View.GONE
            currentBill.type == "13" && !RolePermissions.findRole(RoleNames.BellSaleBack).isAllowed() -> importExcelButton.visibility = View.GONE
            currentBill.type == "14" && !RolePermissions.findRole(RoleNames.BellPurchBack).isAllowed() -> importExcelButton.visibility = View.GONE
            currentBill.type == "15" && !RolePermissions.findRole(RoleNames.BellDamage).isAllowed() -> importExcelButton.visibility = View.GONE
        }

        if (!RolePermissions.isAllowed(RoleNames.BellDeleteAllowed)) {
            deleteButton.visibility = View.GONE
        }
        if (!RolePermissions.isAllowed(RoleNames.BellExceImport)) {
            importExcelButton.visibility = View.GONE
        }
        if (!RolePermissions.isAllowed(RoleNames.ShowMatReports)) {
            billGainButton.visibility = View.GONE
        }
        // The VAT info button depends on the sale-return role being visible, not on it being
        // allowed.
        if (!RolePermissions.findRole(RoleNames.BellSaleBack).isVisible()) {
            vatInfoButton.visibility = View.GONE
        }
    }

    /**
     * Runs after every other rule and sets the task button either way, so its result holds even in
     * read-only mode.
     */
    private fun updateTaskButton() {
        taskButton.visibility = if (PV.isTaxBellType(requireContext())) View.VISIBLE else View.GONE
    }

    private fun setupViews() {
        funRecycler.layoutManager = LinearLayoutManager(context)
        dataRecycler.layoutManager = LinearLayoutManager(context)

        // A null note shows as empty text.
        noteEdit.setText(currentBill.note ?: "")
        noteView.text = (currentBill.note ?: "")
        extra1Edit.setText(currentBill.extend.docBillNum)
        extra2Edit.setText(currentBill.extend.sourceBillNum)

        headerText.text = "${getString(R.string.bill)}: ${currentBill.num1} ${getString(R.string.in_the_date)} ${currentBill.date} ${currentBill.time}"

        bindClicks()

        // Read-only swaps the editable note for the plain noteView and shows the main info line;
        // edit mode hides those two.
        if (readOnly) {
            importExcelButton.visibility = View.GONE
            taskButton.visibility = View.GONE
            deleteButton.visibility = View.GONE
            noteEdit.visibility = View.GONE
            payButton.visibility = View.GONE

            extra1Edit.visibility = View.GONE
            extra1Label.visibility = View.GONE
            extra2Edit.visibility = View.GONE
            extra2Label.visibility = View.GONE

            mainInfoText.visibility = View.VISIBLE
            noteView.visibility = View.VISIBLE
            // The note label and view are hidden only for an empty note; a null note leaves the
            // empty noteView visible.
            currentBill.note?.let {
                if (it.isEmpty()) {
                    noteLabel.visibility = View.GONE
                    noteView.visibility = View.GONE
                }
            }
        } else {
            importExcelButton.visibility = View.VISIBLE
            taskButton.visibility = View.VISIBLE
            deleteButton.visibility = View.VISIBLE
            noteEdit.visibility = View.VISIBLE
            payButton.visibility = View.VISIBLE

            mainInfoText.visibility = View.GONE
            noteView.visibility = View.GONE
        }

        // Bill gain applies only to type "2" and extra1 only to type "1". These checks only hide,
        // so the read-only hiding above still holds.
        if (currentBill.type != "2") {
            billGainButton.visibility = View.GONE
        }
        if (currentBill.type != "1") {
            extra1Edit.visibility = View.GONE
            extra1Label.visibility = View.GONE
        }
        // This layer shows extra2 for types 13 and 14 only when the dialog is not read-only.
        if (readOnly || currentBill.type != "13") {
            if (readOnly || currentBill.type != "14") {
                extra2Edit.visibility = View.GONE
                extra2Label.visibility = View.GONE
            } else {
                extra2Edit.visibility = View.VISIBLE
                extra2Label.visibility = View.VISIBLE
            }
        } else {
            extra2Edit.visibility = View.VISIBLE
            extra2Label.visibility = View.VISIBLE
        }
        // VAT info stays only for types "1" and "2", and applyPermissions may still hide it.
        if (currentBill.type != "1" && currentBill.type != "2") {
            vatInfoButton.visibility = View.GONE
        }

        applyPermissions()
        updateTaskButton()
    }

    /**
     * Copies the typed note into the bill before reporting, so the receiver sees unsaved note
     * edits.
     */
    private fun submitDiscount() {
        currentBill.note = noteEdit.text.toString()
        billInfoResult.onFunSelected(currentBill, BillInfoFunType.DISCCOUNT)
    }

    private fun submitPrepayment() {
        currentBill.note = noteEdit.text.toString()
        billInfoResult.onFunSelected(currentBill, BillInfoFunType.PREPAYMENT)
    }

    /**
     * Writes the bitmap as PNG to the report folder under a name built from screenName. Write
     * errors are only logged and the File is returned anyway, so the caller may get a missing or
     * partial file.
     */
    private fun saveScreenshot(bitmap: Bitmap, screenName: String): File {
        val file = File(startup.reportFolder + "/screenshot$screenName.png")
        try {
            val stream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: FileNotFoundException) {
            Log.e("GREC", e.message, e)
        } catch (e: IOException) {
            Log.e("GREC", e.message, e)
        }
        return file
    }

    private fun shareScreenshot() {
        try {
            // Turns on the view's drawing cache so that drawingCache returns a bitmap of what
            // printView currently shows; the timestamp name keeps each share in its own file.
            printView.isDrawingCacheEnabled = true
            val bitmap = printView.drawingCache
            val file = saveScreenshot(bitmap, PV.currentTimeMillisString())
            // The authority must match a FileProvider declared for the app, and the read grant
            // lets the receiving app open the content URI. Any failure is ignored and nothing is
            // shared.
            val uri = FileProvider.getUriForFile(requireContext(), "com.dalvifen.fadi.easyaccounting.provider", file)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.Share)))
        } catch (e: Exception) { /* ignore */ }
    }

    /**
     * Hidden extra fields still hold the values set in setupViews, so docBillNum and sourceBillNum
     * pass through unchanged when those fields are not shown.
     */
    fun submitBillEdit() {
        currentBill.note = noteEdit.text.toString()
        currentBill.extend.docBillNum = extra1Edit.text.toString()
        currentBill.extend.sourceBillNum = extra2Edit.text.toString()
        billInfoResult.onFunSelected(currentBill, BillInfoFunType.BILL_EDIT)
    }
}
