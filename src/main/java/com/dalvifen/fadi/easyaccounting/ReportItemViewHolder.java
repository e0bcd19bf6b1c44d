/*
 * Child row of the report list. It finds the title view once and sets its text from each item in
 * bind.
 */
package com.dalvifen.fadi.easyaccounting;

import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ReportItemViewHolder extends ChildViewHolder {
    private final TextView titleView;

    public ReportItemViewHolder(View v) {
        super(v);
        titleView = v.findViewById(R.id.reportTitle);
    }

    /**
     * group is accepted but not used.
     */
    public void bind(ReportItem2 item, ExpandableGroup group) {
        titleView.setText(item.getTitle());
    }
}
