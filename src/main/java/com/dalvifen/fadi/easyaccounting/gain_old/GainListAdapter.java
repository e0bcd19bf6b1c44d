/*
 * Displays gain rows (name, gain and cost) in a RecyclerView, with text filtering and a click
 * action chosen by the mode string. The constructor stores the full list in the static items field
 * and shows it through visibleItems. getFilter later replaces visibleItems with a matching subset
 * drawn from items and redraws. onCreateViewHolder inflates each row and keeps it in the view
 * field, which bindItem and the "bell" click path read, so a row must be created before any bind.
 * A click opens a bill, a material flow search or an account statement, handing the selection over
 * through TempStore.
 */
package com.dalvifen.fadi.easyaccounting.gain_old;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.gain.GainRow;
import com.dalvifen.fadi.easyaccounting.mat_flow_search;
import com.dalvifen.fadi.easyaccounting.statments.statment_search;

import java.util.ArrayList;
import java.util.List;

import model.Account;
import model.Material;

import es.dmoral.toasty.Toasty;
public class GainListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Static, so every adapter instance shares one full list; each constructor call replaces it,
     * and every filter searches whatever list was stored last.
     */
    private static List items;
    View view;
    Context context;
    String mode;
    /**
     * The list actually shown and counted. It starts as the same list object as items and is
     * swapped out by the filter results.
     */
    public List visibleItems;

    public class RowViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView costText;
        public TextView gainText;
        public ImageView indicator;
        public LinearLayout rowLayout;

        public RowViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.row_gain_text);
            this.costText = itemView.findViewById(R.id.row_gain_cost);
            this.gainText = itemView.findViewById(R.id.row_gain_price);
            this.indicator = itemView.findViewById(R.id.row_gain_indicator);
            this.rowLayout = itemView.findViewById(R.id.row_gain_layout);
        }
    }

    public GainListAdapter(List items, Context context, String mode) {
        GainListAdapter.items = items;
        this.visibleItems = items;
        this.context = context;
        this.mode = mode;
    }

    /**
     * Rejects a null list, a null position, an index at or past the end, and a null row at that
     * index.
     */
    private boolean isValidIndex(Integer pos) {
        return visibleItems != null && pos != null && pos < visibleItems.size() && visibleItems.get(pos) != null;
    }

    /**
     * Fills one row from visibleItems. On an invalid position it shows a short error toast and
     * leaves the holder's previous content in place.
     */
    public void bindItem(RowViewHolder holder, int position) {
        if (!isValidIndex(position)) {
            String errorMessage = context.getResources().getString(R.string.error);
            Toasty.normal(context, errorMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        GainRow row = (GainRow) visibleItems.get(position);
        holder.titleText.setText(row.name);
        holder.gainText.setText(PV.formatDecimal(row.gain, PV.decimalPlaces));
        holder.costText.setText(String.format(context.getString(R.string.mcost), PV.formatDecimal(row.cost, PV.decimalPlaces)));

        // Account rows hide the cost text but keep its space, because INVISIBLE views still take
        // part in layout.
        if (mode.equals("account")) {
            holder.costText.setVisibility(View.INVISIBLE);
        } else {
            holder.costText.setVisibility(View.VISIBLE);
        }

        // A negative gain is shown in red, and zero or above in green; for example -2.5 is red and
        // 0 is green.
        if (row.gain < 0) {

            holder.indicator.setBackground(view.getResources().getDrawable(R.drawable.gain_indicator_shape_red));
            holder.gainText.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.gainText.setTextColor(context.getResources().getColor(R.color.green));
            holder.indicator.setBackground(view.getResources().getDrawable(R.drawable.gain_indicator_shape_green));
        }

        // The listener captures this row, so a click acts on the row that was bound at that
        // moment.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (mode) {
                    case "bell":

                        // Uses the context of the most recently inflated row view, not the
                        // adapter's context field.
                        Intent i = new Intent(GainListAdapter.this.view.getContext(), BillMain.class);
                        i.putExtra("bell_ID", row.id.toString());
                        // The TempStore values are stored before startActivity, so they are in
                        // place when BillMain starts.
                        TempStore.put(1,"isCall");
                        TempStore.put("1", "defualtAccount");
                        GainListAdapter.this.view.getContext().startActivity(i);
                        break;
                    case "mat":

                        // The material and account are passed through TempStore keys, not as
                        // intent extras. The started intents carry no extras.
                        Material thisMat = new Material(context);
                        thisMat.id = row.id;
                        thisMat.name = (row.name);

                        TempStore.put(thisMat, "getMat");
                        context.startActivity(new Intent(context, mat_flow_search.class));

                        break;
                    case "account":
                        Account account = new Account(context);
                        account.accountId = (row.id);
                        account.name = (row.name);

                        Intent intent = new Intent(context, statment_search.class);
                        TempStore.put(account, "tbl_account");
                        context.startActivity(intent);
                        break;

                }

            }
        });
    }

    /**
     * The inflated view is also kept in the view field for the drawable lookups in bindItem.
     */
    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manage_gain_row, parent, false);

        return new RowViewHolder(view);
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query goes through PV.normalizeSpaces first; if the result is empty, the
                // whole stored list is shown again.
                String charString = PV.normalizeSpaces(charSequence.toString());
                List result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List filteredList = new ArrayList<>();
                    for (GainRow row : (List<GainRow>) items) {
                        // Matches a case-insensitive substring of the name only. For example, the
                        // query "Ab" matches "Cabin", since "ab" is contained in "cabin".
                        if (row.name.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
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
                // Replaces the shown list and redraws every row; items itself is never changed
                // here.
                visibleItems = (ArrayList<GainRow>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() { return visibleItems.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RowViewHolder) holder, position);
    }


}
