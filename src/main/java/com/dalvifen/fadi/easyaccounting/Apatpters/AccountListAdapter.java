/*
 * Shows a list of accounts in a RecyclerView and hands a tapped account to whichever screen opened
 * the picker. Each row shows the account name and a menu label. When the role allows editing, the
 * menu label opens an AccountPopmenu, and the popmenu's callback copies the edited fields back
 * into the list entry and redraws that row. Tapping the row itself uses the source string fixed at
 * construction to pick the host type the context is cast to, passes it the account, then dismisses
 * the shared AccountSelectFragment instance. The constructor also sets the given Activity's window
 * to keep the soft keyboard hidden.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.AccountSelectFragment;
import com.dalvifen.fadi.easyaccounting.Bounds;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.free_kaid;
import com.dalvifen.fadi.easyaccounting.mat_by_account.ui.QuareVoSearchActivity;
import com.dalvifen.fadi.easyaccounting.mat_flow_search;
import com.dalvifen.fadi.easyaccounting.popmenu.AccountPopmenu;
import com.dalvifen.fadi.easyaccounting.statments.statment_search;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import java.util.List;

import model.Account;

import es.dmoral.toasty.Toasty;
public class AccountListAdapter extends RecyclerView.Adapter {

    /**
     * Each adapter keeps its own list, so a new adapter does not change the list that an older
     * adapter reads.
     */
    private List accounts;
    /**
     * Holds the most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    View inflatedView;
    Context context;
    /**
     * Compared by exact, case-sensitive match in the row click handler; a value that matches none
     * of the listed strings falls through to AccountSelectFragment.returnSelection.
     */
    public String source;
    public AccountListAdapter(List accounts, Activity a, Context context,String source) {
        this.accounts=accounts;
        this.context=context;
        this.source=source;
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN hides the soft keyboard whenever the host window gains
        // focus while this list is shown.
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }
    /**
     * A position passes only when the list exists, the index is below its size and the entry there
     * is not null; with 3 entries, position 3 fails.
     */
    private boolean isValidPosition(Integer position) {
        return accounts != null && position != null &&
                position < accounts.size() && accounts.get(position) != null;
    }
    public void bindAccount(final AccountViewHolder holder, final int position) {
        // On a failed check the holder is not touched, so a reused row keeps what it showed before
        // and the user sees a short toast instead.
        if (!isValidPosition(position)) {
            // Handle invalid position
            String msg = context.getResources().getString(R.string.check_data_src);
            Toasty.normal(context,msg, Toast.LENGTH_SHORT).show();

            return;
        }
        // Any exception while binding is only logged, so a bad entry leaves its row partly bound
        // rather than stopping the list.
        try {
            final Account account = (Account) accounts.get(position);

            holder.nameText.setText(account.name);
            // Only the exact value "n" hides the menu label. INVISIBLE keeps the label's space, so
            // rows line up whether or not the menu shows.
            if(account.canDelete.equals( "n"))
                holder.menuText.setVisibility(View.INVISIBLE);
            else
                holder.menuText.setVisibility(View.VISIBLE);


            holder.menuText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Without the AddEditAccount permission the tap does nothing.
                    if(RolePermissions.isAllowed(RoleNames.AddEditAccount)){

                        // The callback reads the entry at the bound position and copies name,
                        // maxDebtValue and maxDebtDate only for SHOW_ACCOUNT and MAX_DEBT_DATE
                        // results. It then writes the entry back and redraws just that row; other
                        // result kinds still redraw it with the fields unchanged.
                        AccountPopmenu popmenu = new AccountPopmenu(context, holder.menuLayout, account, position, ((updatedAcc, pos, pid, ident) -> {
                            Account acc1 = (Account) accounts.get(position);
                            if(ident ==  AccountPopmenu.IDENT.SHOW_ACCOUNT || ident == AccountPopmenu.IDENT.MAX_DEBT_DATE) {
                                acc1.name = updatedAcc.name;
                                acc1.maxDebtValue = updatedAcc.maxDebtValue;
                                acc1.maxDebtDate = updatedAcc.maxDebtDate;
                            }
                            accounts.set(position, acc1);
                            AccountListAdapter.this.notifyItemChanged(position);
                        }));
                        popmenu.show2();
                    }
                }
            });
            holder.menuLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each branch casts the adapter's context to the host type named by source, so
                    // the context passed at construction must be that host or the cast throws when
                    // the row is tapped.
                    if (source.equals("bounds")) {
                        Bounds sm = (Bounds) context;
                        sm.onAccountSelected(account);
                        AccountSelectFragment.instance.dismiss();
                    }
                   else if(source.equals("statment")){
                        statment_search statment_search = (statment_search) context;
                        statment_search.selectAccount(account);
                        AccountSelectFragment.instance.dismiss();

                    }
                    else if(source.equals("mat_search")){
                        mat_flow_search ss=(mat_flow_search) context;
                        ss.selectAccount(account);
                        AccountSelectFragment.instance.dismiss();
                    }
                    else if(source.equals("free_kaid1")){
                        free_kaid ss=(free_kaid) context;
                        ss.setAccount1(account);
                        AccountSelectFragment.instance.dismiss();
                    }
                    else if(source.equals("free_kaid2")){
                        free_kaid ss=(free_kaid) context;
                        ss.setAccount2(account);
                        AccountSelectFragment.instance.dismiss();
                    }
                   else  if(source.equals("QuareVoSearchActivity")){
                        QuareVoSearchActivity se = (QuareVoSearchActivity) context;
                        se.setSelectedAccount(account);

                        AccountSelectFragment.instance.dismiss();

                    }
                    else {
                        // In this branch the adapter does not dismiss the fragment itself; the
                        // selection goes through AccountSelectFragment.returnSelection.
                        AccountSelectFragment.returnSelection(account);


                    }


                }
            });

        }
        catch (Exception ex){
            PV.logError(ex.getMessage());

        }



    }
    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attach set to false gives the row the parent's layout
        // params while RecyclerView does the attaching.
        inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.account_list, parent, false);
        return new AccountViewHolder(inflatedView);
    }

    public void refresh() {
        // Rebinds every row from the current list contents, for edits made to the list outside the
        // adapter.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;

        public LinearLayout menuLayout;
        TextView menuText;
        public AccountViewHolder(View v) {
            super(v);
            nameText =v.findViewById(R.id.name_text);
            menuLayout = v.findViewById(R.id.menu_layout);
            menuText = v.findViewById(R.id.txt_menu);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The cast holds because onCreateViewHolder only ever creates AccountViewHolder instances.
        bindAccount((AccountViewHolder) holder,pos);
    }
}
