/*
 * Android screen for creating, editing and deleting one ledger account, and for posting quick
 * debit or credit entries against it. onCreate loads the currencies and the deletable accounts,
 * binds the views, fills the spinners and then calls loadAccount, which takes the account handed
 * over through TempStore under "callObj". Every button reports to one onClick, which collects the
 * widget values into the shared account field and inserts or updates depending on whether
 * accountId is 0. accountKey holds the last saved name and is passed to update. The three currency
 * spinners share currencyList, so a spinner position indexes straight into it. Static helpers at
 * the end build a device identifier from build and telephony data, run statements read from
 * resource strings through StringUtils.decode, and restart the app after a company change.
 */
package com.dalvifen.fadi.easyaccounting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.accounts.AccountType;
import com.dalvifen.fadi.easyaccounting.accounts.account_contact.AccountContact;
import com.dalvifen.fadi.easyaccounting.accounts.account_contact.AccountContactDialog;
import com.dalvifen.fadi.easyaccounting.notes.RelatedTable;
import com.dalvifen.fadi.easyaccounting.sotre.store;
import com.dalvifen.fadi.easyaccounting.statments.statment2;
import com.dalvifen.fadi.easyaccounting.statments.statment_search;

import accounttype.AccountTypeUtils;
import kotlin.Unit;
import model.Account;
import model.CashEntry;
import model.Currency;
import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, so every bound view goes through one onClick, and as the
 * PermissionHelper callback, so a granted contacts permission comes back to PermissionGranted.
 */
public class AccountDetailActivity extends AppCompatActivity implements View.OnClickListener, PermissionHelper.PermissionCallback {



    /**
     * View references filled by initViews; they are null until onCreate has called setContentView
     * and then initViews.
     */
    EditText nameEdit, debitAmountEdit, creditAmountEdit, debitNoteEdit, creditNoteEdit, phoneEdit, notesEdit;
    TextView groupView, debitDateView, creditDateView, openBalanceView, limitView, balanceView;
    TextView clearNameButton, clearAmountButton, statementButton, notesButton;
    ImageButton addDebtButton, addCreditButton, contactPickButton;
    Button firstActionButton, saveButton, deleteButton, searchButton, contactsButton;
    CheckBox supplierBox, customerBox, frozenBox;
    Spinner currencySpinner, typeSpinner, debtorCurrencySpinner, creditorCurrencySpinner;
    EditText amountEdit;
    LinearLayout typeHiddenLayout, extraLayout;

    /**
     * Raw list that is appended to on every requestContactPermission call, so repeated taps add
     * READ_CONTACTS more than once.
     */
    private final ArrayList permissionList = new ArrayList();
    private PermissionHelper permissionHelper;
    /**
     * Replaced in onCreate by the result of Currency.loadAll, which may be null; its positions
     * line up with the adapters of all three currency spinners.
     */
    private List currencyList = new ArrayList();
    /**
     * Searched by accountId in loadAccount, so a matching record from this list replaces the
     * object passed in through TempStore.
     */
    private List accountList = new ArrayList();
    /**
     * Passed to account.update as its key; refreshed from account.name after each successful load,
     * insert or update.
     */
    private String accountKey;
    private List typeList;
    /**
     * Current record; accountId 0 means not yet stored, which makes save insert and blocks
     * statement, notes, contacts and delete.
     */
    Account account;
    /**
     * Created in onCreate and cancelled in onDestroy when it is showing.
     */
    ProgressDialog progressDialog;

