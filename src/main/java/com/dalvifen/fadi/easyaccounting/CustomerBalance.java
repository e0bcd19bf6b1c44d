/*
 * Activity that lists account balances for one currency with filters, sorting, paging and export.
 * Every filter or sort change calls reload, which clears the list and asks DbAsyncTask for
 * GetCustomerBalanceTotal. GetComplete receives every result, keyed by PV.METHODS: totals fill the
 * two summary labels and the count, and a count above 0 requests the first page. An accepted first
 * page installs a new adapter and enables paging. The scroll listener then appends further pages
 * via GetCustomerBalanceMore. Export fetches every row in one GetCustomerBalanceAll call and then
 * writes the reports and an .xls sheet.
 */
package com.dalvifen.fadi.easyaccounting;


import es.dmoral.toasty.Toasty;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.CustomerBalanceA_V2;
import com.dalvifen.fadi.easyaccounting.accounts.AccountType;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.ServiceBinder;

import model.LedgerRow;
import pdf.report.PdfReportBuilder;
import report.ReportData;
import report.ReportExporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jxl.write.WriteException;

public class CustomerBalance extends AppCompatActivity implements  View.OnClickListener , CompletionListener {

    /**
     * After the first page is accepted, this reference points at the result list itself. Later
     * pages are appended to that same list, which the current adapter also holds.
     */
    public List  balances =new ArrayList ();
    public String  currencyCode = PV.defaultCode;

    /**
     * createReport compares this value with "all" to choose the all-units title instead of the
     * currency name.
     */
    public String  accountScope = "multi"  ;
    public String  searchText = ""  ;
    /**
     * A SQL fragment set by the radio buttons. It is joined after dateFrom and before
     * buildFilterClause in each query's first argument.
     */
    public String  balanceFilter = ""  ;
    public String  dateFrom = ""  ;
    public String  dateTo = ""  ;
    boolean showDetails = true;
    private TextView
            txtCustomerTotal, txtSupplierTotal, txtGrandTotal,txtAmount,
    filterLabel,exportLabel;
    private TextView sortLabel;
    ImageButton sortButton;
    private TextView boundsLabel,paidInLabel,paidOutLabel;
    RadioButton overdueRadio;
    private RadioButton allRadio, positiveRadio, negativeRadio;
    private CardView filterCard;
    private ImageView boundsImage,paidOutImage,paidInImage;
    private CheckBox customerCheck, supplierCheck,allTypesCheck,nonZeroCheck;
    private String orderBy = "";


    private ImageButton refreshButton,filterBtn;
    private ProgressDialog progressDialog;


    /**
     * reload sets this to 0 and the totals response sets it from totals.get(2). The scroll test
     * and the append test both compare list sizes and offsets against it.
     */
    Integer totalCount;

    /**
     * Set true only when a first page is accepted. Set false in applyDateRange and reload.
     */
    public   boolean hasMore ;

    /**
     * Set true when a further page is requested and false when GetCustomerBalanceMore completes.
     * This keeps repeated scroll events from sending overlapping requests.
     */
    private boolean loadingMore;



    public CustomerBalanceA_V2 adapter;
    /**
     * Used both as the row limit of each page request and as the step by which pageOffset
     * advances.
     */
    private final Integer pageSize = PV.maxLengthLimit;

    private RecyclerView balanceRecycler;

    /**
     * Offset sent with the next page request. reload resets it to 0, an accepted first page
     * advances it by pageSize, and each further request advances it again.
     */
    Integer pageOffset=0;



