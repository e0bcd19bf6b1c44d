/*
 * Drives the expandable report menu. Each ReportGroup is a header bound through
 * ChildItemViewHolder, and each ReportItem2 inside it is a row bound through ReportItemViewHolder.
 * Tapping a row stores its title in TempStore under "report_name" and then picks the next screen
 * by the item's listType. It puts what that screen needs into TempStore or the Intent and starts
 * it from the activity given to the constructor. Groups must be ReportGroup instances holding
 * ReportItem2 items, because binding casts to both.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.utilities.ServiceBinder;

import java.util.List;

import model.Account;
import model.LedgerRow;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import es.dmoral.toasty.Toasty;
public class ReportAdapter extends ExpandableRecyclerViewAdapter<ChildItemViewHolder, ReportItemViewHolder> {

    /**
     * Used both to get the layout inflater and to start every screen a tap opens.
     */
    private final Activity activity;

    public ReportAdapter(Activity activity, List<? extends ExpandableGroup> groups) {
        super(groups);
        this.activity = activity;
    }

    @Override
    public void onBindChildViewHolder(ReportItemViewHolder holder, int flatPosition, ExpandableGroup group, int childPosition) {
        bindReportItem(holder, flatPosition, group, childPosition);
    }


    /**
     * Group headers use ChildItemViewHolder and children use ReportItemViewHolder, matching the
     * adapter's type arguments in that order: group first, child second.
     */
    @Override
    public ChildItemViewHolder onCreateGroupViewHolder(ViewGroup parent, int childViewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(2131558666, parent, false);
        return new ChildItemViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(ChildItemViewHolder holder, int flatPosition, ExpandableGroup group) {
        bindChildItem(holder, flatPosition, group ) ;
    }

    @Override
    public ReportItemViewHolder onCreateChildViewHolder(ViewGroup parent, int childViewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(2131558533, parent, false);
        return new ReportItemViewHolder(view);
    }

    public void bindChildItem(ChildItemViewHolder holder, int flatPosition, ExpandableGroup group){
        holder.bind(group);
    }
    /**
     * Finds the child in its group by childIndex, sets its text, and attaches a click listener.
     * The listener is set again on every bind, so a recycled holder acts on the item it now shows,
     * not the one it showed before.
     */
    public void bindReportItem(ReportItemViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        ReportItem2 item = (ReportItem2) ((ReportGroup) group).getItems().get(childIndex);
        holder.bind(item, group);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Stored on every tap, including list types that the switch ignores.
                TempStore.put(item.title, "report_name");
                // Most cases open ReportList and differ only in the SD.Reports value stored under
                // "report". Another report of that kind needs its own case with its own value.
                switch (item.listType) {
                    case MoreAcccountEvent:
                        Intent mostAccountIntent = new Intent(activity, ReportList.class);
                        TempStore.put(SD.Reports.MostAccountEvent, "report");
                        activity.startActivity(mostAccountIntent);
                        break;
                    case FreeKaid:
                        Intent freeKaidIntent = new Intent(activity, free_kaid.class);
                        TempStore.put(0, "kaid");
                        activity.startActivity(freeKaidIntent);
                        break;
                    case MoreMatEvent:
                        Intent mostMatIntent = new Intent(activity, ReportList.class);
                        TempStore.put(SD.Reports.MostMatEvent, "report");
                        activity.startActivity(mostMatIntent);
                        break;
                    case StoreBell:
                        Intent storeBillIntent = new Intent(activity, BillMain.class);
                        storeBillIntent.putExtra("Bell_type", "1");
                        TempStore.put("6", "defualtAccount");
                        activity.startActivity(storeBillIntent);
                        break;
                    case CashNow:
                        // Opens Bounds for the fixed account id "9". A LedgerRow gets that
                        // account's name and currency, amount "0" and the currency's symbol, and
                        // is passed as a binder in the Intent extras under "object_value". If no
                        // account has that id, only a warning toast appears and no screen opens.
                        String id = "9";
                        Account account = new Account(activity).findById(id);
                        if (account != null) {
                            LedgerRow detail = new LedgerRow(activity);
                            detail.account = id;
                            detail.accountName = account.name;
                            detail.currency = account.currency;
                            detail.amount = "0";
                            detail.currencySymbol = PV.loadItemById(activity, account.currency).symbol;

                            Intent i = new Intent(activity, Bounds.class);
                            TempStore.put(PV.BoundType.PaidIn, "BoundType");

                            Bundle bundle = new Bundle();
                            bundle.putBinder("object_value", new ServiceBinder(detail));
                            i.putExtras(bundle);
                            activity.startActivity(i);
                        } else {
                            Toasty.warning(activity, 2131952407, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Opens list_item after storing in TempStore which list to show and a
                    // description string read from resources.
                    case DeptOld:
                        TempStore.put(PV.LISTS.tbl_account, "list_now");
                        TempStore.put(activity.getString(2131952576), "list_disc");
                        Intent intent = new Intent(activity, list_item.class);
                        activity.startActivity(intent);
                        break;
                    case GainMat:
                        Intent gainMatIntent = new Intent(activity, ReportList.class);
                        TempStore.put(SD.Reports.GainMat, "report");
                        activity.startActivity(gainMatIntent);
                        break;
                    case GainParent:
                        Intent gainParentIntent = new Intent(activity, ReportList.class);
                        TempStore.put(SD.Reports.GainParent, "report");
                        activity.startActivity(gainParentIntent);
                        break;
                    case GainAccount:
                        Intent gainAccountIntent = new Intent(activity, ReportList.class);
                        TempStore.put(SD.Reports.GainAccount, "report");
                        activity.startActivity(gainAccountIntent);
                        break;
                    case GainBell:
                        Intent gainBellIntent = new Intent(activity, ReportList.class);
                        TempStore.put(SD.Reports.GainBell, "report");
                        activity.startActivity(gainBellIntent);
                        break;
                    // Other types do nothing beyond the title stored above.
                    default:
                        break;
                }
            }
        });
     }
}