    /**
     * The order of the four entries matters: positions 0 to 3 map to type codes "c", "a", "r" and
     * "e" in both loadAccount and the save branch of onClick, so reordering here means changing
     * both switches. Position 0 is the first selection, which is why both checkboxes start checked
     * and typeHiddenLayout starts visible.
     */
    private void setupTypeSpinner() {
        typeList = new ArrayList();
        typeList.add(getString(R.string.customers));
        typeList.add(getString(R.string.suppliers));
        typeList.add(getString(R.string.owners));
        typeList.add(getString(R.string.expense_item));
        ArrayAdapter typeAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, typeList);
        typeSpinner.setAdapter(typeAdapter);
        supplierBox.setChecked(true);
        customerBox.setChecked(true);
        typeHiddenLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Records a debit entry for the current account. debitAmountEdit supplies the amount and
     * debitNoteEdit the notes. The entry is dated from debitDateView and uses the currency
     * chosen in debtorCurrencySpinner. An empty amount field only gets an error mark and nothing
     * is written.
     */
    private void submitDebtorEntry() {
        // Only emptiness is checked; any other text goes on to PV.formatMoneyString.
        if (debitAmountEdit.getText().toString().isEmpty()) {
            debitAmountEdit.setError(getString(R.string.error));
            return;
        }
        CashEntry entry = new CashEntry(this);
        entry.account = String.valueOf(account.accountId);
        entry.accountName = account.name;
        // accountOpp "7" with sourceTable "10" is what separates this debit from the credit entry,
        // which uses "8" with "11". The opposite side is always "0".
        entry.accountOpp = "7";
        entry.accountCash = "5";
        String amount = PV.formatMoneyString(debitAmountEdit.getText().toString());
        entry.daean = "0";
        entry.madean = amount;
        entry.sourceTable = "10";
        entry.note = debitNoteEdit.getText().toString();
        entry.disc = "";
        entry.cashType = "n";
        entry.theDate = debitDateView.getText().toString();
        entry.sourceId = "0";
        entry.accountType = account.type;
        entry.extraV = "";
        entry.extraT = "";
        entry.extraS = "";
        entry.extraR = "";
        entry.theTime = PV.currentTime();
        // The spinner position indexes currencyList directly; this holds only because the
        // spinner's adapter was built from that same list in onCreate.
        entry.cur = String.valueOf(((Currency) currencyList.get(debtorCurrencySpinner.getSelectedItemPosition())).currencyId);
        // ShowProgress only queues a delayed success toast; it is queued before insertRows runs,
        // and the result of insertRows is not checked here.
        ShowProgress(this);
        entry.insertRows();
        // Clearing the fields means a second tap hits the empty-amount check instead of posting
        // the same entry again.
        debitAmountEdit.setText("");
        debitNoteEdit.setText("");
    }

    /**
     * Mirror of submitDebtorEntry for the credit side. creditAmountEdit holds the amount,
     * creditNoteEdit the notes, and the date comes from creditDateView.
     */
    private void submitCreditorEntry() {
        if (creditAmountEdit.getText().toString().isEmpty()) {
            creditAmountEdit.setError(getString(R.string.error));
            return;
        }
        CashEntry entry = new CashEntry(this);
        entry.account = String.valueOf(account.accountId);
        entry.accountName = account.name;
        entry.accountOpp = "8";
        entry.accountCash = "5";
        // The amount goes into daean and madean is "0", the reverse of the debit side.
        entry.daean = PV.formatMoneyString(creditAmountEdit.getText().toString());
        entry.madean = "0";
        entry.sourceTable = "11";
        entry.note = creditNoteEdit.getText().toString();
        entry.disc = "";
        entry.cashType = "n";
        entry.theDate = creditDateView.getText().toString();
        entry.sourceId = "0";
        entry.accountType = account.type;
        entry.extraV = "";
        entry.extraT = "";
        entry.extraS = "";
        entry.extraR = "";
        entry.theTime = PV.currentTime();
        entry.cur = String.valueOf(((Currency) currencyList.get(creditorCurrencySpinner.getSelectedItemPosition())).currencyId);
        ShowProgress(this);
        entry.insertRows();
        creditAmountEdit.setText("");
        creditNoteEdit.setText("");
    }

