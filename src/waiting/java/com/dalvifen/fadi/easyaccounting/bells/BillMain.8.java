package com.dalvifen.fadi.easyaccounting.bells;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPRow;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PermissionHelper;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.pdfhelper.FontName;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.reports.NumberToArabicWords;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;
import com.dalvifen.fadi.easyaccounting.startup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pdf.invoice.PrintDataBuilder;
import pdf.invoice.ReceiptBuilder;
import app.labels.LocalizedStrings;
import model.Account;
import model.AccountBalance;
import model.Bell;
import model.Currency;
import es.dmoral.toasty.Toasty;
/**
 * Bill editing screen: sums the bill's items, lays out a receipt-sized PDF, prints through
 * ReceiptBuilder and takes barcode scanner input ending in Enter.
 */
public class BillMain extends AppCompatActivity implements View.OnClickListener, UserCompleteCallback, CompletionListener,
        androidx.core.app.b_2.e_2, PermissionHelper.PermissionCallback {
    public List bellItems = new ArrayList<>();
    ImageButton actionButton;
    Bell bell;
    Currency currencyInfo;
    CompanyInfo companyInfo;
    EditText barcodeInput;
    LinearLayout offerLayout;
    FrameLayout bannerPanel;
    private double subtotal2 = (double) 0;
    private PermissionHelper bellPicker;
    private boolean hasTax;
    private boolean barcodeEnabled;
    private final ArrayList pendingItems = new ArrayList<>();
    private Bell billDraft;
    private boolean isDirty;
    private Account account;
    Language printLanguage;



    /**
     * Rebuilds subtotal2 from zero on every call as the sum of curPrice × qty. For example, items
     * (qty 2, curPrice 3.5) and (qty 1, curPrice 10) give subtotal2 = 17 and totalQty = 3,
     * returned as "17.0". Text that cannot be parsed goes through parseDoubleSafe rather than
     * throwing. Any exception is only logged, and the view is still refreshed with the subtotal
     * reached so far.
     */
    public String calculateTotal() {
        subtotal2 = 0;
        try {
            double totalQty = 0;
            for (BellItem item : (List<BellItem>) bellItems) {
                double qty = PV.parseDoubleSafe(item.qty);
                double lineTotal = PV.parseDoubleSafe(item.curPrice) * qty;
                totalQty += PV.parseDoubleSafe(item.qty);
                subtotal2 += lineTotal;
            }
            // currencyInfo is loaded lazily from bell.curId here. It must be set before its symbol
            // is read below, and printInvoice refuses to run while it is still null.
            if (currencyInfo == null) {
                currencyInfo = PV.loadItemById(this, bell.curId);
            }


            PV.formatAmount(subtotal2);

            String currencySymbol = currencyInfo.symbol;

            // Totals are reset before items are accumulated. Items are accumulated only when
            // bell.extend is set and its taxType is normal or price_included.
            resetTotals();
            if (this.bell.extend != null) {
                if (this.bell.extend.taxType == TaxType.normal) {

                    for (BellItem item : (List<BellItem>) bellItems) {
                        accumulateTotals(item);
                    }

                } else if (this.bell.extend.taxType == TaxType.price_included) {
                    for (BellItem item : (List<BellItem>) bellItems) {
                        accumulateTotals(item);
                    }
                }
            }

            // Receives the subtotal and quantity only after every item has been accumulated.
            updateTaxTotals(subtotal2, totalQty);
            updateTotals();


        } catch (Exception ex) {

            PV.logError(ex.toString());
        }

        // Sits outside the try, so the totals view is refreshed even when the calculation above
        // failed.
        updateTotalsView();
        return String.valueOf(subtotal2);
    }

    /**
     * Writes a single-page receipt to Report2.pdf in startup.cacheFolder and replaces any earlier
     * file. The page height must be estimated before the Document exists, because its Rectangle is
     * fixed at construction. subtotal2 is not recomputed here, so calculateTotal must have run
     * first. Only DocumentException and IOException are caught; number parsing and null errors
     * reach the caller.
     */
    public  void createPdfReport() {

        try {
            hasTax = hasTaxInfo();

            // headerFont is a static field, so this font and size stay set for whatever reads it
            // next. IDENTITY_H lets the embedded font draw Unicode glyphs such as Arabic.
            PdfReportGenerator.headerFont = FontFactory.getFont("assets/fonts/" + PM.getStringWithDefault(PM.names.printer_font_new, this, FontName.STANDER.get()), BaseFont.IDENTITY_H);

            int fontSize = PdfStyles.getFontSizeSetting(this);
            PdfReportGenerator.headerFont.setSize(fontSize);


            Integer defaultImageSIZE = 120;  // Set default image size

            Integer ImageSIZE = PM.getIntWithDefault(PM.names.LogoImageSize, defaultImageSIZE, this);

            Image logoImage = createLogoImage(ImageSIZE);

            boolean showLogoImage = PM.getBooleanWithDefault(PM.names.ShowLogoImage, this, Boolean.TRUE);


            // The per-line allowance in the height estimate is twice the font size. For example,
            // fontSize 10 gives 20 points.
            int paddingTop = fontSize * 2;

            PdfPTable dateTimeTable = new PdfPTable(2);
            dateTimeTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            PM.names name = PM.names.width_page;
            // The width setting is stored as text. A non-numeric value makes parseInt throw, and a
            // stored 0 falls back to 375.
            int desired48mm = Integer.parseInt(PM.getStringWithDefault(name, this, "375"));
            if (desired48mm == 0) {
                String size = PM.getStringWithDefault(name, this, "375");
                desired48mm = 375;
            }

            float pageWidth = desired48mm;

            // Two equal halves. For example, a width of 375 gives Math.round(187.5) = 188 for each
            // column.
            dateTimeTable.setTotalWidth(new float[]{
                    Math.round(desired48mm * 0.5),
                    Math.round(desired48mm * 0.5)
            });


            dateTimeTable.setLockedWidth(true);
            dateTimeTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.bill_date) + " " + bell.date, PdfPCell.ALIGN_LEFT, false));
            dateTimeTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.bill_time) + " " + PV.currentTime(), PdfPCell.ALIGN_RIGHT, false));


            PdfPTable itemsTable = new PdfPTable(4);
            itemsTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            // Any printer width other than "58" uses the second set of shares. Both sets add up to
            // 100%. At width 375 with a 58 mm printer, the columns are 75, 56, 150 and 94. With
            // RTL run direction, the first cell added is drawn rightmost.
            boolean is58mm = PM.getStringWithDefault(PM.names.printer_width, this, "58").equals("58");

            itemsTable.setTotalWidth(new float[]{
                    Math.round(desired48mm * (is58mm ? 0.20 : 0.18)),
                    Math.round(desired48mm * 0.15),
                    Math.round(desired48mm * (is58mm ? 0.40 : 0.45)),
                    Math.round(desired48mm * (is58mm ? 0.25 : 0.22))
            });
            itemsTable.setLockedWidth(true);
            itemsTable.addCell(PdfReportGenerator.createBoldCell(getString(R.string.comn_total), PdfPCell.ALIGN_CENTER));
            itemsTable.addCell(PdfReportGenerator.createBoldCell(getString(R.string.menu_prices), PdfPCell.ALIGN_CENTER));
            itemsTable.addCell(PdfReportGenerator.createBoldCell(getString(R.string.quantity), PdfPCell.ALIGN_CENTER));
            itemsTable.addCell(PdfReportGenerator.createBoldCell(getString(R.string.items), PdfPCell.ALIGN_CENTER));

            double qtyCount = 0;
            for (Iterator<BellItem> it = bellItems.iterator(); it.hasNext(); ) {
                BellItem item = it.next();
                // Items with an empty qty or price are left out of both the table and qtyCount.
                // Unlike calculateTotal, Double.parseDouble here throws on non-numeric text.
                if (!item.qty.isEmpty() && !item.price.isEmpty()) {
                    double quantity = Double.parseDouble(PV.normalizeNumberString(item.qty));
                    double totalPrice = quantity * Double.parseDouble(PV.normalizeNumberString(item.price));
                    itemsTable.addCell(PdfReportGenerator.createBoldCell(String.valueOf(totalPrice), PdfPCell.ALIGN_CENTER));
                    itemsTable.addCell(PdfReportGenerator.createBoldCell(item.matName, PdfPCell.ALIGN_CENTER));
                    itemsTable.addCell(PdfReportGenerator.createBoldCell(String.valueOf(item.qty), PdfPCell.ALIGN_CENTER));
                    itemsTable.addCell(PdfReportGenerator.createBoldCell(String.valueOf(item.price), PdfPCell.ALIGN_CENTER));
                    qtyCount += Double.parseDouble(PV.normalizeNumberString(item.qty));
                }
            }
            // Compute total height of itemsTable
            float itemsTableHeight = 0;
            // Row heights are read from the table with its locked width before the document is
            // opened. They feed only the page-height estimate.
            List<PdfPRow> rows = itemsTable.getRows();
            for (PdfPRow row : rows) {
                itemsTableHeight += row.getMaxHeights();
            }
            // Fixed allowance for the header, date and totals. For example, fontSize 10 gives 10 ×
            // 30 + 100 = 400 points.
            int calculatedH = fontSize * 30 + 100;

            // Count how many footer lines will be printed
            int footerLines = 0;
            // Each non-empty company text adds one paddingTop. For example, three lines at
            // fontSize 10 add 60 points.
            if (companyInfo.subName != null && !companyInfo.subName.isEmpty()) footerLines++;
            if (companyInfo.footer != null && !companyInfo.footer.isEmpty()) footerLines++;
            if (companyInfo.prop2 != null && !companyInfo.prop2.isEmpty()) footerLines++;
            if (companyInfo.logo != null && !companyInfo.logo.isEmpty()) footerLines++;
            if (companyInfo.subInfo != null && !companyInfo.subInfo.isEmpty()) footerLines++;

            // Add header and footer height
            float totalPageHeight = itemsTableHeight + (calculatedH + footerLines * paddingTop);


            // Extra height for optional blocks: tax adds fontSize × 10, the logo adds paddingTop +
            // image size, a customer VAT number adds 200, a non-zero cash value adds paddingTop,
            // and account details add fontSize × 6.
            if (hasTax) {
                totalPageHeight += fontSize * 10;

            }
            if (logoImage != null && showLogoImage) {
                totalPageHeight += paddingTop + ImageSIZE;
            }

            // The account is loaded once by bell.accountId. It is reused both for the height
            // estimate and for the VAT cells further down.
            if (account == null) {
                account = new Account(this).loadById(bell.accountId);
            }

            if (account != null && account.accountVat != null && !account.accountVat.isEmpty()) {
                totalPageHeight += 200;
            }

            // cashValue is compared as text, so only the exact string "0" counts as no cash here.
            // chashValue2 below parses it numerically.
            if (bell.cashValue == null) {
                bell.cashValue = "0";
            }
            if (!bell.cashValue.equals("0")) {
                totalPageHeight += paddingTop;
            }

            if (PM.getBoolean(PM.names.showAccountDetailBluetooth, this)){
                totalPageHeight+=fontSize*6;
            }


            final Rectangle pageSize = new Rectangle(
                    Integer.parseInt(PM.getStringWithDefault(PM.names.width_page, this, "375")), totalPageHeight);
            pageSize.setBackgroundColor(new BaseColor(255, 255, 255));
            // Zero margins on every side, so the table widths must add up to the page width.
            Document document = new Document(pageSize, 0, 0, 0, 0);

            PdfWriter.getInstance(document, new FileOutputStream(new File(startup.cacheFolder + "/Report2.pdf")));
            document.open();
            document.addCreationDate();
            document.addAuthor("Easy Accounting");
            document.addCreator("Easy Accounting");


            PdfPTable topRecipihnet = new PdfPTable(1);
            topRecipihnet.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            topRecipihnet.setTotalWidth(new float[]{Math.round(pageWidth)});


            topRecipihnet.setLockedWidth(true);

            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(" ", PdfPCell.ALIGN_CENTER, false));
            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(" ", PdfPCell.ALIGN_CENTER, false));

            if (logoImage != null && showLogoImage) {
                topRecipihnet.addCell(PdfReportGenerator.createImageCell(logoImage, PdfPCell.ALIGN_CENTER, false));
            }

            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.companyName, PdfPCell.ALIGN_CENTER, false));
            if (!companyInfo.taxNumber.isEmpty() && hasTax) {
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.vat_num), PdfPCell.ALIGN_CENTER, true));
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.taxNumber, PdfPCell.ALIGN_CENTER, true));
            }

            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(" ", PdfPCell.ALIGN_CENTER, false));


            if (companyInfo.subName != null && !companyInfo.subName.isEmpty()) {
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.subName, PdfPCell.ALIGN_CENTER, false));
            }
            if (companyInfo.logo != null && !companyInfo.logo.isEmpty()) {
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.logo, PdfPCell.ALIGN_CENTER, false));
            }
            if (companyInfo.subInfo != null && !companyInfo.subInfo.isEmpty()) {
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.subInfo, PdfPCell.ALIGN_CENTER, false));
            }


            // reserved is written back to bell when empty, so it stays filled for later calls on
            // the same object.
            if (bell.reserved.isEmpty()) {
                bell.reserved = PV.getTypeLabel(bell.type, this).replace(LocalizedStrings.getString2(Integer.valueOf(R.string.Bill), this), "فاتورة");
            }

            // Heading layout: reserved with the R.string.Bill text removed, then cash or
            // transferable (isCash "y" means cash), then num1 in parentheses.
            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(bell.reserved.replace(LocalizedStrings.getString2(Integer.valueOf(R.string.Bill), this), "") + " "
                    + 
                    (bell.isCash.equals("y") ? getString(R.string.cash) : getString(R.string.transfareable)) + "(" + bell.num1 + ")", PdfPCell.ALIGN_CENTER, false));



            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.client) + bell.accountName, PdfPCell.ALIGN_CENTER, false));

            if (account != null && account.accountVat != null && !account.accountVat.isEmpty()) {

                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(
                        getString(R.string.r_code) + " ", PdfPCell.ALIGN_CENTER, false));
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(account.accountVat, PdfPCell.ALIGN_CENTER, false));

            }
            document.add(topRecipihnet);


            document.add(dateTimeTable);

            document.add(itemsTable);

            // addDiscountType "v" is a fixed amount and "p" is a percentage of subtotal2. Any
            // other type leaves extraValues at 0. For example, "p" with 10 on a subtotal of 200
            // gives 20.
            String addedV = "0";
            if (!bell.addDiscountValue.isEmpty())
                addedV = bell.addDiscountValue;

            double extraValues = 0;

            if (bell.addDiscountType.equals("v")) {
                extraValues = Double.parseDouble(PV.normalizeNumberString(addedV));
            } else if (bell.addDiscountType.equals("p")) {
                double percentage = Double.parseDouble(PV.normalizeNumberString(addedV)) / (double) 100;
                extraValues = percentage * subtotal2;
            }

            String disc = "";
            // addDiscount "d" negates the amount (20 becomes -20), "a" keeps it positive, and "n"
            // zeroes it.
            if (bell.addDiscount.equals("d")) {
                extraValues = extraValues * -1;
                disc = PV.formatDecimal(extraValues, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("a")) {

                disc = PV.formatDecimal(extraValues, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("n")) {
                extraValues = 0;
                disc = "0";
            }
            double totalWithExtras = subtotal2 + extraValues;
            StringBuilder discountText = new StringBuilder();
            // Without tax, a positive value is labelled gain and anything else discount. With tax,
            // a non-negative value is labelled tax with the TaxValue setting, default 15, shown as
            // the percentage.
            if (!hasTax) {
                discountText.append(LocalizedStrings.getString2(
                        Double.parseDouble(PV.normalizeNumberString(disc)) > 0 ? Integer.valueOf(R.string.gain) : Integer.valueOf(R.string.discount), this
                )).append(" ").append(disc).append("\n");
            } else {
                Integer withOutTax = PM.getIntWithDefault(PM.names.TaxValue, 15, this);
                if (Double.parseDouble(PV.normalizeNumberString(disc)) >= 0) {
                    discountText.append(LocalizedStrings.getString2(Integer.valueOf(R.string.tax), this))
                            .append(" ").append(withOutTax.toString()).append(" %").append("  ").append(disc)
                            .append("\n");
                } else {
                    discountText.append(LocalizedStrings.getString2(Integer.valueOf(R.string.discount), this)).append(" ")
                            .append(disc).append("\n");
                }
            }


            // Create a 1-column table for the total bel
            PdfPTable totalTable = new PdfPTable(1);
            totalTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            totalTable.setTotalWidth(new float[]{Math.round(pageWidth)});


            totalTable.setLockedWidth(true);
            String chashValue = bell.cashValue == null ? "0" : bell.cashValue;
            double chashValue2 = PV.parseDoubleSafe(chashValue);
            // The subtotal and discount are added to the document directly, so they print above
            // totalTable. The total is converted back to Latin digits before Double.valueOf, which
            // reads only ASCII digits, and is then spelled out in words with the currency name.
            if (hasTax == false) {


                String totText =
                        (LocalizedStrings.getString2(R.string.total, this) + " " + PV.formatDecimal(totalWithExtras, PV.decimalPlaces));
                totalTable.addCell(PdfReportGenerator.createBoldBorderCell(totText + "\n\n" + NumberToArabicWords.toArabicWords(Double.valueOf(PV.arabicDigitsToLatin(PV.formatDecimal(totalWithExtras, PV.decimalPlaces)))) + " " + currencyInfo.name, PdfPCell.ALIGN_CENTER, true));

                String subTotText =
                        (LocalizedStrings.getString2(R.string.subtotal, this) + " " + PV.formatDecimal(subtotal2, PV.decimalPlaces));
                document.add(PdfReportGenerator.createPaddedTitleTable(subTotText, paddingTop, Paragraph.ALIGN_LEFT));

                document.add(PdfReportGenerator.createPaddedTitleTable(discountText.toString(), paddingTop, Paragraph.ALIGN_LEFT));


                if (bell.cashValue == null) {
                    bell.cashValue = "0";
                }
                if (!bell.cashValue.equals("0")) {
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(LocalizedStrings.getString2(Integer.valueOf(R.string.bell_cash), this) + " " + PV.formatDecimalString(bell.cashValue, PV.decimalPlaces), PdfPCell.ALIGN_LEFT, false));
                }

                if (PM.getBooleanWithDefault(PM.names.showAccountDetailBluetooth, this, Boolean.FALSE)) {
                    AccountBalance balance = new AccountBalance(this);
                    String stamp = PV.concatStripped(bell.date, bell.time);


                    // Three running balances for the bill's account and currency: strictly before
                    // this bill's stamp, up to and including it, and over all records. The stamp
                    // is built from the bill's date and time.
                    String resultSumAll = balance.queryFormattedSum(
                            bell.accountId, bell.curId,
                            String.format(" Where stamp < '%s'", stamp)
                    );

                    String resultSumAll23 = balance.queryFormattedSum(
                            bell.accountId, bell.curId,
                            String.format(" Where stamp <= '%s'", stamp)
                    );

                    String resultSum = balance.queryFormattedSum(
                            bell.accountId, bell.curId,
                            ""
                    );

                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(LocalizedStrings.getString2(Integer.valueOf(R.string.quantity_sum), this) + " " + PV.formatDecimal(qtyCount, PV.decimalPlaces), PdfPCell.ALIGN_LEFT, false));
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.prevBalance) + " " + resultSumAll, PdfPCell.ALIGN_LEFT, false));
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.balanceAfter) + " " + resultSumAll23, PdfPCell.ALIGN_LEFT, false));
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.totalBalance) + " " + resultSum, PdfPCell.ALIGN_LEFT, false));

                }
            } else {
                double finalTotal;
                // This branch reads bell.extend directly. With price_included the gross total is
                // shown first; otherwise the net total comes first.
                if (bell.extend.taxType == TaxType.price_included) {

                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(
                            getString(R.string.total_included) + " " + PV.formatDecimal(bell.extend.totalWithTax, PV.decimalPlaces), PdfPCell.ALIGN_CENTER, false));
                    finalTotal = bell.extend.totalWithTax;

                    String taxText = LocalizedStrings.getString2(Integer.valueOf(R.string.tax), this) + " (" + bell.extend.taxValue + " %)  " + PV.formatDecimal(bell.extend.saleTaxValue, PV.decimalPlaces);
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(taxText, PdfPCell.ALIGN_CENTER, false));


                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.after_taxt) + " " + PV.formatDecimal(bell.extend.totalWithoutTax, PV.decimalPlaces), PdfPCell.ALIGN_CENTER, false));


                } else {
                    String withoutTax = getString(R.string.after_taxt) + " " + PV.formatDecimal(bell.extend.totalWithoutTax, PV.decimalPlaces);
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(withoutTax, PdfPCell.ALIGN_CENTER, false));

                    finalTotal = bell.extend.totalWithoutTax;

                    String taxText = LocalizedStrings.getString2(Integer.valueOf(R.string.tax), this) + " " + PV.formatDecimal(bell.extend.saleTaxValue, PV.decimalPlaces);
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(taxText, PdfPCell.ALIGN_CENTER, false));


                    String totalIncluded = getString(R.string.total_included) + " " + PV.formatDecimal(bell.extend.totalWithTax, PV.decimalPlaces);
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(totalIncluded, PdfPCell.ALIGN_CENTER, false));

                }
                // finalTotal is the base total plus the extra value minus the cash paid. For
                // example, 115 + (-10) - 50 = 55.
                if (extraValues != 0) {
                    finalTotal = finalTotal + extraValues;
                    String totalIncluded = LocalizedStrings.getString2(extraValues > 0 ? Integer.valueOf(R.string.gain) : Integer.valueOf(R.string.discount), this) + " " + PV.formatDecimal(extraValues, PV.decimalPlaces);

                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(totalIncluded, PdfPCell.ALIGN_CENTER, false));
                }
                if (chashValue2 != 0) {

                    finalTotal = finalTotal - chashValue2;
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.bell_cash) + " " + PV.formatDecimal(chashValue2, PV.decimalPlaces), PdfPCell.ALIGN_CENTER, false));
                }

                if (!hasTax) {
                    if (!(chashValue2 == 0 && extraValues == 0))
                        totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.final_total) + " " + PV.formatDecimal(finalTotal, PV.decimalPlaces), PdfPCell.ALIGN_CENTER, false));
                }

                // The barcode encodes invoice data built from the sale tax, company info and net
                // total, drawn at size 275.
                String totalValuesTab = buildInvoiceXml(
                        bell.extend.saleTaxValue,
                        companyInfo,
                        bell,
                        bell.extend.totalWithoutTax
                );

                totalTable.addCell(PdfReportGenerator.createImageCell(createBarcodeImage(totalValuesTab, 275), PdfPCell.ALIGN_CENTER, false));

            }
            document.add(totalTable);

            if (!bell.note.isEmpty()) {
                PdfPTable notetable = new PdfPTable(1);
                notetable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                notetable.setTotalWidth(new float[]{
                        Math.round(desired48mm * 0.9)
                });
            }

            // Footer tables use 90% of the page width. For example, 375 × 0.9 = 337.5, which
            // rounds to 338.
            if (!companyInfo.prop2.isEmpty()) {
                PdfPTable deconsettable = new PdfPTable(1);
                deconsettable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                deconsettable.setTotalWidth(new float[]{
                        Math.round(desired48mm * 0.9)
                });
                deconsettable.setLockedWidth(true);
                deconsettable.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.prop2, PdfPCell.ALIGN_CENTER, false));
                document.add(deconsettable);
            }

            if (!companyInfo.footer.isEmpty()) {
                PdfPTable deconsettable = new PdfPTable(1);
                deconsettable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                deconsettable.setTotalWidth(new float[]{
                        Math.round(desired48mm * 0.9)
                });
                deconsettable.setLockedWidth(true);
                deconsettable.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.footer, PdfPCell.ALIGN_CENTER, false));
                document.add(deconsettable);
            }
            TempStore.put("bell", "pdf_src");
            // Closing the document is what finishes writing the PDF file.
            document.close();

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Scanner input arrives as text followed by Enter. Only codes longer than 5 characters are
        // searched, and the field is cleared after a search. Every event, including Enter, still
        // goes to super.
        Integer keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String code = barcodeInput.getText().toString();
            if (code.length() > 5) {
                searchMaterial(code);
                barcodeInput.setText("");
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Needs currencyInfo, which calculateTotal sets. Without it, the user gets a toast and nothing
     * is printed.
     */
    public void printInvoice() {
        if (currencyInfo == null) {
            Toasty.normal(this, "يرجى اعادة فتح الفاتورة ", 0).show();
            return;
        }
        PrintDataBuilder builder = buildPrintData();

        ReceiptBuilder printer = new ReceiptBuilder(this, builder, companyInfo, printLanguage);
        printer.print();
        TempStore.put("bell", "pdf_src");
    }


    /**
     * Mutates and returns the same item. With price_included, price is treated as gross and the
     * tax is stripped: 115 at 15% gives 100, with taxOper 0. With normal tax, price is kept as net
     * and taxOper is set from tax / 100. When tax is 0, or the type is neither, tax is forced to
     * 0. Returns unchanged when bell.extend is null.
     */
    public BellItem applyItemTax(BellItem item) {
        if (bell.extend == null) return item;

        if (item.tax != 0 && bell.extend.taxType == TaxType.price_included) {
            float priceAfterTax = (float) PV.parseDoubleSafe(item.price); // treat `price` as final price including tax

            item.priceWithoutTax = (priceAfterTax / (float) (1 + (item.tax / 100.0))); // القيمة بدون الضريبة
            item.taxOper = 0;
        } else if (item.tax != 0 && bell.extend.taxType == TaxType.normal) {
            item.priceWithoutTax = ((PV.parseDoubleSafe(item.price)));
            item.taxOper = ((item.tax / 100));
        } else {
            item.priceWithoutTax = ((PV.parseDoubleSafe(item.price)));
            item.tax = 0;
        }
        return item;
    }

}
