/*
 * Activity for editing tax settings: the tax rate, the tax number kept in CompanyInfo, the b2c and
 * b2b texts, and several switches and radio buttons stored as preferences. onCreate binds the
 * views and listeners, loads the stored values into them, then hides the price buttons when the
 * BellPriceChange role is not allowed. Switches and radios save at once in onClick. The tax rate
 * and tax number save on every text change through watchers, while the two texts save only through
 * their button. A separate confirmed action passes the rate to MaterialItem.updateProp2.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.taxreport;


import es.dmoral.toasty.Toasty;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.pricespkg.MatPrice;
import com.dalvifen.fadi.easyaccounting.pricespkg.PricesAllEdit;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import model.MaterialItem;

public class TaxSettings extends AppCompatActivity implements View.OnClickListener {

    private EditText b2cTextEdit;
    private EditText b2bTextEdit;
    private EditText taxValueEdit;
    private EditText taxNumberEdit;
    private SwitchMaterial bellTaxSwitch;
    private SwitchMaterial priceIncludeTaxSwitch;
    private SwitchMaterial showTaxColumnsSwitch;
    LinearLayout taxOptionsLayout;
    RadioButton normalRadio;
    RadioButton encodeRadio;
    TextView updateTaxButton;
    TextView saveTextsButton;
    TextView matPriceButton;
    TextView pricesButton;
    /**
     * Assigned in loadSettings before the tax number field is filled, because taxNumberWatcher
     * uses it on every change, including that first fill.
     */
    CompanyInfo companyInfo;

    /**
     * Cancel handler with an empty body; the dialog still closes on its own when the button is
     * pressed.
     */
    private static void ignoreDialog(DialogInterface dialog, int id) {
    }

    private void loadSettings() {
        // usertype defaults to 1 here. Only the value 2, or a failed PV.checkAccessOrPrompt,
        // triggers the branch below.
        int userType = PM.getIntWithDefault(PM.names.usertype, 1, TaxSettings.this);
        // In that case the options layout is hidden, both switches are turned off and BellType is
        // stored as normal, all before the stored values are read further down.
        if (!PV.checkAccessOrPrompt(this,false)||userType == 2) {
            this.taxOptionsLayout.setVisibility(View.GONE);
            bellTaxSwitch.setChecked(false);
            priceIncludeTaxSwitch.setChecked(false);
            PM.putString(PM.names.BellType, "normal", TaxSettings.this);
            PV.isChecked = true;

        }
        // Must be assigned before taxNumberEdit.setText at the end, because that call fires
        // taxNumberWatcher, which writes through companyInfo.
        companyInfo=new CompanyInfo(this);
        companyInfo=companyInfo.loadSettings();
        // The rate defaults to 15. Because the watcher is already attached, setting this text
        // writes the same value straight back to TaxValue.
        String taxValue = PM.getIntWithDefault(PM.names.TaxValue,15, this).toString();
        taxValueEdit.setText(taxValue);

        b2cTextEdit.setText(PM.getStringWithDefault( PM.names.b2cText2,TaxSettings.this,"فاتورة ضريبة مبسطة"));
        b2bTextEdit.setText(PM.getStringWithDefault( PM.names.b2bText,TaxSettings.this,"فاتورة ضريبية"));

        bellTaxSwitch.setChecked(PV.isTaxBellType(TaxSettings.this));
        // QrType defaults to encode, so the normal radio is checked only when normal was stored,
        // and exactly one of the two radios ends up checked.
        boolean QrType=PM.getStringWithDefault(PM.names.QrType,TaxSettings.this,"encode").equals("normal");
        normalRadio.setChecked(QrType);
        encodeRadio.setChecked(!QrType);
        priceIncludeTaxSwitch.setChecked(PM.getBooleanWithDefault(PM.names.priceIncludeTax, TaxSettings.this,false));
        showTaxColumnsSwitch.setChecked(PM.getBooleanWithDefault(PM.names.showTaxColumns, TaxSettings.this,true));

        taxNumberEdit.setText(companyInfo.taxNumber);
    }

    private void confirmTaxValue() {
        String value=taxValueEdit.getText().toString();

// Text that PV.isInteger rejects gets an info toast, and no dialog opens.
if(!PV.isInteger(value)){
    Toasty.info(this,"يرجى تحديد قيمة الضريبة",Toast.LENGTH_SHORT).show();
    return;
}
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.confirm_data_not_return));
        // Only OK goes on to saveTaxValue, which reads the field text again at that point.
        builder.setPositiveButton(R.string.ok, ((dialog, id) -> saveTaxValue(dialog, id)));
        builder.setNegativeButton(R.string.cancel, ((dialog, id) -> ignoreDialog(dialog, id)));
        builder.show();
    }

    private void saveTexts() {

     // Both texts are saved only here; unlike the rate and the tax number, they have no text
     // watcher.
     PM.putString(PM.names.b2cText2 ,b2cTextEdit.getText().toString(), TaxSettings.this);
        PM.putString(PM.names.b2bText,b2bTextEdit.getText().toString(), TaxSettings.this);


        Toasty.success(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();

    }

    private void getPerm(){
        // When the role is not allowed, both price buttons are hidden; otherwise they keep their
        // layout visibility.
        var rolePermission= RolePermissions.findRole(RoleNames.BellPriceChange);
        if (!rolePermission.isAllowed()) {
            pricesButton.setVisibility(View.GONE);
            matPriceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views and registers this activity as the click listener for every switch, radio
     * and button; onClick tells them apart by identity.
     */
    private void initViews() {
        this.taxValueEdit = findViewById(R.id.taxValueEdit);

        this.taxNumberEdit = findViewById(R.id.taxNumberEdit);

        this.b2bTextEdit = findViewById(R.id.b2bTextEdit);
        this.b2cTextEdit = findViewById(R.id.b2cTextEdit);

        this.taxOptionsLayout = findViewById(R.id.taxOptionsLayout);
        this.bellTaxSwitch = findViewById(R.id.bellTaxSwitch);
        this.encodeRadio = findViewById(R.id.encodeRadio);
        this.normalRadio = findViewById(R.id.normalRadio);
        this.priceIncludeTaxSwitch = findViewById(R.id.priceIncludeTaxSwitch);
        this.showTaxColumnsSwitch = findViewById(R.id.showTaxColumnsSwitch);

        this.updateTaxButton = findViewById(R.id.updateTaxButton);
        this.saveTextsButton = findViewById(R.id.saveTextsButton);
        this.matPriceButton = findViewById(R.id.matPriceButton);
        this.pricesButton = findViewById(R.id.pricesButton);

        this.bellTaxSwitch.setOnClickListener(this);
        this.encodeRadio.setOnClickListener(this);
        this.normalRadio.setOnClickListener(this);
        this.priceIncludeTaxSwitch.setOnClickListener(this);
        this.showTaxColumnsSwitch.setOnClickListener(this);

        this.updateTaxButton.setOnClickListener(this);
        this.saveTextsButton.setOnClickListener(this);
        this.matPriceButton.setOnClickListener(this);
        this.pricesButton.setOnClickListener(this);
        // The watchers are attached before loadSettings fills the fields, so those first setText
        // calls also trigger saves.
        taxValueEdit.addTextChangedListener(taxValueWatcher());
        taxNumberEdit.addTextChangedListener(taxNumberWatcher());
    }

    private TextWatcher taxValueWatcher() {
        return new TextWatcher() {

                @Override
                public void afterTextChanged(final Editable s) {



                    int taxValue =0;
                    // Empty text, or text PV.isInteger rejects, stores 0; for example, clearing
                    // the field stores 0 and typing 15 stores 15.
                    if(!s.toString().isEmpty() && PV.isInteger(s.toString()) ) {
                        taxValue = Integer.valueOf(s.toString());
                    }

                    PM.putInt(PM.names.TaxValue, taxValue, TaxSettings.this);



                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                              final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }
            };



    }

    private TextWatcher taxNumberWatcher() {
        return new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {
                   // Writes each change to the tax number straight into CompanyInfo, so
                   // companyInfo must be non-null before any text change.
                   companyInfo.updateSetting(CompanyInfo.Names.taxnumber,s.toString());
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }
        };



    }

    private void saveTaxValue(DialogInterface dialog, int id) {
        // Passes the raw field text to MaterialItem.updateProp2 and shows the success toast only
        // when it returns true; a false result shows nothing.
        var item=new MaterialItem(this);
        if(item.updateProp2( taxValueEdit.getText().toString()) ){
            Toasty.success(this,"تم التعديل",Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view by identity with a bound field; a click on any
        // other view does nothing.
        if(view==this.bellTaxSwitch){

            int userType =PM.getIntWithDefault(PM.names.usertype,1,this);

            // Same gate as in loadSettings: a failed access check or user type 2 forces both
            // switches off and stores BellType as normal instead of saving the switch state.
            if (!PV.checkAccessOrPrompt(this, false) || userType == 2) {
                Toasty.info(this, "عذرا الميزة غير متاحة", Toast.LENGTH_LONG).show();
                bellTaxSwitch.setChecked(false);
                priceIncludeTaxSwitch.setChecked(false);
                PM.putString(PM.names.BellType, "normal", TaxSettings.this);
            }

            else PM.putString(PM.names.BellType, bellTaxSwitch.isChecked()?"tax":"normal", this);
            // Set after both branches, whether the switch state was saved or overridden.
            PV.isChecked = true;
        }

        else if(view==this.priceIncludeTaxSwitch){
            PM.putBoolean(PM.names.priceIncludeTax, priceIncludeTaxSwitch.isChecked(), TaxSettings.this);
        }
        else if(view==this.showTaxColumnsSwitch){
            PM.putBoolean(PM.names.showTaxColumns, showTaxColumnsSwitch.isChecked(), TaxSettings.this);
        }
        else if(view==this.normalRadio||view==this.encodeRadio){
            // Shared by both radios; stores encode unless the normal radio is checked.
            PM.putString(PM.names.QrType,!normalRadio.isChecked()?"encode":"normal", TaxSettings.this);

        }
        else if(view==this.matPriceButton){
            startActivity(new Intent(this, MatPrice.class));
        }
        else if(view==this.pricesButton){
            startActivity(new Intent(this, PricesAllEdit.class));
        }
        else if(view==this.updateTaxButton){
            confirmTaxValue();
        }
        else if(view==this.saveTextsButton ){
            saveTexts();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, whose lookups need it. loadSettings then needs the
        // bound views, and getPerm runs last, so its hiding applies to the fully loaded screen.
        setContentView(R.layout.activity_tax_settings);
        PV.applyLocale(this);
        initViews();
        loadSettings();
        getPerm();

    }
}
