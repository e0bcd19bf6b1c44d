/*
 * Backs a drop-down account search whose visible rows come from items, which the filter replaces
 * on each run. On the first filter pass the current items are copied into originalAccounts, and
 * later searches run against that snapshot, so the full list survives narrowing. A query is
 * lower-cased, tidied by PV and split on spaces. An account matches when its lower-cased name
 * contains every word. getView draws only the name and stripes alternate rows.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;

import model.Account;

public class AccountSearchAdapter  extends ArrayAdapter<Account> {

    private final Context context;
    /**
     * The list currently shown; getItem and getCount read this field, not the superclass copy, so
     * a filter result takes effect by swapping this reference.
     */
    private List items;
    /**
     * Copy of items taken on the first filter run and reused afterwards, so later changes to the
     * list given to the constructor are not searched.
     */
    private List originalAccounts;
    public List filteredAccounts;
    private final int resourceId;

    private final AccountNameFilter accountFilter = new AccountNameFilter();
    Account itemTemplate;

    public AccountSearchAdapter(@NonNull Context context, int textViewResourceId, @NonNull List objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.context = context;
        resourceId = textViewResourceId;
        itemTemplate = new Account(context);
    }


    @Override
    @Nullable
    public Account getItem(int position) {
        return (Account) items.get(position);
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @NonNull
    @Override
    public Filter getFilter() {
        return accountFilter;
    }


    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // Recycled views are reused as given, so each property set below, such as the background,
        // is set on both branches to clear the earlier row's value.
        if (view == null) {
            view =
                    LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
        }
        TextView tv = view.findViewById(R.id.name);
        tv.setText(getItem(position).name);
        // Even rows get a grey background colour. Odd rows get a transparent background.
        if (position % 2 == 0) tv.setBackgroundColor(ContextCompat.getColor(context,R.color.light_grey));
        else tv.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));


        return view;
    }

    public class AccountNameFilter extends Filter{
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            try {

                if (originalAccounts == null){
                    synchronized (lock){
                        originalAccounts = new ArrayList<>(items);
                    }
                }


                // A null or empty query restores the whole snapshot.
                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock){
                        results.values = originalAccounts;
                        results.count = originalAccounts.size();
                    }
                }
                else{
                    final String prefixString = PV.trimCollapseSpaces(prefix.toString().toLowerCase());

                    filteredAccounts = new ArrayList<>();

                    // Example: the query "Cash Box" becomes "cash box" and splits into "cash" and
                    // "box"; an account named "Main Cash Box" matches, while "Cash Drawer" fails
                    // on "box".
                    String[] prefExplode = prefixString.split(" ");
                    for (Account account : (List<Account>) originalAccounts) {

                        boolean meetSearch = false;
                        for (String str : prefExplode) {
                            // The inner loop stops at the first missing word, so meetSearch ends
                            // true only when every word is found, anywhere in the name rather than
                            // only at its start.
                            meetSearch = account.name.toLowerCase().contains(str);
                            if (!meetSearch) break;
                        }
                        if (meetSearch) filteredAccounts.add(account);

                    }

                    results.values = filteredAccounts;
                    results.count = filteredAccounts.size();
                }
            }
            catch (Exception ex){
                PV.logError(ex.toString());
            }


            // After a caught exception the results hold no values and a count of 0, which
            // publishResults turns into an empty list.
            return results;

        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            try {

                // Null results set items to an empty list.
                if (results.values != null) items = (ArrayList) (results.values);
                else items = new ArrayList<>();
                // A count of 0 invalidates the data set instead of reporting a change, so the list
                // view treats the old rows as no longer valid.
                if (results.count > 0) notifyDataSetChanged();
                else notifyDataSetInvalidated();
            }
            catch (Exception ex){
                PV.logError(ex.toString());
            }
        }
    }
}
