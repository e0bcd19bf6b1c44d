/*
 * Lists priced items (BellPriceItem) in a RecyclerView with a text filter over name, English name
 * and barcodes, and opens a MatProfitFragment dialog for a tapped item. The full list stays in
 * items while filteredItems holds what is shown. performFiltering builds a subset on a worker
 * thread, then publishResults swaps it in and refreshes the list. Binding and counting read
 * filteredItems, so adapter positions index that current subset. Constructing the adapter also
 * keeps the soft keyboard hidden for the whole activity window.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.MatProfitFragment;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;

import model.BellPriceItem;
import model.ItemDao;
import es.dmoral.toasty.Toasty;
public class SearchableItemAdapter extends RecyclerView.Adapter implements
        Filterable {

    /**
     * Unfiltered source list; each filter pass starts from it, so shortening a query brings back
     * items that an earlier query dropped.
     */
    private final List items;
    Context context;
    View itemView;
    String labelFirst;
    String labelSecond;
    Activity activity;
    /**
     * Starts as the same list object as items and is replaced by each filter result.
     */
    private List filteredItems;

    public SearchableItemAdapter(List items, Activity activity, String first, String second) {
        this.items = items;
        this.filteredItems = items;
        this.context = activity;
        this.labelFirst = first;
        this.labelSecond = second;
        this.activity = activity;
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN applies to the activity's entire window, not only to this
        // list.
        this.activity.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private boolean isValidPosition(Integer pos) {
        return items != null
                && pos != null
                && pos < items.size()
                && items.get(pos) != null;
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        final BellPriceItem item = (BellPriceItem) filteredItems.get(position);
        if (!isValidPosition(position)) {
          String msg = context.getResources().getString(R.string.error_occurred);
          Toasty.normal(context, msg, Toast.LENGTH_SHORT).show();
          return;
        }

        String name = item.name;

        // A non-empty English name is put first when the showSecondPrice preference is true or
        // unset: name "X" with English name "Y" shows as "Y - X". A null or empty English name
        // leaves the plain name.
        if(item.englishName!=null){
            boolean showEnglishName= PM.getBooleanWithDefault(PM.names.showSecondPrice,context,Boolean.TRUE);
            if( !item.englishName.isEmpty() && showEnglishName) {
                name = item.englishName + " - " + item.name;
            }

        }

        holder.nameText.setText(name);
        holder.subtitleText.setText(item.unitName);
        // Both prices always show exactly two decimals, independent of PV.decimalPlaces.
        holder.firstAmountText.setText(PV.formatDecimalString(item.price1, 2));
        holder.secondAmountText.setText(PV.formatDecimalString(item.price2, 2));

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // materialId must be non-null for toString; the ItemDao carries only the material
                // id as text and the name.
                ItemDao dao = new ItemDao(context);
                dao.matId = item.materialId.toString();
                dao.name = item.name;
                MatProfitFragment array = MatProfitFragment.newInstance(dao);
                // The activity must be an AppCompatActivity or this cast throws on tap; "a" is the
                // fragment tag.
                array.show(((AppCompatActivity) activity).getSupportFragmentManager(), "a");

            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_item_list, parent, false);
        ItemViewHolder rcv = new ItemViewHolder(itemView);
        return rcv;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
              // The constraint must be non-null here, and every comparison below uses the string
              // returned by PV.arabicDigitsToLatin, not the raw text.
              String query = PV.arabicDigitsToLatin(constraint.toString());
                List result;
                // An empty query yields the items list object itself, not a copy.
                if (query.isEmpty()) {
                    result = items;
                } else {
                    // barcode1 to barcode3 and englishName must all be non-null, since isEmpty is
                    // called on them unguarded. For example, query "12" matches barcode "12" but
                    // not "123", while query "ab" matches the name "Abc".
                    List newitems = new ArrayList<>();
                    // Names match as a case-insensitive substring. A barcode must equal the
                    // lower-cased query exactly and is skipped when empty. An English name also
                    // matches as a case-insensitive substring.
                    for (Object item : items) {
                        //فلترة حسب الاسم
                        if (((BellPriceItem) item).name.toLowerCase().
                                contains(query.toLowerCase()) ||
                                (!((BellPriceItem) item).barcode1.isEmpty() && ((BellPriceItem) item).barcode1.equals(query.toLowerCase())) ||
                                (!((BellPriceItem) item).barcode2.isEmpty() && ((BellPriceItem) item).barcode2.equals(query.toLowerCase()))||
                                (!((BellPriceItem) item).barcode3.isEmpty() && ((BellPriceItem) item).barcode3.equals(query.toLowerCase()))||
                                (!((BellPriceItem) item).englishName.isEmpty() && ((BellPriceItem) item).englishName.toLowerCase().contains(query.toLowerCase()))) {
                            newitems.add(item);
                        }
                    }
                    result = newitems;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {
                // Since an empty query returns items itself, this cast succeeds in that case only
                // when the source list is an ArrayList.
                filteredItems = (ArrayList) filterResults.values;
                // Redraws every row, because no item-level difference is computed.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the shown subset, so the positions given to bindItem index filteredItems.
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
        ItemViewHolder vh = (ItemViewHolder) viewHolder;
        bindItem(vh, i);
    }


    /**
     * Caches the name, unit, two price views and the clickable layout of one search_item_list row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView subtitleText;
        public TextView firstAmountText;
        public TextView secondAmountText;
        public LinearLayout itemLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.id_name);
            secondAmountText = (TextView) itemView.findViewById(R.id.second_amount);
            firstAmountText = (TextView) itemView.findViewById(R.id.first_amount);
            subtitleText = (TextView) itemView.findViewById(R.id.id_subtitle);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.id_item_layout);
        }
    }
}
