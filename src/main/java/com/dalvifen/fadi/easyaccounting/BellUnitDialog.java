/*
 * Lets the user switch the unit of one bill line among up to three units of its material, each
 * shown with its price for the current bill. newInstance keeps the line, its position, the bill
 * and a callback in fields. onCreateView finds the views and fills the options, onStart refills
 * them when PV.isSaleMode is set, and onDismiss writes the chosen unit, name, price and factor
 * back into the line and reports it through the callback. The detail button opens the material
 * detail screen through TempStore instead.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvifen.fadi.easyaccounting.Apatpters.OnBellItemSelected;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;

import java.util.List;
import java.util.Objects;

import model.Bell;
import model.Material;
import model.UnitRecord;

public class BellUnitDialog extends com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog implements View.OnClickListener {

    View rootView;

    RadioButton option0;
    RadioButton option1;
    RadioButton option2;

    Button detailButton;
    Button closeButton;
    TextView copyHintText;
    /**
     * Unit id of the line when the dialog opened; onDismiss compares it with the line's unit to
     * tell whether anything changed.
     */
    String selectedId = "";
    /**
     * Set only in onStart under sale mode; it makes onDismiss report the line even when the unit
     * id is unchanged, as long as selectedId is not empty.
     */
    Boolean changed = false;
    Bell curBill;
    int index;
    private List options;
    private BellItem itm;
    private OnBellItemSelected adp;
    /**
     * Position of the option that matched selectedId during binding, or -1 when none matched;
     * onDismiss skips the write-back for that same position, so keeping the original unit leaves
     * the line's price alone.
     */
    int selectedIndex=-1;
    /**
     * Prices are held as strings, with "0" meaning no price was found; each is set during binding
     * and copied into the line on dismiss.
     */
    String price0="0";
    String price1="0";
    String price2="0";


    /**
     * State lives in fields, not the empty bundle; setRetainInstance keeps it across rotation.
     * selectedId comes from item.unit and is parsed with Integer.valueOf whenever units exist and
     * it is not empty, so a non-numeric unit throws.
     */
    public static BellUnitDialog newInstance(int index, BellItem item, Bell bill, OnBellItemSelected adp) {
        BellUnitDialog retail = new BellUnitDialog();
        Bundle args = new Bundle();
        retail.itm = item;
        retail.adp = adp;
        retail.index = index;
        retail.selectedId = item.unit;
        retail.curBill=bill;

        retail.setArguments(args);
        return retail;
    }



    @Override
    public void onClick(View v) {
        // Stores the material id under "mat" and a "From_Unit" marker in TempStore for the detail
        // screen to read.
        if (v.getId() == R.id.btnUnitMatDetail) {
            Intent intent = new Intent(getActivity(), mat_detail_3.class);

            TempStore.put(Integer.valueOf(itm.matId), "mat");
            TempStore.put("From_Unit", "FROM");
            startActivity(intent);
        } else if (v.getId() == R.id.btnClose) {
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
        rootView = inflater.inflate(R.layout.fragment_bill_unit, container, false);
        initViews();
        bindOptions();
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void initViews() {
        option0 = rootView.findViewById(R.id.option0);
        option1 = rootView.findViewById(R.id.option1);
        option2 = rootView.findViewById(R.id.option2);
        copyHintText = rootView.findViewById(R.id.tvCopyHint);

        option0.setVisibility(View.GONE);
        option1.setVisibility(View.GONE);
        option2.setVisibility(View.GONE);

        detailButton = rootView.findViewById(R.id.btnUnitMatDetail);
        closeButton = rootView.findViewById(R.id.btnClose);

        detailButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void bindOptions() {
        // These checks only matter on a second binding from onStart, when selectedIndex already
        // holds the position found the first time; on the first pass it is still -1 and none of
        // them fires.
        options = new UnitRecord(getActivity()).getByMaterial(itm.matId);
        if (selectedIndex==0)
            option0.setChecked(true);
        else if (selectedIndex==1 || selectedIndex==13)
            option1.setChecked(true);
        else if (selectedIndex==2 || selectedIndex==14)
            option2.setChecked(true);

        Material material = new Material(getActivity()).loadMaterial(Integer.parseInt(itm.matId));
        if (options.size() > 0) {
            // Each price first comes from the material's price for that unit, in the bill's
            // currency and for its account; when that gives "0", PV.getPriceByType picks one by
            // option position and bill type, and then tax is applied. A price still "0" is shown
            // as the zero-price text instead of a formatted amount.
            price0 = new Material(getActivity()).
                    getPriceInCurrency(itm.matId, curBill.type, ((UnitRecord) options.get(0)).id, curBill.curId, curBill.accountId);
            if (price0.equals("0"))
                price0 = PV.getPriceByType(material, 0, curBill.type);

            if (material!=null) price0=Material.applyTax(price0,material,curBill);
            if (!selectedId.isEmpty() && ((UnitRecord) options.get(0)).id.equals(Integer.valueOf(selectedId))) {
                option0.setChecked(true);
                selectedIndex=0;
            }
           if(((UnitRecord) options.get(0)).name.isEmpty()){
               option0.setVisibility(View.INVISIBLE);
               copyHintText.setText(R.string.copy_hint_without);
           }else {
               option0.setVisibility(View.VISIBLE);
               option0.setText(String.format(getString(R.string.option_i_bill_unit)
                       , ((UnitRecord) options.get(0)).name, price0.equals("0") ?getString(R.string.zero_price):PV.formatMoneyParsed(price0)));
               copyHintText.setText(R.string.copy_hint);
           }
        }
        if (options.size() > 1) {
            // Example: selectedId "7" with units whose ids are 5, 7 and 9 checks option1 and sets
            // selectedIndex to 1.
            if (!selectedId.isEmpty() && ((UnitRecord) options.get(1)).id.equals(Integer.valueOf(selectedId))) {
                option1.setChecked(true);
                selectedIndex=1;
            }
            price1 = new Material(getActivity()).
                    getPriceInCurrency(itm.matId, curBill.type, ((UnitRecord) options.get(1)).id, curBill.curId, curBill.accountId);
            if (price1.equals("0"))
            price1 = PV.getPriceByType(material, 1, curBill.type);

            if (material!=null) price1=Material.applyTax(price1,material,curBill);
            option1.setVisibility(View.VISIBLE);
            option1.setText(String.format(getString(R.string.option_i_bill_unit)
                    , ((UnitRecord) options.get(1)).name, price1.equals("0") ?getString(R.string.zero_price):PV.formatMoneyParsed(price1)));
        }
        if (options.size() > 2) {
            price2 = new Material(getActivity()).
                    getPriceInCurrency(itm.matId, curBill.type, ((UnitRecord) options.get(2)).id, curBill.curId, curBill.accountId);
            if (price2.equals("0"))
                price2 = PV.getPriceByType(material, 2, curBill.type);

            price2=Material.applyTax(price2,material,curBill);
            if (!selectedId.isEmpty() && ((UnitRecord) options.get(2)).id.equals(Integer.valueOf(selectedId))) {
                option2.setChecked(true);
                selectedIndex=2;
            }
            option2.setVisibility(View.VISIBLE);
            option2.setText(String.format(getString(R.string.option_i_bill_unit)
                    , ((UnitRecord) options.get(2)).name, price2.equals("0") ?getString(R.string.zero_price):PV.formatMoneyParsed(price2)));
        }
    }


    /**
     * No write-back when option0 has no text: either there are no units or the first is unnamed.
     * unitFactor is the option's position plus 1. A line whose unit stays as it was keeps its price.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (option0.getText().toString().isEmpty())return;

        // The first checked option in order 0, 1, 2 wins. Example: opened on unit 5 (option0,
        // selectedIndex 0), the user checks option1 with unit 7, so the line gets unit "7", factor
        // 2 and price1 as both its price and current price.
        if (option0.isChecked() && selectedIndex != 0) {
            itm.unit = String.valueOf(((UnitRecord) options.get(0)).id);
            itm.unitName = ((UnitRecord) options.get(0)).name;
            itm.curPrice=itm.price=price0;
            itm.unitFactor=1;

        } else if (option1.isChecked() && selectedIndex != 1) {
            itm.unit = String.valueOf(((UnitRecord) options.get(1)).id);
            itm.unitName = ((UnitRecord) options.get(1)).name;
            itm.curPrice=itm.price=price1;
            itm.unitFactor=2;
        } else if (option2.isChecked() && selectedIndex != 2) {
            itm.unit = String.valueOf(((UnitRecord) options.get(2)).id);
            itm.unitName = ((UnitRecord) options.get(2)).name;
            itm.curPrice=itm.price=price2;
            itm.unitFactor=3;
        }
        // Reports the line when sale mode is still set, or when selectedId is not empty and either
        // the unit id moved away from it or onStart set changed. A line tagged "NEW" keeps that
        // tag; any other tag becomes "EDIT".
        if (PV.isSaleMode || (!selectedId.equals(itm.unit) || changed) && !selectedId.isEmpty()) {
            if (!itm.sourceTag.equals("NEW")) itm.sourceTag = "EDIT";
            adp.onItemSelected(itm, index, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hands the activity's fragment manager to PV.dismissDialogFragments each time this dialog
        // pauses, such as when the detail screen starts.
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Consumes the sale-mode flag: it is cleared and PV.noValue reset to -1 here, so the
        // rebind runs once per setting of the flag.
        if (PV.isSaleMode){
            changed=true;
            bindOptions();
            PV.isSaleMode=false;
            PV.noValue=-1;
        }
    }
}