    /**
     * Update path of save. account.update returns "done" on success and otherwise a message, which
     * is shown as an error toast. On success accountKey takes the possibly edited name so the next
     * update uses it, PV.noValue is set to 1 as on the other write paths, and the action buttons
     * are shown.
     */
    private void handleSaveResult() {
        String result = account.update(accountKey);
        if (!result.equals("done")) {
            Toasty.error(this, result, Toast.LENGTH_SHORT).show();
        } else {
            accountKey = account.name;
            PV.noValue = 1;
            firstActionButton.setVisibility(View.VISIBLE);
            statementButton.setVisibility(View.VISIBLE);
            notesButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any linked entry blocks deletion: with a count of 3, for example, the warning is formatted
     * with 3 and the method returns before a dialog is built. Only a count of 0 reaches the
     * confirmation dialog.
     */
    private void confirmDelete() {
        Integer linkedCount = account.countLinks();
        if (linkedCount > 0) {
            Toasty.warning(this, String.format(getString(R.string.account_has_x_entry_cant_delete), linkedCount), Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (linkedCount.intValue() == 0) {
            builder.setMessage(R.string.deleteNotif);
        } else {
            builder.setMessage(String.format(getString(R.string.account_has_x_entry_cant_delete), linkedCount));
        }
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The account is deleted only on Yes; the screen then closes, and No leaves
                // everything unchanged.
                account.delete();
                PV.noValue = 1;
                PV.isLicensed = true;
                Toasty.success(AccountDetailActivity.this, 2131951637, Toast.LENGTH_SHORT, true).show();
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Must run after setContentView, because findViewById only finds views of the inflated layout.
     * All listeners point at this activity, and onClick identifies some views by reference and
     * others by id.
     */
    private void initViews() {
        nameEdit = findViewById(R.id.account_nameText);
        phoneEdit = findViewById(R.id.account_phoneText);

        debitAmountEdit = findViewById(R.id.account_firstDepitText);
        debitNoteEdit = findViewById(R.id.account_depitDescriptionText);
        creditAmountEdit = findViewById(R.id.account_firstCreditText);
        creditNoteEdit = findViewById(R.id.account_creditDescriptionText);

        groupView = findViewById(R.id.account_group);
        amountEdit = findViewById(R.id.account_amount);
        notesEdit = findViewById(R.id.account_notes);

        clearNameButton = findViewById(R.id.account_clearName);
        clearAmountButton = findViewById(R.id.account_clearAmount);

        currencySpinner = findViewById(R.id.account_currency);
        debtorCurrencySpinner = findViewById(R.id.account_depitCurrency);
        creditorCurrencySpinner = findViewById(R.id.account_CreditCurrency);
        typeSpinner = findViewById(R.id.account_type);

        supplierBox = findViewById(R.id.account_access1);
        customerBox = findViewById(R.id.account_access2);
        frozenBox = findViewById(R.id.account_access3);
        firstActionButton = findViewById(R.id.account_first);
        typeHiddenLayout = findViewById(R.id.typeHiddenLayout);
        saveButton = findViewById(R.id.account_save);
        deleteButton = findViewById(R.id.account_delete);
        searchButton = findViewById(R.id.account_search);
        statementButton = findViewById(R.id.account_statement);
        notesButton = findViewById(R.id.account_notesPage);
        debitDateView = findViewById(R.id.finishDate);
        creditDateView = findViewById(R.id.account_EndDate);
        balanceView = findViewById(R.id.account_lastData);
        openBalanceView = findViewById(R.id.account_firstData);
        limitView = findViewById(R.id.account_balanceData);
        addDebtButton = findViewById(R.id.account_addDepit);
        addCreditButton = findViewById(R.id.account_addCredit);
        extraLayout = findViewById(R.id.account_extra);
        contactPickButton = findViewById(R.id.account_contact);
        contactsButton = findViewById(R.id.fragment_contacts_title);

        groupView.setOnClickListener(this);
        addDebtButton.setOnClickListener(this);
        addCreditButton.setOnClickListener(this);
        firstActionButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        debitDateView.setOnClickListener(this);
        creditDateView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        contactPickButton.setOnClickListener(this);
        clearAmountButton.setOnClickListener(this);
        clearNameButton.setOnClickListener(this);
        supplierBox.setOnClickListener(this);
        customerBox.setOnClickListener(this);
        frozenBox.setOnClickListener(this);
        statementButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);
    }

    /**
     * Puts the screen into new-account mode. A fresh Account with accountId 0 makes the next
     * save insert rather than update. The action buttons stay hidden until that insert succeeds.
     */
    private void resetForm() {
        account = new Account(this);
        account.accountId = 0;
        nameEdit.setText("");
        amountEdit.setText("0");
        groupView.setText("");
        notesEdit.setText("");
        firstActionButton.setVisibility(View.INVISIBLE);
        statementButton.setVisibility(View.INVISIBLE);
        notesButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        saveButton.setText(R.string.save);
        extraLayout.setVisibility(View.GONE);
    }

    /**
     * Takes the account passed in under "callObj". An accountId of 0 switches to new-account mode.
     * Otherwise the matching record from accountList replaces it, and stored "null" strings are
     * normalised: accountVat to empty, showIn to _ALL, and maxDebtDate to the placeholder text
     * that the save branch maps back to an empty string. The fields and spinners are then filled
     * from the record.
     */
    private void loadAccount() {
        try {
            // This fresh Account is replaced at once by the TempStore value.
            account = new Account(this);
            account = (Account) TempStore.take("callObj");
            // If no "callObj" value comes back, account is null here and the NullPointerException
            // lands in the catch, which calls PV.showTrialEndedAndExit; any other
            // NullPointerException in this block ends the same way.
            if (account.accountId == 0) {
                resetForm();
                return;
            }

            // accountId is a boxed value and is compared with equals, not with ==.
            for (int k = 0; k < accountList.size(); k++) {
                if (account.accountId.equals(((Account) accountList.get(k)).accountId)) {
                    account = (Account) accountList.get(k);
                    account.accountVat = account.accountVat.equals("null") ? "" : account.accountVat;
                    account.showIn = account.showIn.equals("null") ? AccountType._ALL.name() : account.showIn;
                    account.maxDebtDate = account.maxDebtDate.equals("null") ? "غير محدد" : account.maxDebtDate;
                    accountKey = account.name;
                    break;
                }
            }
            // A name that is still null means no match was found in accountList, so the record is
            // read by id; records read this way skip the "null" normalisation above.
            if (account.name == null) account = account.loadById(account.accountId);
            nameEdit.setText(account.name);
            phoneEdit.setText(account.nickname);
            amountEdit.setText(account.maxDebtValue);
            groupView.setText(account.maxDebtDate);
            // Checked again for "null" because a record from loadById has not been normalised.
            notesEdit.setText(!account.accountVat.equals("null") ? account.accountVat : "");
            supplierBox.setChecked(AccountTypeUtils.contains(account.showIn, AccountType._SUP));
            customerBox.setChecked(AccountTypeUtils.contains(account.showIn, AccountType._CUS));
            frozenBox.setChecked(AccountTypeUtils.isFrozen(account.showIn));

            int currencyPos = PV.indexOfItem(this, account.currency);
            currencySpinner.setSelection(currencyPos);

            // Maps the stored type code to a spinner position; for example "r" selects position 2,
            // the owners entry. An unknown code leaves the spinner where it was.
            switch (account.type) {
                case "c":
                    typeSpinner.setSelection(0);
                    break;
                case "a":
                    typeSpinner.setSelection(1);
                    break;
                case "r":
                    typeSpinner.setSelection(2);
                    break;
                case "e":
                    typeSpinner.setSelection(3);
                    break;
            }
        }
        catch (NullPointerException e)
        {
            PV.showTrialEndedAndExit(this);
            e.printStackTrace();
        }
    }

    private boolean validateName() {
        if (nameEdit.getText().toString().isEmpty()) {
            nameEdit.setError(getString(R.string.error));
            return false;
        }
        return true;
    }

    /**
     * Insert path of save. After a "done" result the object is replaced by loadLast, which gives
     * the stored record with its new accountId, so later updates, deletes and statements target
     * it. The save button then gets the edit label and the action buttons are shown.
     */
    private void saveAccount() {
        String result = account.insert();
        if (!result.equals("done")) {
            Toasty.error(this, result, Toast.LENGTH_SHORT).show();
        } else {
            account = account.loadLast();
            accountKey = account.name;
            PV.noValue = 1;
            firstActionButton.setVisibility(View.VISIBLE);
            statementButton.setVisibility(View.VISIBLE);
            notesButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            saveButton.setText("تعديل");
        }
    }

    private void openAccountSearch() {
        Intent intent = new Intent(this, statment_search.class);
        // The account goes to the search screen through TempStore under "tbl_account".
        TempStore.put(account, "tbl_account");
        startActivity(intent);
    }

    /**
     * requestContactPermission is the only request made here, so requestCode is not checked.
     */
    @Override
    public void PermissionGranted(int requestCode) {
        pickContact();
    }

    /**
     * A new PermissionHelper is built on each tap. If the permission is already held the picker
     * opens at once; otherwise the request uses code 500 and PermissionGranted opens the picker
     * later.
     */
    private void requestContactPermission() {
        permissionHelper = new PermissionHelper(this, this);
        permissionList.add(Manifest.permission.READ_CONTACTS);
        if (!permissionHelper.hasMissingPermissions(permissionList)) {
            pickContact();
        } else {
            permissionHelper.requestPermissions(permissionList, getString(R.string.phone_permission), 500);
        }
    }

    private void pickContact() {
        Intent contactPickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Restricting the pick to phone entries makes the returned row carry the NUMBER and
        // DISPLAY_NAME columns read in onActivityResult.
        contactPickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickIntent, PHONE_CONTACT_PICK_REQUEST_CODE);
    }

    @Override
    public void PartialPermissionGranted(int requestCode, ArrayList grantedPermissions) {
    }

    @Override
    public void PermissionDenied(int requestCode) {

    }

    @Override
    public void NeverAskAgain(int requestCode) {

    }

    /**
     * Shows no dialog: it posts a success toast after PV.millisPerSecond on a Handler bound to the
     * calling thread's looper. Any exception while posting is printed and ignored.
     */
    public void ShowProgress(final Context context) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toasty.success(context, R.string.done, Toast.LENGTH_SHORT, true).show();
                }
            }, PV.millisPerSecond);

        } catch (Exception exxx) {
            exxx.printStackTrace();
        }
    }

    /**
     * Links pickContact to the result check in onActivityResult.
     */
    private static final int PHONE_CONTACT_PICK_REQUEST_CODE = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PHONE_CONTACT_PICK_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            // Only the first row of the picked contact is used, and an empty cursor leaves both
            // fields unchanged.
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                int phoneIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                String phone = cursor.getString(phoneIndex);
                String name = cursor.getString(nameIndex);

                // The contact name is used only when the user has not typed one.
                if (nameEdit.getText().toString().isEmpty()) nameEdit.setText(name);
                // Example: "0912 345 678" becomes "0912345678" here and then "963912345678" below.
                phone = phone.replace(" ", "");
                // A local number starting with "09" gets the country code instead of the leading zero
                if (phone.length() > 2 && phone.substring(0, 2).equals("09"))
                    phone = "963" + phone.substring(1);
                phoneEdit.setText(phone);
            }
            // The cursor is closed on both the found and the empty path, but only for this request
            // code with RESULT_OK.
            cursor.close();
        }
    }

    /**
     * Views are matched by reference or by id. clearNameButton empties groupView, the max-debt
     * date field, and clearAmountButton resets the max-debt amount to "0".
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.account_addDepit) {
            submitDebtorEntry();
        } else if (view == clearNameButton) {
            groupView.setText("");
        } else if (view == statementButton) {
            openStatement();
        } else if (view == notesButton) {
            openNotes();
        } else if (view == clearAmountButton) {
            amountEdit.setText("0");
        } else if (view == groupView) {
            PV.showDatePickerNoClamp(groupView, this);
        } else if (view.getId() == R.id.account_contact) {
            requestContactPermission();
        } else if (view.getId() == R.id.account_addCredit) {
            submitCreditorEntry();
        } else if (view.getId() == R.id.account_first) {
            resetForm();
        } else if (view.getId() == R.id.account_search) {
            openAccountSearch();
        } else if (view.getId() == R.id.account_save) {
            // The name is required, and it is stored upper-cased, so "ali" is saved as "ALI".
            if (!validateName()) return;
            account.name = nameEdit.getText().toString().toUpperCase();
            switch (typeSpinner.getSelectedItemPosition()) {
                case 0:
                    account.type = "c";
                    break;
                case 1:
                    account.type = "a";
                    break;
                case 2:
                    account.type = "r";
                    break;
                case 3:
                    account.type = "e";
                    break;
            }
            account.currency = String.valueOf(((Currency) currencyList.get(currencySpinner.getSelectedItemPosition())).currencyId);
            // Only the customers type ("c") stores the checkbox flags; every other type gets _ALL,
            // matching the listener that shows the checkboxes only at position 0.
            if (account.type.equals("c")) {
                // Unchecked boxes pass null; with supplier and frozen checked this becomes
                // combine(_SUP, null, _FROZEN).
                account.showIn = AccountTypeUtils.combine(supplierBox.isChecked() ? AccountType._SUP : null, customerBox.isChecked() ? AccountType._CUS : null, frozenBox.isChecked() ? AccountType._FROZEN : null);
            } else {
                account.showIn = AccountType._ALL.name();
            }
            account.nickname = phoneEdit.getText().toString();
            // The placeholder text set by loadAccount is stored as an empty date, and a blank
            // amount is stored as "0".
            account.maxDebtDate = !groupView.getText().toString().equals("غير محدد") ? groupView.getText().toString() : "";
            account.maxDebtValue = !amountEdit.getText().toString().isEmpty() ? amountEdit.getText().toString() : "0";
            account.accountVat = notesEdit.getText().toString();
            // The toast is queued before insert or update, so it appears whatever the result.
            ShowProgress(this);
            if (account.accountId == 0) {
                // The join date is set only on insert; an update keeps the stored value.
                account.dateJoin = PV.todayDate();
                saveAccount();
            } else {
                handleSaveResult();
            }
        } else if (view.getId() == R.id.account_delete) {
            // Nothing happens for an unsaved account, and an account whose canDelete is "n" gets a
            // warning instead of the delete check.
            if (account == null || account.accountId == 0) return;
            if (account.canDelete.equals("n")) {
                Toasty.warning(this, R.string.can_not_delete, Toast.LENGTH_SHORT).show();
                return;
            }
            confirmDelete();
        } else if (view.getId() == R.id.finishDate) {
            // Each date picker writes into its own entry date view, the one submitDebtorEntry or
            // submitCreditorEntry reads.
            PV.showDatePickerIntoView(debitDateView, this);
        } else if (view.getId() == R.id.account_EndDate) {
            PV.showDatePickerIntoView(creditDateView, this);
        } else if (view.getId() == R.id.fragment_contacts_title) {
            openAccountContacts();
        }
    }

    /**
     * Order matters: the locale is applied before the layout is inflated, views are bound before
     * anything uses them, and currencyList and accountList are loaded before loadAccount, which
     * needs both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PV.applyLocale(this);
        setContentView(R.layout.frag_account);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        currencyList = (List) new Currency(this).loadAll();
        initViews();
        accountList = (List<Account>) new Account(this).listAllDeletable();
        progressDialog = new ProgressDialog(this);

        // Both entry dates start at today until the user picks another.
        debitDateView.setText(PV.todayDate());
        creditDateView.setText(PV.todayDate());

        setupTypeSpinner();

        // A null currency list shows an error and finishes the screen without calling loadAccount;
        // the three spinners share one list, so their positions match currencyList.
        if (null != currencyList) {
            currencySpinner.setAdapter(
                    new DualLabelSpinnerAdapter(
                            this,
                            R.layout.only_if_needed,
                            currencyList,
                            getLayoutInflater(),
                            false,
                            true
                    )
            );
            debtorCurrencySpinner.setAdapter(
                    new DualLabelSpinnerAdapter(
                            this,
                            R.layout.only_if_needed,
                            currencyList,
                            getLayoutInflater(),
                            false,
                            true
                    )
            );
            creditorCurrencySpinner.setAdapter(
                    new DualLabelSpinnerAdapter(
                            this,
                            R.layout.only_if_needed,
                            currencyList,
                            getLayoutInflater(),
                            false,
                            true
                    )
            );
            loadAccount();
        } else {
            Toasty.error(this, R.string.getex, Toast.LENGTH_LONG).show();
            finish();
        }

        // Spinner selection listener
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    typeHiddenLayout.setVisibility(View.VISIBLE);
                } else {
                    typeHiddenLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the dialog only when it is showing when the activity is destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Works only on a saved account. The statement screen gets its inputs through TempStore: the
     * account, PV.defaultCode as currency, "multi" as currency mode, dates from "2000-01-01" to
     * today, show_cash false, and a where fragment. That fragment uses SD.defaultStartDate rather
     * than the "2000-01-01" given as date_from, giving " AND (Date between '<start>' AND
     * '<today>')".
     */
    private void openStatement() {
        if (account == null || account.accountId == 0) {
            Toasty.warning(this, R.string.account_not_saved_cant_create_statement, Toast.LENGTH_SHORT).show();
            return;
        }
        TempStore.put(account, "tbl_account");
        TempStore.put(PV.defaultCode, "tbl_cur");
        TempStore.put("multi", "curType");
        TempStore.put("2000-01-01", "date_from");
        TempStore.put(PV.todayDate(), "date_to");
        boolean show_cash = false;
        TempStore.put(show_cash, "show_cash");
        String date = PV.todayDate();
        String where = String.format(" AND (Date between '%s' AND '%s')", SD.defaultStartDate, date);
        TempStore.put(where, "where");
        startActivity(new Intent(this, statment2.class));
    }

    /**
     * Works only on a saved account and opens its notes under RelatedTable.ACCOUNT with its id,
     * passing the name twice.
     */
    private void openNotes() {
        if (account == null || account.accountId == 0) {
            Toasty.warning(this, R.string.account_not_saved_cant_create_statement, Toast.LENGTH_SHORT).show();
            return;
        }
        new com.dalvifen.fadi.easyaccounting.notes.NoteListLauncher(this,
                RelatedTable.ACCOUNT,
                account.name, account.accountId, account.name).launch();
    }

    /**
     * Works only on a saved account; the dialog gets the accountId and calls onContactSaved after
     * a contact is saved.
     */
    private void openAccountContacts() {
        if (account == null || account.accountId == 0) {
            Toasty.warning(this, R.string.account_not_saved_cant_create_statement, Toast.LENGTH_SHORT).show();
            return;
        }
        new AccountContactDialog(account.accountId, contact -> onContactSaved(contact))
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Implements the Kotlin callback, whose return type is Unit. It shows a success toast, sets
     * PV.noValue to 1 and returns null.
     */
    private Unit onContactSaved(AccountContact contact) {
        Toasty.success(this, getString(R.string.done), Toast.LENGTH_SHORT).show();
        PV.noValue = 1;
        return null;
    }

    /**
     * Keeps digits and dots only; for example "A1.2-3" becomes "1.23".
     */
    private static String digitsOnly(String s) {
        return s.replaceAll("[^\\d.]", "");
    }

    /**
     * Adds up the UTF-16 code of every character and returns the sum as decimal text: "AB" gives
     * 65 + 66 = "131", and an empty string gives "0". A null argument throws NullPointerException,
     * which the catch does not handle.
     */
    public static String checksumOf(String s)
    {
        try {

            char[] chars = s.toCharArray();

            int sum = 0;

            for (char aChar : chars) {

                sum += aChar;

            }

            return String.valueOf(sum);

        }catch (NumberFormatException e){return "0";}
    }

    /**
     * Uses Build.SERIAL and falls back to Settings.Secure.ANDROID_ID when the serial is null,
     * Build.UNKNOWN or "0". Any exception returns "0", which getDeviceId treats as no serial.
     */
    private static String getDeviceSerial(Context context) {

        try {

            String serial = Build.SERIAL;

            if (serial == null) {

                serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            } else if (serial.equals(Build.UNKNOWN) || serial.equals("0")) {

                serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            }

            return serial;

        } catch (Exception e) {

            return "0";

        }

    }

    /**
     * Returns twelve digits, each the last digit of the length of one Build field: a MODEL of 13
     * characters, for example, contributes 3.
     */
    public static String getDeviceFingerprint() {

        return ( "" +

                (Build.BOARD.length() % 10) +

                (Build.BRAND.length() % 10) +

                (Build.DEVICE.length() % 10) +

                (Build.DISPLAY.length() % 10) +

                (Build.HOST.length() % 10) +

                (Build.ID.length() % 10) +

                (Build.MANUFACTURER.length() % 10) +

                (Build.MODEL.length() % 10) +

                (Build.PRODUCT.length() % 10) +

                (Build.TAGS.length() % 10) +

                (Build.TYPE.length() % 10) +

                (Build.USER.length() % 10)

        );

    }

    // Builds a 20-character numeric device identifier from the telephony id or build fingerprint,
    // the device serial and build info
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {

        try {

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

            double deviceId = 0;

            String IMEI = "0";

            // A failing telephony call is swallowed, so IMEI keeps its earlier value.
            try {

                IMEI = tm.getDeviceId();
            } catch (Exception e) {

            }

            if(IMEI != null){

                IMEI = getDeviceFingerprint();
            }

            if (IMEI != null && !IMEI.isEmpty()) {

                // Pads to 16 characters with leading spaces. Double.parseDouble ignores
                // surrounding whitespace, so a value is added to deviceId when PV.isDouble accepts
                // the padded text.
                String str = String.format("%16s", digitsOnly(IMEI));

                if (PV.isDouble(str))

                    deviceId += Double.parseDouble(str);

            }



            // The serial part is used only when getDeviceSerial returned something other than "0";
            // a NumberFormatException while building it leaves deviceId unchanged.
            String strUniquePS = getDeviceSerial(context);

            if (!strUniquePS.equals("0")) {
                try {
                    final String characterFilter = "[^[a-zA-Z]*$]";

                    String strForSumForStrUniquePS = strUniquePS.replaceAll(characterFilter, "");

                    String numericFilter = digitsOnly(strUniquePS);

                    // The serial's digits are followed by the checksum of its filtered text, and
                    // the result is parsed as one number and added to deviceId.
                    numericFilter += checksumOf(strForSumForStrUniquePS);

                    if (PV.isDouble(numericFilter))

                        deviceId += Double.parseDouble(numericFilter);
                }catch (NumberFormatException ee){

                }
            }

            // A large double prints in E notation. For example "1.2345678901234E14" loses its dot,
            // and digitsOnly then drops the E, giving "1234567890123414".
            String strId = String.valueOf(deviceId).replace(".", "").replace(' ', '0');
            strId = String.format("%16s", digitsOnly(strId));
            // Continuing that example, characters 1 to 14 give "23456789012341", followed by the
            // checksums of BOARD, MANUFACTURER and MODEL.
            strId = strId.substring(1, 15) + checksumOf(Build.BOARD) + checksumOf(Build.MANUFACTURER) + checksumOf(Build.MODEL);
            strId = String.format("%21s", digitsOnly(strId));
            // %21s only pads and never cuts, so substring keeps the first 20 characters; any
            // exception in the method returns "0".
            strId = strId.substring(0,20);

            return strId;

        }catch (Exception e){
            return "0";
        }

    }

    /**
     * Formats the decoded resource text with store.getSimId and runs the result on the app
     * database. '#' is turned into '%' only after String.format, so those characters reach the
     * statement without being read as format specifiers. Every exception is ignored.
     */
    public static void showStoreInfo(Context context) {
        try {
            String format = StringUtils.decode(context.getString(R.string.store_info));
            String storeId = store.getSimId(context);
            String stmt = String.format(format, storeId);
            stmt = PV.replaceHashWithPercent(stmt);
            DatabaseHelper.getInstance(context).getDatabase().execute(stmt);
        } catch (Exception ignored) {

        }
    }

    /**
     * Like showStoreInfo but with no '#' replacement and no catch, so a failing format or execute
     * goes back to the caller.
     */
    public static void showMessage(Context c, String line) {
        String formatStmt = StringUtils.decode(c.getString(R.string.admin_message));
        String stmt = String.format(formatStmt, line);
        DatabaseHelper.getInstance(c).getDatabase().execute(stmt);
    }
    /**
     * Clears the PM keys ak and tv, calls showMessage with an empty line, and runs the decoded
     * migration statement. It then sets the first two backup lines to the database path and an
     * empty string, writes them with PV.writeNameFile, resets the DatabaseHelper and starts
     * companysettings in a cleared new task. companyId is unboxed for the comparison, so null
     * throws. showMessage runs outside the try, so its failure skips every later step.
     */
    public static void restartAfterCompanyChange(Context context, Integer companyId) {
        if (companyId == 6)
            list_cur.uploadSettings(context);

        PM.putString(PM.names.ak, null, context);

        PM.putString(PM.names.tv, null, context);

        showMessage(context, "");

        try {
            DatabaseHelper.getInstance(context).getDatabase().execute(StringUtils.decode(context.getString(R.string.mirgration)));
            PM.putString(PM.names.tv, null, context);
            String path = PV.getDatabasePath();
            PV.backupFileLines.set(0, path);
            PV.backupFileLines.set(1, "");

            PV.writeNameFile();

            DatabaseHelper.getInstance(context).reset();

            Intent mStartActivity = new Intent(context, companysettings.class);
            // CLEAR_TASK works only with NEW_TASK, and NEW_TASK also allows the start from a
            // context that is not an Activity.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mStartActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
