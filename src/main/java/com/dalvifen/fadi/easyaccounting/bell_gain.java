/*
 * Activity that lists the per-item gain records of a Bell and shows profit, cost and total profit
 * in one text view. The bell and a precomputed total come from TempStore under "bell" and "total".
 * If there is no bell or bell id, the activity finishes without loading anything.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.SummaryListAdapter;

import java.util.ArrayList;
import java.util.List;

import model.Bell;
import model.BellItemRecord;

public class bell_gain extends AppCompatActivity {
    public List items = new ArrayList<>();
    public SummaryListAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public BellItemRecord calculator;
    List unusedItems = new ArrayList<>();
    Bell bell;
    double gainValue = 0;
    public TextView totalView;
    private Double total = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);

        setContentView(R.layout.a_activity_bell_gain);
        recyclerView = findViewById(R.id.mRecyclerView);
        totalView = findViewById(R.id.totalView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        calculator = new BellItemRecord(this);

        bell = new Bell(this);
        bell = (Bell) TempStore.take("bell");
        total = (Double) TempStore.take("total");

        // finish() does not return from onCreate, so the nested else is what keeps the loading
        // code from running.
        if (bell == null) finish();
        else {
            if (bell.id == null) {
                finish();
            } else {
                // Records are loaded for bell.id and bell.curId. Their gain and cost fields are
                // then summed for the summary line.
                items = calculator.loadItems(bell.id, bell.curId);
                adapter = new SummaryListAdapter(items, this, this);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                double totalCost = 0;
                double totalEarn = 0;
                for (BellItemRecord bi : (List<BellItemRecord>) items) {
                    totalEarn += bi.gain;
                    totalCost += bi.cost;
                }

                // An empty discount value counts as 0 so parsing cannot fail on it. Type "v" takes
                // the value as a fixed amount and "p" as a percent of total: 10 with a total of
                // 500 gives 50. Any other type leaves 0.
                String s = bell.addDiscountValue.isEmpty() ? "0" : bell.addDiscountValue;
                gainValue = 0;
                if (bell.addDiscountType.equals("v"))
                    gainValue = Double.parseDouble(PV.normalizeNumberString(s));
                else if (bell.addDiscountType.equals("p"))
                    gainValue = Double.parseDouble(PV.normalizeNumberString(s)) / 100.0 * total;


                String gainText = "";
                if (bell.addDiscount.equals("d")) {
                    getString(R.string.discount);
                    gainText = PV.formatAmount(Math.abs(gainValue * -1));
                } else if (bell.addDiscount.equals("a")) {
                    getString(R.string.addition);
                    gainText = PV.formatAmount(Math.abs(gainValue));
                } else if (bell.addDiscount.equals("n")) {

                }

                // The format has seven slots. The first line holds the passed total labelled as
                // profit and the summed cost. The second line holds an empty placeholder and then
                // the summed gain as total profit.
                totalView.setText(String.format(
                        "%s %s   %s %s" + "\n\n%s     %s %s"
                        , getString(R.string.the_profit), PV.formatGroupedDecimal(total, PV.decimalPlaces),
                        getString(R.string.total_expenses), PV.formatGroupedDecimal(totalCost, PV.decimalPlaces),
                        "",
                        getString(R.string.the_profit_total), PV.formatGroupedDecimal(totalEarn,PV.decimalPlaces)
                ));
            }
        }
    }
}
