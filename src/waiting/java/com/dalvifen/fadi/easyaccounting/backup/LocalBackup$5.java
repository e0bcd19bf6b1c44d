package com.dalvifen.fadi.easyaccounting.backup;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.Database;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.io.File;

import es.dmoral.toasty.Toasty;
class LocalBackup$5 implements DialogInterface.OnClickListener {
    EditText nameField;
    LocalBackup owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameField.getText().toString();
        if (!name.isEmpty()) {
            String filename = Database.storageDir + File.separator + name + PV.dbExtension;
            owner.exportToPath(filename);

        } else {
            nameField.setError(owner.activity.getString(R.string.error_enter_name));
            Toasty.error(owner.activity, R.string.error_invalid_name, Toast.LENGTH_SHORT).show();
        }
    }
}
