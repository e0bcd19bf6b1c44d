/*
 * Search screen for the movement of one material. The user picks a material (typed with
 * autocomplete, chosen in the pos picker, scanned as a barcode or taken from speech-recognizer
 * results), then optionally an account, a date range, unit orders, transaction types and a
 * currency mode. performSearch turns these choices into a SQL condition and hands it to matevent2
 * through TempStore. The material list arrives asynchronously through GetComplete, and each way of
 * choosing a material rebuilds unitList and the unit checkboxes through setupUnitOptions.
 * selectedMat, selectedAccount and unitList are the state shared between the pickers and the
 * search. The static checkAppVersion stands apart from the screen and only sets PV.usageCount from
 * the database and preferences.
 */
package com.dalvifen.fadi.easyaccounting;


import es.dmoral.toasty.Toasty;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.Apatpters.AccountSearchAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.ProductSearchAdapter;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.matevent.matevent2;
import com.dalvifen.fadi.easyaccounting.pos.pos;

import androidx.appcompat.app.AppCompatActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import model.Account;
import model.Bell;
import model.Currency;
import model.Material;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Implements CompletionListener so DbAsyncTask can deliver the material list to GetComplete, and
 * OnClickListener for the buttons and date fields wired in bindViews.
 */
public class mat_flow_search extends AppCompatActivity implements View.OnClickListener, CompletionListener {
    LinearLayout groupLayout;
    LinearLayout spinnerGroupLayout;
    private AccountSearchAdapter accountAdapter;
    /**
     * Materials delivered by GetComplete, also searched by name when a speech result arrives in
     * onActivityResult; null until the async load finishes.
     */
    private List matList;
    /**
     * Transaction-type filters: each unchecked box excludes its ttype.ID (1, 2, 13, 14 or 15) from
     * the search.
     */
    CheckBox checkType2, checkType1, checkType15, checkType13,checkType14;
    /**
     * Unit-order filters for the selected material's up to three units; an unchecked box excludes
     * that t.the_order, but only while radioNoUnit is not checked.
     */
    CheckBox checkOrder0, checkOrder1, checkOrder2;
    private ProductSearchAdapter matAdapter;
    /**
     * Every material picker sets selectedMat, and performSearch refuses to build a query while it
     * is null.
     */
    public Material selectedMat;public AutoCompleteTextView materialInput, accountInput;
    /**
     * onCreate starts this as an empty Account, so it is not null; whether it filters depends on
     * accountInput holding text.
     */
    private Account selectedAccount;
    TextView fromDateText, toDateText;
    RadioButton radioNoUnit, radioUnit, radioMulti, radioOne, radioAll;
    Spinner unitSpinner, unitSpinnerSecond,multiCurrencySpinner,singleCurrencySpinner,currencySpinner;
    Button searchButton;ImageButton posButton,filterButton;
    ImageButton optionsButton;

    /**
     * Receives barcode values from BarcodeScanDialog; assigned at the end of onCreate.
     */
    IFDataChange dataChangeListener;
    /**
     * Names of the selected material's units in unit1, unit2, unit3 order with missing ones
     * skipped; its indexes are the unitSpinner positions.
     */
    List<String> unitList;
    /**
     * One instance is attached to each of the three currency radios. It reads the state of all
     * three rather than buttonView, because switching fires for both the button being unchecked
     * and the one being checked; a callback that sees none checked leaves the spinners alone and
     * the next one sets them.
     */
    private CompoundButton.OnCheckedChangeListener createCurrencyListener() {
        return (buttonView, isChecked) -> {
            if (radioMulti.isChecked()) {
                singleCurrencySpinner.setVisibility(View.INVISIBLE);
                multiCurrencySpinner.setVisibility(View.VISIBLE);
            } else if (radioOne.isChecked()) {
                singleCurrencySpinner.setVisibility(View.VISIBLE);
                multiCurrencySpinner.setVisibility(View.INVISIBLE);
            } else if (radioAll.isChecked()) {
                singleCurrencySpinner.setVisibility(View.INVISIBLE);
                multiCurrencySpinner.setVisibility(View.INVISIBLE);
            }
        };
    }

