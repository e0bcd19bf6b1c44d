/*
 * Shows a list of gain rows in a RecyclerView and lets the user filter and open them. Each row
 * shows a name, a gain amount coloured by its sign, and a cost sub-line. The adapter keeps the
 * full list in items and the rows on screen in displayList. Both start as the same list, the
 * filter replaces displayList, and getItemCount and bind read from it. Tapping a row builds an
 * Account, a Material or a bill id from the row, depending on type, and opens the matching screen
 * or dialog.
 */
package com.dalvifen.fadi.easyaccounting.gain;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.mat_flow_search;
import com.dalvifen.fadi.easyaccounting.statments.statment_search;

import java.util.ArrayList;
import java.util.List;

import model.Account;
import model.Material;

import es.dmoral.toasty.Toasty;
public class GainAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Each adapter's own full list, used for validation and filtering.
     */
    private List items;
    /**
     * Rows currently on screen. This starts as the same reference as items and is swapped for a
     * new list each time the filter publishes.
     */
    public List displayList;

    Context context;
    /**
     * Read only for "mat" rows, where it chooses between the profit dialog and the material flow
     * screen. It is unboxed there, so it must be non-null for that type.
     */
    Boolean profitMode;

    /**
     * Chooses the sub-line visibility and the click target: "account", "mat" or "bell". Both
     * equals and the string switch dereference it, so it must be non-null. Any other value gives
     * rows whose click does nothing.
     */
    String type;
    /**
     * The last row view inflated by onCreateViewHolder. bind takes drawables from it and the bell
     * launch uses its context, so bind relies on at least one holder having been created first.
     */
    View rootView;

    /**
     * Caches the five child views of gain_row once, so binding only sets their text, colour and
     * listeners.
     */
    public class GainViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView subText;
        public TextView amountText;
        public ImageView iconView;
        public LinearLayout rowLayout;

        public GainViewHolder(View itemView) {
            super(itemView);

            nameText    = (TextView) itemView.findViewById(R.id.txtName);
            subText     = (TextView) itemView.findViewById(R.id.txtSub);
            amountText  = (TextView) itemView.findViewById(R.id.txtAmount);
            iconView    = (ImageView) itemView.findViewById(R.id.imgIcon);
            rowLayout   = (LinearLayout) itemView.findViewById(R.id.lnr);
        }
    }

    public GainAdapter(List items, Context ctx, String type, Boolean profitMode) {
        this.items       = items;
        this.displayList = items;
        this.context     = ctx;
        this.type        = type;
        this.profitMode  = profitMode;
    }

    /**
     * Checks against the full items list rather than displayList. The int position is autoboxed on
     * the way in, so from bind pos is never null.
     */
    private boolean isValidPosition(Integer pos) {
        return items != null && pos != null && pos < items.size() && items.get(pos) != null;
    }

    public void bind(GainViewHolder vh, int i) {

        // On a rejected position the holder keeps whatever it showed before, and only an error
        // toast appears.
        if (!isValidPosition(i)) {
            String err = context.getResources().getString(R.string.loading_error);
            Toasty.error(context, err, Toast.LENGTH_SHORT).show();
            return;
        }

        GainRow row = (GainRow) this.displayList.get(i);

        vh.nameText.setText(row.name);

        vh.amountText.setText(PV.formatGroupedDecimal(row.gain, PV.decimalPlaces));
        // The cost is formatted like the amount and then inserted into the R.string.allowed
        // template.
        vh.subText.setText(String.format(context.getString(R.string.allowed),PV.formatGroupedDecimal(row.cost, PV.decimalPlaces)));

        // INVISIBLE rather than GONE keeps the sub-line's space, so account rows keep the same
        // height as the others.
        if (type.equals("account"))
        {
            vh.subText.setVisibility(View.INVISIBLE);
        }
        else
        {
            vh.subText.setVisibility(View.VISIBLE);
        }

        // Zero counts as a gain: a row with gain 0 gets the positive circle and the g_color text.
        if (row.gain < 0) {
            vh.iconView.setBackground(rootView.getResources().getDrawable(R.mipmap.circle_negative));
            vh.amountText.setTextColor(context.getResources().getColor(R.color.neg));
        } else {
            vh.amountText.setTextColor(context.getResources().getColor(R.color.g_color));
            vh.iconView.setBackground(rootView.getResources().getDrawable(R.mipmap.circle_positive));
        }

        // A fresh listener is attached on every bind and captures this row, so a recycled view
        // never opens the previous row.
        vh.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets get their data through TempStore entries stored before
                // `startActivity`, not through intent extras, except "bell_ID".
                switch (type) {
                    case "account": {
                        Account acc = new Account(context);
                        acc.accountId = row.id;
                        acc.name = row.name;
                        Intent intent = new Intent(context, statment_search.class);
                        TempStore.put(acc, "tbl_account");
                        context.startActivity(intent);
                        break;
                    }
                    case "mat": {
                        if (profitMode) {
                            MatProfitTotalDialog dialog = new MatProfitTotalDialog(row.id, true);
                            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "a");
                        } else {
                            Material m = new Material(context);
                            m.id = row.id;
                            m.name = row.name;
                            TempStore.put(m, "getMat");
                            context.startActivity(new Intent(context, mat_flow_search.class));
                        }
                        break;
                    }
                    // Only this branch passes data as an intent extra, the row id as a string. It
                    // also stores the two TempStore flags that BillMain reads.
                    case "bell": {
                        Intent intent = new Intent(rootView.getContext(), BillMain.class);
                        intent.putExtra("bell_ID", row.id.toString());
                        TempStore.put(1, "isCall");
                        TempStore.put("1", "defualtAccount");
                        rootView.getContext().startActivity(intent);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public GainViewHolder onCreateViewHolder(ViewGroup vg, int i) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        rootView = LayoutInflater.from(vg.getContext()).inflate(R.layout.gain_row, vg, false);
        return new GainViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((GainViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.displayList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Arabic-Indic digits are converted to Latin before matching, so typed digits in
                // either script match names stored with Latin digits.
                String str = PV.arabicDigitsToLatin(constraint.toString());
                List result;
                // An empty query restores the full list, which is how clearing the search box
                // brings every row back.
                if (str.isEmpty()) {
                    result = items;
                } else {
                    List filtered = new ArrayList();
                    for (Object obj : items) {
                        GainRow row = (GainRow) obj;
                        // The match is a case-insensitive substring test. For example, "AB"
                        // matches "Cable" because "cable" contains "ab".
                        if (row.name.toLowerCase().contains(str.toLowerCase())) {
                            filtered.add(row);
                        }
                    }
                    result = filtered;
                }
                FilterResults results = new FilterResults();
                results.values = result;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the visible list and redraws all rows, since the filtered list has no
                // per-item change information.
                displayList = (ArrayList) results.values;
                GainAdapter.this.notifyDataSetChanged();
            }
        };
    }
}
