/*
 * Screen where the user picks an account, a date range and a currency mode, then either opens a
 * statement screen or builds a PDF statement. The statement button puts the selections into
 * TempStore keys and starts statment2. The report button builds SQL filter fragments and runs
 * DbAsyncTask. Its result comes back through GetComplete into buildReport, which writes the PDF
 * and opens the pdf screen. The fields selectedAccount, curId, curType and currencySymbol are set
 * by the where-clause builders and click handlers and read later by buildReport, so the builders
 * must run before those values are used. Voice search results return through onActivityResult.
 */
package com.dalvifen.fadi.easyaccounting.statments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.Apatpters.AccountSearchAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.AccountSelectFragment;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;

import java.util.ArrayList;
import java.util.List;

import model.Account;
import model.AccountBalance;
import model.Currency;
import model.LedgerRow;
import model.StatementRow;
import filter.DateFilter;
import es.dmoral.toasty.Toasty;
public class statment_search extends AppCompatActivity implements View.OnClickListener, CompletionListener {


    AutoCompleteTextView accountSearch;
    public AccountSearchAdapter accountAdapter;
    TextView dateFromText, dateToText, showButton, reportButton;
    RadioButton radioMulti, radioOne, radioAll;
    CheckBox previousBalanceCheck;
    /**
     * Raw list of Currency objects loaded in onCreate; if loading gives null, the activity shows a
     * toast and finishes. Both spinners and the account-currency matching index into this same
     * list.
     */
    private List currencies = new ArrayList();

    /**
     * Null after onCreate unless an account was left under the tbl_account key. The statement and
     * report buttons both refuse to continue while it is null.
     */
    Account selectedAccount;
    private Spinner oneSpinner;
    private Spinner multiSpinner;
    private CheckBox checkType69;
    private CheckBox checkType7;
    private CheckBox checkType2;
    private CheckBox checkType1;
    private CheckBox checkShowCash;
    private ProgressDialog progressDialog;
    /**
     * Written by buildWhereClause, buildReportWhereClause and onClick. They are read later by
     * buildReport and by the values stored for the next screen.
     */
    private String singleFlag, curType, curId, currencySymbol;
    private ArrayList speechResults;
    ImageButton bellButton;
    LinearLayout detailLayout;
    ImageButton voiceButton;

