/*
 * Lays out a bill and its item list as an A4 PDF made of stacked single-row iText tables. generate
 * reads display preferences into the instance flags and builds the page header and print-time
 * events. It then has fillDocument add, in page order, the title, date, id and note rows, a column
 * header, one row per item, a summary, optional notes, customer and closing text, and an app
 * footer. The bell's tax type picks between the tax and plain column layouts for both the header
 * and the item rows, and every row builder reads the same flags. Item quantities are summed into
 * itemsTotal while rows are added, and the summary tables read that sum afterwards.
 */
package invoice.pdf;

import android.content.Context;
import android.graphics.Bitmap;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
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
import com.dalvifen.fadi.easyaccounting.pdfreports.shared.HeaderWeight;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.utilities.QrCodeGenerator;

import java.util.ArrayList;
import java.util.List;

import company.CompanyNameSource;

import labels.LabelItemGroup;
import labels.LabelRepository;

import model.Bell;

import reportheader.ReportBuilder;
import reportheader.ReportParams;

/**
 * Holds one request's data and the flags that shape the layout; an instance is set up by the
 * constructor and driven through generate, its only public method.
 */
public class InvoicePdfBuilder {


    Bell bell;
    /**
     * Raw list taken from the request; fillDocument casts each element to BellItem, so any other
     * element type fails there with a ClassCastException.
     */
    List items;
    CompanyInfo companyInfo;
    Language language;
    Context context;
    /**
     * Kept for the values read during layout: reportParams, title, balance, currency, logoPath,
     * hideLogo and showSummary.
     */
    ShareRequest source;
    /**
     * Spacing and padding shared by every TableStyle built here, so changing them changes every
     * table at once.
     */
    Float cellSpacing = 0f;
    Float cellPadding = 4f;
    /**
     * Layout flags written by generate from preferences and the bell; until generate runs they all
     * hold false.
     */
    boolean showAccountDetail, showEnglishNames, showItemNotes,showUserName, showDualPrice = false,showTax,hasTax;
    // running sum of the item quantities
    private double itemsTotal = 0;

    /**
     * Copies the item list and bell out of the request; preferences are not read here but in
     * generate.
     */
    public InvoicePdfBuilder(Context context, ShareRequest request, CompanyInfo companyInfo, Language language) {
        this.context = context;
        this.source = request;
        this.items = request.getItems();
        this.bell = request.bell;
        this.companyInfo = companyInfo;
        this.language = language;
    }

