/*
 * Activity showing a profit summary and a list of gains grouped by bill, material, parent or
 * account, with an optional date window. loadReport starts a DbAsyncTask whose result arrives in
 * GetComplete, which fills the summary texts from the report items, GainQuery and a cash total,
 * then calls loadList. loadList fills the RecyclerView either asynchronously through ProfitInvoker
 * (material or parent grouping with no date filter) or synchronously through GainQuery. The radio
 * buttons set fromDate and toDate, the bottom navigation sets groupMode, and both lead back to
 * these loaders; printing turns the current rows and summary texts into a PDF.
 */
package com.dalvifen.fadi.easyaccounting.gain;

import pdf.gainreport.GainReportData;
import pdf.gainreport.GainReportUtilsKt;
import gainreport.GainReportPdf;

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
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DateUtils;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ReportItem;
import com.dalvifen.fadi.easyaccounting.ReportList;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.fixData.DialogFixProfit;
import com.dalvifen.fadi.easyaccounting.fixData.FixType;
import com.dalvifen.fadi.easyaccounting.pdfreports.gain.GainReportType;
import com.dalvifen.fadi.easyaccounting.reports.TrialBalance;
import com.dalvifen.fadi.easyaccounting.startup;
import model.Bell;
import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements CompletionListener so that DbAsyncTask hands its report result back to GetComplete on
 * this activity.
 */
public class GainTotal2 extends AppCompatActivity implements View.OnClickListener, CompletionListener, CompoundButton.OnCheckedChangeListener {
    public RecyclerView rowRecycler;
    public LinearLayoutManager rowLayoutManager;
    public GainAdapter gainAdapter;
    /**
     * Rows currently listed and passed to printReport; both load paths replace the whole list.
     */
    private List rowList;
    RadioButton matRadio, dayRadio, rangeRadio;
    RadioButton monthRadio;
    View progressContainer;
    ProgressBar progressBar;
    TextView emptyMessage;
    ImageButton fromPickButton, fromClearButton, searchOpenButton, searchCloseButton;
    TextView salesText, incomeText, totalText, expenseText, profitText, trialBalanceLink;

    View searchLayout;
    ConstraintLayout searchCard;
    CardView searchCard1, searchCard2;
    TextView fromDateText, toDateText, searchHint, reportButton1, reportButton2, printButton, expenseLink;
    private BottomNavigationView bottomNavigation;
    EditText searchEdit;
    /**
     * fromDate and toDate feed the between clauses of every query; they are not used while
     * matRadio is checked.
     */
    String fromDate = "";
    String toDate = "";
    double totalGain = 0;
    Boolean printEnabled= false;
    /**
     * One of bell, mat, parent or account; the same string picks the GainQuery SQL, the adapter
     * mode and, through reportTypeFromTag, the PDF report type.
     */
    String groupMode = "mat";
    /**
     * Each tab changes only the grouping and reloads the list; the summary totals written by
     * GetComplete are left as they are.
     */
    BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.navBell:groupMode = "bell";
                    loadList();
                    return  true;
                case R.id.navMat:
                    groupMode = "mat";
                    loadList();

