/*
 * Lays out a sales receipt or tax invoice as one column of single-row iText tables and line
 * separators, then writes them into a PDF page whose height is set to fit them. The constructor
 * stores the invoice data and reads font settings. print then fixes the page width, locale and
 * column flags, and asks buildDocumentElements for the rows in page order. Each row builder pairs
 * a table with its measured height in an ElementWithWidth. computeHeight adds those heights to
 * size the page, and addElementsToDocument writes the rows into the document that CompanyPdfReport
 * provides.
 */
package pdf.invoice;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.pdfhelper.Boarder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.CellBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.CompanyPdfReport;
import com.dalvifen.fadi.easyaccounting.pdfhelper.ElementWithWidth;
import com.dalvifen.fadi.easyaccounting.pdfhelper.FontName;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfImageUtils;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableStyle;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.utilities.QrCodeGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import company.CompanyNameSource;
import currency.CurrencyRegistry;
import labels.LabelItemGroup;
import labels.LabelRepository;
import model.Bell;
import logo.LogoLoader;

/**
 * Builds one receipt per instance; the fields below carry settings and flags between print and the
 * row builders, so print must set them before any row is built.
 */
public class ReceiptBuilder {
    /**
     * Read in print; when true and PV.currentUser is set, a line naming the company goes at the
     * bottom of the receipt.
     */
    private boolean showUserName;
    /**
     * Total width given to every row table; print sets it to the width_page setting minus 5, so
     * the default "375" gives 370.
     */
    private int pageWidth;
    /**
     * Spacing passed to most row TableStyles.
     */
    private final float spacingLarge = 10f;
    /**
     * Spacing for text and note rows; spacingMedium is their line height.
     */
    private final float spacingSmall = 6f;
    private final float spacingMedium = 12f;
    private String fontPath;
    /**
     * These starting values are replaced by loadPrintSettings from the constructor, which keeps
     * the medium and large sizes 5 and 10 above the base.
     */
    private int fontSizeBase = 20, fontSizeMedium = 25, fontSizeLarge = 30;
    /**
     * Padding given to every TableStyle here.
     */
    Float rowPadding = 0f;
    Context context;
    /**
     * Context with the print language's locale; only CurrencyRegistry formatting uses it, and
     * print creates it before any row is built.
     */
    Context localizedContext;
    /**
     * Raw list from invoice.items, cast to List<BellItem> where it is read.
     */
    List items;
    boolean showUnitColumn;
    /**
     * True when the bill carries a discount or addition; when true, showExtraColumn is turned off.
     */
    boolean hasDiscountOrAddition = false;
    CompanyInfo companyInfo;
    Language language;
    Bell bill;
    /**
     * Adds the price-without-tax column to the header and item rows.
     */
    boolean showExtraColumn;
    boolean showQtyTotal;
    /**
     * Running sum of item quantities; buildDocumentElements resets and fills it before
     * buildQtyTotalRow reads it.
     */
    private double itemTotal = 0;
    PrintDataBuilder invoice;


    /**
     * Copies the item list and bill out of the invoice and loads font settings right away, so font
     * sizes and the font path are ready before print.
     */
    public ReceiptBuilder(Context context, PrintDataBuilder invoice, CompanyInfo companyInfo, Language language) {

        this.context = context;
        this.invoice = invoice;
        this.items = invoice.items;
        this.bill = invoice.bell;
        this.companyInfo = companyInfo;
        this.language = language;
        loadPrintSettings();

    }

