package com.dalvifen.fadi.easyaccounting.backup;

import android.support.v4.media.session.b_2;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

class RemoteBackup$1 implements ResultCallback {
    @Override
    public void onResult(Result result) {
        b_2.a(result);
        handleFolderResult((L1.b_2.a_2) result);
    }

    public void handleFolderResult(L1.b_2.a_2 folderResult) {
        if (folderResult.b().j()) {
            folderResult.a();
            throw null;
        }
        Log.e("Google Drive Activity", "Cannot create folder in the root.");
    }
}
