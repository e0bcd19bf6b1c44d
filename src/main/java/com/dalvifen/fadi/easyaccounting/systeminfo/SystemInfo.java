/*
 * Activity that shows a read-only status screen built from stored preferences, device build data,
 * the Google sign-in state and the files in the external root folder. onCreate inflates the
 * layout, binds every view through initViews, then fills each label in turn. initViews must run
 * first, because every later step writes to the fields it binds. The file count comes from
 * GetFilesList, and loadQrCode, called last, replaces the plain version label and draws a QR image
 * when an id is stored. Failures in the later steps are caught, so the screen still opens with
 * whatever was already filled.
 */
package com.dalvifen.fadi.easyaccounting.systeminfo;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.dalvifen.fadi.easyaccounting.MainActivity;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.companysettings;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.utilities.QrCodeGenerator;
import app.baseurl.BaseUrlCache;

import java.io.File;
import java.util.ArrayList;

public class SystemInfo extends AppCompatActivity {


    private TextView statusText;
    private TextView serverIdText;
    private TextView userText;
    private TextView sdkText;
    private TextView accountText;
    private TextView deviceText;
    private TextView extraText;
    private TextView countryText;
    private TextView filesCountText;
    private TextView folderText;
    /**
     * Filled only by loadQrCode, and only when a non-zero id is stored and the generator returns a
     * bitmap; otherwise it keeps whatever the layout gives it.
     */
    ImageView qrImage;

    private TextView versionText;

    /**
     * Must run after setContentView, because findViewById looks these ids up in the inflated
     * systeminfo layout and would return null before that.
     */
    private void initViews() {
        this.versionText = findViewById(R.id.versionText);
        this.statusText = findViewById(R.id.statusText);
        this.serverIdText = findViewById(R.id.serverIdText);
        this.userText = findViewById(R.id.userText);
        this.sdkText = findViewById(R.id.sdkText);
        this.accountText = findViewById(R.id.accountText);
        this.deviceText = findViewById(R.id.deviceText);
        this.extraText = findViewById(R.id.extraText);
        this.countryText = findViewById(R.id.countryText);
        this.filesCountText = findViewById(R.id.filesCountText);
        this.folderText = findViewById(R.id.folderText);
        this.qrImage = findViewById(R.id.qrImage);
    }

    private void loadQrCode() {


        // A missing id falls back to "0", which the check below treats as no id, so no QR code is
        // drawn.
        String id= PM.getStringWithDefault(PM.names.id,this,"0");
        // The label is the localized Settings string, a space, then 1.166 and the id joined by a
        // dot; with id 42 it reads Settings 1.166.42.
        String version = String.format("%s %s.%s", getString(R.string.Settings), "1.166",id );
        this.versionText.setText(version);

        try {
            if (!id.equals("0"))
            {
                // The id goes through companysettings.encodeDeviceCode and is appended as the d
                // query parameter of the text the QR code holds.
                String Qrurl = "https://qr.example/app?d=" + companysettings.encodeDeviceCode(id);
                Bitmap imageBitmap = new QrCodeGenerator().generateQrCode(Qrurl);
                // A null bitmap leaves the image view unchanged.
                if (imageBitmap != null) {
                    qrImage.setImageBitmap(imageBitmap);
                }
            }

        }catch (Exception ex){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.systeminfo);
        initViews();
        // Short version text. loadQrCode, at the end of the try block below, replaces it with the
        // longer form, so it stays only if an earlier step in that block throws.
        this.versionText.setText("1.166");




        // Joins the cached server symbol and the stored id with a dash, so a device with no id
        // shows the symbol followed by -0.
        String server = ((BaseUrlCache.Companion.getOrDefault().getServerSymbol())
                + "-" + PM.getStringWithDefault(PM.names.id, this, "0"));
        this.serverIdText.setText(server);


        // A true result from MainActivity.sgsdgetw selects the not-active license label, and false
        // selects the active one.
        this.statusText.setText((MainActivity.sgsdgetw(this)
                ? getString(R.string.is_not_active_license)
                : getString(R.string.is_active_license)));


        this.userText.setText(PM.getString(PM.names.us, this));
        this.sdkText.setText(String.format("SDK: %d (%s)", Build.VERSION.SDK_INT, Build.VERSION.RELEASE));
        this.deviceText.setText(String.format("%s-%s", Build.MANUFACTURER, Build.MODEL));
        // The country label joins the stored country (default ALL) and usertype (default 0),
        // giving ALL-0 when neither is stored.
        int countryNumber = PM.getIntWithDefault(PM.names.usertype, 0, this);
        String country = PM.getStringWithDefault(PM.names.country, this, "ALL");
        country = country + "-" + countryNumber;
        this.countryText.setText(country);

        // From here on, any exception skips the remaining steps, including loadQrCode, and is only
        // printed.
        try {
            GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
            // A null last signed-in account shows the not-active label.
            this.accountText.setText((acct == null ? getString(R.string.is_not_active) : getString(R.string.Active)));
            this.filesCountText.setText(String.valueOf((GetFilesList().size())));

            // Strips the shared-storage prefix for display, so /storage/emulated/0/Books/ becomes
            // Books/. The click handler below still receives the full root path.
            this.folderText.setText((startup.externalRoot.replace("/storage/emulated/0/","")));
            this.folderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PV.openSamsungFileManager(startup.externalRoot, SystemInfo.this);
                }
            });


            loadQrCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects, as plain strings in a raw ArrayList, the names of files directly inside the
     * external root that contain PV.dbExtension, with the extension removed.
     */
    public ArrayList GetFilesList() {
        ArrayList lst = new ArrayList();
        try {
            String root = startup.externalRoot;
            File filesDir = new File(root);
            // listFiles returns null when the path is missing or is not a directory, and that case
            // yields an empty list.
            File[] DBs = filesDir.listFiles();
            if (DBs == null) return lst;

            for (File db : DBs) {
                // A file named exactly the extension is skipped, since stripping it would leave an
                // empty name. replace removes every occurrence of the extension in the name, not
                // only a trailing one.
                if (db.getName().contains(PV.dbExtension) && !db.getName().equals(PV.dbExtension)) {
                    lst.add(db.getName().replace(PV.dbExtension, ""));

                }
            }
            return lst;
        } catch (Exception ex) {
            return lst;
        }
    }
}
