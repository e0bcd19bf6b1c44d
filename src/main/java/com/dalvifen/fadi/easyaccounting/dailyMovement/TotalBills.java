/*
 * Shows bill totals and a bill list for a chosen date range, with export to Excel. The period
 * radios, day buttons and date pickers set fromDate and toDate and call loadTotals, whose
 * background TotalBillsSum task reports back through GetComplete. That branch fills the summary
 * texts and then calls loadBills, whose TotalBills task fills bills and the list adapter for the
 * bill kind picked in the bottom navigation. Export reads bills and the shown summary texts, so it
 * reflects the last completed loads.
 */
package com.dalvifen.fadi.easyaccounting.dailyMovement;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalvifen.fadi.easyaccounting.Apatpters.MatReportAdapter;
import com.dalvifen.fadi.easyaccounting.DateUtils;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import app.excel2.SummaryExcelWriter;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.Currency;
import model.MatItem;
import report.ReportExporter;
import summary.SummaryReportData;
import es.dmoral.toasty.Toasty;
public class TotalBills extends AppCompatActivity implements View.OnClickListener, CompletionListener {

    ProgressDialog progressDialog;

    public MatReportAdapter adapter;
    public LinearLayoutManager layoutManager;


    CardView summaryCard, filterCard;
    LinearLayout topLayout, bottomLayout, customDateLayout;
    SegmentedGroup periodGroup;
    RadioButton todayRadio, yesterdayRadio, monthRadio, customRadio;
    TextView totalLabel, totalSalesText, purchasesReturnsText, profitText,
            boughtQtyText, soldQtyText, dateFromText, dateToText, exportText;
    ImageButton backButton, exportButton, dayMinusButton, dayPlusButton;
    EditText searchEdit;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Replaced by an empty list at each loadBills start and filled when its TotalBills result
     * arrives, so an export between the two finds it empty.
     */
    List bills;
    BottomNavigationView bottomNav;
    /**
     * Both start empty and are set to today in onCreate before the first load; every query and the
     * export title read them.
     */
    String fromDate = "", toDate = "";
    /**
     * Holds 1, 2 or 3 as chosen in the bottom navigation; loadBills passes it to DbAsyncTask and
     * to the adapter.
     */
    private Integer billType = 1;
    /**
     * Changing the kind reloads only the bill list, since loadTotals does not use billType.
     * Returning false for any other item leaves the selection unchanged.
     */
    BottomNavigationView.OnNavigationItemSelectedListener menuListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.swNetSalesItem:
                    billType = 1;
                    loadBills();
                    return true;
                case R.id.swSalesReturnItem:
                    billType = 2;
                    loadBills();
                    return true;
                case R.id.swPuechaseReturnItem:
                    billType = 3;
                    loadBills();
                    return true;
            }
            return false;
        }
    };


    /**
     * Called by exportToExcel before ReportExporter runs, with the same data and the file name it
     * records in TempStore.
     */
    private void exportReport(SummaryReportData params, String fileName) {
        SummaryExcelWriter writer =
                new SummaryExcelWriter(params, this, fileName);
        writer.export();
    }


    /**
     * Must run after setContentView, since each lookup searches the inflated layout. Several
     * fields are bound to ids of other names, such as boughtQtyText to totalNetText and profitText
     * to totalTaxText. The today radio is pre-checked to match the range resetDates sets in
     * onCreate.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);

        backButton = findViewById(R.id.backButton);
        summaryCard = findViewById(R.id.summaryCard);
        searchEdit = findViewById(R.id.searchEdit);
        exportButton = findViewById(R.id.exportButton);
        exportText = findViewById(R.id.txt_export);

        totalLabel = findViewById(R.id.totalLabel);


        filterCard = findViewById(R.id.filterCard);
        topLayout = findViewById(R.id.topLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        totalSalesText = findViewById(R.id.totalSalesText);
        boughtQtyText = findViewById(R.id.totalNetText);
        soldQtyText = findViewById(R.id.totalDiscountText);
        purchasesReturnsText = findViewById(R.id.totalReturnsText);
        profitText = findViewById(R.id.totalTaxText);
        customDateLayout = findViewById(R.id.customDateLayout);
        dayMinusButton = findViewById(R.id.dayMinusButton);
        dateFromText = findViewById(R.id.dateFromText);
        dateToText = findViewById(R.id.dateToText);
        dayPlusButton = findViewById(R.id.dayPlusButton);
        periodGroup = findViewById(R.id.periodGroup);
        todayRadio = findViewById(R.id.todayRadio);
        todayRadio.setChecked(true);
        yesterdayRadio = findViewById(R.id.yesterdayRadio);
        monthRadio = findViewById(R.id.weekRadio);
        customRadio = findViewById(R.id.customRadio);


        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        bottomNav = findViewById(R.id.bottomNav);


        bottomNav.setOnNavigationItemSelectedListener(menuListener);


        backButton.setOnClickListener(this);

        exportButton.setOnClickListener(this);
        exportText.setOnClickListener(this);
        dayMinusButton.setOnClickListener(this);
        dayPlusButton.setOnClickListener(this);

        todayRadio.setOnClickListener(this);
        yesterdayRadio.setOnClickListener(this);
        monthRadio.setOnClickListener(this);
        customRadio.setOnClickListener(this);

        dayMinusButton.setOnClickListener(this);
        dayPlusButton.setOnClickListener(this);

        dateFromText.setOnClickListener(this);
        dateToText.setOnClickListener(this);


    }

    /**
     * Uses the summary texts as currently displayed, already money-formatted, rather than
     * recomputing them. It titles the report with the current fromDate and toDate through the
     * between_dates_var string.
     */
    private SummaryReportData buildReportParams(List bills) {
        Currency cur = PV.loadItemById(this, PV.defaultCode);
        String sb = String.format(getString(R.string.between_dates_var), fromDate, toDate);

        return new SummaryReportData(
                totalSalesText.getText().toString(),
                soldQtyText.getText().toString(),
                purchasesReturnsText.getText().toString(),
                boughtQtyText.getText().toString(),
                cur,
                sb,
                bills
        );
    }

    private void resetDates() {
        fromDate = PV.todayDate();
        toDate = PV.todayDate();
    }

    /**
     * Moves fromDate and collapses the range to that single day. For example, a range from the 1st
     * to the 31st of a month becomes the 2nd on plus, or the last day of the previous month on
     * minus.
     */
    private void shiftDate(int days) {
        String newDate = DateUtils.addDays(fromDate, days);
        fromDate = newDate;
        toDate = newDate;
        dateFromText.setText(fromDate);
        dateToText.setText(toDate);
    }

    /**
     * Needs a loaded bill list. It writes two exports in turn, through SummaryExcelWriter and then
     * ReportExporter, and stores the expected .xls path and name in TempStore. Any exception is
     * caught, printed and reported with a toast rather than passed on.
     */
    private void exportToExcel() {

        try {


            if (bills == null || bills.isEmpty()) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // With nothing loaded, an alert is shown and no file is written.
                PV.showAlertDialog(getString(2131951832), 865, this);
                return;
            }
            SummaryReportData reportParams = buildReportParams(bills);
            ReportExporter re = new ReportExporter(this, reportParams);
            Random r = new Random();
            // random suffix between 600 and 9000 keeps export file names apart
            int randInt = r.nextInt(9001 - 600) + 600;
            String fileName = "اجمالي الفواتير" + randInt;
            String filePath = startup.externalRoot + "/export/" + fileName + ".xls";
            exportReport(reportParams, fileName);
            // Code looking up these entries must use these exact key strings, spelling included.
            TempStore.put(filePath, "excle_filePath");
            TempStore.put(fileName, "excel_fileName");

            re.export();
            if (progressDialog.isShowing())
                progressDialog.dismiss();

        } catch (Exception e) {
            Toasty.normal(this, "طباعة البلوتوث غير متوفرة لان التقرير كبير جدا", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * INVISIBLE keeps the profit field's layout space. GetComplete only sets its text, so the hidden
     * state lasts across reloads.
     */
    private void getPerm() {
        // Checked once in onCreate, so a permission change while the screen is open has no effect
        // until it is reopened.
        if (!RolePermissions.isAllowed(RoleNames.ShowMatReports)) {
            profitText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the dates go to the task; the progress bar it shows is hidden again in GetComplete.
     */
    private void loadTotals() {
        progressBar.setVisibility(View.VISIBLE);
        new DbAsyncTask(this, null, PV.METHODS.TotalBillsSum).execute(fromDate, toDate);

    }

    /**
     * Results arrive here after each task, and the progress bar is hidden first for both kinds. A
     * totals result chains into loadBills, so every period change refreshes both the summary and
     * the list. The bar shows again until the list arrives.
     */
    @Override
    public void GetComplete(Object item, PV.METHODS methodName) {
        progressBar.setVisibility(View.GONE);
        if (methodName == PV.METHODS.TotalBillsSum) {
            MatItem mi = (MatItem) item;
            // Sales are the bills that take stock out (StoreEffect -1), purchases and returns the
            // ones that bring it in (+1).
            totalSalesText.setText(PV.formatMoneyParsed(mi.sumOutValue));
            purchasesReturnsText.setText(PV.formatMoneyParsed(mi.sumInValue));
            profitText.setText(PV.formatMoneyParsed(mi.gain));
            soldQtyText.setText(PV.formatMoneyParsed(mi.sumOut));
            boughtQtyText.setText(PV.formatMoneyParsed(mi.sumIn));
            loadBills();


        } else if (methodName == PV.METHODS.TotalBills) {
            // The incoming list is copied into bills for export. The adapter gets the incoming
            // list itself, with billType and the dates that produced it.
            List matItems = (List) item;
            bills.clear();
            bills.addAll(matItems);
            adapter = new MatReportAdapter(matItems, this, billType, fromDate, toDate);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {

        // Period radios set the range and reload at once. The custom radio only reveals the date
        // fields with the current range, and nothing reloads until a date is picked or a day
        // button is pressed.
        if (view == exportText || view == exportButton) {
            exportToExcel();
        } else if (view == todayRadio) {
            customDateLayout.setVisibility(View.GONE);
            resetDates();
            loadTotals();
        } else if (view == yesterdayRadio) {
            customDateLayout.setVisibility(View.GONE);
            // Yesterday is a single-day range.
            String ydate = DateUtils.addDays(PV.todayDate(), -1);
            fromDate = ydate;
            toDate = ydate;
            loadTotals();
        } else if (view == monthRadio) {
            customDateLayout.setVisibility(View.GONE);
            // Covers the whole current month, first to last day.
            fromDate = DateUtils.firstDayOfMonth(PV.todayDate());
            toDate = DateUtils.lastDayOfMonth(PV.todayDate());
            loadTotals();

        } else if (view == customRadio) {
            customDateLayout.setVisibility(View.VISIBLE);
            dateToText.setText(toDate);
            dateFromText.setText(fromDate);

        } else if (view == dayPlusButton || view == dayMinusButton) {
            shiftDate(view == dayPlusButton ? 1 : -1);
            loadTotals();
        } else if (view == dateFromText) {
            // The new date is read back from the text view rather than from res. This depends on
            // showDayPicker writing its choice into the view before calling back. A null res means
            // no choice, and nothing reloads.
            DateUtils.showDayPicker(dateFromText, this, new IFDataChange() {
                @Override
                public void GetValueObject(List<Object> res) {

                }

                @SuppressLint("SetTextI18n")
                @Override
                public void GetValueObject(Object res, String key) {
                    if (res == null) {
                        return;
                    }
                    fromDate = dateFromText.getText().toString();
                    loadTotals();

                }
            });
        } else if (view == dateToText) {
            // Works like the start-date picker, but sets toDate.
            DateUtils.showDayPicker(dateToText, this, new IFDataChange() {
                @Override
                public void GetValueObject(List<Object> res) {

                }

                @Override
                public void GetValueObject(Object res, String key) {
                    if (res == null) {
                        return;
                    }
                    toDate = dateToText.getText().toString();
                    loadTotals();
                }
            });
        }
    }


    /**
     * Views are bound before the layout manager is set, and resetDates runs before loadTotals so
     * the first load covers today only.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_totalbills);
        initViews();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        resetDates();
        loadTotals();
        getPerm();
    }


    /**
     * Starts from a fresh bills list. Kind 1 also passes an empty third argument, kinds 2 and 3
     * pass only the dates, and the kind itself goes to DbAsyncTask as its second argument.
     */
    public void loadBills() {
        progressBar.setVisibility(View.VISIBLE);
        bills = new ArrayList();

        if (billType == 1)
            new DbAsyncTask(this, 1, PV.METHODS.TotalBills).execute(fromDate, toDate, "");
        else if (billType == 2) {
            new DbAsyncTask(this, 2, PV.METHODS.TotalBills).execute(fromDate, toDate);
        } else if (billType == 3) {
            new DbAsyncTask(this, 3, PV.METHODS.TotalBills).execute(fromDate, toDate);
        }


    }
}