    private void initViews() {

        progressDialog = new ProgressDialog(this);

        exportLabel = findViewById(R.id.exportExcelLabel);
        refreshButton = findViewById(R.id.refreshBtn);
        txtCustomerTotal = findViewById(R.id.CustomerBalanceTextView);
        txtSupplierTotal = findViewById(R.id.SupplierBalanceTextView);
        txtGrandTotal = findViewById(R.id.summPriceView);
        txtAmount = findViewById(R.id.txtAmount);
        filterBtn = findViewById(R.id.btn_filter);

        filterLabel = findViewById(R.id.filterLabel);


        positiveRadio = findViewById(R.id.radioFullPaid);
        overdueRadio = findViewById(R.id.radioOverdue);
        negativeRadio = findViewById(R.id.radioPartial);
        allRadio = findViewById(R.id.allRadio);
        balanceRecycler = findViewById(R.id.customerBalanceRecycleView);
        supplierCheck = findViewById(R.id.checkSupplier);
        customerCheck = findViewById(R.id.checkCustomer);
        allTypesCheck = findViewById(R.id.checkAllTypes);
        nonZeroCheck = findViewById(R.id.checkNonZero);

        boundsImage = findViewById(R.id.bounds);
        boundsLabel = findViewById(R.id.boundsLabel);
        paidOutImage = findViewById(R.id.paidOut);
        paidOutLabel = findViewById(R.id.paidOutLabel);
        paidInImage = findViewById(R.id.paidIn);
        paidInLabel = findViewById(R.id.paidInLabel);
        filterCard = findViewById(R.id.cardView);
        filterCard.setOnClickListener(this);



        boundsImage.setOnClickListener(this);
        boundsLabel.setOnClickListener(this);
        paidOutImage.setOnClickListener(this);
        paidOutLabel.setOnClickListener(this);
        paidInImage.setOnClickListener(this);
        paidInLabel.setOnClickListener(this);

        overdueRadio.setOnClickListener(this);

        allTypesCheck.setOnClickListener(this);
        nonZeroCheck.setOnClickListener(this);

        sortLabel = findViewById(R.id.txtSortLabel);
        sortButton = findViewById(R.id.sortBtn);
        sortLabel.setOnClickListener(this);
        sortButton.setOnClickListener(this);


        allRadio.setChecked(true);

        exportLabel.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        positiveRadio.setOnClickListener(this);
        supplierCheck.setOnClickListener(this);
        customerCheck.setOnClickListener(this);
        negativeRadio.setOnClickListener(this);
        allRadio.setOnClickListener(this);
        filterLabel.setOnClickListener(this);
        customerCheck.setChecked(true);
        supplierCheck.setChecked(true);
        allTypesCheck.setChecked(true);
    }

    /**
     * Result of GetCustomerBalanceTotal: index 0 is the supplier total text, index 1 the customer
     * total text and index 2 the row count as text.
     */
    private List totals;


    private List<LedgerRow > allBalances;
    /**
     * The report gets the customer total (index 1) before the supplier total (index 0), each
     * formatted by PV.formatMoneyParsed, and the title depends on accountScope.
     */
    private ReportData createReport(List<LedgerRow>allBalances) {
        String companyName = accountScope.equals("all") ?
                getString(R.string.all_uints)
                :
                PV.loadItemById(this,currencyCode).name
                ;

        return new ReportData(companyName,  "",
                PV.formatMoneyParsed((String) totals.get(1)),
                PV.formatMoneyParsed((String) totals.get(0)),
                allBalances);
    }
    /** Builds the SQL conditions for the unchecked account types and zero balances. */
    private String buildFilterClause() {
        String filter = "";
        if (!customerCheck.isChecked()) {
            // AccountType._CUS.name() yields "_CUS". With only the customer box unchecked, the
            // clause is " AND ( showin  not like '%_CUS%' ) ".
            filter += " AND ( showin  not like '%"+AccountType._CUS.name()+"%' ) ";
        }
        if (!supplierCheck.isChecked()) {
            filter += " AND ( showin  not like '%"+AccountType._SUP.name()+"%' ) ";
        }
        if (!allTypesCheck.isChecked()) {
            filter += " AND ( showin  not like '%"+AccountType._ALL.name()+"%' ) ";
        }
        if (!nonZeroCheck.isChecked()) {
            // With the box unchecked, rows whose balance, rounded to PV.decimalPlaces, equals 0
            // are excluded. With it checked, zero balances stay in the list.
            filter += String.format(" AND round( B.bellkaid,%s) != 0 " , PV.decimalPlaces );
        }
        return filter;
    }
    private void showSortDialog() {
        // Offers four sort keys, each paired with its Arabic label. The value the dialog returns
        // replaces orderBy unchanged and reloads the list from the totals step.
        SortDialog.newInstance("accountName", "اسم الحساب",
                "abs(bellkaid)", "قيمة الدين",
                "lastCash", "اخر دفعة",
                "maxDebtDate", "موعد التسديد" ,new IFDataChange() {
                    @Override
                    public void GetValueObject(List<Object> Data) {

                    }

                    @Override
                    public void GetValueObject(Object V, String mode) {
                        orderBy = V.toString();
                        reload();

                    }
                }  ).show(getSupportFragmentManager(), null);
    }

