/*
 * Runs the backup settings screen. It binds the layout's views, loads the stored local and Drive
 * backup intervals from BackupManager into the check boxes, radios and days field, and handles
 * clicks in onClick. Drive work goes through GoogleDriveManager, whose IFDataChange callback
 * receives results either tagged by a token ("g_upload", "google") or as a list of backup files.
 * The shared progressDialog is shown before each Drive request and hidden or dismissed in that
 * callback. Local backup, restore and backup-folder choice go through LocalBackup and
 * LocalBackupManager, and picker results come back through onActivityResult.
 */
package com.dalvifen.fadi.easyaccounting.backup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.InputDialog;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.backup.BackupManager;
import com.dalvifen.fadi.easyaccounting.backup.local.LocalBackupManager;
import com.dalvifen.fadi.easyaccounting.backup.GoogleDriveManager;
import com.dalvifen.fadi.easyaccounting.backup.LocalBackup;
import com.dalvifen.fadi.easyaccounting.backup.dailog_filelist;

import drive.DriveFile;
import es.dmoral.toasty.Toasty;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupsActivity extends AppCompatActivity implements View.OnClickListener {
    private CheckBox backupOnDriveCheck, backupOnDeviceCheck;
    private TextView emailText, driveBackupAutoBtn,
            driveRestoreBtn, localBackupText, shareBackupText,
            localRestoreText, fileLocationText, localLabel, driveLabel;
    private EditText remoteRepairInput;
    private Button loginBtn, logoutBtn;
    private RadioButton dailyLocalRadio, threeDayLocalRadio, weeklyLocalRadio;
    private ImageButton driveBackupAutoImg, driveRestoreImg, localBackupImg,
            shareBackupImg, localRestoreImg;
    /**
     * Created in onCreate before any click can reach it. It also supplies the RESTORE_REQUEST and
     * FOLDER_REQUEST codes checked in onActivityResult.
     */
    private LocalBackup localBackup;
    /**
     * Assigned in setupBackupOptions. Intervals are in days: a value above 0 means enabled, and
     * this screen stores -1 to disable.
     */
    private BackupManager backupManager;
    /**
     * Each initDriveManager call replaces this with a new instance, so the latest one delivers the
     * callbacks that follow.
     */
    public GoogleDriveManager driveManager;
    private LinearLayout localLayout, driveLayout;

    /**
     * Shared by the Drive requests: it is shown with a message before each request and hidden in
     * the callback that answers it.
     */
    ProgressDialog progressDialog;
    private boolean enabled = true;
    ImageView accountImg;

    private void logoutDrive() {
        driveManager.signOut();
    }

    /**
     * Builds a GoogleDriveManager whose callback updates this screen. The object variant hides
     * progressDialog first, then switches on the token. For "g_upload", a result whose text is
     * exactly "ok" counts as success; anything else shows the failure message followed by that
     * text. "google" carries a GoogleSignInAccount, or null. The list variant receives Drive
     * backup files for the restore picker, or null to dismiss the dialog. Both variants use
     * progressDialog, so it must exist before this runs.
     */
    private void initDriveManager() {
        driveManager = new GoogleDriveManager(this, new IFDataChange() {
            @Override
            public void GetValueObject(Object obj, String token) {
                progressDialog.hide();
                if (token.equals("g_upload")) {
                    if (obj.toString().equals("ok"))
                        Toasty.info(BackupsActivity.this, R.string.a59, Toast.LENGTH_LONG)
                                .show();
                    else {
                        Toasty.error(BackupsActivity.this, getString(R.string.a60) + "\n" + obj.toString(),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
                if (token.equals("google")) {
                    // With no account, the Drive section is hidden and only the login button
                    // shows. With an account, the email and photo are filled in and logout
                    // replaces login.
                    if (obj == null) {
                        driveLayout.setVisibility(View.GONE);
                        loginBtn.setVisibility(View.VISIBLE);
                        logoutBtn.setVisibility(View.GONE);
                    } else {
                        GoogleSignInAccount acc = (GoogleSignInAccount) obj;
                        emailText.setText(acc.getEmail());
                        accountImg.setVisibility(View.VISIBLE);
                        // The photo skips the memory cache, is scaled to fit the view, and is
                        // decoded as RGB_565, which uses two bytes per pixel instead of four.
                        Picasso.get()
                                .load(acc.getPhotoUrl())
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .fit()
                                .config(Bitmap.Config.RGB_565)
                                .into(accountImg);

                        driveLayout.setVisibility(View.VISIBLE);
                        loginBtn.setVisibility(View.GONE);
                        logoutBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void GetValueObject(List<Object> list) {
                if (list == null) {
                    progressDialog.dismiss();
                } else {
                    // Each element is cast to DriveFile, so an element of any other type throws
                    // ClassCastException here.
                    List<DriveFile> googleDriveFiles = new ArrayList<>();
                    for (Object ob : list)
                        googleDriveFiles.add((DriveFile) ob);

                    // The picked item's string form reaches restoreBackup only after the user
                    // confirms with yes; choosing no does nothing.
                    dailog_filelist.newInstance(googleDriveFiles, new IFDataChange() {
                        @Override
                        public void GetValueObject(Object item, String token) {
                            final AlertDialog.Builder builder =
                                    new AlertDialog.Builder(BackupsActivity.this);
                            builder.setMessage(R.string.a61);
                            builder.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This restore reuses progressDialog, which the object
                                    // callback hides as its first step.
                                    progressDialog.setMessage(getString(R.string.a62));
                                    progressDialog.show();
                                    Toasty.info(BackupsActivity.this, R.string.a63, Toast.LENGTH_SHORT)
                                            .show();
                                    driveManager.restoreBackup(item.toString());
                                }
                            });
                            builder.setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }

                        @Override
                        public void GetValueObject(List<Object> list) {

                        }
                    }).show(getSupportFragmentManager(), "");
                    // Hidden only after the picker is shown, so the dialog opened for
                    // loadBackupList stays up until the list arrives.
                    progressDialog.hide();
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data for request code 101 reaches the sign-in handler, and
        // one for RESTORE_REQUEST the local restore, one for FOLDER_REQUEST the backup folder.
        // Cancelled or empty results leave the screen as it is.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null)
                driveManager.handleSignInResult(data);

        }
        if (requestCode == LocalBackup.RESTORE_REQUEST && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            localBackup.restoreFrom(data.getData());
        }
        if (requestCode == LocalBackup.FOLDER_REQUEST && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            // Persisting read and write access keeps the chosen tree URI usable after the app
            // restarts. It is granted before the folder is saved for later backups.
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            new LocalBackupManager(this).saveBackupFolder(data.getData());
        }
    }

    /**
     * Looks up each view and registers this activity as click listener on the views handled in
     * onClick. remoteRepairInput, emailText and accountImg get no listener.
     */
    private void bindViews() {
        driveRestoreImg = (ImageButton) findViewById(R.id.drive_restore_img);
        driveRestoreBtn = (TextView) findViewById(R.id.drive_restore_btn);
        localBackupImg = (ImageButton) findViewById(R.id.local_backup_img);
        localBackupText = (TextView) findViewById(R.id.local_backup_txt);
        shareBackupImg = (ImageButton) findViewById(R.id.share_backup_img);
        shareBackupText = (TextView) findViewById(R.id.share_backup_txt);
        localRestoreImg = (ImageButton) findViewById(R.id.local_restore_img);
        localRestoreText = (TextView) findViewById(R.id.local_restore_txt);
        remoteRepairInput = (EditText) findViewById(R.id.tx_remoterepait);
        fileLocationText = (TextView) findViewById(R.id.file_location);
        fileLocationText.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.email);
        accountImg = (ImageView) findViewById(R.id.account_img);
        backupOnDeviceCheck = (CheckBox) findViewById(R.id.ck_backup_ondevice);
        backupOnDriveCheck = (CheckBox) findViewById(R.id.ck_backup_ondrive);
        localLabel = (TextView) findViewById(R.id.lable_local);
        driveLabel = (TextView) findViewById(R.id.lable_drive);
        loginBtn = (Button) findViewById(R.id.login_btn);
        logoutBtn = (Button) findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(this);
        driveLayout = (LinearLayout) findViewById(R.id.l_drive);
        localLayout = (LinearLayout) findViewById(R.id.l_local);
        loginBtn.setOnClickListener(this);
        dailyLocalRadio = (RadioButton) findViewById(R.id.ra_daily_local);
        threeDayLocalRadio = (RadioButton) findViewById(R.id.ra_threeday_local);
        weeklyLocalRadio = (RadioButton) findViewById(R.id.ra_weekly_local);
        driveBackupAutoImg = (ImageButton) findViewById(R.id.drive_backup_auto_img);
        driveBackupAutoBtn = (TextView) findViewById(R.id.drive_backup_auto_btn);
        driveBackupAutoImg.setOnClickListener(this);
        driveBackupAutoBtn.setOnClickListener(this);
        backupOnDeviceCheck.setOnClickListener(this);
        backupOnDriveCheck.setOnClickListener(this);
        driveRestoreImg.setOnClickListener(this);
        localBackupImg.setOnClickListener(this);
        shareBackupImg.setOnClickListener(this);
        localRestoreImg.setOnClickListener(this);
        driveRestoreBtn.setOnClickListener(this);
        localBackupText.setOnClickListener(this);
        shareBackupText.setOnClickListener(this);
        localRestoreText.setOnClickListener(this);
        dailyLocalRadio.setOnClickListener(this);
        threeDayLocalRadio.setOnClickListener(this);
        weeklyLocalRadio.setOnClickListener(this);
        driveLabel.setOnClickListener(this);
        localLabel.setOnClickListener(this);
    }

    /**
     * Loads the stored intervals into the controls. Local days 1, 3 and 7 check the daily,
     * three-day and weekly radios. Another positive value, say 5, checks the box with no radio
     * selected, and 0 or below unchecks everything. Drive days above 0 appear as text in the days
     * field; otherwise the field is left empty.
     */
    private void setupBackupOptions() {
        backupManager = new BackupManager(this);

        int daysLocal = backupManager.getLocalBackupDays();
        if (daysLocal > 0) {
            backupOnDeviceCheck.setChecked(true);

            dailyLocalRadio.setChecked(daysLocal == 1);
            threeDayLocalRadio.setChecked(daysLocal == 3);
            weeklyLocalRadio.setChecked(daysLocal == 7);
        } else {
            dailyLocalRadio.setChecked(false);
            threeDayLocalRadio.setChecked(false);
            weeklyLocalRadio.setChecked(false);

            backupOnDeviceCheck.setChecked(false);
        }

        int driveBackup = backupManager.getDriveBackupDays();

        if (driveBackup > 0) {
            backupOnDriveCheck.setChecked(true);
            remoteRepairInput.setText(String.valueOf(driveBackup));
        } else {
            backupOnDriveCheck.setChecked(false);
            remoteRepairInput.setText("");
        }

        // The watcher is added after the initial setText, so loading the stored value does not
        // write it straight back.
        remoteRepairInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable value) {
                // Text changes are stored only while the Drive box is checked. Empty text or "0"
                // stores -1; any other text is parsed as a number, so "2" stores 2.
                if (backupOnDriveCheck.isChecked()) {
                    if (!value.toString().equals("0") && !value.toString().isEmpty()) {
                        backupManager.setDriveBackupDays(Integer.valueOf(value.toString()));
                    } else {
                        backupManager.setDriveBackupDays(-1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. The Drive label and the login button both rebuild
        // driveManager through initDriveManager; the label also switches the visible section to
        // Drive.
        if (v == driveLabel) {
            driveLayout.setVisibility(View.VISIBLE);
            localLayout.setVisibility(View.GONE);
            initDriveManager();
        } else {
            if (v == loginBtn) {
                initDriveManager();
            } else if (v == logoutBtn) {
                logoutDrive();
            } else if (v == fileLocationText) {
                // no action for the location label
            } else if (v == localLabel) {
                driveLayout.setVisibility(View.GONE);
                localLayout.setVisibility(View.VISIBLE);
            } else if (v == driveBackupAutoImg || v == driveBackupAutoBtn) {
                // Asks for a file name, prefilled from PV.buildBackupName. Only a callback with
                // token "google_file_name" starts the upload under that name.
                InputDialog.newInstance(getString(R.string.a65),
                        PV.buildBackupName(BackupsActivity.this), InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                        new IFDataChange() {
                            @Override
                            public void GetValueObject(Object item, String token) {
                                if (token.equals("google_file_name")) {
                                    progressDialog.setMessage(getString(R.string.a66));
                                    progressDialog.show();
                                    driveManager.uploadBackup(item.toString(), false, true);
                                }
                            }

                            @Override
                            public void GetValueObject(List<Object> list) {

                            }
                        }).show(getSupportFragmentManager(), null);
            } else if (v == driveRestoreImg || v == driveRestoreBtn) {


                // The backup list comes back through the list variant of the callback set up in
                // initDriveManager.
                progressDialog.setMessage(getString(R.string.a68));
                progressDialog.show();
                driveManager.loadBackupList();

            } else if (v == localBackupImg || v == localBackupText) {
                // The target is a folder named by string g65 directly under external storage, with
                // a trailing separator.
                String newpath =
                        Environment.getExternalStorageDirectory() + File.separator
                                + getString(R.string.g65)
                                + File.separator;

                localBackup.backupTo(newpath);

            } else if (v == shareBackupImg || v == shareBackupText) {

                // Shares the live database file at startup.dataPath itself, not a separate
                // backup copy.
                PV.shareFileViaWhatsapp(startup.dataPath, this, "");
            } else if (v == localRestoreImg || v == localRestoreText) {
                localBackup.restore();
            } else if (v == dailyLocalRadio) {
                // With the box checked, clicking a radio stores its day count, or -1 if the radio
                // ended up unchecked. With the box unchecked, -1 is stored even though the radio
                // shows as checked. The three-day and weekly radios below follow the same rule
                // with 3 and 7.
                if (backupOnDeviceCheck.isChecked()) {
                    backupManager.setLocalBackupDays(dailyLocalRadio.isChecked() ? 1 : -1);
                } else {
                    backupManager.setLocalBackupDays(-1);
                }
            } else if (v == threeDayLocalRadio) {
                if (backupOnDeviceCheck.isChecked()) {
                    backupManager.setLocalBackupDays(threeDayLocalRadio.isChecked() ? 3 : -1);
                } else {
                    backupManager.setLocalBackupDays(-1);
                }
            } else if (v == weeklyLocalRadio) {
                if (backupOnDeviceCheck.isChecked()) {
                    backupManager.setLocalBackupDays(weeklyLocalRadio.isChecked() ? 7 : -1);
                } else {
                    backupManager.setLocalBackupDays(-1);
                }
            } else if (v == backupOnDeviceCheck) {
                // Enabling on-device backup defaults to every 3 days and selects that radio, and
                // asks for the folder the daily local backup writes to. Disabling stores -1 and
                // clears all three radios.
                if (backupOnDeviceCheck.isChecked()) {
                    backupManager.setLocalBackupDays(3);
                    threeDayLocalRadio.setChecked(true);
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), LocalBackup.FOLDER_REQUEST);
                } else {
                    backupManager.setLocalBackupDays(-1);
                    dailyLocalRadio.setChecked(false);
                    threeDayLocalRadio.setChecked(false);
                    weeklyLocalRadio.setChecked(false);
                }
            } else if (v == backupOnDriveCheck) {
                // Unchecking stores -1 before clearing the field, so the watcher then fires with
                // the box unchecked and writes nothing. Checking with an empty field puts "1" in
                // it, and the watcher, now seeing the box checked, stores 1.
                if (!backupOnDriveCheck.isChecked()) {
                    backupManager.setDriveBackupDays(-1);
                    remoteRepairInput.setText("");
                } else {
                    if (remoteRepairInput.getText().toString().isEmpty()) {
                        remoteRepairInput.setText("1");
                    }
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.activity_backups);

        // Views are bound before setupBackupOptions sets their state, and progressDialog and
        // localBackup are created before initDriveManager's callbacks or any click use them.
        bindViews();

        progressDialog = new ProgressDialog(this);
        localBackup = new LocalBackup(this);

        setupBackupOptions();

        // Keeps the keyboard hidden when the screen opens, even though the screen contains the
        // days field.
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initDriveManager();

        // Shows the database folder path; clicking this label does nothing.
        fileLocationText.setText(startup.dataPath);

    }

}
