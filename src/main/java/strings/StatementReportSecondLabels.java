/*
 * Supplies seven LabelItem entries for the StatementReportSecondGroup from a list built once and
 * returned by the static getItems.
 */
package strings;

import java.util.List;

import kotlin.collections.CollectionsKt;
import labels.LabelItem;
import labels.LabelItemGroup;

public abstract class StatementReportSecondLabels {
   /**
    * Order differs from StatementReportLabels: 2131953065 is last here but first there, so
    * index-based readers see different entries.
    */
   private static final List<LabelItem> _items = CollectionsKt.listOf(new LabelItem[]{
         new LabelItem(2131952793, LabelItemGroup.StatementReportSecondGroup.INSTANCE, null),
         new LabelItem(2131952167, LabelItemGroup.StatementReportSecondGroup.INSTANCE, null),
         new LabelItem(2131952752, LabelItemGroup.StatementReportSecondGroup.INSTANCE, null),
         new LabelItem(2131953057, LabelItemGroup.StatementReportSecondGroup.INSTANCE, null),
         new LabelItem(2131953064, LabelItemGroup.StatementReportSecondGroup.INSTANCE, null),
         new LabelItem(2131952225, LabelItemGroup.StatementReportSecondGroup.INSTANCE, null),
         new LabelItem(2131953065, LabelItemGroup.StatementReportSecondGroup.INSTANCE, null)
         });

   public static final List<LabelItem> getItems() {
      return _items;
   }
}
