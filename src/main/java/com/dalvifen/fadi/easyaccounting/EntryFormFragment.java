/*
 * Edits up to three units of one material, each with a barcode, a price, a price currency and a
 * unit, plus conversion factors for the second and third. onCreateView takes the settings object
 * from the hosting mat_detail activity, loads the unit and currency lists, and binds and fills the
 * views. onDetach reads every field back into that object and stores it on the activity again.
 * Barcode fields can also be filled by the camera scanner: a scan button click records in
 * pendingTarget which field is waiting, and onActivityResult writes the scanned text into that
 * field.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.dalvifen.fadi.easyaccounting.Apatpters.AccountNameAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import model.Currency;
import model.Material;
import model.UnitRecord;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class EntryFormFragment extends Fragment implements View.OnClickListener {

    TextView firstLabel;
    TextView firstSummary;
    TextView secondLabel;
    TextView thirdLabel;
    CheckBox hasFactor2Check;
    CheckBox hasFactor3Check;
    Spinner accountSpinner;
    Spinner secondAccountSpinner;
    Spinner thirdAccountSpinner;
    Spinner firstListSpinner;
    Spinner secondListSpinner;
    Spinner thirdListSpinner;
    LinearLayout firstSection;
    LinearLayout secondSection;
    EditText firstInput;
    EditText secondInput;
    EditText thirdInput;
    EditText amountOneInput;
    EditText amountTwoInput;
    EditText amountThreeInput;
    ImageButton scanButtonOne;
    ImageButton scanButtonTwo;
    ImageButton scanButtonThree;
    EditText factor2Input;
    EditText factor3Input;
    /**
     * Settings shared with the mat_detail host. They fill the views in onCreateView and are
     * overwritten from the views in onDetach.
     */
    public Material detail;

    /**
     * Unit records shared by all three unit spinners. onCreateView replaces this with the loaded
     * list before the adapters are built.
     */
    List<UnitRecord> accountList = new ArrayList<>();
    /**
     * Which barcode field takes the next scan result: 0 for none, 1 to 3 for the first to third
     * input.
     */
    private int pendingTarget = 0;
    /**
     * Currencies shared by all three currency spinners, so a spinner position is an index into
     * this list.
     */
    private List<Currency> currencyList = new ArrayList<>();

    /**
     * Currency codes are stored as strings, so each one is compared with
     * String.valueOf(currencyId). A null code or one with no match leaves that spinner on its
     * current position. This must run after setupAdapters, because the index it picks points into
     * currencyList.
     */
    private void restoreSpinnerSelections() {
        if (detail.unit1PriceCur != null) {
            for (int i = 0; i < currencyList.size(); i++) {
                // Example: a stored code of "3" matches the currency whose currencyId gives "3"
                // through String.valueOf, and that currency's index is selected.
                if (detail.unit1PriceCur.equals(String.valueOf(currencyList.get(i).currencyId))) {
                    firstListSpinner.setSelection(i);
                    break;
                }
            }
        }
        if (detail.unit2PriceCur != null) {
            for (int i = 0; i < currencyList.size(); i++) {
                if (detail.unit2PriceCur.equals(String.valueOf(currencyList.get(i).currencyId))) {
                    secondListSpinner.setSelection(i);
                    break;
                }
            }
        }
        if (detail.unit3PriceCur != null) {
            for (int i = 0; i < currencyList.size(); i++) {
                if (detail.unit3PriceCur.equals(String.valueOf(currencyList.get(i).currencyId))) {
                    thirdListSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Looks up every view the other methods use, so it must run before setupAdapters and before
     * any field is filled. It also makes this fragment the click listener of the three scan
     * buttons, which onClick tells apart by reference.
     */
    private void bindViews(View v) {
        hasFactor2Check = (CheckBox) v.findViewById(R.id.chkitem2s);
        hasFactor3Check = (CheckBox) v.findViewById(R.id.chkitem3s);
        accountSpinner = (Spinner) v.findViewById(R.id.itemnames);
        secondAccountSpinner = (Spinner) v.findViewById(R.id.itemnames2);
        thirdAccountSpinner = (Spinner) v.findViewById(R.id.itemnames3);
        firstListSpinner = (Spinner) v.findViewById(R.id.list_spinner1);
        secondListSpinner = (Spinner) v.findViewById(R.id.list_spinner2);
        thirdListSpinner = (Spinner) v.findViewById(R.id.list_spinner3);
        firstSection = (LinearLayout) v.findViewById(R.id.item2layouts);
        secondSection = (LinearLayout) v.findViewById(R.id.item3layouts);
        firstInput = (EditText) v.findViewById(R.id.primaryItemA);
        secondInput = (EditText) v.findViewById(R.id.primaryItemB);
        thirdInput = (EditText) v.findViewById(R.id.primaryItemC);
        amountOneInput = (EditText) v.findViewById(R.id.item2amount);
        amountTwoInput = (EditText) v.findViewById(R.id.item2amount2);
        amountThreeInput = (EditText) v.findViewById(R.id.item3amount);
        scanButtonOne = (ImageButton) v.findViewById(R.id.imageButton);
        scanButtonTwo = (ImageButton) v.findViewById(R.id.imageButton2);
        scanButtonThree = (ImageButton) v.findViewById(R.id.imageButton3);

        scanButtonOne.setOnClickListener(this);
        scanButtonTwo.setOnClickListener(this);
        scanButtonThree.setOnClickListener(this);
        firstLabel = (TextView) v.findViewById(R.id.firstlabel);
        firstSummary = (TextView) v.findViewById(R.id.firstlabel2);
        secondLabel = (TextView) v.findViewById(R.id.secondlabel);
        thirdLabel = (TextView) v.findViewById(R.id.thirdlabel);
        factor2Input = (EditText) v.findViewById(R.id.mat_101);
        factor3Input = (EditText) v.findViewById(R.id.mat_102);
    }

    /**
     * The three unit spinners share one accountList and the three currency spinners share one
     * currencyList. The adapters get these list references, so the lists must be loaded before this
     * runs.
     */
    private void setupAdapters() {
        accountSpinner.setAdapter(new AccountNameAdapter(
                getActivity(), 2131558787, accountList, getActivity().getLayoutInflater()));

        secondAccountSpinner.setAdapter(new AccountNameAdapter(
                getActivity(), 2131558787, accountList, getActivity().getLayoutInflater()));

        thirdAccountSpinner.setAdapter(new AccountNameAdapter(
                getActivity(), 2131558787, accountList, getActivity().getLayoutInflater()));

        firstListSpinner.setAdapter(new DualLabelSpinnerAdapter(
                getActivity(), 2131558787, currencyList, getActivity().getLayoutInflater(), false, true));
        secondListSpinner.setAdapter(new DualLabelSpinnerAdapter(
                getActivity(), 2131558787, currencyList, getActivity().getLayoutInflater(), false, true));

        thirdListSpinner.setAdapter(new DualLabelSpinnerAdapter(
                getActivity(), 2131558787, currencyList, getActivity().getLayoutInflater(), false, true));
    }

    /**
     * Sets both first-unit labels from the current selection. accountList must therefore hold at
     * least one record here, because the selected item is cast and its name read.
     */
    private void setupListeners() {
        firstLabel.setText(((UnitRecord) accountSpinner.getSelectedItem()).name);
        firstSummary.setText(((UnitRecord) accountSpinner.getSelectedItem()).name);

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes accountList because this spinner's adapter was built on that
                // same list.
                firstLabel.setText(accountList.get(position).name);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        secondAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                secondLabel.setText(accountList.get(position).name);
                // firstSummary starts with the first unit's name but follows the second spinner
                // once that spinner reports a selection.
                firstSummary.setText(secondLabel.getText().toString());
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        thirdAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                thirdLabel.setText(accountList.get(position).name);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    /**
     * Static and independent of the fragment's state. It returns the second element of the array
     * from PV.readNameFile, or null when the array has fewer than two elements or that element is
     * empty. Example: an array of "a" and "b" gives "b"; an array holding only "a" gives null.
     */
    @Nullable
    public static String getSecondField() {
        String[] parts = PV.readNameFile();
        if (parts.length < 2) return null;
        if (parts[1].isEmpty()) return null;
        return parts[1];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A non-null result from IntentIntegrator.parseActivityResult is handled here. Anything else goes to super, so other
        // requests still reach their handlers.
        IntentResult res = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (res != null) {
            // A cancelled scan has null contents. Then nothing is written, and pendingTarget keeps
            // its value until a scan button sets it again.
            if (res.getContents() != null) {
                if (pendingTarget == 1) {
                    firstInput.setText(res.getContents());
                } else if (pendingTarget == 2) {
                    secondInput.setText(res.getContents());
                } else if (pendingTarget == 3) {
                    thirdInput.setText(res.getContents());
                }
                // Reset so that a later result with no new button press writes into no field.
                pendingTarget = 0;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        // initiateScan only starts the scanner activity, and its result arrives later in
        // onActivityResult. So pendingTarget, though set after launchScanner returns, is already
        // in place when that result is handled.
        if (v == scanButtonOne) {
            launchScanner();
            pendingTarget = 1;
        } else if (v == scanButtonTwo) {
            launchScanner();
            pendingTarget = 2;
        } else if (v == scanButtonThree) {
            launchScanner();
            pendingTarget = 3;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PV.applyLocale(getContext());

       // The host must be a mat_detail, or this cast throws. The settings object kept in detail is
       // written back in onDetach.
       detail = ((mat_detail) getActivity()).settings;

        View v = inflater.inflate(2131558641, container, false);

        // Both lists are loaded before setupAdapters, which hands these exact references to the
        // adapters. They are also loaded before restoreSpinnerSelections, which indexes
        // currencyList.
        accountList = new UnitRecord(getContext()).loadAll();
        currencyList = new Currency(getContext()).loadAll();

        // Order matters: views must exist before adapters are set, adapters before selections are
        // restored, and a filled adapter before setupListeners reads the selected item.
        bindViews(v);
        setupAdapters();
        restoreSpinnerSelections();
        setupListeners();

        // A null barcode shows as an empty field.
        firstInput.setText(detail.barcode1 != null ? detail.barcode1 : "");
        secondInput.setText(detail.barcode2 != null ? detail.barcode2 : "");
        thirdInput.setText(detail.barcode3 != null ? detail.barcode3 : "");

        // A stored "0" price or factor shows as an empty field. onDetach turns an empty price back
        // into "0", so an untouched zero price is saved unchanged. An empty factor is saved as "1"
        // when its box is ticked and as "0" when it is not.
        amountOneInput.setText(detail.unit1Price.equals("0")?"":detail.unit1Price);
        amountTwoInput.setText(detail.unit2Price.equals("0")?"":detail.unit2Price);
        amountThreeInput.setText(detail.unit3Price.equals("0")?"":detail.unit3Price);
        factor2Input.setText(detail.factor2.equals("0")?"":detail.factor2);
        factor3Input.setText(detail.factor3.equals("0")?"":detail.factor3);
        hasFactor2Check.setChecked(detail.hasFactor2);
        hasFactor3Check.setChecked(detail.hasFactor3);
        // Selects the first unit whose id equals the stored unit id. With no match, the spinner
        // keeps its current position.
        for (int i = 0; i < accountList.size(); i++) {
            if (accountList.get(i).id.equals(detail.unit1Id)) {  // to set default selection depending value
                accountSpinner.setSelection(i);
                break;
            }
        }
        for (int i = 0; i < accountList.size(); i++) {
            if (accountList.get(i).id.equals(detail.unit2Id)) {  // to set default selection depending value
                secondAccountSpinner.setSelection(i);
                break;
            }
        }
        for (int i = 0; i < accountList.size(); i++) {
            if (accountList.get(i).id.equals(detail.unit3Id)) {  // to set default selection depending value
                thirdAccountSpinner.setSelection(i);
                break;
            }
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Writes every field back into detail and then onto the host activity. The unit and
        // currency spinners' selected items are cast and dereferenced, so their lists must not be
        // empty when the fragment detaches.
        this.detail.barcode1 = this.firstInput.getText().toString();
        this.detail.unit1Price = amountOneInput.getText().toString().isEmpty()? "0" :this.amountOneInput.getText().toString();
        this.detail.unit1Id = ((UnitRecord)this.accountSpinner.getSelectedItem()).id;
        this.detail.unit1PriceCur = String.valueOf(((Currency)firstListSpinner.getSelectedItem()).currencyId);
        this.detail.hasFactor2 = hasFactor2Check.isChecked();
        this.detail.hasFactor3 = hasFactor3Check.isChecked();
        // Ticked: the second unit's factor, unit and currency come from the views, and an empty
        // factor becomes "1". Unticked: factor becomes "0", unit id 0 and currency PV.defaultCode,
        // even if a factor such as 5 was typed. Barcode and price are saved from their fields in
        // both cases.
        if (hasFactor2Check.isChecked()) {

            this.detail.barcode2 = this.secondInput.getText().toString();
            this.detail.unit2Price = amountTwoInput.getText().toString().isEmpty()? "0" :this.amountTwoInput.getText().toString();
            this.detail.factor2 = this.factor2Input.getText().toString().isEmpty()? "1" :this.factor2Input.getText().toString();
            this.detail.unit2Id = ((UnitRecord)this.secondAccountSpinner.getSelectedItem()).id;
            this.detail.unit2PriceCur = String.valueOf(((Currency)secondListSpinner.getSelectedItem()).currencyId);
        } else {
            this.detail.barcode2 = this.secondInput.getText().toString();
            this.detail.unit2Price = amountTwoInput.getText().toString().isEmpty()? "0" :this.amountTwoInput.getText().toString();
            this.detail.factor2 = "0";
            this.detail.unit2Id = 0;
            this.detail.unit2PriceCur = PV.defaultCode;
        }
        // Same rule for the third unit, driven by hasFactor3Check.
        if (hasFactor3Check.isChecked()) {

            this.detail.barcode3 = this.thirdInput.getText().toString();
            this.detail.unit3Price = this.amountThreeInput.getText().toString().isEmpty()? "0" :this.amountThreeInput.getText().toString();
            this.detail.factor3 = this.factor3Input.getText().toString().isEmpty()? "1" :this.factor3Input.getText().toString();
            this.detail.unit3Id = ((UnitRecord)this.thirdAccountSpinner.getSelectedItem()).id;
            this.detail.unit3PriceCur = String.valueOf(((Currency)thirdListSpinner.getSelectedItem()).currencyId);

        } else {
            this.detail.barcode3 = this.thirdInput.getText().toString();
            this.detail.unit3Price = this.amountThreeInput.getText().toString().isEmpty()? "0" :this.amountThreeInput.getText().toString();
            this.detail.factor3 = "0";
            this.detail.unit3Id = 0;
            this.detail.unit3PriceCur = PV.defaultCode;
        }

        ((mat_detail) getActivity()).settings = detail;
    }

    /**
     * Configures the zxing integrator for this support fragment, so the result returns to this
     * fragment's onActivityResult. It allows one-dimensional barcode formats only, plays a beep,
     * uses camera 0, saves no barcode image, leaves orientation free, and uses the journeyapps
     * CaptureActivity as the scanner screen.
     */
    public void launchScanner() {
        IntentIntegrator scanner = IntentIntegrator.forSupportFragment(this);
        scanner.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        scanner.setBeepEnabled(true);
        scanner.setCameraId(0);
        scanner.setPrompt(getString(2131951641));
        scanner.setBarcodeImageEnabled(false);
        scanner.setCaptureActivity(CaptureActivity.class);
        scanner.setOrientationLocked(false);
        scanner.initiateScan();
    }


}
