/*
 * Renders each PowerMenu row from a PopmenuItem. It inflates pop_menu1 only when no recycled view
 * is given, fills the icon view and the title, which also shows the same icon at its end, and then
 * hands the row to the base adapter.
 */
package com.dalvifen.fadi.easyaccounting.popmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skydoves.powermenu.MenuBaseAdapter;
import com.dalvifen.fadi.easyaccounting.R;

public class AccountMenuItemAdapter extends MenuBaseAdapter {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pop_menu1, parent, false);
        }

        // The cast requires every item added to the menu to be a PopmenuItem.
        PopmenuItem item = (PopmenuItem) getItem(position);

        ImageView iconView = convertView.findViewById(R.id.icon);
        iconView.setImageDrawable(item.getIcon());

        TextView titleView = convertView.findViewById(R.id.title);
        titleView.setText(item.getTitle());
        // The slots are left, top, right and bottom, so the icon is drawn to the right of the
        // title text as well as in iconView.
        titleView.setCompoundDrawablesWithIntrinsicBounds(null,
                null,
                item.getIcon(),
                null);



        return super.getView(position, convertView, parent);
    }

}
