/*
 * Shows money totals for a chosen date range and lets the user open detail reports or export the
 * range as a PDF. The range is held in dateFrom and dateTo. It is set from radio buttons, day
 * arrows or two date pickers, and each change builds a Date BETWEEN clause that loadData sends to
 * a DailyMovement DbAsyncTask. GetComplete takes the asynchronous results: DailyMovement totals
 * fill the cards through showDailyTotals, and GETAllDetail rows go to exportPdf. Other taps store
 * report arguments in TempStore and open ReportList. bindViews must run before any method touches
 * a view.
 */
package com.dalvifen.fadi.easyaccounting.dailyMovement;


import es.dmoral.toasty.Toasty;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DateUtils;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ReportList;
import com.dalvifen.fadi.easyaccounting.gain.GainTotal2;
import com.dalvifen.fadi.easyaccounting.gain_old.GainTotal2Old;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;
import com.dalvifen.fadi.easyaccounting.startup;

import java.util.List;

import model.StatementRow;

/**
 * The activity is its own click listener for every bound view and its own CompletionListener.
 * onClick tells views apart by identity, and GetComplete tells results apart by their PV.METHODS
 * tag.
 */
public class DailyEvents extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, CompletionListener {

    // ––– بطاقة النظرة العامة –––
    private TextView titleText, rangeLabel;
    /**
     * The total, note and title views of each column act as one target: a tap on any of the three
     * opens the same report.
     */
    private TextView cashInTotal, cashInNote, cashInRef;
    private TextView cashOutTotal, cashOutNote, cashOutRef;
    private TextView balanceText;
    /**
     * radioMonth is bound to R.id.radioWeek, but its click handler loads the whole current month.
     */
    private RadioButton radioCustom, radioMonth, radioYesterday, radioToday;

    // ––– بطاقة الأرصدة –––
    private TextView debitBalanceText, creditBalanceText;
    private TextView cashDebitText, bankDebitText, cashCreditText, bankCreditText;
    /**
     * showDailyTotals fills the opening and closing views with the sales-returns and
     * purchase-returns amounts.
     */
    private TextView cashOpeningText, bankOpeningText, cashClosingText, bankClosingText;

    // ––– بطاقة الدخل/النفقات –––
    private TextView incomeText, outcomeText, expenseText, netCashText;

    // ––– التحكم بالتاريخ والجدول –––
    LinearLayout     rangeLayout;
    /**
     * The arrows move dateFrom by one day and make the range a single day.
     */
    ImageButton      previousDayButton, nextDayButton;
    TextView         dateFromText, dateToText;
    /**
     * A tap on the gain table opens one of two gain screens, chosen by a company setting.
     */
    TableLayout      gainTable;
    Button           repairButton;
    private ConstraintLayout contentLayout;

    CardView cardPrimary, cardSecondary;

    /**
     * Both range ends are plain strings put straight into every where clause and TempStore filter.
     * They stay empty until onCreate calls setTodayRange.
     */
    String dateFrom = "";
    String dateTo = "";
    /**
     * The last totals received. It is null until the first DailyMovement result arrives, and
     * exportPdf leaves out its summary table while it is null.
     */
    DailyTotals dailyTotals = null;

    private TextView allDetailsText;

