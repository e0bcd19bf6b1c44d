/*
 * Adapts a list of MaterialGroup objects for a spinner-style widget and shows each group's name in
 * two layouts: one for the closed selection and one for the open drop-down list. Both getView and
 * getDropDownView inflate a fresh row with the inflater given at construction and ignore any
 * recycled view. Every entry must be a MaterialGroup or the casts fail.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvifen.fadi.easyaccounting.R;

import java.util.List;

import model.MaterialGroup;

public class DropDownAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    /**
     * Same list reference handed to the superclass, read here by position in both view methods.
     */
    List items;

    public DropDownAdapter(@NonNull Context context, int resource,
                           @NonNull List objects, LayoutInflater layoutInflater) {
        super(context, resource, objects);
        inflater = layoutInflater;
        items = objects;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is never reused, so every call inflates a new row.
        View row = inflater.inflate(R.layout.dropdown_item, parent, false);
        TextView label = row.findViewById(R.id.txtEmpty);
        label.setText(((MaterialGroup) items.get(position)).name);
        return row;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = inflater.inflate(R.layout.group_selector_dialog_item, parent, false);
        TextView label = row.findViewById(2131363290);
        label.setText(((MaterialGroup) items.get(position)).name);
        return row;
    }
}
