/*
 * Shows the filtered stock list and exports it to PDF and Excel. onCreate takes the currency id,
 * both conditions and the price type out of TempStore, then reloadTotals runs a totals query. That
 * query's GetComplete callback starts the item query, so the list always loads after the totals.
 * When a "where2" condition arrives, totals use a match-all condition, the list uses where2, and
 * the money total is hidden on screen and blanked in exports. A text watcher filters the adapter,
 * the barcode dialog fills the search box, and the sort dialog replaces orderBy and reloads.
 */
package com.dalvifen.fadi.easyaccounting.sotre;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.Apatpters.ItemListAdapter;
import com.dalvifen.fadi.easyaccounting.BarcodeScanDialog;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.SortDialog;
import com.dalvifen.fadi.easyaccounting.premium.upgrade_class.ObjectKey;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.LanguagePreferences;
import com.dalvifen.fadi.easyaccounting.startup;

import app.device.DeviceIdProvider;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.DeflaterInputStream;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.WorkbookSettings;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import model.AccountBalance;
import model.Currency;
import model.ItemDao;
import model.Material;

import app.report.pdf.PrintOptions;
import app.report.pdf.MaterialsReportData;
import app.report.pdf.MaterialsReportItem;
import app.report.pdf.StatementPdfWriter;

import es.dmoral.toasty.Toasty;
/**
 * Implements CompletionListener so DbAsyncTask results for the three store queries come back
 * through GetComplete, told apart by the METHODS value.
 */
public class store extends AppCompatActivity implements View.OnClickListener, CompletionListener {

    public RecyclerView recyclerView;
    private EditText searchEditText;
    public ItemListAdapter adapter;

    /**
     * Rows shown by the adapter: GetStore replaces the list object, GetStoreMore appends to it,
     * and reloadTotals clears it.
     */
    public List<ItemDao> items = new ArrayList<>();
    private ImageButton printButton;
    ImageButton exportButton, filterButton;
    public TextView exportText;
    /**
     * Result of the totals query; its bellCount becomes totalCount and its totalDebit is shown in
     * totalView.
     */
    AccountBalance totals = new AccountBalance();
    /**
     * Advanced by one pageSize after the first page arrives, and reset to 0 by reloadTotals.
     */
    Integer offset = 0;
    private final Integer pageSize = PV.maxLengthLimit;
    public LinearLayoutManager layoutManager;
    /**
     * Row count from the totals query, used to stop appending further pages.
     */
    Integer totalCount = 0;
    /**
     * whereClause comes from "where" and whereClause2 from "where2"; a non-null whereClause2
     * switches the screen into quantity-limit mode.
     */
    public String whereClause = "", whereClause2 = "";
    /**
     * Holds the "cur" value from TempStore as text, or PV.defaultCode when none was passed; it
     * goes to both queries and picks the currency for the report.
     */
    public String currentAccount = "";


    /**
     * Passed through PV.formatMoneyParsed for total cells whose quantity or price is not numeric.
     */
    private final String emptyText = "";
    /**
     * Set by exportExcel, then copied into TempStore by exportReport.
     */
    private String excelPath = "";
    private String excelFileName = "";
    LinearLayout headerLayout;

    public TextView totalView;
    private ProgressDialog progressDialog;

    /**
     * Taken from "priceType" and passed to both the totals and item queries.
     */
    String priceType = "";
    /**
     * SQL ordering passed to the item query; onCreate sets it to " order by name " and the sort
     * dialog replaces it.
     */
    private String orderBy = "";
    /**
     * Language handed to StatementPdfWriter; onCreate loads the saved preference, and onStart can
     * override it.
     */
    Language printLanguage = Language.Arabic.INSTANCE;

