/*
 * Shows report lines (ReportItem) in a RecyclerView, each row a title and a formatted value badge,
 * and opens a follow-up screen when a row is tapped. onCreateViewHolder inflates the row, and
 * onBindViewHolder hands each position to bindItem, which fills the text, styles heading rows and
 * attaches the click handler. Before starting the next activity, a tap puts its parameters into
 * TempStore under keys such as "report", "where", "cur" and "cur_type". Only the GainBell case
 * also adds an Intent extra.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ReportItem;
import com.dalvifen.fadi.easyaccounting.ReportList;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.mat_flow_search;

import java.util.List;

import model.Material;
import es.dmoral.toasty.Toasty;
public class EventReportAdapter extends RecyclerView.Adapter {

    /**
     * items holds the list passed to this instance's constructor.
     */
    private List items;
    Context context;
    /**
     * Overwritten by every onCreateViewHolder call, so it refers to the last row created, not
     * necessarily the tapped one; click handlers use it only to get a Context.
     */
    View itemView;
    /**
     * These three values are forwarded unchanged into TempStore when the cash-out or cash-in row
     * of a GetALLEvent report is tapped.
     */
    String whereValue;
    String currencyValue;
    String currencyTypeValue;

    public EventReportAdapter( List items, Context context,String whereValue,String currencyValue,String currencyTypeValue) {
        this.items = items;
        this.context = context;
        this.currencyValue =  currencyValue;
        this.whereValue = whereValue;
        this.currencyTypeValue = currencyTypeValue;
    }

    /**
     * True only when the list exists and holds a non-null entry at pos; bindItem passes a boxed
     * int, so pos is never null from there.
     */
    private boolean isValidPosition(Integer pos) {
        return items != null
                && pos != null
                && pos < items.size()
                && items.get(pos) != null;
    }

    public void bindItem( final ReportViewHolder holder,final  int position) {


        // An invalid position shows an error toast and leaves the holder's previous text, styling
        // and click listener as they were.
        if (!isValidPosition(position)) {
          String msg = context.getResources().getString(R.string.error_occurred);
          Toasty.normal(context, msg, Toast.LENGTH_SHORT).show();
          return;
        }
        final ReportItem item = (ReportItem) items.get(position);
        holder.titleText.setText(((ReportItem) items.get(position)).name);
        // In the all-events report, rows 7 and 8 get the after_probating text appended, so a name
        // "N" becomes "N - " followed by that text.
        if(item.reportType== SD.Reports.GetALLEvent  && (position == 8|| position == 7)) {
            holder.titleText.setText(item.name+" - "+context.getString(R.string.after_probating));
        }

        // Formats the value with grouping, to the number of decimals held in PV.decimalPlaces.
        holder.badgeText.setText(PV.formatGroupedString(((ReportItem) items.get(position)).value, PV.decimalPlaces.intValue()));


        // An id of 0 marks a heading row. The else branch must reset the badge, text colour and
        // background because holders are recycled and may have been styled as a heading before.
        if(((ReportItem) items.get(position)).id==0) {
            holder.badgeText.setVisibility(View.GONE);
            holder.titleText.setTextColor(Color.WHITE);
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.colorAccent2));
        }
        else {
            holder.badgeText.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.textPrimary));
            holder.itemLayout.setBackground(null); // the row's layout has no background of its own
        }
        // The listener captures item and position at bind time; the next bind of this holder
        // replaces it.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent ;
                // Other report types, and GetALLEvent rows other than 4, 7 and 8, ignore taps.
                switch (item.reportType) {
                    case GetALLEvent:
                        if (position == 4) {
                            intent = new Intent(context,
                                    ReportList.class);
                            // Position 4 opens the list as a GainBell report; the string second
                            // argument names each stored value.
                            TempStore.put(SD.Reports.GainBell, "report");
                            itemView.getContext().startActivity(intent);
                        }
                        else if (position == 7) {
                            // Positions 7 and 8 open the cash-out and cash-in lists respectively,
                            // and both forward the filter and currency values from the
                            // constructor.
                            intent = new Intent(context,
                                    ReportList.class);
                            TempStore.put(SD.Reports.GetCassOut, "report");
                            TempStore.put(whereValue,"where");
                            TempStore.put(currencyValue,"cur");
                            TempStore.put(currencyTypeValue,"cur_type");

                            itemView.getContext().startActivity(intent);
                        }
                        else if (position == 8) {
                            intent = new Intent(context,
                                    ReportList.class);
                            TempStore.put(SD.Reports.GetCassIn, "report");
                            TempStore.put(whereValue,"where");
                            TempStore.put(currencyValue,"cur");
                            TempStore.put(currencyTypeValue,"cur_type");

                            itemView.getContext().startActivity(intent);
                        }

                        break;
                    case MostMatEvent :
                    case GainMat:
                        // Both material report types share this branch. Only the row's id and name
                        // are copied into a new Material, which is stored in TempStore before
                        // mat_flow_search starts.
                        Material mat = new Material(context);
                        mat.id = item.id;
                        mat.name = item.name;
                        TempStore.put(mat, "getMat");
                        context.startActivity(new Intent(context, mat_flow_search.class));
                        break;
                    case GainBell:
                        intent = new Intent(itemView.getContext(),
                                BillMain.class);
                        // item.id must be non-null for toString. The bill id travels as a String
                        // extra, alongside isCall stored as 0 and defualtAccount as "1".
                        intent.putExtra("bell_ID", item.id.toString());
                        TempStore.put(0, "isCall");
                        TempStore.put("1", "defualtAccount");
                        itemView.getContext().startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public ReportViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_item, parent, false);
        ReportViewHolder rcv = new ReportViewHolder(itemView);
        return rcv;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates ReportViewHolder instances.
        final ReportViewHolder vh = (ReportViewHolder) viewHolder;
        bindItem(vh, i);
    }


    /**
     * Caches the badge, title and clickable layout of one event_list_item row, so bindItem does
     * not look them up on every bind.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {
        public TextView badgeText;
        public TextView titleText;
        public LinearLayout itemLayout;

        public ReportViewHolder( View itemView) {
            super(itemView);
            badgeText = (TextView) itemView.findViewById(R.id.id_badge);
            titleText = (TextView) itemView.findViewById(R.id.id_name);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.id_item_layout);
        }
    }
}
