package com.dalvifen.fadi.easyaccounting.backup;

import android.widget.CompoundButton;

class LocalBackup$3 implements CompoundButton.OnCheckedChangeListener {
    LocalBackup owner;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.checkedFlag[0] = isChecked;
    }
}
