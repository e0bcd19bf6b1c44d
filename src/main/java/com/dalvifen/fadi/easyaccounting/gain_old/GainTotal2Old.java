/*
 * Profit and loss screen that totals gains for a chosen period and lists them grouped by material,
 * parent, account or bill. loadGainData shows a loading overlay and starts an asynchronous
 * GetGainAll report with a date clause built from dateFrom and dateTo. GetComplete receives the
 * summary list, adds bill profit from GainQuery and bill totals from Bell, and writes the revenue,
 * income, expense and net figures. It then calls populateList, which queries the rows for
 * reportMode and installs a new GainListAdapter. The radio buttons, date pickers and arrows only
 * change dateFrom and dateTo and reload. When the all radio is checked, every query drops its date
 * condition.
 */
package com.dalvifen.fadi.easyaccounting.gain_old;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DateUtils;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ReportItem;
import com.dalvifen.fadi.easyaccounting.ReportList;
import com.dalvifen.fadi.easyaccounting.fixData.DialogFixProfit;
import com.dalvifen.fadi.easyaccounting.fixData.FixType;
import com.dalvifen.fadi.easyaccounting.pdfreports.gain.GainReportType;
import com.dalvifen.fadi.easyaccounting.reports.TrialBalance;
import com.dalvifen.fadi.easyaccounting.startup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.Unit;

import model.Bell;

import pdf.gainreport.GainReportData;
import gainreport.GainReportPdf;
import pdf.gainreport.GainReportUtilsKt;

