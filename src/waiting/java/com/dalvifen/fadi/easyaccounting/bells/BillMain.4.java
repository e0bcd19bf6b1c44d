package com.dalvifen.fadi.easyaccounting.bells;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.dalvifen.fadi.easyaccounting.Apatpters.ABellMain;
import com.dalvifen.fadi.easyaccounting.Apatpters.OnBellItemSelected;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PermissionHelper;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.tools2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import labels.label_setters;
import model.Account;
import model.AccountBalance;
import model.Bell;
import model.Currency;
import model.SettingDao;
import es.dmoral.toasty.Toasty;
/**
 * Screen for viewing and editing one bill. It builds the bill's PDF report, prints it over WiFi,
 * and saves it after checking its items.
 */
public class BillMain extends AppCompatActivity implements View.OnClickListener, UserCompleteCallback, CompletionListener,
        androidx.core.app.b_2.e_2, PermissionHelper.PermissionCallback {
    LinearLayout searchLayout;
    CardView detailsCard;
    Currency currencyInfo;
    RecyclerView itemsRecycler;
    Bell bell;
    ArrayList rowsList;
    EditText searchEdit;
    FrameLayout contentFrame;
    private SettingDao settingDao;
    FrameLayout overlayFrame;
    public ABellMain adapter;
    private PermissionHelper permissionHelper;
    CompanyInfo companyInfo;
    ProgressDialog progressDialog;
    LinearLayout footerLayout;
    LinearLayout buttonsLayout;
    LinearLayout optionsLayout;
    TextView totalText;
    TextView countText;
    TextView titleText;
    ImageButton scanButton;
    public List originalItems = new ArrayList<>();
    public List bellItems = new ArrayList<>();
    public List removedItems = new ArrayList<>();
    List pendingItems2 = new ArrayList<>();
    double totalAmount = 0.0;
    Boolean isSaved;
    private final List usedTaxes;
    private double subtotal2;
    private String excelFilePath;
    private String excelFileName;
    private boolean isPrinting;
    private boolean isModified;
    private boolean editable;
    private boolean hasUnavailableItems;
    private final com.journeyapps.barcodescanner.a_2 barcodeCallback;
    private final ArrayList pendingDeletes;

    /**
     * Builds the bill's PDF, then the Excel export and the template, and opens the PDF viewer.
     * Only DocumentException and IOException are caught here; any other exception reaches the
     * caller.
     */
    private void exportReport() {
        try {
            Boolean isPriceInclude = false;
            if (bell.extend != null) {
                isPriceInclude = bell.extend.taxType == TaxType.price_included;
            }
            Account account = new Account(this).loadById(Integer.parseInt(bell.accountId));
            Toasty.normal(this, R.string.preparing_report, Toast.LENGTH_SHORT).show();


            PdfReportGenerator generator = new PdfReportGenerator(this);
            String titleTableString = label_setters.getString2(R.string.page_statement_account, this) + " : " + bell.accountName +
                    "   " + label_setters.getString2(R.string.currency_info, this) + " : " + (bell.isCash.equals("y") ? getString(R.string.cash_word) : getString(R.string.post_word));

            // The address and mobile go on a second header line, so the line break is added only
            // when at least one of those two flags is "1".
            if (companyInfo.showAccountAddress.equals("1") || companyInfo.showAccountMobile.equals("1")) {
                titleTableString += '\n';
            }

            if (companyInfo.showAccountAddress.equals("1"))
                if (!account.address.isEmpty())
                    titleTableString += label_setters.getString2(R.string.address, this) + " : " + account.address;

            if (companyInfo.showAccountMobile.equals("1"))
                if (!account.nickname.isEmpty())
                    titleTableString += "  " + label_setters.getString2(R.string.mobile, this) + "  " + account.nickname.replace("+", "");

            if (account.accountVat != null) {
                if (!account.accountVat.isEmpty()) {
                    titleTableString += '\n' + getString(R.string.vat_no) + " " + account.accountVat;
                }
            }
            // When reserved is empty it is filled from the type label, with the bell word swapped
            // for a fixed word. This is written back into the bill object itself.
            if (bell.reserved.isEmpty()) {
                bell.reserved = PV.getTypeLabel(bell.type, this).replace(label_setters.getString2(R.string.bell_word, this), "فاتورة");
            }
            // The subtitle is reserved without the bell word, followed by the number in
            // parentheses, e.g. "( 17 ) ".
            Document doc = generator.buildPortraitDocument(
                    label_setters.getString2(R.string.bell_word, this) + " ",
                    bell.reserved.replace(label_setters.getString2(R.string.bell_word, this), "") + "( " + bell.num1 + " ) ",
                    bell.date,
                    bell.time,
                    currencyInfo.symbol,
                    titleTableString
            );
            doc.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));

            BaseColor headerBg = PdfStyles.primaryColor;
            String[] hd = {
                    label_setters.getString2(R.string.item_name, this),
                    label_setters.getString2(R.string.quantity, this),
                    label_setters.getString2(R.string.barcode, this),
                    label_setters.getString2(R.string.unit_price, this),
                    label_setters.getString2(R.string.note, this),
                    label_setters.getString2(R.string.date_label, this),
                    label_setters.getString2(R.string.line_no, this)

            };

            PdfPTable table = generator.createHeaderTable(
                    headerBg,
                    hd);
            // Seven widths, one for each header column. Every row below must also add exactly
            // seven cells, or later rows shift into the wrong columns. With locked width these are
            // absolute points, 525 in total.
            float[] columnWidths = {80f, 80f, 70f, 40f, 55f, 160f, 40f};
            table.setTotalWidth(columnWidths);
            table.setLockedWidth(true);


            double sumQty = 0;

            for (int j = 0; j < bellItems.size(); j++) {
                PdfPCell cell;

                // Row cells in order: line number, name, quantity, unit name, unit price, line
                // total, note.
                cell = PdfReportGenerator.createTextCell((j + 1) + "");
                cell.setBackgroundColor(headerBg);
                table.addCell(cell);

                String rowc = ((BellItem) bellItems.get(j)).matName;
                if (((BellItem) bellItems.get(j)).matNameEng != null) {
                    // The name prints as "English - name" only when matNameEng is non-empty and
                    // the showSecondPrice setting is on (it defaults to true).
                    boolean showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, this, true);
                    if (!((BellItem) bellItems.get(j)).matNameEng.isEmpty() && showSecondPrice) {
                        rowc = ((BellItem) bellItems.get(j)).matNameEng + " - " + ((BellItem) bellItems.get(j)).matName;
                    }
                }
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                rowc = PV.formatMoneyParsed(((BellItem) bellItems.get(j)).qty);
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                rowc = ((BellItem) bellItems.get(j)).unitName;
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                rowc = PV.formatMoneyParsed(((BellItem) bellItems.get(j)).curPrice);
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                // Line total is quantity times price with 2 decimals, e.g. "3" × "12.5" gives
                // 37.50.
                rowc = PV.formatGroupedDecimal(
                        Double.parseDouble(PV.normalizeNumberString(((BellItem) bellItems.get(j)).qty)) * Double.parseDouble(PV.normalizeNumberString(((BellItem) bellItems.get(j)).curPrice)), 2);
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                rowc = ((BellItem) bellItems.get(j)).note;
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                double qtyy = Double.parseDouble(PV.normalizeNumberString(((BellItem) bellItems.get(j)).qty));

                // A plain sum of quantities across all units, shown in the quantity total row.
                sumQty += qtyy;
            }
            doc.add(table);

            String disValue = bell.addDiscountValue.isEmpty() ? "0" : bell.addDiscountValue;
            double sumDiscount = 0.0;
            // "v" means the discount value is a fixed amount. "p" means it is a percentage of
            // subtotal2: 10 with subtotal2 = 250 gives 25.
            if (bell.addDiscountType.equals("v")) {
                sumDiscount = Double.parseDouble(PV.normalizeNumberString(disValue));
            }
            if (bell.addDiscountType.equals("p")) {
                double percentageValue = PV.parseDoubleSafe(PV.normalizeNumberString(disValue));
                sumDiscount = (percentageValue / 100.0) * subtotal2;

            }
            String sumDiscount2 = "";
            // "d" makes the amount negative (a discount), "a" keeps it positive (an addition), and
            // "n" zeroes it. Any other value keeps the computed sign and leaves sumDiscount2
            // empty.
            if (bell.addDiscount.equals("d")) {
                sumDiscount = -1 * sumDiscount;
                sumDiscount2 = PV.formatDecimal(sumDiscount, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("a")) {
                sumDiscount2 = PV.formatDecimal(sumDiscount, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("n")) {
                sumDiscount = 0.0;
                sumDiscount2 = "0";

            }

            PdfPTable tableTot2 = new PdfPTable(2);
            tableTot2.setWidthPercentage(90);
            tableTot2.setTotalWidth(new float[]{160f, 160f});
            tableTot2.setLockedWidth(true);

            // bodyFont is shared through the class, so this size also applies to every later cell
            // that uses it.
            PdfReportGenerator.bodyFont.setSize(PV.printFontSize);
            tableTot2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tableTot2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            tableTot2.getDefaultCell().setVerticalAlignment(Element.ALIGN_LEFT);

            tableTot2.addCell(PdfReportGenerator.createColoredCell(PV.formatAmount(sumQty), headerBg));
            tableTot2.addCell(PdfReportGenerator.createBorderedColoredCell(label_setters.getString2(R.string.total, this), headerBg, Element.ALIGN_LEFT));

            PdfPTable table22 = new PdfPTable(3);
            table22.setWidthPercentage(90);

            String cashValueStr = bell.cashValue;
            double cashValue = PV.parseDoubleSafe(cashValueStr != null ? cashValueStr : "0");
            // Generate barcode content
            String xmlContent = buildInvoiceXml(bell.extend.saleTaxValue, companyInfo, bell, bell.extend.totalWithTax);
            Image barcodeImage = createBarcodeImage(xmlContent, 150);

            PdfPCell barcodeCell = new PdfPCell(barcodeImage);
            // The barcode cell must span exactly as many rows as table22 gets below. Each row is
            // one value cell plus one label cell. If you add or remove a row, change this count
            // too. Example: discount and cash both non-zero gives 1 + 3 + 1 + 1 + 1 = 7.
            int rowspan = 1; // Quantity total row
            rowspan += 3; // Two totals and the tax row
            if (sumDiscount != 0.0) {
                rowspan += 1; // Discount row
            }
            if (cashValue != 0.0) {
                rowspan += 1; // Paid cash row
            }
            if (cashValue != 0.0 || sumDiscount != 0.0) {
                rowspan += 1; // Net total row
            }

            barcodeCell.setRowspan(rowspan);
            barcodeCell.setColspan(1);
            barcodeCell.setBorder(Rectangle.NO_BORDER);
            barcodeCell.setPaddingTop(2f);
            barcodeCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            barcodeCell.setVerticalAlignment(Element.ALIGN_CENTER);
            table22.addCell(barcodeCell);

            table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(sumQty), 1, Element.ALIGN_CENTER, 15));
            table22.addCell(PdfReportGenerator.createSpanCell(label_setters.getString2(R.string.total, this), 1, Element.ALIGN_CENTER, 15));

            String typeAr = "";
            if (!isPriceInclude) {
                typeAr = label_setters.getString2(R.string.net_total, this);
            }
            // The first of the three fixed rows is the total the net is computed from: the
            // tax-inclusive total here, the tax-exclusive total in the else branch.
            if (bell.extend.taxType == TaxType.price_included) {

                double totalPrice = bell.extend.totalWithTax;

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(totalPrice), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(getString(R.string.IncludeTax), 1, Element.ALIGN_CENTER, 15));

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(bell.extend.saleTaxValue), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(label_setters.getString2(R.string.temp_VatAmount, this) + " " + bell.extend.taxValue + " %", 1, Element.ALIGN_CENTER, 15));

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(bell.extend.totalWithoutTax), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(getString(R.string.withoutTax), 1, Element.ALIGN_CENTER, 15));

                if (sumDiscount != 0.0) {
                    // sumDiscount already carries its sign, so adding it lowers the total for a
                    // discount. Example: 115 total, −5 discount, 50 paid cash gives a net of 60.
                    totalPrice += sumDiscount;
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(sumDiscount), 1, Element.ALIGN_CENTER, 15));
                    // A positive amount is labelled as an addition, and zero or a negative amount
                    // as a discount.
                    table22.addCell(PdfReportGenerator.createSpanCell(label_setters.getString2(sumDiscount > 0 ? R.string.addition : R.string.discount, this), 1, Element.ALIGN_CENTER, 15));
                }
                if (cashValue != 0.0) {
                    totalPrice -= cashValue;
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(cashValue), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(label_setters.getString2(R.string.paid_cash, this), 1, Element.ALIGN_CENTER, 15));
                }
                if (cashValue != 0.0 || sumDiscount != 0.0) {
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(totalPrice), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(label_setters.getString2(R.string.net_total, this), 1, Element.ALIGN_CENTER, 15));
                }

            } else {

                double totalPrice = bell.extend.totalWithoutTax;

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(totalPrice), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(label_setters.getString2(R.string.withoutTax, this), 1, Element.ALIGN_CENTER, 15));

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(bell.extend.saleTaxValue), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(label_setters.getString2(R.string.temp_VatAmount, this) + " " + bell.extend.taxValue + " %", 1, Element.ALIGN_CENTER, 15));

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(bell.extend.totalWithTax), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(getString(R.string.IncludeTax), 1, Element.ALIGN_CENTER, 15));

                if (sumDiscount != 0.0) {
                    totalPrice += sumDiscount;
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(sumDiscount), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(label_setters.getString2(sumDiscount > 0 ? R.string.addition : R.string.discount, this), 1, Element.ALIGN_CENTER, 15));
                }
                if (cashValue != 0.0) {
                    totalPrice -= cashValue;
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(cashValue), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(getString(R.string.paid_cash), 1, Element.ALIGN_CENTER, 15));
                }
                if (cashValue != 0.0 || sumDiscount != 0.0) {
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(totalPrice), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(label_setters.getString2(R.string.net_total, this), 1, Element.ALIGN_CENTER, 15));
                }

            }
            doc.add(table22);

            if (!bell.note.isEmpty()) {

                doc.add(PdfReportGenerator.createTitleTable(bell.note, 8f, Element.ALIGN_CENTER));
                doc.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));
            }
            Phrase ph2 = new Phrase("\r\n");
            doc.add(ph2);

            LineSeparator line = new LineSeparator();
            doc.add(line);
            doc.add(PdfReportGenerator.createTitleTable(companyInfo.prop2, PV.printFontSize, Element.ALIGN_CENTER));

            AccountBalance ab = new AccountBalance(this);
            // Stamps are compared as strings built from date and time. The three sums cover
            // entries strictly before this bill, up to and including it, and all entries.
            String stamy = PV.concatStripped(bell.date, bell.time);
            ab.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp < '%s'", stamy));
            ab.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp <= '%s'", stamy));
            ab.queryFormattedSum(bell.accountId, bell.curId, "");

            doc.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));

            PdfPTable table2 = new PdfPTable(3);

            String keyTxt = getString(R.string.balance);
            // sumDiscount2 can be empty, so it is checked before parsing. A negative value gives
            // the discount label, a positive one the addition label, and zero keeps the balance
            // label.
            if (PV.isDouble(sumDiscount2)) {
                if (Double.parseDouble(PV.normalizeNumberString(sumDiscount2)) < 0) {
                    keyTxt = label_setters.getString2(R.string.discount, this);

                } else if (Double.parseDouble(PV.normalizeNumberString(sumDiscount2)) > 0) {
                    keyTxt = label_setters.getString2(R.string.addition, this);
                }
            }

            // The document is closed first so the PDF file is complete before the exports run and
            // the viewer opens.
            doc.close();
            exportToExcel();
            openBellTemplate();

            String finalExcel_fileName = excelFileName;
            String finalPdf_full_uri = excelFilePath;

            // These keys are read by the viewer and must match exactly as spelled.
            TempStore.put(finalPdf_full_uri, "excle_filePath");
            TempStore.put(finalExcel_fileName, "excel_fileName");

            Intent ip = new Intent(this, pdf.class);
            startActivity(ip);

        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }
    }

    private OnBellItemSelected createItemCallback() {
        // Adapter callback; every row change goes through updateItem.
        return (item, index, isRemove) -> updateItem(item, index, isRemove);
    }

    /**
     * Prints over WiFi, asking to save first when there are unsaved changes
     */
    private void checkWifiAndPrint() {
        // With unsaved items the user is offered a save first. Otherwise the directWifi flag is
        // stored before the print step, so it is already set when that step runs.
        if (hasPendingItems()) {
            showSnackbar(getString(R.string.not_saved_yet_ask), getString(R.string.save_first), this::onPrintWifClick);
        } else {
            TempStore.put("1", "directWifi");
            confirmPrintThenSave();
        }
    }

    /**
     * Validates the bill's items and saves the bill
     */
    private void saveBill2() {
        // The usage limit is checked first; past the limit only the purchase prompt is shown and
        // nothing is saved.
        if (!PV.canUseWithinLimit()) {
            PV.showBuyPromptActivity(this);
            return;
        }

        // Validate items
        for (BellItem item : (List<BellItem>) bellItems) {
            // The first item with an empty, zero or negative quantity (e.g. "0.0") stops the whole
            // save.
            if (item.qty.equals("0") || item.qty.isEmpty() || PV.parseDoubleSafe(item.qty) <= 0) {
                Toasty.normal(this, item.matName + " " + getString(R.string.not_have_qty_in_storehouse)
                        + " " + item.matName + " 0 ", Toast.LENGTH_LONG).show();
                return;
            }

            // Only sale bills (type "2") check that new items are not sold below their minimum
            // price.
            if (bell.type.equals("2") && item.sourceTag.equals("NEW")) {
                if (isSellPriceTooLow(item)) return;
            }
        }

        try {
            // Hide the edit markers of saved sale bills
            if (isSaved && bell.type.equals("2")) {
                // Every position must have a bound view holder. If one is missing, requireNonNull
                // throws and the catch below ends the save without saving.
                for (int i = 0; i < bellItems.size(); i++) {
                    RecyclerView.D_2 holder = itemsRecycler.Z(i);
                    Objects.requireNonNull(holder);
                    ((TextView) holder.b.findViewById(R.id.txt_Edit)).setVisibility(View.GONE);
                }
                // Reset so the edit markers are hidden only once.
                isSaved = false;
            }

            // Check for duplicates
            Bell duplicateBell = new Bell(this).findDuplicateBell(bell, editable);
            // A non-null id means a matching bill already exists. The bill dialog is reopened
            // instead of saving.
            if (duplicateBell.id != null) {
                Toasty.normal(this, getString(R.string.duplicate_bell)
                        + duplicateBell.accountName + getString(R.string.duplicate_bell2)
                        + duplicateBell.date + getString(R.string.duplicate_bell3)).show();
                showBillDialog(false);
                return;
            }

            // Prepare data
            tools2.prepareData(this);

            // The validation loop passes on an empty list, so an empty bill is caught here.
            if (bellItems.size() == 0) {
                Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(),
                        getString(R.string.add_items) + getString(R.string.in_graed), Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.RED);
                snackbarView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                snackbar.show();
                return;
            }

            if (hasUnconfirmedItems()) {
                // With hasUnavailableItems set, the user may confirm and save anyway. Without it,
                // the save is refused with a message.
                if (hasUnavailableItems) {
                    new androidx.appcompat.app.c_2.a_2(BillMain.this)
                            .f(R.string.bell_confirmaminit2xl)
                            .m(R.string.save_words, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveBill();
                                }
                            }).h(R.string.cancel_word, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).s();

                } else {
                    Toasty.normal(this, "هناك مواد غير موجودة في المستودع - لا يمكن الحفظ", Toast.LENGTH_LONG).show();
                }
            } else {
                saveBill();
            }
        } catch (Exception ex) {
            // Failures are only logged; the user gets no message and the bill stays unsaved.
            PV.logError(ex.toString());
        }
    }
}
