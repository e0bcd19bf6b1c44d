/*
 * Keeps the app's backups: local database exports and uploads to Google Drive, plus the day-count
 * periods that decide when they run. Each construction records a day of use in the "appInfo"
 * preferences, and that counter later decides when a local export is due. startBackup either asks
 * the user to link Drive, runs a requested sync, or starts an automatic one. syncWithDrive then
 * uploads either the data folder or each local database, passing progress to the caller's
 * BackupInterface.
 */
package com.dalvifen.fadi.easyaccounting.backup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.startup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * يدير النسخ الاحتياطي المحلي والسحابي (Google Drive) وإعدادات فتراتها.
 */
public class BackupManager {

    Activity activity;

    private GoogleDriveManager driveManager;
    private final SharedPreferences preferences;
    /**
     * One editor serves every writer in this class, and each setter applies its change at once.
     */
    private final SharedPreferences.Editor editor;

    public BackupManager(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences("appInfo", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Runs on every construction, but the counter only moves when the stored date differs from
        // today's.
        recordDailyUse();
        startup.getStorageDirectory(startup.appFolder, activity);
    }

    private void connectDrive() { driveManager = new GoogleDriveManager(activity); driveManager.startSignIn(); }

    private void syncWithDrive(Boolean forceUpload, Boolean isNotRemoteBackup, BackupInterface backupInterface) {
        driveManager = new GoogleDriveManager(activity);
        // Uploads the data folder in one pass; the caller gets no onStart call, and each result is
        // followed by onFinish.
        if (isNotRemoteBackup) {
            driveManager.prepareAndUpload(startup.dataFolderName, forceUpload, true, new BackupInterface() {
                @Override public void onStart() {}
                @Override public void onFinish() {}
                @Override public void onResult(String dbName, boolean success, String message) {
                    backupInterface.onResult(dbName, success, message);
                    backupInterface.onFinish();
                }
                @Override public void onDatabaseStart(String dbName) { backupInterface.onDatabaseStart(dbName); }
            });
        } else {
            List<String> backups = listBackupNames();
            backupInterface.onStart();
            if (backups.isEmpty()) backupInterface.onFinish();
            // Counts uploads still pending; each result lowers it, so the caller's onFinish comes
            // after the last database reports.
            final AtomicInteger remaining = new AtomicInteger(backups.size());
            for (int i = 0; i < backups.size(); i++) {
                int finalI = i;
                driveManager.prepareAndUpload(backups.get(i), forceUpload, isNotRemoteBackup, new BackupInterface() {
                    @Override public void onStart() {}
                    @Override public void onFinish() {}
                    @Override public void onResult(String dbName, boolean success, String message) {
                        // onFinish fires once every upload has reported its result. With no
                        // databases found, it fires right after onStart.
                        backupInterface.onResult(dbName, success, message);
                        if (remaining.decrementAndGet() == 0) {
                            backupInterface.onFinish(); // Only finish when the last one is done
                        }
                    }
                    @Override public void onDatabaseStart(String dbName) { backupInterface.onDatabaseStart(dbName); }
                });
            }
        }
    }

    /**
     * Returns -1 when nothing is stored yet, so the first recorded day stores 0, not 1.
     */
    private int getDailyUseCount() { return preferences.getInt("dailyused", -1); }

    public void recordDailyUse() {
        // A missing date never equals today, so the counter grows once per new day of use: -1
        // becomes 0 on first launch, then 1 on the next day the app is opened.
        String lastUsed = preferences.getString("lastused", "");
        int daily = getDailyUseCount();
        if (!Objects.requireNonNull(lastUsed).equals(PV.todayDate())) {
            editor.putInt("dailyused", daily + 1);
            editor.putString("lastused", PV.todayDate());
            editor.apply();
        }
    }

    /**
     * A file qualifies if its name contains the database extension and is not just the extension,
     * and every occurrence of the extension is removed, so "shop" plus the extension yields
     * "shop". A missing directory gives an empty list, and any exception returns the names
     * gathered so far.
     */
    public ArrayList listBackupNames() {
        ArrayList<String> out = new ArrayList<>();
        try {
            File f = new File(startup.externalRoot);
            File[] files = f.listFiles();
            if (files == null) return out;
            for (File inFile : files) {
                if (inFile.getName().contains(PV.dbExtension) && !inFile.getName().equals(PV.dbExtension)) {
                    out.add(inFile.getName().replace(PV.dbExtension, ""));
                }
            }
        } catch (Exception e) { /* ignored */ }
        return out;
    }

    /**
     * Both periods default to 1 when never set.
     */
    public int getDriveBackupDays() { return preferences.getInt("DriveProfile", 1); }
    public int getLocalBackupDays() { return preferences.getInt("LocatProfile", 1); }

    /**
     * يُنفّذ النسخ الاحتياطي المحلي عند استيفاء الشروط
     * (LocatProfile = عدد أيام الاستخدام بين كل نسخة). [LocalBackup] يقوم بالتصدير الفعلي.
     */
    public void backupLocallyIfDue() {
        int locPeriod = getLocalBackupDays();
        int dailyusedLast = getDailyUseCount();
        // Exports when the day-of-use counter is a positive multiple of the period, so period 3
        // fires on the 3rd, 6th and 9th day of use. A period of 0 or less disables it, and the
        // stored dailyBackup value must also be below today's integer date.
        if (locPeriod > 0 && dailyusedLast > 0 && (dailyusedLast % locPeriod == 0)) {
            int lastDay = PM.getIntOrZero(PM.names.dailyBackup, activity);
            if (lastDay < PV.todayDateInt()) {
                LocalBackup.exportDatabase(activity);
            }
        }
    }

    public void startBackup(Boolean forceUpload, Boolean setting, Boolean isNotRemoteBackup, BackupInterface backupInterface) {
        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            // عدّاد مرات طلب ربط Drive؛ يظهر الحوار فقط ضمن مجال محدد من المرات
            int askcount = PM.getIntOrZero(PM.names.askremotebackupCounter, activity);
            PM.putInt(PM.names.askremotebackupCounter, askcount + 1, activity);

            if (askcount > 4 && askcount < 100) {
                AlertDialog.Builder contDialog = new AlertDialog.Builder(activity);
                contDialog.setMessage("");
                contDialog.setPositiveButton(R.string.continueyes, new DialogInterface.OnClickListener() {
                    // Accepting makes a new Drive manager and starts sign-in; declining only
                    // closes the dialog.
                    @Override public void onClick(DialogInterface dialog, int which) { connectDrive(); }
                });
                contDialog.setNegativeButton(R.string.continueno, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {}
                });
                contDialog.show();
            }
        } else if (setting) {
            // A request from settings uploads according to the caller's isNotRemoteBackup choice.
            syncWithDrive(forceUpload, isNotRemoteBackup, backupInterface);
        } else {
            // نسخة سحابية تلقائية عند استيفاء شروط الفترة
            if (PM.getIntOrZero(PM.names.dailyBackupRemote, activity) < PV.todayDateTimeInt() && PV.zeroCount > 0) {
                syncWithDrive(forceUpload, false, backupInterface);
            }
        }
    }

    public boolean backupExists(String backupPath) { return new File(backupPath).exists(); }

    /**
     * Copies the database file to the backup path; false when the copy fails.
     */
    public boolean createBackup(String dbPath, String backupPath) {
        // Try-with-resources closes both streams. Opening the output creates or truncates the
        // backup file, and any IOException, such as a missing source, gives false.
        try (FileInputStream in = new FileInputStream(dbPath);
             FileOutputStream out = new FileOutputStream(backupPath)) {
            // One transfer call copies from position 0 for the source's full size.
            in.getChannel().transferTo(0, in.getChannel().size(), out.getChannel());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keys "DriveProfile" and "LocatProfile" match those read by the getters above.
     */
    public void setDriveBackupDays(int rPeriod) { editor.putInt("DriveProfile", rPeriod); editor.apply(); }
    public void setLocalBackupDays(int lPeriod) { editor.putInt("LocatProfile", lPeriod); editor.apply(); }
}
