/*
 * Renders one invoice as an A4 PDF built from iText tables. generate() first reads print
 * preferences into the boolean fields and builds a context localized to the print language. It
 * then creates the page header table and the PdfReport, and hands the report's document to
 * writeContent(). writeContent() appends, in order, the customer line, note, customer/tax block,
 * item header and rows, totals, remarks, address and user line. Each row is a TableBuilder table
 * whose column count is the number of cells added, and most cells depend on isFieldVisible().
 * totalQuantity is summed while item rows are written and read afterwards by the totals and footer
 * tables.
 */
package pdf.invoice;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.bells.TaxType;
import com.dalvifen.fadi.easyaccounting.pdfhelper.Boarder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.CellBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfImageUtils;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfReport;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.ReportPageEvents;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableStyle;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.pdfreports.custom_print.CustomPrintOption;
import com.dalvifen.fadi.easyaccounting.pdfreports.custom_print.CustomReport;
import com.dalvifen.fadi.easyaccounting.pdfreports.custom_print.InvoiceField;
import com.dalvifen.fadi.easyaccounting.pdfreports.custom_print.ReportFieldManager;
import com.dalvifen.fadi.easyaccounting.pdfreports.shared.HeaderWeight;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.utilities.QrCodeGenerator;

import org.apache.commons.lang3.ArrayUtils;

