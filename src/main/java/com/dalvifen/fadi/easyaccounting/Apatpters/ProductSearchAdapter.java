/*
 * Backs a searchable product list. items holds the rows shown, and ProductNameFilter swaps in
 * matches from a snapshot taken on its first run. A query is lower-cased, tidied by PV and split
 * on spaces. A product matches when every word appears in either its name or its English name, and
 * each word may match either one. Each row shows the name, prefixed by the English name when
 * showSecondPrice is on (default true), the quantity with its unit, the first unit price, and a
 * shortage marker for type "p" products whose quantity is at or below countAsk.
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

import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;

import model.Material;

public class ProductSearchAdapter extends ArrayAdapter<Material> {

    private final Context context;
    /**
     * The list currently shown; getItem and getCount read it, so filtering works by replacing this
     * reference.
     */
    private List items;
    /**
     * Copy of items made on the first filter run, which all later searches scan.
     */
    private List allItems;
    public List filteredItems;
    private final int resourceId;
    private final ProductNameFilter itemFilter = new ProductNameFilter();
    Material template;

    public ProductSearchAdapter(@NonNull Context context, int textViewResourceId, @NonNull List objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.context = context;
        resourceId = textViewResourceId;
        template = new Material(context);
    }


    @Override
    @Nullable
    public Material getItem(int position) {
        return (Material) items.get(position);
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @NonNull
    @Override
    public Filter getFilter() {
        return itemFilter;
    }


    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        // Recycled views arrive already filled, which is why each text and visibility below is set
        // on every path.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
        }

        TextView tvName = view.findViewById(R.id.name);
        TextView tvAvail = view.findViewById(R.id.txt_avail);
        TextView tvPrice = view.findViewById(R.id.text_price);
        TextView tvLack = view.findViewById(R.id.txt_lack);


        Material item = getItem(position);
        if (item != null) {
            String nameText = item.name;

            // Get the setting for showing second price
            boolean isShow2ndPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, Boolean.TRUE);

            // Concatenate the English name if the setting is enabled
            if (item.nameEng != null && !item.nameEng.isEmpty() && isShow2ndPrice) {
                // Example: nameEng "Rice" and name "White Rice" give "Rice - White Rice".
                nameText = item.nameEng + " - " + item.name;
            }
            tvName.setText(nameText);

            // A null quantity or unit1Price clears the text, so a reused row does not keep its
            // earlier value.
            if (item.quantity != null) {
                // Example: quantity "5" and unitName "kg" give the PV-formatted 5 followed by "
                // kg".
                String quantityText = String.format("%s %s",
                        PV.formatMoneyParsed(item.quantity), item.unitName);
                tvAvail.setText(quantityText);
            } else {
                tvAvail.setText("");
            }

            if (item.unit1Price != null) {
                String formatted = PV.formatMoneyParsed(item.unit1Price);
                tvPrice.setText(formatted);
            } else {
                tvPrice.setText("");
            }

            // Both values must parse as numbers after normalizing, or the marker is hidden.
            // Example: quantity 3 with countAsk 5 on a "p" product shows the marker, and quantity
            // 6 hides it. A null type is stored back on the item as "p", so the check then applies
            // to it.
            if (PV.isDouble(PV.normalizeNumberString(item.quantity)) && PV.isDouble(PV.normalizeNumberString(item.countAsk))) {
                double q1=Double.parseDouble(PV.normalizeNumberString(item.quantity));
                double q2=Double.parseDouble(PV.normalizeNumberString(item.countAsk));
                if (item.type==null)
                    item.type="p";
                if (q1 <= q2&&item.type.equals("p")) {
                    tvLack.setVisibility(View.VISIBLE);
                } else {
                    tvLack.setVisibility(View.GONE);
                }
            }
            else
                tvLack.setVisibility(View.GONE);

        }


        return view;
    }

    public class ProductNameFilter extends Filter {
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            try {

                if (allItems == null) {
                    synchronized (lock) {
                        allItems = new ArrayList<>(items);
                    }
                }


                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock) {
                        results.values = allItems;
                        results.count = allItems.size();
                    }
                } else {
                    final String searchQuery = PV.trimCollapseSpaces(prefix.toString().toLowerCase());
                    filteredItems = new ArrayList<>();

                    String[] prefWords = searchQuery.split(" ");

                    for (Material item : (List<Material>) allItems) {
                        boolean matches = false;

                        for (String word : prefWords) {
                            // A word may match either name, so "rice bag" matches a product whose
                            // name holds "rice" and whose English name holds "bag".
                            matches = (item.name != null && item.name.toLowerCase().contains(word.toLowerCase()))
                                    || (item.nameEng != null && item.nameEng.toLowerCase().contains(word.toLowerCase()));

                            if (!matches) break;
                        }

                        // The contains check, which uses Material.equals, keeps a repeated
                        // snapshot entry from being listed twice.
                        if (matches && !filteredItems.contains(item)) {
                            filteredItems.add(item);
                        }
                    }

                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }
            } catch (Exception ex) {
                PV.logError(ex.toString());
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                if (results.values != null) {
                    items = (ArrayList) results.values;
                } else {
                    items = null;
                }

                // A count of 0 invalidates the data set rather than reporting a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            } catch (Exception ex) {
                PV.logError(ex.toString());
            }
        }
    }

}
