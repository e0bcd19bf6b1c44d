/*
 * Supplies a fixed list of 20 LabelItem entries in the BoundGroup, created once at class load and
 * returned unchanged by getItems.
 */
package strings;

import java.util.List;

import kotlin.collections.CollectionsKt;
import labels.LabelItem;
import labels.LabelItemGroup;

public abstract class BoundLabels {
   /**
    * Order belongs to each list on its own: 2131953428 is index 0 here but index 5 in BillLabels,
    * so code that reads by position gets different entries from the two. Every entry here takes
    * null as its third argument.
    */
   private static final List<LabelItem> _items = CollectionsKt.listOf(new LabelItem[]{
         new LabelItem(2131953428, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131952790, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131951816, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131951809, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131953174, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131951771, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131952167, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131953404, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131953135, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131953432, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131951818, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131953408, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131953413, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131953232, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131951815, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131951812, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131951802, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131951813, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131951811, LabelItemGroup.BoundGroup.INSTANCE, null),
         new LabelItem(2131951805, LabelItemGroup.BoundGroup.INSTANCE, null)
         });

   /**
    * Returns the shared list; with 20 entries, any index past 19 is out of range.
    */
   public static final List<LabelItem> getItems() {
      return _items;
   }
}
