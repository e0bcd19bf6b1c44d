/*
 * Provides the four LabelItem entries of the ReportHeaderGroup through a static getter that
 * returns one list built at class load.
 */
package strings;

import java.util.List;

import kotlin.collections.CollectionsKt;
import labels.LabelItem;
import labels.LabelItemGroup;

public abstract class ReportHeaderLabels {
   /**
    * Shortest list here; 2131952383 also sits in BillMiniLabels and 2131953450 in
    * StatementReportLabels.
    */
   private static final List<LabelItem> _items = CollectionsKt.listOf(new LabelItem[]{
         new LabelItem(2131953449, LabelItemGroup.ReportHeaderGroup.INSTANCE, null),
         new LabelItem(2131953453, LabelItemGroup.ReportHeaderGroup.INSTANCE, null),
         new LabelItem(2131952383, LabelItemGroup.ReportHeaderGroup.INSTANCE, null),
         new LabelItem(2131953450, LabelItemGroup.ReportHeaderGroup.INSTANCE, null)
         });

   public static final List<LabelItem> getItems() {
      return _items;
   }
}
