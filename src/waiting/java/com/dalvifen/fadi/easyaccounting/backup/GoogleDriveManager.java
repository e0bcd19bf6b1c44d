package com.dalvifen.fadi.easyaccounting.backup;


import es.dmoral.toasty.Toasty;
import V1.d_2;
import V1.e_2;
import V1.g_2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.c_2;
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
            driveHelper = new GoogleDriveHelper(c0.a_2.a(activity, account, activity.getString(R.string.app_name)));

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
            driveHelper = new GoogleDriveHelper(c0.a_2.a(activity, account, activity.getString(R.string.app_name)));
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
                    shouldRemoveOld -> {
                        return uploadLatestBackup(folderId, shouldRemoveOld);
                    }
            );

        } else {
            uploadDatabase(folderId);
        }

    }

    private static Unit noOpAction() {
        return null;
    }

    private Unit uploadLatestBackup(String folderId, Boolean shouldDeleteOld) {
        uploadDatabase(folderId);
        return null;
    }

    private void uploadDatabase(String folderId) {

        if (driveHelper == null) return;
        File databaseFile = new File(startup.externalRoot + File.separator + startup.dataFolderName);

        driveHelper
                .uploadToFolder(databaseFile, folderId)
                .g(
                        new e_2<Void>() {
                            @Override
                            public void b(Void result) {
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
                .e(
                        new d_2() {
                            @Override
                            public void onFailure(final Exception e) {
                            }
                        });
    }

    public void listRemoteBackups(BackupInterface backupListener) {
        if (driveHelper == null) return;

        driveHelper.getOrCreateFolder(
                activity.getString(R.string.app_name), null).g(
                new e_2<c0.b_2>() {
                    @Override
                    public void b(c0.b_2 driveFile) {

                        driveHelper
                                .listFiles(driveFile.b())
                                .g(
                                        new e_2<List>() {
                                            @Override
                                            public void b(List dlist) {
                                                new c_2();

                                                if (dlist.size() > 0) {
                                                    ArrayList<Object> list = new ArrayList<>(dlist);
                                                    if (callback != null) callback.GetValueObject(list);
                                                } else {
                                                    if (callback != null) callback.GetValueObject(null);

                                                    Toasty.error(activity, R.string.no_backups_found, Toast.LENGTH_LONG).show();
                                                }


                                            }
                                        })
                                .e(
                                        new d_2() {
                                            @Override
                                            public void onFailure(final Exception e) {
                                                backupListener.onResult("", false, (e.getMessage() != null) ? e.getMessage() : "Google Drive" + ":Failure");
                                            }
                                        });
                    }
                })
                .e(
                        new d_2() {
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
                activity.getString(R.string.app_name), null).g(
                new e_2<c0.b_2>() {
                    @Override
                    public void b(c0.b_2 driveFile) {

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
                        uploadFile(localDbPath, driveFileName, showCompletionToast, driveFile.b(), backupListener);


                    }
                })
                .e(
                        new d_2() {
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
                .g(
                        new e_2<c0.b_2>() {
                            @Override
                            public void b(c0.b_2 driveFile) {
                                new c_2();
                                if (callback != null) callback.GetValueObject("ok", "g_upload");
                                if (showCompletionToast) {
                                    Toasty.success(activity, remoteFileName + " " + activity.getString(R.string.completed), Toast.LENGTH_LONG).show();
                                }
                                backupUpdateListener.onResult(databaseFile.getName(), true, "");

                                PM.putInt(PM.names.dailyBackupRemote, PV.todayDateTimeInt(), activity);
                            }
                        })
                .e(
                        new d_2() {
                            @Override
                            public void onFailure(final Exception e) {
                                Log.d("googel", "onFailure: " + e.getMessage());
                                if (callback != null)
                                    callback.GetValueObject(e.getMessage(), "g_upload");
                                backupUpdateListener.onResult(databaseFile.getName(), false, (e.getMessage() != null) ? e.getMessage() : "Google Drive" + ":Failure");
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
                .g(
                        new e_2<GoogleSignInAccount>() {
                            @Override
                            public void b(GoogleSignInAccount googleSignInAccount) {
                                Log.d("googel", "Signed in as " + googleSignInAccount.g());
                                Toast.makeText(activity, R.string.signed_in_as, Toast.LENGTH_SHORT).show();
                                if (callback != null)
                                    callback.GetValueObject(googleSignInAccount, "google");
                                driveHelper = new GoogleDriveHelper(c0.a_2.a(activity, googleSignInAccount, "appName"));
                                Log.d("googel", "handleSignInResult: " + driveHelper);
                            }
                        })
                .e(
                        new d_2() {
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
                .t()
                .c(
                        activity,
                        new V1.c_2<Void>() {
                            @Override
                            public void a(final g_2<Void> task) {
                                activity.finish();
                                Toasty.info(activity, R.string.signed_out, Toast.LENGTH_LONG).show();
                            }
                        });
    }


    private GoogleSignInClient buildSignInClient() {
        GoogleSignInOptions former = new GoogleSignInOptions.Builder(GoogleSignInOptions.r)
                .e(L1.a_2.e)
                .b()
                .a();
        return GoogleSignIn.getClient(activity, former);
    }
}
