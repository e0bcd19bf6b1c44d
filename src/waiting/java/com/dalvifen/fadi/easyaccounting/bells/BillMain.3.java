package com.dalvifen.fadi.easyaccounting.bells;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PermissionHelper;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.reports.NumberToArabicWords;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import app.labels.LocalizedStrings;
import model.Account;
import model.AccountBalance;
import model.Bell;
import model.Currency;
import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.List;

/**
 * Invoice screen that checks role access per bill type, prints over Bluetooth and builds a PDF of
 * the bill with totals, discount and account balances.
 */
public class BillMain extends AppCompatActivity implements View.OnClickListener, UserCompleteCallback, CompletionListener, androidx.core.app.b_2.e_2, PermissionHelper.PermissionCallback {
    Bell bell;
    Currency currencyInfo;
    CompanyInfo companyInfo;

    public List bellItems = new ArrayList<>();

    private double subtotal2;

    FrameLayout footerFrame;
    FrameLayout cashPanel;
    FrameLayout bottomPanel;
    FrameLayout emptyFrame;

    TextView balanceText;
    private boolean bypassPermissions;
    private boolean hasChanges;
    private PermissionHelper bellPicker;
    private String excelFileName;
    private String excelFilePath;

    private final com.journeyapps.barcodescanner.a_2 barcodeCallback;
    private final ArrayList itemsList;


    /**
     * Builds the whole bill PDF, then exports and opens the pdf screen. Only DocumentException is
     * caught, so a non-numeric accountId throws NumberFormatException out of this method.
     */
    private void buildPdfReport() {
        try {
            Account acc = new Account(this).loadById(Integer.parseInt(bell.accountId));
            Toasty.normal(this, R.string.pdf_will_active, 0).show();

            PdfReportGenerator pdfGen = new PdfReportGenerator(this);

            String customerTitle = LocalizedStrings.getString(R.string.customer, this) + " : " + bell.accountName + "   " +
                    LocalizedStrings.getString(R.string.cash, this) + " : " + (bell.isCash.equals("y") ? getString(R.string.yes) : getString(R.string.no));
            // The line break is added when either flag is on, even if the address and nickname
            // turn out empty.
            if (companyInfo.showAccountAddress.equals("1") || companyInfo.showAccountMobile.equals("1")) {
                customerTitle += "\n";
            }
            if (companyInfo.showAccountAddress.equals("1") && !acc.address.isEmpty()) {
                customerTitle += LocalizedStrings.getString(R.string.address, this) + " : " + acc.address;
            }
            if (companyInfo.showAccountMobile.equals("1") && !acc.nickname.isEmpty()) {
                customerTitle += "  " + LocalizedStrings.getString(R.string.recipient, this) + "  " + acc.nickname.replace("+", "");
            }
            // This writes into bell.reserved, so the fallback label stays on the bill after the
            // PDF is built.
            if (bell.reserved.isEmpty()) {
                bell.reserved = PV.getTypeLabel(bell.type, this).replace(LocalizedStrings.getString(R.string.sales_invoice, this), "فاتورة");
            }


            String sideText1 = LocalizedStrings.getString(R.string.sales_invoice, this) + " ";
            // The sales-invoice wording is removed so it is not repeated next to sideText1; the
            // bill number follows in parentheses.
            String sideText2 = bell.reserved.replace(LocalizedStrings.getString(R.string.sales_invoice, this), "")
                    + "( " + bell.num1 + " ) ";

            Document document = pdfGen.buildPortraitDocument(
                    sideText1, sideText2,
                    bell.date, bell.time,
                    currencyInfo.symbol,
                    customerTitle
            );


            document.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));//empty space

            BaseColor headerColor = PdfStyles.primaryColor;
            BaseColor footerColor = PV.rowColor;

            // Table
            PdfPTable table = new PdfPTable(7); // 7 columns.
            table = pdfGen.createHeaderTable(headerColor, new String[]{
                    LocalizedStrings.getString(R.string.item_no, this),
                    LocalizedStrings.getString(R.string.product, this),
                    LocalizedStrings.getString(R.string.unit, this),
                    LocalizedStrings.getString(R.string.qty, this),
                    LocalizedStrings.getString(R.string.price, this),
                    LocalizedStrings.getString(R.string.value, this),
                    LocalizedStrings.getString(R.string.brief, this),

            });
            table.setTotalWidth(new float[]{80f, 80f, 70f, 40f, 55f, 160f, 40f});
            table.setLockedWidth(true);

