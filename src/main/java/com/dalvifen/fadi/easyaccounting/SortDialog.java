/*
 * Lets the user pick one of up to four columns and a direction, and returns the choice as an SQL
 * ORDER BY fragment. newInstance stores the column names and labels in fields. onCreateView hides
 * the radio pair of any incomplete column and label pair and labels the rest. The apply button
 * builds the clause, passes it to the callback and dismisses. The instance is retained across
 * configuration changes, and each pause passes the activity's fragment manager to
 * PV.dismissDialogFragments.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

public class SortDialog extends WidthRatioDialog implements View.OnClickListener {
    View rootView;
    /**
     * Each column is the text written into the clause and the matching label is the text on its
     * buttons; a pair is used only when both are non-null and non-empty.
     */
    private String column1, column2, column3, column4;
    private String label1, label2, label3, label4;
    private RadioButton ascButton1, descButton1;
    private RadioButton ascButton2, descButton2;
    private RadioButton ascButton3, descButton3;
    private RadioButton ascButton4, descButton4;
    private TextView applyButton;
    private IFDataChange callback;

    private void initViews(View v) {
        ascButton1 = v.findViewById(R.id.ascButton1);
        descButton1 = v.findViewById(R.id.descButton1);
        ascButton2 = v.findViewById(R.id.ascButton2);
        descButton2 = v.findViewById(R.id.descButton2);
        ascButton3 = v.findViewById(R.id.ascButton3);
        descButton3 = v.findViewById(R.id.descButton3);
        ascButton4 = v.findViewById(R.id.ascButton4);
        descButton4 = v.findViewById(R.id.descButton4);
        applyButton = v.findViewById(R.id.applyButton);
        // The first ascending option starts selected.
        ascButton1.setChecked(true);
        applyButton.setOnClickListener(this);
    }

    /**
     * Values are kept in fields rather than the empty Bundle, so they exist only on this instance,
     * which setRetainInstance keeps across configuration changes.
     */
    public static SortDialog newInstance(String column1, String label1, String column2, String label2,
                                         String column3, String label3, String column4, String label4,
                                         IFDataChange iFDataChange) {
        SortDialog fragment = new SortDialog();
        Bundle args = new Bundle();
        fragment.callback = iFDataChange;
        fragment.column1 = column1;
        fragment.column2 = column2;
        fragment.column3 = column3;
        fragment.column4 = column4;
        fragment.label1 = label1;
        fragment.label2 = label2;
        fragment.label3 = label3;
        fragment.label4 = label4;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (view == applyButton) {
            // The first checked button in the order asc1, desc1, asc2, desc2 and so on decides the
            // clause, and the clause stays empty if none is checked. For example, with column2
            // "Price" and descButton2 checked, the clause is " order by Price  desc ".
            String orderClause = "";
            if (ascButton1.isChecked()) {
                orderClause = String.format(" order by %s  asc ", column1);
            } else if (descButton1.isChecked()) {
                orderClause = String.format(" order by %s  desc ", column1);
            } else if (ascButton2.isChecked()) {
                orderClause = String.format(" order by %s  asc ", column2);
            } else if (descButton2.isChecked()) {
                orderClause = String.format(" order by %s  desc ", column2);
            } else if (ascButton3.isChecked()) {
                orderClause = String.format(" order by %s  asc ", column3);
            } else if (descButton3.isChecked()) {
                orderClause = String.format(" order by %s  desc ", column3);
            } else if (ascButton4.isChecked()) {
                orderClause = String.format(" order by %s  asc ", column4);
            } else if (descButton4.isChecked()) {
                orderClause = String.format(" order by %s  desc ", column4);
            }
            // The callback receives the clause as its first value and an empty string as its
            // second.
            callback.GetValueObject(orderClause, "");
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
        rootView = inflater.inflate(R.layout.dialog_sort, container, false);
        initViews(rootView);
        // A pair missing its column or label hides both of its buttons; otherwise both buttons get
        // the same text, a fixed prefix followed by the label.
        if (column1 == null || label1 == null || label1.isEmpty() || column1.isEmpty()) {
            ascButton1.setVisibility(View.GONE);
            descButton1.setVisibility(View.GONE);
        } else {
            ascButton1.setText(String.format("حسب %s", label1));
            descButton1.setText(String.format("حسب %s", label1));
        }
        if (column2 == null || label2 == null || label2.isEmpty() || column2.isEmpty()) {
            ascButton2.setVisibility(View.GONE);
            descButton2.setVisibility(View.GONE);
        } else {
            ascButton2.setText(String.format("حسب %s", label2));
            descButton2.setText(String.format("حسب %s", label2));
        }
        if (column3 == null || label3 == null || label3.isEmpty() || column3.isEmpty()) {
            ascButton3.setVisibility(View.GONE);
            descButton3.setVisibility(View.GONE);
        } else {
            ascButton3.setText(String.format("حسب %s", label3));
            descButton3.setText(String.format("حسب %s", label3));
        }
        if (column4 == null || label4 == null || label4.isEmpty() || column4.isEmpty()) {
            ascButton4.setVisibility(View.GONE);
            descButton4.setVisibility(View.GONE);
        } else {
            ascButton4.setText(String.format("حسب %s", label4));
            descButton4.setText(String.format("حسب %s", label4));
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        PV.dismissDialogFragments(fm);
    }
}
