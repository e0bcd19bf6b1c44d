package com.dalvifen.fadi.easyaccounting;

import static com.dalvifen.fadi.easyaccounting.StockTest.text;
import static com.dalvifen.fadi.easyaccounting.AccountsTest.makeAccount;
import static com.dalvifen.fadi.easyaccounting.VouchersTest.makeReceipt;
import static com.dalvifen.fadi.easyaccounting.VouchersTest.openVoucher;
import static com.dalvifen.fadi.easyaccounting.VouchersTest.pdfText;
import static com.dalvifen.fadi.easyaccounting.VouchersTest.reportPdf;
import static com.dalvifen.fadi.easyaccounting.VouchersTest.saveVoucherAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.statments.statment2;
import com.dalvifen.fadi.easyaccounting.statments.statment_search;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import backend.BackendServer;
import jxl.Sheet;
import jxl.Workbook;

/** The account statement and its report, print-all and share, and the balances the Accounts and Reports tabs show. */
@RunWith(RobolectricTestRunner.class)
public class StatementsTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** An account with a receipt of 150 from it and a payment of 40 to it. */
    static MainActivity twoVouchers() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        makeReceipt(main, "AHMAD SHOP", "150");
        saveVoucherAndWait(openVoucher(main, R.id.kaid_out_card), "AHMAD SHOP", "40");
        return main;
    }

    /** The statement search of the Accounts tab, with the account picked in its account picker. */
    static statment_search statementSearch(MainActivity main, String typed) {
        statment_search search = (statment_search) AccountsTest.openEntry(main, R.id.account_report_layout);
        search.findViewById(R.id.notes).performClick();
        Program.idle();
        View picker = HostTest.fragment(search, AccountSelectFragment.class).requireView();
        ((TextView) picker.findViewById(R.id.searchField)).setText(typed);
        AccountsTest.row(picker.findViewById(R.id.val_list), 0).findViewById(R.id.menu_layout).performClick();
        Program.idle();
        return search;
    }

    /** Show on the statement search: the statement screen, once its rows are listed. */
    static statment2 statement(statment_search search) {
        search.findViewById(R.id.dine_b7).performClick();
        statment2 statement = (statment2) Program.openNext(search);
        Program.waitUntil("the statement's rows", () -> ((RecyclerView) statement.findViewById(R.id.mediaChatList)).getAdapter() != null);
        return statement;
    }

    static File[] excelFiles() {
        File[] files = new File(startup.externalRoot, "export").listFiles((folder, name) -> name.endsWith(".xls"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void statementShowsTheAccountsEntriesAndTotals() {
        statment2 statement = statement(statementSearch(twoVouchers(), "ahmad"));
        assertEquals("AHMAD SHOP", text(statement, R.id.accountNameText));
        assertEquals(2, ((RecyclerView) statement.findViewById(R.id.mediaChatList)).getAdapter().getItemCount());
        assertEquals("150", text(statement, R.id.totalDebitText));
        assertEquals("40", text(statement, R.id.totalCreditText));
        assertEquals("110", text(statement, R.id.balanceAmountText));

        // the account menu's reset dialog; a rebuilt statement closes it
        statement.findViewById(R.id.accountMenuButton).performClick();
        VouchersTest.chooseFromAccountMenu(com.dalvifen.fadi.easyaccounting.popmenu.AccountPopmenu.IDENT.RESET);
        ItemsTest.rebuiltWithout(statement, com.dalvifen.fadi.easyaccounting.statments.resetdebit.DialogResetDebit.class);
    }

    @Test
    public void statementSearchRefusesNoAccountAndNoType() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        statment_search search = (statment_search) AccountsTest.openEntry(main, R.id.account_report_layout);
        search.findViewById(R.id.report_b).performClick();
        assertEquals(search.getString(R.string.must_choose_from_autocomplete), AccountsTest.error(search, R.id.txtACo));

        search = statementSearch(main, "ahmad");
        for (int box : new int[]{R.id.check_type1, R.id.check_type2, R.id.check_type69, R.id.check_type7})
            ((CheckBox) search.findViewById(box)).setChecked(false);
        search.findViewById(R.id.report_b).performClick();
        assertEquals(search.getString(R.string.err_no_type_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportInOneCurrencyWritesThePdf() {
        statment_search search = statementSearch(twoVouchers(), "ahmad");
        reportPdf().delete();
        search.findViewById(R.id.report_b).performClick();
        Program.waitUntil("the report's PDF", () -> reportPdf().length() > 0);
        Program.idle();
        String pdf = pdfText();
        assertTrue(pdf, pdf.contains("AHMAD SHOP") && pdf.contains("150") && pdf.contains("40"));
    }

    @Test
    public void printAllWritesThePdfAndTheExcel() {
        statment2 statement = statement(statementSearch(twoVouchers(), "ahmad"));
        reportPdf().delete();
        statement.findViewById(R.id.showAll).performClick();
        Program.waitUntil("the statement's PDF", () -> reportPdf().length() > 0);
        Program.idle();
        String pdf = pdfText();
        assertTrue(pdf, pdf.contains("AHMAD SHOP") && pdf.contains("150") && pdf.contains("40"));
        // the footer's totals in the column order of the header and rows: credit 40, then debit 150
        assertTrue(pdf, pdf.contains("\n40 150 "));
        assertEquals(1, excelFiles().length);
    }

    @Test
    public void detailedStatementWritesItsPdf() {
        statment2 statement = statement(statementSearch(twoVouchers(), "ahmad"));
        reportPdf().delete();
        statement.findViewById(R.id.export).performClick();
        Program.idle();
        HostTest.fragment(statement, FilterDialogFragment.class).requireView().findViewById(R.id.btn_submit).performClick();
        Program.waitUntil("the detailed statement's PDF", () -> reportPdf().length() > 0);
        Program.idle();
        String pdf = pdfText();
        assertTrue(pdf, pdf.contains("AHMAD SHOP") && pdf.contains("150") && pdf.contains("40"));
    }

    @Test
    public void shareBeforePrintAllWritesAndSharesTheExcel() throws Exception {
        statment2 statement = statement(statementSearch(twoVouchers(), "ahmad"));
        statement.findViewById(R.id.shareButton).performClick();
        Program.idle();
        Intent open = shadowOf(statement).getNextStartedActivity();
        Intent share = shadowOf(statement).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ((Intent) open.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File[] excel = excelFiles();
        assertEquals(1, excel.length);
        Sheet sheet = Workbook.getWorkbook(excel[0]).getSheet(0);
        assertEquals("AHMAD SHOP", sheet.getCell(1, 2).getContents());
        // the receipt in the credit column, the payment in the debit column; saved in the same
        // second, the two rows may come in either order
        assertTrue(List.of(sheet.getCell(3, 5).getContents(), sheet.getCell(3, 6).getContents()).contains("150"));
        assertTrue(List.of(sheet.getCell(4, 5).getContents(), sheet.getCell(4, 6).getContents()).contains("40"));
    }

    // The customer balances, cash movements and trial balance below check what does not depend on
    // the seeded bill and entry types (names and signs); their figures wait for those rows.

    @Test
    public void debtsListNamesTheAccount() {
        MainActivity main = twoVouchers();
        Activity debts = AccountsTest.openEntry(main, R.id.depts_layout);
        debts.findViewById(R.id.checkNonZero).performClick();
        Program.waitUntil("the account listed", () -> ProgramStart.visibleTexts(debts.getWindow().getDecorView()).contains("AHMAD SHOP"));
    }

    @Test
    public void cashMovementsListTheVouchers() {
        MainActivity main = twoVouchers();
        Activity cash = AccountsTest.openEntry(main, R.id.cash_layout);
        Program.waitUntil("the cash totals", () -> text(cash, R.id.total_in).startsWith("150"));
        assertTrue(text(cash, R.id.total_out).startsWith("40"));

        // a rebuilt screen closes the type and date filter
        cash.findViewById(R.id.choose_account_type).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(cash, com.dalvifen.fadi.easyaccounting.public_feature.main_type.presentation.MainTypeDialogChoosing.class);
    }

    @Test
    public void trialBalanceShowsTheCash() {
        MainActivity main = twoVouchers();
        AccountsTest.showTab(main, 2);
        Activity trial = AccountsTest.openEntry(main, R.id.trial_balance_layout);
        Program.waitUntil("the cash balance", () -> text(trial, R.id.balance_value).equals("110"));
    }
}
