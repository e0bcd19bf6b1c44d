package com.dalvifen.fadi.easyaccounting.backup;

import android.app.Activity;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.Database;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.startup;

import java.io.File;

import es.dmoral.toasty.Toasty;
public class LocalBackup {
    final BackupsActivity activity;
    final Boolean[] checkedFlag = {true};

    public LocalBackup(BackupsActivity activity) {
        this.activity = activity;
    }

    public static boolean exportDatabase(Activity c) {
        String source = startup.dataPath;
        String destination = Database.storageDir + File.separator + "EDB_" + PV.todayDate() + PV.dbExtension;
        return PV.runBackgroundTask(source, destination, c);
    }

    public void exportToPath(String dstPath) {
        PV.runBackgroundTask(startup.dataPath, dstPath, activity);
        Toasty.success(activity, R.string.backup_completed, Toast.LENGTH_SHORT, true).show();

        if (checkedFlag[0])
            PV.openSamsungFileManager(Database.storageDir, activity);


    }
}
