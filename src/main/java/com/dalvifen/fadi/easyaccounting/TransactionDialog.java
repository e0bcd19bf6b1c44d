/*
 * A dialog for recording one cash entry, either debit or credit, against an account of type "c" in
 * a chosen cash box currency. The user types or picks an account and enters an amount, date and
 * note. Save first validates the amount, then resolves the account from the typed name, offering
 * to create it when it is missing. Creating the account saves the entry right away.
 * saveTransaction fills a CashEntry, inserts it, passes it to the listener from newInstance and
 * dismisses. The radios only restyle the form, and which one is checked is read at save time.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvifen.fadi.easyaccounting.Apatpters.AccountSearchAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import model.Account;
import model.CashEntry;
import model.Currency;

import java.util.ArrayList;
import java.util.List;

import es.dmoral.toasty.Toasty;
public class TransactionDialog extends WidthRatioDialog implements View.OnClickListener {
    public AutoCompleteTextView accountInput;
    public AccountSearchAdapter accountAdapter;
    ProgressDialog progressDialog;
    View dialogView;
    private IFDataChange dataChangeListener;
    private EditText amountInput;
    private RadioButton debitRadio;
    private RadioButton creditRadio;
    private EditText noteInput;
    private TextView saveButton;
    private TextView cancelButton;
    private TextView dateText;
    private ImageView calcButton;
    ConstraintLayout typeLayout;
    /**
     * Raw list of type "c" accounts, loaded in onCreateView and handed to accountAdapter for the
     * autocomplete.
     */
    private List accounts = new ArrayList();
    /**
     * Set by the dropdown click, but saveTransaction overwrites it by looking up the typed name,
     * so the text in accountInput decides which account is used.
     */
    Account selectedAccount;
    
    // Cash Box Spinner
    private Spinner cashBoxSpinner;
    private List<Currency> cashBoxes = new ArrayList<>();
    /**
     * Starts as the item PV.loadItemById returns for PV.defaultCode and follows the spinner
     * afterwards. saveTransaction reads its currencyId, so it must be non-null by then.
     */
    private Currency selectedCashBox;

    private void bindViews(View view) {
        amountInput = view.findViewById(R.id.amount_input);
        debitRadio = view.findViewById(R.id.debit_radio);
        creditRadio = view.findViewById(R.id.credit_radio);
        noteInput = view.findViewById(R.id.note_input);
        saveButton = view.findViewById(R.id.save_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        dateText = view.findViewById(R.id.date_text);
        typeLayout = view.findViewById(R.id.base_types);
        accountInput = view.findViewById(R.id.account_input);
        calcButton = view.findViewById(R.id.btn_calc);
        cashBoxSpinner = view.findViewById(R.id.cashbox_spinner);

        // Debit is checked by default. Radio clicks reach onClick only to change colours.
        debitRadio.setChecked(true);
        debitRadio.setOnClickListener(this);
        creditRadio.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        calcButton.setOnClickListener(this);
    }

    private void showCalculator() {
        // The calculator's result comes back through onCalculatorResult, which ignores an empty
        // string.
        DialogCalculator.Companion.newInstance(true, true, result -> onCalculatorResult(result))
                .show(requireActivity().getSupportFragmentManager(), null);
    }

    private AdapterView.OnItemClickListener accountItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedAccount = (Account) parent.getItemAtPosition(position);
                // The name is written back because saveTransaction resolves the account by the
                // text, not by this field.
                accountInput.setText(selectedAccount.name);
            }
        };
    }

    private void setupCashBoxSpinner() {
        Currency currencyModel = new Currency(getContext());
        // The adapter below is built from this same list, so a spinner position indexes cashBoxes
        // directly.
        cashBoxes = currencyModel.loadAll();
        
        // Set default selected cash box
        selectedCashBox = PV.loadItemById(getContext(), PV.defaultCode);
        
        // Create adapter for cash box spinner
        DualLabelSpinnerAdapter adapter = new DualLabelSpinnerAdapter(
                getActivity(), 
                R.layout.row_dual_label, 
                cashBoxes, 
                getActivity().getLayoutInflater(), 
                false, 
                true
        );
        
        cashBoxSpinner.setAdapter(adapter);
        
        cashBoxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position is valid for cashBoxes because the adapter shows exactly that list.
                selectedCashBox = cashBoxes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void onCalculatorResult(String result) {
        if (!result.isEmpty()) {
            amountInput.setText(result);
        }
    }

    /**
     * The listener is kept in a field rather than in the empty bundle, and the retained instance
     * set in onCreate keeps it.
     */
    public static TransactionDialog newInstance(IFDataChange dataChangeListener) {
        TransactionDialog dialog = new TransactionDialog();
        Bundle args = new Bundle();
        dialog.dataChangeListener = dataChangeListener;
        dialog.setArguments(args);
        return dialog;
    }
    
    private void showAccountNotFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.title_notfound_account);
        builder.setPositiveButton(R.string.add_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               // Adding the account also saves the transaction, while Cancel closes the prompt and
               // saves nothing.
               addNewAccount();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }


    /**
     * Rejects an empty name, or one that equals (case-sensitively) any name from listAllDeletable,
     * by putting an error on the input. Otherwise it inserts a type "c" account with today's date
     * and the default currency, then calls saveTransaction. Any exception is logged and swallowed,
     * so nothing is saved in that case.
     */
    private void addNewAccount() {
        try {
            String mAccount_name = accountInput.getText().toString();
            if (mAccount_name.isEmpty()) {
                accountInput.setError(getString(R.string.account_cannot_empty));
                return;
            }
            Account model = new Account(getContext());
            List<Account> accounts = model.listAllDeletable();
            for (Account account : accounts) {
                if (account.name.equals(mAccount_name)) {
                    accountInput.setError(getString(R.string.account_not_be_same));
                    return;
                }
            }
            model = new Account(getContext());
            model.name = accountInput.getText().toString();
            model.type = "c";
            model.dateJoin = PV.todayDate();
            model.nickname = "";
            model.address = "";
            model.canDelete = "y";
            model.currency = PV.defaultCode;
            model.insert();
            // The new id is taken from the last stored account after the insert.
            model.accountId = model.loadLast().accountId;

            selectedAccount = model;
            Toasty.success(getContext(), R.string.account_addedd_text, Toast.LENGTH_SHORT, true).show();
            accountAdapter.notifyDataSetChanged();
            this.accounts = new Account(getContext()).listDeletable("", "", "c");
            // The new name is still in accountInput, so the lookup in saveTransaction uses the
            // account just inserted.
            saveTransaction();
        } catch (Exception e) {
            PV.logError(e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == debitRadio) {
            typeLayout.setBackgroundResource(R.color.DarkFaintGreen);
            if (getContext() != null) {
                saveButton.setTextColor(getContext().getResources().getColor(R.color.DarkFaintGreen));
            }
        } else if (view == creditRadio) {
            typeLayout.setBackgroundResource(R.color.LightRed2);
            if (getContext() != null) {
                saveButton.setTextColor(getContext().getResources().getColor(R.color.LightRed2));
            }
        } else if (view == saveButton) {
            // The amount is checked before any account lookup, so an invalid amount never opens
            // the add-account prompt.
            if (!validateAmount()) {
                return;
            }
            saveTransaction();
        } else if (view == cancelButton) {
            dismiss();
        } else if (view == dateText) {
            PV.showDatePickerIntoView(dateText, getActivity());
        } else if (view == calcButton) {
            showCalculator();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        dialogView = inflater.inflate(R.layout.dialog_transaction, container, false);
        bindViews(dialogView);

        progressDialog =new ProgressDialog(getActivity());
        dateText.setText(PV.todayDate());
        accounts = new Account(getContext()).listDeletable("", "", "c");
        accountAdapter = new AccountSearchAdapter(getContext(), R.layout.account_item, accounts);
        accountInput.setAdapter(accountAdapter);
        accountInput.setOnItemClickListener(accountItemClickListener());
        // The calculator button shows unless the btnShowCalc preference is false, and it defaults
        // to true.
        calcButton.setVisibility(PM.getBooleanWithDefault(PM.names.btnShowCalc, requireContext(), true) ? View.VISIBLE : View.GONE);
        setupCashBoxSpinner();

        return dialogView;
    }

    @Override
    public void onPause() {
        super.onPause();
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }

    
    public void saveTransaction() {
        Account model = new Account(getContext());
        // Both a missing account and a negative accountId open the add-account prompt instead of
        // saving.
        selectedAccount = model.findByName(accountInput.getText().toString());
        if (selectedAccount == null) {
            showAccountNotFoundDialog();
            return;
        }
        if (selectedAccount.accountId < 0) {
            // Account not found, show dialog to add account
            showAccountNotFoundDialog();
            return;
        }
        
        CashEntry cashEntry = new CashEntry(getContext());
        cashEntry.account = String.valueOf(selectedAccount.accountId);
        cashEntry.accountName = selectedAccount.name;
        
        // Example: with amount A, debit stores madean A, daean "0", accountOpp "7" and sourceTable
        // "10", while credit stores daean A, madean "0", accountOpp "8" and sourceTable "11".
        String amount = PV.formatMoneyString(amountInput.getText().toString());
        
        // Exactly one of madean and daean carries the amount and the other is "0". accountCash is
        // the same on both sides, while accountOpp and sourceTable differ.
        if (debitRadio.isChecked()) {
            // Debit transaction
            cashEntry.accountOpp = "7";
            cashEntry.accountCash = "5";
            cashEntry.daean = "0";
            cashEntry.madean = amount;
            cashEntry.sourceTable = "10";
        } else {
            // Credit transaction
            cashEntry.accountOpp = "8";
            cashEntry.accountCash = "5";
            cashEntry.daean = amount;
            cashEntry.madean = "0";
            cashEntry.sourceTable = "11";
        }
        
        cashEntry.note = noteInput.getText().toString();
        cashEntry.disc = "";
        cashEntry.cashType = "n";
        // The date comes from dateText, which starts as today but can be changed with the picker,
        // while theTime is always the current time.
        cashEntry.theDate = dateText.getText().toString();
        cashEntry.sourceId = "0";
        cashEntry.accountType = "c";
        cashEntry.extraR = "";
        cashEntry.extraS = "";
        cashEntry.extraT = "";
        cashEntry.extraV = "";
        cashEntry.theTime = PV.currentTime();
        
        // Set the selected cash box (currency)
        cashEntry.cur = selectedCashBox.currencyId.toString();

        // The entry is written before the toast and listener call, so the listener receives an
        // entry that is already stored.
        cashEntry.insertRows();
        
        Toasty.success(getContext(), R.string.save_success, Toast.LENGTH_SHORT, true).show();
        // The listener is null-checked because a dialog built without newInstance has none.
        if (dataChangeListener != null) dataChangeListener.GetValueObject(cashEntry, "");
        
        dismiss();
    }

    /**
     * Returns false and sets an error on the field for an empty amount, ".", "0", or anything
     * PV.isDouble rejects. Example: "0" fails the first test, while "0.0" passes it and is judged
     * only by PV.isDouble.
     */
    public Boolean validateAmount() {
        tools2.prepareData(getActivity());
        if (amountInput.getText().toString().isEmpty() ||
                amountInput.getText().toString().equals(".")
                || amountInput.getText().toString().equals("0")) {
            amountInput.setError(getString(R.string.error_invalid_amount));
            return false;
        } else if (!PV.isDouble(amountInput.getText().toString())) {
            amountInput.setError(getString(R.string.error_invalid_amount));
            return false;
        }
        return true;
    }
}