    /**
     * Each paid-in or paid-out control is shown according to its own role. The combined bounds
     * entry is hidden only when both roles are denied.
     */
    private void getPerm(){
        paidOutImage.setVisibility(RolePermissions.visibilityFor(RoleNames.KaidOut));
        paidInImage.setVisibility(RolePermissions.visibilityFor(RoleNames.KaidIn));
        paidInLabel.setVisibility(RolePermissions.visibilityFor(RoleNames.KaidIn));
        paidOutLabel.setVisibility(RolePermissions.visibilityFor(RoleNames.KaidOut));

        if(!RolePermissions.findRole(RoleNames.KaidOut).isAllowed() &&
        !RolePermissions.findRole(RoleNames.KaidIn).isAllowed()){
            boundsImage.setVisibility(View.GONE);
            boundsLabel.setVisibility(View.GONE);

        }


    }

    /** Requests the next page when the list is scrolled near its end. */
    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The item count and last visible position are cached in fields on every scroll
                // event before the paging test reads them.
                CustomerBalance.this.itemCount = layoutManager.getItemCount();
                CustomerBalance.this.lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // If pageSize were 50 and lastVisiblePosition 10, lastItem would be 60.
                int lastItem = CustomerBalance.this.lastVisiblePosition + CustomerBalance.this.pageSize;
                // Example: pageSize 50, 50 rows loaded and the last visible row 5 give lastItem
                // 55. Since 50 <= 55, a next page is requested once hasMore is set and no request
                // is pending. The test is true whenever fewer than pageSize rows lie past the last
                // visible row.
                boolean canLoadMore = hasMore && !loadingMore
                                      && balances.size() <= totalCount
                                      && CustomerBalance.this.itemCount <= lastItem
                                      && pageOffset <= totalCount;

