/*
 * Activity that shows a profit summary: totals, profit and per-day averages, with buttons colored
 * green or red by sign, plus links to detailed report lists. onCreate applies the locale, inflates
 * the layout, binds views and creates the Bell before loadSummary reads the period length and
 * starts a DbAsyncTask for the GetGainAll report. GetComplete, the CompletionListener callback,
 * fills the summary from fixed positions in a list of report rows. Taps pass report settings to
 * ReportList through TempStore. login sends credentials, stores the returned settings and posts a
 * ResponseWrapper on the EventBus.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.gain.GainQuery;
import com.dalvifen.fadi.easyaccounting.utilities.DbPManager;
import com.dalvifen.fadi.easyaccounting.utilities.TaskManager;
import com.dalvifen.fadi.easyaccounting.utilities.TaskName;

import java.util.ArrayList;
import java.util.List;

import model.Bell;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class archive1 extends AppCompatActivity implements View.OnClickListener, CompletionListener {
    TextView titleView;
    TextView reportsView;

    TextView gainSheetView;
    TextView accountView;
    TextView materialView;

    ImageButton incomeButton;
    ImageButton expenseButton;
    ImageButton profitButton;
    ImageButton profitButton2;
    ImageButton balanceButton;

    TextView netText;
    TextView incomeText;
    TextView profitText;
    TextView daysText;
    TextView dailyProfitText;
    TextView dailyIncomeText;
    TextView dayCountText;
    LinearLayout summaryLayout;


    /**
     * Period length in days. loadSummary overwrites it, and the daily figures use it as their
     * divisor.
     */
    int days = 1;

    String defaultCode = PV.defaultCode;
    String currencyType = "multi";
    String whereClause = "";

    List gainSums = new ArrayList<>();
    double totalGain = 0;
    ImageButton backButton;
    Bell bell;
    private List items;

    @Override
    public void GetComplete(Object result, PV.METHODS op) {
        try {
            // Rows are read by position, so positions 3, 5, 9 and 10 must exist. A list with fewer
            // than 11 rows throws, and the catch below leaves the views as they were.
            List<ReportItem> rows = (List) result;
            items = rows;

            GainQuery gq=new GainQuery(this);

            // The extra condition excludes rows whose tbell.Type is 15 from the total gain.
            totalGain = gq.queryTotalGain("and tbell.Type != 15",false);
            // Example: a gain of 1000 plus row 5 at 200 and row 10 at -50 gives totalSell 1150.
            // Each value passes through PV.arabicDigitsToLatin before parsing.
            double totalSell = totalGain + Double.parseDouble(PV.arabicDigitsToLatin(rows.get(5).value))
                    + Double.parseDouble(PV.arabicDigitsToLatin(rows.get(10).value));

            if (totalSell >= 0) incomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.g_ibgreen));
            else incomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.g_ibred));

            // Row 9 is taken as an absolute value, so its sign never lowers the sum. Row 3 at 300
            // and row 9 at -100 give salAll 400, which is shown as the income figure.
            double salAll = Double.parseDouble(PV.arabicDigitsToLatin(rows.get(3).value)) +
                    Math.abs(Double.parseDouble(PV.arabicDigitsToLatin(rows.get(9).value)));
            incomeText.setText(PV.formatGroupedDecimal(salAll,PV.decimalPlaces));
            // Profit is totalSell minus salAll. With the numbers above it is 750, and both profit
            // buttons turn green because it is not negative.
            profitText.setText(PV.formatGroupedDecimal(totalSell-salAll,PV.decimalPlaces));
            if ((totalSell - salAll) >= 0) {
                profitButton.setBackground(ContextCompat.getDrawable(this, R.drawable.g_ibgreen));
                profitButton2.setBackground(ContextCompat.getDrawable(this, R.drawable.g_ibgreen));
            } else {
                profitButton.setBackground(ContextCompat.getDrawable(this, R.drawable.g_ibred));
                profitButton2.setBackground(ContextCompat.getDrawable(this, R.drawable.g_ibred));
            }

            // Over 5 days, the example gives 150 profit and 80 income per day.
            dailyProfitText.setText(PV.formatGroupedDecimal((totalSell - salAll) / days,PV.decimalPlaces));
            dailyIncomeText.setText(PV.formatGroupedDecimal(salAll / days,PV.decimalPlaces));

            netText.setText(PV.formatGroupedDecimal( totalSell , PV.decimalPlaces));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The back button and the title both open the account filter dialog and stop here, so no
        // report is started.
        if (view.getId() == R.id.back_button || view.getId() == R.id.Title) {
            AccountFilterDialog.newInstance(1, "").show(getSupportFragmentManager(), null);
            return;
        }


        // Each remaining branch stores its settings in TempStore under "report" before
        // startActivity. Every branch except the sheet also sets "report_name", and the sheet also
        // passes gainSums.
        if (view.getId() == R.id.G_Sheet) {

            Intent i = new Intent(this, ReportList.class);
            TempStore.put(SD.Reports.GainMat,"report");
            TempStore.put(gainSums, "gainSums");

            startActivity(i);
        } else if (view.getId() == R.id.G_CoL) {

            Intent i = new Intent(this, ReportList.class);
            TempStore.put("أرباح فهارس المواد", "report_name");
            TempStore.put(SD.Reports.GainParent,"report");
            startActivity(i);
        } else if (view.getId() == R.id.G_MoL) {
            TempStore.put("أرباح العملاء", "report_name");
            Intent i = new Intent(this, ReportList.class);
            TempStore.put(SD.Reports.GainAccount,"report");
            startActivity(i);
        } else if (view.getId() == R.id.TitleView) {
            TempStore.put("أرباح الفواتير", "report_name");
            Intent i = new Intent(this, ReportList.class);
            TempStore.put(SD.Reports.GainBell,"report");
            startActivity(i);
        } else if (view.getId() == R.id.ibox) {
            TempStore.put("مجموع المصاريف", "report_name");
            Intent intent = new Intent(this, ReportList.class);
            TempStore.put(SD.Reports.GetExpense, "report");
            startActivity(intent);
        }
    }

    /**
     * Order matters: the locale comes before inflation, and the views and bell must exist before
     * loadSummary writes the day labels and calls getPeriod.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            PV.applyLocale(this);

            setContentView(R.layout.a_activity_gain_report);

            initViews();
            items = new ArrayList<>();
            bell = new Bell(this);

            loadSummary();

            backButton.setOnClickListener(this);
            titleView.setOnClickListener(this);
            summaryLayout.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the report links get click listeners here. backButton, titleView and summaryLayout are
     * wired in onCreate after loadSummary.
     */
    public void initViews() {


        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.Title);
        reportsView = findViewById(R.id.TitleView);
        reportsView.setOnClickListener(this);
        reportsView.setVisibility(View.GONE);
        accountView = findViewById(R.id.G_MoL);
        accountView.setOnClickListener(this);

        gainSheetView = findViewById(R.id.G_Sheet);
        gainSheetView.setOnClickListener(this);
        materialView = findViewById(R.id.G_CoL);
        materialView.setOnClickListener(this);

        titleView = findViewById(R.id.Title);
        incomeButton = findViewById(R.id.ibox_sell);
        expenseButton = findViewById(R.id.ibox_0);
        profitButton = findViewById(R.id.ibox_1);
        profitButton2 = findViewById(R.id.ibox_1_small);
        balanceButton = findViewById(R.id.ibox_2);
        netText = findViewById(R.id.ibox_tax_net);
        summaryLayout = findViewById(R.id.ibox);
        incomeText = findViewById(R.id.ibox_income);
        profitText = findViewById(R.id.ibox_profit);
        daysText = findViewById(R.id.ibox_days);
        dailyProfitText = findViewById(R.id.ibox_day_profit);
        dailyIncomeText = findViewById(R.id.ibox_day_income);
        dayCountText = findViewById(R.id.ibox_days_count);
    }

    /**
     * The two day labels are set before the query starts, so they show the period while totals are
     * pending. An empty whereClause, defaultCode and "multi" are passed as the task arguments.
     */
    public void loadSummary() {


        days = bell.getPeriod(false).days;
        dayCountText.setText(days + " يوم");
        daysText.setText(days + " يوم");
        new DbAsyncTask(archive1.this, SD.Reports.GetGainAll, PV.METHODS.GetReport).execute(whereClause, defaultCode, currencyType);

    }

    /**
     * Sends dui to the login endpoint asynchronously. Either callback posts exactly one
     * ResponseWrapper on the EventBus.
     */
    public void login(Dui dui, final Context finalContext) {
        Call<Content> as = startup.apiService.login(dui);

        final ResponseWrapper rw = new ResponseWrapper();
        as.enqueue(new Callback<Content>() {
            @Override
            public void onResponse(Call<Content> call, Response<Content> response) {
                Content content = response.body();
                // Retrofit gives a null body for non-2xx responses. That skips all storage, but
                // the wrapper is still posted with its default fields.
                if (content != null) {
                    rw.code = content.code;
                    rw.message = content.message;
                    // Settings are stored only for HTTP 200. Any other code with a body copies
                    // only code and message.
                    if (response.code() == 200) {

                        TaskManager.Companion.getInstance(finalContext).markDone(TaskName.CheckServerConnect);

                        rw.payload = content.dui;
                        ReportItem.showMessage(content.dui.dp);
                        if (content.dui.dp != null) {
                            DbPManager db = new DbPManager(finalContext);
                            db.saveDbP(content.dui.dp);
                        }

                        if (content.dui.id != null) {
                            PM.putString(PM.names.id, content.dui.id.toString(), finalContext);
                        }
                        if (content.dui.codeReset != null) {
                            PM.putString(PM.names.codeReset, content.dui.codeReset, finalContext);
                        }
                        // Missing fields fall back to defaults: trailuc 75, usertype 1 and isa 1.
                        // iscountry is false unless the server sends exactly 1, and country
                        // defaults to "ALL".
                        PM.putInt(PM.names.trailuc, content.dui.trailUc == null?75:content.dui.trailUc , finalContext);
                        PM.putInt(PM.names.usertype, content.dui.usertype == null?1:content.dui.usertype, finalContext);
                        PM.putInt(PM.names.isa, content.dui.isa == null?1:content.dui.isa, finalContext);
                        if (content.dui.iscountry == null) PM.putBoolean(PM.names.iscountry,false, finalContext);
                        else PM.putBoolean(PM.names.iscountry,(content.dui.iscountry == 1), finalContext);
                        PM.putString(PM.names.country, content.dui.country == null?"ALL": content.dui.country, finalContext);
                        AccountSelectFragment.previewFile(content.dui.token, finalContext);

                        PV.pendingItems = content.commands;

                        BellAccountDialog.logMessage(content.dui.ku, finalContext);
                    }
                }
                EventBus.getDefault().post(rw);
            }

            @Override
            public void onFailure(Call<Content> call, Throwable t) {
                // Every transport failure is reported as code 404, so listeners see one failure
                // value whatever the cause.
                rw.code = 404;
                EventBus.getDefault().post(rw);
            }
        });


    }
}
