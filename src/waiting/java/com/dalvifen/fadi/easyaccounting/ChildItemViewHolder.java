package com.dalvifen.fadi.easyaccounting;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import t5.b_2;

/**
 * Binding sets the label from the group's c() value. O and P only write log lines.
 */
public class ChildItemViewHolder extends b_2 {
    private final TextView labelView;

    public ChildItemViewHolder(View v) {
        super(v);
        labelView = v.findViewById(R.id.reportName);
    }

    public void bind(s5.a_2 group) {
        labelView.setText(group.c());
    }

    @Override
    public void O() {
        Log.i("Adapter","collapse");
    }

    @Override
    public void P() {
        Log.i("Adapter","expand");
    }
}
