/*
 * Lays out a cash voucher for a narrow page whose height is fitted to its content. generate sets
 * the content width from the page-width preference, then buildContent makes one ElementWithWidth
 * per row (logo, company lines, voucher details, amount, note, print time, user). Each row holds
 * an iText table or a separator, plus its measured height. computeTotalHeight sums those heights
 * plus a configured blank margin to size the CompanyPdfReport. addElements then writes the rows in
 * list order and the report is closed.
 */
package pdf2;

import android.content.Context;
import android.graphics.Bitmap;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPTable;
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
import com.dalvifen.fadi.easyaccounting.reports.NumberToArabicWords;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;

import logo.LogoLoader;
import app.labels.LocalizedStrings;
import company.CompanyNameSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the narrow-page PDF of a cash voucher from rows of iText tables and separators.
 */
public class ReceiptPdfBuilder {
    PrintData printData;
    CompanyInfo companyInfo;

    Context context;

    private boolean showUserName;

    /**
     * Page width minus 5; every row's table is given this total width, so it must be set before
     * any row is built.
     */
    private int contentWidth;
    /**
     * Path of the font file, built from the printer-font preference in initFontSizes and passed to
     * every TableBuilder.
     */
    private String fontPath;

    /**
     * These defaults are overwritten by initFontSizes in the constructor, because field
     * initializers run before the constructor body.
     */
    private int baseSize = 20;
    private int mediumSize = baseSize + 5;
    private int largeSize = baseSize + 10;

    Float cellPadding = 0f;

    public ReceiptPdfBuilder(Context context, PrintData printData, CompanyInfo companyInfo) {
        this.context = context;
        this.printData = printData;
        this.companyInfo = companyInfo;
        initFontSizes();
    }

