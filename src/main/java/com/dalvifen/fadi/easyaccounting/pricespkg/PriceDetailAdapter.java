/*
 * Shows material items in a RecyclerView as editable price rows with a text filter. Two lists are
 * shared: items is the full list, and displayedItems is what the rows read from; the filter swaps
 * displayedItems and refreshes the view. Each bind fills one row with the name, unit, sale price,
 * purchase price, last buy cost, quantity and note, then works out profit from the sale price.
 * Tapping a row opens LineItemDialogFragment on a Material built from that item. When a change is
 * confirmed, updatePrice writes it back into the item and the displayed list, then sends it to the
 * IFDataChange listener.
 */
package com.dalvifen.fadi.easyaccounting.pricespkg;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.LineItemDialogFragment;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.SelectionListener;

import java.util.ArrayList;
import java.util.List;

import model.Material;
import model.MaterialItem;
import es.dmoral.toasty.Toasty;
public class PriceDetailAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Full source list; the filter always searches this one, so earlier filters never narrow later
     * searches.
     */
    private final List items;
    Activity activity;
    boolean isEnabled = true;
    View rowView;
    /**
     * Starts as the same reference as items and is replaced on each filter result; positions given
     * to bind and update refer to this list.
     */
    private List displayedItems;
    private final IFDataChange listener;
    Context context;

    public PriceDetailAdapter(List items, Activity activity, IFDataChange listener) {
        this.items = items;
        this.displayedItems = items; // Initialize displayedItems with the original items
        this.context = activity;
        this.activity = activity;
        this.listener = listener;
        isEnabled = PV.isTaxBellType(activity);
        // Keeps the soft keyboard hidden whenever the activity window gains focus, while this
        // adapter's screen is shown.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }

    /**
     * True only when the list and position are non-null, the position is below the list size and
     * the element there is non-null.
     */
    private boolean isValidPosition(Integer pos) {
        return items != null && pos != null && pos < items.size() && items.get(pos) != null;

    }

    /**
     * The cost base is purchasePrice unless it is "0" or empty, in which case the last buy cost is
     * used. For example, price "150" and purchasePrice "100" give profit 50 and 50.00 %. If the
     * price is not numeric, both profit views are left as they were.
     */
    private void bindProfit(MaterialItem item, DetailHolder holder, String price) {
        double purchaseBase = (!item.purchasePrice.equals("0") && !item.purchasePrice.isEmpty()) ? PV.parseDoubleSafe(item.purchasePrice) : PV.parseDoubleSafe(item.cost);
        if (PV.isDouble(price)) {
            double profit = (Double.parseDouble(price) == 0) ? (purchaseBase) : (Double.parseDouble(price) - purchaseBase);
            holder.profitText.setText(String.format(activity.getString(R.string.p_profit), PV.formatDecimal(profit, 2)));

            // Percent is 0 when profit or price is zero, and a flat 100 when cost is the string
            // "0"; otherwise it is profit divided by the base, times 100.
            double profitPercent = (profit == 0 || Double.parseDouble(price) == 0) ? 0 :
                    (item.cost.equals("0") ? 100 : ((profit / purchaseBase) * 100));
            holder.profitPercentText.setText(String.format("%s %%", String.format("نسبة الربح %s", PV.formatDecimal(profitPercent, 2))));
        }

    }

    /**
     * The edited Material carries the sale price in unit1Price, the purchase price in prop3 and
     * the note in prop2, matching how the click handler packed them. Nothing changes unless
     * mi.updatePrices accepts the values.
     */
    void updatePrice(Material m, MaterialItem mi, int position) {
        String price1 = m.unit1Price;
        String cost = m.prop3;
        String prp = m.prop2;

        if (mi.updatePrices(price1, cost, prp, mi.order)) {
            mi.price1 = price1;
            // Once the new values are accepted, the other price slots are reset to "0".
            mi.price2 = "0";
            mi.purchasePrice = cost;
            mi.price3 = "0";
            mi.extraProp = prp;
            mi.price4 = "0";
            // Stores the item back into the current view list, which may be a filtered list, so
            // position indexes the filtered rows.
            displayedItems.set(position, mi);

            Toasty.success(activity, R.string.p_updated, Toast.LENGTH_SHORT).show();
            if (this.listener != null) {

                // The "update_price" tag lets the listener tell this change apart from other
                // events it receives.
                this.listener.GetValueObject(mi, "update_price");

            }
        }
    }

    /**
     * Fills a recycled row from the item at this position in displayedItems and wires its tap to
     * the edit dialog.
     */
    public void bindItem(DetailHolder holder, int position) {
        MaterialItem item = (MaterialItem) displayedItems.get(position);
        if (!isValidPosition(position)) {
            Toasty.error(context, context.getResources().getString(R.string.wrong_material_err), Toast.LENGTH_SHORT).show();

            return;
        }

        String name = item.name;
        // The English name is put before the local name only when it is non-empty and the
        // showSecondPrice preference (default true) is on. For example, "Tea" with a local name
        // gives "Tea - <local> ( <currency> )".
        if (item.englishName != null) {
            boolean showSecond = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, true);
            if (!item.englishName.isEmpty() && showSecond) name = item.englishName + " - " + item.name;
        }
        String nameText = name + " ( " + item.currency + " )";
        holder.nameText.setText(nameText);
        holder.unitNameText.setText(String.format("%s-", item.unitName));
        // INVISIBLE rather than GONE keeps the unit column's space, so rows stay aligned.
        holder.unitNameText.setVisibility(item.unitName.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        holder.priceText.setText(PV.formatGroupedString(item.price1, 2));
        holder.secondaryPriceText.setText(PV.formatGroupedString(item.purchasePrice, 2));

        holder.lastBuyText.setText(String.format("اخر شراء %s", item.cost));
        // Quantity is written only when present; otherwise the view keeps the text it already has.
        if (!item.qty.isEmpty())
            holder.extraText.setText(activity.getString(R.string.quantity_p, item.qty));
        bindProfit(item, holder, item.price1);

        String prop = item.extraProp;
        if (prop != null) {
            holder.noteText.setText(prop);
        }
        // The listener captures this bind's item, position and holder, so the dialog result goes
        // to the row that was tapped.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Material m = new Material(context);
                m.id = item.materialId;
                m.name = item.name;
                m.unit1Price = item.price1;
                m.prop2 = item.extraProp;
                m.prop3 = item.purchasePrice;

                LineItemDialogFragment.newInstance(null, m, new SelectionListener() {

                    @Override
                    public void onSelected(Material edited) {

                        updatePrice(edited, item, position);

                        // Refreshes the two price views directly instead of rebinding the row,
                        // using money formatting rather than the grouped format used in bindItem.
                        holder.priceText.setText(PV.formatMoneyString(edited.unit1Price));
                        holder.secondaryPriceText.setText(PV.formatMoneyString(edited.prop3));
                    }
                }).show(((AppCompatActivity) activity).getSupportFragmentManager(), "a");
            }
        });
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // rowView only ever holds the most recently inflated row.
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.price_item_details, parent, false);
        return new DetailHolder(rowView);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Arabic-Indic digits become Latin digits, so a barcode typed with either digit
                // set matches stored Latin barcodes.
                String filterString = PV.arabicDigitsToLatin(charSequence.toString());
                List result;
                if (filterString.isEmpty()) {
                    // An empty query hands back the full list itself, not a copy.
                    result = items; // No filter, show all items
                } else {
                    List<MaterialItem> filteredList = new ArrayList<>();
                    for (MaterialItem item : (List<MaterialItem>) items) {
                        // Names match as case-insensitive substrings. Each barcode must equal the
                        // whole lowercased query, and empty barcodes are skipped so they never
                        // match.
                        if (item.name.toLowerCase().contains(filterString.toLowerCase()) || (!item.barcode1.isEmpty() && item.barcode1.equals(filterString.toLowerCase())) || (!item.barcode2.isEmpty() && item.barcode2.equals(filterString.toLowerCase())) || (!item.barcode3.isEmpty() && item.barcode3.equals(filterString.toLowerCase())) || (!item.englishName.isEmpty() && item.englishName.toLowerCase().contains(filterString.toLowerCase()))) {
                            filteredList.add(item);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; it replaces the shown list and redraws all rows.
                displayedItems = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, int position) {
        bindItem((DetailHolder) myViewHolder, position);
    }

    /**
     * Caches the row's views by id once per inflated row, so binding does no lookups.
     */
    public class DetailHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        TextView priceText, secondaryPriceText, noteText;
        public TextView unitNameText;
        public TextView lastBuyText;
        public TextView profitText;
        public TextView profitPercentText;
        TextView extraText;
        public LinearLayout container;

        public DetailHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.mtn);
            priceText = itemView.findViewById(R.id.price_1);
            secondaryPriceText = itemView.findViewById(R.id.price_2);

            noteText = itemView.findViewById(R.id.prp);
            unitNameText = itemView.findViewById(R.id.unit_name);
            lastBuyText = itemView.findViewById(R.id.last_buy);
            profitText = itemView.findViewById(R.id.ProfitText);
            profitPercentText = itemView.findViewById(R.id.profit_percent);

            extraText = itemView.findViewById(R.id.lbl_extra);
            container = itemView.findViewById(R.id.L);
        }
    }
}
