/*
 * Screen for changing many prices at once and for choosing the stored price type. The group
 * spinner sets an SQL filter clause, and the stock and group checkboxes set flags; reloadItems
 * uses these to read items and rebuild the list, and nothing else fills it. After the user
 * confirms, applyChanges walks the listed items and adds or subtracts a fixed amount or a
 * percentage to either the sale price or the purchase price. In main price mode it instead sets
 * the unit price from cost. Each item is written to the database, and then the list is reloaded.
 */
package com.dalvifen.fadi.easyaccounting.pricespkg;


import es.dmoral.toasty.Toasty;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.DropDownAdapter;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;

import model.MaterialGroup;
import model.MaterialItem;
import model.SettingDao;

public class PricesAllEdit extends AppCompatActivity implements View.OnClickListener {

    RadioButton typeRadio1;
    RadioButton typeRadio2;
    RadioButton typeRadio3;
    public LinearLayoutManager layoutManager;
    public List items = new ArrayList<>();
    public PriceSimpleAdapter adapter;

    private RecyclerView listView;

    SettingDao helper;
    RadioButton increasePriceRadio;
    RadioButton decreasePriceRadio;
    RadioButton mainPriceRadio;
    RadioButton increaseCostRadio;
    RadioButton decreaseCostRadio;
    EditText valueInput;
    CheckBox percentCheck;
    CheckBox stockCheck;
    CheckBox groupCheck;
    TextView applyButton;
    Spinner groupSpinner;

    /**
     * groups holds the rows read from the database. groupItems is the spinner's data: an "all"
     * entry at index 0 followed by groups, so a spinner position is also an index into groupItems.
     */
    List groups = new ArrayList<>();
    List groupItems = new ArrayList<>();
    private MaterialGroup selectedGroup;
    /**
     * An SQL fragment passed to loadByFilter; an empty string means no group filter.
     */
    private String filterClause = "";

    /**
     * Increase price is checked by default, so one adjustment mode is selected from the start.
     */
    private void bindViews() {
        listView = findViewById(R.id.recyler);

        typeRadio2 = findViewById(R.id.typeRadio2);
        typeRadio1 = findViewById(R.id.typeRadio1);
        typeRadio3 = findViewById(R.id.typeRadio3);
        groupSpinner = findViewById(R.id.groupSpinner);
        typeRadio1.setOnClickListener(this);
        typeRadio2.setOnClickListener(this);
        typeRadio3.setOnClickListener(this);

        increasePriceRadio = findViewById(R.id.radioIncreasePrice);
        increaseCostRadio = findViewById(R.id.radioIncreaseCost);
        increasePriceRadio.setChecked(true);
        decreasePriceRadio = findViewById(R.id.radioDecreasePrice);
        decreaseCostRadio = findViewById(R.id.radioDecreaseCost);
        valueInput = findViewById(R.id.valueInput);
        mainPriceRadio = findViewById(R.id.radioMainPrice);
        percentCheck = findViewById(R.id.percentCheck);
        stockCheck = findViewById(R.id.stockCheck);
        groupCheck = findViewById(R.id.groupCheck);
        applyButton = findViewById(R.id.applyButton);
        applyButton.setOnClickListener(this);
        stockCheck.setOnClickListener(this);
        groupCheck.setOnClickListener(this);
    }

