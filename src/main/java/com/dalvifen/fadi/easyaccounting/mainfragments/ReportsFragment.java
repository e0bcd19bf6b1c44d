/*
 * Shows the reports menu and launches a report screen for each tapped entry. bindViews registers
 * this fragment as the listener on all ten containers and their labels, and onClick matches the
 * tapped id against resource ids shifted by toViewId. No report parameter goes on an intent. Each
 * one is written to TempStore first, under "report" for ReportList or under "where2" and "cur" for
 * the store screen, and the activity starts afterwards. No role or activation checks run here, and
 * an id that matches no branch shows a toast and restarts through AccountDetailActivity.
 */
package com.dalvifen.fadi.easyaccounting.mainfragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.InputDialog;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ReportList;
import com.dalvifen.fadi.easyaccounting.dailyMovement.DailyEvents;
import com.dalvifen.fadi.easyaccounting.gain.GainTotal2;
import com.dalvifen.fadi.easyaccounting.gain_old.GainTotal2Old;
import com.dalvifen.fadi.easyaccounting.reports.TrialBalance;
import com.dalvifen.fadi.easyaccounting.sotre.store;
import com.dalvifen.fadi.easyaccounting.startup;

import java.util.List;

import es.dmoral.toasty.Toasty;
public class ReportsFragment extends Fragment implements View.OnClickListener {

    /**
     * Container and label pairs, one per entry. They are assigned in bindViews and stay null until
     * onViewCreated.
     */
    private LinearLayout gainLayout;
    private TextView gainText;
    private LinearLayout dailyEventsLayout;
    private TextView dailyEventsText;
    private LinearLayout lowStockLayout;
    private TextView lowStockText;
    private LinearLayout mostMatLayout;
    private TextView mostMatText;
    private LinearLayout mostAccountLayout;
    private TextView mostAccountText;
    private LinearLayout stockLayout;
    private TextView stockText;
    private LinearLayout lessMatLayout;
    private TextView lessMatText;
    private LinearLayout lessAccountLayout;
    private TextView lessAccountText;
    private LinearLayout ledgerLayout;
    private TextView ledgerText;
    private LinearLayout trialBalanceLayout;
    private TextView trialBalanceText;

    /**
     * Both views of each pair get the same listener, so either one reaches the same branch. Every
     * id must exist in the layout, or setOnClickListener throws on the null that findViewById
     * returns.
     */
    private void bindViews(View view) {
        gainLayout = view.findViewById(R.id.gain_layout);
        gainText = view.findViewById(R.id.gain_text);
        dailyEventsLayout = view.findViewById(R.id.daily_events_layout);
        dailyEventsText = view.findViewById(R.id.daily_events_text);
        lowStockLayout = view.findViewById(R.id.low_stock_layout);
        lowStockText = view.findViewById(R.id.low_stock_text);
        mostMatLayout = view.findViewById(R.id.most_mat_layout);
        mostMatText = view.findViewById(R.id.most_mat_text);
        mostAccountLayout = view.findViewById(R.id.most_account_layout);
        mostAccountText = view.findViewById(R.id.most_account_text);
        stockLayout = view.findViewById(R.id.stock_layout);
        stockText = view.findViewById(R.id.stock_text);
        ledgerText = view.findViewById(R.id.ledger_text);
        ledgerLayout = view.findViewById(R.id.ledger_layout);
        lessMatLayout = view.findViewById(R.id.less_mat_layout);
        lessMatText = view.findViewById(R.id.less_mat_text);
        lessAccountLayout = view.findViewById(R.id.less_account_layout);
        lessAccountText = view.findViewById(R.id.less_account_text);
        trialBalanceText = view.findViewById(R.id.trial_balance_text);
        trialBalanceLayout = view.findViewById(R.id.trial_balance_layout);

        gainLayout.setOnClickListener(this);
        gainText.setOnClickListener(this);
        dailyEventsLayout.setOnClickListener(this);
        dailyEventsText.setOnClickListener(this);
        lowStockLayout.setOnClickListener(this);
        lowStockText.setOnClickListener(this);
        mostMatLayout.setOnClickListener(this);
        mostMatText.setOnClickListener(this);
        mostAccountLayout.setOnClickListener(this);
        mostAccountText.setOnClickListener(this);
        stockLayout.setOnClickListener(this);
        stockText.setOnClickListener(this);
        ledgerText.setOnClickListener(this);
        ledgerLayout.setOnClickListener(this);
        lessMatLayout.setOnClickListener(this);
        lessMatText.setOnClickListener(this);
        lessAccountLayout.setOnClickListener(this);
        lessAccountText.setOnClickListener(this);
        trialBalanceText.setOnClickListener(this);
        trialBalanceLayout.setOnClickListener(this);
    }



