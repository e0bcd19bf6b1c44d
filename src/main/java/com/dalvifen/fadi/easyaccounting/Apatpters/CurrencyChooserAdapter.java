/*
 * Lists currency choices (ChoiceItem) by name and icon, and turns a tap into a Currency object.
 * That object is handed to the companysettings host and then to the IFDataChange listener, after
 * which the picker dialog is dismissed. getView tags each row layout with its position so that
 * onClick, which the adapter implements itself for every row, can find the tapped item. The
 * context must be a companysettings activity and CurrencyPickerFragment.instance must be set,
 * since onClick uses both.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvifen.fadi.easyaccounting.CurrencyPickerFragment;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.companysettings;

import java.util.ArrayList;

import model.ChoiceItem;
import model.Currency;

public class CurrencyChooserAdapter extends ArrayAdapter
        implements View.OnClickListener {

    private final ArrayList items;
    Context context;
    private final IFDataChange listener;
    private int selectedPosition = -1;


    public CurrencyChooserAdapter(ArrayList data, Context context,
                                  IFDataChange l) {
        super(context, R.layout.layer_record_currency, data);
        this.items = data;
        this.context = context;
        this.listener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceItem item = (ChoiceItem) getItem(position);
        ViewHolder viewHolder;
        View result;

        // New rows inflate the layout and keep their view lookups in a ViewHolder stored as the
        // tag; recycled rows reuse that holder instead of searching again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.layer_record_currency, parent, false);

            viewHolder.nameText = convertView.findViewById(R.id.mname);
            viewHolder.rowLayout = convertView.findViewById(R.id.id_global);
            viewHolder.iconImage = convertView.findViewById(R.id.micon);

            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        selectedPosition = position;

        viewHolder.nameText.setText(item.name);
        viewHolder.iconImage.setBackgroundResource(item.iconRes);
        // The position tag is reset on every bind because a recycled row may now show a different
        // item.
        viewHolder.rowLayout.setOnClickListener(this);
        viewHolder.rowLayout.setTag(position);

        return result;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        ChoiceItem item = (ChoiceItem) getItem(position);

        if (item != null) {
            // Only the row layout reacts, since it is the only view registered with this listener.
            if (view.getId() == R.id.id_global)
            {
                // The new currency takes its name and symbol from the choice, a partValue of "1",
                // an empty partnerName, type "o", and an id parsed from PV.defaultCode, which must
                // hold an integer string.
                Currency cc =new Currency(context);
                cc.name=item.name;
                cc.symbol=item.symbol;
                cc.partValue="1";
                cc.partnerName="";
                cc.type="o";
                cc.currencyId= Integer.valueOf(PV.defaultCode);


                ((companysettings)context).setSelectedCurrency(cc);
                // The host is updated first, then the listener is told under the key "cur_choose",
                // and only then does the picker close.
                listener.GetValueObject(cc,"cur_choose");
                CurrencyPickerFragment.instance.dismiss();
            }
        }
    }

    private static class ViewHolder {
        TextView nameText;
        ImageView iconImage;
        LinearLayout rowLayout;
    }
}
