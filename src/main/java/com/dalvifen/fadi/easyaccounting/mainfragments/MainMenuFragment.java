/*
 * Runs the app's main menu screen. It inflates a fixed layout, binds its cards and labels, hides
 * entries the current role may not use, and sends every click through one onClick handler to the
 * matching activity or dialog. onViewCreated must call bindViews before updateTaxButtons and
 * applyRoleVisibility, because both change the bound views. The role pass runs last, so it can
 * hide a tax card that updateTaxButtons just showed. Bill entries go through checkAndOpenBill,
 * which applies a usage limit and a periodic subscribe prompt counted in preferences before
 * openBillMain starts the bill screen. Once per database, it also offers a repair dialog when
 * bills need fixing.
 */
package com.dalvifen.fadi.easyaccounting.mainfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.Bill_all;
import com.dalvifen.fadi.easyaccounting.BellTypeDialog;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.dailyMovement.TotalBills;
import com.dalvifen.fadi.easyaccounting.fixData.DialogFixProfit;
import com.dalvifen.fadi.easyaccounting.fixData.FixBill;
import com.dalvifen.fadi.easyaccounting.fixData.FixBillExtend;
import com.dalvifen.fadi.easyaccounting.fixData.FixType;
import com.dalvifen.fadi.easyaccounting.mat_by_account.ui.QuareVoSearchActivity;
import com.dalvifen.fadi.easyaccounting.mat_flow_search;
import com.dalvifen.fadi.easyaccounting.mats.mat_list.ui.MatListActivity;
import com.dalvifen.fadi.easyaccounting.offers.ui.OfferActivity;
import com.dalvifen.fadi.easyaccounting.payment.ASKRESULT;
import com.dalvifen.fadi.easyaccounting.payment.DialogAskToBuy;
import com.dalvifen.fadi.easyaccounting.payment.SubscribePayment;
import com.dalvifen.fadi.easyaccounting.pdfreports.barcode.ui.DialogCustomBarcodeGenerator;
import com.dalvifen.fadi.easyaccounting.prices;
import com.dalvifen.fadi.easyaccounting.pricespkg.MatPrice;
import com.dalvifen.fadi.easyaccounting.pricespkg.PricesAllEdit;
import com.dalvifen.fadi.easyaccounting.sotre.StoreSearch;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.storeadjustment.StoreAdjustAllActivity;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.zkahsdk.taxreport.TaxSettings;

