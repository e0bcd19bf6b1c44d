/*
 * Shows customer balances (LedgerRow) in a RecyclerView. Each row shows the name, the absolute
 * balance colored by its sign, the due date or days overdue, the last payment and a debt-limit
 * badge. Each holder owns one MyCustomClickedItem that bindItem points at the current row. Through
 * it, the statement view opens an AmountEntryFragment whose amount is added to the row, the edit
 * menu opens an AccountPopmenu whose result updates the row, and the row itself opens Bounds with
 * the row wrapped in a ServiceBinder. Every change is written back into the list and followed by
 * notifyItemChanged, so the row rebinds from the updated data.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenuItem;
import com.dalvifen.fadi.easyaccounting.AmountEntryFragment;
import com.dalvifen.fadi.easyaccounting.Bounds;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.popmenu.AccountPopmenu;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.ServiceBinder;

import model.Account;
import model.LedgerRow;

import java.util.List;

import es.dmoral.toasty.Toasty;
public class CustomerBalanceA_V2  extends RecyclerView.Adapter<CustomerBalanceA_V2.BalanceViewHolder> {

    Context context;
    /**
     * Each instance of this adapter keeps its own list.
     */
    private List items;
    /**
     * Rebuilt in each holder's constructor, so this field holds the menu of the most recently
     * created holder.
     */
    PowerMenu powerMenu;
    boolean isCompact;
    /**
     * Receives the chosen popup entry.
     */
    private final OnMenuItemClickListener<PowerMenuItem> menuListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int key, PowerMenuItem value) {
            showResult(key, value);
        }
        // Shows the chosen entry's title in a short toast and closes the menu held in powerMenu.
        public void showResult(int index, PowerMenuItem item) {
            Toast.makeText(context, item.getTitle(), Toast.LENGTH_SHORT).show();
            powerMenu.dismiss() ;
        }
    };
    /**
     * True only for a non-null position inside the list whose element is not null.
     */
    private boolean isValidIndex(Integer Position) {
        return items != null && Position!= null  && Position < items.size() && items.get(Position) != null ;
    }

    /**
     * Hides the soft keyboard for the host window while the list is shown.
     */
    public CustomerBalanceA_V2(List<LedgerRow> in_items, Activity activity, Context cc, Boolean is_compact) {
        this.items = in_items;
        this.context = cc;
        this.isCompact = is_compact;
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void bindItem(CustomerBalanceA_V2.BalanceViewHolder holder, final int position) {
        // Any exception while binding, such as a non-numeric amount, is logged and leaves the row
        // partly filled rather than crashing.
        try {
            if (!isValidIndex(position)) {
                String message = context.getResources().getString(R.string.no_items);
                Toasty.normal(context,
                        message,
                        Toast.LENGTH_SHORT
                ).show();
                return;
            }

            final LedgerRow u = (LedgerRow) items.get(position);

            // Points the holder's single click handler at this row, so clicks act on the current
            // data after the holder is recycled.
            holder.clickHandler.bind(holder.getAdapterPosition(), holder, u);
            holder.nameText.setText(u.accountName);
            // The amount is normalized and parsed. Its sign picks the background and only the
            // magnitude is shown, so -500 shows 500 on the debcolddark background.
            double value = Double.parseDouble(PV.normalizeNumberString(u.amount));
            holder.balanceText.setText(PV.formatAmount(Math.abs(value)));
            // Negative balances use debcolddark, positive ones greencolddark, and zero uses
            // green_dark.
            if (value < 0) {
                holder.debtLayout.setBackgroundResource(R.color.debcolddark);
            } else if (value > 0) {
                holder.debtLayout.setBackgroundResource(R.color.greencolddark);
            } else {
                holder.debtLayout.setBackgroundResource(R.color.green_dark);
            }
            // A due date shows only when it is set, non-empty and not the text "null"; otherwise
            // the label is made invisible but keeps its space.
            if (u.maxDebtDate != null && !u.maxDebtDate.isEmpty() && !u.maxDebtDate.equals("null")) {
                holder.dueText.setVisibility(View.VISIBLE);
                holder.dueText.setText(String.format("موعد التسديد: %s", u.maxDebtDate));
                // When PV.daysBetween from the due date to today is positive, the label switches
                // to the calendar_na color and shows that day count.
                if (PV.daysBetween(u.maxDebtDate, PV.todayDate()) > 0) {
                    holder.dueText.setTextColor(context.getResources().getColor(R.color.calendar_na));
                    holder.dueText.setText(String.format("التسديد متأخر %s يوم", PV.daysBetween(u.maxDebtDate, PV.todayDate())));
                } else  {
                    // Set back to black because a recycled view may still carry the overdue color.
                    holder.dueText.setTextColor(context.getResources().getColor(R.color.black));

                }
            } else {
                holder.dueText.setVisibility(View.INVISIBLE);
            }
            holder.lastPayText.setText(String.format("اخر دفعة في: %s", u.lastCash));

            // A limit of 0 never shows the badge. Otherwise the badge shows once the absolute
            // balance reaches the limit, so balance -500 with limit 500 shows it. A non-numeric
            // limit hides the badge, the same as a limit that is not reached.
            if (PV.isDouble(u.maxDebtValue)) {
                double maxDebtVal = Double.parseDouble(PV.normalizeNumberString(u.maxDebtValue));
                if (Math.abs(value) >= maxDebtVal && maxDebtVal != 0) {
                    holder.overdueBadge.setVisibility(View.VISIBLE);
                    // The color of the days text follows the badge: calendar_na while the badge
                    // shows, and the transparent variant while it is hidden.
                    holder.colorText.setTextColor(context.getResources().getColor(R.color.calendar_na));

                } else {
                    holder.overdueBadge.setVisibility(View.GONE);
                    holder.colorText.setTextColor(context.getResources().getColor(R.color.transparent_calendar_na));

                }
            } else {
                holder.overdueBadge.setVisibility(View.GONE);
                holder.colorText.setTextColor(context.getResources().getColor(R.color.transparent_calendar_na));
            }
        }catch (Exception ex){
            Log.e("Error" , String.valueOf(ex.getMessage()), ex);
        }
    }

    /**
     * The most recently inflated row view; the click handler uses it only for its context.
     */
    View lastView;

    @NonNull
    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mainGroup = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layer_customerbalance_item, parent, false);
        lastView = mainGroup;
        // Each holder gets its own click handler, which bindItem then binds to a row.
        return new BalanceViewHolder(mainGroup, new MyCustomClickedItem());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CustomerBalanceA_V2.BalanceViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Click handler for all the clickable views of one row. bind must run before any click so that
     * the position, holder and account are set.
     */
    private class MyCustomClickedItem implements View.OnClickListener {
        private int position;
        BalanceViewHolder holder;
        LedgerRow account;

        public void bind(int position, BalanceViewHolder holder, LedgerRow account) {
            this.position = position;
            this.holder = holder;
            this.account = account;
        }

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.btn_options) {

            }
            else if (view.getId() == R.id.show_statement) {
                // The statement action is gated by PV.canUseWithinLimit; when that fails, the buy
                // prompt shows and nothing else happens.
                if (!PV.canUseWithinLimit()) {
                    PV.showBuyPromptContext(context);
                    return;
                }
                String ac = account.account;
                // The account field holds the account id as text; a null id skips the dialog, and
                // a non-numeric one makes parseInt throw.
                if (ac != null) {
                    AmountEntryFragment  f2 =AmountEntryFragment.newInstance(Integer.parseInt(ac), position, new IFDataChange() {
                        @Override
                        public void GetValueObject(List<Object> outobj) {
                        }

                        @Override
                        public void GetValueObject(  Object outobj, String date) {
                            // Only when both values parse as numbers is the entered amount added
                            // to the balance and the returned date stored as the due date. For
                            // example, a balance of -500 and an entry of 200 give -300.0; the row
                            // is then written back and rebound.
                            if (outobj != null) {
                                LedgerRow u = (LedgerRow) items.get(position);

                                if (PV.isDouble(outobj.toString()) && PV.isDouble(u.amount)) {
                                    u.amount = String.valueOf(Double.parseDouble(PV.normalizeNumberString(u.amount)) + Double.parseDouble(PV.normalizeNumberString(outobj.toString())));
                                    u.maxDebtDate =date;
                                    items.set(position, u);
                                    notifyItemChanged(position);
                                }
                            }
                        }
                    });
                    // The context must be an AppCompatActivity for the fragment manager cast to
                    // work.
                    f2.show(((AppCompatActivity) context).getSupportFragmentManager(), "a");

                }
            } else if ( view.getId() == R.id.edit_menu){
                // The full Account is loaded by id before the permission check, and the popup
                // opens only when the role is allowed AddEditAccount.
                Account accountClass = new Account(context).loadById(Integer.parseInt(account.account));
                if (RolePermissions.isAllowed(RoleNames.AddEditAccount)){
                    AccountPopmenu pp = new AccountPopmenu( context, holder.editMenuText, accountClass, position,
                        (account1,Position,out,ident) -> applyMenuResult(account1,Position,out,ident)
                        );
                    pp.show2();
                }
            } else if ( view.getId() == R.id.edit_account){

            }
            else  if (view.getId() == R.id.id_global) {
                // The row travels to Bounds inside a Bundle binder, and the bound type is put into
                // TempStore before the activity starts.
                Intent intent = new Intent(lastView.getContext(), Bounds.class);
                LedgerRow u = (LedgerRow) items.get(position);

                Bundle b = new Bundle();
                b.putBinder("object_value", new ServiceBinder(u));
                TempStore.put(PV.BoundType.Bounds, "BoundType");
                lastView.getContext().startActivity(intent.putExtras(b));

            }

        }
        /**
         * The row is taken from the handler's own position field. Each IDENT value changes the row
         * in its own way, and the row is then written back and rebound.
         */
        private void applyMenuResult(Account account1,Integer Position, Object result, AccountPopmenu.IDENT IDENT) {

               LedgerRow u = (LedgerRow) items.get(position);
            if (IDENT== AccountPopmenu.IDENT.PAY){

                // PAY adds the result to the balance only when both parse as numbers: -500 plus
                // 200 gives -300.0.
                if (PV.isDouble(result.toString()) && PV.isDouble(u.amount)) {
                    u.amount = String.valueOf(Double.parseDouble(PV.normalizeNumberString(u.amount)) +
                            Double.parseDouble(PV.normalizeNumberString(result.toString())));
                }

            }

            if (IDENT== AccountPopmenu.IDENT.RESET){
                // RESET sets the balance to "0", which binds as the zero color with no badge.
                u.amount ="0";
            }

            // These two results copy the name, debt limit and due date from the reloaded account
            // into the row.
            if (IDENT== AccountPopmenu.IDENT.SHOW_ACCOUNT || IDENT== AccountPopmenu.IDENT.MAX_DEBT_DATE ){
                u.accountName =account1.name;
                u.maxDebtValue =account1.maxDebtValue ;
                u.maxDebtDate =account1.maxDebtDate ;
            }
            // Writes back and rebinds in every case, even when no branch above changed the row.
            items.set(position, u);
                notifyItemChanged(position);

        }
    }

    /**
     * Holds one balance row. It looks up its views, routes clicks from the row, statement, edit
     * menu and edit views to its handler, and builds the popup menu.
     */
    public class BalanceViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView balanceText;
        TextView lastPayLabel;
        TextView dueText;
        TextView lastPayText;
        TextView colorText;

        LinearLayout payLayout;
        LinearLayout debtLayout;
        private TextView editText;
        TextView statementText;
        MyCustomClickedItem clickHandler;
        private LinearLayout accountLayout;
        private LinearLayout dueLayout;

        private TextView editMenuText;
        private View overdueBadge;

        public BalanceViewHolder(View itemView, MyCustomClickedItem click) {
            super(itemView);
            findViews(itemView);
            clickHandler = click;
            accountLayout.setOnClickListener(click);

            statementText.setOnClickListener(click);
            editMenuText.setOnClickListener(click);
            editText.setOnClickListener(click);

            // The menu is built for each holder but stored in the adapter's single powerMenu
            // field, where menuListener reads it.
            powerMenu = new PowerMenu.Builder(context)
                    .addItem(new PowerMenuItem("كشف حساب"))
                    .addItem(new PowerMenuItem("تعديل الحساب"))
                    .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                    .setMenuRadius(10f)
                    .setMenuShadow(10f)
                    .setTextColor(ContextCompat.getColor(context, R.color.purple_700))
                    .setTextGravity(Gravity.CENTER)

                    .setSelectedTextColor(Color.WHITE)
                    .setMenuColor(Color.WHITE)
                    .setSelectedMenuColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setOnMenuItemClickListener(menuListener)
                    .build();

        }

        private void findViews(View itemView) {
            accountLayout = itemView.findViewById(R.id.id_global);
            debtLayout = itemView.findViewById(R.id.main_income_group);
            payLayout = itemView.findViewById(R.id.main_pay_group);
            nameText = itemView.findViewById(R.id.account_name);
            balanceText = itemView.findViewById(R.id.balance);
            dueLayout = itemView.findViewById(R.id.last_due);
            dueText = itemView.findViewById(R.id.last_due_txt);
            lastPayLabel = itemView.findViewById(R.id.acc_last_pay_lable);
            colorText = itemView.findViewById(R.id.days);
            lastPayText = itemView.findViewById(R.id.last_pay_amount);
            editText = itemView.findViewById(R.id.edit_account);
            statementText = itemView.findViewById(R.id.show_statement);
            editMenuText = itemView.findViewById(R.id.edit_menu);
            overdueBadge = itemView.findViewById(R.id.overdueBadge);
        }
    }


}
