/*
 * Builds the app's settings screen, which shows stored preferences as switches, radio buttons and
 * text fields and writes each change back when its view is clicked. onViewCreated loads
 * CompanyInfo and a SettingDao, then bindViews finds every view and registers this fragment as
 * their click listener, and populateViews fills them from PM preferences, PV globals,
 * SD.mainScreenOrder, CompanyInfo and the current user. Every click arrives in the single onClick
 * method, which matches the view either by identity or by its id shifted through offsetViewId.
 * Each match stores a setting, opens an activity, or shows a password, PIN or confirmation dialog
 * before acting. Font size, decimal places and language changes also update the PV and PdfStyles
 * globals, or the process Locale, so they apply immediately.
 */
package com.dalvifen.fadi.easyaccounting.mainfragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.BellTemplate;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PrintSettingsDialog;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.accounting_reconciliation.ui.AccountingReconciliationActivity;
import com.dalvifen.fadi.easyaccounting.bells.ReNumberDialog;
import com.dalvifen.fadi.easyaccounting.checkpassword.DialogCheckPassword;
import com.dalvifen.fadi.easyaccounting.companysettings;
import com.dalvifen.fadi.easyaccounting.fixData.DialogFixProfit;
import com.dalvifen.fadi.easyaccounting.fixData.FixBill;
import com.dalvifen.fadi.easyaccounting.fixData.FixBillExtend;
import com.dalvifen.fadi.easyaccounting.fixData.FixType;
import com.dalvifen.fadi.easyaccounting.gain.CalcGainMethodSelectorDialog;
import com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback;
import com.dalvifen.fadi.easyaccounting.list_item;
import com.dalvifen.fadi.easyaccounting.names.label_v2.ui.LabelActivity;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.printtemplate;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.restdata.ResetDataActivity;
import com.dalvifen.fadi.easyaccounting.systeminfo.SystemInfo;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.UserRepository;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.UserRoleController;
import com.dalvifen.fadi.easyaccounting.usermangment.ui.DialogUserEdit;
import com.dalvifen.fadi.easyaccounting.zkahsdk.taxreport.TaxSettings;

import app.permissions.User;

import pin.PinPrompt;

import es.dmoral.toasty.Toasty;
import java.util.List;
import java.util.Locale;

import session.UserSaveListener;

