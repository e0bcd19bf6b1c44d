/*
 * Spinner adapter for String items that inflates a new row for each closed and dropdown cell. In
 * the closed view, an item equal to "data" is replaced in the list itself by the dollar_dollar
 * string resource, so later calls and the dropdown show the replacement.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvifen.fadi.easyaccounting.R;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    List items;
    Context context;

    public StringSpinnerAdapter(Context context, int layoutRes, List objects, LayoutInflater i) {
        super(context, layoutRes, objects);
        this.context = context;
        inflater = i;
        items = objects;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.spinner_item_dropdown, parent, false);
        TextView tv = row.findViewById(R.id.name);
        // Items must be Strings, or the cast throws ClassCastException.
        tv.setText(((String) items.get(position)));
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView tv = row.findViewById(R.id.currencyName);
        if (((String) items.get(position)).equals("data")) {
            // Writes into the caller's list, which must support set. For example, Arrays.asList
            // supports it, while an unmodifiable list throws UnsupportedOperationException.
            items.set(position, context.getString(R.string.dollar_dollar));
        }
        tv.setText(((String) items.get(position)));
        return row;
    }

}
