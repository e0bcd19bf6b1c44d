/*
 * Shows a dialog that records one cash movement for a single account: an amount, a debit or credit
 * side, a note, an entry date and the account's due date. newInstance stores the account id and
 * listener as fields, and setRetainInstance keeps that object across configuration changes, since
 * these values are not in the arguments. onCreateView loads the account and fills the title and
 * both dates. The save button runs validateAmount, then save builds and inserts a CashEntry and
 * updates the account, and notifyResult reports the outcome after a delay. On success the listener
 * gets the signed amount and the account's due date.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import model.Account;
import model.CashEntry;
import es.dmoral.toasty.Toasty;
public class AmountEntryFragment extends WidthRatioDialog implements View.OnClickListener {
    private TextView titleText;
    private EditText amountField;
    private RadioButton debitRadio;
    private RadioButton creditRadio;
    private EditText noteField;
    private TextView saveButton;
    private TextView cancelButton;
    private TextView pickerButton;
    private ImageView calcButton;
    /**
     * Set by newInstance and used in onCreateView to load account; it is not kept in the arguments
     * Bundle.
     */
    private int accountId;
    private IFDataChange listener;
    private int entryType;
    ConstraintLayout container;
    TextView dateText;

    TextView dateButton;
    Account account;
    View rootView;
    ProgressDialog progressDialog;

    // ── View binding (one place) ─────────────────────────────────────
    private void bindViews(View v) {
        titleText    = (TextView)     v.findViewById(R.id.companyname);
        amountField  = (EditText)     v.findViewById(R.id.amount);
        debitRadio   = (RadioButton)  v.findViewById(R.id.radio_debit);
        creditRadio  = (RadioButton)  v.findViewById(R.id.radio_credit);
        noteField    = (EditText)     v.findViewById(R.id.note);
        saveButton   = (TextView)     v.findViewById(R.id.addNewPro);
        calcButton   = (ImageView)    v.findViewById(R.id.mathunatear);
        cancelButton = (TextView)     v.findViewById(R.id.cancel2);
        pickerButton = (TextView)     v.findViewById(R.id.textViewDatePickerId);
        container    = (ConstraintLayout) v.findViewById(R.id.container);
        dateText     = (TextView)     v.findViewById(R.id.dateText);
        dateButton   = (TextView)     v.findViewById(R.id.dateButton);

        // Debit starts selected, so an untouched form saves a debit entry; the background colour
        // changes only once a radio button is clicked.
        debitRadio  .setChecked(true);
        debitRadio  .setOnClickListener(this);
        creditRadio .setOnClickListener(this);
        saveButton  .setOnClickListener(this);
        calcButton  .setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pickerButton.setOnClickListener(this);
        dateText    .setOnClickListener(this);
        dateButton  .setOnClickListener(this);
    }

    // ── Calculator helper ────────────────────────────────────────────
    private void openCalculator() {
        DialogCalculator.Companion.newInstance(true, true, this::setAmountText)
                .show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * An empty calculator result leaves the current amount unchanged.
     */
    private void setAmountText(String value) {
        if (!value.isEmpty()) amountField.setText(value);
    }

    public static AmountEntryFragment newInstance(int accountId, int type, IFDataChange listener) {
        AmountEntryFragment fragment = new AmountEntryFragment();
        Bundle args = new Bundle();
        fragment.accountId = accountId;
        fragment.entryType = type;
        fragment.listener  = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The radio buttons only recolour the form; save reads debitRadio.isChecked() directly.
        if (v == debitRadio) {
            container.setBackgroundResource(R.color.TXT_debit_active);
            if (getContext() != null)
                saveButton.setTextColor(getContext().getResources().getColor(R.color.TXT_debit_active));
        } else if (v == creditRadio) {
            container.setBackgroundResource(R.color.TXT_credit_active);
            if (getContext() != null)
                saveButton.setTextColor(getContext().getResources().getColor(R.color.TXT_credit_active));
        } else if (v == saveButton) {
            // save runs only after validateAmount accepts the text; on failure the field shows an
            // error and the dialog stays open.
            if (!validateAmount()) return;
            save();
        } else if (v == calcButton) {
            openCalculator();
        } else if (v == cancelButton) {
            dismiss();
        } else if (v == pickerButton) {
            PV.showDatePickerIntoView(pickerButton, getActivity());
        } else if (v == dateText || v == dateButton) {
            PV.showDatePickerNoClamp(dateText, getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object, and with it accountId and listener, when the activity is recreated
        // for a configuration change.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(this.getContext());
        rootView = inflater.inflate(R.layout.adialog_quick_amount, container, false);
        bindViews(rootView);

        progressDialog = new ProgressDialog(getActivity());

        account = new Account(this.getContext()).loadById(accountId);
        titleText.setText(account.name);
        String debtDate = account.maxDebtDate;
        // An empty due date shows the placeholder "xxxx-xx-xx". save turns any text containing
        // "xx" back into an empty string, so the placeholder is never stored.
        dateText.setText(debtDate.isEmpty() ? "xxxx-xx-xx" : debtDate);
        // Today's date is the default entry date; save reads this button's text as theDate.
        pickerButton.setText(PV.todayDate());

        calcButton.setVisibility(
            PM.getBooleanWithDefault(PM.names.btnShowCalc, requireContext(), true)
                ? View.VISIBLE : View.GONE);

        // When the limit check fails, the buy prompt is shown and the dialog is dismissed, but the
        // inflated view is still returned.
        if (!PV.canUseWithinLimit()) { PV.showBuyPromptActivity(requireActivity()); dismiss(); }
        return rootView;
    }

    @Override public void onPause() { super.onPause(); PV.dismissDialogFragments(requireActivity().getSupportFragmentManager()); }

    /**
     * Reads every value straight from the views, so it must run after bindViews and after account
     * has been loaded.
     */
    public void save() {
        CashEntry newEntry = new CashEntry(this.getActivity());
        newEntry.account = account.accountId.toString();
        newEntry.accountOpp = "5";
        newEntry.accountCash = "2";


        String numString = PV.formatMoneyString(amountField.getText().toString());
        // Debit puts the amount text in daean with madean "0" and sourceTable "6"; credit swaps
        // the two and uses "7". For a credit of 250, madean gets the text PV.formatMoneyString
        // returns for 250, and daean gets "0".
        if (debitRadio.isChecked()) {
            newEntry.madean = "0";
            newEntry.daean = numString;
            newEntry.sourceTable = "6";
        } else {
            newEntry.madean = numString;
            newEntry.daean = "0";
            newEntry.sourceTable = "7";
        }
        newEntry.note = noteField.getText().toString();
        newEntry.disc = "";
        newEntry.cashType = "n";

        newEntry.theDate = pickerButton.getText().toString();
        newEntry.sourceId = "0";
        newEntry.accountType =account.type;
        newEntry.cur = PV.defaultCode;


  newEntry.extraV ="";
  newEntry.extraT ="";
  newEntry.extraS ="";
  newEntry.extraR ="";

        newEntry.theTime = PV.currentTime();
        // The account's due date is written before the entry is inserted, whatever the insert
        // returns.
        account.maxDebtDate = dateText.getText().toString().contains("xx") ? "" : dateText.getText().toString();
        account.update(account.name);

        // insert returns an int that notifyResult treats as success when it is above zero.
        notifyResult(this.getActivity(),newEntry.insert(""));
    }

    /**
     * The outcome appears only after PV.millisPerSecond milliseconds, on the looper of the calling
     * thread. The try block covers only the scheduling, so an exception thrown later inside run is
     * not caught here.
     */
    public void notifyResult(final Context context, final int result) {
        try {
            progressDialog.setMessage(getString(R.string.loading2));

            progressDialog.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();

                    if (result > 0) {
                        Toasty.success(context, R.string.itemInserted, Toast.LENGTH_SHORT, true).show();

            // The amount is parsed again from the field and negated for credit. A credit of 250
            // reaches the listener as -250.0, along with the due date just saved, which is empty
            // if the placeholder was left.
            double number = Double.parseDouble(PV.normalizeNumberString(amountField.getText().toString()));
            if (creditRadio.isChecked()) number = -1 * number;
            listener.GetValueObject(number,account.maxDebtDate);
                    } else {
                        Toasty.error(context, R.string.msg_item_insert_error, Toast.LENGTH_SHORT, true).show();
                    }
                    // The dialog closes after both success and failure.
                    dismiss();
                }
            }, PV.millisPerSecond);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Boolean validateAmount() {
        tools2.prepareData(getActivity());
        // Rejects empty text, a lone ".", the exact text "0" and anything PV.isDouble refuses.
        // "0.0" matches none of the literal checks, so it depends on PV.isDouble alone.
        if (amountField.getText().toString().isEmpty() || amountField.getText().toString().equals(".") ||amountField.getText().toString().equals("0") || PV.isDouble(amountField.getText().toString()) == false) {
            amountField.setError(getString(R.string.error_field_required));
            return false;
        }
        return true;
    }
}
