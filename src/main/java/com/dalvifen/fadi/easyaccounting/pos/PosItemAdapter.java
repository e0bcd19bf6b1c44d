/*
 * Backs the two-column item grid: it keeps the full list loaded by pos and a filtered list that is
 * what the grid shows and indexes. The Filter narrows the full list by group, first letter, name
 * or barcode and swaps the filtered list in on the UI thread. Each row shows a material's name,
 * group, two formatted amounts and an image. A tap either toggles the material's bell mark and its
 * place in selectedItems, or, in search mode, hands that material back through TempStore and
 * closes the activity.
 */
package com.dalvifen.fadi.easyaccounting.pos;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import model.Material;

import es.dmoral.toasty.Toasty;
/**
 * Adapter for the item grid. In bell mode a tap marks or unmarks an item, and in search mode a tap
 * returns that one item and closes the screen.
 */
public class PosItemAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The complete list from the last load; every filter pass starts from it, so filters never
     * stack.
     */
    private List allItems;
    View lastView;
    Context context;
    Activity activity;
    Integer position = 0;
    /**
     * Public because pos reads it when the done button is pressed, and pos drops duplicate ids
     * before returning it.
     */
    public List selectedItems;
    /**
     * The list the grid draws; getItemCount and bindItem index into this one, not allItems.
     */
    private List filteredItems;
    private final String askType;
    private final int screenWidth;
    private final int screenHeight;

    public PosItemAdapter(List itemList, Activity act, Context itemContext, String ask) {
        allItems = itemList;
        this.filteredItems = itemList;
        this.context = itemContext;
        if (this.selectedItems == null)
            this.selectedItems = new ArrayList();
        this.askType = ask;
        activity = act;
        // Keeps the soft keyboard hidden when the picker opens.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Checks the index against allItems, while bindItem then reads from filteredItems at the same
     * index.
     */
    private boolean isValidIndex(Integer index) {
        return allItems != null && index != null && allItems.get(index) != null;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pos_item_row, parent, false);
        lastView = v;
        return new ItemViewHolder(v);
    }


    /**
     * Fills one row from the filtered list and wires its tap handler; on an index that fails
     * isValidIndex it shows a toast and leaves the row as it was.
     */
    public void bindItem(final ItemViewHolder holder, final int _position) {

        if (!isValidIndex(_position)) {
            Toasty.normal(context, context.getResources().getString(R.string.this_item_already_removed), Toast.LENGTH_SHORT).show();
            return;
        }

        final Material material = (Material) filteredItems.get(_position);

        holder.nameText.setText(material.name);
        holder.detailText.setText(material.parentName);
        holder.costText.setText(PV.formatMoneyParsed(material.unit1Price));
        holder.priceText.setText(PV.formatMoneyParsed(material.prop3));

        // A stored thumbnail is centre-cropped, falling back to the default image on error;
        // without one, the material's icon resource is shown whole.
        if (material.thumbnail != null) {
            Glide.with(context).load(material.thumbnail).error(R.drawable.default_item_image).centerCrop().into(holder.imageView);
        } else {
            Glide.with(context).load(material.iconResId).placeholder(material.iconResId).fitCenter().into(holder.imageView);
        }

        // prop1 carries the bell mark on the material itself, so a recycled row shows the right
        // state after rebinding: "1" shows the bell, and null or any other value hides it.
        if (material.prop1 == null) {
            holder.bellButton.setVisibility(View.INVISIBLE);
        } else {
            if (material.prop1.equals("1")) {
                holder.bellButton.setVisibility(View.VISIBLE);
            } else {
                holder.bellButton.setVisibility(View.INVISIBLE);
            }
        }

        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //toggle the item's selection in bell mode, return it at once in search mode
                if (askType.equals("bell")) {


                    // The bell's visibility mirrors prop1, so it decides whether this tap marks or
                    // unmarks; unmarking removes the material from selectedItems and sets prop1 to
                    // "0".
                    if (holder.bellButton.getVisibility() == View.INVISIBLE) {
                        holder.bellButton.setVisibility(View.VISIBLE);
                        material.prop1 = "1";
                        selectedItems.add(material);
                    } else {
                        holder.bellButton.setVisibility(View.INVISIBLE);
                        selectedItems.remove(material);
                        material.prop1 = "0";
                    }
                } else if (askType.equals("search")) {
                    // Search mode returns at once with RESULT_OK and the list under
                    // "selecteditem", unlike the done button in pos, which uses result code 2.
                    selectedItems.add(material);
                    TempStore.put(selectedItems, "selecteditem");
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public Filter getFilter() {
        // Builds a new Filter on each call. performFiltering runs off the UI thread and only reads
        // allItems, and publishResults swaps the shown list.
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                String filterWithe = constraint.toString();
                // Arabic-Indic digits are turned into Latin ones, so barcodes typed either way
                // compare alike.
                String constString = PV.arabicDigitsToLatin(filterWithe);
                List filtered;
                // An empty query shows the full list again.
                if (constString.isEmpty()) {
                    filtered = allItems;
                } else {
                    List result = new ArrayList();
                    for (Object o : (List<Material>)allItems) {
                        Material material = (Material) o;
                        // "parent_id:<id>" selects a group, a leading letter followed by "#" comes from a letter chip
                        if (constString.contains("parent_id") && constString.contains("#")) {
                            String[] splited = constString.split("parent_id:");
                            if (Objects.equals(material.parentId, splited[1])) {
                                // The lowercased first character of the name is compared with the
                                // first character of the raw constraint.
                                if (material.name.toLowerCase().charAt(0) == constraint.charAt(0)) {
                                    result.add(material);
                                }
                            }
                        } else if (constraint.toString().contains("#")) {
                            if (material.name.toLowerCase().charAt(0) == constraint.charAt(0)) {
                                result.add(material);
                            }
                        } else if (constString.contains("parent_id:")) {
                            String[] splited = constString.split("parent_id:");
                            if (Objects.equals(material.parentId, splited[1])) {
                                result.add(material);
                            }
                        } else if (material.name.toLowerCase().contains(constString.toLowerCase()) ||
                                (!material.barcode1.isEmpty() && material.barcode1.equals(constString.toLowerCase())) ||
                                (!material.barcode2.isEmpty() && material.barcode2.equals(constString.toLowerCase())) ||
                                (!material.barcode3.isEmpty() && material.barcode3.equals(constString.toLowerCase())) ||
                                ((!material.nameEng.isEmpty() && material.nameEng.toLowerCase().contains(constString.toLowerCase())))) {
                            result.add(material);
                        }
                    }
                    filtered = result;
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                // filteredItems is set only in publishResults, on the UI thread.
                filterResults.values = filtered;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Runs on the UI thread after performFiltering, then redraws the whole grid.
                filteredItems = (ArrayList<Material>) results.values;
                PosItemAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row's views once when the row is created, so binding only sets values.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageButton bellButton;
        public TextView costText;
        public TextView priceText;
        public LinearLayout itemContainer;
        public CardView cardView;
        public ImageView imageView;
        public TextView detailText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name_text);
            bellButton = itemView.findViewById(R.id.bell_button);
            costText = itemView.findViewById(R.id.item_cost_text);
            priceText = itemView.findViewById(R.id.item_price_text);
            itemContainer = itemView.findViewById(R.id.item_container);
            cardView = itemView.findViewById(R.id.cardview);
            imageView = itemView.findViewById(R.id.item_image);
            detailText = itemView.findViewById(R.id.item_detail_text);
        }
    }


}
