/*
 * Shows one account's statement for a date range and currency, and exports it as PDF or Excel.
 * onCreate reads the account, currency, dates and filter, computes the balance before the period,
 * and calls reloadFirstPage. That starts a chain of DbAsyncTask calls whose results all return
 * through GetComplete, keyed by PV.METHODS: GetBalance leads to loadItems, whose rows fill the
 * list, and scrolling fetches further pages. The fields items, pageOffset and totalCount hold the
 * paging state these callbacks share. Print all loads every row into allItems and routes to a
 * template PDF or a table PDF, each also writing an Excel copy, while the export button builds a
 * detailed PDF from filtered rows.
 */
package com.dalvifen.fadi.easyaccounting.statments;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.Apatpters.EntryAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.OnBellSelected;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.FilterDialogFragment;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.dailyMovement.DailyTotals;
import com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.LanguagePreferences;
import com.dalvifen.fadi.easyaccounting.popmenu.AccountPopmenu;
import com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities.FileShareHelper;
import com.dalvifen.fadi.easyaccounting.premium.upgrade_class.ObjectKey;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import jxl.format.Border;
import jxl.format.BorderLineStyle;
import filters.FilterListener;
import app.labels.LocalizedStrings;
import model.Account;
import model.AccountBalance;
import model.Currency;
import model.LedgerRow;
import model.StatementRow;
import app.pdfreport.InvoicePdfBuilder;
import app.pdfreport.StatementPdfBuilder;
import app.pdfreport.StatementReportData;
import app.pdfreport.StatementReportDataItem;
import app.pdfreport.StatementReportOption;
import es.dmoral.toasty.Toasty;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Implements CompletionListener so that every DbAsyncTask started here reports back through
 * GetComplete, and View.OnClickListener so that bindViews can register this activity on all of its
 * buttons.
 */
public class statment2 extends AppCompatActivity implements View.OnClickListener, CompletionListener {
    /**
     * Backs the RecyclerView adapter. It holds LedgerRow rows loaded page by page, and after the
     * first page it may end with the synthetic previous-balance row built by
     * addPreviousBalanceRow.
     */
    public List items = new ArrayList<>();
    /**
     * Number of rows requested per page, both for the first page and for each page loaded on
     * scroll.
     */
    private final Integer pageSize = PV.maxLengthLimit;
    public String currency;
    /**
     * The value "all" switches every export into all-currency mode, where the currency name is
     * printed beside each amount. Any other value means the single currency held in currency.
     */
    public String curType = "";
    public EntryAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Set to true once the first page has been bound to a new adapter.
     */
    public boolean loaded;
    /**
     * Offset of the next page to request. It returns to 0 in reloadFirstPage, advances by pageSize
     * after the first page arrives, and advances again each time the scroll listener requests a
     * page.
     */
    Integer pageOffset = 0;
    /**
     * Row count from balanceInfo.bellCount. It bounds scroll paging and is the row limit when
     * Print all or share loads every row.
     */
    Integer totalCount = 0;
    Language printLanguage = Language.Arabic.INSTANCE;
    /**
     * Period bounds as strings. They are placed directly into SQL text, report titles and the
     * Excel header.
     */
    String dateFrom, dateTo;
    /**
     * When non-empty, this text replaces the default date-before-dateFrom condition in every
     * opening-balance query. onCreate turns a missing value into an empty string.
     */
    private String motabkaWhere;
    /**
     * Set only when the filter dialog is applied. If it is still null, exportDetailedPdf shows the
     * closing debit/credit table by default.
     */
    private StatementReportOption reportOptions;
    ImageView accountMenuButton;
    Boolean showCash;
    TextView dailyIncomeText, dailyExpenseText;
    LinearLayout detailLayout;
    TextView detailToggleText;
    TextView exportButton;
    TextView showAllButton;
    private Account selectedAccount;
    private int lastVisibleItem, totalItemCount;
    private ConstraintLayout constraintLayout;
    /**
     * Formatted sum of the account before the period, computed in onCreate. GetComplete compares
     * it with "0", the list header shows it without its minus sign, and every export prints it as
     * the earlier balance.
     */
    private String balanceValue = "0.0";
    private ImageButton shareButton;
    private RecyclerView recyclerView;
    private TextView balanceAmountText;
    /**
     * Totals from the GetBalance query. Its debitBell + debitKaid and creditBell + creditKaid sums
     * are printed as period debit and credit in the header, the PDF footer and the Excel footer.
     */
    private AccountBalance balanceInfo;
    private TextView balanceText;
    private TextView balanceSignText;
    private TextView balanceTypeText;
    private TextView totalDebitText;
    private TextView totalCreditText;
    private TextView accountNameText;
    private TextView titleText;
    private CardView detailCard;
    private LinearLayout headerLayout;
    private LinearLayout summaryLayout;
    private LinearLayout footerLayout;
    private TextView debitLabelText, creditLabelText;
    private TextView footerLabelText;
    private TextView summaryDebitText, summaryCreditText;
    private TextView firstFooterText;
    private TextView secondFooterText;
    private TextView thirdFooterText;
    private TextView footerTotalText;
    private ProgressDialog progressDialog;
    /**
     * Filter text received from TempStore. loadItems, loadMoreItems and the Print all click each
     * append an account condition to this same string before passing it to the query.
     */
    private String whereClause;
    /**
     * Once true, loadDailyMovement returns at once, so the daily totals are queried only the first
     * time the detail panel opens.
     */
    private boolean dailyMovementLoaded = false;
    /**
     * Full row list used by the exports. It stays null until Print all or the share button loads
     * it.
     */
    private List allItems;
    /**
     * Set by exportExcel after it builds the workbook. They are read by the share button and
     * stored in TempStore for the PDF screen.
     */
    private String excelFilePath, excelFileName;

