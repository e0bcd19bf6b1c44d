/*
 * Filter dialog for the customer balance report, which turns the user's input into SQL fragments.
 * Account, amount range, date range and currency choices become a WHERE fragment and a date
 * condition. These are handed to the host CustomerBalance activity through applyDateRange, and
 * then the dialog closes. An account can also be picked from an AccountSelectFragment, which is
 * opened by the filter button. That pick arrives through the static applyAccount, which reaches
 * the open dialog through the static instance field. The two currency spinners and the two radio
 * buttons also push the chosen currency code and scope into the activity.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

import model.Account;
import model.Currency;

public class CustomerBalanceFilterDialog extends WidthRatioDialog implements View.OnClickListener {
    private static CustomerBalanceFilterDialog instance;
    View rootView;
    /**
     * These fields are static so that the static applyAccount can reach them. selectedAccount
     * therefore outlives a single dialog until the name field gains focus.
     */
    static Spinner customerSpinner, accountSpinner;
    EditText accountNameEdit, minAmountEdit, maxAmountEdit, bellNumberEdit;
    TextView fromDateText, toDateText;
    RadioButton multiCurrencyRadio, singleCurrencyRadio;
    Button searchButton;
    static Account selectedAccount;
    String whereClause = "";
    ImageButton filterButton;
    /**
     * The currency id used for the single-currency filter. It is "1" until a spinner reports a
     * selection.
     */
    String currencyCode = "1";
    int profileId;
    private List currencies;

    private String pendingName="";
    private AccountSelectFragment balanceDialog;

    private void bindViews() {
        customerSpinner = rootView.findViewById(R.id.customerSpinner);
        accountSpinner = rootView.findViewById(R.id.accountSpinner);
        accountNameEdit = rootView.findViewById(R.id.edittext3);
        accountNameEdit.setFilters(new InputFilter[]{PV.lengthFilter});
        minAmountEdit = rootView.findViewById(R.id.edittext8);
        maxAmountEdit = rootView.findViewById(R.id.edittext11);
        bellNumberEdit = rootView.findViewById(R.id.edittext13);
        fromDateText = rootView.findViewById(R.id.textview5);
        toDateText = rootView.findViewById(R.id.textview7);
        multiCurrencyRadio = rootView.findViewById(R.id.radiobutton1);
        singleCurrencyRadio = rootView.findViewById(R.id.radiobutton2);
        searchButton = rootView.findViewById(R.id.button3);
        filterButton = rootView.findViewById(R.id.filterButton);
    }

    /**
     * The profile code is stored both in the arguments and directly on the field. The newest
     * dialog replaces the static instance that applyAccount writes into.
     */
    public static CustomerBalanceFilterDialog newInstance(int profileCode, String key) {
        instance = new CustomerBalanceFilterDialog();
        Bundle args = new Bundle();
        args.putInt("profile", profileCode);
        instance.setArguments(args);
        instance.profileId = profileCode;
        return instance;
    }

    public static String getTitle(Context context) {
        for (int i = 0; i < PV.defaultZero; i++) {
            // Reads an empty path; the collected text is discarded.
            File inputFile = new File("");
            new StringBuilder((int) inputFile.length());
            try (Scanner scanner = new Scanner(inputFile)) {
                while (scanner.hasNextLine()) {
                    new StringBuilder().append(scanner.nextLine()).append(System.lineSeparator());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return PM.getString(PM.names.tv, context);
    }


    /**
     * Fills the open dialog from a picked account and moves focus to the minimum amount field.
     * Both spinners are set to the position of the currency whose id, as a string, equals
     * account.currency. An account id of -2 instead keeps its nickname in pendingName and leaves
     * the spinners alone. If no currency matches, the spinners stay as they were.
     */
    public static void applyAccount(Account account) {
        Currency currency = new Currency(instance.getActivity());
        List currencies = currency.loadAll();
        selectedAccount = account;
        instance.accountNameEdit.setText(null);
        // The field is cleared first and then set to the account name. Focus then moves away from
        // it, so the focus listener does not clear the account that was just selected.
        instance.accountNameEdit.setText(account.name);
        instance.minAmountEdit.requestFocus();
        if(account.accountId==-2){
            instance.pendingName=account.nickname;
        }else {
            for (int i = 0; i < currencies.size(); i++) {
                if (Objects.equals(String.valueOf(((Currency) currencies.get(i)).currencyId), account.currency)) {
                    customerSpinner.setSelection(i);
                    accountSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private AdapterView.OnItemSelectedListener createItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Both spinners share this logic: the currency id at the chosen position becomes
                // the dialog's code and is also written into the host CustomerBalance activity.
                // The host must be that activity, or the cast fails.
                currencyCode = ((Currency) currencies.get(i)).currencyId.toString();
                ((CustomerBalance) requireActivity()).currencyCode = currencyCode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }

    private CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both radio buttons use this listener and read the multi-currency button's state
                // directly. In multi mode the customer spinner and the invoice-number field are
                // shown. Otherwise the account spinner is shown and those two are hidden.
                // INVISIBLE keeps their space in the layout, so nothing shifts.
                if (multiCurrencyRadio.isChecked()) {
                    accountSpinner.setVisibility(View.INVISIBLE);
                    customerSpinner.setVisibility(View.VISIBLE);
                    bellNumberEdit.setVisibility(View.VISIBLE);
                } else {
                    accountSpinner.setVisibility(View.VISIBLE);
                    customerSpinner.setVisibility(View.INVISIBLE);
                    bellNumberEdit.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textview5) {
            PV.showDatePickerIntoView(fromDateText, getActivity());
        } else if (v.getId() == R.id.filterButton) {
            if (getFragmentManager() != null) {

                // Opens the account picker with key "dailog_customer_balance". The chosen account
                // returns through applyAccount.
                balanceDialog = AccountSelectFragment.newInstanceWithKey(1, "dailog_customer_balance");
                balanceDialog.show(getFragmentManager(), null);
            }
        } else if (v.getId() == R.id.textview7) {
            PV.showDatePickerIntoView(toDateText, getActivity());
        } else if (v.getId() == R.id.button3) {
            try {
                // The clause is rebuilt from scratch on each search, so conditions from an earlier
                // search are not carried over.
                whereClause = "";
                if (selectedAccount == null) {
                    String accountNameCondition = "";

                    String enteredAccountName = PV.trimCollapseSpaces(accountNameEdit.getText().toString());
                    // Single quotes are doubled, and the spaces between words become % so the
                    // words can match with other text between them. Hash marks are used around the
                    // name instead of percent signs, because the final clause passes through
                    // PV.replaceHashWithPercent at the end. For example, "ab c" gives " AND
                    // B.accountName like '#ab%c#'".
                    accountNameCondition = String.format(" AND B.accountName like '#%s#'", enteredAccountName.replace("'", "''").replace(" ", "%"));
                    whereClause += accountNameCondition;
                } else {
                    String whereConditions = String.format(" AND B.Account = %s ", selectedAccount.accountId);
                    whereClause += whereConditions;
                }

                // The three branches cover both bounds, only a minimum or only a maximum. All of
                // them compare the absolute value, so debit and credit amounts are treated alike.
                // For example, min 5 with no max gives " AND abs( B.bellkaid) >= 5 ". With both
                // fields empty, no amount condition is added.
                if (!minAmountEdit.getText().toString().isEmpty() && !maxAmountEdit.getText().toString().isEmpty()) {
                    String bellKaydQuery = String.format(" AND (abs(B.bellkaid) between %s AND %s )", toSqlNumber(minAmountEdit.getText().toString()), toSqlNumber(maxAmountEdit.getText().toString()));
                    whereClause += bellKaydQuery;
                } else if (!minAmountEdit.getText().toString().isEmpty() && maxAmountEdit.getText().toString().isEmpty()) {
                    String bellKaydQuery = String.format(" AND abs( B.bellkaid) >= %s ", toSqlNumber(minAmountEdit.getText().toString()));
                    whereClause += bellKaydQuery;
                } else if (minAmountEdit.getText().toString().isEmpty() && !maxAmountEdit.getText().toString().isEmpty()) {
                    String bellKaydQuery = String.format(" AND abs(B.bellkaid) <= %s ", toSqlNumber(maxAmountEdit.getText().toString()));
                    whereClause += bellKaydQuery;
                }


                // The dates are compared as the text shown in the two date views, which start at
                // SD.defaultStartDate and today.
                String dateCondition = String.format(" WHERE (t.Date between '%s' AND '%s')", fromDateText.getText().toString(), toDateText.getText().toString());
                if (multiCurrencyRadio.isChecked()) {
                    ((CustomerBalance) getActivity()).accountScope = "multi";
                    ((CustomerBalance) getActivity()).searchText = "";
                } else {
                    ((CustomerBalance) getActivity()).accountScope = "one";
                    ((CustomerBalance) getActivity()).searchText = "1";
                    // Only single-currency mode restricts the rows to the currency chosen in the
                    // spinners. Multi mode leaves every currency in.
                    dateCondition += String.format(" and t.Cur =%s", currencyCode);
                }
                whereClause = PV.replaceHashWithPercent(whereClause);
                ((CustomerBalance) getActivity()).applyDateRange(whereClause, dateCondition);
                dismiss();
            } catch (Exception ex) {
                PV.logError(ex.getMessage());
            }
        }
    }

    /**
     * Parses the text as a BigDecimal and prints it without an exponent, so only a plain number
     * reaches the SQL. For example, " 1e3 " becomes "1000". Text that is not a number throws.
     */
    private static String toSqlNumber(String text) {
        return new BigDecimal(text.trim()).toPlainString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.customer_balance_filter_dialog, container, false);
        bindViews();
        Currency currency = new Currency(getContext());
        // The currencies are loaded once here. Both spinners show this list, and the selection
        // listener indexes it by position.
        currencies = currency.loadAll();
        fromDateText.setText(SD.defaultStartDate);
        toDateText.setText(PV.todayDate());
        customerSpinner.setAdapter(new DualLabelSpinnerAdapter(getActivity(), R.layout.adaptercurrency, currencies, getActivity().getLayoutInflater(), false, true));
        accountSpinner.setAdapter(new DualLabelSpinnerAdapter(getActivity(), R.layout.adaptercurrency, currencies, getActivity().getLayoutInflater(), false, true));
        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        customerSpinner.setOnItemSelectedListener(createItemSelectedListener());
        accountSpinner.setOnItemSelectedListener(createItemSelectedListener());
        multiCurrencyRadio.setOnCheckedChangeListener(createCheckedListener());
        singleCurrencyRadio.setOnCheckedChangeListener(createCheckedListener());
        accountNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the name field drops any account picked earlier, so the next search
                // filters by the typed name.
                if (hasFocus) selectedAccount = null;
            }
        });
        return rootView;

    }
    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog fragments on the host's fragment manager whenever this dialog pauses,
        // so the picker opened from it does not outlive it.
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }
}
