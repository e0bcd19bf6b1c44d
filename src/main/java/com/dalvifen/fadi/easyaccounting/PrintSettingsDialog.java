/*
 * Lets the user set printer width, table and page widths, font style, font size, bluetooth spacing
 * and two print flags, all kept in PM preferences. onCreateView inflates the layout, bindViews
 * finds the views and wires them, and loadSettings fills them from saved values. The two
 * checkboxes save as soon as they are clicked, while the width, font and spacing choices are saved
 * only by the save button after it validates them. After saving it notifies the listener and
 * dismisses.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.pdfhelper.FontName;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import es.dmoral.toasty.Toasty;
public class PrintSettingsDialog extends WidthRatioDialog implements View.OnClickListener {

    private EditText tableWidthEdit;
    private EditText pageWidthEdit;
    private RadioButton radio58;
    private RadioButton radio80;
    private CheckBox twoCopiesCheck;
    private CheckBox bluetoothUnitCheck;
    private RadioButton standardRadio;
    private RadioButton modernRadio;
    private EditText sizeEdit;

    private EditText spaceEdit;

    private Button saveButton;
    private IFDataChange dataListener;

    View rootView;

    /**
     * Needs rootView to be inflated first; the dialog itself is the one click listener, and
     * onClick tells views apart by identity.
     */
    private void bindViews() {
        radio58 = rootView.findViewById(R.id.radio58);
        radio80 = rootView.findViewById(R.id.radio80);
        twoCopiesCheck = rootView.findViewById(R.id.checkTwo);
        bluetoothUnitCheck = rootView.findViewById(R.id.checkUnitName);
        tableWidthEdit = rootView.findViewById(R.id.editHeader);
        pageWidthEdit = rootView.findViewById(R.id.editPageWidthPdf);
        sizeEdit = rootView.findViewById(R.id.size);
        spaceEdit = rootView.findViewById(R.id.space);
        modernRadio = rootView.findViewById(R.id.radioButton2);
        standardRadio = rootView.findViewById(R.id.radioButton);
        saveButton = rootView.findViewById(R.id.btnSave);

        radio58.setOnClickListener(this);
        radio80.setOnClickListener(this);
        standardRadio.setOnClickListener(this);
        modernRadio.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        twoCopiesCheck.setOnClickListener(this);
        bluetoothUnitCheck.setOnClickListener(this);
    }

    private void loadSettings() {
        // Both radios read the same key with default "58"; a stored value other than "58" or "80"
        // leaves both unchecked.
        radio58.setChecked(PM.getStringWithDefault(PM.names.printer_width, getContext(), "58").equals("58"));
        radio80.setChecked(PM.getStringWithDefault(PM.names.printer_width, getContext(), "58").equals("80"));

        String tableWidth = PM.getStringWithDefault(PM.names.width_table, getContext(), "375");
        // A stored "0" or empty width falls back to 375, the same value as a missing key; the page
        // width below is handled the same way.
        if (tableWidth.equals("0") || tableWidth.equals("")) {
            tableWidth = "375";
        }
        tableWidthEdit.setText(tableWidth);

        String widthPage = PM.getStringWithDefault(PM.names.width_page, getContext(), "375");
        if (widthPage.equals("0") || widthPage.equals("")) {
            widthPage = "375";
        }
        pageWidthEdit.setText(widthPage);

        sizeEdit.setText(PdfStyles.getFontSizeSetting(requireActivity()).toString());

        // Spacing defaults to 7 when nothing is stored.
        spaceEdit.setText(PM.getIntWithDefault(PM.names.space_size_bluetooth, 7, getContext()).toString());

        standardRadio.setChecked(PM.getStringWithDefault(PM.names.printer_font_new, getContext(), FontName.STANDER.get()).equals(FontName.STANDER.get()));
        modernRadio.setChecked(PM.getStringWithDefault(PM.names.printer_font_new, getContext(), FontName.STANDER.get()).equals(FontName.MODERN.get()));

        twoCopiesCheck.setChecked(PM.getBooleanWithDefaultNoContext(PM.names.printTwoCopies, false));
        bluetoothUnitCheck.setChecked(PM.getBooleanWithDefaultNoContext(PM.names.printUnitBluetooth, false));
    }

    /**
     * The listener is kept in a field and the arguments bundle stays empty; setRetainInstance in
     * onCreate keeps this instance, and so the listener, across configuration changes.
     */
    public static PrintSettingsDialog newInstance(IFDataChange listener) {
        PrintSettingsDialog dialog = new PrintSettingsDialog();
        Bundle b = new Bundle();
        dialog.dataListener = listener;
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Choosing 58 mm sets both widths to 375 and 80 mm sets them to 575; the user can still
        // edit them before saving.
        if (v == radio58) {
            pageWidthEdit.setText("375");
            tableWidthEdit.setText("375");
        } else if (v == twoCopiesCheck) {
            PM.putBoolean(PM.names.printTwoCopies, twoCopiesCheck.isChecked(), requireContext());
        } else if (v == bluetoothUnitCheck) {
            PM.putBoolean(PM.names.printUnitBluetooth, bluetoothUnitCheck.isChecked(), requireContext());
        } else if (v == radio80) {
            pageWidthEdit.setText("575");
            tableWidthEdit.setText("575");
        } else if (v == standardRadio) {
            // Each font radio unchecks the other, so only one style is checked.
            modernRadio.setChecked(false);
            standardRadio.setChecked(true);
        } else if (v == modernRadio) {
            standardRadio.setChecked(false);
            modernRadio.setChecked(true);
        } else if (v == saveButton) {
            String tableWidth = tableWidthEdit.getText().toString();
            String pageWidth = pageWidthEdit.getText().toString();
            String fontSize = sizeEdit.getText().toString();
            String mySpaceText = spaceEdit.getText().toString();

            // An empty spacing field saves 0.
            Integer space = 0;
            if (!mySpaceText.isEmpty()) {
                space = PV.parseIntSafe(mySpaceText);
            }


            // Empty or "0" widths or font size are refused with an error and nothing is saved.
            if (tableWidth.isEmpty() || pageWidth.isEmpty() || fontSize.isEmpty() || pageWidth.equals("0") || tableWidth.equals("0") || fontSize.equals("0")) {
                Toasty.error(requireContext(), R.string.error_print_settings, Toast.LENGTH_SHORT).show();
                return;
            }

            // Font sizes above 35 are refused: 36 fails, 35 is accepted.
            if (PV.parseIntSafe(fontSize) > 35) {
                Toasty.error(requireContext(), R.string.error_print_max_font_settings, Toast.LENGTH_SHORT).show();
                return;
            }

            // Any state other than 58 mm checked saves "80", including neither radio being
            // checked.
            PM.putString(PM.names.printer_width, radio58.isChecked() ? "58" : "80", getContext());

            PM.putString(PM.names.printer_font_new, (standardRadio.isChecked() ? FontName.STANDER : FontName.MODERN).get(), getContext());

            PM.putString(PM.names.width_table, tableWidthEdit.getText().toString(), getContext());
            PM.putString(PM.names.width_page, pageWidthEdit.getText().toString(), getContext());
            PM.putString(PM.names.font_size_bluetooth_small, fontSize, getContext());

            PM.putInt(PM.names.space_size_bluetooth, space, getContext());
            // The listener is notified before the dialog dismisses itself.
            dataListener.GetValueObject("dis", "dis");
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.print_settings_dialog, container, false);

        // bindViews must run before loadSettings, which writes into the views it finds.
        bindViews();
        loadSettings();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }
}
