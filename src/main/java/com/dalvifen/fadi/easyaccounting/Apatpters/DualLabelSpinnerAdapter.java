/*
 * Spinner adapter for Currency items. Each cell shows either the symbol or the name, chosen by two
 * flags: one for the closed view and one for the dropdown. Every call inflates a new row from the
 * given inflater.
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

import model.Currency;

public class DualLabelSpinnerAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    List items;
    /**
     * When true the dropdown shows the symbol, and when false the name. It is unboxed, so it must
     * be non-null.
     */
    Boolean useNameInDropDown;
    /**
     * When true the closed spinner shows the symbol, and when false the name. It must be non-null
     * as well.
     */
    Boolean useNameInView;

    public DualLabelSpinnerAdapter(Context context, int layoutRes, List objects, LayoutInflater i, Boolean useNameInDropDown, Boolean useNameInView) {
        super(context, layoutRes, objects);
        inflater = i;
        items = objects;
        this.useNameInDropDown = useNameInDropDown;
        this.useNameInView = useNameInView;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.spinner_item_dropdown, parent, false);
        TextView tv = row.findViewById(R.id.name);
        // Items must be Currency objects, or the cast throws ClassCastException.
        tv.setText(useNameInDropDown ? ((Currency) items.get(position)).symbol : ((Currency) items.get(position)).name);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView tv = row.findViewById(R.id.currencyName);
        tv.setText(useNameInView ? ((Currency) items.get(position)).symbol : ((Currency) items.get(position)).name);
        return row;
    }

}
