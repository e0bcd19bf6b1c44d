/*
 * Defines the DebtsListGroup's 11 LabelItem entries as a list built once at class load and
 * returned by the static getItems on every call.
 */
package strings;

import java.util.List;

import kotlin.collections.CollectionsKt;
import labels.LabelItem;
import labels.LabelItemGroup;

public abstract class DebtsListLabels {
   /**
    * The second entry, 2131952167, is the id found in every list here except ReportHeaderLabels;
    * here it is wrapped with DebtsListGroup and null.
    */
   private static final List<LabelItem> _items = CollectionsKt.listOf(new LabelItem[]{
         new LabelItem(2131951755, LabelItemGroup.DebtsListGroup.INSTANCE, null),
         new LabelItem(2131952167, LabelItemGroup.DebtsListGroup.INSTANCE, null),
         new LabelItem(2131953454, LabelItemGroup.DebtsListGroup.INSTANCE, null),
         new LabelItem(2131952883, LabelItemGroup.DebtsListGroup.INSTANCE, null),
         new LabelItem(2131951715, LabelItemGroup.DebtsListGroup.INSTANCE, null),
         new LabelItem(2131953248, LabelItemGroup.DebtsListGroup.INSTANCE, null),
         new LabelItem(2131952542, LabelItemGroup.DebtsListGroup.INSTANCE, null),
         new LabelItem(2131953416, LabelItemGroup.DebtsListGroup.INSTANCE, null),
         new LabelItem(2131951772, LabelItemGroup.DebtsListGroup.INSTANCE, null),
         new LabelItem(2131952371, LabelItemGroup.DebtsListGroup.INSTANCE, null),
         new LabelItem(2131952497, LabelItemGroup.DebtsListGroup.INSTANCE, null)
         });

   public static final List<LabelItem> getItems() {
      return _items;
   }
}
