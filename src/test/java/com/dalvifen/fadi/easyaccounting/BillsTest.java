package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.bells.DialogDiscount;
import com.dalvifen.fadi.easyaccounting.bells.DialogPrePay;
import com.dalvifen.fadi.easyaccounting.pdfreports.custom_print.ReportFieldDialog;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import backend.BackendServer;
import feedback.ScanFeedback;
import model.Account;
import model.Material;

/** Bills from the home screen's Main tab, behind the licence check: sale, purchase, returns, printing, tax, Excel, settings. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    // ----- helpers of this part -----

    static void makeItem(Context context, String name, String price, String barcode) {
        Material item = new Material(context);
        item.name = name;
        item.unit1Price = price;
        item.barcode1 = barcode;
        item.insertWithDefaults();
    }

    static void makeCustomer(Context context, String name) {
        makeCustomer(context, name, new Account(context).showIn);
    }

    /** A customer account whose showin tags are given (e.g. "_CUS_FROZEN"). */
    static void makeCustomer(Context context, String name, String showIn) {
        Account account = new Account(context);
        account.name = name;
        account.type = "c";
        account.currency = "1";
        account.showIn = showIn;
        account.insert();
    }

    /** The home screen with two items (Sugar 12.5, Tea 25, each with a barcode) and a customer. */
    /** English picked as the print language on the label screen (bills print in Arabic where none is picked). */
    static MainActivity inEnglishPrint(MainActivity main) {
        PrintTest.labels(main, 1);
        AccountsTest.showTab(main, 0);
        return main;
    }

    static MainActivity shop() {
        MainActivity main = Program.signUp();
        makeItem(main, "Sugar 1kg", "12.5", "628100000001");
        makeItem(main, "Tea box", "25", "628100000002");
        makeCustomer(main, "Customer A");
        return main;
    }

    static void waitFor(String sql, String expected) {
        try {
            Program.waitUntil(sql + " = " + expected, () -> expected.equals(ItemsTest.one(sql)));
        } catch (AssertionError timedOut) {
            assertEquals(sql, expected, ItemsTest.one(sql));
        }
    }

    /** The screen started last (saves also start the launcher, so the queue is drained to it). */
    static android.content.Intent started(android.app.Activity from) {
        android.content.Intent last = null;
        for (android.content.Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
            last = next;
        return last;
    }

    /** A Main tab entry that opens the bill screen (sale, purchase, drafts), behind the licence check. */
    static BillMain openBill(MainActivity main, int entry) {
        Program.passLicenceCheck();
        main.findViewById(entry).performClick();
        Program.idle();
        return Program.open(BillMain.class, started(main));
    }

    static View header(BillMain bill) {
        return HostTest.fragment(bill, BellAccountDialog.class).requireView();
    }

    static void check(View root, int id) {
        if (!((CompoundButton) root.findViewById(id)).isChecked()) root.findViewById(id).performClick();
    }

    /** Picks a date in the date picker the view opens. */
    static void pickDate(View dateView, int year, int month, int day) {
        dateView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Program.idle();
    }

    /** Closes the bill's header dialog and waits for the item list the bill offers. */
    static void closeHeader(BillMain bill) {
        header(bill).findViewById(R.id.ok).performClick();
        Program.idle();
        AutoCompleteTextView name = bill.findViewById(R.id.autoCompleteTextView_name);
        Program.waitUntil("the items offered", () -> name.getAdapter() != null && name.getAdapter().getCount() > 0);
    }

    static void addByName(BillMain bill, String item) {
        ((AutoCompleteTextView) bill.findViewById(R.id.autoCompleteTextView_name)).setText(item);
        Program.idle();
        bill.findViewById(R.id.add_mat_local).performClick();
        Program.idle();
    }

    /** The scanner's beep fails under this JDK: it is turned off through the program's own ScanFeedback. */
    static void scan(BillMain bill, String code) {
        try {
            java.lang.reflect.Field field = BillMain.class.getDeclaredField("scanFeedback");
            field.setAccessible(true);
            ((ScanFeedback) field.get(bill)).setBeepEnabled(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ((EditText) bill.findViewById(R.id.editText_code)).setText(code);
        bill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Program.idle();
    }

    /** A line of the bill as shown; its quantity field is etPrice and its price field etQty (the adapter's names). */
    static View line(BillMain bill, int position) {
        androidx.recyclerview.widget.RecyclerView list = bill.findViewById(R.id.recyclerView_items);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void typeQuantity(BillMain bill, int position, String quantity) {
        ((EditText) line(bill, position).findViewById(R.id.etPrice)).setText(quantity);
        Program.idle();
    }

    static void typePrice(BillMain bill, int position, String price) {
        ((EditText) line(bill, position).findViewById(R.id.etQty)).setText(price);
        Program.idle();
    }

    /**
     * Saves as the user does, answering "save anyway" when items are short in the store. The save
     * runs the licence check, which restarts to the launcher once the save is done; the test then
     * sets what a passed check leaves again.
     */
    static void save(BillMain bill) {
        bill.findViewById(R.id.saveButton).performClick();
        Program.idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown instanceof AlertDialog && shown.isShowing()) {
            ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Program.idle();
        }
        Program.waitUntil("the bill saved", () -> !bill.hasPendingItems());
        Program.waitUntil("the restart to the launcher", () -> {
            for (android.content.Intent next; (next = shadowOf(bill).getNextStartedActivity()) != null; )
                if (next.getComponent().getClassName().endsWith(".companysettings")) return true;
            return false;
        });
        Program.passLicenceCheck();
    }

    /**
     * A credit sale to Customer A dated 2020-03-15, numbered 4711, paid 20 ahead, 10 % off, noted
     * "first order": two Sugar by name and Tea by barcode at 24. Lines 25 + 24 = 49, total 44.1.
     */
    static BillMain saleBill(MainActivity main) {
        BillMain bill = openBill(main, R.id.saleLayout);
        View header = header(bill);
        ((EditText) header.findViewById(R.id.accountText)).setText("Customer A");
        ((EditText) header.findViewById(R.id.code)).setText("4711");
        pickDate(header.findViewById(R.id.nameText), 2020, 3, 15);
        check(header, R.id.radioNo);
        ((EditText) header.findViewById(R.id.editCash)).setText("20");
        check(header, R.id.radioD);
        ((EditText) header.findViewById(R.id.referredText)).setText("10");
        check(header, R.id.printCheck);
        ((EditText) header.findViewById(R.id.referredByText)).setText("first order");
        closeHeader(bill);
        addByName(bill, "Sugar 1kg");
        scan(bill, "628100000002");
        typeQuantity(bill, 0, "2");
        typePrice(bill, 1, "24");
        save(bill);
        waitFor("select final_total from tbl_bell_extend where bell_id = " + billId(bill), "44.1");
        return bill;
    }

    /** The id of the bill the screen holds (its saved row). */
    static Integer billId(BillMain bill) {
        try {
            java.lang.reflect.Field field = BillMain.class.getDeclaredField("bell");
            field.setAccessible(true);
            return ((model.Bell) field.get(bill)).id;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers yes in the confirmation the screen shows. */
    static void answerYes() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isShowing()) continue;
            if (shown.get(i) instanceof AlertDialog)
                ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            else if (shown.get(i) instanceof android.app.AlertDialog)
                ((android.app.AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            else continue;
            Program.idle();
            return;
        }
        throw new AssertionError("no confirmation shown");
    }

    /** A cash sale of one line, from the Main tab. */
    static BillMain cashSale(MainActivity main, String item) {
        BillMain bill = openBill(main, R.id.saleLayout);
        closeHeader(bill);
        addByName(bill, item);
        save(bill);
        return bill;
    }

    /** A purchase of one line at the given quantity and price, from the Main tab. */
    static BillMain purchase(MainActivity main, String item, String quantity, String price) {
        BillMain bill = openBill(main, R.id.purchaseLayout);
        closeHeader(bill);
        addByName(bill, item);
        typeQuantity(bill, 0, quantity);
        typePrice(bill, 0, price);
        save(bill);
        return bill;
    }

    /** The bill's information dialog (its actions: lock, return, profit, Excel import...). */
    static View billInfo(BillMain bill) {
        bill.findViewById(R.id.printerButton).performClick();
        Program.idle();
        return HostTest.fragment(bill, com.dalvifen.fadi.easyaccounting.bells.DialogBillInfo.class).requireView();
    }

    /** The home screen's settings tab (the last one), shown. */
    static void showSettingsTab(MainActivity main) {
        androidx.viewpager.widget.ViewPager tabs = main.findViewById(R.id.tab_viewpager);
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        Program.idle();
        Program.passLicenceCheck();
    }

    /** Types the user's password in the password dialog shown and confirms it. */
    static void confirmPassword(MainActivity main) {
        View password = HostTest.fragment(main, com.dalvifen.fadi.easyaccounting.checkpassword.DialogCheckPassword.class).requireView();
        ((EditText) password.findViewById(R.id.password)).setText("secret1");
        password.findViewById(R.id.backupok2).performClick();
    }

    static String pdfText(String name) {
        try {
            PdfReader reader = new PdfReader(new File(startup.cacheFolder, name).getPath());
            StringBuilder text = new StringBuilder();
            for (int page = 1; page <= reader.getNumberOfPages(); page++)
                text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
            reader.close();
            return text.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    // ----- the jobs -----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded as on a device (an XML drawable is no bitmap)
    public void saleBillWithTwoLinesIsSavedWithItsTotal() {
        BillMain bill = saleBill(shop());
        String id = String.valueOf(billId(bill));
        assertEquals("2|4711|2020-03-15|n|20.0|d|p|10.0|first order|Customer A", ItemsTest.one(
                "select b.Type||'|'||b.Num1||'|'||b.Date||'|'||b.IsCash||'|'||b.CashValue||'|'||b.AddDiscount||'|'||b.AddDiscountType"
                        + "||'|'||b.AddDiscountValue||'|'||b.Note||'|'||a.Name from tbl_bell b join tbl_account a on a.ID = b.Account where b.ID = " + id));
        assertEquals("Sugar 1kg 2.0 12.5,Tea box 1.0 24.0", ItemsTest.one("select group_concat(m.Name||' '||i.Qty||' '||i.Price) from "
                + "(select * from tbl_bellItem order by ID) i join tbl_mat m on m.ID = i.Mat where i.Bell = " + id));
        assertEquals("44.1", ItemsTest.one("select final_total from tbl_bell_extend where bell_id = " + id));

        // the saved bill's header offers its attachments, ending in the "add photo" tile; Picasso
        // delivers its images in timed batches, so the clock is moved on while waiting
        bill.findViewById(R.id.bill_header_info).performClick();
        Program.idle();
        header(bill).findViewById(R.id.attachButton).performClick();
        ImageView tile = Program.open(attachment.class, started(bill)).findViewById(R.id.image_view);
        Program.waitUntil("the add tile's image", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return tile.getDrawable() != null;
        });
    }

    @Test
    public void unknownBarcodeAndZeroQuantityAreRefused() {
        BillMain bill = openBill(shop(), R.id.saleLayout);
        closeHeader(bill);
        scan(bill, "999999999");
        assertEquals("999999999\n" + bill.getString(R.string.bill_barcode_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, bill.bellItems.size());

        addByName(bill, "Tea box");
        typeQuantity(bill, 0, "0");
        bill.findViewById(R.id.saveButton).performClick();
        Program.idle();
        assertEquals("Tea box " + bill.getString(R.string.not_have_qty_in_storehouse) + " Tea box 0 ", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ItemsTest.one("select count(*) from tbl_bell where Type = 2"));
    }

    @Test
    public void printedBillShowsItsNumberAndTotals() {
        BillMain bill = saleBill(inEnglishPrint(shop()));
        bill.findViewById(R.id.btn_bluetooth_print).performClick();
        Program.idle();
        String a4 = pdfText("Report.pdf");
        assertTrue(a4, a4.contains("4711 Bill number"));
        assertTrue(a4, a4.contains("€ 49 Total") && a4.contains("€ 20 Paid") && a4.contains("€ 4.9 Discount"));
    }

    @Test
    public void receiptShowsWhatWasPaid() {
        BillMain bill = saleBill(inEnglishPrint(shop()));
        bill.findViewById(R.id.btn_bluetooth_print).performClick();
        Program.idle();
        String receipt = pdfText("Report2.pdf");
        assertTrue(receipt, receipt.contains("Paid 20") && receipt.contains("24.1  owed"));
    }

    @Test
    public void unitDialogKeepsTheLinePrice() throws IOException {
        BillMain bill = openBill(shop(), R.id.saleLayout);
        closeHeader(bill);
        addByName(bill, "Sugar 1kg");
        addByName(bill, "Tea box");
        typePrice(bill, 0, "16.5");
        line(bill, 0).findViewById(R.id.tvServiceUnitCount).performClick();
        Program.idle();
        HostTest.fragment(bill, BellUnitDialog.class).dismiss();
        Program.idle();
        // the item dialog, opened from the line's name, keeps a quantity typed in it; a tap on the
        // item's picture opens it through the app's file provider
        File picture = new File(startup.reportFolder, ItemsTest.one("select ID from tbl_mat where Name = 'Tea box'") + "_1.png");
        assertTrue(picture.createNewFile());
        line(bill, 1).findViewById(R.id.tvItemName).performClick();
        Program.idle();
        dailog_BillItem item = HostTest.fragment(bill, dailog_BillItem.class);
        item.requireView().findViewById(R.id.image_view).performClick();
        assertEquals("content", ((android.content.Intent) started(bill).getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getData().getScheme());
        item.quantityEdit.requestFocus();
        item.quantityEdit.setText("3");
        item.dismiss();
        Program.idle();
        assertEquals("91.5 €", ((TextView) bill.findViewById(R.id.textViewItemClicable)).getText().toString());
        typeQuantity(bill, 1, "2");
        assertEquals("66.5 €", ((TextView) bill.findViewById(R.id.textViewItemClicable)).getText().toString());
        save(bill);
        waitFor("select final_total from tbl_bell_extend where bell_id = " + billId(bill), "66.5");
    }

    @Test
    public void taxedBillAt15PercentIsLockedAndOpensWithItsLines() {
        MainActivity main = shop();
        Program.passLicenceCheck();
        main.findViewById(R.id.taxSettingsCard).performClick();
        Program.idle();
        Program.open(com.dalvifen.fadi.easyaccounting.zkahsdk.taxreport.TaxSettings.class, started(main))
                .findViewById(R.id.bellTaxSwitch).performClick();
        BillMain bill = openBill(main, R.id.saleLayout);
        closeHeader(bill);
        addByName(bill, "Sugar 1kg");
        addByName(bill, "Tea box");
        save(bill);
        waitFor("select tax_type||' '||tax_value||' '||total_with_tax from tbl_bell_extend where bell_id = 1", "normal 15.0 43.125");

        billInfo(bill).findViewById(R.id.dialog_bill_info_btn_task).performClick();
        Program.idle();
        answerYes();
        assertEquals("taxed", ItemsTest.one("select tax_status from tbl_bell_extend where bell_id = 1"));

        Bill_all list = BillListTest.openBillList(main, 1);
        BillListTest.listRow(list, 0).findViewById(R.id.bell_row_layout).performClick();
        BillMain locked = Program.open(BillMain.class, started(list));
        Program.waitUntil("the locked bill's lines", () -> locked.bellItems.size() == 2);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.bill_read_only_label).getVisibility());

        // the taxed bill's VAT info picks the item and bill VAT types; a rebuilt bill screen closes
        // the pickers
        ItemsTest.row(billInfo(bill).findViewById(R.id.dialog_bills_info_recycler_fun), 1).performClick();
        Program.idle();
        HostTest.fragment(bill, com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.DialogBillVatChoose.class).requireView().findViewById(R.id.matTypeCard).performClick();
        Program.idle();
        HostTest.fragment(bill, com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.DialogBillVatChoose.class).requireView().findViewById(R.id.billTypeCard).performClick();
        Program.idle();
        HostTest.fragment(bill, com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatbilltype.VatBillTypeChooseDialog.class);
        // the VAT info dialog under them cannot be rebuilt itself yet, so it is closed first
        HostTest.fragment(bill, com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.DialogBillVatChoose.class).dismiss();
        ItemsTest.rebuiltWithout(bill, com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatmattype.VatMatTypeChooseDialog.class);
    }

    @Test
    public void frozenCustomerIsLeftOutOfTheSaleBillWhenTheSettingsHideFrozenAccounts() {
        MainActivity main = shop();
        makeCustomer(main, "Old Customer", "_CUS_FROZEN");
        Program.passLicenceCheck();
        LauncherTest.settingsTab(main).findViewById(R.id.showFrozenAccounts).performClick();
        AccountsTest.showTab(main, 0);
        android.widget.ListAdapter accounts = ((AutoCompleteTextView) header(openBill(main, R.id.saleLayout)).findViewById(R.id.accountText)).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < accounts.getCount(); i++) names.append(((Account) accounts.getItem(i)).name).append(';');
        assertTrue(names.toString(), names.toString().contains("Customer A;") && !names.toString().contains("Old Customer"));
    }

    @Test
    public void purchaseBillAddsToTheStore() {
        MainActivity main = shop();
        purchase(main, "Tea box", "10", "20");
        assertEquals("1|10.0|20.0", ItemsTest.one("select b.Type||'|'||i.Qty||'|'||i.Price from tbl_bell b join tbl_bellItem i on i.Bell = b.ID"));
        assertEquals("10", ItemsTest.one("select Qty from tbl_mat_qty where Mat_id = 2"));
    }

    @Test
    public void billProfitShowsTheGain() {
        MainActivity main = shop();
        purchase(main, "Tea box", "10", "20");
        BillMain bill = cashSale(main, "Tea box");
        billInfo(bill).findViewById(R.id.dialog_bill_info_btn_bill_gain).performClick();
        Program.idle();
        android.app.Activity profit = Program.open(bell_gain.class, started(bill));
        String shown = ((TextView) profit.findViewById(R.id.totalView)).getText().toString();
        assertTrue(shown, shown.contains("25") && shown.contains("20") && shown.endsWith(" 5"));
    }

    @Test
    public void billInfoSharesTheBillAsAContentUri() {
        MainActivity main = shop();
        BillMain bill = purchase(main, "Tea box", "10", "20");
        started(bill);
        billInfo(bill).findViewById(R.id.dialog_bill_info_btn_share).performClick();
        android.content.Intent image = started(bill).getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("content", image.<android.net.Uri>getParcelableExtra(android.content.Intent.EXTRA_STREAM).getScheme());
    }

    @Test
    public void billDialogsCloseWhenTheBillScreenIsRebuilt() {
        MainActivity main = shop();
        BillMain bill = openBill(main, R.id.saleLayout);
        closeHeader(bill);
        addByName(bill, "Tea box"); // the discount is offered on a bill with a line
        bill.findViewById(R.id.discountLabel).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(bill, DialogDiscount.class);

        BillMain report = openBill(main, R.id.saleLayout);
        closeHeader(report);
        report.findViewById(R.id.button_report).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(report, ReportFieldDialog.class);

        // a credit bill offers its prepayment in the bill info
        BillMain credit = openBill(main, R.id.saleLayout);
        check(header(credit), R.id.radioNo);
        closeHeader(credit);
        ItemsTest.row(billInfo(credit).findViewById(R.id.dialog_bills_info_recycler_fun), 1).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(credit, DialogPrePay.class);
    }

    @Test
    public void saleReturnIsMadeFromTheMainTab() {
        MainActivity main = shop();
        Program.passLicenceCheck();
        main.findViewById(R.id.damageLayout).performClick();
        Program.idle();
        HostTest.fragment(main, com.dalvifen.fadi.easyaccounting.BellTypeDialog.class).requireView()
                .findViewById(R.id.tvSaleBack).performClick();
        Program.idle();
        BillMain bill = Program.open(BillMain.class, started(main));
        closeHeader(bill);
        addByName(bill, "Tea box");
        save(bill);
        assertEquals("13|1.0|25.0", ItemsTest.one("select b.Type||'|'||i.Qty||'|'||i.Price from tbl_bell b join tbl_bellItem i on i.Bell = b.ID"));
    }

    @Test
    public void returnIsMadeFromASavedBill() {
        BillMain bill = cashSale(shop(), "Tea box");
        billInfo(bill).findViewById(R.id.dialog_bill_info_btn_vat_info).performClick();
        Program.idle();
        BillMain returned = Program.open(BillMain.class, started(bill));
        Program.waitUntil("the return's line", () -> returned.bellItems.size() == 1);
        assertEquals("13|1.0|25.0", ItemsTest.one("select b.Type||'|'||i.Qty||'|'||i.Price from tbl_bell b join tbl_bellItem i on i.Bell = b.ID where b.ID = 2"));
    }

    @Test
    public void printedBillLeavesAnExcelCopyForTheViewer() throws Exception {
        BillMain bill = saleBill(shop());
        bill.findViewById(R.id.btn_bluetooth_print).performClick();
        Program.idle();
        assertEquals(com.dalvifen.fadi.easyaccounting.pdfhelper.pdf.class.getName(), started(bill).getComponent().getClassName());
        File copy = new File(String.valueOf(TempStore.take("excle_filePath")));
        assertEquals(new File(startup.externalRoot, "export"), copy.getParentFile());
        jxl.Workbook excel = jxl.Workbook.getWorkbook(copy);
        assertTrue(excel.getSheet(0).findCell("Tea box") != null && excel.getSheet(0).findCell("Sugar 1kg") != null);
        excel.close();
    }

    @Test
    public void linesAreImportedFromExcel() throws Exception {
        MainActivity main = shop();
        File folder = new File(main.getFilesDir(), "device-files");
        folder.mkdirs();
        jxl.write.WritableWorkbook book = jxl.Workbook.createWorkbook(new File(folder, "lines.xls"));
        jxl.write.WritableSheet sheet = book.createSheet("sheet1", 0);
        sheet.addCell(new jxl.write.Label(0, 0, "Sugar 1kg"));
        sheet.addCell(new jxl.write.Label(1, 0, "3"));
        sheet.addCell(new jxl.write.Label(2, 0, "12.5"));
        sheet.addCell(new jxl.write.Label(0, 1, "Honey jar"));
        sheet.addCell(new jxl.write.Label(1, 1, "2"));
        sheet.addCell(new jxl.write.Label(2, 1, "40"));
        book.write();
        book.close();
        DeviceStorage.serve(folder);

        BillMain bill = openBill(main, R.id.saleLayout);
        closeHeader(bill);
        billInfo(bill).findViewById(R.id.dialog_bill_info_btn_import_excel).performClick();
        Program.idle();
        HostTest.fragment(bill, com.dalvifen.fadi.easyaccounting.excelimport.excelimport.class).requireView()
                .findViewById(R.id.excel_choose).performClick();
        // the newest screen started for a result: the file picker
        android.content.Intent picker = shadowOf(bill).getNextStartedActivityForResult().intent;
        shadowOf(bill).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent().setData(DeviceStorage.document("lines.xls")));
        Program.idle();
        assertEquals(2, bill.bellItems.size());
        save(bill);
        assertEquals("Sugar 1kg 3.0 12.5,Honey jar 2.0 40.0", ItemsTest.one("select group_concat(m.Name||' '||i.Qty||' '||i.Price) from "
                + "(select * from tbl_bellItem order by ID) i join tbl_mat m on m.ID = i.Mat where i.Bell = 1"));
    }

    @Test
    public void billsAreRenumberedFromTheSettings() {
        MainActivity main = shop();
        saleBill(main);
        cashSale(main, "Tea box");
        showSettingsTab(main);
        main.findViewById(R.id.bells_nember_tv).performClick();
        Program.idle();
        confirmPassword(main);
        Program.waitUntil("the renumber dialog", () -> {
            for (androidx.fragment.app.Fragment shown : main.getSupportFragmentManager().getFragments())
                if (shown instanceof com.dalvifen.fadi.easyaccounting.bells.ReNumberDialog) return true;
            return false;
        });
        HostTest.fragment(main, com.dalvifen.fadi.easyaccounting.bells.ReNumberDialog.class).requireView().findViewById(R.id.Add_).performClick();
        waitFor("select group_concat(Num1) from (select Num1 from tbl_bell order by ID)", "1,2");

        // a rebuilt home screen closes the password dialog without renumbering
        main.findViewById(R.id.bells_nember_tv).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(main, com.dalvifen.fadi.easyaccounting.checkpassword.DialogCheckPassword.class);
    }

    @Test
    public void billDataIsRepairedFromTheSettings() {
        MainActivity main = shop();
        cashSale(main, "Tea box");
        // a bill without its totals row, as data of an older version may be
        DatabaseHelper.getInstance(main).getDatabase().executeSqlResult("delete from tbl_bell_extend");
        showSettingsTab(main);
        main.findViewById(R.id.fix_bills_tv).performClick();
        Program.idle();
        waitFor("select final_total from tbl_bell_extend where bell_id = 1", "25");
    }
}
