package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.dalvifen.fadi.easyaccounting.notes.ui.specified_note.NoteDialog;
import com.dalvifen.fadi.easyaccounting.payment.CallAgent;
import com.dalvifen.fadi.easyaccounting.payment.DialogAskToBuy;
import com.dalvifen.fadi.easyaccounting.payment.PaymentDialogFragment;
import com.dalvifen.fadi.easyaccounting.payment.SubscribePayment;
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.view.ContactPicker;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import agents.AgentEntry;
import app.colorpicker.ColorPickerDialog;
import backend.BackendServer;
import suggestserver.SuggestServer;

/** Payment, suggestions, notes and the data reset, as a user reaches them from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @After
    public void stopServers() {
        BackendServer.stop();
        SuggestServer.stop();
        PlayStore.purchases.clear();
    }

    /** The text of each row of the database query, its columns joined by spaces, rows by "|". */
    static String rows(String sql) {
        Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(sql);
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            if (text.length() > 0) text.append('|');
            for (int i = 0; i < cursor.getColumnCount(); i++) text.append(i == 0 ? "" : " ").append(cursor.getString(i));
        }
        cursor.close();
        return text.toString();
    }

    /** Shows the home screen's tab of that title (a string resource, as the program names its tabs). */
    static void openTab(MainActivity main, int title) {
        ViewPager tabs = main.findViewById(R.id.tab_viewpager);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++)
            if (tabs.getAdapter().getPageTitle(i).toString().equals(main.getString(title))) tabs.setCurrentItem(i);
        Program.idle();
    }

    /** Whether the program has gone back to the launcher (the screens it started on the way are passed over). */
    static boolean restarted(Activity from) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(companysettings.class.getName())) return true;
        return false;
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The home screen's notes button opens all notes. */
    static Activity openNotes(MainActivity main) {
        main.findViewById(R.id.btnShowNotes).performClick();
        return Program.openNext(main);
    }

    /** Adds a note on a notes screen (all notes or the notes of one record). */
    static void addNote(Activity notes, String text) {
        notes.findViewById(R.id.btnAddNote).performClick();
        Program.idle();
        View dialog = HostTest.fragment(notes, NoteDialog.class).requireView();
        ((EditText) dialog.findViewById(R.id.etNoteBody)).setText(text);
        dialog.findViewById(R.id.btnSave).performClick();
        Program.idle();
    }

    /** Opens the note of that row of a notes screen. */
    static View openNote(Activity notes, int position) {
        ItemsTest.row(notes.findViewById(R.id.recyclerViewNotes), position).performClick();
        Program.idle();
        return HostTest.fragment(notes, NoteDialog.class).requireView();
    }

    @Test
    public void notesAreAddedEditedAndDeleted() {
        Activity notes = openNotes(Program.signUp());
        addNote(notes, "Call the bank");
        addNote(notes, "Order sugar");
        RecyclerView list = notes.findViewById(R.id.recyclerViewNotes);
        assertEquals(2, list.getAdapter().getItemCount());

        View edit = openNote(notes, 0);
        assertEquals("Order sugar", ((EditText) edit.findViewById(R.id.etNoteBody)).getText().toString());
        ((EditText) edit.findViewById(R.id.etNoteBody)).setText("Order sugar and rice");
        edit.findViewById(R.id.btnSave).performClick();
        Program.idle();
        openNote(notes, 1).findViewById(R.id.btnDelete).performClick();
        Program.idle();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Order sugar and rice", ((TextView) ItemsTest.row(list, 0).findViewById(R.id.textBody)).getText().toString());
        assertEquals("Order sugar and rice NOT_SPECIFIED", rows("select text_body, related_table from tbl_note"));
    }

    @Test
    public void colorPickerClosesWhenTheNotesScreenIsRebuilt() {
        Activity notes = openNotes(Program.signUp());
        addNote(notes, "Call the bank");
        ItemsTest.row(notes.findViewById(R.id.recyclerViewNotes), 0).findViewById(R.id.viewNoteColor).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(notes, ColorPickerDialog.class);
    }

    @Test
    public void accountNotesAreListedForTheirAccount() {
        MainActivity main = Program.signUp();
        AccountsTest.makeAccount(main, "Ahmad shop");
        main.findViewById(R.id.account_list_layout).performClick();
        Activity accounts = Program.openNext(main);
        RecyclerView list = accounts.findViewById(R.id.recyclerView);
        Program.waitUntil("the accounts listed", () -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View account = ItemsTest.row(list, i);
            if (((TextView) account.findViewById(R.id.name)).getText().toString().equalsIgnoreCase("Ahmad shop"))
                account.findViewById(R.id.notesButton).performClick();
        }
        Activity notes = Program.openNext(accounts);
        addNote(notes, "Pays at the end of the month");
        addNote(notes, "Wants a monthly statement");

        assertEquals(2, ((RecyclerView) notes.findViewById(R.id.recyclerViewNotes)).getAdapter().getItemCount());
        assertEquals("Pays at the end of the month ACCOUNT AHMAD SHOP|Wants a monthly statement ACCOUNT AHMAD SHOP",
                rows("select n.text_body, n.related_table, a.Name from tbl_note n join tbl_account a on a.ID = n.related_id order by n.id"));
        assertEquals(2, ((RecyclerView) openNotes(main).findViewById(R.id.recyclerViewNotes)).getAdapter().getItemCount());
    }

    @Test
    public void suggestionIsSentListedAndAnswered() {
        api.ApiClient.setBaseUrl(SuggestServer.start());
        MainActivity main = Program.signUp();
        ((NavigationView) main.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.ideaandcomplain, 0);
        Activity suggests = Program.openNext(main);
        suggests.findViewById(R.id.suggest_btn).performClick();
        Activity send = Program.openNext(suggests);
        Program.type(send, R.id.textSuggestSubject, "Reports");
        Program.type(send, R.id.textSuggestBody, "Please add a monthly VAT report.");
        send.findViewById(R.id.btnSend).performClick();
        Program.idle();
        assertEquals("no number: refused, and the contact form opens", send.getString(R.string.add_you_number), ShadowToast.getTextOfLatestToast());
        View contact = HostTest.fragment(send, ContactPicker.class).requireView();
        ((EditText) contact.findViewById(R.id.txtWhats)).setText("501234567");
        contact.findViewById(R.id.submit).performClick();
        Program.idle();
        Program.type(send, R.id.textSuggestBody, "");
        send.findViewById(R.id.btnSend).performClick();
        assertEquals("empty body: refused", send.getString(R.string.type_your_message), ShadowToast.getTextOfLatestToast());

        Program.type(send, R.id.textSuggestBody, "Please add a monthly VAT report.");
        send.findViewById(R.id.btnSend).performClick();
        Program.waitUntil("the server's answer", () -> ((TextView) send.findViewById(R.id.textSuggestBody)).length() == 0);
        assertEquals("Your message has been received. The replies will appear in its card.",
                ((TextView) HostTest.fragment(send, MessageDialog.class).requireView().findViewById(R.id.content)).getText().toString());

        ((NavigationView) main.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.ideaandcomplain, 0);
        Activity listed = Program.openNext(main);
        RecyclerView list = listed.findViewById(R.id.record_list);
        Program.waitUntil("the suggestion listed", () -> list.getAdapter().getItemCount() == 1);
        ItemsTest.row(list, 0).findViewById(R.id.container).performClick();
        Activity card = Program.openNext(listed);
        assertEquals("Please add a monthly VAT report.", ((TextView) card.findViewById(R.id.suggest_body)).getText().toString());
        Program.type(card, R.id.response_input, "Quarterly would do too.");
        card.findViewById(R.id.send_response_button).performClick();
        RecyclerView replies = card.findViewById(R.id.recycler_view);
        Program.waitUntil("the reply listed", () -> replies.getAdapter().getItemCount() == 1);
        assertEquals("Quarterly would do too.", ((TextView) ItemsTest.row(replies, 0).findViewById(R.id.message)).getText().toString());
    }

    /** The settings tab's reset-data entry (the licence check passed). */
    static void tapResetData(MainActivity main) {
        openTab(main, R.string.setting);
        Program.passLicenceCheck();
        main.findViewById(R.id.reset_day_tv).performClick();
        Program.idle();
    }

    @Test
    public void askToBuyPromptOpensTheSubscriptionScreen() {
        MainActivity main = Program.signUp();
        tapResetData(main);
        View ask = HostTest.fragment(main, DialogAskToBuy.class).requireView();
        assertEquals(main.getString(R.string.toUseYouBuPrem), ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.lite_yes).performClick();
        Program.idle();
        assertEquals(SubscribePayment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetDataAsksForThePasswordThenDeletesTheChosenData() {
        MainActivity main = Program.signUp();
        AccountsTest.makeAccount(main, "Ahmad shop");
        assertEquals("AHMAD SHOP", rows("select Name from tbl_account where id > 9"));
        // what an activated account leaves besides the view ids: not a trial (MainActivity.checkUc)
        PV.isTrial = false;
        tapResetData(main);
        Activity reset = Program.openNext(main);
        assertFalse("no choice and no Delete before the password", reset.findViewById(R.id.btnResetShow).isShown());
        Program.type(reset, R.id.passwordUser, "secr");
        reset.findViewById(R.id.btnSubmitPassword).performClick();
        assertEquals(reset.getString(R.string.password_chars_suggestion), ShadowToast.getTextOfLatestToast());
        Program.type(reset, R.id.passwordUser, "secret2");
        reset.findViewById(R.id.btnSubmitPassword).performClick();
        Program.waitUntil("the server's answer", () -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.findViewById(R.id.btnResetShow).isShown());

        Program.type(reset, R.id.passwordUser, "secret1");
        reset.findViewById(R.id.btnSubmitPassword).performClick();
        Program.waitUntil("the server's answer", () -> reset.findViewById(R.id.btnResetShow).isShown());
        assertFalse(reset.findViewById(R.id.passwordUser).isShown());
        reset.findViewById(R.id.all).performClick();
        reset.findViewById(R.id.btnResetShow).performClick();
        Program.idle();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Program.waitUntil("the restart after the reset", () -> restarted(reset));
        assertEquals("", rows("select Name from tbl_account where id > 9"));
    }

    @Test
    public void subscriptionScreenBuysThroughGooglePlay() throws Exception {
        MainActivity main = Program.signUp();
        main.findViewById(R.id.call_buy).performClick();
        Activity pay = Program.openNext(main);
        Program.idle();
        pay.findViewById(R.id.googlePlayIcon).performClick();
        Program.idle();
        assertFalse("unpaid: no order", pay.findViewById(R.id.orderContainer).isShown());

        // the store's record of a purchase, put there by the test alone
        PlayStore.purchases.add(new Purchase("{\"orderId\":\"GPA.1234-5678\",\"productId\":\"easyone12\","
                + "\"purchaseToken\":\"token-1\",\"purchaseState\":0,\"packageName\":\"com.dalvifen.fadi.easyaccounting\"}", "sig"));
        pay.findViewById(R.id.googlePlayIcon).performClick();
        Program.idle();
        assertTrue(pay.findViewById(R.id.orderContainer).isShown());
        assertTrue(((TextView) pay.findViewById(R.id.orderText)).getText().toString().contains("GPA.1234-5678"));
    }

    @Test
    public void egyptianAgentPageShowsTheFawryRefusal() {
        MainActivity main = Program.signUp();
        // the agent and contact details the agents list (payment.refresh) hands to the agent page
        AgentEntry agent = new AgentEntry();
        agent.name = agent.country = "مصر";
        agent.phone = "00201001234567";
        TempStore.put(agent, "agent");
        TempStore.put(new ContactInfo(), "info");
        CallAgent page = Program.open(CallAgent.class, new Intent(main, CallAgent.class));
        page.findViewById(R.id.fawryCard).performClick();
        Program.idle();
        View fawry = HostTest.fragment(page, PaymentDialogFragment.class).requireView();
        ((EditText) fawry.findViewById(R.id.phone_input)).setText("0100");
        fawry.findViewById(R.id.authentication_submit_button).performClick();
        assertEquals("يرجى ادخال رقم موبايل صحيح لتصلك معلومات الدفع", ShadowToast.getTextOfLatestToast());

        ((EditText) fawry.findViewById(R.id.phone_input)).setText("01001234567");
        fawry.findViewById(R.id.authentication_submit_button).performClick();
        assertTrue(fawry.findViewById(R.id.loadingLayout).isShown());
        Program.waitUntil("the server's answer", () -> !fawry.findViewById(R.id.loadingLayout).isShown());
        assertFalse("no Fawry code", fawry.findViewById(R.id.result).isShown());
        assertEquals(main.getString(R.string.error_content), ShadowToast.getTextOfLatestToast());

        // leaving the screen while a request runs closes the dialog; the answer still ends with the error
        fawry.findViewById(R.id.authentication_submit_button).performClick();
        ShadowToast.reset();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(page), "controller")).pause();
        Program.waitUntil("the answer after leaving", () -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.error_content), ShadowToast.getTextOfLatestToast());
    }
}
