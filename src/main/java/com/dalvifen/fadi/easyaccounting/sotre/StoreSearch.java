/*
 * Collects stock filter choices and launches the store list screen with them. On search, the
 * quantity check boxes, the store spinner and the visibility check box become one SQL condition.
 * That condition, the price type and a currency id go into TempStore before store starts. Two
 * shortcut links skip that condition and instead put a quantity-limit condition under "where2"
 * with a currency id; the third link opens the bill screen. Spinner listeners keep selectedStore
 * and selectedCurrency in step with the user, and onCreate must bind views before loading data,
 * setting adapters or checking permissions.
 */
package com.dalvifen.fadi.easyaccounting.sotre;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.fadi.easyaccounting.Apatpters.DropDownAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.InputDialog;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import java.util.ArrayList;
import java.util.List;

import model.Currency;
import model.MaterialGroup;

/**
 * Filter screen for the stock list. Builds a SQL condition from the check boxes and spinners and
 * hands it, with the price type and currency, to store through TempStore keys that store.onCreate
 * reads back.
 */
public class StoreSearch extends AppCompatActivity implements View.OnClickListener {

    CheckBox checkZero;
    CheckBox checkPositive;
    CheckBox checkAllItems;
    CheckBox checkNegative;
    CheckBox checkHidden;
    CheckBox checkBelowMinimum;
    Button searchButton;
    Spinner spinnerStore;
    Spinner spinnerBranch;
    TextView ledgerLink;
    TextView lowStockLink;
    TextView negativeLink;
    RadioButton radioLast;
    RadioButton radioAverage;
    /**
     * Rows returned by MaterialGroup.loadAll in onCreate; loadStores copies them after the "All
     * stores" entry.
     */
    List storeList=new ArrayList();
    /**
     * Backing list of the store spinner: index 0 is the synthetic "All stores" entry, and index i
     * matches spinner position i.
     */
    List stores=new ArrayList();
    private List currencies = new ArrayList();
    /**
     * Set by the store spinner listener; it stays null until the spinner reports a selection.
     */
    private MaterialGroup selectedStore;
    /**
     * Set by the branch spinner listener; while it is null, every launch path falls back to
     * PV.defaultCode.
     */
    private Currency selectedCurrency;
    /**
     * Hides the ledger link when the role lacks InsetStoreBell; it must run after initViews has
     * bound ledgerLink.
     */
    private void getPerm() {


        if (!RolePermissions.isAllowed(RoleNames.InsetStoreBell)) {
            ledgerLink.setVisibility(View.GONE);


        }
    }
    /**
     * Binds every view; searchButton and the three links share this activity's onClick, which
     * tells them apart by reference.
     */
    private void initViews() {
        spinnerBranch = findViewById(R.id.spinnerBranch);
        searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);
        spinnerStore = findViewById(R.id.spinnerStore);
        checkZero = findViewById(R.id.checkZero);
        checkPositive = findViewById(R.id.checkPositive);
        checkAllItems = findViewById(R.id.checkAllItems);
        checkNegative = findViewById(R.id.checkNegative);
        checkHidden = findViewById(R.id.checkHidden);
        checkBelowMinimum = findViewById(R.id.checkBelowMinimum);
        radioLast = findViewById(R.id.radioLast);
        radioAverage = findViewById(R.id.radioAverage);
        ledgerLink = findViewById(R.id.ledgerLink);
        ledgerLink.setOnClickListener(this);
        lowStockLink = findViewById(R.id.lowStockLink);
        lowStockLink.setOnClickListener(this);
         negativeLink = findViewById(R.id.negativeLink);
        negativeLink.setOnClickListener(this);


