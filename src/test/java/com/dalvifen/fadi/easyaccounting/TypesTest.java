package com.dalvifen.fadi.easyaccounting;

import static com.dalvifen.fadi.easyaccounting.StockTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.accounting_reconciliation.ui.AccountingReconciliationActivity;
import com.dalvifen.fadi.easyaccounting.gain.GainCalcFactory;
import com.dalvifen.fadi.easyaccounting.payment.DialogAskToBuy;
import com.dalvifen.fadi.easyaccounting.reports.TrialBalance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import model.Account;
import model.Bell;
import model.CashEntry;
import model.ItemDao;
import model.Material;

/**
 * Bill and entry types as the reports show them, on a new user's input: two accounts, two items, a
 * purchase of 70, sales of 44 and 5, a receipt of 15, an expense of 7 and a revenue entry of 5.
 * The input goes through the program's own save code (the bill's and the voucher's), the reports
 * are read through their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class TypesTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** An account as the account form's save stores it (DbAsyncTask AddNewAccount). */
    static Account account(Context context, String name, String type) {
        Account account = new Account(context);
        account.name = name;
        account.type = type;
        account.nickname = "";
        account.dateJoin = PV.todayDate();
        account.currency = PV.defaultCode;
        account.insert();
        return account.loadLast();
    }

    /** An item as the bill's "new item" stores it (DbAsyncTask InserMat). */
    static Material item(Context context, String name, String price) {
        Material item = new Material(context);
        item.name = name;
        item.unit1Price = price;
        item.insertWithDefaults();
        return item.getFirstMaterial();
    }

    /**
     * A bill as the bill screen saves it (Bell.save, then its lines as BillMain.saveChanges
     * writes them, then the profit calculation it runs), today at the given time; lines are item,
     * quantity, price.
     */
    static void bill(Context context, String type, String time, Account account, Object... lines) {
        Bell bell = new Bell(context).newBell(type);
        bell.time = time;
        bell.accountId = String.valueOf(account.accountId);
        bell.isCash = "n";
        bell.save(false);
        StringBuilder sql = new StringBuilder(BellItem.buildInsertPrefix(false));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < lines.length; i += 3) {
            BellItem line = new BellItem(context);
            line.bellId = bell.id.toString();
            line.matId = String.valueOf(((Material) lines[i]).id);
            line.qty = lines[i + 1].toString();
            line.unit = "1";
            line.price = lines[i + 2].toString();
            line.note = "";
            line.discount = "0";
            line.priceWithoutTax = Double.parseDouble(line.price);
            sql.append(i == 0 ? "" : ",").append(line.toInsertTuple(false));
            items.add(line.matId);
        }
        assertEquals("done", DatabaseHelper.getInstance(context).getDatabase().executeSqlResult(sql + ";\n").serverMessage);
        boolean[] done = {false};
        GainCalcFactory.Companion.create(context).calculateGains(items, new ResultCallback() {
            @Override
            public void onResult(String error, int count) {
            }

            @Override
            public void onItems(ArrayList list) {
                done[0] = true;
            }
        });
        Program.waitUntil("the profit calculation", () -> done[0]);
    }

    /** An entry as the voucher screen (Bounds) saves it: its type, its account and amount on one side, the cash box. */
    static void entry(Context context, String type, String time, Account account, String daean, String madean) {
        CashEntry entry = new CashEntry(context);
        entry.sourceTable = type;
        entry.account = String.valueOf(account.accountId);
        entry.daean = daean;
        entry.madean = madean;
        entry.accountCash = "2";
        entry.cur = PV.defaultCode;
        entry.note = "";
        entry.disc = "";
        entry.cashType = "n";
        entry.theDate = PV.todayDate();
        entry.theTime = time;
        entry.sourceId = "0";
        entry.insert("");
    }

    /** The input: customer and supplier, two items, the bills and the entries. */
    static void input(Context context) {
        Account customer = account(context, "Customer A", "c");
        Account supplier = account(context, "Supplier B", "c");
        Material rice = item(context, "Rice", "11");
        Material sugar = item(context, "Sugar", "5");
        bill(context, "1", "09:00:00", supplier, rice, 10, 5, sugar, 4, 5);
        bill(context, "2", "10:00:00", customer, rice, 4, 11);
        bill(context, "2", "11:00:00", customer, sugar, 1, 5);
        entry(context, "5", "12:00:00", customer, "15", "0");
        entry(context, "8", "13:00:00", account(context, "Rent", "e"), "0", "7");
        entry(context, "9", "14:00:00", account(context, "Commissions", "r"), "5", "0");
    }

    /** Shows a tab of the home screen, behind the licence check. */
    static void tab(MainActivity main, int index) {
        Program.passLicenceCheck();
        AccountsTest.showTab(main, index);
    }

    /** The texts of each row of a list, as its adapter binds them. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(String.join(" | ", texts(holder.itemView)));
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The trial balance screen's figures, each after the label over it. */
    static String trialBalance(MainActivity main) {
        tab(main, 2);
        main.findViewById(R.id.trial_balance_layout).performClick();
        TrialBalance trial = (TrialBalance) Program.openNext(main);
        Program.idle();
        List<String> shown = ProgramStart.visibleTexts(trial.findViewById(android.R.id.content));
        return String.join(" ", shown.subList(shown.indexOf(trial.getString(R.string.trial_cash)), shown.size()));
    }

    /** The debts list, open, once it has laid out its rows. */
    static CustomerBalance debts(MainActivity main) {
        tab(main, 1);
        main.findViewById(R.id.depts_layout).performClick();
        CustomerBalance debts = (CustomerBalance) Program.openNext(main);
        RecyclerView list = debts.findViewById(R.id.customerBalanceRecycleView);
        Program.waitUntil("the balances", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return debts;
    }

    /** The debts list's customers' and suppliers' totals, then each row's balance and the name a user sees beside it. */
    static List<String> balances(CustomerBalance debts) {
        RecyclerView list = debts.findViewById(R.id.customerBalanceRecycleView);
        List<String> shown = new ArrayList<>(List.of(text(debts, R.id.CustomerBalanceTextView), text(debts, R.id.SupplierBalanceTextView)));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Program.idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.account_name);
            shown.add(((TextView) row.findViewById(R.id.balance)).getText() + " " + (name.getWidth() > 0 ? name.getText() : ""));
        }
        return shown;
    }

    @Test
    public void trialBalanceCountsTheReceipt() {
        MainActivity main = Program.signUp();
        input(main);
        // cash 15 + 5 - 7; owed by the customer 44 + 5 - 15; owed to the supplier 70; stock 6 x 5 + 3 x 5
        assertEquals("Cash 13 Debit balances 34 Credit balances 70 Stock value 45 Total : 22", trialBalance(main));
    }

    @Test
    public void debtsListShowsTheBalancesInItsPdfAndExcel() throws Exception {
        MainActivity main = Program.signUp();
        input(main);
        CustomerBalance debts = debts(main);
        assertEquals(List.of("34", "70", "34 Customer A", "70 Supplier B"), balances(debts));
        debts.findViewById(R.id.exportExcelLabel).performClick();
        File folder = new File(startup.externalRoot + "/export/");
        Program.waitUntil("the Excel file", () -> folder.list() != null && folder.list().length > 0);
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(folder.listFiles()[0]).getSheet(0);
        assertEquals("Customer A", sheet.getCell(1, 4).getContents());
        assertEquals("34", sheet.getCell(3, 4).getContents());
        assertEquals("Supplier B", sheet.getCell(1, 5).getContents());
        assertEquals("70", sheet.getCell(3, 5).getContents());
        String pdf = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(
                new com.itextpdf.text.pdf.PdfReader(startup.cacheFolder + "/Report.pdf"), 1);
        assertTrue(pdf, pdf.contains("Total debit 34   Total credit 70") && pdf.contains("-34 Customer A\n70 Supplier B"));

        // the filter's "from" amount keeps the balances of that size or more
        debts.findViewById(R.id.btn_filter).performClick();
        Program.idle();
        View filter = HostTest.fragment(debts, CustomerBalanceFilterDialog.class).requireView();
        ((EditText) filter.findViewById(R.id.edittext8)).setText("50");
        filter.findViewById(R.id.button3).performClick();
        // the list is emptied before it is reloaded, so the wait also needs a row back
        Program.waitUntil("the balances from 50", () -> {
            List<String> shown = balances(debts);
            return !shown.contains("34 Customer A") && shown.size() > 2;
        });
        assertTrue(balances(debts).contains("70 Supplier B"));
    }

    @Test
    public void yearEndRollOverKeepsEveryBalanceAndTheStock() {
        MainActivity main = Program.signUp();
        input(main);
        BillsTest.showSettingsTab(main);
        main.findViewById(R.id.reconciliation_cb_tv).performClick();
        Program.idle();
        HostTest.fragment(main, DialogAskToBuy.class); // the buy prompt of a trial
        PV.isTrial = false; // what an activated licence leaves
        main.findViewById(R.id.reconciliation_cb_tv).performClick();
        Program.idle();
        BillsTest.confirmPassword(main);
        Activity rollOver = Program.open(AccountingReconciliationActivity.class, Program.waitForStart(main));
        rollOver.findViewById(R.id.confirmCheckBox).performClick();
        rollOver.findViewById(R.id.startButton).performClick();
        Program.waitUntil("the roll-over", rollOver::isFinishing);
        // one opening stock bill; an entry for each account (its two legs) and one for the cash box
        assertEquals("1|5", ItemsTest.one("select (select count(*) from tbl_bell)||'|'||count(*) from tbl_kaid"));
        assertEquals("Cash 13 Debit balances 34 Credit balances 70 Stock value 45 Total : 22", trialBalance(main));
        assertEquals(List.of("34", "70", "34 Customer A", "70 Supplier B"), balances(debts(main)));
        List<String> stock = new ArrayList<>();
        for (ItemDao item : new ItemDao(main).queryItems("( T.Qty != 0)", PV.defaultCode, "last", " order by name"))
            stock.add(item.name + " " + item.qty);
        assertEquals(List.of("Rice 6", "Sugar 3"), stock);
    }

    @Test
    public void cashMovementsNameTheEntries() {
        MainActivity main = Program.signUp();
        input(main);
        tab(main, 1);
        main.findViewById(R.id.cash_layout).performClick();
        Activity cash = Program.openNext(main);
        Program.idle();
        assertEquals(List.of(PV.todayDate() + " | Commissions - Revenue 1 | 5 €", PV.todayDate() + " | Rent - Expense 1 | 7 €",
                PV.todayDate() + " | Customer A - Receipt voucher 1 | 15 €"), rows(cash.findViewById(R.id.history_list)));
        assertEquals("20 €", text(cash, R.id.total_in));
        assertEquals("7 €", text(cash, R.id.total_out));
    }

    @Test
    public void billListNamesTheBills() {
        MainActivity main = Program.signUp();
        input(main);
        tab(main, 0);
        main.findViewById(R.id.lastBillCard).performClick();
        Activity bills = Program.openNext(main);
        RecyclerView list = bills.findViewById(R.id.rv_items);
        Program.waitUntil("the bills", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        List<String> rows = rows(list);
        assertTrue(rows.get(0), rows.get(0).contains("Customer A | € | Sales bill credit no. 2  | 5 |"));
        assertTrue(rows.get(1), rows.get(1).contains("Customer A | € | Sales bill credit no. 1  | 44 |"));
        assertTrue(rows.get(2), rows.get(2).contains("Supplier B | € | Purchase bill credit no. 1  | 70 |"));
        assertEquals("70", text(bills, R.id.type1Total));
        assertEquals("49", text(bills, R.id.type2Total));
    }

    @Test
    public void billTotalsPerDay() {
        MainActivity main = Program.signUp();
        input(main);
        tab(main, 0);
        main.findViewById(R.id.totalBillsDayCard).performClick();
        Activity totals = Program.openNext(main);
        Program.waitUntil("the totals", () -> text(totals, R.id.totalSalesText).length() > 0);
        // sold 4 x 11 + 1 x 5, bought 10 x 5 + 4 x 5, profit 4 x (11 - 5)
        assertEquals("49", text(totals, R.id.totalSalesText));
        assertEquals("5", text(totals, R.id.totalDiscountText));
        assertEquals("70", text(totals, R.id.totalReturnsText));
        assertEquals("14", text(totals, R.id.totalNetText));
        assertEquals("24", text(totals, R.id.totalTaxText));
        assertEquals(List.of("Sales", "49", "Quantity sold", "5", "Purchases and returns", "70", "Profit", "24",
                "Quantity bought and returned", "14"), ProgramStart.visibleTexts(totals.findViewById(R.id.bottomLayout)).subList(1, 11));
    }

    @Test
    public void statementRunsTheBalance() {
        MainActivity main = Program.signUp();
        input(main);
        tab(main, 1);
        main.findViewById(R.id.account_report_layout).performClick();
        Activity search = Program.openNext(main);
        AutoCompleteTextView account = search.findViewById(R.id.txtACo);
        account.setText("Customer");
        Program.idle();
        ListView dropDown = new ListView(search);
        dropDown.setAdapter(account.getAdapter());
        int at = 0;
        while (!((Account) account.getAdapter().getItem(at)).name.equals("Customer A")) at++;
        account.getOnItemClickListener().onItemClick(dropDown, null, at, at);
        search.findViewById(R.id.dine_b7).performClick();
        Activity statement = Program.openNext(search);
        RecyclerView list = statement.findViewById(R.id.mediaChatList);
        Program.waitUntil("the statement", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // newest first, each with the balance after it
        List<String> rows = rows(list);
        assertTrue(rows.get(0), rows.get(0).startsWith("Receipt voucher-1 | " + PV.todayDate() + " | 15 | Balance: 34 |"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Sales bill-2 | " + PV.todayDate() + " | 5 | Balance: 49 |"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Sales bill-1 | " + PV.todayDate() + " | 44 | Balance: 44 |"));
        assertEquals("34", text(statement, R.id.balanceAmountText));
    }

    @Test
    public void itemsMadeOnTheItemCardOrByTheBillAreFoundOnANewSaleBill() {
        MainActivity main = Program.signUp();
        tab(main, 0);
        main.findViewById(R.id.matListCard).performClick();
        Activity items = Program.openNext(main);
        items.findViewById(R.id.add).performClick();
        Activity card = Program.openNext(items);
        assertFalse(((CheckBox) card.findViewById(R.id.showPosCheck)).isChecked());
        Program.type(card, R.id.nameInput, "Green tea");
        card.findViewById(R.id.saveButton).performClick();
        Program.idle();
        item(main, "Rice", "11"); // as a bill's "new item" and the Excel import store it

        main.findViewById(R.id.saleLayout).performClick();
        Program.idle();
        for (Fragment shown : ((AppCompatActivity) main).getSupportFragmentManager().getFragments())
            if (shown instanceof DialogAskToBuy) shown.requireView().findViewById(R.id.lite_later).performClick();
        Activity bill = Program.openNext(main);
        AutoCompleteTextView name = bill.findViewById(R.id.autoCompleteTextView_name);
        Program.waitUntil("the bill's items", () -> name.getAdapter() != null && name.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < name.getAdapter().getCount(); i++) names.add(((Material) name.getAdapter().getItem(i)).name);
        Collections.sort(names);
        assertEquals(List.of("Green tea", "Rice"), names);
    }
}
