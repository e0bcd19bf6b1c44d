/*
 * Creates or edits an entry that moves an amount between two accounts, with a currency, date and
 * note. onCreate loads accounts and currencies, sets the adapters, then reads "kaid" from
 * TempStore: "0" starts a blank form with today's date, and any other value loads the stored rows
 * for that source id into the form. Accounts can be typed with autocomplete, chosen through
 * AccountSelectFragment, or created in AccountDetailActivity, and onStart then takes the newest
 * account for the field recorded in pendingPick. On save, both typed names are resolved with
 * findByName, the CashEntry fields are filled, and the entry is inserted when its id is 0 and
 * updated otherwise.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.fadi.easyaccounting.Apatpters.AccountSearchAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import model.Account;
import model.CashEntry;
import model.Currency;
import es.dmoral.toasty.Toasty;
public class free_kaid extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Feeds both autocomplete adapters and supplies the account that onStart takes from the end of
     * the list.
     */
    List accounts = new ArrayList<>();
    TextView dateView;
    AutoCompleteTextView account1Input;
    AutoCompleteTextView account2Input;
    ImageButton pickAccount1Button;
    ImageButton pickAccount2Button;
    ImageButton newAccount1Button;
    ImageButton newAccount2Button;
    Spinner currencySpinner;
    EditText amountField;
    EditText noteField;
    ImageButton clearButton;
    ImageButton deleteButton;
    ImageButton spareButton;
    ImageButton saveButton;
    ProgressDialog progressDialog;
    /**
     * An id of 0 marks an unsaved entry. clearForm sets this, and saveNewEntry replaces the entry
     * with findLast's result after inserting.
     */
    private CashEntry entry;
    /**
     * Currency spinner positions index into this list, both when selecting and when saving.
     */
    private List currencies;
    /**
     * Picker choices set these and move the currency spinner, but saving replaces both with
     * findByName on the typed text.
     */
    private Account selectedAccount1;
    private Account selectedAccount2;
    /** 0 = none, 1 = account1, 2 = account2 — set before launching AccountDetailActivity. */
    private int pendingPick = 0;

    /**
     * Used for an entry that already has an id: its stored rows are updated rather than new ones
     * inserted.
     */
    private void commitDraft() {
        entry.updateSequential();
        PV.noValue = 1;
    }

    private void setDeleteVisibility(int v) {
        deleteButton.setVisibility(v);
    }

    /**
     * Choosing yes deletes every row sharing entry.sourceId and closes the activity. Choosing no
     * just closes the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setMessage(R.string.Delete_confirm);
        confirm.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                entry.deleteBySourceId();
                PV.noValue = 1;
                finish();
            }
        });
        confirm.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });
        confirm.show();
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time.
     */
    private boolean validateForm() {
        if (account1Input.getText().toString().isEmpty()) {
            account1Input.setError(getString(R.string.field_required));
            return false;
        }
        if (account2Input.getText().toString().isEmpty()) {
            account2Input.setError(getString(R.string.field_required));
            return false;
        }
        if (account1Input == null) {
            account1Input.setError(getString(R.string.account_missing));
            return false;
        }
        if (account2Input == null) {
            account2Input.setError(getString(R.string.account_missing));
            return false;
        }
        if (amountField.getText().toString().isEmpty()) {
            amountField.setError(getString(R.string.field_required));
            return false;
        }
        return true;
    }

    private void initViews() {
        // The currency spinner uses the layout id costCenterSpinner, the date uses titleView and
        // delete uses infoButton; onClick matches on these layout ids.
        currencySpinner = (Spinner) findViewById(R.id.costCenterSpinner);
        dateView = (TextView) findViewById(R.id.titleView);
        account1Input = (AutoCompleteTextView) findViewById(R.id.account1Input);
        account2Input = (AutoCompleteTextView) findViewById(R.id.account2Input);
        // Turn off keyboard suggestions for the account fields
        account1Input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        account2Input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        pickAccount1Button = (ImageButton) findViewById(R.id.pickAccount1Button);
        pickAccount2Button = (ImageButton) findViewById(R.id.pickAccount2Button);
        newAccount1Button = (ImageButton) findViewById(R.id.newAccount1Button);
        newAccount2Button = (ImageButton) findViewById(R.id.newAccount2Button);
        clearButton = (ImageButton) findViewById(R.id.clearButton);
        // The clear, spare and new-account buttons start hidden but still get the shared listener
        // below.
        clearButton.setVisibility(View.GONE);
        deleteButton = (ImageButton) findViewById(R.id.infoButton);
        spareButton = (ImageButton) findViewById(R.id.spareButton);
        spareButton.setVisibility(View.GONE);
        saveButton = (ImageButton) findViewById(R.id.saveKaidButton);
        amountField = (EditText) findViewById(R.id.amountField);
        noteField = (EditText) findViewById(R.id.editText_mlahza);
        newAccount1Button.setVisibility(View.GONE);
        newAccount2Button.setVisibility(View.GONE);

        dateView.setOnClickListener(this);
        pickAccount1Button.setOnClickListener(this);
        pickAccount2Button.setOnClickListener(this);
        newAccount1Button.setOnClickListener(this);
        newAccount2Button.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        spareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * currencies must be loaded before this runs. Autocomplete is attached only when accounts
     * exist; without it, typed names are still resolved on save.
     */
    private void setupAdapters() {
        currencySpinner.setAdapter(new DualLabelSpinnerAdapter(this, R.layout.row_mat_type, currencies, getLayoutInflater(), Boolean.FALSE, Boolean.TRUE));

        if (!accounts.isEmpty()) {
            account1Input.setAdapter(new AccountSearchAdapter(this, R.layout.row_account_search, accounts));
            account2Input.setAdapter(new AccountSearchAdapter(this, R.layout.row_account_search, accounts));

            // Picking a suggestion stores the account, clears the error and moves the currency
            // spinner to the first currency whose id equals the account's currency parsed as an
            // Integer.
            account1Input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedAccount1 = (Account) adapterView.getItemAtPosition(i);
                    account1Input.setText(selectedAccount1.name, true);
                    account1Input.setError(null);
                    for (int j = 0; j < currencies.size(); j++) {
                        if (((Currency) currencies.get(j)).currencyId.equals(Integer.valueOf(selectedAccount1.currency))) {
                            currencySpinner.setSelection(j);
                            break;
                        }
                    }
                }
            });
            // Both listeners move the same spinner, so the currency of the account picked last is
            // the one shown.
            account2Input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedAccount2 = (Account) adapterView.getItemAtPosition(i);
                    account2Input.setText(selectedAccount2.name, true);
                    account2Input.setError(null);
                    for (int j = 0; j < currencies.size(); j++) {
                        if (((Currency) currencies.get(j)).currencyId.equals(Integer.valueOf(selectedAccount2.currency))) {
                            currencySpinner.setSelection(j);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts a fresh entry with id 0 and empties the four text fields. The date, the currency
     * spinner and the selected accounts keep their values.
     */
    private void clearForm() {
        entry = new CashEntry(this);
        entry.id = 0;
        account1Input.setText("");
        account2Input.setText("");
        amountField.setText("");
        noteField.setText("");
        setDeleteVisibility(View.GONE);
    }

    /**
     * After inserting, entry becomes findLast's result, so the next save goes through commitDraft
     * whenever that result has a non-zero id.
     */
    private void saveNewEntry() {
        entry.insertRows();
        entry = entry.findLast();
        Toasty.info(this, R.string.entry_saved_msg, Toast.LENGTH_SHORT, true).show();
        PV.noValue = 1;
    }

    /**
     * Unlike the material fragment, always shows the added toast when the delayed dismiss runs,
     * whether the save inserted or updated.
     */
    public void ShowProgress(final Context context) {
        try {
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toasty.info(context, R.string.item_added_msg, Toast.LENGTH_SHORT, true).show();
                }
            }, PV.millisPerSecond);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pickAccount1Button) {
            // The keys "free_kaid1" and "free_kaid2" tell the two picker dialogs apart; both use
            // the PaidIn bound type.
            AccountSelectFragment dialog1 = AccountSelectFragment.newInstanceWithKey(1, "free_kaid1");
            dialog1.boundType = PV.BoundType.PaidIn;
            dialog1.show(getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.infoButton) {
            confirmDelete();
        } else if (v.getId() == R.id.clearButton) {
            clearForm();
        } else if (v.getId() == R.id.pickAccount2Button) {
            AccountSelectFragment dialog = AccountSelectFragment.newInstanceWithKey(1, "free_kaid2");
            dialog.boundType = PV.BoundType.PaidIn;
            dialog.show(getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.newAccount1Button) {
            // startActivity only queues the launch, so the Account stored under "callObj" on the
            // next lines is in place first. pendingPick records which field onStart fills when
            // this activity starts again.
            startActivity(new Intent(this, AccountDetailActivity.class));
            Account ai = new Account(this);
            ai.accountId = 0;
            TempStore.put(ai, "callObj");
            pendingPick = 1;
        } else if (v.getId() == R.id.newAccount2Button) {
            startActivity(new Intent(this, AccountDetailActivity.class));
            Account ai = new Account(this);
            ai.accountId = 0;
            TempStore.put(ai, "callObj");
            pendingPick = 2;
        } else if (v.getId() == R.id.titleView) {
            // The date picker writes into dateView, and save reads the entry date from that text.
            PV.showDatePickerIntoView(dateView, this);
        } else if (v.getId() == R.id.saveKaidButton) {
            if (!validateForm()) return;

            // Resolves the typed text again even after a picker choice. A null accountId means no
            // account has that name, and the save stops with an error on that field.
            selectedAccount1 = new Account(this).findByName(account1Input.getText().toString());
            if (selectedAccount1.accountId == null) {
                account1Input.setError(getString(R.string.account_not_found));
                return;
            }
            selectedAccount2 = new Account(this).findByName(account2Input.getText().toString());
            if (selectedAccount2.accountId == null) {
                account2Input.setError(getString(R.string.account_not_found));
                return;
            }

            // The first account goes into account and the second into accountOpp. The formatted
            // amount goes into daean with madean "0"; for example, typing 250 stores
            // PV.formatMoneyString("250") in daean.
            entry.account = String.valueOf(selectedAccount1.accountId);
            entry.accountName = selectedAccount1.name;
            entry.accountOpp = String.valueOf(selectedAccount2.accountId);
            entry.extraS = "";
            entry.extraR = selectedAccount2.name;
            entry.accountCash = "3";

            String amount = PV.formatMoneyString(amountField.getText().toString());
            entry.madean = "0";
            entry.daean = amount;
            // "12" is filled in only when sourceTable is unset, so an edited entry keeps the value
            // loaded in onCreate.
            if (entry.sourceTable == null || entry.sourceTable.isEmpty()) {
                entry.sourceTable = "12";
            }

            entry.note = noteField.getText().toString();
            entry.disc = "";
            entry.cashType = "n";
            entry.theDate = dateView.getText().toString();
            entry.accountType = selectedAccount1.type;
            entry.extraV = "";
            entry.extraT = "";
            entry.theTime = PV.currentTime();
            // Currency is taken by spinner position, so currencies must not be empty.
            entry.cur = String.valueOf(((Currency) currencies.get(currencySpinner.getSelectedItemPosition())).currencyId);

            // Delete becomes available once a save starts, and the progress dialog is shown before
            // the insert or update runs in this call.
            setDeleteVisibility(View.VISIBLE);
            PV.noValue = 1;
            ShowProgress(this);

            if (entry.id == 0)
                saveNewEntry();
            else
                commitDraft();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.fragment_free_kaid);

        // Accounts and currencies must both be loaded before setupAdapters, which binds them to
        // the spinner and the autocomplete fields.
        accounts = new Account(this).listAllDeletable();
        initViews();
        progressDialog = new ProgressDialog(this);
        currencies = new Currency(this).loadAll();

        setupAdapters();

        entry = new CashEntry(this);
        selectedAccount1 = new Account(this);
        selectedAccount2 = new Account(this);

        setDeleteVisibility(View.GONE);

        // The value stored under "kaid" selects the mode: "0" means a new entry and anything else
        // is the source id of the rows to edit.
        entry.sourceId = String.valueOf(TempStore.take("kaid"));

        if (!entry.sourceId.equals("0")) {
            setDeleteVisibility(View.VISIBLE);
            List rows = new ArrayList();
            // Rows 0 and 1 are read directly, so an existing source id needs at least two rows.
            // accountOpp takes row 1's id.
            rows = entry.listBySourceId(entry.sourceId);

            entry.id = ((CashEntry) rows.get(0)).id;
            entry.num = ((CashEntry) rows.get(0)).num;
            entry.accountOpp = String.valueOf(((CashEntry) rows.get(1)).id);
            entry.sourceTable = ((CashEntry) rows.get(0)).sourceTable;
            entry.theDate = ((CashEntry) rows.get(0)).theDate;
            dateView.setText(entry.theDate);
            entry.theTime = ((CashEntry) rows.get(0)).theTime;

            entry.note = ((CashEntry) rows.get(0)).note;
            noteField.setText(entry.note);

            entry.cur = ((CashEntry) rows.get(0)).cur;

            // The row with daean "0" goes into the second field, the other row into the first, and
            // the amount comes from the non-zero row. This matches how save writes the entry.
            // Example: row 0 with daean "0" and row 1 with "250" put row 1's account first and 250
            // as the amount. If neither row is "0", both account fields stay empty.
            if (((CashEntry) rows.get(0)).daean.equals("0")) {
                account1Input.setText(((CashEntry) rows.get(1)).accountName, false);
                selectedAccount1.accountId = Integer.valueOf(((CashEntry) rows.get(1)).account);
                account2Input.setText(((CashEntry) rows.get(0)).accountName, false);
                selectedAccount2.accountId = Integer.valueOf(((CashEntry) rows.get(0)).account);
                amountField.setText(((CashEntry) rows.get(1)).daean);
            } else if (((CashEntry) rows.get(1)).daean.equals("0")) {
                account1Input.setText(((CashEntry) rows.get(0)).accountName, false);
                selectedAccount1.accountId = Integer.valueOf(((CashEntry) rows.get(0)).account);
                account2Input.setText(((CashEntry) rows.get(1)).accountName, false);
                selectedAccount2.accountId = Integer.valueOf(((CashEntry) rows.get(1)).account);
                amountField.setText(((CashEntry) rows.get(0)).daean);
            }

            // The first currency matching row 0's cur is selected; the return ends onCreate, and
            // nothing else follows in this branch.
            for (int i = 0; i < currencies.size(); i++) {
                if (Objects.equals(((Currency) currencies.get(i)).currencyId, Integer.valueOf(((CashEntry) rows.get(0)).cur))) {
                    currencySpinner.setSelection(i);
                    return;
                }
            }

        } else {
            // clearForm replaces the CashEntry created above, so the new entry starts with id 0
            // and today's date in dateView.
            dateView.setText(PV.todayDate());
            clearForm();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PV.noValue != -1) {
            if (pendingPick == 1) {
                selectedAccount1 = (Account) accounts.get(accounts.size() - 1);
                account1Input.setText(selectedAccount1.name, false);
                account1Input.setError(null);
            }
            if (pendingPick == 2) {
                selectedAccount2 = (Account) accounts.get(accounts.size() - 1);
                account2Input.setText(selectedAccount2.name, false);
                account2Input.setError(null);
            }
        }
        // Both are reset on every start, so a pick is used at most once, and PV.noValue must be
        // set again before the next start to trigger it.
        pendingPick = 0;
        PV.noValue = -1;
    }

    /**
     * Sets the first field without the filtering dropdown and moves the currency spinner to the
     * account's currency, as the autocomplete listener does.
     */
    public void setAccount1(Account accountItem) {
        selectedAccount1 = accountItem;
        account1Input.setText(selectedAccount1.name, false);
        account1Input.setError(null);
        for (int i = 0; i < currencies.size(); i++) {
            if (((Currency) currencies.get(i)).currencyId.equals(Integer.valueOf(selectedAccount1.currency))) {
                currencySpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Unlike setAccount1, this leaves the currency spinner where it is.
     */
    public void setAccount2(Account accountItem) {
        selectedAccount2 = accountItem;
        account2Input.setText(selectedAccount2.name, false);
        account2Input.setError(null);
    }
}
