/*
 * Fills a spinner with the name field of each UnitRecord in the list. The closed spinner and each
 * drop-down row inflate their own layouts through the inflater passed in, and both read the same
 * list by position.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvifen.fadi.easyaccounting.R;

import model.UnitRecord;

import java.util.List;

public class AccountNameAdapter extends ArrayAdapter {
    List items;
    LayoutInflater inflater ;
    /**
     * The resource id is passed to ArrayAdapter, but both view methods inflate their own layouts
     * instead. The items list must hold UnitRecord objects or the casts below fail.
     */
    public AccountNameAdapter(Context context, int resache, List items, LayoutInflater inf)
    {
        super(context,resache,items);
        this.inflater=inf;
        this.items = items;
    }
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
    {
        View mySpinner=inflater.inflate(R.layout.spinner_layout2, prnt,false);
        TextView textView=(TextView) mySpinner
                .findViewById(R.id.textview22);
        textView.setText(((UnitRecord)items.get(position)).name);
        return mySpinner;
    }
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt)
    {
        View mySpinner=inflater.inflate(R.layout.spinner_layout, prnt,false);
        TextView main_text=(TextView) mySpinner
                .findViewById(R.id.weekofday);
        main_text.setText(((UnitRecord)items.get(pos)).name);
        return mySpinner;
    }
}
