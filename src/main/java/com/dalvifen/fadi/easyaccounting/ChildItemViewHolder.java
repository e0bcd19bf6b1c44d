/*
 * Header row of the expandable report list. The constructor finds the label view once, and
 * ReportAdapter's group binding then calls bind for each group shown in this holder.
 */
package com.dalvifen.fadi.easyaccounting;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * Binding sets the label from the group's title. expand and collapse only write log lines.
 */
public class ChildItemViewHolder extends GroupViewHolder {
    private final TextView labelView;

    public ChildItemViewHolder(View v) {
        super(v);
        // The inflated layout must contain reportName. Otherwise labelView stays null and bind
        // cannot set the text.
        labelView = v.findViewById(R.id.reportName);
    }

    public void bind(ExpandableGroup group) {
        labelView.setText(group.getTitle());
    }

    @Override
    public void collapse() {
        Log.i("Adapter","collapse");
    }

    @Override
    public void expand() {
        Log.i("Adapter","expand");
    }
}