    /**
     * Order matters: the width must be known before rows are measured, and all rows are measured
     * before the report is created, because their heights set the page height.
     */
    public void generate() {
        try {
            // The width preference (default "375") must hold an integer text; Integer.parseInt
            // throws NumberFormatException otherwise.
            int totalWidth = Integer.parseInt(PM.getStringWithDefault(PM.names.width_page, context, "375")) ;

            contentWidth = totalWidth - 5;
            showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName,
                    true);
            // Reads showUserName first because buildContent checks it for the last row.
            List<ElementWithWidth> content = buildContent();
            CompanyPdfReport company = new CompanyPdfReport(context, computeTotalHeight(content));
            addElements(company.getDocument(), content);
            company.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows appear in the order added here; optional company lines are skipped when null or empty,
     * so the page height shrinks accordingly.
     */
    private List<ElementWithWidth> buildContent() {
        List<ElementWithWidth> elements = new ArrayList<>();

        Bitmap logo = new LogoLoader(context).load();
        boolean show = PM.getBooleanWithDefault(PM.names.ShowLogoImage, context, true);
        // If the logo is missing or turned off, an empty row is used in its place.
        if (logo != null && show) {
            elements.add(createLogoRow(logo));
        } else {
            elements.add(createEmptyRow());
        }

        elements.add(createCenteredRow(PV.nullToEmpty(companyInfo.companyName), largeSize));
        if (!PV.nullToEmpty(companyInfo.subInfo).isEmpty()) {

            elements.add(createCenteredRow(companyInfo.subInfo, baseSize));

        }

        // companyInfo.logo is a string here and is printed as a centred text line.
        if (!PV.nullToEmpty(companyInfo.logo).isEmpty()) {
            elements.add(createCenteredRow(companyInfo.logo, baseSize));
        }
        if (!PV.nullToEmpty(companyInfo.subName).isEmpty()) {
            elements.add(createCenteredRow(companyInfo.subName,baseSize));
        }

        elements.add(createEmptyRow());
        elements.add(createTextRow(getString(R.string.Cash_Bond) + " - " + PV.nullToEmpty(printData.getNumber())));
        elements.add(createDateRow());
        elements.add(createTimeRow());
        elements.add(createEmptyRow());

        // A 3-point separator whose height counts 3 toward the page height.
        elements.add(createSeparatorRow(3f));

        elements.add(createCenteredRow(getString(R.string.كشف_الى), baseSize));
        elements.add(createCenteredRow(printData.getToAccount().name, baseSize));

        elements.add(createCenteredRow(getString(R.string.كشف_من), baseSize));
        elements.add(createCenteredRow(printData.getFromAccount().name, baseSize));

        elements.add(createEmptyRow());

        // Amount line: label, " [ ", formatted amount and currency symbol, " ] ".
        elements.add(createTextRow(getString(2131953454) + " [ " + PV.formatAmount(printData.getAmount()) + printData.getCurrency().symbol + " ] "));

        // Second amount line with the amount in words followed by the currency name.
        elements.add(createTextRow(NumberToArabicWords.toArabicWords(printData.getAmount()) + " " + printData.getCurrency().name));

        elements.add(createEmptyRow());

        elements.add(createCenteredRow(PV.nullToEmpty(printData.getNote()), baseSize));

        elements.add(createEmptyRow());



        // Print-time line: label, " [", current time, "] ", then today's date.
        elements.add(createCenteredRow(getString(2131953172) + " [" + PV.currentTime() + "] " + PV.todayDate(), baseSize));
        // The user line is added only when the preference is on and a current user exists; it
        // shows the primary company name, or the fallback name when the primary is empty.
        if (showUserName && PV.currentUser != null) {

            final String companyNameW = CompanyNameSource.getPrimaryName().isEmpty()? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();
            elements.add(createCenteredRow(getString(R.string.current_user) + " [ " + companyNameW + " ]", baseSize));
        }

        return elements;
    }




    /**
     * The logo cell is largeSize × 5 points square; with a base size of 20, largeSize is 30 and
     * the logo is 150.
     */
    private ElementWithWidth createLogoRow(Bitmap logo) {
        List<CellBuilder> data = new ArrayList<>();
        int logoSize = largeSize * 5;
        CellBuilder logoCell = new CellBuilder(logo, 3f, 3, 0, logoSize, logoSize);
        logoCell.setBorder(Boarder.NONE);
        data.add(logoCell);
        TableStyle tableStyle = new TableStyle(cellPadding, 10f, data.size());
        PdfPTable table = new TableBuilder(tableStyle, data, fontPath) .build();
        table.setTotalWidth(contentWidth);
        // iText needs a total width to lay out rows, so the height is read after setTotalWidth.
        // The width slot of ElementWithWidth carries the row height, which computeTotalHeight
        // sums.
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }


    /**
     * A single-space cell at baseSize, so the row takes one text line of height without visible
     * content.
     */
    private ElementWithWidth createEmptyRow() {
        List<CellBuilder> data = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(cellPadding, 0f, data.size());
        CellBuilder emptyCell = new CellBuilder(" ", 1f);
        emptyCell.setBorderWidth(Boarder.NONE,2f);
        emptyCell.setAlignment(Element.ALIGN_CENTER);
        emptyCell.setFontSize(baseSize);
        data.add(emptyCell);
        PdfPTable table = new TableBuilder(tableStyle, data, fontPath) .build();
        table.setTotalWidth(contentWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * A separator has no table row to measure, so its thickness is used directly as its height.
     */
    private ElementWithWidth createSeparatorRow(float thickness) {
        return new ElementWithWidth(PdfImageUtils.createSeparatorWithWidth(thickness), thickness);
    }

    /**
     * Full-width cell with 2-point borders on all sides; alignment 1 centres the text.
     */
    private ElementWithWidth createTextRow(String text) {

        List<CellBuilder> data = new ArrayList<>();
        data.add(createBorderedCell(text, 1.0f, 1));
        TableStyle tableStyle = new TableStyle(cellPadding, 10f, data.size());
        PdfPTable table = new TableBuilder(tableStyle, data, fontPath) .build();
        table.setTotalWidth(contentWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Left-aligned (0) borderless cell: a fixed label followed by the voucher date, with null
     * shown as empty.
     */
    private ElementWithWidth createDateRow() {
        List<CellBuilder> data = new ArrayList<>();
        data.add(createPlainCell("تاريخ السند: " + PV.nullToEmpty(printData.getDate()), 1.5f, 0));
        TableStyle tableStyle = new TableStyle(cellPadding, 10f, data.size());
        PdfPTable table = new TableBuilder(tableStyle, data, fontPath) .build();
        table.setTotalWidth(contentWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }
    /**
     * Same layout as the date row but for the voucher time, with weight 1 instead of 1.5.
     */
    private ElementWithWidth createTimeRow() {
        List<CellBuilder> data = new ArrayList<>();
        data.add(createPlainCell("وقت السند: " + PV.nullToEmpty(printData.getTime()), 1f, 0));
        TableStyle tableStyle = new TableStyle(cellPadding, 10f, data.size());
        PdfPTable table = new TableBuilder(tableStyle, data, fontPath) .build();
        table.setTotalWidth(contentWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Each element may carry a table, a separator or both; whichever are non-null are added, table
     * first. A DocumentException is caught here, so the rows after the failure are left out.
     */
    private void addElements(Document document, List<ElementWithWidth> elements) throws DocumentException {
        try {
            for (ElementWithWidth ele : elements) {
                if (ele.getTable() != null) {
                    document.add(ele.getTable());
                }
                if (ele.getSeparator() != null) {
                    document.add(ele.getSeparator());
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /** Page height: the configured blank space plus the height of every element. */
    private Float computeTotalHeight(List<ElementWithWidth> content) {
        // The blank margin is 50 points per unit of the preference (default 7, giving 350). For
        // example, three rows of 30 points and one 3-point separator give 350 + 93 = 443.
        final float unitHeight = 50f;
        final int space_size_cm = PM.getIntWithDefault(PM.names.space_size_bluetooth,7,context);
        float totalHeight = unitHeight*space_size_cm;
        for (ElementWithWidth ele : content) {
            totalHeight += ele.getWidth();
        }
        return totalHeight ;
    }

    /**
     * Sizes come from the font-size setting: medium is +5 and large is +10, so a setting of 18
     * gives 23 and 28.
     */
    private void initFontSizes() {
        int size = PdfStyles.getFontSizeSetting(context);
        baseSize = size;
        mediumSize = size + 5;
        largeSize = size + 10;
        String fontName = PM.getStringWithDefault(PM.names.printer_font_new, context, FontName.STANDER.get());
        // The stored font name, or the FontName.STANDER default, is appended to "assets/fonts/".
        fontPath = "assets/fonts/"+fontName;
    }


    /**
     * Resolves through LocalizedStrings with the given context; no print-language choice is
     * involved, unlike the A4 exporter.
     */
    private String getString(int id) {
        return LocalizedStrings.getString2(id,context);
    }

    /**
     * Non-bold cell at baseSize with 2-point borders on all sides and line height 0.
     */
    private CellBuilder createBorderedCell(String text, Float weight, Integer alignment) {
        CellBuilder cell = new CellBuilder(text, weight);
        cell.setBorderWidth(Boarder.ALL,2.0f);
        cell.setAlignment(alignment);
        cell.setFontSize(baseSize);
        cell.setBold(false);
        cell.setLineHeight(0f);
        return cell;
    }

    /**
     * Borderless cell at baseSize with line height 0.
     */
    private CellBuilder createPlainCell(String text, Float weight, Integer alignment) {
        CellBuilder cell = new CellBuilder(text, weight);
        cell.setBorder(Boarder.NONE);
        cell.setAlignment(alignment);
        cell.setFontSize(baseSize);
        cell.setLineHeight(0f);
        return cell;
    }

    /**
     * Borderless, bold, centred single-cell row with top padding 6 and line height 12; its height
     * is read from the first row after the width is set in createTable.
     */
    private ElementWithWidth createCenteredRow(String text, Integer fontSize) {
        PdfPTable table = createTable(text, fontSize, Boarder.NONE, Element.ALIGN_CENTER, 6f, 12f);

        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Builds a one-cell table (weight 20) and sets the total width, which iText needs before the
     * row height can be measured.
     */
    private PdfPTable createTable(String text, Integer fontSize, Boarder border, Integer alignment, Float
            topPadding, Float fontHeight) {
        List<CellBuilder> data = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(cellPadding, topPadding, data.size());

        CellBuilder cell = new CellBuilder(text, 20f);
        cell.setBorderWidth(border, 2f);
        cell.setAlignment( alignment);
        cell.setFontSize(fontSize);
        cell.setBold(true);
        cell.setLineHeight(fontHeight);

        data.add(cell);
        PdfPTable table = new TableBuilder(tableStyle, data, fontPath).build();
        table.setTotalWidth(contentWidth);
        return table;
    }
}