    public Integer toViewId(Integer original) {
        // This is the same shift as in the accounts menu: each comparison expects the resource id
        // plus PV.bufferSize. The int from getId() unboxes the Integer, so == compares values.
        return original + PV.bufferSize;
    }
    @Override
    public void onClick(View view) {

        if (view.getId() == toViewId(R.id.gain_layout) || view.getId() == toViewId(R.id.gain_text)) {
           // The gain screen is chosen at tap time from startup.companyInfo.useOldGainCalc. A
           // change to that flag takes effect on the next tap without rebuilding the fragment.
           if(startup.companyInfo.useOldGainCalc)
            startActivity(new Intent(getActivity(), GainTotal2Old.class));
            else
               startActivity(new Intent(getActivity(), GainTotal2.class));
        }
        else if(view.getId() == toViewId(R.id.daily_events_layout) || view.getId() == toViewId(R.id.daily_events_text))
        {
            // Daily events and the trial balance open with no stored parameters.
            startActivity(new Intent(getActivity(), DailyEvents.class));
        }
        else if(view.getId() == toViewId(R.id.low_stock_layout) || view.getId() == toViewId(R.id.low_stock_text))
        {
            // no action for this entry
        }
        else if(view.getId() == toViewId(R.id.trial_balance_text) || view.getId() == toViewId(R.id.trial_balance_layout))
        {
            startActivity(new Intent(getActivity(), TrialBalance.class));
        }

        else if(view.getId() == toViewId(R.id.most_mat_layout) || view.getId() == toViewId(R.id.most_mat_text))
        {
            Intent i = new Intent(getActivity(), ReportList.class);
            // The report kind goes through TempStore under "report" before ReportList starts.
            // Each ReportList entry differs only in this value.
            TempStore.put(SD.Reports.MostMatEvent, "report");
            getActivity().startActivity(i);
        }

        else if(view.getId() == toViewId(R.id.most_account_layout) || view.getId() == toViewId(R.id.most_account_text))
        {
            Intent i = new Intent(getActivity(), ReportList.class);
            TempStore.put(SD.Reports.MostAccountEvent, "report");
            getActivity().startActivity(i);
        }

        else if(view.getId() == toViewId(R.id.ledger_layout) || view.getId() == toViewId(R.id.ledger_text))
        {
            InputDialog inp = InputDialog.newInstance(getString(R.string.qty), "1",  InputType.TYPE_CLASS_NUMBER , new IFDataChange() {
                // Only the single-value overload does anything; a list result is ignored.
                @Override
                public void GetValueObject(List<Object> ListObj) {

                }
                @Override
                public void GetValueObject(Object Object_Data, String action) {

                    // The entered value is appended to a fixed clause. An entry of 5 stores "
                    // T.qty <= 5", with two leading spaces, under "where2".
                    TempStore.put(" "+" T.qty <= " + Object_Data.toString(),"where2");

                    // Integer.parseInt throws NumberFormatException when PV.defaultCode is not
                    // plain integer text, and the store screen then does not open. The screen is
                    // started from inside this callback, after both values are stored.
                    TempStore.put(Integer.parseInt(PV.defaultCode),"cur");
                    Intent intent = new Intent(getActivity(), store.class);
                    startActivity(intent);
                }
            });
            // Shown on the activity's support fragment manager with no tag.
            inp.show(getActivity().getSupportFragmentManager(), null);
        }

        else if(view.getId() == toViewId(R.id.stock_layout) || view.getId() == toViewId(R.id.stock_text))
        {
            // Stores a fixed clause, qty above 0 and at most T.CountAsk, instead of one built from
            // input. It uses the same "where2" and "cur" keys as the entry above.
            TempStore.put(" T.qty <= T.CountAsk and T.qty >0 ","where2");
            TempStore.put(Integer.parseInt(PV.defaultCode),"cur");
            Intent intent = new Intent(getActivity(), store.class);
            startActivity(intent);
        }

        else if(view.getId() == toViewId(R.id.less_mat_layout) || view.getId() == toViewId(R.id.less_mat_text))
        {
            Intent i = new Intent(getActivity(), ReportList.class);
            TempStore.put(SD.Reports.LessMatEvent, "report");
            getActivity().startActivity(i);
        }

        else if(view.getId() == toViewId(R.id.less_account_layout) || view.getId() == toViewId(R.id.less_account_text))
        {
            Intent i = new Intent(getActivity(), ReportList.class);
            TempStore.put(SD.Reports.LessAcccountEvent, "report");
            getActivity().startActivity(i);
        }

        else{
            // An id that matches no branch shows the copy_right toast and calls
            // restartAfterCompanyChange with the activity and 5, as the accounts menu does with
            // its context.
            Toasty.normal(requireContext(), getString(R.string.copy_right), Toast.LENGTH_LONG).show();
            AccountDetailActivity.restartAfterCompanyChange(requireActivity(), 5);
        }
    
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is applied before inflating and again in onViewCreated, the same order the
        // accounts menu uses.
        PV.applyLocale(getActivity());
        return inflater.inflate(R.layout.fragment_reports_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PV.applyLocale(getActivity());
        // Unlike the accounts menu, no role visibility is applied after binding, so every entry
        // stays as inflated.
        bindViews(view);
    }

}
