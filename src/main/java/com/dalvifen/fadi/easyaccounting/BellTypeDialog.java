/*
 * Shows three rows, damage, sale return and purchase return, each hidden or shown by the current
 * role's permissions, and turns a tap on a row or its label into a BillMain launch. Every choice
 * passes a bill type code as the "Bell_type" extra and writes a default account value to TempStore
 * before the activity starts, then the dialog dismisses itself.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import java.util.Objects;

/**
 * Lets the user pick a bill type. Each choice opens BillMain with "Bell_type" and leaves a default
 * account in TempStore under "defualtAccount", spelled as the reader expects it.
 */
public class BellTypeDialog extends com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog implements View.OnClickListener {
    View rootView;
    /**
     * Each row and its label share one listener; onClick compares the clicked view by identity
     * against these six fields, so initViews must assign them before any click can arrive.
     */
    LinearLayout damageRow;
    LinearLayout saleBackRow;
    LinearLayout purchBackRow;
    TextView damageLabel;
    TextView saleBackLabel;
    TextView purchBackLabel;

    public static BellTypeDialog newInstance() {
        BellTypeDialog retail = new BellTypeDialog();
        Bundle args = new Bundle();
        retail.setArguments(args);
        return retail;
    }

    /**
     * Used by the sale-return and purchase-return choices; both store "1" as the default account,
     * while the damage branch stores "-1" on its own.
     */
    private void openBill(String billType) {
        Intent intent = new Intent(getActivity(), BillMain.class);
        intent.putExtra("Bell_type", billType);
        TempStore.put("1", "defualtAccount");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == saleBackRow || v == saleBackLabel) openBill("13");
        else if (v == purchBackRow || v == purchBackLabel) openBill("14");
        else if (v == damageRow || v == damageLabel) {
            Intent intent = new Intent(getActivity(), BillMain.class);
            intent.putExtra("Bell_type", "15");
            TempStore.put("-1", "defualtAccount");
            getActivity().startActivity(intent);
        }
        // Called after every click, including one from a view that matches no branch, so the
        // dialog closes on any tap it handles.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes; the view fields are
        // reassigned by the next onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.fragment_bell_type, container, false);
        initViews();
        // Asks for a window without a title bar; the request comes before the view is returned,
        // since window features have to be requested before content is attached.
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        applyRoleVisibility();
        return rootView;
    }

    private void initViews() {
        damageRow = rootView.findViewById(R.id.damageRow);
        saleBackRow = rootView.findViewById(R.id.returnSaleRow);
        purchBackRow = rootView.findViewById(R.id.returnPurchRow);

        damageLabel = rootView.findViewById(R.id.tvDamage);
        saleBackLabel = rootView.findViewById(R.id.tvSaleBack);
        purchBackLabel = rootView.findViewById(R.id.tvPurchBack);

        damageRow.setOnClickListener(this);
        saleBackRow.setOnClickListener(this);
        purchBackRow.setOnClickListener(this);

        damageLabel.setOnClickListener(this);
        saleBackLabel.setOnClickListener(this);
        purchBackLabel.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }

    /**
     * Runs after initViews because it reads the row fields; only the rows get a visibility, taken
     * from visibilityFor for each named permission.
     */
    private void applyRoleVisibility() {
        damageRow.setVisibility(RolePermissions.visibilityFor(RoleNames.BellDamage));
        saleBackRow.setVisibility(RolePermissions.visibilityFor(RoleNames.BellSaleBack));
        purchBackRow.setVisibility(RolePermissions.visibilityFor(RoleNames.BellPurchBack));
    }
}
