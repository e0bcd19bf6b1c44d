/*
 * Drives the app's entry screen, which serves as the login form for an existing database, the
 * signup form for a new trial account, or the company-settings form when opened in startup mode.
 * onCreate resolves storage paths, binds views, checks permissions, lists the local database files
 * and calls configureInitialScreen to pick the mode; in the non-startup modes loadBaseUrl then
 * builds the Retrofit service. Tapping the bottom container runs submitForm, which validates
 * input, appends currency SQL and sends a Dui profile through archive1.login or
 * mat_detail.syncUserData. The reply comes back as an EventBus ResponseWrapper while the activity
 * is started and leads to onRegisterSuccess or handleServerResponse. State is shared through
 * static fields on startup and PV, chiefly dataFolderName, dataPath and backupFileLines, which
 * SetCurrentDataBase keeps in step.
 */
package com.dalvifen.fadi.easyaccounting;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import app.baseurl.BaseUrlCache;

import com.google.firebase.messaging.FirebaseMessaging;
import com.hbb20.CountryCodePicker;
import com.dalvifen.fadi.easyaccounting.Apatpters.StringSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.backup.BackupsActivity;
import com.dalvifen.fadi.easyaccounting.base_url_engine.BaseUrlResponse;
import com.dalvifen.fadi.easyaccounting.checkpassword.DialogCheckPassword;
import com.dalvifen.fadi.easyaccounting.checkpassword.DialogForgotPassword;
import com.dalvifen.fadi.easyaccounting.introscreen.IntroActivity;
import com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback;
import com.dalvifen.fadi.easyaccounting.payment.SubscribePayment;
import com.dalvifen.fadi.easyaccounting.systeminfo.SystemInfoMini;
import com.dalvifen.fadi.easyaccounting.utilities.ConfirmDialog;
import com.dalvifen.fadi.easyaccounting.utilities.DataResetManager;
import com.dalvifen.fadi.easyaccounting.utilities.QrCodeGenerator;

import model.Currency;
import model.SettingDao;

import retrofit2.Retrofit;

import es.dmoral.toasty.Toasty;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;

