/*
 * Shows a paged movement list for one material, with debit and credit totals, a balance, a gain
 * figure, and PDF and Excel export. The filter, the unit and currency choices and the material
 * arrive through TempStore in onCreate. loadTotals then runs a totals query through DbAsyncTask,
 * and every query reports back to GetComplete, which branches on the PV.METHODS value. The totals
 * result starts the profit load and the first page; the first page creates the adapter, and
 * scrolling appends further pages whose offsets are kept in itemOffset. Tapping the item count
 * fetches the whole list for the export dialog, which writes a PDF and then an Excel sheet built
 * from that list and from the totals shown on screen.
 */
package com.dalvifen.fadi.easyaccounting.matevent;

import app.report.matmovement.MatMovementReportData;
import app.report.matmovement.MatMovementPdfWriter;
import app.report.matmovement.MatMovementReportOption;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.BillsAdapter;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.gain.MatProfitTotal;
import com.dalvifen.fadi.easyaccounting.gain.MatProfitTotalDialog;
import com.dalvifen.fadi.easyaccounting.gain.ProfitInvoker;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import kotlin.Unit;

import model.AccountBalance;
import model.BellItem2;
import model.Currency;
import model.ItemDao;
import model.Material;

import es.dmoral.toasty.Toasty;
public class matevent2 extends AppCompatActivity implements View.OnClickListener, CompletionListener {
    List extraList = new ArrayList();
    private TextView materialNameView;
    String fromDate, toDate;
    /**
     * whereClause is passed unchanged to every DbAsyncTask here. A unitType of "1" shows the units
     * label and adds a unit name to the balance. A curType of "one" or "all" changes how gain and
     * amounts are shown.
     */
    private String whereClause, unitType = "1", curType = "", currency;
    private LinearLayout linearLayout1;
    private TextView itemsCount;
    private RecyclerView recyclerView;
    private int lastVisiblePosition;
    private int adapterItemCount;
    /**
     * Rows per page for every list query, and also the look-ahead distance the scroll listener
     * uses.
     */
    private final Integer pageSize = PV.maxLengthLimit;
    public BillsAdapter itemsAdapter;
    /**
     * Rows bound to the adapter: replaced by the first page and grown in place by later pages.
     */
    public List loadedItems = new ArrayList();
    public Material material;
    public LinearLayoutManager layoutManager;


    /**
     * Offset for the next page request. It is advanced by pageSize once the first page arrives,
     * and again each time a further page is requested.
     */
    Integer itemOffset = 0;
    /**
     * Total row count from the totals query; paging stops once the loaded rows or the offset pass
     * it.
     */
    Integer itemCount = 0;
    /**
     * Latest totals result; its balance is handed to the adapter when the first page is bound.
     */
    AccountBalance totals = new AccountBalance();
    private String excelFilePath, excelFileName;
    TextView materialNameText;
    private List units;
    /**
     * Number of checked units taken from TempStore; a value of 1 is one of the cases that sets the
     * adapter flag.
     */
    private Integer checkedSize = 0;

    /**
     * Looks up every view the screen uses, so it must run after setContentView and before any
     * TempStore value is applied to views.
     */
    private void initViews() {
        materialNameView = (TextView) findViewById(2131362003);
        qtyNumberText = (TextView) findViewById(2131363767);
        amountNumberText = (TextView) findViewById(2131363769);
        balanceNumberText = (TextView) findViewById(2131362099);
        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        debitDocsText = (TextView) findViewById(2131363768);
        creditDocsText = (TextView) findViewById(2131363770);
        itemsCount = (TextView) findViewById(R.id.textview2);
        materialNameText = findViewById(R.id.textview1);
        unitsView = (TextView) findViewById(R.id.textview9);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview1);
        itemsCount.setOnClickListener(this);
        exportReportText = findViewById(R.id.textview3);
        profitText = findViewById(R.id.profittext);


        profitText2 = findViewById(R.id.profittext2);
        progressBar1 = findViewById(R.id.progressbar1);

