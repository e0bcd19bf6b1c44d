/*
 * Shows the accounts menu and turns each tap into an activity launch or a dialog. onViewCreated
 * binds every card and label to this one listener, then hides the entries the current role may not
 * use, through RolePermissions. onClick compares the tapped id with resource ids shifted by
 * toViewId and dispatches to the matching branch. Nine entries first pass ensureActivated: five of
 * them through openBoundsWithPrompt, which also runs the ask-to-buy counter, and four directly.
 * Bounds gets its input through two channels that must both be set before the launch: a LedgerRow
 * binder extra under "object_value" and the bound type in TempStore under "BoundType". The
 * callback given at construction is relayed when the cash-fix or dual-kaid dialog completes.
 */
package com.dalvifen.fadi.easyaccounting.mainfragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.Bounds;
import com.dalvifen.fadi.easyaccounting.CustomerBalance;
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ReportItem;
import com.dalvifen.fadi.easyaccounting.TransactionDialog;
import com.dalvifen.fadi.easyaccounting.accounts.account_list.ui.AccountListActivity;
import com.dalvifen.fadi.easyaccounting.cashs.DialogCashFix;
import com.dalvifen.fadi.easyaccounting.cur_oper;
import com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback;
import com.dalvifen.fadi.easyaccounting.kaid.DialogDualKaid;
import com.dalvifen.fadi.easyaccounting.kaid.KaidSearchByNum;
import com.dalvifen.fadi.easyaccounting.payment.ASKRESULT;
import com.dalvifen.fadi.easyaccounting.payment.DialogAskToBuy;
import com.dalvifen.fadi.easyaccounting.payment.SubscribePayment;
import com.dalvifen.fadi.easyaccounting.paymentall.PaymentAllActivity;
import com.dalvifen.fadi.easyaccounting.statments.statment_search;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.ServiceBinder;

import java.util.List;

import model.Account;
import model.AccountBalance;
import model.LedgerRow;
import es.dmoral.toasty.Toasty;
public class AccountsFragment extends Fragment implements View.OnClickListener{

     /**
      * Stays null when the no-argument constructor is used, which is also the constructor the
      * fragment framework calls when it recreates the fragment. Every use below checks for null
      * first, so completion then goes unreported.
      */
     private RefreshCallback refreshCallback;
     public AccountsFragment(RefreshCallback refreshCallback) {
         this.refreshCallback = refreshCallback;
     }
     public AccountsFragment() {}

      /**
       * Each menu entry has a container and a label. All of them are assigned in bindViews and
       * stay null until onViewCreated has run, so nothing may touch them before that.
       */
      private CardView kaidInCard;
      private TextView kaidInText;
     private CardView kaidOutCard;
     private TextView kaidOutText;
      private CardView kaidCard;
      private TextView kaidText;
      private LinearLayout deptsLayout;
      private TextView deptsText;
      private LinearLayout accountReportLayout;
      private TextView accountReportText;
      private LinearLayout revenueLayout;
      private TextView revenueText;
      private LinearLayout expenseLayout;
      private TextView expenseText;
      private LinearLayout oldDeptsLayout;
      private TextView oldDeptsText;
      private LinearLayout accountListLayout;
      private TextView accountListText;
      private LinearLayout kaidCreateLayout;
      private TextView kaidCreateText;
      private LinearLayout cashFixLayout;
      private TextView cashFixText;
      private LinearLayout kaidSearchLayout;
      private TextView kaidSearchText;
      private LinearLayout openCashLayout;
      private TextView openCashText;
      private LinearLayout currencyPriceLayout;
      private TextView currencyPriceText;
      private LinearLayout cashLayout;
      private TextView cashText;


    private void showKaidSearch()
    {
        // The search-by-number dialog opens with no activation check, unlike kaid creation. It is
        // shown on the activity's fragment manager with no tag.
        KaidSearchByNum kaidSearchByNum = KaidSearchByNum.Companion.create();
        kaidSearchByNum.show(requireActivity().getSupportFragmentManager(), null);

    }

