/*
 * Dialog that builds an SQL condition from a date range, an optional account and a currency, and
 * adds a single-day navigator: dateInput with next and previous buttons that set both the from and
 * the to date to one day. On apply it writes currency, currencyType, companyName, dateFrom and
 * dateTo to the hosting ReportList and calls setTitles. It then sets whereClause, calls reload and
 * dismisses. newInstance keeps the dialog in a static instance field that setAccount writes
 * through. onCreateView loads currencies and accounts, runs initViews to find views and attach
 * listeners, and only then sets the adapters.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvifen.fadi.easyaccounting.Apatpters.AccountSearchAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import model.Account;
import model.Currency;

import java.util.List;

public class DateRangeFilterDialog extends WidthRatioDialog implements View.OnClickListener {
    /**
     * Holds the dialog most recently built by newInstance; setAccount needs it set and its view
     * created.
     */
    public static DateRangeFilterDialog instance;
    View root;
    Button applyButton;
    ImageButton gainInfoButton;
    public ImageButton nextDayButton, previousDayButton;
    TextView fromDate, toDate;
    private TextView dateInput;
    RadioButton multiCurrencyRadio, singleCurrencyRadio;
    AutoCompleteTextView accountInput;
    /**
     * Every apply click reassigns this, so earlier conditions are dropped.
     */
    String filter = "";
    int profile;
    Account selectedAccount;
    private Spinner multiSpinner, singleSpinner;
    /**
     * One list backs both spinners and the item-click lookup, so a list index is also a spinner
     * position.
     */
    private List currencies;
    private String currency;

    /**
     * Both radios share this logic and read the state of both radios, so the visible spinner
     * always follows the checked radio; with neither checked, nothing changes.
     */
    private CompoundButton.OnCheckedChangeListener createCheckedListener() {

        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (multiCurrencyRadio.isChecked()) {
                    singleSpinner.setVisibility(View.INVISIBLE);
                    multiSpinner.setVisibility(View.VISIBLE);
                } else if (singleCurrencyRadio.isChecked()) {
                    singleSpinner.setVisibility(View.VISIBLE);
                    multiSpinner.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * Each call replaces the static instance; profile is stored in the arguments bundle and in the
     * field.
     */
    public static DateRangeFilterDialog newInstance(int profile) {
        instance = new DateRangeFilterDialog();
        Bundle args = new Bundle();
        args.putInt("profile", profile);
        instance.setArguments(args);
        instance.profile = profile;
        return instance;
    }

    private void initViews() {
        applyButton = root.findViewById(R.id.buttonPaymentSubmit);
        gainInfoButton = root.findViewById(R.id.gainInfoButton);

        accountInput = root.findViewById(R.id.input_search_container_account_Filter);
        accountInput.setFilters(new InputFilter[]{PV.lengthFilter});
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // The navigator starts at today. Its text must stay in the yyyy-[m]m-[d]d form, because
        // the next-day check parses it with java.sql.Date.valueOf, which throws
        // IllegalArgumentException otherwise.
        dateInput = root.findViewById(R.id.text_date);
        dateInput.setText(PV.todayDate());

        nextDayButton = root.findViewById(R.id.nextDayButton);
        previousDayButton = root.findViewById(R.id.previousDayButton);
        nextDayButton.setOnClickListener(this);
        previousDayButton.setOnClickListener(this);


        dateInput.setOnClickListener(this);

        fromDate = root.findViewById(R.id.text_date_from);
        toDate = root.findViewById(R.id.text_date_to);
        multiCurrencyRadio = root.findViewById(R.id.radio_multi_currency);
        singleCurrencyRadio = root.findViewById(R.id.radio_single_currency);

        multiSpinner = root.findViewById(R.id.spinner_multi_currency);
        singleSpinner = root.findViewById(R.id.spinner_single_currency);
        // Both ends of the range default to today, so an unchanged filter covers only the current
        // day.
        fromDate.setText(PV.todayDate());
        toDate.setText(PV.todayDate());


        gainInfoButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        fromDate.setOnClickListener(this);
        toDate.setOnClickListener(this);
        multiSpinner.setOnItemSelectedListener(createSpinnerListener());
        singleSpinner.setOnItemSelectedListener(createSpinnerListener());
        multiCurrencyRadio.setOnCheckedChangeListener(createCheckedListener());
        singleCurrencyRadio.setOnCheckedChangeListener(createCheckedListener());

    }

    /**
     * Passing false stops the autocomplete from filtering; needs the instance's view to exist,
     * since accountInput is set in initViews.
     */
    public static void setAccount(Account selectedAccount) {
        instance.selectedAccount = selectedAccount;
        instance.accountInput.setText(selectedAccount.name, false);
        instance.accountInput.setError(null);
    }

    /**
     * Apply reads the selections directly, so these callbacks do nothing.
     */
    private AdapterView.OnItemSelectedListener createSpinnerListener() {

        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Moves one day ahead with DateUtils.addDays, but only while the shown date is before
        // today. When it shows yesterday, one press sets all three fields to today and a second
        // press does nothing.
        if (view.getId() == R.id.nextDayButton) {
            String nextDate = dateInput.getText().toString();
            // only move forward while the shown date is before today
            if (java.sql.Date.valueOf(nextDate).compareTo(java.sql.Date.valueOf(PV.todayDate())) < 0) {
                dateInput.setText(DateUtils.addDays(nextDate, 1));
                fromDate.setText(DateUtils.addDays(nextDate, 1));
                toDate.setText(DateUtils.addDays(nextDate, 1));
            }
        } else if (view.getId() == R.id.previousDayButton) {
            // Going back has no lower bound; from and to are copied from the new dateInput text,
            // so all three stay equal.
            dateInput.setText(DateUtils.addDays(dateInput.getText().toString(), -1));


            fromDate.setText(dateInput.getText().toString());
            toDate.setText(dateInput.getText().toString());
        } else if (view.getId() == R.id.text_date) {
            // Only dateInput is handed to the picker; the from and to fields take its value when
            // the next or previous button is pressed.
            PV.showDatePickerWithMaxDate(dateInput, getActivity());
        } else if (view.getId() == R.id.text_date_from) {
            PV.showDatePickerIntoView(fromDate, getActivity());
        } else if (view.getId() == R.id.text_date_to) {
            PV.showDatePickerIntoView(toDate, getActivity());
        } else if (view.getId() == R.id.gainInfoButton) {
            // Opens AccountSelectFragment with key "dailog_haraka" only while a fragment manager
            // is available.
            if (getFragmentManager() != null)
                AccountSelectFragment.newInstanceWithKey(1, "dailog_haraka").show(getFragmentManager(), null);
        } else if (view.getId() == R.id.buttonPaymentSubmit) {
            // With from text A and to text B, this yields " AND (tmain.Date between 'A' AND 'B')
            // ", using the texts exactly as shown.
            filter = String.format(" AND (tmain.Date between '%s' AND '%s') ", fromDate.getText().toString(), toDate.getText().toString());

            //account
            if (selectedAccount != null && !accountInput.getText().toString().isEmpty()
                    && accountInput.getText().toString().equals(selectedAccount.name)) {
                // selectedAccount is a non-null placeholder from onCreateView, so this condition
                // applies only while the text matches the name of a picked account.
                filter += String.format(" AND tmain.Account = %s", selectedAccount.accountId);
            }
            // currency
            if (multiCurrencyRadio.isChecked()) {
                // Multi mode passes the currency id and its symbol to the activity as currency and
                // companyName but adds no Cur condition, so every currency passes.
                currency = String.valueOf(((Currency) multiSpinner.getSelectedItem()).currencyId);
                ((ReportList) getActivity()).currency = currency;
                ((ReportList) getActivity()).currencyType = "multi";
                ((ReportList) getActivity()).companyName = String.valueOf(((Currency) multiSpinner.getSelectedItem()).symbol);

            } else {
                ((ReportList) getActivity()).currencyType = "one";
                currency = String.valueOf(((Currency) singleSpinner.getSelectedItem()).currencyId);
                ((ReportList) getActivity()).currency = currency;

                // Single mode adds a currency condition; an id of 3 appends "  AND tmain.Cur  =3".
                // Both branches cast the host to ReportList and need a selected spinner item.
                filter += String.format("  AND tmain.Cur  =%s", currency);
                ((ReportList) getActivity()).companyName = String.valueOf(((Currency) singleSpinner.getSelectedItem()).symbol);

            }

            ((ReportList) getActivity()).dateFrom = fromDate.getText().toString();
            ((ReportList) getActivity()).dateTo = toDate.getText().toString();
            ((ReportList) getActivity()).setTitles();


            ((ReportList) getActivity()).whereClause = filter;
            ((ReportList) getActivity()).reload();


            // Dismissed only after the activity has its dates, titles and where clause and has
            // reloaded.
            dismiss();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        root = inflater.inflate(R.layout.date_range_filter_dialog, container, false);
        selectedAccount = new Account(getActivity());
        currencies = new Currency(getContext()).loadAll();

        initViews();
        //Data
        List allAccounts = new Account(getContext()).listAllDeletable();

        // Adapters come after initViews, which assigns the search box and the spinners.
        accountInput.setAdapter(new AccountSearchAdapter(getActivity(), R.layout.item_search_accounts_dark, allAccounts));
        multiSpinner.setAdapter(new DualLabelSpinnerAdapter(getActivity(), R.layout.spinner2dark, currencies, getActivity().getLayoutInflater(), false, true));
        singleSpinner.setAdapter(new DualLabelSpinnerAdapter(getActivity(), R.layout.spinner2dark, currencies, getActivity().getLayoutInflater(), false, true));

        accountInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedAccount = (Account) adapterView.getItemAtPosition(i);
                // Unlike setAccount, true lets the autocomplete refilter on the new text, which
                // can show the suggestion list again.
                accountInput.setText(selectedAccount.name, true);
                accountInput.setError(null);

                // Moves both spinners to the first currency whose id string equals the account's
                // currency; with no match, the selection stays.
                for (int x = 0; x < currencies.size(); x++) {
                    if (String.valueOf(((Currency) currencies.get(x)).currencyId).equals(selectedAccount.currency)) {
                        multiSpinner.setSelection(x);
                        singleSpinner.setSelection(x);
                        break;
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause calls PV.dismissDialogFragments on the activity's support fragment manager;
        // requireActivity throws if the dialog is detached.
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }

}
