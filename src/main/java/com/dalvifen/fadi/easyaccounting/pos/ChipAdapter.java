/*
 * Supplies the vertical list of letter chips on the pos screen. Each row shows one string, and the
 * rows share the screen height less 200 pixels. Rows alternate two background colours and animate
 * in the direction of scrolling. Tapping a chip calls reloadItems on the hosting pos activity, so
 * the Context passed in must be that activity or the cast in the click listener fails.
 */
package com.dalvifen.fadi.easyaccounting.pos;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvifen.fadi.easyaccounting.R;

import java.util.List;

public class ChipAdapter extends ArrayAdapter {
    Context context;
    private static class ChipViewHolder {
        TextView textView;
    }

    private final List items;
    /**
     * Position of the last row bound, which getView compares against to pick the animation
     * direction; starting at -1 makes the first row, position 0, slide up from the bottom.
     */
    private int lastPosition = -1;
    private final int screenHeight;

    public ChipAdapter(List items, Context context, Activity act) {
        super(context, R.layout.pos_chip_cell, items);
        this.items = items;
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Read once here; getView divides this height among all chips.
        this.screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String item = (String) getItem(position);

        // Check if we're using a recycled view, if not inflate a new layout
        final ChipViewHolder viewHolder;  // view lookup cache stored in tag
        // Rows are recycled, and the holder kept in the tag spares a findViewById on every bind.
        if (convertView == null) {

            viewHolder = new ChipViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.pos_chip_cell, parent, false);

            viewHolder.textView = convertView.findViewById(R.id.item_name_text2);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChipViewHolder) convertView.getTag();
        }

        // Scrolling down binds higher positions: lastPosition 4 then position 5 gives
        // up_from_bottom, while going back to 3 gives down_from_top.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        viewHolder.textView.setText(item);
        // Integer division shares the height, so a 1800 px screen with 27 chips gives (1800 - 200)
        // / 27 = 59 px per chip; getView only runs for existing positions, so the size is at least
        // 1 here.
        viewHolder.textView.setHeight((screenHeight - 200) / items.size());
        // Even positions get the first colour and odd ones the second, so neighbouring chips
        // always differ.
        if (position % 2 == 0) {
            viewHolder.textView.setBackgroundColor(convertView.getResources().getColor(R.color.alpha_50_denger));
        } else {
            viewHolder.textView.setBackgroundColor(convertView.getResources().getColor(R.color.alpha_50_waring));
        }
        // Position 0 passes empty filters, which clears the letter filter. Any other chip sends
        // its letter with a trailing "#", which PosItemAdapter's filter reads as a first-letter
        // match. Quotes are doubled for the SQL condition, but reloadItems only runs that query
        // when no item adapter exists yet or load is true.
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the first chip clears the letter filter
                if (position == 0) {
                    ((pos) context).reloadItems("", "", false);

                } else {
                    ((pos) context).reloadItems(" and Name like '" + String.valueOf(item).replace("'", "''") + "#' ", item + "#", false);
                }


            }
        });

        // Return the completed view to render on screen
        return convertView;
    }
}