    /**
     * Sets both ends to the same day and shows that day in rangeLabel. The returned clause
     * therefore matches only today's rows. Callers pass it to loadData.
     */
    private String setTodayRange() {
        rangeLabel.setText(PV.todayDate());
        dateFrom = PV.todayDate();
        dateTo = PV.todayDate();
        return String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo);
    }

    /**
     * dateTo is copied from the shifted dateFrom, so any multi-day range collapses to one day. For
     * example, a range from day 3 to day 9 shifted by +1 becomes day 4 to day 4. The method
     * neither updates rangeLabel nor reloads; the caller does both.
     */
    private void shiftDate(int days) {
        dateFrom = DateUtils.addDays(dateFrom, days);
        dateTo = dateFrom;
        dateFromText.setText(dateFrom);
        dateToText.setText(dateTo);
    }

    /**
     * On confirm, this starts a RepairGain task, shows the completed toast and finishes the
     * activity. Cancel only closes the dialog.
     */
    private void showRepairDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.focus1);
        builder.setPositiveButton(R.string.focut2, (dialog, which) -> {
            new DbAsyncTask(this, Boolean.TRUE, PV.METHODS.RepairGain).execute();
            Toasty.success(this, this.getString(R.string.completed), Toast.LENGTH_LONG).show();
            finish();
        });
        builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * A null clause is replaced by an empty string. GetComplete sends the DailyMovement result to
     * showDailyTotals.
     */
    public void loadData(String where) {
        new DbAsyncTask(this, where != null ? where : "", PV.METHODS.DailyMovement).execute();
    }

    /**
     * Keeps the totals in the field so that a later PDF export can print the same summary.
     */
    private void showDailyTotals(DailyTotals total) {
        dailyTotals = total;

        // الصندوق
        cashDebitText.setText(PV.formatGroupedDecimal(total.cashSales, PV.decimalPlaces));
        // Cash row: the debit view gets cash sales and the credit view gets cash purchases.
        // Opening and closing get cash sales returns and cash purchase returns.
        cashCreditText.setText(PV.formatGroupedDecimal(dailyTotals.cashPurchases, PV.decimalPlaces));
        cashOpeningText.setText(PV.formatGroupedDecimal(dailyTotals.cashSalesReturns, PV.decimalPlaces));
        cashClosingText.setText(PV.formatGroupedDecimal(dailyTotals.cashPurchaseReturns, PV.decimalPlaces));
        // المصرف
        bankDebitText.setText(PV.formatGroupedDecimal(dailyTotals.creditSales, PV.decimalPlaces));
        // The bank row is filled the same way from the four credit fields.
        bankCreditText.setText(PV.formatGroupedDecimal(dailyTotals.creditPurchases, PV.decimalPlaces));
        bankOpeningText.setText(PV.formatGroupedDecimal(dailyTotals.creditSalesReturns, PV.decimalPlaces));
        bankClosingText.setText(PV.formatGroupedDecimal(dailyTotals.creditPurchaseReturns, PV.decimalPlaces));

        // الإجماليات
        double totalDebit = dailyTotals.cashSales + dailyTotals.creditSales
                - dailyTotals.cashSalesReturns
                - dailyTotals.creditSalesReturns;
        // Both balances are net of returns. For example, cash sales 500 + credit sales 300 − sales
        // returns 50 − 20 gives a debit of 730. Purchases give the credit the same way. exportPdf
        // repeats this formula, so a change must be made in both places.
        double totalCredit = dailyTotals.cashPurchases + dailyTotals.creditPurchases
                - dailyTotals.cashPurchaseReturns
                - dailyTotals.creditPurchaseReturns;
        debitBalanceText.setText(PV.formatGroupedDecimal(totalDebit, PV.decimalPlaces));
        creditBalanceText.setText(PV.formatGroupedDecimal(totalCredit, PV.decimalPlaces));

        // الدخل والنفقات
        incomeText.setText(PV.formatGroupedDecimal(dailyTotals.income, PV.decimalPlaces));
        expenseText.setText(PV.formatGroupedDecimal(dailyTotals.expense, PV.decimalPlaces));
        // outcomeText shows salesGain, not expense; the expense has its own view.
        outcomeText.setText(PV.formatGroupedDecimal(dailyTotals.salesGain, PV.decimalPlaces));
        // Net cash is income plus sales gain minus expense. For example, 1000 + 200 − 300 = 900.
        double outtot = dailyTotals.income + dailyTotals.salesGain - dailyTotals.expense;
        netCashText.setText(PV.formatGroupedDecimal(outtot, PV.decimalPlaces));

        // نظرة عامة
        cashInTotal.setText(PV.formatGroupedDecimal(dailyTotals.cashIn, PV.decimalPlaces));
        cashOutTotal.setText(PV.formatGroupedDecimal(dailyTotals.cashOut, PV.decimalPlaces));
        // Balance is cash in minus cash out. For example, 1200 − 450 = 750, and a negative result
        // is shown as it is.
        balanceText.setText(PV.formatGroupedDecimal(dailyTotals.cashIn - dailyTotals.cashOut, PV.decimalPlaces));
    }

    /**
     * Builds a landscape PDF from the rows: one styled table row per statement row, then an
     * optional summary. It then closes the document and opens the pdf activity. Rows whose
     * priority is not 1 to 4 add no cells.
     */
    private void exportPdf(List<StatementRow> results) {
        try {
            // 1) prepare builder
            PdfReportGenerator pdfGen = new PdfReportGenerator(this);

            // 2) gather report metadata
            String reportItemNmae = PV.loadItemById(this, PV.defaultCode).name;
            // The period runs from the last row's date to the first row's, so the rows are
            // expected newest first. An empty list throws here. Only DocumentException is caught
            // below, and GetComplete shows everything else as an error toast, so no PDF opens.
            String duraton = String.format(getString(R.string.ey), results.get(results.size()-1).date, results.get(0).date);
            // The period text is the localized R.string.de label followed by the date span built
            // above.
            String periodInfo = String.format(getString(R.string.de)+" %s", duraton);

            // 3) create document + add header
            Document document = pdfGen.buildLandscapeDocument(
                    getString(R.string.pdfTitle),
                    getString(R.string.pdfSubtitle),
                    PV.todayDate(),
                    reportItemNmae,
                    periodInfo
            );
            // A blank title table adds space between the header and the data table.
            document.add(pdfGen.createTitleTable(" ", 8f, Element.ALIGN_LEFT));

            document.getPageSize();

            // 4) prepare color scheme
            BaseColor primary = com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles.primaryColor;

            // 5) build data rows
            int columns =9;
            new PdfPTable(columns);
            // Nine header columns. Each priority branch below adds exactly nine cells, so each
            // statement row fills one table row; a branch with a different count would shift every
            // later row.
            PdfPTable table = pdfGen.createHeaderTable(
                    primary,
                    new String[]{

                            getString(R.string.date),
                            getString(R.string.std),
                            getString(R.string.info),
                            getString(R.string.name),


                            getString(R.string.qudauntity),
                            getString(R.string.pric),
                            getString(R.string.total),
                            getString(R.string.curname),
                            getString(R.string.gwd)
                    }
            );

            float col1 = 117f;
            float col2 = 50f;
            float col3 = 90f;

            float col4 = 90f;
            float col5 = 70f;

            float col6 = 50f;
            float col7 = 180f;

            float col8 = 80f;

            float col9 = 55f;
            // The widths add up to 782 points. Locking them makes iText use these absolute widths
            // instead of a page percentage.
            table.setTotalWidth(new float[]{col1, col2, col3, col4, col5, col6, col7,col8,col9});
            table.setLockedWidth(true);

            new PdfPTable(columns);
            // Background colours: flightGreen for priority-1 rows, and red or paleGreen for
            // priority-4 rows.
            BaseColor flightGreen = new BaseColor(236, 255, 252);
            BaseColor red = new BaseColor(254, 214, 225);
            BaseColor paleGreen = new BaseColor(222, 254, 211);

            for (int i = 0; i < results.size(); i++) {
                StatementRow r = results.get(i);
                // Every row's curName is overwritten with the report item's name, which also
                // changes the list passed in.
                r.curName = reportItemNmae;

                // Priority-2 rows: a running number, then a blank cell whose last style argument
                // differs for the final row, then the row's own fields.
                if (r.priority == 2) {
                    table.addCell(pdfGen.createTextCell(String.valueOf(i+1)));

                    if (i == results.size()-1){
                        table.addCell(pdfGen.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 14));
                    }else {
                        table.addCell(pdfGen.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 12));
                    }

                    table.addCell(pdfGen.createCenteredCell(r.name));
                    table.addCell(pdfGen.createTextCell(r.info));
                    table.addCell(pdfGen.createTextCell(PV.formatMoneyParsed(r.quantity)));
                    table.addCell(pdfGen.createTextCell(PV.formatMoneyParsed(r.price)));
                    table.addCell(pdfGen.createTextCell(PV.formatMoneyParsed(r.total)));
                    table.addCell(pdfGen.createTextCell(r.curName));
                    table.addCell(pdfGen.createCenteredCell(r.note));

                } else if (r.priority == 3) {
                    // Priority-3 rows: white cells; name, info, total, currency and note are in
                    // blue text.
                    table.addCell(pdfGen.createTextCell(String.valueOf(i+1)));
                    table.addCell(pdfGen.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 3));

                    table.addCell(pdfGen.createStyledNoPaddingCell(
                            r.name, BaseColor.WHITE, BaseColor.BLUE, 3));
                    table.addCell(pdfGen.createStyledNoPaddingCell(
                            r.info, BaseColor.WHITE, BaseColor.BLUE, 3));

                    table.addCell(pdfGen.createStyledCell(
                            PV.formatMoneyParsed(r.quantity), BaseColor.WHITE, BaseColor.BLACK, 3));
                    table.addCell(pdfGen.createStyledCell(
                            PV.formatMoneyParsed(r.price), BaseColor.WHITE, BaseColor.BLACK, 3));
                    table.addCell(pdfGen.createStyledCell(
                            PV.formatMoneyParsed(r.total), BaseColor.WHITE, BaseColor.BLUE, 15));
                    table.addCell(pdfGen.createStyledCell(
                            r.curName, BaseColor.WHITE, BaseColor.BLUE, 15));
                    table.addCell(pdfGen.createStyledNoPaddingCell(
                            r.note, BaseColor.WHITE, BaseColor.BLUE, 15));

                } else if (r.priority == 1) {
                    // Priority-1 rows are shaded flightGreen. The label joins R.string.requcash,
                    // the name, a cash or bank word chosen by isCash equal to "y", and the number
                    // in parentheses. isCash must not be null, because equals is called on it. In
                    // this branch the quantity comes before info.
                    table.addCell(pdfGen.createColoredCell(String.valueOf(i+1), flightGreen));
                    table.addCell(pdfGen.createColoredCell(r.date, flightGreen));
                    String labelD =getString(R.string.requcash)+" " + r.name + " " +
                            (r.isCash.equals("y") ?  getString(R.string.paidTitleCash) : getString(R.string.bt)) +
                            " ( " + r.number + " ) ";

                    table.addCell(pdfGen.createStyledCell(labelD,flightGreen, BaseColor.BLACK,11));
                    table.addCell(pdfGen.createStyledCell("",flightGreen, BaseColor.BLACK,3));

                    table.addCell(pdfGen.createStyledCell(
                            PV.formatMoneyParsed(r.quantity),flightGreen, BaseColor.BLACK,3));
                    table.addCell(pdfGen.createStyledCell(r.info,flightGreen, BaseColor.BLACK,3));
                    table.addCell(pdfGen.createStyledCell(PV.formatMoneyParsed(r.price), flightGreen, BaseColor.BLACK,3));
                    table.addCell(pdfGen.createColoredCell(r.curName,flightGreen));
                    table.addCell(pdfGen.createBackgroundCell(r.note,flightGreen));

                } else if (r.priority == 4) {
                    // Priority-4 rows are red when the name equals the localized Bank string and
                    // pale green otherwise. The comparison is exact string equality in the current
                    // locale, and name must not be null.
                    BaseColor bg = r.name.equals(getString(R.string.Bank))
                            ? red: paleGreen;

                    table.addCell(pdfGen.createColoredCell(String.valueOf(i+1), bg));
                    table.addCell(pdfGen.createColoredCell(r.date, bg));
                    String labelD = r.name + "     -    " + r.info;
                    table.addCell(pdfGen.createStyledNoPaddingCell(labelD,bg, BaseColor.BLACK,11));
                    table.addCell(pdfGen.createStyledCell("",bg, BaseColor.BLACK,3));

                    table.addCell(pdfGen.createStyledCell(
                            PV.formatMoneyParsed(r.quantity),bg, BaseColor.BLACK,3));
                    table.addCell(pdfGen.createStyledCell(PV.formatMoneyParsed(r.price), bg, BaseColor.BLACK,3));
                    table.addCell(pdfGen.createStyledCell(PV.formatMoneyParsed(r.total), bg, BaseColor.BLACK,3));
                    table.addCell(pdfGen.createColoredCell(r.curName,bg));
                    table.addCell(pdfGen.createBackgroundCell(r.note,bg));
                }

            }

            // 6) add table to document
            document.add(table);
            // Two line-break title tables separate the data table from the summary.
            document.add(pdfGen.createTitleTable("\r\n", 8f, Element.ALIGN_CENTER));
            document.add(pdfGen.createTitleTable("\r\n", 8f, Element.ALIGN_CENTER));

            // The summary only appears once a DailyMovement result has arrived. It uses the totals
            // last shown on screen.
            if (dailyTotals!=null) {
                // summary table
                new PdfPTable(4);
                // Four equal columns of 142 points, 568 points in all: cash in, cash out, net
                // debit and net credit.
                PdfPTable summaryTable = pdfGen.createHeaderTable(
                        primary,
                        new String[]{
                                getString(R.string.ybtgin),
                                getString(R.string.ybtout),
                                getString(R.string.st),
                                getString(R.string.end)
                        }
                );
                float col12 = 142f;
                float col22 = 142f;
                float col32 = 142f;

                float col42 = 142f;
                summaryTable.setTotalWidth(new float[]{col12, col22, col32, col42});
                summaryTable.setLockedWidth(true);

                double totalDebit = dailyTotals.cashSales + dailyTotals.creditSales
                        - dailyTotals.cashSalesReturns
                        - dailyTotals.creditSalesReturns;
                double totalCredit = dailyTotals.cashPurchases + dailyTotals.creditPurchases
                        - dailyTotals.cashPurchaseReturns
                        - dailyTotals.creditPurchaseReturns;

                summaryTable.addCell(pdfGen.createTextCell(PV.formatGroupedDecimal(dailyTotals.cashIn,PV.decimalPlaces)));
                summaryTable.addCell(pdfGen.createTextCell(PV.formatGroupedDecimal(dailyTotals.cashOut,PV.decimalPlaces)));
                summaryTable.addCell(pdfGen.createTextCell(PV.formatGroupedDecimal(totalDebit,PV.decimalPlaces)));
                summaryTable.addCell(pdfGen.createTextCell(PV.formatGroupedDecimal(totalCredit,PV.decimalPlaces)));

                document.add(summaryTable);
            }
            // The document is closed before the pdf activity starts, so iText has finished writing
            // it.
            document.close();
            startActivity(new Intent(this, pdf.class));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Flattens the view horizontally from full width to zero, then back. scaleUp starts only from
     * scaleDown's end listener, so the two run one after the other at the default animator
     * duration.
     */
    private void pulseView(View v) {
        // أول مرحلة: تقليل الحجم
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f);
        // ثاني مرحلة: إعادة الحجم الطبيعي
        ObjectAnimator scaleUp = ObjectAnimator.ofFloat(v, "scaleX", 0f, 1f);

        scaleDown .setInterpolator(new DecelerateInterpolator());
        scaleUp .setInterpolator(new AccelerateDecelerateInterpolator());

        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scaleUp.start();
            }
        });
        scaleDown.start();
    }

    /**
     * Must run after setContentView, because every findViewById looks in the inflated daily_events
     * layout.
     */
    private void bindViews() {
        // ––– بطاقة النظرة العامة –––
        cardPrimary = findViewById(R.id.cardPrimary);
        cardSecondary = findViewById(R.id.cardSecondary);
        contentLayout = findViewById( R.id.contentLayout);
        allDetailsText      = findViewById(R.id.allDetailsText);
        titleText = findViewById(R.id.titlePrimary);
        rangeLabel = findViewById(R.id.rangeLabel);
        cashInTotal = findViewById(R.id.cashInTotal);
        cashInNote = findViewById(R.id.cashInNote);
        cashInRef = findViewById(R.id.cashInTitle);
        cashOutTotal = findViewById(R.id.cashOutTotal);
        cashOutNote = findViewById(R.id.cashOutNote);
        cashOutRef = findViewById(R.id.cashOutTitle);
        balanceText = findViewById(R.id.balanceText);
        radioCustom = findViewById(R.id.radioCustom);
        radioMonth = findViewById(R.id.radioWeek);
        radioYesterday = findViewById(R.id.radioYesterday);
        // Today is checked from the start, which matches the today range that onCreate loads.
        radioToday = findViewById(R.id.radioToday);radioToday.setChecked(true);

        // ––– بطاقة الأرصدة –––
        cardPrimary = findViewById(R.id. cardPrimary);
        debitBalanceText = findViewById(R.id.debitBalanceText);
        creditBalanceText = findViewById(R.id.creditBalanceText);
        cashDebitText = findViewById(R.id.cashDebitText);
        bankDebitText = findViewById(R.id.bankDebitText);
        cashCreditText = findViewById(R.id.cashCreditText);
        bankCreditText = findViewById(R.id.bankCreditText);
        cashOpeningText = findViewById(R.id.cashOpeningText);
        bankOpeningText = findViewById(R.id.bankOpeningText);
        cashClosingText = findViewById(R.id.cashClosingText);
        bankClosingText = findViewById(R.id.bankClosingText);

        // ––– بطاقة الدخل/النفقات –––
        cardSecondary = findViewById(R.id. cardSecondary);
        incomeText = findViewById(R.id.incomeText);
        outcomeText = findViewById(R.id.outcomeText);
        expenseText = findViewById(R.id.expenseText);
        netCashText = findViewById(R.id.netCashText);

        // ––– التحكم بالتاريخ والجدول –––
        rangeLayout = findViewById(R.id.rangeLayout);
        previousDayButton = findViewById(R.id.previousDayButton);
        nextDayButton = findViewById(R.id.nextDayButton);
        dateFromText = findViewById(R.id.dateFromText);
        dateToText = findViewById(R.id.dateToText);
        gainTable = findViewById(R.id.gainTotalTableRow);
        repairButton = findViewById(R.id.rapirGain);

        // وصل المستمعات
        previousDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        dateFromText.setOnClickListener(this);
        dateToText.setOnClickListener(this);
        allDetailsText.setOnClickListener(this);
        radioCustom.setOnClickListener(this);
        radioMonth.setOnClickListener(this);
        radioYesterday.setOnClickListener(this);
        radioToday.setOnClickListener(this);
        repairButton.setOnClickListener(this);
        gainTable.setOnClickListener(this);
        expenseText.setOnClickListener(this);
        cashInTotal.setOnClickListener(this);
        cashInNote.setOnClickListener(this);
        cashInRef.setOnClickListener(this);
        cashOutTotal.setOnClickListener(this);
        cashOutNote.setOnClickListener(this);
        cashOutRef.setOnClickListener(this);
    }

    @Override
    public void GetComplete(Object result, PV.METHODS type) {
        // Results are told apart by type and cast without a check, so a result of another shape
        // throws ClassCastException. For the PDF, any exception is shown to the user as an error
        // toast.
        if (type == PV.METHODS.GETAllDetail) {
            try {
                exportPdf((List<StatementRow>) result);

            } catch (Exception e) {
                Toasty.error(this, String.valueOf(e), Toast.LENGTH_LONG).show();
            }
        } else if (type == PV.METHODS.DailyMovement) {
            // Fills every card from the new totals and keeps them for the PDF summary.
            showDailyTotals((DailyTotals) result);
        }
    }

    @Override
    public void onClick(View v) {
        // Shows a warning toast, then requests all detail rows for the current range under the
        // GETAllDetail tag. GetComplete turns them into the PDF. This clause names the Date column
        // without the tmain prefix that the other clauses use.
        if (v == allDetailsText) {
            Toasty.warning(this, R.string.ANTAA, Toast.LENGTH_SHORT).show();
            String whereCust = String.format(" And (Date between '%s' AND '%s') ", dateFrom, dateTo);
            new DbAsyncTask(this, whereCust, PV.METHODS.GETAllDetail).execute(PV.defaultCode, "", 0, true, "");
        } else if (v == this.gainTable) {
            // startup.companyInfo.useOldGainCalc chooses between the two gain screens.
            if (startup.companyInfo.useOldGainCalc)
                startActivity(new Intent(this, GainTotal2Old.class));
            else
                startActivity(new Intent(this, GainTotal2.class));
        } else if (v == cashInTotal || v == cashInNote || v == cashInRef) {
            // Cash-in report: the report id, the range filter, PV.defaultCode as cur and an empty
            // cur_type.
            Intent i = new Intent(this, ReportList.class);
            // The report arguments are stored through TempStore before startActivity. The intent
            // itself carries none.
            TempStore.put(SD.Reports.GetCassIn, "report");
            TempStore.put(String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo), "where");
            TempStore.put(PV.defaultCode, "cur");
            TempStore.put("", "cur_type");
            startActivity(i);
        } else if (v == cashOutTotal || v == cashOutNote || v == cashOutRef) {
            // Same as cash in, but with the GetCassOut report id.
            Intent i2 = new Intent(this, ReportList.class);
            TempStore.put(SD.Reports.GetCassOut, "report");
            TempStore.put(String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo), "where");
            TempStore.put(PV.defaultCode, "cur");
            TempStore.put("", "cur_type");
            startActivity(i2);

        } else if (v == expenseText) {
            // The expense report also stores a report_name. It does not set cur or cur_type, so
            // ReportList gets whatever TempStore already holds under those keys.
            TempStore.put(getString(R.string.expenses), "report_name");
            Intent i = new Intent(this, ReportList.class);
            TempStore.put(SD.Reports.GetExpense, "report");
            TempStore.put(String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo), "where");
            startActivity(i);
        } else if (v == radioCustom) {
            // Only shows the date pickers with the current range. Nothing reloads until a date is
            // picked.
            rangeLayout.setVisibility(View.VISIBLE);
            dateToText.setText(dateTo);
            dateFromText.setText(dateFrom);
            String.format(" AND (tmain.Date between '%s' AND '%s') ",
                    dateFrom, dateTo);
        } else if (v == repairButton) {
            showRepairDialog();
        } else if (v == radioMonth) {
            rangeLayout.setVisibility(View.GONE);

            // Uses the first and last day of today's month; the label shows the year and month of
            // dateFrom.
            dateFrom = DateUtils.firstDayOfMonth(PV.todayDate());
            dateTo   = DateUtils.lastDayOfMonth(PV.todayDate());
            rangeLabel.setText(DateUtils.yearMonth(dateFrom));
            loadData(String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo));
        } else if (v == radioYesterday) {
            rangeLayout.setVisibility(View.GONE);
            // Yesterday is today shifted by −1 day, used for both ends.
            String yesterday = DateUtils.addDays(PV.todayDate(), -1);
            dateFrom = yesterday;
            dateTo = yesterday;
            rangeLabel.setText(yesterday);
            loadData(String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo));
        } else if (v == radioToday) {
            rangeLayout.setVisibility(View.GONE);
            // setTodayRange resets both ends and the label, and its clause is loaded directly.
            loadData(setTodayRange());
        } else if (v == nextDayButton || v == previousDayButton) {
            // Next moves +1 day and previous −1 day. The label shows the single day, and the data
            // reloads.
            shiftDate(v == nextDayButton ? +1 : -1);
            rangeLabel.setText(dateFrom);
            String where = String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo);
            loadData(where);
        } else if (v == dateFromText) {
            // A null item ends the callback with nothing changed. Otherwise the new start date is
            // read back from the text view the picker updated, and the range reloads.
            DateUtils.showDayPicker(dateFromText, this, new IFDataChange() {
                @Override
                public void GetValueObject(List<Object> item) {
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void GetValueObject(Object item, String message) {
                    if (item == null) return;

                    dateFrom = dateFromText.getText().toString();
                    String where = String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo);

                    // The label shows both ends through the R.string.dtl format.
                    rangeLabel.setText(String.format(getString(R.string.dtl), dateFrom, dateTo));
                    loadData(where);
                }
            });
        } else if (v == dateToText) {
            DateUtils.showDayPicker(dateToText, this, new IFDataChange() {
                @Override
                public void GetValueObject(List<Object> item) {
                }

                @Override
                public void GetValueObject(Object item, String message) {
                    if (item == null) return;

                    // Same as the start picker, but for the end date.
                    dateTo = dateToText.getText().toString();
                    String where = String.format(" AND (tmain.Date between '%s' AND '%s') ", dateFrom, dateTo);

                    rangeLabel.setText(String.format(getString(R.string.dtl), dateFrom, dateTo));
                    loadData(where);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before setContentView, so the inflated layout picks it up.
        // bindViews then has to come before pulseView and setTodayRange, which use the bound
        // views.
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.daily_events);
        bindViews();
        pulseView(cardPrimary );
        pulseView(cardSecondary );
        String todayWhere = setTodayRange();
        loadData(todayWhere);
    }


}
