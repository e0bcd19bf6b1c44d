/*
 * Lists currency pairs (CurrencyOper) with an editable rate, showing curName and curNameOrg in the
 * two labels. The rowCount field records the pair's direction: with 1, curName comes first, and
 * the swap button toggles it between 1 and 2, swapping the labels and clearing the rate. A long
 * press on the first label replaces the typed rate with its reciprocal. The adapter writes nothing
 * back to the items except rowCount.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.List;

import model.CurrencyOper;

import es.dmoral.toasty.Toasty;
public class ExchangeRateAdapter extends RecyclerView.Adapter<ExchangeRateAdapter.RateViewHolder> {

    Context context;
    /**
     * Each instance holds its own list.
     */
    private List items;
    /**
     * The most recently inflated row view.
     */
    View inflatedView;
    /**
     * Reciprocal of the rate of the last bound row whose rowCount is 1, starting at 0.0; an oper
     * of "4" gives 0.25.
     */
    Double inverseRate =0.0;

    public ExchangeRateAdapter(List<CurrencyOper> in_items, Activity activity, Context cc) {
        this.items = in_items;
        this.context = cc;

        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private boolean isValidIndex(Integer Position) {
        return items != null && Position!= null  && Position < items.size() && items.get(Position) != null ;
    }

    /**
     * Casts without a bounds check, so an index outside the list throws.
     */
    public CurrencyOper getItem(int position) {
        return (CurrencyOper) items.get(position);
    }

    public void bindItem(final ExchangeRateAdapter.RateViewHolder holder, final int position) {
        // An invalid position shows a short "no items" toast and leaves the row unbound.
        if (!isValidIndex(position)) {
            String message = context.getResources().getString(R.string.no_items);
            Toasty.normal(context,
                   message,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        final CurrencyOper item = (CurrencyOper) items.get(position);
        holder.buyText.setText(String.valueOf(item.curName));
        holder.sellText.setText(String.valueOf(item.curNameOrg));
        // Only rows in the first direction update inverseRate; oper must then parse as a number or
        // parseDouble throws.
        if (item.rowCount == 1){


            inverseRate = 1/ Double.parseDouble(PV.normalizeNumberString(item.oper));

        }


        // The field is refilled from oper on every bind, so typed edits are replaced when the row
        // rebinds.
        holder.rateEdit.setText(item.oper);

        holder.buyText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Inverts whatever is currently typed, so 4 becomes 0.25, and leaves non-numeric
                // text alone; returning false lets normal long-click handling continue.
                String s = holder.rateEdit.getText().toString();
                if (PV.isDouble(s)) {
                    double d = 1 / PV.parseDoubleSafe(s);
                    holder.rateEdit.setText(String.valueOf(d));
                }
                return false;
            }
        });
        // A new listener is set on each bind and captures the current item and position.
        holder.swapButton.setOnClickListener(makeToggleListener(holder, item, position));

    }

    @NonNull
    @Override
    public ExchangeRateAdapter.RateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        inflatedView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layer_exchangerate, parent, false);

        return new ExchangeRateAdapter.RateViewHolder(inflatedView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ExchangeRateAdapter.RateViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Holds the rate field, the two labels and the swap button of one layer_exchangerate row.
     */
    public class RateViewHolder extends RecyclerView.ViewHolder {
        public EditText rateEdit;
        public TextView buyText;
        public TextView sellText;
        public ImageButton swapButton;
        public RateViewHolder(View itemView) {
            super(itemView);
            rateEdit = itemView.findViewById(R.id.rate_edit);
            buyText = itemView.findViewById(R.id.buy_text);
            sellText = itemView.findViewById(R.id.sell_text);
            swapButton = itemView.findViewById(R.id.swap_button);
        }
    }

    /**
     * The branch is chosen by the captured item's rowCount, and the new value is written to the
     * list element at position. Swapping from 1 sets it to 2 and puts curNameOrg in buyText, and
     * swapping back restores the original order.
     */
    private View.OnClickListener makeToggleListener(RateViewHolder holder, CurrencyOper item, Integer position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.rateEdit.setText("");
                if (item.rowCount  == 1) {
                    CurrencyOper u = (CurrencyOper) items.get( position);

                    u.rowCount=2;
                    holder.buyText.setText(String.valueOf(item.curNameOrg));
                    holder.sellText.setText(String.valueOf(item.curName));
                } else {
                    CurrencyOper u = (CurrencyOper) items.get( position);

                    u.rowCount=1;
                    holder.buyText.setText(String.valueOf(item.curName));
                    holder.sellText.setText(String.valueOf(item.curNameOrg));
                }
            }
        };
    }
}
