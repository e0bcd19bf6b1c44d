/*
 * Shows one account's ledger entries in a paged list with debit, credit and balance totals, and
 * turns the full entry list into a printable PDF statement. onCreate reads the account, currency,
 * currency type, cash flag and where-filter from TempStore, then reload starts a GetBalance query.
 * Database work goes through DbAsyncTask, and every result comes back to GetComplete, which
 * branches on the PV.METHODS value. The balance result sets totalCount and triggers the first
 * page, scrolling appends further pages, and the print button fetches every row for printReport.
 * items, offset, totalCount and balance are shared across these steps, so a GetBalance result must
 * arrive before any page or report is built.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.Apatpters.EntryAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.OnBellSelected;
import com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.DeflaterInputStream;

import model.Account;
import model.AccountBalance;
import model.LedgerRow;
import es.dmoral.toasty.Toasty;
/**
 * Acts as its own click listener for the refresh and print buttons, and as the CompletionListener
 * that every DbAsyncTask started here reports back to.
 */
public class tools2 extends AppCompatActivity implements View.OnClickListener, CompletionListener{

    public RecyclerView recyclerView;
    
    public TextView totalText;
    public TextView creditText;
    public TextView balanceText;
    public ImageButton refreshButton;
    public LinearLayoutManager layoutManager;
    public EntryAdapter adapter;
    /**
     * Row list shared with the adapter; page results are appended to it, and the first-page result
     * replaces it.
     */
    public List items = new ArrayList();
    public String cur;
    public String curType="";
    /**
     * Scratch values the scroll listener refreshes on each scroll event.
     */
    private int lastVisible ;
    private int totalItemCount ;
    /**
     * Number of rows asked for per page request; also the step by which offset advances.
     */
    private final Integer pageSize = PV.maxLengthLimit;
    /**
     * Row index where the next page request starts; reset to 0 by reload.
     */
    Integer offset=0;
    /**
     * Number of entries reported by the last balance query (balance.bellCount); it caps paging and
     * sets the print range.
     */
    Integer totalCount = 0;
    private ProgressDialog progressDialog;
    private  Account account;
    /**
     * Set to true once the first page has been shown.
     */
    public boolean loaded;
    ImageButton searchButton;
    ImageButton printButton;
    /**
     * Totals from the last GetBalance result, read by the header texts and by the PDF summary
     * table.
     */
    private AccountBalance balance;
    ImageButton filterButton;
    TextView signText;
    /**
     * SQL where-fragment taken from TempStore in onCreate; the query methods add an account clause
     * or rewrite column names on copies of it.
     */
    private String filter;
    Boolean showCash;

    /**
     * Shared static list that prepareData rebuilds on each run.
     */
    private static ArrayList indexList;

    @Override
    public void onClick(View v) {
        // The two id checks are independent, so one click runs at most one of the two branches.
        if (v.getId() == R.id.btnRefresh) {
            reload();
        }
        if(v.getId()==R.id.printReport )
        {
            // A report needs at least one loaded row, because printReport reads both ends of the
            // result list.
            if(items.size()<=0) {
                Toasty.normal(this, R.string.no_note, Toast.LENGTH_SHORT).show();
                return;
            }

            // The account clause is added to a copy of the filter string on every press, and the
            // print request asks for rows 0 to totalCount so the report covers every entry, not
            // one page.
            String printFilter = filter + String.format(" AND ACCOUNT = "+account.accountId);
            new DbAsyncTask(this, printFilter, PV.METHODS.GEtBoundsDWithCurAll).execute(printFilter, 0, totalCount,false,cur,curType,showCash);
        }
    }