            double W_qty = 0;
            for (int i = 0; i < bellItems.size(); i++) {
                PdfPCell cell;
                BellItem item = (BellItem) bellItems.get(i);

                // Row numbers are 1-based and share the header colour.
                cell = PdfReportGenerator.createTextCell(String.valueOf(i + 1));
                cell.setBackgroundColor(headerColor);
                table.addCell(cell);

                String itemName = item.matName;
                if (item.matNameEng != null) {
                    // The preference is read only when an English name is present; it defaults to
                    // true.
                    boolean showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, this, true);
                    if (!item.matNameEng.isEmpty() && showSecondPrice) {
                        itemName = item.matNameEng + " - " + item.matName;
                    }
                }
                table.addCell(PdfReportGenerator.createTextCell(itemName));
                table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(item.qty)));
                table.addCell(PdfReportGenerator.createTextCell(item.unitName));
                table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(item.curPrice)));
                // Line value is qty times price, rounded to 2 places, e.g. qty "3" and price "2.5"
                // give 7.50.
                table.addCell(PdfReportGenerator.createTextCell(PV.formatGroupedDecimal(
                        PV.parseDoubleSafe(PV.normalizeNumberString(item.qty))
                                * PV.parseDoubleSafe(PV.normalizeNumberString(item.curPrice)), 2)));
                table.addCell(PdfReportGenerator.createTextCell(item.note));

                // The summed quantities are printed as the weight in the footer.
                W_qty += PV.parseDoubleSafe(PV.normalizeNumberString(item.qty));
            }
            document.add(table);


            // Discount and total
            Double f_total = subtotal2;

            double discountValue = 0;
            String discountString = bell.addDiscountValue.isEmpty() ? "0" : bell.addDiscountValue;
            // "v" is a fixed amount and "p" is a percent of subtotal2, e.g. 10 on a subtotal of
            // 200 gives 20. Any other type leaves the value at 0.
            if (bell.addDiscountType.equals("v")) {
                discountValue = PV.parseDoubleSafe(PV.normalizeNumberString(discountString));
            } else if (bell.addDiscountType.equals("p")) {
                discountValue = (PV.parseDoubleSafe(PV.normalizeNumberString(discountString)) / 100.0) * subtotal2;
            }

            String discountValueString = "";

            // "d" makes the value negative so that adding it lowers the total. "n" clears both the
            // value and its text.
            if (bell.addDiscount.equals("d")) {//discount
                discountValue = discountValue * -1;
                discountValueString = PV.formatDecimal(discountValue, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("a")) {//addition
                discountValueString = PV.formatDecimal(discountValue, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("n")) {//none
                discountValue = 0;
                discountValueString = "0";
            }
            // Remaining = subtotal + signed discount - cash paid. A null cashValue counts as 0.
            // Example: 200 with a 10 percent discount is 180; paying 50 leaves 130.
            f_total = f_total + discountValue;
            Double remain = f_total - PV.parseDoubleSafe(bell.cashValue == null ? "0" : bell.cashValue);
            // Footer table with 3 columns.
            PdfPTable footerTable = new PdfPTable(3);
            footerTable.setWidthPercentage(90);
            footerTable.setTotalWidth(new float[]{175, 150, 200});
            footerTable.setLockedWidth(true);
            // bodyFont is a shared static, so this size applies to every cell built after this
            // point.
            PdfReportGenerator.bodyFont.setSize(PV.printFontSize);
            // Right-to-left, so the first cell added appears rightmost.
            footerTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            footerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            footerTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);

            // First row of footer.
            footerTable.addCell(PdfReportGenerator.createColoredCell(LocalizedStrings.getString(R.string.weight, this) + " " + PV.formatGroupedDecimal(W_qty, PV.decimalPlaces), headerColor));
            footerTable.addCell(PdfReportGenerator.createColoredCell(getString(R.string.paid) + " " + PV.formatGroupedString(bell.cashValue != null ? bell.cashValue : "0", PV.decimalPlaces), headerColor));
            // The total shown is subtotal2 before discount or addition.
            footerTable.addCell(PdfReportGenerator.createColoredCell(getString(R.string.total) + " " + PV.formatGroupedDecimal(subtotal2, PV.decimalPlaces), headerColor));

            // Add footer table to the document.
            document.add(footerTable);


            PdfPTable footerTable2 = new PdfPTable(2);
            footerTable2.setWidthPercentage(90);
            footerTable2.setTotalWidth(new float[]{325, 200});
            footerTable2.setLockedWidth(true);
            PdfReportGenerator.bodyFont.setSize(PV.printFontSize);
            footerTable2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); // set the RTL run direction
            footerTable2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            footerTable2.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);

            footerTable2.addCell(PdfReportGenerator.createColoredCell(getString(R.string.the_remaining) + " " + PV.formatGroupedDecimal(remain, PV.decimalPlaces) + " " + currencyInfo.symbol, headerColor));
            // The remainder is rounded to whole units and converted to Latin digits so
            // Double.valueOf can parse it before it is spelled out in words.
            footerTable2.addCell(PdfReportGenerator.createColoredCell(NumberToArabicWords.toArabicWords(Double.valueOf(PV.arabicDigitsToLatin(PV.formatDecimal(remain, 0)))) + " " + currencyInfo.name, headerColor));

            AccountBalance ac = new AccountBalance(this);

            // stamp joins date and time and is compared as text in the balance queries.
            String stamp = PV.concatStripped(bell.date, bell.time);
            // Strict < gives the balance before this bill. <= in the next query includes entries
            // carrying this exact stamp. An empty filter gives the whole balance.
            String balance_last = ac.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp < '%s'", stamp));
            String balance_now = ac.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp <= '%s'", stamp));
            String balance_all = ac.queryFormattedSum(bell.accountId, bell.curId, "");

            document.add(footerTable2);
            document.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));//empty space

            if (!bell.note.isEmpty()) {
                document.add(PdfReportGenerator.createTitleTable(bell.note, 8f, Element.ALIGN_CENTER));
                document.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));//empty space
            }
            // Balance row
            footerTable = new PdfPTable(4);
            String b_title = getString(R.string.balance_value);
            // The first column title follows the sign of the discount: negative gives the discount
            // label and positive the addition label. Zero or non-numeric text keeps the balance
            // label.
            if (PV.isDouble(discountValueString)) {
                if (PV.parseDoubleSafe(PV.normalizeNumberString(discountValueString)) < 0) {
                    b_title = LocalizedStrings.getString(R.string.discount_add, this);
                } else if (PV.parseDoubleSafe(PV.normalizeNumberString(discountValueString)) > 0) {
                    b_title = LocalizedStrings.getString(R.string.additional, this);
                }
            }

            footerTable = pdfGen.createHeaderTable(footerColor, new String[]{b_title, getString(R.string.balance_before), getString(R.string.balance_2), getString(R.string.balance_total)});
            footerTable.setWidthPercentage(90);
            footerTable.setWidths(new float[]{1, 1, 1, 1});


            footerTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(discountValueString)));
            footerTable.addCell(PdfReportGenerator.createTextCell(balance_last));
            footerTable.addCell(PdfReportGenerator.createTextCell(balance_now));
            footerTable.addCell(PdfReportGenerator.createTextCell(balance_all));

            // The balance row is added only when this preference is on; it defaults to false.
            boolean isShownInBluetooth = PM.getBooleanWithDefault(PM.names.showAccountDetailBluetooth, this, false);

            if (isShownInBluetooth) {
                document.add(footerTable);
            }
            document.add(new Phrase("\r\n"));
            document.add(new LineSeparator());
            document.add(PdfReportGenerator.createTitleTable(companyInfo.prop2, PV.printFontSize, Element.ALIGN_CENTER));

            // The document is closed before export and before the pdf screen opens.
            document.close();

            exportToExcel();
            openBellTemplate();
            // The file path and name go through TempStore under these keys for the pdf screen
            // started next.
            TempStore.put(excelFilePath, "excle_filePath");
            TempStore.put(excelFileName, "excel_fileName");
            Intent intent = new Intent(this, pdf.class);
            startActivity(intent);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    private void printBluetooth() {
        // With nothing pending, the direct-Bluetooth flag is set and the confirm-and-save flow
        // runs. Otherwise a snackbar offers save-then-print by calling onPrintBluetoothClick
        // again.
        if (!hasPendingItems()) {
            TempStore.put("1", "directBluetooth");
            confirmPrintThenSave();
        } else {
            BillMain host = this;
            showSnackbar(host.getString(R.string.items_not_saved), host.getString(R.string.save_printing), v -> host.onPrintBluetoothClick(v));
        }
    }

    /**
     * Open the DialogCalculator as a fragment.
     */
    private void getCalc() {
        DialogCalculator dialog = DialogCalculator.Companion.newInstance(
                true,
                false,

                BillMain::logTrace);
        dialog.show(getSupportFragmentManager(), null);
    }

    private void getPerm() {
        // Each bill type code maps to its own role. Without that role, and unless
        // bypassPermissions is set, the empty view is shown.
        if (bell.type.equals("2") && (!RolePermissions.findRole(RoleNames.BellSale).hasAccess()) && !bypassPermissions) {
            showEmptyView();
        } else if (bell.type.equals("1") && (!RolePermissions.findRole(RoleNames.BellPurch).hasAccess()) && !bypassPermissions) {
            showEmptyView();
        } else if (bell.type.equals("13") && (!RolePermissions.findRole(RoleNames.BellSaleBack).hasAccess()) && !bypassPermissions) {
            showEmptyView();
        } else if (bell.type.equals("14") && (!RolePermissions.findRole(RoleNames.BellPurchBack).hasAccess()) && !bypassPermissions) {
            showEmptyView();
        } else if (bell.type.equals("15") && (!RolePermissions.findRole(RoleNames.BellDamage).hasAccess()) && !bypassPermissions) {
            showEmptyView();
        }
        // This check runs for every bill type, so showEmptyView may be called a second time.
        if (!bypassPermissions && !RolePermissions.isAllowed(RoleNames.BellChangeAfterPrint)) {
            showEmptyView();
        }
        // With printing disabled, the cash, footer, empty and bottom panels are all hidden.
        if (!RolePermissions.findRole(RoleNames.BellPrint).isEnabled()) {
            cashPanel.setVisibility(View.GONE);
            footerFrame.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }
        RolePermissions.isAllowed(RoleNames.BellExceImport);
    }
}
