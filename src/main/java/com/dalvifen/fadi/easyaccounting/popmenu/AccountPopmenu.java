/*
 * Builds and shows an anchored pop-up menu of seven actions for one account, and runs whichever
 * action is chosen. Each PopmenuItem carries an IDENT value, and the click listener switches on
 * that value rather than on position, runs the action, then dismisses the menu. Actions that
 * change data (pay, reset debit, max debt date) report back through
 * AccountMenuListener.onMenuAction with the account, the outer id, a payload and the matching
 * IDENT. The other actions open screens or dialogs, and the detail and statement screens get their
 * data through TempStore.
 */
package com.dalvifen.fadi.easyaccounting.popmenu;

import com.skydoves.powermenu.OnMenuItemClickListener;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.AccountMenuListener;
import com.dalvifen.fadi.easyaccounting.AmountEntryFragment;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ShareReceiptDialog;
import com.dalvifen.fadi.easyaccounting.notes.NoteListLauncher;
import com.dalvifen.fadi.easyaccounting.notes.RelatedTable;
import com.dalvifen.fadi.easyaccounting.statments.resetdebit.DialogResetDebit;
import com.dalvifen.fadi.easyaccounting.statments.resetdebit.ResetDebitListener;
import com.dalvifen.fadi.easyaccounting.statments.resetdebit.ResetDebitType;
import com.dalvifen.fadi.easyaccounting.statments.statment2;

import java.util.Calendar;
import java.util.List;

import model.Account;

import es.dmoral.toasty.Toasty;
public class AccountPopmenu {

    private final Context context;
    private final View anchorView;
    private final Account account;
    private final CustomPowerMenu powerMenu;
    private final AccountMenuListener actionListener;
    /**
     * Nullable id used as the second listener argument; every call site substitutes 0 when it is
     * null.
     */
    private final Integer accountId;

    /**
     * Pay, reset and share cast context to AppCompatActivity to reach the fragment manager, so for
     * those actions context must be one or the cast throws ClassCastException.
     */
    public AccountPopmenu(Context context, View anchorView, Account account, Integer accountId, AccountMenuListener actionListener) {
        this.context = context;
        this.account = account;
        this.actionListener = actionListener;
        this.accountId = accountId;
        this.anchorView = anchorView;
        // itemClickListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here. Rows appear in this order, which differs
        // from the IDENT declaration order; dispatch uses the identifier, so reordering either one
        // does not change which action runs.
        powerMenu = new CustomPowerMenu.Builder(context, new AccountMenuItemAdapter())
                .addItem(new PopmenuItem(ContextCompat.getDrawable(context, R.drawable.dollar_icon), context.getString(R.string.pay), AccountPopmenu.IDENT.PAY))
                .addItem(new PopmenuItem(ContextCompat.getDrawable(context, R.drawable.reset_icon), context.getString(R.string.reset_debit), AccountPopmenu.IDENT.RESET))
                .addItem(new PopmenuItem(ContextCompat.getDrawable(context, R.drawable.credit_card_on_icon), context.getString(R.string.statement), AccountPopmenu.IDENT.STATEMENT))
                .addItem(new PopmenuItem(ContextCompat.getDrawable(context, R.drawable.card_icon), context.getString(R.string.show_account), AccountPopmenu.IDENT.SHOW_ACCOUNT))
                .addItem(new PopmenuItem(ContextCompat.getDrawable(context, R.drawable.share_icon), context.getString(R.string.action_share), AccountPopmenu.IDENT.SHARE))
                .addItem(new PopmenuItem(ContextCompat.getDrawable(context, R.drawable.calendar_icon), context.getString(R.string.max_debt_date), AccountPopmenu.IDENT.MAX_DEBT_DATE))
                .addItem(new PopmenuItem(ContextCompat.getDrawable(context, R.drawable.ic_note_24dp), context.getString(R.string.notes), AccountPopmenu.IDENT.ACCOUNT_NOTES))
                .setOnMenuItemClickListener(itemClickListener)
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setMenuRadius(10.0f)
                .setMenuShadow(10.0f)
                .setWidth(600)
                .build();
    }


    /**
     * The menu is built once in the constructor, so repeated calls show the same instance as a
     * drop-down under anchorView.
     */
    public void show2() {
        powerMenu.showAsDropDown(anchorView);
    }


    /**
     * Called by the date picker. Its month is zero-based, so 1 is added before padding to form a
     * year-month-day string. The listener, with the account id as payload, and the success toast
     * run only when update returns "done"; any other result shows nothing.
     */
    private void onDateSet(DatePicker view, int year, int month, int day) {

        account.maxDebtDate = year + "-" + PV.pad2Digits(month + 1) + "-" + PV.pad2Digits(day);
        String result = account.update(account.name);
        if (result.equals("done")) {
            // Call the listener to handle the updated action
            actionListener.onMenuAction(account, accountId != null ? accountId : 0, account.accountId, AccountPopmenu.IDENT.MAX_DEBT_DATE);
            Toasty.success(context, context.getString(R.string.done), Toast.LENGTH_SHORT).show();
        }
    }

