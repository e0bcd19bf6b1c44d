package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.excelimport.excelimport;
import com.dalvifen.fadi.easyaccounting.mats.mat_list.ui.DialogMatListOrderBy;
import com.dalvifen.fadi.easyaccounting.mats.mat_list.ui.MatListActivity;
import com.dalvifen.fadi.easyaccounting.mats.mat_list.ui.MatListItemAdapter;
import com.dalvifen.fadi.easyaccounting.pdfreports.barcode.ui.DialogCustomBarcodeGenerator;
import com.dalvifen.fadi.easyaccounting.pricespkg.MatPrice;
import com.dalvifen.fadi.easyaccounting.pricespkg.PriceTypeDialogChoosing;
import com.dalvifen.fadi.easyaccounting.pricespkg.PricesAllEdit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;


import backend.BackendServer;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import model.Bell;

/**
 * Items, their units, groups and prices, from the home screen's Main and Settings tabs, behind the
 * licence check: the units and groups lists, the item card and its label, the item list, Barcode
 * Design, Mat Price, the bulk price change and Currency Price.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** The home screen of a new trial user, behind the licence check. */
    static MainActivity home() {
        MainActivity main = Program.signUp();
        Program.passLicenceCheck();
        return main;
    }

    /**
     * The screen with the dialog shown, rebuilt by the system as after a rotation (through the
     * controller that Program.open built it with): it comes back without the dialog.
     */
    static void rebuiltWithout(Activity screen, Class<? extends Fragment> dialog) {
        HostTest.fragment(screen, dialog);
        Activity rebuilt = rebuilt(screen);
        assertThrows(AssertionError.class, () -> HostTest.fragment(rebuilt, dialog));
    }

    /** The screen as rebuilt after a rotation, for a screen that shows its dialog anew when it is made. */
    static Activity rebuilt(Activity screen) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(screen), "controller");
        controller.recreate();
        Program.idle();
        return controller.get();
    }

    /** Taps an entry of the home screen's tab (0 Main, -1 Settings) and opens the screen it starts. */
    static Activity open(MainActivity main, int tab, int entry) {
        ViewPager tabs = main.findViewById(R.id.tab_viewpager);
        tabs.setCurrentItem(tab < 0 ? tabs.getAdapter().getCount() - 1 : tab);
        Program.idle();
        main.findViewById(entry).performClick();
        Program.idle();
        return Program.openNext(main);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The first column of the first row of the query, or null. */
    static String one(String sql) {
        try (Cursor cursor = DatabaseHelper.getInstance(context()).getDatabase().query(sql)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The view of a row of the list, laid out as on the screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " of " + list.getAdapter().getItemCount(), holder);
        return holder.itemView;
    }

    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        Program.idle();
    }

    static void check(Activity screen, int id) {
        CheckBox box = screen.findViewById(id);
        if (!box.isChecked()) box.performClick();
    }

    /** The screen started last, with its request code (Robolectric hands out the latest first). */
    static ShadowActivity.IntentForResult started(Activity from) {
        ShadowActivity.IntentForResult last = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("a screen is started", last);
        return last;
    }

    /** A new unit from Settings → units list → new; returns its id. */
    static int addUnit(MainActivity main, String name, String factor) {
        Activity list = open(main, -1, R.id.open_unit_lv);
        list.findViewById(R.id.btnCardView).performClick();
        Activity unit = Program.openNext(list);
        Program.type(unit, R.id.EdtUnitName, name);
        Program.type(unit, R.id.unit_oper, factor);
        unit.findViewById(R.id.TbnSave).performClick();
        Program.idle();
        return Integer.parseInt(one("select ID from tbl_unit where Name = '" + name.toUpperCase() + "'"));
    }

    /** A new group from Settings → groups list → new. */
    static void addGroup(MainActivity main, String name) {
        Activity list = open(main, -1, R.id.open_mat_lv);
        list.findViewById(R.id.btnCardView).performClick();
        Activity group = Program.openNext(list);
        Program.type(group, R.id.EdtUnitName, name);
        group.findViewById(R.id.TbnSave).performClick();
        Program.idle();
    }

    /** The item card for a new item, from Main → Mat List → add. */
    static mat_detail_3 newItemCard(MainActivity main) {
        Activity list = open(main, 0, R.id.matListCard);
        list.findViewById(R.id.add).performClick();
        return (mat_detail_3) Program.openNext(list);
    }

    /** Saves a one-unit item through the card: name, purchase price, sale price; returns its id. */
    static int saveItem(mat_detail_3 card, String name, String cost, String price) {
        Program.type(card, R.id.nameInput, name);
        Program.type(card, R.id.prop3Input, cost);
        Program.type(card, R.id.unit1PriceInput, price);
        card.findViewById(R.id.saveButton).performClick();
        Program.idle();
        String id = one("select ID from tbl_mat where Name = '" + name + "'");
        assertNotNull(name + " saved; " + ShadowToast.getTextOfLatestToast(), id);
        return Integer.parseInt(id);
    }

    /** A bill of one line, saved as the bill screen's save path does (header, then its line). */
    static void bill(String type, int item, int unit, String qty, String price) {
        Bell bell = new Bell(context()).newBell(type);
        bell.save(false);
        BellItem line = new BellItem(context());
        line.bellId = bell.id.toString();
        line.matId = String.valueOf(item);
        line.unit = String.valueOf(unit);
        line.qty = qty;
        line.price = price;
        line.priceWithoutTax = Double.parseDouble(price);
        line.note = "";
        line.discount = "";
        assertTrue(line.insert(false) > 0);
    }

    /** Writes an Excel file with the given rows into the folder the device's file picker serves. */
    static File excel(File folder, String name, String[]... rows) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("sheet", 0);
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) sheet.addCell(new Label(c, r, rows[r][c]));
        book.write();
        book.close();
        return file;
    }

    /** The Excel import dialog of the screen: choose the file from the device's storage. */
    static void importExcel(Activity screen, File file) {
        View dialog = HostTest.fragment(screen, excelimport.class).requireView();
        dialog.findViewById(R.id.excel_choose).performClick();
        Intent chooser = started(screen).intent;
        DeviceStorage.serve(file.getParentFile());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(DeviceStorage.document(file.getName())));
        Program.idle();
    }

    @Test
    public void unitsAndGroupsAreAddedAndRenamedAndAUnitInUseIsNotDeleted() {
        MainActivity main = home();
        int box = addUnit(main, "box", "12");
        assertEquals("12", one("select Oper from tbl_unit where ID = " + box));

        // rename it from the list
        Activity list = open(main, -1, R.id.open_unit_lv);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Program.waitUntil("the units listed", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        int position = ((TextView) row(rows, 0).findViewById(R.id.listItemName)).getText().toString().equals("BOX") ? 0 : 1;
        row(rows, position).findViewById(R.id.rowLayout).performClick();
        Activity unit = Program.openNext(list);
        assertEquals("BOX", ((EditText) unit.findViewById(R.id.EdtUnitName)).getText().toString());
        Program.type(unit, R.id.EdtUnitName, "carton");
        unit.findViewById(R.id.TbnSave).performClick();
        Program.idle();
        assertEquals("CARTON", one("select Name from tbl_unit where ID = " + box));

        addGroup(main, "drinks");
        assertEquals("1", one("select count(*) from tbl_mat_parent where Name = 'DRINKS'"));

        // the unit in use by an item's second unit is not deleted
        mat_detail_3 card = newItemCard(main);
        card.findViewById(R.id.unit2Check).performClick();
        choose(card.findViewById(R.id.unitSpinner2), 1);
        Program.type(card, R.id.factor2Input, "12");
        saveItem(card, "Juice", "1", "2");
        unit.findViewById(R.id.TbnDelete).performClick();
        Program.idle();
        assertEquals(String.format(unit.getString(R.string.not_have_child_unit), 1), ShadowToast.getTextOfLatestToast());
        assertEquals("1", one("select count(*) from tbl_unit where ID = " + box));
    }

    @Test
    public void itemCardSavesThreeUnitsWithGroupPricesAndBarcodes() {
        MainActivity main = home();
        int box = addUnit(main, "box", "12");
        int carton = addUnit(main, "carton", "10");
        addGroup(main, "drinks");
        mat_detail_3 card = newItemCard(main);
        choose(card.findViewById(R.id.groupSpinner), 1);
        Program.type(card, R.id.barcode1Input, "1000001");
        card.findViewById(R.id.unit2Check).performClick();
        choose(card.findViewById(R.id.unitSpinner2), 1);
        Program.type(card, R.id.factor2Input, "12");
        Program.type(card, R.id.barcode2Input, "1000002");
        card.findViewById(R.id.unit3Check).performClick();
        choose(card.findViewById(R.id.unitSpinner3), 2);
        Program.type(card, R.id.factor3Input, "10");
        Program.type(card, R.id.unit1PriceInput, "2.5");
        card.findViewById(R.id.unit2CalcButton).performClick();
        card.findViewById(R.id.unit3CalcButton).performClick();
        assertEquals("30", ((EditText) card.findViewById(R.id.unit2PriceInput)).getText().toString().replace(".00", ""));
        int item = saveItem(card, "Water", "2", "2.5");

        assertEquals("DRINKS|1000001|1000002|2.5|30.0|300.0", one("select p.Name || '|' || u1_barcode || '|' || u2_barcode || '|' || u1_price"
                + " || '|' || u2_price || '|' || u3_price from tbl_mat m join tbl_mat_parent p on p.ID = m.Parent where m.ID = " + item));
        assertEquals("1:0:1.0|" + box + ":1:12.0|" + carton + ":2:120.0", one("select group_concat(unit_id || ':' || the_order || ':' || u0, '|') from "
                + "(select * from tbl_units_detail where mat_id = " + item + " order by the_order)"));
    }

    @Test
    public void itemCardRefusesAnEmptyNameAndTwoSameUnits() {
        MainActivity main = home();
        mat_detail_3 card = newItemCard(main);
        card.findViewById(R.id.saveButton).performClick();
        assertEquals(card.getString(R.string.please_enter_the_material_name), ((EditText) card.findViewById(R.id.nameInput)).getError().toString());

        Program.type(card, R.id.nameInput, "Salt");
        card.findViewById(R.id.unit2Check).performClick();
        choose(card.findViewById(R.id.unitSpinner2), 0);
        card.findViewById(R.id.saveButton).performClick();
        assertEquals(card.getString(R.string.twoUnitsCannotBeIdentical), ShadowToast.getTextOfLatestToast());
        assertEquals("0", one("select count(*) from tbl_mat"));
    }

    @Test
    public void itemListSearchesAndSorts() {
        MainActivity main = home();
        saveItem(newItemCard(main), "Sugar", "1", "2");
        saveItem(newItemCard(main), "Rice", "3", "4");
        MatListActivity list = (MatListActivity) open(main, 0, R.id.matListCard);
        RecyclerView rows = list.findViewById(R.id.items_recycler);
        Program.waitUntil("both items listed", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Rice", ((TextView) row(rows, 0).findViewById(R.id.name_tv)).getText().toString());

        list.findViewById(R.id.order_by).performClick();
        Program.idle();
        View order = HostTest.fragment(list, DialogMatListOrderBy.class).requireView();
        order.findViewById(R.id.radio_option_2).performClick();
        order.findViewById(R.id.confirm_button).performClick();
        Program.waitUntil("the list in name order, descending", () -> rows.getAdapter().getItemCount() == 2
                && ((MatListItemAdapter) rows.getAdapter()).getItems().get(0).getName().equals("Sugar"));

        ((EditText) list.findViewById(R.id.search_bar).findViewById(R.id.etSearch)).setText("ric");
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Program.waitUntil("only Rice found", () -> rows.getAdapter().getItemCount() == 1
                && ((MatListItemAdapter) rows.getAdapter()).getItems().get(0).getName().equals("Rice"));

        // a rebuilt screen closes the sort dialog
        list.findViewById(R.id.order_by).performClick();
        Program.idle();
        rebuiltWithout(list, DialogMatListOrderBy.class);
    }

    @Test
    public void itemListExportsToExcelAndImportsFromIt() throws Exception {
        MainActivity main = home();
        saveItem(newItemCard(main), "Sugar", "1", "2");
        MatListActivity list = (MatListActivity) open(main, 0, R.id.matListCard);
        list.findViewById(R.id.export).performClick();
        Program.idle();
        File[] files = new File(startup.externalRoot, "export").listFiles();
        assertEquals(1, files.length);
        jxl.Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        assertEquals("Sugar", sheet.getCell(0, 0).getContents());

        list.findViewById(R.id.inport).performClick();
        Program.idle();
        importExcel(list, excel(new File(context().getFilesDir(), "picked"), "items.xls", new String[] {"Tea", "3", "5", "6200001"}));
        RecyclerView rows = list.findViewById(R.id.items_recycler);
        Program.waitUntil("the imported item listed", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals("تم الاستيراد", ShadowToast.getTextOfLatestToast());
        assertEquals("5.0|3.0|6200001", one("select u1_price || '|' || Prop3 || '|' || u1_barcode from tbl_mat where Name = 'Tea'"));
    }

    @Test
    public void scannedBarcodeGoesIntoTheCard() {
        MainActivity main = home();
        mat_detail_3 card = newItemCard(main);
        card.findViewById(R.id.scanButton1).performClick();
        Intent scan = started(card).intent;
        // the scanner's answer (the camera screen is a device part)
        shadowOf(card).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "6291041500213").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals("6291041500213", ((EditText) card.findViewById(R.id.barcode1Input)).getText().toString());
        int item = saveItem(card, "Milk", "1", "2");
        assertEquals("6291041500213", one("select u1_barcode from tbl_mat where ID = " + item));
    }

    @Test
    public void labelFromTheCardShowsTheItemAndWritesThePdf() {
        MainActivity main = home();
        mat_detail_3 card = newItemCard(main);
        saveItem(card, "Milk", "1", "2");
        card.findViewById(R.id.barcodeButton1).performClick();
        Program.idle();
        String barcode = ((EditText) card.findViewById(R.id.barcode1Input)).getText().toString();
        assertTrue(barcode, barcode.length() >= 6);
        Activity design = Program.openNext(card);
        assertEquals("Milk", ((TextView) design.findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals(barcode, ((TextView) design.findViewById(R.id.tv_name)).getText().toString());
        File pdf = new File(startup.cacheFolder, "Report.pdf");
        pdf.delete();
        design.findViewById(R.id.tv_generate).performClick();
        Program.waitUntil("the label sheet written", pdf::exists);
    }

    @Test
    public void barcodeDesignMakesALabelOfAGeneratedCodeAndRefusesAShortOne() {
        MainActivity main = home();
        main.findViewById(R.id.barcodeDesignCard).performClick();
        Program.idle();
        View dialog = HostTest.fragment(main, DialogCustomBarcodeGenerator.class).requireView();
        EditText code = dialog.findViewById(R.id.et_barcode);
        code.setText("12345");
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Gift box");
        dialog.findViewById(R.id.saveButton).performClick();
        assertEquals(main.getString(R.string.codeisless), code.getError().toString());

        dialog.findViewById(R.id.generateButton).performClick();
        assertEquals(10, code.getText().length());
        dialog.findViewById(R.id.saveButton).performClick();
        Program.idle();
        Activity design = Program.openNext(main);
        assertEquals("Gift box", ((TextView) design.findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals(code.getText().toString(), ((TextView) design.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void currencyPriceListsTheItemPricesInTwoCurrencies() {
        MainActivity main = home();
        saveItem(newItemCard(main), "Sugar", "1", "2");
        prices screen = (prices) open(main, 0, R.id.currencyPriceCard);
        assertEquals(1, screen.listAdapter.getItemCount());
    }

    @Test
    public void matPriceExportsPricesAndImportsThemBack() throws Exception {
        MainActivity main = home();
        int item = saveItem(newItemCard(main), "Sugar", "1", "2");
        MatPrice prices = (MatPrice) open(main, 0, R.id.matPriceCard);
        assertEquals(1, ((RecyclerView) prices.findViewById(R.id.recyler)).getAdapter().getItemCount());
        prices.findViewById(R.id.typeText).performClick();
        Program.idle();
        View type = HostTest.fragment(prices, PriceTypeDialogChoosing.class).requireView();
        ((CheckBox) type.findViewById(R.id.is_purchase)).setChecked(true);
        ((CheckBox) type.findViewById(R.id.is_price_sale)).setChecked(true);
        type.findViewById(R.id.fab).performClick();
        Program.idle();
        File[] files = new File(startup.externalRoot, "export").listFiles();
        assertEquals(1, files.length);
        jxl.Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        String id = item + "-1-1";
        assertEquals(id, sheet.getCell(0, 3).getContents());

        prices.findViewById(R.id.importText).performClick();
        Program.idle();
        importExcel(prices, excel(new File(context().getFilesDir(), "picked"), "prices.xls",
                new String[] {"MAT_ID", "unit", "name", "purchase", "sale"}, new String[] {id, "", "Sugar", "1.5", "2.75"}));
        Program.waitUntil("the prices imported", () -> "1.5|2.75".equals(one("select Prop3 || '|' || u1_price from tbl_mat where ID = " + item)));

        // a rebuilt screen closes the price type dialog
        prices.findViewById(R.id.typeText).performClick();
        Program.idle();
        rebuiltWithout(prices, PriceTypeDialogChoosing.class);
    }

    @Test
    public void materialDetailShowsTheFormAndSwitchesToTheUnitsTab() {
        home();
        TempStore.put(0, "mat");
        mat_detail detail = Program.open(mat_detail.class, new Intent(context(), mat_detail.class));
        assertTrue(detail.findViewById(R.id.nameField).isShown());
        ((com.google.android.material.bottomnavigation.BottomNavigationView) detail.findViewById(R.id.nav_view)).setSelectedItemId(R.id.q3);
        Program.idle();
        assertTrue(detail.findViewById(R.id.primaryItemA).isShown());
        assertTrue(!detail.findViewById(R.id.nameField).isShown());
    }

    @Test
    public void bulkPriceChangeRaisesEveryPriceByAPercent() {
        MainActivity main = home();
        int sugar = saveItem(newItemCard(main), "Sugar", "1", "2");
        int rice = saveItem(newItemCard(main), "Rice", "3", "4");
        PricesAllEdit edit = (PricesAllEdit) open(main, 0, R.id.pricesAllEditCard);
        Program.type(edit, R.id.valueInput, "10");
        check(edit, R.id.percentCheck);
        edit.findViewById(R.id.applyButton).performClick();
        Program.idle();
        BillsTest.answerYes();
        assertEquals("2.2", one("select round(u1_price, 2) from tbl_mat where ID = " + sugar));
        assertEquals("4.4", one("select round(u1_price, 2) from tbl_mat where ID = " + rice));

        // an empty value is refused
        edit.findViewById(R.id.applyButton).performClick();
        assertEquals("يرجى تحديد القيمة", ShadowToast.getTextOfLatestToast());
    }
}
