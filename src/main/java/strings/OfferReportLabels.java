/*
 * Holds the OfferReportGroup's 24 LabelItem entries in a fixed order and returns that list from a
 * static getter. Nothing here changes the list after class load.
 */
package strings;

import java.util.List;

import kotlin.collections.CollectionsKt;
import labels.LabelItem;
import labels.LabelItemGroup;

public abstract class OfferReportLabels {
   /**
    * Of the 24 ids, 22 also appear in BillLabels; only 2131952656 and 2131953117 are found in no
    * other list here. Each entry still gets its own OfferReportGroup tag and a null third
    * argument, so the two lists can be edited apart.
    */
   private static final List<LabelItem> _items = CollectionsKt.listOf(new LabelItem[]{
         new LabelItem(2131952952, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953431, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131952364, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953166, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131952656, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131952368, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953451, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953117, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131952719, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953186, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953174, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953479, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953169, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953477, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131951810, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953402, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131952891, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131952167, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131952091, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953248, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131952950, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953530, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953170, LabelItemGroup.OfferReportGroup.INSTANCE, null),
         new LabelItem(2131953354, LabelItemGroup.OfferReportGroup.INSTANCE, null)
         });

   /**
    * Returns the same instance on each call; index 0 holds 2131952952.
    */
   public static final List<LabelItem> getItems() {
      return _items;
   }
}