    /**
     * Opens the given Excel file through a chooser on a posted Runnable. Both a missing viewer app
     * and any other failure end in the same error toast rather than an exception.
     */
    private void openExcelFile(String filePath) {
        File excelFile = new File(filePath);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // إغلاق العمليات الخلفية لتطبيق Google Sheets قبل فتح الملف
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Kills the background processes of the package named here before the viewer
                    // opens. If this call throws, the outer catch shows the error toast and no
                    // chooser opens.
                    am.killBackgroundProcesses("com.google.android.apps.docs.editors.sheets");

                    // A VIEW intent with a file Uri and the legacy Excel MIME type, so only apps
                    // that claim that type appear in the chooser.
                    Intent excelIntent = new Intent(Intent.ACTION_VIEW);
                    excelIntent.setDataAndType(Uri.fromFile(excelFile),
                            "application/vnd.ms-excel");
                    // With NO_HISTORY the opened viewer is not kept on the back stack once the
                    // user leaves it. CLEAR_TOP is added on top of that flag rather than replacing
                    // it.
                    excelIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    excelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Wrapping the intent in a chooser makes the user pick an app every time
                    // instead of using a saved default.
                    Intent chooser = Intent.createChooser(excelIntent, getString(R.string.open_from));

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        Toasty.error(statment2.this, "لا يوجد تطبيق مناسب لفتح الملف", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toasty.error(statment2.this, "لا يوجد تطبيق مناسب لفتح الملف", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds the portrait table PDF: seven columns with a running balance, a footer of period
     * totals and a two-cell summary. It then writes the Excel copy and opens the pdf screen. The
     * empty check reads the allItems field, while the rows printed come from the parameter, which
     * printReport passes as that field plus the previous-balance row.
     */
    private void exportPdfReport(List allItems) {
        try {
            if (this.allItems.isEmpty()) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                PV.showMessage(getString(R.string.cannot_calculate_balance), 865, statment2.this);
                return;
            }
            // The dialog stays visible while the document and the Excel file are written, and is
            // dismissed just before the pdf screen starts.
            progressDialog.show();
            PdfReportGenerator pdfGen = new PdfReportGenerator(this);
            PdfPTable mainTable;
            PdfPCell cell;

            int index = 1;

            String columnValue2, newLine;
            if (curType.equals("all")) {
                CharSequence line = PV.fieldSeparator;
            }
            // Second header line, with dateFrom and dateTo filled into the report_date_range
            // format.
            columnValue2 = String.format(getString(R.string.report_date_range), dateFrom, dateTo);
            String accountName = String.format(getString(R.string.statement_account_name), selectedAccount.name);
            CompanyInfo companyInfo = new CompanyInfo(this).loadSettings();
            // When the address or the mobile is to be printed, a line break puts them under the
            // account name.
            if (companyInfo.showAccountAddress.equals("1") || companyInfo.showAccountMobile.equals("1"))
                accountName += "\n";
            // The address is added only when the setting is "1" and the address is neither null
            // nor empty.
            if (selectedAccount.address != null && companyInfo.showAccountAddress.equals("1") && !selectedAccount.address.isEmpty()) {
                String addressText = " العنوان: " + selectedAccount.address;
                accountName += addressText;
            }
            if (companyInfo.showAccountMobile.equals("1")) {
                String phoneText = "      رقم الموبايل: ";
                // The account's nickname field is printed as the mobile value, with every "+"
                // removed.
                accountName += phoneText + selectedAccount.nickname.replace("+", "");
            }
            // The currency label is the all-currencies text in all mode. Otherwise it is the
            // symbol of the currency record loaded by the id in currency.
            Document doc = pdfGen.buildPortraitDocument(getString(R.string.title), getString(R.string.detailed_summary),
                    PV.todayDate(), PV.currentTime(),
                    curType.equals("all") ? getString(R.string.all_currencies) : PV.loadItemById(this, currency).symbol,
                    accountName);
            // Blank title tables give spacing above and below the date-range line.
            doc.add(PdfReportGenerator.createTitleTable(" ", 4f, 0));
            doc.add(PdfReportGenerator.createTitleTable(columnValue2, PV.printFontSize - 1, 1));
            doc.add(PdfReportGenerator.createTitleTable(" ", 8f, 0));
            BaseColor backgroundColor = PdfStyles.primaryColor;
            String[] headers = {getString(R.string.number), getString(R.string.date), getString(R.string.Name),
                    getString(R.string.Quant), getString(R.string.Prc), getString(R.string.Total), getString(R.string.balanced)};
            mainTable = new PdfPTable(6);
            // The table actually used is the one createHeaderTable returns, with the seven headers
            // as its first row.
            mainTable = pdfGen.createHeaderTable(backgroundColor, headers);
            // Seven widths, one per header, and locking them fixes the table width so that these
            // values apply as given.
            mainTable.setTotalWidth(new float[]{90, 85, 80, 80, 65, 80, 45});
            mainTable.setLockedWidth(true);
            // Running balance carried from row to row. It starts at 0, so the previous-balance
            // row, printed first, sets the opening value.
            double totalCash = 0.0;
            double effect, cashAmount;

            // Walks the list from its last element to its first. The previous-balance row is
            // appended at the end of the list, so it is printed as row 1 and enters the running
            // balance first.
            for (int i = allItems.size() - 1; i >= 0; i--) {
                LedgerRow item = (LedgerRow) allItems.get(i);
                cell = new PdfPCell();
                // The first column counts printed rows from 1, independent of the list index.
                cell = PdfReportGenerator.createTextCell(String.valueOf(index));
                index++;
                cell.setBackgroundColor(backgroundColor);
                mainTable.addCell(cell);
                mainTable.addCell(PdfReportGenerator.createCenteredCell(item.date));
                String titled;
                double total;
                String plus;

                // Only rows not marked cash (isCash "y") change the running balance. A cash row shows
                // "-" in the balance column and never gets a discount line.
                if (!item.isCash.equals("y")) {
                    effect = Double.parseDouble(PV.arabicDigitsToLatin(item.storeEffect));
                    double amount = Double.parseDouble(PV.arabicDigitsToLatin(item.amount));
                    // The signed amount is storeEffect * amount. Example: storeEffect "-1", amount "250" gives
                    // -250. The Arabic-Indic digits are converted first so Double.parseDouble can
                    // read them.
                    total = effect * amount;
                    // A non-empty, non-zero cashValue is an extra amount added to the balance, and
                    // it is negated when the row's type name is the discount string. Example:
                    // total 500 with cashValue "50" adds 550, or 450 for a discount row.
                    if (!item.cashValue.equals("0") && !item.cashValue.equals("")) {
                        cashAmount = Double.parseDouble(PV.arabicDigitsToLatin(item.cashValue));
                        if (item.typeName.equals(getString(R.string.discount))) {
                            cashAmount = cashAmount * -1;
                        }
                        totalCash = totalCash + total + cashAmount;
                    } else {
                        totalCash += total;
                        cashAmount = 0;
                    }
                } else {
                    cashAmount = 0;
                }
                // When there is an extra amount, two line breaks and the discount note are placed
                // under the type name.
                plus = cashAmount == 0 ? "" : "\r\n\r\n" + getString(R.string.discount_note);

                if (item.isCash.equals("y")) {
                    // Cash rows get the collect label instead of the discount note.
                    titled = item.typeName + " " + getString(R.string.collect) + " ";
                } else {
                    titled = item.typeName + plus;
                }
                mainTable.addCell(PdfReportGenerator.createCenteredCell(titled + " " + item.number));
                // The formatted extra amount is placed under the amount in the debit or credit
                // column, matching the note under the type name.
                newLine = cashAmount == 0 ? "" : "\r\n\r\n" + PV.formatAmount(cashAmount);
                cell = PdfReportGenerator.createCenteredCell(PV.formatAmount(totalCash));
                if (cashAmount != 0)
                    cell.setFixedHeight(50);

                // Rows with storeEffect "-1" leave the fourth column empty and put the amount in the
                // fifth. Other rows do the reverse. In all-currency mode the currency name is
                // appended, because amounts in different currencies share one column.
                if (item.storeEffect.equals("-1")) {
                    mainTable.addCell(PdfReportGenerator.createCenteredCell(""));

                    String ca;
                    if (curType.equals("all")) {
                        ca = PV.formatMoneyParsed(item.amount) + " " + item.currencyName + newLine;
                    } else
                        ca = PV.formatMoneyParsed(item.amount) + newLine;
                    mainTable.addCell(PdfReportGenerator.createCenteredCell(ca));
                } else {
                    String debit;
                    if (curType.equals("all")) {
                        debit = PV.formatMoneyParsed(item.amount) + " " + item.currencyName + newLine;
                    } else
                        debit = PV.formatMoneyParsed(item.amount) + newLine;
                    mainTable.addCell(PdfReportGenerator.createCenteredCell(debit));

                    mainTable.addCell(PdfReportGenerator.createCenteredCell(""));

                }
                // Cash rows show "-" because they do not move totalCash, and every other row shows
                // the balance after that row.
                String collect;
                if (item.isCash.equals("y"))
                    collect = "-";
                else
                    collect = "" + PV.formatAmount(totalCash);
                mainTable.addCell(PdfReportGenerator.createCenteredCell(collect));
                // The seventh column holds the note.
                mainTable.addCell(PdfReportGenerator.createCenteredCell(item.note));

            }

            AccountBalance acc = new AccountBalance(this);
            // The cutoff date sits far in the future, so this sums every dated row of the account
            // in the selected currency. The result is printed in the summary as the total.
            String sum = acc.queryFormattedSum(selectedAccount.accountId.toString(), currency, " Where date < '3000-01-01'");
            sum = PV.formatGroupedString(sum, 2);

            BaseColor fontColor = BaseColor.BLACK;
            // A footer row of seven styled cells, one per column. The fourth and fifth cells carry
            // the period debit and credit totals under the amount columns.
            mainTable.addCell(PdfReportGenerator.createStyledCell("", backgroundColor, fontColor, 10));
            mainTable.addCell(PdfReportGenerator.createStyledCell("", backgroundColor, fontColor, 2));
            mainTable.addCell(PdfReportGenerator.createStyledCell("", backgroundColor, fontColor, 2));
            mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatAmount(balanceInfo.debitBell + balanceInfo.debitKaid), backgroundColor, fontColor, 15));
            mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatAmount(balanceInfo.creditBell + balanceInfo.creditKaid), backgroundColor, fontColor, 15));
            mainTable.addCell(PdfReportGenerator.createStyledCell("", backgroundColor, fontColor, 2));
            mainTable.addCell(PdfReportGenerator.createStyledCell("", backgroundColor, fontColor, 7));