    /**
     * Position 0 clears the filter; any other position filters by the group's parentId. For
     * example, a group with parentId 7 gives " and tmain.Parent = 7". Both branches reload the
     * list.
     */
    private void setupSpinner() {
        MaterialGroup dao = new MaterialGroup(this);

        groups = dao.loadAll();
        loadGroups();
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                selectedGroup = (MaterialGroup) groupItems.get(position);
                if (position != 0) {
                    filterClause = String.format(" and tmain.Parent = %s", selectedGroup.parentId.toString());
                    reloadItems();
                } else {
                    filterClause = "";
                    reloadItems();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The "all" entry gets parentId 0, matching the "no group" value applyChanges checks for. The
     * adapter is only set when groups is not null; without it the spinner never reports a
     * selection, so the list stays empty until a checkbox is clicked.
     */
    private void loadGroups() {

        MaterialGroup itemAll = new MaterialGroup(this);
        itemAll.name = getString(R.string.all_category);
        itemAll.parentId = 0;
        groupItems.add(itemAll);
        if (groups != null) {
            groupItems.addAll(groups);
            // تعيين المحول
            groupSpinner.setAdapter(new DropDownAdapter(this, R.layout.list_item_common, groupItems, getLayoutInflater()));
        }
    }

    /**
     * selectedGroup is read only when the spinner is off position 0, so the "all" entry never
     * filters. Items from other groups are skipped by comparing parentIdValue, on top of the SQL
     * filter that was already applied.
     */
    private void applyChanges() {

        int selectedGroupId = 0;
        if (groupSpinner.getSelectedItemPosition() != 0) {
            selectedGroupId = selectedGroup.parentId;
        }
        for (MaterialItem matItem : (List<MaterialItem>) items) {
            if (selectedGroupId != 0 && matItem.parentIdValue.intValue() != selectedGroupId) {
                continue;
            }
            // Main price mode sets the unit price from cost. Items whose cost is empty, "0" or not
            // numeric are left alone, as are all items when the input is not numeric. Example:
            // cost 80 with input 25 gives 100 when percent is checked (80 + 80 × 0.25) and 105
            // when it is not.
            if (mainPriceRadio.isChecked()) {
                if (!matItem.cost.isEmpty() && !matItem.cost.equals("0")
                        && PV.isDouble(matItem.cost)
                        && PV.isDouble(valueInput.getText().toString())) {
                    double update = PV.parseDoubleSafe(valueInput.getText().toString());
                    double newPrice = 0;
                    if (percentCheck.isChecked()) {
                        newPrice =
                                PV.parseDoubleSafe(matItem.cost)
                                        + PV.parseDoubleSafe(matItem.cost) * (update / 100);
                    } else {
                        newPrice = PV.parseDoubleSafe(matItem.cost)
                                + update;
                    }
                    matItem.updateUnitPrice(String.valueOf(newPrice));
                }
            } else if (!matItem.price1.isEmpty() && !matItem.price1.equals("0")
                    && PV.isDouble(matItem.price1)
                    && PV.isDouble(valueInput.getText().toString())) {
                // Both values start at the item's current figures, so whichever one the selected
                // radio does not change is written back as it was. This branch needs a non-zero
                // numeric price1 even when only the cost is being changed.
                double finalPrimaryPrice = PV.parseDoubleSafe(matItem.price1);
                double finalCostPrice = PV.parseDoubleSafe(matItem.purchasePrice);
                double update = PV.parseDoubleSafe(valueInput.getText().toString());
                // Percent mode scales by update/100; for example, price1 200 with a 10 percent
                // decrease gives 200 − 20 = 180.
                if (percentCheck.isChecked()) {
                    if (increasePriceRadio.isChecked()) {
                        finalPrimaryPrice = PV.parseDoubleSafe(matItem.price1)
                                + PV.parseDoubleSafe(matItem.price1) * (update / 100);
                    } else if (decreasePriceRadio.isChecked()) {
                        finalPrimaryPrice = PV.parseDoubleSafe(matItem.price1)
                                - PV.parseDoubleSafe(matItem.price1) * (update / 100);
                    } else if (increaseCostRadio.isChecked()) {
                        finalCostPrice = PV.parseDoubleSafe(matItem.purchasePrice)
                                + PV.parseDoubleSafe(matItem.purchasePrice) * (update / 100);
                    } else if (decreaseCostRadio.isChecked()) {
                        finalCostPrice = PV.parseDoubleSafe(matItem.purchasePrice)
                                - PV.parseDoubleSafe(matItem.purchasePrice) * (update / 100);
                    }
                } else if (increasePriceRadio.isChecked()) {
                    finalPrimaryPrice = PV.parseDoubleSafe(matItem.price1) + update;
                } else if (decreasePriceRadio.isChecked()) {
                    finalPrimaryPrice = PV.parseDoubleSafe(matItem.price1) - update;
                } else if (increaseCostRadio.isChecked()) {
                    finalCostPrice = PV.parseDoubleSafe(matItem.purchasePrice) + update;
                } else if (decreaseCostRadio.isChecked()) {
                    finalCostPrice = PV.parseDoubleSafe(matItem.purchasePrice) - update;
                }
                // Writes both prices as String.valueOf(double), so 180 is stored as "180.0"; the
                // item's existing order is passed back unchanged.
                matItem.updatePriceAndProp(String.valueOf(finalPrimaryPrice),String.valueOf(finalCostPrice),matItem.order);


            }
        }
        // The toast appears however many items were actually changed. The reload then shows the
        // stored values, and the input is cleared so the same change is not applied twice by
        // accident.
        Toasty.success(this, "تم الحفظ", Toast.LENGTH_SHORT).show();
        reloadItems();
        valueInput.setText("");
    }

    private void reloadItems() {
        MaterialItem dao = new MaterialItem(this);
        items = dao.loadByFilter(filterClause, stockCheck.isChecked(), groupCheck.isChecked());
        // The callback's string is the row position; that entry in items is replaced and only that
        // row is redrawn.
        adapter = new PriceSimpleAdapter(items, this, new IFDataChange() {
            @Override
            public void GetValueObject(List<Object> list) {
            }

            @Override
            public void GetValueObject(Object obj, String s) {
                items.set(Integer.parseInt(s), (MaterialItem) obj);
                adapter.notifyItemChanged(Integer.parseInt(s));
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View view) {
        if (typeRadio2.equals(view)) {
            // Each type radio stores "price_type" through the setting helper: name and value are
            // set before saveValue. It also updates SD.priceType in memory and sets PV.isReady.
            helper.name = "price_type";
            helper.value = "2";
            helper.saveValue();
            SD.priceType = "2";
            PV.isReady = true;
        } else if (typeRadio3.equals(view)) {
            helper.name = "price_type";
            helper.value = "3";
            helper.saveValue();
            SD.priceType = "3";
            PV.isReady = true;
        } else if (typeRadio1.equals(view)) {
            helper.name = "price_type";
            helper.value = "1";
            helper.saveValue();
            SD.priceType = "1";
            PV.isReady = true;
        }

        else if (view == stockCheck || view == groupCheck)
            reloadItems();
        else if (view == applyButton) {
            // An empty input or exactly "0" is rejected. Any other text goes on to a yes/no
            // dialog, and only yes runs applyChanges.
            if (valueInput.getText().toString().isEmpty() || valueInput.getText().toString().equals("0")) {
                Toasty.info(this, "يرجى تحديد القيمة", Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.confirm_update);
            dialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applyChanges();
                }
            });
            dialog.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before the layout is inflated, and the views are bound before the
        // radio states and the spinner are set up.
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.activty_price_all);
        helper = new SettingDao(this);
        bindViews();
        // Each radio is checked from the stored setting; if it holds none of 1, 2 or 3, no type
        // radio is checked.
        typeRadio1.setChecked(helper.getSetting("price_type").equals("1"));
        typeRadio2.setChecked(helper.getSetting("price_type").equals("2"));
        typeRadio3.setChecked(helper.getSetting("price_type").equals("3"));
        items = new ArrayList<>();

        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        // The list is not loaded here; it fills through the spinner's selection callback or a
        // checkbox click.
        setupSpinner();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
