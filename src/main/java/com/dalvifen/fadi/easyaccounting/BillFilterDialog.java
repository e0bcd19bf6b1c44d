/*
 * A dialog fragment that gathers bill search criteria and turns them into one SQL condition string
 * for the Bill_all activity. onCreateView inflates the layout and loads currencies into two
 * spinners and deletable accounts into an autocomplete field. It wires the click listeners to this
 * class and the other listeners to small factory methods. An account can come from the dropdown or
 * from outside through the static applyAccount, which works on the last created instance and the
 * static spinners; both paths also select the account's currency. On search, onClick appends one
 * AND clause per filled field, sets searchMode and extraFilter on Bill_all, passes the filter to
 * its refreshBills and dismisses.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvifen.fadi.easyaccounting.Apatpters.AccountSearchAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.usermangment.ui.DialogChoseUser;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import app.permissions.User;
import model.Account;
import model.Currency;

import java.util.List;

public class BillFilterDialog extends WidthRatioDialog implements View.OnClickListener {


    /**
     * Static so the static applyAccount can reach them; they hold the spinners of the most
     * recently created view until that view is destroyed.
     */
    static Spinner leftSpinner;
    static Spinner rightSpinner;
    int profileId;
    TextView dateFromLabel, dateToLabel, userLabel;
    EditText fromBillIdInput, toBillIdInput, noteInput, numberInput, amountInput;
    RadioButton oneRadio, multiRadio;
    Button searchButton;
    ImageButton chooseCurrencyButton;
    /**
     * Set by every newInstance call and view creation, cleared when its view is destroyed;
     * applyAccount works only on this last instance.
     */
    private static BillFilterDialog instance;
    CheckBox includeCashCheck, excludeCashCheck;
    AutoCompleteTextView accountInput;
    View rootView;
/**
 * Account selector opened by the currency button; kept so it can be shown through the fragment
 * manager.
 */
private AccountSelectFragment dialog;
    private final String blank = "";
    /**
     * Rebuilt from an empty string on every search, so clauses never pile up across searches.
     */
    String filter = "";
    public AccountSearchAdapter adapter;

    /**
     * The same listener goes on both radios, so either change re-evaluates the state. Multi mode
     * shows the left spinner and amount field, and one mode shows the right spinner. INVISIBLE
     * rather than GONE keeps their space in the layout.
     */
    private CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (multiRadio.isChecked()) {
                    rightSpinner.setVisibility(View.INVISIBLE);
                    leftSpinner.setVisibility(View.VISIBLE);
                    amountInput.setVisibility(View.VISIBLE);
                }
                else{
                    rightSpinner.setVisibility(View.VISIBLE);
                    leftSpinner.setVisibility(View.INVISIBLE);
                    amountInput.setVisibility(View.INVISIBLE);

                }
            }
        };
    }

    private void showUserChooser() {
        // The chooser's callback stores the picked user and shows its username, which later adds a
        // user_id clause to the search.
        DialogChoseUser dialogChoseUser = DialogChoseUser.Companion.newInstance(user -> setSelectedUser(user));
        dialogChoseUser.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Must run after rootView is inflated. It overwrites the static spinners, so the newest view
     * owns them. Only the user label gets its click listener here; the other views are wired in
     * onCreateView.
     */
    private void bindViews() {
        leftSpinner = (Spinner) rootView.findViewById(R.id.fromSpinner);
        rightSpinner = (Spinner) rootView.findViewById(R.id.toCurrency);
        accountInput = rootView.findViewById(R.id.billAccounts);
        // Plain text with no suggestions, so the keyboard does not compete with the account
        // dropdown.
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        fromBillIdInput = (EditText) rootView.findViewById(R.id.fromBillId);
        noteInput = (EditText) rootView.findViewById(R.id.billNote);
        userLabel = (TextView) rootView.findViewById(R.id.txtUserTitle);
        numberInput = (EditText) rootView.findViewById(R.id.billNum);
        toBillIdInput = (EditText) rootView.findViewById(R.id.toBillId);
        amountInput =  rootView.findViewById(R.id.searchAmount);
        dateFromLabel = (TextView) rootView.findViewById(R.id.date_from);
        dateToLabel = (TextView) rootView.findViewById(R.id.date_to);
        multiRadio = (RadioButton) rootView.findViewById(R.id.multiBills);
        oneRadio = (RadioButton) rootView.findViewById(R.id.currencyBills);
        searchButton = (Button) rootView.findViewById(R.id.btnSearch);
        chooseCurrencyButton = (ImageButton) rootView.findViewById(R.id.buttonCurrency);
        includeCashCheck = (CheckBox) rootView.findViewById(R.id.cashBills);
        excludeCashCheck = (CheckBox) rootView.findViewById(R.id.unCashBills);

        userLabel.setOnClickListener(this);
    }

    private void setSelectedUser(User user) {
        this.selectedUser = user;
        userLabel.setText(user.getUsername());
    }

    /**
     * Null means the search matches by typed name. It is set by applyAccount or a dropdown click
     * and cleared when the account field gains focus.
     */
    static Account selectedAccount;

    /**
     * Stores the profile both in the arguments bundle under "profile" and in the field. It also
     * makes the new object the static instance that applyAccount targets.
     */
    public static BillFilterDialog newInstance(int profile, String key) {

        instance = new BillFilterDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("profile", profile);
        instance.setArguments(bundle);
        instance.profileId = profile;
        return instance;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    /**
     * Requires a live instance whose view exists, since it writes straight into its fields. It
     * moves focus to the bill id field after filling the name. It then selects, in both spinners,
     * the first loaded currency whose id equals account.currency. For example, if currency 3 is
     * the third loaded item, both spinners select index 2; with no match they stay as they were.
     */
    public static void applyAccount(Account account) {
        selectedAccount = account;

        instance.accountInput.setText(null);
        instance.accountInput.setText(account.name);
        instance.fromBillIdInput.requestFocus();
        Currency cur = new Currency(instance.getActivity());

        List items = cur.loadAll();

        // We select the currency based on it.
        for (int i = 0; i < items.size(); i++) {
            if (((Currency) items.get(i)).currencyId.equals(Integer.valueOf(account.currency))) {

                leftSpinner.setSelection(i);
                rightSpinner.setSelection(i);
                break;
            }
        }
    }

    // <AdapterView.OnItemSelectedListener>
    private AdapterView.OnItemSelectedListener createItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                currencyId = ((Currency) (currencies.get(i))).currencyId.toString();

                ((Bill_all) getActivity()).currencyId = currencyId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        };
    }