            doc.add(mainTable);

            doc.add(PdfReportGenerator.createTitleTable("\r\n", 8, 1));

            // The summary table pairs the balance before the period, balanceValue, with the
            // all-time sum computed above.
            headers = new String[]{getString(R.string.lastDebtBal), getString(R.string.totalCash)};
            mainTable = new PdfPTable(headers.length);
            mainTable = pdfGen.createHeaderTable(backgroundColor, headers);
            mainTable.setTotalWidth(new float[]{261, 261});
            mainTable.setLockedWidth(true);
            mainTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(balanceValue)));
            mainTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(sum)));
            doc.add(mainTable);

            // Closing the document finishes the PDF output, and this must happen before the pdf
            // screen is started to show it.
            doc.close();
            // The Excel file is written in the same pass, and its path and name are stored in
            // TempStore for the screen that opens next.
            exportExcel();
            TempStore.put(excelFilePath, "excle_filePath");
            TempStore.put(excelFileName, "excel_fileName");
            // The dialog is dismissed before the new screen starts, so it is not left over when
            // the user returns.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Intent intent = new Intent(statment2.this, pdf.class);
            startActivity(intent);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the landscape detailed PDF from StatementRow rows returned for the filter dialog.
     * Each row's priority decides its cell styling, and an optional closing table shows the debit
     * and credit totals.
     */
    private void exportDetailedPdf(List allItems) {
        try {
            if (allItems.isEmpty()) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                PV.showMessage(getString(R.string.cannot_calculate_balance), 865, statment2.this);
                return;
            }
            if (allItems.size() == 0) {
                Toasty.warning(this, R.string.no_items, Toast.LENGTH_SHORT).show();
                return;
            }
            PdfReportGenerator pdfGen = new PdfReportGenerator(this);
            String titled;

            // The currency record is loaded in both modes. Outside all mode, its name replaces
            // every row's curName in the loop below.
            Currency cur = PV.loadItemById(this, currency);
            String curName = cur.name;
            if (curType.equals("all"))
                titled = getString(R.string.all_currencies);
            else
                titled = curName;

            String lastDat;
            AccountBalance acc = new AccountBalance(this);
            // The opening-balance condition is motabkaWhere when it is set, and otherwise rows
            // dated before dateFrom.
            String or = " Where date < '3000-01-01'";
            if (!motabkaWhere.isEmpty()) {
                or = motabkaWhere;
            } else or = String.format(" Where date < '%s'", dateFrom);
            lastDat = acc.queryFormattedSum(selectedAccount.accountId.toString(), currency, or);
            String lastCollect = "";
            // The all-time total is queried only when the first row carries a summary. Otherwise
            // lastCollect stays empty.
            if (allItems.size() > 0) {
                if (((StatementRow) allItems.get(0)).summary != null)
                    lastCollect = acc.queryFormattedSum(selectedAccount.accountId.toString(), currency, " Where date < '3000-01-01'");
            }
            String typeTitle = titled;
            // The inner format fills the date range. The combined string is then used as a format
            // again, so that the report_current_balance placeholder receives lastDat.
            String header2 = String.format(String.format(getString(R.string.report_date_range), dateFrom, dateTo) + "\n" + getString(R.string.report_current_balance), lastDat);
            header2 = header2 + "                     " + getString(R.string.totalCash) + " " + PV.formatMoneyParsed(lastCollect);
            String header3 = String.format(getString(R.string.statement_account_name), selectedAccount.name);
            CompanyInfo companyInfo = new CompanyInfo(this).loadSettings();
            if (companyInfo.showAccountAddress.equals("1") || companyInfo.showAccountMobile.equals("1"))
                header3 += "\n";
            // onCreate already replaced a null address and nickname with empty strings, so these
            // checks need no separate null test.
            if (companyInfo.showAccountAddress.equals("1") && !selectedAccount.address.isEmpty()) {
                String addressText = " العنوان: " + selectedAccount.address;
                header3 += addressText;
            }
            if (companyInfo.showAccountMobile.equals("1") && !selectedAccount.nickname.isEmpty()) {
                String phoneText = "      رقم الموبايل: ";
                header3 += phoneText + selectedAccount.nickname.replace("+", "");
            }
            // The document title, the subtitle, today's date, the currency label and the account
            // block go into the landscape page header.
            Document doc = pdfGen.buildLandscapeDocument(getString(R.string.account_statement), getString(R.string.detailed_summary),
                    PV.todayDate(), typeTitle, header3);
            doc.add(PdfReportGenerator.createTitleTable(" ", 4f, 0));
            doc.add(PdfReportGenerator.createTitleTable(header2, PV.printFontSize - 1, 1));
            doc.add(PdfReportGenerator.createTitleTable(" ", 8f, 0));
            doc.getPageSize();
            // Nine headers, several of them localized through LocalizedStrings. They are matched
            // by the nine widths set just below.
            String[] headers = new String[]{getString(R.string.number), getString(R.string.date), getString(R.string.primaryDebit),
                    LocalizedStrings.getString2(R.string.quantity, this), LocalizedStrings.getString2(R.string.unitPrice, this), LocalizedStrings.getString2(R.string.discountInvoice, this),
                    LocalizedStrings.getString2(R.string.totalAmount, this), getString(R.string.currency), LocalizedStrings.getString2(R.string.balanced, this)};
            PdfPTable mainTable = new PdfPTable(headers.length);
            mainTable = pdfGen.createHeaderTable(PdfStyles.primaryColor, headers);
            mainTable.setTotalWidth(new float[]{117, 50, 90, 90, 70, 50, 180, 80, 55});
            mainTable.setLockedWidth(true);
            new PdfPTable(headers.length);

            // Background colours for other invoice types, for opening-currency rows and for other
            // priority-4 rows.
            BaseColor p2 = new BaseColor(236, 255, 252);
            BaseColor px = new BaseColor(254, 214, 225);
            BaseColor pA1 = new BaseColor(222, 254, 211);
            for (int i = 0; i < allItems.size(); i++) {
                StatementRow item = (StatementRow) allItems.get(i);
                // In single-currency mode every row shows the same currency name, whatever curName
                // the query returned.
                if (!curType.equals("all"))
                    item.curName = curName;

                // Priority-2 rows use plain cells. Their date cell is blank, with style value 14
                // on the final row and 12 on the others.
                if (item.priority == 2) {
                    mainTable.addCell(PdfReportGenerator.createTextCell(String.valueOf(i + 1)));


                    if (i == allItems.size() - 1)
                        mainTable.addCell(PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 14));
                    else
                        mainTable.addCell(PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 12));
                    mainTable.addCell(PdfReportGenerator.createCenteredCell(item.name));
                    mainTable.addCell(PdfReportGenerator.createTextCell(item.info));
                    mainTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(item.quantity)));
                    mainTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(item.price)));
                    mainTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(item.total)));
                    mainTable.addCell(PdfReportGenerator.createTextCell(item.curName));
                    mainTable.addCell(PdfReportGenerator.createCenteredCell(item.note));
                } else
                    if (item.priority == 3) {
                        mainTable.addCell(PdfReportGenerator.createTextCell(String.valueOf(i + 1)));

                        mainTable.addCell(PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 3));
                        mainTable.addCell(PdfReportGenerator.createStyledNoPaddingCell(item.name, BaseColor.WHITE, BaseColor.BLUE, 3));
                        mainTable.addCell(PdfReportGenerator.createStyledCell(item.info, BaseColor.WHITE, BaseColor.BLUE, 3));
                        mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(item.quantity), BaseColor.WHITE, BaseColor.BLACK, 3));
                        mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(item.price), BaseColor.WHITE, BaseColor.BLACK, 3));
                        mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(item.total), BaseColor.WHITE, BaseColor.BLUE, 15));
                        mainTable.addCell(PdfReportGenerator.createStyledCell(item.curName, BaseColor.WHITE, BaseColor.BLUE, 15));
                        mainTable.addCell(PdfReportGenerator.createStyledNoPaddingCell(item.note, BaseColor.WHITE, BaseColor.BLUE, 15));

                    } else
                        if (item.priority == 1) {
                            BaseColor g;
                            if (item.type == 1) {
                                g = new BaseColor(243, 255, 236);
                            } else if (item.type == 13) {
                                g = new BaseColor(255, 255, 236);
                            } else if (item.type == 14) {
                                g = new BaseColor(251, 236, 255);
                            } else if (item.type == 15) {
                                g = new BaseColor(255, 242, 236);
                            } else {
                                g = p2;
                            }
                            BaseColor collect = BaseColor.BLACK;
                            if (item.isCash.equals("y"))
                                collect = new BaseColor(232, 65, 17);

                            mainTable.addCell(PdfReportGenerator.createColoredTextCell(String.valueOf(i + 1), g, collect));
                            mainTable.addCell(PdfReportGenerator.createColoredTextCell(item.date, g, collect));
                            String debit = getString(R.string.invoice);
                            String title = debit + " " + item.name + " ";
                            String bay = "";
                            if (item.isCash.equals("y"))
                                bay = getString(R.string.cash_payment);
                            else bay = getString(R.string.creditPayment);
                            // The title reads as the invoice label, the name, then the cash or
                            // credit payment label, and finally the number in parentheses.
                            mainTable.addCell(PdfReportGenerator.createStyledCell(title + bay + " ( " + item.number + " )", g, collect, 11));
                            mainTable.addCell(PdfReportGenerator.createStyledCell("", g, collect, 3));
                            mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(item.quantity), g, collect, 3));
                            mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(item.price), g, collect, 3));
                            mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(item.total), g, collect, 3));
                            mainTable.addCell(PdfReportGenerator.createColoredTextCell(item.curName, g, collect));
                            mainTable.addCell(PdfReportGenerator.createBackgroundCell(item.note, g));

                        } else
                            if (item.priority == 4) {

                                BaseColor g = pA1;
                                if (item.name.equals(getString(R.string.openningCurAdded)))
                                    g = px;
                                mainTable.addCell(PdfReportGenerator.createColoredCell(String.valueOf(i + 1), g));
                                mainTable.addCell(PdfReportGenerator.createColoredCell(item.date, g));

                                mainTable.addCell(PdfReportGenerator.createStyledNoPaddingCell(item.name + " " + item.number, g, BaseColor.BLACK, 11));
                                mainTable.addCell(PdfReportGenerator.createStyledCell("", g, BaseColor.BLACK, 3));
                                mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(item.quantity), g, BaseColor.BLACK, 3));
                                mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(item.price), g, BaseColor.BLACK, 3));
                                mainTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(item.total), g, BaseColor.BLACK, 3));
                                mainTable.addCell(PdfReportGenerator.createColoredCell(item.curName, g));
                                mainTable.addCell(PdfReportGenerator.createBackgroundCell(item.note, g));

                            }


            }

            doc.add(mainTable);
            // The closing totals table is shown unless the chosen options turn off the
            // balance-in-date setting.
            boolean showTail = reportOptions != null ? reportOptions.getShowBalanceInDate() : true;
            if (showTail) {
                doc.add(PdfReportGenerator.createTitleTable("\r\n", 8, 1));

                headers = new String[]{getString(R.string.mdin), getString(R.string.dain)};
                mainTable = new PdfPTable(headers.length);
                mainTable = pdfGen.createHeaderTable(PdfStyles.primaryColor, headers);
                mainTable.setTotalWidth(new float[]{200, 200});
                mainTable.setLockedWidth(true);

                // The totals table is added only when the first row carries a summary. Otherwise
                // the header table is built but never added to the document.
                if (allItems.size() > 0) {
                    if (((StatementRow) allItems.get(0)).summary != null) {

                        // Debit is debitBell + debitKaid and credit is creditBell + creditKaid,
                        // both from the first row's summary.
                        mainTable.addCell(PdfReportGenerator.createTextCell(PV.formatAmount(((StatementRow) allItems.get(0)).summary.debitBell + ((StatementRow) allItems.get(0)).summary.debitKaid)));
                        mainTable.addCell(PdfReportGenerator.createTextCell(PV.formatAmount(((StatementRow) allItems.get(0)).summary.creditBell + ((StatementRow) allItems.get(0)).summary.creditKaid)));
                        doc.add(mainTable);
                    }
                }
            }
            // The document is closed before the pdf screen opens, and the progress dialog is
            // dismissed if it is showing.
            doc.close();

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            Intent intent = new Intent(statment2.this, pdf.class);
            startActivity(intent);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the account popup menu only for roles allowed to add or edit accounts. For any other
     * role the click has no effect, and the menu's result is handled in onAccountMenuAction.
     */
    private void showAccountMenu() {
        if (RolePermissions.isAllowed(RoleNames.AddEditAccount)) {
            AccountPopmenu popmenu = new AccountPopmenu(this, accountMenuButton, selectedAccount, 0,
                    (account, actionId, payload, ident) -> {
                        onAccountMenuAction(account, actionId, payload, ident);
                    });
            popmenu.show2();
        }
    }

    /**
     * Looks up every view of activity_statement and registers this activity as the click listener.
     * It must run after setContentView, and before anything reads these fields.
     */
    private void bindViews() {
        // The dialog is created here so that every export path can show and dismiss it without
        // checking for null.
        progressDialog = new ProgressDialog(this);
        constraintLayout = findViewById(R.id.constraintLayout);
        shareButton = findViewById(R.id.shareButton);
        accountNameText = findViewById(R.id.accountNameText);
        titleText = findViewById(R.id.titleText);
        detailCard = findViewById(R.id.detailCard);

        headerLayout = findViewById(R.id.headerLayout);
        debitLabelText = findViewById(R.id.debitLabelText);
        creditLabelText = findViewById(R.id.creditLabelText);
        summaryLayout = findViewById(R.id.summaryLayout);
        detailLayout = findViewById(R.id.detailLayout);
        detailLayout.setOnClickListener(this);
        detailToggleText = findViewById(R.id.detailToggleText);
        detailToggleText.setOnClickListener(this);
        exportButton = findViewById(R.id.export);
        showAllButton = findViewById(R.id.showAll);
        exportButton.setOnClickListener(this);
        showAllButton.setOnClickListener(this);
        totalCreditText = findViewById(R.id.totalCreditText);
        totalDebitText = findViewById(R.id.totalDebitText);
        footerLayout = findViewById(R.id.footerLayout);
        footerLabelText = findViewById(R.id.footerLabelText);
        balanceText = findViewById(R.id.balanceText);
        balanceAmountText = findViewById(R.id.balanceAmountText);


        shareButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.mediaChatList);
        balanceSignText = findViewById(R.id.balanceSignText);
        balanceTypeText = findViewById(R.id.balanceTypeText);
        summaryDebitText = findViewById(R.id.summaryDebitText);
        summaryCreditText = findViewById(R.id.summaryCreditText);
        firstFooterText = findViewById(R.id.firstFooterText);
        secondFooterText = findViewById(R.id.secondFooterText);
        thirdFooterText = findViewById(R.id.thirdFooterText);
        // footerTotalText is bound to the same view as firstFooterText, so the total computed in
        // showDailyMovement appears in that view.
        footerTotalText = findViewById(R.id.firstFooterText);

        dailyIncomeText = findViewById(R.id.dailyIncomeText);
        dailyExpenseText = findViewById(R.id.dailyExpenseText);

        accountMenuButton = findViewById(R.id.accountMenuButton);
        accountMenuButton.setOnClickListener(this);
        detailCard.setOnClickListener(this);
    }

    /**
     * Returns the unformatted account sum before the period, using the same condition as the other
     * opening-balance queries. A result that PV.isDouble rejects counts as 0.
     */
    private double getPreviousBalance() {
        ArrayList<LedgerRow> items = new ArrayList<>();
        String or = " Where date < '3000-01-01'";
        if (!motabkaWhere.isEmpty()) {
            or = motabkaWhere;
        } else or = String.format(" Where date < '%s'", dateFrom);
        AccountBalance acc = new AccountBalance(this);
        String balanceDigit = acc.queryRawSum(selectedAccount.accountId.toString(), currency, or);
        double lastCash = (PV.isDouble(balanceDigit) ? Double.parseDouble(balanceDigit) : 0);
        return lastCash;
    }

    /**
     * Turns the loaded rows into StatementReportData for the template PDF builders. It uses the
     * same backward walk, running balance and debit/credit split as the table exports. The local
     * curType holds the display label, while the mode tests below read this.curType.
     */
    private StatementReportData buildReportData(List<LedgerRow> allItems) {
        String curType = this.curType.equals("all") ? getString(R.string.all_currencies)
                : PV.loadItemById(this, currency).symbol;

        AccountBalance acc = new AccountBalance(this);
        String collectCash = acc.queryFormattedSum(selectedAccount.accountId.toString(), currency,
                " Where date < '3000-01-01'");

        ArrayList<StatementReportDataItem> items = new ArrayList<>();

        // The previous-balance row is appended here, so the caller passes the rows without it.
        List<LedgerRow> list = addPreviousBalanceRow(allItems);

        int index = 1;
        double lastCash = getPreviousBalance();

        // The opening balance is added to the debit total when positive and to the credit total
        // when negative. Example: debits 1000 with lastCash 200 give 1200, and with lastCash -200
        // the 200 is added to credit instead.
        String totalBallDebit = PV.formatAmount(balanceInfo.debitBell + balanceInfo.debitKaid
                + (lastCash > 0 ? Math.abs(lastCash) : 0));

        String totalBallCredit = PV.formatAmount(balanceInfo.creditBell + balanceInfo.creditKaid
                + (lastCash < 0 ? Math.abs(lastCash) : 0));
        double totalCash = 0.0;

        for (int i = list.size() - 1; i >= 0; i--) {
            LedgerRow item = list.get(i);

            String rowNumber = String.valueOf(index++);
            String date = item.date;

            String transactionType;
            String transactionNumber = item.number;
            String debit;
            String credit;
            String balance;
            String notes = item.note;

            double discount;
            String descriptionKey;

            if (!item.isCash.equals("y")) {
                String effect = PV.arabicDigitsToLatin(item.storeEffect);
                double total = Double.parseDouble(effect) *
                        Double.parseDouble(PV.arabicDigitsToLatin(item.amount));

                if (!item.cashValue.equals("0") && !item.cashValue.equals("")) {
                    discount = Double.parseDouble(PV.arabicDigitsToLatin(item.cashValue));
                    if (item.typeName.equals(getString(R.string.discount))) {
                        discount *= -1;
                    }
                    totalCash = totalCash + total + discount;
                } else {
                    totalCash += total;
                    discount = 0.0;
                }
            } else {
                discount = 0.0;
            }

            // descriptionKey and descriptionValue stay empty unless the row carries an extra
            // amount, as in exportPdfReport.
            descriptionKey = (discount == 0) ? "" : "\r\n\r\n" + getString(R.string.discount_note);

            // بناء النوع والوصف
            if (item.isCash.equals("y")) {
                transactionType = item.typeName + " " + getString(R.string.collect) + " ";
            } else {
                transactionType = item.typeName + descriptionKey;
            }

            String descriptionValue =
                    (discount == 0) ? "" : "\r\n\r\n" + PV.formatAmount(discount);

            // As in the other exports, storeEffect "-1" goes to the credit field and every other value
            // goes to debit.
            if (!item.storeEffect.equals("-1")) {
                debit = this.curType.equals("all")
                        ? PV.formatMoneyParsed(item.amount) + " " + item.currencyName + descriptionValue
                        : PV.formatMoneyParsed(item.amount) + descriptionValue;
                credit = "";
            } else {
                credit = this.curType.equals("all")
                        ? PV.formatMoneyParsed(item.amount) + " " + item.currencyName + descriptionValue
                        : PV.formatMoneyParsed(item.amount) + descriptionValue;
                debit = "";
            }

            // Cash rows show "-" because they do not change the running balance.
            balance = item.isCash.equals("y") ? "-" : ("" + PV.formatAmount(totalCash));

            items.add(new StatementReportDataItem(
                    rowNumber,
                    date,
                    transactionType,
                    transactionNumber,
                    debit,
                    credit,
                    balance,
                    notes
            ));
        }
        // The range starts at the date of the last list element, which is the previous-balance row
        // (dated dateFrom) when one was added. printReportTemplate returns on an empty list before
        // calling here, so that element exists.
        String dateRange = String.format(getString(R.string.report_date_range), list.get(list.size() - 1).date, dateTo);

        // balanceValue is parsed with parseDoubleSafe because it is a formatted string.
        return new StatementReportData(
                selectedAccount,
                PV.parseDoubleSafe(balanceValue),
                curType,
                dateRange,
                collectCash,
                totalBallDebit,
                totalBallCredit,
                items
        );
    }

    /**
     * After PAY or RESET the list is reloaded from the first page. SHOW_ACCOUNT and MAX_DEBT_DATE
     * replace the selected account and its shown name, and any other IDENT is ignored.
     */
    private void onAccountMenuAction(Account updatedAccount, Integer actionId,
                                     Object payload, AccountPopmenu.IDENT IDENT) {
        if (IDENT == AccountPopmenu.IDENT.PAY) reloadFirstPage();
        if (IDENT == AccountPopmenu.IDENT.RESET) reloadFirstPage();
        if (IDENT == AccountPopmenu.IDENT.SHOW_ACCOUNT ||
                IDENT == AccountPopmenu.IDENT.MAX_DEBT_DATE) {
            selectedAccount = updatedAccount;
            accountNameText.setText(updatedAccount.name);
        }
    }

    /**
     * Chooses the PDF layout from a saved preference whose default is "s_1". "s_1" uses the
     * template builder on the allItems field, which adds the previous-balance row inside
     * buildReportData. Any other value builds the table PDF from allItems with that row added
     * here.
     */
    private void printReport(List allItems) {
        String templateReport = PM.getStringWithDefault(PM.names.StatmentReportTemplate, this, "s_1");
        if (templateReport.equals("s_1")) {
            printReportTemplate(this.allItems);
        } else exportPdfReport(addPreviousBalanceRow(this.allItems));
    }

    /**
     * Steps in order: build the report data, write the Excel copy and store its path and name in
     * TempStore, export the statement PDF, dismiss the dialog, then run generatePdfReport. Any
     * exception dismisses the dialog and shows its message in a toast.
     */
    private void printReportTemplate(List allItems) {
        try {
            if (allItems.isEmpty()) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                PV.showMessage(getString(R.string.cannot_calculate_balance), 865, statment2.this);
                return;
            }
            StatementReportData reportData = buildReportData(allItems);
            StatementPdfBuilder builder = new StatementPdfBuilder(this, reportData, printLanguage);
            exportExcel();
            TempStore.put(excelFilePath, "excle_filePath");
            TempStore.put(excelFileName, "excel_fileName");

            builder.exportPdf();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            generatePdfReport(reportData);
        } catch (Exception e) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Toasty.error(this, getString(R.string.general_error) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Fills the detail panel with net sales, net purchases, the income result, and cash in and out
     * for the period.
     */
    private void showDailyMovement(DailyTotals dailyTotals) {

        // Net figures: debit is sales less sales returns, cash and credit bills together. Example:
        // 100 + 50 - 20 - 10 = 120. Credit is purchases less purchase returns.
        double debitText = (dailyTotals.cashSales + dailyTotals.creditSales - dailyTotals.cashSalesReturns - dailyTotals.creditSalesReturns);
        double creditText = (dailyTotals.cashPurchases + dailyTotals.creditPurchases - dailyTotals.cashPurchaseReturns - dailyTotals.creditPurchaseReturns);
        summaryDebitText.setText(PV.formatGroupedDecimal(debitText, PV.decimalPlaces));
        summaryCreditText.setText(PV.formatGroupedDecimal(creditText, PV.decimalPlaces));

        // Other income plus the gain on sales, less expenses.
        double footerTotal = (dailyTotals.income + dailyTotals.salesGain - dailyTotals.expense);
        footerTotalText.setText(PV.formatGroupedDecimal(footerTotal, PV.decimalPlaces));


        // Cash in and cash out are shown as they are, without netting.
        dailyIncomeText.setText(PV.formatGroupedDecimal(dailyTotals.cashIn, PV.decimalPlaces));


        dailyExpenseText.setText(PV.formatGroupedDecimal(dailyTotals.cashOut, PV.decimalPlaces));
    }

    /**
     * Returns the given list unchanged when the balance before the period is 0. Otherwise it
     * returns a new list holding the given rows followed by one synthetic row carrying that
     * balance, and the input list itself is not modified.
     */
    private List addPreviousBalanceRow(List newItems) {
        List items = new ArrayList();
        AccountBalance acc = new AccountBalance(this);
        String sumCount;

        String balanceDigit;
        sumCount = " Where date < '3000-01-01'";
        if (!motabkaWhere.isEmpty()) {
            sumCount = motabkaWhere;
        } else sumCount = String.format(" Where date < '%s'", dateFrom);
        balanceDigit = acc.queryRawSum(selectedAccount.accountId.toString(), currency, sumCount);
        double lastCash = (PV.isDouble(balanceDigit) ? Double.parseDouble(balanceDigit) : 0);
        // Example: lastCash = -150 gives amount "150.0" and storeEffect "-1". The running-total loops
        // compute storeEffect * amount, so this row adds -150 to the balance.
        if (lastCash != 0) {
            LedgerRow item = new LedgerRow(this);
            item.typeName = "رصيد سابق";
            item.balance = lastCash;
            item.amount = String.valueOf(Math.abs(lastCash));
            // isCash "n" makes the export loops add this row to the running balance instead of
            // showing "-" for it.
            item.isCash = "n";
            item.storeEffect = (lastCash < 0 ? "-1" : "1");
            // sourceId "-2" marks the row as synthetic. GetComplete uses this mark to insert later
            // pages in front of it.
            item.sourceId = "-2";
            item.number = "";
            item.date = (dateFrom);
            item.currencyName = "";
            item.cashValue = "";
            item.note = "";
            item.lastCash = (String.valueOf(lastCash));
            item.number = "";
            item.decsFlag = "0";
            item.bellId = -2;

            items.addAll(newItems);
            items.add(item);
            newItems = items;
        }
        return newItems;
    }

    /**
     * Requests the first page with the current offset and pageSize, after appending the account
     * condition to whereClause. The rows come back to GetComplete under GEtBoundsDWithCur.
     */
    public void loadItems() {
        whereClause += String.format(" AND ACCOUNT = " + selectedAccount.accountId);
        new DbAsyncTask(this, whereClause, PV.METHODS.GEtBoundsDWithCur).execute(whereClause, pageOffset, pageSize, false, currency, curType, showCash);
    }

    /**
     * Single callback for every DbAsyncTask started here. The method value tells which request
     * finished and how to cast result.
     */
    @Override
    public void GetComplete(Object result, PV.METHODS method) {
        if (method == PV.METHODS.GETAllDetail) {
            try {
                List<StatementRow> rows = (List<StatementRow>) result;
                // Rows from the filter dialog go straight into the detailed PDF, and any exception
                // there becomes an error toast.
                exportDetailedPdf(rows);
            } catch (Exception e) {
                Toasty.error(this, String.valueOf(e), 1).show();
            }
        } else if (method == PV.METHODS.GetBalance) {
            try {
                // A result that is not an AccountBalance is ignored, and then no page load starts.
                if (!PV.isClassNamed(result, AccountBalance.class.getName()))
                    return;
                balanceInfo = ((AccountBalance) result);
                totalCount = balanceInfo.bellCount;
                // With no rows and a zero balance before the period the list is emptied and the
                // totals are shown as 0. Otherwise the first page is requested.
                if (totalCount <= 0 && balanceValue.equals("0")) {
                    balanceAmountText.setText("0");
                    totalDebitText.setText("0");
                    totalCreditText.setText("0");
                    Toasty.warning(this
                            , R.string.cannot_calculate_balance, Toast.LENGTH_SHORT, true).show();
                    pageOffset = 0;
                    items.clear();
                    adapter.notifyDataSetChanged();
                } else

                    loadItems();

            } catch (Exception e) {
                PV.logError(e.toString());
            }
        } else if (method == PV.METHODS.GetBoundsMoreWithCur) {
            if (result != null) {

                List<LedgerRow> currentItems = (List<LedgerRow>) result;
                // Later pages are inserted before the synthetic row so that it stays last.
                // Example: 31 items ending with the sourceId "-2" row and 30 new rows gives
                // insertion at 30, and the synthetic row moves to index 60.
                if (items.size() <= totalCount) {
                    int insertAt = items.size();
                    if (insertAt > 0 && "-2".equals(((LedgerRow) items.get(insertAt - 1)).sourceId))
                        insertAt--;
                    items.addAll(insertAt, currentItems);
                    adapter.notifyItemRangeInserted(insertAt, currentItems.size());

                }

            }
        } else
            if (method == PV.METHODS.GEtBoundsDWithCur) {
                try {
                    totalDebitText.setText(PV.formatAmount(balanceInfo.debitBell + balanceInfo.debitKaid));
                    totalCreditText.setText(PV.formatAmount(balanceInfo.creditBell + balanceInfo.creditKaid));


                    // The first page replaces the whole list, with the previous-balance row
                    // appended when the earlier balance is non-zero.
                    items = addPreviousBalanceRow((List<LedgerRow>) result);

                    balanceText.setText(balanceValue.replace("-", ""));

                    Double balance;
                    AccountBalance refreshed = new AccountBalance(this);
                    // The shown balance comes from a fresh query for the account and currency, not
                    // from the loaded rows. Its sign picks one of the two labels, and a zero
                    // balance hides the sign view.
                    AccountBalance accountBalance = new AccountBalance(this, selectedAccount.accountId, currency);
                    refreshed = accountBalance.refresh();

                    balance = refreshed.balance;
                    balanceSignText.setVisibility(View.VISIBLE);
                    if (balance == 0) {
                        balanceSignText.setVisibility(View.GONE);
                    } else if (balance > 0) {
                        balanceTypeText.setText("لنا");
                    } else {
                        balanceTypeText.setText("له");
                    }

                    balanceAmountText.setText(PV.formatGroupedDecimal(Math.abs(balance), 2));
                    String textTitle = "";
                    // When dateFrom equals the default start date the title shows the balance up
                    // to dateTo. Otherwise it shows the full range.
                    if (dateFrom.equals(SD.defaultStartDate))
                        textTitle = getString(R.string.balanceUntill) + " " + dateTo;
                    else
                        textTitle = String.format(getString(R.string.report_date_range), dateFrom, dateTo);

                    titleText.setText(textTitle);

                    // A new adapter is built for each first page. On selection, every other row's
                    // decsFlag is reset to "0" before the chosen row is stored, and the refresh
                    // callback reloads from the first page.
                    adapter = new EntryAdapter(items, this, this, curType, balance, new OnBellSelected() {
                        @Override
                        public void onSelected(LedgerRow row, Integer position, Boolean aBoolean) {
                            for (int i2 = 0; i2 < items.size(); i2++) {
                                if (i2 != position) {
                                    LedgerRow it = (LedgerRow) items.get(i2);
                                    it.decsFlag = "0";
                                    items.set(i2, it);
                                }
                            }
                            items.set(position, row);
                            adapter.notifyDataSetChanged();
                        }
                    }, new RefreshCallback() {
                        @Override
                        public void onComplete() {
                            reloadFirstPage();

                        }
                    });
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Moves the offset past the first page so that the scroll listener requests
                    // the next one.
                    pageOffset = pageOffset + pageSize;
                    loaded = true;
                    recyclerView.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            } else if (method == PV.METHODS.GEtBoundsDWithCurAll) {
                try {
                    // Every row for the period is kept in allItems, which the exports and the
                    // share button read later.
                    allItems = (List) result;
                    printReport(allItems);

                } catch (Exception e) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toasty.error(this, getString(R.string.general_error) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (method == PV.METHODS.DailyMovement) {
                // Results of any other class are ignored, leaving the panel's previous values in
                // place.
                if (!PV.isClassNamed(result, DailyTotals.class.getName()))
                    return;
                DailyTotals dailyTotals = ((DailyTotals) result);

                showDailyMovement(dailyTotals);
            }
    }

    /**
     * Writes the statement to a new .xls file under the export folder. It uses the same row rules
     * as exportPdfReport and ends with a totals row and a two-value summary. On success it records
     * the file path and name in the fields, and a write or IO error is only printed.
     */
    public void exportExcel() {
        try {

            File dir = new File(startup.externalRoot + "/export/");
            // mkdir creates only the last folder of the path.
            if (!dir.exists())
                dir.mkdir();


            // nextInt(8401) gives 0 to 8400, so the suffix runs from 600 to 9000. It keeps exports
            // made on the same day from sharing a file name.
            int randomNumber = new Random().nextInt(8401) + 600;
            String fileName = getString(R.string.account_statement) + " " + PV.todayDate() + "_" + randomNumber;
            File exle = new File(startup.externalRoot + "/export/" + PV.sanitizeFileName(fileName) + ".xls");

            new WritableCellFormat().setBorder(Border.ALL, BorderLineStyle.THIN);

            WorkbookSettings wsposition = new WorkbookSettings();
            // The workbook is written with the ar-SY locale.
            wsposition.setLocale(new Locale("ar", "SY"));

            WritableWorkbook ex = Workbook.createWorkbook(exle, wsposition);
            WritableSheet w = ex.createSheet("sheet1", 0);

            // The first three rows hold the report type, the date range and the account name. The
            // first argument of each cell call is the column and the second is the row.
            w.addCell(PV.createStyledCell(0, 0, getString(R.string.report_type)));
            w.addCell(PV.createLabelCell(1, 0, getString(R.string.account_statement)));

            w.addCell(PV.createStyledCell(0, 1, getString(R.string.date)));
            w.addCell(PV.createLabelCell(1, 1, dateFrom));
            w.addCell(PV.createLabelCell(2, 1, getString(R.string.to)));
            w.addCell(PV.createLabelCell(3, 1, dateTo));

            w.addCell(PV.createStyledCell(0, 2, getString(R.string.accountName)));
            w.addCell(PV.createLabelCell(1, 2, selectedAccount.name));

            String[] accountHeader = {getString(R.string.number), getString(R.string.date), getString(R.string.Name),
                    getString(R.string.Quant), getString(R.string.Prc), getString(R.string.Total), getString(R.string.balanced)};

            // Headers go on the row above startRow, and data rows start at startRow and move down
            // by one per item.
            int startRow = 5;
            PV.addRowCells(w, accountHeader, startRow - 1);
            int index = 1;

            Double sumTotal = 0.0;

            String sumCount;
            // Same backward walk and running-balance rules as exportPdfReport. Column 3 takes
            // amounts whose storeEffect is not "-1", and column 4 takes amounts with storeEffect "-1".
            for (int i = allItems.size() - 1; i >= 0; i--) {
                LedgerRow item = (LedgerRow) allItems.get(i);
                w.addCell(PV.createLabelCell(0, startRow, String.valueOf(index)));
                index++;

                w.addCell(PV.createLabelCell(1, startRow, item.date));
                String titled;
                String plus;
                String collect;
                double discount;
                String newLine;

                if (!item.isCash.equals("y")) {
                    String numberStr = PV.arabicDigitsToLatin(item.storeEffect);
                    Double itemNumber = Double.parseDouble(numberStr);
                    numberStr = PV.arabicDigitsToLatin(item.amount);
                    Double total2 = Double.parseDouble(numberStr);
                    double total = itemNumber * total2;
                    if (!item.cashValue.equals("0") && !item.cashValue.equals("")) {
                        numberStr = PV.arabicDigitsToLatin(item.cashValue);
                        discount = Double.parseDouble(numberStr);
                        if (item.typeName.equals(getString(R.string.discount))) {
                            discount = discount * -1;
                        }
                        sumTotal = sumTotal + total + discount;
                    } else {
                        sumTotal = sumTotal + total;
                        discount = 0;
                    }
                } else {
                    discount = 0;
                }
                plus = discount == 0 ? "" : "\r\n\r\n" + getString(R.string.discount_note);
                if (item.isCash.equals("y")) {
                    titled = item.typeName + " " + getString(R.string.collect) + " ";
                } else {
                    titled = item.typeName + plus;
                }
                w.addCell(PV.createLabelCell(2, startRow, titled));
                newLine = discount == 0 ? "" : "\r\n\r\n" + PV.formatMoney(discount);

                if (item.storeEffect.equals("-1")) {
                    w.addCell(PV.createLabelCell(3, startRow, ""));

                    if (curType.equals("all")) {
                        collect = PV.formatMoneyString(item.amount) + " " + item.currencyName + newLine;
                    } else
                        collect = PV.formatMoneyString(item.amount) + newLine;
                    w.addCell(PV.createLabelCell(4, startRow, collect));
                } else {
                    if (curType.equals("all")) {
                        collect = PV.formatMoneyString(item.amount) + " " + item.currencyName + newLine;
                    } else
                        collect = PV.formatMoneyString(item.amount) + newLine;
                    w.addCell(PV.createLabelCell(3, startRow, collect));
                    w.addCell(PV.createLabelCell(4, startRow, ""));
                }
                if (item.isCash.equals("y"))
                    sumCount = "-";
                else
                    sumCount = "" + PV.formatMoney(sumTotal);
                w.addCell(PV.createLabelCell(5, startRow, sumCount));
                w.addCell(PV.createLabelCell(6, startRow, item.note));
                startRow++;
            }

            // The totals row follows the last data row, with the period debit in column 3 and the
            // period credit in column 4.
            int footerRow = startRow;
            AccountBalance acc = new AccountBalance(this);
            String collectCash = acc.queryFormattedSum(selectedAccount.accountId.toString(), currency, " Where date < '3000-01-01'");


            w.addCell(PV.createStyledCell(0, footerRow, ""));
            w.addCell(PV.createStyledCell(1, footerRow, ""));
            w.addCell(PV.createStyledCell(2, footerRow, ""));
            w.addCell(PV.createStyledCell(3, footerRow, PV.formatMoney(balanceInfo.debitBell + balanceInfo.debitKaid)));
            w.addCell(PV.createStyledCell(4, footerRow, PV.formatMoney(balanceInfo.creditBell + balanceInfo.creditKaid)));
            w.addCell(PV.createStyledCell(5, footerRow, ""));

            // One row is left blank, the two summary titles go in from column 3, and their values
            // go on the row below.
            startRow = footerRow + 2;
            String[] summaryTitles = {getString(R.string.lastDebtBal), getString(R.string.totalCash)};
            int specialCol = 3;

            PV.addRowCellsWithOffset(w, summaryTitles, startRow, specialCol);

            int dataRow = startRow + 1;
            // balanceValue is written as stored, while collectCash comes from the all-time query
            // above.
            w.addCell(PV.createLabelCell(3, dataRow, balanceValue));
            w.addCell(PV.createLabelCell(4, dataRow, collectCash));
            PV.autoFitColumnWidths(w);
            excelFilePath = exle.getPath();
            excelFileName = fileName;
            // write must come before close, or the workbook contents are not saved to the file.
            ex.write();
            ex.close();
        } catch (WriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the invoice-style PDF from the same report data and the company settings. It then
     * stores "bell" under "pdf_src" in TempStore.
     */
    public void generatePdfReport(StatementReportData reportData) {

        CompanyInfo companyInfo = new CompanyInfo(this).loadSettings();

        InvoicePdfBuilder builder = new InvoicePdfBuilder(this, reportData, companyInfo, printLanguage);

        builder.generate();
        TempStore.put("bell"
                , "pdf_src");
    }

    @Override
    public void onClick(View view) {
        // The share button exports, shares a copy through FileShareHelper, and then tries to open
        // the file.
        if (view == shareButton) {
            // Writes a new Excel file on every tap, then shares it and opens it. Before Print all
            // has loaded every row, they are loaded here as Print all loads them.
            if (allItems == null)
                allItems = new LedgerRow(this).loadStatement(whereClause + " AND ACCOUNT = " + selectedAccount.accountId, 0, totalCount, false, currency, curType, showCash);
            exportExcel();
            FileShareHelper fileHelper = new FileShareHelper(this);
            fileHelper.copyAndShare(excelFilePath, excelFileName);
            openExcelFile(excelFilePath);

        }
        // Print all needs at least one loaded row. It then loads every row, from offset 0 up to
        // totalCount, and the rows return under GEtBoundsDWithCurAll.
        if (view == showAllButton) {
            if (items.size() <= 0) {
                Toasty.warning(this, R.string.cannot_calculate_balance, Toast.LENGTH_SHORT).show();
                return;
            }
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();

            whereClause += String.format(" AND ACCOUNT = " + selectedAccount.accountId);
            new DbAsyncTask(this, whereClause, PV.METHODS.GEtBoundsDWithCurAll).execute(whereClause, 0, totalCount, false, currency, curType, showCash);


        } else if (view == exportButton) {
            // The filter dialog returns options. Their where text goes in as a separate argument,
            // while the date range forms the main condition, and the rows return under
            // GETAllDetail.
            FilterDialogFragment dialog = FilterDialogFragment.newInstance(new FilterListener() {
                @Override
                public void onFilterApplied(StatementReportOption option) {
                    Toasty.info(statment2.this, R.string.pleaseWait, Toast.LENGTH_SHORT).show();
                    String whereClause2 = option.getWhere();
                    reportOptions = option;
                    String whereDuration = String.format(" Where (Date between '%s' AND '%s')",
                            dateFrom, dateTo);
                    new DbAsyncTask(statment2.this, whereDuration, PV.METHODS.GETAllDetail).execute(currency, curType, selectedAccount.accountId, true, whereClause2);

                }
            });

            dialog.show(getSupportFragmentManager(), null);
        } else if (view == accountMenuButton) {
            showAccountMenu();
        } else if (view == detailToggleText || view == detailCard) {
            if (detailLayout.getVisibility() == View.VISIBLE) {
                detailLayout.setVisibility(View.GONE);
                detailToggleText.setText(getString(R.string.show_details));
            } else {
                loadDailyMovement(String.format(" AND taccount.id = %s AND (tmain.Date between '%s' AND '%s') ", selectedAccount.accountId.toString(),
                        dateFrom, dateTo));
                detailLayout.setVisibility(View.VISIBLE);
                detailToggleText.setText(getString(R.string.hide_details));

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.activity_statement);
        bindViews();
        // The saved print language is read here, and onStart may override it.
        printLanguage = LanguagePreferences.Companion.getInstance(this).getLanguage();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        selectedAccount = new Account(this);
        // All screen inputs come from TempStore, put there by the calling screen. Without the
        // account the screen cannot work, so it shows error code E1 and finishes.
        Object tmp = TempStore.take("tbl_account");

        if (tmp != null) {
            selectedAccount = (Account) tmp;
            // Null address and nickname are replaced with empty strings so that later code can
            // call isEmpty and replace on them.
            selectedAccount.address = selectedAccount.address == null ? "" : selectedAccount.address;
            selectedAccount.nickname = selectedAccount.nickname == null ? "" : selectedAccount.nickname;
            currency = (String) TempStore.take("tbl_cur");
            curType = (String) TempStore.take("curType");
            dateFrom = (String) TempStore.take("date_from");
            dateTo = (String) TempStore.take("date_to");
            motabkaWhere = (String) TempStore.take("MotabkaWhere");
            motabkaWhere = motabkaWhere == null ? "" : motabkaWhere;
            showCash = (Boolean) TempStore.take("show_cash");
            accountNameText.setText(selectedAccount.name);
            curType.equals("all");

            whereClause = "";
            whereClause += (String) TempStore.take("where");
            // Loads the next page when the last visible row comes within one page of the end.
            // pageOffset <= totalCount stops requests once the offset passes the known row count.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();


                    // Example with pageSize 20 and 40 rows loaded: 40 <= 19 + 20 fails when the
                    // last visible index is 19, and holds when it reaches 20.
                    if (items.size() <= totalCount
                            && totalItemCount <=
                            (lastVisibleItem + pageSize) && pageOffset <= totalCount) {
                        loadMoreItems();
                        // The offset advances right after the request, without waiting for the
                        // result.
                        pageOffset += pageSize;
                    }
                }
            });

            AccountBalance acc = new AccountBalance(this);
            String or = " Where date < '3000-01-01'";
            if (!motabkaWhere.isEmpty()) {
                or = motabkaWhere;
            } else or = String.format(" Where date < '%s'", dateFrom);
            // The balance before the period is computed before reloadFirstPage, because
            // GetComplete checks it when the balance result arrives.
            balanceValue = acc.queryFormattedSum(selectedAccount.accountId.toString(), currency, or);
            reloadFirstPage();
        } else {
            // Without an account in TempStore the screen shows error code E1 and closes.
            Toasty.error(this, getString(R.string.general_error) + " ReportList E1", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A PV.noValue of 0 or more triggers one reload, and resetting it to -1 keeps later
        // onStart calls from repeating it.
        if (PV.noValue >= 0) {
            reloadFirstPage();
            PV.noValue = -1;
        }
        // A printing language passed in TempStore overrides the saved preference read in
        // onCreate.
        Object tmp = TempStore.take(ObjectKey.printingLanguage.name());

        if (tmp != null) {
            printLanguage = (Language) tmp;
        }
    }


    /**
     * Clears the list, resets the offset and requests the account's balance totals, and
     * GetComplete continues into loadItems. The filter is rewritten for two sources: accWhere
     * renames Date, Cur, DATE and TIME for the kaid columns, and curWhere prefixes Cur with tbell
     * and turns Where into AND.
     */
    public void reloadFirstPage() {
        items.clear();
        pageOffset = 0;
        // The replacements are plain, case-sensitive substring swaps. Example: " Where Cur = 3"
        // becomes " Where tkaid.Cur = 3" here and "  AND tbell.Cur = 3" in curWhere.
        String accWhere = whereClause.replace("Date", "the_date").replace("Cur", "tkaid.Cur").replace("DATE", "THE_DATE").replace("TIME", "THE_TIME");
        String curWhere = whereClause.replace("Cur", "tbell.Cur").replace("Where", " AND");
        new DbAsyncTask(this, null, PV.METHODS.GetBalance).execute(selectedAccount.accountId, currency, accWhere, curWhere, showCash);
    }

    /**
     * A null condition becomes an empty string. The flag is set when the request is started, not
     * when its result arrives.
     */
    public void loadDailyMovement(String whereClause) {
        if (dailyMovementLoaded) return;
        whereClause = whereClause == null ? "" : whereClause;
        new DbAsyncTask(this, whereClause, PV.METHODS.DailyMovement).execute();
        dailyMovementLoaded = true;
    }

    /**
     * Requests the page at pageOffset, and its rows return under GetBoundsMoreWithCur to be
     * inserted into the list.
     */
    public void loadMoreItems() {
        whereClause += String.format(" AND ACCOUNT = " + selectedAccount.accountId);
        new DbAsyncTask(this, whereClause, PV.METHODS.GetBoundsMoreWithCur).execute(whereClause, pageOffset, pageSize, false, currency, curType, showCash);
    }
}
