/*
 * Runs a database backup on a worker thread while an indeterminate, non-cancelable progress dialog
 * is shown. AsyncTask calls onPreExecute, then doInBackground on the worker, then onPostExecute on
 * the UI thread. The backedUp flag set by the worker tells onBackupDone whether to show the
 * success toast.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.backup.BackupManager;
import es.dmoral.toasty.Toasty;
public class BackupTask extends AsyncTask<String, Void, String> {

    Activity activity;
    String backupPath;
    String dbPath;
    private ProgressDialog progressDialog;
    private boolean backedUp = false;

    /**
     * path becomes dbPath and bk becomes backupPath, which is the order createBackup receives them
     * in.
     */
    BackupTask(Activity activity, String path, String bk) {
        this.activity = activity;
        dbPath = path;
        backupPath = bk;
    }

    /**
     * The command arguments are ignored and null is always returned. A backup is attempted only
     * when none exists at backupPath, so an existing file leaves backedUp false and nothing is
     * recorded. On success, today's date is stored under dailyBackup.
     */
    protected String doBackup(String... command) {
        BackupManager bk = new BackupManager(activity);
        if (!bk.backupExists(backupPath)) {
            backedUp = bk.createBackup(dbPath, backupPath);
            if (backedUp) {
                PM.putInt(PM.names.dailyBackup, PV.todayDateInt(), activity);
            }
        }
        return null;
    }

    /**
     * The toast appears only when this run created the backup. The dialog is dismissed either way.
     */
    protected void onBackupDone(String output) {
        if (backedUp) {
            Toasty.success(activity, R.string.backup_created, Toast.LENGTH_SHORT, true).show();

        }
        if (!activity.isDestroyed()) progressDialog.dismiss();
    }

    @Override
    protected String doInBackground(String... command) {
        return doBackup(command);
    }

    @Override
    protected void onPostExecute(String output) {
        onBackupDone(output);
    }

    /**
     * The dialog is created on the UI thread before doInBackground starts, so it exists when
     * onBackupDone dismisses it.
     */
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }
}
