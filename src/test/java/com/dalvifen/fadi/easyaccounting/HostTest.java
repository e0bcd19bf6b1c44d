package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.backup.BackupsActivity;
import com.dalvifen.fadi.easyaccounting.backup.dailog_filelist;
import com.dalvifen.fadi.easyaccounting.checkpassword.DialogForgotPassword;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The paths that need the host to act as a device: server answers, Picasso, WorkManager, storage. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** A dialog the screen shows, also one shown by a fragment of the screen. */
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        List<Fragment> fragments = new ArrayList<>(((AppCompatActivity) activity).getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (type.isInstance(fragments.get(i))) return type.cast(fragments.get(i));
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The Google sign-in service's answer (a service that is not rebuilt here). */
    static void signInToDrive(BackupsActivity backups) {
        backups.findViewById(R.id.login_btn).performClick();
        Intent signIn = Program.lastStarted(backups).intent;
        shadowOf(backups).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("shop@example.com", "com.google")))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        Program.idle();
    }

    @Test
    public void forgotPasswordShowsTheServersAnswerOrTheShortNumberMistake() {
        Activity launcher = Program.launcher();
        launcher.findViewById(R.id.forgot_text).performClick();
        Program.idle();
        View dialog = fragment(launcher, DialogForgotPassword.class).requireView();
        EditText phone = dialog.findViewById(R.id.ForgetPasswordMobile);
        TextView error = dialog.findViewById(R.id.txtMobileErr);
        phone.setText("050");
        dialog.findViewById(R.id.ForgetPasswordBtn).performClick();
        assertTrue("the short-number mistake is seen", error.isShown());
        assertEquals("ادخل رقم الموبايل بشكل صحيح", error.getText().toString());

        phone.setText("0501234567");
        dialog.findViewById(R.id.ForgetPasswordBtn).performClick();
        Program.waitUntil("the server's answer", () -> error.getText().length() > 0);
        assertEquals("Password reset by SMS is not offered by this server.", error.getText().toString());
    }

    /** The home screen's backup entry, behind the licence check; the Google sign-in it asks for first is cancelled. */
    static BackupsActivity openBackups(MainActivity main) {
        Program.passLicenceCheck();
        main.findViewById(R.id.i_backup).performClick();
        BackupsActivity backups = (BackupsActivity) Program.openNext(main);
        Intent signIn = Program.lastStarted(backups).intent;
        shadowOf(backups).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        return backups;
    }

    @Test
    public void backupsScreenListsTheDriveBackup() {
        BackupsActivity backups = openBackups(Program.signUp());
        signInToDrive(backups);
        assertEquals("shop@example.com", ((TextView) backups.findViewById(R.id.email)).getText().toString());

        backups.findViewById(R.id.drive_backup_auto_btn).performClick();
        Program.idle();
        View ask = fragment(backups, InputDialog.class).requireView();
        ((EditText) ask.findViewById(R.id.input)).setText("shop backup");
        ask.findViewById(R.id.ok).performClick();
        backups.findViewById(R.id.drive_restore_btn).performClick();
        Program.waitUntil("the Drive backups listed", () -> {
            try {
                RecyclerView list = fragment(backups, dailog_filelist.class).requireView().findViewById(R.id.rv_file_select);
                return list.getAdapter().getItemCount() == 1;
            } catch (AssertionError notYet) {
                return false;
            }
        });
    }

    @Test
    public void dailyBackupRunsItsWorkerAndWritesAFile() {
        MainActivity main = Program.signUp();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "device-backups");
        BackupsActivity backups = openBackups(main);
        backups.findViewById(R.id.lable_local).performClick();
        // on by default with no folder: off, then on again asks for the folder
        backups.findViewById(R.id.ck_backup_ondevice).performClick();
        backups.findViewById(R.id.ck_backup_ondevice).performClick();
        Intent picker = Program.lastStarted(backups).intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(backups).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DeviceStorage.serve(folder)));

        main.findViewById(R.id.btnTakeBackup).performClick();
        Program.waitUntil("the backup worker's file", () -> folder.list().length > 0);
        assertTrue(folder.list()[0].endsWith(PV.dbExtension));
    }
}