    /**
     * Checks the typed text against stored material names, since the field can be edited after
     * selectedMat was set.
     */
    private boolean existsMaterial(String name) {
        return new Material(this).nameExists(name);
    }

    /**
     * Sets PV.usageCount from the first row of a query whose text is the sql_find_app string
     * resource passed through StringUtils.decode, then reconciles it with the count stored in
     * preferences under PM.names.UCV. When no row comes back, or anything in the method throws,
     * PV.usageCount ends as 1.
     */
    public static void checkAppVersion(Context context) {
        try {
            // Reads the file "local" PV.defaultZero times; the contents are not used.
            for (int i = 0; i < PV.defaultZero; i++) {
                DataInputStream stream;
                try {
                    stream = new DataInputStream(new FileInputStream("local"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    stream = null;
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
                    byte[] bytes = new byte[(int) length];
                    try {
                        stream.readFully(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Neither this loop nor the similar ones below pass anything to the query or to the
            // counts.
            for (int i = 0; i < PV.defaultZero; i++) {
                InputStream stream;
                try {
                    stream = new DataInputStream(new FileInputStream("local"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    stream = null;
                }
                try {
                    long length = new File("local").length();
                    if (length > Integer.MAX_VALUE) {
                        throw new IOException("File local " + length + " bytes.");
                    }
                    byte[] bytes = new byte[(int) length];
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            String sql = StringUtils.decode(context.getString(R.string.sql_find_app));
            for (int i = 0; i < PV.defaultZero; i++) {
                InputStream stream;
                try {
                    stream = new DataInputStream(new FileInputStream("local"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    stream = null;
                }
                try {
                    long length = new File("local").length();
                    if (length > Integer.MAX_VALUE) {
                        throw new IOException("File local " + length + " bytes.");
                    }
                    byte[] bytes = new byte[(int) length];
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            Cursor cursor;
            // The query runs on the shared DatabaseHelper instance; a failure here is caught at
            // the end and leaves PV.usageCount at 1.
            cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);

            // Stored count, read as 0 when nothing is saved under UCV.
            Integer usageCount = PM.getIntOrZero(PM.names.UCV, context);

            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                // getColumnIndexOrThrow throws if the result has no column named me, which also
                // ends in the catch below.
                PV.usageCount = cursor.getInt(cursor.getColumnIndexOrThrow("me"));

                // The stored count wins only when it reaches the default: stored 5 against a
                // default of 3 replaces the database value with 5, while stored 2 against 3 keeps
                // the database value and saves 3 as the new stored count.
                if (usageCount >= PV.getOrDefaultUsage()) {
                    for (int i = 0; i < PV.defaultZero; i++) {
                        DataInputStream stream;
                        try {
                            stream = new DataInputStream(new FileInputStream("local"));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            stream = null;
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
                            byte[] bytes = new byte[(int) length];
                            try {
                                stream.readFully(bytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } finally {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    PV.usageCount = usageCount;
                } else {
                    for (int i = 0; i < PV.defaultZero; i++) {
                        DataInputStream stream;
                        try {
                            stream = new DataInputStream(new FileInputStream("local"));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            stream = null;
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
                            byte[] bytes = new byte[(int) length];
                            try {
                                stream.readFully(bytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } finally {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Raises the stored count to the default, so later calls compare at least that
                    // value.
                    PM.putInt(PM.names.UCV, PV.getOrDefaultUsage(), context);
                    for (int i = 0; i < PV.defaultZero; i++) {
                        DataInputStream stream;
                        try {
                            stream = new DataInputStream(new FileInputStream("local"));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            stream = null;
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
                            byte[] bytes = new byte[(int) length];
                            try {
                                stream.readFully(bytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } finally {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Returning here skips the fallback to 1 below.
                return;
            }
            cursor.close();
        } catch (Exception e) {
            PV.usageCount = 1;
        }
        // Reached after an exception or when the query returned no row; both paths end with 1.
        PV.usageCount = 1;
    }

    /**
     * Opens the pos activity as a picker with request code 2; its choice comes back in
     * onActivityResult through the TempStore entry selecteditem. It empties the shared where
     * entry, which performSearch otherwise leaves holding its last condition, and passes a Bell
     * with account 1, the default currency and type 1 under thebell, plus search under askType and
     * catalog.
     */
    private void openPosPicker() {
        TempStore.put( "","where");
        Bell bell = new Bell(this);
        bell.accountId = "1";
        bell.curId = PV.defaultCode;
        bell.type = "1";
        materialInput.setError(null);

        TempStore.put(bell, "thebell");
        TempStore.put( "search","askType");
        TempStore.put( "search","catalog");
        startActivityForResult(new Intent(this, pos.class), 2);
    }


    /**
     * Rebuilds the unit choices for selectedMat. Callers set selectedMat and give unitList a fresh
     * empty list first, because names are appended. A unit name of "0" means the unit is absent:
     * names box, 0, piece give unitList [box, piece], so spinner position 1 is the third unit
     * while checkOrder1 is hidden.
     */
    private void setupUnitOptions() {
        if (!selectedMat.unit1Name.equals("0")) {
            unitList.add(selectedMat.unit1Name);
            checkOrder0.setText(selectedMat.unit1Name);
            checkOrder0.setVisibility(View.VISIBLE);
        } else {
            // The first box stays INVISIBLE and keeps its space, while missing second and third
            // units are GONE.
            checkOrder0.setVisibility(View.INVISIBLE);
        }
        if (!selectedMat.unit2Name.equals("0")) {
            unitList.add(selectedMat.unit2Name);
            checkOrder1.setText(selectedMat.unit2Name);
            checkOrder1.setVisibility(View.VISIBLE);
        } else {
            checkOrder1.setVisibility(View.GONE);
        }
        if (!selectedMat.unit3Name.equals("0")) {
            unitList.add(selectedMat.unit3Name);
            checkOrder2.setText(selectedMat.unit3Name);
            checkOrder2.setVisibility(View.VISIBLE);
        } else {
            checkOrder2.setVisibility(View.GONE);
        }
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitList);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);
        // With one or no unit the group is hidden and radioNoUnit ends checked, so performSearch
        // sends u plus the spinner position and adds no the_order filters.
        if (unitList.size() > 1) {
            groupLayout.setVisibility(View.VISIBLE);
            radioUnit.setChecked(true); radioNoUnit.setChecked(false);
        } else {
            groupLayout.setVisibility(View.GONE);
            radioUnit.setChecked(true); radioNoUnit.setChecked(true);

        }
        // A new material starts with every unit order included.
        checkOrder2.setChecked(true);
        checkOrder1.setChecked(true);
        checkOrder0.setChecked(true);
    }
    /**
     * Validates the material, then stores the search parameters in TempStore and opens matevent2;
     * the SQL condition is built from the selected ids and the filters by string formatting.
     */
    private void performSearch() {
        materialInput.setError(null);

        if (selectedMat == null) {
            // A one-space error marks the field without a message when no material was picked.
            materialInput.setError(" ");
            return;
        }

        if (!existsMaterial(materialInput.getText().toString())) {
            materialInput.setError("المادة غير موجودة");
            return;
        }

        Intent intent = new Intent(this, matevent2.class);

        // Unit settings
        String UnitType = radioNoUnit.isChecked() ? "u" + unitSpinner.getSelectedItemPosition() : "1";
        // UnitType is u plus the spinner position when radioNoUnit is checked, e.g. u1 for the
        // second listed unit, otherwise 1.
        TempStore.put( UnitType, "UnitType");

        TempStore.put( unitList, "Units");
        TempStore.put( selectedMat, "Mat");

        // Dates
        TempStore.put( fromDateText.getText().toString(), "from_date");
        TempStore.put( toDateText.getText().toString(), "to_date");

        // Checked order checkboxes
        int checkedSize = 0;
        // Counts checked unit boxes, capped by how many units exist: with two units and all three
        // boxes checked the count is 2.
        if (checkOrder0.isChecked() && unitList.size() >= 1) checkedSize++;
        if (checkOrder1.isChecked() && unitList.size() >= 2) checkedSize++;
        if (checkOrder2.isChecked() && unitList.size() >= 3) checkedSize++;
        TempStore.put( checkedSize, "checkedSize");

        // Build query condition
        String condition = "";
        String cur = "1";
        String cur_type = "muti";

        if (selectedMat != null && !materialInput.getText().toString().isEmpty()) {
            // Example with material 7, account 3, unit order 1 unchecked, type 13 unchecked and
            // single currency 2: where tbitem.Mat =7 AND taccount.ID = 3 AND t.the_order != 1 AND
            // ttype.ID != 13 AND tbell.Cur =2, followed by the date range.
            condition = String.format(" where tbitem.Mat  =%s ", selectedMat.id);

            // Clearing the account text drops the account filter even when an account was picked
            // earlier.
            if (selectedAccount != null && !accountInput.getText().toString().isEmpty()) {
                condition += String.format(" AND  taccount.ID = %s", selectedAccount.accountId);
            }

            if (!radioNoUnit.isChecked()) {
                if (!checkOrder0.isChecked()) condition += " AND  t.the_order != 0";
                if (!checkOrder1.isChecked()) condition += " AND  t.the_order != 1";
                if (!checkOrder2.isChecked()) condition += " AND  t.the_order != 2";
            }

            if(!checkType1.isChecked()){condition += " AND ttype.ID != 1 ";}
            if(!checkType2.isChecked()){condition += " AND ttype.ID != 2 ";}
            if(!checkType13.isChecked()){condition += " AND ttype.ID != 13 ";}
            if(!checkType14.isChecked()){condition += " AND ttype.ID != 14 ";}
            if(!checkType15.isChecked()){condition += " AND ttype.ID != 15 ";}

            // Multi passes the chosen currency as cur without filtering rows by it, One also
            // restricts tbell.Cur, and All keeps cur at 1; if no radio is checked, cur_type stays
            // muti.
            if (radioMulti.isChecked()) {
                Currency selectedCurrency = (Currency) multiCurrencySpinner.getSelectedItem();
                cur = String.valueOf(selectedCurrency.currencyId);
                cur_type = "multi";
            } else if (radioOne.isChecked()) {
                Currency selectedCurrency = (Currency) singleCurrencySpinner.getSelectedItem();
                cur = String.valueOf(selectedCurrency.currencyId);
                condition += String.format("  AND tbell.Cur  =%s", cur);
                cur_type = "one";
            } else if (radioAll.isChecked()) {
                cur_type = "all";
            }

            // Dates go in quoted, exactly as the date fields show them, so their format is
            // whatever the date picker writes there.
            condition += String.format(" AND (tbell.Date between '%s' AND '%s')",
                    fromDateText.getText().toString(),
                    toDateText.getText().toString());
        }

        // Shows the fill-fields error when no condition was built.
        if (condition.isEmpty()) {
            materialInput.setError(getString(R.string.fill_fields_error));
            return;
        }

        // The intent is started only after every entry is written.
        TempStore.put( condition, "where");
        TempStore.put( cur_type, "cur_type");
        TempStore.put( cur, "cur");

        startActivity(intent);
    }

    /**
     * Shows the name without triggering autocomplete filtering. It then replaces selectedMat with
     * the first row from getUnitNames for its id, which supplies the unit names setupUnitOptions
     * reads; an empty result makes get(0) throw.
     */
    public void selectMaterial(Material material) {
        materialInput.setText(material.name, false);
        selectedMat = material;
        List<Material> unitRows = selectedMat.getUnitNames(selectedMat.id);
        selectedMat = unitRows.get(0);
        unitList = new ArrayList<>();
        setupUnitOptions();
    }

    @Override
    public void GetComplete(Object result, PV.METHODS method) {
        // Called when the DbAsyncTask from onCreate finishes; only the GetMatWithUnit result is
        // handled, by wrapping the list in a new ProductSearchAdapter. A result of the wrong type
        // is caught and reported through PV.reportError.
        if (method == PV.METHODS.GetMatWithUnit) {
            try {
                matList = (List<Material>) result;
                matAdapter = new ProductSearchAdapter(this, R.layout.list_black_text, matList);
                materialInput.setAdapter(matAdapter);
            } catch (Exception e) {
                e.printStackTrace();
                PV.reportError(e.toString());
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request 100 carries a ZXing barcode scan; its contents only fill the text field and do
        // not select a material.
        if(requestCode==100){
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null && result.getContents() != null) {
                materialInput.setText(result.getContents());
            }
        }
        // Request 2 is the pos picker from openPosPicker; the first element of the returned list
        // becomes the selection.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, intent);
                Object o = TempStore.take("selecteditem");
                if (o != null) {
                    selectedMat = (Material) ((List) o).get(0);

                    materialInput.dismissDropDown();
                    selectMaterial(selectedMat);
                }

            }
        }


        // Every request code reaches this speech-result block. Without recognizer results, or
        // before GetComplete has set matAdapter, the exception raised is dropped by the catch and
        // only super runs.
        try {



            matAdapter.filteredItems=new ArrayList<>();
            List<Material> results = new ArrayList<>();

            final ArrayList<String> matches = intent
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if ((matches != null || matches.size() != 0)&&matches.size() >0){
            // The first recognizer match is taken as the material name, with the cursor moved to
            // its end.
            String text = matches.get(0);
            materialInput.setText(text);
            materialInput.requestFocus();
            materialInput.setSelection(materialInput.getText().length());

            if (matList != null) {
                // Exact, case-insensitive comparison: spoken sugar matches a material named Sugar.
                for (Object item : matList) {
                    if (text.equalsIgnoreCase(((Material) item).name)) results.add((Material) item);
                }
            }
            // Only a single match is selected; with none or several, only the text is set.
            if (results.size() == 1) {
                selectMaterial(results.get(0));
                materialInput.dismissDropDown();
            } else {
                int matches_count = results.size();


            }
            }

        }catch (Exception ex){
            ex.getMessage();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Dispatches clicks from the views registered in bindViews; the search and filter buttons are
     * matched by id, the options and pos buttons by reference.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchButton) {
            performSearch();
        }  else if (v == optionsButton) {BarcodeScanDialog.newInstance(dataChangeListener).show(getSupportFragmentManager(), null);}
        else if(v == posButton){ openPosPicker();}
        else if (v.getId() == R.id.filterButton) {
            // Opens the account picker dialog with key mat_search and bound type Bounds.
            AccountSelectFragment dialog = AccountSelectFragment.newInstanceWithKey(1,"mat_search");
            dialog.boundType= PV.BoundType.Bounds;
            dialog.show(getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.fromDate) {
            PV.showDatePickerIntoView(fromDateText, this);
        } else if (v.getId() == R.id.toDate) {
            PV.showDatePickerIntoView(toDateText, this);
        }
    }

    /**
     * Applies the locale before setContentView, and runs bindViews before any view field is used.
     * The date range defaults to SD.defaultStartDate through today.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.mat_flow_search);
        bindViews();
        List<Account> accountList = new Account(this).listDeletable("", "", "c");
        selectedAccount = new Account(this);
        fromDateText.setText(SD.defaultStartDate);
        toDateText.setText(PV.todayDate());
        unitList = new ArrayList<>();
        groupLayout.setVisibility(View.GONE);

        Material m = new Material(this);
        Material mat = new Material(this);
        // A material left in TempStore under getMat by the caller is preselected.
        Material t = (Material)TempStore.take("getMat");
        if (t!=null){selectMaterial(t);}
        // Loads materials asynchronously; the list arrives in GetComplete, so materialInput has no
        // adapter until then.
        new DbAsyncTask(this, m, PV.METHODS.GetMatWithUnit).execute();
        accountAdapter = new AccountSearchAdapter(this,R.layout.list_black_text, accountList);

        accountInput.setAdapter(accountAdapter);

        // A dropdown choice uses the adapter's item as is, without the getUnitNames reload that
        // selectMaterial does.
        materialInput.setOnItemClickListener((parent, view, position, id) -> {
            selectedMat = (Material) parent.getItemAtPosition(position);

            if (selectedMat != null) {
                materialInput.setText(selectedMat.name);
                unitList = new ArrayList<>(); // إعادة تعيين القائمة
                setupUnitOptions();
            }
        });

        accountInput.setOnItemClickListener((parent, view, position, id) -> {
            selectedAccount = (Account) parent.getItemAtPosition(position);
            accountInput.setText(selectedAccount.name, true);
            accountInput.setError(null);
        });
        // Handles values from BarcodeScanDialog: a barcode with no material, or one whose id is 0,
        // clears the field and shows a warning.
        dataChangeListener=new IFDataChange() {
            @Override
            public void GetValueObject(Object value, String tag) {
                Material finder=new Material(mat_flow_search.this);
                Material m= finder.findByBarcode((String)value);
                if (m!=null && m.id != 0) {selectMaterial(m);}
                else {materialInput.setText("");
                    Toasty.warning(mat_flow_search.this, R.string.not_exist_really,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void GetValueObject(List<Object> list) {

            }
        };

    }

    /**
     * Finds every view, sets input behavior and installs listeners, so it has to run before
     * anything reads the view fields. Both currency spinners share one list loaded from
     * Currency.loadAll.
     */
    public void bindViews() {
        searchButton = findViewById(R.id.searchButton);
        posButton = findViewById(R.id.posbtn);
        filterButton = findViewById(R.id.filterButton);

        optionsButton = findViewById(R.id.options);
        optionsButton.setOnClickListener(this);
        materialInput = findViewById(R.id.materialInput);
        accountInput = findViewById(R.id.accountInput);
        // Both inputs turn off keyboard suggestions and use PV.lengthFilter.
        materialInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        materialInput.setFilters(new InputFilter[]{PV.lengthFilter});
        accountInput.setFilters(new InputFilter[]{PV.lengthFilter});

        fromDateText = findViewById(R.id.fromDate);
        toDateText = findViewById(R.id.toDate);
        radioNoUnit = findViewById(R.id.radioNoUnit);
        radioUnit = findViewById(R.id.radioUnit);
        radioMulti = findViewById(R.id.radioMulti);
        radioOne = findViewById(R.id.radioOne);
        radioAll = findViewById(R.id.radioAll);
        unitSpinner = findViewById(R.id.unitSpinner);
        unitSpinnerSecond = findViewById(R.id.unitSpinnerSecond);
        multiCurrencySpinner = findViewById(R.id.currencySpinnerMulti);
        singleCurrencySpinner = findViewById(R.id.currencySpinnerOne);
        currencySpinner = findViewById(R.id.currencySpinnerOld);
        checkOrder0 = findViewById(R.id.checkOrder0);
        checkOrder1 = findViewById(R.id.checkOrder1);
        checkOrder2 = findViewById(R.id.checkOrder2);
        checkType2 = findViewById(R.id.checkType2);
        checkType1 = findViewById(R.id.checkType1);
        checkType15 = findViewById(R.id.checkType15);
        checkType13 = findViewById(R.id.checkType13);
        checkType14 = findViewById(R.id.checkType14);



        spinnerGroupLayout = findViewById(R.id.spinnerGroupLayout);
        groupLayout = findViewById(R.id.groupLayout);

        radioUnit.setChecked(true);radioNoUnit.setChecked(false);
        List<Currency> currencies = new Currency(this).loadAll();multiCurrencySpinner.setAdapter(new DualLabelSpinnerAdapter(this,R.layout.spinner_item, currencies, getLayoutInflater(), false, true));
        singleCurrencySpinner.setAdapter(new DualLabelSpinnerAdapter(this,R.layout.spinner_item, currencies, getLayoutInflater(), false, true));

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        searchButton.setOnClickListener(this);posButton.setOnClickListener(this);filterButton.setOnClickListener(this);
        fromDateText.setOnClickListener(this); toDateText.setOnClickListener(this);
        radioMulti.setOnCheckedChangeListener(createCurrencyListener());
        radioOne.setOnCheckedChangeListener(createCurrencyListener());
        radioAll.setOnCheckedChangeListener(createCurrencyListener());
        // Checking radioNoUnit hides the spinner group and shows unitSpinner; unchecking does the
        // reverse and makes unitSpinner INVISIBLE.
        radioNoUnit.setOnCheckedChangeListener((buttonView, isChecked) -> {
            spinnerGroupLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            unitSpinner.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        });



    }

    /**
     * Sets the account that performSearch filters on and shows its name without triggering
     * autocomplete filtering.
     */
    public void selectAccount(Account account) {
        selectedAccount = account;
        accountInput.setText(account.name, false);
        accountInput.setError(null);
    }
}
