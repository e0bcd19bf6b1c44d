/*
 * Lays out a debt report for CompanyPdfReport. It first builds every row as an ElementWithWidth
 * table, then sizes the page from those rows, then writes them into the document in the same
 * order. The rows run from a logo (or a blank row) through the company title lines, a column
 * header, one row per LedgerRow and a summary, to the print time and an optional printed-by line.
 * Font sizes and the font path are set in the constructor. Table width and the user-name flag are
 * read at the start of generate, so every row must be built after both.
 */
package pdf.report;

import android.content.Context;
import android.graphics.Bitmap;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.pdfhelper.Boarder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.CellBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.CompanyPdfReport;
import com.dalvifen.fadi.easyaccounting.pdfhelper.ElementWithWidth;
import com.dalvifen.fadi.easyaccounting.pdfhelper.FontName;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableStyle;
import com.dalvifen.fadi.easyaccounting.pdfreports.shared.HeaderWeight;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;

import java.util.ArrayList;
import java.util.List;

import company.CompanyNameSource;
import app.labels.LocalizedStrings;
import logo.LogoLoader;
import model.LedgerRow;

public class PdfReportBuilder {
    Context context;
    DebtReportData reportData;
    CompanyInfo companyInfo;
    /**
     * Taken from reportData in the constructor; buildElements turns each entry, in order, into one
     * table row.
     */
    List<LedgerRow> debtRows;

    private final double baseSpacing = 0.0;
    private final float lineSpacing = 10;
    private final float cellPaddingSmall = 6;
    private final float cellPaddingLarge = 12;

    /**
     * Set by generate before any row is built; the default page width of 375 gives 370.
     */
    private int tableWidth;
    private boolean showUserName;

    private String fontPath;
    /**
     * initFontSizes overwrites all three in the constructor, so these starting values are never
     * used for layout.
     */
    private int bodyFontSize = 20;
    private int headerFontSize = 25;
    private int titleFontSize = 30;

    /**
     * Border spacing given to every TableStyle, boxed from baseSpacing, so it is 0.
     */
    Float borderSpacing = (float) baseSpacing;

    public PdfReportBuilder(Context context, DebtReportData reportData, CompanyInfo companyInfo) {
        this.context = context;
        this.reportData = reportData;
        this.companyInfo = companyInfo;
        this.debtRows = reportData.getDebtRows();
        // Must run before any row is built, because the create methods read the font sizes and the
        // fontPath it sets.
        initFontSizes();
    }

