/*
 * Creates, edits and deletes one material that can carry up to three sale units, each with its own
 * unit, barcode, price, second price field and currency. onCreate checks the edit permission,
 * loads the unit, currency and group lists, reads the material id and caller data from TempStore,
 * then either loads and binds the stored material or resets to a blank one. Clicks go through
 * onClick to save, delete, calculator, price-derivation, image, scan and barcode-design actions.
 * Saving copies the views into the shared material field before the insert or update. Results from
 * the image picker, file picker, crop and barcode scanner all arrive in onActivityResult, where
 * barcodeTarget picks the barcode field that receives a scan.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.dalvifen.fadi.easyaccounting.Apatpters.AccountNameAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DropDownAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.OnBellItemSelected;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator;
import com.dalvifen.fadi.easyaccounting.pdfreports.barcode.ui.BarcodeDesignActivity;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.yalantis.ucrop.UCrop;

import barcodereport.BarcodeReportData;
import filepicker.FilePicker;
import imagepicker2.ImagePicker;
import pickedfile.PickedFile;
import slider.ImageSliderAdapter;
import model.Currency;
import model.Material;
import model.MaterialGroup;
import model.MaterialThumbStore;
import model.UnitRecord;
import es.dmoral.toasty.Toasty;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own click listener for every button wired in ini, so onClick tells views
 * apart by id or by reference.
 */
