package com.dalvifen.fadi.easyaccounting.bells;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.Apatpters.ABellMain;
import com.dalvifen.fadi.easyaccounting.Apatpters.ProductSearchAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.OnBellItemSelected;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PermissionHelper;
import com.dalvifen.fadi.easyaccounting.bell_gain;
import com.dalvifen.fadi.easyaccounting.ResultCallback;
import com.dalvifen.fadi.easyaccounting.dailog_BillItem;
import com.dalvifen.fadi.easyaccounting.fixData.FixBill;
import com.dalvifen.fadi.easyaccounting.BellAccountDialog;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.utilities.AfterSaveAction;
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.DialogBillVatChoose;
import feedback.ScanFeedback;
import model.Account;
import model.Bell;
import model.Currency;
import model.Material;
import model.UnitRecord;
import qr.QrEncoder;
import qr.QrTag;
import qr.TlvQrEncoder;
import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for building and editing one bill: its items, discount, prepayment, VAT choice and
 * printing. Any edit to a bill whose status is "EXE" moves it to "EDIT", so the bill is known to
 * differ from what was saved.
 */
public class BillMain extends AppCompatActivity implements View.OnClickListener,
        UserCompleteCallback, CompletionListener, androidx.core.app.b_2.e_2, PermissionHelper.PermissionCallback {

    public List selectedItems = new ArrayList<>();
    public List bellItems = new ArrayList<>();
    public List removedItems = new ArrayList<>();
    List pendingItems2 = new ArrayList<>();
    List allItems;
    ImageButton menuButton;
    TextView clickableLabel,dateText,discountLabel,grandTotalLabel,loadedView,paidText;
    String discountMode="none";
    double subtotal = 0,discountAmount = 0,taxAmount = 0;
    public ABellMain adapter;
    Bell bell;
    Currency currencyInfo;
    CompanyInfo companyInfo;
    FrameLayout emptyFrame,frameContainer,bottomPanel;
    AutoCompleteTextView itemNameInput;
    ImageView logoView;
    Boolean isDefaultCustomer = true;
    private Account account;
    private Integer billNumber;
    private boolean barcodeEnabled;
    private double subtotal2;
    EditText barcodeInput2;
    LinearLayout searchLayout,actionsLayout,emptyPanel,customerLayout,offerLayout,detailLayout,discountLayout,detailsPanel;
    RecyclerView itemsRecycler;
    ProductSearchAdapter itemAdapter;
    private boolean barcodeScanned;
    private boolean dataReady, isReadOnly, hasChanges, editable;
    private PermissionHelper bellPicker;
    private SwitchMaterial barcodeSwitch;

    private ScanFeedback barcodeSettings;
    Language printLanguage;
    ItemTouchHelper.SimpleCallback imagePickerLauncher;
    private String bellType;
    private Boolean cachedFlag;

    private final ArrayList pendingItems;

    private void showNewBillConfirm() {
        DialogInterface.OnClickListener l = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Marks the bill read-only and saves it with the NewBill action. Declining
                    // only restarts the screen and saves nothing.
                    PV.noValue = 1;
                    PV.isLicensed = true;
                    isReadOnly = true;
                    handleAfterSave2(AfterSaveAction.NewBill);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    restartActivity();
                    break;
            }
        };
        new AlertDialog.Builder(this)
                .setMessage(getString(2131952985))
                .setPositiveButton(getString(2131952986), l)
                .setNegativeButton(getString(2131952984), l)
                .show();
    }

    private void openBellTemplate() {
        // The preference defaults to "b_1". Only "b_2" selects the PDF report. Any failure is
        // silently ignored.
        try {
            if (PM.getStringWithDefault(PM.names.BluethoothBellTemplate, this, "b_1").equals("b_2"))
                createPdfReport();
            else
                printInvoice();
        } catch (Exception ex) {

        }
    }

    private void resetTotals() { subtotal = discountAmount = taxAmount = 0; }

    private void startVoiceInput() {
        try {
            // Request code 1 identifies the speech result. If starting fails, for example because
            // no recognizer is installed, nothing happens.
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar-EG");
            i.putExtra("android.speech.extra.DICTATION_MODE", true);
            i.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
            i.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
            // Recording lasts at least 15 seconds, and a 1.5 second silence ends input after that.
            i.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 15000);
            i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            startActivityForResult(i, 1);

        } catch (Exception e) {
        }
    }

    private void showDiscountDialog() {
        double total = computeTotal(0);

        DialogDiscount.Factory.show(
                bell,
                total,
                PV.nullToEmpty(currencyInfo.symbol),
                this::applyDiscount
        ).show(getSupportFragmentManager(), null);
    }

    // Title builder, shortened when the resulting path would be too long
    private String buildTitle() {
        String title = String.format("%1$s %2$s [%3$s] %4$s",
                getString(2131952623),
                bell.reserved,
                bell.num1,
                bell.accountName);
        // The length check counts the storage path without the "/storage/emulated/0/" prefix. For
        // example, a 40-character path and a 220-character title give 260, which is over 254, so
        // the account name is dropped.
        if (title.length() + startup.externalRoot.replace("/storage/emulated/0/", "").length() > 254)
            title = String.format("%1$s %2$s [%3$s]",
                    getString(2131952623),
                    bell.reserved,
                    bell.num1);
        return PV.sanitizeFileName(title);
    }

    // Total calc
    private double computeTotal(double discount) {
        double total = subtotal2 + discount;


        BellTaxInfo tax = bell.extend;
        if (tax != null) {
            if (tax.taxType==TaxType.normal) {
                total = tax.totalWithTax;
            } else if (tax.taxType==TaxType.price_included) {
                total = tax.totalWithTax;
            }
        }
        return total;
    }

    // Apply the “OK” from the dialog
    private void applyDiscount(double value, DiscountType type, boolean isPercentage) {
        // Entering the value already stored leaves the bill untouched, even if the discount type
        // differs.
        if(value == PV.parseDoubleSafe(bell.addDiscountValue))return;
        // addDiscount is "n" (none), "d" (discount) or "a" (addition). addDiscountType is "p"
        // (percent) or "v" (value).
        if (type == DiscountType.NONE) {
            bell.addDiscount = "n";
            bell.addDiscountValue = "0";
            bell.addDiscountType = "v";
            discountLabel.setText(getString(2131953347));
            dateText.setText("0");
        } else if (type == DiscountType.DIS) {
            bell.addDiscount = "d";
            bell.addDiscountType = isPercentage ? "p" : "v";

            if (!isPercentage) {
                bell.addDiscountValue = PV.formatMoney(value);
                String formatted = PV.formatAmount(value);
                dateText.setText(formatted);
            } else {
                // Shows the total after the percentage. For example, subtotal2 of 200 at 10 gives
                // 180.
                double total = subtotal2;
                bell.addDiscountValue = PV.formatMoney(value);
                String formatted = PV.formatAmount(total - (value / 100d) * total);
                dateText.setText(formatted);
            }
            discountLabel.setText(getString(2131953347));
        } else if (type == DiscountType.ADD) {
            bell.addDiscount = "a";
            bell.addDiscountType = isPercentage ? "p" : "v";
            bell.addDiscountValue = PV.formatMoney(value);
            if (!isPercentage) {
                bell.addDiscountValue = PV.formatMoney(value);
                String formatted = PV.formatAmount(value);
                dateText.setText(formatted);
            } else {
                // Shows the total after the percentage addition, followed by the currency symbol.
                // For example, 200 at 10 gives "220" plus the symbol.
                double total = subtotal2;
                bell.addDiscountValue = PV.formatMoney(value);
                String ff = PV.formatAmount(total + (value / 100d) * total);
                String string = ff + " " + PV.nullToEmpty(currencyInfo.symbol);
                dateText.setText(string);
            }
            discountLabel.setText(getString(2131952719));
        }
        if (bell.status.equals("EXE")) bell.status = "EDIT";
        calculateTotal();
        hideKeyboard();
    }

    /**
     * Returns the TLV-encoded QR payload, or "" if any step throws, such as missing tax info on
     * the bill.
     */
    private String buildInvoiceXml(double tax, CompanyInfo companyInfo, Bell bell, double netTotal) {
        String qrTLV = "";
        try {


            QrEncoder encoder = new TlvQrEncoder();

            List<QrTag> tags = new ArrayList<>();

            // Tag 1: Company name
            tags.add(new QrTag(1, "sellerName", companyInfo.companyName));

            // Tag 2: VAT number
            tags.add(new QrTag(2, "vatRegistrationNumber",  companyInfo.taxNumber));

            // Tag 3: Timestamp
            tags.add(new QrTag(3, "timeStamp",  bell.date + "T" + bell.time + "Z"));

            // Tag 4: Invoice total (with VAT)
            String labelTaxStr = PV.formatDecimal(bell.extend.totalWithTax, 2);
            // The amount always carries a decimal point: "150" becomes "150.00".
            String labelTaxStr2 = labelTaxStr.contains(".") ? labelTaxStr : labelTaxStr + ".00";
            tags.add(new QrTag(4, "invoiceTotal", labelTaxStr2));

            // Tag 5: VAT total
            String totalTaxStr = PV.formatDecimal(tax, 2);
            String totalTaxStr2 = totalTaxStr.contains(".") ? totalTaxStr : totalTaxStr + ".00";
            tags.add(new QrTag(5, "vatTotal", totalTaxStr2));


            qrTLV = encoder.encode(tags);

            // Line breaks from the encoder are removed so the payload is one line.
            qrTLV = qrTLV.replace("\n", "");
        } catch (Exception e) {

            try {
                e.printStackTrace();
            } catch (Exception ee) {

            }
        }
        return qrTLV;
    }

    private void runFixBill(boolean show) {
        // Runs only when there are pending items. After the gain calculation returns items, the
        // current bill is fixed by its id. Result counts and errors are ignored.
        if (pendingItems2.size() > 0) {

            com.dalvifen.fadi.easyaccounting.gain.GainCalcFactory.Companion.create(startup.getInstance().getApplicationContext()).calculate(pendingItems2,
                    new ResultCallback() {
                        @Override
                        public void onResult(String error, int count) {

                        }

                        @Override
                        public void onItems(ArrayList items) {
                            new FixBill(null, BillMain.this, null).startFix(false, BillMain.this.bell.id);
                        }
                    });
        }
    }

    /**
     * Only the first matching material is added, because the loop stops on the first hit. Digits
     * are converted to Latin and trailing whitespace is trimmed before comparing. Materials with a
     * null barcode1 are skipped entirely, even for the name match.
     */
    private void searchMaterial(String barcode) {
        final String normalizedBarcode =
                PV.trimTrailingWhitespace(PV.arabicDigitsToLatin(barcode));
        boolean found = false;
        for (Material material : (List<Material>) allItems) {
            if (material.barcode1 != null) {
                // Barcode matching needs at least 6 characters and is a substring test, so
                // "123456" also matches a stored "99123456". Shorter input can only match by name.
                if (normalizedBarcode.length() > 5 && material.barcode1.contains(normalizedBarcode)) {
                    barcodeSettings.success();
                    material.hasFactor3 = material.hasFactor2 = false;
                    addBillItem(material);
                    found = true;
                } else if (normalizedBarcode.length() > 5 && material.barcode2.contains(normalizedBarcode)) {
                    // Hits on the second or third barcode select that unit. The full material is
                    // loaded if its unit id is missing, and the unit's price is applied before the
                    // item is added.
                    if (material.unit2Id == null) material = material.loadMaterial(material.id);
                    material.hasFactor2 = true;
                    material.hasFactor3 = false;
                    applyPriceLevel(material, 1);
                    addBillItem(material);
                    barcodeSettings.success();
                    found = true;
                } else if (normalizedBarcode.length() > 5 && material.barcode3.contains(normalizedBarcode)) {
                    if (material.unit3Id == null) material = material.loadMaterial(material.id);
                    material.hasFactor3 = true;
                    material.hasFactor2 = false;
                    applyPriceLevel(material, 2);
                    addBillItem(material);
                    barcodeSettings.success();
                    found = true;
                } else if (material.name.toLowerCase().contains(normalizedBarcode.toLowerCase())) {
                    material.hasFactor3 = material.hasFactor2 = false;
                    addBillItem(material);
                    found = true;
                }
            }
            if (found) break;
        }
        // The scan flag is cleared whether or not anything matched.
        barcodeScanned = false;
        if (!found) {
            barcodeSettings.error();
            Toasty.normal(this, normalizedBarcode + "\n" + getString(2131951677), 0).show();
        }
    }

    private void setPrePaid(double amount) {
        bell.cashValue = PV.formatDecimal(amount, -1);


        if (bell.status.equals("EXE")) bell.status = "EDIT";
    }

    private void addSearchWatcher() {
        if (barcodeInput2 != null)
            barcodeInput2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (adapter != null) {
                        adapter.getFilter().filter(s.toString());
                    }
                }
            });
    }

    /**
     * Writes the price of the unit at the given order into unit1Price, so the added line is priced
     * per that unit. If no unit record exists at that order, the material is left unchanged.
     */
    private void applyPriceLevel(Material material, int level) {
        UnitRecord unitInfo = new UnitRecord(this).findByMaterialAndOrder(material.id, level);
        if (unitInfo != null) {
            Material mModel = new Material(this);
            String price = mModel.getPriceInCurrency(String.valueOf(material.id), bell.type, unitInfo.id, bell.curId, bell.accountId);
            // fall back to the material's own price for this unit level
            if (price.equals("0"))
                price = PV.getPriceByType(material, level, bell.type);
            // Tax is applied after the fallback, so both price sources go through it.
            price = Material.applyTax(price,material,bell);
            material.unit1Price = price;
        }
    }

    private void handleAfterSave2(AfterSaveAction action) {
        // None skips saving. Any other action is stored under "AFTER_SAVE_TAG" before the save
        // runs.
        if (action == AfterSaveAction.None)
        {
            return;
        }

        TempStore.put(action, "AFTER_SAVE_TAG");
        saveBill2();

    }
    private void showPrePayDialog() {
        DialogPrePay.Factory.show(
                bell,
                this::setPrePaid
        ).show(getSupportFragmentManager(), null);
    }
