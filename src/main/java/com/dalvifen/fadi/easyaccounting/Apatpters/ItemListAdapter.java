/*
 * Lists stock items in a RecyclerView and filters them by a text query. Each row shows name, unit,
 * quantity, last price, a quantity × price total and a stock status. allItems holds the full list
 * and filtered holds the rows shown; RecyclerView positions index filtered. The Filter builds a
 * new list, or returns allItems for an empty query, and publishResults swaps it into filtered and
 * rebinds.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.MatProfitFragment;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import java.util.ArrayList;
import java.util.List;

import model.ItemDao;
import es.dmoral.toasty.Toasty;
public class ItemListAdapter extends RecyclerView.Adapter implements Filterable  {
    private List allItems;
    public List filtered;
    View view;
    private final String searchQuery;
    Context context;
    /**
     * When false, low-stock and out-of-stock text stays hidden, but the status background still
     * changes color.
     */
    Boolean showStatus = true;

    Double total = 0.0;
    int lastIndex = 0;
    Activity activity;

    /**
     * showZero is stored as showStatus. filtered starts as allItems itself, so before any
     * filtering both fields refer to one list.
     */
    public ItemListAdapter(List itemList, Activity activity, Context context, String searchQuery, Boolean showZero) {
        // allItems belongs to this instance. filtered starts as that same list
        // object.
        this.allItems = itemList;
        this.filtered = this.allItems;
        this.showStatus = showZero;

        this.searchQuery = searchQuery;
        this.context = context;
        this.activity = activity;
    }


    @Override
    public ItemListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        view = LayoutInflater.from(parent.getContext()).inflate(2131558801, parent, false);

        return new ItemListAdapter.ItemViewHolder(view);


    }

    private boolean isValidIndex(Integer position) {
        return allItems != null && position != null
                && position < allItems.size()
                && allItems.get(position) != null;
    }

    /**
     * Status has three bands, used only when both values parse. qty ≤ 0 is out of stock. qty ≤
     * countAsk is low, for example qty 3 with countAsk 5. Anything higher, such as qty 6, clears
     * and hides the text. A non-numeric value on either side is treated as normal.
     */
    private void applyStatus(ItemViewHolder holder, ItemDao i) {
        if (PV.isDouble(i.qty) && PV.isDouble(i.countAsk)) {
            if (showStatus)
                holder.statusText.setVisibility(View.VISIBLE);
            double qty = Double.parseDouble(PV.normalizeNumberString(i.qty));
            double countAsk = Double.parseDouble(PV.normalizeNumberString(i.countAsk));
            if (qty <= 0.0) {
                holder.statusBackground
                        .setBackgroundResource(2131100738);
                holder.statusText.setText("المادة نفذت");
            } else if (qty <= countAsk) {
                holder.statusBackground
                        .setBackgroundResource(2131100711);
                holder.statusText.setText("قاربت المادة على النفاد");
            } else {
                holder.statusText.setText("");
                holder.statusText.setVisibility(View.GONE);
                holder.statusBackground.setBackgroundResource(2131100630);
            }
        } else {
            holder.statusText.setText("");
            holder.statusBackground.setBackgroundResource(2131100630);

            holder.statusText.setVisibility(View.GONE);

        }
    }

    /**
     * The shown name is "nameEng - name" when nameEng is non-empty and the showSecondPrice
     * preference, default true, is on; otherwise it is just name.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        if (!isValidIndex(position)) {
            String message = context.getResources().getString(2131952494);
            Toasty.error(context, message, Toast.LENGTH_SHORT).show();
            return;
        }

        ItemDao i = (ItemDao) filtered.get(position);
        String displayName = i.name;
        if (null != i.nameEng) {
            boolean showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, true);
            if (!i.nameEng.isEmpty() && showSecondPrice) {
                displayName = i.nameEng + " - " + i.name;
            }
        }
        holder.nameText.setText(displayName);
        holder.unitText.setText(i.unitName);

        holder.quantityText.setText(PV.formatMoneyString(i.qty));
        holder.priceText.setText(PV.formatMoneyString(i.lastPrice));

        String total = "";

        // Total is qty × lastPrice, so "2" and "1.5" give 3.0 before formatting. If either value
        // does not parse, the total stays an empty string.
        if (PV.isDouble(i.qty) && PV.isDouble(i.lastPrice))
            total = PV.formatMoney(Double.parseDouble(PV.normalizeNumberString(i.qty)) * Double.parseDouble(PV.normalizeNumberString(i.lastPrice)));

        holder.totalText.setText(total);

        applyStatus(holder, i);
        // Without ShowMatReports, no report listener is attached in this bind.
        if (RolePermissions
                .isAllowed(RoleNames.ShowMatReports))
            holder.reportButton.setOnClickListener(v -> MatProfitFragment.newInstance(i).show(((AppCompatActivity) activity)
                    .getSupportFragmentManager(), "a"));

    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering off the main thread and publishResults on it. The query's
        // Arabic digits become Latin digits first, so barcodes typed either way can match.
        return new Filter() {
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = PV.arabicDigitsToLatin(charSequence.toString());
                List result;
                // An empty query returns allItems itself, not a copy.
                if (charString.isEmpty()) {
                    result = allItems;
                } else {
                    List filteredList = new ArrayList<>();
                    // Each row is checked against its name, its three barcodes and its English
                    // name, and is added once even if several match.
                    for (ItemDao row : (List<ItemDao>) allItems) {

                        // The name match is a case-insensitive substring match. Barcodes must
                        // equal the lowercased query exactly. nameEng is matched the same way as the
                        // name. The barcodes and nameEng must not be null.
                        if (row.name.toLowerCase().contains(charString.toLowerCase())
                                || (!row.u1Barcode.isEmpty() && row.u1Barcode.equals(charString.toLowerCase()))
                                || (!row.u2Barcode.isEmpty() && row.u2Barcode.equals(charString.toLowerCase()))
                                || (!row.u3Barcode.isEmpty() && row.u3Barcode.equals(charString.toLowerCase()))
                                || (!row.nameEng.isEmpty() && row.nameEng.toLowerCase().contains(charString.toLowerCase()))
                        ) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }


            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result is cast to ArrayList, so allItems, returned for an empty query, must
                // also be an ArrayList.
                filtered = (ArrayList<ItemDao>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


        this.bindItem(((ItemViewHolder) holder), position);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered rows, which is what the RecyclerView shows.
        return this.filtered.size();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;
        public TextView nameText;
        public TextView unitText;
        public TextView quantityText;
        public TextView priceText;
        public TextView totalText;
        public LinearLayout statusBackground;
        public LinearLayout reportButton;
        public TextView statusText;

        /**
         * Finds each view once per inflated row, so binds reuse these references.
         */
        public ItemViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(2131363925);
            this.totalText = (TextView) view.findViewById(2131363950);
            this.quantityText = (TextView) view.findViewById(2131363477);
            this.priceText = (TextView) view.findViewById(2131363081);
            this.unitText = (TextView) view.findViewById(2131363928);
            this.statusBackground = (LinearLayout) view.findViewById(2131362913);
            this.statusText = (TextView) view.findViewById(2131361813);
            this.rowLayout = (LinearLayout) view.findViewById(2131362676);
            reportButton = (LinearLayout) view.findViewById(2131362090);

        }
    }


}