public class mat_detail_3 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Working copy that views are bound from and filled into; it is replaced on load and after a
     * successful insert. An id of 0 marks an unsaved material, and the image and barcode actions
     * also refuse a null or negative id.
     */
    public Material material;

    EditText nameInput, nameEngInput, countAskInput, prop2Input, printNameInput, barcode1Input, unit1PriceInput, barcode2Input, unit2PriceInput, barcode3Input, unit3PriceInput, prop3Input, prop4Input, prop5Input, noteInput, factor2Input, factor3Input;
    CheckBox prop2Check, unit2Check, unit3Check, showPosCheck;
    Spinner currencySpinner1, currencySpinner2, currencySpinner3, unitSpinner1, unitSpinner2, unitSpinner3, groupSpinner;
    Button newButton, saveButton, deleteButton;
    RadioButton radioTypeS, radioTypeP;
    ImageView calc1Button, calc2Button, calc3Button, calc4Button, calc5Button, calc6Button, materialImage;
    ImageButton scanButton1, scanButton2, scanButton3;

    //region init

    LinearLayout unit2Layout, unit3Layout, sliderLayout;
    TextView searchButton, unit2CalcButton, unit3CalcButton, barcodeButton1, barcodeButton2, barcodeButton3;
    TextView unitLabel2, unitLabel3, unitLabel1, unitLabel2Copy, clearImageButton;
    SliderView imageSlider;

    /**
     * Set to the material name after each successful insert or update.
     */
    private String savedName = "";
    /**
     * Reset to false at the start of every fill and read by saveMaterial right after the fill
     * returns.
     */
    private boolean fillFailed = false;
    /**
     * Shared by all three unit spinner adapters; the unit listeners index it by spinner position,
     * which assumes the adapters show it in list order.
     */
    List unitRecords = new ArrayList<UnitRecord>();
    /**
     * Loaded in onCreate; a null or empty list ends the activity before any spinner is set up.
     */
    private List currencies = new ArrayList<Currency>();
    /**
     * Source for the group spinner; bindMaterialToViews matches entries by parentId.
     */
    private List groups = new ArrayList<MaterialGroup>();
    /**
     * When present, a successful update hands the edited bell item back through it and closes the
     * activity.
     */
    private OnBellItemSelected bellItemListener;
    /**
     * Never null after onCreate; "From_Unit" and "From_Mat" change the layout, and "From_List" or
     * an empty value keeps the screen open after an update.
     */
    private String fromScreen = "";
    private LinearLayout matPanel;
    private LinearLayout bellPanel;
    /**
     * Bottom navigation clicks are routed to onBellMenuItem.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navListener = this::onBellMenuItem;
    /**
     * Read in onCreate; when true, resetMaterial writes taxDefault into prop2.
     */
    private boolean taxEnabled = false;
    /**
     * 0 means no scan is pending; the scan buttons set 1 to 3, and onActivityResult resets it to 0
     * once a scan with contents is applied.
     */
    private int barcodeTarget = 0;
    /**
     * Read in onCreate from the TaxValue preference, with 15 passed as the default when it is
     * unset.
     */
    private Integer taxDefault = 0;


    //endregion

    private void selectCurrencies() {
        if (material.unit1PriceCur != null) {
            for (int i = 0; i < currencies.size(); i++) {
                Currency currency = (Currency) currencies.get(i);
                if (material.unit1PriceCur.equals(String.valueOf(currency.currencyId))) {
                    currencySpinner1.setSelection(i);
                    break;
                }
            }
        }
        if (material.unit2PriceCur != null) {
            for (int i = 0; i < currencies.size(); i++) {
                Currency currency = (Currency) currencies.get(i);
                if (material.unit2PriceCur.equals(String.valueOf(currency.currencyId))) {
                    currencySpinner2.setSelection(i);
                    break;
                }
            }
        }
        // The if has no braces, but it still governs the whole for loop below it.
        if (material.unit3PriceCur != null)
            for (int i = 0; i < currencies.size(); i++) {
                Currency currency = (Currency) currencies.get(i);
                if (material.unit3PriceCur.equals(String.valueOf(currency.currencyId))) {
                    currencySpinner3.setSelection(i);
                    break;
                }
            }
    }

    /**
     * A result code that is not negative and not 1 counts as success; for example 0 or 2 succeeds,
     * while 1 or -1 shows the toast and changes nothing else. The result toast is shown in every
     * case.
     */
    private void insertNewMaterial() {
        ServerMessage result = material.insertMaterial();
        Toasty.normal(this, result.localizedText, Toast.LENGTH_SHORT).show();

        if (result.code >= 0 && result.code != 1) {

            ShowProgress(this);
            savedName = material.name;

            // The refreshed object replaces the field, so later reads in saveMaterial, such as
            // PV.emptyCount, see the stored copy.
            material = material.refresh();

            PV.noValue = 1;

            // The delete, new and search buttons that bindMaterialToViews hides for an unsaved
            // material come back once it is stored.
            deleteButton.setVisibility(View.VISIBLE);
            newButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            saveButton.setText(R.string.save_changes);
            // The slider works on a stored material, so it is only set up after a successful
            // insert.
            setupSlider();
        }
    }

    /**
     * Runs validation, copies the inputs, sets PV state, then inserts when the id is 0 and updates
     * otherwise.
     */
    private void saveMaterial() {
        if (!validateInput()) return;
        // Inputs are copied into the material before PV state is set and the insert or update
        // runs. A failed copy stops the save.
        fillMaterialFromInputs();
        if (fillFailed) return;

        // These PV values are written before the server call, so they are set even when the call
        // fails.
        PV.noValue = 1;
        PV.isSaleMode = true;
        if (material.id == 0) {
            insertNewMaterial();
        } else {
            updateExistingMaterial();
        }

        // Runs after either branch, whether or not the insert or update succeeded.
        PV.emptyCount = material.id;
    }

    /**
     * Each spinner gets its own adapter instance, while the three unit spinners share unitRecords
     * and the three currency spinners share currencies. This must run before setupUnitListeners,
     * which reads the current selections.
     */
    private void setupAdapters() {
        unitSpinner1.setAdapter(new AccountNameAdapter(this, R.layout.spinner_item, unitRecords, getLayoutInflater()));
        unitSpinner2.setAdapter(new AccountNameAdapter(this, R.layout.spinner_item, unitRecords, getLayoutInflater()));
        unitSpinner3.setAdapter(new AccountNameAdapter(this, R.layout.spinner_item, unitRecords, getLayoutInflater()));

        currencySpinner1.setAdapter(new DualLabelSpinnerAdapter(this, R.layout.spinner_item, currencies, getLayoutInflater(), Boolean.FALSE, Boolean.TRUE));
        currencySpinner2.setAdapter(new DualLabelSpinnerAdapter(this, R.layout.spinner_item, currencies, getLayoutInflater(), Boolean.FALSE, Boolean.TRUE));
        currencySpinner3.setAdapter(new DualLabelSpinnerAdapter(this, R.layout.spinner_item, currencies, getLayoutInflater(), Boolean.FALSE, Boolean.TRUE));
        groupSpinner.setAdapter(new DropDownAdapter(this, R.layout.spinner_item, groups, getLayoutInflater()));

    }

    private void setupUnitListeners() {

        // Needs the adapters set and at least one unit record, because the name of the current
        // selection is read directly.
        unitLabel1.setText(((UnitRecord) unitSpinner1.getSelectedItem()).name);
        // The copy label starts with unit 1's name, but the unit 2 listener overwrites it whenever
        // unitSpinner2 selects.
        unitLabel2Copy.setText(((UnitRecord) unitSpinner1.getSelectedItem()).name);

        // Unit 1 changes update only unitLabel1; the copy label follows unit 2 instead.
        unitSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                unitLabel1.setText(((UnitRecord) unitRecords.get(position)).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Keeps the unit 2 label and its copy label in step.
        unitSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                unitLabel2.setText(((UnitRecord) unitRecords.get(position)).name);
                unitLabel2Copy.setText(unitLabel2.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Unit 3 changes update only unitLabel3.
        unitSpinner3.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parentView, android.view.View selectedItemView, int position, long id) {
                unitLabel3.setText(((UnitRecord) unitRecords.get(position)).name);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parentView) {

            }
        });

    }

    /**
     * Uses the same success test as insertNewMaterial. On success, a caller's bell listener gets
     * the updated item, and the activity closes for any caller screen other than "From_List".
     */
    private void updateExistingMaterial() {
        ServerMessage result = material.updateMaterial();
        Toasty.normal(this, result.localizedText, Toast.LENGTH_SHORT).show();

        if (result.code >= 0 && result.code != 1) {

            ShowProgress(this);
            savedName = material.name;

            // Read whether or not a listener exists, because the end of the method also uses it.
            Integer pos = (Integer) TempStore.take("Position");

            if (bellItemListener != null) {

                BellItem item = (BellItem) TempStore.take("BellItem");

                // The bell item read from TempStore gets the material's new name before it is
                // handed back.
                item.matName = material.name;

                PV.isSaleMode = true;

                PV.noValue = -1;

                // finish() does not return, so the checks below still run after this branch.
                bellItemListener.onItemSelected(item, pos, Boolean.FALSE);

                finish();
            }

            // Only an empty fromScreen or "From_List" keeps the screen open here.
            if (!fromScreen.equals("From_List") && !fromScreen.isEmpty())
                finish();


            // A stored position replaces whatever PV.noValue holds, including the -1 set in the
            // listener branch.
            if (pos != null) {
                PV.noValue = pos;
            }
        }
    }

    /**
     * Only the positive button deletes; the negative button just dismisses the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirmation);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                performDelete();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Saves first, so the material holds the current inputs when validation passes. Because
     * saveMaterial returns nothing, the design screen opens even when the save stops early. The
     * company name comes from CompanyInfo settings, and the data is passed under the key
     * "barcodeReportData".
     */
    private void openBarcodeDesign(String barcode, String price, String unitName) {
        saveMaterial();
        CompanyInfo companyInfo = new CompanyInfo(this);
        String company = companyInfo.loadSettings().companyName;
        BarcodeReportData data = new BarcodeReportData(
                material.name,
                company,
                unitName,
                barcode,
                price
        );
        TempStore.put(data, "barcodeReportData");
        Intent preview = new Intent(this, BarcodeDesignActivity.class);
        startActivity(preview);
    }

    /**
     * Unit 2 price becomes unit 1 price times factor2 when both are numbers and neither is the
     * literal text "0". For example, a price of 2.5 and a factor of 12 give 30, formatted by
     * PV.formatMoney. The "0" test is on the text, so "0.0" is not rejected.
     */
    private void calcUnit2Prices() {
        if (PV.isDouble(unit1PriceInput.getText().toString())
                && !unit1PriceInput.getText().toString().equals("0")) {
            if (PV.isDouble(factor2Input.getText().toString()) && !factor2Input.getText().toString().equals("0")) {
                if (PV.isDouble(unit1PriceInput.getText().toString()) && PV.isDouble(factor2Input.getText().toString())) {
                    double res2 = PV.parseDoubleSafe(unit1PriceInput.getText().toString()) * PV.parseDoubleSafe(factor2Input.getText().toString());
                    unit2PriceInput.setText(PV.formatMoney(res2));
                }
            } else
                Toasty.normal(this, R.string.theFirstFactorOfSecondUnit, Toast.LENGTH_SHORT).show();
        } else
            Toasty.normal(this, R.string.theFirstUnitPrice, Toast.LENGTH_SHORT).show();

        // This part runs whatever the first part did, computing prop4 from prop3 times factor2;
        // here a zero factor is accepted and gives 0.
        if (!PV.isDouble(prop3Input.getText().toString()))
            Toasty.normal(this, R.string.thePreviousAssessmentIsIncorrectForTheFirstSecondCompany, Toast.LENGTH_SHORT).show();
        else if (!PV.isDouble(factor2Input.getText().toString()))
            Toasty.normal(this, R.string.theFirstFactorOfTheSecondUnit, Toast.LENGTH_SHORT).show();
        else if (PV.isDouble(prop3Input.getText().toString()) && PV.isDouble(factor2Input.getText().toString())) {
            double res = PV.parseDoubleSafe(prop3Input.getText().toString()) * PV.parseDoubleSafe(factor2Input.getText().toString());
            prop4Input.setText(PV.formatMoney(res));
        }

    }

    /**
     * Chains from unit 2 rather than unit 1: unit 3 price is unit 2 price times factor3, so a unit
     * 2 price of 30 and a factor3 of 10 give 300. Running the unit 2 calculation first fills the
     * values used here.
     */
    private void calcUnit3Prices() {
        if (PV.isDouble(unit2PriceInput.getText().toString())
                && !unit2PriceInput.getText().toString().equals("0")) {
            if (PV.isDouble(factor3Input.getText().toString()) && !factor3Input.getText().toString().equals("0")) {
                if (PV.isDouble(unit2PriceInput.getText().toString()) && PV.isDouble(factor3Input.getText().toString())) {
                    double res = PV.parseDoubleSafe(unit2PriceInput.getText().toString()) * PV.parseDoubleSafe(factor3Input.getText().toString());
                    unit3PriceInput.setText(PV.formatMoney(res));
                }
            } else
                Toasty.normal(this, R.string.secondFactorInTheThirdUnit, Toast.LENGTH_SHORT).show();
        } else
            Toasty.normal(this, R.string.theSecondPrice, Toast.LENGTH_SHORT).show();

        // Unlike calcUnit2Prices, this part also rejects a literal "0" in prop4 or factor3.
        if (PV.isDouble(prop4Input.getText().toString()) && !prop4Input.getText().toString().equals("0")) {
            if (PV.isDouble(factor3Input.getText().toString()) && !factor3Input.getText().toString().equals("0")) {
                if (PV.isDouble(prop4Input.getText().toString()) && PV.isDouble(factor3Input.getText().toString())) {
                    double res = PV.parseDoubleSafe(prop4Input.getText().toString()) * PV.parseDoubleSafe(factor3Input.getText().toString());
                    prop5Input.setText(PV.formatMoney(res));
                }
            } else
                Toasty.normal(this, R.string.thirdUnitFactorForPreviousAssessment, Toast.LENGTH_SHORT).show();
        } else
            Toasty.normal(this, R.string.secondPreviousAssessment, Toast.LENGTH_SHORT).show();
    }

    /**
     * Validation runs before anything else. An empty barcode is replaced by
     * material.generateBarcode for that unit and written into both the field and the material. A
     * unitIndex outside 1 to 3 matches neither switch.
     */
    private void handleBarcode(int unitIndex, String barcode, boolean showPreview) {
        if (!validateBarcode(unitIndex, barcode)) return;
        if (barcode.isEmpty()) {
            barcode = material.generateBarcode(unitIndex);
            switch (unitIndex) {
                case 1:
                    barcode1Input.setText(barcode);
                    material.barcode1 = barcode;
                    break;
                case 2:
                    barcode2Input.setText(barcode);
                    material.barcode2 = barcode;
                    break;
                case 3:
                    barcode3Input.setText(barcode);
                    material.barcode3 = barcode;
                    break;
            }
        }

        // Each preview passes that unit's price text and selected unit name, and openBarcodeDesign
        // saves the material again before opening.
        if (showPreview) {
            switch (unitIndex) {
                case 1:
                    openBarcodeDesign(barcode, unit1PriceInput.getText().toString(), getSelectedUnitName(unitSpinner1));
                    break;
                case 2:
                    openBarcodeDesign(barcode, unit2PriceInput.getText().toString(), getSelectedUnitName(unitSpinner2));
                    break;
                case 3:
                    openBarcodeDesign(barcode, unit3PriceInput.getText().toString(), getSelectedUnitName(unitSpinner3));
                    break;
            }
        }

    }

    /**
     * The dialog writes its result straight into the target field through setText; the two true
     * flags are passed as they are.
     */
    private void showCalculator(EditText target) {
        DialogCalculator.Companion.newInstance(true, true, target::setText)
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Reads the stored thumbnail bytes by material id and decodes them. Missing bytes, an
     * undecodable image or any exception leaves the current image in place.
     */
    private void loadImage() {

        try {
            if (material == null) return;
            if (material.id == null) return;
            MaterialThumbStore st = new MaterialThumbStore(this);
            byte[] b = st.getThumb(material.id);
            if (b != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                if (bmp != null) {
                    materialImage.setImageBitmap(bmp);
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns "" when nothing is selected or the selection is not a UnitRecord.
     */
    private String getSelectedUnitName(Spinner spinner) {
        Object selected = spinner.getSelectedItem();
        if (selected instanceof UnitRecord) {
            return ((UnitRecord) selected).name;
        }
        return "";
    }

    /**
     * Shows the slider area and builds a fresh adapter for the current material on every call.
     */
    private void setupSlider() {
        sliderLayout.setVisibility(View.VISIBLE);
        imageSlider = findViewById(R.id.imageSlider);
        ImageSliderAdapter adapter = new ImageSliderAdapter(this, material, true, true, new IFDataChange() {
            @Override
            public void GetValueObject(Object obj, String preTag) {
                // Only a Boolean true from the adapter rebuilds the slider; any other value is
                // ignored.
                if (obj.equals(true))
                    setupSlider();
            }

            @Override
            public void GetValueObject(List<Object> obj) {
            }
        });
        imageSlider.setSliderAdapter(adapter);
        imageSlider.setIndicatorAnimation(IndicatorAnimations.WORM);
        imageSlider.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
        imageSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);

    }

    /**
     * Digits are converted before every check. A non-empty value shorter than 6 characters, such
     * as "12345", is rejected, while an empty value passes so that handleBarcode can generate one.
     * Each failure shows a toast and returns false.
     */
    private boolean validateBarcode(int unitIndex, String value) {
        value = PV.arabicDigitsToLatin(value);
        if (value.length() < 6 && !value.isEmpty()) {
            Toasty.normal(this, R.string.realBarcodeLength, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The material must be stored with an id of at least 1 before its barcodes are checked or
        // generated.
        if (material.id == null) {
            Toasty.normal(this, R.string.pleaseSaveTheMaterialFirst, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (material.id < 1) {
            Toasty.normal(this, R.string.pleaseSaveTheMaterialFirst, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Uses the converted value, so Arabic-Indic digits are compared as Latin digits.
        if (material.isBarcodeTaken(value, unitIndex)) {
            Toasty.normal(this, R.string.theBarcodeIsTakenInAnotherMaterial, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Without the BellPriceChange permission, the bell item hides the material panel and shows
     * nothing in its place. Unknown ids return false, which tells BottomNavigationView not to
     * select the item.
     */
    private boolean onBellMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.act_bell:
                matPanel.setVisibility(View.GONE);
                if (RolePermissions.requireAllowed(RoleNames.BellPriceChange))
                    bellPanel.setVisibility(View.VISIBLE);
                return true;
            case R.id.act_mat:
                matPanel.setVisibility(View.VISIBLE);
                bellPanel.setVisibility(View.GONE);
                return true;
            case R.id.act_dash:
                Toast.makeText(this, "dash", Toast.LENGTH_SHORT).show();
                return true;
        }
        return false;
    }

    /**
     * Requires a material whose id is not 0, then passes it under the key "getMat" to
     * mat_flow_search.
     */
    private void openMatFlow() {
        if (material == null || material.id == 0) {
            Toasty.normal(this, R.string.pleaseSaveTheMaterialFirst, Toast.LENGTH_SHORT).show();
            return;
        }
        TempStore.put(material, "getMat");
        startActivity(new Intent(this, mat_flow_search.class));
    }

    /**
     * An empty English name is allowed, but a single character is rejected with an error on the
     * field. The name is required, and the unit check runs last.
     */
    private boolean validateInput() {
        if (!nameEngInput.getText().toString().isEmpty()) {
            if (nameEngInput.getText().toString().length() < 2) {
                String msg = getString(R.string.nameLengthenTooLong);
                Toasty.info(this, msg, Toast.LENGTH_SHORT).show();
                nameEngInput.setError(msg);
                return false;
            }
        }
        if (nameInput.getText().toString().isEmpty()) {
            nameInput.setError(getString(R.string.please_enter_the_material_name));
            return false;
        }
        return !hasDuplicateUnits();
    }

    /**
     * Binds every view and registers this activity as the click listener. It must run before
     * setupAdapters and setupUnitListeners, which use these views. The slider area starts hidden
     * until setupSlider shows it.
     */
    private void ini() {
        matPanel = findViewById(R.id.matPanel);
        bellPanel = findViewById(R.id.bellPanel);
        groupSpinner = findViewById(R.id.groupSpinner);
        nameInput = findViewById(R.id.nameInput);
        printNameInput = findViewById(R.id.printNameInput);
        nameEngInput = findViewById(R.id.nameEngInput);
        countAskInput = findViewById(R.id.countAskInput);
        noteInput = findViewById(R.id.noteInput);
        prop2Input = findViewById(R.id.prop2Input);
        prop2Check = findViewById(R.id.prop2Check);
        radioTypeS = findViewById(R.id.radioTypeS);
        radioTypeP = findViewById(R.id.radioTypeP);
        showPosCheck = findViewById(R.id.showPosCheck);
        newButton = findViewById(R.id.newButton);
        saveButton = findViewById(R.id.saveButton);
        deleteButton = findViewById(R.id.deleteButton);
        newButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        unit2Check = findViewById(R.id.unit2Check);
        unit3Check = findViewById(R.id.unit3Check);
        unitSpinner1 = findViewById(R.id.unitSpinner1);
        unitSpinner2 = findViewById(R.id.unitSpinner2);
        unitSpinner3 = findViewById(R.id.unitSpinner3);
        currencySpinner1 = findViewById(R.id.currencySpinner1);
        currencySpinner2 = findViewById(R.id.currencySpinner2);
        currencySpinner3 = findViewById(R.id.currencySpinner3);
        unit2Layout = findViewById(R.id.unit2Layout);
        unit3Layout = findViewById(R.id.unit3Layout);
        barcode1Input = findViewById(R.id.barcode1Input);
        materialImage = findViewById(R.id.materialImage);
        clearImageButton = findViewById(R.id.clearImageButton);
        searchButton = findViewById(R.id.searchButton);
        barcode2Input = findViewById(R.id.barcode2Input);
        barcode3Input = findViewById(R.id.barcode3Input);
        unit1PriceInput = findViewById(R.id.unit1PriceInput);
        unit2PriceInput = findViewById(R.id.unit2PriceInput);
        unit3PriceInput = findViewById(R.id.unit3PriceInput);
        unit3CalcButton = findViewById(R.id.unit3CalcButton);
        unit2CalcButton = findViewById(R.id.unit2CalcButton);
        prop3Input = findViewById(R.id.prop3Input);
        prop4Input = findViewById(R.id.prop4Input);
        prop5Input = findViewById(R.id.prop5Input);
        scanButton1 = findViewById(R.id.scanButton1);
        scanButton2 = findViewById(R.id.scanButton2);
        scanButton3 = findViewById(R.id.scanButton3);
        sliderLayout = findViewById(R.id.sliderLayout);
        sliderLayout.setVisibility(View.GONE);

        scanButton1.setOnClickListener(this);
        scanButton2.setOnClickListener(this);
        scanButton3.setOnClickListener(this);
        materialImage.setOnClickListener(this);
        clearImageButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        unit2CalcButton.setOnClickListener(this);
        unit3CalcButton.setOnClickListener(this);
        unitLabel1 = findViewById(R.id.unitLabel1);
        unitLabel2Copy = findViewById(R.id.unitLabel2Copy);
        unitLabel2 = findViewById(R.id.unitLabel2);
        unitLabel3 = findViewById(R.id.unitLabel3);
        factor2Input = findViewById(R.id.factor2Input);
        factor3Input = findViewById(R.id.factor3Input);
        calc1Button = findViewById(R.id.calc1Button);
        calc2Button = findViewById(R.id.calc2Button);
        calc3Button = findViewById(R.id.calc3Button);
        calc4Button = findViewById(R.id.calc4Button);
        calc5Button = findViewById(R.id.calc5Button);
        calc6Button = findViewById(R.id.calc6Button);
        calc1Button.setOnClickListener(this);
        calc2Button.setOnClickListener(this);
        calc3Button.setOnClickListener(this);
        calc4Button.setOnClickListener(this);
        calc5Button.setOnClickListener(this);
        calc6Button.setOnClickListener(this);
        prop2Check.setOnClickListener(this);


        // The preference defaults to true, so the calculator buttons stay visible unless it is
        // turned off.
        if (!PM.getBooleanWithDefault(PM.names.btnShowCalc, this, Boolean.TRUE)) {
            calc1Button.setVisibility(View.GONE);
            calc2Button.setVisibility(View.GONE);
            calc3Button.setVisibility(View.GONE);
            calc4Button.setVisibility(View.GONE);
            calc5Button.setVisibility(View.GONE);
            calc6Button.setVisibility(View.GONE);
        }

        barcodeButton1 = findViewById(R.id.barcodeButton1);
        barcodeButton2 = findViewById(R.id.barcodeButton2);
        barcodeButton3 = findViewById(R.id.barcodeButton3);
        barcodeButton1.setOnClickListener(this);
        barcodeButton2.setOnClickListener(this);
        barcodeButton3.setOnClickListener(this);
    }

    /**
     * Unit 1 always counts, while units 2 and 3 count only when their box is checked. HashSet.add
     * returns false on a repeat. For example, ids 4, 7 (unchecked) and 4 (checked) give the list
     * [4, 4], which reports a duplicate.
     */
    private boolean hasDuplicateUnits() {
        List<Integer> ids = new ArrayList<>();
        ids.add(((UnitRecord) unitSpinner1.getSelectedItem()).id);
        if (unit2Check.isChecked()) ids.add(((UnitRecord) unitSpinner2.getSelectedItem()).id);
        if (unit3Check.isChecked()) ids.add(((UnitRecord) unitSpinner3.getSelectedItem()).id);

        ArrayList<Integer> duplicates = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();

        for (Integer id : ids) {
            if (!seen.add(id)) {
                duplicates.add(id);
            }
        }

        if (duplicates.size() > 0) {
            Toasty.normal(this, R.string.twoUnitsCannotBeIdentical, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Unlike insert and update, only code 0 counts as success here; any other code closes nothing
     * and shows no message.
     */
    private void performDelete() {
        if (material != null && material.id != null) {
            ServerMessage sm = material.deleteMaterial();
            if (sm.code == 0) {
                Toasty.info(this, R.string.deletedSuccessfully, Toast.LENGTH_SHORT, true).show();
                PV.noValue = 1;
                PV.isSaleMode = true;
                PV.isLicensed = true;
                finish();
            }
        }
    }

    /**
     * Empty price and prop fields become "0". An enabled unit with an empty factor gets "1", while
     * a disabled unit gets factor "0", unit id 0 and currency PV.defaultCode but keeps its
     * barcode, price and prop text. A null material leaves everything unchanged.
     */
    public void fillMaterialFromInputs() {
        fillFailed = false;
        try {
            if (material != null) {
                material.name = nameInput.getText().toString();
                material.nameEng = nameEngInput.getText().toString();

                material.printName = printNameInput.getText().toString();
                // Anything other than the P radio being checked is stored as "s".
                material.type = radioTypeP.isChecked() ? "p" : "s";
                material.countAsk = countAskInput.getText().toString().isEmpty() ? "0" : countAskInput.getText().toString();
                material.showPos = showPosCheck.isChecked() ? "y" : "n";
                material.note = noteInput.getText().toString();
                // The selected group's parentId is stored as text.
                material.parentId = String.valueOf(((MaterialGroup) groupSpinner.getSelectedItem()).parentId);

                // Barcodes have their digits converted to Latin and trailing whitespace removed
                // before being stored.
                material.barcode1 = PV.trimTrailingWhitespace(PV.arabicDigitsToLatin(barcode1Input.getText().toString()));
                material.unit1Price = unit1PriceInput.getText().toString().isEmpty() ? "0" : unit1PriceInput.getText().toString();
                material.prop3 = prop3Input.getText().toString().isEmpty() ? "0" : prop3Input.getText().toString();

                // prop2 is kept only when its box is checked and the text is an integer; for
                // example "15" is kept, while "1.5" or an unchecked box gives "0".
                if (prop2Check.isChecked() && PV.isInteger(prop2Input.getText().toString())) {
                    material.prop2 = prop2Input.getText().toString();
                } else {
                    material.prop2 = "0";
                }

                material.unit1Id = ((UnitRecord) unitSpinner1.getSelectedItem()).id;
                material.unit1PriceCur = String.valueOf(((Currency) currencySpinner1.getSelectedItem()).currencyId);
                material.hasFactor2 = unit2Check.isChecked();
                material.hasFactor3 = unit3Check.isChecked();

                if (unit2Check.isChecked()) {
                    material.barcode2 = PV.trimTrailingWhitespace(PV.arabicDigitsToLatin(barcode2Input.getText().toString()));
                    material.unit2Price = unit2PriceInput.getText().toString().isEmpty() ? "0" : unit2PriceInput.getText().toString();
                    material.prop4 = prop4Input.getText().toString().isEmpty() ? "0" : prop4Input.getText().toString();
                    material.factor2 = factor2Input.getText().toString().isEmpty() ? "1" : factor2Input.getText().toString();
                    material.unit2Id = ((UnitRecord) unitSpinner2.getSelectedItem()).id;
                    material.unit2PriceCur = String.valueOf(((Currency) currencySpinner2.getSelectedItem()).currencyId);
                } else {
                    material.barcode2 = PV.trimTrailingWhitespace(PV.arabicDigitsToLatin(barcode2Input.getText().toString()));
                    material.unit2Price =  unit2PriceInput.getText().toString().isEmpty() ? "0" : unit2PriceInput.getText().toString();
                    material.prop4 =  prop4Input.getText().toString().isEmpty() ? "0" : prop4Input.getText().toString();
                    material.factor2 = "0";
                    material.unit2Id = 0;
                    material.unit2PriceCur = PV.defaultCode;
                }

                if (unit3Check.isChecked()) {
                    material.barcode3 = PV.trimTrailingWhitespace(PV.arabicDigitsToLatin(barcode3Input.getText().toString()));
                    material.unit3Price = unit3PriceInput.getText().toString().isEmpty() ? "0" : unit3PriceInput.getText().toString();
                    material.prop5 = prop5Input.getText().toString().isEmpty() ? "0" : prop5Input.getText().toString();
                    material.factor3 = factor3Input.getText().toString().isEmpty() ? "1" : factor3Input.getText().toString();
                    material.unit3Id = ((UnitRecord) unitSpinner3.getSelectedItem()).id;
                    material.unit3PriceCur = String.valueOf(((Currency) currencySpinner3.getSelectedItem()).currencyId);
                } else {
                    material.barcode3 = PV.trimTrailingWhitespace(PV.arabicDigitsToLatin(barcode3Input.getText().toString()));
                    material.unit3Price = unit3PriceInput.getText().toString().isEmpty() ? "0" : unit3PriceInput.getText().toString();
                    material.prop5 = prop5Input.getText().toString().isEmpty() ? "0" : prop5Input.getText().toString();
                    material.factor3 = "0";
                    material.unit3Id = 0;
                    material.unit3PriceCur = PV.defaultCode;
                }
            }
        } catch (NullPointerException e) {
            // A null view or spinner selection stops filling at that field. Fields assigned before
            // it keep their new values, and the save is skipped.
            e.printStackTrace();
            fillFailed = true;
        }
    }

    /**
     * Writes every material field into its view. A null field anywhere in the chain ends in
     * PV.showTrialEndedAndExit rather than leaving a partly filled form.
     */
    public void bindMaterialToViews() {
        try {
            nameInput.setText(material.name);
            nameEngInput.setText(PV.arabicDigitsToWestern(material.nameEng));
            printNameInput.setText(material.printName);

            // Any type other than "p", including an empty one, checks the S radio.
            radioTypeS.setChecked(!material.type.equals("p"));
            radioTypeP.setChecked(material.type.equals("p"));
            countAskInput.setText(material.countAsk);
            showPosCheck.setChecked(material.showPos.equals("y"));
            noteInput.setText(material.note);

            // A non-zero integer prop2 checks the box and shows the value; "0" or non-integer text
            // shows "0" in a hidden field. A null prop2 leaves both views as they are.
            if (material.prop2 != null) {
                boolean check = PV.isInteger(material.prop2) && !material.prop2.equals("0");
                prop2Check.setChecked(check);
                if (check) {
                    prop2Input.setText(material.prop2);
                    prop2Input.setVisibility(View.VISIBLE);
                } else {
                    prop2Input.setText("0");
                    prop2Input.setVisibility(View.INVISIBLE);
                }
            }


            // There is no break, so when several groups share the parentId, the last match stays
            // selected.
            for (int i = 0; i < groups.size(); i++) {
                if (((MaterialGroup) groups.get(i)).parentId.equals(Integer.valueOf(material.parentId)))
                    groupSpinner.setSelection(i);

            }


            // A new material hides actions that need a stored id and labels the save button for
            // creation.
            if (material.id == 0) {
                deleteButton.setVisibility(View.GONE);
                newButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                saveButton.setText(R.string.save_a_material);
            }

            barcode1Input.setText(material.barcode1 != null ? material.barcode1 : "");
            barcode2Input.setText(material.barcode2 != null ? material.barcode2 : "");
            barcode3Input.setText(material.barcode3 != null ? material.barcode3 : "");

            // A stored "0" shows as an empty field; other values are formatted for display.
            unit1PriceInput.setText(material.unit1Price.equals("0") ? "" : PV.formatMoneyString(material.unit1Price));
            unit2PriceInput.setText(material.unit2Price.equals("0") ? "" : PV.formatMoneyString(material.unit2Price));
            unit3PriceInput.setText(material.unit3Price.equals("0") ? "" : PV.formatMoneyString(material.unit3Price));

            prop3Input.setText(material.prop3.equals("0") ? "" : PV.formatMoneyString(material.prop3));
            prop4Input.setText(material.prop4.equals("0") ? "" : PV.formatMoneyString(material.prop4));
            prop5Input.setText(material.prop5.equals("0") ? "" : PV.formatMoneyString(material.prop5));

            // Factors are shown unformatted, and "0" shows as empty.
            factor2Input.setText(material.factor2.equals("0") ? "" : material.factor2);
            factor3Input.setText(material.factor3.equals("0") ? "" : material.factor3);

            unit2Check.setChecked(material.hasFactor2);
            unit3Check.setChecked(material.hasFactor3);

            // Set spinner selections
            for (int i = 0; i < unitRecords.size(); i++) {
                if (((UnitRecord) unitRecords.get(i)).id.equals(material.unit1Id)) {
                    unitSpinner1.setSelection(i);
                    break;
                }
            }
            for (int i = 0; i < unitRecords.size(); i++) {
                if (((UnitRecord) unitRecords.get(i)).id.equals(material.unit2Id)) {
                    unitSpinner2.setSelection(i);
                    break;
                }
            }
            for (int i = 0; i < unitRecords.size(); i++) {
                if (((UnitRecord) unitRecords.get(i)).id.equals(material.unit3Id)) {
                    unitSpinner3.setSelection(i);
                    break;
                }
            }

            // Set currency selections
            selectCurrencies();
            // The image is loaded last, after all text and selections are set.
            loadImage();

        } catch (NullPointerException e) {
            e.printStackTrace();
            PV.showTrialEndedAndExit(this);
        }
    }

    /**
     * Requires a stored material with an id of at least 1, then removes its thumbnail and shows
     * the placeholder; the slider is not touched.
     */
    public void clearImage() {
        boolean isSaved = material != null && material.id != null && material.id >= 1;
        if (!isSaved) {
            Toasty.normal(this, R.string.pleaseSaveTheMaterialFirst, Toast.LENGTH_SHORT).show();
            return;
        }

        // Delete the stored thumbnail
        new MaterialThumbStore(this).deleteThumb(material.id);

        // Reset placeholder image
        materialImage.setImageResource(R.drawable.no_image);
    }

    /**
     * Re-encodes the current image as JPEG at quality 100. A drawable that is not a
     * BitmapDrawable, or any other failure, returns null.
     */
    public byte[] getImageBytes() {
        Bitmap src = null;
        try {
            src = ((BitmapDrawable) materialImage.getDrawable()).getBitmap();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            src.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            return bos.toByteArray();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The success toast is posted with a delay, so it appears after the result toast that insert
     * and update show first.
     */
    public void ShowProgress(Context c) {
        try {
            // Uses the current thread's looper. The message is posted PV.millisPerSecond
            // milliseconds later, and is scheduled only after a successful save.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    Toasty.info(c, R.string.updated_successfully, Toast.LENGTH_SHORT, true).show();
                }
            };
            handler.postDelayed(runnable, PV.millisPerSecond);

        } catch (Exception it) {
            it.printStackTrace();
        }

    }

    /**
     * Requires a stored material with an id of at least 1. Accepts PNG and JPEG files, crops to a
     * square, caps the image at 50 KB and 512 by 512, and saves it under startup.reportFolder; the
     * result arrives in onActivityResult.
     */
    public void pickImage() {


        boolean isSaved = true;
        if (material == null) isSaved = false;
        else if (material.id == null) isSaved = false;
        else if (material.id < 1) isSaved = false;
        if (!isSaved) {
            Toasty.normal(this, R.string.pickup_image_processing, Toast.LENGTH_SHORT).show();
            return;
        }

        String[] mimeTypes = {"image/png", "image/jpg", "image/jpeg"};
        ImagePicker.with(this).setMimeTypes(mimeTypes).setCropAspect(100f, 100f).setSaveDirectory(startup.reportFolder).setMaxSizeKb(50).setMaxDimensions(512, 512).start();
    }

    /**
     * The blocks below are not exclusive: each result passes through the image, file picker, crop
     * and scan handling in turn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            // This runs for any request code that returns OK with a data Uri, so it is not limited
            // to the image picker.
            Uri uri = data.getData();
            if (uri != null) {
                materialImage.setImageURI(uri);
                material.saveImage(getImageBytes());
            }
        }

        String path;

        if (FilePicker.isPickerResult(requestCode, resultCode, data)) {
            List<PickedFile> files = FilePicker.getPickedFiles(data);
            FilePicker.getFirstOrNull(data);

            // Each picked file is copied in the background into reportFolder under a name built
            // from the material id and a timestamp. For material 42, a JPG becomes
            // "42_<timestamp>.jpg".
            for (PickedFile fileModel : files) {
                Uri uri = Uri.fromFile(new File(fileModel.getPath()));
                // The extension comes from the file URI text; for example ".../photo.png" gives
                // "png".
                String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                path = startup.reportFolder + File.separator + material.id + "_" + PV.timestampNow() + "." + ext;
                PV.runBackgroundTask(fileModel.getPath(), path, this);
            }
            // The slider is rebuilt once, after every copy has been started.
            setupSlider();
        }
        //region ucorp
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            // A finished crop rebuilds the slider.
            setupSlider();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }
        //endregion
        //region keys
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A null result means the request did not come from IntentIntegrator, and only then does
        // the superclass get the result.
        if (result != null) {
            // A cancelled scan has null contents, so barcodeTarget stays at its current value.
            if (result.getContents() != null) {
                String scannedValue = result.getContents();
                // Scanned text gets the same digit conversion and trimming as barcodes that are
                // typed in.
                scannedValue = PV.trimTrailingWhitespace(PV.arabicDigitsToLatin(scannedValue));
                if (barcodeTarget == 1) {
                    barcode1Input.setText(scannedValue);
                } else if (barcodeTarget == 2) {
                    barcode2Input.setText(scannedValue);
                } else if (barcodeTarget == 3) {
                    barcode3Input.setText(scannedValue);
                }
                barcodeTarget = 0;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        //endregion
    }


    /**
     * New, save and delete are matched by view id, and the other views by reference. The barcode
     * buttons sit in a second if chain, so every click also passes through it.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.newButton) {
            resetMaterial();
        } else if (view == calc1Button) {

            showCalculator(unit1PriceInput);
        } else if (view == calc2Button) {

            showCalculator(unit2PriceInput);
        } else if (view == calc3Button) {

            showCalculator(unit3PriceInput);
        } else if (view == calc4Button) {

            showCalculator(prop3Input);
        } else if (view == calc5Button) {

            showCalculator(prop4Input);
        } else if (view == calc6Button) {

            showCalculator(prop5Input);
        } else if (view == unit2CalcButton) {

            calcUnit2Prices();
        } else if (view == unit3CalcButton) {

            calcUnit3Prices();
        } else if (view == materialImage) {

            pickImage();
        } else if (view == clearImageButton) {

            clearImage();
        } else if (view == searchButton) {

            openMatFlow();
        } else if (view.getId() == R.id.saveButton) {
            saveMaterial();
        } else if (view.getId() == R.id.deleteButton) {
            // Deletion is blocked while the material still has bell items, and the message
            // includes their count.
            Integer count = material.countBellItems();
            if (count > 0) {
                String message = String.format(getString(R.string.bell_items_exist_cannot_delete), count);
                Toasty.info(this, message, Toast.LENGTH_LONG).show();
                return;
            }
            confirmDelete();
        } else if (view == scanButton1) {
            // barcodeTarget is set after the scan starts; the result comes back later through
            // onActivityResult, which reads it then.
            startScan();
            barcodeTarget = 1;
        } else if (view == scanButton2) {
            startScan();
            barcodeTarget = 2;
        } else if (view == scanButton3) {
            startScan();
            barcodeTarget = 3;
        } else if (view == prop2Check) {
            // The prop2 field's visibility follows its checkbox, and it stays in the layout when
            // hidden.
            prop2Input.setVisibility(prop2Check.isChecked() ? View.VISIBLE : View.INVISIBLE);
        }
        if (view == barcodeButton1) {
            handleBarcode(1, barcode1Input.getText().toString(), true);
        } else if (view == barcodeButton2) {
            handleBarcode(2, barcode2Input.getText().toString(), true);
        } else if (view == barcodeButton3) {
            handleBarcode(3, barcode3Input.getText().toString(), true);
        }
    }

    /**
     * The locale is applied before the layout is inflated. Without the MatEdit permission the
     * activity just finishes. Lists must load before setupAdapters, and the views from ini must
     * exist before either.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.activity_add_item_3);

        BottomNavigationView view = findViewById(R.id.bottom_navigation);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        if (RolePermissions.requireAllowed(RoleNames.MatEdit)) {

            taxEnabled = PV.isTaxBellType(this);
            taxDefault = PM.getIntWithDefault(PM.names.TaxValue, 15, this);

            view
                    .setOnNavigationItemSelectedListener(navListener);

            ini();


            // Units are loaded without the null or empty checks that currencies get.
            unitRecords = new UnitRecord(this).loadAll();

            currencies = new Currency(this).loadAll();
            if (currencies == null) {
                Toasty.normal(this, R.string.please_add_first_currencies, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (currencies.isEmpty()) {
                Toasty.normal(this, R.string.please_add_first_currency, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            groups = new MaterialGroup(this).loadAll();

            material = new Material(this);
            // The id the caller stored under "mat" decides between edit and new, with 0 starting a
            // blank material.
            material.id = (Integer) TempStore.take("mat");
            bellItemListener = (OnBellItemSelected) TempStore.take("dataActionListener");
            fromScreen = (String) TempStore.take("FROM");
            // A missing FROM value becomes "", so the equals checks below are never made on null.
            fromScreen = fromScreen == null ? "" : fromScreen;


            setupAdapters();
            setupUnitListeners();
            if (getSupportActionBar() != null) getSupportActionBar().hide();

            // A stored material is loaded and bound, and its slider is set up unless the screen
            // was opened for a unit.
            if (material.id != 0) {

                material = material.loadMaterial(material.id);
                bindMaterialToViews();

                if (!fromScreen.equals("From_Unit")) {
                    setupSlider();
                }

            } else {
                resetMaterial();
            }

            if (!fromScreen.isEmpty()) {

                // This layout edits prices only: the material nav item, action buttons, material
                // panel, slider and prop2 are hidden. The bell panel appears only with the
                // BellPriceChange permission.
                if (fromScreen.equals("From_Unit")) {

                    view.findViewById(R.id.act_mat).setVisibility(View.GONE);

                    newButton.setVisibility(View.INVISIBLE);

                    searchButton.setVisibility(View.INVISIBLE);

                    deleteButton.setVisibility(View.INVISIBLE);

                    matPanel.setVisibility(View.GONE);


                    if (RolePermissions.requireAllowed(RoleNames.BellPriceChange))
                        bellPanel.setVisibility(View.VISIBLE);

                    sliderLayout.setVisibility(View.GONE);

                    prop2Check.setVisibility(View.GONE);
                    prop2Input.setVisibility(View.GONE);


                } else if (fromScreen.equals("From_Mat")) {

                    // The material panel stays visible, but unit, currency, factor and label
                    // controls are hidden and the unit checkboxes locked. A save therefore copies
                    // back the unit setup that was bound.
                    newButton.setVisibility(View.INVISIBLE);

                    searchButton.setVisibility(View.INVISIBLE);

                    deleteButton.setVisibility(View.INVISIBLE);

                    matPanel.setVisibility(View.VISIBLE);

                    bellPanel.setVisibility(View.GONE);

                    prop2Check.setVisibility(View.GONE);
                    prop2Input.setVisibility(View.GONE);

                    // disable unit2, unit3 checks
                    unit2Check.setEnabled(false);
                    unit3Check.setEnabled(false);

                    unitLabel1.setVisibility(View.GONE);
                    unitLabel2.setVisibility(View.GONE);
                    unitLabel2Copy.setVisibility(View.GONE);
                    unitLabel3.setVisibility(View.GONE);

                    factor2Input.setVisibility(View.GONE);
                    factor3Input.setVisibility(View.GONE);

                    currencySpinner1.setVisibility(View.GONE);
                    currencySpinner2.setVisibility(View.GONE);
                    currencySpinner3.setVisibility(View.GONE);

                    unitSpinner1.setVisibility(View.GONE);
                    unitSpinner2.setVisibility(View.GONE);
                    unitSpinner3.setVisibility(View.GONE);

                }
            }
        } else {
            finish();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets the fields of the existing Material object rather than creating a new one. Unit 1
     * starts at id 1, the group at parentId "1", and every currency at PV.defaultCode. It runs
     * from onCreate for a new material and from the new button.
     */
    public void resetMaterial() {

        material.id = 0;
        material.name = "";
        material.nameEng = "";
        material.printName = "";
        material.type = "p";
        material.showPos = "n";
        material.note = "";
        material.countAsk = "0";
        material.countLow = "0";
        material.parentName = "";
        material.image = "";
        material.parentId = "1";

        material.barcode1 = "";
        material.unit1Price = "0";
        material.unit1Id = 1;
        material.unit1PriceCur = PV.defaultCode;

        material.barcode2 = "";
        material.unit2Price = "0";
        material.factor2 = "0";
        material.unit2Id = 0;
        material.unit2PriceCur = PV.defaultCode;

        material.barcode3 = "";
        material.unit3Price = "0";
        material.factor3 = "0";
        material.unit3Id = 0;
        material.unit3PriceCur = PV.defaultCode;

        material.hasFactor2 = material.hasFactor3 = Boolean.FALSE;

        material.prop1 = "0";

        // prop2 is only reset when tax is enabled; otherwise it keeps its current value.
        if (taxEnabled)
            material.prop2 = taxDefault.toString();


        material.prop3 = "0";
        material.prop4 = "0";
        material.prop5 = "0";

        // The material panel is shown and the bell panel hidden before the reset values are bound.
        bellPanel.setVisibility(View.GONE);
        matPanel.setVisibility(View.VISIBLE);

        // Binding with id 0 hides the delete, new and search buttons and labels the save button
        // for a new material.
        bindMaterialToViews();
    }

    /**
     * Scans one-dimensional formats only, beeps on a read, passes camera id 0, allows rotation and
     * skips the barcode image. The result arrives in onActivityResult.
     */
    public void startScan() {

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        integrator.setBeepEnabled(true);
        integrator.setCameraId(0);
        integrator.setPrompt(getString(R.string.scan_barcode));
        integrator.setBarcodeImageEnabled(false);
        integrator.setCaptureActivity(CaptureActivity.class);
        integrator.setOrientationLocked(false);

        integrator.initiateScan();

    }


}
