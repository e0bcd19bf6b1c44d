package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.usermangment.ui.DialogChoseUser;
import com.dalvifen.fadi.easyaccounting.usermangment.ui.DialogUserEdit;
import com.dalvifen.fadi.easyaccounting.usermangment.ui.ForgetPinActivity;
import com.dalvifen.fadi.easyaccounting.usermangment.ui.RoleListActivity;
import com.dalvifen.fadi.easyaccounting.usermangment.ui.UserSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import pin.PinPrompt;

/** Users, roles and PINs: the admin's PIN, the users list behind it, roles, switching user, the PIN lock. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    static String query(String sql, String... args) {
        try (Cursor row = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(sql, args)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** The screen a user's answer goes back to: the activity's latest screen started for a result, answered as it finishes. */
    static void answer(Activity from, ShadowActivity.IntentForResult asked, Activity screen) {
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Program.idle();
    }

    /** Types the PIN into the PIN prompt the home screen shows (in the given mode) and hands its answer back. */
    static void typePin(MainActivity main, int mode, String pin) {
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PinPrompt.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(mode, asked.intent.getIntExtra(PinPrompt.SUB_REQUEST_CODE, 0));
        PinPrompt prompt = Program.open(PinPrompt.class, asked.intent);
        Program.type(prompt, R.id.pin_input, pin);
        prompt.findViewById(R.id.pin_ok).performClick();
        answer(main, asked, prompt);
    }

    /** The admin's PIN, set from the Settings tab's PIN button, with the restore code 123 it asks for. */
    static void setAdminPin(MainActivity main, String pin) {
        LauncherTest.settingsTab(main).findViewById(R.id.btnPin).performClick();
        Program.idle();
        View edit = HostTest.fragment(main, DialogUserEdit.class).requireView();
        ((EditText) edit.findViewById(R.id.pin)).setText(pin);
        edit.findViewById(R.id.title).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity restore = Program.open(ForgetPinActivity.class, asked.intent);
        for (int image : new int[] {R.id.pin1, R.id.pin2, R.id.pin3})
            restore.findViewById(image).performClick();
        restore.findViewById(R.id.confirm_text).performClick();
        answer(main, asked, restore);
    }

    /** The users list, reached from the Settings tab's PIN button with the admin's PIN. */
    static UserSettingActivity usersList(MainActivity main) {
        setAdminPin(main, "1234");
        LauncherTest.settingsTab(main).findViewById(R.id.btnPin).performClick();
        typePin(main, PinPrompt.SETUP, "1234");
        Intent users = LauncherTest.started(main);
        assertEquals(UserSettingActivity.class.getName(), users.getComponent().getClassName());
        return Program.open(UserSettingActivity.class, users);
    }

    /** A new user added from the users list. */
    static void addUser(UserSettingActivity users, String name, String pin) {
        users.findViewById(R.id.add_user).performClick();
        Program.idle();
        View add = HostTest.fragment(users, DialogUserEdit.class).requireView();
        ((EditText) add.findViewById(R.id.username_add)).setText(name);
        ((EditText) add.findViewById(R.id.phone)).setText(name);
        ((EditText) add.findViewById(R.id.pin)).setText(pin);
        add.findViewById(R.id.title).performClick();
        Program.idle();
    }

    @Test
    public void adminPinIsSetFromTheSettingsTab() {
        MainActivity main = Program.signUp();
        setAdminPin(main, "1234");
        assertEquals("1234", query("select password from tbl_users where type = 'Admin'"));
        assertEquals("123", query("select restore_code from tbl_users where type = 'Admin'"));
    }

    @Test
    public void usersListOpensAfterTheAdminPinAndAddsAUser() {
        UserSettingActivity users = usersList(Program.signUp());
        addUser(users, "cashier", "56");
        assertEquals("الرمز السري يجيب ان يكون 4 ارقام", ShadowToast.getTextOfLatestToast());
        addUser(users, "cashier", "5678");
        assertEquals("5678", query("select password from tbl_users where username = ?", "cashier"));
        RecyclerView list = users.findViewById(R.id.userList);
        assertEquals(2, list.getAdapter().getItemCount());

        // a rebuilt list closes the add dialog
        users.findViewById(R.id.add_user).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(users, DialogUserEdit.class);
    }

    @Test
    public void editingAnotherUsersPinLeavesTheAdminsOwn() {
        UserSettingActivity users = usersList(Program.signUp());
        addUser(users, "cashier", "5678");
        ItemsTest.row(users.findViewById(R.id.userList), 1).findViewById(R.id.item_customer_edit_button).performClick();
        Program.idle();
        View edit = HostTest.fragment(users, DialogUserEdit.class).requireView();
        ((EditText) edit.findViewById(R.id.pin)).setText("9999");
        edit.findViewById(R.id.title).performClick();
        Program.idle();
        assertEquals("9999", query("select password from tbl_users where username = ?", "cashier"));
        assertEquals("1234", PV.currentUser.getPassword());
    }

    @Test
    public void wrongPinIsRefused() {
        MainActivity main = Program.signUp();
        setAdminPin(main, "1234");
        LauncherTest.settingsTab(main).findViewById(R.id.btnPin).performClick();
        typePin(main, PinPrompt.SETUP, "4321");
        assertEquals(main.getString(R.string.password_typed_not_correct), ShadowToast.getTextOfLatestToast());
        assertNotEquals(UserSettingActivity.class.getName(), LauncherTest.started(main).getComponent().getClassName());
    }

    static String roles(String user, String flag) {
        return query("select group_concat(distinct " + flag + ") from tbl_users_roles where user_id = "
                + "(select id from tbl_users where username = ?)", user);
    }

    @Test
    public void rolesAreGrantedAndClearedByTheirButtons() {
        UserSettingActivity users = usersList(Program.signUp());
        addUser(users, "cashier", "5678");
        ItemsTest.row(users.findViewById(R.id.userList), 1).findViewById(R.id.item_customer_root_view).performClick();
        RoleListActivity roles = (RoleListActivity) Program.openNext(users);
        TextView clear = roles.findViewById(R.id.addButton);
        TextView grant = roles.findViewById(R.id.removeButton);
        assertEquals("Remove", clear.getText().toString());
        clear.performClick();
        Program.waitUntil("the roles cleared", () -> "0".equals(roles("cashier", "role_c")));
        assertEquals("Add", grant.getText().toString());
        grant.performClick();
        Program.waitUntil("the roles granted", () -> "1".equals(roles("cashier", "role_a")));

        // rebuilt (a rotation), the screen holds no user any more, and its buttons change no one's roles
        ItemsTest.rebuilt(roles).findViewById(R.id.addButton).performClick();
        Program.idle();
        assertEquals("1", roles("cashier", "role_a"));
    }

    @Test
    public void switchingUserAsksForTheirPin() {
        MainActivity main = Program.signUp();
        addUser(usersList(main), "cashier", "5678");
        main.findViewById(R.id.btnUser).performClick();
        Program.idle();
        RecyclerView list = HostTest.fragment(main, DialogChoseUser.class).requireView().findViewById(R.id.buyRec);
        ItemsTest.row(list, 1).findViewById(R.id.item_customer_root_view).performClick();
        typePin(main, PinPrompt.SELECT_USER, "5678");
        assertEquals("cashier", PV.currentUser.getUsername());
        assertEquals("1", query("select is_active from tbl_users where username = ?", "cashier"));
        assertEquals(companysettings.class.getName(), LauncherTest.started(main).getComponent().getClassName());
    }

    @Test
    public void pinLockAsksForThePinAtTheNextStart() {
        MainActivity main = Program.signUp();
        setAdminPin(main, "1234");
        Program.passLicenceCheck();
        LauncherTest.settingsTab(main).findViewById(R.id.lock_code).performClick();

        Activity launcher = Program.launcher();
        Program.type(launcher, R.id.login_password, "secret1");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        MainActivity locked = Program.open(MainActivity.class, Program.waitForStart(launcher));
        View lock = locked.findViewById(R.id.lockScreen);
        assertEquals(View.VISIBLE, lock.getVisibility());
        typePin(locked, PinPrompt.UNLOCK, "1234");
        assertNotEquals(View.VISIBLE, lock.getVisibility());
    }
}
