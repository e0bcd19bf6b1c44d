package com.dalvifen.fadi.easyaccounting.bells;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.dalvifen.fadi.easyaccounting.Apatpters.ABellMain;
import com.dalvifen.fadi.easyaccounting.Apatpters.ProductSearchAdapter;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.ExcelImportType;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PermissionHelper;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.excelimport.excelimport;
import com.dalvifen.fadi.easyaccounting.notes.NoteListLauncher;
import com.dalvifen.fadi.easyaccounting.notes.RelatedTable;
import com.dalvifen.fadi.easyaccounting.pdfreports.custom_print.CustomReport;
import com.dalvifen.fadi.easyaccounting.pdfreports.custom_print.ReportFieldDialog;
import com.dalvifen.fadi.easyaccounting.pos.pos;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.AfterSaveAction;
import com.dalvifen.fadi.easyaccounting.TempStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import model.Account;
import model.Bell;
import model.BillState;
import model.Currency;
import model.Material;
import es.dmoral.toasty.Toasty;
public class BillMain extends AppCompatActivity implements View.OnClickListener, UserCompleteCallback, CompletionListener,
        androidx.core.app.b_2.e_2, PermissionHelper.PermissionCallback {
    FrameLayout footerPanel;
    private DecoratedBarcodeView barcodeView;
    FrameLayout bottomPanel;
    FrameLayout bannerPanel;
    private o3.e_2 barcodeSettings;
    LinearLayout searchLayout;
    Currency currencyInfo;
    List allItems;
    private Account account;
    Material billHelper;
    private Integer billNumber;
    RecyclerView itemsRecycler;
    ProductSearchAdapter itemAdapter;
    Bell bill;
    ArrayList extraItems;
    private Bell billDraft;
    private BillState billState;
    FrameLayout scannerPanel;
    FrameLayout notesPanel;
    FrameLayout extraPanel;
    LinearLayout headerLayout;
    TextView titleLabel;
    LinearLayout footerLayout;
    LinearLayout totalsLayout;
    public ABellMain adapter;
    TextView discountLabel;
    private PermissionHelper bellPicker;
    TextView taxLabel;
    CompanyInfo companyInfo;
    TextView clickableLabel;
    ProgressDialog progressDialog;
    LinearLayout discountLayout;
    LinearLayout emptyPanel;
    LinearLayout actionsLayout;
    LinearLayout buttonsLayout;
    com.dalvifen.fadi.easyaccounting.DbAsyncTask billTask;
    AutoCompleteTextView itemNameInput;
    TextView accountLabel;
    TextView headerTitle;
    TextView readOnlyLabel;
    ImageButton menuButton;
    private ImageButton btnClear;
    private String bellType;
    public List sourceItems = new ArrayList<>();
    public List bellItems = new ArrayList<>();
    /**
     * Collects rows deleted by removeItem.
     */
    public List removedItems = new ArrayList<>();
    List selectedItems = new ArrayList<>();
    Boolean isDefaultCustomer = Boolean.TRUE;
    private boolean hasChanges2;
    private boolean isRoundingEnabled;
    private boolean isDirty;
    private boolean isLoaded;
    private boolean isClickable;
    private boolean isPrinted;
    private boolean editable;
    private boolean hasUnavailableItems;
    com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language printLanguage;
    f_2.h_2 swipeCallback;
    private final BarcodeCallback barcodeCallback;
    private Boolean cachedFlag;
    private final ArrayList pendingItems;
    private boolean isBusy;

    private boolean isSellPriceTooLow(BellItem bellItem) {
        // قراءة الحالة
        boolean isAllowed = PM.getBooleanWithDefault(PM.names.isPriceLowAllowed, this, Boolean.FALSE);
        boolean hasRole = RolePermissions.isAllowed(RoleNames.BellLessCost);
        // The check is skipped only when the preference and the role both allow low prices; either
        // one alone is not enough.
        if (isAllowed && hasRole) {
            return false;
        }

        // A price that does not parse as a number is never blocked here.
        if (!PV.isDouble(bellItem.price)) {
            return false;
        }

        double price = PV.parseDoubleSafe(bellItem.price);

        // Lowest allowed price for the selected unit
        double limit;
        switch (bellItem.unitFactor) {
            case 1:
                limit = bellItem.prop3Value;
                break;
            case 2:
                limit = bellItem.prop4Value;
                break;
            case 3:
                limit = bellItem.prop5Value;
                break;
            // Unit factors outside 1 to 3 have no lower limit.
            default:
                return false;
        }

        // The comparison is strict, so a price equal to the limit passes. With unitFactor 2 and
        // prop4Value 50, a price of "45" warns and returns true, while "50" does not.
        if (price < limit) {
            Toasty.warning(this,
                    "\u0633\u0639\u0631 \u0627\u0644\u0645\u0628\u064a\u0639 \u0645\u0627\u062f\u0629 " + bellItem.name
                            + " : " + bellItem.price
                            + " \u0627\u0642\u0644 \u0645\u0646 \u0633\u0639\u0631 \u0627\u0644\u0634\u0631\u0627\u0621 \u0627\u0644\u0645\u062d\u062f\u062f \u0641\u064a \u0642\u0627\u0626\u0645\u0629 \u0627\u0633\u0639\u0627\u0631 \u0627\u0644\u0645\u0648\u0627\u062f "
                            + limit, 0).show();
            return true;
        }
        return false;
    }

    // Locks the bill so that it can only be viewed
    private void setReadOnlyMode() {
        // With isDirty set, setItemsAndAdapter no longer shows emptyPanel, and each new adapter is
        // given this flag.
        isDirty = true;
        emptyPanel.setVisibility(View.GONE);
        actionsLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        footerPanel.setVisibility(View.GONE);
        readOnlyLabel.setVisibility(View.VISIBLE);
        btnClear.setVisibility(View.GONE);
        clickableLabel.setClickable(false);
        accountLabel.setClickable(false);
        isClickable = false;
    }

    /**
     * bellItems becomes the given list itself, and a new adapter and layout manager are built on
     * every call.
     */
    private void setItemsAndAdapter(List Res, Boolean disabled) {
        bellItems = Res;
        calculateTotal();

        updateTotalsView();
        adapter = new ABellMain(hasUnavailableItems, editable, bellItems, this, bill, Boolean.FALSE, isDirty, createItemCallback(),
                new IFDataChange() {
                    @Override
                    public void GetValueObject(List<Object> value) {

                    }

                    @Override
                    public void GetValueObject(Object value, String source) {
                        // Only "delete_item" is handled; other sources are ignored.
                        switch (source) {

                            case "delete_item":
                                removeItem((BellItem) value);
                                break;

                        }
                    }
                });
        itemsRecycler.setAdapter(adapter);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        itemsRecycler.setLayoutManager(lm);
        lm.E2(true);
        lm.F2(true);

        discountLayout.setVerticalGravity(Gravity.NO_GRAVITY);


        if (!isDirty) {

            emptyPanel.setVisibility(View.VISIBLE);

        }

    }
    private void setTypeBackground(String type){
        switch (type){
            case "1":
                buttonsLayout.setBackground(getDrawable(R.drawable.salebellback));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holder));
                break;
            case "2":
                buttonsLayout.setBackground(getDrawable(R.drawable.buybellback));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holderbuy));
                break;
            case "13":
                buttonsLayout.setBackground(getDrawable(R.drawable.salerbell));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holdersaler));
                break;
            case "14":
                buttonsLayout.setBackground(getDrawable(R.drawable.buyerbell));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holderbuyer));
                break;
            case "15":
                buttonsLayout.setBackground(getDrawable(R.drawable.returnbell));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holderreturn));
                break;
            case "16":
                buttonsLayout.setBackground(getDrawable(R.drawable.returnbuyerbell));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holderreturnbuyer));
                break;
            // Unknown type codes fall back to the plain bell_holder background.
            default:
                buttonsLayout.setBackground(getDrawable(R.drawable.bell_holder));
                headerTitle.setBackground(getDrawable(R.drawable.bell_holder));
        }

    }
    private void restartActivity() {
        Intent intent = new Intent(BillMain.this, BillMain.class);
        intent.putExtra("Bell_type", bellType);
        // The account flag is stored before startActivity so it is in place when the new instance
        // starts; finish keeps the old instance off the back stack.
        TempStore.put("1", "defualtAccount");
        startActivity(intent);
        finish();
    }

    private void removeItem(BellItem bellItem) {

        BellItem del = null;
        for (BellItem i : (List<BellItem>) bellItems) {

            // A null item, or one whose rowIndex is null or -1, never matches, so nothing is
            // removed. Every listed row needs a non-null rowIndex for the comparison.
            if (bellItem != null && bellItem.rowIndex != null && bellItem.rowIndex != -1 && i.rowIndex.equals(bellItem.rowIndex)) {
                del = i;
                break;
            }
        }
        if (del != null) {

            // The row is recorded in removedItems before it leaves bellItems.
            removedItems.add(del);
            bellItems.remove(del);
            // Rows are renumbered before the adapter is rebuilt, so the list shows the new order.
            renumberItems();
            setItemsAndAdapter(bellItems, false);
            if (hasChanges2) {
                hasChanges2 = false;
            }
            calculateTotal();
            resetSearchView();
        }

    }

    private void restartWithBellId(String bellId) {
        Intent intent = new Intent(BillMain.this, BillMain.class);
        // The new instance opens the bill by id, not by type.
        intent.putExtra("bell_ID", bellId);
        TempStore.put(1, "isCall");
        TempStore.put("1", "defualtAccount");
        startActivity(intent);
        finish();
    }


    private void addItem(BellItem RowItem) {
        try {

            // The line price is the unit price times unitType: "2.5" with unitType "12" stores
            // "30.0" in both price and curPrice.
            double reultDouble = PV.parseDoubleSafe(PV.normalizeNumberString(RowItem.price)) * PV.parseDoubleSafe(PV.normalizeNumberString(RowItem.unitType));
            RowItem.curPrice = Double.toString(reultDouble);
            // A newly added row always starts at quantity 1, with no note or discount, and is
            // tagged "NEW".
            RowItem.qty = "1";
            RowItem.qtyText = "1";
            RowItem.unit = RowItem.unit != null ? RowItem.unit : "1";
            RowItem.note = "";
            RowItem.discount = "";
            RowItem.price = Double.toString(reultDouble);
            RowItem.sourceTag = "NEW";

            bellItems.add(RowItem);
            renumberItems();
            calculateTotal();
            adapter.updateCount(bellItems.size());
            itemNameInput.requestFocus();
            isRoundingEnabled = true;
            searchLayout.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // A failure is reported and swallowed, so the list may already hold the row when an
            // exception occurs after the add.
            PV.reportError(ex.toString());
        }
    }

    private void confirmDeleteItem(RecyclerView.D_2 viewHolder) {
        // The position is read when the dialog opens, not when it is answered.
        int position = viewHolder.l();
        BellItem item = (BellItem) adapter.items.get(position);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        removeItem(item);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Answering No puts the same item back at its old position and scrolls to
                        // it, which restores the swiped row.
                        adapter.removeItem(position);
                        adapter.insertItem(item, position);
                        itemsRecycler.l1(position);
                        break;
                }
            }
        };
        androidx.appcompat.app.c_2.a_2 builder = new androidx.appcompat.app.c_2.a_2(this);
        builder.g(getString(R.string.confirm_delete)).n(getString(R.string.yes),
                dialogClickListener).i(getString(R.string.no), dialogClickListener).s();
    }

    private void showInfoDialog() {
        // The currency is loaded once and then reused from currencyInfo.
        if (currencyInfo == null)
            currencyInfo = PV.loadItemById(this, bill.curId);

        bill.currency = currencyInfo;

        // Keeps a copy to detect later edits
        billDraft = new Bell(bill);
        DialogBillInfo dialog = DialogBillInfo.factory.create(editable, false, 0, bill, (data, type) -> handleBillAction(data, type));

        dialog.show(getSupportFragmentManager(), null);
    }

    // Loads the bill's items in the background when asked to.
    private void loadBellItems(Boolean pullToRefresh) {
        try {
            hideKeyboard();
            // A false argument does nothing. The task receives the editable flag.
            if (pullToRefresh) {
                billTask = (com.dalvifen.fadi.easyaccounting.DbAsyncTask) new com.dalvifen.fadi.easyaccounting.DbAsyncTask(this, bill,
                        PV.METHODS.GetAllBellItemsToBell)
                        .execute(Boolean.valueOf(editable));
            }

        } catch (Exception ex) {
            PV.reportError(ex.toString());
        }
    }

    private void importFromExcel() {
        excelimport.newInstance(ExcelImportType.BELL, new IFDataChange() {
            @Override
            public void GetValueObject(List<Object> value) {

            }

            @Override
            public void GetValueObject(Object value, String src) {
                importItems((List) value);
            }

        }).show(getSupportFragmentManager(), null);
    }

    private void openPosScreen() {
        TempStore.put("", "where");
        // The bill and its source tags are handed over through TempStore; request code 2
        // marks the result from this screen.
        TempStore.put(bill, "thebell");
        TempStore.put("bell", "askType");
        TempStore.put("bell", "src");
        Intent intent = new Intent(BillMain.this, pos.class);
        startActivityForResult(intent, 2);
    }

    private void mergeItems(List selectedItems) {

        for (Iterator iterator = selectedItems.iterator(); iterator.hasNext(); ) {
            Material r = (Material) iterator.next();
            boolean found = false;
            for (Iterator iterator2 = allItems.iterator(); iterator2.hasNext(); ) {
                Material r2 = (Material) iterator2.next();
                // Only the incoming name has its spaces collapsed, so a stored name with extra
                // spaces never matches. The first match takes the incoming quantity and price.
                if (r2.name.equals(PV.trimCollapseSpaces(r.name))) {
                    r2.qty = r.qty;
                    r2.unit1Price = r.unit1Price;
                    addRepeatItem(r2);
                    found = true;
                    break;
                }
            }
            //add item
            if (!found) {

                // An unmatched name is inserted as a new material. The record returned by
                // getFirstMaterial then gets the incoming price and quantity, with billNumber as
                // prop2, so billNumber must be set before this runs.
                r.parentId = "1";
                r.insertWithDefaults();
                Material mat = billHelper.getFirstMaterial();
                mat.unit1Price = r.unit1Price;
                mat.qty = r.qty;
                mat.prop2 = billNumber.toString();
                mat.parentId = "1";
                if (r.barcode1 != null)
                    mat.barcode1 = r.barcode1;
                addRepeatItem(mat);
            }

        }
        // Totals are recomputed once, after all items are merged.
        calculateTotal();
        adapter.refreshItems();
    }

    // show note list

    private void showNotes() {
        // Notes cannot be opened while items are pending; the user is asked to discard them first.
        if (hasPendingItems()) {
            showSnackbar(getString(R.string.warning),
                    getString(R.string.confirm_discard_message),
                    view -> onCancelClick(view)
            );
        } else {
            String title;
            RelatedTable table = RelatedTable.INVOICE;
            title = getString(R.string.item_bell) + " " + bill.reserved + " [" + bill.num1 + "] "
                    + bill.accountName;
            // Editable bills file their notes under OFFER instead of INVOICE.
            if (editable)
                table = RelatedTable.OFFER;


            new NoteListLauncher(this, table, bill.reserved + " [" + bill.num1 + "] ", bill.id, title).launch();
        }
    }

    // extract number from extraItems array

    private String extractNumber() {
        if (extraItems != null) {
            if (extraItems.size() > 0) {
                for (Iterator iterator = extraItems.iterator(); iterator.hasNext(); ) {
                    String item = (String) iterator.next();
                    if (item.contains(getString(R.string.addCuss))) {
                        // Every character except digits and dots is dropped, so separate numbers
                        // run together: "ab 1.2 c3" gives "1.23".
                        item = item.replaceAll("[^\\d.]", "");
                        if (!item.equals("")) {
                            // The list is cleared only on a match, so a second call returns "0";
                            // with no usable entry the list is kept and "0" is returned.
                            extraItems = new ArrayList<>();
                            return item;
                        }
                    }
                }
            }
        }
        return "0";
    }

    private void updateEditState(Bell b) {
        // Only an executed bill ("EXE") moves to "EDIT", and only when it differs from the copy
        // taken in showInfoDialog; a null argument changes nothing.
        if (b != null && bill.status.equals("EXE")) {
            if (isBillChanged(b, billDraft)) {
                bill.status = "EDIT";
            }

        }

    }

    private void showCustomerEditHint() {
        if (PV.currentUser != null) {
            if (bill != null && bill.type != null && bill.id != null) {
                // The POS screen opens automatically only for a POS user on a new bill (id 0) of
                // type "2" that still has the default customer.
                if (PV.currentUser.isPos() && bill.type.equals("2") && isDefaultCustomer && bill.id == 0) {
                    openPosScreen();
                    Toasty.info(this, "يمكنك تعديل اسم الزبون من الأسفل ", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    private void printBell() {
        String printer = PM.getStringWithDefault(PM.names.A4BellTemplate, this, "a4_1");

        // Bills with tax info must pass the access check first; a refusal stops printing.
        if (hasTaxInfo()) {
            if (!PV.checkAccessOrPrompt(this, Boolean.TRUE)) {
                return;
            }
        }
        // Type "19" always goes to the offer options, whatever template is chosen.
        if (bellType.equals("19")) {
            showOfferOptions(Boolean.TRUE);
        } else if (printer.equals("a4_2")) {
            if (hasTaxInfo()) {
                exportReport();

            } else {

                buildPdfReport();

            }

        } else {
            exportToExcel(new ArrayList<>());
        }
    }

    private void initBarcodeScanner() {
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);

        // Configure the barcode reader
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39,
                BarcodeFormat.EAN_8, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

        // Set status text
        barcodeView.setStatusText(getString(R.string.scan));

        barcodeView.initializeFromIntent(getIntent());
        barcodeView.b(barcodeCallback);


        barcodeSettings = new o3.e_2(this);

        barcodeSettings.g(true);
        barcodeSettings.h(true);
    }

    private void handleAfterSaveAction(AfterSaveAction afterSaveActionHelper) {
        try {
            Object actionObject = TempStore.take("AFTER_SAVE_TAG");
            // An action stored under AFTER_SAVE_TAG takes precedence over the argument. Errors are
            // only logged.
            afterSaveActionHelper = actionObject != null ? (AfterSaveAction) actionObject : afterSaveActionHelper;
            handleAfterSave(afterSaveActionHelper);
        } catch (Exception e) {
            Log.e("my_tag", "Error in getAfterSaveActionFromIntentHelper");
        }

    }

    private void addScannedItem(Material item) {
        // Scanned items are ignored while sync is enabled.
        if (!PV.isSyncEnabled) {
            emptyPanel.setVisibility(View.VISIBLE);
            try {
                itemNameInput.setText("");
                allItems.add(item);
                // The search adapter is rebuilt so the autocomplete list includes the new item.
                itemAdapter = new ProductSearchAdapter(this, R.layout.item_lesit_search, allItems);
                itemNameInput.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
                int taxPercent;
                float b4tax, aftertax, curAftertax;
                // Prices of tax-inclusive bills are raised by the tax rate before the item is
                // added; other tax types keep the item's own prices.
                if (bill.extend.taxType == TaxType.price_included) {
                    b4tax = PV.parseFloatSafe(item.unit1Price);
                    curAftertax = PV.parseFloatSafe(item.prop3);
                    taxPercent = bill.extend.taxPercent;
                    // The float cast keeps the rate from truncating: as ints 15 / 100 is 0, as
                    // written it is 0.15, so a price of 100 at 15% becomes 115.
                    aftertax = b4tax * ((taxPercent / (float) 100) + 1);
                    curAftertax = curAftertax * ((taxPercent / (float) 100) + 1);

                    // A price of "0" is left as "0" instead of being reformatted.
                    if (!item.unit1Price.equals("0"))
                        item.unit1Price = PV.formatMoney(aftertax);
                    if (!item.prop3.equals("0"))
                        item.prop3 = PV.formatMoney(curAftertax);
                }
                addBillItem(item);

            } catch (Exception ex) {
                PV.reportError(ex.toString());
            }

        }
    }

    private void showCustomReportDialog() {
        new ReportFieldDialog(
                CustomReport.INVOICE,
                selected -> buildGroupRecord(this, (List) selected)
        ).show(getSupportFragmentManager(), null);
    }

}
