/*
 * Item picker activity. It reads its inputs from TempStore, loads matching materials into a grid,
 * and shows letter chips and a row of material groups above it. Chips, groups, typed text and
 * scanned barcodes all end up as filter strings passed to PosItemAdapter's filter, and a new
 * database query only runs on the first load or when load is true. In bell mode the done button
 * returns the marked items without duplicates. In search mode the adapter itself returns the
 * tapped item and closes the screen.
 */
package com.dalvifen.fadi.easyaccounting.pos;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.BarcodeScanDialog;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import model.Bell;
import model.Material;
import model.MaterialGroup;

import es.dmoral.toasty.Toasty;
/**
 * Item picker screen. Its inputs are "where", "thebell", "askType" and "src", taken from
 * TempStore. In bell mode it returns a list of picked items, and in search mode it returns a
 * single item.
 */
public class pos extends AppCompatActivity implements View.OnClickListener {
    private String askType;
    public RecyclerView gridView;
    public RecyclerView parentRecycler;
    public LinearLayoutManager layoutManager;
    public PosItemAdapter itemAdapter;
    public PosParentAdapter parentAdapter;
    public List parentItems;
    public List results;
    public TextView doneButton;
    private ListView chipList;
    /**
     * The bill taken from TempStore; reloadItems passes it, and the side derived from its type, to
     * the material query.
     */
    private Bell bt;

    private EditText filterText;
    IFDataChange id1;
    private String where = "";
    /**
     * Extra condition added only when a "src" value was passed; it starts from "Where 1=1 " so
     * further clauses can be appended with AND.
     */
    private String whereStatic = "";
    ImageButton btnBarcode;
    /**
     * The current group as a filter fragment such as "parent_id:5", or empty when the all-groups
     * entry is chosen.
     */
    private String parentQuery = "";

    @Override
    public void onClick(View v) {
        // The barcode dialog reports back through id1, which writes the code into the search box
        // and so triggers the text filter.
        if (v == btnBarcode) {
            BarcodeScanDialog newFragment = BarcodeScanDialog.newInstance(this.id1);
            newFragment.show(getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.doneBtn) {
            // With nothing marked, the activity closes without setting a result or storing a list.
            if (!itemAdapter.selectedItems.isEmpty()) {
                setResult(2);

                // drop duplicates by id, keeping the selection order
                Set uniqueItems = new LinkedHashSet();
                List filteredList = new ArrayList();

                for (Material item : (List<Material>) itemAdapter.selectedItems) {
                    if (uniqueItems.add(item.id)) {
                        filteredList.add(item);
                    }
                }
                TempStore.put(filteredList, "selecteditem");
            }
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any NullPointerException during setup, including a missing askType or bell in TempStore,
        // goes to the catch below.
        try {
            PV.applyLocale(this);
            setContentView(R.layout.activity_pos);
            // take() is used for each input, so each value is read once here and kept in a field.
            Object bel = TempStore.take("where");
            if (bel != null) {
                where = bel.toString();
            }
            bt = new Bell(this);
            // bt takes the Bell from TempStore. reloadItems reads bt.type, so this must be set
            // before the first reload.
            this.bt = (Bell) TempStore.take("thebell");

            //recycler and textview
            gridView = findViewById(R.id.itemRecycleView);
            parentRecycler = findViewById(R.id.recyclerView1);
            doneButton = findViewById(R.id.doneBtn);
            btnBarcode = findViewById(R.id.fillter_button);
            filterText = findViewById(R.id.search_view1);
            btnBarcode.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            // Only bell mode keeps the done button; in search mode a tap on an item returns it
            // directly.
            askType = (String) TempStore.take("askType");
            if (!askType.equals("bell")) {
                doneButton.setVisibility(View.GONE);
            }

            // A non-null src relabels the done button. Unless the SHOW_FROOZEN_MATS preference is
            // on, it also limits the query to rows with ShowPOS = 'n'.
            final String src = (String) TempStore.take("src");
            if (src!=null){
                doneButton.setText(R.string.select_items);
                whereStatic = "Where 1=1 ";
                if (!PM.getBooleanWithDefault(PM.names.SHOW_FROOZEN_MATS,this, false)) {
                    whereStatic += " AND ShowPOS = 'n' ";
                }

            }



            // Used only to read the first letters for the chip list.
            Material material = new Material(this);


            layoutManager = (new LinearLayoutManager(this));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridView.setLayoutManager(gridLayoutManager);

            //item list
            reloadItems("", "", false);


            chipList = findViewById(R.id.chipList);
            List chips = new ArrayList();
            // The chips come from the same where condition as the items, so each letter shown
            // belongs to at least one loadable material.
            chips = material.getFirstLetters(where);
            ChipAdapter chipAdapter = new ChipAdapter(chips, this, this);
            chipList.setAdapter(chipAdapter);


            addSearchWatcher();

            // Receives the scanned value; setting the text fires the search watcher, which filters
            // by it like typed text.
            id1 = new IFDataChange() {
                @Override
                public void GetValueObject(List<Object> value) {
                }

                @Override
                public void GetValueObject(Object value, String field) {
                    filterText.setText((String) value);
                }
            };

            MaterialGroup materialGroup=new MaterialGroup(this);
            // The group list loaded here feeds the horizontal group row; selecting a group calls
            // onParentSelected.
            parentItems = materialGroup.loadAllWithAll();
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            parentRecycler.setLayoutManager(layoutManager1);

            parentAdapter = new PosParentAdapter(parentItems,this::onParentSelected);
            parentRecycler.setAdapter(parentAdapter);
            parentAdapter.notifyDataSetChanged();
        } catch (NullPointerException ex) {
            PV.showTrialEndedAndExit(this);
            ex.printStackTrace();
        }
    }

    private void addSearchWatcher() {
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text is filtered as it stands, without parentQuery appended.
                itemAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * cnd is a SQL fragment and fl a filter string. The query runs only when no adapter exists yet
     * or load is true; otherwise only fl is applied, through the adapter's filter.
     */
    public void reloadItems(String cnd, String fl, Boolean load) {
        if (where.isEmpty()) {
            // With no base where, the first connective becomes the WHERE keyword: " and Name like
            // 'A#' " becomes "  where  Name like 'A#' ". replace changes every "and" in the
            // string.
            cnd = cnd.replace("and", " where ");
        }
        results = new ArrayList();
        String type = PV.getBillSide(bt.type);
        if (itemAdapter == null || load) {
            results = new Material(this).getMaterialsWithThumb(bt, type, where + cnd, whereStatic);
            // An empty result shows a toast and finishes the activity, though the adapter below is
            // still built.
            if (results.size() == 0) {
                Toasty.normal(this, R.string.no_material_found_for_this_selections, Toast.LENGTH_SHORT).show();
                finish();
            }
            itemAdapter = new PosItemAdapter(results, this, this, askType);
            gridView.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();

        } else {
            // keep the selected group unless the filter already names one
            if (!fl.contains("parent_id:")) {
                // Letter chip "A#" with group 5 selected becomes "A#parent_id:5", which the
                // adapter reads as letter plus group.
                fl = fl + parentQuery;
            }
            itemAdapter.getFilter().filter(fl);

        }

    }


    /**
     * Callback from the group row. Group id 0 clears the group filter, and the reload with empty
     * strings reapplies just the group through the filter branch.
     */
    private Unit onParentSelected(MaterialGroup parent) {
        parentQuery = "parent_id:" + parent.parentId;
        if (parent.parentId == 0)
            parentQuery = "";
        reloadItems("", "", false);
        // Returns null as the Unit the Kotlin function type expects.
        return null;
    }
}