    /**
     * Returns true when the user is blocked: if PV.canUseWithinLimit() fails, the buy-prompt
     * activity is started and the caller must return at once. False means the action may go on.
     */
    private boolean ensureActivated(){
        if (!PV.canUseWithinLimit()) {
            PV.showBuyPromptActivity(requireActivity());
            return true;
        }
        return false;
    }
    /**
     * Package_Object is only forwarded to the LedgerRow constructor in openBounds. The ask-to-buy
     * dialog can only appear after ensureActivated has let the call through.
     */
    private void openBoundsWithPrompt(Context Package_Object, PV.BoundType boundtype) {
        if (ensureActivated()) return;

        if (PV.isPromptShown) {
            PM.names key = PM.names.showIsUtClose;
            // The count is read with a default of 0, so the very first call sees 0 and 0 % 7 == 0
            // shows the dialog. The stored values then run from 1 to 6, each opening Bounds
            // directly, and a stored 7 brings the dialog back.
            int c2 = PM.getIntWithDefault(key,0, requireContext());

                // ask to buy on every seventh use
                if (c2 % 7 == 0) {


                    // The answer arrives later through onPaymentAnswered, which decides whether
                    // Bounds still opens; nothing here waits for it.
                    DialogAskToBuy askToBuy = DialogAskToBuy.Companion.newInstance(requireContext().getString(R.string.isbuyask), result -> onPaymentAnswered(Package_Object, boundtype, result));
                    askToBuy.show(requireActivity().getSupportFragmentManager(), null);

                } else {
                    openBounds(Package_Object, boundtype);
                }
            // The prefix increment stores c2 + 1 on both paths. It does so as soon as the dialog
            // is shown, not after the user answers.
            PM.putInt(key, ++c2, requireContext());


        } else {
            // When PV.isPromptShown is false, the counter is neither read nor advanced.
            openBounds(Package_Object, boundtype);
        }
    }

    private void onPaymentAnswered(Context Package_Object,PV.BoundType boundtype, ASKRESULT askresult) {

        // YES sends the user to SubscribePayment without opening Bounds. Any other answer opens
        // Bounds as if no dialog had been shown.
        if (askresult == ASKRESULT.YES) {
            requireContext().startActivity(new Intent(requireContext(), SubscribePayment.class));
        }
        else
            openBounds(Package_Object,boundtype);

    }

    /**
     * The bound type is not put on the intent. It is handed over through TempStore under the key
     * "BoundType", and this happens before the activity starts.
     */
    private void openBounds(Context Package_Object, PV.BoundType boundtype)
    {
        Intent anotherActivity = new Intent(getActivity(), Bounds.class);

        // A fresh row gets account "0". The open-cash branch builds the same kind of row with
        // account "9" and more of its fields filled.
        LedgerRow obj1 = new LedgerRow(Package_Object);
        obj1.account = "0";

        Bundle extras = new Bundle();

        // The row travels as a binder extra under "object_value", the same key the open-cash
        // branch uses when it starts Bounds.
        extras.putBinder("object_value", new ServiceBinder(obj1));



        TempStore.put(boundtype,"BoundType");
        startActivity(anotherActivity.putExtras(extras));
    }


