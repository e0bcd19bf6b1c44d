/*
 * An activity listing startup settings as one group with three entries, keyed by SD.Listname
 * values. onCreate builds the list, wraps it in a ReportAdapter and toggles the first group.
 * Saving and restoring the screen state is passed on to the adapter.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.DbClass.SD;

import java.util.ArrayList;

public class startupoperation extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ReportAdapter adapter;
    private ArrayList items;

    private void loadItems() {
        ArrayList reportItems = new ArrayList<>();
        // The group is added before its list is filled, and items must already exist, which
        // onCreate ensures by creating it just before calling this.
        items.add(new ReportGroup(getString(R.string.startup_setting), reportItems));
        reportItems.add(new ReportItem2(SD.Listname.StoreBell, getString(R.string.rest_storebellst)));
        reportItems.add(new ReportItem2(SD.Listname.CashNow, getString(R.string.title_startup_cash)));
        reportItems.add(new ReportItem2(SD.Listname.DeptOld, getString(R.string.title_startup_dept)));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.activity_startupoperation);
        recyclerView = findViewById(R.id.recyclerView);
        items = new ArrayList<>();
        loadItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        adapter = new ReportAdapter(this, items);
        // Guarded because an empty list has no group 0, and the toggle is done before the adapter
        // is attached to the view.
        if (adapter.getItemCount() > 0) {
            adapter.toggleGroup(0);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Android calls this after onCreate, so the adapter already exists here.
        adapter.onRestoreInstanceState(state);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        adapter.onSaveInstanceState(state);
    }
}
