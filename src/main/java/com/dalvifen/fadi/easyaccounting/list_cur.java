/*
 * Activity form that adds, edits and deletes one Currency, plus static helpers that pack device
 * and usage details into a Dui and send it through ServerSync. onCreate takes the Currency left in
 * TempStore, and a currencyId of 0 makes the save button insert instead of update. A successful
 * save sets PV.noValue to 1 and starts a DbAsyncTask with RepairGain; a confirmed delete closes
 * the activity. checkCurrencyUpdate links the upload helpers to counters kept through PM and
 * AccountPrefs.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.List;

import model.Currency;
import es.dmoral.toasty.Toasty;
public class list_cur extends AppCompatActivity implements View.OnClickListener {


    Currency currencyState;
    EditText symbolInput, nameInput, secondaryRateInput, rateInput;
    Button resetButton, submitButton, deleteButton;
    CheckBox defaultCheckBox;
    ProgressDialog progressDialog;
    String selectedName = "";

    /**
     * Builds the device snapshot and hands it to a new ServerSync together with the argument "m".
     */
    public static void uploadSettings(Context context) {

        Dui userInfo = buildDeviceInfo(context);


        ServerSync rs = new ServerSync();
        rs.requestSync(userInfo, "m", context);

    }

    /**
     * Returns the display name of the last signed-in Google account, not its address, or an empty
     * string when there is no account.
     */
    private static String getDriveEmail(Context context) {

        String email = "";
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(context);
        if (acct != null) {
            email = acct.getDisplayName();

        }
        return email;
    }

    /**
     * Does nothing while PV.usageCount is null. When the stored dm1 value is -1 or equals
     * PV.todayCodeWithHour(), nothing happens; any other value raises the AccountPrefs counter by
     * one and uploads the settings, and exceptions from that step are printed, not thrown.
     */
    public static void checkCurrencyUpdate(Context c) {

        if (PV.usageCount == null) return;
        Integer day = PM.getIntOrMinusOne(PM.names.dm1, c);
        if (!day.equals(PV.todayCodeWithHour()) && day != -1) {
            try {
                int plus3 = AccountPrefs.getAccount(c) + 1;
                AccountPrefs.setAccount(plus3, c);
                uploadSettings(c);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Fields are checked in screen order and the check stops at the first empty one, so only one
     * error marker shows per attempt; text holding only a space still passes.
     */
    private boolean validateInputs() {
        if (symbolInput.getText().toString().isEmpty()) {
            symbolInput.setError(getString(R.string.error_empty));
            return false;
        }
        if (nameInput.getText().toString().isEmpty()) {
            nameInput.setError(getString(R.string.error_empty));
            return false;
        }
        if (rateInput.getText().toString().isEmpty()) {
            rateInput.setError(getString(R.string.error_empty));
            return false;
        }
        if (secondaryRateInput.getText().toString().isEmpty()) {
            secondaryRateInput.setError(getString(R.string.error_empty));
            return false;
        }
        return true;
    }

    /**
     * The activity handles clicks for all three buttons itself; onClick tells them apart by view
     * id.
     */
    private void ini() {

        symbolInput = findViewById(R.id.ETCName);

        nameInput = findViewById(R.id.ETCNo);
        rateInput = findViewById(R.id.ETCRate);
        secondaryRateInput = findViewById(R.id.ETCRate1);
        resetButton = findViewById(R.id.BCancel);
        submitButton = findViewById(R.id.BSave);
        deleteButton = findViewById(R.id.BDelete);
        defaultCheckBox = findViewById(R.id.CBDefault);

        deleteButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    /**
     * A fresh Currency with id 0 puts the screen into insert mode: the next save goes to
     * saveNewCurrency, and delete and reset are hidden because there is no stored row to act on.
     */
    private void resetForm() {
        currencyState = new Currency(this);
        currencyState.currencyId = 0;
        symbolInput.setText("");
        nameInput.setText("");
        secondaryRateInput.setText("");
        rateInput.setText("");
        defaultCheckBox.setChecked(false);
        deleteButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        submitButton.setText(R.string.save_new);
    }


    /**
     * maincur is set only when PV.defaultCode is non-null and its currency loads with a symbol; ni
     * is set only when a stored value exists.
     */
    public static Dui buildDeviceInfo(Context context) {
        Dui dui = new Dui();

        dui.si = PV.getStoreKey(context);
        dui.pi = PV.storeName;

        dui.deviceVersion = Build.VERSION.RELEASE;
        dui.deviceName = PV.capitalizeWords(Build.MODEL);
        dui.manufacturer = PV.safeTrimOrZero(Build.MANUFACTURER);
        dui.fingerprint = PV.safeTrimOrZero(Build.FINGERPRINT);
        dui.display = PV.safeTrimOrZero(Build.DISPLAY);
        dui.radioversion = "0";
        String defaultCode = PV.defaultCode;
        if (defaultCode != null) {
            Currency curProfile = PV.loadItemById(context, defaultCode);
            if (curProfile != null && curProfile.symbol != null)
                dui.maincur = curProfile.symbol;
        }

        dui.imei = AccountDetailActivity.getDeviceId(context);
        dui.version = PV.getVersionCode(context);

        int ii=PM.getIntOrZero(PM.names.UCV,context);
        dui.driveEmails=getDriveEmail(context);
        // uc is the larger of the live usage figure and the stored UCV value, read as 0 when
        // missing: a live 12 and a stored 15 give "15".
        dui.uc = String.valueOf(PV.getOrDefaultUsage()<ii?ii:PV.getOrDefaultUsage());
        String notify = PM.getString(PM.names.ni, context);
        if (notify != null)
            dui.ni = notify;

        return dui;
    }

    /**
     * insert returns "done" on success or an error text, which is shown in a toast. On success a
     * currency of type "o" has its symbol stored as the default, the state is replaced by
     * loadLatest(), and the buttons switch to update mode.
     */
    private void saveNewCurrency() {
        String message = currencyState.insert();
        if (message.equals("done")) {
            if ("o".equals(currencyState.type))
                PM.putString(PM.names.DEAFULT_CURRENCY, currencyState.symbol, this);

            currencyState = currencyState.loadLatest();

            selectedName = currencyState.name;

            PV.noValue = 1;
            resetButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.update);

            new DbAsyncTask(this, false, PV.METHODS.RepairGain).execute();

        } else Toasty.error(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * selectedName, the name as last loaded or saved, is passed to update; it changes only on
     * success, so after a failed rename the next attempt still sends the stored name.
     */
    private void updateCurrency() {
        String message = currencyState.update(selectedName);
        if (message.equals("done")) {
            if ("o".equals(currencyState.type))
                PM.putString(PM.names.DEAFULT_CURRENCY, currencyState.symbol, this);

            selectedName = currencyState.name;

            PV.noValue = 1;
            new DbAsyncTask(this, false, PV.METHODS.RepairGain).execute();
        } else Toasty.error(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Three cases are refused with a toast before any dialog opens: when only one currency exists,
     * when the id is 1, and when countReferences finds entries that still use the currency.
     */
    private void confirmDelete() {
        final List array  = new Currency(this).loadAll();
        if (array.size() == 1) {
            Toasty.error(this, R.string.error_extra_currnet, Toast.LENGTH_LONG).show();
            return;

        }
        if (currencyState.currencyId == 1) {
            Toasty.error(this, R.string.cant_delete_default_currency, Toast.LENGTH_LONG).show();
            return;
        }

        final Integer countRef = currencyState.countReferences();

        if (countRef > 0) {
            // cant delete
            Toasty.warning(this, String.format(getString(R.string.deleteCurPrmpt), countRef), Toast.LENGTH_LONG).show();

            return;
        }


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        if (countRef == 0) {
            alertDialog.setMessage(R.string.delete_curriency);
        } else {
            alertDialog.setMessage(String.format(getString(R.string.deleteCurPrmpt), countRef));
        }

        // Deletion happens only on Yes; PV.noValue and PV.isLicensed are set before finish()
        // closes the form.
        alertDialog.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Toasty.info(list_cur.this, R.string.deleting, Toast.LENGTH_SHORT, true).show();

                currencyState.deleteCurrency();
                PV.noValue = 1;
                PV.isLicensed = true;
                finish();
            }
        });
        alertDialog.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }


    public void ShowProgress(Context context) {
        Toasty.info(context, R.string.calculating, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * On save, the form is copied into currencyState before insert or update is chosen: the symbol
     * is upper-cased, the rate field goes to partValue, the secondary rate goes to partnerName,
     * and the checkbox gives type "o" or "f". Delete is ignored for a record with id 0.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BCancel:

                resetForm();

                break;
            case R.id.BSave:


                if (!validateInputs()) return;

                currencyState.symbol = symbolInput.getText().toString().toUpperCase();
                currencyState.partValue = rateInput.getText().toString();
                currencyState.partnerName = secondaryRateInput.getText().toString();
                currencyState.name = nameInput.getText().toString();
                currencyState.type = defaultCheckBox.isChecked() ? "o" : "f";


                ShowProgress(this);
                if (currencyState.currencyId == 0) saveNewCurrency();
                else updateCurrency();


                break;

            case R.id.BDelete:
                if (currencyState != null && currencyState.currencyId != 0)
                    confirmDelete();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the inflated layout picks up its
        // strings.
        PV.applyLocale(this);
        setContentView(R.layout.activity_list_cur);
        ini();
        progressDialog = new ProgressDialog(this);


        currencyState = new Currency(this);

        // The launching screen must leave a Currency under "callObj". Id 0 opens an empty
        // form; any other id reloads that row from storage and fills the fields.
        currencyState = (Currency) TempStore.take("callObj");
        if (currencyState.currencyId != 0) {

            // reload() replaces the passed object with the stored row, so the form shows saved
            // values and selectedName holds the stored name for a later update.
            currencyState = currencyState.reload();

            symbolInput.setText(currencyState.symbol);
            nameInput.setText(currencyState.name);
            secondaryRateInput.setText(currencyState.partnerName);
            rateInput.setText(currencyState.partValue);
            defaultCheckBox.setChecked(currencyState.type.equals("o"));
            selectedName = currencyState.name;

        } else {
            resetForm();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // cancelled here.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
    }


}