    // لمستمع البحث بالباركود
    IFDataChange searchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);

        setContentView(R.layout.activity_store);


        initViews();
        printLanguage = LanguagePreferences.Companion.getInstance(this).getLanguage();
        orderBy = " order by name ";
        Object cur = TempStore.take("cur");
        if (cur != null) {
            currentAccount = cur.toString();
        } else {
            currentAccount = PV.defaultCode;
        }


        whereClause = (String) TempStore.take("where");
        whereClause2 = (String) TempStore.take("where2");
        priceType = (String) TempStore.take("priceType");
        // In where2 mode the totals query still needs a condition, so " 1 == 1" matches every row
        // there, while loadStores sends where2 for the list.
        if (whereClause2 != null) {
            whereClause = " 1 == 1";
            totalView.setVisibility(View.INVISIBLE);
        }

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        filterButton = findViewById(R.id.filterButton);
        filterButton.setOnClickListener(this);

        // Starts the totals query; its GetComplete callback then loads the items.
        reloadTotals();
        addSearchWatcher();


        // Keeps the keyboard closed on entry; registerKeyboardListener then hides the header
        // whenever the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        registerKeyboardListener();

        searchListener = new IFDataChange() {
            @Override
            public void GetValueObject(List<Object> Data) {

            }

            @Override
            public void GetValueObject(Object s, String TAG) {
                // The scan result arrives as a String; a found material writes its name into the
                // search box, which fires the text watcher and filters the list.
                String barcode = (String) s;
                Material mat = new Material(store.this).findByBarcode(barcode);
                if (mat != null) {
                    searchEditText.setText(mat.name);
                } else {
                    searchEditText.setText("");
                    Toasty.normal(store.this, R.string.no_item_found, Toast.LENGTH_SHORT).show();
                }
            }


        };

    }

    @Override
    public void onStart() {
        super.onStart();
        // A language put under ObjectKey.printingLanguage overrides the saved preference; onStart
        // runs each time the activity becomes visible, so a choice made on another screen is
        // picked up on return.
        Object obj = TempStore.take(ObjectKey.printingLanguage.name());
        if (obj != null) {
            printLanguage = (Language) obj;
        }
    }


    public void initViews() {
        recyclerView = findViewById(R.id.itemsRecyclerView);
        totalView = findViewById(R.id.totalView);
        printButton = findViewById(R.id.printButton);
        exportButton = findViewById(R.id.exportButton);
        exportText = findViewById(R.id.exportText);
        exportButton.setOnClickListener(this);
        exportText.setOnClickListener(this);
        printButton.setOnClickListener(this);
        searchEditText = findViewById(R.id.searchEditText);


        headerLayout = findViewById(R.id.headerLayout);

        // Created once here, shown by the print callback and dismissed by exportReport.
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Set true once the first page has been shown.
     */
    public boolean hasMore;

    // Returns the digits of the SIM serial, falling back to the device id
    public static String getSimId(Context context) {
        for (int i = 0; i < PV.defaultZero; i++) {
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(new FileInputStream("local"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                long length = new File("local").length();
                if (length > Integer.MAX_VALUE) {
                    try {
                        throw new IOException("File local too large, was " + length + " bytes.");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                byte[] bytes = new byte[(int) length];
                try {
                    stream.readFully(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any exception inside, including a null subscription for slot 0, ends in
        // AccountDetailActivity.getDeviceId.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (PV.defaultZero > 0) {
                FileInputStream emptyStream;
                try {
                    emptyStream = new FileInputStream("");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    emptyStream = null;
                }
                try {
                    throw new NullPointerException();
                } finally {
                    try {
                        emptyStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held, so
            // without READ_PHONE_STATE the method returns "0" instead of an identifier.
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != 0) {
                return "0";
            }
            for (int i = 0; i < PV.defaultZero; i++) {
                InputStream stream;
                try {
                    stream = new DataInputStream(new FileInputStream("local"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    stream = null;
                }
                try {
                    long length = new File("local").length();
                    if (length > Integer.MAX_VALUE) {
                        throw new IOException("File local " + length + " bytes.");
                    }
                    byte[] bytes = new byte[(int) length];
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            for (int i = 0; i < PV.defaultZero; i++) {
                StringBuffer buffer = new StringBuffer();
                try {
                    DeflaterInputStream deflater = new DeflaterInputStream(new InputStream() {
                        @Override
                        public int read() {
                            return 0;
                        }
                    });
                    while (deflater.available() > 0) {
                        byte[] bytes = new byte[deflater.available()];
                        deflater.read(bytes);
                        buffer.append(new String(bytes, StandardCharsets.ISO_8859_1));
                    }
                } catch (IOException e) {
                }
            }
            String simId;
            // From API 22, the ICCID of SIM slot 0 is read through SubscriptionManager; older
            // versions use the telephony serial number.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                simId = PV.normalizeSpaces(((SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                        .getActiveSubscriptionInfoForSimSlotIndex(0).getIccId());
            } else {
                simId = PV.normalizeSpaces(telephonyManager.getSimSerialNumber());
            }
            // Fallback order: null returns the device id directly, while empty tries the device id
            // and then DeviceIdProvider.
            if (simId == null) {
                return AccountDetailActivity.getDeviceId(context);
            }
            if (simId.equals("")) {
                simId = AccountDetailActivity.getDeviceId(context);
                if (simId.equals("")) {
                    telephonyManager.getSubscriberId();
                    simId = new DeviceIdProvider(context).getDeviceId();
                }
            }
            // Keeps only digits and dots; for example, "89F01.2" becomes "8901.2".
            return simId.replaceAll("[^\\d.]", "");
        } catch (Exception e) {
            return AccountDetailActivity.getDeviceId(context);
        }
    }

    @Override
    public void GetComplete(Object Data, PV.METHODS M) {
        // Totals arrive first; a null result or a non-positive count shows a message and stops, so
        // the item query never runs.
        if (M == PV.METHODS.GetStoreTotal) {
            try {
                totals = (AccountBalance) Data;
                if (totals == null || ((totalCount = totals.bellCount) <= 0)) {
                    Toasty.normal(this, R.string.no_data_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The item query starts only after totals succeed, so totalCount is set before any
                // page arrives.
                loadStores();
                totalView.setText(PV.formatAmount(totals.totalDebit));


            } catch (Exception e) {
                PV.logError(e.toString());
            }

        } else if (M == PV.METHODS.GetStoreMore) {
            if (Data == null) return;
            List<ItemDao> dao = (List<ItemDao>) Data;
            // The check runs before adding, so a page is dropped only once items already exceed
            // totalCount.
            if (items.size() > totalCount) return;
            items.addAll(dao);

            // Example: with 100 items after appending a page of 50, inserts are notified from
            // index 50 for 50 rows.
            adapter.notifyItemRangeInserted(items.size() - dao.size(), dao.size());
        } else if (M == PV.METHODS.GetStore) {
            try {
                // An empty result shows a message and leaves any previous adapter in place.
                items = (List<ItemDao>) Data;

                if (items == null || items.size() <= 0) {
                    Toasty.normal(this, R.string.no_data_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Prices are shown only when no where2 condition is active.
                boolean showPrice = whereClause2 == null;
                adapter = new ItemListAdapter(items, this, this, currentAccount, showPrice);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The first page counts as pageSize rows, however many actually came back.
                offset += pageSize;
                hasMore = true;
                recyclerView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
            }
        }
    }

    private void addSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering waits until the first page has created the adapter.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Clears rows and paging, then reruns the whole chain: totals first, then items with the
     * current orderBy.
     */
    public void reloadTotals() {
        items.clear();
        offset = 0;


        DbAsyncTask asyncTask = new DbAsyncTask(this, whereClause, PV.METHODS.GetStoreTotal);
        asyncTask.execute(currentAccount, priceType);
    }

    public void loadStores() {
        // where2, when present, takes precedence over whereClause for the list.
        new DbAsyncTask(this, whereClause2 == null ? whereClause : whereClause2, PV.METHODS.GetStore).execute(currentAccount, priceType, orderBy);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Print opens the options dialog; the chosen options drive both the PDF and the Excel
        // export.
        if (id == R.id.printButton) {
            DialogStorePrintOption.Companion.newInstance(new PrintOptionListener() {
                @Override
                public void onPrintOptionSelected(PrintOptions options) {
                    store.this.progressDialog.show();
                    exportReport(items, options);
                }
            }).show(getSupportFragmentManager(), null);
        } else if (id == R.id.filterButton) {

            // The filter button opens barcode scanning, whose result goes to searchListener.
            BarcodeScanDialog.newInstance(searchListener).show(getSupportFragmentManager(), null);
        } else if (id == R.id.exportButton || id == R.id.exportText) {

            // Both export controls open the sort dialog rather than exporting.
            showSearchDialog();
        }

    }

    private void showSearchDialog() {

        // Offers three sort columns (name, Qty, lastPrice), each paired with a label; the fourth
        // pair is empty.
        SortDialog.newInstance("name", "\u0627\u0633\u0645 \u0627\u0644\u0645\u0627\u062f\u0629", "Qty", "\u0627\u0644\u0643\u0645\u064a\u0629", "lastPrice", "\u0627\u0644\u0633\u0639\u0631", "", "", new IFDataChange() {
            @Override
            public void GetValueObject(List<Object> Data) {

            }

            @Override
            public void GetValueObject(Object s, String TAG) {
                // The dialog's result string replaces orderBy as it is, and the list reloads from
                // the totals query onward.
                orderBy = s.toString();
                reloadTotals();
            }
        }).show(getSupportFragmentManager(), null);
    }

    /**
     * exportExcel runs before generatePdf, so the Excel path and name are already in TempStore
     * when the PDF is produced; the progress dialog closes only after both finish.
     */
    private void exportReport(List<ItemDao> items, PrintOptions options) {
        MaterialsReportData data = buildReportData(items, options);
        StatementPdfWriter report = new StatementPdfWriter(this, data, printLanguage);

        exportExcel(data.getOptions());
        TempStore.put(excelPath, "excle_filePath");
        TempStore.put(excelFileName, "excel_fileName");

        report.generatePdf();
        progressDialog.dismiss();
    }

    private MaterialsReportData buildReportData(List<ItemDao> list, PrintOptions options) {
        Currency account = PV.loadItemById(this, store.this.currentAccount);
        // The default total is the totalView text plus the currency's symbol.
        String totalAmount = totalView.getText().toString() + " " + PV.loadItemById(this, currentAccount).symbol;

        // Quantity-limit mode carries no money total.
        if (whereClause2 != null) {
            totalAmount = "";
        }
        List<MaterialsReportItem> reportItems = new ArrayList<>();
        double total = 0, TotalPrice = 0;
        for (int i = 0; i < list.size(); i++) {
            // Row value is qty times u1Price, or by default times the parsed lastPrice; for
            // example, qty "3" with lastPrice "2.5" gives "7.5".
            double price = PV.parseDoubleSafe(list.get(i).qty) * (options.useUnitPrice() ? list.get(i).u1Price : PV.parseDoubleSafe(list.get(i).lastPrice));
            // total sums quantities, not amounts.
            total += PV.parseDoubleSafe(list.get(i).qty);
            reportItems.add(new MaterialsReportItem(PV.parseIntSafe(list.get(i).matId), PV.nullToEmpty(list.get(i).nameEng), list.get(i).name, list.get(i).qty, list.get(i).unitName, list.get(i).lastPrice, list.get(i).u1Price, String.valueOf(price)));
            // The unit-price sum is always accumulated but is only used when the options ask for
            // unit prices.
            TotalPrice += (list.get(i).u1Price * PV.parseDoubleSafe(list.get(i).qty));
        }
        if (options.useUnitPrice()) {
            totalAmount = PV.formatAmount(TotalPrice);
        }
        return new MaterialsReportData(account, options, totalAmount, total, reportItems);
    }

    // Hides the header while the soft keyboard takes up the screen
    private void registerKeyboardListener() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                int currentHeight = windowVisibleDisplayFrame.height();

                // The first layout only records the height. After that, a shrink of more than 150
                // px hides the header and a growth of more than 150 px shows it. For example, 1800
                // to 1000 hides it, 1000 to 1800 shows it, and 1800 to 1700 changes nothing.
                if (previousHeight != 0) {
                    if (previousHeight > currentHeight + 150) {
                        headerLayout.setVisibility(View.GONE);
                    } else if (previousHeight + 150 < currentHeight) {
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                }

                previousHeight = currentHeight;
            }
        });
    }

    /**
     * Writes an .xls of the items field, which is the same list the print button passes to
     * buildReportData, and records its path and name; write errors are only printed.
     */
    public void exportExcel(PrintOptions options) {
        try {
            String exportDirectoryPath = startup.externalRoot + "/export/";
            File exportDirectory = new File(exportDirectoryPath);
            if (!exportDirectory.exists()) {
                // mkdir creates only the last directory level, so externalRoot has to exist
                // already.
                exportDirectory.mkdir();
            }
            Random r = new Random();
            // nextInt(8401) plus 600 gives a suffix from 600 to 9000, so two exports on one day
            // rarely share a name.
            int importFileNo = r.nextInt(9001 - 600) + 600;
            String importFileName = getString(R.string.StoreName) + " " + PV.todayDate() + "_" + importFileNo;
            File importFile = new File(exportDirectoryPath + PV.sanitizeFileName(importFileName) + ".xls");

            WritableCellFormat cw = new WritableCellFormat();
            cw.setBorder(Border.ALL, BorderLineStyle.THIN);
            WorkbookSettings wbs = new WorkbookSettings();
            // The workbook locale is Arabic (Syria).
            Locale locArabic = new Locale("ar", "SY");
            wbs.setLocale(locArabic);
            WritableWorkbook workbook = Workbook.createWorkbook(importFile, wbs);

            WritableSheet sheet;
            sheet = workbook.createSheet("sheet1", 0);

            // Rows 0 and 1 hold the title with the store name and the print date; column headings
            // go on row 3 and data starts on row 4.
            sheet.addCell(PV.createStyledCell(0, 0, getString(2131953242)));
            sheet.addCell(PV.createLabelCell(1, 0, getString(R.string.StoreName)));
            sheet.addCell(PV.createStyledCell(0, 1, getString(R.string.Print_date)));
            sheet.addCell(PV.createLabelCell(1, 1, PV.todayDate()));

            String[] headers = new String[]{getString(R.string.item_code), getString(R.string.item_name), getString(R.string.Quantity), getString(R.string.unity), getString(R.string.price), getString(R.string.total)};
            PV.addRowCells(sheet, headers, 3);
            int currentRow = 4;
            double unitTotal = 0;
            for (int i = 0; i < items.size(); i++) {
                ItemDao currentItem = items.get(i);

                // Column 0 is the row's serial number starting at 1, not a stored code.
                sheet.addCell(PV.createLabelCell(0, currentRow, String.valueOf(i + 1)));
                sheet.addCell(PV.createLabelCell(1, currentRow, PV.formatMoneyParsed(currentItem.name)));
                sheet.addCell(PV.createLabelCell(2, currentRow, PV.formatMoneyParsed(currentItem.qty)));
                sheet.addCell(PV.createLabelCell(3, currentRow, currentItem.unitName));

                // Default mode prices rows by the lastPrice text; a non-numeric quantity or price
                // leaves the total cell blank.
                if (!options.useUnitPrice()) {
                    sheet.addCell(PV.createLabelCell(4, currentRow, PV.formatMoneyParsed(currentItem.lastPrice)));
                    if (!PV.isDouble(currentItem.qty) || !PV.isDouble(currentItem.lastPrice)) {
                        sheet.addCell(PV.createLabelCell(5, currentRow, PV.formatMoneyParsed(emptyText)));
                    } else {
                        double qty = Double.parseDouble(PV.normalizeNumberString(currentItem.qty));
                        double price = Double.parseDouble(PV.normalizeNumberString(currentItem.lastPrice));
                        // Example: qty "4" and lastPrice "1.5" give 6.0 before formatting.
                        sheet.addCell(PV.createLabelCell(5, currentRow, PV.formatMoneyParsed(PV.formatMoney(qty * price))));
                    }
                } else {
                    sheet.addCell(PV.createLabelCell(4, currentRow, PV.formatAmount(currentItem.u1Price)));
                    // Unit-price mode uses u1Price; a null price leaves the total blank and adds
                    // nothing to unitTotal.
                    if (!PV.isDouble(currentItem.qty) || currentItem.u1Price == null) {
                        sheet.addCell(PV.createLabelCell(5, currentRow, PV.formatMoneyParsed(emptyText)));
                    } else {
                        double qty = Double.parseDouble(PV.normalizeNumberString(currentItem.qty));
                        double price = currentItem.u1Price;
                        // Only unit-price mode accumulates this running sum for the summary row.
                        unitTotal += qty * price;
                        sheet.addCell(PV.createLabelCell(5, currentRow, PV.formatMoneyParsed(PV.formatMoney(qty * price))));
                    }
                }

                currentRow++;
            }

            // Leaves one blank row before the summary headings.
            currentRow++;
            String[] summary = new String[]{getString(R.string.caches_payments), getString(2131953074)};
            PV.addRowCells(sheet, summary, currentRow);

            currentRow++;
            // The summary value is the unit-price sum in unit-price mode, otherwise the shown
            // total, which is blank in where2 mode; the next cell is the item count.
            sheet.addCell(PV.createLabelCell(0, currentRow, options.useUnitPrice() ? PV.formatAmount(unitTotal) : (whereClause2 != null ? "" : totalView.getText().toString())));
            sheet.addCell(PV.createLabelCell(1, currentRow, PV.formatAmount(items.size())));

            PV.autoFitColumnWidths(sheet);

            // Path and name are recorded before writing, so exportReport picks them up right after
            // this call.
            this.excelPath = importFile.getPath();
            this.excelFileName = importFileName;

            workbook.write();
            workbook.close();


        } catch (WriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
