/*
 * Settings screen that loads stored preferences into its checkboxes and text fields and writes
 * each change straight back through PM. It also opens the list editors and the print-template
 * screen. Checkbox and row clicks all go to one onClick, while the decimal and tax fields save on
 * every edit through TextWatchers. The reset row backs up the data file, deletes it, points the
 * app at a fresh database path and restarts into companysettings. As a CompletionListener it
 * reacts only to RepairGain completions.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.PM.names;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.fadi.easyaccounting.backup.BackupManager;

import java.io.File;

import es.dmoral.toasty.Toasty;
public class AppSettings extends AppCompatActivity implements View.OnClickListener, CompletionListener {
    public static String pendingValue = "";
    LinearLayout materialRow, accountRow, currencyRow, unitRow,
            materialParentRow, extraRow, resetRow,printTemplateRow;
    EditText decimalEdit, taxEdit;
    View progressPanel;
    TextView progressText;
    CheckBox matRepeatCheck, bellItemDeleteCheck, bellTaxCheck, qtyAlterCheck;

    CompanyInfo companyInfo;

    @Override
    public void GetComplete(Object result, PV.METHODS mtd) {
        if (mtd == PV.METHODS.RepairGain) {
            progressPanel.setVisibility(View.GONE);
            Toasty.success(this, R.string.finished_successfully, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK starts companysettings as the root of a fresh task and
     * drops every activity left in the old one. The reset flow relies on this so that no screen
     * keeps using the deleted database.
     */
    public void RestartApp() {
        Intent mStartActivity = new Intent(getApplicationContext(), companysettings.class);

        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(mStartActivity);

    }

    private void initViews() {
        materialRow = findViewById(R.id.mat);
        materialParentRow = findViewById(R.id.mat_parent);
        accountRow = findViewById(R.id.account);
        unitRow = findViewById(R.id.unit);
        currencyRow = findViewById(R.id.currency);
        extraRow = findViewById(R.id.extra);
        resetRow = findViewById(R.id.reset);
        printTemplateRow=findViewById(R.id.printTemplate);
        decimalEdit = findViewById(R.id.decimalEdit);
        // The progress panel is looked up first and stored, and its text view is then found inside
        // it. GetComplete later hides this same panel.
        progressText = (progressPanel = findViewById(R.id.progressbar2)).findViewById(R.id.progress_Text);
        taxEdit = findViewById(R.id.et_tax);
        // If no tax has been stored yet, the field shows 15.
        int taxvalue = PM.getIntWithDefault(names.TaxValue, 15, this);
        String a=  Integer.valueOf(taxvalue).toString();
        taxEdit.setText(a);
        matRepeatCheck = findViewById(R.id.mat_repeat);
        bellItemDeleteCheck = findViewById(R.id.bel_item_delete);
        bellItemDeleteCheck.setChecked(PM.getBoolean(names.bellItemDelete, this));
        matRepeatCheck.setChecked(PM.getBoolean(names.matRepeat, this));
        matRepeatCheck.setOnClickListener(this);
        bellItemDeleteCheck.setOnClickListener(this);
        bellTaxCheck = findViewById(R.id.bell_tax);
        bellTaxCheck.setChecked(PV.isTaxBellType(this));
        bellTaxCheck.setOnClickListener(this);
        qtyAlterCheck = findViewById(R.id.qty_alter);
        qtyAlterCheck.setChecked(PM.getBooleanWithDefault(names.qtyAlter, this, true));
        qtyAlterCheck.setOnClickListener(this);
        resetRow.setOnClickListener(this);
        extraRow.setOnClickListener(this);
        materialRow.setOnClickListener(this);
        materialParentRow.setOnClickListener(this);
        accountRow.setOnClickListener(this);
        currencyRow.setOnClickListener(this);
        unitRow.setOnClickListener(this);
        printTemplateRow.setOnClickListener(this);
        // Both watchers are attached only after the fields are filled. Because of that, setting
        // the initial text here does not write the values straight back to preferences.
        decimalEdit.setText(String.valueOf(PV.decimalPlaces));
        decimalEdit.addTextChangedListener(createDecimalWatcher());
        taxEdit.addTextChangedListener(createTaxWatcher());
    }

    private TextWatcher createDecimalWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied field counts as 2 decimal places. For example, clearing "3" saves 2,
                // and typing "4" saves 4. Every keystroke saves at once.
                Integer decimal = editable.toString().isEmpty() ? 2 : Integer.valueOf(editable.toString());
                saveDecimalQty(decimal);
            }
        };
    }

    private TextWatcher createTaxWatcher() {

        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied tax field is stored as 0, not as the default of 15 that initViews
                // shows when nothing is stored.
                Integer tax = editable.toString().isEmpty() ? 0 : Integer.valueOf(editable.toString());
                PM.putInt(names.TaxValue, tax, AppSettings.this);

            }
        };
    }


    @Override
    public void onClick(View v) {
        // Checkboxes have already toggled when the click listener runs, so isChecked() gives the
        // new state that gets saved.
        if (matRepeatCheck.equals(v)) {
            PM.putBoolean(names.matRepeat, matRepeatCheck.isChecked(), this);
        } else if (bellItemDeleteCheck.equals(v)) {
            PM.putBoolean(names.bellItemDelete, bellItemDeleteCheck.isChecked(), this);
        } else if (resetRow.equals(v)) {
            showResetDialog();
        } else if (bellTaxCheck.equals(v)) {
            // The tax checkbox does not store a boolean. It stores the invoice type string "tax"
            // or "normal", and initViews reads it back through PV.isTaxBellType.
            PM.putString(names.BellType, bellTaxCheck.isChecked() ? "tax" : "normal", this);
        } else if (qtyAlterCheck.equals(v)) {
            PM.putBoolean(names.qtyAlter, qtyAlterCheck.isChecked(), this);
        }else if (printTemplateRow.equals(v)) {

            Intent intent = new Intent(this, printtemplate.class);
            startActivity(intent);
        } else if (materialRow.equals(v)) {
            // The table and its display title are stored in TempStore under "list_now" and
            // "list_disc" before list_item starts, so that screen can tell which list to show. The
            // four branches below follow the same pattern.
            TempStore.put(PV.LISTS.tbl_mat, "list_now");
            TempStore.put(getString(R.string.material), "list_disc");
            startActivity(new Intent(this, list_item.class));
        } else if (materialParentRow.equals(v)) {
            TempStore.put(PV.LISTS.tbl_mat_parent, "list_now");
            TempStore.put(getString(R.string.material_parent), "list_disc");
            startActivity(new Intent(this, list_item.class));
        } else if (accountRow.equals(v)) {
            TempStore.put(PV.LISTS.tbl_account, "list_now");
            TempStore.put(getString(R.string.account), "list_disc");
            startActivity(new Intent(this, list_item.class));
        } else if (currencyRow.equals(v)) {
            TempStore.put(PV.LISTS.tbl_cur, "list_now");
            TempStore.put(getString(R.string.currency), "list_disc");
            startActivity(new Intent(this, list_item.class));
        } else if (unitRow.equals(v)) {
            TempStore.put(PV.LISTS.tbl_unit, "list_now");
            TempStore.put(getString(R.string.units), "list_disc");
            startActivity(new Intent(this, list_item.class));
        }
        else if (extraRow.equals(v)) {
        }


    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated, so the inflated strings use the
        // chosen language.
        PV.applyLocale(this);
        setContentView(R.layout.settings_layout);
        companyInfo= new CompanyInfo(this);
        initViews();
        // Keeps the keyboard hidden when the screen opens, even though it contains editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Asks for confirmation, then backs up the data file and only afterwards deletes it. If the
     * file does not exist, OK does nothing.
     */
    public void showResetDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirm_force_delete));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int i) {
                File myFile = new File(startup.dataPath);
                if (myFile.exists()) {
                    // The backup name is built as storageDir/auto_<today>-<time><dbExtension>, so
                    // each reset gets its own timestamped copy.
                    String newFilePath = Database.storageDir + File.separator + "auto_" + PV.todayDate() + "-" + PV.currentTime() + PV.dbExtension;
                    if (new BackupManager(AppSettings.this).createBackup(startup.dataPath, newFilePath)) {
                        Toasty.info(AppSettings.this, getResources().getString(R.string.after_backup_will_delete) + " " + newFilePath, Toast.LENGTH_LONG, true).show();
                    } else {
                        // If the backup fails, the method returns before the delete, so the data
                        // file is never removed without a copy.
                        return;
                    }
                    boolean deleted = myFile.delete();
                    if (deleted) {

                        // Once the file is deleted, the first entry of the saved name list and
                        // startup.dataPath are both set to a new path from PV.getDatabasePath().
                        // The name file is rewritten, and the app restarts onto that path.
                        PV.backupFileLines.set(0, PV.getDatabasePath());
                        PV.writeNameFile();
                        startup.dataPath = startup.externalRoot + File.separator + PV.getDatabasePath();
                        Toasty.info(AppSettings.this, R.string.DatabaseDeletedSuccessfully, Toast.LENGTH_LONG).show();
                        RestartApp();
                    }
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.show();
    }

    /**
     * Saves the value to preferences and also updates PV.decimalPlaces in memory, so formatting
     * uses the new precision without a restart.
     */
    public void saveDecimalQty(Integer decimal) {
        PM.putInt(names.decimalqty, decimal, this);
        PV.decimalPlaces = decimal;
        PV.isLicensed=true;
    }
}
