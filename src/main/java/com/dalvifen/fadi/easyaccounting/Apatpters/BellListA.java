/*
 * Shows bill records in a RecyclerView, one row per BellRecord, with cost and gain figures, tax
 * details, a date header and per-row actions for delete, details, type edit and opening the bill.
 * Data flows from the bells list through bindHolder into MyViewHolder views, and every bind
 * re-attaches the listeners for that record and position. Checkbox changes keep the shared
 * ListBundle selection in step and switch the host Bill_all between its empty-state card and
 * content layout. headerDates and each record's checked flag decide which row of a date shows the
 * header. The actions that reach listener or billActivity need a constructor call with a non-null
 * currencyId.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Bill_all;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.bell_gain;
import com.dalvifen.fadi.easyaccounting.bells.BellTaxInfo;
import com.dalvifen.fadi.easyaccounting.bells.BellTaxStatus;
import com.dalvifen.fadi.easyaccounting.bells.BellTypeDialog;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.bells.TaxType;
import com.dalvifen.fadi.easyaccounting.bells.data.BillInfoFunType;
import com.dalvifen.fadi.easyaccounting.popmenu.AccountPopmenu;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.Account;
import model.Bell;
import model.BellRecord;
import model.Currency;
import es.dmoral.toasty.Toasty;
public class BellListA extends RecyclerView.Adapter {

    /**
     * Raw list of BellRecord elements; bindHolder casts each element, and getItemCount reads its
     * size, so it must not be null.
     */
    private List bells;
    /**
     * Holds three parallel lists: the selected records, their row layouts and their checkboxes.
     * The checkbox listener adds and removes all three together, and clearSelection walks them by
     * one shared index.
     */
    public ListBundle selection = new ListBundle();
    /**
     * Holds the most recently inflated row. openBillActivity uses it only to get a Context.
     */
    View itemView;
    Context context;
    /**
     * While false, checkbox changes skip the selection bookkeeping. clearSelection turns it off so
     * that unchecking boxes does not remove entries from the lists it is looping over.
     */
    boolean notifyChecks = true;
    /**
     * Raw date strings that already have a header row. Within this adapter they are only ever
     * added.
     */
    List headerDates = new ArrayList();
    OnBellItemSelected listener;
    /**
     * Null makes every bind show an error toast and leave the row as it was.
     */
    Currency currency;
    /**
     * Set only when currencyId is non-null; openBillActivity writes pendingIndex into it.
     */
    Bill_all billActivity;

    /**
     * When currencyId is non-null, activity must be a Bill_all, or the cast below throws
     * ClassCastException.
     */
    public BellListA(List bells, Activity activity, Context context, String currencyId, OnBellItemSelected listener) {
        // currency is loaded before the null check, so it is set even when the constructor returns
        // early; bindHolder treats a null currency as an invalid row.
        currency = PV.loadItemById(context, currencyId);
        // The list and context are set first, so that an adapter without a currency can count and
        // bind its rows.
        this.bells = bells;
        this.context = context;
        // without a currency id the rest of the adapter is left unbound
        if (currencyId == null) {
            return;
        }
        // Keeps the soft keyboard hidden in the hosting window.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        billActivity = (Bill_all) activity;
        this.listener = listener;
    }

    /**
     * Two gates come before the dialog. If the license check returns true the method stops, and it
     * also stops when the delete role is not granted. Only the positive button deletes; the
     * negative button just lets the dialog close.
     */
    private void confirmDelete(Bell bell) {
        if (PV.checkPromptAndReturnLicensed((Activity) context))
            return;
        if (!RolePermissions
                .requireAllowed(
                        RoleNames.BellDeleteAllowed))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(2131952983);
        builder.setPositiveButton(2131952986, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                bell.deleteBell(bell.id, false);
                PV.isLicensed = true;
                PV.noValue = 1;
                // Passes a null item and position 0 after the delete, so the host can react to the
                // change.
                listener.onItemSelected(null, 0, false);
            }
        });
        builder.setNegativeButton(2131952984, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * context must be the Bill_all host. Any selection hides the empty-state card and shows the
     * content; an empty selection does the reverse.
     */
    private void updateSelectionViews() {
        if (selection.selectedBills.size() > 0) {
            ((Bill_all) context).emptyStateCard.setVisibility(View.GONE);
            ((Bill_all) context).contentLayout.setVisibility(View.VISIBLE);
        } else {
            ((Bill_all) context).emptyStateCard.setVisibility(View.VISIBLE);
            ((Bill_all) context).contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rejects a null list, a null position, a position at or past the size, and a null element.
     * For example, with 3 bells position 3 fails, and position 2 passes only if its element is
     * non-null.
     */
    private boolean isValidIndex(Integer position) {
        return bells != null && position != null
                && position < bells.size()
                && bells.get(position) != null;
    }

    /**
     * Opens the shared bill-info dialog for record.bellId. The callback acts only for BILL_GAIN:
     * it reloads the full Bell and opens bell_gain only when the material total is non-zero.
     */
    private void showBellDetails(BellRecord record, View v) {
        PV.showBillInfoDialog(false, record.bellId,
                (AppCompatActivity) context, (bell, funType) -> {
                    if (funType == BillInfoFunType.BILL_GAIN) {
                        Intent intent = new Intent(context, bell_gain.class);
                        Bell b = new Bell(context).loadBell(record.bellId.toString(), false);

                        if (b != null && b.extend != null && b.extend.totalMatPrice != 0) {
                            // Both TempStore entries are stored under "bell" and "total" before
                            // the activity starts.
                            TempStore.put(b, "bell");
                            TempStore
                                    .put(b.extend.totalMatPrice, "total");

                            context.startActivity(intent);
                        }
                    }
                }
        );
    }

    /**
     * Without full access, the user gets the access prompt and nothing else. Otherwise the type
     * dialog opens, and its object callback asks listener to refresh this position; its list
     * callback does nothing.
     */
    private void showTypeDialog(BellRecord record, int position, View v) {
        if (!PV
                .isFullAccess()) {
            PV.checkAccessOrPrompt((Activity) context, true);
            return;
        }
        BellTypeDialog
                .newInstance(
                        record, new IFDataChange() {
                            @Override
                            public void GetValueObject(List<Object> List) {

                            }

                            @Override
                            public void GetValueObject(Object obj, String flag) {
                                listener.onItemSelected(null, position, false);
                            }
                        })
                .show(((AppCompatActivity) context)
                        .getSupportFragmentManager(), "a");
    }

    /**
     * Needs billActivity, which is set only when the constructor got a currencyId. The bill id
     * goes out as the string extra "bell_ID", two TempStore flags are set, and the row position is
     * stored in pendingIndex before the activity starts.
     */
    private void openBillActivity(BellRecord record, int position) {
        Intent
                intent =
                new Intent(itemView.getContext(), BillMain.class);
        intent.putExtra("bell_ID", record.bellId.toString());
        TempStore.put(1, "isCall");
        TempStore
                .put(
                        "1",
                        "defualtAccount");
        billActivity.pendingIndex = position;
        itemView.getContext().startActivity(intent);
    }

    /**
     * Returns the live selection list, so changes made by callers change the adapter's selection.
     */
    public List getSelectedItems() {
        return selection.selectedBills;
    }


    @Override
    public BellListA.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwrites itemView on every inflate, so it always refers to the latest row.
        itemView = LayoutInflater.from(parent.getContext()).inflate(2131558766, parent, false);

        return new MyViewHolder(itemView);


    }

    /**
     * Fills one row and re-attaches every listener with this record and position. Only
     * resource-lookup and number-parse errors are caught. When one is thrown, the row keeps
     * whatever was set before the failing step.
     */
    public void bindHolder(MyViewHolder holder, int position) {
        try {
            // On an invalid row or a missing currency, the holder keeps whatever an earlier bind put
            // in it.
            if (!isValidIndex(position) || currency == null) {
                String m = context.getResources().getString(2131952494);
                Toasty.error(context, m, Toast.LENGTH_SHORT).show();
                return;
            }
            BellRecord record = (BellRecord) bells.get(position);
            holder.titleText.setText(record.accountName);
            holder.extraText.setText(record.currencySymbol);
            // Type "2" rows show cost and gain. Other types hide those four views with INVISIBLE,
            // so the layout space stays. Gain is blank unless it parses as a double.
            if (record.type.equals("2")) {
                holder.debitText.setVisibility(View.VISIBLE);
                holder.creditText.setVisibility(View.VISIBLE);
                holder.gainView.setVisibility(View.VISIBLE);
                holder.matReportView.setVisibility(View.VISIBLE);
                holder.creditText.setText(PV.formatMoneyParsed(record.cost));
                if (PV.isDouble(record.gain)) {
                    holder.debitText.setText(PV.formatMoneyParsed(record.gain));
                } else
                    holder.debitText.setText("");
            } else {

                holder.debitText.setVisibility(View.INVISIBLE);
                holder.creditText.setVisibility(View.INVISIBLE);
                holder.gainView.setVisibility(View.INVISIBLE);
                holder.matReportView.setVisibility(View.INVISIBLE);
            }
            // note must be non-null. An empty note collapses the view with GONE.
            if (!record.note.isEmpty()) {
                holder.noteText.setVisibility(View.VISIBLE);
                holder.noteText.setText(record.note);
            } else {
                holder.noteText.setVisibility(View.GONE);
                holder.noteText.setText("");
            }
            // Shows the absolute value, so a total of "-150" displays as 150 formatted. A
            // non-numeric total throws NumberFormatException, which the outer catch handles, and
            // the rest of the row is skipped.
            String totalAmount = PV.formatAmount(Math.abs(Double.parseDouble(PV.normalizeNumberString(record.total))));
            holder.amountText.setText(totalAmount);
            final String paymentType;
            // Only "y" counts as cash; any other value gets the other label and color.
            if (record.isCash.equals("y")) {
                paymentType = context.getString(2131952622);
                holder.statusText
                        .setTextColor(
                                context
                                        .getResources()
                                        .getColor(2131100367));
            } else {
                paymentType = context.getString(2131951856);
                holder.statusText
                        .setTextColor(
                                context
                                        .getResources()
                                        .getColor(2131100738));
            }

            BellTaxInfo extend = record.extension;
            if ((extend.taxType != TaxType.none) && extend.totalWithoutTax != 0) {
                holder.taxLabel.setVisibility(View.VISIBLE);
                holder.taxText.setVisibility(View.VISIBLE);
                holder.taxText
                        .setText(PV
                                .formatAmount(
                                        record
                                                .extension.totalWithoutTax));
                if (record.extension.totalMatPrice != 0) {
                    String netAmount = PV.formatAmount(Math.abs(record.extension.totalWithTax));
                    holder.amountText.setText(netAmount);
                }
            } else {
                holder.taxLabel.setVisibility(View.GONE);
                holder.taxText.setVisibility(View.GONE);
                holder.taxText.setText("");
            }
            // Only the taxed status shows the taxed label and hides the untaxed row; every other
            // status does the reverse.
            if (record.extension.taxStatus == BellTaxStatus.taxed) {
                holder.taxedLabel.setVisibility(View.VISIBLE);
                holder.untaxedRow.setVisibility(View.GONE);

            } else {
                holder.taxedLabel.setVisibility(View.GONE);
                holder.untaxedRow.setVisibility(View.VISIBLE);

            }
            // Joins the type name, the payment label, a fixed string and the bill number, with a
            // space after each one, including a trailing space.
            holder.statusText.setText(String.format("%s %s %s %s ", record.typeName, paymentType, context.getString(2131951672), record.number));
            // The bar color comes from PV.typeColor for the record's type.
            holder.colorBar.setBackgroundColor(context.getResources().getColor(PV.typeColor(record.type).intValue()));

            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // record.account must parse as an Integer. The popup shows only with the
                    // AddEditAccount role, and its updates are copied into the local Account only
                    // for the SHOW_ACCOUNT and MAX_DEBT_DATE idents.
                    Account a = new Account(context).loadById(Integer.valueOf(record.account));

                    if (RolePermissions
                            .isAllowed(RoleNames.AddEditAccount))
                        new AccountPopmenu(context, holder.titleText, a, position, (updated, pos, result, ident) -> {
                            if (ident == AccountPopmenu.IDENT.SHOW_ACCOUNT || ident == AccountPopmenu.IDENT.MAX_DEBT_DATE) {
                                a.name = updated.name;
                                a.maxDebtValue = updated.maxDebtValue;
                                a.maxDebtDate = updated.maxDebtDate;
                            }
                        }).show2();
                }
            });
            // Marks record.ready and adds or removes the record, row and checkbox together, so the
            // three selection lists stay aligned. The contains checks stop a duplicate add or a
            // missing remove. The host views are updated even while notifyChecks is false.
            holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked && notifyChecks) {
                    ((BellRecord) bells.get(position)).ready = true;
                    if (!selection.selectedBills.contains(bells.get(position))) {
                        selection.selectedBills.add((BellRecord) bells.get(position));
                        selection.selectedRows.add(holder.rowLayout);
                        selection.selectedCheckBoxes.add(holder.checkBox);
                    }
                } else if (!isChecked && notifyChecks) {
                    ((BellRecord) bells.get(position)).ready = false;
                    if (selection.selectedBills.contains(bells.get(position))) {
                        selection.selectedBills.remove(bells.get(position));
                        selection.selectedRows.remove(holder.rowLayout);
                        selection.selectedCheckBoxes.remove(holder.checkBox);
                    }
                }
                updateSelectionViews();
            });

            // Dates are parsed with PV.dateFormat in the English locale and shown as dd-MM-yyyy.
            // On a parse failure the date text and header keep their earlier state.
            DateFormat fmt;
            fmt =
                    new SimpleDateFormat(PV.dateFormat, Locale.ENGLISH);
            try {
                String formatted = android.text.format.DateFormat.format("dd-MM-yyyy", fmt.parse(record.date)).toString();
                holder.dateText.setText(formatted);
                // the first bill of each date carries the date header
                if (!headerDates.contains(record.date)) {

                    headerDates.add(record.date);
                    record.checked = true;
                    String headerTitle = "فواتير يوم " + formatted;
                    holder.dateHeader.setText(headerTitle);
                    holder.dateHeader.setVisibility(View.VISIBLE);
                } else if (record.checked) {
                    String headerTitle = "فواتير يوم " + formatted;

                    holder.dateHeader.setText(headerTitle);
                    holder.dateHeader.setVisibility(View.VISIBLE);

                } else
                    holder.dateHeader.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is replaced before this call, so restoring the state fires the new
            // listener for this position, not the old one a recycled holder carried. If ready is
            // true, the record is re-added only when it is missing.
            holder.checkBox.setChecked(((BellRecord) bells.get(position)).ready);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The Bell passed to the delete flow has only its id set.
                    Bell b = new Bell(context);
                    b.id = record.bellId;
                    confirmDelete(b);
                }
            });
            holder.detailsButton.setOnClickListener(v -> showBellDetails(record, v));
            holder.editButton.setOnClickListener(v -> showTypeDialog(record, position, v));
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // While anything is selected, a row tap flips the checkbox and runs its
                    // listener; otherwise it opens the bill.
                    if (selection.selectedBills.size() > 0) {
                        holder.checkBox.setChecked(!((BellRecord) bells.get(position)).ready);

                    } else {
                        openBillActivity(record, position);
                    }

                }
            });
            // Runs last, so it overrides the type-"2" visibility above. Missing either role hides
            // all four figures.
            if (!RolePermissions
                    .isAllowed(RoleNames.ShowMatReports) ||
                    !RolePermissions
                            .isAllowed(RoleNames.ShowGain)
            ) {
                holder.debitText.setVisibility(View.INVISIBLE);
                holder.creditText.setVisibility(View.INVISIBLE);
                holder.matReportView.setVisibility(View.INVISIBLE);
                holder.gainView.setVisibility(View.INVISIBLE);
            }

        } catch (
                Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder here comes from onCreateViewHolder, so the cast holds.
        bindHolder((MyViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // bells must be non-null.
        return this.bells.size();
    }

    /**
     * Unchecks each stored checkbox with notifyChecks off, resets ready on records still in bells,
     * empties all three lists, restores the flag, shows the empty state and rebinds every row.
     * Exceptions are only logged.
     */
    public void clearSelection() {
        try {
            notifyChecks = false;
            // One index serves both the checkbox list and the bill list, which relies on the
            // listener keeping them aligned.
            for (int i = 0; i < selection.selectedCheckBoxes.size(); i++) {
                ((CheckBox) selection.selectedCheckBoxes.get(i)).setChecked(false);
                // A record no longer in bells gives index -1 and is skipped.
                int index = bells.indexOf(selection.selectedBills.get(i));
                if (index >= 0)
                    ((BellRecord) bells.get(index)).ready = false;
            }
            selection.selectedBills.clear();
            selection.selectedRows.clear();
            selection.selectedCheckBoxes.clear();
            notifyChecks = true;
            ((Bill_all) context).emptyStateCard.setVisibility(View.VISIBLE);
            ((Bill_all) context).contentLayout.setVisibility(View.GONE);

            notifyDataSetChanged();
        } catch (Exception e) {
            PV.logError(e.getMessage());
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;
        public TextView amountText;
        public TextView titleText;
        public TextView statusText;
        TextView taxLabel;
        TextView taxText;
        TextView noteText;
        public TextView debitText;
        public TextView creditText;
        TextView matReportView;
        TextView gainView;
        public TextView taxedLabel;
        public TextView dateText;
        public TextView extraText;
        View colorBar;


        FrameLayout editButton, detailsButton, deleteButton;
        CheckBox checkBox;


        TextView dateHeader;
        LinearLayout dateRow;
        LinearLayout untaxedRow;


        /**
         * Finds each view once per inflated row, so binds reuse these references.
         */
        public MyViewHolder(View view) {
            super(view);

            amountText = (TextView) view.findViewById(2131362099);
            titleText = (TextView) view.findViewById(2131362002);
            statusText = (TextView) view.findViewById(2131362132);
            debitText = (TextView) view.findViewById(2131362128);
            creditText = (TextView) view.findViewById(2131362126);
            taxedLabel = (TextView) view.findViewById(2131363806);
            dateHeader = (TextView) view.findViewById(2131363821);
            matReportView = (TextView) view.findViewById(2131362129);
            gainView = (TextView) view.findViewById(2131362127);
            taxedLabel = (TextView) view.findViewById(2131363806);
            noteText = (TextView) view.findViewById(2131363316);
            taxLabel = (TextView) view.findViewById(2131362110);
            taxText = (TextView) view.findViewById(2131362109);


            dateText = (TextView) view.findViewById(2131362147);

            extraText = (TextView) view.findViewById(2131362592);

            dateRow = (LinearLayout) view.findViewById(2131361890);
            untaxedRow = (LinearLayout) view.findViewById(2131362838);


            editButton = (FrameLayout) view.findViewById(2131362465);
            detailsButton = (FrameLayout) view.findViewById(2131362320);
            deleteButton = (FrameLayout) view.findViewById(2131362657);

            rowLayout = (LinearLayout) view.findViewById(2131362143);
            checkBox = (CheckBox) view.findViewById(2131362544);
            colorBar = view.findViewById(2131364129);

        }
    }
}
