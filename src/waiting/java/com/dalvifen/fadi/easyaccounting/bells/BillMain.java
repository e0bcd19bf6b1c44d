package com.dalvifen.fadi.easyaccounting.bells;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dalvifen.fadi.easyaccounting.Apatpters.ABellMain;
import com.dalvifen.fadi.easyaccounting.Apatpters.ProductSearchAdapter;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PermissionHelper;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.bells.data.BillInfoFunType;
import com.dalvifen.fadi.easyaccounting.offers.ui.DialogOfferOption;
import com.dalvifen.fadi.easyaccounting.offers.ui.OfferSelectListener;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.AfterSaveAction;
import com.dalvifen.fadi.easyaccounting.utilities.QrCodeGenerator;

import org.apache.commons.lang3.ArrayUtils;

import app.offer.OfferOptionDao;
import app.offer.OfferTypeNames;
import model.Account;
import model.Bell;
import model.Material;
import model.MaterialDao;
import model.Result;
import model.SettingDao;
import offerdata.OfferData;
import scanner.BarcodeSettings;
import es.dmoral.toasty.Toasty;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillMain extends AppCompatActivity implements View.OnClickListener, UserCompleteCallback, CompletionListener,
        ActivityCompat.OnRequestPermissionsResultCallback, PermissionHelper.PermissionCallback {
    private final List history = new ArrayList();
    ArrayList extraItems;
    MaterialDao billHelper;
    Material currentMaterial;
    RecyclerView itemsRecycler;
    AutoCompleteTextView itemNameInput;
    TextView balanceText, paidText, countText, dateText, balanceLabel, discountLabel, clickableLabel, grandTotalLabel, offerLabel;
    CompanyInfo companyInfo;
    ImageButton actionButton, scanButton, menuButton;
    BellItem currentItem;
    public List selectedItems = new ArrayList<>(),
            bellItems = new ArrayList<>(),
            removedItems = new ArrayList<>();
    ProductSearchAdapter itemAdapter;
    EditText barcodeInput, barcodeInput2;
    TextView loadedView, headerTitle;
    LinearLayout searchLayout, customerLayout, offerLayout, discountLayout, detailLayout, itemsLayout;
    FrameLayout bottomPanel, footerPanel, emptyPanel, emptyFrame, alertPanel, bannerPanel, frameContainer, cashPanel, actionPanel;
    LinearLayout actionsLayout, buttonsLayout, detailsPanel, rootLayout;
    CardView detailsCard, leftCard;
    List allItems,
            pendingItems2 = new ArrayList<>();
    ImageView calcButtonIcon2, logoView;
    String discountMode = "none",
            billType;
    public ABellMain adapter;
    double subtotal = 0.0,
            discountAmount = 0.0,
            taxAmount = 0.0;
    Bell bill;
    private Bell billDraft;
    ProgressDialog progressDialog;
    boolean isEditable = true;
    Boolean isDefaultCustomer = Boolean.TRUE;
    boolean isSearchEnabled = true;
    Boolean isSaved = Boolean.FALSE, isLocked = Boolean.FALSE;
    DbAsyncTask billTask;
    // Swiping an item left or right asks to delete it
    ItemTouchHelper.SimpleCallback imagePickerLauncher = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Returning false disables drag reordering, so only swipes act.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            try {

                confirmDeleteItem(viewHolder);

            } catch (Exception ex) {
                PV.logError(ex.toString());
            }
        }


    };
    private Account account;
    private Integer billNumber;
    private boolean hasChanges2 = true, closeAfterSave = false, dataReady = true, isReadOnly = false, isDirty = false, hasTax = false, bypassPermissions = false, isEditing = false,
            canEdit = true,
            isClickable = true,
            hasChanges = false,
            editable = false,
            hasUnavailableItems = true;
    private double subtotal2 = 0.0;
    private boolean isRoundingEnabled = true;
    Language printLanguage = Language.Arabic.INSTANCE;
    private String currentBarcodeId = "0";
    private boolean barcodeScanned = false;
    private String scannedCode;
    private Boolean cachedFlag = Boolean.FALSE;
    private final ArrayList pendingItems = new ArrayList<>();
    private DecoratedBarcodeView barcodeView;
    private BarcodeSettings barcodeSettings;
    private boolean barcodeEnabled = false;
    private SwitchMaterial barcodeSwitch;
    private String bellType;
    private SettingDao billState;
    private PermissionHelper bellPicker;
    private String excelFilePath = "";
    private String excelFileName = "";
    private ImageButton backButton;
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        private long lastScanTime = 0L;

        @Override
        public void possibleResultPoints(List list) {
        }

        @Override
        public void barcodeResult(BarcodeResult result) {
            String code = result.getText();
            // A null result returns before the timestamp is touched, so it never blocks the next
            // real scan.
            if (result.getText() == null)
                return;
            // Ignore repeated scans within 1.5 seconds
            if (System.currentTimeMillis() - lastScanTime < 1500L)
                return;

            barcodeScanned = true;
            scannedCode = code;

            // The time is stamped only for accepted scans, so ignored repeats do not extend the
            // window. With an accept at 0 ms, a scan at 1200 ms is dropped and one at 1600 ms is
            // accepted.
            lastScanTime = System.currentTimeMillis();

            searchMaterial(scannedCode);
        }
    };

    private boolean hasTaxInfo() {
        BellTaxInfo extend = bill.extend;
        // Returns false when extend is null or taxType is none. A null bill throws.
        return extend != null && extend.taxType != TaxType.none;
    }

    /**
     * When barcodeEnabled is true, input goes through barcodeInput and the camera view is hidden.
     * Otherwise the camera view is used. Each call flips the visibility of whichever input is
     * active.
     */
    private void toggleScanInput() {
        if (barcodeEnabled) {
            barcodeInput.requestFocus();
            barcodeView.setVisibility(View.GONE);
            barcodeView.f();
            if (barcodeInput.getVisibility() == View.GONE) {
                barcodeInput.setVisibility(View.VISIBLE);
                barcodeSwitch.setVisibility(View.VISIBLE);
                scanButton.setBackgroundResource(2131755075);
            } else {
                barcodeInput.setVisibility(View.GONE);
                barcodeSwitch.setVisibility(View.GONE);
                barcodeSwitch.setVisibility(View.GONE);
                scanButton.setBackgroundResource(2131755025);
            }
        } else {
            barcodeInput.setVisibility(View.GONE);
            if (barcodeView.getVisibility() == View.GONE) {
                barcodeView.setVisibility(View.VISIBLE);
                barcodeView.h();
                barcodeSwitch.setVisibility(View.VISIBLE);
                scanButton.setBackgroundResource(2131755075);
            } else {
                barcodeView.setVisibility(View.GONE);
                barcodeView.f();
                scanButton.setBackgroundResource(2131755025);
                barcodeSwitch.setVisibility(View.GONE);
            }
        }
    }

    private boolean hasBillInfoChanged(Bell first, Bell second) {
        // Reports a change when the currency id or the tax number differs. Both bills need a
        // non-null currencyId and extend, and the first needs a non-null taxNumber, or this throws
        // NullPointerException.
        return !first.currencyId.equals(second.currencyId) || !first.extend.taxNumber.equals(second.extend.taxNumber);
    }

    private void showSnackbar(String text, String actionText, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
        snackbar.setAction(actionText, listener);
        snackbar.o0(Color.YELLOW);
        snackbar.p0(getResources().getColor(2131100633));
        snackbar.show();
    }

    private void setupViews() {
        countText = findViewById(2131362240);
        grandTotalLabel = findViewById(2131362268);
        offerLayout = findViewById(2131363108);
        offerLabel = findViewById(2131362255);
        // Bill types "19" to "22", or an offerTypeId left in TempStore, switch the screen into
        // editable mode. Any non-null bellType must be numeric, because parseInt runs on it either
        // way.
        String[] bills = {"19", "20", "21", "22"};
        if (bellType != null) {
            if (ArrayUtils.contains(bills, bellType)) editable = true;

            countText.setText(new OfferTypeNames().getName(Integer.parseInt(bellType)));
        }

        Object typeIdObj = TempStore.take("offerTypeId");
        if (typeIdObj != null) {
            editable = true;
            // The stored value must be an Integer, or the cast throws.
            countText.setText(new OfferTypeNames().getName((int) typeIdObj));
        }

        if (editable) {
            countText.setVisibility(View.VISIBLE);
            grandTotalLabel.setVisibility(View.VISIBLE);
            offerLabel.setVisibility(View.VISIBLE);
            offerLayout.setVisibility(View.GONE);

        } else {
            countText.setVisibility(View.GONE);
            grandTotalLabel.setVisibility(View.GONE);
            offerLayout.setVisibility(View.VISIBLE);
            offerLabel.setVisibility(View.GONE);
        }

        updateTaxVisibility();
    }

    private void onBarcodeSwitchChanged() {
        // The switch state is assigned and persisted before toggling, because toggleScanInput
        // reads barcodeEnabled.
        boolean checked = barcodeEnabled = barcodeSwitch.isChecked();
        PM.putBooleanNoContext(PM.names.READ_FROM_EXTERNAL_BARCODE, checked);
        toggleScanInput();
    }

    /**
     * Adds 1 to the quantity of the first line whose material id (compared as a string) and unit
     * both match, and returns right after it. A false return means no line matched. The quantity
     * is stored as text and comes back in double form, so "2" becomes "3.0". A quantity that is
     * not numeric throws NumberFormatException.
     */
    private boolean incrementItemQty(Material foundMat, String unit_name) {

        Boolean found = Boolean.FALSE;

        for (int m = 0; m < bellItems.size(); m++) {
            if (((BellItem) bellItems.get(m)).matId.equals(String.valueOf(foundMat.id)) && ((BellItem) bellItems.get(m)).unit.equals(unit_name)) {

                ((BellItem) bellItems.get(m)).qty = String.valueOf(Double.valueOf(((BellItem) bellItems.get(m)).qty)
                        + 1.0);

                found = Boolean.TRUE;
            }

            if (found) {
                ((BellItem) bellItems.get(m)).sourceTag = ((BellItem) bellItems.get(m)).sourceTag.equals("NEW") ? "NEW" : "EDIT";

                calculateTotal();

                adapter.o(m);

                return true;
            }
        }
        return false;
    }

    private void showLoading() {
        progressDialog.show();
    }

    private void hideLoading() {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showLoadingMessage() {
        progressDialog.setMessage(getString(2131951674));
        progressDialog.show();

    }

    private void showErrorAndHide() {
        Toasty.success(this, 2131951638, Toast.LENGTH_SHORT, true).show();
        if (progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    /**
     * Replaces the entry at item.position. The position argument only sets the bounds check and
     * the row passed to the adapter, and with a single item that index is forced to 0. Nothing
     * happens when the list is empty or the index is past the end.
     */
    private void updateItem(BellItem item, Integer position, Boolean notify) {
        int index;
        if (bellItems.size() == 1) {
            index = 0;
        } else {
            index = position;
        }
        if (bellItems.size() > 0 && index < bellItems.size()) {
            // The source is marked as Bill so the quantity change is attributed to this screen.
            item.qtyChangeSource = BellItem.QtyChangeSource.Bill;
            // Keep the stored id of the item being replaced
            Integer id = ((BellItem) bellItems.get(item.position)).id;
            if (id != null) {
                item.id = id;
            }
            bellItems.set(item.position, item);
            calculateTotal();
            if (notify) {
                adapter.o(index);
            }
        }
    }

    private void onConvertBillConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String billNumber = new Bell(this).convertBell(PV.getBillSide(bellType), bill.id);
            // "0" from convertBell means no new bill was made, and then nothing further happens.
            if (!billNumber.equals("0")) {
                List items = new Bell(this).getMaterials(Integer.valueOf(billNumber), Boolean.FALSE);
                if (items != null) {
                    // Gain is recalculated in the background for the new bill's materials before
                    // switching to it.
                    new DbAsyncTask(this, items, PV.METHODS.CalcGain).execute(billNumber);
                }

                Toasty.success(this, "تمت العملية بنجاح - يمكنك تعديل الفاتورة الجديدة", Toast.LENGTH_SHORT).show();

                PV.noValue = 1;
                PV.isLicensed = true;

                restartWithBellId(billNumber);
            }
        }
    }

    private void onSaveClick(View v) {
        saveBill2();
    }

    private static void logTrace(String tag) {
    }

    /**
     * Saves the offer data and returns the id from save. Callers treat only a value above 0 as
     * stored.
     */
    private int computeItemTax(OfferData offerData) {
        OfferOptionDao db = new OfferOptionDao(this);
        return db.save(offerData);
    }

    private void onShareClick(View v) {
        saveAndThen(AfterSaveAction.Share);
    }

    private Image createQrImage(String text, Integer size) throws BadElementException, IOException {
        Bitmap bitmap = new QrCodeGenerator().generateQrCode(text);
        new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.ARGB_8888;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        // The image is fitted inside a size by size square, keeping its aspect ratio. For example,
        // size 100 fits it within 100 by 100 points.
        image.scaleToFit(size.intValue(), size.intValue());
        // 1 centres the image in iText.
        image.setAlignment(1);
        return image;
    }

    private void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

    }

    private void attachSearchWatcher() {
        // The assignment stores the permission in canEdit. The watcher is attached only when
        // MatEdit is allowed.
        if (canEdit = RolePermissions.isAllowed(RoleNames.MatEdit)) {
            itemNameInput.addTextChangedListener(createSearchWatcher());
        }
    }

    /**
     * Reloads the bill only when the screen stays open. The toast and dialog dismissal are posted
     * to the UI thread, so this may run off it.
     */
    private void finishLoad(boolean refresh) {
        if (refresh && !closeAfterSave) {
            new DbAsyncTask(this, bill.id, PV.METHODS.GetBell).execute(bellType, editable);
        }
        BillMain context = this;
        runOnUiThread(() -> context.showErrorAndHide());
        dataReady = true;

        if (closeAfterSave) {
            finish();
        }
    }

    private void handleBillAction(Bell b, BillInfoFunType act) {
        switch (act) {
            case BILL_EDIT:
                updateEditState(b);
                break;
            case MAININFO:
                showBillDialog(false);
                break;
            case IMPORT_EXCEL:
                importFromExcel();
                break;
            case DELETE_BILL:
                deleteBill();
                break;
            case DISCCOUNT:
                showDiscountDialog();
                break;
            case MAKE_TASKED:
                confirmMakeTasked();
                break;
            case PREPAYMENT:
                showPrePayDialog();
                break;
            case BILL_GAIN:
                openGainActivity();
                break;
            case BILL_VAT_INFO:
                showVatChooser();
                break;
            case MAKE_BILL_BACK:
                makeReturnBill();
                break;
            default:
                break;
        }
    }

    private void confirmMakeTasked() {
        // Only a bill with status "EXE" can be marked. Otherwise a message is shown and the bill
        // is saved instead.
        if (!bill.status.equals("EXE")) {
            Toasty.error(this, getString(2131951842), Toast.LENGTH_SHORT).show();
            saveBill2();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(2131952041) + "\n" + getString(2131952362));

        builder.setPositiveButton(2131952986, (dialog, which) -> {
            BellTaxInfo bellTaxInfo = new BellTaxInfo(BillMain.this);
            bellTaxInfo.updateStatus(bill, BellTaxStatus.taxed, editable);

            Toasty.success(BillMain.this, getString(2131951638), Toast.LENGTH_SHORT).show();

            // PV.noValue gets this bill's id before the screen closes.
            PV.noValue = bill.id;

            finish();
        });

        builder.setNegativeButton(2131952984, (dialog, which) -> {
        });

        builder.show();
    }

    private void onSaveButtonClick(View v) {
        saveBill2();
    }

    private void showOfferOptions(Boolean openShare) {
        if (!bill.status.equals("EXE")) Toasty.error(this, 2131951842, Toast.LENGTH_SHORT).show();
        else {

            DialogOfferOption.Companion.instance(bill, new OfferSelectListener() {
                @Override
                public void onOfferSelected(OfferData data) {

                    // The new id and the bill id are set on the data before it is shared.
                    int id = computeItemTax(data);
                    if (id > 0) {
                        data.setId(id);
                        data.setBillId(bill.id);
                        if (openShare) shareBillFile(data);
                    }
                }
            }).show(getSupportFragmentManager(), null);
        }
    }

    private Result onItemsLoaded(List list) {
        showItems(list);
        return null;
    }

    /**
     * Unsaved means an EDIT bill with items, any line tagged NEW or EDIT, or any removed line. Any
     * exception, such as a null tag, yields FALSE.
     */
    private Boolean hasUnsavedChanges() {
        try {
            if (bill.status.equals("EDIT") && bellItems.size() > 0) return Boolean.TRUE;

            for (BellItem item : (List<BellItem>) bellItems) {
                if (item.sourceTag.equals("NEW")) return Boolean.TRUE;

                if (item.sourceTag.equals("EDIT")) return Boolean.TRUE;
            }

            return removedItems.size() > 0;

        } catch (Exception ex) {
            PV.logError(ex.toString());
            return Boolean.FALSE;
        }
    }

    private void onPrintBluetoothClick(View v) {
        saveAndThen(AfterSaveAction.PrintBluetooth);
    }

    /**
     * Only types "2", "14" and "15" are checked. Any inactive line counts as unconfirmed.
     */
    private boolean hasUnconfirmedItems() {
        if (bill.type.equals("2") || bill.type.equals("14") || bill.type.equals("15")) {

            for (BellItem item : (List<BellItem>) bellItems) {
                if (!item.active) return true;
            }
        }
        return false;

    }

    private void onPrintWifiClick(View v) {
        saveAndThen(AfterSaveAction.PrintWif);
    }

    private void deleteBill() {

        // The licence prompt is checked before the role permission. Either check can stop the
        // delete.
        if (PV.checkPromptAndReturnLicensed(this)) return;

        if (!RolePermissions.requireAllowed(RoleNames.BellDeleteAllowed))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(2131952983);
        builder.setPositiveButton(2131952986, (dialog, which) -> {
            bill.deleteBell(bill.id, editable);
            PV.isLicensed = true;
            PV.noValue = 1;

            finish();
        });
        builder.setNegativeButton(2131952984, (dialog, which) -> {
        });

        builder.show();
    }

    private void onBillLoaded(Bell loadedBill, Account loadedAccount) {
        bill = loadedBill;
        account = loadedAccount;
        updateTotalsView();
    }

    private void saveBill() {

        // An account id of "0" means no account is set. An account id of "-2" is accepted only for
        // type "17". Either failing case reopens the info dialog instead of saving.
        if ((bill.accountId.equals("0")) || (bill.accountId.equals("-2") && !bill.type.equals("17"))) {
            showBillDialog(false);
            Toasty.warning(this, 2131952387, Toast.LENGTH_LONG).show();
            return;
        }


        ShowProgress(this);
        // An id of 0 means the bill is not stored yet, so it is created in the background and the
        // task is kept in history. Otherwise the existing bill is updated.
        if (bill.id.intValue() == 0) {
            billTask = (DbAsyncTask) new DbAsyncTask(this, bill, PV.METHODS.CreateNewBell).execute(editable);

            history.add(billTask);
        } else {

            saveChanges();
        }
    }

    private void loadSettings() {
        billState = new SettingDao(this);
        // Reads the low-quantity setting once, when settings load.
        hasUnavailableItems = billState.isLowQty();
    }

    private TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The search panel appears from two characters on and hides for zero or one.
                    if (s.length() > 1) searchLayout.setVisibility(View.VISIBLE);
                    else searchLayout.setVisibility(View.GONE);

                } catch (Exception ex) {
                    PV.logError(ex.toString());
                }

            }
        };
    }

    private Boolean isBillTaxed() {
        // Returns FALSE when the bill or its extend is missing.
        if (bill != null && bill.extend != null) return bill.extend.taxStatus == BellTaxStatus.taxed;
        else return Boolean.FALSE;
    }

    private void makeReturnBill() {
        if (!bill.status.equals("EXE")) {
            Toasty.warning(this, getString(2131951842), Toast.LENGTH_SHORT).show();
        } else {
            // A type "1" bill gets a return of type "14". Every other type gets "13".
            String type = bill.type.equals("1") ? "14" : "13";

            if (bill.id != null && bill.id > 0) {
                String billNumber = new Bell(this).copyBell(bill.id, type);
                // "0" from copyBell means the copy failed, and the screen stays as it is.
                if (!billNumber.equals("0")) {
                    List items = new Bell(this).getMaterials(Integer.valueOf(billNumber), Boolean.FALSE);
                    if (items != null) {
                        new DbAsyncTask(this, items, PV.METHODS.CalcGain).execute(billNumber);
                    }

                    Toasty.success(this, "تمت العملية بنجاح - يمكنك تعديل الفاتورة الجديدة", Toast.LENGTH_SHORT).show();

                    PV.noValue = 1;
                    PV.isLicensed = true;

                    finish();
                    restartWithBellId(billNumber);
                }
            }
        }
    }
}