import model.SettingDao;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private SwitchMaterial cloudSyncSwitch, matRepeatSwitch, qtyAlterSwitch;
    private EditText decimalQtyInput;
    private EditText fontSizeInput;
    private RadioButton mainOrderRadio1, mainOrderRadio2, mainOrderRadio3;
    private SwitchMaterial lockCodeSwitch, showSecondPriceSwitch, backupEveryTimeSwitch, calcButtonSwitch,biometricSwitch;
    private SwitchMaterial separateAccountSwitch, bellItemDeleteSwitch, priceLowAllowedSwitch,cashInMainSwitch;
    private SwitchMaterial startQtyWithOneSwitch,qtyStartOneSwitch,frozenMatsSwitch,frozenAccountsSwitch;
    private TextView printTemplateView, bellTemplateView, labelView, repairGainView;
    private TextView currencyListView, materialListView, unitListView, fontSizeView,pinView,saveDataView;
    /**
     * Loaded in onViewCreated, and may be null after loadSettings; populateViews then stops early,
     * and the lock-code branch of onClick writes to it.
     */
    CompanyInfo companyInfo;
    /**
     * Holds the value behind the cloud-sync switch, which is stored here and not in PM; it must be
     * created before populateViews reads it.
     */
    SettingDao appSettings;
    /**
     * Notified only when the cash-in-main switch is toggled; it stays null when the no-argument
     * constructor is used, and that branch checks for null.
     */
    private RefreshCallback callback;

    TextView resetDataView;
    TextView resetDbView;
    TextView reconciliationView;
    TextView privacyPolicyView;
    TextView reNumberView;
    TextView fixDataView;
    TextView taxSettingsView;
    TextView resetUserRolesView;

    TextView calcGainMethodView;


    TextView sizeLabel0;
    TextView sizeLabel1;
    TextView sizeLabel2;
    TextView sizeLabel3;
    TextView sizeLabel4;
    SeekBar fontSizeSeekBar;
    TextView systemInfoView;

    ImageView arabicFlag;
    ImageView englishFlag;
    ImageView frenchFlag;
    ImageView turkishFlag;
    /**
     * Returns a listener that saves the typed number of decimal places after each edit. It is
     * attached in bindViews before populateViews calls setText, so filling the field at startup
     * also fires it and writes the current PV.decimalPlaces back to the preference.
     */
    private TextWatcher createDecimalWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Integer decimalQty;
                try {
                    // An empty field counts as 2, so clearing the input saves 2. Text that is not
                    // an integer, such as "-" while typing a sign, throws and the method returns
                    // without saving. A value like "-1" parses and is stored as it is.
                    decimalQty = s.length() > 0 ? Integer.valueOf(s.toString()) : 2;
                } catch (NumberFormatException e) {
                    return;
                }
                // For example, typing "3" calls setDecimalQty(3), which writes the preference and
                // sets PV.decimalPlaces to 3.
                setDecimalQty(decimalQty);
            }
        };
    }

    /**
     * Keeps the host's refresh callback so the cash-in-main branch of onClick can notify it.
     */
    public SettingsFragment(RefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before inflation, so the layout is inflated after the locale step has been applied
        // to the activity.
        PV.applyLocale(getActivity());

        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PV.applyLocale(getActivity());
        companyInfo = new CompanyInfo(getContext());
        // loadSettings returns the object that is kept, replacing the fresh instance, and its
        // result may be null.
        companyInfo = companyInfo.loadSettings();
        appSettings = new SettingDao(requireContext());

        // Order matters here: populateViews reads the fields that bindViews assigns, and it also
        // needs companyInfo and appSettings from the lines above.
        bindViews(view);
        populateViews();

        // An empty hook that runs last, after every view has been bound and filled.
        setupExtra();
    }

    /**
     * Does nothing here; it is public so it can be overridden or called once the views exist.
     */
    public void setupExtra() {
    }

    private void fixBills() {
        // One try block covers the cleanup, both checks and the dialog, so a failure in any step
        // shows its message in a long error toast instead of leaving the screen.
        try {
            // 1) مسح الفواتير اليتيمة
            FixBill cleaner = new FixBill(null, requireContext(), null);
            // Orphan bills are deleted every time this runs, even when the checks below find
            // nothing else to repair.
            cleaner.deleteOrphanBills();
    
            // 2) تحقق وجود بيانات تحتاج إصلاح
            FixBill fixBill = new FixBill(null, requireContext(), null);
            boolean needsTotalsFix = fixBill.hasEmptyTotals();
    
            FixBillExtend fixBillExtend = new FixBillExtend(requireContext(), null);
            boolean needsExtendFix = fixBillExtend.hasBillsWithoutExtend();
    
            // Either check is enough to open the repair dialog. With no empty totals and no bills
            // missing extend data, only an info toast appears.
            if (needsTotalsFix || needsExtendFix) {
                // The dialog gets a callback that does nothing and returns null as its Unit
                // result.
                new DialogFixProfit(
                        FixType.FixBillExtend,
                        () -> getNullCallback()
                ).show(getChildFragmentManager(), null);
            } else {
                Toasty.info(requireActivity(), R.string.no_data_its_alright, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing.
            Toasty.error(requireContext(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up every view and registers this fragment as the click listener for each one that
     * onClick handles. The seek bar is only looked up and gets no listener, because the size
     * labels move it. The decimal field is wired through a text watcher instead of a click
     * listener.
     */
    private void bindViews(View v) {
        printTemplateView = v.findViewById(R.id.btnOpenPrintTemplate);
        bellTemplateView = v.findViewById(R.id.btnOpenBellTemplate);
        labelView = v.findViewById(R.id.opentocklabel);
        repairGainView = v.findViewById(R.id.repair_data);
        showSecondPriceSwitch = v.findViewById(R.id.allow_second_price);
        lockCodeSwitch = v.findViewById(R.id.lock_code);
        biometricSwitch = v.findViewById(R.id.pos);
        pinView= v.findViewById(R.id.btnPin);
        saveDataView=v.findViewById(R.id.btnPrinterSettings);
        decimalQtyInput = v.findViewById(R.id.decimalqty);

        fontSizeInput = v.findViewById(R.id.fontSize102);
        currencyListView = v.findViewById(R.id.open_cur_lv);
        materialListView = v.findViewById(R.id.open_mat_lv);
        unitListView = v.findViewById(R.id.open_unit_lv);
        fontSizeView = v.findViewById(R.id.save_font_print_size);
        matRepeatSwitch = v.findViewById(R.id.matrepeat);
        bellItemDeleteSwitch = v.findViewById(R.id.bell_item_delete);
        qtyAlterSwitch = v.findViewById(R.id.qty_order_alter);
        cloudSyncSwitch = v.findViewById(R.id.allow_cloud_sync);

        separateAccountSwitch = v.findViewById(R.id.separate_disposer);
        priceLowAllowedSwitch = v.findViewById(R.id.price_low_allowed);
        mainOrderRadio1 = v.findViewById(R.id.aliment1);
        mainOrderRadio2 = v.findViewById(R.id.aliment2);
        mainOrderRadio3 = v.findViewById(R.id.aliment3);
        backupEveryTimeSwitch = v.findViewById(R.id.backup_every_time);
        calcButtonSwitch = v.findViewById(R.id.show_calc);
        cashInMainSwitch = v.findViewById(R.id.show_cash_in_main);

        resetDataView = v.findViewById(R.id.reset_day_tv);
        resetDataView.setOnClickListener(this);

        privacyPolicyView = v.findViewById(R.id.privacy_tv);
        privacyPolicyView.setOnClickListener(this);

        resetDbView = v.findViewById(R.id.reset_db_tv);
        resetDbView.setOnClickListener(this);

        reconciliationView = v.findViewById(R.id.reconciliation_cb_tv);
        reconciliationView.setOnClickListener(this);
        reNumberView=v.findViewById(R.id.bells_nember_tv);
        reNumberView.setOnClickListener(this);

        fixDataView=v.findViewById(R.id.fix_bills_tv);
        fixDataView.setOnClickListener(this);
        resetUserRolesView=v.findViewById(R.id.reset_user_roles_tv);
        resetUserRolesView.setOnClickListener(this);
        systemInfoView = v.findViewById(R.id.system_info_tv);
        systemInfoView.setOnClickListener(this);

        calcGainMethodView = v.findViewById(R.id.calc_gain_method_tv);
        calcGainMethodView.setOnClickListener(this);



        startQtyWithOneSwitch = v.findViewById(R.id.start_qty_one_cb);
        qtyStartOneSwitch = v.findViewById(R.id.start_price_one_cb);
        startQtyWithOneSwitch.setOnClickListener(this);
        qtyStartOneSwitch.setOnClickListener(this);

        frozenMatsSwitch = v.findViewById(R.id.showFrozenMats);
        frozenMatsSwitch.setOnClickListener(this);
        frozenAccountsSwitch = v.findViewById(R.id.showFrozenAccounts);
        frozenAccountsSwitch.setOnClickListener(this);


        pinView.setOnClickListener(this);
        saveDataView.setOnClickListener(this);
        taxSettingsView = v.findViewById(R.id.tax_settings_tv);
        taxSettingsView.setOnClickListener(this);
        mainOrderRadio1.setOnClickListener(this);
        mainOrderRadio2.setOnClickListener(this);
        mainOrderRadio3.setOnClickListener(this);
        printTemplateView.setOnClickListener(this);
        bellTemplateView.setOnClickListener(this);
        repairGainView.setOnClickListener(this);
        showSecondPriceSwitch.setOnClickListener(this);
        lockCodeSwitch.setOnClickListener(this);
        biometricSwitch.setOnClickListener(this);
        currencyListView.setOnClickListener(this);
        materialListView.setOnClickListener(this);
        unitListView.setOnClickListener(this);
        fontSizeView.setOnClickListener(this);
        matRepeatSwitch.setOnClickListener(this);
        bellItemDeleteSwitch.setOnClickListener(this);
        qtyAlterSwitch.setOnClickListener(this);
        separateAccountSwitch.setOnClickListener(this);
        priceLowAllowedSwitch.setOnClickListener(this);
        backupEveryTimeSwitch.setOnClickListener(this);
        calcButtonSwitch.setOnClickListener(this);
        cashInMainSwitch.setOnClickListener(this);
        labelView.setOnClickListener(this);
        cloudSyncSwitch.setOnClickListener(this);
        decimalQtyInput.addTextChangedListener(createDecimalWatcher());

        fontSizeSeekBar=v.findViewById(R.id.font_size_seek_bar);

        sizeLabel0=v.findViewById(R.id.size_label_0);
        sizeLabel0.setOnClickListener(this);

        sizeLabel1=v.findViewById(R.id.size_label_1);
        sizeLabel1.setOnClickListener(this);
        sizeLabel2=v.findViewById(R.id.size_label_2);
        sizeLabel2.setOnClickListener(this);
        sizeLabel3=v.findViewById(R.id.size_label_3);
        sizeLabel3.setOnClickListener(this);
        sizeLabel4=v.findViewById(R.id.size_label_4
        );
        sizeLabel4.setOnClickListener(this);


            // Only these four flags exist, and each is handled in onClick by identity, mapped to
            // "en", "ar", "fr" or "tr".
            englishFlag = v.findViewById(R.id.flag_english);
        arabicFlag = v.findViewById(R.id.flag_arabic);
        frenchFlag = v.findViewById(R.id.flag_french);
        turkishFlag = v.findViewById(R.id.flag_turkish);

        arabicFlag.setOnClickListener(this);
        englishFlag.setOnClickListener(this);

        turkishFlag.setOnClickListener(this);
        frenchFlag.setOnClickListener(this);
    }

    /**
     * Copies stored settings into the views. Switches read PM with per-key defaults, for example
     * true for qtyAlter and showSecondPrice and false for separateAccount. The font size read here
     * is also pushed into PV.printFontSize.
     */
    private void populateViews() {
        // Radio 1 is checked without a condition, and radios 2 and 3 are then checked only when
        // SD.mainScreenOrder is 2 or 3.
        mainOrderRadio1.setChecked(true);
        mainOrderRadio2.setChecked(SD.mainScreenOrder == 2);
        mainOrderRadio3.setChecked(SD.mainScreenOrder == 3);
        // Setting this text fires the decimal watcher added in bindViews, which saves the same
        // value again.
        decimalQtyInput.setText(String.valueOf(PV.decimalPlaces));
        Integer fontSize = PM.getIntWithDefault(
                PM.names.font_PrintSize102,
                PV.defaultFontSize, getContext()
        );
        // The stored size, or PV.defaultFontSize when none is stored, becomes the global print
        // size before the field shows it.
        PV.printFontSize = fontSize;
        fontSizeInput.setText(String.valueOf(fontSize));
        // Sizes above 12 only trigger an info toast here; changeFontSize asks for confirmation
        // above that same limit.
        if (PV.printFontSize > 12) {
            Toasty.info(requireContext(), R.string.def_size_p_more, Toast.LENGTH_SHORT).show();
        }
        qtyAlterSwitch.setChecked(PM.getBooleanWithDefault(PM.names.qtyAlter, requireContext(), true));
        cloudSyncSwitch.setChecked(appSettings.isLowQty());
        separateAccountSwitch.setChecked(PM.getBooleanWithDefault(PM.names.separateAccount, requireContext(), false));
        priceLowAllowedSwitch.setChecked(PM.getBooleanWithDefault(PM.names.isPriceLowAllowed, requireContext(), false));
        startQtyWithOneSwitch.setChecked(PM.getBooleanWithDefault(PM.names.isPublicCustomerIsDefault, requireContext(), true));
        qtyStartOneSwitch.setChecked(PM.getBooleanWithDefault(PM.names.isStartQtyWithOne, requireContext(), true));
        frozenMatsSwitch.setChecked(PM.getBooleanWithDefault(PM.names.SHOW_FROOZEN_MATS,requireContext(),false));
        // This switch is shown inverted: it is checked when the stored flag is false. With nothing
        // stored, the default true leaves it unchecked. onClick writes the negation back to keep
        // the pair consistent.
        frozenAccountsSwitch.setChecked(!PM.getBooleanWithDefault(PM.names.SHOW_FROOZEN_ACCOUNT1,requireContext(),true));
        bellItemDeleteSwitch.setChecked(PM.getBoolean(PM.names.bellItemDelete, requireContext()));
        matRepeatSwitch.setChecked(PM.getBoolean(PM.names.matRepeat, requireContext()));
        matRepeatSwitch.setChecked(PM.getBoolean(PM.names.matRepeat, requireContext()));

        boolean showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, requireContext(), true);
        // With no company info, an alert is shown and the rest is skipped. The second-price, lock,
        // backup, calculator, cash-in-main and POS switches then keep their layout state.
        if(companyInfo==null){
            PV.showAlertDialog(getString(R.string.please_contact_to_fix_your_key), 866, requireActivity());
            return;
        }
        String lock = companyInfo.lockCode;
        // Only the exact string "1" counts as locked; null and every other value leave the switch
        // off.
        boolean isLocked = lock != null && lock.equals("1");

        showSecondPriceSwitch.setChecked(showSecondPrice);
        lockCodeSwitch.setChecked(isLocked);
        backupEveryTimeSwitch.setChecked(PM.getBooleanWithDefault(PM.names.backupEveryTime, requireContext(), false));
        calcButtonSwitch.setChecked(PM.getBooleanWithDefault(PM.names.btnShowCalc, requireContext(), true));
        cashInMainSwitch.setChecked(PM.getBooleanWithDefault(PM.names.isShowCashInMain, requireContext(), true));
        
        // Initialize POS Mode (biometric) switch from user settings
        if (PV.currentUser != null) {
            // The POS switch is filled only when a user is logged in; otherwise it keeps its
            // layout state.
            biometricSwitch.setChecked(PV.currentUser.isPos());
        }
    }

    // Shifts a view id by PV.bufferSize before it is compared in onClick
    public Integer offsetViewId(Integer viewId) {
        // getId() returns an int, so the returned Integer is unboxed and the comparison in onClick
        // is by value. For example, with a buffer size of 0 the id matches its own R.id constant.
        return viewId + PV.bufferSize;
    }

    /**
     * Returns null typed as kotlin.Unit so a Java lambda can satisfy the Unit-returning callback
     * that DialogFixProfit expects.
     */
    private static kotlin.Unit getNullCallback() { return null; }

    /**
     * Asks for the password first; only its onComplete callback starts the reconciliation
     * activity, so cancelling the dialog opens nothing.
     */
    private void showReconciliationDialog() {
        DialogCheckPassword dialogCheckPassword = DialogCheckPassword.Companion.create(
                getString(R.string.insert_password_to_confirm),
                new RefreshCallback() {
                    @Override
                    public void onComplete() {
                        startActivity(new Intent(requireContext(), AccountingReconciliationActivity.class));
                    }
                }
        );
        dialogCheckPassword.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Same password gate as reconciliation, but success goes to showReNumberDialog through a
     * method reference.
     */
    private void showPasswordForReNumber() {
        DialogCheckPassword dialogCheckPassword = DialogCheckPassword.Companion.create(
                getString(R.string.insert_password_to_confirm),
                this::showReNumberDialog
        );
        dialogCheckPassword.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Reached only through the password callback in showPasswordForReNumber.
     */
    private void showReNumberDialog() {
        ReNumberDialog reNumberDialog = new ReNumberDialog();
        reNumberDialog.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * The repair runs only after the user confirms. Cancel has an empty handler, so the button
     * just dismisses the dialog.
     */
    private void showRepairGainDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
        dialog.setMessage(R.string.repair_sure);
        dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The RepairGain work is handed to DbAsyncTask and is not run on the click thread
                // here.
                new DbAsyncTask(
                        requireContext(), true, PV.METHODS.RepairGain
                ).execute();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Repairs the stored user roles, then shows a fixed Arabic success toast once repairRoles
     * returns, without checking any result.
     */
    private void resetUserRoles() {
        new UserRoleController(requireContext()).repairRoles();
        Toasty.success(requireContext(), "تمت العملية بنجاح", Toast.LENGTH_SHORT).show();
    }

    /**
     * An admin password of "0" is treated as no PIN set, so the admin edit dialog opens instead.
     * With no admin user the password is taken as "", which goes to the 4-digit masked PIN prompt.
     * Given no mode, PinPrompt opens it as MainActivity's SETUP prompt (request code 100), whose
     * handler opens the users list after the admin's PIN.
     */
    private void showPinDialog() {
        UserRepository userRepository = new UserRepository(requireContext());
        User adminUser = userRepository.getAdminUser();
        String adminPass = adminUser != null ? adminUser.getPassword() : "";

        if (adminPass.equals("0")) {
            Toasty.success(requireContext(), "يرجى تعيين رمز دخول للمدير", Toast.LENGTH_LONG).show();
            DialogUserEdit dialog = DialogUserEdit.Companion.newInstance(
                    adminUser,
                    DialogUserEdit.OperationType.UPDATE,
                    new UserSaveListener() {
                        @Override
                        public void onUserSaved(User user) {
                        }
                    }
            );
            dialog.show(requireActivity().getSupportFragmentManager(), null);
        } else {
            // The cast requires the host to be an AppCompatActivity, or it throws
            // ClassCastException. The prompt is set to four digits with request code 101.
            new PinPrompt.Builder((AppCompatActivity) getActivity())
                    .setFormName("PIN_FORM").setRequestCode(101).setPinLength(4)
                    .setHint("ادخل الرمز السري").setTitle("عنوان").show();
        }
    }

    /**
     * Checks the typed print size against two limits. Below 8 an alert is shown and nothing is
     * saved. From 8 to 12 the size is saved at once. Above 12 a confirmation dialog decides, for
     * example 14 is saved only after OK.
     */
    private void changeFontSize() {
        final int size = PV.parseIntSafe(fontSizeInput.getText().toString());
        if (size < 8) {
            PV.showAlertDialog(
                    "حجم الخط يجب ان يكون بين 10 إلى 12", 866, requireActivity()
            );
        } else if (size > 12) {
            // Sizes above 12 need confirmation; OK saves the value and Cancel restores the field
            // to the last saved PV.printFontSize.
            AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
            dialog.setMessage(R.string.font_size_too_big);

            dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saveFontSize(size);
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    fontSizeInput.setText(PV.printFontSize.toString());
                }
            });
            dialog.show();
        } else {
            // Reached for 8 through 12 inclusive.
            saveFontSize(size);
        }
    }

    /**
     * Writes the size to the preference, to PdfStyles.fontSize for PDF output and to
     * PV.printFontSize for printing, and then confirms with a toast.
     */
    public void saveFontSize(final Integer size) {
        // Zero is ignored. changeFontSize never passes it, since it rejects sizes below 8, but
        // this public method can be called directly.
        if (size != 0) {
            PM.putInt(PM.names.font_PrintSize102, size, requireContext());
            PdfStyles.fontSize = size;
            PV.printFontSize = size;
            Toasty.success(requireActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the policy page in whatever app handles ACTION_VIEW for that URL.
     */
    private void openPrivacyPolicy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://app.example/privacy-policy/"));
        startActivity(browserIntent);
    }


    /**
     * Persists the count and updates PV.decimalPlaces so formatting in the running app uses it
     * without a restart.
     */
    public void setDecimalQty(Integer decimalQty) {
        PM.putInt(PM.names.decimalqty, decimalQty, requireContext());
        PV.decimalPlaces = decimalQty;
    }

    /**
     * Switches the app language and restarts into the company settings screen. Choosing the
     * language that is already stored does nothing.
     */
    private void changeLanguage(String langCode) {
        String currentLang = PM.getString(PM.names.lang, requireContext());
        if (!langCode.equals(currentLang)) {
            Locale locale = new Locale(langCode);
            // Sets the JVM-wide default Locale, so code that formats with Locale.getDefault()
            // follows the new language as well.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updates the base context's resources, so strings resolved through it use the new
            // locale before the restart.
            requireActivity().getBaseContext().getResources().updateConfiguration(
                    config,
                    requireActivity().getBaseContext().getResources().getDisplayMetrics()
            );

            // The code is saved before the activity is replaced, so the restarted screens can read
            // it.
            PM.putString(PM.names.lang, langCode, requireContext());

            // Finishing the current activity after starting companysettings leaves no screen in
            // the old language on the back stack.
            startActivity(new Intent(requireContext(), companysettings.class));
            requireActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {

        // Handles every registered view. Flags, size labels and a few text views are matched by
        // identity, and the rest by id through offsetViewId. The first matching branch wins, and
        // any view that matches none falls through to the final else. Most switch branches store
        // the switch's new checked state under a fixed PM key.
        if (v.getId() == offsetViewId(R.id.aliment1)) {
            PM.putInt(PM.names.mainScreenOrder, 1, requireContext());
            // Main-screen order changes are only stored, and the toast tells the user that a
            // restart applies them.
            Toasty.success(requireContext(), getString(R.string.restart_congif), 0).show();
        } else if (v.getId() == offsetViewId(R.id.save_font_print_size)) {
            changeFontSize();
        } else if (v==englishFlag){
            // The flag branches come before the id branches, so a flag click never reaches the id
            // comparisons.
            changeLanguage("en");
        }
        else if (v==arabicFlag) {
            changeLanguage("ar");
        }

        else if (v==frenchFlag) {
            changeLanguage("fr");
        }
        else if (v==turkishFlag) {
            changeLanguage("tr");
        }else if (v==sizeLabel0) {
            // setProgress with animation exists only from API 24, so on older devices the size
            // labels do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fontSizeSeekBar.setProgress(0,true);
            }
        }else if (v==sizeLabel1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fontSizeSeekBar.setProgress(1,true);
            }
        }else if (v==sizeLabel2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fontSizeSeekBar.setProgress(2,true);
            }
        }else if (v==sizeLabel3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fontSizeSeekBar.setProgress(3,true);
            }
        }else if (v==sizeLabel4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fontSizeSeekBar.setProgress(4,true);
            }
        } else if (v.getId() == offsetViewId(R.id.reset_day_tv)) {
            // When this check returns true the reset is abandoned; the same gate guards the
            // reset-database and reconciliation branches.
            if (PV.checkPromptAndReturnLicensed(requireActivity())) return;
            // The "source" entry in TempStore holds "DATA" here and "DB" in the reset-database
            // branch, which is the only difference between the two launches of ResetDataActivity.
            TempStore.put("DATA", "source");
            startActivity(new Intent(requireContext(), ResetDataActivity.class));
        } else if (v.getId() == offsetViewId(R.id.privacy_tv)) {
            openPrivacyPolicy();
        } else if (v.getId() == offsetViewId(R.id.reset_db_tv)) {
            if (PV.checkPromptAndReturnLicensed(requireActivity())) return;
            TempStore.put("DB", "source");
            startActivity(new Intent(requireContext(), ResetDataActivity.class));
        } else if (v.getId() == offsetViewId(R.id.reconciliation_cb_tv)) {
            if (PV.checkPromptAndReturnLicensed(requireActivity())) return;
            showReconciliationDialog();
        } else if (v.getId() == offsetViewId(R.id.bells_nember_tv)) {
            showPasswordForReNumber();
        } else if (v == resetUserRolesView) {
            resetUserRoles();
        } else if (v.getId() == offsetViewId(R.id.fix_bills_tv)) {
            fixBills();
        } else if (v.getId() == offsetViewId(R.id.backup_every_time)) {
            PM.putBoolean(PM.names.backupEveryTime, backupEveryTimeSwitch.isChecked(), getContext());
        } else if (v.getId() == offsetViewId(R.id.show_calc)) {
            PM.putBoolean(PM.names.btnShowCalc, calcButtonSwitch.isChecked(), getContext());
        } else if (v.getId() == offsetViewId(R.id.show_cash_in_main)) {
            PM.putBoolean(PM.names.isShowCashInMain, cashInMainSwitch.isChecked(), getContext());
            // This is the only setting that notifies the host through the callback, and it is
            // skipped when no callback was given.
            if (callback != null) {
                callback.onComplete();
            }
        } else if (v.getId() == offsetViewId(R.id.aliment2)) {
            PM.putInt(PM.names.mainScreenOrder, 2, getContext());
            Toasty.success(requireContext(), getString(R.string.restart_congif), 0).show();
        } else if (v.getId() == offsetViewId(R.id.aliment3)) {
            PM.putInt(PM.names.mainScreenOrder, 3, requireContext());
            Toasty.success(requireContext(), getString(R.string.restart_congif), 0).show();
        } else if (v.getId() == offsetViewId(R.id.btnOpenPrintTemplate)) {
            startActivity(new Intent(requireContext(), printtemplate.class));
        } else if (v.getId() == offsetViewId(R.id.btnOpenBellTemplate)) {
            startActivity(new Intent(requireContext(), BellTemplate.class));
        } else if (v.getId() == offsetViewId(R.id.opentocklabel)) {
            startActivity(new Intent(requireContext(), LabelActivity.class));
        } else if (v.getId() == offsetViewId(R.id.repair_data)) {
            showRepairGainDialog();
        } else if (v.getId() == offsetViewId(R.id.allow_second_price)) {
            PM.putBoolean(PM.names.showSecondPrice, showSecondPriceSwitch.isChecked(), requireContext());
        } else if (v.getId() == offsetViewId(R.id.lock_code)) {
            // With no logged-in user nothing is saved, and the switch keeps the state the click
            // gave it.
            if(PV.currentUser!=null){
                if(PV.currentUser.getPassword().equals("0")){
                    Toasty.error(requireContext(), "يرجى تعيين الرمز السري", Toast.LENGTH_SHORT).show();
                    // A password of "0" blocks locking: the switch is turned back off and "0" is
                    // stored before the PIN dialog opens.
                    lockCodeSwitch.setChecked(false);
                    companyInfo.updateSetting(CompanyInfo.Names.lockcode, "0");
                    showPinDialog();
                }else{
                    // The stored value uses the same "1"/"0" strings that populateViews reads
                    // back.
                    companyInfo.updateSetting(CompanyInfo.Names.lockcode, lockCodeSwitch.isChecked() ? "1" : "0");
                }
            }

        } else if (v.getId() == offsetViewId(R.id.pos)) {
            // Update POS Mode in the user store
            if (PV.currentUser != null) {
                // The new POS state is written to the user store and copied onto PV.currentUser,
                // so populateViews shows the same value next time without reloading the user.
                UserRepository userRepo = new UserRepository(requireContext());
                userRepo.setPosEnabled(biometricSwitch.isChecked());
                // Update local user object too
                PV.currentUser.setPos(biometricSwitch.isChecked());
            }
        } else if (v.getId() == offsetViewId(R.id.tax_settings_tv)) {
            startActivity(new Intent(getActivity(), TaxSettings.class));
        } else if (v.getId() == offsetViewId(R.id.open_cur_lv)) {
            // Each list branch puts the table under "list_now" and the title under "list_disc" in
            // TempStore before starting list_item, which is how one activity serves currencies,
            // material categories and units.
            TempStore.put(PV.LISTS.tbl_cur, "list_now");
            TempStore.put(getString(R.string.list_1_currencies), "list_disc");
            startActivity(new Intent(requireContext(), list_item.class));
        } else if (v.getId() == offsetViewId(R.id.open_mat_lv)) {
            TempStore.put(PV.LISTS.tbl_mat_parent, "list_now");
            TempStore.put(getString(R.string.mat_category), "list_disc");
            startActivity(new Intent(requireContext(), list_item.class));
        } else if (v.getId() == offsetViewId(R.id.open_unit_lv)) {
            TempStore.put(PV.LISTS.tbl_unit, "list_now");
            TempStore.put(getString(R.string.list_2_unit), "list_disc");
            startActivity(new Intent(requireContext(), list_item.class));

        } else if (v.getId() == offsetViewId(R.id.matrepeat)) {
            PM.putBoolean(PM.names.matRepeat, matRepeatSwitch.isChecked(), requireContext());
        } else if (v.getId() == offsetViewId(R.id.bell_item_delete)) {
            PM.putBoolean(PM.names.bellItemDelete, bellItemDeleteSwitch.isChecked(), requireContext());
        } else if (v.getId() == offsetViewId(R.id.qty_order_alter)) {
            PM.putBoolean(PM.names.qtyAlter, qtyAlterSwitch.isChecked(), requireContext());
        } else if (v.getId() == offsetViewId(R.id.allow_cloud_sync)) {
            // Saved through SettingDao instead of PM, matching the read in populateViews.
            appSettings.setLowQty(cloudSyncSwitch.isChecked());
        } else if (v.getId() == offsetViewId(R.id.separate_disposer)) {
            PM.putBoolean(PM.names.separateAccount, separateAccountSwitch.isChecked(), requireContext());
        } else if (v.getId() == offsetViewId(R.id.price_low_allowed)) {
            PM.putBoolean(PM.names.isPriceLowAllowed, priceLowAllowedSwitch.isChecked(), requireContext());
        } else if (v.getId() == offsetViewId(R.id.start_qty_one_cb)) {
            PM.putBoolean(PM.names.isPublicCustomerIsDefault, startQtyWithOneSwitch.isChecked(), requireContext());
        } else if (v.getId() == offsetViewId(R.id.start_price_one_cb)) {
            PM.putBoolean(PM.names.isStartQtyWithOne, qtyStartOneSwitch.isChecked(), requireContext());
        } else if (v.getId() == offsetViewId(R.id.showFrozenMats)) {
            PM.putBoolean(PM.names.SHOW_FROOZEN_MATS, frozenMatsSwitch.isChecked(), requireContext());
        } else if (v.getId() == offsetViewId(R.id.showFrozenAccounts)) {
            // The negation keeps the inverted mapping used in populateViews: a checked switch
            // stores false.
            PM.putBoolean(PM.names.SHOW_FROOZEN_ACCOUNT1, !frozenAccountsSwitch.isChecked(), requireContext());
        } else if (v == systemInfoView) {
            startActivity(new Intent(requireActivity(), SystemInfo.class));
        }else if(v==calcGainMethodView){
            new CalcGainMethodSelectorDialog().show(getChildFragmentManager(),null);
        }
        else if (v ==pinView )  {
            showPinDialog();
        }
        else if (v==saveDataView){
            // Only the single-object callback reacts, with a fixed Arabic "saved" toast; the list
            // callback is left empty.
            PrintSettingsDialog.newInstance(new IFDataChange() {
                @Override
                public void GetValueObject(List<Object> values) {

                }

                @Override
                public void GetValueObject(Object obj, String tag) {
                    Toasty.success(requireActivity(), "تم الحفظ", Toast.LENGTH_SHORT).show();

                }
            }).show(requireActivity().getSupportFragmentManager(), null);
        } else {
            // Reached by any registered view that no branch above matches. It shows an error toast
            // and then calls AccountDetailActivity.restartAfterCompanyChange with the value 5.
            Toasty.error(requireContext(), getString(R.string.no_action_for_now), Toast.LENGTH_LONG).show();
            AccountDetailActivity.restartAfterCompanyChange(requireActivity(),5);
        }

    }

    /**
     * Needed when the system recreates the fragment; callback then stays null, so the cash-in-main
     * change notifies no one.
     */
    public SettingsFragment() {
    }
}
