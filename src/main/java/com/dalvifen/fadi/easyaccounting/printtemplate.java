/*
 * Runs a settings screen for printed documents: company texts, a logo image, print-option
 * checkboxes and a theme colour. bindViews finds the views, loads the saved CompanyInfo and the
 * other flags into them and attaches listeners, so it must run after setContentView. Text fields
 * are saved when they lose focus and checkboxes on each click, and onPause clears focus so the
 * field being edited is saved too. The logo goes through an image picker, whose result is shown
 * and stored by LogoLoader. The colour preview opens ColorPickerDialog, and applyColor saves the
 * chosen colour and pushes it to the app's colours and PdfStyles.
 */
package com.dalvifen.fadi.easyaccounting;

import app.colorpicker.ColorPickerDialog;
import app.colorpicker.ColorPreferences;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;

import kotlin.Unit;
import logo.LogoLoader;

public class printtemplate extends AppCompatActivity implements View.OnClickListener {
    private ImageView logoImage;
    private EditText companyNameEdit, footerEdit, subNameEdit, logoNameEdit, subInfoEdit;
    EditText prop2Edit;
    CheckBox  showAccountAddressBox, showAccountMobileBox,  printDateTimeBox, showLogoBox,
            showTaxInfoBox, showMatNumSeparatedBox, showQtyTotalBox, showMatNoteBox, showUserNameBox,showBluetoothDetailBox;
    /**
     * Loaded once in bindViews; the focus listeners and checkbox clicks all write through this
     * same object.
     */
    CompanyInfo companyInfo;
    TextView colorPreview;
    ColorPreferences themeHelper;
    /**
     * Holds red, green, blue and alpha at indexes 0 to 3, as the Color.argb calls show; it is kept
     * so the colour picker opens on the current colour.
     */
    int[] colorRgba;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.adialog_printtemplate);
        // bindViews must follow setContentView, and the colour preview must be bound before its
        // background is set below.
        bindViews();

        themeHelper = ColorPreferences.Companion.getInstance(this);
        colorRgba = themeHelper.getColors(false);
        colorPreview.setBackgroundColor(Color.argb(colorRgba[3], colorRgba[0], colorRgba[1], colorRgba[2]));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}



    /* ===================  View Binding  =================== */

    private void bindViews() {
        companyNameEdit     = findViewById(R.id.companyname);
        footerEdit          = findViewById(R.id.footer);
        subNameEdit         = findViewById(R.id.subname);
        logoNameEdit        = findViewById(R.id.logoName);
        subInfoEdit         = findViewById(R.id.subinof);
        prop2Edit           = findViewById(R.id.prop2);
        logoImage           = findViewById(R.id.company_logo_img);

        showAccountAddressBox   = findViewById(R.id.showAccountAddress);
        showAccountMobileBox    = findViewById(R.id.showAccountMobile);
        printDateTimeBox        = findViewById(R.id.printTimeDate);
        showLogoBox             = findViewById(R.id.showLobByImage);
        showTaxInfoBox          = findViewById(R.id.showTaxInfo);
        showMatNumSeparatedBox  = findViewById(R.id.showMatNumSeparated);
        showQtyTotalBox         = findViewById(R.id.showQtyTotal);
        showMatNoteBox          = findViewById(R.id.showMatNote);
        showUserNameBox         = findViewById(R.id.showUserName);
        colorPreview = findViewById(R.id.colorPreview);



        showAccountAddressBox  .setOnClickListener(this);
        showAccountMobileBox   .setOnClickListener(this);
        printDateTimeBox       .setOnClickListener(this);
        showQtyTotalBox        .setOnClickListener(this);
        showMatNoteBox         .setOnClickListener(this);
        showUserNameBox        .setOnClickListener(this);
        colorPreview.setOnClickListener(this);
        showLogoBox            .setOnClickListener(this);
        showTaxInfoBox         .setOnClickListener(this);
        showMatNumSeparatedBox .setOnClickListener(this);
        // This checkbox is found after the others but before its state is loaded below.
        showBluetoothDetailBox=findViewById(R.id.showBluetoothDetail);

        showBluetoothDetailBox.setOnClickListener(this);
        logoImage.setOnClickListener(this);



        /* ===== Load persisted data ===== */
        companyInfo = new CompanyInfo(this);
        companyInfo = companyInfo.loadSettings();

        companyNameEdit.setText(companyInfo.companyName);
        footerEdit.setText(companyInfo.footer);
        subNameEdit.setText(companyInfo.subName);
        logoNameEdit.setText(companyInfo.logo);

        // The address and mobile flags are stored in CompanyInfo as "1" or "0". The other
        // checkboxes are loaded through PM.getBooleanWithDefault and saved through PM in onClick.
        showAccountAddressBox .setChecked(companyInfo.showAccountAddress.equals("1"));
        printDateTimeBox      .setChecked(PM.getBooleanWithDefault(PM.names.Print_Time_Date_Doc, this, true));
        showLogoBox           .setChecked(PM.getBooleanWithDefault(PM.names.ShowLogoImage, this, true));
        showTaxInfoBox        .setChecked(PM.getBooleanWithDefault(PM.names.showTaxInfo, this, true));
        showMatNumSeparatedBox.setChecked(PM.getBooleanWithDefault(PM.names.showMatNumSeparated, this, false));
        showQtyTotalBox       .setChecked(PM.getBooleanWithDefault(PM.names.showQtyTotal, this, true));
        showMatNoteBox        .setChecked(PM.getBooleanWithDefault(PM.names.showMatNote, this, true));
        showUserNameBox       .setChecked(PM.getBooleanWithDefault(PM.names.showUserName, this, true));        showAccountMobileBox  .setChecked(companyInfo.showAccountMobile.equals("1"));
        showBluetoothDetailBox.setChecked(PM.getBooleanWithDefault(PM.names.showAccountDetailBluetooth, this, false));

        // prop2 is stored with PV.fieldSeparator between lines and shown with newlines. The focus
        // listener converts back, so "A\nB" is saved as A, the separator, then B.
        prop2Edit.setText(companyInfo.prop2.replace(PV.fieldSeparator, "\n"));
        subInfoEdit.setText(companyInfo.subInfo);

        logoImage.setOnClickListener(this);

        // A null logo leaves the layout's own image in place.
        Bitmap logo = new LogoLoader(this).load();

        if (logo != null) logoImage.setImageBitmap(logo);

        // Each field gets its own listener, but every listener checks which view lost focus and
        // writes to the shared companyInfo.
        companyNameEdit.setOnFocusChangeListener(createFocusListener(companyInfo));
        footerEdit     .setOnFocusChangeListener(createFocusListener(companyInfo));
        subNameEdit    .setOnFocusChangeListener(createFocusListener(companyInfo));
        logoNameEdit   .setOnFocusChangeListener(createFocusListener(companyInfo));
        subInfoEdit    .setOnFocusChangeListener(createFocusListener(companyInfo));
        prop2Edit      .setOnFocusChangeListener(createFocusListener(companyInfo));
    }
    /**
     * Saves the colour and keeps the new values in colorRgba in red, green, blue, alpha order,
     * then refreshes startup's colours and PdfStyles before repainting the preview. It returns
     * null typed as Unit so it can serve as the picker's Kotlin callback.
     */
    private Unit applyColor(Integer r ,Integer g, Integer b , Integer a ) {
        themeHelper.saveColors(r,g,b,a);
        colorRgba = new int[]{r, g, b, a};
        startup.getInstance().reloadColors();
        PdfStyles.initPrimaryColor();
        colorPreview.setBackgroundColor(Color.argb(a, r, g, b));

        return null;
    }

    /* ===================  Helpers  =================== */

    private View.OnFocusChangeListener createFocusListener(CompanyInfo cmpInfo) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus saves, so a value is written once per edit rather than on each
                // keystroke; a view that matches none of the fields below is ignored.
                if (!hasFocus) {
                    String newVal = ((EditText) v).getText().toString();
                    if (v.equals(companyNameEdit))
                        cmpInfo.updateSetting(CompanyInfo.Names.companyname, newVal);
                    else if (v.equals(footerEdit))
                        cmpInfo.updateSetting(CompanyInfo.Names.footer, newVal);
                    else if (v.equals(subNameEdit))
                        cmpInfo.updateSetting(CompanyInfo.Names.subname, newVal);
                    else if (v.equals(logoNameEdit))
                        cmpInfo.updateSetting(CompanyInfo.Names.logo, newVal);
                    else if (v.equals(subInfoEdit))
                        cmpInfo.updateSetting(CompanyInfo.Names.subinof, newVal);
                    else if (v.equals(prop2Edit)) {
                        newVal = newVal.replace("\n", PV.fieldSeparator);
                        cmpInfo.updateSetting(CompanyInfo.Names.prop2, newVal);
                    }
                }
            }
        };
    }
    /**
     * Accepts only PNG and JPEG MIME types and gives the picker a save folder, crop aspect and
     * size limits; the chosen image comes back in onActivityResult.
     */
    public void pickLogoImage() {
        String[] mimeTypes = {"image/png", "image/jpg", "image/jpeg"};
        imagepicker2.ImagePicker.with(this)
                .setMimeTypes(mimeTypes)
                .setCropAspect(100f, 100f)
                .setSaveDirectory(startup.reportFolder)
                .setMaxSizeKb(100)
                .setMaxDimensions(1024, 1024)
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any successful result is taken as the logo, since the picker is the only activity
        // started here. The image is shown from its URI first, then stored by LogoLoader so
        // bindViews can load it next time.
        if (resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                logoImage.setImageURI(selectedImage);

                LogoLoader store = new LogoLoader(this);
                store.saveLogo(selectedImage);


            }
        }
    }




    @Override
    public void onClick(View v) {
        // By the time onClick runs, a CheckBox has already toggled, so isChecked() gives the new
        // state to store.
        if (v == logoImage) {
            pickLogoImage();
        }else if (v == showBluetoothDetailBox) {
            PM.putBoolean(PM.names.showAccountDetailBluetooth, showBluetoothDetailBox.isChecked(),this);
        } else if (v == showAccountAddressBox) {
            companyInfo.updateSetting(CompanyInfo.Names.showAccountAddress,
                    showAccountAddressBox.isChecked() ? "1" : "0");
        } else if (v == showAccountMobileBox) {
            companyInfo.updateSetting(CompanyInfo.Names.showAccountMobile,
                    showAccountMobileBox.isChecked() ? "1" : "0");
        } else if (v == printDateTimeBox) {
            PM.putBooleanNoContext(PM.names.Print_Time_Date_Doc, printDateTimeBox.isChecked());
        } else if (v == showLogoBox) {
            PM.putBooleanNoContext(PM.names.ShowLogoImage, showLogoBox.isChecked());
        } else if (v == showTaxInfoBox) {
            PM.putBooleanNoContext(PM.names.showTaxInfo, showTaxInfoBox.isChecked());
        } else if (v == showMatNumSeparatedBox) {
            PM.putBooleanNoContext(PM.names.showMatNumSeparated, showMatNumSeparatedBox.isChecked());
        } else if (v == showQtyTotalBox) {
            PM.putBooleanNoContext(PM.names.showQtyTotal, showQtyTotalBox.isChecked());
        } else if (v == showMatNoteBox) {
            PM.putBooleanNoContext(PM.names.showMatNote, showMatNoteBox.isChecked());
        } else if (v == showUserNameBox) {
            PM.putBooleanNoContext(PM.names.showUserName, showUserNameBox.isChecked());
        } else if(v == colorPreview)  {


            // The picker starts from the stored colour, with the RGBA array packed into one ARGB
            // int; the chosen colour comes back through applyColor.
            int[] rgb =colorRgba;

            ColorPickerDialog dlg = new ColorPickerDialog(50,Color.argb(rgb[3], rgb[0], rgb[1], rgb[2])
            ,this::applyColor
            );
            dlg.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onPause() {
        // Clearing focus fires the focus listener with hasFocus false, which saves the field being
        // edited. When nothing has focus, getCurrentFocus returns null and the exception is caught
        // and printed.
        super.onPause();
        try {
            getCurrentFocus().clearFocus();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }
}