        // With the old gain calculation, the secondary profit text and the progress bar are hidden
        // and the profit and export texts get no click listener. itemsCount stays clickable in
        // both modes.
        if (startup.companyInfo.useOldGainCalc) {
            profitText2.setVisibility(View.GONE);
            progressBar1.setVisibility(View.GONE);
        } else {
            profitText2.setOnClickListener(this);
            exportReportText.setOnClickListener(this);
            profitText.setOnClickListener(this);
        }

    }

    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PV.applyLocale(this);
        setContentView(R.layout.matevent2);
        pd = new ProgressDialog(this);
        initViews();
        units = new ArrayList();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Each key is taken once and in this order, so the caller must have stored every key
        // before the activity starts.
        unitType = (String) TempStore.take("UnitType");

        if (unitType.equals("1")) {
            unitsView.setVisibility(View.VISIBLE);
        }

        whereClause = (String) TempStore.take("where");


        curType = (String) TempStore.take("cur_type");
        currency = (String) TempStore.take("cur");
        units = (List) TempStore.take("Units");
        // A null unit list means no unit filter. The header shows the all-units label and, once
        // totals arrive, the balance is replaced by the stock quantity.
        if (units == null) {
            materialNameText.setText(getString(R.string.all_units));

        }
        checkedSize = (Integer) TempStore.take("checkedSize");
        material = new Material(this);
        material = (Material) TempStore.take("Mat");
        fromDate = (String) TempStore.take("from_date");
        toDate = (String) TempStore.take("to_date");

        // Without a material there is nothing to query, so the activity closes before any listener
        // or query is set up.
        if (material == null) finish();
        else {
            materialNameView.setText(material.name);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example with pageSize 50 and itemCount 120: after the first page, 50 rows
                    // are loaded and itemOffset is 50. With the last visible row at 10, shouldLoad
                    // is 60 and 50 <= 60, so rows from offset 50 are requested and itemOffset
                    // becomes 100. The test runs again on every scroll callback.
                    adapterItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Fetch the next page once the end of the list comes into reach
                    int shouldLoad = lastVisiblePosition + pageSize;
                    if (loadedItems.size() <= itemCount && adapterItemCount <= shouldLoad && itemOffset <= itemCount) {
                        loadMore();
                        itemOffset = itemOffset + pageSize;
                    }
                }
            });
            // Totals come first because the first page is only requested from the totals callback,
            // once itemCount is known.
            loadTotals();

            getPerm();
        }


    }

    /**
     * Hides the profit, debit-total and credit-total texts when the role lacks ShowMatReports;
     * onClick also returns early for such roles.
     */
    private void getPerm() {

        if (!RolePermissions.isAllowed(RoleNames.ShowMatReports))
        {
            profitText.setVisibility(View.INVISIBLE);
            amountNumberText.setVisibility(View.INVISIBLE);
            qtyNumberText.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onClick(View view) {
        if (!RolePermissions.isAllowed(RoleNames.ShowMatReports)) return;
        // Tapping the count loads every row matching the filter, and that result opens the export
        // dialog.
        if (view == itemsCount) {
            new DbAsyncTask(this, whereClause, PV.METHODS.GetMatFlowAll).execute(itemOffset, pageSize, unitType, currency, curType);
        }
        else  if (view == profitText2 ||view == profitText || view == exportReportText) {
           // The profit texts and the export text all open the same profit dialog for this
           // material.
           new MatProfitTotalDialog(material.id,false).show(getSupportFragmentManager(),null);

        }
    }

    /**
     * Clears loaded rows and resets itemOffset so paging restarts at zero, then requests totals.
     * Totals take unitType, curType, currency in that order, while the list queries take currency
     * before curType.
     */
    public void loadTotals() {
        loadedItems.clear();
        itemOffset = 0;
        new DbAsyncTask(this, whereClause, PV.METHODS.GetMatFlowTotal).execute(unitType, curType, currency);
    }

    /**
     * Same arguments as loadItems; the scroll listener advances itemOffset right after this
     * dispatch.
     */
    public void loadMore() {
        new DbAsyncTask(this, whereClause, PV.METHODS.GetMatFlowMore).execute(itemOffset, pageSize, unitType, currency, curType);
    }

    /**
     * Requests the first page; its callback builds the adapter.
     */
    public void loadItems() {
        new DbAsyncTask(this, whereClause, PV.METHODS.GetMatFlow).execute(itemOffset, pageSize, unitType, currency, curType);
    }

    /**
     * Full row list kept from GetMatFlowAll. exportExcel reads this field, so it must be set
     * before an export runs.
     */
    private List items;

    @Override
    public void GetComplete(Object result, PV.METHODS method) {
        if (method == PV.METHODS.GetMatFlowTotal) {
            try {

                totals = (AccountBalance) result;
                itemCount = totals.bellCount;
                // Profit is loaded whether or not any rows were found.
                loadProfit();
                if (itemCount > 0) {


                    loadItems();
                    if (units != null) {
                        // Only the first unit name is appended, and only when unitType is "1".
                        String unitName = (String) units.get(0);

                        balanceNumberText.setText(PV.formatAmount(totals.balance) + (unitType.equals("1") ? " " + unitName : ""));
                    } else {
                        balanceNumberText.setText(PV.formatAmount(totals.balance));
                    }

                    // The debit total goes to the quantity text and the credit total to the amount
                    // text. buildReportRecord later reads these texts back as total in and total
                    // out.
                    qtyNumberText.setText(PV.formatAmount(totals.totalDebit));
                    amountNumberText.setText(PV.formatAmount(totals.totalCredit));
                    creditDocsText.setText(PV.formatAmount(totals.creditBell));
                    debitDocsText.setText(PV.formatAmount(totals.debitBell));

                    if (units == null) {
                        // With no unit filter, the balance shown is the stock quantity from
                        // ItemDao instead of the totals balance.
                        Material stock = new ItemDao(this).getQuantity(material.id.toString());
                        balanceNumberText.setText(PV.formatMoneyParsed(stock.quantity));

                    }
                    Toasty.info(matevent2.this, getString(R.string.founnd_record_for_it) + " " + itemCount, Toast.LENGTH_SHORT, true).show();

                } else {
                    balanceNumberText.setText("0");
                    qtyNumberText.setText("0");
                    amountNumberText.setText("0");

                    Toasty.info(matevent2.this, R.string.no_data, Toast.LENGTH_SHORT, true).show();

                    itemOffset = 0;

                    loadedItems.clear();
                    itemsAdapter.notifyDataSetChanged();
                }


            } catch (Exception ex) {
                // Any failure in this branch, including a failed cast of the result, is only
                // logged.
                PV.logError(ex.toString());
            }
        } else if (method == PV.METHODS.GetMatFlowMore) {
            if (result != null) {
                List newmore = (List) result;
                // By now itemOffset has already been advanced at dispatch, so the insert position
                // is taken from the list size before the rows are added.
                if (loadedItems.size() <= itemCount) {
                    int start = loadedItems.size();
                    loadedItems.addAll(newmore);
                    itemsAdapter.notifyItemRangeInserted(start, newmore.size());
                }


            }
        } else if (method == PV.METHODS.GetMatFlowAll) {

            items = (List) result;

            showExportDialog(items);
        } else if (method == PV.METHODS.GetMatFlow) {
            try {

                loadedItems = (List) result;


                // True when exactly one unit was checked or unitType is not "1"; for example, two
                // checked units with unitType "1" give false.
                Boolean ck = checkedSize == 1 || !unitType.equals("1");

                // The adapter receives this activity twice, the totals balance, and whether a unit
                // list exists.
                itemsAdapter = new BillsAdapter(loadedItems,this, this, ck, totals.balance, units != null);
                recyclerView.setAdapter(itemsAdapter);
                itemsAdapter.notifyDataSetChanged();

                // Moves the offset past the first page, so the first scroll-triggered request
                // starts at pageSize.
                itemOffset = itemOffset + pageSize;
                // Set once a first page has been bound.
                loaded = true;
                recyclerView.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Builds the export menu with six column checkboxes. The list is captured by the OK listener,
     * and nothing is exported until OK is tapped.
     */
    private void showExportDialog(List list) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.report_export_menu);

        CheckBox qtyInCheck = dialog.findViewById(R.id.checkbox1);
        CheckBox qtyOutCheck = dialog.findViewById(R.id.checkbox2);
        CheckBox balanceCheck = dialog.findViewById(R.id.checkbox3);
        CheckBox gainCheck = dialog.findViewById(R.id.checkbox4);
        CheckBox inValueCheck = dialog.findViewById(R.id.checkbox5);
        CheckBox outValueCheck = dialog.findViewById(R.id.checkbox6);

        TextView okText = dialog.findViewById(R.id.okText);
        okText.setOnClickListener(view -> onExportOptionsChosen(
                list,
                qtyInCheck, qtyOutCheck, balanceCheck,
                gainCheck, inValueCheck, outValueCheck,
                dialog, view
        ));

        dialog.show();
    }

    private void onExportOptionsChosen(
            List list,
            CheckBox qtyInCheck, CheckBox qtyOutCheck, CheckBox balanceCheck,
            CheckBox gainCheck, CheckBox inValueCheck, CheckBox outValueCheck,
            Dialog dialog, View view
    ) {
        // Each checkbox state is read at the moment OK is tapped, not when the dialog opened.
        MatMovementReportOption reportOption = new MatMovementReportOption(
                qtyInCheck.isChecked(), qtyOutCheck.isChecked(), balanceCheck.isChecked(),
                gainCheck.isChecked(), inValueCheck.isChecked(), outValueCheck.isChecked()
        );
        exportReport(list, reportOption);

        dialog.dismiss();
    }

    /**
     * Empty input shows the no-data alert and stops. Otherwise the PDF is written first and then
     * the Excel file, whose path and name end up in TempStore.
     */
    private void exportReport(List list, MatMovementReportOption reportOption) {
        try {
            if (list.isEmpty()) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                PV.showAlertDialog(getString(R.string.no_data), 865, this);
                return;
            }
            MatMovementReportData header = buildReportRecord(list);
            MatMovementPdfWriter writer = new MatMovementPdfWriter(this, header, reportOption);
            Random r = new Random();
            // nextInt(8401) + 600 gives a number from 600 to 9000 inclusive.
            int i1 = (r.nextInt(9001 - 600) + 600);
            String fileName = "حركة " + material.name + i1;
            String path = startup.appFolder;
            writer.generatePdf();
            if (pd.isShowing()) {
                pd.dismiss();
            }
            exportExcel();

            // Hands the path and title set by exportExcel to TempStore under these two keys.
            TempStore.put(excelFilePath, "excle_filePath");
            TempStore.put(excelFileName, "excel_fileName");

        } catch (Exception ex) {
            // Any failure here is printed and ends the export, including the missing-currency case
            // thrown from buildReportRecord.
            ex.printStackTrace();
        }


    }

    /**
     * Builds the PDF header from on-screen values. The totals are re-parsed from the text views,
     * so they match what the user sees, including a stock quantity that replaced the balance.
     */
    private MatMovementReportData buildReportRecord(List list) {
        String currency;
        // "all" uses the all-currencies label. Any other value looks the currency up by id, and
        // requireNonNull throws when it is absent.
        if (curType.equals("all")) {
            currency = getString(R.string.all_cur);
        } else {
            Currency cu = PV.loadItemById(this, this.currency);
            Objects.requireNonNull(cu);
            currency = cu.name;
        }
        String fromDate = this.fromDate;
        String materialName = material.name;
        String totalIn = PV.formatMoneyParsed(qtyNumberText.getText().toString());
        String totalOut = PV.formatMoneyParsed(amountNumberText.getText().toString());
        String finalBalance = PV.formatMoneyParsed(balanceNumberText.getText().toString());
        String creditDocsTotal = PV.formatMoneyParsed(creditDocsText.getText().toString());
        String debitDocsTotal = PV.formatMoneyParsed(debitDocsText.getText().toString());
        String profit = PV.formatMoneyParsed(profitText.getText().toString());

        return new MatMovementReportData(currency, fromDate, materialName, totalIn, totalOut,
                debitDocsTotal, creditDocsTotal, finalBalance, profit, list);
    }

    /**
     * Writes an .xls sheet into the export folder under externalRoot. Rows 0 to 2 hold the title,
     * date range and material, row 4 holds the column headers, and each item gets one row from row
     * 5 on.
     */
    public void exportExcel() {
        try {
            File exportDir = new File(startup.externalRoot + "/export/");
            if (!exportDir.exists()) {
                // mkdir creates only the last folder, so externalRoot itself must already exist.
                exportDir.mkdir();
            }

            Random random = new Random();
            // The random number and today's date make a clash between repeated exports less
            // likely. sanitizeFileName is applied to the title before it becomes a file name.
            int num = random.nextInt(9001 - 600) + 600;
            String title = getString(R.string.mat_files_report) + " " + material.name + " " + PV.todayDate() + "_" + num;
            File file = new File(startup.externalRoot + "/export/" + PV.sanitizeFileName(title) + ".xls");

            new WritableCellFormat().setBorder(Border.ALL, BorderLineStyle.THIN);
            WorkbookSettings ws = new WorkbookSettings();
            ws.setLocale(new Locale("ar", "SY"));

            // The workbook is closed in the finally block even when a cell write fails.
            WritableWorkbook workbook = Workbook.createWorkbook(file, ws);
            try {
            WritableSheet sheet = workbook.createSheet("sheet1", 0);

            sheet.addCell(PV.createStyledCell(0, 0, getString(R.string.report_title)));
            sheet.addCell(PV.createLabelCell(1, 0, getString(R.string.to_day_date)));

            sheet.addCell(PV.createStyledCell(0, 1, getString(R.string.date_range)));
            sheet.addCell(PV.createLabelCell(1, 1, fromDate));
            sheet.addCell(PV.createLabelCell(2, 1, getString(R.string.ealy)));
            sheet.addCell(PV.createLabelCell(3, 1, toDate));

            sheet.addCell(PV.createStyledCell(0, 2, getString(R.string.mat_name)));
            sheet.addCell(PV.createLabelCell(1, 2, material.name));

            String[] headers = {
                    getString(R.string.id),
                    getString(R.string.date_range),
                    getString(R.string.doc_type),
                    getString(R.string.account_name),
                    getString(R.string.amount),
                    getString(R.string.unit)
            };
            PV.addRowCells(sheet, headers, 4);

            int row = 5;
            // Iterates the items field filled by GetMatFlowAll, not the list passed to
            // exportReport.
            for (int i = 0; i < items.size(); i++) {
                BellItem2 item = (BellItem2) items.get(i);
                int id = i + 1;
                sheet.addCell(PV.createLabelCell(0, row, String.valueOf(id)));
                sheet.addCell(PV.createLabelCell(1, row, item.date));
                sheet.addCell(PV.createLabelCell(2, row, item.typeName + " " + item.num1));
                sheet.addCell(PV.createLabelCell(3, row, item.accountName));
                // The currency name follows the price only when all currencies are shown.
                sheet.addCell(PV.createLabelCell(4, row, PV.formatMoneyParsed(item.price) + " " + (curType.equals("all") ? item.curName : "")));
                // unitPrice is normalized, parsed and made non-negative before formatting; for
                // example, "-3" prints as 3 followed by the unit name.
                sheet.addCell(PV.createLabelCell(5, row, PV.formatAmount(Math.abs(Double.parseDouble(PV.normalizeNumberString(item.unitPrice)))) + " " + item.unitName));
                row++;
            }
            String[] footer = {
                    getString(R.string.bills_num),
                    getString(R.string.quantity2),
                    getString(2131952411)
            };
            // With three items, data rows 5 to 7 leave row at 8. The footer labels go to row 9 and
            // their values to row 10, with row 8 left blank.
            PV.addRowCells(sheet, footer, row + 1);

            int r = row + 2;
            sheet.addCell(PV.createLabelCell(0, r, balanceNumberText.getText().toString()));
            sheet.addCell(PV.createLabelCell(1, r, qtyNumberText.getText().toString()));
            sheet.addCell(PV.createLabelCell(2, r, amountNumberText.getText().toString()));

            PV.autoFitColumnWidths(sheet);

            // Path and title are recorded here so that exportReport can pass them on.
            excelFilePath = file.getPath();
            excelFileName = title;
            workbook.write();
            } finally {
                workbook.close();
            }
        } catch (WriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean loaded;

    /**
     * With useOldGainCalc, the gain is computed synchronously from the local database. Otherwise
     * ProfitInvoker gets a progress callback and a result callback, and both switch to the UI
     * thread before touching views.
     */
    private void loadProfit() {
        if (startup.companyInfo.useOldGainCalc) {
            profitText.setVisibility(View.VISIBLE);
            profitText.setText(PV.formatAmount(queryGain()));
        } else {
            try {
                ProfitInvoker.INSTANCE.loadProfit(this, material.id, () -> showProgressOnUi(), given -> handleProfit(given));
            } catch (Exception ex) {
                PV.logError(ex.toString());

            }
        }

    }

    /**
     * Returns null in place of a Kotlin Unit value, since the callback type requires a return.
     */
    private Unit showProgressOnUi() {
        runOnUiThread(() -> showProgress());
        return null;
    }

    private void showProgress() {
        progressBar1.setVisibility(View.VISIBLE);
        profitText.setVisibility(View.GONE);
    }

    /**
     * The progress bar is hidden on every result; the profit text is only updated when gross
     * profit is present.
     */
    private Unit handleProfit(MatProfitTotal p) {
        runOnUiThread(() -> hideProgress());
        if (p.getGrossProfit() != null) {
            runOnUiThread(() -> showProfit(p));
        }
        return null;
    }

    /**
     * A zero gross profit also hides the secondary profit text.
     */
    private void showProfit(MatProfitTotal total) {
        profitText.setVisibility(View.VISIBLE);

        profitText.setText(PV.formatAmount(total.getGrossProfit()));
        if (total.getGrossProfit() == 0) {
            profitText2.setVisibility(View.GONE);
        }
    }

    private void hideProgress() {
        progressBar1.setVisibility(View.GONE);
    }

    // Sums the stored gain of the material's bill items in the date range, converted to the chosen currency
    // unless curType is "one" or "all"
    public double queryGain() {
        double totalGain = 0;
        try {
            // The cu block gives each currency a factor: the target currency's latest rate divided
            // by that currency's latest rate. The sum multiplies each gain by the default
            // currency's factor. For example, a default latest rate of 1 and a target latest rate
            // of 2000 give a factor of 2000, so a gain of 5 counts as 10000.
            String query = "WITH cu AS (\n" +
                    "    SELECT Cur,\n" +
                    "           max(date),\n" +
                    "           1 / round(oper, 10) * round( (\n" +
                    "                                            SELECT oper\n" +
                    "                                              FROM (\n" +
                    "                                                       SELECT max(date) AS date,\n" +
                    "                                                              *\n" +
                    "                                                         FROM tbl_cur_oper\n" +
                    "                                                        GROUP BY Cur\n" +
                    "                                                   )\n" +
                    "                                             WHERE Cur = '%4$S'\n" +
                    "                                        ), 10) AS o2\n" +
                    "      FROM tbl_cur_oper\n" +
                    "     GROUP BY Cur\n" +
                    ")\n" +
                    "SELECT sum( round(gain * (\n" +
                    "                        SELECT o2\n" +
                    "                          FROM cu\n" +
                    "                         WHERE cur = %5$S\n" +
                    "                    ), 10)) AS gain\n" +
                    "  FROM tbl_bellItem AS tbitem\n" +
                    "       INNER JOIN\n" +
                    "       tbl_bell AS tbell ON tbell.ID = tbitem.Bell\n" +
                    " WHERE mat = %1$S AND \n" +
                    "       (Date BETWEEN '%2$S' AND '%3$S') AND \n" +
                    "       gain IS NOT NULL;\n";
            // Argument positions are: 1 the material id, 2 and 3 the date range, 4 the target
            // currency, 5 the default currency code. Each %S conversion upper-cases the value it
            // inserts.
            String formatted = String.format(query, material.id, fromDate, toDate, currency, PV.defaultCode);
            // For "one" or "all", the factor subquery becomes a constant 1, so gains are summed
            // without conversion.
            if (curType.equals("one") || curType.equals("all")) {
                formatted = formatted.replace("SELECT o2", "SELECT 1");

            }


            Cursor cursor = DatabaseHelper.getInstance(this).getDatabase().rawQuery(formatted);
            if (cursor.moveToFirst()) {
                // The query is a single aggregate, so the loop leaves that one row's gain in
                // totalGain.
                while (!cursor.isAfterLast()) {
                    totalGain = cursor.getDouble(cursor.getColumnIndexOrThrow("gain"));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception ex) {
            PV.logError(ex.toString());
            // Any failure yields 0, which loadProfit formats like any other result.
            totalGain = 0;
        }
        return totalGain;
    }

    /**
     * Declared after use; initViews assigns every one of these views.
     */
    private TextView balanceNumberText, qtyNumberText, amountNumberText, exportReportText, unitsView, profitText2, profitText, debitDocsText, creditDocsText;

    private ProgressBar progressBar1;
}
