package com.dalvifen.fadi.easyaccounting;

import static com.dalvifen.fadi.easyaccounting.AccountsTest.makeAccount;
import static com.dalvifen.fadi.easyaccounting.AccountsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.cashs.DialogCashFix;
import com.dalvifen.fadi.easyaccounting.kaid.DialogDualKaid;
import com.dalvifen.fadi.easyaccounting.kaid.KaidSearchByNum;
import com.dalvifen.fadi.easyaccounting.pdfreports.prindialogs.AdminEmployeeNameDialog;
import com.dalvifen.fadi.easyaccounting.popmenu.AccountPopmenu;
import com.dalvifen.fadi.easyaccounting.popmenu.PopmenuItem;
import com.dalvifen.fadi.easyaccounting.statments.resetdebit.DialogResetDebit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

/** The vouchers, journal entries, old debts and cash fix of the home screen's Accounts tab, with their PDFs. */
@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    static Bounds openVoucher(MainActivity main, int entry) {
        return (Bounds) AccountsTest.openEntry(main, entry);
    }

    /** Types the account and amount and taps Save, behind the licence check (the save runs it again). */
    static void saveVoucher(Bounds voucher, String account, String amount) {
        Program.type(voucher, R.id.et, account);
        Program.type(voucher, R.id.et2, amount);
        Program.passLicenceCheck();
        voucher.findViewById(R.id.btnSave).performClick();
        Program.idle();
    }

    /** Saves a voucher on a new voucher screen and waits until the screen shows the account's balance after it. */
    static void saveVoucherAndWait(Bounds voucher, String account, String amount) {
        saveVoucher(voucher, account, amount);
        Program.waitUntil("the voucher saved", () -> ((TextView) voucher.findViewById(R.id.edSumm)).getText().length() > 0);
    }

    /** A receipt voucher of this amount from the account, made on the receipt voucher screen. */
    static Bounds makeReceipt(MainActivity main, String account, String amount) {
        Bounds voucher = openVoucher(main, R.id.kaid_in_card);
        saveVoucherAndWait(voucher, account, amount);
        return voucher;
    }

    static String kaidOf(String account) {
        return rows("SELECT SourceTable, Daean, Madean FROM tbl_kaid WHERE Account = (SELECT ID FROM tbl_account WHERE Name = ?) ORDER BY ID", account);
    }

    static File reportPdf() {
        return new File(startup.cacheFolder, "Report.pdf");
    }

    /** The text of the PDF the program wrote last. */
    static String pdfText() {
        return BillsTest.pdfText("Report.pdf");
    }

    /** Print on the voucher screen, confirmed in its print dialog; the PDF's text. */
    static String printVoucher(Bounds voucher) {
        reportPdf().delete();
        voucher.findViewById(R.id.btnPrintReport).performClick();
        Program.idle();
        HostTest.fragment(voucher, AdminEmployeeNameDialog.class).requireView().findViewById(R.id.confirmButton).performClick();
        Program.idle();
        return pdfText();
    }

    /** Picks the account in the voucher's account picker, found by the typed text. */
    static void pickAccount(Bounds voucher, String typed) {
        voucher.findViewById(R.id.btnSpeech).performClick();
        Program.idle();
        View picker = HostTest.fragment(voucher, AccountSelectFragment.class).requireView();
        ((TextView) picker.findViewById(R.id.searchField)).setText(typed);
        RecyclerView found = picker.findViewById(R.id.val_list);
        assertEquals(1, found.getAdapter().getItemCount());
        AccountsTest.row(found, 0).findViewById(R.id.menu_layout).performClick();
        Program.idle();
    }

    /** Chooses an entry of the account menu the screen shows. */
    static void chooseFromAccountMenu(AccountPopmenu.IDENT entry) {
        Program.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = listIn(menu.getContentView());
        for (int i = 0; i < items.getCount(); i++)
            if (((PopmenuItem) items.getItemAtPosition(i)).getIdentifier() == entry) items.performItemClick(null, i, i);
        Program.idle();
    }

    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        return null;
    }

    /** The journal entry dialog of the Accounts tab, filled in and saved. */
    static View makeJournalEntry(MainActivity main, String from, String to, String amount) {
        Program.passLicenceCheck();
        main.findViewById(R.id.kaid_create_layout).performClick();
        Program.idle();
        View entry = HostTest.fragment(main, DialogDualKaid.class).requireView();
        ((EditText) entry.findViewById(R.id.value)).setText(amount);
        ((EditText) entry.findViewById(R.id.to_account)).setText(from);
        ((EditText) entry.findViewById(R.id.account_to)).setText(to);
        entry.findViewById(R.id.kaid_save_button).performClick();
        Program.idle();
        return entry;
    }

    @Test
    public void receiptVoucherIsSavedAndPrinted() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        Bounds voucher = makeReceipt(main, "AHMAD SHOP", "150");
        assertEquals("6|150|0", kaidOf("AHMAD SHOP"));
        String pdf = printVoucher(voucher);
        assertTrue(pdf, pdf.contains("AHMAD SHOP") && pdf.contains("[150]"));
    }

    @Test
    public void paymentVoucherIsSavedAndPrinted() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Salem store");
        Bounds voucher = openVoucher(main, R.id.kaid_out_card);
        saveVoucherAndWait(voucher, "SALEM STORE", "70");
        assertEquals("7|0|70", kaidOf("SALEM STORE"));
        String pdf = printVoucher(voucher);
        assertTrue(pdf, pdf.contains("SALEM STORE") && pdf.contains("[70]"));
    }

    @Test
    public void generalVoucherIsSavedPaidAndPrinted() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Salem store");
        Bounds voucher = openVoucher(main, R.id.kaid_card);
        voucher.findViewById(R.id.radioButtonIn).performClick();
        saveVoucherAndWait(voucher, "SALEM STORE", "40");
        assertEquals("4|0|40", kaidOf("SALEM STORE"));
        String pdf = printVoucher(voucher);
        assertTrue(pdf, pdf.contains("SALEM STORE") && pdf.contains("[40]"));
    }

    @Test
    public void revenueVoucherIsSavedAndPrinted() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Rent income", 2);
        Bounds voucher = openVoucher(main, R.id.revenue_layout);
        saveVoucherAndWait(voucher, "RENT INCOME", "60");
        assertEquals("9|60|0", kaidOf("RENT INCOME"));
        String pdf = printVoucher(voucher);
        assertTrue(pdf, pdf.contains("RENT INCOME") && pdf.contains("[60]"));
    }

    @Test
    public void expenseVoucherIsSavedAndPrinted() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Electricity", 3);
        Bounds voucher = openVoucher(main, R.id.expense_layout);
        saveVoucherAndWait(voucher, "ELECTRICITY", "25");
        assertEquals("8|0|25", kaidOf("ELECTRICITY"));
        String pdf = printVoucher(voucher);
        assertTrue(pdf, pdf.contains("ELECTRICITY") && pdf.contains("[25]"));
    }

    @Test
    public void openingCashVoucherIsSavedOnTheOpeningCashAccountAndPrinted() {
        MainActivity main = Program.signUp();
        Bounds voucher = openVoucher(main, R.id.open_cash_layout);
        String account = ((TextView) voucher.findViewById(R.id.et)).getText().toString();
        assertEquals("Opening cash balance", account);
        saveVoucherAndWait(voucher, account, "500");
        assertEquals("6|500|0", rows("SELECT SourceTable, Daean, Madean FROM tbl_kaid WHERE Account = 9"));
        String pdf = printVoucher(voucher);
        assertTrue(pdf, pdf.contains("[500]"));
    }

    @Test
    public void voucherRefusesAnEmptyAccountAndAZeroAmount() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        Bounds voucher = openVoucher(main, R.id.kaid_in_card);
        saveVoucher(voucher, "", "150");
        assertEquals(voucher.getString(R.string.bound_choose_account), AccountsTest.error(voucher, R.id.et));
        saveVoucher(voucher, "AHMAD SHOP", "0");
        assertEquals(voucher.getString(R.string.bound_enter_amount), AccountsTest.error(voucher, R.id.et2));
        assertEquals("", rows("SELECT ID FROM tbl_kaid"));
    }

    @Test
    public void voucherAddsAnAccountItDoesNotKnow() {
        MainActivity main = Program.signUp();
        Bounds voucher = openVoucher(main, R.id.kaid_in_card);
        saveVoucher(voucher, "Nadia", "30");
        BillsTest.answerYes();
        Program.waitUntil("the new account's voucher", () -> kaidOf("Nadia").equals("6|30|0"));
        assertEquals("c", rows("SELECT Type FROM tbl_account WHERE Name = 'Nadia'"));
    }

    @Test
    public void accountPickerFindsANameTypedInSmallLetters() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        makeAccount(main, "Salem store");
        Bounds voucher = openVoucher(main, R.id.kaid_in_card);
        pickAccount(voucher, "ahmad sh");
        assertEquals("AHMAD SHOP", ((TextView) voucher.findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void quickPaymentFromTheAccountMenuRefusesZeroAndSaves() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        Bounds voucher = openVoucher(main, R.id.kaid_in_card);
        pickAccount(voucher, "ahmad");
        voucher.findViewById(R.id.btnAccPopmenu).performClick();
        chooseFromAccountMenu(AccountPopmenu.IDENT.PAY);
        View pay = HostTest.fragment(voucher, AmountEntryFragment.class).requireView();
        EditText amount = pay.findViewById(R.id.amount);
        amount.setText("0");
        pay.findViewById(R.id.addNewPro).performClick();
        assertEquals(voucher.getString(R.string.error_field_required), amount.getError().toString());

        amount.setText("40");
        pay.findViewById(R.id.addNewPro).performClick();
        Program.idle();
        assertEquals("6|40|0", kaidOf("AHMAD SHOP"));
    }

    @Test
    public void shareBalanceFromTheAccountMenuSendsTheBalance() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        Bounds voucher = makeReceipt(main, "AHMAD SHOP", "150");
        voucher.findViewById(R.id.btnAccPopmenu).performClick();
        chooseFromAccountMenu(AccountPopmenu.IDENT.SHARE);
        View share = HostTest.fragment(voucher, ShareReceiptDialog.class).requireView();
        assertTrue(((TextView) share.findViewById(R.id.message)).getText().toString().contains("150"));
        share.findViewById(R.id.shareImageButton).performClick();
        Intent image = shadowOf(voucher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", image.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        ((EditText) share.findViewById(R.id.phone)).setText("0501234567");
        share.findViewById(R.id.smsButton).performClick();
        BillsTest.answerYes();

        Intent sms = shadowOf(voucher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0501234567", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains("150"));
        assertEquals("0501234567", rows("SELECT Nickname FROM tbl_account WHERE Name = 'AHMAD SHOP'"));
    }

    @Test
    public void resetDebitSettlesTheAccount() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        Bounds voucher = makeReceipt(main, "AHMAD SHOP", "150");
        voucher.findViewById(R.id.btnAccPopmenu).performClick();
        chooseFromAccountMenu(AccountPopmenu.IDENT.RESET);
        HostTest.fragment(voucher, DialogResetDebit.class).requireView().findViewById(R.id.without_discount_button).performClick();
        Program.idle();
        assertEquals("6|150|0\n7|0|150", kaidOf("AHMAD SHOP"));
    }

    @Test
    public void journalEntryIsSavedOnBothAccounts() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        makeAccount(main, "Salem store");
        makeJournalEntry(main, "AHMAD SHOP", "SALEM STORE", "90");
        assertEquals(main.getString(R.string.msg_saved_success), ShadowToast.getTextOfLatestToast());
        assertEquals("12|90|0", kaidOf("AHMAD SHOP"));
        assertEquals("23|0|90", kaidOf("SALEM STORE"));
    }

    @Test
    public void journalEntryRefusesAZeroAmountAndOneAccountOnBothSides() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        View entry = makeJournalEntry(main, "AHMAD SHOP", "SALEM STORE", "0");
        assertEquals("يجب تحديد القيمة", ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.value)).setText("90");
        ((EditText) entry.findViewById(R.id.account_to)).setText("AHMAD SHOP");
        entry.findViewById(R.id.kaid_save_button).performClick();
        assertEquals("لا يمكن ان تكون الحسابات نفسها", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows("SELECT ID FROM tbl_kaid"));
    }

    @Test
    public void journalEntryFoundByNumberIsEditedAndPrinted() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        makeAccount(main, "Salem store");
        makeJournalEntry(main, "AHMAD SHOP", "SALEM STORE", "90").findViewById(R.id.kaid_close_button).performClick();
        Program.idle();

        Program.passLicenceCheck();
        main.findViewById(R.id.kaid_search_layout).performClick();
        Program.idle();
        View find = HostTest.fragment(main, KaidSearchByNum.class).requireView();
        find.findViewById(R.id.rb_type_e).performClick();
        ((EditText) find.findViewById(R.id.et_kaid_number)).setText("1");
        find.findViewById(R.id.btn_search).performClick();
        Program.idle();
        View entry = HostTest.fragment(main, DialogDualKaid.class).requireView();
        assertEquals("90", ((EditText) entry.findViewById(R.id.value)).getText().toString());

        ((EditText) entry.findViewById(R.id.value)).setText("80");
        entry.findViewById(R.id.btn_repet_kaid).performClick();
        Program.idle();
        // both sides changed, under the number the entry is found by
        assertEquals("1|12|80|0\n1|23|0|80", rows("SELECT Num, SourceTable, Daean, Madean FROM tbl_kaid ORDER BY ID"));
        reportPdf().delete();
        entry.findViewById(R.id.kaid_print_button).performClick();
        String pdf = pdfText();
        // the entry prints in Arabic, right to left: the amount reads "[ €80 ]"
        assertTrue(pdf, pdf.contains("AHMAD SHOP") && pdf.contains("SALEM STORE") && pdf.contains("[ €80 ]"));
    }

    @Test
    public void oldDebtIsRecordedAndAZeroAmountRefused() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        Program.passLicenceCheck();
        main.findViewById(R.id.old_depts_layout).performClick();
        Program.idle();
        View debt = HostTest.fragment(main, TransactionDialog.class).requireView();
        EditText amount = debt.findViewById(R.id.amount_input);
        ((EditText) debt.findViewById(R.id.account_input)).setText("AHMAD SHOP");
        amount.setText("0");
        debt.findViewById(R.id.save_button).performClick();
        assertEquals(main.getString(R.string.error_invalid_amount), amount.getError().toString());

        amount.setText("300");
        debt.findViewById(R.id.save_button).performClick();
        Program.idle();
        assertEquals("10|0|300", kaidOf("AHMAD SHOP"));

        // the next debt takes the next number, and both rows of each are filed as a debt
        Program.passLicenceCheck();
        main.findViewById(R.id.old_depts_layout).performClick();
        Program.idle();
        debt = HostTest.fragment(main, TransactionDialog.class).requireView();
        ((EditText) debt.findViewById(R.id.account_input)).setText("AHMAD SHOP");
        ((EditText) debt.findViewById(R.id.amount_input)).setText("200");
        debt.findViewById(R.id.save_button).performClick();
        Program.idle();
        assertEquals("1|10\n1|10\n2|10\n2|10", rows("SELECT Num, SourceTable FROM tbl_kaid ORDER BY ID"));
    }

    @Test
    public void cashFixPostsTheDifferenceAndAsksForTheNewValue() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        makeReceipt(main, "AHMAD SHOP", "150");
        Program.passLicenceCheck();
        main.findViewById(R.id.cash_fix_layout).performClick();
        Program.idle();
        View fix = HostTest.fragment(main, DialogCashFix.class).requireView();
        fix.findViewById(R.id.fix_radio).performClick();
        fix.findViewById(R.id.save_button).performClick();
        assertEquals(main.getString(R.string.enter_new_value), ShadowToast.getTextOfLatestToast());

        ((EditText) fix.findViewById(R.id.amount_edit)).setText("200");
        fix.findViewById(R.id.save_button).performClick();
        Program.idle();
        assertEquals("6|50|0", rows("SELECT SourceTable, Daean, Madean FROM tbl_kaid WHERE Account = -7"));
    }

    @Test
    public void oldDebtSavedTellsTheScreenThatOpenedTheDialog() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        int[] told = {0};
        TransactionDialog.newInstance(new IFDataChange() {
            @Override
            public void GetValueObject(java.util.List<Object> value) {
            }

            @Override
            public void GetValueObject(Object value, String action) {
                told[0]++;
            }
        }).show(main.getSupportFragmentManager(), "a");
        Program.idle();
        View debt = HostTest.fragment(main, TransactionDialog.class).requireView();
        ((EditText) debt.findViewById(R.id.account_input)).setText("AHMAD SHOP");
        ((EditText) debt.findViewById(R.id.amount_input)).setText("300");
        debt.findViewById(R.id.save_button).performClick();
        Program.idle();
        assertEquals(1, told[0]);
    }
}
