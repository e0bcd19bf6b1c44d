package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvifen.fadi.easyaccounting.backup.BackupsActivity;
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator;
import com.dalvifen.fadi.easyaccounting.cashs.DialogCashFix;
import com.dalvifen.fadi.easyaccounting.changedb.DbDialog;
import com.dalvifen.fadi.easyaccounting.mainfragments.SettingsFragment;
import com.dalvifen.fadi.easyaccounting.payment.SubscribePayment;
import com.dalvifen.fadi.easyaccounting.payment.choose_agent.AgentDialog;
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.view.SuggestActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import backend.BackendServer;

/** The launcher (login, device change, restore) and the home screen's own entries, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** The launcher again after a signup, as the next start of the program shows it: the login form. */
    static Activity loginForm() {
        Program.signUp();
        return Program.launcher();
    }

    /** The message the program shows in its message dialog, once it shows one. */
    static String shownMessage(Activity activity) {
        Program.waitUntil("a message", () -> message(activity) != null);
        return message(activity);
    }

    private static String message(Activity activity) {
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments())
            if (fragment instanceof MessageDialog) return ((MessageDialog) fragment).message;
        return null;
    }

    static String setting(String name) {
        try (Cursor row = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(
                "select value from tbl_setting where name = ?", new String[] {name})) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Test
    public void loginOpensTheDefaultDataFolder() {
        Activity launcher = loginForm();
        Spinner folders = launcher.findViewById(R.id.databases_spinner);
        assertTrue(folders.isShown());
        TextView shown = folders.getSelectedView().findViewById(R.id.currencyName);
        assertEquals("Default", shown.getText().toString());
        assertEquals("data" + PV.dbExtension, startup.dataFolderName);

        Program.type(launcher, R.id.login_password, "secret1");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        Intent home = Program.waitForStart(launcher);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Program.open(MainActivity.class, home);
        assertEquals("data" + PV.dbExtension, startup.dataFolderName);
        assertEquals("My Shop", setting("companyname"));
    }

    @Test
    public void shortOrWrongPasswordIsRefused() {
        Activity launcher = loginForm();
        Program.type(launcher, R.id.login_password, "abc");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        assertEquals(launcher.getString(R.string.password_enter_hint), ShadowToast.getTextOfLatestToast());

        Program.type(launcher, R.id.login_password, "secret2");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        assertEquals("The mobile number or the password is wrong.", shownMessage(launcher));
    }

    /** The account of this mobile number, signed up from another phone (the server's side). */
    static void signUpOnAnotherPhone(String mobile, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(BackendServer.start() + "dssdew").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("{\"mobile\":\"" + mobile + "\",\"password\":\"" + password
                + "\",\"name\":\"Other Shop\",\"si\":\"another-phone\",\"imei\":\"another-phone\"}").getBytes());
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void deviceChangeShowsTheServersRefusal() throws Exception {
        Activity launcher = loginForm();
        signUpOnAnotherPhone("0509999999", "other99");
        Program.type(launcher, R.id.login_phone, "0509999999");
        Program.type(launcher, R.id.login_password, "other99");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        Program.waitUntil("the device change question", () -> {
            try {
                return HostTest.fragment(launcher, ChangeDeviceAccept.class).getView() != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        ChangeDeviceAccept ask = HostTest.fragment(launcher, ChangeDeviceAccept.class);
        ask.getInputField().setText("accept");
        ask.getAcceptButton().performClick();
        assertEquals("Device change requests are refused by this server.", shownMessage(launcher));
    }

    @Test
    public void restoreCopiesTheDataFoundOnThisDevice() throws Exception {
        File old = new File(Environment.getExternalStoragePublicDirectory(""), startup.appFolder + "/Old Shop" + PV.dbExtension);
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "the old shop".getBytes());
        Activity launcher = Program.launcher();
        TextView restore = launcher.findViewById(R.id.import_text);
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File copy = new File(startup.externalRoot, "Old Shop" + PV.dbExtension);
        Program.waitUntil("the copy", copy::exists);
        assertEquals("the old shop", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void signupKeepsTheChosenCurrency() {
        Activity launcher = Program.launcher();
        launcher.findViewById(R.id.new_user_card).performClick();
        Program.type(launcher, R.id.login_name, "My Shop");
        Program.type(launcher, R.id.login_phone, "0501234567");
        Program.type(launcher, R.id.login_password, "secret1");
        launcher.findViewById(R.id.login_register).performClick();
        Program.idle();
        Fragment picker = ((AppCompatActivity) launcher).getSupportFragmentManager().getFragments().get(0);
        ListView list = picker.getView().findViewById(R.id.currenciesList);
        list.getAdapter().getView(1, null, list).findViewById(R.id.id_global).performClick();
        Program.idle();
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        Program.open(MainActivity.class, Program.waitForStart(launcher));
        try (Cursor row = DatabaseHelper.getInstance(launcher).getDatabase().rawQuery(
                "select Name, Symbol from tbl_cur where Type = 'o'", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("دولار $", row.getString(0) + " " + row.getString(1));
        }
    }

    @Test
    public void newCompanyDatabaseIsCreatedAndSwitched() {
        Activity launcher = loginForm();
        launcher.findViewById(R.id.signup_link).performClick();
        Program.type(launcher, R.id.login_name, "Branch");
        Program.type(launcher, R.id.login_password, "secret1");
        Program.chooseFirstCurrency(launcher);
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        MainActivity main = Program.open(MainActivity.class, Program.waitForStart(launcher));
        assertEquals("Branch" + PV.dbExtension, startup.dataFolderName);
        assertEquals("Branch", setting("companyname"));

        main.findViewById(R.id.chosedatabase).performClick();
        Program.idle();
        RecyclerView list = HostTest.fragment(main, DbDialog.class).requireView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        ItemsTest.row(list, 0).findViewById(R.id.select_view).performClick();
        assertEquals("data" + PV.dbExtension, startup.dataFolderName);
        assertEquals(companysettings.class.getName(), started(main).getComponent().getClassName());
    }

    /** The screen started last (the queue gives the latest first; the rest of it is drained). */
    static Intent started(Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens started before it
        }
        return last;
    }

    @Test
    public void cashIsFixedAndItsReportOpens() {
        MainActivity main = Program.signUp();
        Program.passLicenceCheck();
        main.findViewById(R.id.btnRefresh).performClick();
        Program.idle();
        View fix = HostTest.fragment(main, DialogCashFix.class).requireView();
        fix.findViewById(R.id.save_button).performClick();
        assertEquals(main.getString(R.string.enter_new_value), ShadowToast.getTextOfLatestToast());
        ((TextView) fix.findViewById(R.id.amount_edit)).setText("250");
        fix.findViewById(R.id.save_button).performClick();
        TextView cash = main.findViewById(R.id.cahsMain);
        Program.waitUntil("the new cash", () -> cash.getText().toString().startsWith("250"));

        main.findViewById(R.id.L_cash).performClick();
        assertEquals(ReportList.class.getName(), started(main).getComponent().getClassName());

        // a rebuilt home screen closes the dialog
        main.findViewById(R.id.btnRefresh).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(main, DialogCashFix.class);
    }

    @Test
    public void calculatorWorksOutTheSum() {
        MainActivity main = Program.signUp();
        Program.passLicenceCheck();
        main.findViewById(R.id.btnCalc).performClick();
        Program.idle();
        View calc = HostTest.fragment(main, DialogCalculator.class).requireView();
        for (int key : new int[] {R.id.button1, R.id.button2, R.id.buttonAdd, R.id.button3, R.id.button0, R.id.buttonEquals})
            calc.findViewById(key).performClick();
        assertEquals("42", ((TextView) calc.findViewById(R.id.displayAnswer)).getText().toString());

        // converted at the default rates of 1, before any bill is made
        for (int key : new int[] {R.id.checkBoxCurrency, R.id.radioRate1, R.id.radioRate2Copy})
            calc.findViewById(key).performClick();
        assertEquals("42", ((TextView) calc.findViewById(R.id.textCurrencyResult)).getText().toString());
    }

    /** The drawer's entry, tapped as a user taps it in the open drawer. */
    static void drawerEntry(MainActivity main, int item) {
        main.findViewById(R.id.showdrawermenu).performClick();
        ((NavigationView) main.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(item, 0);
        Program.idle();
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndWhatsNewShowsTheVersion() {
        MainActivity main = Program.signUp();
        Program.passLicenceCheck();
        int[] items = {R.id.chnagepass, R.id.ideaandcomplain, R.id.support, R.id.backup};
        Class<?>[] screens = {ChnagePassword.class, SuggestActivity.class, SubscribePayment.class, BackupsActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawerEntry(main, items[i]);
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
        drawerEntry(main, R.id.what_new);
        WhatsNew news = (WhatsNew) Program.openNext(main);
        assertEquals("الجديد في الإصدار 1.166", ((TextView) news.findViewById(R.id.vr)).getText().toString());
    }

    @Test
    public void passwordIsChangedAfterALogin() {
        Activity launcher = loginForm();
        Program.type(launcher, R.id.login_password, "secret1");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        MainActivity main = Program.open(MainActivity.class, Program.waitForStart(launcher));
        Program.passLicenceCheck();
        drawerEntry(main, R.id.chnagepass);
        Activity change = Program.openNext(main);
        Program.type(change, R.id.oldPassword, "secret1");
        Program.type(change, R.id.newPass, "secret2");
        Program.type(change, R.id.confirmPass, "secret2");
        change.findViewById(R.id.saveButton).performClick();
        Program.waitUntil("the server's answer", change::isFinishing);
        assertEquals("The password is changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordRefusesAShortOrUnmatchedPassword() {
        MainActivity main = Program.signUp();
        Program.passLicenceCheck();
        drawerEntry(main, R.id.chnagepass);
        Activity change = Program.openNext(main);
        Program.type(change, R.id.newPass, "abc");
        change.findViewById(R.id.saveButton).performClick();
        assertEquals(change.getString(R.string.err_password), ShadowToast.getTextOfLatestToast());
        Program.type(change, R.id.newPass, "secret2");
        Program.type(change, R.id.confirmPass, "secret3");
        change.findViewById(R.id.saveButton).performClick();
        assertEquals(change.getString(R.string.confirm_pass_error), ShadowToast.getTextOfLatestToast());
    }

    /** The home screen's Settings tab, shown as a user swipes to it. */
    static View settingsTab(MainActivity main) {
        ViewPager tabs = main.findViewById(R.id.tab_viewpager);
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        Program.idle();
        return HostTest.fragment(main, SettingsFragment.class).requireView();
    }

    @Test
    public void systemInfoShowsThisDevice() {
        MainActivity main = Program.signUp();
        Program.passLicenceCheck();
        settingsTab(main).findViewById(R.id.system_info_tv).performClick();
        Activity info = Program.openNext(main);
        assertTrue(((TextView) info.findViewById(R.id.versionText)).getText().toString().contains("1.166"));
        assertEquals(PM.getString(PM.names.us, info), ((TextView) info.findViewById(R.id.userText)).getText().toString());
    }

    @Test
    public void contactUsOpensTheSubscription() {
        MainActivity main = Program.signUp();
        main.findViewById(R.id.call_now).performClick();
        assertEquals(SubscribePayment.class, Program.openNext(main).getClass());

        // with no currency or phone on record it asks for the agent's country, and a rebuilt screen asks once
        PM.putString(PM.names.DEAFULT_CURRENCY, "", main);
        PM.putString(PM.names.us, "", main);
        main.findViewById(R.id.call_now).performClick();
        AppCompatActivity rebuilt = (AppCompatActivity) ItemsTest.rebuilt(Program.openNext(main));
        assertEquals(1, rebuilt.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AgentDialog).count());
    }
}