    private void showDatePicker() {
        try {
            // The picker opens at the current date; any exception while building or showing it is
            // only logged.
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dateDlg = new DatePickerDialog(context, (view, year1, month1, day1) -> onDateSet(view, year1, month1, day1), year, month, day);
            dateDlg.show();
        } catch (Exception e) {
            PV.logError(e.toString());
        }
    }

    /**
     * Held in a field so the constructor can pass it to the builder; the item is cast to
     * PopmenuItem because that is the only type added.
     */
    private final OnMenuItemClickListener<Object> itemClickListener = new OnMenuItemClickListener<Object>() {

        @Override
        public void onItemClick(int position, Object item) {
            handleMenuItem(position, (PopmenuItem) item);
        }


        // position is unused. Every IDENT constant has a case, and the menu is dismissed after
        // whichever action has been started.
        public void handleMenuItem(int position, PopmenuItem item) {
            switch (item.getIdentifier()) {
                case STATEMENT:
                    openAccountStatement();
                    break;
                case SHOW_ACCOUNT:
                    openAccountDetail();
                    break;
                case SHARE:
                    showAccountDialog();
                    break;
                case RESET:
                    resetAccountDebit();
                    break;
                case MAX_DEBT_DATE:
                    showDatePicker();
                    break;
                case ACCOUNT_NOTES:
                    openAccountNotes();
                    break;
                case PAY:
                    payAccount();
                    break;
            }
            powerMenu.dismiss();
        }


        private void payAccount() {
            // Pay and reset are gated by PV.canUseWithinLimit; when it fails, a purchase prompt is
            // shown and nothing else happens.
            if (!PV.canUseWithinLimit()) {
                PV.showBuyPromptContext(context);
                return;
            }
            AmountEntryFragment df = AmountEntryFragment.newInstance(account.accountId, accountId != null ? accountId : 0, new IFDataChange() {
                @Override
                public void GetValueObject(List<Object> s) {

                }

                @Override
                public void GetValueObject(Object o, String s) {
                    // Only a non-null result is forwarded, and it becomes the payload of
                    // onMenuAction.
                    if (o != null) {
                        actionListener.onMenuAction(account, accountId != null ? accountId : 0, o, AccountPopmenu.IDENT.PAY);
                    }

                }
            });
            df.show(((AppCompatActivity) context).getSupportFragmentManager(), "a");
        }

        private void resetAccountDebit() {
            if (!PV.canUseWithinLimit()) {
                PV.showBuyPromptContext(context);
                return;
            }
            com.dalvifen.fadi.easyaccounting.statments.resetdebit.DialogResetDebit df = com.dalvifen.fadi.easyaccounting.statments.resetdebit.DialogResetDebit.Companion.newInstance(new ResetDebitListener() {
                @Override
                public void onResetDebit(ResetDebitType type) {
                    // The listener is notified only when resetDebit returns a count above zero,
                    // with the account id as payload.
                    if (account.resetDebit(account.accountId, type) > 0) {
                        actionListener.onMenuAction(account, accountId != null ? accountId : 0, account.accountId, AccountPopmenu.IDENT.RESET);
                    }
                }
            });
            df.show(((AppCompatActivity) context).getSupportFragmentManager(), "a");
        }


        private void showAccountDialog() {
            // A null account gives a warning toast, shown only if context exists, and no dialog.
            if (account == null) {
                if (context != null) {
                    Toasty.warning(context, R.string.action_do_not_reserve_note, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            ShareReceiptDialog df = ShareReceiptDialog.newInstance(account);
            df.show(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(), "a");

        }

        private void openAccountNotes() {
            // Notes are scoped to RelatedTable.ACCOUNT and this account's id, and the account name
            // is passed in two positions.
            new NoteListLauncher(context, RelatedTable.ACCOUNT, account.name, account.accountId, account.name).launch();
        }

        private void openAccountDetail() {
            // Account goes to the next screen through TempStore under "callObj", not the Intent,
            // so it is put before starting.
            TempStore.put(account, "callObj");
            context.startActivity(new Intent(context, AccountDetailActivity.class));
        }

        // Statement parameters go into TempStore under fixed keys before statment2 starts: the
        // account, the default currency code, multi-currency mode, a date range ending today, cash
        // hidden, and an extra where clause.
        private void openAccountStatement() {
            TempStore.put(account, "tbl_account");
            TempStore.put(PV.defaultCode, "tbl_cur");
            TempStore.put("multi", "curType");
            TempStore.put("2000-01-01", "date_from");
            TempStore.put(PV.todayDate(), "date_to");
            TempStore.put(false, "show_cash");
            String today = PV.todayDate();
            // The SQL fragment starts with a space and AND so it can follow an existing condition,
            // and the two dates are inserted as quoted strings, from SD.defaultStartDate to today.
            TempStore.put(String.format(" AND (Date between '%s' AND '%s')", SD.defaultStartDate, today), "where");
            Intent intent = new Intent(context, statment2.class);
            context.startActivity(intent);
        }

    };

    /**
     * Menu action identifiers. PopmenuItem carries one and handleMenuItem switches on it, and
     * MAX_DEBT_DATE, PAY and RESET are also sent to AccountMenuListener to say which change
     * happened.
     */
    public enum IDENT {
        STATEMENT,
        SHOW_ACCOUNT,
        SHARE,
        RESET,
        PAY,
        MAX_DEBT_DATE,
        ACCOUNT_NOTES,
    }
}