/**
 * A null property leaves the item's value as it was. An empty one sets 0.
 */
private BellItem copyDiscountFields(Material material, BellItem item) {
    if (material.prop3 != null) item.prop3Value = material.prop3.isEmpty() ? 0 : PV.parseDoubleSafe(material.prop3);
    if (material.prop4 != null) item.prop4Value = material.prop4.isEmpty() ? 0 : PV.parseDoubleSafe(material.prop4);
    if (material.prop5 != null) item.prop5Value = material.prop5.isEmpty() ? 0 : PV.parseDoubleSafe(material.prop5);
    return item;
}
private void updateTaxVisibility() {
    if (bellType != null) {
        // The grand total label is shown only for bill type "19". A null type leaves visibility
        // unchanged.
        if (bellType.equals("19")) {
            grandTotalLabel.setVisibility(View.VISIBLE);
        } else {
            grandTotalLabel.setVisibility(View.GONE);
        }
    }
}

private void clearTotalsView() {
    // Totals are cleared only once currency info is loaded.
    if (currencyInfo != null) {
        clickableLabel.setText("0");
        dateText.setText("0");
    }
}
    private void openGainActivity() {
        // The gain screen is blocked while items are pending.
        if (hasPendingItems()) {
            Toasty.normal(this, 2131951842, 0).show();
            return;
        }
        Intent intent = new Intent(this, bell_gain.class);
        // The bill and its subtotal are passed through TempStore under the keys "bell" and
        // "total", not as intent extras.
        TempStore.put(bell, "bell");
        TempStore.put(subtotal2, "total");
        startActivity(intent);
    }

    private void resetSearchView() {
        actionsLayout.setVisibility(View.GONE);
        detailsPanel.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        adapter.getFilter().filter("");
        barcodeInput2.setText("");
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(itemNameInput.getWindowToken(), 0);
    }

    private void showItemDialog() {

        // PV.noValue must hold the row index before calling. It is reset to -1 once the dialog is
        // shown.
        dailog_BillItem.newInstance(editable, PV.noValue,
                        (BellItem) bellItems.get(PV.noValue), bell, new OnBellItemSelected() {
                            @Override
                            public void onItemSelected(BellItem itm, Integer pos, Boolean dd) {
                                // Keeps the database id of the row being replaced, so an edited
                                // copy still refers to the stored row.
                                Integer iid = ((BellItem) bellItems.get(itm.rowIndex)).id;
                                if (iid != null) {
                                    itm.id = iid;
                                }
                                bellItems.set(itm.rowIndex, itm);
                            }
                        },
                        new IFDataChange() {
                            @Override
                            public void GetValueObject(List<Object> items) {
                            }

                            @Override
                            public void GetValueObject(Object object, String tag) {
                                if (tag.equals("delete_item")) {
                                    removeItem((BellItem) object);
                                }
                            }
                        })
                .show(getSupportFragmentManager(), "a");
        PV.noValue = -1;
    }

    private void loadBarcodeSetting() {
        barcodeEnabled = PM.getBooleanWithDefault(PM.names.READ_FROM_EXTERNAL_BARCODE, this, Boolean.FALSE);
        barcodeSwitch.setChecked(barcodeEnabled);
    }

    private void showVatChooser() {
        DialogBillVatChoose.Companion.show(bell,updated -> {
            bell = updated;
            if (bell.status.equals("EXE")) {
                bell.status = "EDIT";
            }
        }).show(getSupportFragmentManager(), null);
    }

    // Hides the details panel while the soft keyboard shrinks the window
    private void setupKeyboardListener() {
        final View rootView = getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int visibleHeight = visibleFrame.height();

                // The first layout pass only records the height. A change of more than 150 px
                // counts as the keyboard opening or closing. For example, 1800 to 1100 hides the
                // panel.
                if (previousHeight != 0) {
                    if (previousHeight > visibleHeight + 150) {
                        detailsPanel.setVisibility(View.GONE);
                    } else if (previousHeight + 150 < visibleHeight) {
                        detailsPanel.setVisibility(View.VISIBLE);
                    }
                }
                previousHeight = visibleHeight;
            }
        });
        // imagePickerLauncher must be set before this runs, or the touch helper has no callback.
        new ItemTouchHelper(imagePickerLauncher).attachToRecyclerView(itemsRecycler);
    }

    private void showBillDialog(boolean appearIsShown) {
        // Placeholder accounts are built for ids "1", "6" and "-1" only when no account is held.
        // Any other id reloads the account from storage each time.
        if (account == null && bell.accountId.equals("1")) {
            account = new Account(this);
            account.initAccountOne();
        } else if (account == null && bell.accountId.equals("6")) {
            account = new Account(this);
            account.initAccountSix();
        } else if (account == null && bell.accountId.equals("-1")) {
            account = new Account(this);
            account.initAccountNegOne();
        } else if (bell.accountId != null) {
            account = new Account(this);
            account = account.findById(bell.accountId);
        }

        BellAccountDialog.newInstance(
                        editable,
                        1,
                        bell,
                        appearIsShown,
                        subtotal2,
                        account,
                        new IFDataChange() {
                            @Override
                            public void GetValueObject(List<Object> items) {
                            }

                            @Override
                            public void GetValueObject(Object object, String tag) {
                                switch (tag) {
                                    // Changing materials or currency reloads the material list and
                                    // copies the bill's taxValue into billNumber.
                                    case "matlist":
                                    case "matlistChangeCur":
                                        loadMaterials();
                                        billNumber = bell.extend.taxValue;
                                        break;
                                    case "excel":
                                        importItems((List) object);
                                        break;
                                }
                            }
                        },(d,a)->{
                            setBillInfo(d,a);
                        })
                .show(getSupportFragmentManager(), "dailog");
    }

    @Override
    public void GetComplete(Object object, PV.METHODS method) {
        if (method == PV.METHODS.InserMat) {
            Material material = (Material) object;
            // For every bill type except "2", the unit price is replaced by prop3.
            if (!bell.type.equals("2")) material.unit1Price = material.prop3;
            addScannedItem(material);
        } else if (method == PV.METHODS.GetBellItemToBell) {
            addItem((BellItem) object);
        } else if (method == PV.METHODS.GetAllBellItemsToBell) {
            setItemsAndAdapter((List) object, Boolean.TRUE);
        } else if (method == PV.METHODS.GetAllMatShort) {
            try {
                allItems = (List) object;
                itemAdapter = new ProductSearchAdapter(this, 2131558784, allItems);
                itemNameInput.setAdapter(itemAdapter);
                // Setting this stops a later GetBell result from loading materials again.
                hasChanges = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                PV.logError(ex.toString());
            }
        } else if (method == PV.METHODS.GetBell) {
            try {
                bell = (Bell) object;
                bellType=bell.type;
                updateTaxVisibility();
                // Currency must be loaded here, because later steps, discount labels and new-bill
                // handling read currencyInfo.
                currencyInfo = PV.loadItemById(this, bell.curId);
                if (isBillTaxed()) showEmptyView();
                if (!hasChanges) loadMaterials();
                getPerm();
                loadBellItems(Boolean.TRUE);
                if (bell.addDiscount.equals("a")) discountLabel.setText(getString(2131952719));
            } catch (Exception ex) {
                ex.printStackTrace();
                PV.logError(ex.toString());
            }
        } else if (method == PV.METHODS.GetMaxBell) {
            bell = (Bell) object;
            // Only a positive id is treated as an existing bill worth saving.
            if (bell.id > 0) {
                saveChanges();
                discountMode = "none";
            }
        } else if (method == PV.METHODS.CreateNewBell) {
            Integer itemId = (Integer) object;
            // A null or non-positive id means creation failed. The screen is marked not ready and
            // the account screen is opened with 6.
            if (itemId != null && itemId > 0) {
                // A newly created bill starts in "EXE" status, so the first later edit moves it to
                // "EDIT".
                bell.status = "EXE";
                bell.accountCashName = getString(2131951624);
                bell.id = itemId;
                bell.curName = currencyInfo.name;
                if (itemId > 0) saveChanges();
            } else {
                dataReady = false;
                Toasty.normal(BillMain.this, 2131953157, 1).show();
                AccountDetailActivity.open(BillMain.this, 6);
            }
        }
    }
}
