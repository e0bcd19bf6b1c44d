/*
 * Keeps the StoreReportGroup's 11 LabelItem entries in one list built at class load and returned
 * by the static getItems on each call.
 */
package strings;

import java.util.List;

import kotlin.collections.CollectionsKt;
import labels.LabelItem;
import labels.LabelItemGroup;

public abstract class StoreReportLabels {
   /**
    * Three ids, 2131953073, 2131953069 and 2131953361, occur in no other list here; the other
    * eight all appear in BillLabels as well. Every entry takes null as its third argument.
    */
   private static final List<LabelItem> _items = CollectionsKt.listOf(new LabelItem[]{
         new LabelItem(2131953186, LabelItemGroup.StoreReportGroup.INSTANCE, null),
         new LabelItem(2131953248, LabelItemGroup.StoreReportGroup.INSTANCE, null),
         new LabelItem(2131953073, LabelItemGroup.StoreReportGroup.INSTANCE, null),
         new LabelItem(2131952167, LabelItemGroup.StoreReportGroup.INSTANCE, null),
         new LabelItem(2131953360, LabelItemGroup.StoreReportGroup.INSTANCE, null),
         new LabelItem(2131952950, LabelItemGroup.StoreReportGroup.INSTANCE, null),
         new LabelItem(2131953069, LabelItemGroup.StoreReportGroup.INSTANCE, null),
         new LabelItem(2131953361, LabelItemGroup.StoreReportGroup.INSTANCE, null),
         new LabelItem(2131952368, LabelItemGroup.StoreReportGroup.INSTANCE, null),
         new LabelItem(2131953451, LabelItemGroup.StoreReportGroup.INSTANCE, null),
         new LabelItem(2131952364, LabelItemGroup.StoreReportGroup.INSTANCE, null)
         });

   public static final List<LabelItem> getItems() {
      return _items;
   }
}
