/*
 * Lists lookup records by name in a RecyclerView. listType decides both the icon background and
 * what a tap does. bindRow checks the position, sets the label, applies the background and
 * attaches a click listener built for that record. A tap stores the record id, or an object
 * carrying it, in TempStore under "mat" or "callObj", and starts the matching detail or list
 * screen.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.list_cur;
import com.dalvifen.fadi.easyaccounting.list_parent;
import com.dalvifen.fadi.easyaccounting.list_unit;
import com.dalvifen.fadi.easyaccounting.mat_detail_3;

import java.util.List;

import model.Account;
import model.Currency;
import model.LookupRepository;
import model.UnitRecord;
import es.dmoral.toasty.Toasty;
// RecyclerView.Adapter subclass
public class ListTypeAdapter extends RecyclerView.Adapter {

    /**
     * Adapter for lookup records. listType sets the icon background and the screen a tap opens.
     * Each instance keeps its own items list.
     */
    private List items;
    /**
     * The row most recently inflated by onCreateViewHolder. Click listeners use its context to
     * start activities.
     */
    View view;
    Context context;
    private final PV.LISTS listType;


    public ListTypeAdapter(List items2, Context context, PV.LISTS listType) {
        this.items = items2;
        this.context = context;
        this.listType = listType;
    }

    /**
     * Builds one listener per bound record, capturing it. For tbl_unit, tbl_cur and tbl_account
     * the TempStore entry is written after startActivity returns; the new activity is created
     * later on the main thread, after this handler finishes. A listType with no case here makes
     * the tap do nothing.
     */
    private View.OnClickListener createClickListener(LookupRepository recordsRecord) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (listType) {
                    case tbl_mat:
                        intent = new Intent(view.getContext(), mat_detail_3.class);
                        com.dalvifen.fadi.easyaccounting.TempStore.put("From_List", "FROM");

                        // tbl_mat marks the call with "From_List" and passes only the raw id under
                        // "mat".
                        com.dalvifen.fadi.easyaccounting.TempStore.put(recordsRecord.id, "mat");

                        view.getContext().startActivity(intent);
                        break;

                    case tbl_unit:
                        intent = new Intent(view.getContext(), list_unit.class);
                        view.getContext().startActivity(intent);

                        // A new UnitRecord with only its id set is passed, not a loaded record.
                        // Currency and Account below follow the same pattern.
                        UnitRecord unitRecord = new UnitRecord(context);
                        unitRecord.id = recordsRecord.id;

                        com.dalvifen.fadi.easyaccounting.TempStore.put(unitRecord, "callObj");
                        break;


                    case tbl_cur:
                        intent = new Intent(view.getContext(), list_cur.class);
                        view.getContext().startActivity(intent);

                        Currency currency = new Currency(context);
                        currency.currencyId = recordsRecord.id;
                        com.dalvifen.fadi.easyaccounting.TempStore.put(currency, "callObj");
                        break;


                    case tbl_account:
                        intent = new Intent(view.getContext(), AccountDetailActivity.class);
                        view.getContext().startActivity(intent);

                        Account account = new Account(context);
                        account.accountId = recordsRecord.id;
                        com.dalvifen.fadi.easyaccounting.TempStore.put(account, "callObj");
                        break;

                    case tbl_mat_parent:
                        intent = new Intent(view.getContext(), list_parent.class);
                        // tbl_mat_parent stores the bare id under "callObj", where the other list
                        // types store a wrapper object.
                        com.dalvifen.fadi.easyaccounting.TempStore.put(recordsRecord.id, "callObj");
                        view.getContext().startActivity(intent);
                        break;

                }


            }
        };
    }

    /**
     * tbl_cur rows always get the cyan line and tbl_account rows the dark line, whatever the
     * position. tbl_mat_parent sets no background, so a recycled icon keeps its previous one.
     */
    private void applyRowBackground(ListTypeHolder holder, int position) {
        switch (listType) {
            case tbl_mat:
                holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.row_yellow_line));
                break;

            case tbl_unit:
                holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.row_blue_line));
                break;

            case tbl_cur:
                if (position % 2 == 0) {
                    holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.row_cyan_line));
                } else {
                    holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.row_cyan_line));
                }
                break;

            case tbl_account:
                if (position % 2 == 0) {
                    holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.row_dark_line));
                } else {
                    holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.row_dark_line));
                }
                break;

        }
    }

    /**
     * Same rule as in the other adapters: a null list, a null position, a position past the end or
     * a null element gives false.
     */
    private boolean isValidPosition(Integer position) {
        int count = items != null ? items.size() : 0;
        return items != null
                && position != null
                && position < count
                && items.get(position) != null;
    }

    public void bindRow(ListTypeHolder holder, int position) {
        // A bad position shows a toast and leaves the recycled holder unchanged.
        if (!isValidPosition(position)) {
            String message = context.getResources().getString(R.string.unable_to_show_item);
            Toasty.normal(context, message, Toast.LENGTH_SHORT).show();
            return;
        }

        // Items must be LookupRepository objects, or the cast throws ClassCastException.
        final LookupRepository recordsRecord = ((LookupRepository) items.get(position));

        holder.label.setText(recordsRecord.name);
        applyRowBackground(holder, position);
        // A fresh listener replaces the one a recycled holder carried from its previous row.
        holder.container.setOnClickListener(createClickListener(recordsRecord));

    }

    @Override
    public ListTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.currency_item, parent, false);
        return new ListTypeHolder(view);
    }


    @Override
    public int getItemCount() {
        // items must be non-null here.
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder table, int i) {
        bindRow(((ListTypeHolder) table), i);
    }


    public class ListTypeHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public LinearLayout container;
        public ImageView icon;

        public ListTypeHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.listItemName);
            container = itemView.findViewById(R.id.rowLayout);
            icon = itemView.findViewById(R.id.image);
        }
    }
}
