package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvifen.fadi.easyaccounting.accounts.account_contact.AccountContactDialog;
import com.dalvifen.fadi.easyaccounting.accounts.account_list.ui.DialogAccountListOrderBy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The accounts, their list and contacts, the currency list and the daily exchange rates, from the home screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** Taps an entry of the home screen's tabs behind the licence check and opens the screen it starts. */
    static Activity openEntry(Activity from, int entry) {
        Program.passLicenceCheck();
        from.findViewById(entry).performClick();
        Program.idle();
        return Program.openNext(from);
    }

    /** Shows the home screen's tab at this position, as a swipe would. */
    static void showTab(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.tab_viewpager)).setCurrentItem(position);
        Program.idle();
    }

    /** A new account, made from the account list's Add on the account screen; type is the position in its type list. */
    static void makeAccount(MainActivity main, String name, int type) {
        Activity list = openEntry(main, R.id.account_list_layout);
        list.findViewById(R.id.addUTV).performClick();
        Activity detail = Program.openNext(list);
        Program.type(detail, R.id.account_nameText, name);
        ((Spinner) detail.findViewById(R.id.account_type)).setSelection(type);
        detail.findViewById(R.id.account_save).performClick();
        Program.idle();
    }

    static void makeAccount(MainActivity main, String name) {
        makeAccount(main, name, 0);
    }

    /** The rows a query gives, one line each, the columns joined by '|'. */
    static String rows(String sql, String... args) {
        List<String> lines = new ArrayList<>();
        try (Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                List<String> columns = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) columns.add(cursor.getString(i));
                lines.add(String.join("|", columns));
            }
        }
        return String.join("\n", lines);
    }

    /** The list's row at this position, as the list shows it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts a list shows in this view of each row. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return texts;
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void addAccountRefusesAnEmptyAndATakenName() {
        MainActivity main = Program.signUp();
        Activity list = openEntry(main, R.id.account_list_layout);
        list.findViewById(R.id.addUTV).performClick();
        Activity detail = Program.openNext(list);
        detail.findViewById(R.id.account_save).performClick();
        assertEquals(detail.getString(R.string.error), error(detail, R.id.account_nameText));

        Program.type(detail, R.id.account_nameText, "Ahmad shop");
        Program.type(detail, R.id.account_phoneText, "0501112222");
        detail.findViewById(R.id.account_save).performClick();
        assertEquals("AHMAD SHOP|0501112222|c", rows("SELECT Name, Nickname, Type FROM tbl_account WHERE ID > 9"));

        detail.findViewById(R.id.account_first).performClick();
        Program.type(detail, R.id.account_nameText, "ahmad shop");
        detail.findViewById(R.id.account_save).performClick();
        assertEquals(detail.getString(R.string.account_is_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("AHMAD SHOP", rows("SELECT Name FROM tbl_account WHERE ID > 9"));
    }

    @Test
    public void editAccountSavesTheNewNameAndRefusesATakenOne() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        makeAccount(main, "Salem store");
        Activity list = openEntry(main, R.id.account_list_layout);
        RecyclerView accounts = list.findViewById(R.id.recyclerView);
        Program.waitUntil("the accounts listed", () -> texts(accounts, R.id.name).contains("SALEM STORE"));
        row(accounts, texts(accounts, R.id.name).indexOf("SALEM STORE")).findViewById(R.id.select_area).performClick();
        Activity detail = Program.openNext(list);
        assertEquals("SALEM STORE", ((EditText) detail.findViewById(R.id.account_nameText)).getText().toString());

        Program.type(detail, R.id.account_nameText, "Ahmad Shop");
        detail.findViewById(R.id.account_save).performClick();
        assertEquals(detail.getString(R.string.account_is_exists), ShadowToast.getTextOfLatestToast());
        Program.type(detail, R.id.account_nameText, "Salem market");
        detail.findViewById(R.id.account_save).performClick();
        assertEquals("AHMAD SHOP\nSALEM MARKET", rows("SELECT Name FROM tbl_account WHERE ID > 9 ORDER BY ID"));
    }

    @Test
    public void accountListSearchesAndSorts() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        makeAccount(main, "Salem store");
        Activity list = openEntry(main, R.id.account_list_layout);
        RecyclerView accounts = list.findViewById(R.id.recyclerView);
        Program.waitUntil("the accounts listed", () -> texts(accounts, R.id.name).contains("SALEM STORE"));
        assertTrue(texts(accounts, R.id.name).indexOf("AHMAD SHOP") < texts(accounts, R.id.name).indexOf("SALEM STORE"));

        Program.type(list, R.id.etSearch, "sal");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Program.waitUntil("the found account", () -> texts(accounts, R.id.name).equals(List.of("SALEM STORE")));

        Program.type(list, R.id.etSearch, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        list.findViewById(R.id.sortUTV).performClick();
        Program.idle();
        View sort = HostTest.fragment((FragmentActivity) list, DialogAccountListOrderBy.class).requireView();
        sort.findViewById(R.id.radioButton2).performClick();
        sort.findViewById(R.id.confirmButton).performClick();
        Program.waitUntil("the accounts by name, Z to A", () -> texts(accounts, R.id.name).contains("AHMAD SHOP")
                && texts(accounts, R.id.name).indexOf("SALEM STORE") < texts(accounts, R.id.name).indexOf("AHMAD SHOP"));
    }

    @Test
    public void contactDialogSavesTheContactOfAListedAccount() {
        MainActivity main = Program.signUp();
        makeAccount(main, "Ahmad shop");
        Activity list = openEntry(main, R.id.account_list_layout);
        RecyclerView accounts = list.findViewById(R.id.recyclerView);
        Program.waitUntil("the account listed", () -> texts(accounts, R.id.name).contains("AHMAD SHOP"));
        int position = texts(accounts, R.id.name).indexOf("AHMAD SHOP");
        row(accounts, position).findViewById(R.id.whatsappButton).performClick();
        Program.idle();

        View contact = HostTest.fragment((FragmentActivity) list, AccountContactDialog.class).requireView();
        ((EditText) contact.findViewById(R.id.etWhatsapp)).setText("0509998888");
        ((EditText) contact.findViewById(R.id.etCity)).setText("Riyadh");
        ((EditText) contact.findViewById(R.id.etTown)).setText("Olaya");
        contact.findViewById(R.id.btnSave).performClick();
        Program.idle();
        assertEquals("0509998888|Riyadh|Olaya", rows("SELECT whatsapp, city, town FROM tbl_account_contact"));
        assertEquals(" Riyadh   Olaya ", ((TextView) row(accounts, position).findViewById(R.id.subtitle)).getText().toString());

        // with no map yet, the map button opens the dialog again; a rebuilt list closes it
        row(accounts, position).findViewById(R.id.mapButton).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(list, AccountContactDialog.class);
    }

    @Test
    public void currencyListAddsACurrencyAndRefusesAnEmptySymbol() {
        MainActivity main = Program.signUp();
        showTab(main, 3);
        Activity list = openEntry(main, R.id.open_cur_lv);
        list.findViewById(R.id.btnCardView).performClick();
        Activity currency = Program.openNext(list);
        currency.findViewById(R.id.BSave).performClick();
        assertEquals(currency.getString(R.string.error_empty), error(currency, R.id.ETCName));

        Program.type(currency, R.id.ETCName, "kwd");
        Program.type(currency, R.id.ETCNo, "Dinar");
        Program.type(currency, R.id.ETCRate, "1000");
        Program.type(currency, R.id.ETCRate1, "Fils");
        currency.findViewById(R.id.BSave).performClick();
        Program.idle();
        assertEquals("KWD|f|1000|Fils", rows("SELECT Symbol, Type, Part_value, Prat_name FROM tbl_cur WHERE Name = 'Dinar'"));
    }

    @Test
    public void dailyExchangeRatesAreSavedAndAWordIsRefused() {
        MainActivity main = Program.signUp();
        Activity rates = openEntry(main, R.id.currency_price_layout);
        RecyclerView list = rates.findViewById(R.id.currencyRecyclerView);
        EditText rate = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rate_edit);
        rate.setText("abc");
        rates.findViewById(R.id.save_button).performClick();
        assertEquals(rates.getString(R.string.TT541), ShadowToast.getTextOfLatestToast());

        rate.setText("3.75");
        rates.findViewById(R.id.save_button).performClick();
        Program.idle();
        List<String> saved = List.of(rows("SELECT Oper FROM tbl_cur_oper WHERE Date = ? ORDER BY ID", PV.todayDate()).split("\n"));
        assertEquals(list.getAdapter().getItemCount(), saved.size());
        assertEquals("3.75", saved.get(1));
    }
}
