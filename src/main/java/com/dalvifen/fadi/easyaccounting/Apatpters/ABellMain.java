/*
 * Shows a bill's lines as editable rows in a RecyclerView, backed by a shared list of BellItem
 * objects. onCreateViewHolder gives each holder its own set of watchers and listeners. bindItem
 * rebinds them to the row's current position and item each time the row is shown. Each price or
 * quantity edit then writes into the item, recomputes the row total as price times quantity, and
 * stores the item back into items at the bound position before telling the OnBellItemSelected
 * listener. Quantity edits also run checkQtyLimit, which for bill types "2", "14" and "15"
 * compares the requested quantity with what is available and colours the field. The filter swaps
 * items between the full list and a name-matched subset, so bound positions always index the list
 * currently shown.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.BellUnitDialog;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.bells.DialogBillItemTotal;
import com.dalvifen.fadi.easyaccounting.bells.ItemCallback;
import com.dalvifen.fadi.easyaccounting.dailog_BillItem;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import model.Bell;
import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for bill rows. The holder's priceEdit (view etQty) shows and edits the price through
 * PriceTextWatcher, and its qtyEdit (view etPrice) holds the quantity through QtyTextWatcher.
 */
public class ABellMain extends RecyclerView.Adapter
        implements View.OnClickListener, Filterable {

    Context context;
    Boolean readOnly;
    /**
     * Passed as the forceSave flag by the watchers and the focus listener; the dialogs' callback
     * built in createListener passes true instead.
     */
    private final Boolean falseValue = false;
    private Boolean mode;

    /**
     * When true and the qtyAlter preference is off, checkQtyLimit accepts every quantity without
     * checking.
     */
    private Boolean checkPrice;
    Bell bell;
    IFDataChange dataChangeListener;
    OnBellItemSelected changeListener;
    Boolean hideFields;
    Activity activity;
    /**
     * The list the rows show and the watchers write into; it is the same object as allItems until
     * the filter publishes a new list.
     */
    public List items;
    /**
     * The full list of this adapter, which its filter searches and restores.
     */
    private List allItems;
    View rowView;


    /**
     * Rejects stale positions, for example one left over after the filter shrank items, as well as
     * rows holding a null element.
     */
    private boolean isValidPosition(Integer position) {
        return items != null && position != null && position < items.size() && items.get(position) != null;
    }

    /**
     * Returns whether the item may stay active and colours eq: red when too much is asked, blue
     * when the remaining stock is at most countAsk, black otherwise. For other bill types, or a
     * non-numeric qty, it returns true without any check.
     */
    private boolean checkQtyLimit(BellItem b, EditText eq, TextView mTitle) {
        if (!PM.getBooleanWithDefault(PM.names.qtyAlter, context, true) && checkPrice) {
            return true;
        }

        if (PV.isDouble(b.qty) && (bell.type.equals("2") || bell.type.equals("15") || bell.type.equals("14"))) {
            boolean checkPrice = true;
            // A zero quantity skips the stock checks and the item stays active.
            if (Double.parseDouble(PV.normalizeNumberString(b.qty)) != 0) {
                if (PV.isDouble(PV.normalizeNumberString(b.countAsk)) && PV.isDouble(PV.normalizeNumberString(b.currentQty)) && PV.isDouble(PV.normalizeNumberString(b.qtyText)) && PV.isDouble(b.currentQtyText)) {
                    double currentQtyAsk = Double.parseDouble(PV.normalizeNumberString(b.countAsk));
                    double previousQtyAsk = Double.parseDouble(PV.normalizeNumberString(b.qtyText));
                    // A NEW item has no quantity saved earlier, so its whole qty counts as newly
                    // requested.
                    if (b.sourceTag.equals("NEW")) {
                        previousQtyAsk = 0;
                    }
                    double currentQty = Double.parseDouble(PV.normalizeNumberString(b.currentQtyText));

                    // Example: qty 5 with qtyText 2 asks for 3 more. Against currentQty 4 it
                    // passes, leaving 4 - 3 = 1. That is at most countAsk 3, so it shows the
                    // balanced notice in blue. With qty 7 it asks for 5 > 4, shows a shortfall of
                    // 1 in red and returns false.
                    double ASkingCount = (Double.parseDouble(PV.normalizeNumberString(b.qty)) - previousQtyAsk);

                    double countedAskPlusAsking = Double.parseDouble(PV.normalizeNumberString(b.currentQty));

                    if (ASkingCount > countedAskPlusAsking) {
                        checkPrice = false;
                        String message = activity.getString(R.string.price_over_limit) + "\n" + activity.getString(R.string.price_over_limit_count) + " " + (ASkingCount - countedAskPlusAsking);
                        PV.showFadingText(mTitle,message,3000);
                        eq.setTextColor(Color.rgb(255, 0, 0));
                    } else {
                        ASkingCount =  countedAskPlusAsking - ASkingCount ;
                        if (ASkingCount <= currentQtyAsk) {
                            String message = activity.getString(R.string.err_price_over_limit) + "\n" + activity.getString(R.string.err_price_balanced) + " " + ASkingCount;
                            PV.showFadingText(mTitle,message,1500);
                            checkPrice = true;
                            eq.setTextColor(Color.rgb(15, 11, 183));
                        } else {
                            eq.setTextColor(Color.rgb(0, 0, 0));
                        }
                    }
                }
            }
            return checkPrice;
        } else {
            return true;
        }
    }

    public void bindItem(ItemViewHolder holder, int position) {
        // A stale position shows an error toast and leaves the holder showing whatever it was last
        // bound to.
        if (!isValidPosition(position)) {
            String msg = activity.getResources().getString(R.string.err_price_another_cash);
            Toasty.error(activity, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        if (hideFields) {
            holder.increaseButton.setVisibility(View.GONE);
            holder.decreaseButton.setVisibility(View.GONE);
            holder.qtyEdit.setEnabled(false);
            holder.noteText.setEnabled(false);
            holder.priceEdit.setEnabled(false);
            holder.totalText.setEnabled(false);
        }

        // The watchers are pointed at this row's item before the setText calls below, because
        // those calls fire the watchers synchronously and would otherwise write into the item of
        // the row this holder showed before.
        holder.priceWatcher.bind(holder.getAdapterPosition(), (BellItem) items.get(position), holder.totalText);
        holder.qtyWatcher.bind(holder.getAdapterPosition(), (BellItem) items.get(position), holder.totalText, holder.qtyEdit, holder.labelText, holder.secondPriceText);
        holder.focusListener.bind(holder.getAdapterPosition(), (BellItem) items.get(position));
        holder.clickListener.bind(holder.getAdapterPosition(), (BellItem) items.get(position));
        holder.clickHandler.setPosition(holder.getAdapterPosition());            // Tell the click handler the position


        // With the showSecondPrice preference on (its default is true) and a non-empty English
        // name, the title becomes "English - matName"; otherwise it is matName alone.
        String titleText = ((BellItem) items.get(position)).matName;
        if (((BellItem) items.get(position)).matNameEng != null &&
                (PM.getBooleanWithDefault(PM.names.showSecondPrice, context, true))) {
            if (!((BellItem) items.get(position)).matNameEng.isEmpty()) {
                titleText = ((BellItem) items.get(position)).matNameEng + " - " + ((BellItem) items.get(position)).matName;
            }
        }




        holder.nameText.setText(titleText);
        // A current price of exactly "0.0" is shown as an empty field rather than a formatted
        // zero.
        holder.priceEdit.setText(((BellItem) items.get(position)).curPrice.equals("0.0") ? "" :
                PV.formatMoneyString(((BellItem) items.get(position)).curPrice));
        // Removes the Arabic thousands separator before formatting. This setText runs
        // QtyTextWatcher, which stores the shown text as the item's qty and saves the item.
        holder.qtyEdit.setText(PV.formatMoneyString(((BellItem) items.get(position)).qty.replace("٬","")));

        // Example: price "2.5" and qty "4" show a total of 10. If either value is empty or not
        // numeric, totalText is left as it was.
        if (!((BellItem) items.get(position)).qty.isEmpty() && !((BellItem) items.get(position)).price.isEmpty()) {
            if (PV.isDouble(((BellItem) items.get(position)).price) && PV.isDouble(((BellItem) items.get(position)).qty)) {
                double x = Double.parseDouble(PV.normalizeNumberString(((BellItem) items.get(position)).price))
                        *
                        Double.parseDouble(PV.normalizeNumberString(((BellItem) items.get(position)).qty));
                holder.totalText.setText(PV.formatAmount(x));
            }
        }

        holder.hiddenText.setVisibility(View.GONE);
        // An empty quantity is shown as "0", which fires QtyTextWatcher again and stores "0" as
        // the qty.
        if (holder.qtyEdit.getText().toString().isEmpty())
            holder.qtyEdit.setText("0");

        // Gives the click handler this row's views, so the +/- buttons and the dialogs' callbacks
        // update the row on screen.
        holder.clickHandler.bind(holder.qtyEdit, holder.priceEdit, holder.totalText);
        holder.noteText.setText(((BellItem) items.get(position)).unitName);    // تحديث واحد القياس
    }

    public ABellMain(Boolean checkPrice,
                     Boolean mode,
                     List items,
                     Activity context,
                     Bell bell,
                     Boolean readOnly,
                     Boolean hideFields,
                     OnBellItemSelected listener,
                     IFDataChange dataChange) {
        // Both fields start as the same list object, so removeItem and insertItem change the full
        // list too until the filter replaces items.
        allItems = items;
        this.items = items;
        this.changeListener = listener;
        this.activity = context;
        this.readOnly = readOnly;
        this.dataChangeListener = dataChange;
        this.hideFields = hideFields;
        this.mode = mode;
        this.checkPrice = checkPrice;
        this.bell = bell;
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * context is assigned only here. checkQtyLimit and bindItem read it, which works because
     * both are reached only through holders created here.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout

        LayoutInflater inflater = LayoutInflater.from((this.context = parent.getContext()));
        // Runs for every new row and replaces the always-hidden soft input mode set in the
        // constructor with hidden plus adjust-pan.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        rowView = inflater.inflate(R.layout.item_bill, parent, false);


        // Each holder gets new watcher and listener instances, because each keeps the position and
        // item of one row; sharing them between holders would let one row's edits land in another
        // row.
        return new ItemViewHolder(rowView,
                new PriceTextWatcher(),
                new QtyTextWatcher(),
                new MyCustomClickedItem(),
                new FocusListener(),
                new ClickListener());
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder
    {
        EditText priceEdit;
        public TextView totalText,noteText;
        public TextView secondPriceText;
        public ImageView thumbnail;
        MyCustomClickedItem clickHandler;
        private final ImageButton increaseButton, decreaseButton;
        EditText qtyEdit;
        public TextView nameText;
        TextView labelText, hiddenText;
        public QtyTextWatcher qtyWatcher;
        public PriceTextWatcher priceWatcher;
        public FocusListener focusListener;
        public ClickListener clickListener;

        public ItemViewHolder(View itemView, PriceTextWatcher priceWatcher,
                              QtyTextWatcher qtyWatcher, MyCustomClickedItem listener, FocusListener listenerFocus,
                              ClickListener listenerClick) {
            super(itemView);
            priceEdit = itemView.findViewById(R.id.etQty);
            totalText = itemView.findViewById(R.id.tvUnitName);
            noteText = itemView.findViewById(R.id.tvServiceUnitCount);
            secondPriceText = itemView.findViewById(R.id.tvNOTE);
            secondPriceText.setVisibility(View.GONE);
            qtyEdit = itemView.findViewById(R.id.etPrice);
            nameText = itemView.findViewById(R.id.tvItemName);
            thumbnail = itemView.findViewById(R.id.imageView);
            labelText = itemView.findViewById(R.id.tvLabel);
            hiddenText = itemView.findViewById(R.id.constraintLayout);
            nameText.setLongClickable(false);
            increaseButton = itemView.findViewById(R.id.btnIncrease);
            decreaseButton = itemView.findViewById(R.id.btnDecrease);

            // The read-only state is applied once per holder, when it is created, not at each
            // bind.
            if (readOnly) {
                priceEdit.setVisibility(View.GONE);
                qtyEdit.setVisibility(View.GONE);
                increaseButton.setVisibility(View.GONE);
                decreaseButton.setVisibility(View.GONE);
            }
            PV.setTypeBackground(bell.type, noteText);
            this.qtyWatcher = qtyWatcher;
            this.priceWatcher = priceWatcher;
            this.focusListener = listenerFocus;
            this.clickListener = listenerClick;
            // Listeners are attached only once here; later binds change only the data they point
            // at.
            priceEdit.addTextChangedListener(priceWatcher);
            qtyEdit.addTextChangedListener(qtyWatcher);
            qtyEdit.setOnFocusChangeListener(listenerFocus);
            qtyEdit.setOnClickListener(listenerClick);
            // Without the price-change permission the price field and the total are disabled, and
            // the total is not given the click handler that opens the total dialog.
            if (!RolePermissions.findRole(RoleNames.BellPriceChange).isAllowed()) {
                priceEdit.setEnabled(false);
                totalText.setEnabled(false);
            }
            clickHandler = listener;    // this listener gets re-bound when the view holder scrolls
            nameText.setOnClickListener(clickHandler);
            thumbnail.setOnClickListener(clickHandler);
            increaseButton.setOnClickListener(clickHandler);
            decreaseButton.setOnClickListener(clickHandler);

            if (RolePermissions.isAllowed(RoleNames.BellPriceChange))
                totalText.setOnClickListener(clickHandler);

            noteText.setOnClickListener(clickHandler);


            // Clearing a lone "0" on focus lets typing replace it. The clear fires
            // PriceTextWatcher with empty text, which stores "0" unless curPrice is "0.0".
            priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (priceEdit.getText().toString().equals("0")) {
                            priceEdit.setText("");
                        }
                    }
                }
            });


        }
    }

    // This class accepts an item index and stores it for later reference
    private class FocusListener implements View.OnFocusChangeListener {
        private int position;
        BellItem item;

        // Store the item position
        public void bind(int position, BellItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onFocusChange(View v, final boolean hasFocus) {
            item.qtyChangeSource= BellItem.QtyChangeSource.Bill;
            changeListener.onItemSelected(item, position, falseValue);
            Log.e("MY_QTY hasFocus", item.qty + hasFocus);

        }
    }


    private class ClickListener implements View.OnClickListener {
        private int position;
        BellItem item;

        // Store the item position
        public void bind(int position, BellItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {

        }
    }


    // This class accepts an item index and stores it for later reference
    private class PriceTextWatcher implements TextWatcher {

        private int position;
        BellItem item;
        TextView totalView;

        // Store the item position
        public void bind(int position, BellItem item, TextView totalView) {
            this.position = position;
            this.item = item;
            this.totalView = totalView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        @Override
        public void afterTextChanged(Editable s) {
            String st = s.toString();
            // An empty field over a zero current price is how bindItem shows it.
            if (st.isEmpty() && item.curPrice.equals("0.0"))
                return;
            // Text equal to the formatted stored price is a redisplay from bindItem, not an edit,
            // so nothing is marked or saved.
            if (PV.formatMoneyString(item.price).equals(st))
                return;
            // A cleared field means a price of 0.
            if (st.isEmpty())
                st = "0";
            // Only an item loaded as "EXE" turns into "EDIT" on its first change; NEW and other
            // tags are kept.
            item.sourceTag = item.sourceTag.equals("EXE") ? "EDIT" : item.sourceTag;
            item.price = st;
            item.curPrice = st;
            if (!item.qty.isEmpty() && !item.price.isEmpty()) {
                // A lone "." left while typing a decimal is stored as "0.0" so it parses.
                if (item.qty.equals(".")) item.qty = "0.0";
                if (item.price.equals(".")) item.price = "0.0";

                if (PV.isDouble(item.price) && PV.isDouble(item.qty)) {
                    // Example: price 12 × qty 3 shows 36, and 36 is also kept in item.total as a
                    // float.
                    double x = Double.parseDouble(PV.normalizeNumberString(item.price))
                            *
                            Double.parseDouble(PV.normalizeNumberString(item.qty));
                    totalView.setText(PV.formatAmount(x));
                    item.total = (float) x;
                }
            }

            // With a single item, index 0 is used whatever position was bound.
            position = (items.size() == 1) ? 0 : position;
            // A position beyond the current list, for example after filtering or a removal, skips
            // both the save and the notification.
            if (position < items.size()) {
                items.set(position, item); //save
                changeListener.onItemSelected(item, position, falseValue);
            }
        }
    }

    // This class accepts an item index and stores it for later reference
    private class QtyTextWatcher implements TextWatcher {

        private int position;
        BellItem item;
        TextView totalView;
        EditText qtyEdit;
        TextView messageView;
        TextView priceView;

        // Store the item position
        public void bind(int position, BellItem item, TextView totalView, EditText qtyEdit, TextView messageView, TextView priceView) {
            this.position = position;
            this.item = item;
            this.totalView = totalView;
            this.qtyEdit = qtyEdit;
            this.messageView = messageView;
            this.priceView = priceView;

            // A freshly added item (NEW, no id, qty "1") is checked at bind, so its active flag
            // reflects stock before any edit.
            if (item.sourceTag.equals("NEW") && item.id == null
                    && item.qty.equals("1")
            ) {
                item.active = checkQtyLimit(item, qtyEdit, messageView);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            // Claims the change for the bill only when no source is set yet and the item was not
            // loaded as "EXE".
            if (item.qtyChangeSource == BellItem.QtyChangeSource.None && !item.sourceTag.equals("EXE")) {
                Log.e("MY_QTY beforeText", item.qty);
                item.qtyChangeSource = BellItem.QtyChangeSource.Bill;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String st = s.toString();
            if (st.isEmpty())
                st = "0";
            // Values are compared after parsing, so changing the text alone, such as "5" to "5.0",
            // does not turn an EXE item into EDIT.
            if (PV.parseDoubleSafe(item.qty) != PV.parseDoubleSafe(st)) {
                item.sourceTag = item.sourceTag.equals("EXE") ? "EDIT" : item.sourceTag;
                Log.e("MY_QTY onText", PV.parseDoubleSafe(item.qty) + " TO " + PV.parseDoubleSafe(st));

            }
            // The typed text becomes the quantity as is, with empty text stored as "0".
            item.qty = st;

            if (!item.qty.isEmpty() && !item.price.isEmpty()) {
                if (item.qty.equals(".")) item.qty = "0.0";
                if (item.price.equals(".")) item.price = "0.0";
                double total = PV.parseDoubleSafe(PV.normalizeNumberString(item.price)) * PV.parseDoubleSafe(PV.normalizeNumberString(item.qty));

                totalView.setText(PV.formatAmount(total));
                item.total = (float) total;
            }

            position = (items.size() == 1) ? 0 : position;
            if (position < items.size()) {
                items.set(position, item); //save
                // Active is recomputed after the item is saved, on every quantity change.
                item.active = checkQtyLimit(item, qtyEdit, messageView);
                changeListener.onItemSelected(item, position, falseValue);
            }
        }
    }


    // This class accepts an item index and stores it for later reference
    private class MyCustomClickedItem implements View.OnClickListener {

        private int position;
        EditText qtyEdit, priceEdit;
        TextView totalView;

        /**
         * The dialogs report through this callback. It notifies the listener with forceSave true
         * first, then replaces the item at the given index in items.
         */
        private OnBellItemSelected createListener() {
            return new OnBellItemSelected() {
                @Override
                public void onItemSelected(BellItem obj, Integer i, Boolean forceSave) {
                    changeListener.onItemSelected(obj, i, true);
                    items.set(i, obj);
                }
            };
        }

        // Store the item position
        public void bind(EditText editText, EditText priceEditText, TextView totalView) {
            this.qtyEdit = editText;
            this.totalView = totalView;
            this.priceEdit = priceEditText;
        }

        public void setPosition(int position) {
            this.position = (items.size() == 1) ? 0 : position;
        }

        @Override
        public void onClick(View v) {

            // Recomputed at click time because the list may have changed size since the row was
            // bound.
            position = (items.size() == 1) ? 0 : position;

            if (v.getId() == R.id.tvItemName || v.getId() == R.id.imageView) {
                // The item dialog does not open for hidden or read-only bills. From that dialog
                // only a "delete_item" signal is passed on to the adapter's dataChangeListener,
                // together with the clicked item.
                if (hideFields || readOnly) return;
                try {
                    BellItem Obj = (BellItem) items.get(position);
                    dailog_BillItem dBillItem = dailog_BillItem.newInstance(mode, position, Obj, bell, createListener(), new IFDataChange() {
                        @Override
                        public void GetValueObject(List<Object> Obj) {
                        }

                        @Override
                        public void GetValueObject(Object Name, String num) {
                            if (num.equals("delete_item")) {
                                dataChangeListener.GetValueObject(Obj, num);
                            }
                        }
                    });

                    dBillItem.show(((AppCompatActivity) activity).getSupportFragmentManager(), "a");

                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }


            else if (v.getId() == R.id.btnIncrease) {
                BellItem itemN = (BellItem) (items.get(position));
                itemN.qtyChangeSource = BellItem.QtyChangeSource.Bill;
                // Example: qty "3" becomes 4. The setText below fires QtyTextWatcher, which stores
                // the new qty, total and save. When itemN is the item that watcher is bound to,
                // the total computed after it already uses the new qty.
                double curr = 1 + Double.parseDouble(PV.normalizeNumberString(itemN.qty));

                qtyEdit.setText(PV.formatMoney(curr));

                if (!itemN.qty.isEmpty() && !itemN.price.isEmpty()) {
                    double x = Double.parseDouble(PV.normalizeNumberString(itemN.price)) * Double.parseDouble(PV.normalizeNumberString(itemN.qty));
                    totalView.setText(PV.formatAmount(x));
                }
            } else if (v.getId() == R.id.btnDecrease) {
                BellItem itemN = (BellItem) items.get(position);
                // Nothing happens at zero or below. A quantity of 1 or less clears the field,
                // which the watcher stores as "0", and shows a total of 0. Example: 0.5 is
                // cleared, while 1.5 becomes 0.5.
                if (PV.parseDoubleSafe(itemN.qty) > 0) {
                    if (PV.parseDoubleSafe(itemN.qty) <= 1) {
                        qtyEdit.setText("");
                        totalView.setText("0");
                    } else {
                        double curr = Double.parseDouble(PV.normalizeNumberString(itemN.qty)) - 1;
                        qtyEdit.setText(PV.formatMoney(curr));
                        if (!((BellItem) items.get(position)).qty.isEmpty() && !((BellItem) items.get(position)).price.isEmpty()) {
                            double x = Double.parseDouble(PV.normalizeNumberString(((BellItem) (items.get(position))).price)) * Double.parseDouble(PV.normalizeNumberString(itemN.qty));
                            totalView.setText(PV.formatAmount(x));
                        }
                    }
                    itemN.qtyChangeSource = BellItem.QtyChangeSource.Bill;
                }
            } else if (v.getId() == R.id.tvServiceUnitCount) {
                BellItem itemN = (BellItem) items.get(position);
                // Records the row in PV.lastSelection before the unit dialog opens.
                PV.lastSelection = position;
                BellUnitDialog nd = BellUnitDialog.newInstance(position, itemN, bell , createListener());
                nd.show(((AppCompatActivity) activity).getSupportFragmentManager(), "a");
            } else if (v.getId() == R.id.etPrice) {
                if (qtyEdit.getText().toString().equals("0"))
                    qtyEdit.setText("");

            } else if (v.getId() == R.id.tvUnitName) {
                BellItem itemN = (BellItem) items.get(position);

                // When the total dialog returns an item, it is marked as changed by the dialog,
                // keeps a NEW tag and otherwise becomes EDIT. Setting the quantity and price text
                // runs both watchers, which save it again, before the listener is told at this
                // handler's position.
                DialogBillItemTotal dialog = DialogBillItemTotal.Factory.create(position, itemN, new ItemCallback() {
                    @Override
                    public void onItemSelected(int position1, BellItem item1) {

                        item1.qtyChangeSource = BellItem.QtyChangeSource.Dialog;
                        item1.sourceTag = item1.sourceTag.equals("NEW")
                                ? "NEW"
                                : "EDIT";

                        totalView.setText(PV.formatMoney(item1.total));
                        qtyEdit.setText(PV.formatMoneyString(item1.qty));

                        priceEdit.setText(PV.formatMoneyString(item1.price));
                        changeListener.onItemSelected(item1, MyCustomClickedItem.this.position, false);

                    }
                });
                dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "a");


            }


        }
    }

    public void removeItem(int position) {
        // While items is still the same object as allItems, this also removes the row from the
        // full list.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void insertItem(BellItem item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Arabic-Indic digits are turned into Latin ones first. An empty query restores
                // the full list; otherwise rows whose matName contains the query, ignoring case,
                // are kept, so "tea" matches "Green Tea".
                String query = PV.arabicDigitsToLatin(charSequence.toString());
                List result;
                if (query.isEmpty()) {
                    result = allItems;
                } else {
                    List<BellItem> filtered = new ArrayList<>();
                    for (BellItem row : (List<BellItem>) allItems) {
                        if (row.matName.toLowerCase().contains(query.toLowerCase())) {
                            filtered.add(row);
                        }
                    }
                    result = filtered;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // For an empty query items becomes allItems itself again. Otherwise it is a new
                // list holding the same BellItem objects, so field edits still reach the full list
                // but set, add and remove do not.
                items = (ArrayList<BellItem>) filterResults.values; // تحويل النتائج
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

}
