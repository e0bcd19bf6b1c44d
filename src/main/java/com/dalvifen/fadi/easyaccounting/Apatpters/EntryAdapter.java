/*
 * Shows the ledger rows of an account statement in a RecyclerView, works out each row's running
 * balance as it is bound, and sends taps to the screen that edits the row's source entry. bindItem
 * fills two values on each row in place: total, the balance before the row, and balance, the row's
 * own effect from computeTotal. Each row's total is built from the row above it, so correct totals
 * need that row to have been bound first. Taps go through onItemClick, which picks a target by the
 * row's type code and hands data over through TempStore or intent extras. Marking a row as the
 * last reconciliation goes through a confirm dialog and toggleAssignment, which report back to the
 * OnBellSelected listener.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Bounds;
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.free_kaid;
import com.dalvifen.fadi.easyaccounting.kaid.DialogDualKaid;
import com.dalvifen.fadi.easyaccounting.statments.statment2;
import com.dalvifen.fadi.easyaccounting.utilities.ServiceBinder;

import java.util.List;

import model.CashEntry;
import model.LedgerRow;
import es.dmoral.toasty.Toasty;
public class EntryAdapter extends RecyclerView.Adapter {

    /**
     * Each EntryAdapter instance holds its own list. Rows in it are changed in place while binding.
     */
    private List<LedgerRow> items;
    /**
     * When this equals "all", amounts are shown with their currency symbol; any other value shows
     * the bare amount.
     */
    private final String filter;

    Context context;
    /**
     * Holds the row view most recently inflated by onCreateViewHolder; onItemClick starts
     * activities from its context.
     */
    View currentView;

    statment2 statementActivity;
    /**
     * Package-visible so DualKaidCallback can forward the dual-entry dialog's completion to it.
     */
    com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback refreshCallback;
    private final OnBellSelected listener;

    /**
     * Opening balance that the first row takes as its total.
     */
    private final Double startBalance;

    /**
     * activity must be a statment2, or the cast below throws ClassCastException; the soft keyboard
     * is also set to stay hidden on that activity's window.
     */
    public EntryAdapter(List<LedgerRow> items, Activity activity, Context context, String filter, Double startBalance, OnBellSelected listener, com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback refreshCallback) {
        this.items = items;
        this.context = context;
        this.statementActivity = ((statment2) activity);
        this.filter = filter;
        this.listener = listener;
        this.refreshCallback = refreshCallback;
        this.startBalance = startBalance;
        activity.getWindow().setSoftInputMode( android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Returns the row's signed effect: storeEffect times amount, plus cashValue, which is
     * subtracted instead for money-exchange and bank-commission types. For storeEffect "1", amount
     * "200" and cashValue "50" the result is 200 + 50 = 250, or 200 − 50 = 150 for a
     * money-exchange row. A cashValue of "0" or "" adds nothing, and a string that still doesn't
     * parse after normalizing throws NumberFormatException.
     */
    private Double computeTotal(LedgerRow item) {
        double total =  Double.parseDouble(PV.normalizeNumberString(item.storeEffect)) * Double.parseDouble(PV.normalizeNumberString(item.amount));

        if (!item.cashValue.equals("0") && !item.cashValue.equals("")) {
            double cashValue = Double.parseDouble(PV.normalizeNumberString(item.cashValue));
            boolean negate = item.typeName.equals(context.getString(R.string.money_exchain)) || item.typeName.equals(context.getString(R.string.bankCommission));
            total += negate ? -cashValue : cashValue;
        }

        return total;
    }

    /**
     * The int position is boxed here, so it is never null; an index outside the list makes get
     * throw IndexOutOfBoundsException, which bindItem catches.
     */
    private boolean isValidPosition(Integer position) {
        return items != null && position != null && items.get(position) != null;
    }


    /* =========================================================
     *  DIALOGS
     * ========================================================= */

    private void showToggleDialog(LedgerRow item, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The message depends on whether the row is already marked, because Yes then clears the
        // mark instead of setting it.
        if (item.decsFlag.equals("1")) {
            builder.setMessage(context.getResources().getString(R.string.confirmassign2));
        } else {
            builder.setMessage(context.getResources().getString(R.string.confirmassign));
        }

        builder.setPositiveButton(R.string.yes, (dialog, which) ->
                toggleAssignment(item, position, dialog, which));

        // No closes the dialog without changing the row.
        builder.setNegativeButton(R.string.no, EntryAdapter::doNothing);

        builder.show();
    }

    /* =========================================================
     *  UI ACTION HANDLERS
     * ========================================================= */

    private View.OnClickListener createClickListener(int position, LedgerRow item) {
        // Each call makes a new listener tied to this row and position; bindItem sets one on each
        // of five views.
        return v -> onItemClick(item, position, v);
    }

    /**
     * Flips the row's reconciliation mark, using clearFlags when decsFlag is "1" and updateFlags
     * otherwise. decsFlag, the listener and the toast change only when that call returns true, so
     * a failed update leaves the row as it was.
     */
    private void toggleAssignment(LedgerRow item, int position, DialogInterface dialog, int which) {

        if (item.decsFlag.equals("1")) {
            if (item.clearFlags()) {
                item.decsFlag = "0";
                listener.onSelectionChanged(item, position, true);
                Toasty.normal(context, "تم التعيين بنجاح", Toast.LENGTH_SHORT).show();            }
        } else {
            if (item.updateFlags()) {
                item.decsFlag = "1";
                listener.onSelectionChanged(item, position, true);
                Toasty.normal(context, "تم التعيين بنجاح", Toast.LENGTH_SHORT).show();

            }
        }
    }

    private static void doNothing(DialogInterface dialog, int which) {
    }

    private void onItemClick(LedgerRow item, int position, View v) {

        // Clicks from any view whose id is assignContainer open the confirm dialog instead of the
        // type switch.
        if (v.getId() == R.id.assignContainer) {
            showToggleDialog(item, position);
            return;
        }

        // Dispatch is on the row's type code string; codes not listed fall to the default branch,
        // which opens Bounds.
        switch (item.type) {
            case "10":
            case "11":
                // Types 10 and 11 open free_kaid, with the row's sourceId left in TempStore under
                // "kaid".
                Intent intentfree = new Intent(currentView.getContext(), free_kaid.class);
                TempStore.put(item.sourceId, "kaid");
                currentView.getContext().startActivity(intentfree);
                break;

            case "12":
            case "23":
                // Rows of type 12 or 23 without a sourceId do nothing; otherwise sourceId must
                // parse as an int and context must be an AppCompatActivity for its fragment
                // manager, or this throws.
                if (item.sourceId != null) {
                    DialogDualKaid.Companion.create(DbOperationType.UPDATE, Integer.parseInt(item.sourceId), new DualKaidCallback(this))
                            .show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                }
                break;

            case "1":
            case "2":
            case "13":
            case "14":
                // For bill rows the bill id goes as the "bell_ID" extra, while isCall and a
                // defualtAccount of "1" are placed in TempStore; type 15 below differs only by
                // defualtAccount "-1".
                Intent i = new Intent(currentView.getContext(), BillMain.class);
                i.putExtra("bell_ID", item.bellId.toString());
                TempStore.put(1, "isCall");
                TempStore.put("1", "defualtAccount");
                currentView.getContext().startActivity(i);
                break;

            case "15":
                Intent i2 = new Intent(currentView.getContext(), BillMain.class);
                i2.putExtra("bell_ID", item.bellId.toString());
                TempStore.put(1, "isCall");
                TempStore.put("-1", "defualtAccount");
                currentView.getContext().startActivity(i2);
                break;
            case "-2":
                // Rows of type -2 ignore taps.
                return;

            default:

                // The default branch rebuilds the row as a CashEntry for Bounds.
                CashEntry obj = new CashEntry(context);
                obj.id = item.bellId;
                obj.num = item.number;
                // originalMoney goes to daean for types 5, 6 and 8 and to madean for 4, 7 and 9;
                // for any other type both are "0". A type "7" row with originalMoney "300" gets
                // madean "300" and daean "0".
                obj.daean = (item.type.equals("5") || item.type.equals("6") || item.type.equals("8")) ? item.originalMoney : "0";
                obj.madean = (item.type.equals("4") || item.type.equals("7") || item.type.equals("9")) ? item.originalMoney : "0";
                obj.account = item.account;
                obj.accountOpp = "5";
                obj.accountCash = item.accountCash;
                obj.cur = item.currency;
                obj.cashType = "n";
                obj.sourceTable = item.type;
                obj.sourceId = "0";
                obj.disc = "";
                obj.note = item.note;
                obj.theDate = item.date;
                obj.theTime = item.time;
                obj.accountName = item.accountName;
                obj.accountType = "";
                obj.extraR = "";
                obj.extraS = "";
                obj.extraT = "";
                obj.curName = item.currencyName;
                obj.extraV = "";

                Bundle bundle = new Bundle();
                // The LedgerRow itself also goes along, wrapped in a ServiceBinder under
                // "object_value" in the extras, next to the CashEntry and position placed in
                // TempStore.
                ServiceBinder mBinder = new ServiceBinder(item);
                bundle.putBinder("object_value", mBinder);

                Intent iBound = new Intent(currentView.getContext(), Bounds.class);
                TempStore.put(PV.BoundType.Bounds, "BoundType");
                TempStore.put(obj, "kaid");
                TempStore.put(position, "pos");
                currentView.getContext().startActivity(iBound.putExtras(bundle));
                break;
        }
    }

    /* =========================================================
     *  BINDING UI
     * ========================================================= */

    public void bindItem(ViewHolder holder, int position) {
        try {

            // A bad position shows an error toast and leaves the row's views as they were.
            if (!isValidPosition(position)) {
                Toasty.warning(context, context.getResources().getString(R.string.errorloading), Toast.LENGTH_SHORT).show();
                return;
            }

            LedgerRow item = items.get(position);

              // A total of 0.0 marks a row not yet computed, so rows already computed keep their
              // values when rebound. A non-cash row 0 takes startBalance as its total, and any
              // later one takes the total plus balance of the row above. With startBalance 1000
              // and a row 0 balance of 250, row 1's total is 1250.
              if (position == 0 && items.get(position).total.equals(0.0) && !item.isCash.equals("y")) {
                item.total = startBalance;
                item.balance = computeTotal(item);
                items.set(position, item);
            }
            else if (position != 0 && items.get(position).total.equals(0.0) && !item.isCash.equals("y")) {
                item.balance = computeTotal(item);
                item.total = items.get(position - 1).total + items.get(position - 1).balance;
                items.set(position, item);
            }

            else if (position != 0 && item.isCash.equals("y")) {
                // Cash rows after row 0 copy both values from the row above instead of adding
                // their own effect, so the running balance passes through them unchanged.
                item.total = items.get(position - 1).total;
                item.balance = items.get(position - 1).balance;
                items.set(position, item); // ← خليه يحدث
            } else if (position == 0) {
                // A row 0 that is a cash row, or whose total is already non-zero, gets
                // startBalance as its total and keeps its balance as is.
                item.total = startBalance;
                items.set(position, item);
            }

            // A decsFlag of "1" shows the status area with the last-match label; otherwise the
            // area is hidden.
            if (item.decsFlag != null && item.decsFlag.equals("1")) {
                holder.statusView.setBackgroundResource(R.color.safeColor);
                holder.statusText.setText("هنا اخر\n مطابقة");
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.safeColor));
            } else {
                holder.statusView.setBackgroundResource(R.color.mdtp_white);
                holder.statusText.setText("تعيين\nكمطابقة");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.mdtp_white_alpha_70));
                holder.statusView.setVisibility(View.GONE);

            }

            Log.e("ma_tag", items.get(position).total.toString());
            // The shown balance is the total before this row's own effect.
            if (item.total != null) {
                holder.balanceText.setText(String.format("%s %s", context.getString(R.string.kaid_balance), PV.formatAmount(items.get(position).total)));
            }

            // A storeEffect of "1" gets the green icon; any other value gets red.
            if (item.storeEffect.equals("1")) {
                holder.statusIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bc_green));
            } else {
                holder.statusIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bc_red));
            }

            if (item.isCash.equals("y")) {
                holder.titleText.setText(String.format("%s %s-%s", item.typeName, context.getString(R.string.money), item.number));
            } else {
                holder.titleText.setText(item.typeName + "-" + item.number);
            }
            holder.dateText.setText(item.date);
            // With filter "all" the currency symbol follows the amount.
            holder.amountText.setText(filter.equals("all")
                    ? PV.formatMoneyParsed(item.amount) + " " + PV.formatMoneyParsed(item.currencySymbol)
                    : PV.formatMoneyParsed(item.amount));


            holder.noteText.setText(item.note);
            holder.noteText.setVisibility(item.note.isEmpty() ? View.GONE : View.VISIBLE);
            holder.extraText.setText(String.format("%s %s", context.getString(R.string.cash_value), PV.formatMoneyParsed(item.cashValue)));
            // The cash value line is hidden when cashValue is "0" or empty, the same case in which
            // computeTotal adds nothing.
            holder.extraText.setVisibility((item.cashValue.equals("0") || item.cashValue.isEmpty()) ? View.GONE : View.VISIBLE);

            // Cash rows show "-" as their balance, overriding the text set above.
            if (item.isCash.equals("y")) {
                holder.balanceText.setText("-");
            }
            holder.assignLayout.setOnClickListener(createClickListener(position,item));
            holder.titleText.setOnClickListener(createClickListener(position,item));
            holder.amountText.setOnClickListener(createClickListener(position,item));
            holder.balanceText.setOnClickListener(createClickListener(position,item));
            holder.rowLayout.setOnClickListener(createClickListener(position,item));

        } catch (IndexOutOfBoundsException e) {
            // Index and missing-resource errors are only printed, so the row may be left partly
            // filled.
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Kept in currentView for onItemClick; it is not attached here because the RecyclerView
        // adds it itself.
        currentView = inflater.inflate(R.layout.cardview_entry_item, parent, false);
        return new ViewHolder(currentView);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast holds.
        bindItem((ViewHolder) holder, position);
    }

    /* =========================================================
     *  VIEW HOLDER
     * ========================================================= */

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;
        public TextView titleText, dateText, amountText, extraText, noteText, balanceText, statusText;
        public ImageView statusIcon;
        View statusView;
        public LinearLayout containerLayout;
        public LinearLayout assignLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            noteText = itemView.findViewById(R.id.note);
            balanceText = itemView.findViewById(R.id.balance);
            extraText = itemView.findViewById(R.id.extraText);
            // rowLayout uses the assignContainer id, so taps on it open the confirm dialog in
            // onItemClick.
            rowLayout = itemView.findViewById(R.id.assignContainer);
            amountText = itemView.findViewById(R.id.amount);
            titleText = itemView.findViewById(R.id.title);
            dateText = itemView.findViewById(R.id.date);
            statusIcon = itemView.findViewById(R.id.status_icon);
            statusText = itemView.findViewById(R.id.assign_txet);
            assignLayout = itemView.findViewById(2131362090);
            containerLayout = itemView.findViewById(R.id.container);
            statusView = itemView.findViewById(R.id.statusArea);
        }
    }
}
