/*
 * Activity that only shows the activity_pay_from_egypt layout and adds no behaviour of its own.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PayFromEgypt extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_from_egypt);

    }
}