                    return  true;
                case R.id.navParent:
                    groupMode = "parent";
                    loadList();
                    return  true;
                case R.id.navAccount:
                    groupMode = "account";
                    loadList();
                    return  true;
            }
            return false;
        }
    };

    /**
     * An empty list shows a toast instead of printing. Otherwise GainReportPdf runs with the
     * collected report data.
     */
    private void printReport(List pList) {
        try {
            if(pList.isEmpty()){
                PV.showAlertDialog(this.getString(R.string.no_data_available), 865,this);
                return ;
            }
            GainReportData data = buildReportParams(pList);
            GainReportPdf delegate = new GainReportPdf(this, data);
            Random rand = new Random();
            // nextInt(8401) gives 0 to 8400, so the suffix falls between 600 and 9000.
            int randomValue = (rand.nextInt(8401) + 600);
            String fileName = this.getString(R.string.rpt_bell) + randomValue ;
            String storagePath = startup.externalRoot;
            delegate.createPdf();

        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Shrinks the view horizontally from full width to zero, then starts the expansion back to
     * full width from onAnimationEnd, so the two animations run one after the other instead of
     * together.
     */
    private void pulseView(View target) {
        ObjectAnimator scaleOut = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0f);
        ObjectAnimator scaleIn = ObjectAnimator.ofFloat(target, "scaleX", 0f, 1f);

        scaleOut.setInterpolator(new DecelerateInterpolator());
        scaleIn.setInterpolator(new AccelerateDecelerateInterpolator());

        scaleOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scaleIn.start();
            }
        });

        scaleOut.start();
    }

    private GainReportData buildReportParams(List data) {

        // With no date filter the report gets an empty period; otherwise the two bounds are joined
        // with a dash.
        final String dateFrom = matRadio.isChecked() ? "" : fromDate + " - " + toDate;
        // Amounts are copied from the displayed texts, so the PDF matches what GetComplete last
        // wrote: sales, income, total, expense and profit texts go to sellAmount, expenseAmount,
        // gainAmount, costAmount and profitAmount in that order.
        final String sellAmount = this.salesText.getText().toString();
        final String expenseAmount = this.incomeText.getText().toString();
        final String gainAmount = this.totalText.getText().toString();
        final String costAmount = this.expenseText.getText().toString();
        final String profitAmount = this.profitText.getText().toString();

        GainReportType type =GainReportUtilsKt.reportTypeFromTag( groupMode);
        String title = getString(GainReportUtilsKt.getReportTitleRes(type));
        return new GainReportData( sellAmount,  expenseAmount,  gainAmount,  costAmount,  profitAmount,  title, dateFrom, type, data);
    }

    /**
     * True only when no date filter applies and rows are grouped by mat or parent; in exactly this
     * case both the total and the list come from the ProfitRepository path, whose totals take no
     * date range.
     */
    private boolean isMaterialOrParentGrouping() {
        return matRadio.isChecked() && (groupMode.equals("mat") || groupMode.equals("parent"));
    }


    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }
    /**
     * Reached only through onDataReceived on the UI thread; hides the spinner and installs a new
     * adapter over a copy of the received rows.
     */
    private void onDataLoaded(List rows) {
        progressBar.setVisibility(View.GONE);
        rowList = new ArrayList<>();
        rowList.addAll(rows);
        gainAdapter = new GainAdapter(rowList, this, groupMode, isMaterialOrParentGrouping());
        rowRecycler.setAdapter(gainAdapter);
        gainAdapter.notifyDataSetChanged();

    }
    /**
     * These return kotlin.Unit so they can be passed as Kotlin function values to ProfitInvoker
     * and DialogFixProfit; runOnUiThread puts the view changes on the main thread whichever thread
     * invokes them.
     */
    private kotlin.Unit showProgressSignal() {
        runOnUiThread(this::showProgress);
        return null;
    }

    private kotlin.Unit onDataReceived(List rows) {
        runOnUiThread(() -> onDataLoaded(rows));
        return null;
    }

    /**
     * Given to DialogFixProfit as its callback; it reruns the summary, which in turn reloads the
     * list.
     */
    private kotlin.Unit refreshReport() {
        loadReport();
        return null;
    }

    /**
     * direction is +1 or -1. In dayRadio mode fromDate moves to the first day of the adjacent
     * month and toDate to that month's last day; in rangeRadio mode both bounds become the
     * adjacent day. In other modes neither date moves, but the report still reloads.
     */
    private void changeDate(int direction) {
        if (dayRadio.isChecked()) {
            fromDate = DateUtils.firstDayOfMonth(DateUtils.addMonths(fromDate, direction));
            toDate = DateUtils.lastDayOfMonth(fromDate);
            fromDateText.setText(DateUtils.yearMonth(fromDate));
            toDateText.setText(DateUtils.yearMonth(toDate));
        } else if (rangeRadio.isChecked()) {
            fromDate = DateUtils.addDays(fromDate, direction);
            toDate= fromDate;
            fromDateText.setText(fromDate);
        }
        loadReport();
    }

    /**
     * Only the positive button starts the recalculation; the negative one just closes the dialog.
     */
    private void confirmRecalc() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.profit_recal_question);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                recalcProfit();
            }
        });
        builder.setNegativeButton(R.string.dont, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }

    /**
     * Must run before loadReport or loadList, which use these views. The date controls start
     * hidden because matRadio starts checked, meaning no date filter.
     */
    private void initViews() {
        matRadio = findViewById(R.id.matRadio);
        dayRadio = findViewById(R.id.dayRadio);
        rangeRadio = findViewById(R.id.rangeRadio);
        monthRadio = findViewById(R.id.monthRadio);
        progressContainer = findViewById(R.id.incProgress);
        progressBar = findViewById(R.id.progressBar);
        printButton = findViewById(R.id.btn_print);
        emptyMessage = progressContainer.findViewById(R.id.emptyMessage);
        fromPickButton = findViewById(R.id.fromPickBtn);
        expenseLink = findViewById(R.id.expenseLink);
        fromClearButton = findViewById(R.id.fromClearBtn);
        searchOpenButton = findViewById(R.id.btn_search_open);
        searchCloseButton = findViewById(R.id.btn_search_close);
        searchCard1 = findViewById(R.id.card1);
        searchLayout = findViewById(R.id.searchLayout);
        searchCard2 = findViewById(R.id.card2);
        searchCard = findViewById(R.id.searchView);
        searchEdit = findViewById(R.id.et_search);
        searchEdit.setFilters(new InputFilter[]{PV.lengthFilter});
        expenseText = findViewById(R.id.txt_)
        ;
        trialBalanceLink = findViewById(R.id.tv_trial_balance_link);

        profitText = findViewById(R.id.txt_gain_);
        totalText = findViewById(R.id.txt_total_);
        incomeText = findViewById(R.id.txt_income_);

        salesText = findViewById(R.id.txt_sales_);
        fromDateText = findViewById(R.id.fromDateText);
        toDateText = findViewById(R.id.toDateText);
        searchHint = findViewById(R.id.txt_search_hint);
        reportButton1 = findViewById(R.id.report_button_1);
        reportButton2 = findViewById(R.id.btn_report);
        rowRecycler = findViewById(R.id.row_recycler);
        fromPickButton.setVisibility(View.GONE);
        fromClearButton.setVisibility(View.GONE);
        toDateText.setVisibility(View.GONE);
        fromDateText.setVisibility(View.GONE);
        // Checked before the listener is attached, so onCheckedChanged does not fire for this
        // initial state.
        matRadio.setChecked(true);
        matRadio.setOnCheckedChangeListener(this);
        dayRadio.setOnCheckedChangeListener(this);
        rangeRadio.setOnCheckedChangeListener(this);
        monthRadio.setOnCheckedChangeListener(this);
        fromPickButton.setOnClickListener(this);
        expenseLink.setOnClickListener(this);
        fromClearButton.setOnClickListener(this);
        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);
        // Radio buttons carry both listeners: CompoundButton toggles its state before calling the
        // click listener, so onCheckedChanged has set the dates by the time onClick reloads the
        // report.
        matRadio.setOnClickListener(this);
        rangeRadio.setOnClickListener(this);
        dayRadio.setOnClickListener(this);
        monthRadio.setOnClickListener(this);
        searchOpenButton.setOnClickListener(this);
        searchCloseButton.setOnClickListener(this);
        reportButton1.setOnClickListener(this);
        expenseText.setOnClickListener(this);
        reportButton2.setOnClickListener(this);
        printButton.setOnClickListener(this);
        trialBalanceLink.setOnClickListener(this);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        // Each edit filters the current adapter; before the first load there is no adapter and
        // typing has no effect.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (gainAdapter == null) return;
                gainAdapter.getFilter().filter(text);
            }
        });
    }

    /**
     * Starts the summary load; its result comes back in GetComplete, which then refreshes the
     * list.
     */
    public void loadReport() {
        progressContainer.setVisibility(View.GONE);
        emptyMessage.setText(R.string.no_items);
        SD.Reports getGainAll = SD.Reports.GetGainAll;
        String checkDate = "";
        if (matRadio.isChecked()) {
            checkDate = "";
        } else {
            // This clause uses the tmain alias, unlike the tbell alias used for GainQuery, and
            // stays empty when matRadio is checked.
            checkDate = String.format(" AND (tmain.Date between '%s' AND '%s') ", fromDate, toDate);
        }
        Log.e("aaaa",checkDate);

        // Arguments passed in order: the date clause, PV.defaultCode, then an empty string.
        new DbAsyncTask (this, getGainAll, PV.METHODS.GetReport).execute(checkDate, PV.defaultCode, "");
    }
    public void loadList() {
        // The ProfitInvoker path is asynchronous and reports through showProgressSignal and
        // onDataReceived; the other path queries on the calling thread and is complete when this
        // method returns.
        if (isMaterialOrParentGrouping()) {
            ProfitInvoker.INSTANCE.loadMatProfitTotals(this, groupMode,
                    this::showProgressSignal, this::onDataReceived);
        } else {
            String checkDate = "";
            if (!matRadio.isChecked()) {
                checkDate = String.format(" AND (tbell.date between '%s' AND '%s') ", fromDate, toDate);
            }

            rowList = new ArrayList<>();
            rowList = new GainQuery(this).queryGainRows(checkDate, groupMode);
            gainAdapter = new GainAdapter(rowList, this, groupMode, isMaterialOrParentGrouping());
            rowRecycler.setAdapter(gainAdapter);
            gainAdapter.notifyDataSetChanged();
            progressContainer.setVisibility(View.GONE);
        }
    }

    public void recalcProfit() {
        // The fix dialog is given refreshReport as its callback, so the totals and list are
        // rebuilt from the recalculated gains.
        new DialogFixProfit(FixType.FixGain, this::refreshReport).show(getSupportFragmentManager(), null);
    }

    /**
     * Report items from the last GetComplete; entries are read by fixed position.
     */
    private List completeData;

    @Override
    public void GetComplete(Object data, PV.METHODS methodName) {


        try {
            completeData = (List) data;
            GainQuery gainQuery = new GainQuery(GainTotal2.this);

            // The total excludes bills of type 15 and filters on the tbell alias; whereMain
            // carries the same range for the tmain alias used by getTotalValue.
            String where = "and tbell.Type != 15";
            String whereMain = "";
            if (matRadio.isChecked() == false) {
                where += String.format(" AND (tbell.date between '%s' AND '%s') ", fromDate, toDate);
                whereMain += String.format(" AND (tmain.date between '%s' AND '%s') ", fromDate, toDate);
            }
            // With mat or parent grouping and no date filter this comes from ProfitRepository, not
            // from the SQL sum.
            totalGain = gainQuery.queryTotalGain(where,  isMaterialOrParentGrouping());
            salesText.setText(PV.formatAmount(totalGain));

            double cashAmount=  new Bell(this).getTotalValue("18", whereMain);
            double profit = totalGain + Double.parseDouble(PV.normalizeNumberString(((ReportItem) completeData.get(5)).value));
            incomeText.setText(PV.formatAmount(Double.parseDouble(PV.normalizeNumberString(((ReportItem) completeData.get(5)).value))+cashAmount+Double.parseDouble(PV.normalizeNumberString(((ReportItem) completeData.get(10)).value))));
            double total = profit + Double.parseDouble(PV.normalizeNumberString(((ReportItem) completeData.get(10)).value)) + cashAmount;
            // Math.abs makes item 9 add to the expense whatever its sign.
            double expense = Double.parseDouble(PV.normalizeNumberString(((ReportItem) completeData.get(3)).value)) + Math.abs(Double.parseDouble(PV.normalizeNumberString(((ReportItem) completeData.get(9)).value)));
            expenseText.setText(PV.formatGroupedDecimal(expense,PV.decimalPlaces));
            profitText.setText(PV.formatGroupedDecimal(total - expense,PV.decimalPlaces));
            totalText.setText(PV.formatGroupedDecimal(total,PV.decimalPlaces));
            // Called last, so the list is loaded only after the whole summary succeeded.
            loadList();
        } catch (Exception ex) {
            Log.e("GainTotal2", "summary failed", ex);
            Toasty.error(this, String.valueOf(ex.getMessage()), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Only the newly checked button is handled; the unchecking event of the previous one does
        // nothing.
        if (isChecked) {
            if (v == matRadio) {
                fromPickButton.setVisibility(View.GONE);
                fromClearButton.setVisibility(View.GONE);
                toDateText.setVisibility(View.GONE);
                fromDateText.setVisibility(View.GONE);
            } else if (v == dayRadio) {
                fromPickButton.setVisibility(View.VISIBLE);
                fromClearButton.setVisibility(View.VISIBLE);
                fromDateText.setVisibility(View.VISIBLE);
                toDateText.setVisibility(View.GONE);
                fromDate = DateUtils.firstDayOfMonth(PV.todayDate());
                toDate = DateUtils.lastDayOfMonth(PV.todayDate());
                fromDateText.setText(DateUtils.yearMonth(fromDate));
            } else if (v == rangeRadio) {
                fromPickButton.setVisibility(View.VISIBLE);
                fromClearButton.setVisibility(View.VISIBLE);
                fromDateText.setVisibility(View.VISIBLE);
                toDateText.setVisibility(View.GONE);
                fromDate = PV.todayDate();
                toDate =PV.todayDate();
                fromDateText.setText(fromDate);
            } else if (v == monthRadio) {
                fromPickButton.setVisibility(View.GONE);
                fromClearButton.setVisibility(View.GONE);
                fromDateText.setVisibility(View.VISIBLE);
                toDateText.setVisibility(View.VISIBLE);
                fromDateText.setText(fromDate);
                toDateText.setText(toDate);
            }

        }
    }


    @Override
    public void onClick(View v) {
        if (v == fromPickButton || v == fromClearButton) {
            // fromPickButton steps forward and fromClearButton steps back.
            changeDate(v == fromPickButton ? 1 : -1);
        } else if (v == expenseLink) {
            confirmRecalc();
        } else if (v == this.printButton) {
            printReport(rowList);
        }
        else if (v == this.trialBalanceLink) {
            startActivity(new Intent(this, TrialBalance.class));
        }
        else if (v == fromDateText) {
            if (dayRadio.isChecked()) {
                DateUtils.showMonthPicker(fromDateText, GainTotal2.this, new IFDataChange() {
                    @Override
                    public void GetValueObject(List myList) {

                    }

                    @Override
                    public void GetValueObject(Object value, String objectName) {
                        if (value == null) return;
                        if (objectName.equals("DateMonth")) {
                            // The month picker leaves year-month text, so -01 is appended to form
                            // a full date before taking the month's bounds.
                            fromDate = DateUtils.firstDayOfMonth(fromDateText.getText().toString() + "-01");
                            toDate = DateUtils.lastDayOfMonth(fromDate);

                            loadReport();
                        }
                    }
                });
            } else {
                DateUtils.showDayPicker(fromDateText, GainTotal2.this, new IFDataChange() {
                    @Override
                    public void GetValueObject(List myList) {

                    }

                    @Override
                    public void GetValueObject(Object value, String objectName) {
                        if (value == null) return;
                        if (objectName.equals("DateDay")) {
                            // In rangeRadio mode the picked day becomes both bounds; in monthRadio
                            // mode only the start changes.
                            fromDate =fromDateText.getText().toString();
                            if(rangeRadio.isChecked()){
                                toDate =fromDate;
                            }

                            loadReport();
                        }
                    }
                });
            }
        } else if (v == toDateText) {
            DateUtils.showDayPicker(toDateText, GainTotal2.this, new IFDataChange() {
                @Override
                public void GetValueObject(List myList) {

                }

                @Override
                public void GetValueObject(Object value, String objectName) {
                    if (value == null) return;
                    if (objectName.equals("DateDay")) {
                        // Only the end bound changes; toDateText is visible only in monthRadio
                        // mode.
                        toDate = toDateText.getText().toString();
                        loadReport();
                    }
                }
            });
        } else if (v == matRadio || v == rangeRadio || v == dayRadio || v == monthRadio) {
            loadReport();
        } else if (v == searchOpenButton) {
            // Opening search clears the text and swaps the hint cards for the search field.
            searchEdit.setText("");
            searchCard1.setVisibility(View.VISIBLE);
            searchOpenButton.setVisibility(View.GONE);
            searchHint.setVisibility(View.GONE);
            searchCard2.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        } else if (v == searchCloseButton) {
            searchEdit.setText("");
            searchCard1.setVisibility(View.GONE);
            searchOpenButton.setVisibility(View.VISIBLE);
            searchHint.setVisibility(View.VISIBLE);
            searchCard2.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);

            // All three views play the collapse-and-expand animation together when search closes.
            pulseView(searchLayout);
            pulseView(searchCard2);
            pulseView(searchCard1);
        } else if (v == reportButton1 || v == expenseText || v == reportButton2) {
            // Stores the report title, the expense report kind and the current date clause in
            // TempStore under report_name, report and where before opening ReportList.
            TempStore.put(getString(R.string.report_name), "report_name");
            Intent intent = new Intent(GainTotal2.this, ReportList.class);
            TempStore.put(SD.Reports.GetExpense, "report");
            String checkDate = "";
            if (matRadio.isChecked() == false) {
                checkDate = String.format(" AND (tmain.Date between '%s' AND '%s') ", fromDate, toDate);
            }
            TempStore.put(checkDate, "where");
            startActivity(intent);
        }
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.activity_gain_total2);
        initViews();
        // Runs while matRadio is checked, so the still-empty dates are not used here; the
        // current-month bounds set below are what monthRadio mode first shows.
        loadReport();
        fromDate =  DateUtils.firstDayOfMonth(PV.todayDate());
        toDate = DateUtils.lastDayOfMonth(PV.todayDate());
        rowLayoutManager = new LinearLayoutManager(this);
        rowRecycler.setLayoutManager(rowLayoutManager);
        // The flag is taken from TempStore with false as default; when it is true, short-circuit
        // evaluation skips fixNullProfits.
        boolean isForceToReCalc = (boolean) TempStore.takeOrDefault("isForceToReCalc",false);
        if (isForceToReCalc || new ProfitRepository(this).fixNullProfits()){
            recalcProfit();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (printEnabled){
            Toasty.normal(this,
                    "تمت العملية بنجاح ، يرجى اعادة فتح الصفحة",1).show();
        }
    }

}
