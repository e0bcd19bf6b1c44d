/*
 * Dialog for editing a line item's name, its sale price (stored in unit1Price) and its purchase
 * price (stored in prop3), then handing the same Material object back through SelectionListener.
 * When PV reports a tax bill type, two checkboxes appear that remove the configured tax percentage
 * from the entered prices. They start checked if the draft bill's tax type is price_included. Two
 * calculator buttons open DialogCalculator and write its result into the matching price field.
 * newInstance must supply a non-null item and listener, since onCreateView and onClick use both.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalvifen.fadi.easyaccounting.bells.TaxType;
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;
import model.Bell;
import model.Material;
import es.dmoral.toasty.Toasty;
public class LineItemDialogFragment extends WidthRatioDialog implements View.OnClickListener {

    private EditText nameEdit, purchasePriceEdit, salePriceEdit;
    private TextView confirmButton;
    private SelectionListener listener;
    private Material lineItem;
    private Bell draft;
    private CheckBox taxIncludedCheck,taxCheckP,discountCheckQ;
    private boolean taxIncluded=false;
    ImageView calcButtonF, calcButtonM;
    View rootView;
    /**
     * Relies on taxIncluded already being set by onCreateView, because it hides the two tax
     * checkboxes when that flag is false.
     */
    private void bindViews(View view) {
        nameEdit = view.findViewById(R.id.LineItemName);
        purchasePriceEdit = view.findViewById(R.id.line_item_edit_dialog_discount);
        salePriceEdit = view.findViewById(R.id.line_item_edit_dialog_tax);
        confirmButton = view.findViewById(R.id.btn_submit);
        taxIncludedCheck = view.findViewById(R.id.checkbox_tax_included);
        taxCheckP=view.findViewById(R.id.taxied_checkP);
        discountCheckQ=view.findViewById(R.id.taxied_checkQ);
        calcButtonF=view.findViewById(R.id.btn_calculator_f);
        calcButtonM=view.findViewById(R.id.btn_calculator_m);

        if (!taxIncluded){
            taxCheckP.setVisibility(View.GONE);
            discountCheckQ.setVisibility(View.GONE);
        }


        confirmButton.setOnClickListener(this);
        calcButtonM.setOnClickListener(this);
        calcButtonF.setOnClickListener(this);


        // Both calculator buttons stay visible unless the btnShowCalc preference is explicitly
        // false; the default is true.
        if (!PM.getBooleanWithDefault(PM.names.btnShowCalc, requireContext(),true)) {
            calcButtonM.setVisibility(View.GONE);
            calcButtonF.setVisibility(View.GONE);
        }
    }

    /**
     * The result goes straight into the given field through editText::setText, so confirming the
     * dialog later picks it up like typed text.
     */
    private void openCalculator(EditText editText) {
        DialogCalculator.Companion.newInstance(true, true, editText::setText).show(requireActivity().getSupportFragmentManager(), null);
    }
    /**
     * None of these values go into the Bundle. They live in fields that setRetainInstance in
     * onCreate keeps across configuration changes.
     */
    public static LineItemDialogFragment newInstance(Bell draft, Material lineItem, SelectionListener listener) {
        LineItemDialogFragment frag = new LineItemDialogFragment();
        Bundle args = new Bundle();
        frag.listener = listener;
        frag.lineItem = lineItem;
        frag.draft = draft;
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onClick(View view) {

        if (view == confirmButton) {

            String newName = PV.trimTrailingWhitespace(nameEdit.getText().toString());

            newName = PV.trimTrailingWhitespace(newName);


            // A blank name shows a toast and returns, leaving the dialog open and the item
            // untouched.
            if (newName.isEmpty()) {
                Toasty.info(requireContext(), getString(R.string.msg_Write_a_name), Toast.LENGTH_SHORT).show();
                return;
            }

            // The item is changed in place, so the listener receives the same object the caller
            // passed in.
            lineItem.name = newName;
            // An empty field leaves unit1Price as it was; otherwise salePriceEdit sets it.
            if (!salePriceEdit.getText().toString().isEmpty()){
                lineItem.unit1Price = PV.normalizeNumberString(salePriceEdit.getText().toString());

                // Tax is removed after normalizing, so the check applies to the cleaned number
                // string.
                lineItem.unit1Price=applyTaxIfIncluded(lineItem.unit1Price,taxCheckP.isChecked());

                // If normalizing or tax removal leaves an empty string, the price is stored as
                // "0".
                lineItem.unit1Price = lineItem.unit1Price.isEmpty() ? "0" : lineItem.unit1Price;
            }


            // purchasePriceEdit sets prop3 the same way; an empty field leaves it as it was.
            if (!purchasePriceEdit.getText().toString().isEmpty()) {
                lineItem.prop3 = PV.normalizeNumberString(purchasePriceEdit.getText().toString());


                lineItem.prop3=applyTaxIfIncluded(lineItem.prop3,discountCheckQ.isChecked());
                lineItem.prop3 = lineItem.prop3.isEmpty() ? "0" : lineItem.prop3;
            }

            listener.onSelected(lineItem);
            dismiss();
        } else if (view == calcButtonF) {
            openCalculator(purchasePriceEdit);
        } else if (view == calcButtonM) {
            openCalculator(salePriceEdit);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.fragment_line_item_dialog, container, false);


        // Read before bindViews, which uses it to decide whether the tax checkboxes are shown.
        taxIncluded=PV.isTaxBellType(getActivity());


        bindViews(rootView);

        nameEdit.setText(lineItem.name);
        // Focus starts on the purchase price field rather than the name.
        purchasePriceEdit.requestFocus();


        // Pre-checks both tax boxes only when a draft with an extend section is marked
        // price_included; otherwise they start unchecked.
        if (draft!=null)
            if (draft.extend!=null)
                if (draft.extend.taxType==TaxType.price_included){
                 discountCheckQ.setChecked(true);
                 taxCheckP.setChecked(true);

                }



        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }

    // Removes the configured tax percentage from a price that already includes it
    public String applyTaxIfIncluded(String priceStr, boolean isChecked) {

        // The tax percentage comes from the TaxValue preference, default 15. With TaxValue 25,
        // price "125" and the box checked, the result is 125 / (1 + 25 / 100.0) = 100.0, returned
        // as "100.0". The input comes back unchanged when the box is unchecked, the tax or price
        // is zero, or the price does not parse as a float.
        Integer TaxValue = PM.getIntWithDefault(PM.names.TaxValue, 15, getActivity());
        if (PV.isFloat(priceStr) && PV.isFloat(TaxValue.toString())) {
            if (isChecked && TaxValue != 0) {
                float price = PV.parseFloatSafe(priceStr);
                Float taxV=PV.parseFloatSafe(TaxValue.toString());
                if (taxV != 0 && price != 0)
                    priceStr=(price / (1 + TaxValue / 100.0)+"");
            }}
        return priceStr;
    }
}
