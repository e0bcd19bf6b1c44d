/*
 * Shows bills (BellItem2) in a RecyclerView. Each row shows the account, the type and number, the
 * amount with its currency, the unit price with its unit name, the date and a stock-effect status
 * button. Rows are styled either by alternating stripes or by a color bar per bill type, and
 * tapping a row opens BillMain for that bill after putting values into TempStore. When running
 * totals are on, bindItem works out each row's running value on its first bind and writes it back
 * into the bill so later binds reuse it. That carried balance lives in runningTotal and
 * runningBalances across calls, so the order in which rows are first bound shapes the totals.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;

import java.util.ArrayList;
import java.util.List;

import model.BellItem2;

import es.dmoral.toasty.Toasty;
public class BillsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private List items;
    View itemView;

    /**
     * Whether running totals are computed and shown; false blanks the running-total text of every
     * bound row.
     */
    boolean runningTotals;
    /**
     * Grows by one carry value each time a row's running amount is first computed; the entry at
     * position - 1 is read when a later row is computed.
     */
    List runningBalances = new ArrayList<>();

    /**
     * Balance carried between binds; it starts at the runningBal passed in and is replaced by each
     * newly computed row amount.
     */
    private Double runningTotal ;
    /**
     * True shows the per-type color bar; false hides it and uses alternating stripe backgrounds
     * instead.
     */
    private Boolean colorMode = false;

    public BillsAdapter(List<BellItem2> in_items, Activity activity, Context cc , Boolean showRunningTotals, Double runningBal, Boolean coloredBills) {
        this.items = in_items;
        this.context = cc;
        this.runningTotals =showRunningTotals;
        // Keeps the soft keyboard hidden while the host window shows this list.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.runningTotal =runningBal;
        this.colorMode =coloredBills;
    }

    /**
     * True only for a non-null position inside the list whose element is not null.
     */
    private boolean isValidIndex(Integer Position) {
        return items != null && Position!= null  && Position < items.size() && items.get(Position) != null ;
    }

    public void bindItem(final BillViewHolder holder, final int position) {

        // An invalid position shows a short "no items" toast and leaves the row unbound.
        if (!isValidIndex(position)) {
            String message = context.getResources().getString(R.string.no_items);
            Toasty.normal(context,
                   message,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        final BellItem2 un = (BellItem2) items.get(position);

        holder.nameText.setText(un.accountName);
        holder.titleText.setText( un.typeName + " " + un.num1);
        holder.amountText.setText(PV.formatMoneyParsed( un.price) + " " + un.curName);
        // unitPrice is normalized before parsing, so it must hold a number or parseDouble throws
        // and the bind stops here.
        holder.balanceText.setText( PV.formatAmount(Double.parseDouble(PV.normalizeNumberString(un.unitPrice)))
                 + " " +  un.unitName);

        holder.nameText.setText(un.accountName);
        holder.dateText.setText(un.date);

        holder.colorBar.setVisibility(colorMode ? View.VISIBLE : View.GONE);

        // Without color mode, stripes alternate by position: even rows get layer_stripe and odd
        // rows get layer_stripe_evn.
        if (!colorMode) {
            if (position % 2 == 0) {
                holder.stripeLayout.setBackgroundResource(R.drawable.layer_stripe);
            } else {
                holder.stripeLayout.setBackgroundResource(R.drawable.layer_stripe_evn);
            }
        } else {
            holder.colorBar.setBackgroundColor( context.getResources().getColor( PV.typeColor(un.bellType)));
        }

        // A storeEffect of "1" shows the checked status shape; any other value shows the plain
        // round shape.
        if (un.storeEffect.equals("1")) {
            holder.statusButton.setBackground(ContextCompat.getDrawable(context, R.drawable.layer_checkbox_checked));
        } else {
            holder.statusButton.setBackground(ContextCompat.getDrawable(context, R.drawable.layer_shapes_round));
        }

        // The listener captures this row's bill, so a click opens the bill bound at that moment;
        // it takes its context from itemView, the last row view inflated.
        holder.billLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(itemView.getContext(), BillMain.class);
                intent.putExtra("bell_ID", un.bellId);
                TempStore.put(1 , "isCall");
                TempStore.put("1" , "defualtAccount");
                    itemView.getContext().startActivity(intent);

            }
        });

        if (runningTotals) {
            // carryValue is storeEffect times unitPrice, negated: a storeEffect of 1 and a
            // unitPrice of 250 give -250.
            double carryValue = (Double.parseDouble(PV.normalizeNumberString(un.storeEffect)) *
                    Double.parseDouble(PV.normalizeNumberString(un.unitPrice)))
                    * -1;

            // A row is computed only once. An amount of 0 with flag false marks it as not done
            // yet, and flag is set inside so a rebind skips this block.
            if (position != 0  &&  ((BellItem2) items.get(position)).amount.doubleValue() == 0
                                        && !((BellItem2) items.get(position)).flag) {

                // The row amount is the previous runningBalances entry plus the carried total. For
                // example, a previous carry of -250 and a runningTotal of 1000 give 750, which
                // then becomes the new runningTotal.
                un.amount =( (double) runningBalances.get(position - 1) + runningTotal);
                runningTotal =( un.amount);
                un.flag =true;

                runningBalances.add(carryValue);
                // Writes the bill back into the list so later binds and the click handler see its
                // amount and flag.
                items.set(position, un);

            } else if  (position == 0  &&  ((BellItem2) items.get(position)).amount.doubleValue() == 0
                    && !((BellItem2) items.get(position)).flag) {

                // The first row takes the starting balance unchanged and records its own carry for
                // the next row.
                un.amount =  runningTotal;
                un.flag = true;
                runningBalances.add(carryValue);

            }

        } else {
            holder.runningText.setText("");
        }
        // Shows the stored amount whenever running totals are on, including rows whose amount was
        // computed on an earlier bind.
        if (runningTotals && un.amount != null) {
            holder.runningText.setText(PV.formatMoneyParsed( PV.formatAmount(((BellItem2) items.get(position)).amount)));
        }
    }

    @NonNull
    @Override
    public BillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The inflated view is kept in the adapter's itemView field, which the click listeners use
        // for their context.
        itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layer_bill_item, parent, false);

        return new BillViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BillViewHolder) holder, position);
    }

    /**
     * Holds the views of one layer_bill_item row, looked up once when the holder is created and
     * reused on every bind.
     */
    public class BillViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView titleText;
        public TextView amountText;
        public TextView balanceText;
        public LinearLayout billLayout;
        public TextView dateText;
        public ImageButton statusButton;
        public TextView runningText;
        public LinearLayout colorBar;
        RelativeLayout stripeLayout;

        public BillViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.bills_name);
            titleText = itemView.findViewById(R.id.bills_title);
            amountText = itemView.findViewById(R.id.bills_amount);
            dateText = itemView.findViewById(R.id.day_date);
            balanceText = itemView.findViewById(R.id.bills_balance);
            runningText = itemView.findViewById(R.id.item_running_total);
            billLayout = itemView.findViewById(R.id.id_global);
            colorBar = itemView.findViewById(R.id.item_color_bar);
            stripeLayout = itemView.findViewById(R.id.item_stripe);
            statusButton = itemView.findViewById(R.id.bills_status);
        }
    }


}