    /**
     * Every container and its label get this fragment as their listener, so a tap on either one
     * reaches the same onClick branch. The layout must contain each id: findViewById returns null
     * for a missing one, and the setOnClickListener call would then throw.
     */
    private void bindViews(View view) {
        kaidInCard = view.findViewById(R.id.kaid_in_card);
        kaidInText = view.findViewById(R.id.kaid_in_text);
        kaidOutCard = view.findViewById(R.id.kaid_out_card);
        kaidOutText = view.findViewById(R.id.kaid_out_text);
        kaidCard = view.findViewById(R.id.kaid_card);
        kaidText = view.findViewById(R.id.kaid_text);
        deptsLayout = view.findViewById(R.id.depts_layout);
        deptsText = view.findViewById(R.id.depts_text);
        accountReportLayout = view.findViewById(R.id.account_report_layout);
        accountReportText = view.findViewById(R.id.account_report_text);
        revenueLayout = view.findViewById(R.id.revenue_layout);
        revenueText = view.findViewById(R.id.revenue_text);
        expenseLayout = view.findViewById(R.id.expense_layout);
        expenseText = view.findViewById(R.id.expense_text);
        oldDeptsLayout = view.findViewById(R.id.old_depts_layout);
        oldDeptsText = view.findViewById(R.id.old_depts_text);
        accountListLayout = view.findViewById(R.id.account_list_layout);
        accountListText = view.findViewById(R.id.account_list_text);
        kaidCreateLayout = view.findViewById(R.id.kaid_create_layout);
        kaidCreateText = view.findViewById(R.id.kaid_create_text);
        cashFixLayout = view.findViewById(R.id.cash_fix_layout);
        cashFixText = view.findViewById(R.id.cash_fix_text);
        kaidSearchLayout = view.findViewById(R.id.kaid_search_layout);
        kaidSearchText = view.findViewById(R.id.kaid_search_text);
        openCashLayout = view.findViewById(R.id.open_cash_layout);
        openCashText = view.findViewById(R.id.open_cash_text);
        currencyPriceLayout = view.findViewById(R.id.currency_price_layout);
        currencyPriceText = view.findViewById(R.id.currency_price_text);
        cashLayout = view.findViewById(R.id.cash_layout);
        cashText = view.findViewById(R.id.cash_text);

        kaidInCard.setOnClickListener(this);
        kaidInText.setOnClickListener(this);
        kaidOutCard.setOnClickListener(this);
        kaidOutText.setOnClickListener(this);
        kaidCard.setOnClickListener(this);
        kaidText.setOnClickListener(this);
        deptsLayout.setOnClickListener(this);
        deptsText.setOnClickListener(this);
        accountReportLayout.setOnClickListener(this);
        accountReportText.setOnClickListener(this);
        revenueLayout.setOnClickListener(this);
        revenueText.setOnClickListener(this);
        expenseLayout.setOnClickListener(this);
        expenseText.setOnClickListener(this);
        oldDeptsLayout.setOnClickListener(this);
        oldDeptsText.setOnClickListener(this);
        accountListLayout.setOnClickListener(this);
        accountListText.setOnClickListener(this);
        kaidCreateLayout.setOnClickListener(this);
        kaidCreateText.setOnClickListener(this);
        cashFixLayout.setOnClickListener(this);
        cashFixText.setOnClickListener(this);
        kaidSearchLayout.setOnClickListener(this);
        kaidSearchText.setOnClickListener(this);
        openCashLayout.setOnClickListener(this);
        openCashText.setOnClickListener(this);
        currencyPriceLayout.setOnClickListener(this);
        currencyPriceText.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        cashText.setOnClickListener(this);
    }

    private void openCashFix()
    {
        ReportItem item = new ReportItem(requireContext());
        // The cash-fix dialog is shown for the cash balance in PV.defaultCode. When getCashBalance
        // returns null, or a balance field that is null, nothing is shown and no message is given.
        AccountBalance ab = item.getCashBalance("",PV.defaultCode,"");
        if (ab != null) {
            if (ab.balance != null) {
                // The inner callback forwards completion to refreshCallback only when one was
                // supplied at construction.
                DialogCashFix fix = DialogCashFix.Companion.create(ab.balance, new RefreshCallback() {
                    @Override
                    public void onComplete() {
                        if (refreshCallback != null) {
                            refreshCallback.onComplete();
                        }
                    }
                });
                fix.show(requireActivity().getSupportFragmentManager(), null);
            }
        }
    }
    /**
     * ✅ Apply role-based visibility to every card / header.
     */
    private void applyRoleVisibility() {

        // Cash section
        if (!RolePermissions.isAllowed( RoleNames.ShowCash))
        {
            // This method hides entries only by setting them GONE, except for the two cards below,
            // whose visibility comes straight from visibilityFor. The account list, kaid create
            // and kaid search entries are not changed here. It reads the fields that bindViews
            // sets, so it must run after bindViews.
            cashLayout.setVisibility(View.GONE);
        }
        kaidOutCard.setVisibility(   RolePermissions.visibilityFor(RoleNames.KaidOut) );
        kaidInCard.setVisibility(   RolePermissions.visibilityFor(RoleNames.KaidIn) );

        // The combined kaid card is hidden only when both KaidOut and KaidIn are denied; if either
        // is allowed, it stays as inflated.
        if(!RolePermissions.findRole(RoleNames.KaidOut).isAllowed() && !RolePermissions.findRole(RoleNames.KaidIn).isAllowed())
            kaidCard.setVisibility(View.GONE);

        if(!RolePermissions.isAllowed( RoleNames.DeptsList) )            deptsLayout.setVisibility(View.GONE);
        if(!RolePermissions.isAllowed( RoleNames.ShowCash) )             cashLayout.setVisibility(View.GONE);
        // A single Expenses permission governs both the revenue entry and the expense entry.
        if(!RolePermissions.isAllowed( RoleNames.Expenses)  ){
            revenueLayout.setVisibility(View.GONE);
            expenseLayout.setVisibility(View.GONE);
        }
        if(!RolePermissions.isAllowed( RoleNames.OpenCash) )             openCashLayout.setVisibility(View.GONE);
        if(!RolePermissions.isAllowed( RoleNames.CurrencyPrice) )        currencyPriceLayout.setVisibility(View.GONE);

        if(!RolePermissions.isAllowed( RoleNames.AccountReport))  accountReportLayout.setVisibility(View.GONE);
        if(!RolePermissions.isAllowed( RoleNames.OldDepts) )      oldDeptsLayout.setVisibility(View.GONE);
        // ShowCash also governs the cash-fix entry, so a role without that permission loses both
        // cash entries.
        if(!RolePermissions.isAllowed( RoleNames.ShowCash))       cashFixLayout.setVisibility(View.GONE);

  }

