package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvifen.fadi.easyaccounting.utilities.DialogOpenShareFile;
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.DialogVatInfoSetting;
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType.VatTypeChooseDialog;
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType.VatTypeDialog;
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatbilltype.VatBillTypeDialog;
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatmattype.VatMatTypeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import backend.BackendServer;

/** Tax settings, the VAT lists and the tax report of a Saudi account (the tax tab). */
@RunWith(RobolectricTestRunner.class)
public class TaxTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** A new user with a Saudi number (+966) signs up for a trial, as Program.signUp does. */
    static MainActivity signUpSaudi() {
        Activity launcher = Program.launcher();
        launcher.findViewById(R.id.new_user_card).performClick();
        Spinner country = launcher.findViewById(R.id.ccp);
        for (int i = 0; i < country.getAdapter().getCount(); i++)
            if (country.getAdapter().getItem(i).toString().endsWith("(+966)")) country.setSelection(i);
        Program.type(launcher, R.id.login_name, "My Shop");
        Program.type(launcher, R.id.login_phone, "0501234567");
        Program.type(launcher, R.id.login_password, "secret1");
        Program.chooseFirstCurrency(launcher);
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        return home(launcher);
    }

    static MainActivity home(Activity launcher) {
        Intent home = Program.waitForStart(launcher);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Program.open(MainActivity.class, home);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started on the way (intro, what's new)
        }
        return main;
    }

    /** The program started again: the launcher asks for the password of the account. */
    static MainActivity restart() {
        Activity launcher = Program.launcher();
        Program.type(launcher, R.id.login_password, "secret1");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        return home(launcher);
    }

    static String tabs(MainActivity main) {
        ViewPager tabs = main.findViewById(R.id.tab_viewpager);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) titles.append(i == 0 ? "" : ", ").append(tabs.getAdapter().getPageTitle(i));
        return titles.toString();
    }

    /** The settings tab's tax settings entry, behind the licence check. */
    static Activity openTaxSettings(MainActivity main) {
        ServicesTest.openTab(main, R.string.setting);
        Program.passLicenceCheck();
        main.findViewById(R.id.tax_settings_tv).performClick();
        return Program.openNext(main);
    }

    /** A Saudi account with tax bills turned on, after a restart: the home screen with its tax tab. */
    static MainActivity taxAccount() {
        openTaxSettings(signUpSaudi()).findViewById(R.id.bellTaxSwitch).performClick();
        return restart();
    }

    /** The tax tab's VAT info entry, then one of the dialog's cards. */
    static Activity openVatScreen(MainActivity main, int card) {
        ServicesTest.openTab(main, R.string.taxreports);
        Program.passLicenceCheck();
        main.findViewById(R.id.vatInfoLayout).performClick();
        Program.idle();
        HostTest.fragment(main, DialogVatInfoSetting.class).requireView().findViewById(card).performClick();
        return Program.openNext(main);
    }

    static View addVatType(Activity types, String name, String rate, int side) {
        types.findViewById(R.id.addButton).performClick();
        Program.idle();
        View dialog = HostTest.fragment(types, VatTypeDialog.class).requireView();
        ((EditText) dialog.findViewById(R.id.txt_label)).setText(name);
        ((EditText) dialog.findViewById(R.id.txt_vat_rate)).setText(rate);
        dialog.findViewById(side).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        Program.idle();
        return dialog;
    }

    static void addVatBillType(Activity billTypes, String name, int vatTypeRow) {
        billTypes.findViewById(R.id.btn_add).performClick();
        Program.idle();
        View dialog = HostTest.fragment(billTypes, VatBillTypeDialog.class).requireView();
        ((EditText) dialog.findViewById(R.id.v_label)).setText(name);
        if (vatTypeRow >= 0) {
            dialog.findViewById(R.id.v_type).performClick();
            Program.idle();
            RecyclerView types = HostTest.fragment(billTypes, VatTypeChooseDialog.class).requireView().findViewById(R.id.recyclerView);
            ItemsTest.row(types, vatTypeRow).findViewById(R.id.itemLayout).performClick();
            Program.idle();
        }
        dialog.findViewById(R.id.button_save).performClick();
        Program.idle();
    }

    /** A sale of one new item at that price from the main tab, saved as the user confirms it. */
    static void sell(MainActivity main, String item, String price) {
        Program.passLicenceCheck();
        main.findViewById(R.id.saleLayout).performClick();
        Activity bill = Program.openNext(main);
        HostTest.fragment(bill, BellAccountDialog.class).requireView().findViewById(R.id.ok).performClick();
        AutoCompleteTextView name = bill.findViewById(R.id.autoCompleteTextView_name);
        Program.waitUntil("the items to choose from", () -> name.getAdapter() != null);
        name.setText(item);
        bill.findViewById(R.id.add_mat_local).performClick();
        Program.idle();
        View line = HostTest.fragment(bill, LineItemDialogFragment.class).requireView();
        ((EditText) line.findViewById(R.id.line_item_edit_dialog_tax)).setText(price);
        line.findViewById(R.id.btn_submit).performClick();
        RecyclerView items = bill.findViewById(R.id.recyclerView_items);
        Program.waitUntil("the item on the bill", () -> items.getAdapter().getItemCount() == 1);
        String bills = ServicesTest.rows("select count(*) from tbl_bell_extend");
        bill.findViewById(R.id.saveButton).performClick();
        Program.idle();
        // the new item is not in the store: the program asks to save anyway
        ServicesTest.latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Program.waitUntil("the bill saved", () -> !ServicesTest.rows("select count(*) from tbl_bell_extend").equals(bills));
        // the save ran the licence check again (and restarts to the launcher)
        Program.passLicenceCheck();
    }

    @Test
    public void taxSettingsAreKeptWithTheTaxTabOfASaudiAccountAndAnEmptyRateIsRefused() {
        MainActivity main = signUpSaudi();
        assertFalse(tabs(main).contains(main.getString(R.string.taxreports)));
        Activity settings = openTaxSettings(main);
        settings.findViewById(R.id.bellTaxSwitch).performClick();
        Program.type(settings, R.id.taxNumberEdit, "300012345600003");
        Program.type(settings, R.id.taxValueEdit, "");
        settings.findViewById(R.id.updateTaxButton).performClick();
        assertEquals("يرجى تحديد قيمة الضريبة", ShadowToast.getTextOfLatestToast());

        MainActivity again = restart();
        assertTrue("the tax tab after a restart", tabs(again).contains(again.getString(R.string.taxreports)));
        Activity kept = openTaxSettings(again);
        assertTrue(((CompoundButton) kept.findViewById(R.id.bellTaxSwitch)).isChecked());
        assertEquals("300012345600003", ((EditText) kept.findViewById(R.id.taxNumberEdit)).getText().toString());
    }

    @Test
    public void vatTypesAreAddedFromTheVatInfoDialogAndAnEmptyRateIsRefused() {
        Activity types = openVatScreen(taxAccount(), R.id.vatTypeCard);
        addVatType(types, "Standard", "15", R.id.radio_vat_inclusive);
        addVatType(types, "Imports", "5", R.id.radio_vat_exclusive);
        View refused = addVatType(types, "Zero", "", R.id.radio_vat_inclusive);
        assertEquals(types.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog stays open", refused.isShown());

        assertEquals(2, ((RecyclerView) types.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Standard 15 1 0|Imports 5 0 1",
                ServicesTest.rows("select name, val_value, is_sale_default, is_purch_default from tbl_vat_type order by id"));
    }

    @Test
    public void vatBillTypesAreAddedUnderTheirVatTypeAndOneWithoutATypeIsRefused() {
        MainActivity main = taxAccount();
        addVatType(openVatScreen(main, R.id.vatTypeCard), "Standard", "15", R.id.radio_vat_inclusive);
        Activity billTypes = openVatScreen(main, R.id.billTypeCard);
        addVatBillType(billTypes, "Cash sales", -1);
        assertEquals(billTypes.getString(R.string.please_enter_item_name), ShadowToast.getTextOfLatestToast());
        addVatBillType(billTypes, "Cash sales", 0);
        addVatBillType(billTypes, "Credit sales", 0);

        assertEquals(2, ((RecyclerView) billTypes.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Cash sales Standard|Credit sales Standard", ServicesTest.rows(
                "select b.name, t.name from tbl_vat_bill_type b join tbl_vat_type t on t.id = b.parent order by b.id"));
    }

    @Test
    public void vatItemTypesAreAddedAndAnEmptyNameIsRefused() {
        Activity itemTypes = openVatScreen(taxAccount(), R.id.matTypeCard);
        for (String name : new String[] {"Goods", "Services", ""}) {
            itemTypes.findViewById(R.id.add_button).performClick();
            Program.idle();
            View dialog = HostTest.fragment(itemTypes, VatMatTypeDialog.class).requireView();
            ((EditText) dialog.findViewById(R.id.name)).setText(name);
            dialog.findViewById(R.id.save).performClick();
            Program.idle();
        }
        assertEquals(itemTypes.getString(R.string.message_please_earnter_the_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((RecyclerView) itemTypes.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("Goods|Services", ServicesTest.rows("select name from tbl_vat_mat_type order by id"));

        // the refused dialog is still open; a rebuilt screen closes it
        ItemsTest.rebuiltWithout(itemTypes, VatMatTypeDialog.class);
    }

    @Test
    public void taxReportShowsTheQuarterFiguresOfTheBillsAndWritesItsExcelFile() {
        MainActivity main = taxAccount();
        addVatType(openVatScreen(main, R.id.vatTypeCard), "Standard", "15", R.id.radio_vat_inclusive);
        addVatBillType(openVatScreen(main, R.id.billTypeCard), "Cash sales", 0);
        sell(main, "Sugar", "100");
        sell(main, "Rice", "60");

        ServicesTest.openTab(main, R.string.taxreports);
        main.findViewById(R.id.taxReportLayout).performClick();
        Activity report = Program.openNext(main);
        TextView salesVat = report.findViewById(R.id.sales_vat_calc);
        Program.waitUntil("the quarter's figures", () -> !salesVat.getText().toString().matches("0?"));
        assertEquals("160", ((TextView) report.findViewById(R.id.sales_total_without_vat)).getText().toString());
        assertEquals("24", salesVat.getText().toString());
        assertEquals("24", ((TextView) report.findViewById(R.id.net_vat)).getText().toString());
        assertEquals("0", ((TextView) report.findViewById(R.id.purchases_vat_calc)).getText().toString());

        report.findViewById(R.id.export_excel).performClick();
        File export = new File(startup.externalRoot, "export");
        Program.waitUntil("the Excel file", () -> export.list() != null && export.list().length > 0);
        View done = HostTest.fragment(report, DialogOpenShareFile.class).requireView();
        String[] files = export.list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].endsWith(".xls"));
        // "open" offers the apps that open the file
        done.findViewById(R.id.openFile).performClick();
        Intent open = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());

        // another quarter of this year holds no bill
        int quarter = Calendar.getInstance().get(Calendar.MONTH) / 3;
        int[] boxes = {R.id.q1_checkBox, R.id.q2_checkBox, R.id.q3_checkBox, R.id.q4_checkBox};
        report.findViewById(boxes[quarter]).performClick();
        report.findViewById(boxes[(quarter + 1) % 4]).performClick();
        Program.waitUntil("the other quarter's figures", () -> salesVat.getText().toString().equals("0"));

        // with the file dialog still open, the date range picker; a rebuilt report closes both
        report.findViewById(R.id.dateRange_btn).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(report, com.dalvifen.fadi.easyaccounting.utilities.DialogRangeDatePicker.class);
    }
}
