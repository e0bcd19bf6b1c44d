package com.dalvifen.fadi.easyaccounting.backup;

import android.view.View;
import android.widget.EditText;

import com.dalvifen.fadi.easyaccounting.PV;

class LocalBackup$2 implements View.OnClickListener {
    EditText nameField;

    @Override
    public void onClick(View v) {
        String name = "a_" + PV.todayDate() + "_" + PV.currentTimeWithOptions(true, false, "_").replace(":", "-");
        nameField.setText(name);
    }
}
