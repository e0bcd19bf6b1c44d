/*
 * Runs one Android screen for entering, editing, deleting and printing a cash voucher against one
 * account, with a paged list of that account's earlier vouchers. The boundType value, read from
 * TempStore or derived from a passed ledger row's type, decides which account list feeds the
 * account box, which radio buttons show, and which type code from "4" to "9" a save stores.
 * Database work goes through DbAsyncTask, and each result comes back to GetComplete keyed by
 * PV.METHODS, where it starts the next step: voucher count, then balance, then the first page of
 * vouchers. Shared state is currentEntry (the voucher being edited), selectedAccount, and the
 * paging pair loadedOffset and totalBoundCount. The static PV.noValue flag tells onStart to
 * refresh.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.AccountSearchAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.BellItemAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator;
import com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.LanguagePreferences;
import com.dalvifen.fadi.easyaccounting.pdfreports.prindialogs.AdminEmployeeName;
import com.dalvifen.fadi.easyaccounting.pdfreports.prindialogs.AdminEmployeeNameDialog;
import com.dalvifen.fadi.easyaccounting.popmenu.AccountPopmenu;
import com.dalvifen.fadi.easyaccounting.premium.upgrade_class.ObjectKey;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.statments.resetdebit.DialogResetDebit;
import com.dalvifen.fadi.easyaccounting.statments.resetdebit.ResetDebitType;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.ServiceBinder;
import com.dalvifen.fadi.easyaccounting.utilities.dialoggetvaule.DialogGetValue;
import com.dalvifen.fadi.easyaccounting.utilities.dialoggetvaule.ObjectCallback;
import com.dalvifen.fadi.easyaccounting.utilities.dialoggetvaule.ValueType;

import labels.LabelItemGroup;
import labels.LabelRepository;
import model.Account;
import model.AccountBalance;
import model.CashEntry;
import model.Currency;
import model.LedgerRow;
import print.pdf.PrintData;
import print.pdf.ReceiptPdfBuilder;
import print.pdf.VoucherPdfGenerator;
import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Implements CompletionListener so DbAsyncTask can hand results back through GetComplete. It is
 * also the click listener that ini registers on most of the form's views.
 */
public class Bounds extends AppCompatActivity implements View.OnClickListener, CompletionListener {

    /**
     * These three values are all 15, the page size. defaultValue and pageSize size and advance the
     * first page, defaultIntValue sizes and advances later pages, and defaultValue is also the
     * look-ahead margin in the scroll listener.
     */
    private final int defaultValue = 15;
    private final Integer defaultIntValue = 15;
    private final int pageSize = 15;

    /**
     * The voucher being edited. An id of 0 makes saveBound insert it, and any other id makes it an
     * update. In single-entry mode it is replaced by the passed entry.
     */
    public CashEntry currentEntry;
    public Account selectedAccount;
    /**
     * A copy of the entry made after a load, an insert or an update.
     */
    public CashEntry savedEntry;
    public AccountBalance currentBalance;
    /**
     * While true, picking a currency reloads the balance. loadBalance sets it and refreshTotal
     * clears it.
     */
    public boolean loading = false;

    public EditText amountEditText;
    public RadioButton receivedRadioButton;
    public RadioButton paidRadioButton;
    public TextView dateView;
    public TextView entryNumberView;
    /**
     * Number of vouchers for the selected account. It stays null until GetTotalBound first
     * returns, rises by one on each insert and falls by one on each delete from the list. Paging
     * reads it as the upper bound.
     */
    Integer totalBoundCount;
    public ImageButton addAccountButton;
    public RecyclerView boundsRecyclerView;
    /**
     * Backing list of the voucher RecyclerView. GEtBoundsD replaces it with the query result, and
     * that same list object is handed to the new adapter, so appends in GetBoundsMore reach the
     * adapter.
     */
    public List boundsList = new ArrayList();
    public BellItemAdapter boundsAdapter;
    public Spinner currencySpinner;
    public TextView totalView;
    public TextView balanceView;
    public TextView infoView;
    public LedgerRow helperBound;
    LinearLayout detailsLayout;
    public AutoCompleteTextView accountInput;
    public TextView typeLabelView;
    public TextView accountPopmenuView;

    /**
     * Replaced in onCreate by the value stored in TempStore under "BoundType", and in single-entry
     * mode by a value derived from the ledger row's type.
     */
    public PV.BoundType boundType = PV.BoundType.None;
    LinearLayout paidLayout;
    LinearLayout receivedLayout;
    ImageButton speechButton;

    ImageView calcImageView;
    AutoCompleteTextView noteAutoComplete;

    public TextView speechText;
    public ImageButton refreshButton;
    public ImageButton optionsToggleButton;
    public ImageButton listToggleButton;
    public TextView accountSelectText;
    public LinearLayout headerLayout;
    public LinearLayout boundsListLayout;
    public LinearLayout optionsLayout;
    ProgressDialog progressDialog;
    public TextView saveView;
    public TextView printView;
    public TextView deleteView;
    public TextView resetView;
    /**
     * Row offset of the next page to request. loadBoundsFor sets it to 15 after the first page,
     * and the scroll listener adds 15 each time it asks for more.
     */
    Integer loadedOffset = 0;
    ProgressBar progressBar;
    /**
     * Row used to check entry numbers before a save. In onCreate it comes from the intent's binder
     * extra, from TempStore under "bounds", or as a fresh row with account "0".
     */
    private LedgerRow ledgerRow;

    public ImageButton accountSelectButton;
    Language printLanguage = Language.Arabic.INSTANCE;
    CompanyInfo companyInfo;

    public LinearLayoutManager boundsLayoutManager;
    /**
     * GetBalance loads the first page only while this is true. A currency change sets it false so
     * only the total refreshes, and GetBalance sets it back to true afterwards.
     */
    boolean firstLoad = true;
    boolean typeChanged = false;

    /**
     * List position of the entry being edited, taken from TempStore "pos" in single-entry mode.
     * UpdateBounds uses it to refresh that row.
     */
    private Integer selectedPosition = -1;

    private String typeLabelText = "";
    /**
     * Set by addNewAccount. When the AddNewAccount result arrives, a true value is cleared and
     * saveBound runs, so the voucher that needed the account is saved right after the account is
     * created.
     */
    private boolean addingAccount = false;
    /**
     * Nickname of an account that is not yet stored (id -2). addNewAccount writes it into the new
     * account.
     */
    private String accountCode = "";
    /**
     * Cleared only after a failed insert. The delayed callback in ShowProgress shows its success
     * toast only while this is true.
     */
    private boolean showSaveError = true;
    private List currencyItems = new ArrayList();
    private List debitAccounts = new ArrayList();
    private List revenueAccounts = new ArrayList();
    private List expenseAccounts = new ArrayList();
    private List paymentAccounts = new ArrayList();
    private String typeCode = "0";
    /**
     * Entry passed through TempStore under "kaid". When it is non-null the screen edits only that
     * entry: the list and the refresh button are hidden, GetBalance does not load pages, and a
     * delete closes the activity.
     */
    private CashEntry kaidBound;
    /**
     * Latest speech recognizer results. extractAmountFromSpeech empties it once an amount has been
     * taken.
     */
    private ArrayList speechResults;
    public AccountSearchAdapter accountAdapter;
    private Currency defaultCurrency;
    /**
     * Number picked in the change-number dialog. saveBound passes it to AddNewBounds and then
     * clears it.
     */
    private String entryNumber = "";

    /**
     * Both are updated on every scroll event from the layout manager and are read only by the
     * scroll listener.
     */
    private int itemCount;
    private int lastVisibleIndex;

    /**
     * Starts the chain for the selected account. When the count is above zero, GetComplete asks
     * for the balance, and the GetBalance result loads the first page.
     */
    private void loadTotalBound() {
        new DbAsyncTask(this, selectedAccount.accountId, PV.METHODS.GetTotalBound).execute();
    }

