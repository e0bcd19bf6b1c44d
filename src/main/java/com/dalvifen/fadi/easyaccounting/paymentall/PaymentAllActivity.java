/*
 * Android screen showing cash entries for one currency, with in and out totals, a choice between a
 * paged entry list and a daily-summary list, a main-type and date filter, and an Excel export.
 * onCreate binds the views, sends every click to onClick and loads up to three currencies into the
 * radio buttons. refreshTotals is the central reload: it queries both totals for the current
 * agentId, type ids and dates, then rebuilds whichever list mode is checked. In paged mode the
 * scroll listener keeps appending 50-row pages through loadMorePages until totalCount is passed.
 */
package com.dalvifen.fadi.easyaccounting.paymentall;

import cashflow.CashSummary;
import cashflow.PagedAdapter;
import cashflow.PagedItemsQuery;
import cashflow.SummaryAdapter;

import report.ReportExporter;
import report.ReportData;

import app.excel2.EntryListExcelWriter;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind;
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKt;
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.presentation.MainTypeDialogChoosing;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.TempStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.Unit;

import model.Currency;

import es.dmoral.toasty.Toasty;
public class PaymentAllActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    TextView inTotalView, outTotalView;
    TextView filterView;
    TextView exportView;
    Currency defaultAgent;
    Currency firstAgent, secondAgent, thirdAgent;
    Currency currentAgent;
    RadioButton defaultAgentRadio, firstAgentRadio, secondAgentRadio, thirdAgentRadio;
    RadioButton pagedRadio, summaryRadio;
    /**
     * Current type filter; applyFilter replaces it, and it is turned into ids for every query.
     * onCreate fills it with all types only after its first refreshTotals call.
     */
    private final ArrayList<MainTypeKind> selectedMainTypes = new ArrayList<>();
    /**
     * agentId is 0 for the default currency and the chosen Currency's currencyId otherwise;
     * itemCount and lastVisiblePosition are scratch values for the scroll listener.
     */
    private int agentId, itemCount, lastVisiblePosition;
    private String startDate = "", endDate = "";
    public LinearLayoutManager layoutManager;
    public boolean pagingEnabled;
    private final Integer pageSize = 50;
    /**
     * totalCount is the in count plus the out count from refreshTotals; pageOffset is the offset
     * of the next page to fetch.
     */
    Integer totalCount, pageOffset = 0;
    public List pagedItems = new ArrayList<>();
    public List summaryItems = new ArrayList<>();
    public PagedAdapter pagedAdapter;
    public SummaryAdapter summaryAdapter;

    private void exportReport(ReportData data, String fileName) {
        new EntryListExcelWriter(data, this, fileName).export();
    }

    /**
     * With no currencies the screen shows a toast and finishes. Otherwise the first three
     * currencies fill the three radio buttons in load order, and the second and third buttons are
     * made visible only when that many exist, so their fields stay null otherwise.
     */
    private void loadDefaultAgent() {
        defaultAgentRadio.setChecked(true);
        List<Currency> agents = new Currency(this).loadAll();
        if (agents.isEmpty()) {
            Toasty.normal(this, R.string.add_agent_first, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        firstAgentRadio.setText(agents.get(0).symbol);
        firstAgent = agents.get(0);
        if (agents.size() > 1) {
            secondAgentRadio.setVisibility(View.VISIBLE);
            secondAgentRadio.setText(agents.get(1).symbol);
            secondAgent = agents.get(1);
        }
        if (agents.size() > 2) {
            thirdAgentRadio.setVisibility(View.VISIBLE);
            thirdAgentRadio.setText(agents.get(2).symbol);
            thirdAgent = agents.get(2);
        }
    }

    /**
     * Builds a new summary adapter on every call, so each mode switch or filter change queries the
     * daily totals again.
     */
    private void loadSummary() {
        summaryItems = new CashSummary(this).loadDailyTotals(agentId, selectedMainTypeIds(), startDate, endDate);
        summaryAdapter = new SummaryAdapter(summaryItems, this, currentAgent);
        recyclerView.setAdapter(summaryAdapter);
        summaryAdapter.notifyDataSetChanged();
    }

    /**
     * Starts from offset 0 and, after the first page, leaves pageOffset at 50 so the next scroll
     * fetch continues from row 50; pagingEnabled lets loadMorePages run from then on.
     */
    private void loadPaged() {
        pageOffset = 0;
        pagedItems = new PagedItemsQuery(this).loadPage(agentId, pageSize, pageOffset, selectedMainTypeIds(), startDate, endDate);
        pagedAdapter = new PagedAdapter(pagedItems, this);
        recyclerView.setAdapter(pagedAdapter);
        pagedAdapter.notifyDataSetChanged();
        pageOffset += pageSize;
        pagingEnabled = true;
    }

    private List<Integer> selectedMainTypeIds() {
        List<Integer> ids = new ArrayList<>();
        for (MainTypeKind kind : selectedMainTypes) ids.add(kind.getId());
        return ids;
    }

    private void refreshTotals() {
        CashSummary inTotal = new CashSummary(this).loadTotal("in", agentId, selectedMainTypeIds(), startDate, endDate);
        CashSummary outTotal = new CashSummary(this).loadTotal("out", agentId, selectedMainTypeIds(), startDate, endDate);
        totalCount = inTotal.count + outTotal.count;
        pageOffset = 0;
        String inText = PV.formatGroupedDecimal(inTotal.value, 0) + " " + currentAgent.symbol;
        inTotalView.setText(inText);
        String outText = PV.formatGroupedDecimal(outTotal.value, 0) + " " + currentAgent.symbol;
        outTotalView.setText(outText);
        // The checked mode radio decides which list is rebuilt, so the radio state must be set
        // before the first call.
        if (summaryRadio.isChecked()) loadSummary();
        else loadPaged();
    }

    /**
     * Callback for the type dialog: the new selection and date range replace the old ones before
     * refreshTotals reloads the totals and the list.
     */
    private Unit applyFilter(List<? extends MainTypeKind> selected, String start, String end) {
        selectedMainTypes.clear();
        selectedMainTypes.addAll(selected);
        startDate = start;
        endDate = end;
        refreshTotals();
        return null;
    }

    private void exportExcel() {
        try {
            // Rows are fetched with size and offset both 0 under the current filter; an empty
            // result shows an alert and stops before any file is written.
            List rows = new PagedItemsQuery(this).loadPage(agentId, 0, 0, selectedMainTypeIds(), startDate, endDate);
            if (rows.isEmpty()) {
                PV.showAlertDialog(getString(R.string.no_data_to_save), 865, this);
                return;
            }
            ReportData data = new ReportData(inTotalView.getText().toString(), outTotalView.getText().toString(), currentAgent, rows);
            new ReportExporter(this, data).export();
            // nextInt(8401) yields 0 to 8400, so the name suffix ranges from 600 to 9000, e.g. 0
            // gives 600. The path and name are then stored in TempStore under their own keys.
            String fileName = getString(R.string.report) + (new Random().nextInt(8401) + 600);
            String filePath = startup.externalRoot + "/export/" + fileName + ".xls";
            exportReport(data, fileName);
            TempStore.put(filePath, "excle_filePath");
            TempStore.put(fileName, "excel_fileName");
        } catch (Exception e) {
            Toasty.normal(this
                    , "طباعة البلوتوث غير متوفرة لان التقرير كبير جدا"
                    , Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The dialog gets the current selection, the full type list and applyFilter as its result
     * callback.
     */
    private void showMainTypeDialog() {
        MainTypeDialogChoosing dialog = new MainTypeDialogChoosing(
                selectedMainTypes,
                MainTypeKt.getAllTypes(),
                this::applyFilter);
        dialog.show(getSupportFragmentManager(), "");
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 50 items loaded and item 10 last visible gives a threshold of 60; since
                // 50 <= 60, the next page loads as long as pageOffset (50) does not exceed
                // totalCount. Fetching stops once the list holds more items than totalCount or
                // summary mode is checked.
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int threshold = lastVisiblePosition + pageSize;
                if (pagedItems.size() > totalCount) return;
                if (itemCount <= threshold && pageOffset <= totalCount && pagedRadio.isChecked()) {
                    loadMorePages();
                    // The offset advances by one page after each load attempt.
                    pageOffset += pageSize;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view identity; the export button is shown only in paged mode.
        if (v == filterView) showMainTypeDialog();
        else if (v == summaryRadio) {
            exportView.setVisibility(View.GONE);
            loadSummary();
        } else if (v == exportView) exportExcel();
        else if (v == pagedRadio) {
            exportView.setVisibility(View.VISIBLE);
            loadPaged();
        } else if (v == defaultAgentRadio) {
            currentAgent = defaultAgent;
            agentId = 0;
            refreshTotals();
        } else if (v == firstAgentRadio) {
            currentAgent = firstAgent;
            agentId = currentAgent.currencyId;
            refreshTotals();
        } else if (v == secondAgentRadio) {
            currentAgent = secondAgent;
            agentId = currentAgent.currencyId;
            refreshTotals();
        } else if (v == thirdAgentRadio) {
            currentAgent = thirdAgent;
            agentId = currentAgent.currencyId;
            refreshTotals();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PV.applyLocale(this);
        super.onCreate(savedInstanceState);
        // The default currency is loaded by PV.defaultCode parsed as an integer and becomes the
        // starting currentAgent.
        defaultAgent = new Currency(this).loadById(Integer.valueOf(PV.defaultCode));
        currentAgent = defaultAgent;
        setContentView(R.layout.activity_all_paymet);
        recyclerView = findViewById(R.id.history_list);
        inTotalView = findViewById(R.id.total_in);
        filterView = findViewById(R.id.choose_account_type);
        outTotalView = findViewById(R.id.total_out);
        summaryRadio = findViewById(R.id.radio_summary);
        pagedRadio = findViewById(R.id.radio_paged);
        exportView = findViewById(R.id.save_to_excel);
        defaultAgentRadio = findViewById(R.id.global_filter);
        firstAgentRadio = findViewById(R.id.first_filter);
        secondAgentRadio = findViewById(R.id.second_filter);
        thirdAgentRadio = findViewById(R.id.third_filter);
        defaultAgentRadio.setOnClickListener(this);
        firstAgentRadio.setOnClickListener(this);
        secondAgentRadio.setOnClickListener(this);
        thirdAgentRadio.setOnClickListener(this);
        pagedRadio.setOnClickListener(this);
        summaryRadio.setOnClickListener(this);
        filterView.setOnClickListener(this);
        exportView.setOnClickListener(this);
        // The layout manager must exist before any scroll event because the listener reads it;
        // pagedRadio is checked before refreshTotals so the first load is the paged list.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(createScrollListener());
        pagedRadio.setChecked(true);
        loadDefaultAgent();
        refreshTotals();
        selectedMainTypes.addAll(MainTypeKt.getAllTypes());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, so when PV.isLicensed is set the totals load a
        // second time on launch.
        if (PV.isLicensed) refreshTotals();
    }

    /**
     * Does nothing until loadPaged has set pagingEnabled. Appends the next page and notifies only
     * the new range, e.g. 50 existing plus 50 new rows inserts positions 50 to 99.
     */
    public void loadMorePages() {
        if (!pagingEnabled) return;
        List entries = new PagedItemsQuery(this).loadPage(agentId, pageSize, pageOffset, selectedMainTypeIds(), startDate, endDate);
        if (pagedItems.size() > totalCount) return;
        pagedItems.addAll(entries);
        pagedAdapter.notifyItemRangeInserted(pagedItems.size() - entries.size(), entries.size());
    }
}