    /**
     * Each document.add appends after the previous element, so the order of these steps is the
     * order on the page. A DocumentException from any step is printed and skips the remaining
     * parts, leaving the document with whatever was added before it.
     */
    private void fillDocument(Document document) {
        try {

            PdfPTable titleTable = titleTable();
            // Spacing scales with the font size; with fontSize 12 the title gets 3 points before
            // it and 5 after.
            titleTable.setSpacingBefore(PdfStyles.fontSize - 9);
            titleTable.setSpacingAfter(PdfStyles.fontSize - 7);
            document.add(titleTable);

              PdfPTable dateTable = fullWidthRow(source.reportParams.getDate(),0,PdfStyles.fontSize, PdfStyles.headerColor, BaseColor.WHITE);
            dateTable.setSpacingAfter(2f);
            dateTable.setSpacingBefore(2f);
            document.add(dateTable);

            // Only the id label is shown; this row carries no value of its own.
            PdfPTable idTable = fullWidthRow(getString(R.string.id),1,PdfStyles.fontSize, PdfStyles.headerColor, BaseColor.WHITE);
            idTable.setSpacingAfter(2f);
            idTable.setSpacingBefore(2f);
            document.add(idTable);

            PdfPTable subtileTable = fullWidthRow(source.reportParams.getNote(),1,PdfStyles.fontSize, PdfStyles.headerColor, BaseColor.WHITE);
            subtileTable.setSpacingAfter(2f);
            subtileTable.setSpacingBefore(2f);
            document.add(subtileTable);

            // Only price_included selects the tax layout; every other tax type, none included,
            // uses the plain layout. The loop below repeats the same test, so the header and every
            // row use the same layout.
            PdfPTable headerRowTable;
            if( bell.extend.taxType == TaxType.price_included)
            {
                headerRowTable = headerRowTax();
            }else{
                headerRowTable = headerRowPlain();
            }
            headerRowTable.setSpacingBefore(PdfStyles.fontSize - 7);
            document.add(headerRowTable);

            // Reset so the sum covers only this pass even if the builder fills a document more
            // than once. The summary below reads it, so it must be complete first. For quantities
            // "2" and "3.5" the total becomes 5.5.
            itemsTotal=0;
            for (int i = 0; i < items.size(); i++) {
                PdfPTable rowTable;
                if( bell.extend.taxType == TaxType.price_included)
                {
                    rowTable = taxItemRow((BellItem) items.get(i), i);
                }else{
                    rowTable = taxFreeItemRow((BellItem) items.get(i), i);
                }
                document.add(rowTable);
                itemsTotal+=PV.parseDoubleSafe(PV.normalizeNumberString(((BellItem) items.get(i)).qty));
            }

            // The summary style follows the request's showSummary and the checked state of its
            // params, not the tax type, so a price_included bill with the summary unchecked still
            // gets the plain summary.
            PdfPTable summaryTable;
            if (source.showSummary&&source.reportParams.isChecked()) {
                summaryTable = summaryTableTax();
                summaryTable.setSpacingBefore(PdfStyles.fontSize - 4);
                summaryTable.setSpacingAfter(PdfStyles.fontSize - 4);
                document.add(summaryTable);
            } else {
                summaryTable = summaryTablePlain();
                summaryTable.setSpacingBefore(PdfStyles.fontSize - 4);
                summaryTable.setSpacingAfter(PdfStyles.fontSize - 4);
                document.add(summaryTable);
            }


            document.add(PdfImageUtils.createSeparator());


            if (bell.note != null && !bell.note.isEmpty()) {
                PdfPTable notesTable = notesTable();
                document.add(notesTable);
            }


            // The customer row pairs the mr_customer label plus a space with the salutation text,
            // and is skipped when the salutation is empty.
            if(!source.reportParams.getSalutation().isEmpty()){
                PdfPTable customerTable = customerRow(getString(R.string.mr_customer)+" " ,source.reportParams.getSalutation(),0,PdfStyles.fontSize, PdfStyles.headerColor, BaseColor.WHITE);
                customerTable.setSpacingAfter(2f);
                document.add(customerTable);
            }

            if(!source.reportParams.getIntro().isEmpty()){
                PdfPTable headerTable = fullWidthRow(source.reportParams.getIntro(),0,PdfStyles.fontSize, PdfStyles.headerColor, BaseColor.WHITE);
                headerTable.setSpacingAfter(2f);
                headerTable.setSpacingBefore(2f);
                document.add(headerTable);
            }
            if(!source.reportParams.getFooter().isEmpty()){
                // Unlike the intro row, the footer note uses black text and alignment 1.
                PdfPTable footerNoteTable = fullWidthRow(source.reportParams.getFooter(),1,PdfStyles.fontSize, BaseColor.BLACK, BaseColor.WHITE);
                footerNoteTable.setSpacingAfter(2f);
                footerNoteTable.setSpacingBefore(2f);
                document.add(footerNoteTable);
            }


            // The app footer needs both a non-null PV.currentUser and the showUserName preference.
            if (PV.currentUser != null) {
                if (showUserName) {
                    PdfPTable appFooterTable = appFooterTable();
                    document.add(appFooterTable);
                }
            }


        } catch (DocumentException e) {
            e.printStackTrace();

        }
    }


    /**
     * Bordered cell at the standard font size with alignment 1; callers pass the same HeaderWeight
     * entry as the matching header cell so the columns line up.
     */
    private  CellBuilder itemCell(String text, Float widthW) {
        CellBuilder cellBuilder = new CellBuilder(text, widthW);
        cellBuilder.setBorder(Boarder.ALL);
        cellBuilder.setHorizontalAlignment(1);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        return cellBuilder;
    }