    public void generate() {

        try {
            // A page-width setting that is not numeric throws NumberFormatException, which this
            // try does not catch because it only catches DocumentException.
            this.tableWidth = Integer.parseInt(PM.getStringWithDefault(PM.names.width_page, context, "375")) - 5;
            this.showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, true);
            // The rows are built before the writer exists because the page height given to
            // CompanyPdfReport is computed from them.
            List<ElementWithWidth> elements = buildElements();
            CompanyPdfReport pdfWriter = new CompanyPdfReport(context, computeHeight(elements));
            addElements(pdfWriter.getDocument(), elements);
            pdfWriter.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        }



    }

    /**
     * The order of this list is the order in which addElements writes the rows and computeHeight
     * adds up their heights.
     */
    private List<ElementWithWidth> buildElements() {
        List<ElementWithWidth> elements = new ArrayList<>();
        Bitmap logo = new LogoLoader(context).load();

        boolean showLogoImage = PM.getBooleanWithDefault(PM.names.ShowLogoImage, context, true);
        // If the logo is missing or the ShowLogoImage setting is off, a blank row takes its place,
        // so a gap still comes before the titles.
        if (logo != null && showLogoImage) {
            elements.add(createLogoRow(logo));
        } else {
            elements.add(createEmptyRow());
        }

        // The company name always prints, as an empty title when null; the next three lines print
        // only when non-empty after null-to-empty conversion.
        String companyName = PV.nullToEmpty(companyInfo.companyName);
        elements.add(createTitleRow(companyName, titleFontSize));
        if (!PV.nullToEmpty(companyInfo.subInfo).isEmpty()) {
            elements.add(createTitleRow(companyInfo.subInfo, bodyFontSize));
        }

        // This logo field is printed as a line of text, not as an image.
        if (!PV.nullToEmpty(companyInfo.logo).isEmpty()) {
            elements.add(createTitleRow(companyInfo.logo, bodyFontSize));
        }
        if (!PV.nullToEmpty(companyInfo.subName).isEmpty()) {
            elements.add(createTitleRow(companyInfo.subName, bodyFontSize));
        }

        elements.add(createEmptyRow());
        elements.add(createTitleRow("قائمة الديون", titleFontSize));

        elements.add(createDebtHeaderRow());
        elements.add(createSpacerRow(5));

        // An empty list leaves the header followed directly by the spacer rows.
        for (int i = 0; i < debtRows.size(); i++) {
            elements.add(createDebtRow(debtRows.get(i)));
        }

        elements.add(createSpacerRow(10));
        elements.add(createSpacerRow(5));


        elements.add(createSummaryRow());



        elements.add(createTitleRow("طبع في: [" + PV.currentTime() + "] " + PV.todayDate(), bodyFontSize));
        // Needs both the showUserName setting and a non-null PV.currentUser; the fallback name is
        // used when the primary name is empty.
        if (showUserName && PV.currentUser != null) {
            String name = CompanyNameSource.getPrimaryName().isEmpty() ? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();
            elements.add(createTitleRow(getString(R.string.printedBy) + " [ " + name + " ]", bodyFontSize));
        }

        return elements;
    }

    /**
     * Writes each element's table and then its separator, skipping either one when null; a
     * DocumentException is printed and ends the loop, so later rows are not written.
     */
    private void addElements(Document document, List<ElementWithWidth> elements) throws DocumentException {
        try {
            for (ElementWithWidth element : elements) {
                if (element.getTable() != null) document.add(element.getTable());
                if (element.getSeparator() != null) document.add(element.getSeparator());
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }





    /**
     * Standard body cell with a 2.0 border on all sides, body font size and no bold; every table
     * row and the summary use it.
     */
    private CellBuilder createTextCell(String text, Float width, Integer alignment) {
        CellBuilder cell = new CellBuilder(text, width);
        cell.setBorderWidth(Boarder.ALL, 2.0f);
        cell.setAlignment(alignment);
        cell.setFontSize(bodyFontSize);
        cell.setBold(false);
        cell.setLineHeight(0.0f);
        return cell;
    }

    /**
     * Builds a one-cell, bold table; paddingV goes to TableStyle and fixedHeight becomes the
     * cell's line height.
     */
    private PdfPTable createFullWidthTable(String text, Integer fontSize, Boarder border, Integer alignment, Float paddingV, Float fixedHeight) {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(borderSpacing, paddingV, cells.size());

        CellBuilder cell = new CellBuilder(text, 20f);
        cell.setBorderWidth(border, 2.0f);
        cell.setAlignment(alignment);
        cell.setFontSize(fontSize);
        cell.setBold( true);
        cell.setLineHeight(fixedHeight);
        cells.add(cell);

        TableBuilder builder = new TableBuilder(tableStyle, cells, fontPath);
        PdfPTable table = builder.build();
        table.setTotalWidth(tableWidth);
        return table;
    }

    private ElementWithWidth createTitleRow(String title, Integer fontSize) {
        // Title rows are centred (alignment 1), have no border and small padding, and use
        // cellPaddingLarge as their line height.
        PdfPTable table = createFullWidthTable(title, fontSize, Boarder.NONE, 1, cellPaddingSmall, cellPaddingLarge);
        // Each element records the maximum height of its first row, and computeHeight later adds
        // these up.
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth createDebtHeaderRow() {
        List<CellBuilder> cells = new ArrayList<>();
        // Value, Type and Name use the same HeaderWeight entries as createDebtRow, so header and
        // data columns line up.
        cells.add(createTextCell(context.getString(R.string.Value), HeaderWeight.Debt.Value.get(), 1));
        cells.add(createTextCell(context.getString(R.string.type), HeaderWeight.Debt.Type.get(), 1));
        cells.add(createTextCell(context.getString(R.string.name_user), HeaderWeight.Debt.Name.get(), 1));

        TableStyle tableStyle = new TableStyle(borderSpacing, lineSpacing, cells.size());
        TableBuilder builder = new TableBuilder(tableStyle, cells, fontPath);
        PdfPTable table = builder.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth createLogoRow(Bitmap logo) {
        List<CellBuilder> cells = new ArrayList<>();
        // The logo is a square five times the title size: a body size of 20 gives a title size of
        // 30 and a 150 by 150 image.
        int logoSize = titleFontSize * 5;
        CellBuilder logoCell = new CellBuilder(logo, 3f,3, 0, logoSize, logoSize);
        logoCell.setBorder(Boarder.NONE);
        cells.add(logoCell);
        TableStyle style = new TableStyle(borderSpacing, lineSpacing, cells.size());
        TableBuilder builder = new TableBuilder(style, cells, fontPath);
        PdfPTable table = builder.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth createDebtRow(LedgerRow row) {
        List<CellBuilder> cells = new ArrayList<>();
        // Arabic-Indic digits are turned into Latin digits before parsing, so both forms read as
        // the same number.
        double rawAmount = PV.parseDoubleSafe(PV.arabicDigitsToLatin(row.amount));
        // The sign of the balance decides the label; zero means settled
        String type = rawAmount < 0 ? context.getString(R.string.pays) :
                rawAmount > 0 ? context.getString(R.string.receipt) :
                        "مرصد";
        // Only the magnitude is printed because the type label carries the sign: -250 goes through
        // formatAmount(250.0) with the pays label.
        cells.add(createTextCell(PV.formatAmount(Math.abs(rawAmount)), HeaderWeight.Debt.Value.get(), 1));
        cells.add(createTextCell(type, HeaderWeight.Debt.Type.get(), 1));
        cells.add(createTextCell(row.accountName, HeaderWeight.Debt.Name.get(), 1));

        TableStyle style = new TableStyle(borderSpacing, lineSpacing, cells.size());
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth createSummaryRow() {
        int totalColumns = 2;
        List<CellBuilder> cells = new ArrayList<>();
        // Four cells in a two-column style: first the total and account-number labels, then the
        // total and the account count from reportData.
        TableStyle style = new TableStyle(borderSpacing, lineSpacing, totalColumns);
        cells.add(createTextCell(context.getString(R.string.total), 1f, 1));
        cells.add(createTextCell(context.getString(R.string.account_number), 1f, 1));

        cells.add(createTextCell(reportData.getTotal(), 1f, 1));
        cells.add(createTextCell(reportData.getAccountCount(), 1f, 1));
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(tableWidth);

        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Blank single-cell row at body font size, used as a gap in place of the logo and before the
     * report title.
     */
    private ElementWithWidth createEmptyRow() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle style = new TableStyle(borderSpacing, 0f, cells.size());
        CellBuilder cell = new CellBuilder(" ", 1f);
        cell.setBorderWidth(Boarder.NONE, 2.0f);
        cell.setAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(bodyFontSize);
        cells.add(cell);
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * The height argument becomes the font size of a single space, so createSpacerRow(10) makes a
     * taller gap than createSpacerRow(5).
     */
    private ElementWithWidth createSpacerRow(Integer height) {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle style = new TableStyle(borderSpacing, 0f, cells.size());
        CellBuilder cell = new CellBuilder(" ", 1f);
        cell.setBorderWidth(Boarder.NONE, 2.0f);
        cell.setAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(height);
        cells.add(cell);
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    private void initFontSizes() {
        int fontSizeValue = PdfStyles.getFontSizeSetting(context);
        // Header and title sizes are 5 and 10 larger than the body size, so 20 gives 25 and 30.
        this.bodyFontSize = fontSizeValue;
        this.headerFontSize = fontSizeValue + 5;
        this.titleFontSize = fontSizeValue + 10;
        // The font file is looked up under assets/fonts and defaults to FontName.STANDER when no
        // printer font is set.
        this.fontPath = "assets/fonts/" + PM.getStringWithDefault(PM.names.printer_font_new, context, FontName.STANDER.get());
    }

    /**
     * Resolves text through LocalizedStrings, while the table rows call context.getString
     * directly.
     */
    private String getString(int resId) {
        return LocalizedStrings.getString(resId, context);
    }

    // Page height: sum of all row heights plus the configured bottom spacing
    private Float computeHeight(List<ElementWithWidth> elements) {
        // The space_size_bluetooth setting is multiplied by 50, so its default of 7 adds 350; rows
        // of 40, 30 and 30 then give a height of 450.
        float extraSpacing = PM.getIntWithDefault(PM.names.space_size_bluetooth, 7, context).intValue() * 50f;
        float totalHeight = 0;
        for (ElementWithWidth element : elements) {
            totalHeight += element.getWidth();
        }
        return totalHeight + extraSpacing;
    }
}
