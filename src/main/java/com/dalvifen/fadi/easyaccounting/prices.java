/*
 * An activity that lists stored item prices between two chosen currencies and lets the user filter
 * them by typed or scanned text. onCreate fills both currency spinners from one loaded list. It
 * reloads through loadPrices whenever either spinner changes or the first radio toggles.
 * loadPrices queries BellPriceItem with mode 1 or 2 and both currency ids, then replaces the
 * recycler's adapter, which the search watcher filters. A barcode dialog writes its result into
 * the search field, and a layout listener hides the radio group while the keyboard seems open.
 */
package com.dalvifen.fadi.easyaccounting;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.SearchableItemAdapter;

import model.BellPriceItem;
import model.Currency;

import java.util.ArrayList;
import java.util.List;

public class prices extends AppCompatActivity implements View.OnClickListener {
    ImageButton chooseButton;
    /**
     * Handed to the barcode dialog; its keyed callback puts the scanned string into the search
     * field.
     */
    IFDataChange dataChangeListener;
    RadioGroup typeGroup;
    private RadioButton firstRadio, secondRadio;
    private RecyclerView recyclerView;
    private EditText searchInput;
    private Spinner fromSpinner, toSpinner;
    /**
     * The current spinner picks; both must be set before loadPrices reads their ids and symbols.
     */
    private Currency fromItem, toItem;
    public List results = new ArrayList();
    private List items = new ArrayList();
    public SearchableItemAdapter listAdapter;
    public LinearLayoutManager layoutManager;

    private void bindViews() {
        searchInput = findViewById(R.id.searchInput);
        searchInput.setFilters(new InputFilter[]{PV.lengthFilter});
        typeGroup = findViewById(R.id.typeGroup);
        firstRadio = findViewById(R.id.lastRadio);
        secondRadio = findViewById(R.id.currentRadio);
        recyclerView = findViewById(R.id.recycler_view);
        fromSpinner = findViewById(R.id.fromPriceSpinner);
        toSpinner = findViewById(R.id.toPriceSpinner);

        // Checked before the mode listener is attached, so no load fires here.
        secondRadio.setChecked(true);
        chooseButton = findViewById(R.id.btnScan);
        chooseButton.setOnClickListener(this);
        firstRadio.setOnClickListener(this);
        secondRadio.setOnClickListener(this);
    }


    /**
     * Attached only to firstRadio, so toggling it either way reloads: checked gives mode 1,
     * unchecked gives mode 2.
     */
    private CompoundButton.OnCheckedChangeListener createModeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                loadPrices(isChecked ? 1 : 2);
            }
        };
    }

    private void watchKeyboard() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Tracks the visible frame height to detect when the soft
            // keyboard is shown or hidden
            private int previousHeight;
            private final Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                final int height = visibleFrame.height();
                // The first pass only records a height. After that, a drop of more than 150 px
                // hides the group, e.g. 1800 to 1100 since 1800 > 1250. A rise of more than 150 px
                // shows it again.
                if (previousHeight != 0) {
                    if (previousHeight > height + 150) { // Decreasing by at
                        // least this much
                        // means the soft
                        // keyboard was
                        // opened.
                        typeGroup.setVisibility(View.GONE);
                    } else if (previousHeight + 150 < height) { // Enforce the
                        // diff in
                        // the other
                        // direction.
                        typeGroup.setVisibility(View.VISIBLE);
                    }
                }
                previousHeight = height;
            }
        });
    }

    /**
     * Builds a new adapter on each call with both currency symbols and swaps it into the recycler,
     * so the list always matches the latest mode and pair.
     */
    private void loadPrices(Integer mode) {
        BellPriceItem bellPriceItem = new BellPriceItem(this);
        results = bellPriceItem.loadBellPrices(mode, fromItem.currencyId, toItem.currencyId);
        listAdapter = new SearchableItemAdapter(results, this, fromItem.symbol, toItem.symbol);
        recyclerView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    private void setupSearch() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Relies on loadPrices having already set listAdapter.
                listAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View view) {
        // The radios also report here, but only the scan button acts.
        if (view == chooseButton) {
            BarcodeScanDialog.newInstance(dataChangeListener).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.prices);
        bindViews();
        results = new ArrayList<>();
        Currency currency = new Currency(this);
        items = currency.loadAll();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        fromSpinner.setAdapter(new DualLabelSpinnerAdapter(this, R.layout.currency_spinner_drop_item, items, getLayoutInflater(),false,true));
        toSpinner.setAdapter(new DualLabelSpinnerAdapter(this, R.layout.currency_spinner_drop_item, items, getLayoutInflater(),false,true));
        // Starts the second spinner on index 1 so the pair begins as two different currencies;
        // false suppresses the animation.
        if (items.size() > 1) {
            toSpinner.setSelection(1, false);
        }
        fromItem = ((Currency) fromSpinner.getSelectedItem());
        toItem = ((Currency) toSpinner.getSelectedItem());
        firstRadio.setOnCheckedChangeListener(createModeListener());
        fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                fromItem = ((Currency) adapterView.getItemAtPosition(position));
                // The same mode rule as the radio listener: 1 when firstRadio is checked,
                // otherwise 2.
                loadPrices(firstRadio.isChecked() ? 1 : 2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                toItem = ((Currency) adapterView.getItemAtPosition(position));
                loadPrices(firstRadio.isChecked() ? 1 : 2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setupSearch();
        dataChangeListener = new IFDataChange() {
            @Override
            public void GetValueObject(List<Object> values) {

            }

            @Override
            public void GetValueObject(Object values, String key) {
                // Setting the text fires the search watcher, so a scan filters the list at once.
                searchInput.setText((String) values);
            }
        };

        watchKeyboard();
        // Keeps the keyboard closed when the activity opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
}