    /**
     * Same as itemCell plus the primary background and header text color; item rows give their
     * number cell this same styling.
     */
    private CellBuilder headerCell(String text, Float widthW) {
        CellBuilder cellBuilder = new CellBuilder(text, widthW);
        cellBuilder.setBorder(Boarder.ALL);
        cellBuilder.setHorizontalAlignment(1);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        return cellBuilder;
    }


    /**
     * The column order here must match taxFreeItemRow cell for cell, with the same optional
     * columns and weights. The header and each item are separate tables and only line up when
     * their cells agree. The column count is the list size: 8 with notes and English names both
     * on, 6 with both off.
     */
    private PdfPTable headerRowPlain() {
        List<CellBuilder> cells = new ArrayList<>();

        if (showItemNotes)
            cells.add(headerCell(getString(R.string.item_note), (showEnglishNames ? HeaderWeight.BellItem.NoteWithEngName : HeaderWeight.BellItem.Note).get()));

        cells.add(headerCell(getString(R.string.the_total), HeaderWeight.BellItem.Total.get()));
        cells.add(headerCell(getString(R.string.new_price_lbl), HeaderWeight.BellItem.Price.get()));
        cells.add(headerCell(getString(R.string.unit_lbl), HeaderWeight.BellItem.Unit.get()));
        cells.add(headerCell(getString(R.string.quantity_lbl), HeaderWeight.BellItem.Qty.get()));
        cells.add(headerCell(getString(R.string.item_name), HeaderWeight.BellItem.Name.get()));
        if (showEnglishNames)
            cells.add(headerCell(getString(R.string.name_eng_sep), HeaderWeight.BellItem.NameEng.get()));

        cells.add(headerCell(getString(R.string.no), HeaderWeight.BellItem.No.get()));

        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }

    /**
     * Tax layout with no unit column; the amount without tax and the price without tax get their
     * own columns only when showTax is set. The order must match taxItemRow. With showTax off, the
     * total and price headings switch to the_total and TotalPrice_tax, and with notes and English
     * names also off the row has 5 columns.
     */
    private PdfPTable headerRowTax() {
        List<CellBuilder> cells = new ArrayList<>();

        if (showItemNotes)
            cells.add(headerCell(getString(R.string.item_note), (showEnglishNames ? HeaderWeight.BellItemTax.NoteWithEngName : HeaderWeight.BellItemTax.Note).get()));

        cells.add(headerCell((showTax ?getString(R.string.item_value_t)+" " : getString(R.string.the_total)), HeaderWeight.BellItemTax.TotalWithTax.get()));
        if(showTax)
            cells.add(headerCell(getString(R.string.Amount_Vat), HeaderWeight.BellItemTax.Total.get()));
        cells.add(headerCell((showTax ?getString(R.string.class_Price_vat):  getString(R.string.TotalPrice_tax)), HeaderWeight.BellItemTax.PriceWithTax.get()));
        if(showTax)
            cells.add(headerCell(getString(R.string.class_Price), HeaderWeight.BellItemTax.Price.get()));
        cells.add(headerCell(getString(R.string.quantity_lbl), HeaderWeight.BellItemTax.Qty.get()));
        cells.add(headerCell(getString(R.string.item_name), HeaderWeight.BellItemTax.Name.get()));
        if (showEnglishNames)
            cells.add(headerCell(getString(R.string.name_eng_sep), HeaderWeight.BellItem.NameEng.get()));

        cells.add(headerCell(getString(R.string.no), HeaderWeight.BellItemTax.No.get()));

        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }

    /**
     * One item row for the tax layout. The line total multiplies the parsed quantity by the parsed
     * curPrice; for qty "3" and curPrice "12.5" it shows 37.5 formatted to 2 places. With showTax
     * on, the pre-tax amount multiplies the same quantity by priceWithoutTax, which is already a
     * number on the item.
     */
    private PdfPTable taxItemRow(BellItem taxItem, Integer index) {
        List<CellBuilder> cells = new ArrayList<>();

        if (showItemNotes) {
            cells.add(itemCell(taxItem.note, (showEnglishNames ? HeaderWeight.BellItemTax.NoteWithEngName : HeaderWeight.BellItemTax.Note).get()));
        }
         cells.add(itemCell(PV.formatGroupedDecimal( (PV.parseDoubleSafe(PV.normalizeNumberString(taxItem.qty) )*PV.parseDoubleSafe(PV.normalizeNumberString(taxItem.curPrice ))),2), HeaderWeight.BellItemTax.TotalWithTax.get()));
        if(showTax)
            cells.add(itemCell(PV.formatGroupedDecimal((PV.parseDoubleSafe(PV.normalizeNumberString(taxItem.qty) )*taxItem.priceWithoutTax),2), HeaderWeight.BellItemTax.Total.get()));
        cells.add(itemCell( PV.formatMoneyParsed(taxItem.curPrice), HeaderWeight.BellItemTax.PriceWithTax.get()));
        if(showTax)
            cells.add(itemCell( PV.formatAmount( taxItem.priceWithoutTax), HeaderWeight.BellItemTax.Price.get()));
        // The tax layout has no unit column, so the unit name follows the quantity in the same
        // cell, as in "3 kg".
        cells.add(itemCell(PV.formatMoneyParsed(taxItem.qty)+" "+taxItem.unitName, HeaderWeight.BellItemTax.Qty.get()));
        // The combined name is used only when the English name is non-null and non-empty, the
        // separate English column is off, and the showSecondPrice preference (default true) is on.
        // For matNameEng "Tea" the cell reads "Tea - " followed by matName.
        String itemName = taxItem.matName;
        if (taxItem.matNameEng != null && !showEnglishNames) {
            boolean show2prices = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, true);
            if (!taxItem.matNameEng.isEmpty() && show2prices)
                itemName = taxItem.matNameEng + " - " + taxItem.matName;
        }
        cells.add(itemCell( itemName,HeaderWeight.BellItemTax.Name.get() ));