    /**
     * Single full-width footer cell with no border. Like the other row builders, it sets the
     * table's total width before it reads the first row's height, so that wrapped text is measured
     * at the page width.
     */
    private ElementWithWidth buildFooterRow() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createBoardedCell(getString(R.string.footer_text),1f, 1, Boarder.NONE));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Prints the quantity sum in itemTotal; it has to run after the item loop, because it reads
     * the total built there.
     */
    private ElementWithWidth buildQtyTotalRow() {
        List<CellBuilder> cells = new ArrayList<>();

        cells.add(createPlainCell(getString(R.string.total_quantity) + " " + PV.formatGroupedDecimal(itemTotal, PV.decimalPlaces),1f, 0));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Grand total with tax, followed by the currency name rather than the symbol, in a bordered
     * cell at the medium font size.
     */
    private ElementWithWidth buildSummaryRow() {
        List<CellBuilder> cells = new ArrayList<>();

        cells.add(createSizedCell(PV.formatGroupedDecimal(bill.extend.totalWithTax,2) + "  " + invoice.currency.name, 1f, 1, fontSizeMedium));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Two-cell row: the amount with the currency symbol comes first, then the label chosen by
     * invoice.discountLabel.
     */
    private ElementWithWidth buildDiscountRow() {
        List<CellBuilder> cells = new ArrayList<>();
        String rowContent = PV.formatGroupedDecimal(bill.extend.disAddValue,2) + " " + getCurrencySymbol();


        cells.add(createPlainSizedCell(rowContent, 1f, 0, fontSizeMedium));
        cells.add(createPlainCell(getString(invoice.discountLabel), 1f, 0));


        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Same layout as the discount row, showing the total before tax.
     */
    private ElementWithWidth buildNetTotalRow() {
        List<CellBuilder> cells = new ArrayList<>();
        String rowContent =  PV.formatGroupedDecimal(bill.extend.totalWithoutTax,2)  + " " + getCurrencySymbol();

        cells.add(createPlainSizedCell(rowContent, 1f, 0, fontSizeMedium));
        cells.add(createPlainCell(getString(R.string.netTotal), 1f, 0));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Tax amount with a label that ends in the rate; a taxValue of 15 gives the label text
     * followed by "(15%)".
     */
    private ElementWithWidth buildVatRow() {
        List<CellBuilder> cells = new ArrayList<>();
        String rowContent =  PV.formatGroupedDecimal(bill.extend.saleTaxValue,2) + " " + getCurrencySymbol();

        cells.add(createPlainSizedCell(rowContent, 1f, 0, fontSizeMedium));
        cells.add(createPlainCell(getString(R.string.VAT) + "(" + bill.extend.taxValue + "%)", 1f, 0));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth buildThanksRow() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createBoardedCell(getString(R.string.thanks),1f, 1, Boarder.NONE));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Text with a border on every side; buildDocumentElements uses it for the company tax number.
     */
    private ElementWithWidth buildBorderedRow(String paragraphText, Integer fontSize) {
        PdfPTable pdfCell = createTextTable(paragraphText, fontSize, Boarder.ALL, 1, spacingLarge, 0f);
        return new ElementWithWidth(pdfCell, pdfCell.getRows(0,1).get(0).getMaxHeights());
    }


    /**
     * Borderless text with small spacing and a 12-point line height.
     */
    private ElementWithWidth buildTextRow(String paragraphText, Integer fontSize) {
        PdfPTable table = createTextTable(paragraphText, fontSize, Boarder.NONE, 1, spacingSmall, spacingMedium);
        return new ElementWithWidth(table,table.getRows(0,1).get(0).getMaxHeights());
    }

    /**
     * Same as buildBorderedRow except that the caller chooses the border, such as top-only or
     * bottom-only.
     */
    private ElementWithWidth buildBoxedRow(String paragraphText, Integer fontSize, Boarder border) {
        PdfPTable pdfCell = createTextTable(paragraphText, fontSize, border, 1, spacingLarge, 0f);
        return new ElementWithWidth(pdfCell, pdfCell.getRows(0,1).get(0).getMaxHeights());
    }

    /**
     * Like buildTextRow but with alignment 0 instead of 1; it is used for notes, mobile and
     * address lines.
     */
    private ElementWithWidth buildNoteRow(String paragraphText, Integer fontSize) {
        PdfPTable table = createTextTable(paragraphText, fontSize, Boarder.NONE, 0, spacingSmall, spacingMedium);
        return new ElementWithWidth(table, table.getRows(0,1).get(0).getMaxHeights());
    }

    private ElementWithWidth buildReferenceRow() {
        List<CellBuilder> cells = new ArrayList<>();
        // Shows bill.time after the reference label.
        cells.add(createPlainCell(getString(R.string.reference)+ ": " + bill.time, 1f,0));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    // The unit column is shown only when enabled and at least one item has a unit name
    private void detectUnitColumn() {
        // The setting is read once, outside the stream; an empty item list leaves the flag false
        // whatever the setting.
        boolean unit = PM.getBooleanWithDefaultNoContext(PM.names.printUnitBluetooth, false);

        showUnitColumn = ((List<BellItem>) invoice.items).stream().anyMatch(materials -> {
            return materials.unitName != null &&
                    !materials.unitName.isEmpty() && unit;
        });
    }

    /**
     * Returns the rows in the order they print. The header table and the item rows read
     * showUnitColumn and showExtraColumn, and the quantity-total row reads itemTotal, which the
     * item loop fills.
     */
    private List buildDocumentElements() {
        List<ElementWithWidth> elements = new ArrayList<>();
        Bitmap logoBitmap = new LogoLoader(context).load();
        Boolean showLogoImage = PM.getBooleanWithDefault(PM.names.ShowLogoImage, context, true);
        // One row is added here either way, so the logo space is always an element in the list;
        // with no logo or the setting off, a blank row stands in.
        elements.add((logoBitmap != null && showLogoImage) ? buildLogoRow(logoBitmap) : buildEmptyRow());
        elements.add(buildTextRow(PV.nullToEmpty(companyInfo.companyName), fontSizeLarge));
        elements.add(buildEmptyRow());
        // The tax number row needs a non-empty number and the showTaxInfo setting, which defaults
        // to true.
        if (!PV.nullToEmpty(companyInfo.taxNumber).isEmpty() && PM.getBooleanWithDefault(PM.names.showTaxInfo, context, true))
            elements.add(buildBorderedRow(getString(R.string.TaxNumber) + " " + PV.nullToEmpty(companyInfo.taxNumber), fontSizeBase));
        if (!PV.nullToEmpty(companyInfo.subInfo).isEmpty())
            elements.add(buildTextRow(companyInfo.subInfo, fontSizeBase));
        if (!PV.nullToEmpty(companyInfo.logo).isEmpty())
            elements.add(buildTextRow(companyInfo.logo, fontSizeBase));
        if (!PV.nullToEmpty(companyInfo.subName).isEmpty())
            elements.add(buildTextRow(companyInfo.subName, fontSizeBase));
        elements.add(buildEmptyRow());

        CurrencyRegistry.CurrencyFormatter formatter = CurrencyRegistry.Companion;
        String currencyLabel = formatter.format(localizedContext, PV.nullToEmpty(invoice.currency.name));
        String billTitle = formatter.formatDocumentType(invoice.title, bill, localizedContext) + " - " + currencyLabel;

        if (invoice.taxFlag) {
            // The tax-document row has only a top border and the title below has only a bottom
            // border, so together they frame the title. The tax-document row is added only when
            // the type is set, not hidden, and has a non-empty name.
            if (bill.extend.taxType != null && !invoice.offerMode && !bill.extend.taxType.name().isEmpty()) {
                elements.add(buildBoxedRow(PrintDataBuilder.taxDocumentLabel(context, bill.extend.taxType), fontSizeMedium, Boarder.T));
            }
            elements.add(buildBoxedRow(billTitle, fontSizeMedium, Boarder.B));
        } else {
            elements.add(buildBoxedRow(billTitle, fontSizeMedium, Boarder.B));
        }
        // Line with the bill number from bill.num1.
        elements.add(buildTextRow(getString(R.string.current_number) + " " + bill.num1, fontSizeMedium));

        // Any exception from describing the bill is swallowed, so the receipt still prints without
        // that line; an empty description also adds no row.
        try {
            if (invoice.bell != null) {
                String billType = new MaterialFilter(context).describe(invoice.bell);

                if (!billType.isEmpty()) {
                    elements.add(buildBoxedRow(billType, fontSizeMedium, Boarder.B));
                }
            }
        }catch (Exception ignored){

        }

        // Shows bill.date after the R.string.eight label.
        elements.add(buildPhoneRow());
        elements.add(buildReferenceRow());

        elements.add(buildEmptyRow());
        // Separator 3 points high; its height counts toward the page length.
        elements.add(buildSeparatorRow(3f));

        elements.add(buildTextRow(PV.nullToEmpty(getString(R.string.reciver)) + "  " + PV.nullToEmpty(invoice.account.name), fontSizeMedium));
        // Customer tax number row, shown under the same showTaxInfo setting as the company tax
        // number.
        if (!PV.nullToEmpty(invoice.account.accountVat).isEmpty() && PM.getBooleanWithDefault(PM.names.showTaxInfo, context, true))
            elements.add(buildTextRow(getString(R.string.customer_tax_number) + " " + PV.nullToEmpty(invoice.account.accountVat), fontSizeBase));
        elements.add(buildEmptyRow());
        elements.add(buildHeaderTable());
        // Reset so the sum covers only this build's items.
        itemTotal = 0;
        for (BellItem item : (List<BellItem>) items) {
            elements.add(buildItemRow(item));
            // Quantity strings go through PV.normalizeNumberString and PV.parseDoubleSafe before
            // they are added; items with quantities "2" and "1.5" give 3.5.
            itemTotal += PV.parseDoubleSafe(PV.normalizeNumberString(item.qty));
        }
        if (showQtyTotal) {
            elements.add(buildQtyTotalRow());
            elements.add(buildEmptyRow());
            elements.add(buildSeparatorRow(3f));
        }
        // Tax invoices end with the tax breakdown and a QR image. Other receipts get paid,
        // discount, balance, footer and subtotal rows, and optional account rows.
        if (invoice.taxFlag) {
            // The discount row is left out when the discount or addition value is exactly 0.
            if (bill.extend.disAddValue != 0)
                elements.add(buildDiscountRow());
            elements.add(buildNetTotalRow());
            elements.add(buildVatRow());
            elements.add(buildThanksRow());
            elements.add(buildSummaryRow());
            elements.add(buildImageRow());


        } else {
            elements.add(buildCustomerRow());
            elements.add(buildAccountRow());
            elements.add(buildFooterRow());
            elements.add(buildSalesmanRow());

            // Bank, payment and card rows appear only when showAccountDetailBluetooth is on, and
            // it defaults to false.
            if (PM.getBooleanWithDefault(PM.names.showAccountDetailBluetooth, context, false)) {

                elements.add((buildBankRow()));
                elements.add((buildPaymentRow()));
                elements.add((buildCardRow()));
                elements.add(buildSeparatorRow(3f));


            }

        }

        // The bill note row is added only when the note is non-empty.
        if (!PV.nullToEmpty(bill.note).isEmpty())
            elements.add(buildNoteRow(getString(R.string.BillNotes) + " " + bill.note, fontSizeBase));

        // Customer mobile and address are shown only when their companyInfo flag is exactly the
        // string "1"; any other value hides them.
        if (!PV.nullToEmpty(invoice.account.nickname).isEmpty() && PV.nullToEmpty(companyInfo.showAccountMobile).equals("1"))
            elements.add(buildNoteRow(getString(R.string.mobile) + " " + invoice.account.nickname, fontSizeBase));
        if (!PV.nullToEmpty(invoice.account.address).isEmpty() && PV.nullToEmpty(companyInfo.showAccountAddress).equals("1"))
            elements.add(buildNoteRow(getString(R.string.address) + " " + invoice.account.address, fontSizeBase));

        elements.add(buildSeparatorRow(3f));
        elements.add(buildTextRow(PV.nullToEmpty(companyInfo.prop2), fontSizeBase));
        elements.add(buildEmptyRow());

        elements.add(buildEmptyRow());
        // The print time line is controlled by the Print_Time_Date_Doc setting, which defaults to
        // true.
        if (PM.getBooleanWithDefault(PM.names.Print_Time_Date_Doc, context, true)) {
            elements.add(buildTextRow(getString(R.string.time)+ " " + PV.todayDate() + " " + PV.currentTime(), fontSizeBase));
        }
        if (showUserName && PV.currentUser != null) {
            // Uses the primary company name unless it is empty, in which case it uses the fallback
            // name.
            String appName = CompanyNameSource.getPrimaryName().isEmpty() ? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();
            elements.add(buildTextRow(getString(R.string.eleven) + " [ " + appName + " ]", fontSizeBase));
        }
        return elements;
    }

    /**
     * Each element may hold a table, a separator or both; a table is added before a separator. If
     * one add throws a DocumentException, it is printed, the loop stops and the remaining elements
     * are not added.
     */
    private void addElementsToDocument(Document document, List<ElementWithWidth> elements) throws DocumentException {
        try {
            for (ElementWithWidth element : elements) {
                if (element.getTable() != null)
                    document.add(element.getTable());
                if (element.getSeparator() != null)
                    document.add(element.getSeparator());
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first cell has weight 1 and the label cell weight 2, so the label gets about two thirds
     * of the row width; the bank and card rows use the same split.
     */
    private ElementWithWidth buildPaymentRow() {
        List<CellBuilder> cells = new ArrayList<>();


        cells.add(createPlainCell(CurrencyRegistry.Companion.format(localizedContext, invoice.bell.accountCashName), 1f, 0));
        cells.add(createPlainCell(getString(R.string.payment_account), 2f, 0));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth buildBankRow() {
        List<CellBuilder> cells = new ArrayList<>();
        // Balance before the bill, placed under the bank account label.
        cells.add(createPlainCell(CurrencyRegistry.Companion.format(localizedContext, invoice.balanceBefore), 1f, 0));
        cells.add(createPlainCell(getString(R.string.bank_account), 2f, 0));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth buildCardRow() {
        List<CellBuilder> cells = new ArrayList<>();
        // Balance after the bill, placed under the card account label.
        cells.add(createPlainCell(CurrencyRegistry.Companion.format(localizedContext, invoice.balanceAfter), 1f, 0));
        cells.add(createPlainCell(getString(R.string.card_account), 2f, 0));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Header-style cell: borders on all sides 2 points wide, base font size, chunk mode off, line
     * height 0.
     */
    private CellBuilder createBorderedCell(String text, Float weight, int alignment) {
        CellBuilder cell = new CellBuilder(text, weight);
        cell.setBorderWidth(Boarder.ALL, 2f);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(fontSizeBase);
        cell.setChunkMode(false);
        cell.setLineHeight(0f);
        return cell;
    }


    /**
     * Same as createBorderedCell except that the caller chooses which border gets the 2-point
     * width.
     */
    private CellBuilder createBoardedCell(String text, Float weight, int alignment, Boarder boarder) {
        CellBuilder cell = new CellBuilder(text, weight);
        cell.setBorderWidth(boarder, 2f);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(fontSizeBase);
        cell.setChunkMode(false);
        cell.setLineHeight(0f);
        return cell;
    }

    /**
     * Bordered cell whose font size is given by the caller, as for the grand-total row.
     */
    private CellBuilder createSizedCell(String text, Float weight, int alignment, int fontSize) {
        CellBuilder cell = new CellBuilder(text, weight);
        cell.setBorderWidth(Boarder.ALL, 2f);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(fontSize);
        cell.setChunkMode(false);
        cell.setLineHeight(0f);
        return cell;
    }

    /**
     * Item-table cell with a 3-point line height and a chunk mode chosen by the caller; every item
     * value cell passes true.
     */
    private CellBuilder createItemCell(String value, Float weight, int alignment, boolean chunkMode) {
        CellBuilder cell = new CellBuilder(value, weight);
        cell.setBorderWidth(Boarder.ALL, 2f);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(fontSizeBase);
        cell.setChunkMode(chunkMode);
        cell.setLineHeight(3f);
        return cell;
    }

    /**
     * Borderless cell at the base size; unlike the bordered factories, it leaves chunk mode at the
     * CellBuilder default.
     */
    private CellBuilder createPlainCell(String text, Float weight, int alignment) {
        CellBuilder cell = new CellBuilder(text, weight);
        cell.setBorder(Boarder.NONE);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(fontSizeBase);
        cell.setLineHeight(0f);
        return cell;
    }

    private CellBuilder createPlainSizedCell(String text, Float weight, int alignment, int fontSize) {
        CellBuilder cell = new CellBuilder(text, weight);
        cell.setBorder(Boarder.NONE);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(fontSize);
        cell.setLineHeight(0f);
        return cell;
    }

    /**
     * Builds a one-cell table whose cell has weight 20, chunk mode on, and the caller's border,
     * alignment, spacing and line height; the four text row builders above differ only in these
     * arguments.
     */
    private PdfPTable createTextTable(String text, Integer fontSize, Boarder border, int alignment, Float space, Float lineHeight) {
        List<CellBuilder> cells = new ArrayList<>();

        TableStyle rowStyle = new TableStyle(rowPadding, space, cells.size());

        CellBuilder parText = new CellBuilder(text, 20f);
        parText.setBorderWidth(border, 2f);
        parText.setHorizontalAlignment(alignment);
        parText.setFontSize(fontSize);
        parText.setChunkMode(true);
        parText.setLineHeight(lineHeight);
        cells.add(parText);

        PdfPTable rowTable = new TableBuilder(rowStyle, cells, fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return rowTable;
    }

    /**
     * Column order from first to last is total, price, optional extra price, quantity, optional
     * unit, and item. Without the optional columns the weights sum to 100; with both they sum to
     * 136.
     */
    private ElementWithWidth buildHeaderTable() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createBorderedCell(getString(R.string.total), 25f, 1));

        String qtyLabel = getString(R.string.piecePrice) + " " + getString(R.string.quantity);
        // With the extra column, the second header reads the piece-price quantity label instead of
        // the price label.
        cells.add(createBorderedCell(!showExtraColumn ? getString(R.string.price) : qtyLabel, 20f, 1));

        if (showExtraColumn)
            cells.add(createBorderedCell(getString(R.string.bPrice) + " " + getString(R.string.quantity), 20f, 1));

        cells.add(createBorderedCell(getString(R.string.quantity), 16f, 1));

        if (showUnitColumn)
            cells.add(createBorderedCell(getString(R.string.unit), 16f, 1));

        cells.add(createBorderedCell(getString(R.string.item), 39f, 1));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth buildItemRow(BellItem item) {
        // Cells go in the same order and with the same weights as buildHeaderTable so that columns
        // line up. Both methods add the optional columns from showExtraColumn and showUnitColumn.
        List<CellBuilder> cells = new ArrayList<>();

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());

        // Fill in a missing line total from price and quantity
        if (item.total == 0 && PV.isDouble(item.curPrice) && PV.isDouble(item.qty))
            item.total = PV.parseDoubleSafe(item.curPrice) * PV.parseDoubleSafe(item.qty);
        cells.add(createItemCell(PV.formatAmount(item.total), 25f, 1, true));
        cells.add(createItemCell(PV.formatMoneyParsed(item.curPrice), 20f, 1, true));
        if (showExtraColumn)
            cells.add(createItemCell(PV.formatGroupedDecimal(item.priceWithoutTax,2), 20f, 1, true));
        cells.add(createItemCell(PV.formatMoneyParsed(item.qty), 16f, 1, true));
        String itemName;
        if (showUnitColumn) {
            // The unit cell uses the header-style factory, so it has line height 0 and chunk mode
            // off, unlike the other item cells; a null unit name prints as an empty cell.
            cells.add(createBorderedCell(item.unitName == null ? "" : item.unitName, 16f, 1));
            itemName = item.matName;
        } else {
            itemName = item.matName;
        }

        // When the second name is non-empty and showSecondPrice is on (default true), both names
        // print as second name, a dash, then the first name.
        if (item.matNameEng != null) {
            boolean showTwoNames = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, true);
            if (!item.matNameEng.isEmpty() && showTwoNames)
                itemName = item.matNameEng + " - " + item.matName;
        }

        cells.add(createItemCell(itemName, 39f, 1, true));

        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }


    /**
     * Returns the currency symbol run through PV.nullToEmpty, as used by the discount, net total
     * and VAT rows.
     */
    private String getCurrencySymbol() {
        return PV.nullToEmpty(invoice.currency.symbol);
    }

    private ElementWithWidth buildPhoneRow() {
        List<CellBuilder> cells = new ArrayList<>();
        CellBuilder phone = createPlainCell(getString(R.string.eight) + ": " + bill.date, 1.5f, 0);
        cells.add(phone);

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Called from the constructor. With a base size of 20 the medium and large sizes are 25 and
     * 30. The font setting gives a file name under assets/fonts/ and falls back to
     * FontName.STANDER.
     */
    private void loadPrintSettings() {

        fontSizeBase = PdfStyles.getFontSizeSetting(context);
        fontSizeMedium = fontSizeBase + 5;
        fontSizeLarge = fontSizeBase + 10;
        fontPath = "assets/fonts/" + PM.getStringWithDefault(PM.names.printer_font_new, context, FontName.STANDER.get());

    }

    /**
     * The given height is both drawn and counted in the page height.
     */
    private ElementWithWidth buildSeparatorRow(float height) {
        LineSeparator line = PdfImageUtils.createSeparatorWithWidth(height);
        return new ElementWithWidth(line,height);
    }

    /**
     * Blank line made of one space at the base font size with zero spacing; its measured height
     * adds vertical space.
     */
    private ElementWithWidth buildEmptyRow() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle rowStyle = new TableStyle(rowPadding, 0f, cells.size());

        CellBuilder content = new CellBuilder(" ", 1f);
        content.setBorderWidth(Boarder.NONE, 2f);
        content.setHorizontalAlignment(Element.ALIGN_CENTER);
        content.setFontSize(fontSizeBase);
        cells.add(content);
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth buildLogoRow(Bitmap logoBitmap) {
        List<CellBuilder> cells = new ArrayList<>();
        // The logo box grows with the font setting; a base size of 20 gives 30 × 5 = 150.
        Integer targetSize = fontSizeLarge * 5;
        CellBuilder logoCell = new CellBuilder(logoBitmap,3f, 3, 0, targetSize, targetSize);
        logoCell.setBorder(Boarder.NONE);
        cells.add(logoCell);

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * QR code built from invoice.footerText. The row reports the fixed 280 size as its height
     * instead of measuring the table.
     */
    private ElementWithWidth buildImageRow() {
        int targetSize = 280;
        List<CellBuilder> cells = new ArrayList<>();

        Bitmap specialImage = new QrCodeGenerator().generateQrCode(invoice.footerText);

        CellBuilder imageCell = new CellBuilder(specialImage, 4f, 5, 0, targetSize, targetSize);
        imageCell.setBorder(Boarder.NONE);
        cells.add(imageCell);
        TableStyle rowStyle = new TableStyle(rowPadding, 2f, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, targetSize * 1f);
    }

    /**
     * Labels come from LabelRepository's BillMiniGroup in the chosen print language; the R.string
     * ids are only lookup keys.
     */
    private String getString(int id) {
        return LabelRepository.Companion.getLabelName(id, LabelItemGroup.BillMiniGroup.INSTANCE, language, context);
    }

    // Page height: the sum of all row heights plus the configured bottom space
    private Float computeHeight(List elements) {

        // Extra space under the content: space_size_bluetooth × 50, so the default 7 adds 350
        // points.
        Float mainPadding = PM.getIntWithDefault(PM.names.space_size_bluetooth, 7, context) * 50f;
        // A one-slot array lets the lambda update the sum, because a local variable used inside a
        // lambda must be effectively final.
        final float[] computed = {0f};
        elements.forEach(o -> {
            computed[0] = computed[0] + ((ElementWithWidth) o).getWidth();

        });

        return computed[0] + mainPadding;
    }

    /**
     * Bordered subtotal with the currency name, used in the non-tax branch.
     */
    private ElementWithWidth buildSalesmanRow() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createBorderedCell(PV.formatMoneyParsed(invoice.subtotal) + "  " + invoice.currency.name, 1f, 1));

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth buildCustomerRow() {
        List<CellBuilder> cells = new ArrayList<>();

        // Paid amount after the R.string.eLeven label, at weight 2 in a single cell.
        CellBuilder customerCell = createPlainCell(getString(R.string.eLeven) + " " + PV.formatMoneyParsed(invoice.paidAmount), 2f, 0);
        cells.add(customerCell);

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth buildAccountRow() {
        List<CellBuilder> cells = new ArrayList<>();

        // Every "-" is removed before formatting, so a discount amount of "-15" prints as 15. The
        // balance cell prints invoice.balanceTotal without formatting.
        CellBuilder accountCell = createPlainCell(getString(invoice.discountLabel) + " " + PV.formatMoneyParsed(invoice.discountAmount.replace("-", "")), 2f, 0);
        CellBuilder balanceCell = createPlainCell(getString(R.string.balance) + " " + invoice.balanceTotal, 1f, 0);

        cells.add(accountCell);
        cells.add(balanceCell);

        TableStyle rowStyle = new TableStyle(rowPadding, spacingLarge, cells.size());
        PdfPTable rowTable = new TableBuilder(rowStyle, cells, this.fontPath).build();
        rowTable.setTotalWidth(pageWidth);
        return new ElementWithWidth(rowTable, rowTable.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Builds and writes the whole receipt. Only DocumentException is caught here, so other
     * exceptions, such as a non-numeric width_page value in Integer.parseInt, propagate to the
     * caller.
     */
    public void print() {
        try {

            // A copy of the current configuration with the print language's locale gives a context
            // for locale-dependent formatting, without changing the app's own configuration.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(new Locale(language.getCode()));
            localizedContext = context.createConfigurationContext(config);
            // pageWidth has to be set before showExtraColumn is worked out and before any row sets
            // its width. The column needs a width_page of at least 406, because 406 − 5 = 401 >
            // 400.
            pageWidth = Integer.parseInt(PM.getStringWithDefault(PM.names.width_page, context,"375")) - 5;
            showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, true);

            // This sets showUnitColumn, which both the header and the item rows read, so it must
            // run before buildDocumentElements.
            detectUnitColumn();
            // An addDiscountType of "n" means there is no discount, whatever the value; for any
            // other type, the parsed value must be nonzero.
            hasDiscountOrAddition = !bill.addDiscountType.equals("n") && PV.parseDoubleSafe(bill.addDiscountValue) != 0;
            // The extra price column appears only when the setting is on, hasDiscountOrAddition is false,
            // the page is wider than 400 and tax is enabled.
            showExtraColumn = PM.getBooleanWithDefault(PM.names.showTaxColumns, context, true) && !hasDiscountOrAddition && pageWidth > 400 && invoice.taxFlag;
            showQtyTotal = PM.getBooleanWithDefault(PM.names.showQtyTotal, context, true);
            List<ElementWithWidth> elements = buildDocumentElements();
            // The page height has to be known before the report is created, because
            // CompanyPdfReport takes it in its constructor.
            float contentHeightPt = computeHeight(elements);
            CompanyPdfReport report = new CompanyPdfReport(context,  contentHeightPt);
            Document document = report.getDocument();
            addElementsToDocument(document, elements);
            // Closes the report after every element has been added.
            report.close();


        } catch (DocumentException e) {
            e.printStackTrace();
        }

    }
}