import company.CompanyNameSource;
import currency.CurrencyRegistry;
import reportheader.ReportBuilder;
import reportheader.ReportParams;
import labels.LabelItemGroup;
import labels.LabelRepository;
import model.Bell;
import model.MaterialThumbStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InvoicePdfWriter {
    /**
     * Android context used for preferences, thumbnails and label lookup; formatting that must
     * follow the print language uses localizedContext instead.
     */
    Context context;
    /**
     * Print data source: the constructor copies its items and bell into items and invoiceData,
     * while the paid amount, account, currency and bill number are read from it directly while
     * writing.
     */
    PrintDataBuilder invoice;
    List<BellItem> items;
    Bell invoiceData;
    CompanyInfo companyInfo;
    Language language;
    /**
     * Consulted by isFieldVisible() whenever selectedFields is not empty or the field is not shown
     * by default.
     */
    ReportFieldManager fieldVisibility;
    /**
     * Raw list whose contents are never read here; isFieldVisible() only checks whether it is
     * empty.
     */
    List selectedFields;
    /**
     * Null until generate() builds it from the print language; buildCustomerLine() and
     * buildTotalsTable() pass it to the currency formatter, so they must run after that step.
     */
    Context localizedContext;
    /**
     * These flags, with showTaxColumns and showQtyTotal, are assigned at the start of generate()
     * from preferences and invoice data and stay false until then; the table builders read them,
     * so none should be called before generate().
     */
    boolean showAccountDetails;
    boolean useEnglishNames;
    boolean showNotes;
    boolean showUserName;
    boolean hasTaxInfo;
    /**
     * Spacing and padding shared by every TableStyle built in this class, so changing them
     * restyles all tables at once.
     */
    Float cellSpacing = 0.0f;
    Float cellPadding = 4.0f;
    boolean showTaxColumns;
    /**
     * True when the bell has an adjustment type other than "n" with a nonzero value; it adds a
     * pair and a larger QR row span in buildFooterTable() and switches off the extra tax columns.
     */
    boolean hasDiscountOrAddition = false;
    /**
     * Reset to 0 before the item loop in writeContent() and increased by each item's parsed
     * quantity, so the totals tables see only the current run; quantities "2" and "1.5" give 3.5.
     */
    private double totalQuantity = 0;
    boolean showQtyTotal;


    /**
     * Only stores references and creates the ReportFieldManager; preferences are not read here,
     * which leaves the flags unset until generate() runs.
     */
    public InvoicePdfWriter(Context context,
                            PrintDataBuilder invoice,
                            CompanyInfo companyInfo,
                            Language language,
                            List selectedFields) {
        this.context = context;
        this.invoice = invoice;
        this.items = invoice.items;
        this.invoiceData = invoice.bell;
        this.companyInfo = companyInfo;
        this.language = language;
        this.fieldVisibility = new ReportFieldManager(context);
        this.selectedFields = selectedFields;
    }

    /**
     * Creates a highlighted, left-aligned cell with a white bottom border.
     *
     * @param text the text content of the cell
     * @return a CellBuilder with the provided text, white bottom border, left horizontal alignment, font size, background and text color from PdfStyles
     */
    private CellBuilder createHeaderCell(String text) {
        // The 2f is the relative column weight that TableBuilder uses; buildTotalsTable() uses
        // these filled cells for its quantity, gross, paid and discount values.
        CellBuilder cellBuilder = new CellBuilder(text, 2f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        return cellBuilder;
    }

    /**
     * Returns null when the store has no bytes for the id, when BitmapFactory cannot decode them,
     * or when any exception is thrown; callers then put an empty cell in the image column so the
     * row keeps its column count.
     */
    private Bitmap loadImage(int id) {

        try {
            byte[] imageBytes =
                    new MaterialThumbStore(context).getThumb(id);
            if (imageBytes != null) {
                return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            }
        } catch (Exception e) {
            // تجاهل
        }
        return null;
    }

    /**
     * Builds the single borderless line naming the company; writeContent() adds it last, and only
     * when a current user exists, showUserName is set and the footer field is visible.
     */
    private PdfPTable buildTitleTable() {
        List list = new ArrayList();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, list.size());
        // Uses the primary company name unless it is empty, in which case the fallback name is
        // taken; an empty primary name and a fallback of "Main" give the label followed by "[ Main
        // ]".
        String mTitle = CompanyNameSource.getPrimaryName().isEmpty() ? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();

        String finalTitle = getString(R.string.today_ownership) + " [ " + mTitle + " ]";
        CellBuilder cell = new CellBuilder(finalTitle, 1f);
        cell.setBorder(Boarder.NONE);
        cell.setTextColor(PdfStyles.headerColor);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setFontSize(PdfStyles.fontSize);
        list.add(cell);
        return new TableBuilder(tableStyle, list).build();
    }

    private void writeContent(Document document) {
        try {
            // The customer line is built before the footer check, so buildCustomerLine() runs, and
            // needs localizedContext, even when the resulting table is then dropped.
            PdfPTable table = buildNoteTable(buildCustomerLine());
            // Spacing is tied to the font size; at a font size of 10 this leaves 1 point before
            // the line and 3 after it.
            table.setSpacingBefore(PdfStyles.fontSize - 9);
            table.setSpacingAfter(PdfStyles.fontSize - 7);
            // the note and tax sections are only written together with the footer
            if (isFieldVisible(InvoiceField.FOOTER)) {
                document.add(table);
                // Failures while describing the bell's materials are caught here, so the separator
                // and tax table below are still added.
                try {
                    if (invoice.bell != null) {
                        MaterialFilter noteDecorator = new MaterialFilter(context);
                        String noteText = noteDecorator.describe(invoice.bell);
                        // An empty description adds nothing; a non-empty one is still left out
                        // when the note field is not visible.
                        if (!noteText.isEmpty()) {
                            PdfPTable removalTable = buildNoteTable(noteText);
                            removalTable.setSpacingAfter(PdfStyles.fontSize - 7);
                            if (isFieldVisible(InvoiceField.NOTE))
                                document.add(removalTable);
                        }
                    }
                } catch (Exception e) {
                }
                document.add(PdfImageUtils.createSeparator());
                table = buildTaxTable();
                table.setSpacingAfter(2f);
                table.setSpacingBefore(2f);
                document.add(table);
                document.add(PdfImageUtils.createSeparator());
            }
        } catch (DocumentException e) {
            // A DocumentException in this first block returns before the item header, so no item
            // rows, totals, remarks or address are written.
            e.printStackTrace();
            return;
        }
        try {
            PdfPTable table;
            // The tax-inclusive layout is chosen from the bell's tax type; the same test is
            // repeated for every row below, so the header and the rows always use the same column
            // set.
            if (invoiceData.extend.taxType == TaxType.price_included)
                table = buildHeaderRowWithTax();
            else
                table = buildHeaderRow();
            table.setSpacingBefore(PdfStyles.fontSize - 7);
            document.add(table);

            // The field outlives a single call, so it is cleared before the loop sums each item's
            // normalized quantity.
            totalQuantity = 0;
            for (int i = 0; i < items.size(); i++) {
                // Each item becomes its own one-row table added directly to the document, and
                // index i prints as serial number i + 1.
                document.add(invoiceData.extend.taxType == TaxType.price_included ? buildItemRowWithTax(items.get(i), i) : buildItemRow(items.get(i), i));
                totalQuantity += PV.parseDoubleSafe(PV.normalizeNumberString(items.get(i).qty));
            }

            if (isFieldVisible(InvoiceField.FOOTER)) {
                // The balance row needs a non-empty paid amount other than the literal "0" and the
                // tax flag; because this is a string comparison, a value such as "0.00" still
                // passes.
                if (!invoice.paidAmount.isEmpty() && !invoice.paidAmount.equals("0") && invoice.taxFlag) {
                    document.add(buildBalanceTable());
                }
                if (!invoice.paidAmount.isEmpty() && !invoice.paidAmount.equals("0") && invoice.taxFlag)
                    document.add(PdfImageUtils.createSeparator());
                // With the tax flag the QR and tax footer is used, otherwise the five-column
                // totals grid; both read totalQuantity, which is complete only once the loop above
                // has finished.
                if (invoice.taxFlag)
                    table = buildFooterTable();
                else
                    table = buildTotalsTable();
                table.setSpacingBefore(PdfStyles.fontSize - 4);
                table.setSpacingAfter(PdfStyles.fontSize - 4);
                document.add(table);
                document.add(PdfImageUtils.createSeparator());
            }
            // A null or empty remark skips both the remarks table and its separator.
            if (invoiceData.note != null && !invoiceData.note.isEmpty()) {
                table = buildRemarksTable();
                table.setSpacingBefore(PdfStyles.fontSize - 2);
                table.setSpacingAfter(PdfStyles.fontSize - 2);
                document.add(table);
                document.add(PdfImageUtils.createSeparator());
            }
            // The company's prop2 text is printed by buildAddressTable() with no separator after
            // it.
            if (companyInfo.prop2 != null && !companyInfo.prop2.isEmpty()) {
                table = buildAddressTable();
                table.setSpacingBefore(PdfStyles.fontSize - 2);
                document.add(table);
            }
            if (PV.currentUser != null && showUserName && isFieldVisible(InvoiceField.FOOTER)) {
                document.add(buildTitleTable());
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one item row for the non-tax layout. Cells must be added in the same order, under the
     * same conditions and with the same weights as in buildHeaderRow() (image, note, total, price,
     * unit, quantity, name, English name, serial), or values land under the wrong headings.
     */
    private PdfPTable buildItemRow(BellItem item, Integer number) {
        List list = new ArrayList();
        if (isFieldVisible(InvoiceField.IMAGE)) {
            // The image cell is square, five times the font size on each side: 50 by 50 at a font
            // size of 10.
            int slWid = PdfStyles.fontSize * 5;
            Bitmap logoBitmap = loadImage(PV.parseIntSafe(item.matId));
            if (logoBitmap != null) {
                CellBuilder imageCell = new CellBuilder(logoBitmap, HeaderWeight.BellItem.Image.get(), 1, 0, slWid, slWid);
                list.add(imageCell);
            } else {
                list.add(createBodyCell("", HeaderWeight.BellItem.Image.get()));
            }
        }
        if (showNotes && isFieldVisible(InvoiceField.NOTE))
            list.add(createBodyCell(item.note, useEnglishNames ? HeaderWeight.BellItem.NoteWithEngName.get() : HeaderWeight.BellItem.Note.get()));
        // The line total multiplies the normalized quantity by the current price; quantity "3" at
        // price "2.5" gives 7.5, printed with two decimals.
        double lineTotal = PV.parseDoubleSafe(PV.normalizeNumberString(item.qty)) * PV.parseDoubleSafe(PV.normalizeNumberString(item.curPrice));
        if(isFieldVisible(InvoiceField.TOTAL))
            list.add(createBodyCell(PV.formatGroupedDecimal(lineTotal, 2), HeaderWeight.BellItem.Total.get()));
        if(isFieldVisible(InvoiceField.PRICE))
            list.add(createBodyCell(PV.formatMoneyParsed(item.curPrice), HeaderWeight.BellItem.Price.get()));
        if(isFieldVisible(InvoiceField.UNIT))
            list.add(createBodyCell(item.unitName, HeaderWeight.BellItem.Unit.get()));
        if(isFieldVisible(InvoiceField.QUANTITY))
            list.add(createBodyCell(PV.formatMoneyParsed(item.qty), HeaderWeight.BellItem.Qty.get()));
        String itemName = item.matName;
        // When English names have no column of their own, a non-empty English name is put in front
        // of the name if the showSecondPrice preference (default true) allows it, giving "English
        // - name".
        if (item.matNameEng != null && !useEnglishNames) {
            boolean showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, Boolean.TRUE);
            if (!item.matNameEng.isEmpty() && showSecondPrice)
                itemName = item.matNameEng + " - " + item.matName;
        }
        if(isFieldVisible(InvoiceField.NAME))
            list.add(createBodyCell(itemName, HeaderWeight.BellItem.Name.get()));
        if (useEnglishNames)
            list.add(createBodyCell(PV.nullToEmpty(item.matNameEng), HeaderWeight.BellItem.NameEng.get()));
        // The serial cell uses header styling; it is created for every row but added only when the
        // number field is visible.
        CellBuilder serialCell = new CellBuilder(String.valueOf(number + 1), HeaderWeight.BellItem.No.get());
        serialCell.setBorder(Boarder.ALL);
        serialCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        serialCell.setFontSize(PdfStyles.fontSize);
        serialCell.setTextColor(PdfStyles.headerColor);
        serialCell.setBackgroundColor(PdfStyles.primaryColor);
        if(isFieldVisible(InvoiceField.NUM)) {
            list.add(serialCell);
        }
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, list.size());
        return new TableBuilder(tableStyle, list).build();
    }

    /**
     * Create a standard body table cell.
     *
     * @param text  cell text content
     * @param width relative column width used by the table layout
     * @return a CellBuilder configured as a body cell with full borders and center horizontal alignment
     */
    private CellBuilder createBodyCell(String text, Float width) {
        CellBuilder cellBuilder = new CellBuilder(text, width);
        cellBuilder.setBorder(Boarder.ALL);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        return cellBuilder;
    }


    /**
     * Header for the non-tax layout, mirroring buildItemRow() cell for cell; both test the same
     * conditions, so header and rows get the same column count and weights.
     */
    private PdfPTable buildHeaderRow() {
        List list = new ArrayList();
        if(isFieldVisible(InvoiceField.IMAGE))
            list.add(createBodyHeaderCell(getString(R.string.picture), HeaderWeight.BellItem.Image.get()));
        if (showNotes && isFieldVisible(InvoiceField.NOTE))
            list.add(createBodyHeaderCell(getString(R.string.note_hint), useEnglishNames ? HeaderWeight.BellItem.NoteWithEngName.get() : HeaderWeight.BellItem.Note.get()));
        String totalLabel = getString(R.string.sum);
        if(isFieldVisible(InvoiceField.TOTAL))
            list.add(createBodyHeaderCell(totalLabel, HeaderWeight.BellItem.Total.get()));
        if(isFieldVisible(InvoiceField.PRICE))
            list.add(createBodyHeaderCell(getString(R.string.price), HeaderWeight.BellItem.Price.get()));
        if(isFieldVisible(InvoiceField.UNIT))
            list.add(createBodyHeaderCell(getString(R.string.unit), HeaderWeight.BellItem.Unit.get()));
        if(isFieldVisible(InvoiceField.QUANTITY))
            list.add(createBodyHeaderCell(getString(R.string.amount), HeaderWeight.BellItem.Qty.get()));
        if(isFieldVisible(InvoiceField.NAME))
            list.add(createBodyHeaderCell(getString(R.string.m_name), HeaderWeight.BellItem.Name.get()));
        if (useEnglishNames)
            list.add(createBodyHeaderCell(getString(R.string.material_eng), HeaderWeight.BellItem.NameEng.get()));
        if(isFieldVisible(InvoiceField.NUM))
            list.add(createBodyHeaderCell(getString(R.string.serial_no), HeaderWeight.BellItem.No.get()));
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, list.size());
        return new TableBuilder(tableStyle, list).build();
    }

    /**
     * Same settings as createBodyCell() plus the primary background and header text colour that
     * headings and serial cells share.
     */
    private CellBuilder createBodyHeaderCell(String text, Float width) {
        CellBuilder cellBuilder = new CellBuilder(text, width);
        cellBuilder.setBorder(Boarder.ALL);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        return cellBuilder;
    }



    /**
     * Header for tax-inclusive invoices. It has no unit column because buildItemRowWithTax()
     * appends the unit to the quantity. When showTaxColumns is on, a pre-tax total and a pre-tax
     * price column follow the tax-inclusive ones, and their labels change.
     */
    private PdfPTable buildHeaderRowWithTax() {
        List list = new ArrayList();
        if(isFieldVisible(InvoiceField.IMAGE))
            list.add(createBodyHeaderCell(getString(R.string.picture), HeaderWeight.BellItem.Image.get()));
        if (showNotes && isFieldVisible(InvoiceField.NOTE))
            list.add(createBodyHeaderCell(getString(R.string.note_hint), useEnglishNames ? HeaderWeight.BellItemTax.NoteWithEngName.get() : HeaderWeight.BellItemTax.Note.get()));
        // With tax columns shown, the first total heading is the tax label plus a space; otherwise
        // it is the plain sum label.
        String totalLabel = showTaxColumns ? getString(R.string.tax_below) + " " : getString(R.string.sum);
        if(isFieldVisible(InvoiceField.TOTAL))
            list.add(createBodyHeaderCell(totalLabel, HeaderWeight.BellItemTax.TotalWithTax.get()));
        if (showTaxColumns && isFieldVisible(InvoiceField.TOTAL))
            list.add(createBodyHeaderCell(getString(R.string.total), HeaderWeight.BellItemTax.Total.get()));
        if(isFieldVisible(InvoiceField.PRICE))
            list.add(createBodyHeaderCell(showTaxColumns ? getString(R.string.with_tax) : getString(R.string.price_with_tax), HeaderWeight.BellItemTax.PriceWithTax.get()));
        if (showTaxColumns && isFieldVisible(InvoiceField.PRICE))
            list.add(createBodyHeaderCell(getString(R.string.price_with_out_tax), HeaderWeight.BellItemTax.Price.get()));
        if(isFieldVisible(InvoiceField.QUANTITY))
            list.add(createBodyHeaderCell(getString(R.string.amount), HeaderWeight.BellItemTax.Qty.get()));
        if(isFieldVisible(InvoiceField.NAME))
            list.add(createBodyHeaderCell(getString(R.string.m_name), HeaderWeight.BellItemTax.Name.get()));
        // The English-name column here, like the image column, takes its weight from the non-tax
        // table, as buildItemRowWithTax() does, so header and row widths stay equal.
        if (useEnglishNames)
            list.add(createBodyHeaderCell(getString(R.string.material_eng), HeaderWeight.BellItem.NameEng.get()));
        if(isFieldVisible(InvoiceField.NUM))
            list.add(createBodyHeaderCell(getString(R.string.serial_no), HeaderWeight.BellItemTax.No.get()));
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, list.size());
        return new TableBuilder(tableStyle, list).build();
    }


    /**
     * Item row for tax-inclusive invoices; its cells follow buildHeaderRowWithTax() in order,
     * conditions and weights.
     */
    private PdfPTable buildItemRowWithTax(BellItem item, Integer number) {
        List list = new ArrayList();
        if(isFieldVisible(InvoiceField.IMAGE)){
            int slWid = PdfStyles.fontSize * 5;
            Bitmap logoBitmap = loadImage(PV.parseIntSafe(item.matId));
            if (logoBitmap != null) {
                CellBuilder imageCell = new CellBuilder(logoBitmap, HeaderWeight.BellItem.Image.get(),
                        1, 0, slWid, slWid);
                list.add(imageCell);
            } else {
                list.add(createBodyCell("", HeaderWeight.BellItem.Image.get()));
            }
        }

        if (showNotes && isFieldVisible(InvoiceField.NOTE))
            list.add(createBodyCell(item.note, useEnglishNames ? HeaderWeight.BellItemTax.NoteWithEngName.get() : HeaderWeight.BellItemTax.Note.get()));
        // curPrice is used as the tax-inclusive price, so this total sits under the tax-inclusive
        // total heading; quantity 2 at 5.00 gives 10.00.
        double lineTotal = PV.parseDoubleSafe(PV.normalizeNumberString(item.qty)) * PV.parseDoubleSafe(PV.normalizeNumberString(item.curPrice));
        if(isFieldVisible(InvoiceField.TOTAL))
            list.add(createBodyCell(PV.formatGroupedDecimal(lineTotal, 2), HeaderWeight.BellItemTax.TotalWithTax.get()));
        // The pre-tax total multiplies the same quantity by priceWithoutTax; 2 at 4.35 gives 8.70.
        if (showTaxColumns && isFieldVisible(InvoiceField.TOTAL))
            list.add(createBodyCell(PV.formatGroupedDecimal(PV.parseDoubleSafe(PV.normalizeNumberString(item.qty)) * item.priceWithoutTax, 2), HeaderWeight.BellItemTax.Total.get()));
        if(isFieldVisible(InvoiceField.PRICE))
            list.add(createBodyCell(PV.formatMoneyParsed(item.curPrice), HeaderWeight.BellItemTax.PriceWithTax.get()));
        if (showTaxColumns && isFieldVisible(InvoiceField.PRICE))
            list.add(createBodyCell(PV.formatAmount(item.priceWithoutTax), HeaderWeight.BellItemTax.Price.get()));
        // Quantity and unit share one cell, such as "2 kg", which is why this layout has no
        // separate unit column.
        if(isFieldVisible(InvoiceField.QUANTITY))
            list.add(createBodyCell(PV.formatMoneyParsed(item.qty) + " " + item.unitName, HeaderWeight.BellItemTax.Qty.get()));
        String itemName = item.matName;
        if (item.matNameEng != null && !useEnglishNames) {
            boolean showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, Boolean.TRUE);
            if (!item.matNameEng.isEmpty() && showSecondPrice)
                itemName = item.matNameEng + " - " + item.matName;
        }
        if(isFieldVisible(InvoiceField.NAME))
            list.add(createBodyCell(itemName, HeaderWeight.BellItemTax.Name.get()));
        // Here, as in buildItemRow(), a null English name adds an empty cell.
        if (useEnglishNames)
            list.add(createBodyCell(PV.nullToEmpty(item.matNameEng), HeaderWeight.BellItem.NameEng.get()));
        CellBuilder serialCell = new CellBuilder(String.valueOf(number + 1), HeaderWeight.BellItemTax.No.get());
        serialCell.setBorder(Boarder.ALL);
        serialCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        serialCell.setFontSize(PdfStyles.fontSize);
        serialCell.setTextColor(PdfStyles.headerColor);
        serialCell.setBackgroundColor(PdfStyles.primaryColor);
        if(isFieldVisible(InvoiceField.NUM))
            list.add(serialCell);
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, list.size());
        return new TableBuilder(tableStyle, list).build();
    }

    /**
     * Single full-width borderless centred cell, two points larger than the body font; it carries
     * both the customer line and the material description.
     */
    private PdfPTable buildNoteTable(String noteText) {
        List list = new ArrayList();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, 1);
        CellBuilder cell = new CellBuilder(noteText, 1f);
        cell.setBorder(Boarder.NONE);
        cell.setTextColor(PdfStyles.headerColor);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(PdfStyles.fontSize + 2);
        list.add(cell);
        return new TableBuilder(tableStyle, list).build();
    }

    /**
     * Two borderless cells: the note content gets weight 6 and the label 1.2, so the content takes
     * roughly five times the label's width.
     */
    private PdfPTable buildRemarksTable() {
        // Called only when the bell's note is non-empty; the content cell is added before its
        // label.
        List list = new ArrayList();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, list.size());
        CellBuilder contentCell = new CellBuilder(invoiceData.note, 6f);
        contentCell.setBorder(Boarder.NONE);
        contentCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        contentCell.setFontSize(PdfStyles.fontSize);
        list.add(contentCell);
        CellBuilder labelCell = new CellBuilder(getString(R.string.note_hint) + " ", 1.2f);
        labelCell.setBorder(Boarder.NONE);
        labelCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        labelCell.setFontSize(PdfStyles.fontSize);
        labelCell.setBackgroundColor(PdfStyles.primaryColor);
        labelCell.setTextColor(PdfStyles.headerColor);
        list.add(labelCell);
        return new TableBuilder(tableStyle, list).build();
    }

    /**
     * Builds a payment row showing the remaining balance and the amount paid.
     *
     * @return PdfPTable containing the payment information
     */
    private PdfPTable buildBalanceTable() {
        // The five cells fill one five-column row: a blank, the remaining balance, its label, the
        // paid amount and its label. The remaining balance is the total with tax minus the parsed
        // paid amount, so 115 with 40 paid gives 75.
        List list = new ArrayList();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, 5);
        double remaining = invoiceData.extend.totalWithTax - PV.parseDoubleSafe(invoice.paidAmount);
        list.add(createPlainCell("", 2f));
        list.add(createPlainCell(PV.formatAmount(remaining) + " " + getCurrencySymbol(), 2f));
        list.add(createPlainCell(getString(R.string.bill_balance), 2f));
        list.add(createPlainCell(PV.formatMoneyParsed(invoice.paidAmount) + " " + getCurrencySymbol(), 2f));
        list.add(createPlainCell(getString(R.string.paid), 2f));
        return new TableBuilder(tableStyle, list).build();
    }

    /**
     * Five-column grid read in rows of five: a left value and label, a blank spacer, then an
     * amount and its label. The rows pair quantity with gross, account name with paid, balance
     * after with discount, and address with previous balance; a fifth row of user labels is added
     * when account details are shown. Every row has five cells, so the grid never ends on a
     * partial row.
     */
    private PdfPTable buildTotalsTable() {
        List list = new ArrayList();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, 5);
        CurrencyRegistry.CurrencyFormatter formatter = CurrencyRegistry.Companion;
        // With the quantity total turned off, two empty cells keep the first row at five cells.
        if (showQtyTotal) {
            list.add(createHeaderCell(PV.formatGroupedDecimal(totalQuantity, PV.decimalPlaces)));
            list.add(createCenteredCell(getString(R.string.total_qty)));
        } else {
            list.add(createCenteredCell(""));
            list.add(createCenteredCell(""));
        }
        list.add(createCenteredCell(""));
        list.add(createHeaderCell(PV.formatMoneyParsed(invoice.subtotal) + " " + getCurrencySymbol()));
        list.add(createCenteredCell(getString(R.string.gross)));
        // When account details are hidden, these optional cells print empty text without the
        // coloured background but still hold their grid positions.
        list.add(createOptionalBorderedCell(formatter.format(localizedContext, PV.nullToEmpty(invoice.account.name) ), showAccountDetails));
        list.add(createOptionalCell(getString(R.string.bill_account), showAccountDetails));
        list.add(createCenteredCell(""));
        list.add(createHeaderCell(PV.formatMoneyParsed(invoice.paidAmount) + " " + getCurrencySymbol()));
        list.add(createCenteredCell(getString(R.string.paid)));
        list.add(createOptionalBorderedCell(formatter.format(localizedContext, PV.formatMoneyParsed(invoice.balanceAfter)) , showAccountDetails));
        list.add(createOptionalCell(getString(R.string.money_acc), showAccountDetails));
        list.add(createCenteredCell(""));
        // The minus sign is removed, so a discount stored as "-12.5" prints as 12.5; the label
        // beside it comes from discountLabel, which getString() uses as a label id.
        list.add(createHeaderCell(PV.formatMoneyParsed(invoice.discountAmount.replace("-", "")) + " " + getCurrencySymbol()));
        list.add(createCenteredCell((getString(invoice.discountLabel))));
        list.add(createOptionalBorderedCell(formatter.format(localizedContext, PV.nullToEmpty(invoice.account.address) ), showAccountDetails));
        list.add(createOptionalCell(getString(R.string.id_number), showAccountDetails));
        list.add(createCenteredCell(""));
        list.add(createBoldAmountCell(PV.formatMoneyParsed(invoice.balanceBefore) + " " + getCurrencySymbol()));
        list.add(createCenteredCell(getString(R.string.previous_balance)));
        if (showAccountDetails) {
            list.add(createOptionalBorderedCell(getString(R.string.bill_user), showAccountDetails));
            list.add(createOptionalBorderedCell(getString(R.string.take_user), showAccountDetails));
            list.add(createCenteredCell(""));
            list.add(createCenteredCell(""));
            list.add(createCenteredCell(""));
        }
        return new TableBuilder(tableStyle, list).build();
    }

    /**
     * Three-column footer. The first cell holds the QR code, or a blank with the same span, across
     * several rows. The remaining cells are value and label pairs filling the other two columns:
     * quantity, an optional discount or addition, pre-tax total, tax, total with tax, and a
     * closing blank pair.
     */
    private PdfPTable buildFooterTable() {
        List list = new ArrayList();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, 3);
        Bitmap qrBitmap = new QrCodeGenerator().generateQrCode(invoice.footerText);
        // The QR column spans 9 rows when the discount or addition pair is present, otherwise 6.
        int rowSpan = hasDiscountOrAddition ? 9 : 6;
        // The QR code is left out in offer mode or when generation returns null; the blank cell
        // with the same span keeps the pairs in the same columns.
        if (qrBitmap != null && !invoice.offerMode) {
            // The QR side is eleven times the font size: 110 at a font size of 10.
            Integer qrSize = PdfStyles.fontSize * 11;
            CellBuilder qrCell = new CellBuilder(qrBitmap, 4f,
                    rowSpan, 0, qrSize, qrSize);
            qrCell.setBorder(Boarder.NONE);
            list.add(qrCell);
        } else {
            CellBuilder emptyCell = new CellBuilder("", 4f,
                    rowSpan, 0);
            emptyCell.setBorder(Boarder.NONE);
            list.add(emptyCell);
        }
        if (showQtyTotal) {
            list.add(createAmountCell(PV.formatGroupedDecimal(totalQuantity, PV.decimalPlaces)));
            list.add(createSmallCell(getString(R.string.total_qty)));
        } else {
            list.add(createSmallCell(""));
            list.add(createSmallCell(""));
        }
        if (hasDiscountOrAddition) {
            list.add(createAmountCell(PV.formatGroupedDecimal(invoiceData.extend.disAddValue, 2)
                    + " " + getCurrencySymbol()));
            // Type "a" labels the value as a discount; any other type that reaches here, which
            // cannot be "n", is labelled an addition.
            if (invoiceData.addDiscountType.equals("a"))
                list.add(createSmallCell(getString(R.string.discount)));
            else
                list.add(createSmallCell(getString(R.string.addition)));
        }
        list.add(createAmountCell(PV.formatGroupedDecimal(invoiceData.extend.totalWithoutTax, 2)
                + " " + getCurrencySymbol()));
        list.add(createSmallCell(getString(R.string.price_no_tax)));
        list.add(createAmountCell(PV.formatGroupedDecimal(invoiceData.extend.saleTaxValue, 2)
                + " " + getCurrencySymbol()));
        // The tax label carries the rate, so a taxValue of 15 prints as the tax label followed by
        // "15%".
        list.add(createSmallCell(getString(R.string.tax) + " " + invoiceData.extend.taxValue + "%"));
        list.add(createAmountCell(PV.formatGroupedDecimal(invoiceData.extend.totalWithTax, 2)
                + " " + getCurrencySymbol()));
        list.add(createSmallCell(getString(R.string.total_with_tax)));
        // A blank pair closes the last row.
        list.add(createSmallCell(" "));
        list.add(createSmallCell(" "));
        return new TableBuilder(tableStyle, list).build();
    }

    /**
     * Prints the company's prop2 text as one borderless cell in chunk mode.
     */
    private PdfPTable buildAddressTable() {
        List list = new ArrayList();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, list.size());
        String address = PV.nullToEmpty(companyInfo.prop2);
        CellBuilder addressCell = new CellBuilder(address, 1f);
        addressCell.setBorder(Boarder.NONE);
        addressCell.setTextColor(PdfStyles.headerColor);
        addressCell.setChunkMode(true);
        // Text containing the field separator is left-aligned; anything else is centred.
        if (address.contains(PV.fieldSeparator))
            addressCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        else
            addressCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        addressCell.setFontSize(PdfStyles.fontSize);
        list.add(addressCell);
        return new TableBuilder(tableStyle, list).build();
    }

    /**
     * Bells whose type string is "19", "20", "21" or "22" get the sharkBill label; any other type,
     * a null type or a null bell keeps the clearence_bill label.
     */
    private String getTitle() {
        String title = getString(R.string.clearence_bill);
        if(invoiceData != null && invoiceData.type != null) {
            if (ArrayUtils.contains(new String[]{"19", "20", "21", "22"}, invoiceData.type)) {
                title = getString(R.string.sharkBill);
            }
        }
        return title;
    }

    /**
     * Joins the formatted document type and bill number with " - ", as in "T - 1024". When the tax
     * flag is set, the bell names a currency and the invoice is not an offer, the currency prefix
     * goes in front, giving "C - T - 1024".
     */
    private String buildCustomerLine() {
        CurrencyRegistry.CurrencyFormatter f = CurrencyRegistry.Companion;
        String quotePrefix = f.formatDocumentType(invoice.title, invoiceData, localizedContext);
        String line = quotePrefix + " - " + f.formatDocumentNumber(localizedContext, PV.nullToEmpty(invoice.billNumber));
        if (invoice.taxFlag && invoiceData.curName != null && !invoice.offerMode)
            line = PrintDataBuilder.formatPrefix(context, invoiceData.curName) + " - " + line;
        return line;
    }

    /**
     * Every printed label goes through here, keyed by the resource id within the bill label group
     * and the chosen print language.
     */
    private String getString(int id) {
        return LabelRepository.Companion.getLabelName(id, LabelItemGroup.BillGroup.INSTANCE, language, context);
    }


    /**
     * A null symbol gives an empty string, so amounts then end with a bare trailing space.
     */
    private String getCurrencySymbol() {
        return PV.nullToEmpty(invoice.currency.symbol);
    }

    /**
     * Same as createHeaderCell() but keeps the default text colour; buildTaxTable() uses it for
     * its labels.
     */
    private CellBuilder createLabelCell(String text) {
        CellBuilder cellBuilder = new CellBuilder(text, 2f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        return cellBuilder;
    }

    /**
     * Unfilled left-aligned cell of weight 3 with a white bottom border; buildFooterTable() uses
     * it for labels and padding.
     */
    private CellBuilder createSmallCell(String text) {
        CellBuilder cellBuilder = new CellBuilder(text, 3f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        return cellBuilder;
    }

    /**
     * Creates a left-aligned table cell with a white bottom border, using the provided column width weight.
     *
     * @param text        the cell text content
     * @param columnWidth relative width weight for the column used by the table layout
     * @return a CellBuilder with the given text and width, configured with a bottom border, left horizontal alignment, and font size from PdfStyles
     */
    private CellBuilder createPlainCell(String text, Float columnWidth) {
        CellBuilder cellBuilder = new CellBuilder(text, columnWidth);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        return cellBuilder;
    }

    /**
     * Filled cell of weight 1.5 that holds the values in buildFooterTable().
     */
    private CellBuilder createAmountCell(String text) {
        CellBuilder cellBuilder = new CellBuilder(text, 1.5f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        return cellBuilder;
    }

    /**
     * Creates a borderless table cell with the specified text.
     *
     * @param text the cell's content
     * @return a {@code CellBuilder} configured with no borders, left horizontal alignment, the global font size, and the global header text color
     */
    private CellBuilder createBlankCell(String text) {
        // Its weight of 3 matches createSmallCell(); buildTaxTable() uses it for values and
        // spacers.
        CellBuilder cellBuilder = new CellBuilder(text, 3f);
        cellBuilder.setBorder(Boarder.NONE);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        return cellBuilder;
    }

    /**
     * Five-column customer block read in rows of five: value, label, spacer, value, label. Row one
     * holds client name and bill number, and row two holds date and payment type. A third row with
     * the account balance and address is added only when both the tax flag and account details are
     * set.
     */
    private PdfPTable buildTaxTable() {
        List list = new ArrayList();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, 5);
        // The client name shows only when the showTaxInfo preference (default true) is on and the
        // bell has a tax type other than none; otherwise two blanks keep the row at five cells.
        if (PM.getBooleanWithDefault(PM.names.showTaxInfo, context, Boolean.TRUE) && invoiceData.extend.taxType != TaxType.none) {
            list.add(createBlankCell(PV.nullToEmpty(invoice.account.name)));
            list.add(createLabelCell(getString(R.string.client_name)));
        } else {
            list.add(createBlankCell(""));
            list.add(createBlankCell(""));
        }
        // Narrow spacer of weight 0.8 between the two pairs of the first row.
        CellBuilder emptyCell = new CellBuilder("", 0.8f);
        emptyCell.setBorder(Boarder.NONE);
        emptyCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        list.add(emptyCell);
        list.add(createBlankCell(PV.nullToEmpty(invoice.billNumber)));
        list.add(createLabelCell(getString(R.string.bill_number)));
        list.add(createBlankCell(PV.nullToEmpty(invoice.bell.date)));
        list.add(createLabelCell(getString(R.string.date_short)));
        list.add(createBlankCell(""));
        list.add(createBlankCell(PV.nullToEmpty(invoice.paymentType)));
        list.add(createLabelCell(getString(R.string.tax_state)));
        if (invoice.taxFlag && showAccountDetails) {
            list.add(createBlankCell(PV.nullToEmpty(invoice.balanceAfter)));
            list.add(createLabelCell(getString(R.string.money_acc)));
            list.add(createBlankCell(""));
            list.add(createBlankCell(PV.nullToEmpty(invoice.account.address)));
            list.add(createLabelCell(getString(R.string.id_number)));
        }
        return new TableBuilder(tableStyle, list).build();
    }

    /**
     * Blanks the text when not visible but still returns a cell, so buildTotalsTable() keeps its
     * grid positions fixed.
     */
    private CellBuilder createOptionalCell(String text, boolean visible) {
        CellBuilder cellBuilder = new CellBuilder(visible ? text : "", 1.5f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        return cellBuilder;
    }

    /**
     * Like createOptionalCell() but with weight 2, and the coloured background and header text
     * colour are added only when visible.
     */
    private CellBuilder createOptionalBorderedCell(String text, boolean visible) {
        CellBuilder cellBuilder = new CellBuilder(visible ? text : "", 2f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        if (visible) {
            cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
            cellBuilder.setTextColor(PdfStyles.headerColor);
        }
        return cellBuilder;
    }

    /**
     * Configured exactly like createAmountCell(); buildTotalsTable() uses it for the previous
     * balance.
     */
    private CellBuilder createBoldAmountCell(String text) {
        CellBuilder cellBuilder = new CellBuilder(text, 1.5f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        return cellBuilder;
    }

    /**
     * Unfilled left-aligned cell of weight 1.5 with a white bottom border; buildTotalsTable() uses
     * it for labels and spacers.
     */
    private CellBuilder createCenteredCell(String text) {
        CellBuilder cellBuilder = new CellBuilder(text, 1.5f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        return cellBuilder;
    }

    /**
     * Custom visibility logic
     * Rule: If no fields are selected AND the field is 'showInDefault',
     * return true. Otherwise, the saved field selection decides.
     */
    public boolean isFieldVisible(CustomPrintOption field) {
        if (selectedFields.isEmpty() && field.showInDefault()) {
            return true;
        }
        // Once any field is selected, or for a field not shown by default, the saved invoice
        // selection decides; with no selection, a default field shows while a non-default field
        // falls through to the manager.
        return fieldVisibility.isFieldSelected(CustomReport.INVOICE, field);
    }


    /**
     * The steps must run in this order: the flags and localizedContext are set before any table is
     * built, because every builder reads them.
     */
    public void generate() {
        try {
            this.showAccountDetails = PM.getBooleanWithDefault(PM.names.showAccountDetailBluetooth, context, Boolean.FALSE);
            // English names get their own column only when the separate-number preference is on
            // and the product number field is visible.
            this.useEnglishNames = PM.getBooleanWithDefault(PM.names.showMatNumSeparated, context, Boolean.FALSE) && isFieldVisible(InvoiceField.PRODUCT_NO);
            this.showNotes = PM.getBooleanWithDefault(PM.names.showMatNote, context, Boolean.TRUE);
            this.showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, Boolean.TRUE);
            // Any type other than "n" whose value parses to nonzero counts as an adjustment; type
            // "n" or a zero value clears the flag.
            this.hasDiscountOrAddition = !this.invoiceData.addDiscountType.equals("n") && PV.parseDoubleSafe(this.invoiceData.addDiscountValue) != 0.0d;
            // Depends on hasDiscountOrAddition being set on the line above; the extra tax columns are
            // dropped whenever a discount or addition is shown.
            this.showTaxColumns = PM.getBooleanWithDefault(PM.names.showTaxColumns, context, Boolean.TRUE) && !this.hasDiscountOrAddition;
            this.hasTaxInfo = this.invoiceData.extend.taxType != TaxType.none;
            this.showQtyTotal = PM.getBooleanWithDefault(PM.names.showQtyTotal, context, Boolean.TRUE);
            // A copy of the current configuration gets the print language's locale, so formatting
            // through localizedContext follows that language while context keeps its own
            // configuration.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(new Locale(language.getCode()));
            this.localizedContext = context.createConfigurationContext(config);
            String footer = PV.nullToEmpty(companyInfo.footer);
            // When the print-time preference is off, the date text is empty.
            String printDate = PM.getBooleanWithDefault(PM.names.Print_Time_Date_Doc, context, Boolean.TRUE)
                    ? getString(R.string.print_date) + " " + PV.todayDate() + " " + PV.currentTime()
                    : "";
            String title = getTitle();
            // The page header table is built from the bell's date, time, number and currency, the
            // chosen title and the tax flag.
            ReportParams params = new ReportParams(invoiceData.date, invoiceData.time, invoiceData.num1, invoiceData.curName, title, hasTaxInfo, language);
            ReportBuilder builder = new ReportBuilder(context, params);
            PdfPTable tableBody = builder.build();
            // The header table, company footer and print date are passed to the page events object
            // that PdfReport receives.
            ReportPageEvents headerFooter = new ReportPageEvents(tableBody, footer, printDate);
            PdfReport report = new PdfReport(context, headerFooter, PageSize.A4);
            // Content is written into the report's document before openWithLanguage() is called.
            writeContent(report.getDocument());
            report.openWithLanguage(language, LabelItemGroup.BillGroup.INSTANCE);
        } catch (DocumentException e) {
            // A DocumentException from the header or report setup is printed and not rethrown, so
            // callers get no failure signal.
            e.printStackTrace();
        }
    }
}
