/*
 * Defines the fixed set of label groups as singleton objects, each carrying a storage key, a title
 * resource id and an enabled flag. LabelRepository uses the key to find and tag a group's rows in
 * tbl_label, and LabelItem holds a group object to mark which group it belongs to.
 */
package labels

import com.dalvifen.fadi.easyaccounting.R

/**
 * The key is the value written to and matched against the the_group column.
 */
sealed class LabelItemGroup(
    val key: String,
    val titleRes: Int,
    val enabled: Boolean = false,
    private val titleResAr: Int? = null
) {
    /**
     * NoneGroup and DebtsListGroup keep the default enabled = false, and every other group passes
     * true.
     */
    object NoneGroup :
        LabelItemGroup("none",R.string.none)
    object BillGroup :
        LabelItemGroup("bill", R.string.Tab_Bills, true)
    object BillMiniGroup :
        LabelItemGroup("bill_mini", R.string.mini_bill, true)
    object DebtsListGroup :
        LabelItemGroup("debts_list", R.string.debts_list)
    object BoundGroup :
        LabelItemGroup("bound", R.string.vouchers, true)
    object ReportHeaderGroup :
        LabelItemGroup("report_header",R.string.report_name_TB,true)
    object OfferReportGroup :
        LabelItemGroup("offer_report",R.string.Report_Offer_PDF,true)
    object StatementReportGroup :
        LabelItemGroup("statement_report",R.string.View_statement,true)
    object StatementReportSecondGroup :
        LabelItemGroup("statement_report",R.string.Tree,true)
    object StoreReportGroup :
        LabelItemGroup("store_report",R.string.report_name_BkC,true)
}