// </AdapterView.OnItemSelectedListener>

    private List currencies;

    /**
     * Doubles single quotes so a value stays inside its quoted SQL literal, e.g. O'Neil becomes
     * O''Neil.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Reads decimal code points separated by dashes and skips empty pieces, so "72--105-" gives
     * "Hi". A non-numeric piece makes Integer.valueOf throw.
     */
    public static String fromCodePoints(final String codePoints) {
        StringBuilder newString = new StringBuilder();
        for (String cp : codePoints.split("-")) {
            if (cp.isEmpty()) continue;
            newString.append(String.valueOf(Character.toChars(Integer.valueOf(cp))));
        }
        return newString.toString();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.date_from) {
            PV.showDatePickerIntoView(dateFromLabel, getActivity());
        } else if (view.getId() == R.id.txtUserTitle) {

            showUserChooser();
        } else if (view.getId() == R.id.buttonCurrency) {


            // With no fragment manager (fragment not attached) the button does nothing.
            if (getFragmentManager() != null) {
                // Despite the button's id, this opens an AccountSelectFragment keyed
                // "dailog_bill_all".
                dialog = AccountSelectFragment.newInstanceWithKey(1,"dailog_bill_all");
                dialog.show(getFragmentManager(), null);
            }


        } else if (view.getId() == R.id.date_to) {
            PV.showDatePickerIntoView(dateToLabel, getActivity());
        } else if (view.getId() == R.id.btnSearch) {

            // Any parse failure below, such as a non-numeric bill id, is shown as an error and
            // leaves the dialog open, because dismiss is never reached.
            try {
                filter = "";
                // Without a picked account the typed name is matched loosely: after trimming,
                // spaces become %, so "cash box" gives Name like '#cash%box#'.
                if (selectedAccount == null) {
                    filter += String.format(" AND taccount.Name like '#%s#'", escapeLiteral(PV.trimCollapseSpaces(accountInput.getText().toString()).replace(" ", "%")));
                } else {
                    filter += String.format(" AND taccount.ID = %s ", selectedAccount.accountId);
                }

                // Checks bill ID
                if (!fromBillIdInput.getText().toString().isEmpty() && !toBillIdInput.getText().toString().isEmpty()) {
                    filter += String.format(" AND (tbalance.bellkaid between %s AND %s )", Long.valueOf(fromBillIdInput.getText().toString().trim()), Long.valueOf(toBillIdInput.getText().toString().trim()));
                } else if (!fromBillIdInput.getText().toString().isEmpty() && toBillIdInput.getText().toString().isEmpty()) {
                    filter += String.format(" AND tbalance.bellkaid >= %s ", Long.valueOf(fromBillIdInput.getText().toString().trim()));
                } else if (fromBillIdInput.getText().toString().isEmpty() && !toBillIdInput.getText().toString().isEmpty()) {
                    filter += String.format(" AND tbalance.bellkaid <= %s ", Long.valueOf(toBillIdInput.getText().toString().trim()));
                }
                if (!numberInput.getText().toString().isEmpty()) {
                    // Bill number must match exactly, as a quoted string.
                    filter += String.format(" AND tbell.Num1 = '%s' ", escapeLiteral(numberInput.getText().toString()));
                }
                if (!noteInput.getText().toString().isEmpty()) {


                    // The note text is lowercased and wrapped in % on both sides for a contains
                    // match.
                    filter += " AND tbell.Note like '%" + escapeLiteral(noteInput.getText().toString().toLowerCase()) + "%' ";

                }

                // An empty from date defaults to 2000-01-01, and an empty to date to
                // PV.todayDate(), so a date range is always applied.
                String fromDate = dateFromLabel.getText().toString().isEmpty() ? "2000-01-01" : dateFromLabel.getText().toString();
                String toDate = dateToLabel.getText().toString().isEmpty() ? PV.todayDate() : dateToLabel.getText().toString();

                filter += String.format(" AND (tbell.Date between '%s' AND '%s')", escapeLiteral(fromDate), escapeLiteral(toDate));
                if(selectedUser != null) {
                    filter += String.format(" AND tbellextend.user_id =  '%s'", Integer.valueOf(selectedUser.getId()));

                }

                // Multi mode adds no currency clause and sets extraFilter empty. One mode sets
                // extraFilter to "1" and filters by currencyId, which is still "1" if no spinner
                // selection ever fired.
                if (multiRadio.isChecked()) {
                    ((Bill_all) getActivity()).searchMode = "multi";
                    ((Bill_all) getActivity()).extraFilter = "";
                } else {
                    ((Bill_all) getActivity()).searchMode = "one";
                    ((Bill_all) getActivity()).extraFilter = "1";
                    filter += String.format(" and tbell.Cur =%s", currencyId);
                }


                // Include unchecked drops 'y' rows and exclude unchecked drops 'n' rows. With both
                // unchecked, both kinds are dropped; with both checked, no cash clause is added.
                filter += includeCashCheck.isChecked() ? "" : " AND tbell.IsCash not like 'y'";
                filter += !excludeCashCheck.isChecked() ? " AND tbell.IsCash not like 'n'" : "";

                // Runs after every clause is appended, so it sees the # markers placed around the
                // account name.
                filter = PV.replaceHashWithPercent(filter);

                ((Bill_all) getActivity()).refreshBills(filter);

                dismiss();
            } catch (Exception e) {
                PV.showError(e.getMessage());
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Back press hides the dialog and then dismisses it.
        return new Dialog(requireActivity(), getTheme()) {

            @Override
            public void onBackPressed() {
                this.hide();
                this.dismiss();

            }
        };
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.bill_all_filter, container, false);
        bindViews();
        // Set after bindViews, so applyAccount always finds bound views on this instance.
        instance = this;

        Currency currency = new Currency(getContext());
        currencies = currency.loadAll();

        // Both spinners use the same currencies list, so an index means the same currency in
        // either spinner and in currencies.get(i).
        leftSpinner.setAdapter(new DualLabelSpinnerAdapter(getActivity(), R.layout.currency_spinner_drop_item,currencies, getActivity().getLayoutInflater(),false,true));
        rightSpinner.setAdapter(new DualLabelSpinnerAdapter(getActivity(), R.layout.currency_spinner_drop_item,currencies, getActivity().getLayoutInflater(),false,true));

        dateFromLabel.setOnClickListener(this);
        dateToLabel.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        chooseCurrencyButton.setOnClickListener(this);
        leftSpinner.setOnItemSelectedListener(createItemSelectedListener());
        rightSpinner.setOnItemSelectedListener(createItemSelectedListener());

        multiRadio.setOnCheckedChangeListener(createCheckedListener());
        oneRadio.setOnCheckedChangeListener(createCheckedListener());


        Account account = new Account(getContext());
        // Deletable accounts feed the autocomplete suggestions.
        List items = account.listAllDeletable();

        adapter = new AccountSearchAdapter(getActivity(), R.layout.support_simple_spinner_dropdown_item, items);
        accountInput.setAdapter(adapter);
        accountInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // A dropdown pick fixes the account and selects its currency in both spinners,
                // just as applyAccount does.
                selectedAccount = (Account) arg0.getItemAtPosition(pos);
                accountInput.setText(selectedAccount.name, true);
                accountInput.setError(null);
                // We select the currency based on it.
                for (int i = 0; i < currencies.size(); i++) {
                    if (((Currency) currencies.get(i)).currencyId.equals(Integer.valueOf(selectedAccount.currency))) {

                        leftSpinner.setSelection(i);
                        rightSpinner.setSelection(i);
                        break;
                    }
                }
            }
        });
        // Gaining focus drops the picked account, so editing the text falls back to name matching.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    selectedAccount = null;
                }
            }
        });
        // The fill-in hint toast is shown through PM.showToastOnce under the dailog_fill_bellAll
        // name.
        PM.showToastOnce(getActivity(), PM.names.dailog_fill_bellAll, getString(R.string.alert_dailog_fill_bellAll));
        return rootView;
    }


    private User selectedUser = null;
    /**
     * Default currency id used in one mode until a spinner selection replaces it.
     */
    String currencyId = "1";

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the statics only if this is still the current instance, so a newer dialog's
        // spinners survive an older one's teardown.
        if (instance == this) {
            instance = null;
            leftSpinner = null;
            rightSpinner = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses dialog fragments in the activity's fragment manager when this fragment pauses.
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());

    }
}
