/*
 * Lists the StatementReportGroup's 17 LabelItem entries, built once at class load and handed out
 * unchanged by getItems.
 */
package strings;

import java.util.List;

import kotlin.collections.CollectionsKt;
import labels.LabelItem;
import labels.LabelItemGroup;

public abstract class StatementReportLabels {
   /**
    * Five of the seven ids in StatementReportSecondLabels appear here too, though in a different
    * order: 2131952793, 2131952167, 2131952752, 2131953064 and 2131953065. The other two,
    * 2131953057 and 2131952225, are only in that list.
    */
   private static final List<LabelItem> _items = CollectionsKt.listOf(new LabelItem[]{
         new LabelItem(2131953065, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131953248, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131952396, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131953413, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131951715, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131953085, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131953064, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131953468, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131952167, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131952793, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131953431, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131952752, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131953428, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131951919, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131952617, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131953450, LabelItemGroup.StatementReportGroup.INSTANCE, null),
         new LabelItem(2131951810, LabelItemGroup.StatementReportGroup.INSTANCE, null)
         });

   /**
    * Returns the shared list; position 0 is 2131953065 and position 16, the last, is 2131951810.
    */
   public static final List<LabelItem> getItems() {
      return _items;
   }
}