public class companysettings extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, PermissionHelper.PermissionCallback {
    /**
     * Filled by checkPermissions according to the SDK level. onCreate calls checkPermissions
     * before the first hasMissingPermissions check, and that order matters: with an empty list
     * nothing would count as missing.
     */
    private final ArrayList requiredPermissions = new ArrayList();
    private final boolean enabled = false;
    ScrollView signupScroll;
    ConstraintLayout loginLayout;
    LinearLayout contentLayout, loadingLayout;
    ProgressBar maintenanceProgress;
    TextView maintenanceText;
    private EditText nameInput, emailInput, phoneInput, passwordInput;
    private Button actionButton, permissionButton, privacyButton;
    TextView privacyText;
    private CardView trialAccountCard, oldAccountCard;
    /**
     * Either "old" or "trial", set by switchAccountType. It is sent as signuptype, and when it is
     * not "old" it turns on the country-code check in validateInputs and the phone rewriting in
     * submitForm.
     */
    private String accountType = "old";
    LinearLayout bottomContainer;
    LinearLayout mainContainer;
    private ImageView logoImage;
    private TextView titleText;
    private TextView statusText;
    /**
     * True when TempStore returned a value for "isStartup", meaning the screen edits company
     * settings. In that mode success only finishes the activity instead of opening MainActivity,
     * and the currency check is skipped.
     */
    private boolean startupMode;
    /**
     * Set to "login", "signup" or "settings" by the screen-setup methods. submitRegistration and
     * hideProgress compare it against string resources instead of these literals.
     */
    private String screenMode = "login";
    private TextView signupLink, backupLink;
    CheckBox rememberCheck;
    /**
     * Becomes true once the password dialog succeeds, so later taps on the backup link skip the
     * check for the life of this activity instance.
     */
    private boolean backupUnlocked = false;
    ProgressBar progressBar;
    TextView subscribeText;
    private PermissionHelper permissionManager;
    CountryCodePicker countryPicker;
    private Currency selectedCurrency;
    Spinner dataSpinner;
    /**
     * Database names without the extension, as returned by listDataFolders. The current database
     * is always first, and spinner positions index straight into this list.
     */
    private ArrayList dataFolders;
    ImageView englishFlag, arabicFlag, frenchFlag, turkishFlag;
    TextView importText, deviceIdText, forgotText, tutorialText, hintText;
    ImageView qrImage;
    /**
     * Drops the whole inserted chunk when any of its characters is one of the listed symbols:
     * returning "" replaces the insertion with nothing, and returning null keeps it. Pasting "a.b"
     * inserts nothing because of the dot, while "ab" passes. switchToSignup pairs this filter with
     * a 20-character limit on the company name.
     */
    InputFilter symbolFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // Each character is tested alone as a one-character string, so the pattern matches
                // only when that character is in the bracket set.
                if (Pattern.compile("[~!@#$%^&*()=.,/]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                    return "";
                }
            }
            return null;
        }
    };
    /**
     * Database names found in the shared public app folder on Android Q and later. They decide
     * whether the import link is shown and which files the restore dialog copies.
     */
    private ArrayList externalFolders;
    /**
     * Set by the first back press and cleared three seconds later by a posted Runnable. A second
     * press inside that window exits the app.
     */
    Boolean exitPending = false;

    @Override
    public void onBackPressed() {
        // The second press sends the user to the home screen, finishes this activity and ends the
        // process.
        if (exitPending) {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            System.exit(0);

        } else {
            Toast.makeText(this, getString(R.string.tap_again), Toast.LENGTH_SHORT).show();
            exitPending = true;

            // The delay is 3000 ms, so a second press after three seconds only shows the toast
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000L);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        if (v == subscribeText) {
            startActivity(new Intent(this, SubscribePayment.class));
        } else if (v == trialAccountCard) {
            showTrialAccountForm();
        } else if (v == oldAccountCard) {
            showOldAccountForm();
        } else if (v == qrImage || v == deviceIdText) {

            startActivity(new Intent(this, SystemInfoMini.class));

        } else if (v == tutorialText) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://youtube.com/playlist?list=PL0GQxdyW1YzbRJ0cecYUVUtfhW2DTFh5-")));
        } else if (v == signupLink) {
            switchToSignup();
        } else if (v == backupLink) {
            requestBackupAccess();
        } else if (v == forgotText) {
            showForgotPasswordDialog();
        } else if (v == actionButton) {
            // The action button opens the currency picker. The chosen currency's symbol becomes
            // the default currency, and one particular symbol also opens InfoDialog.
            CurrencyPickerFragment.newInstance(new IFDataChange() {
                @Override
                public void GetValueObject(List<Object> newValue) {

                }

                @Override
                public void GetValueObject(Object newValue, String Control) {
                    // Only the single-object callback with the "cur_choose" control does anything;
                    // the list overload is ignored.
                    if (Control.equals("cur_choose")) {
                        Currency item = (Currency) newValue;
                        if (item != null) {
                            PM.putString(PM.names.DEAFULT_CURRENCY, item.symbol, companysettings.this);
                            if(item.symbol.equals("ر.س")){
                                InfoDialog.newInstance().show(getSupportFragmentManager(), null);
                            }

                        }
                    }
                }
            }).show(getSupportFragmentManager(), null);

        } else if (v == permissionButton) {
            requestPermissions();
        } else if (v == privacyButton || v == privacyText) {
            openPrivacyPolicy();
        } else if (v == bottomContainer) {
            // The bottom container works as the submit button, and the device QR is redrawn before
            // the form is sent.
            showDeviceQr();
            submitForm();
        } else if (v == importText) {
            showRestoreDialog();
        } else if (v == englishFlag) {
            changeLanguage("en");
        } else if (v == arabicFlag) {
            changeLanguage("ar");
        } else if (v == frenchFlag) {
            changeLanguage("fr");
        } else if (v == turkishFlag) {
            changeLanguage("tr");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved locale is applied before the layout is inflated so the views load strings in
        // the chosen language.
        PV.applyLocale(this);
        setContentView(R.layout.activity_companysettings);
        // The storage roots must be set before setupDataFolders and configureInitialScreen, which
        // both read startup.externalRoot.
        startup.externalRoot = (startup.getStorageDirectory(startup.appFolder, this));
        startup.cacheFolder = (startup.getStorageDirectory("easyaccount/_pdf", this));
        // backupFileLines needs two slots before SetCurrentDataBase or setupDataFolders call
        // set(0, ...); on an empty list that call would throw.
        PV.backupFileLines = new ArrayList<>();
        PV.backupFileLines.add("");
        PV.backupFileLines.add("");
        // Preferences are initialised here because bindViews reads saved credentials from PM.
        PM.init(this);

        AppSettings.pendingValue = mat_detail.getScreenTitle(this);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        subscribeToTopic("topic_amar");

        // Views are bound first because checkPermissions and the visibility changes below all
        // touch the view fields.
        bindViews();
        loginLayout.setVisibility(View.GONE);
        signupScroll.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.GONE);
        registerKeyboardListener();
        checkPermissions();
        ServerMessage.initMessages(this);
        // startupMode is true whenever TempStore has a value under "isStartup".
        startupMode = TempStore.take("isStartup") != null;
        // Database files are listed only when every required permission is already granted.
        // Otherwise PermissionGranted runs setupDataFolders and configureInitialScreen later.
        if (!permissionManager.hasMissingPermissions(requiredPermissions)) {
            setupDataFolders();
        }

        configureInitialScreen();

        fetchFcmToken();
        // Picking a spinner entry switches the current database. The localized "Default" entry
        // maps to the file name "data".
        dataSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = dataFolders.get(position).toString();
                if (selectedItem.contains(getString(R.string.Default))) {
                    selectedItem = "data";
                }
                SetCurrentDataBase(selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The intro screen opens whenever the isIntroShowed flag is false; this class never sets
        // that flag.
        if (!PM.getBoolean(PM.names.isIntroShowed, this)) {
            startActivity(new Intent(this, IntroActivity.class));

        }
        bindLongClick();

    }

    /**
     * Runs on the main thread. The subscription is active only between onStart and onStop, so
     * replies posted while the activity is stopped never reach this method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseWrapper response) {
        if (response != null && response.code != null) {
            int code = response.code;
            // For code 200 the server message is shown unless it is empty or contains the
            // timed-out text. Registration then completes only when the payload carries a non-null
            // ka key.
            if (code == 200) {
                if (!response.message.isEmpty() && !response.message.contains(getString(R.string.errortimed)))
                    Toasty.success(this, response.message, 1).show();
                Dui userProfile = (Dui) response.payload;
                if (userProfile != null && userProfile.ka != null)
                    onRegisterSuccess(userProfile.ka);
            } else {
                handleServerResponse(response);
            }
        } else {
            handleServerResponse(response);
        }
    }

    /**
     * A database whose name contains "data" counts as the default and uses the base folders; any
     * other database gets its own subfolder. For example "shop.db" gives the suffix "/shop", so
     * imagePath becomes "easyaccount/bells/shop". Because the test is contains, "mydata.db" is
     * also treated as the default.
     */
    public static void setupStoragePaths(Context context) {
        boolean isDefault = startup.dataFolderName.contains("data");
        String suffix = isDefault ? "" : File.separator + startup.dataFolderName.replace(".db", "");

        startup.imagePath = "easyaccount/bells" + suffix;
        startup.reportFolder = startup.getStorageDirectory(startup.imagePath, context);

        startup.backupPath = "easyaccount/images" + suffix;
        startup.exportFolder = startup.getStorageDirectory(startup.backupPath, context);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PermissionHelper turns the raw result into the PermissionGranted, PermissionDenied,
        // PartialPermissionGranted or NeverAskAgain callbacks below.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void PartialPermissionGranted(int requestCode, ArrayList grantedPermissions) {
    }

    /**
     * Maps failed replies to UI outcomes. 404 or a null response shows the connection-failure
     * alert. 202 goes to handleAccountError. 203 opens the device-change dialog, the subscription
     * dialog or a plain alert, depending on the message text. Any other code shows the
     * subscription-failure alert. A 202 whose message lacks a particular Arabic word also opens
     * SubscribePayment.
     */
    private void handleServerResponse(ResponseWrapper response) {
        // The progress view is closed first so the form is visible again behind any dialog.
        hideProgress();
        if (response != null && response.code != null && response.code == 404) {

            statusText.setText("");
            PV.showAlertDialog(this.getString(R.string.failedconnectserver), 866, this);
            return;
        }
        if (response != null || response.message == null) {
            response.message = response.message != null ? response.message : "";
            if (!response.message.isEmpty()) {
                Toasty.info(this, response.message, 1).show();
                if (response.code == 202 && !response.message.contains("شريحة"))
                    startActivity(new Intent(this, SubscribePayment.class));
            }
        }
        if (response == null) {

            statusText.setText("");
            PV.showAlertDialog(this.getString(R.string.failedconnectserver), 866, this);
        } else {

            if (response.code != null) {
                if (response.code == 202) {
                    handleAccountError(response.message);
                } else if (response.code == 203) {

                    // The ERROR:5001 marker is removed, and the rest of the message goes to the
                    // device-change dialog together with the typed phone.
                    if (response.message.contains("ERROR:5001")) {
                        ChangeDeviceAccept.Companion.newInstance(phoneInput.getText().toString(),
                                response.message.replace("ERROR:5001", "")).show(getSupportFragmentManager(), null);

                    } else {
                        statusText.setText("");

                        if (!response.message.isEmpty()) {
                            // This Arabic phrase routes to the dialog that leads to
                            // SubscribePayment; any other non-empty text goes to a plain alert.
                            if (response.message.contains("انتهت الفترة")) {
                                showSubscriptionDialog(response.message);
                            } else {
                                PV.showAlertDialog(response.message, 866, this);
                            }
                        }
                    }
                } else {

                    statusText.setText("");
                    PV.showAlertDialog(this.getString(R.string.failedsubscript), 866, this);
                }
            }

        }
        if (response != null || response.message == null) {
            response.message = response.message != null ? response.message : "";
            if (!response.message.isEmpty())
                if (response.code == 202 && !response.message.contains("شريحة"))
                    startActivity(new Intent(this, SubscribePayment.class));
        }
    }

    /**
     * Derives the currency id from the localized name: riyal gives 2, dollar gives 3, anything
     * else gives 1. It then appends two SQL commands to PV.selectedItems, first the currency's own
     * update and then one that marks every other currency row with Type 'f'. With dollar the
     * second command reads "update tbl_cur set Type = 'f' where ID NOT IN (3)".
     */
    private void updateCurrencyType() {
        if (selectedCurrency != null && selectedCurrency.name != null) {
            if (selectedCurrency.name.equals(getString(R.string.riyal)))
                selectedCurrency.currencyId = 2;
            else if (selectedCurrency.name.equals(getString(R.string.dollar)))
                selectedCurrency.currencyId = 3;
            else
                selectedCurrency.currencyId = 1;
        }

        if (selectedCurrency != null) {
            Command command = new Command();
            command.value = selectedCurrency.buildUpdateSql();
            PV.selectedItems.add(command);
            Command commandFalse = new Command();
            commandFalse.value = String.format("update tbl_cur set Type = 'f' where ID NOT IN (%s)", selectedCurrency.currencyId);
            PV.selectedItems.add(commandFalse);

        }
    }

    /**
     * Opens the backups screen directly once unlocked; otherwise it first asks for the password
     * through DialogCheckPassword.
     */
    private void requestBackupAccess() {
        if (backupUnlocked) {
            openBackupActivity();
        } else {
            DialogCheckPassword.Companion.create(getString(R.string.enter), new RefreshCallback() {
                @Override
                public void onComplete() {
                    openBackupActivity();
                    backupUnlocked = true;
                }
            }).show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Builds the Dui profile from the form, store data, device build fields, the unit count, the
     * account type and the push token. It then shows progress and sends the profile: login
     * includes the email and goes through archive1, while signup goes through mat_detail. The
     * reply arrives later through onEvent.
     */
    private void submitRegistration() {
        Dui profile = new Dui();
        profile.password = passwordInput.getText().toString();
        profile.name = nameInput.getText().toString().trim();
        profile.mobile = phoneInput.getText().toString();
        profile.si = PV.getStoreKey(this);
        profile.pi = PV.storeName;
        profile.deviceVersion = Build.VERSION.RELEASE;
        profile.deviceName = PV.capitalizeWords(Build.MODEL);
        profile.manufacturer = PV.safeTrimOrZero(Build.MANUFACTURER);
        profile.fingerprint = PV.safeTrimOrZero(Build.FINGERPRINT);
        profile.display = PV.safeTrimOrZero(Build.DISPLAY);
        profile.radioversion = "0";
        if (selectedCurrency != null && selectedCurrency.symbol != null) {

            profile.maincur = selectedCurrency.symbol;
        }

        profile.imei = AccountDetailActivity.getDeviceId(this);
        profile.version = PV.getVersionCode(this);
        // A missing usage count is stored as 0.
        PV.usageCount = (PV.getOrDefaultUsage() == null ? 0 : PV.getOrDefaultUsage());
        int unitCost = PM.getIntOrZero(PM.names.UCV, this);
        // uc is the larger of the usage count and the saved UCV value. Usage 3 with UCV 10 sends
        // "10"; usage 15 with UCV 10 sends "15".
        profile.uc = PV.getOrDefaultUsage() < unitCost ? String.valueOf(unitCost) : String.valueOf(PV.getOrDefaultUsage());
        profile.signuptype = accountType;
        // ni holds the push token saved by fetchFcmToken. If the token has not arrived yet the
        // field is left unset.
        String storedToken = PM.getString(PM.names.ni, this);
        if (storedToken != null)
            profile.ni = storedToken;

        showProgress();

        if (screenMode.equals(getString(R.string.login))) {
            profile.email = emailInput.getText().toString().trim();
            new archive1().login(profile, this);
        } else if (screenMode.equals(getString(R.string.archive_signup))) {
            new mat_detail().syncUserData(profile, this);
        }
    }

    /**
     * Replaces each digit with its own letter and leaves non-digits unchanged; a null id gives "".
     * No replacement letter is a digit, so the order of the replace calls does not matter. For
     * example "1209" becomes "MZYB".
     */
    public static String encodeDeviceCode(String deviceId) {
        if (deviceId == null) return "";

        return deviceId
                .replace('9', 'B')
                .replace('8', 'R')
                .replace('7', 'S')
                .replace('6', 'A')
                .replace('5', 'J')
                .replace('4', 'L')
                .replace('3', 'X')
                .replace('2', 'Z')
                .replace('1', 'M')
                .replace('0', 'Y');
    }

    /**
     * Returns database names without the extension, with files sorted oldest-modified first. Only
     * names containing PV.dbExtension count, and a file named exactly the extension is skipped.
     * The current database name, defaulting to "data", is put first as soon as one valid file is
     * seen and skipped later, so it never appears twice. If the oldest-first files are a, data and
     * b and the current database is data, the result is [data, a, b]. A missing folder gives an
     * empty list, and any exception returns whatever was collected so far.
     */
    public static ArrayList<String> listDataFolders(String directoryPath) {
        ArrayList<String> folders = new ArrayList<>();
        try {
            File directory = new File(directoryPath);
            File[] files = directory.listFiles();
            if (files != null) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return Long.compare(f1.lastModified(), f2.lastModified());
                    }
                });
            }
            if (files == null) return folders;
            String currentDb = PM.getStringWithDefaultNoContext(PM.names.currentDb, "data");
            for (File file : files) {
                if (!file.getName().contains(PV.dbExtension)) continue;
                if (file.getName().equals(PV.dbExtension)) continue;
                if (folders.isEmpty()) folders.add(currentDb);
                String dbName = file.getName().replace(PV.dbExtension, "");
                if (dbName.equals(currentDb)) continue;
                folders.add(dbName);
            }
        } catch (Exception ignored) {
        }
        return folders;
    }

    /**
     * The phone, email and name are always saved. The password is saved only when "remember" is
     * checked and is otherwise cleared to "", and bindViews pre-checks the box when a saved
     * password is non-empty.
     */
    private void saveCredentials() {
        PM.putString(PM.names.us, phoneInput.getText().toString(), this);
        PM.putString(PM.names.em, emailInput.getText().toString(), this);
        PM.putString(PM.names.na, nameInput.getText().toString(), this);
        if (rememberCheck.isChecked())
            PM.putString(PM.names.ps, passwordInput.getText().toString(), this);
        else PM.putString(PM.names.ps, "", this);
    }

    /**
     * If the current database file exists, the user goes straight to MainActivity. Otherwise the
     * company name, description and phone are loaded from settings, and the currency whose Type is
     * 'o' is looked up; if there is none, SubscribePayment opens instead. A saved company name
     * outside startup mode also leads to MainActivity.
     */
    private void initCompanySetup() {
        if (new File(startup.dataPath).exists()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {

            selectedCurrency = new Currency(this);
            SettingDao setting = new SettingDao(this);
            setting.name = "companyname";
            String value = setting.loadValue();
            nameInput.setText(value);
            setting.name = "companydisc";
            emailInput.setText(setting.loadValue());
            setting.name = "companyphone";
            phoneInput.setText(setting.loadValue());

            // findWhere replaces the empty Currency built above, and its id becomes
            // PV.defaultCode.
            selectedCurrency = selectedCurrency.findWhere(" where Type = 'o'");
            if (selectedCurrency == null) {
                startActivity(new Intent(this, SubscribePayment.class));
                finish();
                return;
            }
            PV.defaultCode = selectedCurrency.currencyId.toString();
            if (!value.isEmpty() && !startupMode) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }

            // Outside startup mode the currency button stays visible and shows the current
            // currency with an edit icon; in startup mode it is hidden.
            if (!startupMode) {

                actionButton.setVisibility(View.VISIBLE);

                signupLink.setVisibility(View.GONE);
                backupLink.setVisibility(View.GONE);
                rememberCheck.setVisibility(View.GONE);

                if (selectedCurrency != null && selectedCurrency.name != null && !selectedCurrency.name.isEmpty()) {
                    actionButton.setText(selectedCurrency.name);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.baseline_edit_24), null, null, null);

                }
            } else {
                actionButton.setVisibility(View.GONE);

            }


        }

    }

    /**
     * Renames legacy files, lists the databases and fills the spinner. With no databases, or an
     * empty name file, the name file gets the default "data" plus the extension. Otherwise a
     * non-empty first line of the name file becomes dataFolderName and sets dataPath. An empty
     * first line changes nothing.
     */
    private void setupDataFolders() {
        renameLegacyFiles();
        dataFolders = listDataFolders(startup.externalRoot);
        updateImportVisibility();
        dataSpinner.setAdapter(new StringSpinnerAdapter(this, R.layout.spinner_item, dataFolders, getLayoutInflater()));
        if (dataFolders.size() == 0) {
            PV.backupFileLines.set(0, "data" + PV.dbExtension);
            PV.writeNameFile();
        } else {
            if (PV.readNameFile().length == 0) {
                PV.backupFileLines.set(0, "data" + PV.dbExtension);
                PV.writeNameFile();
            } else if (!PV.readNameFile()[0].isEmpty()) {
                startup.dataFolderName = PV.readNameFile()[0];
                startup.dataPath = startup.externalRoot + File.separator + PV.getDatabasePath();
            }
        }
    }

    /**
     * Vibrates for 300 ms when asked. It sets error text only on an EditText with a non-empty
     * warning, and every caller here passes "". The view then slides 200 px to the right over 300
     * ms and snaps back, because the animation neither repeats nor keeps its end state.
     */
    private void shakeAndWarn(View view, boolean vibrate, String warningText) {

        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300); // 300 ms
        }
        if (view instanceof EditText && !warningText.isEmpty()) {
            ((EditText) view).setError(warningText);
        }
        Animation shake = new TranslateAnimation(0, 200, 0, 0);
        shake.setDuration(300);
        view.startAnimation(shake);
    }

    /**
     * The topic subscription's result is ignored.
     */
    private void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance()
                .subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                    }
                });
    }

    /**
     * Runs after a 200 reply that carries a key. Credentials are saved first, and inputs are
     * validated again before the company data is stored. In startup mode the activity only
     * finishes, returning to whoever opened it.
     */
    private void onRegisterSuccess(String serverKey) {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.done));
        saveCredentials();
        if (validateInputs()) {
            saveCompanyData(serverKey);
            if (!startupMode)
                startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Only on Android Q and later: the import link shows when the shared public folder holds
     * databases and the private root holds none. On older versions its visibility is left as it
     * is.
     */
    private void updateImportVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            String appFolder = Environment.getExternalStoragePublicDirectory("").getAbsolutePath()
                    + File.separator + startup.appFolder;
            externalFolders = listDataFolders(appFolder);
            if (externalFolders.size() > 0 && dataFolders.isEmpty())
                importText.setVisibility(View.VISIBLE);
            else importText.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view, attaches this activity as the click listener and restores the saved
     * phone, name, email and password. showDeviceQr is called only after deviceIdText and qrImage
     * are bound, because it writes to both.
     */
    private void bindViews() {
        subscribeText = findViewById(R.id.subscribe_text);
        forgotText = findViewById(R.id.forgot_text);

        statusText = (TextView) findViewById(R.id.status_text);
        logoImage = (ImageView) findViewById(R.id.login_img);
        nameInput = (EditText) findViewById(R.id.login_name);
        emailInput = (EditText) findViewById(R.id.login_email);
        emailInput.setVisibility(View.GONE);
        passwordInput = (EditText) findViewById(R.id.login_password);
        titleText = (TextView) findViewById(R.id.login_header);
        phoneInput = (EditText) findViewById(R.id.login_phone);
        actionButton = (Button) findViewById(R.id.login_register);
        permissionButton = (Button) findViewById(R.id.permissions_button);
        privacyButton = (Button) findViewById(R.id.login_privacy);
        privacyText = findViewById(R.id.login_privacy_text);
        bottomContainer = (LinearLayout) findViewById(R.id.bottom_linear_continer);
        mainContainer = (LinearLayout) findViewById(R.id.main_ltinear_continer);
        rememberCheck = (CheckBox) findViewById(R.id.remember);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        signupLink = (TextView) findViewById(R.id.signup_link);
        backupLink = (TextView) findViewById(R.id.backup_link);
        signupLink.setVisibility(View.GONE);
        backupLink.setVisibility(View.GONE);
        deviceIdText = findViewById(R.id.title_id);
        qrImage = findViewById(R.id.qr_img_id);
        tutorialText = findViewById(R.id.tutorial_text);
        showDeviceQr();
        hintText = findViewById(R.id.hint_trial);
        dataSpinner = findViewById(R.id.databases_spinner);
        importText = (TextView) findViewById(R.id.import_text);
        importText.setOnClickListener(this);
        signupLink.setOnClickListener(this);
        backupLink.setOnClickListener(this);
        tutorialText.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        permissionButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        bottomContainer.setOnClickListener(this);
        subscribeText.setOnClickListener(this);
        phoneInput.setText(PM.getString(PM.names.us, this));
        nameInput.setText(PM.getString(PM.names.na, this));
        emailInput.setText(PM.getString(PM.names.em, this));
        passwordInput.setText(PM.getString(PM.names.ps, this));
        if (!passwordInput.getText().toString().isEmpty())
            rememberCheck.setChecked(true);
        englishFlag = (ImageView) findViewById(R.id.image_englis);
        arabicFlag = (ImageView) findViewById(R.id.image_arabic);
        frenchFlag = (ImageView) findViewById(R.id.image_french);
        turkishFlag = (ImageView) findViewById(R.id.image_turkey);
        arabicFlag.setOnClickListener(this);
        englishFlag.setOnClickListener(this);
        turkishFlag.setOnClickListener(this);
        frenchFlag.setOnClickListener(this);
        qrImage.setOnClickListener(this);
        deviceIdText.setOnClickListener(this);
        forgotText.setOnClickListener(this);
        trialAccountCard = (CardView) findViewById(R.id.new_user_card);
        oldAccountCard = (CardView) findViewById(R.id.old_user_card);
        trialAccountCard.setOnClickListener(this);
        oldAccountCard.setOnClickListener(this);
        loginLayout = (ConstraintLayout) findViewById(R.id.cl1);
        signupScroll = (ScrollView) findViewById(R.id.scroll1);
        countryPicker = (CountryCodePicker) findViewById(R.id.ccp);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        maintenanceProgress = (ProgressBar) findViewById(R.id.maintenanceProgress);
        maintenanceText = (TextView) findViewById(R.id.maintenanceText);
    }

    /**
     * The token is fetched asynchronously and stored under PM ni. A failed task leaves the
     * previous value in place.
     */
    private void fetchFcmToken() {
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String token = (String) task.getResult();
                        PM.putString(PM.names.ni, token, companysettings.this);
                    }
                });
    }

    /**
     * Hides the form and shows the loading layout until onBaseUrlLoaded runs with the fetched
     * response.
     */
    private void loadBaseUrl() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        BaseUrlCache baseUrlCache = new BaseUrlCache(this);
        baseUrlCache.loadBaseUrl(this::onBaseUrlLoaded);
    }

    /**
     * Uses request code 1. The outcome arrives through PermissionHelper's callbacks.
     */
    private void requestPermissions() {
        permissionManager.requestPermissions(requiredPermissions, getString(R.string.permission_request_background), 1);
    }

    private void showOldAccountForm() {
        switchAccountType("old");
    }

    /**
     * For trial accounts with at least 7 digits and valid input, the phone is rewritten with the
     * picker's country code. With code 90, "5321234567" becomes "00905321234567", and so does
     * "05321234567" after its leading 0 is dropped. A number whose second character is 0 is left
     * as typed.
     */
    private void submitForm() {
        String phoneValue = phoneInput.getText().toString();
        if (accountType.equals("trial") && phoneValue.length() >= 7) {
            String firstChar = phoneValue.substring(0, 1);
            String secondChar = phoneValue.substring(1, 2);
            if (validateInputs()) {
                if (!firstChar.equals("0") && !secondChar.equals("0")) {
                    String countryCode = countryPicker.getSelectedCountryCode();
                    phoneValue = "00" + countryCode + phoneValue;
                    phoneInput.setText(phoneValue);
                } else if (firstChar.equals("0") && !secondChar.equals("0")) {
                    phoneValue = phoneValue.substring(1);
                    String countryCode = countryPicker.getSelectedCountryCode();
                    phoneValue = "00" + countryCode + phoneValue;
                    phoneInput.setText(phoneValue);
                }

            }
        }

        if (validateInputs()) {
            updateCurrencyType();

            // When no database has been chosen yet (the name is empty or only the extension), the
            // company name becomes the database name. For example "Shop" selects Shop plus the
            // extension.
            if (startup.dataFolderName.isEmpty() || startup.dataFolderName.equals(PV.dbExtension))
                SetCurrentDataBase(nameInput.getText().toString());

            submitRegistration();
        }
    }

    private void showTrialAccountForm() {
        switchAccountType("trial");
    }

    /**
     * Watches the visible window height to detect the keyboard. A drop of more than 150 px hides
     * the secondary links and hints; a rise of more than 150 px brings them back, with the signup
     * and backup links only in login mode. The first layout only records the height, because
     * lastHeight starts at 0.
     */
    private void registerKeyboardListener() {
        final View decorView = this.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                final int newHeight = visibleFrame.height();
                if (lastHeight != 0) {
                    if (lastHeight > newHeight + 150) {

                        subscribeText.setVisibility(View.GONE);
                        signupLink.setVisibility(View.GONE);
                        backupLink.setVisibility(View.GONE);
                        rememberCheck.setVisibility(View.GONE);
                        tutorialText.setVisibility(View.GONE);
                        hintText.setVisibility(View.GONE);
                        deviceIdText.setVisibility(View.GONE);
                        qrImage.setVisibility(View.GONE);
                        forgotText.setVisibility(View.GONE);
                    } else if (lastHeight + 150 < newHeight) {
                        subscribeText.setVisibility(View.VISIBLE);
                        deviceIdText.setVisibility(View.VISIBLE);
                        qrImage.setVisibility(View.VISIBLE);
                        tutorialText.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.VISIBLE);
                        if (screenMode.equals("login")) {

                            signupLink.setVisibility(View.VISIBLE);
                            backupLink.setVisibility(View.VISIBLE);
                        }
                        rememberCheck.setVisibility(View.VISIBLE);
                        forgotText.setVisibility(View.VISIBLE);

                    }

                }
                lastHeight = newHeight;
            }
        });
    }

    /**
     * Returns kotlin.Unit so it can be passed to BaseUrlCache as a function reference. It caches
     * the response, builds the Retrofit ApiService for the reported base URL and applies the
     * maintenance state. Any exception there is treated the same as a null response, which shows
     * the form again with the connection-failure alert.
     */
    private kotlin.Unit onBaseUrlLoaded(BaseUrlResponse response) {
        if (response != null) {
            try {
                BaseUrlCache.Companion.saveBaseUrl(response);
                Retrofit retrofit = ApiClient.createRetrofit(
                        companysettings.this,
                        response.getBaseUrl()
                );
                startup.apiService = retrofit.create(ApiService.class);
                applyMaintenanceStatus(response);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }

        }
        if (response == null) {
            contentLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            PV.showAlertDialog(this.getString(R.string.failedconnectserver), 866, this);
        }
        return null;
    }

    private kotlin.Unit restartAppCallback() {
        RestartApp();
        return null;
    }

    /**
     * A long press on the device id asks for confirmation; confirming wipes all data through
     * DataResetManager and then restarts via restartAppCallback.
     */
    private boolean onIdLongClick(View v) {
        Log.d("QR", "onLongClick: ");
        companysettings activity = this;
        ConfirmDialog.show(activity, getString(R.string.reser_rest_message), companysettings.this::confirmRestart);
        return true;
    }

    private void confirmRestart() {
        companysettings activity = this;
        new DataResetManager(activity)
                .clearAllData(companysettings.this::restartAppCallback);
    }

    private kotlin.Unit showInfoMessage(String message) {
        PV.showAlertDialog(message, 864, this);
        return null;
    }

    private kotlin.Unit showErrorMessage(String message) {
        PV.showAlertDialog(message, 866, this);
        return null;
    }

    /**
     * Does nothing when the code matches the saved language. Otherwise it sets the default locale,
     * updates the base resources, saves the code and relaunches this activity so every view
     * reloads its text.
     */
    private void changeLanguage(String languageCode) {
        if (!languageCode.equals(PM.getString(PM.names.lang, this))) {
            Locale locale = new Locale(languageCode);
            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            PM.putString(PM.names.lang, languageCode, this);
            startActivity(new Intent(this, companysettings.class));
            finish();
        }
    }

    private void bindLongClick() {
        deviceIdText.setOnLongClickListener(v -> companysettings.this.onIdLongClick(v));
    }

    private void showForgotPasswordDialog() {
        DialogForgotPassword.Companion.create((message) -> showInfoMessage(message),
                (message) -> showErrorMessage(message)).show(this.getSupportFragmentManager(), null);
    }

    /**
     * The permission button is hidden below Android M. Storage permissions are required only below
     * Android 13, and phone state is always required. The button is also hidden when nothing is
     * missing.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            permissionButton.setVisibility(View.GONE);
        permissionManager = new PermissionHelper(this, this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        requiredPermissions.add(Manifest.permission.READ_PHONE_STATE);
        if (!permissionManager.hasMissingPermissions(requiredPermissions))
            permissionButton.setVisibility(View.GONE);
    }

    /**
     * The 0 stored under "showLocalBackup" is read by BackupsActivity.
     */
    private void openBackupActivity() {
        TempStore.put(0, "showLocalBackup");
        Intent intent = new Intent(this, BackupsActivity.class);
        startActivity(intent);
    }

    /**
     * Decodes the initialquery resource, inserts the server key into it and runs it on the
     * database; a failure is only printed. The company name, description and phone are written to
     * settings only outside login mode, because login does not collect them.
     */
    private void saveCompanyData(String serverKey) {
        SettingDao setting = new SettingDao(this);
        try {
            String raw = StringUtils.decode(this.getString(R.string.initialquery));
            String sql = String.format(raw, serverKey);
            DatabaseHelper.getInstance(this).getDatabase().executeSql(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!screenMode.equals("login")) {
            setting.name = "companyname";
            setting.value = nameInput.getText().toString().trim();
            setting.saveValue();
            setting.name = "companydisc";
            setting.value = emailInput.getText().toString().trim();
            setting.saveValue();
            setting.name = "companyphone";
            setting.value = phoneInput.getText().toString().trim();
            setting.saveValue();
        }
    }

    /**
     * The label always shows the stored id, which defaults to "0". The QR code, a link carrying
     * encodeDeviceCode of that id, is drawn only for a non-"0" id. A failure keeps the previous
     * image.
     */
    private void showDeviceQr() {
        String id = PM.getStringWithDefault(PM.names.id, this, "0");
        deviceIdText.setText(String.format("%s %s.%s", getString(R.string.tap_to_show), "1.166", id));
        try {
            if (!id.equals("0")) {
                String link = "https://vendor-site.example/app?d=" + encodeDeviceCode(id);
                Bitmap qr = new QrCodeGenerator().generateQrCode(link);
                if (qr != null)
                    qrImage.setImageBitmap(qr);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Undoes showProgress. In signup mode it also brings back the signup and backup links and
     * hides the country picker.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        if (screenMode.equals(this.getString(R.string.archive_signup))) {

            signupLink.setVisibility(View.VISIBLE);
            backupLink.setVisibility(View.VISIBLE);
            countryPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the form for the progress bar and status text while a request is running.
     */
    private void showProgress() {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(this.getString(R.string.wait_for_connect));
        progressBar.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);


        signupLink.setVisibility(View.GONE);
        backupLink.setVisibility(View.GONE);
        rememberCheck.setVisibility(View.GONE);
        forgotText.setVisibility(View.GONE);
    }

    /**
     * If the current database file is missing, "data" is selected before DatabaseHelper is reset.
     * Startup mode goes to initCompanySetup. With no database file the signup form is shown. An
     * existing file shows the login form, unless EntryFormFragment has a second field, which goes
     * to initCompanySetup. Both non-startup screens then load the base URL.
     */
    private void configureInitialScreen() {
        mainContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        if (!new File(startup.dataPath).exists())
            SetCurrentDataBase("data");
        DatabaseHelper.getInstance(this).reset();
        if (startupMode) {

            initCompanySetup();
            titleText.setText(this.getString(R.string.companysettings));
            screenMode = "settings";
        } else {
            if (!new File(startup.dataPath).exists()) {

                nameInput.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                emailInput.setVisibility(View.GONE);
                nameInput.setText("");
                actionButton.setVisibility(View.VISIBLE);

                signupLink.setVisibility(View.GONE);
                backupLink.setVisibility(View.GONE);

                passwordInput.setHint(R.string.password);
                if (permissionManager.hasMissingPermissions(requiredPermissions))
                    titleText.setText(this.getString(R.string.permission_required));
                else
                    titleText.setText(this.getString(R.string.trialSignUp));
                dataSpinner.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                screenMode = "signup";
                loginLayout.setVisibility(View.GONE);
                signupScroll.setVisibility(View.VISIBLE);
            } else {
                // A non-null second field skips the login form and also skips loadBaseUrl, because
                // of the early return.
                if (EntryFormFragment.getSecondField() != null) {
                    initCompanySetup();
                    return;
                }

                loginLayout.setVisibility(View.VISIBLE);
                signupScroll.setVisibility(View.GONE);
                if (permissionManager.hasMissingPermissions(requiredPermissions))
                    titleText.setText(this.getString(R.string.permission_required));
                else
                    titleText.setText(this.getString(R.string.oldUserTitle));
                nameInput.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);

                // The hint text is set and then hidden right away; the keyboard listener can make
                // it visible again later.
                hintText.setText(R.string.hint_old);

                emailInput.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                dataSpinner.setVisibility(View.VISIBLE);

                passwordInput.setHint(R.string.password_hint);

                actionButton.setVisibility(View.GONE);
                screenMode = "login";
                phoneInput.setHint(R.string.hint_phone_with_code);


                signupLink.setVisibility(View.VISIBLE);
                backupLink.setVisibility(View.VISIBLE);

                rememberCheck.setVisibility(View.VISIBLE);
                countryPicker.setVisibility(View.GONE);
            }
            loadBaseUrl();

        }
    }

    /**
     * The dialog's action opens SubscribePayment; the 865 argument is passed on to MessageDialog
     * as it stands.
     */
    private void showSubscriptionDialog(String message) {
        MessageDialog.newInstanceWithCallback(message, 865, new DialogCallback() {
            @Override
            public void onAction() {
                startActivity(new Intent(companysettings.this, SubscribePayment.class));
            }
        }).show(getSupportFragmentManager(), null);
    }

    /**
     * On Android M and later, a missing permission stops the switch with a toast. Otherwise the
     * login layout replaces the account-type chooser, and the trial form adds the country picker
     * and a phone hint that includes the country code.
     */
    private void switchAccountType(String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (permissionManager.hasMissingPermissions(requiredPermissions)) {
                Toasty.success(this, getString(2131951989), Toast.LENGTH_LONG).show();
                return;
            }
        loginLayout.setVisibility(View.VISIBLE);
        signupScroll.setVisibility(View.GONE);
        accountType = type;
        if (type.equals("trial")) {
            titleText.setText(R.string.trialSignUp);
            countryPicker.setVisibility(View.VISIBLE);
            phoneInput.setHint(R.string.hint_mobile_with_code);
        } else {
            titleText.setText(R.string.oldUserTitle);
            countryPicker.setVisibility(View.GONE);
            phoneInput.setHint(R.string.hint_mobile);
        }
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://vendor-policy.example/privacy-policy/"));
        startActivity(intent);
    }

    /**
     * Status 1 means maintenance. The form stays hidden, and the loading layout stays up with its
     * spinner removed and the server's message, or a default one, shown in red at size 25. Any
     * other status shows the form. The tutorial text shows the server symbol in both cases.
     */
    private void applyMaintenanceStatus(BaseUrlResponse response) {
        if (response.getMaintenanceStatus() != null && response.getMaintenanceStatus() == 1) {
            contentLayout.setVisibility(View.GONE);
            maintenanceProgress.setVisibility(View.GONE);
            backupLink.setVisibility(View.GONE);
            String message;
            if (response.getMaintenanceMessage() != null) {
                message = response.getMaintenanceMessage();
            } else {
                message = this.getString(R.string.maintainanc);
            }
            maintenanceText.setText(message);
            maintenanceText.setTextColor(getResources().getColor(R.color.red1));
            maintenanceText.setTextSize(25);

        } else {
            contentLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
        String title = getString(R.string.tip_server_symbol) + " " + BaseUrlCache.Companion.getOrDefault().getServerSymbol();
        tutorialText.setText(title);
    }

    /**
     * Returns early when PV.checkTrialPrompt returns true. Otherwise it clears the name, limits it
     * with symbolFilter to 20 characters and shows the phone field when no user is saved or the
     * phone has fewer than 10 characters. The database choice is cleared: SetCurrentDataBase("")
     * leaves only the extension, which submitForm treats as unset, so the company name then names
     * the new database.
     */
    public void switchToSignup() {
        if (PV.checkTrialPrompt(this)) {
            return;
        }
        nameInput.setText("");

        signupLink.setVisibility(View.GONE);
        backupLink.setVisibility(View.GONE);
        dataSpinner.setVisibility(View.GONE);
        screenMode = "signup";
        String name = PM.getString(PM.names.us, this);
        nameInput.setVisibility(View.VISIBLE);
        nameInput.setHint(R.string.company_name_hint);
        nameInput.setFilters(new InputFilter[]{symbolFilter, new InputFilter.LengthFilter(20)});

        phoneInput.setVisibility(name.isEmpty() ? View.VISIBLE : View.GONE);
        if (phoneInput.getText().toString().length() < 10)
            phoneInput.setVisibility(View.VISIBLE);

        passwordInput.setHint(R.string.password_hint_signup);

        rememberCheck.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);

        startup.dataFolderName = "";
        SetCurrentDataBase("");

    }

    /**
     * Restarts through AccountDetailActivity with argument 5, then shows the server's message.
     */
    public void handleAccountError(String serverMessage) {
        Log.e("unitsd", "a1");
        AccountDetailActivity.restartAfterCompanyChange(this, 5);
        Toasty.info(this, serverMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Every file in the private root whose name contains ".fi" has that part renamed to
     * PV.dbExtension, so listDataFolders can find it.
     */
    public void renameLegacyFiles() {
        List<String> files = new ArrayList<>();
        String path = startup.externalRoot;
        File[] listFile;
        File directory = new File(path);
        listFile = directory.listFiles();
        if (listFile != null) {
            for (File file : listFile) {
                if (file.getName().contains(".fi")) {
                    PV.renameFileSegment(file, ".fi", PV.dbExtension);
                }
            }
        }

    }


    @Override
    public void PermissionDenied(int requestCode) {
        permissionButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.x1), null, null, null);
        Toasty.info(this, this.getString(R.string.errorpermission), Toast.LENGTH_LONG, true).show();
    }

    /**
     * Runs the folder setup and screen choice that onCreate skipped while permissions were
     * missing.
     */
    @Override
    public void PermissionGranted(int requestCode) {
        permissionButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.baseline_edit_24), null, null, null);
        permissionButton.setVisibility(View.GONE);
        setupDataFolders();
        configureInitialScreen();
    }

    /**
     * Sets the two PV flags, then relaunches this activity in a new, cleared task.
     */
    public void RestartApp() {
        PV.isLicensed = true;
        PV.isDebugMode = true;
        Intent i1 = new Intent(this, companysettings.class);
        i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i1);
    }

    @Override
    public void NeverAskAgain(int requestCode) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Register and unregister are paired across onStart and onStop so onEvent receives replies
        // only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * On Android Q and later, OK copies each database from the shared public folder into the
     * private root with PV.runBackgroundTask, then restarts. Below Q, OK does nothing.
     */
    public void showRestoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.restore_rest_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String appFolder = Environment.getExternalStoragePublicDirectory("").getAbsolutePath() + File.separator + startup.appFolder;
                    externalFolders = listDataFolders(appFolder);
                    for (String folder : (ArrayList<String>) externalFolders) {
                        PV.runBackgroundTask(appFolder + File.separator + folder + PV.dbExtension, startup.externalRoot + File.separator + folder + PV.dbExtension, companysettings.this);
                    }
                    RestartApp();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        });
        builder.show();

    }

    /**
     * Appends the extension, stores the database path in slot 0 of the name file and rebuilds
     * dataPath. "shop" gives dataFolderName shop plus the extension, and dataPath becomes
     * externalRoot, a separator and that name.
     */
    public void SetCurrentDataBase(String folder) {
        startup.dataFolderName = folder + PV.dbExtension;
        PV.backupFileLines.set(0, PV.getDatabasePath());
        PV.writeNameFile();
        startup.dataPath = startup.externalRoot + File.separator + startup.dataFolderName;
    }

    /**
     * A partner name or part value already set on the previous currency carries over to the new
     * one, and the button shows the new currency's name.
     */
    public void setSelectedCurrency(Currency item) {
        if (selectedCurrency != null) {
            if (selectedCurrency.partnerName != null && !selectedCurrency.partnerName.isEmpty())
                item.partnerName = selectedCurrency.partnerName;

            if (selectedCurrency.partValue != null && !selectedCurrency.partValue.isEmpty())
                item.partValue = selectedCurrency.partValue;
        }
        selectedCurrency = item;
        actionButton.setText(item.name);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.baseline_edit_24), null, null, null);
    }

    /**
     * Checks run in order and stop at the first failure, which shakes the field and shows a toast.
     * Non-old accounts reject country code "258". The phone needs 7 or more characters and the
     * password 6 or more. Signup needs a name, plus a currency outside startup mode. A missing
     * permission also starts a new permission request.
     */
    public boolean validateInputs() {
        if (!accountType.equals("old")) {
            if (countryPicker.getSelectedCountryCode().equals("258")) {
                shakeAndWarn(countryPicker, true, "");
                Toasty.info(this, getString(R.string.l_16024),
                        Toast.LENGTH_SHORT, true).show();
                return false;
            }
        }

        if (phoneInput.getText().length() < 7) {
            phoneInput.setVisibility(View.VISIBLE);
            shakeAndWarn(phoneInput, true, "");
            Toasty.warning(this, getResources().getString(R.string.mobile_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (passwordInput.getText().length() < 6) {
            shakeAndWarn(passwordInput, true, "");
            Toasty.warning(this, getResources().getString(R.string.password_enter_hint), Toast.LENGTH_SHORT, true).show();
            return false;
        }

        if (screenMode.equals("signup")) {
            if (nameInput.getText().toString().isEmpty()) {
                shakeAndWarn(nameInput, true, "");
                Toasty.warning(this, this.getString(2131952330),
                        Toast.LENGTH_SHORT, true).show();
                return false;
            }
            if ((selectedCurrency == null || selectedCurrency.name.isEmpty()) && !startupMode) {
                shakeAndWarn(actionButton, true, "");
                Toasty.warning(this, this.getString(R.string.selectCurrency),
                        Toast.LENGTH_SHORT, true).show();
                return false;
            }
        }

        if (permissionManager.hasMissingPermissions(requiredPermissions)) {
            shakeAndWarn(permissionButton, true, "");
            requestPermissions();
            Toasty.warning(this, this.getString(R.string.permission_required), Toast.LENGTH_LONG, true).show();
            return false;
        }
        return true;
    }

}