        if (showEnglishNames)
            cells.add(itemCell(PV.nullToEmpty(taxItem.matNameEng), HeaderWeight.BellItem.NameEng.get()));
        // The row number is the zero-based index plus one, so index 0 shows "1"; it is styled like
        // a header cell.
        CellBuilder cellBuilder = new CellBuilder((index + 1) + "", HeaderWeight.BellItemTax.No.get());
        cellBuilder.setBorder(Boarder.ALL);
        cellBuilder.setHorizontalAlignment(1);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cells.add(cellBuilder);


        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }

    /**
     * Plain-layout counterpart of taxItemRow, with a separate unit cell and no tax columns; cells
     * follow the order of headerRowPlain.
     */
    private PdfPTable taxFreeItemRow(BellItem item, Integer index) {
        List<CellBuilder> cells = new ArrayList<>();

        if (showItemNotes) {
            cells.add(itemCell(item.note, (showEnglishNames ? HeaderWeight.BellItem.NoteWithEngName : HeaderWeight.BellItem.Note).get()));
        }
        cells.add(itemCell(PV.formatGroupedDecimal(( PV.parseDoubleSafe(PV.normalizeNumberString(item.qty) )* PV.parseDoubleSafe(PV.normalizeNumberString(item.curPrice ))),2), HeaderWeight.BellItem.Total.get()));
        cells.add(itemCell( PV.formatMoneyParsed(item.curPrice), HeaderWeight.BellItem.Price.get()));
        cells.add(itemCell(item.unitName, HeaderWeight.BellItem.Unit.get()));
        cells.add(itemCell(PV.formatMoneyParsed(item.qty), HeaderWeight.BellItem.Qty.get()));
        String itemName = item.matName;
        if (item.matNameEng != null && !showEnglishNames) {
            boolean show2prices = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, true);
            if (!item.matNameEng.isEmpty() && show2prices)
                itemName = item.matNameEng + " - " + item.matName;
        }
        cells.add(itemCell( itemName,HeaderWeight.BellItem.Name.get() ));
        if (showEnglishNames)
            cells.add(itemCell( PV.nullToEmpty(item.matNameEng), HeaderWeight.BellItem.NameEng.get()));
        CellBuilder cellBuilder = new CellBuilder((index + 1) + "", HeaderWeight.BellItem.No.get());
        cellBuilder.setBorder(Boarder.ALL);
        cellBuilder.setHorizontalAlignment(1);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cells.add(cellBuilder);


        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }



    /**
     * A single borderless cell holds the request title, 5 points larger than the body font and in
     * the accent color; the title goes through PV.nullToEmpty first.
     */
    private PdfPTable titleTable() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, cells.size());

        CellBuilder cellBuilder = new CellBuilder(PV.nullToEmpty(source.title), 1f);
        cellBuilder.setBorder(Boarder.NONE);
        cellBuilder.setTextColor(PdfStyles.accentColor);
        cellBuilder.setHorizontalAlignment(1);
        cellBuilder.setFontSize(PdfStyles.fontSize + 5);


        cells.add(cellBuilder);


        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }

    /**
     * The note text at weight 6 comes first, then a fixed label cell at weight 1.2 with the header
     * colors, the same arrangement customerRow uses.
     */
    private PdfPTable notesTable() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, cells.size());

        CellBuilder cellBuilder = new CellBuilder(bell.note, 6f);
        cellBuilder.setBorder(Boarder.NONE);
        cellBuilder.setHorizontalAlignment(0);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cells.add(cellBuilder);

        cellBuilder = new CellBuilder("ملاحظات : ", (1.2f));
        cellBuilder.setBorder(Boarder.NONE);
        cellBuilder.setHorizontalAlignment(0);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);

        cells.add(cellBuilder);

        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }

    /**
     * A five-column single row: quantity total, its label, an empty spacer, the request balance
     * with the currency name, and the final_total label. The quantity uses PV.decimalPlaces, while
     * the balance text goes through formatMoneyParsed.
     */
    private PdfPTable summaryTablePlain() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, 5);

        cells.add(totalAmountCell(PV.formatGroupedDecimal(itemsTotal,PV.decimalPlaces)));
        cells.add(spacerCell(getString(R.string.total_quantity)));
        cells.add(spacerCell(""));
        cells.add(summaryTextCell(PV.formatMoneyParsed(source.balance) + " " + currencyName()));

        cells.add(spacerCell(getString(R.string.final_total)));

        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }

    /**
     * Three-column summary of totals already stored on bell.extend; they are only formatted here,
     * to 2 places, except the quantity total, which uses PV.decimalPlaces.
     */
    private PdfPTable summaryTableTax() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, 3);


