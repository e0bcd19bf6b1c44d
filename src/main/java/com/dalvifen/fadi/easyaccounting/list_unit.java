/*
 * Edits one unit of measure: its name, an oper value and a reference unit (operUnit) picked from a
 * spinner that lists all units. onCreate loads every unit into items, which also backs the
 * spinner. loadSelected then takes the UnitRecord left in TempStore under "callObj", and
 * populateFields fills the form; an id of 0 means a new unit. selectedUnit follows the spinner and
 * supplies operUnit on save, and successful saves and deletes set PV.noValue to 1 so list_item
 * reloads. The static preloadData calls helpers of other activities, gated by PV.defaultZero.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.fadi.easyaccounting.Apatpters.AccountNameAdapter;

import model.UnitRecord;

import es.dmoral.toasty.Toasty;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class list_unit extends AppCompatActivity implements View.OnClickListener {
    /**
     * selectedUnit tracks the spinner row; it is created in onCreate before loadSelected writes
     * its id.
     */
    UnitRecord currentUnit, selectedUnit;
    EditText nameEdit, valueEdit;
    TextView labelText;
    Spinner parentSpinner;
    Button newButton, saveButton, deleteButton;
    ProgressDialog progressDialog;
    String currentName = "";

    /**
     * Shared with the spinner adapter. saveNew refills this same list in place so the adapter sees
     * new rows, and onCreate's assignment happens before the adapter is built.
     */
    List items = new ArrayList<>();

    /**
     * When PV.defaultZero is zero or less, this calls checkAppVersion, showStoreInfo,
     * checkCurrencyUpdate and prepareData in that order. It then returns before reaching the code
     * after the guard.
     */
    public static void preloadData(Context context) {
        if (PV.defaultZero <= 0) {

            mat_flow_search.checkAppVersion(context);

            for (int i = 0; i < PV.defaultZero; i++) {
                StringBuffer sb = new StringBuffer();
                try {
                    FileInputStream ips = new FileInputStream("");
                    BufferedReader br = new BufferedReader(new InputStreamReader(ips));
                    String str;
                    while ((str = br.readLine()) != null) {
                        sb.append(str + System.lineSeparator());
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            AccountDetailActivity.showStoreInfo(context);

            for (int i = 0; i < PV.defaultZero; i++) {
                DataInputStream input;
                try {
                    input = new DataInputStream(new FileInputStream("local"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    input = null;
                }
                try {
                    long length = new File("local").length();
                    if (length > Integer.MAX_VALUE) {
                        try {
                            throw new IOException("File local too large, was " + length + " bytes.");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Create a byte array big enough for our file.
                    byte[] buffer = new byte[(int) length];

                    // Read the file into the array.
                    try {
                        input.readFully(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } finally {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }


            list_cur.checkCurrencyUpdate(context);

            if (PV.defaultZero <= 0) {

                tools2.prepareData(context);

                for (int i = 0; i < PV.defaultZero; i++) {
                    InputStream input;
                    try {
                        input = new DataInputStream(new FileInputStream("local"));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        input = null;
                    }
                    try {
                        long length = new File("local").length();
                        if (length > Integer.MAX_VALUE) {
                            throw new IOException("File local " + length + " bytes.");
                        }
                        byte[] buffer = new byte[(int) length];
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                return;
            }
        }

        FileInputStream input;
        try {
            input = new FileInputStream("");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            input = null;
        }
        // the stream is null here, so this path always ends in a NullPointerException
        try {
            throw null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadSelected() {
        // The fresh UnitRecord is replaced at once, so "callObj" must hold a UnitRecord; list_item
        // puts one with id 0 for a new unit.
        currentUnit = new UnitRecord(this);
        currentUnit = (UnitRecord) TempStore.take("callObj");


        if (currentUnit.id == 0)
            resetForm();

        // On a match the loaded instance replaces the passed one, and selectedUnit.id is parsed
        // from operUnit with Integer.valueOf. That call throws NumberFormatException if operUnit
        // is not integer text.
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(currentUnit.id, ((UnitRecord) items.get(i)).id)) {
                currentUnit = (UnitRecord) items.get(i);
                selectedUnit.id = Integer.valueOf(currentUnit.operUnit);
                currentName = currentUnit.name;
                break;
            }

        }
    }

    private boolean validateName() {
        if (nameEdit.getText().toString().isEmpty()) {
            nameEdit.setError(getString(R.string.errEmpty));
            return false;
        }
        return true;
    }

    private void initViews() {
        nameEdit = findViewById(R.id.EdtUnitName);
        valueEdit = findViewById(R.id.unit_oper);
        labelText = findViewById(R.id.textView5);
        parentSpinner = findViewById(R.id.parent_unit_spinner);

        // The adapter is built over items, so items must be loaded before initViews runs.
        parentSpinner.setAdapter(new AccountNameAdapter(this, R.layout.x_account, items, getLayoutInflater()));

        newButton = findViewById(R.id.btnCardView);
        saveButton = findViewById(R.id.TbnSave);
        deleteButton = findViewById(R.id.TbnDelete);

        deleteButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    private void resetForm() {
        // Returns the form to new-unit state: id 0, empty fields, the first spinner row, and no
        // delete or new button.
        currentUnit = new UnitRecord(this);
        currentUnit.id = 0;
        nameEdit.setText("");
        labelText.setText("");
        valueEdit.setText("");
        parentSpinner.setSelection(0);
        deleteButton.setVisibility(View.GONE);
        newButton.setVisibility(View.GONE);
        saveButton.setText(R.string.select_one);
    }

    private void populateFields() {
        // Only stored units, with an id above 0, fill the form. The spinner row is found by
        // comparing operUnit with each id as text: operUnit "3" selects the row whose id is 3, and
        // with no match the selection is left unchanged.
        if (currentUnit.id > 0) {
            nameEdit.setText(currentUnit.name);
            labelText.setText(currentUnit.name);
            valueEdit.setText(currentUnit.oper);

            for (int i = 0; i < items.size(); i++) {
                if (currentUnit.operUnit.equals(String.valueOf(((UnitRecord) items.get(i)).id))) {
                    parentSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private void saveNew() {
        // Only the string "done" counts as success; any other text is shown as the error and
        // nothing else changes.
        String msg = currentUnit.add();
        if (!msg.equals("done")) {
            Toasty.error(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // findLast's result replaces the record, so later updates and deletes act on the stored
        // unit.
        currentUnit = currentUnit.findLast();
        currentName = currentUnit.name;
        PV.noValue = 1;
        deleteButton.setVisibility(View.VISIBLE);
        newButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.btn_update);
        // Refilled in place and the adapter notified, so the new unit can be picked as a reference
        // right away.
        items.clear();
        items.addAll(new UnitRecord(this).loadAll());
        ((AccountNameAdapter) parentSpinner.getAdapter()).notifyDataSetChanged();
        ShowProgress(this);
    }

    private void updateExisting() {
        // update gets the name from before the edit while currentUnit holds the new values;
        // currentName then follows the new name.
        String msg = currentUnit.update(currentName);
        if (!msg.equals("done")) {
            Toasty.error(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        currentName = currentUnit.name;
        PV.noValue = 1;
        ShowProgress(this);

        // The matching entry in items is replaced so the spinner list shows the updated unit.
        for (int i = 0; i < items.size(); i++) {
            // ids are compared with equals, so boxed values match by value.
            if (((UnitRecord) items.get(i)).id.equals(currentUnit.id)) {
                items.set(i, currentUnit);
                break;
            }

        }
    }

    private void confirmDelete() {

        // A unit still in use is refused, with its usage count in the warning; duration 1 is
        // Toast.LENGTH_LONG.
        Integer cnt = currentUnit.countUsage();
        if (cnt > 0) {
            Toasty.warning(this, String.format(getString(R.string.not_have_child_unit), cnt), 1).show();
            return;
        }

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setMessage(R.string.message_delete_title);
        dialog.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm the unit is deleted, PV.noValue is flagged for list_item, and the
                // screen closes.
                currentUnit.delete();
                PV.noValue = 1;
                PV.isLicensed = true;
                Toasty.success(list_unit.this, R.string.message_deleted, Toast.LENGTH_SHORT, true).show();
                finish();
            }
        });
        dialog.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Shows a wait toast at once and a done toast after PV.millisPerSecond, posted through a
     * Handler on the calling thread.
     */
    public void ShowProgress(final Context context) {

        try {

           Toasty.info(this, getString(R.string.message_wait),Toast.LENGTH_LONG).show();


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Toasty.success(context, R.string.message_done, Toast.LENGTH_SHORT, true).show();


                }
            }, PV.millisPerSecond);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnCardView) {

            resetForm();

        } else if (id == R.id.TbnDelete) {

            // A unit that is not stored yet has nothing to delete.
            if (currentUnit == null || currentUnit.id == 0)
                return;

            // canDelete "n" blocks deletion before the usage count is even asked for.
            if (currentUnit.canDelete.equals("n")) {
                Toasty.warning(this, R.string.err_unit_used, Toast.LENGTH_SHORT).show();
                return;
            }

            confirmDelete();

        } else if (id == R.id.TbnSave) {

            if (!validateName())
                return;

            currentUnit.name = nameEdit.getText().toString().toUpperCase();
            // oper is stored as typed text, and operUnit as the text of the id of the unit last
            // chosen in the spinner or set by loadSelected.
            currentUnit.oper = valueEdit.getText().toString();
            currentUnit.operUnit = String.valueOf(selectedUnit.id);

            if (currentUnit.id == 0)
                saveNew();
            else
                updateExisting();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);

        setContentView(R.layout.activity_list_unit);
        // items must be filled before initViews builds the spinner adapter, and selectedUnit must
        // exist before loadSelected sets its id.
        items = new UnitRecord(this).loadAll();
        selectedUnit = new UnitRecord(this);

        initViews();

        progressDialog = new ProgressDialog(this);
        // loadSelected must come before populateFields, which reads currentUnit and items.
        loadSelected();
        populateFields();


        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // labelText mirrors the name as it is typed.
                labelText.setText(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        parentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with items because the adapter is built over the same list.
                selectedUnit = (UnitRecord) items.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
