package com.dalvifen.fadi.easyaccounting.backup;

import G0.b_2;

import android.view.View;
import android.widget.TextView;

import com.dalvifen.fadi.easyaccounting.Database;
import com.dalvifen.fadi.easyaccounting.PV;

class LocalBackup$1 implements View.OnClickListener {
    TextView pathView;
    LocalBackup owner;

    @Override
    public void onClick(View v) {
        // The first selected path becomes the backup folder
        b_2 dialog = PV.createFilePickerDialog(owner.activity);
        dialog.h(files -> {
            if (files.length > 0) {
                pathView.setText(files[0]);
                Database.storageDir = files[0];
            }
        });
        dialog.show();
    }
}