    /**
     * One listener instance is created per radio button, but each reads the state of all three
     * buttons rather than buttonView. The visible spinner therefore always follows whichever radio
     * is currently checked. INVISIBLE hides a spinner but keeps its space in the layout.
     */
    private CompoundButton.OnCheckedChangeListener createRadioListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (radioMulti.isChecked()) {
                    oneSpinner.setVisibility(View.INVISIBLE);
                    multiSpinner.setVisibility(View.VISIBLE);
                } else if (radioOne.isChecked()) {
                    oneSpinner.setVisibility(View.VISIBLE);
                    multiSpinner.setVisibility(View.INVISIBLE);
                } else if (radioAll.isChecked()) {
                    oneSpinner.setVisibility(View.INVISIBLE);
                    multiSpinner.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * Builds the condition handed to the statment2 screen. It starts with " AND" so it can be
     * appended to a condition that already exists there. The dates are taken exactly as the two
     * text views show them. As a side effect it sets curType, singleFlag and curId.
     */
    private String buildWhereClause() {
        String where = String.format(" AND (Date between '%s' AND '%s')", dateFromText.getText().toString(), dateToText.getText().toString());
        if (radioMulti.isChecked()) {
            curType = "multi";
            singleFlag = "";
            curId = String.valueOf(((Currency) multiSpinner.getSelectedItem()).currencyId);
        } else if (radioOne.isChecked()) {
            curType = "one";
            singleFlag = "1";
            where += String.format(" and Cur =%s", curId);
            curId = String.valueOf(((Currency) oneSpinner.getSelectedItem()).currencyId);
        } else if (radioAll.isChecked()) {
            curType = "all";
            singleFlag = "";
            // In "all" mode no currency condition is added and curId becomes PV.defaultCode.
            curId = PV.defaultCode;
        }
        // The previous-balance option adds the date condition that LedgerRow computes for the
        // selected account. It also stores its start date and a Stamp bound for the next screen.
        if (previousBalanceCheck.isChecked()) {
            LedgerRow gc = new LedgerRow(statment_search.this);
            DateFilter filter = gc.getDateFilter(selectedAccount.accountId);
            String last = filter.whereClause;
            TempStore.put(filter.date, "date_from");
            // Joins the filter's date and time, then strips dashes and colons, so a date part such
            // as YYYY-MM-DD becomes YYYYMMDD inside the Stamp comparison string.
            TempStore.put(String.format(" WHERE Stamp < '%s%s'", filter.date, filter.time).replace("-", "").replace(":", ""), "MotabkaWhere");
            where += last;

        }

        return PV.replaceHashWithPercent(where);
    }

    /**
     * Builds the condition for the report query. Unlike buildWhereClause, it starts with " Where"
     * and qualifies the currency column as t1.Cur. It also sets currencySymbol, which buildReport
     * uses in the title and in every row.
     */
    private String buildReportWhereClause() {
        String where = String.format(" Where (Date between '%s' AND '%s')", dateFromText.getText().toString(), dateToText.getText().toString());
        if (radioMulti.isChecked()) {
            curType = "multi";
            curId = String.valueOf(((Currency) multiSpinner.getSelectedItem()).currencyId);
            currencySymbol = String.valueOf(((Currency) multiSpinner.getSelectedItem()).symbol);

        } else if (radioOne.isChecked()) {
            curType = "one";
            curId = String.valueOf(((Currency) oneSpinner.getSelectedItem()).currencyId);
            currencySymbol = String.valueOf(((Currency) oneSpinner.getSelectedItem()).symbol);
            where += String.format(" AND t1.Cur =%s", curId);
        } else if (radioAll.isChecked()) {
            curType = "all";
            singleFlag = "";
            currencySymbol = "";
            curId = PV.defaultCode;
        }
        return PV.replaceHashWithPercent(where);
    }

    /**
     * Lays out the landscape PDF: header text, opening balance line, a nine-column detail table
     * and a three-column summary table. It then closes the document and opens the pdf screen. An
     * empty list only shows a toast and returns, before the progress dialog is shown.
     */
    private void buildReport(List statementDetailList) {
        try {
            if (statementDetailList.size() == 0) {
                Toasty.normal(statment_search.this, R.string.err_no_result, Toast.LENGTH_SHORT).show();
                return;
            }


            progressDialog.show();

            PdfReportGenerator reportGenerator = new PdfReportGenerator(this);

            CharSequence currentBellNo = curType.equals("all") ? PV.fieldSeparator : "";
            AccountBalance ab = new AccountBalance(this);

            // Opening balance is the formatted sum for this account and currency over rows dated
            // strictly before the from date.
            String amount = ab.queryFormattedSum(selectedAccount.accountId.toString(), curId, String.format(" Where date < '%s'", dateFromText.getText().toString()));

            // Combines the opening balance text with the date range text on one line, separated by
            // a run of spaces.
            String redd = String.format(getString(R.string.old_balance_summary), amount) + "                     " + String.format(getString(R.string.date_from_to), dateFromText.getText().toString(), dateToText.getText().toString());

            String accountCombinedTitle = String.format(getString(R.string.account_statment), selectedAccount.name);
            CompanyInfo companyInfo = new CompanyInfo(this).loadSettings();

            // A line break is added when either company setting is "1". The address and mobile
            // parts then sit on a second title line. The break is added even if both of those
            // fields turn out to be empty.
            if (companyInfo.showAccountAddress.equals("1") || companyInfo.showAccountMobile.equals("1")) {
                accountCombinedTitle += "\n";
            }
            if (companyInfo.showAccountAddress.equals("1") && !selectedAccount.address.isEmpty()) {
                accountCombinedTitle += " العنوان: " + selectedAccount.address;
            }

            if (companyInfo.showAccountMobile.equals("1")
                    && !selectedAccount.nickname.isEmpty()) {
                // The mobile number is taken from the account's nickname field, with every plus
                // sign removed.
                accountCombinedTitle += "      رقم الموبايل: "+selectedAccount.nickname.replace("+","");
            }
            // Title

            String reportTitle = getString(R.string.report);

            // The currency label in the header is the "all currencies" string in all mode,
            // otherwise the selected symbol.
            final Document document = reportGenerator.buildLandscapeDocument(reportTitle, getString(R.string.statment_title), PV.todayDate(), curType.equals("all") ? getString(R.string.allcur) : currencySymbol, accountCombinedTitle);
            // Blank title tables with font sizes 4 and 8 act as vertical spacers around the
            // opening balance line.
            document.add(PdfReportGenerator.createTitleTable(" ", 4f, Element.ALIGN_LEFT));
            document.add(PdfReportGenerator.createTitleTable(redd, PV.printFontSize - 1, Element.ALIGN_CENTER));
            document.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));


            document.getPageSize();

            BaseColor headerBackgroundColor = PdfStyles.primaryColor;

            PdfPTable table = new PdfPTable(9);
            // createHeaderTable returns the table that is actually used. The nine header labels
            // line up with the nine widths set below.
            table = reportGenerator.createHeaderTable(headerBackgroundColor, new String[]{
                    getString(R.string.Id), getString(R.string.group_no),
                    getString(R.string.type), getString(R.string.bell_no),
                    getString(R.string.dare), getString(R.string.sanf),
                    getString(R.string.info), getString(R.string.bell_kaid_no),
                    getString(R.string.note)
            });


            // The absolute widths add up to 782 points. setLockedWidth makes the table use them
            // instead of a page-relative width.
            table.setTotalWidth(new float[]{117f, 50f, 90f, 90f, 70f, 50f, 180f, 80f, 55f});
            table.setLockedWidth(true);
// Body configuration
            new PdfPTable(9);
            BaseColor bellRowBackgroundColor = new BaseColor(236, 255, 252);
            BaseColor kaidRowBackgroundColor = new BaseColor(254, 214, 225);
            BaseColor ballcrowBackgroundColor = new BaseColor(222, 254, 211);
            // Row layout is chosen by priority 1 to 4, and each branch adds exactly nine cells, so
            // every row fills one table row. A row with any other priority adds no cells. The
            // first cell is i + 1, the position in the whole list, so numbering counts rows of
            // every type.
            for (int i = 0; i < statementDetailList.size(); ++i) {
                StatementRow statementRow = (StatementRow) statementDetailList.get(i);
                // Outside all mode, each row's curName is overwritten in the list items themselves
                // with the chosen symbol.
                if (!curType.equals("all")) {
                    statementRow.curName = currencySymbol;
                }

                if (statementRow.priority.intValue() == 2) {
                    table.addCell(PdfReportGenerator.createTextCell(String.valueOf(i + 1)));
                    // Only the last row of the list gets size 14 in its second cell; earlier
                    // priority-2 rows use 12.
                    if (i == statementDetailList.size() - 1) {
                        table.addCell(PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 14));
                    } else {
                        table.addCell(PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 12));

                    }
                    table.addCell(PdfReportGenerator.createCenteredCell(statementRow.name));
                    table.addCell(PdfReportGenerator.createTextCell(statementRow.info));
                    table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(statementRow.quantity)));
                    table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(statementRow.price)));
                    table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(statementRow.total)));
                    table.addCell(PdfReportGenerator.createTextCell(statementRow.curName));
                    table.addCell(PdfReportGenerator.createCenteredCell(statementRow.note));
                } else if (statementRow.priority.intValue() == 3) {
                    table.addCell(PdfReportGenerator.createTextCell(String.valueOf(i + 1)));
                    table.addCell(PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createStyledNoPaddingCell(statementRow.name, BaseColor.WHITE, BaseColor.BLUE, 3));
                    table.addCell(PdfReportGenerator.createStyledCell(statementRow.info, BaseColor.WHITE, BaseColor.BLUE, 3));
                    table.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(statementRow.quantity), BaseColor.WHITE, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(statementRow.price), BaseColor.WHITE, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(statementRow.total), BaseColor.WHITE, BaseColor.BLUE, 15));
                    table.addCell(PdfReportGenerator.createStyledCell(statementRow.curName, BaseColor.WHITE, BaseColor.BLUE, 15));
                    table.addCell(PdfReportGenerator.createStyledNoPaddingCell(statementRow.note, BaseColor.WHITE, BaseColor.BLUE, 15));
                } else if (statementRow.priority.intValue() == 1) {
                    table.addCell(PdfReportGenerator.createColoredCell(String.valueOf(i + 1), bellRowBackgroundColor));
                    table.addCell(PdfReportGenerator.createColoredCell(statementRow.date, bellRowBackgroundColor));
                    // The detail text shows the name, then the cash or paid label depending on
                    // whether isCash is "y", then the number in parentheses.
                    String bellNoDetail = getString(R.string.bellno) + " " + statementRow.name + " " +
                            (statementRow.isCash.equals("y") ? getString(R.string.cash) : getString(R.string.paid)) +
                            " ( " + statementRow.number + " )";
                    table.addCell(PdfReportGenerator.createStyledCell(bellNoDetail, bellRowBackgroundColor, BaseColor.BLACK, 11));
                    table.addCell(PdfReportGenerator.createStyledCell("", bellRowBackgroundColor, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(statementRow.quantity), bellRowBackgroundColor, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(statementRow.price), bellRowBackgroundColor, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(statementRow.total), bellRowBackgroundColor, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createColoredCell(statementRow.curName, bellRowBackgroundColor));
                    table.addCell(PdfReportGenerator.createBackgroundCell(statementRow.note, bellRowBackgroundColor));
                } else if (statementRow.priority.intValue() == 4) {
                    // Priority-4 rows whose name equals the av_inc string get one background
                    // colour; all other priority-4 rows get the green one.
                    BaseColor kaidBackgroundColor = statementRow.name.equals(getString(R.string.av_inc)) ? kaidRowBackgroundColor : ballcrowBackgroundColor;
                    table.addCell(PdfReportGenerator.createColoredCell(String.valueOf(i + 1), kaidBackgroundColor));
                    table.addCell(PdfReportGenerator.createColoredCell(statementRow.date, kaidBackgroundColor));
                    table.addCell(PdfReportGenerator.createStyledNoPaddingCell(statementRow.name, kaidBackgroundColor, BaseColor.BLACK, 11));
                    table.addCell(PdfReportGenerator.createStyledCell("", kaidBackgroundColor, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(statementRow.quantity), kaidBackgroundColor, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(statementRow.price), kaidBackgroundColor, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(statementRow.total), kaidBackgroundColor, BaseColor.BLACK, 3));
                    table.addCell(PdfReportGenerator.createColoredCell(statementRow.curName, kaidBackgroundColor));
                    table.addCell(PdfReportGenerator.createBackgroundCell(statementRow.note, kaidBackgroundColor));
                }

            }

            document.add(table);
            document.add(PdfReportGenerator.createTitleTable("\r\n", 8f, Element.ALIGN_CENTER));

            // Three summary columns of 174 points each, 522 points in total.
            String[] headers = {getString(R.string.total_debt), getString(R.string.total_credit), getString(R.string.balance_transferred)};

            PdfPTable summaryTable = new PdfPTable(3);
            summaryTable = reportGenerator.createHeaderTable(headerBackgroundColor, headers);
            summaryTable.setTotalWidth(new float[]{174f, 174f, 174f});
            summaryTable.setLockedWidth(true);
            if (statementDetailList.size() > 0) {

                // Totals are read only from the first row's summary. When it is null, no summary
                // table is added at all.
                if (((StatementRow) statementDetailList.get(0)).summary != null) {
                    // The 3000-01-01 bound makes this sum cover every row dated earlier. The third
                    // column is therefore the balance across all those rows, not just the chosen
                    // range.
                    String tot = ab.queryFormattedSum(selectedAccount.accountId.toString(), curId, " Where date < '3000-01-01'");
                    // Debit total is bell debit plus kaid debit, and credit likewise, both taken
                    // from the first row's summary.
                    String sumDebit = PV.formatAmount(((StatementRow) statementDetailList.get(0)).summary.debitBell + ((StatementRow) statementDetailList.get(0)).summary.debitKaid);
                    String sumCredit = PV.formatAmount(((StatementRow) statementDetailList.get(0)).summary.creditBell + ((StatementRow) statementDetailList.get(0)).summary.creditKaid);

                    summaryTable.addCell(PdfReportGenerator.createTextCell(sumDebit));
                    summaryTable.addCell(PdfReportGenerator.createTextCell(sumCredit));
                    summaryTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(tot)));

                    document.add(summaryTable);
                }
            }

            // The document is closed before the pdf screen starts, so that screen opens only after
            // all content has been added.
            document.close();
            progressDialog.dismiss();

            startActivity(new Intent(statment_search.this, pdf.class));

        } catch (DocumentException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }



    }

    private AdapterView.OnItemSelectedListener createSpinnerListener() {
        return new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    @Override
    public void GetComplete(Object result, PV.METHODS action) {
        // Only the GETAllDetail result is handled. Errors while building the report close the
        // progress dialog and show their message.
        if (action == PV.METHODS.GETAllDetail) {
            try {
                // A result that is not a List throws here and is handled by the catch below.
                List statementDetailList = ((List) result);
                buildReport(statementDetailList);
            } catch (Exception e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toasty.error(statment_search.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Receives voice recognition results. filteredAccounts is reset to an empty list before the
     * recognised text is set, so the size checks below only see matches the adapter adds
     * afterwards. One match selects that account; no match shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            accountAdapter.filteredAccounts = new ArrayList<>(); // مصفوفة جديدة لتخزين الحسابات المسجلة
            speechResults = new ArrayList<>();
            // Any exception in this block, for example when data is null, ends it without effect,
            // and super is still called.
            speechResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (speechResults != null && speechResults.size() != 0) {
                if (speechResults.size() > 0) {
                    String res = (String) speechResults.get(0);

                    accountSearch.setText(res);

                    accountSearch.requestFocus();
                    accountSearch.setSelection(accountSearch.getText().length());
                    if (accountAdapter.filteredAccounts.size() == 1) {
                        Account a = (Account) accountAdapter.filteredAccounts.get(0);
                        selectedAccount = a;
                        // Passing false to setText sets the name without starting a new filter
                        // pass.
                        accountSearch.setText(a.name, false);
                        accountSearch.dismissDropDown();
                    } else if (accountAdapter.filteredAccounts.size() == 0) {
                        Toasty.info(statment_search.this, R.string.givat_is_empty, Toast.LENGTH_SHORT, true).show();
                    }

                }

            }

        } catch (Exception ex) {
            ex.getMessage();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Statement button. It requires both a selected account and non-empty text; picking from
        // the list sets both.
        if (v.getId() == R.id.dine_b7) {
            if (selectedAccount == null || accountSearch.getText().toString().isEmpty()) {
                accountSearch.setError(getString(R.string.must_choose_from_autocomplete));
                return;
            }

            // Everything the next screen needs is handed over through TempStore keys, not Intent
            // extras.
            Intent it = new Intent(statment_search.this, statment2.class);

            TempStore.put(selectedAccount, "tbl_account");

            // curId comes from the multi spinner only in multi mode; one and all modes both read
            // the one spinner. tbl_cur is stored before buildWhereClause runs, so in all mode it
            // holds the spinner's currency rather than PV.defaultCode.
            if (radioMulti.isChecked()) {
                curId = String.valueOf(((Currency) multiSpinner.getSelectedItem()).currencyId);
            } else {
                curId = String.valueOf(((Currency) oneSpinner.getSelectedItem()).currencyId);
            }
            TempStore.put(curId, "tbl_cur");
            TempStore.put(dateFromText.getText().toString(), "date_from");
            TempStore.put(dateToText.getText().toString(), "date_to");
            // buildWhereClause runs after date_from has been stored. When the previous-balance box
            // is ticked, it puts date_from again with the filter's date.
            TempStore.put(buildWhereClause(), "where");
            // curType is stored only after buildWhereClause has set it for the current radio
            // choice.
            TempStore.put(curType, "curType");
            TempStore.put(checkShowCash.isChecked(), "show_cash");

            startActivity(it);
        } else if (v == previousBalanceCheck) {
            // With the previous-balance box ticked, the details layout is removed from view with
            // GONE; unticking shows it again.
            if (previousBalanceCheck.isChecked()) {

                detailLayout.setVisibility(View.GONE);
            } else {

                detailLayout.setVisibility(View.VISIBLE);
            }
        } else if (v == reportButton) {

            if (selectedAccount == null || accountSearch.getText().toString().isEmpty()) {
                accountSearch.setError(getString(R.string.must_choose_from_autocomplete));
                return;
            }
            // At least one of the four type boxes must be ticked, otherwise the report is not
            // started.
            if (!(checkType69.isChecked() || checkType7.isChecked() || checkType1.isChecked() || checkType2.isChecked())) {
                Toasty.normal(statment_search.this, R.string.err_no_type_check, Toast.LENGTH_SHORT).show();
                return;
            }
            Toasty.info(statment_search.this, R.string.statment_wait, Toast.LENGTH_SHORT).show();
            // exclude the transaction types whose check box is not ticked
            String types69 = checkType69.isChecked() ? "" : " AND Type != '6' AND Type != '9'";
            String type7 = checkType7.isChecked() ? "" : " AND Type != '7' AND Type != '7'";
            String type1 = checkType1.isChecked() ? "" : " AND Type != '1' ";
            String type2 = checkType2.isChecked() ? "" : " AND Type != '2' ";
            String showCash = checkShowCash.isChecked() ? "" : " AND IsCash != 'y' ";


            String selectionArgs = types69 + type7 + type1 + type2 + showCash;

            // Java evaluates the constructor call, including buildReportWhereClause, before the
            // execute arguments. curId and curType passed here therefore already reflect the
            // current radio choice.
            new DbAsyncTask(this, buildReportWhereClause(), PV.METHODS.GETAllDetail).execute(curId, curType, selectedAccount.accountId, checkShowCash.isChecked(), selectionArgs);
        } else if (v == voiceButton) {
            PV.startVoiceRecognition(this);
        } else if (v.getId() == R.id.notes) {
            // Opens the account picker dialog under key "statment" with bound type PaidOut.
            AccountSelectFragment dialog = AccountSelectFragment.newInstanceWithKey(1, "statment");
            dialog.boundType = PV.BoundType.PaidOut;
            dialog.show(getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.date_from_text) {
            PV.showDatePickerIntoView(dateFromText, statment_search.this);
        } else if (v.getId() == R.id.date_to_text) {
            PV.showDatePickerIntoView(dateToText, statment_search.this);

        }

    }

    /**
     * Order matters. bindViews must run before the account text, adapter and spinners are touched.
     * The currency list is loaded first so the null check below can end the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.statment_search);
        Account a = new Account(statment_search.this);
        selectedAccount = a;
        currencies = new Currency(this).loadAll();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.wait));
        bindViews();
        Account fromAmar = (Account) TempStore.take("tbl_account");
        // The account left under tbl_account replaces the placeholder Account even when it is
        // null. The null checks in onClick then block use until an account is picked.
        selectedAccount = fromAmar;
        if (fromAmar != null && fromAmar.accountId != null) {
            accountSearch.setText(fromAmar.name);
        }
        Account accountAdapt = new Account(statment_search.this);
        List accounts = accountAdapt.listAllDeletable();
        accountAdapter = new AccountSearchAdapter(this, R.layout.custom_auto_complete_item, accounts);
        accountSearch.setAdapter(accountAdapter);

        // The spinners and the item-click listener are set up only when currencies loaded.
        // Otherwise a toast is shown and the activity finishes.
        if (!(currencies == null)) {

            multiSpinner.setAdapter(new DualLabelSpinnerAdapter(this, R.layout.currency_spinner_item, currencies, getLayoutInflater(), false, true));
            oneSpinner.setAdapter(new DualLabelSpinnerAdapter(this, R.layout.currency_spinner_item, currencies, getLayoutInflater(), false, true));

            accountSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking from the list sets selectedAccount and clears any error from an
                    // earlier invalid attempt. Both spinners then move to the first currency whose
                    // id equals the account's currency.
                    selectedAccount = (Account) parent.getItemAtPosition(position);
                    accountSearch.setText(selectedAccount.name, true);
                    accountSearch.setError(null);
                    for (int pos = 0; pos < currencies.size(); pos++) {
                        // select the account's currency in both spinners
                        if (((Currency) currencies.get(pos)).currencyId.equals(Integer.valueOf(selectedAccount.currency))) {
                            multiSpinner.setSelection(pos);
                            oneSpinner.setSelection(pos);
                            break;
                        }
                    }
                }
            });

        } else {
            Toasty.info(statment_search.this, R.string.err_no_cur_to_add_account, Toast.LENGTH_LONG).show();

            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A progress dialog still showing when the activity is destroyed is cancelled here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

    }

    /**
     * Looks up every view and attaches this activity as click listener. It must run before any
     * field holding a view is used. Both date views get starting values here.
     */
    public void bindViews() {
        showButton = findViewById(R.id.dine_b7);
        reportButton = findViewById(R.id.report_b);
        bellButton =  findViewById(R.id.notes);
        accountSearch =  findViewById(R.id.txtACo);
        accountSearch.setFilters(new InputFilter[]{PV.lengthFilter});
        accountSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        dateFromText = findViewById(R.id.date_from_text);
        dateToText = findViewById(R.id.date_to_text);
        radioMulti =  findViewById(R.id.radio_multi);
        radioOne =  findViewById(R.id.radio_one);
        radioAll =  findViewById(R.id.radio_show_all);
        voiceButton =  findViewById(R.id.voice_search);
        voiceButton.setOnClickListener(this);
        previousBalanceCheck =  findViewById(R.id.check_previous_balance);
        previousBalanceCheck.setOnClickListener(this);
        detailLayout =  findViewById(R.id.layout_details);
        checkType69 =  findViewById(R.id.check_type69);
        checkType7 =  findViewById(R.id.check_type7);
        checkType2 =  findViewById(R.id.check_type2);
        checkType1 =  findViewById(R.id.check_type1);
        multiSpinner =  findViewById(R.id.spinner_multi);
        oneSpinner =  findViewById(R.id.spinner_one);

        // The from date starts at SD.defaultEndDate and the to date starts at today.
        dateFromText.setText(SD.defaultEndDate);
        dateToText.setText(PV.todayDate());

        bellButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        dateFromText.setOnClickListener(this);
        dateToText.setOnClickListener(this);

        multiSpinner.setOnItemSelectedListener(createSpinnerListener());
        oneSpinner.setOnItemSelectedListener(createSpinnerListener());

        // checkShowCash is read in onClick both for the show_cash key and for the IsCash
        // exclusion.
        checkShowCash =  findViewById(R.id.checkDearCash);
        radioMulti.setOnCheckedChangeListener(createRadioListener());
        radioOne.setOnCheckedChangeListener(createRadioListener());
        radioAll.setOnCheckedChangeListener(createRadioListener());
    }

    /**
     * Same selection steps as the list item click, but setText is given false so no new filter
     * pass starts. Both spinners move to the account's currency, or stay unchanged when no
     * currency id matches.
     */
    public void selectAccount(Account account) {

        selectedAccount = account;
        accountSearch.setText(account.name, false);
        accountSearch.setError(null);
        for (int pos = 0; pos < currencies.size(); pos++) {
            // select the account's currency in both spinners
            if (((Currency) currencies.get(pos)).currencyId.equals(Integer.valueOf(account.currency))) {
                multiSpinner.setSelection(pos);
                oneSpinner.setSelection(pos);
                break;
            }
        }
    }
}
