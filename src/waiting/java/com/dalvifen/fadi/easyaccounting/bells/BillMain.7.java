package com.dalvifen.fadi.easyaccounting.bells;


import es.dmoral.toasty.Toasty;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvifen.fadi.easyaccounting.Apatpters.ABellMain;
import com.dalvifen.fadi.easyaccounting.Apatpters.ProductSearchAdapter;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PermissionHelper;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.utilities.AfterSaveAction;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import app.labels.LocalizedStrings;

import model.Account;
import model.AccountBalance;
import model.Bell;
import model.Currency;
import model.Material;
import model.UnitRecord;

/**
 * Activity for building and editing one bill. Rows live in bellItems, and totals in subtotal,
 * taxAmount and grandTotal.
 */
public class BillMain extends AppCompatActivity implements View.OnClickListener, UserCompleteCallback, CompletionListener,
        ActivityCompat.OnRequestPermissionsResultCallback, PermissionHelper.PermissionCallback {
    FrameLayout cashPanel;
    FrameLayout footerPanel;
    TextView dateText;
    Currency currencyInfo;
    private Account account;
    RecyclerView itemsRecycler;
    String billType;
    ProductSearchAdapter itemAdapter2;
    Bell bill;
    ArrayList extraItems;
    ImageView logoView;
    private Bell billDraft;
    EditText barcodeInput;
    FrameLayout actionPanel;
    FrameLayout bannerPanel;
    FrameLayout alertPanel;
    LinearLayout itemsLayout;
    LinearLayout offerLayout;
    public ABellMain adapter;
    TextView balanceLabel;
    private PermissionHelper permissionHelper;
    TextView paidText;
    CompanyInfo companyInfo;
    LinearLayout discountLayout;
    LinearLayout buttonsLayout;
    LinearLayout bottomLayout;
    LinearLayout detailLayout;
    AutoCompleteTextView itemNameInput;
    TextView clickableLabel;
    TextView scrollLabel;
    TextView headerTitle;
    ImageButton menuButton;
    private ImageButton backButton;
    FrameLayout bottomPanel;
    public List selectedItems = new ArrayList<>();
    public List bellItems = new ArrayList<>();
    public List removedItems = new ArrayList<>();
    List pendingItems2 = new ArrayList<>();
    String discountMode = "none";
    double subtotal = 0.0;
    double grandTotal = 0.0;
    double taxAmount = 0.0;
    boolean isEditable = true;
    private double subtotal2;
    private boolean closeAfterSave;
    private boolean barcodeScanned;
    private String currentBarcodeId;
    private boolean isReadOnly;
    private String excelFilePath;
    private String excelFileName;
    private boolean hasChanges;
    private boolean canEdit;
    private boolean isClickable;
    private boolean editable;
    private boolean barcodeEnabled;
    private final ArrayList pendingItems;
    private boolean hasUnavailableItems;

    public void addBillItem(Material m_0) {

        // Each hint is shown once, and its flag is stored right after. The unit hint appears only
        // once the delete-item hint flag is set.
        if (!PM.getBoolean(PM.names.Bell_threePoint, BillMain.this)) {
            PV.showAlertDialog(getString(R.string.Bill_ShowMessageItemThreeDotsAlert), 865, BillMain.this);

            PM.putBoolean(PM.names.Bell_threePoint, true, BillMain.this);
        }
        if (PM.getBoolean(PM.names.Bell_deleteItem, BillMain.this)) {
            if (!PM.getBoolean(PM.names.Bell_Unit, BillMain.this)) {
                PV.showAlertDialog(getString(R.string.Bill_Unit), 865, BillMain.this);

                PM.putBoolean(PM.names.Bell_Unit, true, BillMain.this);
            }
        }
        BellItem item = new BellItem(BillMain.this);

        // Null price, cost and unitId are replaced on the Material itself, before the price is
        // parsed below.
        if (m_0.price == null) m_0.price = "0";
        if (m_0.cost == null) m_0.cost = "0";
        if (m_0.unitId == null) m_0.unitId = 1;
        item.unitId = String.valueOf(m_0.unitId);
        item.unitLevel = 1;
        if (m_0.useUnit2) {
            if (m_0.unit2Id != null) {
                item.unitLevel = 2;
                item.unitId = String.valueOf(m_0.unit2Id);
            }
        }
        // When both extra units are enabled, unit 3 wins over unit 2.
        if (m_0.useUnit3) {
            if (m_0.unit3Id != null) {
                item.unitLevel = 3;
                item.unitId = String.valueOf(m_0.unit3Id);
            }
        }

        // With a scanned barcode or the repeat setting, an existing row may take the material
        // instead. When it does not, the scan flag is cleared and a new row is built.
        if (barcodeScanned || PM.getBoolean(PM.names.matRepeat, this)) {
            if (incrementItemQty(m_0, item.unitId)) {
                return;
            } else {
                barcodeScanned = false;
            }
        }

        // "0" means no pending quantity was entered; any other value is the quantity for this add.
        currentBarcodeId = extractNumber();

        // A pending quantity is added to an existing row of the same material and unit
        if (!currentBarcodeId.equals("0")) {
            for (int i_65 = 0; i_65 < bellItems.size(); i_65++) {

                if (((BellItem) bellItems.get(i_65)).materialId.equals(String.valueOf(m_0.id)) && ((BellItem) bellItems.get(i_65)).unitId.equals(String.valueOf(m_0.unitId))) {

                    ((BellItem) bellItems.get(i_65)).quantity = PV.formatMoney(Double.parseDouble(PV.normalizeNumberString(currentBarcodeId)) + Double.parseDouble(PV.normalizeNumberString(((BellItem) bellItems.get(i_65)).quantity)));
                    calculateTotal();
                    barcodeScanned = false;
                    adapter.o(i_65);
                    // Reset so a pending quantity is used by one add only.
                    currentBarcodeId = "0";

                    return;
                }
            }
        }

        copyDiscountFields(m_0, item);
        double xx = Double.parseDouble(PV.normalizeNumberString(m_0.price));
        item.name = m_0.name;
        item.materialId = String.valueOf(m_0.id);
        item.basePrice = Double.toString(xx);
        item.price = Double.toString(xx);
        item.initialQuantity = "0";
        item.quantity = currentBarcodeId;
        currentBarcodeId = "0";
        if (item.quantity.equals("0")) {
            item.quantity = "1";
        }

        UnitRecord unit = PV.findItemById(BillMain.this, item.unitId);
        // An unknown unit id throws here, before the row is added, so bellItems is unchanged.
        Objects.requireNonNull(unit);
        item.unitName = unit.name;
        item.material = m_0;
        item.code = m_0.code;
        item.category = m_0.category;
        item.materialType = m_0.type;

        item.description = "";
        item.notes = "";

        item.status = "NEW";
        item.materialQuantity = m_0.quantity;
        item.oldQuantity = item.materialQuantity;
        item = applyTaxToItem(item, m_0);
        bellItems.add(item);
        renumberItems();
        // A zero-price row does not change the totals, so recalculation is skipped.
        if (xx != 0) {
            calculateTotal();
        }
        adapter.p(bellItems.size());
        itemsRecycler.t1(adapter.getItemCount() - 1);

    }

    public void addPendingItem(BellItem item) {
        selectedItems.add(item);
    }


    /**
     * Builds a row whose quantity is the material's own quantity, not 1. Unlike addBillItem, it
     * does not recalculate totals.
     */
    public void addRepeatItem(Material material) {
        if (PM.getBoolean(PM.names.matRepeat, this))
            if (incrementItemQty(material, String.valueOf(material.unitId))) {
                return;
            }
        BellItem item = new BellItem(this);
        if (material.unitId == null) material.unitId = 1;
        double unitPrice = Double.parseDouble(PV.normalizeNumberString(material.price));
        item.name = material.name;
        item.materialId = String.valueOf(material.id);
        item.basePrice = Double.toString(unitPrice);
        item.price = Double.toString(unitPrice);
        item.quantity = PV.arabicDigitsToLatin(material.quantity);
        item.initialQuantity = PV.arabicDigitsToLatin(material.quantity);
        item.unitId = String.valueOf(material.unitId);
        if (material.useUnit2) {
            if (material.unit2Id != null) item.unitId = String.valueOf(material.unit2Id);
        }
        if (material.useUnit3) {
            if (material.unit3Id != null) item.unitId = String.valueOf(material.unit3Id);
        }
        UnitRecord unit = PV.findItemById(this, item.unitId);
        Objects.requireNonNull(unit);
        item.unitName = unit.name;
        item.material = material;
        item.code = material.code;
        item.category = material.category;
        item.materialQuantity = material.quantity;
        item.oldQuantity = item.materialQuantity;
        item.materialType = material.type;
        item.description = "";
        item.notes = "";
        item.price = Double.toString(unitPrice);
        item.status = "NEW";

        item = applyTaxToItem(item, material);
        bellItems.add(item);
        renumberItems();


    }

    @Override
    public void PermissionDenied(int ID) {
        Toasty.warning(this, R.string.camera_permission_denied, 1).show();
    }

    @Override
    public void PermissionGranted(int ID) {
        toggleScannerMode();
    }

    public void addItems(List items) {
        // A null list is a no-op.
        if (items == null) return;

        // The list must hold only Material objects; any other element throws ClassCastException.
        // Rows are renumbered and totals recalculated after each item.
        for (Material m_0 : (List<Material>) items) {

            if (PM.getBoolean(PM.names.matRepeat, this))

                if (incrementItemQty(m_0, String.valueOf(m_0.unitId))) {
                    continue;
                }


            BellItem item = new BellItem(this);


            double unitPrice = Double.parseDouble(PV.normalizeNumberString(m_0.price));

            item.name = m_0.name;
            item.materialId = String.valueOf(m_0.id);
            item.material = m_0;
            item.code = m_0.code;
            item.category = m_0.category;
            item.materialQuantity = m_0.quantity;
            item.oldQuantity = item.materialQuantity;
            item.materialType = m_0.type;

            item.basePrice = Double.toString(unitPrice);
            // The setting defaults to true. When it is off, quantity is left empty, which
            // accumulateTotals reads as "0" for NEW rows.
            if (PM.getBooleanWithDefaultNoContext(PM.names.isStartQtyWithOne, true)) {
                item.quantity = "1";
                item.initialQuantity = "1";
            } else {
                item.quantity = "";
                item.initialQuantity = "";
            }
            // The material's first unit is always used here; unit2 and unit3 are not considered.
            item.unitId = String.valueOf(m_0.unitId);
            item.description = "";
            item.notes = "";
            item.price = Double.toString(unitPrice);
            copyDiscountFields(m_0, item);

            // Set again after copyDiscountFields, so basePrice is the parsed material price
            // whatever that call wrote.
            item.basePrice = Double.toString(unitPrice);
            UnitRecord unit = PV.findItemById(this, item.unitId);
            Objects.requireNonNull(unit);
            item.unitName = unit.name;

            item = applyTaxToItem(item, m_0);
            item.status = "NEW";
            bellItems.add(item);
            renumberItems();

            calculateTotal();

            adapter.p(bellItems.size());
        }
    }

    /**
     * Returns the bill's discount or addition as a factor: a fixed value divided by the given total,
     * or a percentage divided by 100; negative for a discount and 0 when there is none.
     */
    public double discountAmount(double _p) {
        double discountValue = 0.0;
        // Any exception, such as a null adjustmentType or valueType, returns the value computed so
        // far, usually 0.
        try {
            if (bill != null) {
                if (bill.adjustmentType.equals("n")) return 0;

                double magn = PV.parseDoubleSafe(bill.adjustmentValue);

                // A fixed value becomes a fraction of the given total: 50 on 200 gives 0.25, or
                // -0.25 for a discount ("d"). A percentage of 10 gives 0.1. A total of 0 gives an
                // infinite or NaN factor, since double division does not throw.
                if (bill.valueType.equals("v")) discountValue = magn / _p;
                else if (bill.valueType.equals("p")) discountValue = magn / 100;

                if (bill.adjustmentType.equals("d")) discountValue = discountValue * -1;
            }
        } catch (Exception e_0) {
        }

        return discountValue;
    }

    /**
     * Applies a factor from discountAmount to a total: 200 with -0.25 gives 150. The total comes
     * back unchanged when there is no bill, when the adjustment type is "n", or when an exception
     * is thrown.
     */
    public double addPercent(double _p, double p) {
        double retVal = _p;
        try {
            if (bill != null) {
                if (bill.adjustmentType.equals("n")) return _p;
                retVal = _p + p * _p;
            }
        } catch (Exception e_0) {
        }
        return retVal;
    }

    /**
     * After the delay, a read-only screen restarts. Otherwise the screen closes only when
     * closeAfterSave is set.
     */
    public void ShowProgress(Context context_1) {
        try {

            runOnUiThread(() -> showLoadingMessage());
            // Handler() binds to the calling thread's Looper; on a thread without one it throws,
            // and the catch below only prints it. The delay is chosen when posting, but
            // closeAfterSave and isReadOnly are read again when the runnable runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isReadOnly) {
                        restartActivity();


                    } else {
                        if (closeAfterSave)
                            finish();

                    }
                }
            }, closeAfterSave ? 3500L : PV.millisPerSecond);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Adds one item's figures to subtotal, taxAmount and grandTotal and never resets them, so a
     * full pass must start from zeroed fields. Nothing is added when bill or bill.tax is null.
     */
    public void accumulateTotals(BellItem item) {
        if (item.status.equals("NEW")) {

            // NEW rows take their price from basePrice again, drop the Arabic thousands separator
            // (U+066C) and read a null or empty value as "0".
            item.quantity = item.quantity != null && !item.quantity.isEmpty() ? item.quantity.replace("\u066c", "") : "0";
            item.price = item.basePrice;
            item.price = item.price != null && !item.price.isEmpty() ? item.price.replace("\u066c", "") : "0";
        }
        item = applyItemTax(item);
        if (item.status.equals("EDIT")) {
            item.quantity = item.quantity != null && !item.quantity.isEmpty() ? item.quantity : "0";
            item.price = item.price != null && !item.price.isEmpty() ? item.price : "0";
        }

        // When either value does not parse, item.total keeps whatever it held before.
        if (!(!PV.isDouble(item.quantity) || !PV.isDouble(item.price)))
            item.total = (PV.parseFloatSafe(item.quantity) * PV.parseFloatSafe(item.price));

        if (bill != null && bill.tax != null) {
            double itemTax = item.taxRate;
            if (itemTax != 0 && bill.tax.type == TaxType.price_included) {
                // Prices already include tax here, so the net part is total / (1 + rate/100). A
                // total of 115 at 15% adds 100 to subtotal, 15 to taxAmount and 115 to grandTotal.
                // The float casts round these values to single precision.
                subtotal = subtotal + ((float) item.total) / ((float) (1 + (itemTax / 100)));
                taxAmount = taxAmount + (item.total - ((float) item.total) / ((float) (1 + (itemTax / 100))));
                grandTotal = grandTotal + item.total;

            } else if (itemTax != 0 && bill.tax.type == TaxType.normal) {
                // Tax is added on top of the row: a total of 100 at 15% adds 115 to grandTotal, 15
                // to taxAmount and 100 to subtotal.
                grandTotal = grandTotal + (item.total * itemTax / 100 + item.total);
                taxAmount = taxAmount + itemTax / 100 * item.total;
                subtotal = subtotal + item.total;

            } else {
                grandTotal = grandTotal + item.total;
                subtotal = subtotal + item.total;

            }
        }

    }

    /**
     * bill must not be null. An executed bill with no items returns false.
     */
    public boolean hasPendingItems() {

        // a bill that is not executed, or that holds an item that is not, still has pending work
        if (!bill.status.equals("EXE")) {
            return true;
        }
        for (Object object : bellItems) {
            BellItem item = (BellItem) object;

            if (!item.status.equals("EXE")) {
                return true;
            }
        }

        return false;
    }

    public void exportToExcel() {
        try {

            runOnUiThread(() -> showLoading());
            File dir_2 = new File(startup.externalRoot + "/export/");

            if (!dir_2.exists()) {
                // mkdir creates only the last directory, and its result is not checked.
                dir_2.mkdir();
            }
            // random number between 600 and 9000 (inclusive)
            int workingBookId = new Random().nextInt(8401) + 600;
            // The random suffix makes a repeat export of the same bill on the same day unlikely to
            // reuse a name, but does not guarantee it, e.g. "12-Cash <date>_4711".
            String fName = bill.number + "-" + bill.accountName + " " + PV.todayDate() + "_" + workingBookId;

            File outputFile = new File(startup.externalRoot + "/export/" + PV.sanitizeFileName(fName) + ".xls");

            new jxl.write.h_2().c0(M5.b_2.c, M5.c_2.e);

            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setLocale(new Locale("ar", "SY"));
            WritableWorkbook workbook = Workbook.createWorkbook(outputFile,
                    workbookSettings);


            // Create a sheet
            WritableSheet sheet = workbook.createSheet("sheet1", 0);

            // An empty title is filled from the bill type label and kept on the bill.
            if (bill.title.isEmpty())
                bill.title = PV.getTypeLabel(bill.type, this).replace(LocalizedStrings.getString2(R.string.in, this), "فاتورة");
            sheet.addCell(PV.createStyledCell(0, 0, bill.title));

            sheet.addCell(PV.createLabelCell(1, 0, bill.number));

            sheet.addCell(PV.createStyledCell(0, 1, getString(R.string.Name)));

            sheet.addCell(PV.createLabelCell(1, 1, bill.date));

            sheet.addCell(PV.createStyledCell(0, 2, getString(R.string.customers)));

            sheet.addCell(PV.createLabelCell(1, 2, bill.customerName));


            sheet.addCell(PV.createStyledCell(0, 3, LocalizedStrings.getString2(R.string.status, this)));

            sheet.addCell(PV.createLabelCell(1, 3, bill.accountName));

            sheet.addCell(PV.createLabelCell(2, 3, bill.underCalculation.equals("y") ? getString(R.string.Undercalculation) : getString(R.string.calculated)));

            // Add header row
            String[] headers = {
                    LocalizedStrings.getString2(2131953248, this),
                    LocalizedStrings.getString2(2131952952, this),
                    LocalizedStrings.getString2(2131953186, this),
                    LocalizedStrings.getString2(2131952950, this),
                    LocalizedStrings.getString2(2131953166, this),
                    LocalizedStrings.getString2(2131952364, this),
                    LocalizedStrings.getString2(2131953431, this)
            };
            // The header row is row 5, and item rows start at row 6 in the column order of these
            // headers.
            PV.addRowCells(sheet, headers, 5);


            // Add items
            int row = 6;
            // Each row's total column multiplies quantity by basePrice, not by price.
            for (int i = 0; i < bellItems.size(); i++) {


                // Serial number (column 0)
                sheet.addCell(PV.createLabelCell(0, row, String.valueOf(i + 1)));

                // Item name (column 1)
                sheet.addCell(PV.createLabelCell(1, row, ((BellItem) bellItems.get(i)).name));

                // Quantity (column 2)
                sheet.addCell(PV.createLabelCell(2, row, PV.formatMoneyParsed(((BellItem) bellItems.get(i)).quantity)));

                // Unit (column 3)
                sheet.addCell(PV.createLabelCell(3, row, ((BellItem) bellItems.get(i)).unitName));

                // Price (column 4)
                sheet.addCell(PV.createLabelCell(4, row, PV.formatMoneyParsed(((BellItem) bellItems.get(i)).basePrice)));

                // Total (column 5)
                sheet.addCell(PV.createLabelCell(5, row, PV.formatGroupedDecimal(PV.parseDoubleSafe(PV.normalizeNumberString(((BellItem) bellItems.get(i)).quantity)) * PV.parseDoubleSafe(PV.normalizeNumberString(((BellItem) bellItems.get(i)).basePrice)), 2)));

                // Description (column 6)
                sheet.addCell(PV.createLabelCell(6, row, ((BellItem) bellItems.get(i)).description));
                PV.parseDoubleSafe(PV.normalizeNumberString(((BellItem) bellItems.get(i)).quantity));

                row++;
            }
            row++;

            String discount = bill.adjustmentValue.isEmpty() ? "0" : bill.adjustmentValue;

            double magnValue = 0;
            if (bill.valueType.equals("v")) {
                magnValue = PV.parseDoubleSafe(PV.normalizeNumberString(discount));
            } else if (bill.valueType.equals("p")) {
                // A percentage is taken of subtotal2. For example, 10 on 500 gives 50, shown as
                // -50 for a discount, so the total is 450. With 300 paid, the remaining amount is
                // 150.
                double percentage = PV.parseDoubleSafe(PV.normalizeNumberString(discount)) / 100;
                magnValue = percentage * subtotal2;
            }
            String sMagn = "";
            if (bill.adjustmentType.equals("d")) {
                magnValue = magnValue * -1;
                sMagn = PV.formatDecimal(magnValue, PV.decimalPlaces);
            } else if (bill.adjustmentType.equals("a")) {
                sMagn = PV.formatDecimal(magnValue, PV.decimalPlaces);
            } else if (bill.adjustmentType.equals("n")) {
                sMagn = "0";
                magnValue = 0;
            }

            double total = magnValue + subtotal2;
            double remaing = total - PV.parseDoubleSafe(bill.paid == null ? "0" : bill.paid);

            sheet.addCell(PV.createStyledCell(0, row, getString(R.string.all_any_in_dialog)));

            sheet.addCell(PV.createLabelCell(1, row, PV.formatGroupedString(bill.paid == null ? "0" : bill.paid, PV.decimalPlaces)));
            sheet.addCell(PV.createLabelCell(2, row, getString(R.string.total)));
            sheet.addCell(PV.createLabelCell(3, row, PV.formatGroupedDecimal(subtotal2, PV.decimalPlaces)));
            row++;

            sheet.addCell(PV.createStyledCell(0, row, getString(R.string.remaing)));
            sheet.addCell(PV.createLabelCell(1, row, PV.formatGroupedDecimal(remaing, PV.decimalPlaces)));
            row++;
            row++;

            AccountBalance acb = new AccountBalance(this);
            String dateX = PV.concatStripped(bill.date, bill.time);

            // These are the account balances in the bill's currency: before the bill's stamp, up
            // to and including it, and over all rows. The stamp is the bill date joined with its
            // time.
            String noNumX_2 = acb.queryFormattedSum(bill.accountId, bill.currencyId, String.format(" Where stamp < '%s'", dateX));
            String withNumX_2 = acb.queryFormattedSum(bill.accountId, bill.currencyId, String.format(" Where stamp <= '%s'", dateX));
            String allNum_2 = acb.queryFormattedSum(bill.accountId, bill.currencyId, "");
            String sTYPE = getString(R.string.Type);
            if (PV.isDouble(sMagn)) {
                if (PV.parseDoubleSafe(PV.normalizeNumberString(sMagn)) < 0)
                    sTYPE = LocalizedStrings.getString2(R.string.discount, this);
                else if (PV.parseDoubleSafe(PV.normalizeNumberString(sMagn)) > 0)
                    sTYPE = LocalizedStrings.getString2(R.string.addition, this);
            }
            String[] headersx = {
                    sTYPE, getString(R.string.total_currency),
                    getString(R.string.befor_this_currency),
                    getString(R.string.with_this_currency)
            };


            PV.addRowCells(sheet, headersx, row);

            row++;

            sheet.addCell(PV.createLabelCell(0, row, PV.formatMoneyParsed(sMagn)));
            sheet.addCell(PV.createLabelCell(1, row, noNumX_2));
            sheet.addCell(PV.createLabelCell(2, row, withNumX_2));
            sheet.addCell(PV.createLabelCell(3, row, allNum_2));
            PV.autoFitColumnWidths(sheet);

            // These fields are set before write. If write or close throws, the catch blocks only
            // print the trace, and hideLoading is not run.
            excelFilePath = outputFile.getPath();
            excelFileName = fName;

            workbook.write();
            workbook.close();
            runOnUiThread(() -> hideLoading());
        } catch (WriteException e_2) {
            e_2.printStackTrace();
        } catch (IOException e_2) {
            e_2.printStackTrace();
        }

    }

    public void updateTotalsView() {
        if (bill != null) {
            String accName = bill.accountName;
            if (accName == null) accName = getString(R.string.inv);
            if (bill.title.isEmpty())
                bill.title = PV.getTypeLabel(bill.type, this).replace(LocalizedStrings.getString2(R.string.in, this), "فاتورة");

            String cash_zero = getString(bill.underCalculation.equals("y") ? R.string.Undercalculation : R.string.calculated);
            String left_value = "";
            // Editable bills show no calculated or under-calculation status in the header.
            if (editable) cash_zero = "";

            String tax_title = getString(R.string.Tax);
            String left_value2 = getString(R.string.Tax_additional);
            BellTaxInfo tax = bill.tax;
            if (tax == null) {
                left_value = left_value2;
            } else {
                if (tax.type == TaxType.normal) {
                    tax_title = getString(R.string.sum_of_additional_taxes);
                    left_value = getString(R.string.with_additional_taxes);
                    // Only hidden here; nothing in this method shows it again for other tax types.
                    paidText.setVisibility(View.GONE);
                } else if (tax.type == TaxType.price_included) {
                    left_value = getString(R.string.with_including_taxes);
                } else {
                    tax_title = getString(R.string.Tax);
                }
            }


            // The header reads as tax title, subtotal2 in brackets, bill title, status, then
            // account name.
            String txt = String.format("%1$s [ %2$s ] %3$s %4$s - %5$s", tax_title, PV.formatAmount(subtotal2), PV.nullToEmpty(bill.title), cash_zero, accName);

            headerTitle.setText(txt);
            // Tax rows are shown or hidden only when bill.tax is set. With no tax object, their
            // visibility is left as it was.
            if (bill.tax != null) {
                if (bill.tax.type != TaxType.none) {
                    itemsLayout.setVisibility(View.VISIBLE);


                    // currencyInfo must be set whenever a tax type other than none is present.
                    String bty = getString(R.string.Tax_ratio) + " [ " + bill.tax.rate + "% ] " + PV.formatGroupedDecimal(bill.tax.amount, 2) + " "
                            + PV.nullToEmpty(currencyInfo.symbol);
                    String rtil = bill.tax.type == TaxType.price_included ? PV.formatGroupedDecimal(bill.tax.includedTotal, 2) : PV.formatGroupedDecimal(bill.tax.additionalTotal, 2);
                    String dff = String.format("%1$s [%2$s]", left_value, rtil);


                    balanceLabel.setText(bty);
                    paidText.setText(dff);

                } else {
                    itemsLayout.setVisibility(View.GONE);

                }
            }

            setTypeBackground(bill.type);
        }
    }

    public void handleAfterSave(AfterSaveAction action) {
        // All print and share actions go through confirmPrintThenSave; only the two print actions
        // are logged first.
        switch (action) {
            case Close:
                finish();
                break;

            case PrintWif:
                TempStore.put("1", "directWifi");
                confirmPrintThenSave();

                break;
            case PrintBluetooth:
                TempStore.put("1", "directBluetooth");
                confirmPrintThenSave();
                break;
            case Share:

                confirmPrintThenSave();

                break;

            case NewBill:
                restartActivity();
                break;
            default:
                break;
        }
    }
}
