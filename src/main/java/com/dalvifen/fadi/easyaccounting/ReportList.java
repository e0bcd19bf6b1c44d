/*
 * Shows one report as a paged list and exports it, with every database read done through
 * DbAsyncTask callbacks to GetComplete. A load starts in reload, which clears the rows and asks
 * only for the row total; GetComplete then requests the first page, and scrolling near the end
 * asks for more through loadMore, with offset and totalCount shared across these steps. onCreate
 * reads the report type and its filter from TempStore and must do so before setTitles and reload.
 * The print button exports rows through ReportExporter, and the detail button builds a landscape
 * iText PDF of statement rows and opens the pdf screen.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.Apatpters.EventReportAdapter;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.Currency;
import model.StatementRow;
import es.dmoral.toasty.Toasty;
import report.ReportExporter;
import report.ReportRequest;
/**
 * Activity that lists one report, chosen by the SD.Reports value taken from TempStore. Workers
 * started here get this activity as their CompletionListener, and GetComplete dispatches their results
 * by the PV.METHODS tag each was started with.
 */
public class ReportList extends AppCompatActivity implements CompletionListener, View.OnClickListener {
    public RecyclerView recyclerView;
    public EventReportAdapter adapter;
    public SD.Reports reportType;
    public EditText searchEdit;
    /**
     * SQL condition text handed to the queries; it stays empty unless onCreate sets it for the
     * all-events, cash-in, cash-out or expense report.
     */
    public String whereClause = "";
    /**
     * Raw list of rows shown by the adapter; a GetReport result replaces it, GetReportMore appends
     * to it, and search filtering casts its entries to ReportItem.
     */
    public List items = new ArrayList();
    public LinearLayoutManager layoutManager;
    public boolean loading;
    /**
     * Passed as query arguments for the all-events and cash reports; only the cash reports
     * overwrite them from TempStore, and printDetail compares currencyType with "all".
     */
    public String currency = PV.defaultCode, currencyType = "multi";
    public String dateFrom = "", dateTo = "";
    public String companyName = "";
    /**
     * Row count from the last GetReportTotal result; it caps paging and serves as the row limit
     * when a search asks for every row.
     */
    public Integer totalCount = 0;
    public TextView totalText, filterButton, titleText, subtitleText;
    TextView detailButton;
    /**
     * Start index of the next page to request; it begins at 0, reload resets it to 0, and it moves
     * forward by pageSize after each page.
     */
    Integer offset = totalCount;
    private ImageButton printButton;
    public ImageButton searchButton;
    /**
     * Rows per page, read once from PV.maxLengthLimit.
     */
    private final Integer pageSize = PV.maxLengthLimit;
    private String reportName = "";
    private int itemCount, lastVisiblePosition;
    private ProgressDialog progressDialog;

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // More rows are requested when fewer than pageSize rows lie past the last visible
                // one. For example, with pageSize 20, 40 rows held and row 25 the last visible,
                // the threshold is 45; 40 is not above it, so loadMore runs.
                int loadThreshold = lastVisiblePosition + pageSize;
                // The all-events report never asks for further pages from scrolling.
                if (!(reportType == SD.Reports.GetALLEvent)) {
                    if (items.size() <= totalCount) {
                        // An offset above totalCount means every page has already been requested.
                        if (itemCount > loadThreshold || offset > totalCount)
                            return;
                        //load next page
                        loadMore();
                        // offset moves on as soon as the request is sent, not when its result
                        // arrives, so the next scroll event asks for the following page instead of
                        // repeating this one.
                        offset = offset + pageSize;
                    }
                }
            }
        };
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        recyclerView = findViewById(R.id.recyclerView);
        totalText = findViewById(R.id.totalText);
        filterButton = findViewById(R.id.filterButton);
        detailButton = findViewById(R.id.detailButton);
        detailButton.setOnClickListener(this);
        subtitleText = findViewById(R.id.subtitleText);
        titleText = findViewById(R.id.titleText);
        searchButton = findViewById(R.id.searchButton);
        searchEdit = findViewById(R.id.searchEdit);
        searchEdit.setFilters(new InputFilter[]{PV.lengthFilter});
        printButton = findViewById(R.id.printButton);
        printButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        // The listener reads layoutManager, which onCreate assigns after initViews and before any
        // rows arrive.
        recyclerView.addOnScrollListener(createScrollListener());
    }

    @Override
    public void GetComplete(Object obj, PV.METHODS methods) {
        // Results are told apart only by the METHODS tag each worker was started with, so every
        // DbAsyncTask here must pass the tag whose branch expects its result type.
        if (methods == PV.METHODS.GetReportTotal) {
            totalCount = (Integer) obj;
            totalText.setText(String.valueOf(totalCount));
            // With a total of zero no page is requested, and the list is only made visible.
            if (totalCount > 0) {
                loadReport();
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else if (methods == PV.METHODS.GETAllDetail) {
            try {
                // Any failure while building the detail PDF, including an empty row list, is shown
                // as an error toast.
                printDetail((List) obj);
            } catch (Exception e) {
                Toasty.error(this, String.valueOf(e), Toast.LENGTH_LONG).show();
            }
        } else if (methods == PV.METHODS.GetReport) {
            try {
                // The first page replaces whatever rows were held before.
                items = (List) obj;
                // A search term keeps the rows whose name holds it; loadReport then asked for all
                // rows, so offset moves past totalCount and no further page is asked for. The
                // all-events rows are kept, since their clicks go by position.
                if (searchEdit.length() > 0 && reportType != SD.Reports.GetALLEvent) {
                    items.removeIf(row -> !String.valueOf(((ReportItem) row).name).toLowerCase().contains(searchEdit.getText().toString().toLowerCase()));
                    offset = totalCount;
                }
                // A new adapter is built for each first page so it holds the current list together
                // with the current filter and currency values.
                adapter = new EventReportAdapter(items, this, whereClause, currency, currencyType);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // offset now points just past the rows that were shown.
                offset = offset + pageSize;
                loading = true;
                recyclerView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        } else if (methods == PV.METHODS.GetReportMore) {
            if (obj != null) {
                List newItems = (List) obj;
                // A page that arrives once the list already holds totalCount rows is dropped.
                if (!(items.size() < totalCount))
                    return;
                for (int i = 0; i < newItems.size(); i++)
                    items.add(newItems.get(i));
                // Only the appended range is announced, starting at the old size; for example, 20
                // rows plus 20 new ones inserts positions 20 to 39.
                adapter.notifyItemRangeInserted(items.size() - newItems.size(), newItems.size());
                loading = false;
            }
        } else if (methods == PV.METHODS.GetReportAll) {
            // A null result from the full fetch is ignored without any message.
            if (obj != null)
                exportReport((List) obj);

        }
    }


    /**
     * Builds a landscape PDF with one table row per StatementRow, then opens the pdf activity.
     * Only DocumentException is caught here; any other failure goes up to the catch in
     * GetComplete.
     */
    private void printDetail(List reportRows) {
        try {
            PdfReportGenerator generator = new PdfReportGenerator(this);

            // The dates of the last row and then the first row fill the two slots of the range
            // text; an empty list throws at this line.
            String range = String.format(getString(R.string.between_date_with), ((StatementRow) reportRows.get(reportRows.size() - 1)).date, ((StatementRow) reportRows.get(0)).date);
            String fullTitle = String.format(getString(R.string.detailed_transactions) + " %s", range);

            Document document = generator.buildLandscapeDocument(
                    getString(R.string.transactions_log),
                    getString(R.string.report_publisher),
                    PV.todayDate(),
                    companyName,
                    fullTitle
            );
            PdfPTable titleTable = PdfReportGenerator.createTitleTable(" ", 8, 0);
            document.add(titleTable);

            document.getPageSize();
            BaseColor tableHeaderColor = PdfStyles.primaryColor;


            PdfPTable headerTable = new PdfPTable(9);
            // The nine headings set the column count; each priority branch below adds exactly nine
            // cells, so every statement row lines up with them.
            headerTable = generator.createHeaderTable(tableHeaderColor, new String[]{
                    getString(R.string.vertical_number),
                    getString(R.string.date),
                    getString(R.string.account_name),
                    getString(R.string.expense_mat),
                    getString(R.string.quantity),
                    getString(R.string.price),
                    getString(R.string.value),
                    getString(R.string.payment_method),
                    getString(R.string.member_info)
            });
            // Fixed widths for the nine columns, 782 points in total, locked so iText uses them as
            // given instead of scaling the table to the page.
            headerTable.setTotalWidth(new float[]{117, 50, 90, 90, 70, 50, 180, 80, 55});
            headerTable.setLockedWidth(true);

            new PdfPTable(9);

            BaseColor headerBackGroundColor1 = new BaseColor(236, 255, 252);
            BaseColor headerBackGroundColor2 = new BaseColor(254, 214, 225);
            BaseColor headerBackGroundColor4 = new BaseColor(222, 254, 211);

            for (int i = 0; i < reportRows.size(); i++) {
                var stotal = (StatementRow) reportRows.get(i);
                // Unless currencyType is "all", each row's currency name is replaced by
                // companyName, the default currency's symbol, and the row object itself is
                // changed.
                if (!currencyType.equals("all"))
                    stotal.curName = companyName;
                // priority chooses the row style; a row whose priority is not 1, 2, 3 or 4 adds no
                // cells and does not appear.
                if (stotal.priority == 2) {
                    headerTable.addCell(PdfReportGenerator.createTextCell(String.valueOf(i + 1)));
                    if (i == reportRows.size() - 1) {
                        PdfPCell cell = PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 14);
                        headerTable.addCell(cell);
                    } else {
                        PdfPCell cell = PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 12);
                        headerTable.addCell(cell);
                    }
                    headerTable.addCell(PdfReportGenerator.createCenteredCell(stotal.name));
                    headerTable.addCell(PdfReportGenerator.createTextCell(stotal.info));
                    headerTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(stotal.quantity)));

                    headerTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(stotal.price)));
                    headerTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(stotal.total)));

                    headerTable.addCell(PdfReportGenerator.createTextCell(stotal.curName));
                    headerTable.addCell(PdfReportGenerator.createCenteredCell(stotal.note));
                } else if (stotal.priority == 3) {
                    headerTable.addCell(PdfReportGenerator.createTextCell(String.valueOf(i + 1)));
                    headerTable.addCell(PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 3));
                    headerTable.addCell(PdfReportGenerator.createStyledNoPaddingCell(stotal.name, BaseColor.WHITE, BaseColor.BLUE, 3));
                    headerTable.addCell(PdfReportGenerator.createStyledCell(stotal.info, BaseColor.WHITE, BaseColor.BLUE, 3));

                    headerTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(stotal.quantity), BaseColor.WHITE, BaseColor.BLACK, 3));
                    headerTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(stotal.price), BaseColor.WHITE, BaseColor.BLACK, 3));

                    headerTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(stotal.total), BaseColor.WHITE, BaseColor.BLUE, 15));

                    headerTable.addCell(PdfReportGenerator.createStyledCell(stotal.curName, BaseColor.WHITE, BaseColor.BLUE, 15));
                    headerTable.addCell(PdfReportGenerator.createStyledNoPaddingCell(stotal.note, BaseColor.WHITE, BaseColor.BLUE, 15));
                } else if (stotal.priority == 1) {
                    headerTable.addCell(PdfReportGenerator.createColoredCell(String.valueOf(i + 1), headerBackGroundColor1));
                    headerTable.addCell(PdfReportGenerator.createColoredCell(stotal.date, headerBackGroundColor1));
                    // The account heading joins the name, the cash or debt text chosen by isCash
                    // being "y", and the number in parentheses.
                    var accountTitle = getString(R.string.Account) + " " + stotal.name + " " + ((stotal.isCash.equals("y")) ? getString(R.string.Cash) : getString(R.string.debt_text)) + " ( " + stotal.number + " ) ";
                    headerTable.addCell(PdfReportGenerator.createStyledCell(accountTitle, headerBackGroundColor1, BaseColor.BLACK, 11));
                    headerTable.addCell(PdfReportGenerator.createStyledCell("", headerBackGroundColor1, BaseColor.BLACK, 3));

                    headerTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(stotal.quantity), headerBackGroundColor1, BaseColor.BLACK, 3));
                    headerTable.addCell(PdfReportGenerator.createStyledCell(stotal.info, headerBackGroundColor1, BaseColor.BLACK, 3));

                    headerTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(stotal.price), headerBackGroundColor1, BaseColor.BLACK, 3));

                    headerTable.addCell(PdfReportGenerator.createColoredCell(stotal.curName, headerBackGroundColor1));
                    headerTable.addCell(PdfReportGenerator.createBackgroundCell(stotal.note, headerBackGroundColor1));

                } else if (stotal.priority == 4) {
                    BaseColor myheaderBackGroundColor;
                    // Rows whose name equals the CheckIn string get headerBackGroundColor2; every
                    // other priority 4 row gets headerBackGroundColor4.
                    if (stotal.name.equals(getString(R.string.CheckIn))) {
                        myheaderBackGroundColor = headerBackGroundColor2;
                    } else {
                        myheaderBackGroundColor = headerBackGroundColor4;
                    }
                    headerTable.addCell(PdfReportGenerator.createColoredCell(String.valueOf(i + 1), myheaderBackGroundColor));
                    headerTable.addCell(PdfReportGenerator.createColoredCell(stotal.date, myheaderBackGroundColor));
                    var accountTitle = stotal.name + "     -    " + stotal.info;
                    headerTable.addCell(PdfReportGenerator.createStyledNoPaddingCell(accountTitle, myheaderBackGroundColor, BaseColor.BLACK, 11));
                    headerTable.addCell(PdfReportGenerator.createStyledCell("", myheaderBackGroundColor, BaseColor.BLACK, 3));

                    headerTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(stotal.quantity), myheaderBackGroundColor, BaseColor.BLACK, 3));

                    headerTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(stotal.price), myheaderBackGroundColor, BaseColor.BLACK, 3));
                    headerTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(stotal.total), myheaderBackGroundColor, BaseColor.BLACK, 3));
                    headerTable.addCell(PdfReportGenerator.createColoredCell(stotal.curName, myheaderBackGroundColor));
                    headerTable.addCell(PdfReportGenerator.createBackgroundCell(stotal.note, myheaderBackGroundColor));
                }
            }

            document.add(headerTable);

            PdfPTable spaceTitleTable = PdfReportGenerator.createTitleTable("\r\n", 8, 1);
            document.add(spaceTitleTable);

            // The footer shows totalCount from the last total query, not the number of rows
            // printed.
            String[] dataFooter = new String[]{getString(R.string.transactions_count), String.valueOf(totalCount)};
            PdfPTable tbFooter = new PdfPTable(9);
            tbFooter = generator.createHeaderTable(tableHeaderColor, dataFooter);
            // Two widths, 125 and 400 points, for the label cell and the count cell.
            tbFooter.setTotalWidth(new float[]{125, 400});
            tbFooter.setLockedWidth(true);
            document.add(tbFooter);
            // The document is closed before the pdf activity is started.
            document.close();

            startActivity(new Intent(this, pdf.class));

        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exports the rows with a ReportExporter built from buildRequest. An empty list instead closes
     * the progress dialog if it is showing and shows a no-results alert; any exception is only
     * printed.
     */
    private void exportReport(List obj) {
        try {
            if (obj.isEmpty()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                PV.showAlertDialog(getString(R.string.no_results), 865, this);
                return;
            }
            ReportRequest request = buildRequest(obj);
            ReportExporter exporter = new ReportExporter(this, request);
            var randomInt = new Random().nextInt(8401) + 600;
            String fileName = "\u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u062f\u064a\u0648\u0646" + randomInt;
            String folder = startup.appFolder;
            exporter.export();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ReportRequest buildRequest(List reportRows) {
        // This local currency is the default Currency object loaded by id and hides the currency
        // code field; the request also carries an empty string, reportName, and the title and
        // subtitle texts shown on screen.
        var currency = PV.loadItemById(this, PV.defaultCode);
        return new ReportRequest(currency, "", reportName, titleText.getText().toString(), subtitleText.getText().toString(), reportRows);
    }


    public void loadReport() {
        // These three report types are fetched with currency arguments and no page size or offset.
        // All other types are paged with pageSize and offset, or fetched whole while searching.
        if (reportType == (SD.Reports.GetALLEvent) || reportType == (SD.Reports.GetCassIn) || reportType == (SD.Reports.GetCassOut))
            new DbAsyncTask(this, reportType, PV.METHODS.GetReport).execute(whereClause, currency, currencyType);
        else
            new DbAsyncTask(this, reportType, PV.METHODS.GetReport).execute(whereClause, searchEdit.length() > 0 ? totalCount : pageSize, offset);


    }

    public void setupSearch() {
        // The keyboard stays hidden when the screen opens, so it appears only after the search
        // field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action reloads; returning true consumes it, and any
                // other action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    reload();
                    return true;
                }
                return false;
            }
        });
    }

    public void setTitles() {
        // Report types not listed here keep the texts from the layout.
        switch (reportType) {
            case GainMat:
                titleText.setText(R.string.product_report);
                subtitleText.setText(R.string.profits);
                break;
            case Cashes:
                titleText.setText(R.string.cashes_balances);
                subtitleText.setText(R.string.balance);
                break;
            case GainBell:
            case GainAccount:
                titleText.setText(R.string.account_report);
                subtitleText.setText(R.string.profits);
                break;
            case GainParent:
                titleText.setText(R.string.category_report);
                subtitleText.setText(R.string.profits);
                break;
            case MostMatEvent:
            case LessMatEvent:
                titleText.setText(R.string.product_report);
                subtitleText.setText(R.string.sell_count);
                break;
            case GetExpense:
                titleText.setText(R.string.expense_report);
                subtitleText.setText(R.string.balance);
                break;
            case MostAccountEvent:
            case LessAcccountEvent:
                titleText.setText(R.string.account_report);
                subtitleText.setText(R.string.sell_count);
                break;
            case GetCassIn:
            case GetCassOut:
                titleText.setText(R.string.account_report);
                subtitleText.setText(R.string.transactions_count_sub);

                break;
            case GetALLEvent:
                // One date gives a single-day title, otherwise the range from dateFrom to dateTo;
                // onCreate sets both to today's date.
                if (dateFrom.equals(dateTo))
                    titleText.setText(String.format(getString(R.string.transactions_day), dateFrom));
                else
                    titleText.setText(String.format(getString(R.string.between_date), dateFrom, dateTo));
                // The all-events report hides the total and subtitle and shows the detail button.
                detailButton.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.GONE);
                totalText.setVisibility(View.GONE);
                filterButton.setText(R.string.filter);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filterButton) {
            // The filter opens a date-range dialog only for the all-events report; for other types
            // the click does nothing.
            if (reportType == (SD.Reports.GetALLEvent))
                DateRangeFilterDialog.newInstance(1).show(getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.searchButton) {
            reload();
        } else if (v.getId() == R.id.detailButton) {
            Toasty.info(ReportList.this, R.string.detailed_report, Toast.LENGTH_SHORT).show();
            // The detail query uses buildQuery's rewrite of whereClause, and its result comes back
            // to GetComplete under GETAllDetail, which passes it to printDetail.
            new DbAsyncTask(this, buildQuery(), PV.METHODS.GETAllDetail).execute(currency, currencyType, 0,
                    true, "");
        } else if (v.getId() == R.id.printButton) {
            // GainMat exports the rows already loaded, so after a search only the matching ones;
            // other types first fetch all rows and export them when GetComplete receives
            // GetReportAll.
            if (reportType == SD.Reports.GainMat && items != null) {
                exportReport(items);
            } else if ((reportType == (SD.Reports.GetALLEvent) || reportType == (SD.Reports.GetCassIn) || reportType == (SD.Reports.GetCassOut)))
                new DbAsyncTask(this, reportType, PV.METHODS.GetReportAll).execute(whereClause, currency, currencyType);
            else {
                // Asking for totalCount rows from offset 0 fetches the whole report in one call.
                new DbAsyncTask(this, reportType, PV.METHODS.GetReportAll).execute(whereClause, totalCount, 0);
            }
        }
    }

    private String buildQuery() {
        // The first replace turns each "AND (tmain." into a WHERE: " AND (tmain.Date between 'a'
        // AND 'b') " becomes "  Where (Date between 'a' AND 'b') ". The next two replaces then
        // drop the prefix from any other Account reference and move any other Cur reference to t1.
        String query = whereClause.replace("AND (tmain.", " Where (");
        query = query.replace("tmain.Account", "Account");
        query = query.replace("tmain.Cur", "t1.Cur");
        return query;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated so the views pick it up.
        PV.applyLocale(this);
        setContentView(R.layout.report_list);
        Currency currency = PV.loadItemById(this, PV.defaultCode);
        // Without the default currency the activity closes before any view or query is set up.
        if (currency == null) {
            Toasty.error(ReportList.this, getString(R.string.error_db_please_restart) + " ReportList E1", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.companyName = currency.symbol;
        initViews();
        reportName = (String) TempStore.take("report_name");
        // A missing report name becomes an empty string so buildRequest always has text.
        if (reportName == null) {
            reportName = "";
        }
        // reportType must be set before setTitles and reload, which both branch on it.
        reportType = (SD.Reports) TempStore.take("report");
        setupSearch();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (reportType == (SD.Reports.GetALLEvent)) {
            dateTo = PV.todayDate();
            // The all-events report opens on today's transactions.
            whereClause = String.format(" AND (tmain.Date between '%s' AND '%s') ", PV.todayDate(), PV.todayDate());
        } else if (reportType == (SD.Reports.GetCassIn) || reportType == (SD.Reports.GetCassOut)) {
            whereClause = (String) TempStore.take("where");
            this.currency = (String) TempStore.take("cur");
            currencyType = (String) TempStore.take("cur_type");
        } else if (reportType == SD.Reports.GetExpense) {
            whereClause = (String) TempStore.take("where");
        }
        // dateFrom is set after the branches but before setTitles, which reads it.
        dateFrom = PV.todayDate();
        setTitles();
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        // PV.noValue acts as a shared flag: any value other than -1 triggers a reload, and
        // resetting it keeps the next start from reloading again.
        if (PV.noValue != -1) {
            reload();
            PV.noValue = -1;
        }
    }

    public void reload() {
        // Clears the rows and restarts paging at 0, then asks only for the total; GetComplete
        // requests the first page once that total arrives.
        items.clear();
        offset = 0;
        new DbAsyncTask(this, reportType, PV.METHODS.GetReportTotal).execute(whereClause);
    }

    public void loadMore() {
        // GainMat never requests further pages.
        if (reportType == SD.Reports.GainMat) {
            return;
        } else if ((reportType == (SD.Reports.GetALLEvent) || reportType == (SD.Reports.GetCassIn) || reportType == (SD.Reports.GetCassOut)))
            new DbAsyncTask(this, reportType, PV.METHODS.GetReportMore).execute(whereClause, currency, currencyType);
        else
            new DbAsyncTask(this, reportType, PV.METHODS.GetReportMore).execute(whereClause, pageSize, offset);
    }

}
