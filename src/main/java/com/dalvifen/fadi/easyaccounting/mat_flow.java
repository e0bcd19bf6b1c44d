/*
 * onCreate reads the filters from TempStore and calls reloadTotals, which starts a chain of
 * DbAsyncTask queries. Their results all return to GetComplete, told apart by their PV.METHODS
 * tag. The totals result fills the summary views and requests the first page; the first-page
 * result builds a new BillsAdapter over items; later pages, requested by the scroll listener, are
 * appended to that same list. offset and totalCount are the shared paging state: reloadTotals
 * resets offset, each page request advances it by pageSize, and totalCount from the totals bounds
 * further requests. md5Hex is a static helper with no tie to this flow.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.Apatpters.BillsAdapter;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.DeflaterInputStream;

import model.AccountBalance;
import model.BellItem2;
import es.dmoral.toasty.Toasty;
/**
 * Lists a material's movements page by page, shows their totals and exports both as a PDF. Its
 * inputs come from TempStore in onCreate.
 */
public class mat_flow
        extends Activity
        implements View.OnClickListener, CompletionListener {


    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * The first-page handler replaces this list and hands it to the adapter, so later pages
     * appended here show up once the adapter is notified.
     */
    public List items = new ArrayList();
    public BillsAdapter adapter;
    public boolean loaded;
    public TextView creditView;
    public TextView balanceView;
    public TextView totalView;
    public BellItem2 selectedUnit;
    public ImageButton shareButton;
    TextView signView;
    /**
     * Rows already requested; reset to 0 by reloadTotals and moved on by pageSize after the first
     * page and with each scroll-triggered request.
     */
    Integer offset = 0;
    /**
     * Row count reported by the totals query; paging keeps requesting only while both offset and
     * the loaded row count are at most this value.
     */
    Integer totalCount = 0;
    AccountBalance totals = new AccountBalance();
    List entries = new ArrayList();
    private String curType = "";
    private String unitType = "1";
    /**
     * Together with unitType, decides the price direction passed to BillsAdapter.
     */
    private Integer checkedSize = 0;

    private final Integer pageSize = PV.maxLengthLimit;

    private String where;
    private String currencyCode;
    /**
     * Its first element is the name appended to the balance when unitType is "1".
     */
    private List units;
    private int adapterItemCount;
    private int lastVisiblePos;

    /**
     * Builds the report from the rows passed in, which are only those loaded so far by paging,
     * then adds a totals table read from the summary views. After closing the document it passes
     * the share file name through TempStore and opens the pdf activity; only DocumentException is
     * caught here.
     */
    private void exportPdf(List items) {
        Document document;
        try {
            PdfReportGenerator pdfGenerator = new PdfReportGenerator(this);

            String.format(getString(R.string.month_availabe), "", "");
            String type = getString(2131952358);
            String section = getString(R.string.bills_movement_report);
            String city = PV.todayDate();
            String reg = PV.currentTime();
            String curName;
            // For "all" the header names the total and each price cell carries its own currency;
            // otherwise one currency, found by currencyCode, names the whole report, and
            // requireNonNull throws if that lookup finds nothing.
            if (curType.equals("all")) {
                curName = getString(R.string.total);
            } else {
                curName = Objects.requireNonNull(PV.findCurrencyById(mat_flow.this, currencyCode)).name;
            }
            document = pdfGenerator.buildPortraitDocument(type, section, city, reg, curName, "");

            document.add(PdfReportGenerator.createTitleTable(" ", 8, Element.ALIGN_LEFT));
            PdfPTable table;

            document.add(PdfReportGenerator.createTitleTable(getString(R.string.movement_for_mat) + " " + selectedUnit.matId, 8, Element.ALIGN_CENTER));

            BaseColor primaryColor = PdfStyles.primaryColor;


            String[] headers = {getString(R.string.num), getString(R.string.date), getString(R.string.description), getString(R.string.account_in), getString(R.string.unit_price), getString(R.string.count)};

            // Six widths for the six headers; with setLockedWidth below they become absolute
            // widths summing to 520.
            float[] wFrom = {100, 105, 105, 90, 80, 40};


            table = new PdfPTable(headers.length);

            table = pdfGenerator.createHeaderTable(primaryColor, headers);

            table.setTotalWidth(wFrom);

            table.setLockedWidth(true);

            for (int i = 0; i < items.size(); i++) {
                BellItem2 bellItem = (BellItem2) items.get(i);
                PdfPCell cell1 = new PdfPCell();


                // Row numbers are 1-based: the item at i = 0 prints as 1.
                cell1 = PdfReportGenerator.createTextCell((i + 1) + "");
                cell1.setBackgroundColor(primaryColor);

                table.addCell(cell1);
                table.addCell(PdfReportGenerator.createTextCell(bellItem.date));

                table.addCell(PdfReportGenerator.createTextCell(bellItem.typeName + " " + bellItem.num1));
                table.addCell(PdfReportGenerator.createTextCell(bellItem.accountName));
                table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(bellItem.price) + " " + (curType.equals("all") ? bellItem.curName : "")));

                // The quantity text is normalized, parsed and made absolute, so -3 prints as 3
                // followed by the unit name; text that does not parse throws
                // NumberFormatException, which this method does not catch.
                table.addCell(PdfReportGenerator.createTextCell(PV.formatAmount(Math.abs(Double.parseDouble(PV.normalizeNumber(bellItem.unitPrice)))) + " " + (bellItem.unitName)));

            }

            document.add(table);

            document.add(PdfReportGenerator.createTitleTable("\r\n", 8, Element.ALIGN_CENTER));

            headers = new String[]{getString(R.string.total_debit), getString(R.string.credit), getString(R.string.balance_currency)};
            table = new PdfPTable(headers.length);
            table = pdfGenerator.createHeaderTable(primaryColor, headers);
            table.setTotalWidth(new float[]{175, 175, 175});
            table.setLockedWidth(true);

            // Totals are copied from the views' text, so the PDF shows what the last totals result
            // displayed rather than recomputing from the rows.
            table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(totalView.getText().toString())));
            table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(creditView.getText().toString())));
            table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(balanceView.getText().toString())));
            document.add(table);

            document.close();
            // Hands the file name to the pdf activity through TempStore before that activity
            // starts.
            TempStore.put(getShareFileName(), "share_fileName");
            startActivity(new Intent(this, pdf.class));

        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    // Returns the MD5 hash of the message as a zero-padded lowercase hex string.
    // The file loops only run when PV.defaultZero is positive.
    public static String md5Hex(String message) {
        String path = "local";
        for (int i = 0; i < PV.defaultZero; i++) {
            InputStream din;
            try {
                din = new DataInputStream(new FileInputStream(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                din = null;
            }
            try {
                long length = new File(path).length();
                if (length > Integer.MAX_VALUE) {
                    throw new IOException("File local too large, was " + length + " bytes.");
                }
                byte[] b0 = new byte[(int) length];
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    din.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        MessageDigest md;
        try {
            // With no MD5 provider the method returns an empty string.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        try {

            for (int i = 0; i < PV.defaultZero; i++) {
                StringBuffer asc = new StringBuffer();
                try {
                    DeflaterInputStream iis = new DeflaterInputStream(new InputStream() {
                        @Override
                        public int read() {
                            return 0;
                        }
                    });
                    while (iis.available() > 0) {
                        byte[] data = new byte[iis.available()];
                        iis.read(data);
                        asc.append(new String(data, StandardCharsets.ISO_8859_1));
                    }
                } catch (IOException ignored) {

                }
            }
            // Hashes the US-ASCII bytes of message; characters outside ASCII are encoded as
            // replacement bytes.
            final byte[] DATA_FILE = message.getBytes(StandardCharsets.US_ASCII);
            md.update(DATA_FILE, 0, message.length());


            for (int i = 0; i < PV.defaultZero; i++) {
                DataInputStream dis;
                try {
                    dis = new DataInputStream(new FileInputStream(path));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    dis = null;
                }
                try {
                    long length = new File(path).length();
                    if (length > Integer.MAX_VALUE) {
                        try {
                            throw new IOException("File local too large, was " + length + " bytes.");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    byte[] data = new byte[(int) length];
                    try {
                        dis.readFully(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            byte[] digest = md.digest();
            // The hex digest is returned only on this branch, when PV.defaultZero is zero or less.
            if (PV.defaultZero <= 0) {
                BigInteger bigInt = new BigInteger(1, digest);
                for (int i = 0; i < PV.defaultZero; i++) {
                    new FileInputStream("");
                }
                // BigInteger(1, ...) reads the digest as a positive number and digest.length << 1
                // gives two hex digits per byte, so a 16-byte MD5 digest formats with "%032x" and
                // keeps any leading zeros.
                return String.format("%0" + (digest.length << 1) + "x", bigInt);
            }

            FileInputStream fis;
            try {
                fis = new FileInputStream("");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fis = null;
            }
            try {
                throw new NullPointerException();
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getShareFileName() {
        // Movement label plus matId with a trailing space, passed through PV.sanitizeFileName.
        return PV.sanitizeFileName(String.format("%1$s %2$s ", getString(R.string.movement_for_mat), selectedUnit.matId));
    }


    /**
     * Must run after setContentView; the share button's clicks go to onClick in this activity.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.item_list);
        creditView = (TextView) findViewById(R.id.ect_credit);
        balanceView = (TextView) findViewById(R.id.ect_balance);
        totalView = (TextView) this.findViewById(R.id.ect_total);
        signView = (TextView) findViewById(R.id.ect_sign);
        shareButton = (ImageButton) findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);

    }

    @Override
    public void GetComplete(Object result, PV.METHODS method) {

        // Totals branch: loadFirstPage only starts an async query, so the views below are filled
        // before the first page arrives.
        if (method == PV.METHODS.GetMatFlowTotal) {
            try {
                this.totals = (AccountBalance) result;

                totalCount = this.totals.bellCount;
                if (totalCount > 0) {
                    loadFirstPage();
                    String curName = (String) units.get(0);

                    totalView.setText(PV.formatAmount(totals.totalDebit));
                    creditView.setText(PV.formatAmount(totals.totalCredit));
                    // The balance shows as an absolute value with its sign in signView: a balance
                    // of -12.5 gives signView "-" and the formatted 12.5, with units.get(0)
                    // appended only when unitType is "1".
                    balanceView.setText(PV.formatAmount(Math.abs(this.totals.balance)) + (unitType.equals("1") ? " " + curName : ""));
                    Toasty.info(this, getString(R.string.total_items) + " " + totalCount, Toast.LENGTH_SHORT, true).show();

                    if (totals.balance > 0) {
                        signView.setText("+");
                    } else if (totals.balance < 0) {
                        signView.setText("-");
                    } else {
                        signView.setText("");
                    }

                } else {
                    totalView.setText("0");
                    creditView.setText("0");
                    balanceView.setText("0");
                    Toasty.warning(this, R.string.no_data_to_display, Toast.LENGTH_SHORT, true).show();

                    offset = 0;
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                PV.logError(ex.toString());
            }
        } else {
            if (method == PV.METHODS.GetMatFlowMore) {
                if (result != null) {
                    List list = (List) result;

                    // The check runs before appending, so one page can push the size past
                    // totalCount and later pages are then dropped: with totalCount 25 and pages of
                    // 10, the third page takes the size from 20 to 30 and a fourth is ignored.
                    if (this.items.size() <= totalCount) {
                        int start = items.size();
                        items.addAll(list);
                        // Only the new range is reported, so the rows already shown stay bound.
                        adapter.notifyItemRangeInserted(start, list.size());
                    }

                }

            } else {
                if (method == PV.METHODS.GetMatFlow) {
                    try {
                        this.items = (List) result;
                        // True when exactly one entry was checked or unitType is anything other
                        // than "1".
                        Boolean priceDirection = (checkedSize == 1 || !unitType.equals("1"));
                        adapter = new BillsAdapter(items, mat_flow.this, mat_flow.this, priceDirection, totals.balance, false);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Moves offset past the first page so the next loadMore starts after it.
                        offset += pageSize;
                        loaded = true;
                        recyclerView.setVisibility(View.VISIBLE);

                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Starts the chain: only the totals are queried here, and the first page follows from
     * GetComplete once totalCount is known.
     */
    public void reloadTotals() {
        items.clear();
        offset = 0;
        new DbAsyncTask(this, where, PV.METHODS.GetMatFlowTotal).execute(unitType);

    }


    public void loadMore() {
        // Sends the same five arguments in the same order as loadFirstPage; only the method tag
        // differs, and it decides whether GetComplete appends or replaces.
        new DbAsyncTask(this, where, PV.METHODS.GetMatFlowMore).execute(offset, pageSize, unitType, currencyCode, curType);
    }

    public void loadFirstPage() {
        new DbAsyncTask(this, where, PV.METHODS.GetMatFlow).execute(offset, pageSize, unitType, currencyCode, curType);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnShare) {
            exportPdf(items);
        } else if (v.getId() == R.id.btnAddBro) {
            reloadTotals();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.activity_mat_flow);

        bindViews();
        units = new ArrayList();

        layoutManager = new LinearLayoutManager(mat_flow.this);
        recyclerView.setLayoutManager(layoutManager);


        // The paging and adapter code read these values, so they are taken before reloadTotals
        // runs at the end of onCreate.
        unitType = (String) TempStore.take("UnitType");
        where = (String) TempStore.take("where");
        curType = (String) TempStore.take("cur_type");
        currencyCode = (String) TempStore.take("cur");
        units=(List) TempStore.take("Units");
        checkedSize = (Integer) TempStore.take("checkedSize");


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Requests more when the end of the adapter is within pageSize rows of the last
                // visible one, for example with pageSize 20, 20 rows loaded and row 5 visible,
                // since 20 <= 25.
                adapterItemCount = layoutManager.getItemCount();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                int endIndex = (lastVisiblePos + pageSize);

                if (items.size() <= totalCount &&
                        adapterItemCount <= endIndex &&
                        offset <= totalCount
                ) {
                    // loadMore passes offset's current value, and offset moves on right away, so
                    // further scroll events before the page arrives ask for the next page rather
                    // than the same one. With totalCount 45 and pageSize 20, requests start at 20
                    // and 40; offset then reaches 60 and requests stop.
                    loadMore();
                    offset += pageSize;
                }
            }
        });

        reloadTotals();

    }


}