import es.dmoral.toasty.Toasty;
public class GainTotal2Old extends AppCompatActivity implements View.OnClickListener, CompletionListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Field names and view ids pair up as bound in initViews: radioMonth is matRadio's sibling
     * dayRadio, radioDay is rangeRadio, and radioRange is monthRadio. Each field's behaviour
     * follows its field name, not its id.
     */
    RadioButton radioAll;
    RadioButton radioDay;
    RadioButton radioMonth;
    RadioButton radioRange;

    ProgressBar progressBar;
    View searchPanel;
    View loadingView;

    ImageButton btnNextDate;
    ImageButton btnPrevDate;
    ImageButton btnOpenSearch;
    ImageButton btnCloseSearch;
    EditText searchInput;
    ConstraintLayout layoutRoot;

    CardView cardSearch;
    CardView cardSummary;
    TextView btnPrint;

    TextView btnReset;
    TextView btnTrialBalance;
    TextView textDateFrom;
    TextView textDateTo;
    TextView textLoading;
    TextView textTitle;
    TextView textFilterHint;

    TextView textSalesReport;
    TextView textTotalExpense;
    TextView textOtherReport;
    TextView textBellProfit;
    TextView textTotalRevenue;
    TextView textTotalIncome;
    TextView textNetProfit;

    /**
     * These dates are inserted directly into the SQL between clauses. They hold the current
     * month's bounds after onCreate and are ignored while radioAll is checked.
     */
    String dateFrom = "";
    String dateTo = "";
    /**
     * One of "mat", "parent", "account" or "bell". It is passed to GainQuery, GainListAdapter and
     * the PDF report type.
     */
    String reportMode = "mat";
    /**
     * The bill profit for the period from GainQuery.sumGain, shown as-is and also counted in total
     * income.
     */
    double profitTotal = 0;
    Boolean fixCompleted = false;

    private BottomNavigationView navBottom;
    public  RecyclerView          recyclerList;
    public  GainListAdapter       adapter;
    public  LinearLayoutManager   layoutManager;
    /**
     * The ReportItem list from the asynchronous summary report. GetComplete reads entries 3, 5, 9
     * and 10 from it by position.
     */
    private List                  summaryItems;
    /**
     * The rows currently listed. These are exported to PDF, so printing before the first
     * populateList passes null.
     */
    private List                  reportItems;

    /**
     * Collapses the view horizontally to zero and then grows it back. The second animator starts
     * only from the first one's end callback, so the two phases never overlap.
     */
    private void animateScaleBounce(View view) {
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);

        scaleX1.setInterpolator(new DecelerateInterpolator());
        scaleX2.setInterpolator(new AccelerateDecelerateInterpolator());

        scaleX1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scaleX2.start();
            }
        });

        scaleX1.start();
    }

    /**
     * Asks for confirmation before recalculating. Only "yes" opens the fix dialog, and "no" just
     * dismisses.
     */
    private void confirmReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.clear_and_recalculate_confirm);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFixProfitDialog();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // not reset
            }
        });

        builder.show();
    }

    public void showFixProfitDialog() {
        // After the fix dialog finishes, onFixComplete reloads the whole summary, so the totals
        // reflect the recalculated data.
        DialogFixProfit dialogFixProfit = new DialogFixProfit(FixType.FixGain, this::onFixComplete);
        dialogFixProfit.show(getSupportFragmentManager(), null);
    }

    /**
     * Returns null to satisfy the Unit-returning callback type that DialogFixProfit takes.
     */
    private Unit onFixComplete() {
        loadGainData();
        return null;
    }

    private void exportReport(List reportList) {
        try {
            // An empty list shows an alert instead of a PDF. Any exception, including a null list,
            // is only printed to the log.
            if (reportList.isEmpty()) {
                PV.showAlertDialog(getString(R.string.msg_no_data_for_export), 865, this);
            } else {
                GainReportData model = buildReportModel(reportList);
                GainReportPdf pdf = new GainReportPdf(this, model);
                Random r = new Random();
                // nextInt(8401) yields 0 to 8400, so rr falls between 600 and 9000 inclusive.
                int rr = 600 + r.nextInt(9001 - 600);
                String fileName = getString(R.string.taqrir_alrbh_wal_khsara) + rr;
                String filePath = startup.appFolder;
                pdf.createPdf();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the totals exactly as formatted on screen. The period comes from dateFrom/dateTo and
     * is left empty when "all" is selected.
     */
    private GainReportData buildReportModel(List reportList) {
        // Period text is "from - to" joined with a spaced dash. It stays empty when every date is
        // included.
        String period = radioAll.isChecked() ? "" : dateFrom + " - " + dateTo;
        GainReportType reportType = GainReportUtilsKt.reportTypeFromTag(reportMode);
        return new GainReportData(
                textBellProfit .getText().toString(),
                textTotalRevenue.getText().toString(),
                textTotalIncome .getText().toString(),
                textTotalExpense.getText().toString(),
                textNetProfit   .getText().toString(),
                getString(GainReportUtilsKt.getReportTitleRes(reportType)),
                period, reportType, reportList
        );
    }

    /**
     * Each tab only switches reportMode and re-queries the list. The summary totals above are not
     * recalculated.
     */
    BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navMat:
                    reportMode = "mat";
                    populateList();
                    return true;
                case R.id.navParent:
                    reportMode = "parent";
                    populateList();
                    return true;
                case R.id.navAccount:
                    reportMode = "account";
                    populateList();
                    return true;
                case R.id.navBell:
                    reportMode = "bell";
                    populateList();
                    return true;
            }
            return false;
        }
    };

    @Override
    public void GetComplete(Object o, PV.METHODS method) {
        try {
            // Reads summary entries by fixed index. A list shorter than 11 throws here and is
            // handled by the catch below, which hides the overlay and shows the error.
            summaryItems = (List) o;

            GainQuery query = new GainQuery(this);

            // The bill filter always excludes one bill type and uses tbell.date. The main filter
            // uses tmain.date for the bill totals.
            String filterBell = "and tbell.Type != 15";
            String filterMain = "";

            if (!radioAll.isChecked()) {
                filterBell += String.format(" AND (tbell.date between '%s' AND '%s') ", dateFrom, dateTo);
                filterMain += String.format(" AND (tmain.date between '%s' AND '%s') ", dateFrom, dateTo);
            }

            profitTotal = query.sumGain(filterBell);
            textBellProfit.setText(PV.formatAmount(profitTotal));

            Bell b = new Bell(this);
            double totalBillsProfit = b.getTotalValue("18", filterMain);

            // Example: profitTotal 100, entry 5 = 20, entry 10 = 5, bill total 30, entry 3 = 40,
            // entry 9 = -10. Revenue is 20+30+5 = 55. Income is 100+20+5+30 = 155. Expense is
            // 40+10 = 50, because entry 9 is taken as an absolute value. Net is 155-50 = 105.
            double totalSellProfit = profitTotal + Double.parseDouble(PV.normalizeNumberString(((ReportItem) summaryItems.get(5)).value));

            double totalRevenueAfterDeductions = Double.parseDouble(PV.normalizeNumberString(((ReportItem) summaryItems.get(5)).value))
                    + totalBillsProfit + Double.parseDouble(PV.normalizeNumberString(((ReportItem) summaryItems.get(10)).value));
            // Revenue leaves out the bill profit in profitTotal, while income below includes it.
            // That is the only difference between the two figures.
            textTotalRevenue.setText(PV.formatAmount(totalRevenueAfterDeductions));

            totalSellProfit += Double.parseDouble(PV.normalizeNumberString(((ReportItem) summaryItems.get(10)).value));
            totalSellProfit += totalBillsProfit;

            double totalExpense = Double.parseDouble(PV.normalizeNumberString(((ReportItem) summaryItems.get(3)).value))
                    + Math.abs(Double.parseDouble(PV.normalizeNumberString(((ReportItem) summaryItems.get(9)).value)));

            textTotalExpense.setText(PV.formatGroupedDecimal(totalExpense, PV.decimalPlaces));

            double netProfit = totalSellProfit - totalExpense;
            textNetProfit .setText(PV.formatGroupedDecimal(netProfit, PV.decimalPlaces));

            textTotalIncome.setText(PV.formatGroupedDecimal(totalSellProfit, PV.decimalPlaces));

            // The list is refreshed only after the totals are written, so the loading overlay
            // stays up until populateList hides it.
            populateList();
        } catch (Exception ex) {
            Log.e("GainTotal2Old", "summary failed", ex);
            loadingView.setVisibility(View.GONE);
            Toasty.error(this, String.valueOf(ex.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        // Filter Radio buttons
        radioAll   = findViewById(R.id.matRadio);
        radioMonth = findViewById(R.id.dayRadio);
        radioDay   = findViewById(R.id.rangeRadio);
        radioRange = findViewById(R.id.monthRadio);

        // Loading overlay
        loadingView  = findViewById(R.id.incProgress);
        progressBar  = findViewById(R.id.progressBar);
        btnPrint     = (TextView) findViewById(R.id.btn_print);
        textLoading  = (TextView) loadingView.findViewById(R.id.emptyMessage);

        // Date navigation
        btnNextDate  = findViewById(R.id.fromPickBtn);
        btnReset     = findViewById(R.id.expenseLink);
        btnPrevDate  = findViewById(R.id.fromClearBtn);

        // Search panel
        btnCloseSearch = findViewById(R.id.btn_search_close);
        btnOpenSearch  = findViewById(R.id.btn_search_open);
        cardSearch     = findViewById(R.id.card1);
        searchPanel    = findViewById(R.id.searchLayout);

        btnTrialBalance = findViewById(R.id.tv_trial_balance_link);
        cardSummary    = findViewById(R.id.card2);
        layoutRoot     = findViewById(R.id.searchView);
        searchInput    = findViewById(R.id.et_search);
        // Caps the search text length with the shared PV filter.
        searchInput.setFilters(new InputFilter[]{PV.lengthFilter});

        // KPI values
        textTotalExpense = findViewById(R.id.txt_);
        textTitle        = findViewById(R.id.text_gain_title);
        textNetProfit    = findViewById(R.id.txt_gain_);
        textTotalIncome  = findViewById(R.id.txt_total_);
        textTotalRevenue = findViewById(R.id.txt_income_);
        textBellProfit   = findViewById(R.id.txt_sales_);

        // Date range display
        textDateFrom = findViewById(R.id.fromDateText);
        textDateTo   = findViewById(R.id.toDateText);

        textFilterHint  = findViewById(R.id.txt_search_hint);

        textSalesReport = findViewById(R.id.report_button_1);
        textOtherReport = findViewById(R.id.btn_report);

        recyclerList = findViewById(R.id.row_recycler);

        // The date controls start hidden because radioAll is checked below, matching its
        // onCheckedChanged branch.
        btnNextDate.setVisibility(View.GONE);
        btnPrevDate.setVisibility(View.GONE);
        textDateTo .setVisibility(View.GONE);
        textDateFrom.setVisibility(View.GONE);

        radioAll.setChecked(true);

        radioAll  .setOnCheckedChangeListener(this);
        radioMonth.setOnCheckedChangeListener(this);
        radioDay  .setOnCheckedChangeListener(this);
        radioRange.setOnCheckedChangeListener(this);

        btnNextDate .setOnClickListener(this);
        btnReset    .setOnClickListener(this);

        btnPrevDate .setOnClickListener(this);
        textDateFrom.setOnClickListener(this);
        textDateTo  .setOnClickListener(this);
        radioAll    .setOnClickListener(this);
        radioDay    .setOnClickListener(this);
        radioMonth  .setOnClickListener(this);
        radioRange  .setOnClickListener(this);

        btnCloseSearch.setOnClickListener(this);
        btnOpenSearch .setOnClickListener(this);

        textSalesReport.setOnClickListener(this);
        textTotalExpense.setOnClickListener(this);
        textOtherReport.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
        btnTrialBalance.setOnClickListener(this);

        navBottom = findViewById(R.id.bottom_navigation);
        navBottom.setOnNavigationItemSelectedListener(navListener);

        // Each edit re-filters the current adapter by name. Before the first populateList there is
        // no adapter and typing does nothing.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int i, int i1, int i2) { }
            @Override public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }
            @Override public void onTextChanged(CharSequence s, int i, int i1, int i2) { }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView == radioAll) {
                btnNextDate .setVisibility(View.GONE);
                btnPrevDate .setVisibility(View.GONE);
                textDateTo  .setVisibility(View.GONE);
                textDateFrom.setVisibility(View.GONE);
            } else if (buttonView == radioMonth) {
                btnNextDate .setVisibility(View.VISIBLE);
                btnPrevDate .setVisibility(View.VISIBLE);
                textDateFrom.setVisibility(View.VISIBLE);
                textDateTo  .setVisibility(View.GONE);
                // Month mode snaps to the first and last day of today's month and shows only the
                // year-month.
                dateFrom = DateUtils.firstDayOfMonth(PV.todayDate());
                dateTo   = DateUtils.lastDayOfMonth (PV.todayDate());
                textDateFrom.setText(DateUtils.yearMonth(dateFrom));
            } else if (buttonView == radioDay) {
                btnNextDate .setVisibility(View.VISIBLE);
                btnPrevDate .setVisibility(View.VISIBLE);
                textDateFrom.setVisibility(View.VISIBLE);
                textDateTo  .setVisibility(View.GONE);
                dateTo   = PV.todayDate();
                dateFrom = PV.todayDate();
                textDateFrom.setText(dateFrom);
            } else if (buttonView == radioRange) {
                btnNextDate .setVisibility(View.GONE);
                btnPrevDate .setVisibility(View.GONE);
                textDateFrom.setVisibility(View.VISIBLE);
                textDateTo  .setVisibility(View.VISIBLE);
                // Range mode keeps the current dates, initially the month bounds set in onCreate,
                // and shows both ends.
                textDateFrom.setText(dateFrom);
                textDateTo  .setText(dateTo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnNextDate || v == btnPrevDate) {
            // Next moves forward one unit and previous moves back one. The unit, a day or a month,
            // is decided in shiftDate.
            int direction = (v == btnNextDate) ? 1 : -1;
            shiftDate(direction);
        } else if (v == btnReset) {
            confirmReset();
        } else if (v == btnPrint){
            exportReport(reportItems);
        } else if (v == textDateFrom) {
            if (radioMonth.isChecked()) {
                DateUtils.showMonthPicker(textDateFrom, this, new IFDataChange() {
                    @Override
                    public void GetValueObject(List paras) { }
                    @Override
                    public void GetValueObject(Object result, String type) {
                        if (result == null) return;
                        if (type.equals("DateMonth")) {
                            // The month picker leaves a year-month in the text, so "-01" makes it
                            // a full date before it is snapped to that month's bounds.
                            dateFrom = textDateFrom.getText().toString() + "-01";
                            dateFrom = DateUtils.firstDayOfMonth(dateFrom);
                            dateTo = DateUtils.lastDayOfMonth(dateFrom);
                            loadGainData();
                        }
                    }
                });
            } else {
                DateUtils.showDayPicker(textDateFrom, this, new IFDataChange() {
                    @Override public void GetValueObject(List paras) { }

                    @Override
                    public void GetValueObject(Object result, String type) {
                        if (result == null) return;
                        if (type.equals("DateDay")) {
                            dateFrom = textDateFrom.getText().toString();
                            // In day mode both ends follow the pick. In range mode only the start
                            // changes.
                            if (radioDay.isChecked()) {
                                dateTo = dateFrom;
                            }
                            loadGainData();
                        }
                    }
                });
            }
        } else if (v == textDateTo) {
            DateUtils.showDayPicker(textDateTo, this, new IFDataChange() {
                @Override public void GetValueObject(List paras) { }
                @Override
                public void GetValueObject(Object result, String type) {
                    if (result == null) return;
                    if (type.equals("DateDay")) {
                        dateTo = textDateTo.getText().toString();
                        loadGainData();
                    }
                }
            });
        } else if (v == btnTrialBalance) {
            startActivity(new Intent(this, TrialBalance.class));
        } else if (v == radioAll || v == radioDay || v == radioMonth || v == radioRange) {
            // Reloads after a radio tap, by which time onCheckedChanged has already set the dates
            // for the new mode.
            loadGainData();
        } else if (v == btnCloseSearch) {
            // Clearing the text fires the watcher with an empty query, which restores the full
            // list before the panel closes.
            searchInput.setText("");
            cardSearch  .setVisibility(View.VISIBLE);
            btnCloseSearch.setVisibility(View.GONE);
            textFilterHint.setVisibility(View.GONE);
            cardSummary .setVisibility(View.GONE);
            searchPanel .setVisibility(View.GONE);
        } else if (v == btnOpenSearch) {
            searchInput.setText("");
            cardSearch  .setVisibility(View.GONE);
            btnCloseSearch.setVisibility(View.VISIBLE);
            textFilterHint.setVisibility(View.VISIBLE);
            cardSummary .setVisibility(View.VISIBLE);
            searchPanel .setVisibility(View.VISIBLE);
            animateScaleBounce(searchPanel);
            animateScaleBounce(cardSummary);
            animateScaleBounce(cardSearch);
        }

        else if (v == textSalesReport||v==textTotalExpense||v==textOtherReport){

            // All three labels open the same expense report. They pass its name, report id and
            // date clause through TempStore, and the date clause is omitted when all dates are
            // selected.
            TempStore.put(getString(R.string.expenses),"report_name");
            Intent intent = new Intent(this, ReportList.class);
            TempStore.put(SD.Reports.GetExpense, "report");
            String wherereport = "";
            if (!radioAll.isChecked()) {
                wherereport += String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo);
            }
            TempStore.put(wherereport, "where");
            startActivity(intent);

        }
    }

    private void shiftDate(int delta) {
        if (radioMonth.isChecked()) {
            // Month mode adds months and then re-snaps to the first and last day, so the range
            // always covers a whole month.
            dateFrom = DateUtils.addMonths(dateFrom, delta);
            dateFrom = DateUtils.firstDayOfMonth(dateFrom);
            dateTo   = DateUtils.lastDayOfMonth (dateFrom);
            textDateFrom.setText(DateUtils.yearMonth(dateFrom));
            textDateTo  .setText(DateUtils.yearMonth(dateTo));
        } else if (radioDay.isChecked()) {
            // Day mode moves both ends together. In all and range modes the arrows are hidden, and
            // any call here just reloads with unchanged dates.
            dateFrom = dateTo = DateUtils.addDays(dateFrom, delta);
            textDateFrom.setText(dateFrom);
        }
        loadGainData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);

        setContentView(R.layout.activity_gain_total2);

        initViews();
        // This first load runs before the dates below are set, which works because radioAll is
        // checked and the clause is empty.
        loadGainData();

        dateFrom = DateUtils.firstDayOfMonth(PV.todayDate());
        dateTo   = DateUtils.lastDayOfMonth (PV.todayDate());

        layoutManager = new LinearLayoutManager(this);
        recyclerList.setLayoutManager(layoutManager);


        // A true flag stored in TempStore under this key opens the recalculation dialog straight
        // away. The default is false.
        Boolean isForceToCalc = (Boolean) TempStore.takeOrDefault("isForceToReCalc", false);
        if(isForceToCalc)
            showFixProfitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fixCompleted ){
            Toasty.success(this,"تمت العملية بنجاح ، يرجى اعادة فتح الصفحة",Toast.LENGTH_LONG).show();
        }
    }

    public void loadGainData() {
        loadingView.setVisibility(View.VISIBLE);
        textLoading.setText(R.string.calculating);

        String whereClause = "";
        if (!radioAll.isChecked()) {
            // Formats the period into a clause on tmain.Date. It stays empty when radioAll is
            // checked, so the report covers every date.
            whereClause = String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo);
        }
        Log.e("aaaa",whereClause);
        new DbAsyncTask(this, SD.Reports.GetGainAll, PV.METHODS.GetReport)
                .execute(whereClause, PV.defaultCode, "");
    }

    public void populateList() {
        String filter = "";
        if (!radioAll.isChecked())
            filter = String.format(" AND (tbell.date between '%s' AND '%s') ", dateFrom, dateTo);
        reportItems = new ArrayList<>();

        GainQuery query = new GainQuery(this);
        List data = query.queryGains(filter, reportMode);
        reportItems = data;
        // A new adapter is installed on each call. Text already in the search box is not
        // re-applied until it is edited again.
        adapter = new GainListAdapter(data, this, reportMode);
        recyclerList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
    }
}
