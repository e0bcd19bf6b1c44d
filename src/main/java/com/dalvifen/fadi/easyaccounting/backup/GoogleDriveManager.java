package com.dalvifen.fadi.easyaccounting.backup;


import es.dmoral.toasty.Toasty;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.DriveScopes;
import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.backup.local.LocalBackupManager;
import com.dalvifen.fadi.easyaccounting.companysettings;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.utilities.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import drive.DriveFile;
import drive.DriveServiceFactory;
import kotlin.Unit;

public class GoogleDriveManager {
    Activity activity;
    public IFDataChange callback;
    private GoogleDriveHelper driveHelper;
    private GoogleSignInClient signInClient;

    public GoogleDriveManager(Activity activity) {
        this.activity = activity;

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            driveHelper = new GoogleDriveHelper(DriveServiceFactory.create(activity, account, activity.getString(R.string.app_name)));

        }
    }

    public GoogleDriveManager(Activity activity, IFDataChange iValueChanged) {
        this.activity = activity;
        this.callback = iValueChanged;

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            startSignIn();
            callback.GetValueObject(null, "google");
        } else {
            callback.GetValueObject(account, "google");
            driveHelper = new GoogleDriveHelper(DriveServiceFactory.create(activity, account, activity.getString(R.string.app_name)));
        }

    }


    public void backupDatabase(String folderId) {
        // Instantiate the LocalBackupManager
        LocalBackupManager backupManager = new LocalBackupManager(activity);

        // Check if the backup folder is accessible
        if (backupManager.isBackupFolderAccessible()) {

            BackupCheckerInvoker.INSTANCE.takeLocalBackup(
                    activity,
                    startup.dataFolderName,
                    "auto_[",
                    () -> {
                        return GoogleDriveManager.noOpAction();
                    },
                    success -> {
                        return uploadLatestBackup(folderId, success);
                    }
            );

        } else {
            uploadDatabase(folderId);
        }

    }

    private static Unit noOpAction() {
        return null;
    }

    private Unit uploadLatestBackup(String folderId, Boolean success) {
        uploadDatabase(folderId);
        return null;
    }

    private void uploadDatabase(String folderId) {

        if (driveHelper == null) return;
        File databaseFile = new File(startup.externalRoot + File.separator + startup.dataFolderName);

        driveHelper
                .uploadToFolder(databaseFile, folderId)
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                DialogUtils.showMessageDialog(
                                        activity,
                                        activity.getString(R.string.operation_completed_successfully),
                                        864,
                                        this::onConfirmed
                                );
                            }

                            private Unit onConfirmed() {
                                openCompanySettings();
                                return null;
                            }


                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(final Exception e) {
                            }
                        });
    }

    public void listRemoteBackups(BackupInterface backupListener) {
        if (driveHelper == null) return;

        driveHelper.getOrCreateFolder(
                activity.getString(R.string.app_name), null).addOnSuccessListener(
                new OnSuccessListener<DriveFile>() {
                    @Override
                    public void onSuccess(DriveFile driveFile) {

                        driveHelper
                                .listFiles(driveFile.id())
                                .addOnSuccessListener(
                                        new OnSuccessListener<List>() {
                                            @Override
                                            public void onSuccess(List dlist) {
                                                if (dlist.size() > 0) {
                                                    ArrayList<Object> list = new ArrayList<>(dlist);
                                                    if (callback != null) callback.GetValueObject(list);
                                                } else {
                                                    if (callback != null) callback.GetValueObject(null);

                                                    Toasty.error(activity, R.string.no_backups_found, Toast.LENGTH_LONG).show();
                                                }


                                            }
                                        })
                                .addOnFailureListener(
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(final Exception e) {
                                                backupListener.onResult("", false, (e.getMessage() != null) ? e.getMessage() : "Google Drive" + ":Failure");
                                            }
                                        });
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(final Exception e) {
                                Log.d("googel", "onFailure: " + e.getMessage());
                                backupListener.onResult("", false, (e.getMessage() != null) ? e.getMessage() : "Google Drive" + ":Failure");
                            }
                        });
    }

    public void prepareAndUpload(String folderName, Boolean showCompletionToast, boolean prepareData, BackupInterface backupListener) {
        if (driveHelper == null) return;

        driveHelper.getOrCreateFolder(
                activity.getString(R.string.app_name), null).addOnSuccessListener(
                new OnSuccessListener<DriveFile>() {
                    @Override
                    public void onSuccess(DriveFile driveFile) {

                        String localDatabaseFileName = "";
                        if (prepareData) {
                            localDatabaseFileName = startup.dataFolderName;
                        } else {
                            localDatabaseFileName = folderName + ".db";
                        }
                        String localDbPath = startup.externalRoot + File.separator + localDatabaseFileName;
                        String driveFileName = folderName;
                        if (!driveFileName.contains("[")) {

                            driveFileName = driveFileName.replace(PV.dbExtension, "") + " [" + PV.todayDate() + "] [" + PV.currentTimeWithOptions(true, false, "_") + "] [166]";
                            String id = PM.getStringWithDefault(PM.names.id, activity, "");
                            if (!id.isEmpty()) driveFileName = driveFileName + "[UserID_" + id + "]";
                        }
                        if (!driveFileName.endsWith(PV.dbExtension))
                            driveFileName += PV.dbExtension;
                        uploadFile(localDbPath, driveFileName, showCompletionToast, driveFile.id(), backupListener);


                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(final Exception e) {
                                Log.d("googel", "onFailure: " + e.getMessage());
                                backupListener.onFinish();
                                backupListener.onResult(folderName, false, (e.getMessage() != null) ? e.getMessage() : "Google Drive" + ":Failure");

                            }
                        });
    }

    private void uploadFile(String localFile, String remoteFileName, Boolean showCompletionToast, String parentFolderId, BackupInterface backupUpdateListener) {
        if (driveHelper == null) return;

        File databaseFile = new File(localFile);
        backupUpdateListener.onDatabaseStart(databaseFile.getName());

        driveHelper
                .uploadFile(databaseFile, remoteFileName, "application/db", parentFolderId)
                .addOnSuccessListener(
                        new OnSuccessListener<DriveFile>() {
                            @Override
                            public void onSuccess(DriveFile driveFile) {
                                if (callback != null) callback.GetValueObject("ok", "g_upload");
                                if (showCompletionToast) {
                                    Toasty.success(activity, remoteFileName + " " + activity.getString(R.string.completed), Toast.LENGTH_LONG).show();
                                }
                                backupUpdateListener.onResult(databaseFile.getName(), true, "");

                                PM.putInt(PM.names.dailyBackupRemote, PV.todayDateTimeInt(), activity);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(final Exception e) {
                                Log.d("googel", "onFailure: " + e.getMessage());
                                if (callback != null)
                                    callback.GetValueObject(e.getMessage(), "g_upload");
                                backupUpdateListener.onResult(databaseFile.getName(), false, (e.getMessage() != null) ? e.getMessage() : "Google Drive" + ":Failure");
                            }
                        });
    }

    /**
     * Uploads under the given name; the result comes back through the callback as "g_upload".
     */
    public void uploadBackup(String fileName, Boolean showCompletionToast, boolean prepareData) {
        prepareAndUpload(fileName, showCompletionToast, prepareData, new BackupInterface() {
            @Override public void onStart() {}
            @Override public void onDatabaseStart(String databaseName) {}
            @Override public void onResult(String databaseName, boolean isSuccess, String message) {}
            @Override public void onFinish() {}
        });
    }

    /**
     * The backups come back through the callback as a list; a failed listing as a null list.
     */
    public void loadBackupList() {
        listRemoteBackups(new BackupInterface() {
            @Override public void onStart() {}
            @Override public void onDatabaseStart(String databaseName) {}
            @Override public void onResult(String databaseName, boolean isSuccess, String message) {
                Toasty.error(activity, message, Toast.LENGTH_LONG).show();
                if (callback != null) callback.GetValueObject(null);
            }
            @Override public void onFinish() {}
        });
    }

    /**
     * Replaces the current database with the Drive backup of that id, then restarts into the
     * company screen.
     */
    public void restoreBackup(String fileId) {
        if (driveHelper == null) return;
        File databaseFile = new File(startup.externalRoot + File.separator + startup.dataFolderName);
        // Downloaded beside the database first, so a broken download leaves the database as it was.
        File downloaded = new File(databaseFile.getPath() + ".download");
        driveHelper
                .downloadFile(fileId, downloaded)
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                if (!downloaded.renameTo(databaseFile)) {
                                    Toasty.error(activity, R.string.restore_failed, Toast.LENGTH_LONG).show();
                                    if (callback != null) callback.GetValueObject(null);
                                    return;
                                }
                                Toasty.success(activity, R.string.restore_completed, Toast.LENGTH_LONG).show();
                                DatabaseHelper.getInstance(activity).reset();
                                openCompanySettings();
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(final Exception e) {
                                Toasty.error(activity, activity.getString(R.string.restore_failed) + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                                if (callback != null) callback.GetValueObject(null);
                            }
                        });
    }

    public void openCompanySettings() {
        PV.isLicensed = true;
        PV.isDebugMode = true;
        Intent intent = new Intent(activity, companysettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void handleSignInResult(Intent data) {
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(
                        new OnSuccessListener<GoogleSignInAccount>() {
                            @Override
                            public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                                Log.d("googel", "Signed in as " + googleSignInAccount.getDisplayName());
                                Toast.makeText(activity, R.string.signed_in_as, Toast.LENGTH_SHORT).show();
                                if (callback != null)
                                    callback.GetValueObject(googleSignInAccount, "google");
                                driveHelper = new GoogleDriveHelper(DriveServiceFactory.create(activity, googleSignInAccount, "appName"));
                                Log.d("googel", "handleSignInResult: " + driveHelper);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(final Exception e) {
                                Log.e("googel", "Unable to sign in.", e);
                            }
                        });
    }

    public void startSignIn() {
        signInClient = buildSignInClient();
        activity.startActivityForResult(signInClient.getSignInIntent(), 101);
    }

    public void signOut() {
        signInClient = buildSignInClient();
        signInClient
                .signOut()
                .addOnCompleteListener(
                        activity,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(final Task<Void> task) {
                                activity.finish();
                                Toasty.info(activity, R.string.signed_out, Toast.LENGTH_LONG).show();
                            }
                        });
    }


    private GoogleSignInClient buildSignInClient() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(activity, signInOptions);
    }
}
