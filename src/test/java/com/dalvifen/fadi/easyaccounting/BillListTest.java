package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.bells.BellTypeDialog;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.payment.DialogAskToBuy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The Main tab's bill list: filter, change of type, copy, edit and multi-delete of saved bills. */
@RunWith(RobolectricTestRunner.class)
public class BillListTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** The Main tab's bill list, once it shows the given number of bills. */
    static Bill_all openBillList(MainActivity main, int bills) {
        Program.passLicenceCheck();
        main.findViewById(R.id.lastBillCard).performClick();
        Program.idle();
        Bill_all list = Program.open(Bill_all.class, BillsTest.started(main));
        Program.waitUntil(bills + " bills listed", () -> list.bellList.size() == bills);
        return list;
    }

    /** The bill list of a shop with two cash sales. */
    static Bill_all twoSalesListed() {
        MainActivity main = BillsTest.shop();
        BillsTest.cashSale(main, "Tea box");
        BillsTest.cashSale(main, "Sugar 1kg");
        return openBillList(main, 2);
    }

    static View listRow(Bill_all list, int position) {
        RecyclerView rows = list.findViewById(R.id.rv_items);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void billListFilterFindsTheBillByItsNote() {
        MainActivity main = BillsTest.shop();
        BillsTest.saleBill(main);
        BillsTest.cashSale(main, "Tea box");
        Bill_all list = openBillList(main, 2);
        list.findViewById(R.id.openFilterButton).performClick();
        Program.idle();
        View filter = HostTest.fragment(list, BillFilterDialog.class).requireView();
        ((EditText) filter.findViewById(R.id.billNote)).setText("first");
        filter.findViewById(R.id.btnSearch).performClick();
        Program.waitUntil("the bill found", () -> list.bellList.size() == 1);
        assertEquals("4711", ((model.BellRecord) list.bellList.get(0)).number);
    }

    /** The type dialog of the list's first bill, from its edit button. */
    static View typeDialog(Bill_all list) {
        listRow(list, 0).findViewById(R.id.bell_row_edit).performClick();
        Program.idle();
        return HostTest.fragment(list, BellTypeDialog.class).requireView();
    }

    @Test
    public void billTypeIsChanged() {
        MainActivity main = BillsTest.shop();
        BillsTest.cashSale(main, "Tea box");
        Bill_all list = openBillList(main, 1);
        View types = typeDialog(list);
        assertTrue(((CompoundButton) types.findViewById(R.id.radioOption1)).isChecked());
        assertEquals("Sales return", ((TextView) types.findViewById(R.id.radioOption13)).getText().toString());
        BillsTest.check(types, R.id.radioOption13);
        types.findViewById(R.id.confirm_button).performClick();
        Program.idle();
        assertEquals("13", ItemsTest.one("select Type from tbl_bell where ID = 1"));
    }

    @Test
    public void selectedBillsAreDeletedBehindTheTrialPrompt() {
        Bill_all list = twoSalesListed();
        listRow(list, 0).findViewById(R.id.bell_row_check).performClick();
        listRow(list, 1).findViewById(R.id.bell_row_check).performClick();
        list.findViewById(R.id.delete_button).performClick();
        Program.idle();
        // under the trial the delete shows the buy prompt and deletes nothing
        HostTest.fragment(list, DialogAskToBuy.class).requireView()
                .findViewById(R.id.lite_later).performClick();
        Program.idle();
        assertEquals("2", ItemsTest.one("select count(*) from tbl_bell"));

        PV.isTrial = false; // what an activated licence leaves
        list.findViewById(R.id.delete_button).performClick();
        Program.idle();
        BillsTest.answerYes();
        assertEquals("0", ItemsTest.one("select count(*) from tbl_bell"));
    }

    @Test
    public void clearedSelectionIsNotDeleted() {
        Bill_all list = twoSalesListed();
        listRow(list, 0).findViewById(R.id.bell_row_check).performClick();
        list.findViewById(R.id.clear_selection_button).performClick();
        listRow(list, 1).findViewById(R.id.bell_row_check).performClick();
        list.findViewById(R.id.delete_button).performClick();
        Program.idle();
        HostTest.fragment(list, DialogAskToBuy.class).requireView().findViewById(R.id.lite_later).performClick();
        PV.isTrial = false; // what an activated licence leaves
        list.findViewById(R.id.delete_button).performClick();
        Program.idle();
        BillsTest.answerYes();
        assertEquals("1", ItemsTest.one("select count(*) from tbl_bell"));
    }

    @Test
    public void savedBillIsEditedFromTheList() {
        MainActivity main = BillsTest.shop();
        BillsTest.cashSale(main, "Tea box");
        Bill_all list = openBillList(main, 1);
        listRow(list, 0).findViewById(R.id.bell_row_layout).performClick();
        BillMain bill = Program.open(BillMain.class, BillsTest.started(list));
        Program.waitUntil("the bill's line", () -> bill.bellItems.size() == 1);
        BillsTest.typeQuantity(bill, 0, "3");
        BillsTest.save(bill);
        assertEquals("3", ItemsTest.one("select Qty from tbl_bellItem where Bell = 1"));
        BillsTest.waitFor("select final_total from tbl_bell_extend where bell_id = 1", "75");
    }

    @Test
    public void billIsCopiedFromTheList() {
        MainActivity main = BillsTest.shop();
        BillsTest.cashSale(main, "Tea box");
        Bill_all list = openBillList(main, 1);
        View types = typeDialog(list);
        BillsTest.check(types, R.id.radioOption2);
        types.findViewById(R.id.calc_button).performClick();
        Program.idle();
        BillMain copy = Program.open(BillMain.class, BillsTest.started(list));
        Program.waitUntil("the copy's line", () -> copy.bellItems.size() == 1);
        assertEquals("2|1.0|25.0", ItemsTest.one("select b.Type||'|'||i.Qty||'|'||i.Price from tbl_bell b join tbl_bellItem i on i.Bell = b.ID where b.ID = 2"));
    }
}
