package labels

import strings.BillLabels
import strings.BillMiniLabels
import strings.BoundLabels
import strings.DebtsListLabels
import strings.OfferReportLabels
import strings.ReportHeaderLabels
import strings.StatementReportLabels
import strings.StatementReportSecondLabels
import strings.StoreReportLabels

/**
 * The printed-label groups and the labels of each, as the strings/ lists hold them.
 */
object LabelTypes {

    private val groups: List<LabelItemGroup> = listOf(
        LabelItemGroup.BillGroup,
        LabelItemGroup.BillMiniGroup,
        LabelItemGroup.DebtsListGroup,
        LabelItemGroup.BoundGroup,
        LabelItemGroup.ReportHeaderGroup,
        LabelItemGroup.OfferReportGroup,
        LabelItemGroup.StatementReportGroup,
        LabelItemGroup.StatementReportSecondGroup,
        LabelItemGroup.StoreReportGroup,
    )

    /**
     * The groups whose labels the user can edit, in the order the label screen lists them.
     */
    fun all(): List<LabelItemGroup> = groups.filter { it.enabled }

    /**
     * Every label of every group.
     */
    fun allLabelItems(): List<LabelItem> =
        BillLabels.getItems() + BillMiniLabels.getItems() + DebtsListLabels.getItems() +
                BoundLabels.getItems() + ReportHeaderLabels.getItems() + OfferReportLabels.getItems() +
                StatementReportLabels.getItems() + StatementReportSecondLabels.getItems() +
                StoreReportLabels.getItems()
}
