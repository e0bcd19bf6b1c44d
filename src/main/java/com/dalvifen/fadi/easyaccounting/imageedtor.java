/*
 * Shows the activity_ucrop layout, which holds a UCropView, and calls PV.applyLocale before
 * setContentView.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.yalantis.ucrop.view.UCropView;

public class imageedtor extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.activity_ucrop);
        UCropView uCrop = (UCropView) findViewById( R.id.crop_view );
    }
}
