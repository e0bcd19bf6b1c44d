/*
 * Shows one expandable menu group with two entries, material events and account events, in a
 * RecyclerView, and passes the adapter's state to and from the saved-instance Bundle.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.DbClass.SD;

import java.util.ArrayList;

public class Main2Activity extends androidx.appcompat.app.AppCompatActivity {
    private RecyclerView menuList;
    private ArrayList groups;
    private ReportAdapter menuAdapter;

    private void buildMenu() {
        new ArrayList<>();

        ArrayList<ReportItem2> moreItems = new ArrayList<>();

        // The group is built from moreItems before the two entries are added; they appear in it
        // only while ReportGroup holds this same list.
        groups.add(new ReportGroup(getString(R.string.more_design), moreItems));

        moreItems.add(new ReportItem2(SD.Listname.MoreMatEvent, getString(R.string.mat_event_title)));
        moreItems.add(new ReportItem2(SD.Listname.MoreAcccountEvent, getString(R.string.entity_event_title)));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.activity_main2);
        menuList = findViewById(R.id.listMenu);
        // groups has to exist before buildMenu, which adds to it.
        groups = new ArrayList<ReportGroup>();
        buildMenu();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        menuList.setLayoutManager(layoutManager);
        // The adapter receives the group list only after buildMenu has filled it.
        menuAdapter = new ReportAdapter(this, groups);
        // Guards toggleGroup against an empty adapter; the first group starts expanded.
        if (menuAdapter.getItemCount() > 0) {
            menuAdapter.toggleGroup(0);
        }
        menuList.setAdapter(menuAdapter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // menuAdapter already exists here, because onCreate runs before onRestoreInstanceState.
        menuAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        menuAdapter.onSaveInstanceState(outState);
    }
}
