package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.backup.BackupsActivity;
import com.dalvifen.fadi.easyaccounting.backup.dailog_filelist;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

/** Local and Drive backups with their restores, and the backup status on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    static String notes() {
        return ServicesTest.rows("select text_body from tbl_note");
    }

    /** The home screen with a note, and the notes screen it was added on. */
    static Activity noteAdded(MainActivity main) {
        Activity notes = ServicesTest.openNotes(main);
        ServicesTest.addNote(notes, "Call the bank");
        return notes;
    }

    static void deleteNote(Activity notes) {
        ServicesTest.openNote(notes, 0).findViewById(R.id.btnDelete).performClick();
        Program.idle();
        assertEquals("", notes());
    }

    /** The local backup entry asks for the file name; the user types it and taps Backup. */
    static void backUpLocally(BackupsActivity backups, String name) {
        backups.findViewById(R.id.local_backup_txt).performClick();
        Program.idle();
        AlertDialog ask = ServicesTest.latestAlert();
        ((EditText) ask.findViewById(R.id.backup_name)).setText(name);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Program.idle();
    }

    @Test
    public void localBackupIsWrittenAndItsRestoreBringsBackADeletedNote() {
        MainActivity main = Program.signUp();
        Activity notes = noteAdded(main);
        BackupsActivity backups = HostTest.openBackups(main);
        backups.findViewById(R.id.lable_local).performClick();
        backUpLocally(backups, "");
        assertEquals(backups.getString(R.string.error_invalid_name), ShadowToast.getTextOfLatestToast());
        backUpLocally(backups, "shop1");
        File folder = new File(Environment.getExternalStorageDirectory(), backups.getString(R.string.g65));
        File backup = new File(folder, "shop1" + PV.dbExtension);
        Program.waitUntil("the backup file", () -> backups.getString(R.string.backup_created).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backup.length() > 0);
        deleteNote(notes);

        backups.findViewById(R.id.local_restore_txt).performClick();
        Intent picker = Program.lastStarted(backups).intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        DeviceStorage.serve(folder);
        shadowOf(backups).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DeviceStorage.document(backup.getName())));
        Program.waitUntil("the restart after the restore", () -> ServicesTest.restarted(backups));
        assertEquals("Call the bank", notes());
    }

    @Test
    public void driveBackupIsRestoredFromTheDriveList() {
        MainActivity main = Program.signUp();
        Activity notes = noteAdded(main);
        BackupsActivity backups = HostTest.openBackups(main);
        HostTest.signInToDrive(backups);
        backups.findViewById(R.id.drive_backup_auto_btn).performClick();
        Program.idle();
        View ask = HostTest.fragment(backups, InputDialog.class).requireView();
        ((EditText) ask.findViewById(R.id.input)).setText("shop backup");
        ask.findViewById(R.id.ok).performClick();
        Program.waitUntil("the upload", () -> backups.getString(R.string.a59).equals(ShadowToast.getTextOfLatestToast()));
        deleteNote(notes);

        backups.findViewById(R.id.drive_restore_btn).performClick();
        Program.waitUntil("the Drive backups listed", () -> backups.getSupportFragmentManager().getFragments().stream()
                .anyMatch(shown -> shown instanceof dailog_filelist && shown.getView() != null));
        RecyclerView list = HostTest.fragment(backups, dailog_filelist.class).requireView().findViewById(R.id.rv_file_select);
        assertEquals(1, list.getAdapter().getItemCount());
        ItemsTest.row(list, 0).performClick();
        Program.idle();
        ServicesTest.latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Program.waitUntil("the restart after the restore", () -> ServicesTest.restarted(backups));
        assertEquals("Call the bank", notes());
    }

    @Test
    public void homeScreenShowsTheBackupStatusAndOpensTheBackups() {
        MainActivity main = Program.signUp();
        TextView status = main.findViewById(R.id.txt_backup_last_date);
        View progress = main.findViewById(R.id.backupProgress);
        String notSetUp = main.getString(R.string.backup_status_not_organized);
        Program.waitUntil("the backup check", () -> status.getText().toString().equals(notSetUp) && progress.getVisibility() == View.GONE);
        // no Drive backup is known on this device; a trial shows no reminder note
        assertEquals(View.GONE, main.findViewById(R.id.txtBackupNote).getVisibility());

        status.performClick();
        assertEquals("checking again", View.VISIBLE, progress.getVisibility());
        Program.waitUntil("the backup check", () -> progress.getVisibility() == View.GONE);
        assertEquals(notSetUp, status.getText().toString());
        main.findViewById(R.id.btnTakeBackup).performClick();
        assertEquals(BackupsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
