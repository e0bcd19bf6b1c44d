/*
 * Dialog that turns a date range, an optional account and a currency choice into an SQL condition
 * string and hands it to the hosting archive1 activity. newInstance keeps the new dialog in the
 * static instance field, so setAccount can push an account chosen elsewhere into the search box.
 * onCreateView inflates the layout, loads currencies, runs initViews to find views and attach
 * listeners, and then sets the adapters. The apply click rebuilds the condition, sets defaultCode,
 * currencyType and whereClause on the activity, calls loadSummary and dismisses. The two radio
 * buttons only switch which currency spinner is visible.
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
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import model.Account;
import model.Currency;

import java.util.List;

public class AccountFilterDialog extends WidthRatioDialog implements View.OnClickListener {
    /**
     * Holds the dialog most recently built by newInstance; setAccount writes through it, so it
     * needs newInstance to have run and its view to exist.
     */
    public static AccountFilterDialog instance;
    View root;
    Button applyButton;
    ImageButton gainInfoButton;
    TextView fromDate, toDate;
    RadioButton multiCurrencyRadio, singleCurrencyRadio;
    AutoCompleteTextView accountInput;
    /**
     * Every apply click reassigns this rather than appending to it, so conditions never carry over
     * between clicks.
     */
    String filter = "";
    int profile;
    Account selectedAccount;
    private Spinner multiSpinner, singleSpinner;
    /**
     * One raw list of Currency backs both spinner adapters and the lookup in the item-click
     * listener, so a list index is also a spinner position.
     */
    private List currencies;
    private String currency;

    /**
     * Each radio gets its own listener, but each listener reads the checked state of both radios
     * instead of the changed button, so the visible spinner follows whichever radio is checked.
     * With neither checked, nothing changes, and INVISIBLE keeps the hidden spinner's space in the
     * layout.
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
     * Each call replaces the static instance; profile goes both into the arguments bundle under
     * "profile" and straight into the field.
     */
    public static AccountFilterDialog newInstance(int profile, String title) {
        instance = new AccountFilterDialog();
        Bundle args = new Bundle();
        args.putInt("profile", profile);
        instance.setArguments(args);
        instance.profile = profile;
        return instance;
    }

    /**
     * Needs root to be inflated first, because every view is looked up inside it. The from date
     * starts at SD.defaultStartDate and the to date at PV.todayDate(); apply reads both texts
     * directly.
     */
    private void initViews() {
        applyButton = (Button) root.findViewById(R.id.buttonPaymentSubmit);
        gainInfoButton = root.findViewById(R.id.gainInfoButton);

        accountInput = root.findViewById(R.id.input_search_container_account_Filter);
        accountInput.setFilters(new InputFilter[]{PV.lengthFilter});
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        fromDate = root.findViewById(R.id.text_date_from);
        toDate = root.findViewById(R.id.text_date_to);
        multiCurrencyRadio = root.findViewById(R.id.radio_multi_currency);
        singleCurrencyRadio = root.findViewById(R.id.radio_single_currency);

        multiSpinner = root.findViewById(R.id.spinner_multi_currency);
        singleSpinner = root.findViewById(R.id.spinner_single_currency);
        fromDate.setText(SD.defaultStartDate);
        toDate.setText(PV.todayDate());


        gainInfoButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        fromDate.setOnClickListener(this);
        toDate.setOnClickListener(this);
        multiSpinner.setOnItemSelectedListener(createSpinnerListener());
        singleSpinner.setOnItemSelectedListener(createSpinnerListener());
        multiCurrencyRadio.setOnCheckedChangeListener(createCheckedListener());
        singleCurrencyRadio.setOnCheckedChangeListener(createCheckedListener());


        // Shows the fill-gain hint through PM, keyed by PM.names.dailog_fill_gain.
        PM.showToastOnce(getActivity(), PM.names.dailog_fill_gain, getString(R.string.message_tag_fill_gain));
    }

    /**
     * Passing false to setText stops the autocomplete from filtering and dropping down its list;
     * clearing the error removes any earlier mark.
     */
    public static void setAccount(Account selectedAccount) {
        instance.selectedAccount = selectedAccount;
        instance.accountInput.setText(selectedAccount.name, false);
        instance.accountInput.setError(null);
    }

    /**
     * Apply reads the selections with getSelectedItem, so these callbacks do nothing.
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
        if (view.getId() == R.id.text_date_from) {
            PV.showDatePickerIntoView(fromDate, getActivity());
        } else if (view.getId() == R.id.text_date_to) {
            PV.showDatePickerIntoView(toDate, getActivity());
        } else if (view.getId() == R.id.gainInfoButton) {
            // Opens AccountSelectFragment with key "dailog_gain" only while a fragment manager is
            // available.
            if (getFragmentManager() != null)
                AccountSelectFragment.newInstanceWithKey(1, "dailog_gain").show(getFragmentManager(), null);
        } else if (view.getId() == R.id.buttonPaymentSubmit) {
            // With from text A and to text B, this yields " AND (tmain.Date between 'A' AND 'B')
            // ". The texts go in as shown, so their format must match what tmain.Date stores.
            filter = String.format(" AND (tmain.Date between '%s' AND '%s') ", fromDate.getText().toString(), toDate.getText().toString());

            //account
            if (selectedAccount != null && !accountInput.getText().toString().isEmpty()
                    && accountInput.getText().toString().equals(selectedAccount.name)) {
                // onCreateView sets selectedAccount to a placeholder, so this condition applies
                // only while the text matches the name of a picked account.
                filter += String.format(" AND tmain.Account = %s", selectedAccount.accountId);
            }
            // currency
            if (multiCurrencyRadio.isChecked()) {
                // Multi mode records the chosen currency id as the activity's defaultCode but adds
                // no currency condition, so rows in every currency pass.
                currency = String.valueOf(((Currency) multiSpinner.getSelectedItem()).currencyId);
                ((archive1) getActivity()).defaultCode = currency;
                ((archive1) getActivity()).currencyType="multi";

            } else {
                ((archive1) getActivity()).currencyType ="one";
                currency = String.valueOf(((Currency) singleSpinner.getSelectedItem()).currencyId);
                ((archive1) getActivity()).defaultCode =currency;

                // Single mode narrows the rows to one currency; an id of 3 appends "  AND
                // tmain.Cur  =3". Both branches cast the host to archive1 and read a selected
                // spinner item, so they expect that host and at least one currency.
                filter += String.format("  AND tmain.Cur  =%s", currency);
            }

            ((archive1) getActivity()).whereClause=filter;

            ((archive1) getActivity()).loadSummary();

            // Dismissed only after the activity holds the new where clause and has run
            // loadSummary.
            dismiss();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        root = inflater.inflate(R.layout.account_filter_dialog2, container, false);
        selectedAccount = new Account(getActivity());
        // Adapters are attached after initViews because the spinners and the search box are only
        // assigned there.
        currencies = new Currency(getContext()).loadAll();

        initViews();
        //Data
        List allAccounts = new Account(getContext()).listAllDeletable();

        accountInput.setAdapter(new AccountSearchAdapter(getActivity(), R.layout.item_search_accounts_dark, allAccounts));
        multiSpinner.setAdapter(new DualLabelSpinnerAdapter(getActivity(), R.layout.spinner2dark, currencies, getActivity().getLayoutInflater(), false, true));
        singleSpinner.setAdapter(new DualLabelSpinnerAdapter(getActivity(), R.layout.spinner2dark, currencies, getActivity().getLayoutInflater(), false, true));

        accountInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Takes the tapped Account, shows its name without refiltering and clears any
                // error.
                selectedAccount = (Account) adapterView.getItemAtPosition(i);
                accountInput.setText(selectedAccount.name, false);
                accountInput.setError(null);

                // Moves both spinners to the first currency whose id, as a string, equals the
                // account's currency. For account currency "2" and a currency with id 2 at index
                // 1, both spinners select index 1. With no match, the spinners keep their
                // selection.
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
        // requireActivity throws if the dialog is no longer attached.
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }
}