        // Average price is the default, so the search sends "avg" unless the user picks the
        // last-price radio.
        radioAverage.setChecked(true);

    }
    /**
     * Prepends an "All stores" entry with parentId 0, then the loaded stores; if storeList is null
     * the spinner gets no adapter. stores is never cleared, so a second call would add a second
     * placeholder.
     */
    private void loadStores(){
        MaterialGroup materialGroup=new MaterialGroup(this);
        materialGroup.name = getString(R.string.All_Stores);
        materialGroup.parentId = 0;
        stores.add(materialGroup);
        if (storeList != null) {
            stores.addAll(storeList);

              DropDownAdapter   storeAdapter = new DropDownAdapter(this, R.layout.spinner_display_items_layout, stores, this.getLayoutInflater());
            spinnerStore.setAdapter(storeAdapter);
        }
    }
    @Override
    public void onClick(View view) {
        if (view == searchButton) {

            // The price type goes to TempStore as "avg" or "last" under key "priceType".
            String priceTypeValue = radioAverage.isChecked() ? "avg" : "last";
            TempStore.put(priceTypeValue, "priceType");
            // Example: with positive and negative ticked, where grows to "( T.Qty > 0 OR T.Qty < 0
            // OR", and the steps below end it as "( T.Qty > 0 OR T.Qty < 0)".
            String where = "(";
            // Assigning rather than appending has the same effect here, because where is still "("
            // at this point.
            if (checkPositive.isChecked()) where = "(" + " T.Qty > 0 OR";
            if (checkZero.isChecked()) where += " T.Qty = 0 OR";

            if (checkNegative.isChecked()) where += " T.Qty < 0 OR";
            // Drops the trailing OR of the last condition
            where = (where + "#").replace("OR#", "").replace("#", "").trim();
            where = where.trim();
            // With no quantity box ticked only "(" remains, so "1 = 1" keeps the parentheses valid
            // and matches every row; the result is "( 1 = 1)".
            if (where.equals("(")) where += " 1 = 1";
            where = where + ")";
            // Position 0 is the "All stores" entry, so no store condition is added for it; other
            // positions append the selected entry's parentId as T.parent.
            if (spinnerStore.getSelectedItemPosition() != 0) {

                String storeID = String.valueOf(selectedStore.parentId);
                where += " AND T.parent = " + storeID;
            }

            // When "all items" is unticked, rows are restricted to T.ShowPOS = 'n'; when it is
            // ticked, nothing is added.
            if (!checkAllItems.isChecked()) {
                where = where + " AND T.ShowPOS = 'n' ";

            }

            TempStore.put(where, "where");
            // With no currency selected, PV.defaultCode is parsed as the currency id.
            int currencyId = selectedCurrency==null? Integer.parseInt(PV.defaultCode) :selectedCurrency.currencyId ;
            TempStore.put(currencyId, "cur");
            Intent i = new Intent(this, store.class);
            startActivity(i);
        }else if (view==ledgerLink){
            // Opens BillMain with Bell_type "1" and TempStore key "defualtAccount" set to "6";
            // getPerm hides this link when the role lacks InsetStoreBell.
            Intent i = new Intent(this, BillMain.class);
            i.putExtra("Bell_type", "1");
            TempStore.put("6", "defualtAccount");
            startActivity(i);
        }else if (view== negativeLink){
            // Asks for a quantity limit, prefilled with "1"; the entered text is parsed and stored
            // under "where2". That makes store use a match-all totals condition, list by where2
            // and hide its total.
            InputDialog.newInstance(getString(R.string.ql), "1", 2, new IFDataChange() {
                @Override
                public void GetValueObject(List<Object> Data) {

                }

                @Override
                public void GetValueObject(Object s, String TAG) {
                    // Example: entering 5 stores "  T.qty <= 5.0", because the parsed double is
                    // turned back into text.
                    double limit = PV.parseDoubleSafe(s.toString());
                    TempStore.put("  T.qty <= " + String.valueOf(limit), "where2");
                    int currencyId = selectedCurrency == null ? Integer.parseInt(PV.defaultCode) : selectedCurrency.currencyId;
                    TempStore.put(currencyId, "cur");
                    startActivity(new Intent(StoreSearch.this, store.class));
                }
            }).show(getSupportFragmentManager(), null);

        }else if (view==lowStockLink){

            // Selects items at or below their CountAsk level but still above zero; like the other
            // link, it puts no "where" or "priceType" before starting store.
            TempStore.put(" T.qty <= T.CountAsk and T.qty >0 ", "where2");
            int currencyId = selectedCurrency == null ? Integer.parseInt(PV.defaultCode) : selectedCurrency.currencyId;
            TempStore.put(currencyId, "cur");
            startActivity(new Intent(StoreSearch.this, store.class));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.activity_store_search);
        // Must come first, since the adapters, listeners and getPerm below all use the bound
        // views.
        initViews();
        MaterialGroup materialGroup=new MaterialGroup(this);
        storeList=materialGroup.loadAll();
        Currency currency=new Currency(this);
        currencies=currency.loadAll();

        // Needs storeList filled, so it runs after loadAll.
        loadStores();

        // The branch spinner lists currencies; its position i maps to currencies.get(i).
        spinnerBranch.setAdapter(new DualLabelSpinnerAdapter(this,  R.layout.spinner_display_items_layout, currencies, this.getLayoutInflater(), false, true));
        spinnerStore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 yields the "All stores" placeholder; the search click adds no store
                // condition for that position anyway.
                selectedStore = (MaterialGroup) stores.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCurrency = (Currency) currencies.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        getPerm();

    }
}