    //  region click overrides


        public Integer toViewId(Integer original) {
            // Each branch compares view.getId() with a resource id shifted by PV.bufferSize. With
            // an offset of 0 that is the plain resource id. With any other offset, a tap matches
            // only a view whose id equals that sum, and otherwise it falls through to the final
            // else. The int from getId() unboxes the returned Integer, so == compares values.
            return original + PV.bufferSize;
        }


    @Override
    public void onClick(View view) {

        // Branches are tested from top to bottom, and each container shares its branch with its
        // label. Revenue and expense pass getContext() where the kaid entries pass getActivity();
        // openBounds only hands that value to LedgerRow.
        if(view.getId() == toViewId(R.id.kaid_in_card) || view.getId() == toViewId(R.id.kaid_in_text))
        {
            openBoundsWithPrompt(getActivity(), PV.BoundType.PaidIn);
        }

        else if(view.getId() == toViewId(R.id.kaid_out_card) || view.getId() == toViewId(R.id.kaid_out_text))
        {
            openBoundsWithPrompt(getActivity(), PV.BoundType.PaidOut);
        }

        else if(view.getId() == toViewId(R.id.kaid_card) || view.getId() == toViewId(R.id.kaid_text))
        {
            openBoundsWithPrompt(getActivity(), PV.BoundType.Bounds);
        }

        else if(view.getId() == toViewId(R.id.depts_layout) || view.getId() == toViewId(R.id.depts_text))
        {
            // The debts, account report, account list, cash, kaid search and currency price
            // entries open with no activation check.
            startActivity(new Intent(getActivity(), CustomerBalance.class));
        }

        else if(view.getId() == toViewId(R.id.account_report_layout) || view.getId() == toViewId(R.id.account_report_text))
        {
            startActivity(new Intent(getActivity(), statment_search.class));
        }

        else if(view.getId() == toViewId(R.id.revenue_layout) || view.getId() == toViewId(R.id.revenue_text))
        {
            openBoundsWithPrompt(getContext(), PV.BoundType.Revenue);
        }

        else if(view.getId() == toViewId(R.id.expense_layout) || view.getId() == toViewId(R.id.expense_text))
        {
            openBoundsWithPrompt(getContext(), PV.BoundType.Expense);
        }


        else if(view.getId() == toViewId(R.id.old_depts_layout) || view.getId() == toViewId(R.id.old_depts_text))
        {
            if (ensureActivated()) return;
            // Both listener methods are empty, so anything the dialog reports back is dropped.
            // This dialog goes on the child fragment manager under the tag "a", while the other
            // dialogs here use the activity's manager.
            TransactionDialog dialog = null;
            dialog = TransactionDialog.newInstance(new IFDataChange() {
                @Override
                public void GetValueObject(List<Object> ListObj) {

                }

                @Override
                public void GetValueObject(Object Object_Data, String action) {

                }
            });
            dialog.show(getChildFragmentManager(), "a");
        }

        else if(view.getId() == toViewId(R.id.account_list_layout) || view.getId() == toViewId(R.id.account_list_text))
        {
            startActivity(new Intent(getActivity(), AccountListActivity.class));
        }

        else if(view.getId() == toViewId(R.id.cash_layout) || view.getId() == toViewId(R.id.cash_text))
        {
            startActivity(new Intent(getActivity(), PaymentAllActivity.class));
        }

        else if(view.getId() == toViewId(R.id.cash_fix_text) || view.getId() == toViewId(R.id.cash_fix_layout))
        {
            if (ensureActivated()) return;
            openCashFix();
        }
        else if(view.getId() == toViewId(R.id.kaid_search_text) || view.getId() == toViewId(R.id.kaid_search_layout))
        {
            showKaidSearch();
        }
        else if(view.getId() == toViewId(R.id.kaid_create_text) || view.getId() == toViewId(R.id.kaid_create_layout))
        {
            if (ensureActivated()) return;
            // DbOperationType.CREATE and 0 go straight to the dialog. The wrapper relays
            // completion to refreshCallback when one exists.
            DialogDualKaid newFragment = DialogDualKaid.Companion.create(DbOperationType.CREATE, 0, new RefreshCallback() {
                @Override
                public void onComplete() {
                    if (refreshCallback != null) {
                        refreshCallback.onComplete(); // 🔔 رنّ الجرس
                    }
                }
            });
            newFragment.show(requireActivity().getSupportFragmentManager(), null);
        }
        else if(view.getId() == toViewId(R.id.open_cash_layout) || view.getId() == toViewId(R.id.open_cash_text))
        {

            // Open cash goes through ensureActivated but not through the ask-to-buy counter. It
            // then builds the Bounds input by hand for the account with id "9".
            if (ensureActivated()) return;


            Account acc = new Account(getContext()).findById( "9");
            // If findById returns null, the user gets the err_fatal toast instead of Bounds.
            if (acc != null) {

                // Initializing an object
                LedgerRow obj = new LedgerRow(getActivity());
                obj.account = "9";
                obj.accountName = acc.name;
                obj.currency = acc.currency;
                obj.bellId = 0;
                // The symbol comes from the currency item that PV.loadItemById finds for the
                // account's currency.
                obj.currencySymbol= PV.loadItemById(requireActivity(), acc.currency).symbol;

                // Creating a Bundle object
                Bundle data = new Bundle();

                data.putBinder("object_value", new ServiceBinder(obj));

                Intent i = new Intent(getActivity(), Bounds.class);
                // PaidIn is stored under "BoundType" before the launch, as openBounds does, so
                // Bounds receives the row and the bound type through separate channels.
                TempStore.put(PV.BoundType.PaidIn, "BoundType");
                requireActivity().startActivity(i.putExtras(data));

            } else {
                // Show error message using ToastUtils
                Toasty.normal(requireActivity(),R.string.err_fatal,Toast.LENGTH_SHORT).show();
            }
    }

        else if(view.getId() == toViewId(R.id.currency_price_layout) || view.getId() == toViewId(R.id.currency_price_text))
    {
        // Currency prices open cur_oper with no extras and no TempStore value.
        Intent i = new Intent(getActivity(), cur_oper.class);
        // Start the new activity
        startActivity(i);
    }else {
            // Any id that matches no branch ends here. The copy_right toast is shown, and
            // restartAfterCompanyChange is called with the context and 5.
            Toasty.normal(requireContext(), getString(R.string.copy_right), Toast.LENGTH_LONG).show();
            AccountDetailActivity.restartAfterCompanyChange(requireContext(), 5);
        }
        
    }
    // endregion

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // PV.applyLocale runs before inflation, so whatever it changes is in place when the menu
        // layout's resources load. onViewCreated calls it again.
        PV.applyLocale(getActivity());
        return inflater.inflate(R.layout.fragment_account_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PV.applyLocale(getActivity());
        // bindViews must come before applyRoleVisibility, which reads the fields that bindViews
        // assigns.
        bindViews(view);
        applyRoleVisibility();

      }


}
