package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.matevent.matevent2;
import com.dalvifen.fadi.easyaccounting.pos.pos;
import com.dalvifen.fadi.easyaccounting.sotre.StoreSearch;
import com.dalvifen.fadi.easyaccounting.sotre.store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Stock and item movement from the home screen's Main tab, behind the licence check: Mat Flow, the
 * stock report and an item's profit, Store Adjust, Damage and purchases and sales by account.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The stock report from Main → Store with the screen's first settings, after the given taps. */
    static store stockReport(MainActivity main, int... taps) {
        StoreSearch search = (StoreSearch) ItemsTest.open(main, 0, R.id.storeLayout);
        for (int tap : taps) search.findViewById(tap).performClick();
        search.findViewById(R.id.searchButton).performClick();
        store report = (store) Program.openNext(search);
        Program.waitUntil("the stock listed; " + ProgramStart.visibleTexts(report.getWindow().getDecorView()),
                () -> report.adapter != null && report.adapter.getItemCount() > 0);
        return report;
    }

    @Test
    public void matFlowShowsTheMovesOfAOneUnitItem() {
        MainActivity main = ItemsTest.home();
        int sugar = ItemsTest.saveItem(ItemsTest.newItemCard(main), "Sugar", "1", "2");
        ItemsTest.bill("1", sugar, 1, "5", "1");
        ItemsTest.bill("2", sugar, 1, "2", "2");
        Activity list = ItemsTest.open(main, 0, R.id.matListCard);
        RecyclerView rows = list.findViewById(R.id.items_recycler);
        Program.waitUntil("the item listed", () -> rows.getAdapter().getItemCount() == 1);
        ItemsTest.row(rows, 0).findViewById(R.id.tracking_layout).performClick();
        Activity search = Program.openNext(list);
        search.findViewById(R.id.searchButton).performClick();
        matevent2 flow = (matevent2) Program.openNext(search);
        RecyclerView moves = flow.findViewById(R.id.recyclerview1);
        Program.waitUntil("the two moves; " + ProgramStart.visibleTexts(flow.getWindow().getDecorView()),
                () -> moves.getAdapter() != null && moves.getAdapter().getItemCount() == 2);
        assertEquals("3", text(flow, R.id.amount_value).replace(".00", ""));

        // the export dialog with quantity in, quantity out and balance ticked: each summary header names its figure
        ReportsTest.print(flow, () -> {
            flow.findViewById(R.id.textview2).performClick();
            Program.waitUntil("the export dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okText) != null);
            Dialog export = ShadowDialog.getLatestDialog();
            for (int box : new int[] {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3}) ((CheckBox) export.findViewById(box)).setChecked(true);
            export.findViewById(R.id.okText).performClick();
        });
        ReportsTest.assertPrinted(ReportsTest.pdfText(), "Balance Quantity out Quantity in\n3 2 5");

        // one currency, dollars at 4: the old method's profit of a dollar sale is its stored gain, not converted
        DatabaseHelper.getInstance(main).getDatabase().executeSqlResult("update tbl_cur_oper set Oper = 4 where Cur = 3");
        DatabaseHelper.getInstance(main).getDatabase().executeSqlResult("update tbl_bell set Cur = 3 where Type = 2");
        DatabaseHelper.getInstance(main).getDatabase().executeSqlResult("update tbl_bellItem set gain = 3 where Bell in (select ID from tbl_bell where Type = 2)");
        search.findViewById(R.id.radioOne).performClick();
        ((android.widget.Spinner) search.findViewById(R.id.currencySpinnerOne)).setSelection(2);
        search.findViewById(R.id.searchButton).performClick();
        matevent2 dollars = (matevent2) Program.openNext(search);
        Program.waitUntil("the dollar sale's profit", () -> !text(dollars, R.id.profittext).isEmpty());
        assertEquals("3", text(dollars, R.id.profittext).replace(".00", ""));
    }

    @Test
    public void matFlowTakesTheItemPickedFromTheItemPicker() {
        MainActivity main = ItemsTest.home();
        ItemsTest.saveItem(ItemsTest.newItemCard(main), "Sugar", "1", "2");
        mat_flow_search search = (mat_flow_search) ItemsTest.open(main, 0, R.id.matFlowCard);
        search.findViewById(R.id.posbtn).performClick();
        ShadowActivity.IntentForResult started = ItemsTest.started(search);
        pos picker = Program.open(pos.class, started.intent);
        ItemsTest.row(picker.gridView, 0).findViewById(R.id.item_container).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(search).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Sugar", search.materialInput.getText().toString());
        assertEquals("Sugar", search.selectedMat.name);

        // a scanned barcode picks its item; an unknown one picks none
        ItemsTest.saveItem(ItemsTest.newItemCard(main), "Rice", "3", "4");
        DatabaseHelper.getInstance(main).getDatabase().executeSqlResult("update tbl_mat set u1_barcode = '123' where Name = 'Rice'");
        search.dataChangeListener.GetValueObject("123", "");
        assertEquals("Rice", search.selectedMat.name);
        search.dataChangeListener.GetValueObject("999", "");
        assertEquals("", search.materialInput.getText().toString());
    }

    @Test
    public void stockReportListsTheStockAtTheAverageOrTheLastPrice() throws Exception {
        MainActivity main = ItemsTest.home();
        int sugar = ItemsTest.saveItem(ItemsTest.newItemCard(main), "Sugar", "1", "2");
        ItemsTest.saveItem(ItemsTest.newItemCard(main), "Rice", "3", "4");
        ItemsTest.bill("1", sugar, 1, "1", "10");
        ItemsTest.bill("1", sugar, 1, "1", "20");
        ItemsTest.bill("2", sugar, 1, "1", "30");

        // the first settings: items above zero, at the average purchase price
        store report = stockReport(main);
        model.ItemDao row = (model.ItemDao) report.adapter.filtered.get(0);
        assertEquals(1, report.adapter.getItemCount());
        assertEquals("Sugar|1.0|15.00", row.name + "|" + Double.parseDouble(row.qty) + "|" + row.lastPrice);
        assertEquals("15", text(report, R.id.totalView).replace(".00", ""));
        // the sheet's total is of its rows, at the sale price (2) unless the cost is chosen
        report.exportExcel(new app.report.pdf.PrintOptions());
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(new java.io.File(startup.externalRoot, "export").listFiles()[0]).getSheet(0);
        assertEquals("2", sheet.getCell(0, sheet.getRows() - 1).getContents().replace(".00", ""));

        report = stockReport(main, R.id.radioLast);
        row = (model.ItemDao) report.adapter.filtered.get(0);
        assertEquals("20.00", row.lastPrice);
    }

    @Test
    public void itemProfitWhenAllThatWasBoughtIsSold() {
        MainActivity main = ItemsTest.home();
        int sugar = ItemsTest.saveItem(ItemsTest.newItemCard(main), "Sugar", "10", "15");
        ItemsTest.bill("1", sugar, 1, "1", "10");
        ItemsTest.bill("2", sugar, 1, "1", "15");
        store report = stockReport(main, R.id.checkZero);
        // the row's profit window, under the company's first (simple) profit calculation
        ItemsTest.row(report.findViewById(R.id.itemsRecyclerView), 0).findViewById(R.id.row_action_area).performClick();
        Program.idle();
        View profit = HostTest.fragment(report, MatProfitFragment.class).requireView();
        assertEquals(View.VISIBLE, profit.findViewById(R.id.materialLayout).getVisibility());
        assertEquals("1", ((TextView) profit.findViewById(R.id.tvQtyIn)).getText().toString().replace(".00", ""));
        assertEquals("1", ((TextView) profit.findViewById(R.id.tvQtyOut)).getText().toString().replace(".00", ""));
        assertEquals("5", ((TextView) profit.findViewById(R.id.tvProfit)).getText().toString().replace(".00", ""));
    }

    @Test
    public void storeAdjustSetsTheCountedQuantity() {
        MainActivity main = ItemsTest.home();
        int sugar = ItemsTest.saveItem(ItemsTest.newItemCard(main), "Sugar", "1", "2");
        ItemsTest.bill("1", sugar, 1, "5", "2");
        Activity adjust = ItemsTest.open(main, 0, R.id.storeAdjustCard);
        adjust.findViewById(R.id.list_btn).performClick();
        Activity count = Program.openNext(adjust);
        RecyclerView rows = count.findViewById(R.id.adjust_recycler);
        Program.waitUntil("the stock listed", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        ((EditText) ItemsTest.row(rows, 0).findViewById(R.id.item_qty)).setText("3");
        count.findViewById(R.id.adjust_action_text).performClick();
        Program.idle();
        BillsTest.answerYes();
        assertTrue(count.isFinishing());
        assertEquals("3", ItemsTest.one("select Qty from tbl_mat_qty where Mat_id = " + sugar));
        assertEquals("17", ItemsTest.one("select Type from tbl_bell order by ID desc limit 1"));
    }

    @Test
    public void damageTakesAnItemOutOfStock() {
        MainActivity main = ItemsTest.home();
        int sugar = ItemsTest.saveItem(ItemsTest.newItemCard(main), "Sugar", "1", "2");
        ItemsTest.bill("1", sugar, 1, "5", "2");
        main.findViewById(R.id.damageLayout).performClick();
        Program.idle();
        View types = HostTest.fragment(main, BellTypeDialog.class).requireView();
        types.findViewById(R.id.damageRow).performClick();
        Program.idle();
        BillMain bill = (BillMain) Program.openNext(main);
        // the item picker of the bill screen
        bill.findViewById(R.id.add_screen_items).performClick();
        ShadowActivity.IntentForResult started = ItemsTest.started(bill);
        pos picker = Program.open(pos.class, started.intent);
        ItemsTest.row(picker.gridView, 0).findViewById(R.id.item_container).performClick();
        picker.findViewById(R.id.doneBtn).performClick();
        shadowOf(bill).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Program.idle();
        bill.findViewById(R.id.saveButton).performClick();
        Program.waitUntil("the damage saved", () -> "4".equals(ItemsTest.one("select Qty from tbl_mat_qty where Mat_id = " + sugar)));
        assertEquals("1|1.0", ItemsTest.one("select count(*) || '|' || sum(i.Qty) from tbl_bell b join tbl_bellItem i on i.Bell = b.ID where b.Type = 15"));
    }

    @Test
    public void purchasesAndSalesByAccount() {
        MainActivity main = ItemsTest.home();
        int sugar = ItemsTest.saveItem(ItemsTest.newItemCard(main), "Sugar", "1", "2");
        ItemsTest.bill("1", sugar, 1, "5", "2");
        ItemsTest.bill("2", sugar, 1, "2", "3");
        Activity search = ItemsTest.open(main, 0, R.id.quareVoCard);
        search.findViewById(R.id.openTypeButton).performClick();
        Program.idle();
        View accounts = HostTest.fragment(search, AccountSelectFragment.class).requireView();
        RecyclerView rows = accounts.findViewById(R.id.val_list);
        Program.waitUntil("the accounts listed", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        int position = -1;
        for (int i = 0; i < rows.getAdapter().getItemCount() && position < 0; i++)
            if (((TextView) ItemsTest.row(rows, i).findViewById(R.id.name_text)).getText().toString()
                    .equals(ItemsTest.one("select Name from tbl_account where ID = 1"))) position = i;
        ItemsTest.row(rows, position).findViewById(R.id.menu_layout).performClick();
        ItemsTest.check(search, R.id.checkBoxTypeA);
        ItemsTest.check(search, R.id.checkBoxTypeB);
        search.findViewById(R.id.searchButton).performClick();
        Activity result = Program.openNext(search);
        assertEquals("10", text(result, R.id.textMainType1).replace(".00", ""));
        assertEquals("6", text(result, R.id.textMainType2).replace(".00", ""));
        assertEquals(1, ((RecyclerView) result.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
