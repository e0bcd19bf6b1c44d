package com.dalvifen.fadi.easyaccounting.bells;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dalvifen.fadi.easyaccounting.BellUnitDialog;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.LineItemDialogFragment;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PermissionHelper;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.SelectionListener;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.Apatpters.ABellMain;
import com.dalvifen.fadi.easyaccounting.Apatpters.ProductSearchAdapter;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.excelimport.DialogImportExcelBigFile;
import com.dalvifen.fadi.easyaccounting.excelimport.ExcelRowListener;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.LanguagePreferences;
import com.dalvifen.fadi.easyaccounting.premium.upgrade_class.ObjectKey;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.startup;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.Account;
import model.Bell;
import model.Currency;
import model.Material;
import model.SettingDao;
import picker.FilePicker;
import pickerdata.PickedFile;
import es.dmoral.toasty.Toasty;
/**
 * Screen for creating or editing one bill. It keeps its lines, discount and tax totals, and tracks
 * every background task it starts.
 */
public class BillMain extends AppCompatActivity implements View.OnClickListener, UserCompleteCallback, CompletionListener,
        ActivityCompat.OnRequestPermissionsResultCallback, PermissionHelper.PermissionCallback {
    public ABellMain adapter;
    List allItems;
    private final List history;
    public List selectedItems = new ArrayList<>();
    public List bellItems = new ArrayList<>();
    public List removedItems = new ArrayList<>();
    BellItem currentItem;
    double subtotal = 0.0;
    private double subtotal2;
    Material billHelper;
    Bell bell;
    CompanyInfo companyInfo;
    Currency currencyInfo;
    double discountAmount = 0.0, taxAmount = 0.0;
    String discountMode = "none";
    List pendingItems2 = new ArrayList<>();
    private boolean isDirty;
    private Bell billDraft;
    private boolean bypassPermissions;
    private boolean isEditing;
    LinearLayout actionsLayout;
    private PermissionHelper bellPicker;
    private Account account;
    private SettingDao settingDao;
    private Integer billNumber;
    private boolean editable;
    private boolean hasUnavailableItems;

    private boolean hasChanges;

    TextView dateText, countText, clickableLabel, grandTotalLabel, balanceLabel, discountLabel;
    LinearLayout detailsPanel, searchLayout, customerLayout;
    LinearLayout emptyPanel, discountLayout;
    FrameLayout footerFrame, bottomPanel, bannerPanel, overlayPanel;
    ImageView logoView;
    AutoCompleteTextView itemNameInput;
    ImageButton menuButton, actionButton;
    ImageView calcButtonIcon;
    private SwitchMaterial barcodeSwitch;
    RecyclerView itemsRecycler;
    ProgressDialog progressDialog;
    DbAsyncTask billTask;
    Language printLanguage;
    private String bellType;
    ProductSearchAdapter itemAdapter;
    ArrayList extraItems;
    boolean discountEnabled = true;
    String billType;
    f_2.h_2 imagePickerLauncher;
    private final com.journeyapps.barcodescanner.a_2 barcodeCallback;
    private Boolean cachedFlag;
    private boolean barcodeEnabled;
    private final ArrayList pendingItems;


    /**
     * Only the material's own rate in prop2 enables tax here; a bill without extend returns the
     * item untouched. extend.pendingId, when set (not -1) and the tax type is not none, overrides
     * that rate for the price split, but item.tax still takes prop2.
     */
    public BellItem applyTaxToItem(BellItem item, Material p) {
        if (bell.extend == null) {
            return item;
        }
        if (PV.isDouble(p.prop2)) {
            double effectiveTaxRate = PV.parseDoubleSafe(p.prop2);
            Bell curBellInfo = bell;
            if (curBellInfo != null) {
                BellTaxInfo extend = curBellInfo.extend;
                if (extend != null && extend.pendingId != -1 && extend.taxType != TaxType.none) {
                    effectiveTaxRate = extend.pendingId;
                }
            }

            if (effectiveTaxRate != 0 && curBellInfo.extend.taxType == TaxType.price_included) {
                item.tax = PV.parseDoubleSafe(p.prop2);
                // The entered price already includes tax, so it is divided back out. For example a
                // price of 115 at 15% gives 115 / 1.15 = 100, and taxOper stays 0.
                item.priceWithoutTax = PV.parseDoubleSafe(item.price) / ((effectiveTaxRate / 100) + 1);
                item.taxOper = 0d;

            } else if (effectiveTaxRate != 0 && curBellInfo.extend.taxType == TaxType.normal) {
                item.tax = PV.parseDoubleSafe(p.prop2);

                item.priceWithoutTax = PV.parseDoubleSafe(item.price);
                // Here tax is added on top of the price, so taxOper holds the fraction, for
                // example 15 becomes 0.15.
                item.taxOper = item.tax / 100;

            } else {
                item.tax = 0d;
                item.taxOper = 0d;
            }
        }
        return item;
    }


    // Shifts a resource id by the app's id offset
    public Integer getViewId(Integer newVersionId) {


        return newVersionId + PV.bufferSize;
    }


    public void updateTotals() {

        currencyInfo = PV.loadItemById(this, bell.curId);

        clearTotalsView();

        // With discounts on and a subtotal that formats as "0", the totals stay cleared and
        // nothing further is computed.
        if (discountEnabled && PV.formatMoney(subtotal2).equals("0")) {
            clearTotalsView();
            return;
        }

        // An empty additional-discount value counts as 0. Type "v" is a fixed amount and "p" is a
        // percentage of subtotal2, for example 10 with subtotal2 200 gives 20.
        String addditionalval = bell.addDiscountValue.isEmpty() ? "0" : bell.addDiscountValue;
        double addVal = 0d;
        String addVal_String = "";
        if (bell.addDiscountType.equals("v"))
            addVal = Double.parseDouble(PV.normalizeNumberString(addditionalval));
        else if (bell.addDiscountType.equals("p")) {
            addVal = ((Double.parseDouble(PV.normalizeNumberString(addditionalval))) / 100) * subtotal2;
        }

        // "d" turns the amount into a deduction and "a" adds it. "n" drops it. Any other value
        // keeps addVal in the total but shows "0" as its label.
        if (bell.addDiscount.equals("d")) {

            addVal_String = PV.formatAmount(Math.abs((addVal) * -1));
            addVal = (addVal * -1);
        } else if (bell.addDiscount.equals("a")) {

            addVal_String = PV.formatAmount(Math.abs((addVal)));

        } else if (bell.addDiscount.equals("n")) {

            addVal_String = "";
            addVal = 0d;

        }

        double totalDiscountBill = computeTotal(addVal);
        if (addVal_String.isEmpty()) {
            dateText.setText("0");
            clickableLabel.setText(PV.formatAmount(totalDiscountBill) + " " + PV.nullToEmpty(currencyInfo.symbol));

        } else {
            dateText.setText(addVal_String);
            clickableLabel.setText(PV.formatAmount(totalDiscountBill) + " " + PV.nullToEmpty(currencyInfo.symbol));
        }
    }


    public void importItems(List imported) {
        final List items = imported;
        // A bill holds at most 150 lines. Once it already has more, nothing is imported.
        if (bellItems.size() > 150) {
            PV.showAlertDialog("عدد المواد الأقصى في الفاتورة هو 150 صنف \n يمكنك انشاء فاتورة ثانية بنفس اسم الحساب", 865, this);
            return;
        }
        // If the import would pass the cap, the dialog lets the user import a range, given how
        // many slots remain (150 minus the current count).
        if (items.size() + bellItems.size() > 150) {

            final int leftItemsCount = (150 - bellItems.size());

            DialogImportExcelBigFile.Companion.newInstance(items.size(), leftItemsCount, new ExcelRowListener() {
                @Override
                public void onRowImported(int start, int end) {
                    int endX = end;
                    // An end past the list is pulled back inside it so subList does not go out of
                    // bounds.
                    if (end > items.size()) {
                        endX = items.size() - 1;
                    }
                    List temp = items.subList(start, endX);
                    mergeItems(temp);
                }
            }).show(getSupportFragmentManager(), null);
        } else {

            mergeItems(items);
        }

    }


    /**
     * With unsaved changes the user confirms before a new bill. Otherwise the screen restarts
     * empty.
     */
    public void onSaveClicked() {
        if (hasUnsavedChanges()) {
            showNewBillConfirm();
        } else {
            restartActivity();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (FilePicker.shouldHandle(requestCode, resultCode, data)) {

            List<PickedFile> imageFiles = FilePicker.getPickedFiles(data);

            FilePicker.getFirstOrNull(data);

            // Picked files are copied only when a user name is set. Each copy is named
            // user_timestamp.extension under the report folder.
            if (PV.currentUserName != null) {


                for (PickedFile image : imageFiles) {

                    Uri uri = Uri.fromFile(new File(image.getPath()));

                    String des = startup.reportFolder + File.separator + PV.currentUserName + "_" + PV.timestampNow() + "." + MimeTypeMap.getFileExtensionFromUrl(uri.toString());

                    PV.runBackgroundTask(image.getPath(), des, BillMain.this);

                }
            }
        }
        if (requestCode == 2) {
            super.onActivityResult(requestCode, resultCode, data);

            // take consumes the stored selection, so it is read once for this result.
            List pickedList = (List) TempStore.take("selecteditem");

            addItems(pickedList);

        }
        try {
            itemAdapter.filteredItems = new ArrayList<>();
            extraItems = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (extraItems != null || extraItems.size() != 0) {

                if (extraItems.size() > 0) {
                    String text = (String) extraItems.get(0);
                    // The recognised text is cut just before the marker word, dropping the
                    // character in front of it as well. A marker at the very start gives index -1
                    // and throws, and the catch below swallows it.
                    if (text.contains("عدد")) {
                        int indexToDelete = text.indexOf("عدد");
                        indexToDelete -= 1;
                        text = text.substring(0, indexToDelete);
                    }
                    itemNameInput.setText(text);
                    itemNameInput.requestFocus();
                    itemNameInput.setSelection(itemNameInput.getText().length());
                    // With no match yet, this ending letter is swapped for its alternate spelling
                    // before trying again.
                    if (itemAdapter.filteredItems.size() == 0) {
                        text = text.replace("ه ", "ة ");
                        itemNameInput.setText(text);
                        itemNameInput.requestFocus();
                        itemNameInput.setSelection(itemNameInput.getText().length());

                    }
                    // The same swap applies to a final letter unless the search already narrowed
                    // to exactly one material.
                    if (text.lastIndexOf('ه') == text.length() - 1 && (itemAdapter.filteredItems.size() != 1)) {
                        text = text.substring(0, text.length() - 1); // Remove last character
                        text += 'ة';
                        itemNameInput.setText(text);
                        itemNameInput.requestFocus();
                        itemNameInput.setSelection(itemNameInput.getText().length());
                    }
                    // Exactly one match is added straight to the bill and the input is cleared.
                    if (itemAdapter.filteredItems.size() == 1) {

                        addBillItem((Material) itemAdapter.filteredItems.get(0));
                        itemNameInput.setText(null);
                    }

                }
            }
        } catch (Exception e) {

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {


        try {
            // Unsaved changes always ask for confirmation before leaving.
            if (hasUnsavedChanges()) {
                confirmExit();


            } else {
                // Leaving takes a second back press within 3 seconds. The first press only shows a
                // hint and arms cachedFlag.
                if (cachedFlag) {
                    if (history != null)
                        for (Object item : history) {
                            DbAsyncTask task = (DbAsyncTask) item;
                            if (task != null) {
                                // Tasks still running are cancelled before finish so they do not
                                // report into a closed screen.
                                if (!task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED)
                                    task.cancel(true);
                            }
                        }
                    finish();
                } else {
                    Toasty.info(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
                    cachedFlag = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cachedFlag = false;
                        }
                    }, 3000); // 3 seconds

                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // All view ids are shifted by the same offset as the layout in onCreate, so every
            // comparison goes through getViewId.
            if (v.getId() == getViewId(R.id.add_mat_local)) {
                boolean canAdd = false;

                List<Material> mats = itemAdapter.filteredItems;


                String matName = PV.trimCollapseSpaces(itemNameInput.getText().toString());
                // Only an exact name match, after trimming and collapsing spaces, adds an existing
                // material. Otherwise a new one is created through the dialog.
                for (Material n : mats) {
                    if (n.name.equals(matName)) {
                        canAdd = true;

                        addBillItem(n);
                        itemNameInput.setText("");
                        break;
                    } else {
                        canAdd = false;
                    }
                }
                if (!canAdd) {
                    searchLayout.setVisibility(View.GONE);
                    menuButton.setVisibility(View.VISIBLE);
                    Material m = new Material(this);
                    m.name = matName;
                    m.parentId = "1";
                    // billNumber holds the TaxValue preference (default 15) loaded in onCreate, so
                    // a new material gets that value as prop2, which applyTaxToItem reads as its
                    // tax rate.
                    m.prop2 = billNumber.toString();
                    itemNameInput.setText("");
                    LineItemDialogFragment.newInstance(bell, m, new SelectionListener() {
                        @Override
                        public void onSelected(Material mat) {
                            billTask = (DbAsyncTask) new DbAsyncTask(BillMain.this, mat, PV.METHODS.InserMat).execute();

                            // Every started task goes into history so that leaving the screen can
                            // cancel it.
                            history.add(billTask);


                        }
                    }).show(getSupportFragmentManager(), null);


                }

            } else if (v.getId() == getViewId(R.id.add_item).intValue()) {

                // The POS screen opens from here only while the bill has no lines.
                if (bellItems.size() == 0) {
                    openPosScreen();
                }

            } else if (v == actionButton) {


                resetSearchView();

            } else if (v == calcButtonIcon) {
                getCalc();
            } else if (v == barcodeSwitch) {
                saveBarcodeSetting();
            } else if (v == logoView) {
                detailsPanel.setVisibility(View.GONE);
                actionsLayout.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
            } else if (v.getId() == getViewId(R.id.add_screen_items).intValue()) {
                openPosScreen();

            } else if (v.getId() == getViewId(R.id.btn_bluetooth_print).intValue()) {

                printBluetooth();

            } else if (v.getId() == getViewId(R.id.btn_wifi_print).intValue()) {
                checkWifiAndPrint();

            } else if (v.getId() == getViewId(R.id.button_report).intValue()) {


                showCustomReportDialog();
            } else if (v.getId() == getViewId(R.id.showedittext).intValue()) {
                if (customerLayout.getVisibility() == View.VISIBLE) {
                    customerLayout.setVisibility(View.GONE);
                } else {
                    customerLayout.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == getViewId(R.id.summery).intValue() || v == footerFrame) {
                // Printing requires a saved bill first. Otherwise the snackbar offers to save.
                if (needsSaveBeforePrint()) {
                    showSnackbar(getString(R.string.must_save_before_print), getString(R.string.save), v1 -> saveFromSnackbar(v1));


                } else {
                    confirmPrintThenSave();

                }

            } else if (v.getId() == getViewId(R.id.delete).intValue()) {
                deleteBill();

            } else if (v.getId() == getViewId(R.id.discountLabel).intValue() || v.getId() == getViewId(R.id.updateCalc).intValue()) {
                if (!isDirty)
                    showDiscountDialog();
            } else if (v.getId() == getViewId(2131362156).intValue()) {
                if (!isDirty)
                    showBillDialog(false);
            } else if (v.getId() == getViewId(R.id.hintButton).intValue()) {
                Toasty.warning(this, R.string.select_account_first, Toast.LENGTH_SHORT).show();
                startVoiceInput();
            } else if (v.getId() == getViewId(R.id.saveButton).intValue()) {
                saveBill2();
            } else if (v.getId() == getViewId(R.id.closeButton).intValue()) {
                confirmDiscard();

            } else if (v.getId() == getViewId(R.id.showoffers).intValue()) {

                showOfferOptions(false);
            } else if (v.getId() == getViewId(R.id.nextButton).intValue()) {
                onSaveClicked();
                customerLayout.setVisibility(View.GONE);


            } else if (v.getId() == getViewId(R.id.hideedittext).intValue() || v.getId() == getViewId(R.id.billNotesButton).intValue()) {
                showNotes();
                customerLayout.setVisibility(View.GONE);
            } else if (v.getId() == getViewId(R.id.printerButton).intValue() || v.getId() == getViewId(R.id.updateCalc2).intValue() || v.getId() == getViewId(R.id.viewInEditButton).intValue() || v.getId() == getViewId(R.id.note_section).intValue() || v.getId() == getViewId(R.id.rowEdit).intValue() || v.getId() == getViewId(R.id.ifTax).intValue() || v.getId() == getViewId(R.id.toggle_discount_section).intValue()) {
                if (!isDirty)
                    showInfoDialog();

                customerLayout.setVisibility(View.GONE);
            } else if (v.getId() == getViewId(R.id.openScanner).intValue()) {
                // pendingItems holds the camera permission added in onCreate. Scanner mode starts
                // only once it is granted, and the request uses code 1.
                if (!bellPicker.hasMissingPermissions(pendingItems)) {
                    toggleScannerMode();

                } else {
                    bellPicker.requestPermissions(pendingItems, this.getString(R.string.need_camera_permission_to_capture_barcode), 1);

                }


            }

        } catch (Exception e) {
            PV.logError(e.toString());

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PV.applyLocale(this);
            // The layout id carries the same offset as the view ids.
            setContentView(R.layout.bell_main_layout + PV.bufferSize);

            try {
                companyInfo = new CompanyInfo(this);
                companyInfo = companyInfo.loadSettings();
                SD.loadPriceType(this);
                loadSettings();
                printLanguage = LanguagePreferences.Companion.getInstance(this)
                        .getLanguage();
                progressDialog = new ProgressDialog(this);
                currentItem = new BellItem(this);
                removedItems = new ArrayList<>();
                Intent intent = getIntent();

                bellType = intent.getStringExtra("Bell_type");


                setupViews();
                final String currentBillId = intent.getStringExtra("bell_ID");
                billNumber = PM.getIntWithDefault(PM.names.TaxValue, 15, this);
                // take consumes the flag; the value 1 sets bypassPermissions.
                Object isCalledFromCreateObj = TempStore.take("isCalledFromCreate");
                if (isCalledFromCreateObj != null) {
                    if (PV.isInteger(isCalledFromCreateObj.toString())) {
                        int value = Integer.parseInt(isCalledFromCreateObj.toString());
                        bypassPermissions = 1 == value;
                    }
                }
                ini();
                bellPicker = new PermissionHelper(this, this);

                // The permission must be in the list before any scanner click checks it.
                pendingItems.add(Manifest.permission.CAMERA);


                setupKeyboardListener();
                hideKeyboard();

                billHelper = new Material(this);
                allItems = new ArrayList<>();

                // With no bill type an existing bill is loaded by id in the background. Otherwise
                // a fresh bill marked NEW is built and its header dialog opens.
                if (bellType == null) {


                    discountLayout.setVerticalGravity(View.GONE);
                    emptyPanel.setVisibility(View.GONE);
                    billTask = (DbAsyncTask) new DbAsyncTask(this, currentBillId, PV.METHODS.GetBell).execute(bellType, editable);
                    history.add(billTask);

                } else {
                    bell = new Bell(this);
                    bell = bell.newBell(bellType);
                    bell.status = "NEW";
                    updateTotalsView();
                    showBillDialog(true);
                }
                adapter = new ABellMain(hasUnavailableItems, editable, bellItems, this, bell, false, isDirty, createItemCallback(), new IFDataChange() {
                    @Override
                    public void GetValueObject(List<Object> listObject) {

                    }

                    @Override
                    public void GetValueObject(Object o, String type) {
                        if (type.equals("delete_item")) {

                            removeItem((BellItem) o);
                        }
                    }
                });

                itemsRecycler.setAdapter(adapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                itemsRecycler.setLayoutManager(layoutManager);
                layoutManager.E2(true);
                layoutManager.F2(true);


                itemNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Get selected item
                        Material p = (Material) parent.getItemAtPosition(position);
                        addBillItem(p);
                        itemNameInput.setText("");
                    }
                });

                attachSearchWatcher();
                initBarcodeScanner();


            } catch (Exception ex) {
                PV.logError(ex.toString());

            }
        } catch (NullPointerException npe) {
            PV.showTrialEndedAndExit(this);

            npe.printStackTrace();
        } catch (Resources.NotFoundException nfe) {
            PV.showTrialEndedAndExit(this);
            nfe.printStackTrace();
        }
        showCustomerEditHint();

        if (!PV.canUseWithinLimit()) {
            PV.showBuyPromptActivity(this);
            // Over the usage limit isDirty is set, and every dialog gated on !isDirty in onClick
            // (discount, bill, info) stays closed.
            isDirty = true;
        }
        loadBarcodeSetting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the progress dialog is posted to the UI thread.
        runOnUiThread(this::cancelProgress);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded so bellPicker can complete the camera request.
        bellPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // When noValue is set, the item dialog opens outside sale mode. In sale mode the unit
            // dialog opens for the row at lastSelection.
            if (PV.noValue >= 0 && !PV.isSaleMode) {
                showItemDialog();

            } else if (
                    PV.noValue >= 0 && PV.isSaleMode) {

                if (PV.lastSelection >= 0) {

                    BellItem item = (BellItem) bellItems.get(PV.lastSelection);

                    BellUnitDialog unitDialog = BellUnitDialog.newInstance(
                            PV.lastSelection,
                            item,
                            bell,
                            createItemCallback()
                    );

                    unitDialog.show(getSupportFragmentManager(), "a");
                    // Reset so the same unit dialog is not reopened on the next start.
                    PV.lastSelection = -1;

                }

            }
            boolean shouldRefreshAdapter = false;
            // Items picked on another screen are moved into the bill. The list is cleared only
            // when something was moved, and lines are renumbered every time.
            for (Object o : selectedItems) {

                bellItems.add((BellItem) o);
                shouldRefreshAdapter = true;

            }

            renumberItems();
            if (shouldRefreshAdapter) {

                selectedItems.clear();
                setItemsAndAdapter(bellItems, false);

            }
            // A positive emptyCount requests one material reload and is then reset.
            if (PV.emptyCount > 0) {

                loadMaterials();

                PV.emptyCount = 0;
            }
            // The printing language comes back from another screen through TempStore, and take
            // consumes it.
            Object languageObj = TempStore.take(ObjectKey.printingLanguage.name());
            if (languageObj != null) {
                printLanguage = (Language) languageObj;

            }

        } catch (Exception e) {
            PV.logError(e.getMessage());
        }
    }


    public void loadMaterials() {

        try {


            Material aHelper = new Material(this);
            boolean showFromPos = PM.getBooleanWithDefault(PM.names.SHOW_FROOZEN_MATS, this, false);

            // Unless frozen materials are shown, the query adds a ShowPOS filter.
            String where = "";
            if (!showFromPos) {
                where = " and ShowPOS = 'n' ";
            }

            billTask = (DbAsyncTask) new DbAsyncTask(this, aHelper, PV.METHODS.GetAllMatShort).execute(bell, where);
            history.add(billTask);


        } catch (Exception ex) {
            PV.logError(ex.toString());

        }
    }

    public void hideKeyboard() {

        // Focus moves off the search field first so the keyboard does not reopen on it.
        clickableLabel.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(itemNameInput.getWindowToken(), 0);

    }


    @Override
    public void GetUserComplete(Integer result) {

    }

    @Override
    public void PartialPermissionGranted(int requestCode, ArrayList granted) {

    }

    @Override
    public void NeverAskAgain(int requestCode) {

    }
}
