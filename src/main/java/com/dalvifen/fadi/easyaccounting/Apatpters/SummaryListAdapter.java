/*
 * Shows one RecyclerView row per BellItemRecord with its material name, unit, quantity and gain
 * totals. Per-unit figures are worked out at bind time, cost over quantity in one view and gain
 * over quantity in another, and every number is formatted by PV to PV.decimalPlaces. An invalid
 * position shows a toast and leaves the row as it was. The constructor sets the given Activity's
 * window to keep the soft keyboard hidden.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.List;

import model.BellItemRecord;

import es.dmoral.toasty.Toasty;
public class SummaryListAdapter extends RecyclerView.Adapter {

    /**
     * Each adapter instance keeps its own list, so a new adapter does not change what older
     * ones read.
     */
    private List summaries;
    /**
     * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View inflatedView;
    Context context;
    public SummaryListAdapter(List summaries, Activity a, Context c){
        this.summaries = summaries;
        this.context = c;
        // The window hides the soft keyboard whenever it gains focus while this list is shown.
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Passes only for an existing list, an index below its size and a non-null entry there.
     */
    private boolean isValidPosition(Integer position) {
        return summaries != null && position != null &&
                position < summaries.size() && summaries.get(position) != null;
    }
    public void bindSummary(final SummaryViewHolder holder, final int position) {
        // A failed check only toasts, so a reused row keeps the values it showed before.
        if (!isValidPosition(position)) {
            // Handle invalid position
            String msg = context.getResources().getString(R.string.check_data_src);
            Toasty.normal(context,msg, Toast.LENGTH_SHORT).show();
            return;
        }

        BellItemRecord sum = (BellItemRecord) summaries.get(position);

        // Example: cost 100 and quantity 4 show 25 here, and a gain of 20 over the same quantity
        // shows 5 in averageText.
        holder.valueText.setText(PV.formatGroupedDecimal(sum.cost /sum.quantity, PV.decimalPlaces));
        holder.titleText.setText(sum.matName);
        holder.descriptionText.setText(sum.unit);
        holder.averageText.setText(PV.formatGroupedDecimal(sum.gain / sum.quantity, PV.decimalPlaces));
        holder.quantityText.setText(PV.formatGroupedDecimal(sum.quantity, PV.decimalPlaces));
        holder.totalText.setText(PV.formatGroupedDecimal(sum.gain, PV.decimalPlaces));
    }
    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.summary_list, parent, false);
        return new SummaryViewHolder(inflatedView);
    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder{
        public TextView descriptionText;
        public TextView titleText;
        public TextView totalText;
        public TextView quantityText;
        public TextView averageText;
        public TextView valueText;

        public SummaryViewHolder(View v) {
            super(v);
            descriptionText =v.findViewById(R.id.description_text);
            titleText = v.findViewById(R.id.title_text);
            totalText = v.findViewById(R.id.total_text);
            quantityText = v.findViewById(R.id.txt_avail);
            averageText = v.findViewById(R.id.avg_text);
            valueText = v.findViewById(R.id.value_text);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder d2, int pos) {
        // The cast holds because onCreateViewHolder only ever creates SummaryViewHolder instances.
        SummaryViewHolder dataWrapper =(SummaryViewHolder) d2;
        bindSummary(dataWrapper,pos);
    }
}
