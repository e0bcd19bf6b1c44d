/*
 * Shows material report lines with quantity and value totals, and filters them by name. items
 * keeps the full list and filteredItems the shown subset; getFilter replaces filteredItems and
 * redraws. For report type 1 a tap loads the material and puts it, the dates and an SQL where
 * clause into TempStore, then opens matevent2. Other types open TotalBillsParent with the id,
 * dates and type. Amount fields are hidden when the role lacks ShowMatReports.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.dailyMovement.TotalBillsParent;
import com.dalvifen.fadi.easyaccounting.matevent.matevent2;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import java.util.ArrayList;
import java.util.List;

import model.MatItem;
import model.Material;

public class MatReportAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * The full, unfiltered list of this adapter.
     */
    private List items;
    /**
     * Starts as the same list object as items. getItemCount and bindItem read this one.
     */
    public List filteredItems;
    View currentView;
    Boolean showFlag = true;
    Context context;
    /**
     * Compared with int literals by unboxing, so it must be non-null.
     */
    private Integer reportType;
    private final String fromDate;
    private final String toDate;

    public MatReportAdapter(List items2, Context context, Integer reportType, String fromDate, String toDate) {
        items = items2;
        filteredItems = items2;
        this.reportType = reportType;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.context = context;
    }

    /**
     * Checks against the full list. Filtered results are drawn from items and are never longer, so
     * any position valid for filteredItems is in range here.
     */
    private boolean isValidPosition(Integer position) {
        int count = items != null ? items.size() : 0;
        return items != null
                && position != null
                && position < count
                && items.get(position) != null;
    }

    /**
     * Loads the Material by matId and stores it with the dates and fixed settings. The where
     * clause is SQL text built from matId and the two dates. For matId 7 it begins "where
     * tbitem.Mat =7" and limits tbell.Date to between fromDate and toDate.
     */
    private void openMatDetail(MatItem item) {
        Intent intent = new Intent(context, matevent2.class);
        com.dalvifen.fadi.easyaccounting.TempStore.put("u0", "UnitType");
        Material mat = new Material(context);
        com.dalvifen.fadi.easyaccounting.TempStore.put(mat.loadMaterial(item.matId), "Mat");
        com.dalvifen.fadi.easyaccounting.TempStore.put(fromDate, "from_date");
        com.dalvifen.fadi.easyaccounting.TempStore.put(toDate, "to_date");
        com.dalvifen.fadi.easyaccounting.TempStore.put(3, "checkedSize");
        String s = " where tbitem.Mat  =" + item.matId.toString() + "  AND (tbell.Date between '" + fromDate + "' AND '" + toDate + "')";
        com.dalvifen.fadi.easyaccounting.TempStore.put(s, "where");
        com.dalvifen.fadi.easyaccounting.TempStore.put("one", "cur_type");
        com.dalvifen.fadi.easyaccounting.TempStore.put(PV.defaultCode, "cur");
        context.startActivity(intent);
    }

    public void bindItem(final MatReportHolder holder, int position) {
        if (!isValidPosition(position)) {
            // An invalid position returns with no toast, leaving the recycled holder as it was.
            return;
        }

        final MatItem item = ((MatItem) filteredItems.get(position));
        holder.titleText.setText(item.name);
        holder.gainText.setText(PV.formatMoneyParsed(item.gain));
        holder.sumInText.setText(PV.formatMoneyParsed(item.sumIn));
        holder.sumInValueText.setText(PV.formatMoneyParsed(item.sumInValue));
        holder.sumOutText.setText(PV.formatMoneyParsed(item.sumOut));
        holder.sumOutValueText.setText(PV.formatMoneyParsed(item.sumOutValue));

        // Types 1, 2 and 3 give a green, lime or yellow title, and type 3 hides profitLabel. Any other
        // value leaves the colours the recycled holder already had.
        if (reportType == 1) {
            holder.titleText.setBackgroundResource(R.color.green);
            holder.profitLabel.setTextColor(context.getResources().getColor(R.color.green));
            holder.profitLabel.setVisibility(View.VISIBLE);
        } else if (reportType == 2) {
            holder.titleText.setBackgroundResource(R.color.lime);
            holder.profitLabel.setTextColor(context.getResources().getColor(R.color.lime));
            holder.profitLabel.setVisibility(View.VISIBLE);

        } else if (reportType == 3) {
            holder.profitLabel.setVisibility(View.INVISIBLE);
            holder.titleText.setBackgroundResource(R.color.yellow);
            holder.profitLabel.setTextColor(context.getResources().getColor(R.color.yellow));
        }

        // The listener captures this bind's item, so a tap acts on the row as it was bound.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportType == 1) {
                    //we will open mat_evemt page
                    {
                        openMatDetail(item);
                    }
                } else {
                    // These key names ("date_from", "date_to") differ from the "from_date" and
                    // "to_date" used in openMatDetail.
                    Intent intent = new Intent(context, TotalBillsParent.class);
                    com.dalvifen.fadi.easyaccounting.TempStore.put(item.matId, "id");
                    com.dalvifen.fadi.easyaccounting.TempStore.put(fromDate, "date_from");
                    com.dalvifen.fadi.easyaccounting.TempStore.put(reportType, "reportType");
                    com.dalvifen.fadi.easyaccounting.TempStore.put(toDate, "date_to");
                    context.startActivity(intent);
                }
            }
        });
        // Without ShowMatReports the amount fields (gainText, sumInValueText, sumOutValueText)
        // are hidden, while the quantity fields stay visible.
        if (!RolePermissions.isAllowed(RoleNames.ShowMatReports)) {
            holder.gainText.setVisibility(View.INVISIBLE);
            holder.sumInValueText.setVisibility(View.INVISIBLE);
            holder.sumOutValueText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public MatReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trade_item, parent, false);

        return new MatReportHolder(currentView);
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call. performFiltering runs off the UI thread, and
        // publishResults runs on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence filterWord) {
                // The query passes through PV.arabicDigitsToLatin first. It is then matched as a
                // lower-cased substring of each lower-cased name, so "ab" matches "Cable".
                String charString = PV.arabicDigitsToLatin(filterWord.toString());

                List result;
                if (charString.isEmpty()) {
                    // An empty query yields the full list itself, not a copy.
                    result = items;
                } else {
                    List<MatItem> filteredList = new ArrayList<>();
                    for (MatItem row : (List<MatItem>) items) {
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
            protected void publishResults(CharSequence filterWord, FilterResults results) {
                // Swaps in the result and redraws every row.
                filteredItems = (ArrayList<MatItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder table, int i) {
        bindItem(((MatReportHolder) table), i);
    }


    /**
     * Maps layout2_text1 to sumOutValueText, layout2_text2 to sumInValueText, layout3_text1 to
     * sumOutText, layout3_text2 to sumInText, text1 to titleText, text3 to gainText and text4 to
     * profitLabel.
     */
    public class MatReportHolder extends RecyclerView.ViewHolder {


        private final CardView card;
        private final TextView text2;
        private final TextView sumInValueText;
        private final TextView sumOutValueText;
        private final TextView text5;
        private final TextView sumOutText;
        private final TextView sumInText;
        private final TextView gainText;
        private final TextView profitLabel;
        private final TextView titleText;
        private final LinearLayout layout1;
        private final LinearLayout layout2;
        private final LinearLayout layout3;


        public MatReportHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            titleText = view.findViewById(R.id.text1);
            layout1 = view.findViewById(R.id.layout1);
            text2 = view.findViewById(R.id.text2);
            layout2 = view.findViewById(R.id.layout2);
            sumOutValueText = view.findViewById(R.id.layout2_text1);
            sumInValueText = view.findViewById(R.id.layout2_text2);
            text5 = view.findViewById(R.id.text5);
            layout3 = view.findViewById(R.id.layout3);
            sumOutText = view.findViewById(R.id.layout3_text1);
            sumInText = view.findViewById(R.id.layout3_text2);
            gainText = view.findViewById(R.id.text3);
            profitLabel = view.findViewById(R.id.text4);

        }


    }
}
