/*
 * Holds a fixed, ordered list of LabelItem entries for the BillGroup and returns it through a
 * static getter. The static initializer builds the list when the class loads, before the first
 * getItems call can return. Every call hands back that same instance, so all callers share one set
 * of entries in one order.
 */
package strings;

import java.util.List;

import kotlin.collections.CollectionsKt;
import labels.LabelItem;
import labels.LabelItemGroup;

/**
 * Abstract and without instance members, so it is never instantiated directly; its only use is the
 * static getItems accessor.
 */
public abstract class BillLabels {
   /**
    * Built once when the class loads: 38 entries, each tagged BillGroup with a null display
    * value. Ids such as 2131952167 recur in other label lists, but each list
    * builds its own LabelItem with its own group, so edits here affect only this group.
    */
   private static final List<LabelItem> _items = CollectionsKt.listOf(new LabelItem[]{
         new LabelItem(2131951919, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131951783, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953477, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953431, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952396, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953428, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952950, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952952, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953360, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952732, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953530, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952394, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953402, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952368, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952620, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952719, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131951682, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952364, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952395, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953479, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953451, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131951810, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952091, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952167, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953186, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953248, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953169, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952708, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953170, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953413, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953174, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131951715, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953166, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953354, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952100, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131953112, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131952891, LabelItemGroup.BillGroup.INSTANCE, null),
         new LabelItem(2131951618, LabelItemGroup.BillGroup.INSTANCE, null)
   });

   /**
    * Returns the list built at class load without copying it, so two calls give the identical
    * object and getItems() == getItems() is true. Entries come back in declaration order: index 0
    * holds 2131951919, and index 37, the last, holds 2131951618. Moving a line in the initializer
    * changes that entry's index for every reader.
    */
   public static final List<LabelItem> getItems() {
      return _items;
   }
}
