/*
 * Lays out a report as a list of single-row iText tables, adds up their measured heights, then
 * writes them into a PDF whose height comes from that total. The constructor sets the font sizes
 * and font path. generate reads the page width and the user flag, then calls buildElements, which
 * creates every row in print order: logo or blank row, company lines, title and account, date and
 * label row, one block per item, totals, closing text lines. Each row is paired with its first
 * row's maximum height. computeHeight sums those heights before CompanyPdfReport is created, and
 * addElements then writes the tables. tableWidth and showUser are set only in generate, so the row
 * builders depend on generate running first.
 */
package app.pdfreport;

import android.content.Context;
import android.graphics.Bitmap;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.pdfhelper.Boarder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.CellBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.CompanyPdfReport;
import com.dalvifen.fadi.easyaccounting.pdfhelper.ElementWithWidth;
import com.dalvifen.fadi.easyaccounting.pdfhelper.FontName;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableStyle;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import labels.LabelItemGroup;
import labels.LabelRepository;
import logo.LogoLoader;
import company.CompanyNameSource;

import java.util.ArrayList;
import java.util.List;

public class InvoicePdfBuilder {

    Context context;
    /**
     * Every row builder passes this as the first TableStyle argument; nothing here reassigns it,
     * so it stays 0.
     */
    Float spacing = 0.0f;
    StatementReportData reportData;
    CompanyInfo companyInfo;
    List<StatementReportDataItem> items;

    private final double offset = 0.0;
    private String fontPath;
    private final float titleSize = 10f;
    /**
     * createTextRow passes paddingTop (6) to createTable as the top padding and paddingBottom (12)
     * as the lineSpacing argument, which becomes the cell's line height.
     */
    private final float paddingTop = 6f;
    private final float paddingBottom = 12f;
    /**
     * These starting values are replaced in initSizes by base, base + 5 and base + 10.
     */
    private int fontSizeSmall = 20;
    private int fontSizeMedium = 25;
    private int fontSizeLarge = 30;
    /**
     * Assigned in generate before buildElements runs, because every row builder calls
     * setTotalWidth with it.
     */
    private int tableWidth;
    /**
     * Read only while buildElements adds the optional user line, so it must be set before that
     * call.
     */
    private boolean showUser;
    Language languageHelper;

    /**
     * items is read from reportData once here. initSizes runs in the constructor because every row
     * builder reads the font sizes and fontPath it sets.
     */
    public InvoicePdfBuilder(Context context, StatementReportData reportData, CompanyInfo companyInfo, Language languageHelper) {
        this.context = context;
        this.reportData = reportData;
        this.companyInfo = companyInfo;
        this.items = reportData.getItems();
        this.languageHelper = languageHelper;

        initSizes();
    }

