/*
 * Lets the user choose one of two layouts for each of three outputs: the A4 invoice, the
 * Bluetooth-printer invoice and the statement report. Each pair of radio buttons is tied to one PM
 * string key. onCreate fills the buttons from the stored values once, and every click then writes
 * its button's value straight back.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.dalvifen.fadi.easyaccounting.PM.names;

import androidx.appcompat.app.AppCompatActivity;

public class BellTemplate extends AppCompatActivity implements View.OnClickListener {
    RadioButton a4Radio1, a4Radio2, bluetoothRadio1, bluetoothRadio2, statementRadio1, statementRadio2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bell_template);

        a4Radio1 = findViewById(R.id.radioButton1);
        a4Radio2 = findViewById(R.id.radioButton2);

        bluetoothRadio1 = findViewById(R.id.bluetoothRadioButton1);
        bluetoothRadio2 = findViewById(R.id.bluetoothRadioButton2);

        statementRadio1 = findViewById(R.id.statementRadioButton1);
        statementRadio2 = findViewById(R.id.statementRadioButton2);

        a4Radio1.setOnClickListener(this);
        a4Radio2.setOnClickListener(this);
        bluetoothRadio1.setOnClickListener(this);
        bluetoothRadio2.setOnClickListener(this);
        statementRadio1.setOnClickListener(this);
        statementRadio2.setOnClickListener(this);

        updateSelections();

    }

    /**
     * Each key is read with the first option as its default, so on a fresh install the first
     * button of each pair shows as checked. A stored value matching neither option leaves both
     * buttons of its pair unchecked.
     */
    private void updateSelections() {
        a4Radio1.setChecked(PM.getStringWithDefault(names.A4BellTemplate, this, "a4_1").equals("a4_1"));
        a4Radio2.setChecked(PM.getStringWithDefault(names.A4BellTemplate, this, "a4_1").equals("a4_2"));

        bluetoothRadio1.setChecked(PM.getStringWithDefault(names.BluethoothBellTemplate, this, "b_1").equals("b_1"));
        bluetoothRadio2.setChecked(PM.getStringWithDefault(names.BluethoothBellTemplate, this, "b_1").equals("b_2"));

        statementRadio1.setChecked(PM.getStringWithDefault(names.StatmentReportTemplate, this, "s_1").equals("s_1"));
        statementRadio2.setChecked(PM.getStringWithDefault(names.StatmentReportTemplate, this, "s_1").equals("s_2"));

    }

    @Override
    public void onClick(View view) {
        if (view == a4Radio1) {
            PM.putString(names.A4BellTemplate, "a4_1", this);
        } else if (view == a4Radio2) {
            PM.putString(names.A4BellTemplate, "a4_2", this);
        } else if (view == bluetoothRadio1) {
            PM.putString(names.BluethoothBellTemplate, "b_1", this);
        } else if (view == bluetoothRadio2) {
            PM.putString(names.BluethoothBellTemplate, "b_2", this);
        } else if (view == statementRadio1) {
            PM.putString(names.StatmentReportTemplate, "s_1", this);
        } else if (view == statementRadio2) {
            PM.putString(names.StatmentReportTemplate, "s_2", this);
        }
    }
}