//Image
        QrCodeGenerator qrCodeGenerator = new QrCodeGenerator();
        // QrCodeGenerator makes a bitmap from source.logoPath. If that gives null or the request
        // hides the logo, an empty cell with the same weight 4 and span goes in its place, so the
        // cells after it keep their positions. The span is 9 with showDualPrice and 6 without.
        Bitmap bitmap = qrCodeGenerator.generateQrCode(source.logoPath);
        int colspan=  showDualPrice?9:6;
        if (bitmap != null&&!source.hideLogo) {
            // The image size scales with the font: fontSize 10 gives 110 for both dimensions.
            Integer x = PdfStyles.fontSize * 11;
            CellBuilder cellBuilder = new CellBuilder(bitmap, 4f, colspan, 0, x, x);
            cellBuilder.setBorder(Boarder.NONE);
            cells.add(cellBuilder);
        }else{
            CellBuilder cellBuilder = new CellBuilder("", 4f, colspan, 0);
            cellBuilder.setBorder(Boarder.NONE);
            cells.add(cellBuilder);
        }





        cells.add(summaryValueCell(PV.formatGroupedDecimal(itemsTotal,PV.decimalPlaces)));
        cells.add(summaryLabelCell(getString(R.string.total_quantity)));

        // This extra row appears only when showDualPrice is set; addDiscountType "a" labels
        // disAddValue as taxAmount, and any other type labels it Vat_Final.
        if (showDualPrice) {
            cells.add(summaryValueCell(PV.formatGroupedDecimal(bell.extend.disAddValue,2) + " " + currencyName()));
        if (bell.addDiscountType.equals("a"))
            cells.add(summaryLabelCell(getString(R.string.taxAmount)));
            else
                cells.add(summaryLabelCell(getString(R.string.Vat_Final)));
        }


        cells.add(summaryValueCell(PV.formatGroupedDecimal(bell.extend.totalWithoutTax,2) + " " + currencyName()));
        cells.add(summaryLabelCell(getString(R.string.final_amount)));

        cells.add(summaryValueCell(PV.formatGroupedDecimal(bell.extend.saleTaxValue,2) + " " + currencyName()));
        // Shows the stored percent next to the amount. For example, taxValue 10 gives the
        // discount label followed by "10%".
        cells.add(summaryLabelCell(getString(R.string.discount) + " " + bell.extend.taxValue + "%"));


        cells.add(summaryValueCell(PV.formatGroupedDecimal(bell.extend.totalWithTax,2) + " " + currencyName()));

        cells.add(summaryLabelCell(getString(R.string.The_price)));


        // Two blank label cells close the table after the price row.
        cells.add(summaryLabelCell(" "));
        cells.add(summaryLabelCell(" "));

        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }

    /**
     * Every amount in the summaries gets this name appended after a space.
     */
    private String currencyName() {
        return PV.nullToEmpty(source.currency.name);
    }


    /**
     * Label, value, text and spacer cells all have a white bottom border of width 2; labels weigh
     * 3 here against 1.5 for values.
     */
    private CellBuilder summaryLabelCell(String text) {
        CellBuilder cellBuilder = new CellBuilder(text, 3f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(0);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        return cellBuilder;
    }

    /**
     * Value cells use the header colors on the primary background, so each amount stands apart
     * from its label.
     */
    private CellBuilder summaryValueCell(String text) {
        CellBuilder cellBuilder = new CellBuilder(text, 1.5f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(0);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        return cellBuilder;
    }

    /**
     * Styled exactly like summaryValueCell; only summaryTablePlain uses it, for the balance.
     */
    private CellBuilder summaryTextCell(String text) {
        CellBuilder cellBuilder = new CellBuilder(text, 1.5f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(0);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        return cellBuilder;
    }

    /**
     * Like summaryValueCell without the background or text color; the plain summary uses it for
     * its labels and its empty gap.
     */
    private CellBuilder spacerCell(String text) {
        CellBuilder cellBuilder = new CellBuilder(text, 1.5f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(0);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        return cellBuilder;
    }

    /**
     * Weighs 2 instead of 1.5; it holds the quantity total in the plain summary.
     */
    private CellBuilder totalAmountCell(String text) {
        CellBuilder cellBuilder = new CellBuilder(text, 2f);
        cellBuilder.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cellBuilder.setHorizontalAlignment(0);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        return cellBuilder;
    }


    /**
     * One borderless cell with alignment, size and colors chosen by the caller, and chunk mode
     * turned on for its text. fillDocument uses it for the date, id, note, intro and footer rows.
     */
    private PdfPTable fullWidthRow(String text,Integer align,Integer fontSize,BaseColor textColor,BaseColor bgColor) {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, cells.size());
        CellBuilder cellBuilder = new CellBuilder(text, 1f);
        cellBuilder.setBorder(Boarder.NONE);
        cellBuilder.setHorizontalAlignment(align);
        cellBuilder.setFontSize(fontSize);
        cellBuilder.setBackgroundColor(bgColor);
        cellBuilder.setTextColor(textColor);
        cellBuilder.setChunkMode(true);
        cells.add(cellBuilder);

        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }

    /**
     * The value cell at weight 6 comes first, then the label cell at weight 1.2 with the header
     * colors. The value cell always uses alignment 0 and the standard font size; align and
     * fontSize apply only to the label cell.
     */
    private PdfPTable customerRow(String label,String value,Integer align,Integer fontSize,BaseColor textColor,BaseColor bgColor) {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, cells.size());

        CellBuilder cellBuilder = new CellBuilder(value, 6f);
        cellBuilder.setBorder(Boarder.NONE);
        cellBuilder.setHorizontalAlignment(0);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cellBuilder.setChunkMode(true);
        cells.add(cellBuilder);


        cellBuilder = new CellBuilder(label, (1.2f));
        cellBuilder.setBorder(Boarder.NONE);
        cellBuilder.setHorizontalAlignment(align);
        cellBuilder.setFontSize(fontSize);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        cellBuilder.setChunkMode(true);
        cells.add(cellBuilder);


        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }

    /**
     * Labels are looked up by resource id in the OfferReportGroup group for the builder's
     * language, so every label in the PDF follows that language.
     */
    private String getString(int id) {
        return LabelRepository.Companion.getLabelName(id, LabelItemGroup.OfferReportGroup.INSTANCE, language, context);
    }

    /**
     * Puts the primary company name, or the fallback name when the primary is empty, in brackets
     * after the done_with_app label, as in "label [ Name ]".
     */
    private PdfPTable appFooterTable() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(cellSpacing, cellPadding, cells.size());
        String Name = CompanyNameSource.getPrimaryName().isEmpty() ? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();
        String combinedRowName = getString(R.string.done_with_app)+ " [ " + Name + " ]" ;
        CellBuilder cellBuilder = new CellBuilder(combinedRowName, 1f);
        cellBuilder.setBorder(Boarder.NONE);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        cellBuilder.setHorizontalAlignment(0);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        cells.add(cellBuilder);

        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells);
        return tableBuilder.build();
    }
    /**
     * Sets every layout flag before fillDocument reads them, and adds the content to the report's
     * document before openWithLanguage is called. A DocumentException raised here is printed and
     * not passed on to the caller.
     */
    public void generate() {
        try {

            showAccountDetail = PM.getBooleanWithDefault(PM.names.showAccountDetailBluetooth, context, false);
            showEnglishNames = PM.getBooleanWithDefault(PM.names.showMatNumSeparated, context, false);
            showItemNotes = PM.getBooleanWithDefault(PM.names.showMatNote, context, true);
            showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, true);
            // Dual pricing is on when the discount type is not "n" and the parsed addDiscountValue
            // is non-zero. Type "a" with value "5" turns it on; type "n" keeps it off whatever the
            // value.
            showDualPrice= !bell.addDiscountType.equals("n")&&PV.parseDoubleSafe(bell.addDiscountValue)!= 0 ;
            // Fixed to false, so the tax layout leaves out the separate VAT amount and pre-tax
            // price columns and uses the other headings.
            showTax=false;


            // hasTax feeds only the page header's ReportParams; any tax type other than none
            // counts as taxed.
            hasTax = bell.extend.taxType != TaxType.none;

            String printTime="";
            // The print-time text is built only when the Print_Time_Date_Doc preference (default
            // true) is on; otherwise the page events receive an empty string.
            if (PM.getBooleanWithDefault(PM.names.Print_Time_Date_Doc, context, true)) {
                printTime = getString(R.string.print_time)+" " + PV.todayDate() + " " + PV.currentTime();
            }

            ReportBuilder reportBuilder = new ReportBuilder(context, new ReportParams(bell.date,bell.time,bell.num1,bell.curName, getString(R.string.application),hasTax,language));


            // The header built from the bell's date, time, number and currency name goes to the
            // page events along with an empty second argument and the print time.
            ReportPageEvents event = new ReportPageEvents(reportBuilder.buildHeader(), "", printTime);

            PdfReport pdfReport = new PdfReport(context, event, PageSize.A4);
            fillDocument(pdfReport.getDocument());
            pdfReport.openWithLanguage(language, LabelItemGroup.OfferReportGroup.INSTANCE);
        } catch (DocumentException e) {
            e.printStackTrace();

        }
    }
}