                if (canLoadMore) {
                    // loadNextPage reads pageOffset as the offset to send, so the increment must
                    // come after it.
                    loadNextPage();
                    pageOffset = pageOffset + pageSize;
                }
            }
        };
    }

    /** Exports the balances to PDF and Excel when data exists; otherwise shows a warning. */
    private void printBalances(List<LedgerRow> allBalances) {
        try {
            if(allBalances.isEmpty()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                PV.showAlertDialog(getString(R.string.empty_report_warning), 865, CustomerBalance.this);
                return;
            }

            ReportData reportData = createReport(allBalances);

            ReportExporter builder = new ReportExporter(CustomerBalance.this, reportData);
            builder.export();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            exportExcel(allBalances);

            // Stores whatever path and name exportExcel last set, under the keys "excle_filePath"
            // and "excel_fileName".
            TempStore.put( excelFilePath, "excle_filePath");
            TempStore.put( excelFileName, "excel_fileName");

            showPdf(reportData);
        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toasty.error(CustomerBalance.this, e.toString(), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Loads the first page of balances.
     */
    public void loadFirstPage(String dateFromNew,String dateToNew) {



        // The first argument joins dateFrom, balanceFilter and buildFilterClause. It is followed
        // by dateTo, the currency, the search text, the offset, the page size, an empty string and
        // orderBy. The query reads the dateFrom and dateTo fields, not this method's parameters.
        new DbAsyncTask(CustomerBalance.this, null, PV.METHODS.GetCustomerBalance).
                execute(dateFrom+balanceFilter+buildFilterClause(), dateTo,
                        currencyCode,
                        searchText,
                        String.valueOf(pageOffset),
                        String.valueOf(pageSize),
                        "",
                        orderBy
                )
        ;
        // Binds an adapter to the current, empty list so the view is cleared at once. GetComplete
        // replaces it when the page arrives.
        adapter = new CustomerBalanceA_V2(balances, this, this, showDetails);
        balanceRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();


    }


    /**
     * reload also resets hasMore. The new dates reach the query through the fields, because every
     * request reads dateFrom and dateTo from there.
     */
    public void applyDateRange(String from, String to){
        hasMore =false;
        dateFrom =from;
        dateTo =to;
        reload();
    }
    @Override
    public void GetComplete(Object result, PV.METHODS thisMethod) {

        // A result tagged PV.METHODS.None is dropped without any change.
        if (thisMethod == PV.METHODS.None) return;

        if (thisMethod == PV.METHODS.GetCustomerBalanceTotal ) {
            // Example: totals ["120", "-40", "75"] put "120" in the supplier label and "-40" in
            // the customer label and set totalCount to 75, which requests the first page. An empty
            // totals list changes nothing, so the list stays cleared and the labels keep their old
            // text.
            totals = (List) result;
            balanceRecycler.setVisibility(View.VISIBLE);

            if (totals.size() > 0) {
                txtSupplierTotal.setText(PV.formatMoneyParsed((String) totals.get(0)));
                txtCustomerTotal.setText(PV.formatMoneyParsed((String) totals.get(1)));
                totalCount = Integer.valueOf((String) totals.get(2));

                if(totalCount>0) {
                    loadFirstPage(dateFrom, dateTo);

                } else {
                    Toasty.warning(CustomerBalance.this, R.string.empty_report_warning, Toast.LENGTH_SHORT, true).show();
                    pageOffset=0;
                    balances.clear();
                    txtCustomerTotal.setText("0");
                    txtSupplierTotal.setText("0");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }

        } else if (thisMethod == PV.METHODS.GetCustomerBalanceMore) {
            // Cleared before the null check, so a failed page still lets the next scroll event
            // retry.
            loadingMore = false;

            if (result != null) {
                List<LedgerRow > moreItems = (List) result;
                // Rows are added only while the list is no longer than totalCount. Example: 50
                // rows plus a 50-row page insert positions 50 to 99, notified as one range
                // starting at the old size.
                if (balances.size() <= totalCount) {
                    int start = balances.size();
                    balances.addAll(moreItems);
                    adapter.notifyItemRangeInserted(start, moreItems.size());

                }
            }

        }
        else   if (thisMethod == PV.METHODS.GetCustomerBalance   ) {
            try {
             // An empty or invalid result leaves the current list, offset and hasMore untouched.
             // Exceptions in this branch are swallowed.
             if( isValidResponse(result)){
                    balances = (List<LedgerRow >) result;
                    adapter = new CustomerBalanceA_V2(balances, CustomerBalance.this, CustomerBalance.this, showDetails);
                    balanceRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Advances from 0 to pageSize, so the first loadNextPage asks for the second
                    // page.
                    pageOffset=pageOffset+pageSize;
                    hasMore=true;
                }
            } catch (Exception ignored) {
            }
        }
        else   if (thisMethod == PV.METHODS.GetCustomerBalanceAll   ) {
            try {
                if( isValidResponse(result)){
                    // Kept in a field because showPdf reads allBalances from here rather than from
                    // its argument.
                    allBalances = (List<LedgerRow >) result;
                    printBalances(allBalances);
                 }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns true only when the result is a list whose first row has a non-null amount. A null
     * result, a non-list or an empty list all throw inside the try and return false.
     */
    public boolean isValidResponse(Object result){
        {
            try {
                List<LedgerRow > f = (List) result;

                return f.get(0).amount != null;
            }
            catch (Exception ex){
                return  false;
            }
        }
    }

    public void showPdf(ReportData reportData) {
        // The PDF is built from the allBalances field and the saved company settings, and
        // reportData is not read. The marker "bell" is then stored under "pdf_src".
        CompanyInfo companyInfo = new CompanyInfo(this).loadSettings();
        PdfReportBuilder builder = new PdfReportBuilder(this, new pdf.report.DebtReportData(allBalances), companyInfo);
        builder.generate();
        TempStore.put("bell", "pdf_src");
    }


    @Override
    public void onClick(View view) {
        if (view == exportLabel)  {

            // Asks for every row at once: offset 0 with totalCount as the limit, so 75 counted
            // rows give offset 0 and limit 75. The rows reach GetComplete under
            // GetCustomerBalanceAll.
            new DbAsyncTask(CustomerBalance.this, null, PV.METHODS.GetCustomerBalanceAll).
                    execute(dateFrom+balanceFilter+buildFilterClause(), dateTo,
                            currencyCode,
                            searchText,
                            String.valueOf(0),
                            String.valueOf(totalCount),
                            "",
                            orderBy
                    )
            ;


        }
        else if (view.getId()==R.id.sortBtn || view.getId()==R.id.txtSortLabel) {
            showSortDialog();
        }

        else if (view == refreshButton) {
        } else if(view == filterBtn
                || view == filterLabel
                || view == filterCard)
        {
            CustomerBalanceFilterDialog.newInstance(1,"").show(getSupportFragmentManager(), null);
        }
        else if(view == positiveRadio ){
            // Each radio button replaces balanceFilter with one condition and reloads. Positive
            // keeps B.bellkaid > 0, negative keeps B.bellkaid < 0, and "all" clears the condition.
            balanceFilter = " and  B.bellkaid >0";
            reload();
        }
        else if(view == negativeRadio ){
            balanceFilter = " and  B.bellkaid <0";
            reload();
        }
        else if(view == allRadio ){
            balanceFilter = "";
            reload();
        }
        else if(view == overdueRadio){
            // Keeps rows whose maxDebtDate is non-empty and earlier than the SQL DATE() value.
            balanceFilter=" and maxDebtDate < DATE()  and maxDebtDate != '' ";
            reload();
        }else if(view == customerCheck
                || view == supplierCheck
                || view == allTypesCheck
                || view == nonZeroCheck
                   )
        {
            // A reload is enough here, because buildFilterClause reads the checkbox states again
            // for each query.
            reload();


        } else if (view.getId() == R.id.bounds
                || view.getId() == R.id.boundsLabel
                || view.getId() == R.id.paidOut
                || view.getId() == R.id.paidOutLabel
                || view.getId() == R.id.paidIn
                || view.getId() == R.id.paidInLabel
                ) {
            // Within the usage limit, this opens Bounds with a LedgerRow whose account is "0",
            // passed through a ServiceBinder. The kind of entry is stored in TempStore under
            // "BoundType"; tapping paidInLabel, for example, stores PV.BoundType.PaidIn. Outside
            // the limit, the buy prompt opens instead.
            if (PV.canUseWithinLimit()){
                PV.checkDailyPrompt(CustomerBalance.this);
                Intent intent = new Intent(CustomerBalance.this, Bounds.class);
                LedgerRow item = new LedgerRow(CustomerBalance.this);

                item.account = "0";
                Bundle bundle = new Bundle();
                bundle.putBinder("object_value", new ServiceBinder(item));
                if (view.getId() == R.id.bounds || view.getId() == R.id.boundsLabel) {
                    TempStore.put( PV.BoundType.Bounds, "BoundType");
                }
                else if (view.getId() == R.id.paidIn || view.getId() == R.id.paidInLabel) {
                    TempStore.put( PV.BoundType.PaidIn, "BoundType");
                }
                else if (view.getId() == R.id.paidOut || view.getId() == R.id.paidOutLabel) {
                    TempStore.put( PV.BoundType.PaidOut, "BoundType");
                }


                startActivity(intent.putExtras(bundle));



            }
            else{
              PV.showBuyPromptActivity(CustomerBalance.this);
            }


        }

    }
    /**
     * Read by the scroll listener. itemCount and lastVisiblePosition below are refreshed on each
     * scroll event.
     */
    private LinearLayoutManager layoutManager;
    private int itemCount;
    private int lastVisiblePosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.totals_grid_mode);
        // When the trial check fails, onCreate returns before the views are bound, so no listener,
        // load or permission step runs.
        if(!PV.checkTrialAllowed(this) )
            return;

        // On API 26 and above, this installs a VM policy built with no detections enabled. The
        // policy replaces any earlier VM policy for the whole process.
        if (Build.VERSION.SDK_INT >= 26) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        initViews();

        layoutManager = new LinearLayoutManager(this);
        balanceRecycler.setLayoutManager(layoutManager);
        balanceRecycler.addOnScrollListener(createScrollListener());
        // The default sort must be set before the first reload, because every page request sends
        // orderBy.
        orderBy = " order by accountName "  ;
        reload();

        getPerm();


    }
    @Override
    public void onStart() {
        super.onStart();

        // A PV.noValue of 1 or more triggers one reload, and setting it to -1 afterwards keeps
        // later starts from reloading until it is raised again.
        if(PV.noValue>=1) {
            reload();
            PV.noValue=-1;
        }
    }

    private String excelFilePath, excelFileName;
    public void exportExcel(List<LedgerRow > allBalances) {
        try {
        String[] title = {getString(R.string.serial_n),
                getString(R.string.date_n),
                getString(R.string.type),
                getString(R.string.balance),
                getString(R.string.price),
                getString(R.string.amount)
        };

        String[] footer = {
                getString(R.string.totalCredit),
                getString(R.string.totalDebit),
        };

        File sd = new File(startup.externalRoot + "/export/");
        // mkdir creates only the last folder, so startup.externalRoot must already exist.
        if (!sd.exists()) sd.mkdir();

        Random r = new Random();
        // nextInt(8401) returns 0 to 8400, so rc is between 600 and 9000. The number is added to
        // the file name after today's date.
        int rc = r.nextInt(8401) + 600;

        String fileName = getString(R.string.customerBalanceReport) + " "
                + PV.todayDate() + "_" + rc;
        File file = new File(startup.externalRoot + "/export/" + PV.sanitizeFileName(fileName) + ".xls");

        jxl.write.WritableCellFormat cellFormat = new jxl.write.WritableCellFormat();
            cellFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);

        jxl.WorkbookSettings ws = new jxl.WorkbookSettings();
        ws.setLocale(new Locale("ar", "SY"));

        // The workbook is written inside the try and closed in the finally, so it is closed even
        // when adding a cell fails. WriteException and IOException are only logged.
        jxl.write.WritableWorkbook book = jxl.Workbook.createWorkbook(file, ws);
            try {
            jxl.write.WritableSheet sheet = book.createSheet("sheet1", 0);

        // Sheet header
            sheet.addCell(PV.createStyledCell(0, 0, getString(R.string.owner_company_n)));
            sheet.addCell(PV.createLabelCell(1, 0, getString(R.string.customerBalanceReport)));
            sheet.addCell(PV.createStyledCell(0, 1, getString(R.string.date_n)));
            sheet.addCell(PV.createLabelCell(1, 1, PV.todayDate()));

        // Column titles row
            PV.addRowCells(sheet, title, 3);

        // Data rows
        int rowIndex = 4;
            for (int i = 0; i < allBalances.size(); i++) {
            LedgerRow balance = allBalances.get(i);

                sheet.addCell(PV.createLabelCell(0, rowIndex, String.valueOf(i + 1)));
                sheet.addCell(PV.createLabelCell(1, rowIndex, balance.accountName));
                // The amount is parsed after digit conversion, and its sign picks the label.
                // Example: "-250" is written as paidOut with the formatted value of 250.
                double amount = Double.parseDouble(PV.arabicDigitsToLatin(balance.amount));
                sheet.addCell(PV.createLabelCell(2, rowIndex, amount < 0 ? getString(R.string.paidOut) : getString(R.string.paidIn)));
                sheet.addCell(PV.createLabelCell(3, rowIndex, PV.formatAmount(Math.abs(amount))));
                rowIndex++;
            }

            PV.addRowCells(sheet, footer, rowIndex + 1);

            // Column 0 gets the customer total (index 1) and column 1 the supplier total (index
            // 0), each followed by the currency symbol.
            sheet.addCell(PV.createLabelCell(0, rowIndex + 2,
                    PV.formatMoneyParsed((String) totals.get(1)) + " "
                            + PV.loadItemById(this, currencyCode).symbol));
            sheet.addCell(PV.createLabelCell(1, rowIndex + 2,
                    PV.formatMoneyParsed((String) totals.get(0)) + " "
                            + PV.loadItemById(this, currencyCode).symbol));

            PV.autoFitColumnWidths(sheet);

            // The path and name are recorded before write(), and printBalances then copies them
            // into TempStore.
            excelFilePath = file.getPath();
            excelFileName = fileName;
            book.write();
            } finally {
                book.close();
            }

        } catch (WriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            }
        }
    /**
     * Totals are fetched first; the first page is requested from GetComplete only when the count
     * is above 0. hasMore is reset here until that first page is accepted.
     */
    public void reload() {
        {
            // The list is cleared in place, so the current adapter, which holds this same list,
            // shows it empty. totalCount stays 0 until the totals response arrives.
            balances.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            pageOffset=0;
            totalCount  =0;
            hasMore =false;
            new DbAsyncTask(CustomerBalance.this, null, PV.METHODS.GetCustomerBalanceTotal).
                    execute(
                            dateFrom+balanceFilter+buildFilterClause(),
                            dateTo,
                            currencyCode,
                            searchText
                    );


        }

         }

    /**
     * loads next page
     */
    public void loadNextPage() {
        // Requests the page at the current pageOffset. The scroll listener advances the offset
        // after this call, and loadingMore stays true until the page returns.
        if (hasMore == true) {
            loadingMore = true;
            new DbAsyncTask(CustomerBalance.this, null, PV.METHODS.GetCustomerBalanceMore).
                    execute(
                            dateFrom+balanceFilter+buildFilterClause(),
                            dateTo,
                            currencyCode ,
                            searchText,
                            String.valueOf(pageOffset),
                            String.valueOf(pageSize),
                            "",
                            orderBy
                    );


        }

    }

}
