/*
 * Edits the header fields of a Bell record in a dialog fragment and writes them back into that
 * Bell when the dialog closes. The fields are the account, currency, code, date, time, cash or
 * credit, discount and tax settings. newInstance stores the Bell, a snapshot copy and the selected
 * account, and onCreateView binds the widgets and fills them from the Bell. Widget listeners
 * change what is visible and request the account balance through DbAsyncTask; those results, and
 * new-account inserts, come back through GetComplete. An account can be chosen by autocomplete,
 * the account picker or the static showAccount; validateAccount checks a typed name against stored
 * accounts and offers to create a missing one. onDismiss copies the widgets into the Bell,
 * compares it with the snapshot, and calls resultListener when something changed. selectedAccount,
 * instance and currencySpinner are static, so they belong to the most recently created dialog.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.accounts.AccountType;
import com.dalvifen.fadi.easyaccounting.Apatpters.AccountSearchAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.bells.BellTaxInfo;
import com.dalvifen.fadi.easyaccounting.bells.BellTaxWay;
import com.dalvifen.fadi.easyaccounting.bells.TaxType;
import com.dalvifen.fadi.easyaccounting.statments.statment2;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType.VatTypeChooseDialog;
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType.VatTypeInterface;

import org.apache.commons.lang3.ArrayUtils;

import accounttypes.BellTypeUtil;
import model.Account;
import model.AccountBalance;
import model.Bell;
import model.Currency;
import es.dmoral.toasty.Toasty;
import app.permissions.User;
import vatdefaults.DefaultVatTypes;
import app.callback.VatType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * Dialog that edits one Bell's header; it routes all button clicks through onClick by view id and
 * receives DbAsyncTask results through GetComplete.
 */
public class BellAccountDialog extends WidthRatioDialog implements View.OnClickListener , CompletionListener {

    View rootView;
    AutoCompleteTextView accountAutoComplete;
    /**
     * Static so the static showAccount can move the selection; it is replaced each time
     * onCreateView binds a new layout.
     */
    static Spinner currencySpinner;
    TextView warningText;
    /**
     * Shared by every instance. It is written by setData, showAccount, the autocomplete item
     * click, validateAccount, clearAccount and GetComplete. Id -2 marks a manually typed nickname
     * entry, and id 0 with an empty name is the cleared state.
     */
    private static Account selectedAccount;
    /**
     * The last dialog built by newInstance; showAccount and parts of onCreateView reach the
     * widgets through it rather than through this.
     */
    private static BellAccountDialog instance;
    TextView dateText;
    TextView timeText;
    TextView limitLabel;
    TextView balanceText;
    TextView reportButton;
    TextView taxValueText;
    /**
     * The Bell's tax type captured in setData before any editing; onDismiss compares it with the
     * new tax type to decide whether the Bell changed.
     */
    TaxType taxType =TaxType.none;

    /**
     * Filled by showAccount for -2 accounts and used as the nickname when createNewAccount inserts
     * the account.
     */
    String newAccountName="";
    TextView codeText;
    boolean priceIncludeTax =false;
    boolean taxEnabled =false;
    int taxValue =0;
    /**
     * True for new Bells. It makes onCreateView generate a code and set up the tax controls, makes
     * loadTaxState do nothing, and makes the first loadBalance call skip its query and clear the
     * flag.
     */
    private boolean initializing =false;
    /**
     * True for new Bells; onAccountNameChanged then switches non-cash names to credit, and
     * onDismiss always sends the "matlist" notice.
     */
    private boolean autoSelectVat =false;
    ImageButton bellTypeButton;
    ImageButton clearButton;
    Button attachButton;
    TextView detailText;
    RadioButton typeNoneRadio;
    RadioButton typeARadio;
    RadioButton typeDRadio;
    RadioButton yesRadio;
    CheckBox percentCheck;

    EditText discountValueEdit;
    RadioButton noRadio;
    EditText vatNumberEdit;
    AccountBalance balance;
    EditText noteEdit;
    EditText limitEdit;
    LinearLayout extraLayout;
    private SwitchMaterial priceIncludedSwitch;
    private Double openingBalance =0.0;
    private IFDataChange dataChangeListener;
    private AccountSelectFragment bellDetailDialog;
    TextView vatTypeText;
    RadioGroup vatGroup;
    RadioGroup taxWayGroup;
    RadioButton b2cRadio;
    RadioButton b2bRadio;
    private SwitchMaterial taxEnabledSwitch;
    private Bell bell;
    /**
     * Copy of the Bell taken in setData; onDismiss compares its fields with the edited Bell.
     */
    private Bell originalBellData;

