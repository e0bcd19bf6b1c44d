/*
 * Shows material items in a read-only RecyclerView with a text filter, using the simpler
 * price_item_details_simple layout. As in the detail adapter, items holds the full list and
 * displayedItems holds the rows currently shown, which the filter replaces. Each bind writes the
 * name, unit, sale price, purchase price and last buy cost, then profit and profit percent. Rows
 * get no tap handler, so prices cannot be edited from this list.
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

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;

import model.MaterialItem;
import es.dmoral.toasty.Toasty;
public class PriceSimpleAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Full list that every filter pass searches.
     */
    private final List items;
    Activity activity;
    View rowView;
    /**
     * Rows read from this list; it begins as the items reference and is swapped by publishResults.
     */
    private List displayedItems;
    private final IFDataChange listener;
    Context context;

    public PriceSimpleAdapter(List items, Activity activity, IFDataChange listener) {
        this.items = items;
        this.displayedItems = items; // Initialize displayedItems with the original items
        this.context = activity;
        this.activity = activity;
        this.listener = listener;

        // Hides the soft keyboard whenever the activity window gains focus.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }

    private boolean isValidPosition(Integer pos) {
        return items != null && pos != null && pos < items.size() && items.get(pos) != null;

    }

    /**
     * The base is purchasePrice, or cost when purchasePrice is "0" or empty. Price "80" with base
     * "50" shows profit 30 and 60.00 %. A non-numeric price leaves both views untouched.
     */
    private void bindProfit(MaterialItem item, SimpleHolder holder, String price) {
        double purchaseBase = (!item.purchasePrice.equals("0") && !item.purchasePrice.isEmpty()) ? PV.parseDoubleSafe(item.purchasePrice) : PV.parseDoubleSafe(item.cost);
        if (PV.isDouble(price)) {
            double profit = (Double.parseDouble(price) == 0) ? (purchaseBase) : (Double.parseDouble(price) - purchaseBase);
            holder.profitText.setText(String.format(activity.getString(R.string.profit), PV.formatDecimal(profit, 2)));

            // Zero profit or zero price gives 0 %, and a cost string of "0" gives exactly 100 %;
            // otherwise the result is profit divided by the base, times 100.
            double profitPercent = (profit == 0 || Double.parseDouble(price) == 0) ? 0 :
                    (item.cost.equals("0") ? 100 : ((profit / purchaseBase) * 100));
            holder.profitPercentText.setText(String.format("%s %%", String.format(activity.getString(R.string.p_percent_pro), PV.formatDecimal(profitPercent, 2))));
        }

    }

    /**
     * Binds the item at this position in displayedItems; the labels come from string resources
     * rather than literals.
     */
    public void bindItem(SimpleHolder holder, int position) {
        MaterialItem item = (MaterialItem) displayedItems.get(position);
        if (!isValidPosition(position)) {
            Toasty.error(context, context.getResources().getString(R.string.wrong_material_err), Toast.LENGTH_SHORT).show();

            return;
        }

        String name = item.name;
        if (item.englishName != null) {
            boolean showSecond = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, true);
            // The English name is put first only when it is non-empty and showSecondPrice (default
            // true) is enabled.
            if (!item.englishName.isEmpty() && showSecond) name = item.englishName + " - " + item.name;
        }
        String nameText = name + " ( " + item.currency + " )";
        holder.nameText.setText(nameText);
        holder.unitNameText.setText(String.format("%s-", item.unitName));
        // INVISIBLE keeps the unit's space in the row even when there is no unit name.
        holder.unitNameText.setVisibility(item.unitName.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        // Prices are parsed and money-formatted here, where the detail adapter uses grouped
        // two-decimal formatting.
        holder.priceText.setText(PV.formatMoneyParsed(item.price1));
        holder.costText.setText(PV.formatMoneyParsed(item.purchasePrice));

        holder.lastBuyText.setText(String.format(activity.getString(R.string.last_buy), PV.formatMoneyString(item.cost)));
        bindProfit(item, holder, item.price1);


    }

    @Override
    public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // rowView is overwritten with each newly inflated row.
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.price_item_details_simple, parent, false);
        return new SimpleHolder(rowView);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Converts Arabic-Indic digits to Latin so typed barcodes compare against
                // Latin-digit values.
                String filterString = PV.arabicDigitsToLatin(charSequence.toString());
                List result;
                if (filterString.isEmpty()) {
                    // With an empty query the full list reference itself becomes the shown list.
                    result = items; // No filter, show all items
                } else {
                    List<MaterialItem> filteredList = new ArrayList<>();
                    for (MaterialItem item : (List<MaterialItem>) items) {
                        // Names and English names match as case-insensitive substrings. Barcodes
                        // must equal the lowercased query exactly, and empty barcodes are ignored.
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
                // Swaps the shown list on the UI thread and redraws every row.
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
        bindItem((SimpleHolder) myViewHolder, position);
    }

    /**
     * Looks up the row's views once when the row is inflated; container is found but never given a
     * listener in this adapter.
     */
    public class SimpleHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        TextView priceText, costText;
        public TextView unitNameText;
        public TextView lastBuyText;
        public TextView profitText;
        public TextView profitPercentText;
        public LinearLayout container;

        public SimpleHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.mtn);
            priceText = itemView.findViewById(R.id.price_lbl);
            costText = itemView.findViewById(R.id.cost);

            unitNameText = itemView.findViewById(R.id.unit_name);
            lastBuyText = itemView.findViewById(R.id.last_buy);
            profitText = itemView.findViewById(R.id.ProfitText);
            profitPercentText = itemView.findViewById(R.id.profit_percent);


            container = itemView.findViewById(R.id.L);
        }
    }
}
