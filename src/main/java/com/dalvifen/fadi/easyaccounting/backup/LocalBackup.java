package com.dalvifen.fadi.easyaccounting.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalvifen.fadi.easyaccounting.Database;
import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.companysettings;
import com.dalvifen.fadi.easyaccounting.startup;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;

import es.dmoral.toasty.Toasty;
import kotlin.Unit;

public class LocalBackup {
    public static final int RESTORE_REQUEST = 102;
    public static final int FOLDER_REQUEST = 103;
    final BackupsActivity activity;
    final Boolean[] openFolderAfterBackup = {true};

    public LocalBackup(BackupsActivity activity) {
        this.activity = activity;
    }

    public static boolean exportDatabase(Activity c) {
        String source = startup.dataPath;
        String destination = Database.storageDir + File.separator + "EDB_" + PV.todayDate() + PV.dbExtension;
        return PV.runBackgroundTask(source, destination, c);
    }

    public void exportToPath(String dstPath) {
        // BackupTask reports the backup once the copy has succeeded.
        PV.runBackgroundTask(startup.dataPath, dstPath, activity);

        if (openFolderAfterBackup[0])
            PV.openSamsungFileManager(Database.storageDir, activity);


    }

    /**
     * Asks for the name of a copy of the database in the folder (the folder can be changed), and
     * writes it there.
     */
    public void backupTo(String folder) {
        new File(folder).mkdirs();
        Database.storageDir = folder;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_local_backup, null);
        TextView pathView = view.findViewById(R.id.backup_path);
        EditText nameField = view.findViewById(R.id.backup_name);
        CheckBox openFolderBox = view.findViewById(R.id.backup_open_folder);
        pathView.setText(folder);
        openFolderBox.setChecked(openFolderAfterBackup[0]);

        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first selected path becomes the backup folder
                FilePickerDialog dialog = PV.createFilePickerDialog(activity);
                dialog.setDialogSelectionListener(files -> {
                    if (files.length > 0) {
                        pathView.setText(files[0]);
                        Database.storageDir = files[0];
                    }
                });
                dialog.show();
            }
        });
        view.findViewById(R.id.backup_default_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameField.setText("a_" + PV.todayDate() + "_" + PV.currentTimeWithOptions(true, false, "_").replace(":", "-"));
            }
        });
        openFolderBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                openFolderAfterBackup[0] = isChecked;
            }
        });

        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.backup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString();
                        if (!name.isEmpty()) {
                            exportToPath(Database.storageDir + File.separator + name + PV.dbExtension);

                        } else {
                            nameField.setError(activity.getString(R.string.error_enter_name));
                            Toasty.error(activity, R.string.error_invalid_name, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toasty.warning(activity, R.string.backup_cancelled, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Lets the user pick a backup file; BackupsActivity hands the answer to restoreFrom.
     */
    public void restore() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, RESTORE_REQUEST);
    }

    /**
     * Copies the picked file over the current database and restarts into the company screen.
     */
    public void restoreFrom(Uri uri) {
        BackupCheckerInvoker.INSTANCE.restoreLocalBackup(activity, uri, () -> Unit.INSTANCE, success -> {
            activity.runOnUiThread(() -> {
                if (success) {
                    Toasty.success(activity, R.string.restore_completed, Toast.LENGTH_LONG).show();
                    DatabaseHelper.getInstance(activity).reset();
                    Intent intent = new Intent(activity, companysettings.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } else {
                    Toasty.error(activity, R.string.restore_failed, Toast.LENGTH_LONG).show();
                }
            });
            return Unit.INSTANCE;
        });
    }
}