    /**
     * Tapping the view opens a 24-hour TimePickerDialog preset to the current clock time. The
     * picked hour and minute, each passed through PV.pad2Digits and joined by a colon, replace the
     * view's text, which onDismiss later stores in bell.time.
     */
    private void bindTimePicker(TextView timeTextView) {
        try{
            timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar calendar = Calendar.getInstance();
                    int mHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int mMinute = calendar.get(Calendar.MINUTE);

                    // Launch Time Picker Dialog
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                            new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                      int minute) {

                                    timeTextView.setText(PV.pad2Digits(hourOfDay) + ":" + PV.pad2Digits(minute));
                                }
                            }, mHour, mMinute, true);
                    timePickerDialog.setTitle(getString(R.string.select_time));
                    timePickerDialog.show();
                }
            });
        }catch (Exception e){
            PV.showError(e.toString());
        }


    }
    /**
     * Without the BellNoDateChange permission the date, time and code fields are disabled;
     * onCreateView calls this last so no earlier setup can re-enable them.
     */
    private void applyPermissions() {
        if (!RolePermissions.isAllowed(RoleNames.BellNoDateChange)) {
            dateText.setEnabled(false);
            timeText.setEnabled(false);
            codeText.setEnabled(false);


        }

    }

    /**
     * Set by cancelSelection so that the back button can close the dialog even when no valid
     * account is chosen.
     */
    private boolean dismissed =false;


    /**
     * Stores the VAT number on the account record only in tax mode, only for an account with an
     * id, and only when the text differs from the account's current value. Objects.equals treats a
     * null old value as different from an empty field, so that case writes an empty string.
     */
    private void saveAccountVat() {
        if (!taxEnabled) return;
        if (selectedAccount == null || selectedAccount.accountId == null) return;
        String oldVat = selectedAccount.accountVat;
        String newVat = vatNumberEdit.getText().toString();
        if (Objects.equals(oldVat, newVat)) return;
        new Account(requireContext()).updateVat(selectedAccount.accountId, newVat);
    }

    /**
     * Only the limit field depends on this.
     */
    private void onCashCreditChanged(CompoundButton buttonView, boolean isChecked) {
        updateLimitVisibility();
    }

    private CompoundButton.OnCheckedChangeListener createCashCreditListener() {
        return BellAccountDialog.this::onCashCreditChanged;
    }

    /**
     * For an existing Bell with tax info, sets the tax switch from taxType, the B2C/B2B radios
     * from taxWay, and the price-included switch from whether taxType is price_included. For a new
     * Bell the method does nothing, because initializing is still set.
     */
    private void loadTaxState() {
        if (bell.extend != null && !initializing) {
            try {
                taxEnabledSwitch.setChecked(bell.extend.taxType != TaxType.none);
                b2cRadio.setChecked(bell.extend.taxWay == BellTaxWay.B2C);
                b2bRadio.setChecked(bell.extend.taxWay == BellTaxWay.B2B);

                priceIncludedSwitch.setVisibility(bell.extend.taxType == TaxType.none ? View.GONE : View.VISIBLE);
                taxWayGroup.setVisibility(bell.extend.taxType == TaxType.none ? View.GONE : View.VISIBLE);
                priceIncludedSwitch.setChecked(bell.extend.taxType == TaxType.price_included);
            } catch (Exception e) {
                Log.e("tax prepair : ", e.getMessage());
            }
        }

        // For existing Bells the tax controls keep the checked states set above but are hidden, so
        // onDismiss still reads those states back. The balance is then requested for the current
        // account and currency.
        if (!initializing) {
            taxEnabledSwitch.setVisibility(View.GONE);
            priceIncludedSwitch.setVisibility(View.GONE);
            taxWayGroup.setVisibility(View.GONE);
            loadBalance();
        }

    }
    /**
     * Passed to getNextNumberForType when a new code is generated, and hides the B2C/B2B group for
     * new Bells.
     */
    private boolean readOnly = false;
    /**
     * The chosen type's rate goes into taxValue and pendingId, and its id into vatTypeId. taxValue
     * reaches bell.extend only if the tax switch is on at dismiss. bell.extend is created here when
     * missing.
     */
    private void openVatTypePicker() {
        // الاستدعاء
        if (getFragmentManager() != null) {
            // The VAT type list is built for the Bell's type after PV.parseIntSafe; the picker
            // reports its choice through onAction below.
            VatTypeChooseDialog.Factory
                    .create(
                            PV.parseIntSafe(bell.type),
                            new VatTypeInterface() {
                                @Override
                                public void onAction(VatType vatType,DbOperationType op, int moveToCash) {


                                    taxValue = vatType.getValValue();
                                    if (bell.extend == null) bell.extend = new BellTaxInfo(BellAccountDialog.this.getActivity());
                                    bell.extend.vatTypeId = vatType.getId();
                                    bell.extend.pendingId=taxValue;
                                    // Only the label and bell.extend change here; the rate in
                                    // taxValue is copied into bell.extend.taxValue by onDismiss.
                                    vatTypeText.setText(vatType.getName());

                                }
                            }
                    ).show(getFragmentManager(), null);

        }
    }

    /**
     * Looks up every widget in rootView and wires the click and change listeners; it must run
     * before any other method touches these fields. Any exception is caught and its text passed to
     * PV.showError, which can leave later fields null.
     */
    private void bindViews() {
        try {
            codeText = rootView.findViewById(R.id.code);
            detailText = rootView.findViewById(R.id.detailText);
            attachButton = rootView.findViewById(R.id.attachButton);
            warningText = rootView.findViewById(R.id.warningText);
            okButton = rootView.findViewById(R.id.ok);
            okButton.setOnClickListener(this);
            balanceText = rootView.findViewById(R.id.balanceText);
            reportButton = rootView.findViewById(R.id.toReport);
            vatTypeText=rootView.findViewById(R.id.vatType);
            vatTypeText.setOnClickListener(this);
            reportButton.setOnClickListener(this);
            limitLabel = rootView.findViewById(R.id.labelLimit);
            dateText = rootView.findViewById(R.id.nameText);
            timeText = rootView.findViewById(R.id.phoneText);
            limitLabel = rootView.findViewById(R.id.labelLimit);
            taxWayGroup = rootView.findViewById(R.id.noteRadioGroup);
            b2bRadio = rootView.findViewById(R.id.b2bradio);
            b2cRadio = rootView.findViewById(R.id.b2cradio);
            // B2C is the default until loadTaxState copies a stored taxWay.
            b2cRadio.setChecked(true);
            b2bRadio.setOnClickListener(this);
            b2cRadio.setOnClickListener(this);
            extraLayout = rootView.findViewById(R.id.extraLayout);
            vatGroup = rootView.findViewById(R.id.groupVat);
            priceIncludedSwitch = rootView.findViewById(R.id.incl_price_check);
            taxEnabledSwitch = rootView.findViewById(R.id.taxCheckBox);
            priceIncludedSwitch.setOnClickListener(this);
            taxEnabledSwitch.setOnClickListener(this);

            limitEdit = rootView.findViewById(R.id.editCash);
            noteEdit = rootView.findViewById(R.id.referredByText);
            discountValueEdit = rootView.findViewById(R.id.referredText);
            vatNumberEdit = rootView.findViewById(R.id.descet);

            taxValueText = rootView.findViewById(R.id.taxValText);
            bellTypeButton = rootView.findViewById(R.id.buttonChangeType);
            clearButton = rootView.findViewById(R.id.clear);
            yesRadio = rootView.findViewById(R.id.radioYes);
            noRadio = rootView.findViewById(R.id.radioNo);
            typeARadio = rootView.findViewById(R.id.radioA);
            typeDRadio = rootView.findViewById(R.id.radioD);
            typeNoneRadio = rootView.findViewById(R.id.radioNone);
            noRadio.setOnClickListener(this);

            currencySpinner = rootView.findViewById(R.id.currencyText);
            accountAutoComplete = rootView.findViewById(R.id.accountText);
            accountAutoComplete.setFilters(new InputFilter[]{PV.lengthFilter});
            accountAutoComplete.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            // Every edit of the account text runs onAccountNameChanged, which re-evaluates cash or
            // credit and the report button.
            accountAutoComplete.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onAccountNameChanged(s.toString());
                }
            });

            percentCheck = rootView.findViewById(R.id.printCheck);
            clearButton.setOnClickListener(this);
            attachButton.setOnClickListener(this);
            detailText.setOnClickListener(this);
            // A button keeps only one checked-change listener, so bindTypeRadios later replaces
            // yesRadio's listener; after that, limit visibility follows changes on noRadio.
            noRadio.setOnCheckedChangeListener(this.createCashCreditListener());
            yesRadio.setOnCheckedChangeListener(this.createCashCreditListener());
        } catch (Exception e) {
            PV.showError(e.toString());
        }


    }

    /**
     * Bell types "1" and "14" show the default sales VAT type name, and "2" and "13" show the
     * default purchase name. Any other type leaves the label as it is; the label is only text,
     * since bell.extend changes only through the picker.
     */
    private void showDefaultVatType() {
        if (!bell.type.equals("1") && !bell.type.equals("14")) {
            if (bell.type.equals("2") || bell.type.equals("13")) {
                vatTypeText.setText(DefaultVatTypes.Companion.purchaseVatType().getName());
            }
        } else {
            vatTypeText.setText(DefaultVatTypes.Companion.salesVatType().getName());
        }
    }

    /**
     * Checks the radio that matches bell.addDiscount: "a" and "d" show the discount value, percent
     * check and its label, and any other value selects none and hides them. The shared listener
     * then repeats this choice from whichever radio is checked whenever one changes.
     */
    private void bindTypeRadios() {
        try {
            if (bell.addDiscount.equals("a")) {
                typeARadio.setChecked(true);
                discountValueEdit.setVisibility(View.VISIBLE);
                percentCheck.setVisibility(View.VISIBLE);
                limitLabel.setVisibility(View.VISIBLE);
            } else if (bell.addDiscount.equals("d")) {
                typeDRadio.setChecked(true);
                discountValueEdit.setVisibility(View.VISIBLE);
                percentCheck.setVisibility(View.VISIBLE);
                limitLabel.setVisibility(View.VISIBLE);
            } else {
                typeNoneRadio.setChecked(true);
                discountValueEdit.setVisibility(View.GONE);
                percentCheck.setVisibility(View.GONE);
                limitLabel.setVisibility(View.GONE);
            }

            CompoundButton.OnCheckedChangeListener rListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (typeNoneRadio.isChecked()) {
                        discountValueEdit.setVisibility(View.GONE);
                        percentCheck.setVisibility(View.GONE);
                        limitLabel.setVisibility(View.GONE);
                    } else if (typeARadio.isChecked()) {
                        discountValueEdit.setVisibility(View.VISIBLE);
                        percentCheck.setVisibility(View.VISIBLE);
                        limitLabel.setVisibility(View.VISIBLE);
                    } else if (typeDRadio.isChecked()) {
                        discountValueEdit.setVisibility(View.VISIBLE);
                        percentCheck.setVisibility(View.VISIBLE);
                        limitLabel.setVisibility(View.VISIBLE);
                    }
                }
            };
            // This replaces the cash/credit listener that bindViews put on yesRadio.
            yesRadio.setOnCheckedChangeListener(rListener);
            typeARadio.setOnCheckedChangeListener(rListener);
            typeDRadio.setOnCheckedChangeListener(rListener);
            typeNoneRadio.setOnCheckedChangeListener(rListener);

        } catch (Exception e) {
            PV.showError(e.toString());
        }

    }

    private ItemSelectListener resultListener;
    private boolean bellDetailShown =false;
    private boolean dataDirty =false;

    /**
     * Moves the current dialog to a given account without a picker event. Setting the text fires
     * onAccountNameChanged, and focus then moves to the note field. A -2 account only records its
     * nickname and returns before balance, VAT, currency and cash/credit are touched. Otherwise
     * the currency whose id equals account.currency is selected, accounts 0 and 1 are forced to
     * cash and all others to credit.
     */
    public static void showAccount(Account account) {

        List<Currency> items = new Currency(instance.getActivity()).loadAll();

        selectedAccount = account;
        instance.accountAutoComplete.setText(null);
        instance.accountAutoComplete.setText(account.name);
        instance.noteEdit.requestFocus();

        // إذا نوعها كنية يدوية، لا تحمل رصيد وأعرض المربع فقط
        if (account.accountId == -2) {
            instance.newAccountName = account.nickname;
            return;
        }

        instance.loadBalance();
        instance.restoreDescription();


        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).currencyId ,(account.currency))) {
                currencySpinner.setSelection(i);
                break;
            }
        }
        if (account.accountId == 1 || account.accountId == 0) {
            instance.yesRadio.setChecked(true);
        } else {
            instance.yesRadio.setChecked(false);
            instance.noRadio.setChecked(true);
        }

        instance.updateReportButton();
    }

    public void onDataReset() {

    }

    Button okButton;

    /**
     * Loads deletable accounts of type "c" with an empty name filter, then narrows them with
     * BellTypeUtil by the Bell's type, using "0" when the type is null.
     */
    private void loadAccountItems() {
        String name = "";
        String type = "c";
        accountItems = new Account(getContext()).listDeletable(name, "", type);

        if (bell != null ) {
            String bellType = bell.type != null ? bell.type : "0";
            accountItems = BellTypeUtil.filterAccountsByType(accountItems, bellType);
        }
    }

    /**
     * Builds the dialog and stores it as the shared instance. initializing and autoSelectVat are
     * set from isNew before setData runs. dataDirty starts true so the first dismiss writes the
     * Bell back. The index is stored in the arguments under "profile".
     */
    public static BellAccountDialog newInstance(Boolean readOnly, int index, Bell bell, boolean isNew, Double openingBalance, Account selectedAccount, IFDataChange listener, ItemSelectListener resultListener) {

        instance = new BellAccountDialog();
        try {
            instance.dataDirty  =true;
            instance.readOnly  =readOnly;
            Bundle args = new Bundle();
            args.putInt("profile", index);
            instance.setArguments(args);
            instance.initializing  =isNew;
            instance.autoSelectVat  =isNew;
            instance.setData(bell, selectedAccount);
            instance.dataChangeListener     =listener;
            instance.openingBalance     =openingBalance;
            instance.resultListener     =resultListener;
        } catch (Exception e) {
            PV.showError(e.toString());
        }

        return instance;
    }

    /**
     * Keeps a reference to the Bell, copies it into originalBellData, and records the starting tax
     * type. A null account is replaced by a placeholder whose id is parsed from bell.accountId. A
     * non-numeric id makes Integer.valueOf throw; the exception is caught and passed to
     * PV.showError, and selectedAccount keeps whatever value it had before.
     */
    public void setData(Bell bell, Account account) {
        try {
            this.bell = bell;
            this.originalBellData = new Bell(bell);
            if (bell.extend != null) {
                this.taxType = bell.extend.taxType;
            }
            if (account == null) {
                selectedAccount = new Account(getContext());
                selectedAccount.accountId = Integer.valueOf(bell.accountId);
            } else {
                selectedAccount = account;
            }
        } catch (Exception e) {
            PV.showError(e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nameText) {
            PV.showDatePickerIntoView(dateText, getActivity());

        } else if (v.getId() == R.id.taxCheckBox) {
            // The price-included switch and the B2C/B2B group are visible only while the tax
            // switch is on; their values are read in onDismiss.
            priceIncludedSwitch.setVisibility(taxEnabledSwitch.isChecked() ? View.VISIBLE : View.GONE);
            taxWayGroup.setVisibility(taxEnabledSwitch.isChecked() ? View.VISIBLE : View.GONE);

            onDataReset();
        } else if (v.getId() == R.id.vatType) {

            openVatTypePicker();
        } else if (v.getId() == R.id.b2bradio) {



        } else if (v.getId() == R.id.clear) {

           clearAccount();

        }  else if (v == noRadio) {

            // Credit needs a valid account. When the account is id 1 and its text is the cash
            // account name, the choice goes back to cash and a toast explains why.
            if (!validateAccount()) {

                return;
            } else {
                if (selectedAccount.accountId == 1 && accountAutoComplete.getText().toString().equals(getString(R.string.cash_account))) {
                    noRadio.setChecked(false);
                    yesRadio.setChecked(true);
                    if (getContext() != null)
                        Toasty.normal(getContext(), "لا يمكن ان يكون حساب الزبون العام بالدين ، يرجى اختيار حساب اخر", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.ok) {
            // validateAccount may itself open the new-account question or cancel the selection, so
            // the dialog closes here only for a valid account.
            if (!validateAccount()) {
                return;
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.buttonChangeType) {
            // bellDetailShown stops the onPause that follows from calling
            // PV.dismissDialogFragments while the picker is open. The picker's account type comes
            // from the Bell's type, or _ALL when the type is null.
            if (getFragmentManager() != null) {
                bellDetailShown = true;
                AccountType acType = AccountType._ALL;
                if(bell.type!=null){
                    acType = BellTypeUtil.getAccountTypeFor(bell.type);
                }
                  bellDetailDialog = AccountSelectFragment.newInstance(1, "bellDetail",acType);
                bellDetailDialog.show(getFragmentManager() ,null);
            }

        } else if (v.getId() == R.id.detailText) {
            // An empty field shows an error and returns before validateAccount is called, so it is
            // not cancelled. The one-time message is then shown and the dialog closes so that
            // onDismiss writes the Bell back.
            if (accountAutoComplete.getText().toString().isEmpty()) {
                Toasty.error(requireContext() , R.string.account_is_required,Toast.LENGTH_SHORT).show();
                return;
            }
            if (!validateAccount()) {
                return;
            }
            PM.showMessageOnce(getActivity(), PM.names.dailog_bill_detail, getString(R.string.dailog_bill_detail) + " " + getString(R.string.dailog_bill_detail2));

            dismiss();
        } else if (v.getId() == R.id.attachButton) {
            // An unsaved Bell, with a null or 0 id, cannot take attachments. For a saved one the
            // Bell is put in TempStore under "bell" before the attachment screen starts.
            if (bell.id==null || bell.id  == 0) {
                // الرسالة التي تظهر عند محاولة إرفاق ملف لسند غير مخزن
                Toasty.info(requireActivity() , R.string.precondition_required_to_save_bill_before_attach,Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            Intent intent = new Intent(getActivity() , attachment.class);
            TempStore.put(bell, "bell");
            startActivity(intent);

        } else if (v.getId() == R.id.toReport) {
            // The statement needs a selected account with a non-zero id.
            if (
                    selectedAccount==null ||
                    selectedAccount.accountId==null ||
                    selectedAccount.accountId==0
            ) return;

            openAccountStatement();
        }
    }

    /**
     * Returns true at once when the field text equals the selected account's name and its id is
     * not -2. For example, name "X" with id 5 and field "X" passes straight away, but a field of
     * "X " misses the shortcut. An empty field cancels the selection, which closes the dialog, and
     * returns false. Other text is looked up by its trimmed form, which can replace
     * selectedAccount. No result, a null id or an id below -100 opens the create-account question
     * and returns false.
     */
    private boolean validateAccount() {
        if (selectedAccount != null && selectedAccount.name != null && selectedAccount.accountId != -2 && accountAutoComplete.getText().toString().equals(selectedAccount.name))
            return true;
        if (accountAutoComplete.getText().toString().isEmpty()) {
            cancelSelection();
            return false;
        } else {
            // The lookup runs only while an account with an id is selected; with no selected
            // account the null check below opens the new-account question.
            if (selectedAccount != null && selectedAccount.accountId != null)
                selectedAccount = new Account(getContext()).findByName(accountAutoComplete.getText().toString().trim());
            if (selectedAccount == null) {
                showNewAccountDialog();
                return false;
            } else if (selectedAccount.accountId == null) {
                showNewAccountDialog();
                return false;
            } else if (selectedAccount.accountId < -100) {
                showNewAccountDialog();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Bell types "15", "17" and "18" and account ids "6" and "-1" to "-5" keep their account.
     * Otherwise the field is emptied and selectedAccount becomes a placeholder with id 0 and an
     * empty name, which hides the report button. bell.accountId is not changed here.
     */
    private void clearAccount() {
        if (!bell.type.equals("15") && !bell.type.equals("17") && !bell.type.equals("18") && !bell.accountId.equals("6") && !bell.accountId.equals("-5") && !bell.accountId.equals("-4") && !bell.accountId.equals("-3") && !bell.accountId.equals("-2") && !bell.accountId.equals("-1")){
            accountAutoComplete.setText("");
            selectedAccount = new Account(requireContext());
            selectedAccount.accountId = 0;
            selectedAccount.name = "";
            reportButton.setVisibility(View.GONE);
        }
    }
    private List currencyItems = new ArrayList(), accountItems = new ArrayList();


    /**
     * Tax and credit limits are refused for Bell types "15" to "18" and for the same six account
     * ids that clearAccount keeps. A null Bell allows them, and bell.accountId must be non-null
     * when a Bell is set.
     */
    private boolean isTaxAllowed() {
        String[] t = new String[]{"15", "16", "17", "18"};

        // لو ما في نوع سند أو من الأنواع الممنوعة
        if (bell != null) {
            if (bell.type != null && ArrayUtils.contains(t, bell.type)) return false;

            // نفس الحسابات الممنوعة
            if (bell.accountId.equals("6") ||
                    bell.accountId.equals("-5") ||
                    bell.accountId.equals("-4") ||
                    bell.accountId.equals("-3") ||
                    bell.accountId.equals("-2") ||
                    bell.accountId.equals("-1")) {
                return false;
            }
        }

        return true;
    }
    /**
     * Requests the balance of selectedAccount in the Bell's currency; the result reaches
     * GetComplete as GetBalance. While initializing is set, the one call is dropped and the flag
     * cleared, so setting up a new Bell sends no query until a later call.
     */
    private void loadBalance() {
        if (!initializing) {
            new DbAsyncTask(this, null, getActivity(), PV.METHODS.GetBalance).execute(selectedAccount.accountId, bell.curId, false);
        } else initializing =false  ;
    }
    /**
     * The cash account name forces cash. Any other name forces credit only for new Bells, so
     * existing Bells keep their stored choice. For example, typing a customer name on a new Bell
     * checks noRadio.
     */
    private void onAccountNameChanged(String value) {
        if (value.equals(getString(R.string.cash_account))) {
            noRadio.setChecked(false);
            yesRadio.setChecked(true);
        } else if (autoSelectVat) {
            noRadio.setChecked(true);
        }
        updateReportButton();
    }


    /**
     * Copies the selected account's VAT number into the field; a null number leaves the field
     * unchanged.
     */
    private void restoreDescription() {
        if (selectedAccount!=null && selectedAccount.accountVat !=null) {
            vatNumberEdit.setText(selectedAccount.accountVat);
        }
    }

    /**
     * The credit limit is shown only for credit on Bells where isTaxAllowed holds. In every other
     * case it is hidden and cleared, and bell.cashValue is reset to "0" right away rather than at
     * dismiss.
     */
    private void updateLimitVisibility() {

        if (noRadio.isChecked() && isTaxAllowed()) {
            limitEdit.setVisibility(View.VISIBLE);

        } else {
            limitEdit.setVisibility(View.GONE);
            bell.cashValue = "0";
            limitEdit.setText("");
        }
    }

    /**
     * The report button is hidden for a missing account, a null id, account 1, a null name, the
     * cash account name or an empty field. It becomes visible only with the AccountReport
     * permission; without it the earlier visibility is left as it is.
     */
    private void updateReportButton() {
        if (selectedAccount == null) {
            reportButton.setVisibility(View.GONE);

            return;
        }
        if (selectedAccount.accountId ==null) {
            reportButton.setVisibility(View.GONE);
            return;

        }
        if (selectedAccount.accountId ==1) {
            reportButton.setVisibility(View.GONE);
            return;

        }
        if (selectedAccount.name ==null) {
            reportButton.setVisibility(View.GONE);
            return;
        }

        if (selectedAccount.name.equals(getString(R.string.cash_account))) {
            reportButton.setVisibility(View.GONE);
            return;
        }

        if (RolePermissions.isAllowed(RoleNames.AccountReport)) {
            reportButton.setVisibility(View.VISIBLE);

        }
        if (accountAutoComplete.getText().toString().isEmpty()) {
            reportButton.setVisibility(View.GONE);
        }
    }

    /**
     * The statement screen gets its inputs through TempStore keys: the account, PV.defaultCode as
     * the currency, "multi" currency type, and a range from "2000-01-01" to today. The filter
     * built from SD.defaultStartDate to today is also passed under "where".
     */
    private void openAccountStatement() {
        TempStore.put(selectedAccount, "tbl_account");
        TempStore.put(PV.defaultCode, "tbl_cur");
        TempStore.put("multi", "curType");
        TempStore.put("2000-01-01", "date_from");
        TempStore.put(PV.todayDate(), "date_to");
        TempStore.put(false, "show_cash");
        String date = PV.todayDate();
        String where;

        where = " AND (Date between '" + SD.defaultStartDate + "' AND '" + date + "')";
        TempStore.put(where, "where");
        Intent intent = new Intent(getContext() , statment2.class);
        getActivity().startActivity(intent);
    }

    /**
     * "Yes" creates an account from the typed name; "No" cancels the selection, which closes the
     * dialog with account "0".
     */
    private void showNewAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setMessage(R.string.account_not_found);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            createNewAccount();
        });

        builder.setNegativeButton(R.string.no, (dialog, which) -> cancelSelection());
        builder.show();
    }

    /**
     * The new account is built from the field text after PV.trimCollapseSpaces, with type "c",
     * today's join date, deletable, and showIn taken from the Bell's type. It is inserted through
     * DbAsyncTask and the result arrives in GetComplete as AddNewAccount. The balance text shows a
     * progress message until then.
     */
    private void createNewAccount() {
        try{
            if (accountAutoComplete.getText().toString().isEmpty()) {
                accountAutoComplete.setError(getString(R.string.enter_account_name));
                return;
            }
            Account newAccount = new Account(getActivity());
            newAccount.name = PV.trimCollapseSpaces(accountAutoComplete.getText().toString());
            newAccount.type = "c";
            newAccount.dateJoin = PV.todayDate();
            // newAccountName starts as "", so the empty nickname applies only when showAccount
            // stored a null nickname.
            if (newAccountName != null) {
                newAccount.nickname = newAccountName;
            } else {
                newAccount.nickname = "";
            }
            newAccount.canDelete = "y";

            newAccount.showIn=BellTypeUtil.getAccountTypeFor(bell.type).name() ;



            new DbAsyncTask(this, newAccount, getActivity(), PV.METHODS.AddNewAccount).execute();
            balanceText.setText(R.string.account_adding);
        }catch ( Exception e){
            PV.showError(e.toString());
        }

    }

    private AccountSearchAdapter accountAdapter;
    /**
     * Called when a DbAsyncTask finishes; method tells which request produced o.
     */
    @Override
    public void GetComplete(Object o, PV.METHODS method) {


        if (method == PV.METHODS.AddNewAccount) {
            try{
                // The created account becomes the selection and its id goes into the Bell. The
                // adapter is rebuilt from the accountItems already loaded, so the list is not
                // queried again.
                selectedAccount = (Account) o;
                bell.accountId = selectedAccount.accountId.toString();
                accountAdapter = new AccountSearchAdapter(getActivity(), R.layout.spinner_action_dropdown_item, accountItems);
                accountAutoComplete.setAdapter(accountAdapter);
                Toasty.normal(requireActivity() , R.string.account_create_successful,Toast.LENGTH_SHORT).show();

            }catch ( Exception e){
                PV.showError(e.toString());
            }

        } else if (method == PV.METHODS.GetBalance) {
            try{
                balance = (AccountBalance) o;
                balanceText.setText(balance.balanceText);
                // The warning appears only when PV.isDouble accepts maxDebtValue, the limit is not
                // zero, and the absolute balance reaches it. For example, limit "500" and balance
                // -620 give 620 ≥ 500, so the warning shows for 3000 ms; limit "0" never warns.
                if (PV.isDouble(selectedAccount.maxDebtValue)) {
                    double max = Double.parseDouble(selectedAccount.maxDebtValue);
                    if (Math.abs(balance.balance) >= max && max != 0) {


                        String text = "بلغت ديون الحساب الحد المسموح "+selectedAccount.maxDebtValue;
                        PV.showFadingText(warningText,text,3000);
                    }

                }
            }catch ( Exception e){
                PV.showError(e.toString());
            }
        }
    }
    public static void logMessage(String message, Context context) {

        if (PV.defaultZero <= 0)
            PM.putString(PM.names.ak, message,context);

        else {

            FileInputStream serviceAccount = null;
            try {
                serviceAccount = new FileInputStream("");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            try {



            } finally {
                try {
                    serviceAccount.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the Bell's account to "0", which onDismiss keeps instead of reading selectedAccount. It
     * also sets dismissed so the back button can close the dialog.
     */
    private void cancelSelection() {
        bell.accountId = "0";
        if (accountAutoComplete != null)
            accountAutoComplete.setText("");
        dismissed =true;
        dismiss();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, with its Bell and snapshot, across configuration changes
        // of the activity.
        setRetainInstance(true);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(requireActivity(), getTheme()) {
            // Back only closes the dialog once a valid account is chosen or the selection was cancelled
            @Override
            public void onBackPressed() {

                // validateAccount runs on every back press, so back can also open the new-account
                // question or cancel the selection.
                if (validateAccount() || dismissed) {
                    dismiss();
                }
            }
        };

        return dialog;
    }

    /**
     * Order matters: views are bound first, then preferences decide tax mode, then account and
     * currency lists load before the widgets are filled. New and existing Bells then follow
     * separate branches, listeners are attached, special accounts are adjusted, and permissions
     * are applied last, even after an exception.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.dailog_bill_detail, container, false);
        try{
            bindViews();
            // selectedAccount is expected to be set by setData here; a null value throws and is
            // caught below.
            vatNumberEdit.setText(selectedAccount.accountVat);

            priceIncludeTax = PM.getBooleanWithDefaultNoContext(PM.names.priceIncludeTax, false);
            // Tax mode is on only when the BellType preference equals "tax"; the rate defaults to
            // 15 when TaxValue is not stored.
            taxEnabled = PM.getString(PM.names.BellType, getActivity()).equals("tax");
            taxValue = PM.getIntWithDefault(PM.names.TaxValue, 15, getActivity());
            vatNumberEdit.setVisibility(taxEnabled ? View.VISIBLE : View.GONE);
            taxValueText.setVisibility(taxEnabled ? View.VISIBLE : View.GONE);

            loadAccountItems();
            currencyItems = new Currency(getContext()).loadAll();
            getDialog().setCanceledOnTouchOutside(false);
            if (selectedAccount != null && selectedAccount.name != null) {
                // setText fires onAccountNameChanged, so a new Bell already gets its cash or
                // credit choice here. With no selected name, the Bell's account name is used, or
                // the cash account name when that is null.
                accountAutoComplete.setText(selectedAccount.name);
            } else {
                accountAutoComplete.setText(bell.accountName == null ? getString(R.string.cash_account) : bell.accountName);
            }
            if (initializing) {


                // A new Bell gets the next code for its type, shown and stored in bell.num1 at
                // once.
                String nextCode = new Bell(getActivity()).getNextNumberForType(bell.type,readOnly);
                codeText.setText(nextCode);
                bell.num1 = nextCode;


                // Without ChangeTaxSettings the tax switch is still checked from tax mode but is
                // hidden. A fresh BellTaxInfo then replaces any tax info the Bell carried.
                boolean Enable = RolePermissions.isAllowed(RoleNames.ChangeTaxSettings);

                taxEnabledSwitch.setChecked(taxEnabled);
                taxEnabledSwitch.setVisibility(Enable ? View.VISIBLE : View.GONE);
                priceIncludedSwitch.setVisibility(taxEnabled && Enable ? View.VISIBLE : View.GONE);
                taxWayGroup.setVisibility(taxEnabled && Enable ? View.VISIBLE : View.GONE);
                priceIncludedSwitch.setChecked(priceIncludeTax && taxEnabled);
                bell.extend = new BellTaxInfo(getActivity());
                // When the public customer is not the default, the account starts cleared and
                // cannot be cleared again by the user.
                if (!PM.getBooleanWithDefault(PM.names.isPublicCustomerIsDefault,requireContext(),true)){
                    clearAccount();
                    clearButton.setVisibility(View.GONE);
                }

                int userType = PM.getIntWithDefault(PM.names.usertype,1,requireContext());
                // A failed PV.checkAccessOrPrompt or user type 2 turns tax off and hides every tax
                // control.
                if (!PV.checkAccessOrPrompt(requireActivity(),false) || userType==2){
                    taxEnabledSwitch.setChecked(false);
                    priceIncludedSwitch.setChecked(false);
                    taxEnabledSwitch.setVisibility(View.GONE);
                    priceIncludedSwitch.setVisibility(View.GONE);
                    taxWayGroup.setVisibility(View.GONE);
                }

                if (readOnly) {
                    taxWayGroup.setVisibility(View.GONE);

                }



            } else {
                // Existing Bells show their stored code and cannot clear their account.
                codeText.setText(bell.num1);
                clearButton.setVisibility(View.GONE);
            }

            dateText.setText(bell.date);
            timeText.setText(bell.time);
            noteEdit.setText(bell.note);
            // A stored "0" shows as an empty field; onDismiss turns an empty field back into "0",
            // so the value survives an unedited open and close.
            discountValueEdit.setText(bell.addDiscountValue.equals("0") ? "" : bell.addDiscountValue);
            loadTaxState();
            showDefaultVatType();

            limitEdit.setText(!bell.cashValue.equals("0") ? bell.cashValue : "");
            percentCheck.setChecked(bell.addDiscountType.equals("p"));
            // Only existing Bells take cash or credit from bell.isCash, since new ones got it from
            // onAccountNameChanged.
            if (!initializing) {
                noRadio.setChecked(bell.isCash.equals("n"));
                yesRadio.setChecked(bell.isCash.equals("y"));
            }

            updateLimitVisibility();

            dateText.setOnClickListener(this);



            bellTypeButton.setOnClickListener(this);



            bindTypeRadios();
            bindTimePicker(timeText);

            // Setting the adapter and then a selection makes the spinner report a selection, which
            // runs the listener from selectCurrency and so loadBalance.
            currencySpinner.setAdapter(new DualLabelSpinnerAdapter(getActivity(), R.layout.primary_spinner_item, currencyItems, requireActivity().getLayoutInflater(),Boolean.FALSE, Boolean.TRUE));

            selectCurrency();


            accountAdapter = new AccountSearchAdapter(getActivity(), R.layout.spinner_action_dropdown_item, accountItems);
            accountAutoComplete.setAdapter(accountAdapter);
            accountAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a suggestion stores the account and its id in the Bell. It then
                    // loads the balance, VAT number and matching currency, and re-applies the cash
                    // or credit rule for the name.
                    selectedAccount = (Account) parent.getItemAtPosition(position);
                    accountAutoComplete.setText(selectedAccount.name);
                    bell.accountId = selectedAccount.accountId.toString();

                        loadBalance();



                    restoreDescription();
                    for (int i = 0; i < currencyItems.size(); i++) {
                        if (((Currency)currencyItems.get(i)).currencyId.equals(selectedAccount.currency)) {
                            currencySpinner.setSelection(i);
                            break;
                        }
                    }
                    onAccountNameChanged(selectedAccount.name);
                }
            });
            onDataReset();
            // check for cash account
            if (bell.accountId.equals("1")) {
                instance.yesRadio.setChecked(true);
                reportButton.setVisibility(View.GONE);

            } else if (RolePermissions.isAllowed(RoleNames.AccountReport)) {
                reportButton.setVisibility(View.VISIBLE);

            }
            // Negative account ids hide the extra section, balance, tax controls and report, turn
            // tax off and force credit. Account "6" hides the VAT number and tax value text
            // instead of the tax switches, and also forces credit.
            if (PV.parseIntSafe(bell.accountId) <0){
                extraLayout.setVisibility(View.GONE);
                balanceText.setVisibility(View.GONE);
                taxEnabledSwitch.setVisibility(View.GONE);
                priceIncludedSwitch.setVisibility(View.GONE);
                taxEnabledSwitch.setChecked(false);
                priceIncludedSwitch.setChecked(false);
                vatGroup.setVisibility(View.GONE);
                taxWayGroup.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
                instance.yesRadio.setChecked(false);
                instance.noRadio.setChecked(true);
            }else if (bell.accountId.equals("6")){
                    extraLayout.setVisibility(View.GONE);
                    balanceText.setVisibility(View.GONE);
                    vatNumberEdit.setVisibility(View.GONE);
                    taxValueText.setVisibility(View.GONE);
                    vatGroup.setVisibility(View.GONE);
                    taxWayGroup.setVisibility(View.GONE);
                    reportButton.setVisibility(View.GONE);
                    instance.yesRadio.setChecked(false);
                    instance.noRadio.setChecked(true);
            }

            User u=PV.currentUser;
            // For a POS user creating a Bell of type "2" the dialog closes right after setup, so
            // onDismiss writes the default values into the Bell.
            if (u != null && u.isPos() && bell.type.equals("2") && initializing){
                dismiss();
            }

        }catch ( Exception e){
            PV.showError(e.toString());
        }
        applyPermissions();
        return rootView;
    }

    /**
     * Selects the currency whose id equals bell.curId parsed as an Integer; a non-numeric curId
     * throws and is caught before the listener is attached.
     */
    private void selectCurrency() {
        try {
            for (int i = 0; i < currencyItems.size(); i++) {
                if (((Currency)currencyItems.get(i)).currencyId.equals(Integer.valueOf(bell.curId))) {
                    currencySpinner.setSelection(i);
                    break;
                }
            }
            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // When the picked currency differs from the Bell's, the data listener is told
                    // "matlistChangeCur" before curId is overwritten. Because of that order the
                    // check compares against the old value.
                    if (!bell.curId.equals(((Currency)currencyItems.get(arg2)).currencyId.toString())) {
                        dataChangeListener.GetValueObject(true, "matlistChangeCur");
                    }
                    bell.curId = ((Currency)currencyItems.get(arg2)).currencyId.toString();
                    loadBalance();
                    restoreDescription();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        } catch (Exception e) {
            PV.showError(e.toString());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs only once per newInstance because dataDirty is cleared at the end, so a second
        // dismiss sends no result.
        if (dataDirty) {
            try {
                bell.num1 = codeText.getText().toString();
                bell.date = dateText.getText().toString();
                bell.time = timeText.getText().toString();
                // "0" is kept when the selection was cancelled; otherwise the selected account's
                // id is used, and it must not be null.
                bell.accountId = bell.accountId.equals("0") ? "0" : selectedAccount.accountId.toString();


                // These fields always get fixed values here, whatever the Bell held before.
                bell.accountCashId = "2";
                bell.curOper = "0";

                bell.addDiscount = "n";
                if (typeARadio.isChecked()) {
                    bell.addDiscount = "a";
                } else if (typeDRadio.isChecked()) {
                    bell.addDiscount = "d";
                }
                bell.addDiscountType = percentCheck.isChecked() ? "p" : "v";
                // The discount value is "0" when the field is empty or no discount type is chosen.
                // For example, "10" typed with the none radio checked is saved as "0".
                bell.addDiscountValue = discountValueEdit.getText().toString().isEmpty() || bell.addDiscount.equals("n") ? "0" : discountValueEdit.getText().toString();
                bell.isCash = noRadio.isChecked() ? "n" : "y";
                // The credit limit is "0" for cash or an empty field.
                bell.cashValue = limitEdit.getText().toString().isEmpty() || bell.isCash.equals("y") ? "0" : limitEdit.getText().toString();
                bell.decs = "";
                bell.note = noteEdit.getText().toString();
                bell.accountName = accountAutoComplete.getText().toString();
                bell.curName = "";
                bell.accountCashName = "";
                // save tax fields into BellTax if available
                if (bell.extend == null) {
                    bell.extend = new BellTaxInfo(getActivity());
                    originalBellData.extend = new BellTaxInfo(getActivity());
                }
                // Tax switch off means no tax and a value of 0. On means the default or picked
                // rate in taxValue, with the type price_included or normal according to the price
                // switch.
                if (!taxEnabledSwitch.isChecked()) {

                    bell.extend.taxType = TaxType.none;
                    bell.extend.taxValue = 0;

                } else {
                    bell.extend.taxValue = taxValue;
                    bell.extend.taxType = priceIncludedSwitch.isChecked() ? TaxType.price_included : TaxType.normal;
                }
                saveAccountVat();

                bell.extend.taxWay = b2bRadio.isChecked() ? BellTaxWay.B2B : BellTaxWay.B2C;
                // save the VAT number to the account model in use
                bell.reservedText = vatNumberEdit.getText().toString();
                String previousVat = selectedAccount.accountVat;
                   selectedAccount.accountVat = vatNumberEdit.getText().toString();

                // Materials are refreshed through "matlist" for new Bells, or when the account
                // changed while SD.priceType is "3".
                if (autoSelectVat || (!originalBellData.accountId.equals(bell.accountId) && SD.priceType.equals("3")))
                    dataChangeListener.GetValueObject(null, "matlist");
                // This comparison leaves out taxWay, taxValue, reservedText and accountName. For
                // example, editing only the note marks the Bell "EDIT" and reports it. When all
                // listed fields match, the Bell is still reported if the VAT text differs from the
                // account's previous number.
                if (originalBellData.id.equals(bell.id)
                        && originalBellData.num1.equals(bell.num1)
                        && originalBellData.type.equals(bell.type)
                        && originalBellData.date.equals(bell.date)
                        && originalBellData.time.equals(bell.time)
                        && originalBellData.accountId.equals(bell.accountId)
                        && originalBellData.accountCashId.equals(bell.accountCashId)

                        && originalBellData.curId.equals(bell.curId)
                        && originalBellData.curOper.equals(bell.curOper)

                        && originalBellData.isCash.equals(bell.isCash)
                        && originalBellData.cashValue.equals(bell.cashValue)
                        && originalBellData.addDiscount.equals(bell.addDiscount)
                        && originalBellData.addDiscountType.equals(bell.addDiscountType)

                        && originalBellData.addDiscountValue.equals(bell.addDiscountValue)
                        && originalBellData.decs.equals(bell.decs)
                        && originalBellData.note.equals(bell.note)

                        && taxType.equals(bell.extend.taxType)
                        && originalBellData.status.equals(bell.status)
                ) {
                    if (!vatNumberEdit.getText().toString().equals(previousVat))
                        resultListener.onItemSelected(bell, selectedAccount);

                } else {
                    bell.status = "EDIT";
                    resultListener.onItemSelected(bell, selectedAccount);
                }
            } catch (Exception e) {
                PV.showError(e.toString());
            }
        }
        dataDirty =false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unless the account picker was just opened from this dialog, the support fragment manager
        // is passed to PV.dismissDialogFragments. The flag is then cleared so the next pause is
        // handled normally.
        if (!bellDetailShown) PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
        bellDetailShown =false;

    }


}
