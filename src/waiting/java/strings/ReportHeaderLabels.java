package strings;

import java.util.List;

import kotlin.collections.t_2;
import labels.LabelItem;
import labels.LabelItemGroup;

/**
 * Holds the four label items for the report-header group.
 */
public abstract class ReportHeaderLabels {
   /**
    * 2131953450 also appears in StatementReportLabels, under its own group there.
    */
   private static final List<LabelItem> _items = t_2.m(new LabelItem[]{
         new LabelItem(2131953449, LabelItemGroup.ReportHeaderGroup.instance, null, 4, null),
         new LabelItem(2131953453, LabelItemGroup.ReportHeaderGroup.instance, null, 4, null),
         new LabelItem(2131952383, LabelItemGroup.ReportHeaderGroup.instance, null, 4, null),
         new LabelItem(2131953450, LabelItemGroup.ReportHeaderGroup.instance, null, 4, null)
         });

   /**
    * Returns the same shared list instance on every call.
    */
   public static final List<LabelItem> getItems() {
      return _items;
   }
}
