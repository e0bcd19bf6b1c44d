package com.dalvifen.fadi.easyaccounting.backup;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.R;

import es.dmoral.toasty.Toasty;
class LocalBackup$4 implements DialogInterface.OnClickListener {
    LocalBackup owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toasty.warning(owner.activity, R.string.backup_cancelled, Toast.LENGTH_SHORT).show();
    }
}
