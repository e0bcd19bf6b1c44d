package com.dalvifen.fadi.easyaccounting;

import android.view.View;
import android.widget.TextView;

/**
 * Row for one report entry. Binding sets only its title text.
 */
public class ReportItemViewHolder extends t5.a_2 {
    private final TextView titleView;

    public ReportItemViewHolder(View v) {
        super(v);
        titleView = v.findViewById(R.id.reportTitle);
    }

    public void bind(ReportItem2 item, s5.a_2 group) {
        titleView.setText(item.getTitle());
    }
}