    /**
     * account.currency is text, and the text "null" selects the first currency. Any other value
     * must parse as an integer or Integer.valueOf throws. When no currency matches, the selection
     * is left unchanged.
     */
    private void selectCurrencyForAccount(Account account) {
        if (account.currency.equals("null")) {
            currencySpinner.setSelection(0);
        } else {
            for (int i = 0; i < currencyItems.size(); i++) {
                // Each currency's Integer id is compared by value with the parsed account
                // currency, so an account currency of "3" selects the item whose currencyId is 3.
                if (((Currency) currencyItems.get(i)).currencyId.equals(Integer.valueOf(account.currency))) {
                    currencySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private void loadBalance() {
        // Needs both a currency and an account. The balance is requested for the account with
        // PV.defaultCode and false, whatever currency is picked.
        if (currentEntry.cur != null && selectedAccount != null) {
            new DbAsyncTask(this, null, PV.METHODS.GetBalance).execute(selectedAccount.accountId, PV.defaultCode, false);
        }
        // Set even when no request was sent, so from now on each currency change also reloads the
        // balance.
        if (!loading) loading = true;
    }

    /**
     * Asks CashEntry for the next free number of the current type code. Under Bounds the code
     * depends on the radio button, so the number changes when the user switches direction.
     */
    private void updateEntryNumber() {
        String entry = String.valueOf(new CashEntry(this).nextNum(currentTypeCode()).intValue());
        entryNumberView.setText(entry);
    }

    /**
     * Resets paging before the first page: offset 0, empty list, then a request for rows 0 to 14
     * of this account. The offset then becomes 15, so the next scroll request starts at row 15.
     */
    private void loadBoundsFor(String accountId) {
        loadedOffset = 0;
        boundsList.clear();
        String where = String.format(" Where Account = %s", accountId);
        new DbAsyncTask(this, where, PV.METHODS.GEtBoundsD).execute(where, loadedOffset, defaultValue, true);
        loadedOffset += pageSize;
        typeChanged = true;
    }

    private void showAccountPopmenu() {
        // Needs a stored account: a null id or an id of 0 shows a toast instead of the menu.
        Boolean hasAccount = selectedAccount != null && selectedAccount.accountId != null && selectedAccount.accountId != 0;
        if (hasAccount) {
            // Without the AddEditAccount permission the click does nothing. The menu's callback is
            // empty, so the menu's actions report nothing back here.
            if (RolePermissions.isAllowed(RoleNames.AddEditAccount)) {
                AccountPopmenu menu = new AccountPopmenu(
                        this,
                        accountPopmenuView,
                        selectedAccount,
                        0,
                        (account, position, object, ident) -> {
                        }
                );
                menu.show2();
            }
        } else {
            Toasty.normal(this, getString(2131952036), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks through the recognizer phrases for one that contains the amount marker string. It
     * keeps only digits and dots, so a phrase with the marker followed by "250.5" gives "250.5".
     * The result is "0" when no phrase matches or a match has no digits.
     */
    private String extractAmountFromSpeech() {
        String result = "0";
        if (speechResults != null && speechResults.size() > 0) {
            for (String str : (ArrayList<String>) speechResults) {
                if (str.contains(getString(2131953454))) {
                    result = str.replaceAll("[^\\d.]", "");
                    if (!result.equals("")) {
                        // Emptied after the first usable amount, so a second call returns "0"
                        // until new results arrive.
                        speechResults = new ArrayList<String>();
                        break;
                    } else {
                        result = "0";
                    }
                }
            }
        }
        return result;
    }

    /**
     * Hands the report name, the expense report id and an empty where clause to ReportList through
     * TempStore under the keys "report_name", "report" and "where".
     */
    private void openExpenseReport() {
        TempStore.put(getString(2131952831), "report_name");
        Intent intent = new Intent(this, ReportList.class);
        TempStore.put(SD.Reports.GetExpense, "report");
        TempStore.put("", "where");
        startActivity(intent);
    }

    /**
     * Print, delete, reset and the details block show and hide together. infoView takes the
     * opposite state, so it is visible only while the details are hidden.
     */
    private void setDetailsVisibility(int visibility) {
        printView.setVisibility(visibility);
        deleteView.setVisibility(visibility);
        resetView.setVisibility(visibility);
        detailsLayout.setVisibility(visibility);
        if (visibility == View.GONE) {
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the in and out permissions, fills currentEntry from the form, and then inserts or
     * updates it. saveClicked calls it after validation, and so does the AddNewAccount result when
     * an account was created for this save.
     */
    private void saveBound() {
        boolean kaidInEnabled = RolePermissions.findRole(RoleNames.KaidIn).isVisible();
        boolean kaidOutEnabled = RolePermissions.findRole(RoleNames.KaidOut).isVisible();

        boolean isIn = false, isOut = false;

        // With no voucher kind ("0"), the type falls back to the entry's stored source table, so
        // edited entries are still checked against the right permission.
        String type = currentTypeCode();
        if (type.equals("0") && currentEntry != null) type = currentEntry.sourceTable;
        if (type != null) {
            // Types 5, 6, 8 and 10 count as incoming and 4, 7, 9 and 11 as outgoing. The check
            // uses the type this save stores for the current voucher kind and direction.
            if (type.equals("5") || type.equals("6") || type.equals("8") || type.equals("10"))
                isIn = true;
            if (type.equals("4") || type.equals("7") || type.equals("9") || type.equals("11"))
                isOut = true;
        }

        // Both checks use isVisible on the KaidIn and KaidOut roles. A blocked save stops before
        // any field of currentEntry changes.
        if (!kaidInEnabled && isIn) {
            Toasty.normal(this, getString(2131952205), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!kaidOutEnabled && isOut) {
            Toasty.normal(this, getString(2131952205), Toast.LENGTH_SHORT).show();
            return;
        }
        // selectedAccount must be non-null here. saveClicked returns earlier when the name lookup
        // finds nothing.
        currentEntry.account = String.valueOf(selectedAccount.accountId);
        String amount = PV.formatMoneyString(amountEditText.getText().toString());
        // The paid button puts the amount in madean and received puts it in daean. The source
        // table comes from kind and direction: Revenue or Expense gives "9" for paid and "8" for
        // received, PaidOut gives "7", PaidIn gives "6", and Bounds gives "4" for paid and "5" for
        // received.
        if (paidRadioButton.isChecked()) {
            currentEntry.madean = amount;
            currentEntry.daean = "0";
            if (boundType == PV.BoundType.Revenue || boundType == PV.BoundType.Expense) {
                currentEntry.sourceTable = "9";
            } else {
                if (boundType == PV.BoundType.PaidOut)
                    currentEntry.sourceTable = "7";
                else if (boundType == PV.BoundType.Bounds)
                    currentEntry.sourceTable = "4";
            }
        } else {
            currentEntry.madean = "0";
            currentEntry.daean = amount;
            if (boundType == PV.BoundType.Revenue || boundType == PV.BoundType.Expense) {
                currentEntry.sourceTable = "8";
            } else {
                if (boundType == PV.BoundType.PaidIn)
                    currentEntry.sourceTable = "6";
                else if (boundType == PV.BoundType.Bounds)
                    currentEntry.sourceTable = "5";
            }
        }
        // For revenue and expense vouchers the kind follows the radio button: paid makes it
        // Revenue and received makes it Expense. This keeps currentTypeCode ("9" and "8") in step
        // with the source table set above.
        if (boundType == PV.BoundType.Revenue || boundType == PV.BoundType.Expense) {
            if (paidRadioButton.isChecked()) {
                boundType = PV.BoundType.Revenue;
            } else {
                boundType = PV.BoundType.Expense;
            }
        }
        // Runs after the direction block and overrides the amount side. A Revenue voucher with
        // paid checked first gets madean = amount, and here it ends with madean "0", daean =
        // amount and source table "9".
        if (boundType == PV.BoundType.Revenue) {
            currentEntry.madean = "0";
            currentEntry.daean = amount;
        }
        if (boundType == PV.BoundType.Expense) {
            currentEntry.madean = amount;
            currentEntry.daean = "0";
        }
        currentEntry.note = noteAutoComplete.getText().toString();
        currentEntry.disc = "";
        currentEntry.cashType = "n";
        currentEntry.theDate = dateView.getText().toString();
        currentEntry.sourceId = "0";
        currentEntry.accountType = selectedAccount.type;
        currentEntry.extraV = "";
        currentEntry.extraT = "";
        currentEntry.extraS = "";
        currentEntry.extraR = "";
        currentEntry.num = entryNumberView.getText().toString(); // Entry Number
        // The details and the progress bar appear before the number check below, so a rejected
        // number still shows the progress bar. Its delayed toast depends only on showSaveError.
        setDetailsVisibility(View.VISIBLE);
        // Makes the next onStart run refreshTotal once.
        PV.noValue = 1;
        ShowProgress(this);
        // An id of 0 is a new entry. Only inserts get the current time, so an update keeps the
        // time already in the entry.
        if (currentEntry.id == 0) {
            currentEntry.theTime = PV.currentTime();
            // Rejects a typed number that isFree reports as taken for this type code. In that case
            // only the toast appears and nothing is written.
            if (!ledgerRow.isNumberFree(entryNumberView.getText().toString(), currentTypeCode())) {
                Toasty.normal(this, "رقم القيد موجود مسبقا", Toast.LENGTH_SHORT).show();
            } else {
                currentEntry.num = entryNumberView.getText().toString();
                entryNumber = entryNumberView.getText().toString();
                // The number goes to the task as a parameter and is then cleared, so a later save
                // does not reuse a number picked in the dialog.
                new DbAsyncTask(this, currentEntry, PV.METHODS.AddNewBounds).execute(entryNumber);
                entryNumber = "";
            }
        } else {
            // A null id counts as 0 for the check.
            int currentId = currentEntry.id == null ? 0 : currentEntry.id;
            // Checks the typed number against this record's id and type code. A rejected number
            // shows the toast and skips the update.
            if (!ledgerRow.isSameRecord(entryNumberView.getText().toString(), currentId, currentTypeCode())) {
                Toasty.normal(this, "رقم القيد موجود مسبقا", Toast.LENGTH_SHORT).show();
            } else {
                PV.isLicensed = true;
                currentEntry.num = entryNumberView.getText().toString();
                new DbAsyncTask(this, currentEntry, PV.METHODS.UpdateBounds).execute();
            }
        }
    }

    /**
     * Confirm dialog shown when the typed account name matches no stored account. Yes creates the
     * account, and addingAccount then chains the voucher save. No closes the dialog without
     * saving.
     */
    private void showAddAccountConfirm() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(2131951800);
        builder.setPositiveButton(2131952986, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addNewAccount();
            }
        });
        builder.setNegativeButton(2131952984, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Selects the first currency whose type is "o". If none has that type, the selection is
     * unchanged.
     */
    private void selectOpeningType() {
        if (currencyItems != null) {
            for (int i = 0; i < currencyItems.size(); i++) {
                if (((Currency) currencyItems.get(i)).type.equals("o")) {
                    currencySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Each toggle swaps its section between GONE and VISIBLE and switches the button's background
     * between two drawables, one for each state.
     */
    private void setupToggleListeners() {
        optionsToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsLayout.getVisibility() == View.GONE) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsToggleButton.setBackground(ContextCompat.getDrawable(getBaseContext(), 2131755060));
                } else {
                    optionsLayout.setVisibility(View.GONE);
                    optionsToggleButton.setBackground(ContextCompat.getDrawable(getBaseContext(), 2131755061));
                }
            }
        });
        listToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the list also forces the RecyclerView visible, since GEtBoundsD and
                // other paths may have changed it separately.
                if (boundsListLayout.getVisibility() == View.GONE) {
                    boundsListLayout.setVisibility(View.VISIBLE);
                    boundsRecyclerView.setVisibility(View.VISIBLE);
                    listToggleButton.setBackground(ContextCompat.getDrawable(getBaseContext(), 2131755060));
                } else {
                    boundsListLayout.setVisibility(View.GONE);
                    listToggleButton.setBackground(ContextCompat.getDrawable(getBaseContext(), 2131755061));
                }
            }
        });
    }

    /**
     * Permissions are taken from the entry's stored source table, not the current form, and use
     * isAllowed on the KaidIn and KaidOut roles, where saveBound uses isVisible.
     */
    private void confirmDeleteBound() {
        boolean kaidInAllowed = RolePermissions.findRole(RoleNames.KaidIn).isAllowed();
        boolean kaidOutAllowed = RolePermissions.findRole(RoleNames.KaidOut).isAllowed();

        boolean isIn = false, isOut = false;

        if (currentEntry != null && currentEntry.sourceTable != null) {
            if (currentEntry.sourceTable.equals("5") || currentEntry.sourceTable.equals("6") || currentEntry.sourceTable.equals("8") || currentEntry.sourceTable.equals("10"))
                isIn = true;
            if (currentEntry.sourceTable.equals("4") || currentEntry.sourceTable.equals("7") || currentEntry.sourceTable.equals("9") || currentEntry.sourceTable.equals("11"))
                isOut = true;
        }

        if (!kaidInAllowed && isIn) {
            Toasty.normal(this, getString(2131952205), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!kaidOutAllowed && isOut) {
            Toasty.normal(this, getString(2131952205), Toast.LENGTH_SHORT).show();
            return;
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // In read-only mode the record stays in the database, but the list removal
                        // and form reset below still run.
                        if (!PV.readOnly) {
                            currentEntry.deleteById();
                            PV.noValue = 1;
                            PV.isLicensed = true;
                            // In list mode the balance reloads and the cached count drops by one
                            // so paging bounds stay correct. In single-entry mode the activity
                            // closes.
                            if (kaidBound == null) {
                                loadBalance();
                                totalBoundCount--;
                            } else {
                                finish();
                            }
                        }
                        boundsList.remove(selectedPosition);
                        resetForm();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        new AlertDialog.Builder(this).setMessage(getString(2131952983))
                .setPositiveButton(getString(2131952986), dialogClickListener)
                .setNegativeButton(getString(2131952984), dialogClickListener).show();
    }

    /**
     * Every selection writes the chosen currency id into currentEntry.cur, which saveBound and
     * buildReport then use.
     */
    private void setupCurrencySpinnerListener() {
        try {
            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    currentEntry.cur = ((Currency) currencyItems.get(position)).currencyId.toString();
                    // With loading on, firstLoad is cleared first, so the GetBalance result
                    // updates only the total and leaves the voucher list alone.
                    if (loading) {
                        firstLoad = false;
                        loadBalance();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } catch (Exception e) {
            PV.logError(e.toString());
        }
    }

    /**
     * Clears amount and note and sets the id to 0, so the next save inserts. It then fetches a
     * fresh entry number. Account, date and currency are left as they are.
     */
    private void resetForm() {
        amountEditText.setText(null);
        noteAutoComplete.setText(null);
        currentEntry.id = 0;
        setDetailsVisibility(View.GONE);
        updateEntryNumber();
    }

    /**
     * Opens the calculator dialog. A non-empty result goes straight into the amount field.
     */
    private void getCalc() {
        var frag = DialogCalculator.Companion.newInstance(
                true, true, this::applyCalculatorResult
        );

        frag.show(getSupportFragmentManager(), null);
    }

    /**
     * Account lists for the autocomplete, filtered by the type codes "c", "r" and "e", plus every
     * deletable account for paid-in and paid-out vouchers and for note suggestions. Called again
     * after an account is added.
     */
    private void loadAccountLists() {
        debitAccounts = new Account(this).listDeletable("", "", "c");
        revenueAccounts = new Account(this).listDeletable("", "", "r");
        expenseAccounts = new Account(this).listDeletable("", "", "e");
        paymentAccounts = new Account(this).listAllDeletable();
    }

    /**
     * Maps the voucher kind to the code used for numbering and checks, for example Bounds with
     * paid checked gives "4" and with received checked gives "5". None gives "0". The result is
     * also stored in typeCode.
     */
    private String currentTypeCode() {
        String code = "0";
        if (boundType == PV.BoundType.PaidIn) code = "6";
        else if (boundType == PV.BoundType.PaidOut) code = "7";
        else if (boundType == PV.BoundType.Expense) code = "8";
        else if (boundType == PV.BoundType.Revenue) code = "9";
        else if (boundType == PV.BoundType.Bounds) code = paidRadioButton.isChecked() ? "4" : "5";
        typeCode = code;
        return code;
    }

    /**
     * Binds the views and registers the activity as click listener. The two registration helpers
     * and the calculator visibility come last, after every view they touch is found.
     */
    private void ini() {
        boundsRecyclerView = (RecyclerView) findViewById(R.id.rv);
        headerLayout = (LinearLayout) findViewById(R.id.llRvHeader);
        boundsListLayout = (LinearLayout) findViewById(R.id.llList);
        listToggleButton = (ImageButton) findViewById(R.id.btnClose);
        optionsLayout = (LinearLayout) findViewById(R.id.llHeader);
        optionsToggleButton = (ImageButton) findViewById(R.id.btnFilter);
        refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
        // onClick compares these two by reference. speechText, found under the btnAccountSelect
        // id, starts voice input, and accountSelectText, found under btnSpeech, opens account
        // selection.
        speechText = (TextView) findViewById(R.id.btnAccountSelect);
        accountSelectText = (TextView) findViewById(R.id.btnSpeech);
        speechText.setOnClickListener(this);
        accountSelectText.setOnClickListener(this);
        receivedRadioButton = (RadioButton) findViewById(R.id.rav);
        paidRadioButton = (RadioButton) findViewById(R.id.radioButtonIn);
        speechButton = (ImageButton) findViewById(R.id.btnSearch);
        speechButton.setOnClickListener(this);
        addAccountButton = (ImageButton) findViewById(R.id.btnAddAccount);
        // Hidden from the start; accounts are added through the confirm dialog in saveClicked
        // instead.
        addAccountButton.setVisibility(View.GONE);
        accountSelectButton = (ImageButton) findViewById(R.id.btnResetDebit);
        saveView = (TextView) findViewById(R.id.btnSave);
        printView = (TextView) findViewById(R.id.btnPrintReport);
        deleteView = (TextView) findViewById(R.id.btnBoundDel);
        resetView = (TextView) findViewById(R.id.btnReset);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        detailsLayout = (LinearLayout) findViewById(R.id.llDetails);
        accountInput = (AutoCompleteTextView) findViewById(R.id.et);
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountInput.setFilters(new InputFilter[]{PV.lengthFilter});
        dateView = (TextView) findViewById(R.id.edDate);
        entryNumberView = (TextView) findViewById(R.id.edBoundNumber);
        totalView = (TextView) findViewById(R.id.edSumm);
        balanceView = (TextView) findViewById(R.id.edBalance);
        infoView = (TextView) findViewById(R.id.test);
        accountPopmenuView = (TextView) findViewById(R.id.btnAccPopmenu);
        calcImageView = (ImageView) findViewById(R.id.edDate2);
        typeLabelView = (TextView) findViewById(R.id.tvAccountName);
        amountEditText = (EditText) findViewById(R.id.et2);
        noteAutoComplete = (AutoCompleteTextView) findViewById(R.id.et3);
        currencySpinner = (Spinner) findViewById(R.id.spinnerCurrency);
        paidLayout = (LinearLayout) findViewById(R.id.ll_paid);
        receivedLayout = (LinearLayout) findViewById(R.id.ll_received);
        addAccountButton.setOnClickListener(this);
        accountSelectButton.setOnClickListener(this);
        saveView.setOnClickListener(this);
        printView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        balanceView.setOnClickListener(this);
        accountPopmenuView.setOnClickListener(this);
        paidRadioButton.setOnClickListener(this);
        receivedRadioButton.setOnClickListener(this);
        calcImageView.setOnClickListener(this);
        entryNumberView.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        // Menu button listeners
        setupToggleListeners();
        // Shows the calculator icon unless the btnShowCalc preference is false; it defaults to
        // shown.
        calcImageView.setVisibility(PM.getBooleanWithDefault(PM.names.btnShowCalc, this, true) ? View.VISIBLE : View.GONE);
        amountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /**
     * Acts only for revenue and expense vouchers. Unchecked received switches to Revenue with the
     * revenue accounts, and checked received switches to Expense with the expense accounts. Then
     * the form, voucher list, account and account text are cleared, because the old account
     * belongs to the other group.
     */
    private CompoundButton.OnCheckedChangeListener createCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (boundType == PV.BoundType.Revenue || boundType == PV.BoundType.Expense) {
                    accountAdapter = null;
                    if (!receivedRadioButton.isChecked()) {
                        accountAdapter = new AccountSearchAdapter(Bounds.this, 2131558782, revenueAccounts);
                        accountInput.setAdapter(accountAdapter);
                    } else {
                        accountAdapter = new AccountSearchAdapter(Bounds.this, 2131558782, expenseAccounts);
                        accountInput.setAdapter(accountAdapter);
                    }
                    if (!receivedRadioButton.isChecked()) {
                        boundType = PV.BoundType.Revenue;
                        typeLabelText = getString(2131951802);
                    } else {
                        boundType = PV.BoundType.Expense;
                        typeLabelText = getString(2131951805);
                    }
                    resetForm();
                    boundsList = new ArrayList();
                    selectedAccount = new Account(Bounds.this);
                    accountInput.setText(null);
                    // A fresh adapter on the new empty list. Its refresh callback reloads the
                    // count chain.
                    boundsAdapter = new BellItemAdapter(boundsList, Bounds.this, Bounds.this, new RefreshCallback() {
                        @Override
                        public void onComplete() {
                            Bounds.this.refreshTotal();
                        }
                    });
                    boundsRecyclerView.setAdapter(boundsAdapter);
                    boundsAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Pages through vouchers while scrolling. It loads more when the layout holds no more than 15
     * items beyond the last visible one, the count is known, and neither the list nor the offset
     * has passed the count.
     */
    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = boundsLayoutManager.getItemCount();
                lastVisibleIndex = boundsLayoutManager.findLastVisibleItemPosition();
                int totalVisible = lastVisibleIndex + defaultValue;
                // load the next page when the end of the list is reached
                if (totalBoundCount != null && boundsList.size() <= totalBoundCount && itemCount <= totalVisible && loadedOffset <= totalBoundCount) {
                    loadMoreBounds();
                    // Advanced right after the request and before its result, so scroll events
                    // that arrive while a page is pending ask for the next page rather than the
                    // same one again.
                    loadedOffset += defaultIntValue;
                }
            }
        };
    }

    /**
     * Uses the Account object from the adapter row, not the typed text. It stores the id in the
     * entry, starts the count, balance and list chain, and matches the account's currency.
     */
    private AdapterView.OnItemClickListener createAccountClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAccount = (Account) parent.getItemAtPosition(position);
                String selection = selectedAccount.name;
                accountInput.setText(selection);
                currentEntry.account = selectedAccount.accountId.toString();
                loadTotalBound();
                selectCurrencyForAccount(selectedAccount);
            }
        };
    }

    /**
     * Copies the chosen "<label> <account>" suggestion into the note field.
     */
    private AdapterView.OnItemClickListener createNameClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selection = (String) parent.getItemAtPosition(position);
                noteAutoComplete.setText(selection);
            }
        };
    }

    /**
     * Requests the next 15 rows from loadedOffset for the selected account. GetComplete appends
     * them.
     */
    private void loadMoreBounds() {
        if (boundsList.size() <= totalBoundCount) {
            String where = String.format(" Where Account = %s", selectedAccount.accountId);
            new DbAsyncTask(this, where, PV.METHODS.GetBoundsMore).execute(where, loadedOffset, defaultIntValue, true);
        }
    }

    /**
     * Looks up label text in the print language, not the UI locale, so buildReport labels follow
     * the chosen print language.
     */
    private String getLocalizedString(int resId) {
        return LabelRepository.Companion.getLabelName(resId, LabelItemGroup.BoundGroup.INSTANCE, printLanguage, this);
    }

    /**
     * Integer dialog for a new entry number. The number only shows in the form and is checked for
     * clashes at save time.
     */
    private void promptChangeEntryNumber() {
        DialogGetValue dialog = DialogGetValue.Companion.create(ValueType.INT, "تغيير رقم القيد إلى:", new ObjectCallback() {
            @Override
            public void get(Object o) {
                entryNumberView.setText(o.toString());
                entryNumber = o.toString();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Prefix for note suggestions. Revenue and None return an empty string, and loadAccountNames
     * then sets no suggestions.
     */
    private String currentTypeLabel() {
        switch (boundType) {
            case PaidIn:
                return "دفعة من";
            case PaidOut:
                return "دفعة إلى";
            case Expense:
                return "مصاريف";
            case Bounds:
                return "دفعة";
        }
        return "";
    }

    /**
     * Reads the name, entry, amount and currency already set on data, so it must run after those
     * setters.
     */
    private String buildReportText(PrintData data) {
        String text = "نوع السند: " + data.getCustomerName() + "\n";
        text += "الحساب: " + data.getEntry().accountName + "\n";
        text += "المبلغ: " + data.getAmount().toString() + "\n";
        text += "العملة: " + data.getCurrency().name + "\n";
        text += "التاريخ: " + data.getEntry().theDate + "\n";
        text += "التوقيت: " + data.getEntry().theTime + "\n";
        text += "البيان: " + data.getEntry().note + "\n";
        return text;
    }

    /**
     * Returns null when there is no entry or currency, the currency id is unknown, the amount is
     * not a number, or the balance query returns null. printReport then shows a toast instead of
     * printing.
     */
    private PrintData buildReport(AdminEmployeeName user, Boolean showUserName) {
        CashEntry entry = currentEntry;
        if (entry == null || entry.cur == null) return null;
        Currency currency = PV.findCurrencyById(this, entry.cur);
        if (currency == null) return null;
        if (!PV.isDouble(amountEditText.getText().toString())) return null;

        AccountBalance balance = new AccountBalance(this);
        // An entry opened from elsewhere may leave selectedAccount null, so it is loaded from the
        // entry's account id.
        if (selectedAccount == null) selectedAccount = new Account(this).loadById(Integer.valueOf(currentEntry.account));
        // The date filter '< 3000-01-01' takes every row, so the printed balance is the account's
        // full sum in the entry's currency.
        String doc = balance.queryFormattedSum(selectedAccount.accountId.toString(), currentEntry.cur, " Where date < '3000-01-01'");
        if (doc == null) return null;

        PrintData report = new PrintData();
        // The label first follows the received button. Expense and Revenue then force their own
        // label, whatever the button shows.
        String cLabel = receivedRadioButton.isChecked() ? getLocalizedString(2131951802) : getLocalizedString(2131951805);
        report.setShowLogo(paidRadioButton.isChecked());

        if (boundType == PV.BoundType.Expense) cLabel = getLocalizedString(2131951805);
        else if (boundType == PV.BoundType.Revenue) cLabel = getLocalizedString(2131951802);

        report.setCustomerName(cLabel);
        // The title prefix is chosen by comparing the label with the second label text. Both come
        // from getLocalizedString, so the comparison holds in any print language.
        String recText = cLabel.equals(getLocalizedString(2131951805)) ? getLocalizedString(2131951813) : getLocalizedString(2131951812);
        report.setTitle(recText + " " + getLocalizedString(2131951811));
        report.setPrinted(showUserName);
        if (selectedAccount == null) selectedAccount = new Account(this).loadById(Integer.valueOf(currentEntry.account));
        report.setAccount(selectedAccount);
        report.setEntry(currentEntry);
        report.setAmount(PV.parseDoubleSafe(amountEditText.getText().toString()));
        report.setCurrency(currency);
        // Built last among the entry fields because buildReportText reads the customer name,
        // entry, amount and currency set just before it.
        report.setSubtitle(buildReportText(report));
        report.setBalanceText(doc);
        report.setPrintDialog(user);
        return report;
    }

    private void applyCalculatorResult(String result) {
        if (!result.isEmpty()) {
            amountEditText.setText(result);
        }
    }

    /**
     * Sets up the account source and radio buttons for the voucher kind. Bounds shows both buttons
     * with debit accounts. PaidIn checks received and PaidOut checks paid, both with all accounts.
     * Revenue checks paid and Expense checks received, each with its own list. None changes
     * nothing. Callers must attach accountAdapter to accountInput afterwards.
     */
    private void setupAdapterForType() {
        if (boundType == PV.BoundType.Bounds) {
            accountAdapter = new AccountSearchAdapter(this, 2131558782, debitAccounts);
            typeLabelView.setVisibility(View.GONE);
            receivedRadioButton.setVisibility(View.VISIBLE);
            paidRadioButton.setVisibility(View.VISIBLE);
        } else if (boundType == PV.BoundType.PaidIn) {
            receivedRadioButton.setVisibility(View.GONE);
            paidRadioButton.setVisibility(View.GONE);
            typeLabelView.setVisibility(View.VISIBLE);
            receivedRadioButton.setChecked(true);
            typeLabelView.setText(2131953537);
            typeLabelText = getString(2131951802);
            accountAdapter = new AccountSearchAdapter(this, 2131558782, paymentAccounts);
        } else if (boundType == PV.BoundType.PaidOut) {
            paidRadioButton.setChecked(true);
            typeLabelView.setVisibility(View.VISIBLE);
            receivedRadioButton.setVisibility(View.GONE);
            paidRadioButton.setVisibility(View.GONE);
            typeLabelView.setText(2131951817);
            typeLabelText = getString(2131951805);
            accountAdapter = new AccountSearchAdapter(this, 2131558782, paymentAccounts);
        } else if (boundType == PV.BoundType.Revenue) {
            paidRadioButton.setChecked(true);
            typeLabelView.setVisibility(View.VISIBLE);
            receivedRadioButton.setVisibility(View.GONE);
            paidRadioButton.setVisibility(View.GONE);
            typeLabelView.setText(2131951834);
            typeLabelText = getString(2131951805);
            accountAdapter = new AccountSearchAdapter(this, 2131558782, revenueAccounts);
        } else if (boundType == PV.BoundType.Expense) {
            receivedRadioButton.setChecked(true);
            typeLabelView.setVisibility(View.VISIBLE);
            receivedRadioButton.setVisibility(View.GONE);
            paidRadioButton.setVisibility(View.GONE);
            typeLabelView.setText(2131951827);
            typeLabelText = getString(2131951805);
            // Under Expense the popmenu view gets its own text, and onClick opens the expense
            // report from it instead of the account menu.
            accountPopmenuView.setText(2131952563);
            accountAdapter = new AccountSearchAdapter(this, 2131558782, expenseAccounts);
        }
    }

    /**
     * Builds note suggestions from the kind prefix and every deletable account name, so prefix L
     * with accounts A and B gives "L A" and "L B".
     */
    private void loadAccountNames() {
        List items = new ArrayList();
        String label = currentTypeLabel();
        if (!label.isEmpty()) {
            for (Iterator iterator = paymentAccounts.iterator(); iterator.hasNext(); ) {
                Account acc = (Account) iterator.next();
                items.add(label + " " + acc.name);
            }
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items);
            noteAutoComplete.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setNotifyOnChange(true);
            noteAutoComplete.setOnItemClickListener(createNameClickListener());
        }
    }

    /**
     * Checks run in this order: usage limit, input validation, account lookup by the typed name,
     * entry number present and not "0", number clash, missing account, then account type against
     * voucher kind. Only then is saveBound called.
     */
    public void saveClicked() {
        if (!PV.canUseWithinLimit()) {
            PV.showBuyPromptActivity(this);
            return;
        }
        if (!validateInput()) return;

        // The account is found again by the typed text, so a name edited after picking from the
        // list is what counts.
        selectedAccount = new Account(this).findByName(accountInput.getText().toString());
        String entryNum = entryNumberView.getText().toString();
        if (entryNum.isEmpty() || entryNum.equals("0")) {
            Toasty.error(this, 2131952071, Toast.LENGTH_SHORT).show();
            return;
        }

        boolean numberAvailable = true;
        // Skipped when no ledger row is set, and the number is then taken as free.
        if (ledgerRow != null) {
            int id = currentEntry.id == null ? 0 : currentEntry.id;
            numberAvailable = ledgerRow.isSameRecord(entryNum, id, currentTypeCode());
        }
        if (!numberAvailable) {
            Toasty.normal(this, "رقم القيد موجود مسبقا", Toast.LENGTH_SHORT).show();
            return;
        }
        // No stored account has this name, so the user is asked to create one. Accepting saves the
        // voucher once the account exists.
        if (selectedAccount == null) {
            showAddAccountConfirm();
            return;
        }
        // An expense account on a revenue voucher flips the buttons to received. The
        // checked-change listener then switches to Expense and clears the account text, so the
        // name is written back afterwards and the user saves again.
        if (selectedAccount.type.equals("e") && boundType == PV.BoundType.Revenue) {
            PV.showMessage(getString(2131951801), 866, this);
            paidRadioButton.setChecked(false);
            receivedRadioButton.setChecked(true);
            accountInput.setText(selectedAccount.name);
            return;
        }
        if (selectedAccount.type.equals("r") && boundType == PV.BoundType.Expense) {
            PV.showMessage(getString(2131951803), 866, this);
            paidRadioButton.setChecked(true);
            receivedRadioButton.setChecked(false);
            accountInput.setText(selectedAccount.name);
            return;
        }
        amountEditText.requestFocus();
        currentEntry.accountName = selectedAccount.name;
        // Fixed values written on every save from this screen, the same ones the AddNewAccount
        // result writes.
        currentEntry.accountOpp = "5";
        currentEntry.accountCash = "2";
        saveBound();
    }

    /**
     * An id of -2 marks an account not yet stored: the form resets and its phone (nickname) is kept for
     * addNewAccount.
     */
    public void onAccountSelected(Account acc) {
        selectedAccount = acc;
        ledgerRow = ledgerRow;
        accountInput.setText(null);
        accountInput.setText(acc.name);
        amountEditText.requestFocus();
        if (acc.accountId == -2) {
            resetForm();
            accountInput.setText(acc.name);
            accountCode = acc.nickname;
        } else {
            // Only stored accounts start the count, balance and list chain and match the account's
            // currency.
            loadTotalBound();
            selectCurrencyForAccount(acc);
        }
    }

    @Override
    public void GetComplete(Object result, PV.METHODS method) {
        if (method == PV.METHODS.AddNewBounds) {
            PV.isLicensed = true;
            // The new row id. A value of 0 or less counts as a failed insert.
            currentEntry.id = (Integer) result;
            if (currentEntry.id > 0) {
                // A number of "0" is replaced by the next free number for the entry's source
                // table, or for the current type code when the source table is null.
                if (currentEntry.num.equals("0")) {
                    String type = currentEntry.sourceTable != null ? currentEntry.sourceTable : currentTypeCode();
                    currentEntry.num = currentEntry.nextNum(type).toString();
                }
                currentEntry.account = selectedAccount.accountId.toString();
                currentEntry.accountName = selectedAccount.name;
                currentEntry.accountType = selectedAccount.type;
                // The name comes from the spinner's current item, since the entry itself only
                // keeps the currency id.
                currentEntry.curName = ((Currency) currencySpinner.getSelectedItem()).name;
                savedEntry = new CashEntry(currentEntry);
                // A null count means this account's count was never loaded, so refreshTotal runs
                // the whole chain. Otherwise only the balance reloads and the cached count goes up
                // by one.
                if (totalBoundCount == null) {
                    refreshTotal();
                } else {
                    loadBalance();
                    totalBoundCount++;
                    setDetailsVisibility(View.VISIBLE);
                    PV.noValue = 1;
                }
            } else {
                // Stops the delayed success toast in ShowProgress and shows an error in its place,
                // then calls restartAfterCompanyChange with this activity and 6.
                showSaveError = false;
                Toasty.error(this, 2131953157, Toast.LENGTH_LONG).show();
                AccountDetailActivity.restartAfterCompanyChange(this, 6);
            }
        } else if (method == PV.METHODS.GetTotalBound) {
            totalBoundCount = (Integer) result;
            // With no vouchers the list and paging are reset and the total shows a fixed text. No
            // balance is requested in this case.
            if (totalBoundCount == 0) {
                Toasty.info(this, 2131951832, Toast.LENGTH_SHORT, true).show();
                loadedOffset = 0;
                boundsList.clear();
                typeChanged = true;
                totalView.setText(2131951797);
                if (boundsAdapter != null) boundsAdapter.notifyDataSetChanged();
            } else {
                infoView.setVisibility(View.VISIBLE);
                // Requests the balance directly, not through loadBalance, so loading stays false
                // after a refresh.
                new DbAsyncTask(this, null, PV.METHODS.GetBalance).execute(selectedAccount.accountId, PV.defaultCode, false);
            }
        } else if (method == PV.METHODS.GetBoundsMore) {
            if (result != null) {
                List newItems = (List) result;
                // Appends only while the list has not passed the count. With 15 rows and 15 new
                // ones, the adapter is told about inserts at positions 15 to 29.
                if (boundsList.size() <= totalBoundCount) {
                    int start = boundsList.size();
                    boundsList.addAll(newItems);
                    boundsAdapter.notifyItemRangeInserted(start, newItems.size());
                }
            }
        } else if (method == PV.METHODS.GEtBoundsD) {
            if (result != null) {
                // The first page replaces the list object, and a new adapter is built on it, so
                // the adapter and boundsList share one list.
                boundsList = (List) result;
                boundsListLayout.setVisibility(View.VISIBLE);
                boundsRecyclerView.setVisibility(View.VISIBLE);
                boundsAdapter = new BellItemAdapter(boundsList, this, this, new RefreshCallback() {
                    @Override
                    public void onComplete() {
                        refreshTotal();
                    }
                });
                boundsRecyclerView.setAdapter(boundsAdapter);
                boundsAdapter.notifyDataSetChanged();
                boundsRecyclerView.setVisibility(View.VISIBLE);
            }
        } else if (method == PV.METHODS.UpdateBounds) {
            PV.isLicensed = true;
            // Keeps a copy of the updated entry, reloads the balance and redraws the edited row if
            // a list adapter exists.
            savedEntry = new CashEntry(currentEntry);
            loadBalance();
            if (boundsAdapter != null) boundsAdapter.notifyItemChanged(selectedPosition);
            PV.noValue = 1;
        } else if (method == PV.METHODS.AddNewAccount) {
            currentEntry.accountOpp = "5";
            currentEntry.accountCash = "2";
            try {
                selectedAccount = (Account) result;
                currentEntry.account = selectedAccount.accountId.toString();
                currentEntry.accountName = selectedAccount.name;
                // Rebuilds the account adapter and lists so the new account can be found.
                setupAdapterForType();
                accountInput.setAdapter(accountAdapter);
                Toasty.success(this, 2131951806, Toast.LENGTH_SHORT, true).show();
                // A new account has no vouchers, so the count starts at 0 and paging works without
                // asking the database.
                totalBoundCount = 0;
                setDetailsVisibility(View.GONE);
                loadAccountLists();
                loadAccountNames();
                if (addingAccount) {
                    addingAccount = false;
                    saveBound();
                }
            } catch (Exception e) {
                PV.logError(e.toString());
            }
        } else if (method == PV.METHODS.GetBalance) {
            try {
                currentBalance = (AccountBalance) result;
                String balance = currentBalance.balanceText;
                // Appends the default currency's symbol when there is one, so balance "120" with
                // symbol S shows "120 [ S ]".
                String text = defaultCurrency != null && defaultCurrency.symbol != null
                        ? balance + " [ " + defaultCurrency.symbol + " ]" : balance;
                totalView.setText(text);
                balanceView.setVisibility(View.VISIBLE);
                // In list mode the first page loads only after a count refresh and not after a
                // currency change. firstLoad is then set back to true for the next refresh.
                if (kaidBound == null) {
                    if (firstLoad) {
                        loadBoundsFor(String.valueOf(selectedAccount.accountId));
                    }
                    firstLoad = true;
                }
            } catch (Exception e2) {
                PV.logError(e2.toString());
            }
        }
    }

    /**
     * Only the exact texts "", "." and "0" are rejected as amounts, so "0.00" passes here. The
     * empty-account check comes first.
     */
    public Boolean validateInput() {
        tools2.prepareData(this);
        if (accountInput.getText().toString().isEmpty()) {
            accountInput.setError(getString(2131951798));
            return Boolean.valueOf(false);
        }
        if (amountEditText.getText().toString().isEmpty() || amountEditText.getText().toString().equals(".") || amountEditText.getText().toString().equals("0")) {
            amountEditText.setError(getString(2131951799));
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    /**
     * The bar hides after PV.millisPerSecond. The success toast then shows unless showSaveError was
     * cleared by a failed insert.
     */
    public void ShowProgress(Context context) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (showSaveError) {
                        Toasty.success(context, 2131951638, Toast.LENGTH_SHORT, true).show();
                    }
                }
            }, PV.millisPerSecond);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onClick compares the reset, save and add-account views with their resource id plus
     * PV.bufferSize, so those branches match only views whose id carries that offset.
     */
    public Integer getViewId(Integer id) {
        return Integer.valueOf(id + PV.bufferSize);
    }

    // Handles the result of speech input: picks the spoken account and amount
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The filtered list is emptied first, so its size below reflects only what the adapter
            // filters after the new text is set.
            accountAdapter.filteredAccounts = new ArrayList();
            speechResults = new ArrayList<String>();
            speechResults = data.getStringArrayListExtra("android.speech.extra.RESULTS");
            if (speechResults != null && speechResults.size() > 0) {
                String word = (String) speechResults.get(0);
                if (word.contains(getString(2131953454))) {
                    // Keeps the text before the amount marker, minus the character just before it.
                    // If the marker starts the phrase, the end index is -1, substring throws, and
                    // the empty catch ends the handler.
                    word = word.substring(0, word.indexOf(getString(2131953454)) - 1);
                }
                accountInput.setText(word);
                accountInput.requestFocus();
                accountInput.setSelection(accountInput.getText().length());
                // Exactly one matching account is selected and gets the spoken amount and the
                // count and currency setup. No match shows a toast. Several matches leave the
                // dropdown for the user.
                if (accountAdapter.filteredAccounts.size() == 1) {
                    selectedAccount = (Account) accountAdapter.filteredAccounts.get(0);
                    accountInput.setText(selectedAccount.name, false);
                    accountInput.dismissDropDown();
                    currentEntry.account = selectedAccount.accountId.toString();
                    amountEditText.setText(extractAmountFromSpeech());
                    loadTotalBound();
                    selectCurrencyForAccount(selectedAccount);
                } else if (accountAdapter.filteredAccounts.size() == 0) {
                    Toasty.info(this, 2131951819, Toast.LENGTH_SHORT, true).show();
                }
            }
        } catch (Exception e) {
        }
        // Called after the try block, so the superclass still gets the result when the handling
        // above fails.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Opens account selection keyed "bounds" and passes the current voucher kind to the
        // fragment.
        if (v.getId() == R.id.btnResetDebit || v == accountSelectText) {
            AccountSelectFragment frag = AccountSelectFragment.newInstanceWithKey(1, "bounds");
            frag.boundType = boundType;
            frag.show(getSupportFragmentManager(), null);
        } else if (v == speechButton || v == speechText) {
            PV.startVoiceRecognition(this);
        } else if (v.getId() == R.id.btnPrintReport) {
            AdminEmployeeNameDialog dialog = AdminEmployeeNameDialog.Companion.newInstance("", new BoundsPrintCallback(this));
            dialog.show(getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.btnBoundDel) {
            // The delete confirm opens only when PV.checkPromptAndReturnLicensed returns false.
            if (PV.checkPromptAndReturnLicensed(this)) {
                return;
            }
            confirmDeleteBound();
        } else if (v.getId() == R.id.radioButtonIn || v.getId() == R.id.rav) {
            updateEntryNumber();
        } else if (v.getId() == R.id.edBalance) {
            // Tapping the balance opens the debit reset dialog.
            resetDebit();
        } else if (v.getId() == R.id.btnAccPopmenu) {
            if (boundType == PV.BoundType.Expense) {
                openExpenseReport();
            } else {
                showAccountPopmenu();
            }
        } else if (v.getId() == R.id.edDate2) {
            getCalc();
        } else if (v.getId() == R.id.edBoundNumber) {
            promptChangeEntryNumber();
        } else if (v.getId() == R.id.btnRefresh) {
            refreshTotal();
        } else if (v.getId() == getViewId(R.id.btnReset).intValue()) {
            resetForm();
        } else if (v.getId() == getViewId(R.id.btnSave).intValue()) {
            saveClicked();
        } else if (v.getId() == R.id.edDate) {
            PV.showDatePickerIntoView(dateView, this);
        } else if (v.getId() == getViewId(R.id.btnAddAccount).intValue()) {
            addNewAccount();
        }
    }

    /**
     * Loads data before ini, then picks a mode from the ledger row and kaid entry: new entry,
     * existing account, or single entry. Listeners are attached only at the end, so the setChecked
     * calls made while the state is set up do not trigger the radio-change reset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(2131558441);
        loadAccountLists();
        defaultCurrency = PV.findCurrencyById(this, PV.defaultCode);
        printLanguage = LanguagePreferences.Companion.getInstance(this).getLanguage();
        progressDialog = new ProgressDialog(this);
        selectedAccount = new Account(this);
        // Currencies must exist before the spinner is filled. With none, the activity shows a
        // toast and closes.
        currencyItems = new Currency(this).loadAll();
        currentEntry = new CashEntry(this);
        helperBound = new LedgerRow(this);
        ledgerRow = new LedgerRow(this);
        boundsList = new ArrayList();
        ini();
        companyInfo = new CompanyInfo(this);
        companyInfo = companyInfo.loadSettings();
        boundsLayoutManager = new LinearLayoutManager(this);
        boundsRecyclerView.setLayoutManager(boundsLayoutManager);
        // If the binder extra is missing, the exception is ignored and the row created above stays
        // in place. The TempStore fallback below is then reached only when getService returns
        // null.
        try {
            Bundle extras = getIntent().getExtras();
            Objects.requireNonNull(extras);
            ledgerRow = ((ServiceBinder) Objects.requireNonNull(extras.getBinder("object_value"))).getService();
        } catch (Exception e) {
        }
        if (ledgerRow == null) {
            ledgerRow = (LedgerRow) TempStore.take("bounds");
        }
        if (ledgerRow == null) {
            ledgerRow = new LedgerRow(this);
            ledgerRow.account = "0";
        }
        boundType = (PV.BoundType) TempStore.take("BoundType");
        kaidBound = (CashEntry) TempStore.take("kaid");
        if (currencyItems.isEmpty()) {
            Toasty.normal(this, 2131951795, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        currencySpinner.setAdapter(new DualLabelSpinnerAdapter(this, 2131558787, currencyItems, getLayoutInflater(), Boolean.valueOf(false), Boolean.valueOf(true)));
        // An account of null or "0" means a new voucher, so the id is set to 0 and the next save
        // inserts.
        if (ledgerRow.account == null || ledgerRow.account.equals("0")) {
            currentEntry.id = 0;
        }
        if (ledgerRow.account == null || ledgerRow.account.equals("0")) {
            // New-voucher mode gets currency "1", today's date and a fresh number, then the
            // opening-type currency. Details and list stay hidden until an account is picked.
            setDefaultAccount();
            resetForm();
            selectOpeningType();
            setDetailsVisibility(View.GONE);
            boundsListLayout.setVisibility(View.GONE);
        } else {
            // Account mode loads the ledger row's account, then takes id and name from the row
            // itself. It starts the count chain unless a single entry is being edited.
            selectedAccount = new Account(this).findById(ledgerRow.account);
            selectedAccount = (Account) Objects.requireNonNull(selectedAccount);
            selectedAccount.accountId = Integer.valueOf(ledgerRow.account);
            selectedAccount.name = ledgerRow.accountName;
            setDetailsVisibility(View.GONE);
            accountInput.setText(selectedAccount.name);
            selectCurrencyForAccount(selectedAccount);
            setDefaultAccount();
            resetForm();
            if (kaidBound == null) {
                refreshTotal();
            }
        }
        if (kaidBound != null) {
            CashEntry movement = kaidBound;
            currentEntry = movement;
            // The kind follows the row's type: "4" or "5" is Bounds, "8" Expense, "9" Revenue, "6"
            // PaidIn and "7" PaidOut. Any other type keeps the kind read from TempStore.
            if (ledgerRow.type.equals("4") || ledgerRow.type.equals("5")) {
                boundType = PV.BoundType.Bounds;
            } else if (ledgerRow.type.equals("8")) {
                boundType = PV.BoundType.Expense;
            } else if (ledgerRow.type.equals("9")) {
                boundType = PV.BoundType.Revenue;
            } else if (ledgerRow.type.equals("6")) {
                boundType = PV.BoundType.PaidIn;
            } else if (ledgerRow.type.equals("7")) {
                boundType = PV.BoundType.PaidOut;
            }
            Integer position = (Integer) TempStore.take("pos");
            // loadFromMovement writes into selectedAccount, so a fresh Account is needed before
            // the call.
            selectedAccount = new Account(this);
            loadFromMovement(movement, ledgerRow, position);
            refreshButton.setVisibility(View.INVISIBLE);
            setDetailsVisibility(View.VISIBLE);
            addAccountButton.setVisibility(View.GONE);
            boundsListLayout.setVisibility(View.GONE);
        }
        // For a ledger account of "9", that account is loaded, its count chain starts, and both
        // direction layouts are hidden.
        if (ledgerRow.account.equals("9")) {
            selectedAccount = new Account(this).findById(ledgerRow.account);
            loadTotalBound();
            paidLayout.setVisibility(View.GONE);
            receivedLayout.setVisibility(View.GONE);
        }
        setupCurrencySpinnerListener();
        // The adapter must be built before it is attached to the account box two lines below.
        setupAdapterForType();
        loadAccountNames();
        receivedRadioButton.setOnCheckedChangeListener(createCheckedChangeListener());
        paidRadioButton.setOnCheckedChangeListener(createCheckedChangeListener());
        accountInput.setAdapter(accountAdapter);
        accountInput.setOnItemClickListener(createAccountClickListener());
        boundsRecyclerView.addOnScrollListener(createScrollListener());
        if (!PV.canUseWithinLimit()) {
            PV.showBuyPromptActivity(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a still-showing progress dialog while the activity goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * noValue goes to -1 after one refresh, so the refresh repeats only after a save, delete
     * or debit reset sets it again. The print language may be changed by another screen and is
     * picked up here.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (PV.noValue > 0) {
            refreshTotal();
            PV.noValue = -1;
        }
        Object language = TempStore.take(ObjectKey.printingLanguage.name());
        if (language != null) {
            printLanguage = (Language) language;
        }
    }

    /**
     * Sets currency "1", today's date and the next entry number. The selected account is not
     * changed.
     */
    private void setDefaultAccount() {
        currentEntry.cur = "1";
        dateView.setText(PV.todayDate());
        updateEntryNumber();
    }

    /**
     * Fills the form from an existing entry. A daean of "0" means a paid entry with the amount in
     * madean; anything else is a received entry with the amount in daean.
     */
    public void loadFromMovement(CashEntry movement, LedgerRow holder, Integer position) {
        selectedAccount.accountId = Integer.valueOf(movement.account);
        selectedAccount.name = movement.accountName;
        savedEntry = new CashEntry(movement);
        setDetailsVisibility(View.VISIBLE);
        if (movement.daean.equals("0")) {
            amountEditText.setText(movement.madean);
            paidRadioButton.setChecked(true);
        } else {
            amountEditText.setText(movement.daean);
            receivedRadioButton.setChecked(true);
        }
        noteAutoComplete.setText(movement.note);
        String date = movement.theDate;
        dateView.setText(date);
        entryNumberView.setText(movement.num);
        new LedgerRow(this);
        ledgerRow = holder;
        selectedPosition = position;
        // Runs after the direction is set from the amounts. For PaidIn, PaidOut, Revenue and
        // Expense it checks the button fixed for that kind.
        setupAdapterForType();
        // Chooses the spinner index whose currency matches the entry's currency id.
        currencySpinner.setSelection(PV.indexOfItem(this, movement.cur));
    }

    /**
     * Starts the count, balance and list chain for the selected account. Clearing loading keeps
     * currency changes from reloading the balance until loadBalance runs again.
     */
    private void refreshTotal() {
        if (selectedAccount != null) {
            new DbAsyncTask(this, selectedAccount.accountId, PV.METHODS.GetTotalBound).execute();
        }
        loading = false;
    }

    /**
     * Past the usage limit it shows the buy prompt. Otherwise the dialog resets the account's
     * debit by the chosen type. A positive result marks data changed and refreshes the total.
     */
    private void resetDebit() {
        if (!PV.canUseWithinLimit()) {
            PV.showBuyPromptActivity(this);
        } else {
            var dialog = DialogResetDebit.Companion.newInstance(
                    (ResetDebitType type) -> {
                        if (selectedAccount.resetDebit(selectedAccount.accountId, type) > 0) {
                            PV.isLicensed = true;
                            PV.noValue = 1;
                            refreshTotal();
                        }
                    });
            dialog.show(getSupportFragmentManager(), "a");
        }
    }

    /**
     * A missing entry stops with an error toast. A report that cannot be built shows a toast.
     * Otherwise the receipt is printed and the voucher PDF generated, and the PDF source key is
     * then set to "bell".
     */
    public void printReport(AdminEmployeeName user, Boolean showUserName) {
        if (currentEntry == null) {
            Toasty.error(this, 2131952168, Toast.LENGTH_SHORT).show();
            return;
        }
        PrintData report = buildReport(user, showUserName);
        if (report == null) {
            Toasty.normal(this, 2131952117, Toast.LENGTH_SHORT).show();
        } else {
            VoucherPdfGenerator reportPdf = new VoucherPdfGenerator(this, report, companyInfo, printLanguage);
            new ReceiptPdfBuilder(this, report, companyInfo).print();
            reportPdf.generate();
        }
        TempStore.put("bell", "pdf_src");
    }

    /**
     * Creates an account from the typed name. Its type follows the voucher kind: "c" by default,
     * "r" for Revenue and "e" for Expense. The AddNewAccount result selects it and, when
     * addingAccount is set, saves the voucher.
     */
    private void addNewAccount() {
        try {
            // Set before the checks below, so it stays set when a check returns early.
            addingAccount = true;
            String name = accountInput.getText().toString();

            if (name.isEmpty()) {
                accountInput.setError(getString(2131951796));
                return;
            }

            // Duplicate names are checked only against the list of all deletable accounts.
            for (Account account : (List<Account>) paymentAccounts) {
                if (account.name.equals(name)) {
                    accountInput.setError(getString(2131951629));
                    return;
                }
            }

            // In read-only mode nothing is inserted, but the total still shows the placeholder
            // text.
            if (!PV.readOnly) {
                Account account = new Account(this);
                account.name = accountInput.getText().toString();
                account.type = "c";
                if (boundType == PV.BoundType.Revenue) {
                    account.type = "r";
                }
                if (boundType == PV.BoundType.Expense) {
                    account.type = "e";
                }
                account.dateJoin = PV.todayDate();
                account.nickname = accountCode;
                account.canDelete = "y";
                new DbAsyncTask(this, account, PV.METHODS.AddNewAccount).execute();
            }
            totalView.setText(2131951797);
        } catch (Exception e) {
            PV.logError(e.toString());
        }
    }
}
