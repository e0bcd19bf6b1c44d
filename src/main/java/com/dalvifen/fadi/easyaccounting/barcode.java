/*
 * Activity with one button that starts a barcode scan and shows the scanned text. onActivityResult
 * lets IntentIntegrator recognise the scan result. A null contents value means the scan was
 * cancelled and leaves the text unchanged.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class barcode  extends AppCompatActivity {

    Button scanButton;
    TextView resultView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Log.d("MainActivity", "cancelled scan");

            } else {

                Log.d("MainActivity", "Scanned");
                resultView.setText(result.getContents());
            }
        } else {
            // A null result means this activity result did not come from the scan, so it goes to
            // the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PV.applyLocale(this);
        setContentView(R.layout.activity_simple_scan);
        PV.applyLocale(this);
        scanButton = findViewById(R.id.scan_button);
        resultView = findViewById(R.id.scan_result);
        // The activity is captured for the click listener, where this would refer to the listener
        // itself.
        final Activity activity=this;
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PV.startBarcodeScan(activity, 1);
            }
        });


    }
}