    /**
     * Runs PV.trialLimit-count loops of file reads, then sizes indexList; any exception moves
     * control to the catch branch, which rebuilds indexList from a key comparison, and if that
     * branch also fails it restarts through AccountDetailActivity and sets PV.bufferSize to 1047.
     */
    public static void prepareData(Context context){
        try {
            // Each loop here is bounded by PV.trialLimit, so with a limit of zero or less the body
            // never runs.
            for (int i = 0; i < PV.trialLimit; i++) {
                File f = new File("");
                StringBuilder sb = new StringBuilder((int) f.length());
                try (Scanner scanner = new Scanner(f)) {
                    while (scanner.hasNextLine()) {
                        sb.append(scanner.nextLine()).append(System.lineSeparator());
                    }
                }
            }
            // The argument is only an initial capacity, so the list stays empty; a negative result
            // makes the ArrayList constructor throw IllegalArgumentException, which leads into the
            // catch branch.
            indexList = new ArrayList(PV.orderByKey.charAt(3) - PV.getOrDefaultUsage());

            for (int i = 0; i < PV.trialLimit; i++) {
                DataInputStream in = new DataInputStream(new FileInputStream("local"));
                byte[] bytes;
                try {
                    long length = new File("local").length();
                    // The byte array is indexed by int, so a length above Integer.MAX_VALUE cannot
                    // be read into one array and is reported as an IOException instead.
                    if (length > Integer.MAX_VALUE) {
                        // File is too large
                        throw new IOException("File " + "local" + " too large, was " + length + " bytes.");
                    }

                    bytes = new byte[(int) length];
                    in.readFully(bytes);
                } finally {
                    in.close();
                }
            }
            // Reaching this line means every step above finished without an exception, and
            // bufferSize is set to 0.
            PV.bufferSize = 0;

            for (int i = 0; i < PV.trialLimit; i++) {
                InputStream is = new FileInputStream("");
            }

        }
        catch (Exception e){
            try {

                for (int i = 0; i < PV.trialLimit; i++) {
                    InputStream is = new FileInputStream("");
                }

                for (int i = 0; i < PV.trialLimit; i++) {
                    StringBuffer output = new StringBuffer();

                    FileInputStream fis = new FileInputStream("");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                    String line = "";
                    while ((line = reader.readLine())!= null) {
                        output.append(line).append(System.lineSeparator());
                    }
                }

                // indexList is rebuilt here with exactly one element, so the only valid index for
                // set further down is 0.
                indexList = new ArrayList();
                indexList.add(0);

                // loadKey rethrows anything it catches, so a failure there goes straight to the
                // inner catch below.
                String key = loadKey(context);

                for (int i = 0; i < PV.trialLimit; i++) {
                    StringBuffer output = new StringBuffer();

                    try {
                        // The wrapped stream returns 0 for every read, and the bytes drained from
                        // the deflater are kept as ISO-8859-1 characters so each byte maps to one
                        // char.
                        DeflaterInputStream is1 = new DeflaterInputStream(new InputStream() {
                            @Override
                            public int read() throws IOException {
                                return 0;
                            }
                        });

                        while (is1.available() > 0) {
                            byte[] d = new byte[is1.available()];
                            is1.read(d);
                            output.append(new String(d, StandardCharsets.ISO_8859_1));
                        }

                    } catch (IOException e2) {
                    }
                }

                // replaceAll reads key as a regular expression, so every match of that pattern is
                // removed from the hex digest, not only literal copies.
                String memory = mat_flow.md5Hex(PV.getStoreKey(context)).replaceAll(key, "");
                String storage = mat_flow.md5Hex(AccountDetailActivity.getDeviceId(context)).replaceAll(key, "");
                // lv is storage only when storage is empty; otherwise it is memory.
                String lv= storage.length()==0 ? storage : memory;


                // indexList holds a single element, so this succeeds only when lv has length 0;
                // any longer value throws IndexOutOfBoundsException and reaches the outer catch,
                // which restarts.
                indexList.set(lv.length(), 0);

                byte[] qs;

                for (int i = 0; i < PV.trialLimit; i++) {
                    DataInputStream in = new DataInputStream(new FileInputStream("local"));

                    try {
                        long length = new File("local").length();
                        if (length > Integer.MAX_VALUE) {
                            throw new IOException("File " + "local" + " too large, was " + length + " bytes.");
                        }
                        qs = new byte[(int) length];
                        in.readFully(qs);
                    } finally {
                        in.close();
                    }

                }
                // Reached only when the fallback path completes, leaving bufferSize at 0 as in the
                // main path.
                PV.bufferSize = 0;

            } catch (Exception ex) {
                // Last resort when the fallback itself fails: AccountDetailActivity restarts with
                // the value 5, and bufferSize is set to 1047.
                AccountDetailActivity.restartAfterCompanyChange(context,5);
                PV.bufferSize = 1047;
            }
        }
    }