    /**
     * If a DocumentException is thrown after the CompanyPdfReport is created, pdfCompany.close is
     * skipped and the stack trace is printed.
     */
    public void generate() {
        try {
            // The width string is fetched with "375" as the fallback argument and parsed. For
            // example, 375 gives tableWidth 370.
            final int pageWidthDpi = Integer.parseInt(
                    PM.getStringWithDefault(PM.names.width_page, context, "375")
            );
            this.tableWidth = pageWidthDpi - 5;
            this.showUser = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, Boolean.TRUE);

            // The rows must exist before the document, because the page height passed to
            // CompanyPdfReport is computed from their heights.
            List<ElementWithWidth> elements = buildElements();
            Float totalHeight = computeHeight(elements);

            CompanyPdfReport pdfCompany = new CompanyPdfReport(context, totalHeight);
            com.itextpdf.text.Document doc = pdfCompany.getDocument();

            addElements(doc, elements);
            pdfCompany.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * addElements writes rows in list order, so the order of the add calls here is the order on
     * the page.
     */
    private List<ElementWithWidth> buildElements() {
        List<ElementWithWidth> elements = new ArrayList<>();

        Bitmap logo = new LogoLoader(context).load();
        boolean showLogo = PM.getBooleanWithDefault(PM.names.ShowLogoImage, context, Boolean.TRUE);

        // A logo row needs both a loaded bitmap and a true ShowLogoImage flag. Otherwise a blank
        // row takes its place, so the company name is never the first row.
        if (logo != null && showLogo) {
            elements.add(createLogoRow(logo));
        } else {
            elements.add(createSpacerRow());
        }

        elements.add(createTextRow(PV.nullToEmpty(companyInfo.companyName), fontSizeLarge));
        // Each optional company line is added only when PV.nullToEmpty of the field is non-empty,
        // so an absent value leaves no blank row.
        if (!PV.nullToEmpty(companyInfo.subInfo).isEmpty()) {
            elements.add(createTextRow(companyInfo.subInfo, fontSizeSmall));
        }
        if (!PV.nullToEmpty(companyInfo.logo).isEmpty()) {
            elements.add(createTextRow(companyInfo.logo, fontSizeSmall));
        }
        if (!PV.nullToEmpty(companyInfo.subName).isEmpty()) {
            elements.add(createTextRow(companyInfo.subName, fontSizeSmall));
        }

        elements.add(createSpacerRow());
        // The numeric arguments to getString are label identifiers resolved in the
        // StatementReportSecondGroup label group.
        elements.add(createTextRow(getString(2131952793), fontSizeLarge));
        elements.add(createSingleRow(PV.nullToEmpty(reportData.getAccount().name)));

        elements.add(createTaxRow());
        elements.add(createFooterRow());
        elements.add(createSpacer(5));

        // Each item adds a header row, an amounts row, an optional note row and a spacer of font
        // size 5. For example, two items with one note between them add 3 + 3 + 1 = 7 rows.
        for (int i = 0; i < items.size(); i++) {
            elements.add(createHeaderRow(items.get(i)));
            elements.add(createItemRow(items.get(i)));
            // getNote() is called with no null check, so every item must return a non-null note.
            if (!items.get(i).getNote().isEmpty()) {
                elements.add(createNoteRow(items.get(i)));
            }
            elements.add(createSpacer(5));
        }

        elements.add(createSpacer(10));
        elements.add(createSummaryRow());
        // The label and the formatted overall balance are joined with one space, then printed
        // after a blank row.
        String message = getString(2131953057) + " " + PV.formatMoneyParsed(reportData.getBalanceAll());
        elements.add(createSpacerRow());
        elements.add(createTextRow(message, fontSizeSmall));

        elements.add(createSpacerRow());
        String tarih = getString(2131953172) + " [" + PV.currentTime() + "] " + PV.todayDate();
        elements.add(createTextRow(tarih, fontSizeSmall));

        // The user line needs both the preference and a non-null PV.currentUser. The fallback name is
        // used when the primary name is empty.
        if (showUser && PV.currentUser != null) {
            String uname = CompanyNameSource.getPrimaryName().isEmpty() ? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();
            elements.add(createTextRow(getString(2131952167) + " [ " + uname + " ]", fontSizeSmall));
        }

        return elements;
    }

    /**
     * Each element's table and then its separator are written, and whichever is null is skipped.
     * The catch surrounds the whole loop, so a DocumentException ends the loop and the later
     * elements are not added.
     */
    private void addElements(Document document, List<ElementWithWidth> elements) throws DocumentException {
        try {
            for (ElementWithWidth element : elements) {
                if (element.getTable() != null) {
                    document.add(element.getTable());
                }
                if (element.getSeparator() != null) {
                    document.add(element.getSeparator());
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a cell bordered on all sides at width 2, with the small font, chunk mode off and line
     * height 0. The data rows build their cells here.
     */
    private CellBuilder createCell(String value, Float ratio, Integer align) {
        CellBuilder cellBuilder = new CellBuilder(value, ratio);
        cellBuilder.setBorderWidth(Boarder.ALL, 2f);
        cellBuilder.setHorizontalAlignment(align);
        cellBuilder.setFontSize(fontSizeSmall);
        cellBuilder.setChunkMode(Boolean.FALSE);
        cellBuilder.setLineHeight(0f);
        return cellBuilder;
    }

    /**
     * Matches createCell except that the border is removed and chunk mode is left untouched. Only
     * createTaxRow uses it.
     */
    private CellBuilder createNoBorderCell(String value, Float ratio, Integer align) {
        CellBuilder cellBuilder = new CellBuilder(value, ratio);
        cellBuilder.setBorder(Boarder.NONE);
        cellBuilder.setHorizontalAlignment(align);
        cellBuilder.setFontSize(fontSizeSmall);
        cellBuilder.setLineHeight(0f);
        return cellBuilder;
    }

    /**
     * Builds the one-cell table behind createTextRow. Unlike createCell it turns chunk mode on and
     * takes its font size, border side, alignment and line height from the caller.
     */
    private PdfPTable createTable(String text, Integer size, Boarder side, Integer align, Float paddingTop, Float lineSpacing) {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(spacing, paddingTop, cellBuilders.size());

        CellBuilder cb = new CellBuilder(text, 20f);
        cb.setBorderWidth(side, 2f);
        cb.setHorizontalAlignment(align);
        cb.setFontSize(size);
        cb.setChunkMode(Boolean.TRUE);
        cb.setLineHeight(lineSpacing);
        cellBuilders.add(cb);

        TableBuilder builder = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = builder.build();
        // iText computes row heights from column widths, so each builder sets totalWidth before
        // the caller reads getMaxHeights.
        table.setTotalWidth(tableWidth);
        return table;
    }

    private ElementWithWidth createHeaderRow(StatementReportDataItem item) {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        // The header cell shows the type name and then the item number in brackets; for example,
        // type X and number 12 give "X [12]". Its ratio is 2f against 1f for the date.
        cellBuilders.add(createCell(String.format("%s [%s]", item.getTypeName(), item.getItemNum()), 2f, Element.ALIGN_CENTER));
        cellBuilders.add(createCell(item.getDate(), 1f, Element.ALIGN_CENTER));
        TableStyle tableStyle = new TableStyle(spacing, 10f, cellBuilders.size());

        TableBuilder tb = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = tb.build();
        table.setTotalWidth(tableWidth);
        // getRows(0, 1) returns only row 0. Its maximum height is the value computeHeight later
        // sums for this element.
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth createItemRow(StatementReportDataItem item) {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        // Three cells with equal ratios, matching createFooterRow's three label cells in count and
        // ratio.
        cellBuilders.add(createCell(PV.formatMoneyParsed(item.getBalance()), 1f, Element.ALIGN_CENTER));
        cellBuilders.add(createCell(PV.formatMoneyParsed(item.getDebit()), 1f, Element.ALIGN_CENTER));
        cellBuilders.add(createCell(PV.formatMoneyParsed(item.getCredit()), 1f, Element.ALIGN_CENTER));
        TableStyle tableStyle = new TableStyle(spacing, 10f, cellBuilders.size());

        TableBuilder tb = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = tb.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth createNoteRow(StatementReportDataItem item) {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        cellBuilders.add(createCell(item.getNote(), 1f, Element.ALIGN_CENTER));
        TableStyle tableStyle = new TableStyle(spacing, 10f, cellBuilders.size());

        TableBuilder tb = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = tb.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * The totals row keeps the same three-cell, equal-ratio layout as the item rows: debit sum,
     * credit sum, then a label.
     */
    private ElementWithWidth createSummaryRow() {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        cellBuilders.add(createCell(PV.formatMoneyParsed(reportData.getSumDebit()), 1f, Element.ALIGN_CENTER));
        cellBuilders.add(createCell(PV.formatMoneyParsed(reportData.getSumCredit()), 1f, Element.ALIGN_CENTER));
        cellBuilders.add(createCell(getString(2131952225), 1f, Element.ALIGN_CENTER));
        TableStyle tableStyle = new TableStyle(spacing, 10f, cellBuilders.size());

        TableBuilder tb = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = tb.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth createFooterRow() {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        cellBuilders.add(createCell(getString(2131952752), 1f, Element.ALIGN_CENTER));
        cellBuilders.add(createCell(getString(2131953065), 1f, Element.ALIGN_CENTER));
        cellBuilders.add(createCell(getString(2131953064), 1f, Element.ALIGN_CENTER));
        TableStyle tableStyle = new TableStyle(spacing, 10f, cellBuilders.size());

        TableBuilder tb = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = tb.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * A single borderless cell holding the report date, which PV.nullToEmpty filters when the date
     * is absent.
     */
    private ElementWithWidth createTaxRow() {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        String taxDate = PV.nullToEmpty(reportData.getDate());
        cellBuilders.add(createNoBorderCell(taxDate, 1.5f, Element.ALIGN_CENTER));
        TableStyle tableStyle = new TableStyle(spacing, 10f, cellBuilders.size());

        TableBuilder tb = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = tb.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Derives the three font sizes from the stored base; for example, base 20 gives 20, 25 and 30.
     * fontPath is "assets/fonts/" followed by the stored font name, with FontName.STANDER.get() as
     * the fallback argument.
     */
    private void initSizes() {
        int base = PdfStyles.getFontSizeSetting(context);
        this.fontSizeSmall = base;
        this.fontSizeMedium = base + 5;
        this.fontSizeLarge = base + 10;
        this.fontPath = "assets/fonts/" + PM.getStringWithDefault(
                PM.names.printer_font_new,
                context,
                FontName.STANDER.get());
    }

    private ElementWithWidth createSingleRow(String text) {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        cellBuilders.add(createCell(text, 1f, Element.ALIGN_CENTER));
        TableStyle tableStyle = new TableStyle(spacing, 10f, cellBuilders.size());

        TableBuilder tb = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = tb.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * A blank one-cell row with top padding 0, whose height follows fontSizeSmall. createSpacer is
     * the same but takes the font size from its caller.
     */
    private ElementWithWidth createSpacerRow() {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(spacing, 0f, cellBuilders.size());

        CellBuilder cb = new CellBuilder(" ", 1f);
        cb.setBorderWidth(Boarder.NONE, 2f);
        cb.setHorizontalAlignment(Element.ALIGN_CENTER);
        cb.setFontSize(fontSizeSmall);
        cellBuilders.add(cb);

        TableBuilder tb = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = tb.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * The row's height grows with size, so createSpacer(10) before the totals leaves more room
     * than createSpacer(5) between items.
     */
    private ElementWithWidth createSpacer(Integer size) {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(spacing, 0f, cellBuilders.size());

        CellBuilder cb = new CellBuilder(" ", 1f);
        cb.setBorderWidth(Boarder.NONE, 2f);
        cb.setHorizontalAlignment(Element.ALIGN_CENTER);
        cb.setFontSize(size);
        cellBuilders.add(cb);

        TableBuilder tb = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = tb.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * fontSizeLarge * 5 is passed as both of the last two arguments; for example, fontSizeLarge 30
     * gives 150 for each.
     */
    private ElementWithWidth createLogoRow(Bitmap logo) {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        CellBuilder cb = new CellBuilder(logo, 3f, 3, 0, fontSizeLarge * 5, fontSizeLarge * 5);
        cb.setBorder(Boarder.NONE);
        cellBuilders.add(cb);

        TableStyle tableStyle = new TableStyle(spacing, 10f, cellBuilders.size());
        TableBuilder tb = new TableBuilder(tableStyle, cellBuilders, fontPath);
        PdfPTable table = tb.build();
        table.setTotalWidth(tableWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Every label resolves through LabelRepository in the StatementReportSecondGroup group, using
     * the languageHelper passed to the constructor.
     */
    private String getString(int resId) {
        return LabelRepository.Companion.getLabelName(resId, LabelItemGroup.StatementReportSecondGroup.INSTANCE, languageHelper, context);
    }

    /**
     * Adds each element's getWidth() plus spaceSize * 50, where spaceSize has 7 as its fallback
     * argument. For example, rows totalling 600 with spaceSize 7 give 600 + 350 = 950.
     */
    private Float computeHeight(List<ElementWithWidth> elements) {
        Integer spaceSize = PM.getIntWithDefault(
                PM.names.space_size_bluetooth, 7, context);
        float extra = spaceSize * 50f;
        float total = 0f;
        for (ElementWithWidth e : elements) {
            total += e.getWidth();
        }
        return total + extra;
    }

    /**
     * A borderless, centred text row whose measured height is taken from the built table's first
     * row, as in the other builders.
     */
    private ElementWithWidth createTextRow(String text, Integer size) {
        PdfPTable table = createTable(text, size, Boarder.NONE, Element.ALIGN_CENTER, paddingTop, paddingBottom);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }
}
