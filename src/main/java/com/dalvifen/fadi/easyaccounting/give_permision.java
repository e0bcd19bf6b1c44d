/*
 * Displays the fragment_give_permision layout after calling PV.applyLocale, and has no other
 * logic.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class give_permision extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.fragment_give_permision);
    }
}
