package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.ProductSearchAdapter;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.fixData.DialogFixProfit;
import com.dalvifen.fadi.easyaccounting.gain.CalcGainMethodSelectorDialog;
import com.dalvifen.fadi.easyaccounting.gain.GainTotal2;
import com.dalvifen.fadi.easyaccounting.gain.MatProfitTotalDialog;
import com.dalvifen.fadi.easyaccounting.mainfragments.SettingsFragment;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import model.Material;

/**
 * The Reports tab and the reports it opens, on input made first on the program's own screens (see
 * {@link #signUpWithInput()}); every figure checked follows from that input.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    static String[] item(String name, String price, String cost, String quantity) {
        return new String[] {name, price, cost, quantity};
    }

    /**
     * Two accounts and two items made on the way: Sami sells us 5 Tea at 10 and 2 Sugar at 20 on
     * credit (90); Ali buys 2 Tea at 15 on credit (30), then 1 Sugar at 30 and 1 Tea at 15 for cash
     * (45); Ali pays 25, the rent (an expense) is 7 and a commission (a revenue) 5. Stock left: Tea 2,
     * Sugar 1; profit on sales 15 + 10 = 25; cash in 45 + 25 + 5 = 75, cash out 7.
     */
    static MainActivity signUpWithInput() {
        MainActivity main = Program.signUp();
        bill(main, R.id.purchaseLayout, "Sami", false, item("Tea", "15", "10", "5"), item("Sugar", "30", "20", "2"));
        bill(main, R.id.saleLayout, "Ali", false, item("Tea", "15", "10", "2"));
        bill(main, R.id.saleLayout, "Ali", true, item("Sugar", "30", "20", "1"), item("Tea", "15", "10", "1"));
        voucher(main, R.id.kaid_in_card, "Ali", "25");
        voucher(main, R.id.expense_layout, "Rent", "7");
        voucher(main, R.id.revenue_layout, "Commission", "5");
        return main;
    }

    static boolean asking() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (dialog instanceof AlertDialog || dialog instanceof android.app.AlertDialog) && dialog.isShowing();
    }

    /**
     * A bill made on the bill screen: the account (a new name is created when asked), cash or credit,
     * then each item {name, sale price, cost, quantity} (a new name is made through the new-item
     * dialog). The save runs the licence check, which restarts to the launcher once it is done.
     */
    static BillMain bill(MainActivity main, int entry, String account, boolean cash, String[]... items) {
        BillMain bill = (BillMain) AccountsTest.openEntry(main, entry);
        View header = HostTest.fragment(bill, BellAccountDialog.class).requireView();
        ((EditText) header.findViewById(R.id.accountText)).setText(account);
        if (cash) header.findViewById(R.id.radioYes).performClick();
        header.findViewById(R.id.ok).performClick();
        Program.idle();
        if (asking()) {
            int toasts = ShadowToast.shownToastCount();
            BillsTest.answerYes();
            // the header takes the account once it is made, and says so
            Program.waitUntil("the new account", () -> ShadowToast.shownToastCount() > toasts);
            header.findViewById(R.id.ok).performClick();
            Program.idle();
        }
        RecyclerView rows = bill.findViewById(R.id.recyclerView_items);
        for (String[] item : items) {
            int before = rows.getAdapter().getItemCount();
            boolean known = count("tbl_mat where Name = '" + item[0] + "'") > 0;
            AutoCompleteTextView name = bill.findViewById(R.id.autoCompleteTextView_name);
            Object[] typedIn = new Object[1];
            Program.waitUntil("the item looked up", () -> {
                ProductSearchAdapter list = (ProductSearchAdapter) name.getAdapter();
                if (list == null) return false;
                if (list != typedIn[0]) {
                    // typed (again) once the bill's item list is loaded
                    typedIn[0] = list;
                    name.setText(item[0]);
                    return false;
                }
                List found = list.filteredItems;
                return found != null && (!known || found.stream().anyMatch(m -> item[0].equals(((Material) m).name)));
            });
            bill.findViewById(R.id.add_mat_local).performClick();
            Program.idle();
            if (!known) {
                View line = HostTest.fragment(bill, LineItemDialogFragment.class).requireView();
                ((EditText) line.findViewById(R.id.line_item_edit_dialog_tax)).setText(item[1]);
                ((EditText) line.findViewById(R.id.line_item_edit_dialog_discount)).setText(item[2]);
                line.findViewById(R.id.btn_submit).performClick();
                Program.waitUntil("the new item on the bill", () -> rows.getAdapter().getItemCount() > before);
            }
            // the row's quantity field (etPrice holds the quantity, see ABellMain)
            ((EditText) rows.getChildAt(before).findViewById(R.id.etPrice)).setText(item[3]);
        }
        int lines = count("tbl_bellitem");
        bill.findViewById(R.id.saveButton).performClick();
        Program.waitUntil("the bill saved", () -> count("tbl_bellitem") == lines + items.length);
        // the profit of each sold line, worked out after the save
        Program.waitUntil("the profit worked out", () -> count("tbl_bellitem as line inner join tbl_bell as bill"
                + " on bill.ID = line.Bell where bill.Type = 2 and line.gain is null") == 0);
        return bill;
    }

    /** A voucher made on its screen from the Accounts tab; a new account name is created when asked. */
    static void voucher(MainActivity main, int entry, String account, String amount) {
        Activity voucher = AccountsTest.openEntry(main, entry);
        ((EditText) voucher.findViewById(R.id.et)).setText(account);
        ((EditText) voucher.findViewById(R.id.et2)).setText(amount);
        int entries = count("tbl_kaid");
        voucher.findViewById(R.id.btnSave).performClick();
        Program.idle();
        if (asking()) {
            int toasts = ShadowToast.shownToastCount();
            BillsTest.answerYes();
            Program.waitUntil("the new account", () -> ShadowToast.shownToastCount() > toasts);
            voucher.findViewById(R.id.btnSave).performClick();
        }
        Program.waitUntil("the voucher saved", () -> count("tbl_kaid") > entries);
    }

    static int count(String from) {
        Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("select count(*) from " + from);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    static List<String> texts(Activity screen) {
        return ProgramStart.visibleTexts(screen.getWindow().getDecorView());
    }

    /** Waits until the screen shows these texts one after the other (reports load in the background). */
    static void assertShows(Activity screen, String... expected) {
        List<String> wanted = Arrays.asList(expected);
        for (int i = 0; i < 100; i++) {
            Program.idle();
            if (Collections.indexOfSubList(texts(screen), wanted) >= 0) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail(screen.getClass().getSimpleName() + " shows " + texts(screen) + ", not " + wanted);
    }

    /** Taps the print entry and opens the PDF viewer it starts. */
    static pdf print(Activity from, Runnable tap) {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // the restarts the licence check asked for on the way
        }
        tap.run();
        Intent[] viewer = new Intent[1];
        Program.waitUntil("the PDF viewer", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && pdf.class.getName().equals(next.getComponent().getClassName())) viewer[0] = next;
            return viewer[0] != null;
        });
        return Program.open(pdf.class, viewer[0]);
    }

    /** The text of the PDF the last report wrote. */
    static String pdfText() {
        return BillsTest.pdfText("Report.pdf");
    }

    static void assertPrinted(String pdf, String... lines) {
        for (String line : lines) assertTrue("the PDF holds \"" + line + "\":\n" + pdf, pdf.contains(line));
    }

    @Test
    public void reportListsRankMostAndLeastSoldItemsAndActiveAccounts() {
        MainActivity main = signUpWithInput();
        AccountsTest.showTab(main, 2);
        // bill lines per item and bills per account
        Activity most = AccountsTest.openEntry(main, R.id.most_mat_layout);
        assertShows(most, "Items report", "Sales count", "2");
        assertShows(most, "Tea", "3", "Sugar", "2");
        assertShows(AccountsTest.openEntry(main, R.id.less_mat_layout), "Sugar", "2", "Tea", "3");
        assertShows(AccountsTest.openEntry(main, R.id.most_account_layout), "Ali", "2", "Sami", "1");
        assertShows(AccountsTest.openEntry(main, R.id.less_account_layout), "Sami", "1", "Ali", "2");

        print(most, () -> most.findViewById(R.id.printButton).performClick());
        assertPrinted(pdfText(), "Items report", "Tea", "Sugar");
    }

    @Test
    public void profitAndLossByBothMethodsWithRecalculationAndPdf() {
        MainActivity main = signUpWithInput();
        AccountsTest.showTab(main, 2);
        // the old method, the program's default: each sale costed against the earliest purchases
        Activity old = AccountsTest.openEntry(main, R.id.gain_layout);
        String[] figures = {"Gain on sales", "25", "Other income", "5", "Total", "30", "Expenses", "7", "Net profit", "23"};
        assertShows(old, figures);
        old.findViewById(R.id.expenseLink).performClick();
        Program.idle();
        BillsTest.answerYes();
        Program.waitUntil("the recalculation", () -> old.isFinishing() || ((AppCompatActivity) old)
                .getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFixProfit));
        assertShows(old, figures);
        // a screen rebuilt as soon as a recalculation's dialog shows, before the recalculation ends, closes that dialog
        old.findViewById(R.id.expenseLink).performClick();
        Program.idle();
        ServicesTest.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int task = 0; task < 20 && ((AppCompatActivity) old).getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogFixProfit); task++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        ItemsTest.rebuiltWithout(old, DialogFixProfit.class);

        // the new method, chosen in the settings, recalculates and opens its own screen
        AccountsTest.showTab(main, 3);
        main.findViewById(R.id.calc_gain_method_tv).performClick();
        Program.idle();
        Fragment settings = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().get();
        View method = ((CalcGainMethodSelectorDialog) settings.getChildFragmentManager().getFragments().get(0)).requireView();
        method.findViewById(R.id.clNewMethodSelector).performClick();
        method.findViewById(R.id.confirm).performClick();
        Program.idle();
        BillsTest.answerYes();
        Intent[] next = new Intent[1];
        Program.waitUntil("the new method's screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(GainTotal2.class.getName()));
        assertFalse(startup.companyInfo.useOldGainCalc);
        Activity current = Program.open(GainTotal2.class, next[0]);
        assertShows(current, figures);

        print(current, () -> current.findViewById(R.id.btn_print).performClick());
        assertPrinted(pdfText(), "23 7 30 5 25", "Tea", "Sugar");

        // an item's profit totals, opened from its row, close when the screen is rebuilt
        ItemsTest.row(current.findViewById(R.id.row_recycler), 0).findViewById(R.id.lnr).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(current, MatProfitTotalDialog.class);
    }

    @Test
    public void expenseReportListsTheExpense() {
        MainActivity main = signUpWithInput();
        AccountsTest.showTab(main, 2);
        Activity day = AccountsTest.openEntry(main, R.id.daily_events_layout);
        assertShows(AccountsTest.openEntry(day, R.id.expenseText), "Expenses report", "Balance", "1", "Filter", "Rent", "7");
    }

    @Test
    public void dailyMovementTotalsTheDay() {
        MainActivity main = signUpWithInput();
        AccountsTest.showTab(main, 2);
        Activity day = AccountsTest.openEntry(main, R.id.daily_events_layout);
        assertShows(day, "Cash in", "75", "Cash received in the period", "Cash out", "7", "Cash paid in the period", "Balance", "68");
        assertShows(day, "Cash bills", "Sales", "45", "Purchases", "0");
        assertShows(day, "Credit bills", "Sales", "30", "Purchases", "90");
        assertShows(day, "Other income", "5", "Gain on sales", "25", "Expenses", "7", "Net profit", "23");
    }

    @Test
    public void cashInAndOutListsOpenFromTheDailyMovement() {
        MainActivity main = signUpWithInput();
        AccountsTest.showTab(main, 2);
        Activity day = AccountsTest.openEntry(main, R.id.daily_events_layout);
        // revenue, receipt and cash sale, each with its amount
        Activity cashIn = AccountsTest.openEntry(day, R.id.cashInTotal);
        assertShows(cashIn, "Transactions", "3", "Filter");
        assertShows(cashIn, "ايرادات-Commission", "5");
        assertShows(cashIn, "مقبوضات -Ali", "25");
        assertShows(cashIn, "مبيعات نقدية -Ali", "45");
        // a search keeps the rows that name it
        ((android.widget.EditText) cashIn.findViewById(R.id.searchEdit)).setText("ali");
        cashIn.findViewById(R.id.searchButton).performClick();
        Program.waitUntil("the search", () -> !texts(cashIn).contains("ايرادات-Commission"));
        assertShows(cashIn, "مقبوضات -Ali", "25");
        assertShows(cashIn, "مبيعات نقدية -Ali", "45");
        assertShows(AccountsTest.openEntry(day, R.id.cashOutTotal), "Transactions", "1", "Filter", "مصاريف-Rent", "7");
    }

    @Test
    public void cashReportShowsTheCashBoxBalances() {
        MainActivity main = signUpWithInput();
        assertShows(AccountsTest.openEntry(main, R.id.cahsMain), "Cash box balances", "Balance", "3", "Filter", "يورو", "68", "ريال", "0");
    }

    /** The ledger list of the items up to a quantity, which its entry on the Reports tab asks for. */
    static Activity ledgerUpTo(MainActivity main, String quantity) {
        main.findViewById(R.id.ledger_layout).performClick();
        Program.idle();
        View ask = HostTest.fragment(main, InputDialog.class).requireView();
        ((EditText) ask.findViewById(R.id.input)).setText(quantity);
        ask.findViewById(R.id.ok).performClick();
        Program.idle();
        return Program.openNext(main);
    }

    @Test
    public void stockListShowsItemsAtTheirReorderLevelAndLedgerListUpToAQuantity() {
        MainActivity main = signUpWithInput();
        // Tea's reorder level, set on its item card
        Activity items = AccountsTest.openEntry(main, R.id.matListCard);
        RecyclerView list = items.findViewById(R.id.items_recycler);
        Program.waitUntil("the items listed", () -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name_tv)).getText().toString().equals("Tea"))
                list.getChildAt(i).findViewById(R.id.select_layout).performClick();
        Program.idle();
        Activity card = Program.openNext(items);
        ((EditText) card.findViewById(R.id.countAskInput)).setText("2");
        card.findViewById(R.id.saveButton).performClick();
        Program.idle();

        AccountsTest.showTab(main, 2);
        // name, quantity, unit, cost, value
        Activity stock = AccountsTest.openEntry(main, R.id.stock_layout);
        assertShows(stock, "Tea", "Report", "2", "قطعة", "10", "20");
        assertFalse(texts(stock).contains("Sugar"));

        Activity ledger = ledgerUpTo(main, "1");
        assertShows(ledger, "Sugar", "Report", "1", "قطعة", "20", "20");
        assertFalse(texts(ledger).contains("Tea"));
    }
}
