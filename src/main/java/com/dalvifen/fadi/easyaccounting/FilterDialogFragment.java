/*
 * Dialog where the user picks which document types and options a statement report covers. On Apply
 * it turns each unchecked box into an exclusion condition, joins them into one query fragment, and
 * passes it with the tax flag to the FilterListener as a StatementReportOption, then closes. The
 * listener comes from newInstance and the views from bindViews after inflation, and onClick needs
 * both.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.pdfreport.StatementReportOption;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;
import filters.FilterListener;

public class FilterDialogFragment extends WidthRatioDialog implements View.OnClickListener {


    private TextView applyButton;
    private CheckBox type69CheckBox, type7CheckBox, type1CheckBox,
            type2CheckBox, type13CheckBox, type14CheckBox, type4CheckBox, type5CheckBox, cashCheckBox, includeTaxCheckBox;
    private FilterListener listener;

    /**
     * Must run after the layout is inflated, because onClick reads these fields. The Apply
     * button's click handler is this dialog itself.
     */
    private void bindViews(View view) {

        cashCheckBox=view.findViewById(R.id.cash_checkbox_filter);
        type69CheckBox=view.findViewById(R.id.incomes_checkbox);
        type7CheckBox=view.findViewById(R.id.exports_checkbox);
        type2CheckBox=view.findViewById(R.id.payments_checkbox);
        type1CheckBox=view.findViewById(R.id.expenses_checkbox);
        applyButton=view.findViewById(R.id.btn_submit);
        type13CheckBox=view.findViewById(R.id.add_check_checkbox);
        type14CheckBox=view.findViewById(R.id.cancel_check_checkbox);
        includeTaxCheckBox=view.findViewById(R.id.taxied_checkbox_filter);
        type4CheckBox=view.findViewById(R.id.store_in_checkbox);
        type5CheckBox=view.findViewById(R.id.store_out_checkbox);

        applyButton.setOnClickListener(this);
    }


    View rootView;
    /**
     * The listener is kept only in a field and the Bundle stays empty. It survives configuration
     * changes only because onCreate sets setRetainInstance(true).
     */
    public static FilterDialogFragment newInstance(FilterListener listener) {


        FilterDialogFragment frag = new FilterDialogFragment();
        Bundle args = new Bundle();
        frag.listener = listener;  // Store the passed listener
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onClick(View view) {

        if (view == applyButton){
            // Each unchecked box excludes its document types from the query
            String value="";
            if (!type69CheckBox.isChecked())
                value +=  " AND Type != '6' AND Type != '9'";
            if (!type7CheckBox.isChecked())
                value += " AND Type != '7' AND Type != '7'";
            if (!type1CheckBox.isChecked())
                value += " AND Type != '1' ";
            if (!type2CheckBox.isChecked())
                value += " AND Type != '2' ";
            if (!type13CheckBox.isChecked())
                value += " AND Type != '13' ";
            if (!type14CheckBox.isChecked())
                value += " AND Type != '14' ";
            if (!type4CheckBox.isChecked())
                value += " AND Type != '4' ";
            if (!type5CheckBox.isChecked())
                value += " AND Type != '5' ";
            // Unchecking cash drops rows whose IsCash column is 'y'.
            if(!cashCheckBox.isChecked())
                value+=" AND IsCash != 'y' ";




            // The tax flag travels as its own field of the option rather than inside the condition
            // string.
            listener.onFilterApplied(new StatementReportOption(value, includeTaxCheckBox.isChecked()));
            dismiss();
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
        // Inflate the fragment layout
        PV.applyLocale(getContext());
        View viewroot = inflater.inflate(R.layout.fragment_filter_dialog, container, false);
        // Kept in a field, though only bindViews uses the inflated view here.
        rootView = viewroot;
        bindViews(viewroot);

        return viewroot;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each time the dialog pauses, the activity's fragment manager is passed to
        // PV.dismissDialogFragments.
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }
}
