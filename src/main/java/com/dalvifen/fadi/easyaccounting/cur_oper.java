/*
 * Screen for entering each currency's exchange rate on one date, against a base currency picked in
 * a spinner. The date in dateText drives the screen: changing it by the day buttons or the picker
 * fires a TextWatcher that calls reloadItems, which loads that date's CurrencyOper rows and
 * rebinds the RecyclerView. Picking a base currency rewrites the base of every row and sets the
 * base's own rate to 1. Saving builds one SQL text that deletes the date's rows and inserts all
 * rows again. On success it shows a short progress dialog followed by a success toast.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.DualLabelSpinnerAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.ExchangeRateAdapter;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import model.Currency;
import model.CurrencyOper;
import es.dmoral.toasty.Toasty;
// Daily exchange rates of the currencies against a chosen base currency
public class cur_oper extends AppCompatActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public ImageButton nextDayButton , previousDayButton , saveButton;
    private TextView dateText, saveText;
    /**
     * Loaded once in onCreate. Spinner positions index into this list.
     */
    private List currencies;
    public LinearLayoutManager layoutManager;
    /**
     * The CurrencyOper rows for the shown date. The list is replaced on every reload, and each new
     * ExchangeRateAdapter is built around it.
     */
    public List items = new ArrayList<>();
    public ExchangeRateAdapter adapter;
    public Spinner currencySpinner;
    /**
     * Row whose curId equals the base currency of the first row. It stays null until a reload
     * finds one, and spinner changes are ignored while it is null.
     */
    private CurrencyOper selectedCurrency;
    private LinearLayout saveLayout;
    ProgressDialog progressDialog;

    private void initViews() {
        saveLayout = findViewById(R.id.save_Layout);
        recyclerView = findViewById(R.id.currencyRecyclerView);
        nextDayButton = findViewById(R.id.btnNextDay);
        previousDayButton = findViewById(R.id.btnPreviousDay);
        dateText = findViewById(R.id.dateText);
        saveText = findViewById(R.id.saveText);
        saveButton = findViewById(R.id.save_button);
        currencySpinner = findViewById(R.id.currency_spinner);

        nextDayButton.setOnClickListener(this);
        previousDayButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }
    /**
     * Reads the date string from dateText and loads that date's rows. It takes the base currency
     * from the first row's curOrgId and makes the row for that currency selectedCurrency. For
     * example, if the first row's curOrgId is "2", the loop stops at the first row whose curId is
     * "2" and moves the spinner to that index. On an empty list the loop does not run and the
     * previous selection stays.
     */
    private void reloadItems(){
        String dat = dateText.getText().toString();
        items = new CurrencyOper(this).listOperations(dat);
        for (int ix = 0; ix < items.size(); ix++) {
            if (((model.CurrencyOper) items.get(0)).curOrgId.equals(((model.CurrencyOper) items.get(ix)).curId)) {
                selectedCurrency = (model.CurrencyOper) items.get(ix);
                currencySpinner.setSelection(ix);
                break;
            }
        }
        // A new adapter is bound on each reload instead of updating the old one's data.
        adapter =  new ExchangeRateAdapter(items,this,this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    /**
     * Shows the dialog, then posts a task on the calling thread's Handler that closes it after
     * PV.millisPerSecond milliseconds and shows the success toast on scr.
     */
    public void ShowProgress(Context scr) {
        try {
            progressDialog.setMessage(getString(R.string.TT611));
            progressDialog.show();
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    Toasty.success(scr, R.string.TT612, Toast.LENGTH_SHORT, true).show();
                }
            };
            handler.postDelayed(r, PV.millisPerSecond);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNextDay) {
            String nextDate = dateText.getText().toString();
            // Both strings go through java.sql.Date.valueOf, so they must be in yyyy-mm-dd form.
            // The day only advances while the shown date is before today, so the date cannot pass
            // today.
            if (Date.valueOf(nextDate).compareTo(Date.valueOf(PV.todayDate())) < 0) {
                nextDate = DateUtils.addDays(nextDate, 1);
                dateText.setText(nextDate);
            }
        } else if (v.getId() == R.id.btnPreviousDay) {
            String previousDate = dateText.getText().toString();
            // Going back has no lower bound.
            previousDate = DateUtils.addDays(previousDate, -1);
            // Setting the text fires the TextWatcher, which reloads the rows for the new date.
            dateText.setText(previousDate);
        } else if (v.getId() == R.id.dateText) {

            PV.showDatePickerWithMaxDate(dateText, this);

        } else if (v.getId() == R.id.save_Layout || v.getId() == R.id.save_button || v.getId() == R.id.saveText) {
            // The date is quoted in the SQL text; the delete runs first so the insert that follows
            // replaces the whole day.
            String sql = String.format("Delete from tbl_cur_oper where date = '%s' ; ", dateText.getText().toString());
            sql += " insert into tbl_cur_oper ( Cur, Oper, Date, Stage,cur_org) values ";

            for (int i = 0; i < items.size(); i++) {
                View iv = recyclerView.getLayoutManager().findViewByPosition(i);
                // Rates are read from the row views, not the adapter, so edits made in the
                // EditTexts are picked up here. Rows scrolled off screen have no view and keep
                // the rate already held in items.
                if (iv != null) {
                    EditText ed = iv.findViewById(R.id.rate_edit);
                    ((CurrencyOper) items.get(i)).oper = ed.getText().toString();
                }
                ((CurrencyOper) items.get(i)).rowCount = adapter.getItem(i).rowCount;

                String s = ((CurrencyOper) items.get(i)).oper;
                // the rate goes into the SQL unquoted, so only a number is accepted
                try {
                    Double.parseDouble(s);
                } catch (NumberFormatException ex) {
                    Toasty.error(this, R.string.TT541, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: a row with curId 3, rate 0.27, stage A and base 1 appends
                // (3,0.27,'<shown date>','A',1), to the statement.
                sql += String.format("(%s,%s,'%s','%s',%s),",
                        ((CurrencyOper) items.get(i)).curId,
                        s,
                        dateText.getText().toString(),
                        ((CurrencyOper) items.get(i)).stage,
                        ((CurrencyOper) items.get(i)).curOrgId
                );
            }
            // The marker "#" turns only the trailing comma of the last tuple into ",#", which the
            // replace then removes.
            sql = (sql + "#").replace(",#", "");
            // On success the progress dialog runs and PV.isLicensed is set to true.
            if (new CurrencyOper(this).execute(sql)) {
                ShowProgress(this);
                PV.isLicensed = true;
            } else
            {
                Toasty.error(this, R.string.TT541, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so the layout inflates with it.
        PV.applyLocale(this);
        setContentView(R.layout.activity_cur_oper);

        initViews();

        // Must exist before any save, because ShowProgress uses it.
        progressDialog = new ProgressDialog(this);
        currencies = new Currency(this).loadAll();
        // The date is set before the TextWatcher is attached, so this does not trigger a reload.
        // The first load is the explicit reloadItems call below.
        dateText.setText(PV.todayDate());
        currencySpinner.setAdapter(new DualLabelSpinnerAdapter(this, R.layout.spinner_items, currencies,getLayoutInflater(),false,true));

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        reloadItems();

        // Every change to the date text, including each keystroke, reloads the rows.
        dateText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                reloadItems();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
        });

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String cur_id = String.valueOf(((model.Currency) currencies.get(position)).currencyId);
                // Selections are ignored until a reload has found a base row. The setSelection
                // call inside reloadItems also reaches this listener.
                if (selectedCurrency == null) {
                    return;
                }
                selectedCurrency.curOrgId = cur_id;
                // Example: choosing the currency with id "1" sets curOrgId "1" on every row, and
                // the row whose curId is "1" gets the rate "1".
                for (CurrencyOper e : (List<CurrencyOper>) items) {
                    e.curOrgId = cur_id;
                    e.curNameOrg = ((Currency) currencies.get(position)).name;
                    if (e.curId.equals(cur_id)) {
                        e.oper = "1";
                    }
                }
                // The adapter is rebuilt so every row shows the new base name.
                adapter = new ExchangeRateAdapter(items, cur_oper.this,cur_oper.this);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        Toasty.info(this ,R.string.TT547,Toast.LENGTH_LONG).show();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still showing, so it does not outlive the activity window.
        if(progressDialog != null)
            if( progressDialog.isShowing())
                progressDialog.cancel();
    }
}