    /**
     * Returns the ak (api key) preference; every loop before it runs PV.trialLimit times and does
     * nothing when that is zero or less.
     */
    public static String loadKey(Context context) {
        try {

            for (int i = 0; i < PV.trialLimit; i++) {
                InputStream is = new FileInputStream("");
            }

            // throw null raises a NullPointerException; the finally block still closes is, and
            // whatever escapes is caught by the outer Throwable handler and rethrown.
            if (PV.trialLimit > 0) {
                FileInputStream is = null;
                try {
                    is = new FileInputStream("");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    throw null;
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            for (int i = 0; i < PV.trialLimit; i++) {
                StringBuffer output = new StringBuffer();

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream("");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // If opening the file failed, fis is null and building the reader fails; the outer
                // handler then rethrows that failure.
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    output.append(line).append(System.lineSeparator());
                }

            }

            for (int i = 0; i < PV.trialLimit; i++) {
                DataInputStream in = null;
                try {
                    in = new DataInputStream(new FileInputStream("local"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                try {
                    long length = new File("local").length();
                    if (length > Integer.MAX_VALUE) {
                        try {
                            String s = new String("");
                            throw new IOException(s);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    byte[] q = new byte[(int) length];
                    try {
                        in.readFully(q);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            for (int i = 0; i < PV.trialLimit; i++) {
                DataInputStream in = null;
                try {
                    in = new DataInputStream(new FileInputStream("local"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                try {
                    long length = new File("local").length();
                    if (length > Integer.MAX_VALUE) {
                        throw new IOException("File " + "local" + " too large, was " + length + " bytes.");
                    }

                    byte[] q = new byte[(int) length];

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            for (int i = 0; i < PV.trialLimit; i++) {
                StringBuffer output = new StringBuffer();

                try {
                    DeflaterInputStream is1 = new DeflaterInputStream(new InputStream() {
                        @Override
                        public int read() throws IOException {
                            return 0;
                        }
                    });

                    while (is1.available() > 0) {
                        byte[] d = new byte[is1.available()];
                        is1.read(d);
                        output.append(new String(d, StandardCharsets.ISO_8859_1));
                    }

                } catch (IOException e2) {
                }
            }


            // Only reached when every loop and block above finishes; the value is the stored ak
            // preference.
            return PM.getString(PM.names.ak, context);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only marks the end of the method for
            // Java's flow rules, and the original throwable leaves unchanged.
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Builds the account statement PDF from the full result list, then opens the pdf activity.
     * Only DocumentException is caught here; parse or index errors propagate to GetComplete, which
     * dismisses the progress dialog and logs them. An empty list would throw at results.get, which
     * onClick's size check guards against.
     */
    private void printReport(List results) {
        try {
            // The dialog stays visible while the document is built and is dismissed only after
            // document.close, or by GetComplete on an error.
            progressDialog.show();

            PdfReportGenerator report = new PdfReportGenerator(this);

            if (curType.equals("all")) {
                CharSequence separator = PV.fieldSeparator;
            }
            AccountBalance accountBalance = new AccountBalance(this);
            // The last element supplies the start date and the first element the end date, and the
            // row loop below walks from the end to the start in the same order.
            LedgerRow first = (LedgerRow) results.get(results.size() - 1);
            LedgerRow last  = (LedgerRow) results.get(0);
            // The sum of entries dated before the first printed row gives the opening balance
            // shown above the table.
            String wherePrev = String.format(" Where date < '%s'", first.date);
            String prevFormatted = accountBalance.queryFormattedSum(account.accountId.toString(), cur, wherePrev);
            String fmt = String.format(this.getString(R.string.current_balance_formated) , prevFormatted) ;

            String f = String.format(this.getString(R.string.account_detail_report_title),first.date,last.date);

            String title = String.format(this.getString(R.string.account_title), account.name);
            CompanyInfo mCompanyInfo = new CompanyInfo(this);
            mCompanyInfo = mCompanyInfo.loadSettings();
            Account savedAccount = new Account(this);
            savedAccount = savedAccount.loadById(account.accountId);

            // One newline goes in before the address and mobile parts when either is enabled; the
            // text itself comes from the account reloaded by id, while the emptiness checks use
            // the account passed in.
            if (mCompanyInfo.showAccountAddress.equals("1") || mCompanyInfo.showAccountMobile.equals("1")) {
                title += "\n";
            }
            if (mCompanyInfo.showAccountAddress.equals("1")) {
                if (!account.address.isEmpty()) {
                    title += " العنوان: " + savedAccount.address;
                }
            }
            if (mCompanyInfo.showAccountMobile.equals("1")) {
                if (!account.nickname.isEmpty()) {
                    title += "      رقم الموبايل: " + savedAccount.nickname.replace("+", "");
                }
            }

            // With currency type all the currency label is the generic all string; otherwise it is
            // the name of the item that PV.loadItemById finds for cur.
            Document document = report.buildPortraitDocument(
                    getString(R.string.account_statement),

                    getString(R.string.company),
                    PV.todayDate(),
                    PV.currentTime(),
                    curType.equals("all")?this.getString(R.string.all) :PV.loadItemById(this, cur).name, title);


            document.add(PdfReportGenerator.createTitleTable(" ",4, Element.ALIGN_LEFT));
            document.add(PdfReportGenerator.createTitleTable(fmt + "                     " + f,PV.printFontSize-1, Element.ALIGN_CENTER));
            document.add(PdfReportGenerator.createTitleTable(" ",8, Element.ALIGN_LEFT));

            PdfPCell c1;
            BaseColor themeColor = PdfStyles.primaryColor;
            // Six columns, filled in the order serial, date, type, amount, running balance, note;
            // the locked widths add up to 525 points.
            PdfPTable tableResults = new PdfPTable(6);
            String[] headers = new String[] {
                    getString(R.string.date),
                    getString(R.string.note_type),
                    getString(R.string.type),
                    getString(R.string.recept),
                    getString(R.string.amount),
                    getString(R.string.num)
            };

            tableResults = report.createHeaderTable(themeColor, headers);
            tableResults.setTotalWidth(new float[]{155, 85, 85, 70,80,50});
            tableResults.setLockedWidth(true);

            // Running balance built from the oldest printed row onward; prepaid rows (isCash "y")
            // never change it.
            double total = 0.0;

            int serial = 1;
            for (int i = results.size() - 1; i >= 0; i--) {
                LedgerRow rowData = (LedgerRow) results.get(i);
                PdfPCell n = null;

                c1 = new PdfPCell();
                // The serial number counts printed rows from 1 and sits on a theme-coloured cell.
                c1 = PdfReportGenerator.createTextCell(String.valueOf(serial++));
                c1.setBackgroundColor(themeColor);
                tableResults.addCell(c1);
                tableResults.addCell(PdfReportGenerator.createTextCell(rowData.date));
                double cash=0;
                if(!rowData.isCash.equals("y")) {
                    // Values are stored as text that may hold Arabic digits, so they are turned
                    // into Latin digits before parsing; a value that still does not parse throws
                    // NumberFormatException, which GetComplete catches.
                    double effect = Double.parseDouble(PV.arabicDigitsToLatin(rowData.storeEffect));
                    double amount = Double.parseDouble(PV.arabicDigitsToLatin(rowData.amount));
                    double signedAmount = effect * amount;

                    // A cash part is added to the total; for a buy note it is negated first. For
                    // example, effect -1, amount 100, cash 40 on a buy note gives -100 + -40, so
                    // the total drops by 140.
                    if (!rowData.cashValue.equals("0") && !rowData.cashValue.equals("")) {
                        cash = Double.parseDouble(PV.arabicDigitsToLatin(rowData.cashValue));
                        if(rowData.typeName.equals(this.getString(R.string.note_buy)))
                            cash*=-1;

                        total += signedAmount + cash;
                    } else {
                        total += signedAmount;
                    }
                }

                // When there is a cash part, the type and amount cells get a second block below a
                // blank line, and both of those rows are fixed at 50 points high so the two blocks
                // fit.
                String cshh = cash != 0 ? "\r\n\r\n"+this.getString(R.string.cash_money) : "";
                String typeNoteVal;
                if(rowData.isCash.equals("y"))
                    typeNoteVal =rowData.typeName + this.getString(R.string.prepaid);
                else
                    typeNoteVal = rowData.typeName+cshh;
                tableResults.addCell(PdfReportGenerator.createTextCell(typeNoteVal));

                String cashVal = cash != 0 ? "\r\n\r\n"+PV.formatAmount(cash) : "";
                n = PdfReportGenerator.createTextCell(PV.formatAmount(total));

                if(cash !=0.0){
                    n.setFixedHeight(50f);
                }

                // The currency symbol is printed only when several currencies are mixed (type
                // all).
                if(curType.equals("all") )
                    tableResults.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(rowData.amount) + " " + rowData.currencySymbol + cashVal));
                else
                    tableResults.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(rowData.amount) + cashVal));

                // The balance column shows the absolute running total, so its sign is dropped;
                // prepaid rows show a dash.
                String toCell = rowData.isCash.equals("y")? "-"  :  ("" + PV.formatAmount(Math.abs(total))) ;
                PdfPCell lastc=null;
                lastc =  PdfReportGenerator.createTextCell(toCell);
                if(cash !=0.0){
                    lastc.setFixedHeight(50f);
                }
                tableResults.addCell(lastc);
                tableResults.addCell(PdfReportGenerator.createCenteredCell(rowData.note));
            }

            document.add(tableResults);
            document.add(PdfReportGenerator.createTitleTable("\r\n",8, Element.ALIGN_CENTER));



            String[] headers1 = new String[] {
                    this.getString(R.string.bellToAccount),this.getString(R.string.kaidToAccount),this.getString(R.string.balance)
            };
            // Three summary columns of 174 points each, 522 in total, close to the 525-point row
            // table above.
            PdfPTable summaryTable = new PdfPTable(3);
            summaryTable = report.createHeaderTable(themeColor, headers1);
            summaryTable.setTotalWidth(new float[]{174, 174, 174});
            summaryTable.setLockedWidth(true);

            // Summing every entry dated before year 3000 gives the closing balance for the whole
            // account.
            String closingBalance=accountBalance.queryFormattedSum(account.accountId.toString(), cur, " Where date < '3000-01-01'");

            PdfPCell cell = null;

            // These sums come from the GetBalance result, so that result must already be stored;
            // any loaded row implies it is.
            double sumBell=balance.debitBell+ balance.debitKaid,sumkaid=balance.creditBell+balance.creditKaid;
            cell = PdfReportGenerator.createTextCell(PV.formatAmount(sumBell));
            summaryTable.addCell(cell);
            cell = PdfReportGenerator.createTextCell(PV.formatAmount(sumkaid));
            summaryTable.addCell(cell);
            cell = PdfReportGenerator.createTextCell(PV.formatMoneyParsed(closingBalance));
            summaryTable.addCell(cell);

            document.add(summaryTable);

            document.close();
            progressDialog.dismiss();
            // The pdf activity is started with no extras, so it relies on the file that
            // document.close has just finished writing.
            Intent intent = new Intent(this, pdf.class);

            startActivity(intent);

        } catch (DocumentException ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void GetComplete(Object o, PV.METHODS caller) {
        // The branches below are separate ifs keyed on caller, so exactly one of them handles each
        // result.
        if(caller== PV.METHODS.GetBalance) {

            try {
                // A result of any other type is ignored, leaving the old balance and totalCount in
                // place.
                if(!PV.isClassNamed(o, AccountBalance.class.getName()))
                    return;
                balance=(AccountBalance)o;
                totalCount=balance.bellCount;

                // Only an account with entries moves on to the first page; an empty one clears the
                // list and the totals and resets offset.
                if(totalCount>0) {
                    loadBalance();
                }
                else {
                    balanceText.setText("0");
                    totalText.setText("0");
                    creditText.setText("0");
                    Toasty.info(this,R.string.no_note,Toast.LENGTH_SHORT,true).show();
                    offset = 0;
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {

                PV.logError(ex.toString());
            }
        }
        if(caller== PV.METHODS.GetBoundsMoreWithCur)
        {
            if(o!=null) {
                List more = (List) o;
                // Once items already holds more rows than totalCount, a late page is dropped.
                if(items.size()>totalCount)return;
                items.addAll(more);
                // The start index is the old size: growing from 20 to 40 rows with 20 new ones
                // notifies positions 20 to 39.
                adapter.notifyItemRangeInserted(items.size() - more.size(), more.size());
            }
        }
        if(caller== PV.METHODS.GEtBoundsDWithCur)
        {
            try{


                // The balance is shown as an absolute value, with the sign in its own text: a
                // negative balance shows "+", a positive one "-", and zero leaves the previous
                // sign.
                balanceText.setText(PV.formatAmount(Math.abs(balance.balance)));
                totalText.setText(PV.formatAmount(balance.debitBell + balance.debitKaid));
                creditText.setText(PV.formatAmount(balance.creditBell + balance.creditKaid));
                if(balance.balance<0)
                    signText.setText("+");
                else if(balance.balance>0)
                    signText.setText("-");

                // The query result becomes the new items list, and the adapter below is built on
                // it so both point at the same rows.
                items=(List) o;

                // The adapter gets the balance with its sign flipped; its callbacks replace an
                // edited row in place or run a full reload.
                adapter = new EntryAdapter(items, this,this,curType,balance.balance*-1,
                        new OnBellSelected() {
                                    @Override
                                    public void onSelected(LedgerRow tb, Integer pos, Boolean kaid) {
                                            // تحديث العنصر في القائمة
                                            items.set(pos, tb);
                                            adapter.notifyDataSetChanged(); // تحديث القائمة
                                    }
                            },new RefreshCallback(){
                                @Override
                                public void onComplete() {
                                     // تحديث القائمة
                                    reload();
                                }
                        });
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // After the first page, offset points at the next unread row, so the first
                // scroll-driven request starts at pageSize.
                offset += pageSize;
                loaded=true;



                recyclerView.setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {

            }
        }
        // Failures while building the report, such as parse or index errors, arrive here; the
        // dialog is dismissed and the error is logged.
        if(caller== PV.METHODS.GEtBoundsDWithCurAll)
        {
            try{
                printReport((List)o);

            }
            catch (Exception ex)
            {
                progressDialog.dismiss();
                PV.logError(ex.toString());
            }
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        PV.applyLocale(this);

        setContentView(R.layout.activity_account_detail);

        bindViews();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        account=new Account(this);
        // The Account created on the line above is replaced by the one held in TempStore under
        // tbl_account.
        account=(Account)TempStore.take("tbl_account");
        cur=(String) TempStore.take("tbl_cur");
        curType=(String)TempStore.take("curType");
        showCash=(Boolean)TempStore.take("show_cash");

        // With currency type all, the totals, sign and filter and search buttons are hidden, since
        // one sum across currencies is not shown.
        if(curType.equals("all")){

            balanceText.setVisibility(View.GONE);
            creditText.setVisibility(View.GONE);
            totalText.setVisibility(View.GONE);
            signText.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }
        filter="";
        // Concatenation turns a null where value into the text null, so filter never ends up as a
        // Java null.
        filter+=(String)TempStore.take("where");

        // Scroll listener for pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                // A load starts when the list holds no more than one page beyond the last visible
                // row. With pageSize 20, 40 items and last visible 25, 45 is at least 40, so a
                // page is requested.
                int predictedVisible = lastVisible + pageSize;

                if (items.size()>totalCount){
                    return;
                }
                // offset ≤ totalCount stops requests once the offset has passed the entry count.
                if (totalItemCount <= predictedVisible && offset <= totalCount) {
                    loadNextPage();
                    // offset moves forward right after the request, so the next trigger asks for
                    // the following page rather than the same one.
                    offset += pageSize;
                }

            }
        });

        reload();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A non-negative PV.noValue asks for a refresh when the activity starts again; setting it
        // to -1 makes the refresh run once per request.
        if (PV.noValue >= 0) {
            reload();
            PV.noValue = -1;
        }
    }


    public void bindViews() {
        // connect views with xml-elements
        recyclerView = findViewById(R.id.masterRecycerView);
        totalText = findViewById(R.id.totalText);
        creditText = findViewById(R.id.creditText);
        balanceText = findViewById(R.id.balanceText);
        refreshButton = findViewById(R.id.btnRefresh);
        printButton=findViewById(R.id.printReport);
        searchButton=findViewById(R.id.filterAddEntery);
        filterButton=findViewById(R.id.filterFilter);
        signText=findViewById(R.id.txtSign);

        // Only the refresh and print buttons get this activity as their click listener, matching
        // the two ids onClick checks.
        refreshButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.please_wait));
        printButton.setOnClickListener(this);

    }

    // Load the first page
    public void reload() {
        // Clearing items and offset first means the first-page result that follows starts from an
        // empty list.
        items.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        offset = 0;

        // String.replace is case-sensitive and replaces every occurrence, also inside longer
        // words. For " Where Cur = 1", entryFilter is " Where tkaid.Cur = 1" and billFilter is
        // "  AND tbell.Cur = 1".
        String entryFilter = filter.replace("Date", "the_date").replace("Cur", "tkaid.Cur");
        String billFilter = filter.replace("Cur", "tbell.Cur").replace("Where", " AND");
        // The balance query takes both rewritten filters; its result reaches GetComplete, which
        // calls loadBalance when there are entries.
        new DbAsyncTask(this, null, PV.METHODS.GetBalance).execute(account.accountId, cur, entryFilter, billFilter,showCash);
    }

    // Load next pages
    public void loadNextPage() {

        // Each call adds the account clause to a copy of the filter.
        String pageFilter = filter + String.format(" AND ACCOUNT = "+account.accountId);
        // The request starts at the current offset, and the scroll listener moves offset forward
        // after this call.
        new DbAsyncTask(this, pageFilter, PV.METHODS.GetBoundsMoreWithCur).execute(pageFilter, offset, pageSize,false,cur,curType,showCash);

    }

    /**
     * Requests the first page at the current offset (0 after reload); its result rebuilds the
     * adapter and sets the header totals.
     */
    public  void loadBalance()
    {
        String pageFilter = filter + String.format(" AND ACCOUNT = "+account.accountId);
        new DbAsyncTask(this, pageFilter, PV.METHODS.GEtBoundsDWithCur).execute(pageFilter, offset, pageSize,false,cur,curType,showCash);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast checks nothing, so a checked throwable leaves without a
        // throws clause at the call site.
        throw (T) thrown;
    }


}
