/*
 * Fills a read-only information screen once, in onCreate. It shows the app version, stored id and
 * mobile values read through PM, the activation state, Android SDK and release, maker and model,
 * and whether a Google account is signed in. It also shows how many database files GetFilesList
 * finds and the data folder path. Clicking the folder label opens that folder through a PV helper.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;
import java.util.ArrayList;

public class SystemInfo extends AppCompatActivity {
    private TextView
            androidText, activationStatusText,
            appIdText, mobileText, versionText,
            backupText, deviceNameText,
            deviceCompanyText, databaseCountText,
            dataLocationText;

    private void bindViews() {
        versionText = (TextView) findViewById(R.id.version);
        activationStatusText = (TextView) findViewById(R.id.activationStatus);
        appIdText = (TextView) findViewById(R.id.appId);
        mobileText = (TextView) findViewById(R.id.mobile);
        androidText = (TextView) findViewById(R.id.android);
        backupText = (TextView) findViewById(R.id.backup);
        deviceNameText = (TextView) findViewById(R.id.deviceName);
        deviceCompanyText = (TextView) findViewById(R.id.deviceCompany);
        databaseCountText = (TextView) findViewById(R.id.databaseCount);
        dataLocationText = (TextView) findViewById(R.id.dataLocation);
    }

    /**
     * Returns the suffixes of files in startup.dataPath whose names contain PV.dbExtension but
     * are not exactly that name. For example, with a name "D", a file "D_x" yields "_x". A missing
     * folder or any exception yields an empty list.
     */
    public ArrayList<String> GetFilesList() {
        ArrayList<String> expandableListDetail = new ArrayList<String>();
        try {
            String path = startup.dataPath;

            File directory = new File(path);
            File[] files = directory.listFiles();
            if (files == null)
                return expandableListDetail;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains(PV.dbExtension)
                        && !files[i].getName().equals(PV.dbExtension)) {
                    expandableListDetail.add(files[i].getName().replace(PV.dbExtension, ""));
                }

            }
        } catch (Exception ex) {

        }
        return expandableListDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);

        bindViews();

        // The version shown is a fixed string, not read from the installed package.
        versionText.setText("1.105");

        appIdText.setText(PM.getString(PM.names.id, this));

        // Shows one of two strings, chosen by the boolean that MainActivity.sgsdgetw returns for
        // this context.
        activationStatusText.setText(getString(MainActivity.sgsdgetw(this) ?
                R.string.dg3535 : R.string.ee3535));
        mobileText.setText(PM.getString(PM.names.us, this));
        // For example, SDK level 33 with release "13" is shown as "SDK: 33 (13)".
        androidText.setText(
                String.format("SDK: %d (%s)",
                        Build.VERSION.SDK_INT, Build.VERSION.RELEASE));

        deviceNameText.setText(
                String.format("%s-%s", Build.MANUFACTURER, Build.MODEL));

        GoogleSignInAccount account =
                GoogleSignIn.getLastSignedInAccount(this);

        // getLastSignedInAccount returns null when no account is signed in, which selects the
        // first string.
        backupText.setText(
                getString((account == null) ?
                        R.string.d332ws : R.string.ddcc3));

        // Counts the entries GetFilesList returns, which is 0 when the folder is missing or
        // unreadable.
        databaseCountText.setText(String.valueOf(GetFilesList().size()));

        // Drops the primary shared-storage prefix for display only; the click handler below still
        // uses the full path.
        dataLocationText.setText(startup.dataPath.replace("/storage/emulated/0/",""));

        dataLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PV.openSamsungFileManager(startup.dataPath,SystemInfo.this);
            }
        });

    }
}