import model.Currency;
import model.SettingDao;
import es.dmoral.toasty.Toasty;
/**
 * Acts as the single click listener for the whole menu. Each entry registers both its card or
 * layout and its text label, so a tap on either one reaches the same branch of onClick.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener {

    private TextView matPriceText, pricesAllEditText, userNameText, currencyPriceText, matListText;
    private LinearLayout headerLayout;
    private CardView storeAdjustCard, insetStoreBellCard, lastBillCard, offerCard,
            quareVoCard, totalBillsDayCard, taxSettingsCard, barcodeDesignCard;
    private TextView storeAdjustText,  insetStoreBellText,  lastBillText, offerText,
            quareVoText, totalBillsDayText, taxSettingsText, barcodeDesignText;
    private boolean isLicensed = false;
    /**
     * Created in onViewCreated and read again in onResume. It stays null until the view exists,
     * which is why onResume checks it first.
     */
    private SettingDao settingDao;
    LinearLayout bellDraftSaleLayout, bellDraftPurchLayout;
    private LinearLayout saleLayout, purchaseLayout, storeLayout, damageLayout;
    private TextView saleLabel, purchaseText, storeText, damageText,headerText,saleText;
    private CardView matPriceCard, pricesAllEditCard, currencyPriceCard, matListCard,matFlowCard;
    private ImageView saleIcon;
    private TextView  matFlowText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getActivity());
        return inflater.inflate(R.layout.fragment_main_menu, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the price type label only when PV.isReady is set, then clears that flag. A
        // later resume does not reload it until something sets the flag again.
        if (settingDao != null) {
            if (PV.isReady) {
                final String s = settingDao.getPriceTypeLabel();
                userNameText.setText(s);
                PV.isReady=false;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PV.applyLocale(getActivity());
        // Holds the same PV.isTaxBellType result that updateTaxButtons computes for itself.
        isLicensed = PV.isTaxBellType(getContext());
        // Must run first, because every call below reads or changes the views that bindViews
        // assigns.
        bindViews(view);

        settingDao = new SettingDao(getActivity());
        final String s = settingDao.getPriceTypeLabel();

        userNameText.setText(s);

        updateTaxButtons();

        applyRoleVisibility();

        // The preference key is the data folder name without its extension, so each database gets
        // its own flag. For example, "shop.db" becomes the key "shop", and the lookup defaults to
        // false when the key has never been written.
        String dataBaseName = startup.dataFolderName.replace(".db", "");
        boolean hasChecked=PM.getBooleanByKey(dataBaseName,requireContext(), Boolean.FALSE);

        // Skips the repair check if it already ran for this database, or if it ran this session
        // for the same folder held in PV.databaseNameToTake.
        if ((PV.isAllowed && startup.dataFolderName.equals(PV.databaseNameToTake))|| hasChecked) return;

        PV.isAllowed = true;
        PV.databaseNameToTake = startup.dataFolderName;

        // The flag is written before the repair check runs. If fixBillsIfNeeded fails, this
        // database is still marked as checked and is not checked again.
        PM.putBooleanByKey(dataBaseName,true,requireContext());//to avoid checking it again

        fixBillsIfNeeded();
    }

    /**
     * Shows the tax settings entry only for a matching default currency and non-matching user
     * type. Each call that shows it also counts down a stored counter.
     */
    private void updateTaxButtons() {
        // Hidden first, so any path that does not meet the conditions below leaves the entry
        // hidden.
        taxSettingsCard.setVisibility(View.GONE);
        taxSettingsText.setVisibility(View.GONE);

        boolean usingCurrencyCode = PV.isTaxBellType(getContext());
        // When the counter was never stored, it starts at 10.
        int countOfTxInv = PM.getIntWithDefault(PM.names.noteTaxCountMain, 10, getContext());

        if (!usingCurrencyCode) {
            // PV.defaultCode must hold digits. Otherwise Integer.parseInt throws, and nothing in
            // this method catches the error.
            Currency model = new Currency(getContext()).loadById(Integer.parseInt(PV.defaultCode));
            int userType = PM.getIntWithDefault(PM.names.usertype, 0,requireContext());
            // The check needs a loaded currency whose name contains the given Arabic substring,
            // and a stored user type other than 2. A missing user type reads as 0, which passes.
            if (model != null && model.name.contains("سعو") && userType != 2) {
                // Counts down without going below zero. A stored 10 becomes 9, while a stored 0
                // stays 0 and is not rewritten. The entry is shown either way.
                if (countOfTxInv > 0)
                { countOfTxInv--; PM.putInt(PM.names.noteTaxCountMain, (countOfTxInv), getContext()); }
                taxSettingsCard.setVisibility(View.VISIBLE);
                taxSettingsText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up each view in the inflated layout and registers this fragment as its listener. An id
     * that is missing from the layout gives null here, and the next setOnClickListener call on it
     * would then throw.
     */
    private void bindViews(View view) {

        saleText = view.findViewById(R.id.saleText);
        saleLayout = view.findViewById(R.id.saleLayout);
        saleIcon = view.findViewById(R.id.saleIcon);
        saleLabel = view.findViewById(R.id.saleLabel);

        purchaseLayout = view.findViewById(R.id.purchaseLayout);
        matFlowCard = view.findViewById(R.id.matFlowCard);
        purchaseText = view.findViewById(R.id.purchaseText);

        storeLayout = view.findViewById(R.id.storeLayout);
        storeText = view.findViewById(R.id.storeText);

        damageLayout = view.findViewById(R.id.damageLayout);
        damageText = view.findViewById(R.id.damageText);

        lastBillCard = view.findViewById(R.id.lastBillCard);
        offerCard = view.findViewById(R.id.offerCard);

        quareVoCard = view.findViewById(R.id.quareVoCard);
        quareVoText = view.findViewById(R.id.quareVoText);

        lastBillText = view.findViewById(R.id.lastBillText);
        storeAdjustText = view.findViewById(R.id.storeAdjustText);
        storeAdjustCard = view.findViewById(R.id.storeAdjustCard);

        matFlowCard = view.findViewById(R.id.matFlowCard);
        matPriceCard = view.findViewById(R.id.matPriceCard);

        pricesAllEditCard = view.findViewById(R.id.pricesAllEditCard);
        pricesAllEditCard.setOnClickListener(this);

        currencyPriceCard = view.findViewById(R.id.currencyPriceCard);
        matListCard = view.findViewById(R.id.matListCard);

        offerText = view.findViewById(R.id.offerText);

        matFlowText = view.findViewById(R.id.matFlowText);
        matPriceText = view.findViewById(R.id.matPriceText);

        pricesAllEditText = view.findViewById(R.id.pricesAllEditText);
        userNameText = view.findViewById(R.id.userNameText);
        pricesAllEditText.setOnClickListener(this);

        currencyPriceText = view.findViewById(R.id.currencyPriceText);
        matListText = view.findViewById(R.id.matListText);

        taxSettingsText = view.findViewById(R.id.taxSettingsText);
        headerLayout = view.findViewById(R.id.headerLayout);
        headerText = view.findViewById(R.id.headerText);

        // Insert Store Bell
        insetStoreBellCard = view.findViewById(R.id.insetStoreBellCard);
        insetStoreBellText = view.findViewById(R.id.insetStoreBellText);

        // TotalBills
        totalBillsDayCard = view.findViewById(R.id.totalBillsDayCard);
        totalBillsDayText = view.findViewById(R.id.totalBillsDayText);

        // Tax Settings
        taxSettingsCard = view.findViewById(R.id.taxSettingsCard);
        taxSettingsText = view.findViewById(R.id.taxSettingsText);

        // Draft bill layouts
        bellDraftSaleLayout = view.findViewById(R.id.billDraftSaleLayout);
        bellDraftPurchLayout = view.findViewById(R.id.billDraftPurchLayout);

        // Click listeners
        bellDraftSaleLayout.setOnClickListener(this);
        bellDraftPurchLayout.setOnClickListener(this);

        totalBillsDayCard.setOnClickListener(this);
        totalBillsDayText.setOnClickListener(this);

        taxSettingsCard.setOnClickListener(this);
        taxSettingsText.setOnClickListener(this);

        insetStoreBellCard.setOnClickListener(this);
        insetStoreBellText.setOnClickListener(this);

        offerCard.setOnClickListener(this);
        offerText.setOnClickListener(this);

        saleLayout.setOnClickListener(this);
        saleIcon.setOnClickListener(this);
        saleLabel.setOnClickListener(this);
        purchaseLayout.setOnClickListener(this);
        purchaseText.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        storeText.setOnClickListener(this);
        damageLayout.setOnClickListener(this);
        damageText.setOnClickListener(this);

        lastBillCard.setOnClickListener(this);
        lastBillText.setOnClickListener(this);

        storeAdjustText.setOnClickListener(this);
        storeAdjustCard.setOnClickListener(this);

        matFlowCard.setOnClickListener(this);
        matPriceCard.setOnClickListener(this);

        currencyPriceCard.setOnClickListener(this);
        matListCard.setOnClickListener(this);

        matFlowText.setOnClickListener(this);
        matPriceText.setOnClickListener(this);
        currencyPriceText.setOnClickListener(this);
        matListText.setOnClickListener(this);

        barcodeDesignCard = view.findViewById(R.id.barcodeDesignCard);
        barcodeDesignText = view.findViewById(R.id.barcodeDesignText);
        barcodeDesignText.setOnClickListener(this);
        barcodeDesignCard.setOnClickListener(this);

        quareVoCard.setOnClickListener(this);
        quareVoText.setOnClickListener(this);
    }

    /**
     * Shows the profit fix dialog when bills or bill extensions need repair.
     * Any exception thrown here is ignored.
     */
    private void fixBillsIfNeeded() {
        try {
            // Both repair checks are built on the same context. The dialog appears if either check
            // reports work to do.
            FixBill fix = new FixBill(null, requireContext(), null);
            boolean needsTotalFix = fix.hasEmptyTotals();
            boolean needsExtendFix = new FixBillExtend(requireContext(), null).hasBillsWithoutExtend();

            if (needsTotalFix || needsExtendFix) {
                // Shown through the child fragment manager, so the dialog belongs to this fragment
                // rather than to the host activity.
                DialogFixProfit dialog = new DialogFixProfit(FixType.FixBillExtend, () -> null);
                dialog.show(getChildFragmentManager(), null);
            }
        } catch (Exception ignored) {
        }
    }

    private void applyRoleVisibility() {
        // The sale and purchase sections take their visibility value straight from
        // RolePermissions.visibilityFor, instead of through an allowed check.
        saleLayout.setVisibility(RolePermissions.visibilityFor(RoleNames.BellSale));
        purchaseLayout.setVisibility(RolePermissions.visibilityFor(RoleNames.BellPurch));

        // One damage layout serves three roles: purchase return, sale return and damage. It is
        // hidden only when all three report GONE, so any one allowed role keeps it visible.
        if (RolePermissions.visibilityFor(RoleNames.BellPurchBack) == View.GONE && RolePermissions.visibilityFor(RoleNames.BellSaleBack) == View.GONE && RolePermissions.visibilityFor(RoleNames.BellDamage) == View.GONE) damageLayout.setVisibility(View.GONE);

        // Price edit section needs the PriceChange role
        if (!RolePermissions.findRole(RoleNames.PriceChange).isAllowed()) {
            pricesAllEditCard.setVisibility(View.GONE);
            matPriceCard.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.BarcodeDesign)) {
            barcodeDesignCard.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.BellOffer)) {
            offerCard.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.BellDraft)) {
            bellDraftSaleLayout.setVisibility(View.GONE);
            bellDraftPurchLayout.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.ShowTotalBillDay)) {
            totalBillsDayCard.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.ChangeTaxSettings)) {
            taxSettingsCard.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.ShowStore)) {
            storeLayout.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.ShowMatMovements)) {
            matFlowCard.setVisibility(View.GONE);
            quareVoCard.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.FixStore)) {
            storeAdjustCard.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.InsetStoreBell)) {
            insetStoreBellCard.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.ShowMatList)) {
            matListCard.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.ShowLastBell)) {
            lastBillCard.setVisibility(View.GONE);
        }
        if (!RolePermissions.isAllowed(RoleNames.ShowMatCurrencyPrice)) {
            currencyPriceCard.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the clicked view by comparing its id with each layout id after passing it through
     * offsetId. The first matching branch wins.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == offsetId(R.id.saleLayout) || view.getId() == offsetId(R.id.saleIcon) || view.getId() == offsetId(R.id.saleLabel)) {
            // The sale and purchase branches check the role again at click time, besides the
            // visibility set in applyRoleVisibility. When the check fails, nothing opens.
            if (!RolePermissions.requireEnabled(RoleNames.BellSale))
                return;
            // Errors from the limit check, the prompt or the launch are logged, not thrown. The
            // click then simply does nothing visible.
            try { checkAndOpenBill("2"); } catch (Exception e) { PV.logError(e.toString()); }
        } else if (view.getId() == offsetId(R.id.insetStoreBellCard) || view.getId() == offsetId(R.id.insetStoreBellText)) {
            // Opens the bill screen directly with type "1" and the account value "6". It skips
            // checkAndOpenBill, so neither the usage limit nor the subscribe prompt applies here.
            Intent intent = new Intent(getActivity(), BillMain.class);
            intent.putExtra("Bell_type", "1");
            TempStore.put("6", "defualtAccount");
            Toasty.info(getContext(),getString(R.string.select_bill_type), Toast.LENGTH_LONG).show();
            startActivity(intent);
        } else if (view.getId() == offsetId(R.id.purchaseLayout) || view.getId() == offsetId(R.id.purchaseText)) {
            if (!RolePermissions.requireEnabled(RoleNames.BellPurch))
                return;
            try { checkAndOpenBill("1"); } catch (Exception e) { PV.logError(e.toString()); }
        } else if (view.getId() == offsetId(R.id.billDraftPurchLayout)) {
            if (!RolePermissions.requireEnabled(RoleNames.BellPurch))
                return;
            try { checkAndOpenBill("22"); } catch (Exception e) { PV.logError(e.toString()); }

        } else if (view.getId() == offsetId(R.id.billDraftSaleLayout)) {
            if (!RolePermissions.requireEnabled(RoleNames.BellSale))
                return;
            try { checkAndOpenBill("21"); } catch (Exception e) { PV.logError(e.toString()); }
        } else if (view.getId() == offsetId(R.id.storeLayout) || view.getId() == offsetId(R.id.storeText)) {
            startActivity(new Intent(getActivity(), StoreSearch.class));
        } else if (view.getId() == offsetId(R.id.lastBillCard) || view.getId() == offsetId(R.id.lastBillText)) {
            startActivity(new Intent(getActivity(), Bill_all.class));
        } else if (view.getId() == offsetId(R.id.storeAdjustCard) || view.getId() == offsetId(R.id.storeAdjustText)) {
            startActivity(new Intent(getActivity(), StoreAdjustAllActivity.class));
        } else if (view.getId() == offsetId(R.id.totalBillsDayCard) || view.getId() == offsetId(R.id.totalBillsDayText)) {
            startActivity(new Intent(getActivity(), TotalBills.class));
        } else if (view.getId() == offsetId(R.id.taxSettingsCard) || view.getId() == offsetId(R.id.taxSettingsText)) {
            startActivity(new Intent(getActivity(), TaxSettings.class));
        } else if (view.getId() == offsetId(R.id.offerCard) || view.getId() == offsetId(R.id.offerText)) {
            startActivity(new Intent(getActivity(), OfferActivity.class));
        } else if (view.getId() == offsetId(R.id.damageLayout) || view.getId() == offsetId(R.id.damageText)) {
            // Casts the context to AppCompatActivity to reach its fragment manager. A host of any
            // other type would make this cast throw.
            BellTypeDialog.newInstance().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), null);
        } else if (view.getId()==offsetId(R.id.barcodeDesignCard)||view.getId()==offsetId(R.id.barcodeDesignText)){
            DialogCustomBarcodeGenerator.Companion.createInstance().show(((AppCompatActivity) getContext()).getSupportFragmentManager(),null);
        } else if (view.getId()==offsetId(R.id.quareVoCard)||view.getId()==offsetId(R.id.quareVoText)){
                startActivity(new Intent(getActivity(), QuareVoSearchActivity.class));
        } else if (view.getId() == offsetId(R.id.matFlowCard) || view.getId() == offsetId(R.id.matFlowText)) {
            Intent intent = new Intent(getActivity(), mat_flow_search.class);
            // Writes 0 under the "mat" key before the search screen starts.
            TempStore.put(0, "mat");
            startActivity(intent);
        } else if (view.getId() == offsetId(R.id.matPriceCard) || view.getId() == offsetId(R.id.matPriceText)) {
            startActivity(new Intent(getActivity(), MatPrice.class));
        } else if (view.getId() == offsetId(R.id.pricesAllEditCard) || view.getId() == offsetId(R.id.pricesAllEditText)) {
            startActivity(new Intent(getActivity(), PricesAllEdit.class));
        } else if (view.getId() == offsetId(R.id.currencyPriceCard) || view.getId() == offsetId(R.id.currencyPriceText)) {
            startActivity(new Intent(getActivity(), prices.class));
        } else if (view.getId() == offsetId(R.id.matListCard) || view.getId() == offsetId(R.id.matListText)) {
            startActivity(new Intent(requireContext(), MatListActivity.class));
        } else {
            Toasty.error(requireContext(), getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_LONG).show();
            AccountDetailActivity.restartAfterCompanyChange(requireActivity(),5);
        }
    }

    /**
     * Opens the bill screen of the given type. When prompting is on, every
     * fifth call first asks whether to subscribe.
     */
    private void checkAndOpenBill(String billType) {
        // Over the usage limit, the buy prompt replaces the bill screen, and the prompt counter
        // below is left unchanged.
        if (!PV.canUseWithinLimit()) {
            PV.showBuyPromptActivity(requireActivity());
            return;
        }

        if (PV.isPromptShown) {
            // Every 5 uses ask whether to subscribe.
            PM.names intKey = PM.names.showIsUtClose;

            // A count that was never stored starts at 0, so the very first bill opened asks first.
            int number =PM.getIntWithDefault(intKey,0,requireContext());

            // Counts 0, 5, 10 and so on show the dialog, and the bill opens only through
            // onAskResult. Counts 1 to 4 open the bill straight away.
            if ((number % 5) == 0) {
                DialogAskToBuy dialogFragment = DialogAskToBuy.Companion.newInstance(requireContext().getString(R.string.ask_subscribe), askresult -> {
                    onAskResult(billType, askresult);
                });
                dialogFragment.show(requireActivity().getSupportFragmentManager(),null );
            } else {
                openBillMain(billType);
            }

            // The count goes up right after the dialog is shown, whatever the user answers. Stored
            // 0 becomes 1 while the dialog is still open.
            number++;
            PM.putInt(intKey,number, requireContext());
        } else {
            openBillMain(billType);
        }
    }

    private void onAskResult(String billType, ASKRESULT askresult) {
        // YES starts the subscribe screen and does not open the bill. Any other answer continues
        // to the bill screen.
        if (askresult == ASKRESULT.YES) {
            requireContext().startActivity(new Intent(requireContext(), SubscribePayment.class));
        } else {
            openBillMain(billType);
        }
    }

    private void openBillMain(String billType) {
        // The bill type travels as the "Bell_type" extra. TempStore is written with the
        // "defualtAccount" and "isCalledFromCreate" entries before the activity starts.
        Intent intent = new Intent(getActivity(), BillMain.class);
        intent.putExtra("Bell_type", billType);
        TempStore.put("1", "defualtAccount");
        TempStore.put(1, "isCalledFromCreate");
        startActivity(intent);
    }

    /**
     * Adds PV.bufferSize to a layout id, for example 100 plus a size of 3 gives 103. Both
     * fragments compare clicked view ids against this shifted value.
     */
    public Integer offsetId(Integer id) {
        return id + PV.bufferSize;
    }
}
