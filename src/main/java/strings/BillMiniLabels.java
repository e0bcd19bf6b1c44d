/*
 * Keeps an ordered list of 28 LabelItem entries tagged BillMiniGroup and exposes it through a
 * static getter that returns the same instance on each call. Many ids here also appear in
 * BillLabels, such as 2131953174 and 2131952950, but each is a separate LabelItem carrying its own
 * group.
 */
package strings;

import java.util.List;

import kotlin.collections.CollectionsKt;
import labels.LabelItem;
import labels.LabelItemGroup;

/**
 * Abstract with only static members, so the class acts as a holder and is not instantiated
 * directly.
 */
public abstract class BillMiniLabels {
   /**
    * Each entry passes null as its third argument. Some ids, such as 2131953478 and 2131953480,
    * appear in no other list here, so removing them leaves them in no group at all.
    */
   private static final List<LabelItem> _items = CollectionsKt.listOf(new LabelItem[]{
         new LabelItem(2131953478, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953174, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952383, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953096, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952950, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953431, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952167, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131951783, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131951811, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131951920, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953413, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953480, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953186, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953428, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952394, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952364, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953354, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953402, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952396, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952732, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952368, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953479, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131951618, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131953166, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952704, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952395, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952706, LabelItemGroup.BillMiniGroup.INSTANCE, null),
         new LabelItem(2131952952, LabelItemGroup.BillMiniGroup.INSTANCE, null)
         });

   /**
    * Returns the list created at class load; with 28 entries, valid indexes run from 0 to 27.
    */
   public static final List<LabelItem> getItems() {
      return _items;
   }
}
