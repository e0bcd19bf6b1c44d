/*
 * Lists the bills of one account, or of one parent account, over a date range handed over through
 * TempStore. onCreate reads the range, account id and report type. loadBills turns them into a SQL
 * filter for a TotalBills background task. GetComplete shows the result or, when none comes back,
 * closes the screen.
 */
package com.dalvifen.fadi.easyaccounting.dailyMovement;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.MatReportAdapter;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.TempStore;

import java.util.List;

import es.dmoral.toasty.Toasty;
public class TotalBillsParent extends AppCompatActivity implements CompletionListener {

    RecyclerView recyclerView;
    public MatReportAdapter adapter;
    public LinearLayoutManager layoutManager;
    String dateFrom = "", dateTo = "";
    private Integer reportType = 1;
    private Integer accountId;
    ProgressBar progressBar;

    /**
     * A null result shows a no-data toast and finishes the activity. The adapter always gets kind
     * 1, whatever reportType is.
     */
    @Override
    public void GetComplete(Object item, PV.METHODS methodName) {

        progressBar.setVisibility(View.GONE);
        if (methodName == PV.METHODS.TotalBills) {
            List matItems = (List) item;

            if (matItems != null) {
                adapter = new MatReportAdapter(matItems, this, 1, dateFrom, dateTo);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            } else {
                Toasty.normal(this, "لا توجد بيانات", Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_totalbilles_parent);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        // All four entries must be in TempStore before this activity starts. loadBills calls
        // toString on accountId and compares reportType to 2, so a missing id or type throws.
        dateFrom = (String) TempStore.take("date_from");
        dateTo = (String) TempStore.take("date_to");
        accountId = (Integer) TempStore.take("id");
        reportType = (Integer) TempStore.take("reportType");

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        loadBills();
    }


    public void loadBills() {
        progressBar.setVisibility(View.VISIBLE);

        // report type 2 filters by parent account, any other by account
        String filter = String.format(" AND %1$s.id =  %2$s", reportType == 2 ? "tparent" : "taccount", accountId.toString());
        new DbAsyncTask(this, 1, PV.METHODS.TotalBills).execute(dateFrom, dateTo, filter);
    }
}
