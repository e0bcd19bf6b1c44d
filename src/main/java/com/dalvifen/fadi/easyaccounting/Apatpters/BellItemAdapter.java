/*
 * Shows ledger rows in a RecyclerView and routes a tap by the row's type string. Types 1, 2, 13,
 * 14 and 15 open BillMain with the bell id. Types 10 and 11 open free_kaid. Types 12 and 23 open
 * an update dialog whose completion calls the adapter's RefreshCallback. Any other type builds a
 * CashEntry, stores it and a bound type on the hosting Bounds activity, and calls
 * loadFromMovement. Binding checks the position first. Values for the started screens travel
 * through TempStore, and the shared view field supplies the context used to start them.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Bounds;
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.free_kaid;
import com.dalvifen.fadi.easyaccounting.kaid.DialogDualKaid;
import com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback;

import java.util.List;

import model.CashEntry;
import model.LedgerRow;
import es.dmoral.toasty.Toasty;
// RecyclerView.Adapter subclass
public class BellItemAdapter extends RecyclerView.Adapter {

    /**
     * Used for resources, toasts, drawables and the CashEntry constructor. For the 12 and 23
     * dialog it must also be an AppCompatActivity.
     */
    Context context;
    /**
     * The row most recently inflated by onCreateViewHolder. Click handlers use its context to
     * start activities.
     */
    View view;
    /**
     * Each BellItemAdapter keeps its own list, set by its constructor.
     */
    private List items;

    /**
     * Forwarded from the update dialog's completion callback, so the owner learns when an edit
     * finishes.
     */
    RefreshCallback kaidCallback;
    /**
     * The hosting activity seen as Bounds. Default-type taps write currentEntry and boundType into
     * it.
     */
    Bounds bounds;

    /**
     * activity must be a Bounds activity, or the cast throws ClassCastException. The constructor
     * also keeps the soft keyboard hidden on that window.
     */
    public BellItemAdapter(List items, Activity activity, Context context, RefreshCallback kaidCallback)
    {
        this.items = items;
        this.context = context;
        bounds = (Bounds) activity;
        this.kaidCallback = kaidCallback;

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Returns false for a null list, a null position, a position at or past the end, or a null
     * element. With 3 items, position 3 fails because 3 < 3 is false.
     */
    private boolean isValidPosition(Integer position) {
        int count = items != null ? items.size() : 0;
        return items != null
                && position != null
                && position < count
                && items.get(position) != null;
    }

    public void bindBellItem(BellItemHolder holder, int position) {
        // On a bad position the recycled holder is left as it was last bound, and only a toast is
        // shown.
        if (!isValidPosition(position)) {
            String message = context.getResources().getString(R.string.unable_to_show_item);
            Toasty.normal(context, message, Toast.LENGTH_SHORT).show();
            return;
        }


        final LedgerRow row = ((LedgerRow) items.get(position));

        // For example, typeName "Sale" and number 12 display as "Sale [12]".
        String dateLabel = row.typeName + " [" + row.number + "]";
        holder.dateText.setText(dateLabel);

        holder.titleText.setText(row.accountName);
        holder.codeText.setText(row.date);

        holder.amountText.setText(PV.formatMoneyParsed(row.amount));
        holder.subtitleText.setText(row.note);


        // note must be non-null. The visibility is set in both cases because recycled holders may
        // carry the other state from a previous row.
        holder.subtitleText.setVisibility(row.note.isEmpty() ? View.GONE : View.VISIBLE);


        // Only storeEffect "1" gives a green icon; every other value gives red. storeEffect must be
        // non-null.
        if (row.storeEffect.equals("1")) {
            holder.iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_bg_green));
        } else {
            holder.iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_bg_red));

        }
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A String switch compares with equals, so a null type throws NullPointerException
                // when the row is tapped.
                switch (row.type) {
                    case "1":
                    case "2":
                    case "13":
                    case "14":
                        // Types 1, 2, 13 and 14 share this branch, and type 15 below repeats the
                        // same steps. bellId must be non-null because toString is called on it.
                        Intent intent = new Intent(view.getContext(), BillMain.class);

                        intent.putExtra("bell_ID", row.bellId.toString());

                        com.dalvifen.fadi.easyaccounting.TempStore.put(1, "isCall");
                        com.dalvifen.fadi.easyaccounting.TempStore.put("1", "defualtAccount");
                        view.getContext().startActivity(intent);
                        break;

                    case "10":
                    case "11":
                        // Here the source id goes only through TempStore under "kaid"; the intent
                        // carries no extras.
                        Intent i = new Intent(view.getContext(), free_kaid.class);
                        com.dalvifen.fadi.easyaccounting.TempStore.put(row.sourceId, "kaid");

                        view.getContext().startActivity(i);

                        break;
                    case "12":
                    case "23":

                        // A null sourceId does nothing. A non-numeric one throws
                        // NumberFormatException, and context must be an AppCompatActivity for the
                        // dialog.
                        if (row.sourceId != null) {
                            int kaidID = Integer.parseInt(row.sourceId);

                            // The dialog opens in UPDATE mode for the parsed id. Its completion is
                            // relayed to the adapter's kaidCallback.
                            DialogDualKaid.Companion.create(DbOperationType.UPDATE, kaidID, new RefreshCallback() {
                                @Override
                                public void onComplete() {
                                    kaidCallback.onComplete();

                                }
                            }).show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                        }
                        break;

                    case "15":
                        Intent intent_1 = new Intent(view.getContext(), BillMain.class);

                        intent_1.putExtra("bell_ID", row.bellId.toString());

                        com.dalvifen.fadi.easyaccounting.TempStore.put(1, "isCall");
                        com.dalvifen.fadi.easyaccounting.TempStore.put("1", "defualtAccount");
                        view.getContext().startActivity(intent_1);
                        break;

                    default:
                        // Every type not listed above ends here. For type "8" with amount "50",
                        // daean becomes "50", madean "0" and boundType Expense. For an unlisted
                        // type such as "3", both sides are "0" and boundType is left unchanged.
                        CashEntry currentBound = new CashEntry(context);
                        currentBound.id = row.bellId;
                        currentBound.num = row.number;

                        // Types 8, 5 and 6 put the amount on the daean side; types 9, 4 and 7 put
                        // it on the madean side. No type is in both sets, so at most one side
                        // holds the amount.
                        String daean = "0";
                        if (row.type.equals("8") || row.type.equals("5") || row.type.equals("6")) {
                            daean = row.amount;
                        }
                        currentBound.daean = daean;

                        String madean = "0";
                        if (row.type.equals("9") || row.type.equals("4") || row.type.equals("7")) {
                            madean = row.amount;
                        }
                        currentBound.madean = madean;
                        currentBound.account = row.account;
                        // accountOpp, cashType and sourceId get fixed values here rather than
                        // values taken from the row.
                        currentBound.accountOpp = "5";
                        currentBound.accountCash = row.accountCash;
                        currentBound.cur = row.currency;
                        currentBound.cashType = "n";


                        // The row's type string is carried over as the entry's source table.
                        currentBound.sourceTable = row.type;
                        currentBound.sourceId = "0";
                        currentBound.disc = "";
                        currentBound.note = row.note;
                        currentBound.theDate = row.date;
                        currentBound.theTime = row.time;
                        currentBound.accountName = row.accountName;
                        currentBound.accountType = "";
                        currentBound.extraR = "";
                        currentBound.extraS = "";
                        currentBound.extraT = "";
                        currentBound.curName =row.currencyName;
                        currentBound.extraV = "";
                        // currentEntry is assigned before loadFromMovement is called, and that
                        // call also receives the entry, the row and its position.
                        bounds.currentEntry = currentBound;

                        // Only types 4 to 9 set boundType. Any other type keeps whatever value
                        // Bounds already had.
                        if (row.type.equals("4") || row.type.equals("5")) {
                            bounds.boundType = PV.BoundType.Bounds;
                        } else if (row.type.equals("8")) {
                            bounds.boundType = PV.BoundType.Expense;
                        } else if (row.type.equals("9")) {
                            bounds.boundType = PV.BoundType.Revenue;
                        } else if (row.type.equals("6")) {
                            bounds.boundType = PV.BoundType.PaidIn;
                        } else if (row.type.equals("7")) {
                            bounds.boundType = PV.BoundType.PaidOut;
                        }
                        bounds.loadFromMovement(currentBound,row,position);
                        break;

                }


            }
        });

    }

    @Override
    public BellItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_daily_movemnt, parent, false);

        return new BellItemHolder(view);
    }


    @Override
    public int getItemCount() {
        // items must be non-null here. The null check in isValidPosition does not cover this call.
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindBellItem(((BellItemHolder) holder), i);

    }


    /**
     * Looks up the seven row views once per created row, so binding only sets their contents.
     */
    public class BellItemHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public TextView amountText;

        public TextView dateText;
        public TextView codeText;
        public ImageView iconView;
        public LinearLayout rowLayout;

        public BellItemHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.titleText);
            subtitleText = itemView.findViewById(R.id.subtitleText);
            amountText = itemView.findViewById(R.id.amountText);
            dateText = itemView.findViewById(R.id.dateText);
            codeText = itemView.findViewById(R.id.codeText);
            iconView = itemView.findViewById(R.id.iconView);
            rowLayout = itemView.findViewById(R.id.rowLayout);
        }
    }
}
