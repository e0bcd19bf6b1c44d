/*
 * Lays out a single-column receipt as a list of full-width rows, then sizes a PDF page to fit
 * them. print reads the page width and user-name preferences, and buildRows turns the company
 * info, preferences and PrintData into ElementWithWidth rows. calculateHeight sums the rows'
 * measured heights, and addToDocument writes them in order into a CompanyPdfReport created with
 * that height. Each row builder sets the table's total width before it reads its first row's
 * height, so the page height depends on pageWidth being set first. Font sizes and the font path
 * are fixed in the constructor.
 */
package print.pdf;

import android.content.Context;
import android.graphics.Bitmap;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.draw.LineSeparator;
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
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.reports.NumberToArabicWords;

import app.labels.LocalizedStrings;
import company.CompanyNameSource;
import logo.LogoLoader;

import java.util.ArrayList;
import java.util.List;

public class ReceiptPdfBuilder {
    private final double indent = 0;
    /**
     * spacing goes to the signature, date, time, text and logo tables; smallSpacing and
     * largeSpacing go to the centered line rows.
     */
    private final float spacing = 10f,
            smallSpacing = 6f,
            largeSpacing = 12f;
    Float padding = 0F;
    Context context;
    PrintData invoice;
    CompanyInfo companyInfo;
    /**
     * These are defaults only; initFontSizes overwrites all three from the font-size setting in
     * the constructor.
     */
    private int baseFontSize = 20;
    private int mediumFontSize = 25;
    private int largeFontSize = 30;
    private String fontPath;
    /**
     * Set by print before any row is built; every table gets it as its total width, and row
     * heights are measured at that width.
     */
    private int pageWidth;
    /**
     * Read by print from the showUserName preference, which defaults to true, and checked in
     * buildRows.
     */
    private boolean showUserName;

    public ReceiptPdfBuilder(Context context, PrintData invoice, CompanyInfo companyInfo) {
        this.context = context;
        this.invoice = invoice;
        this.companyInfo = companyInfo;
        // Runs here so that the sizes and font path exist before any row builder runs, because
        // print does not reset them.
        initFontSizes();
    }

    // Build all rows
    private List buildRows() {
        List rows = new ArrayList<>();

        // 1. Logo Row
        Bitmap logo = new LogoLoader(context).load();
        boolean showLogoImage = PM.getBooleanWithDefault(PM.names.ShowLogoImage, context, true);
        if (logo != null && showLogoImage) {
            rows.add(buildLogoRow(logo));
        } else {
            rows.add(buildEmptyRow());
        }

        // 2. Text Rows
        rows.add(buildLineRow(PV.nullToEmpty(companyInfo.companyName), largeFontSize));
        if (!PV.nullToEmpty(companyInfo.subInfo).isEmpty())
            rows.add(buildLineRow(companyInfo.subInfo, baseFontSize));
        if (!PV.nullToEmpty(companyInfo.logo).isEmpty())
            rows.add(buildLineRow(companyInfo.logo, baseFontSize));
        if (!PV.nullToEmpty(companyInfo.subName).isEmpty())
            rows.add(buildLineRow(companyInfo.subName, baseFontSize));

        rows.add(buildEmptyRow());

        // 3. Document Info
        rows.add(buildTextRow("سند " + PV.nullToEmpty(invoice.getCustomerName()) + " - " + PV.nullToEmpty(invoice.getEntry().num)));

        rows.add(buildDateRow());

        rows.add(buildTimeRow());

        rows.add(buildEmptyRow());

        rows.add(buildSeparator(3));

        // 4. Title + Account name
        rows.add(buildLineRow(invoice.title + " " + PV.nullToEmpty(invoice.getEntry().accountName), baseFontSize));

        rows.add(buildEmptyRow());

        // 5. Amount in Words
        rows.add(buildTextRow("مبلغ وقدره /" + PV.formatAmount(invoice.getAmount().doubleValue()) + " " + invoice.getCurrency().name + "/"));
        rows.add(buildTextRow(NumberToArabicWords.toArabicWords(invoice.getAmount())));
        rows.add(buildLineRow("وذلك عن:", baseFontSize));
        rows.add(buildLineRow(PV.nullToEmpty(invoice.getEntry().note), baseFontSize));
        // Manager and recipient captions, followed by the admin and customer names from the print
        // dialog.
        rows.add(buildSignatureTable());
        // 6. Spacing
        rows.add(buildEmptyRow());
        rows.add(buildEmptyRow());
        rows.add(buildEmptyRow());
        rows.add(buildEmptyRow());
        rows.add(buildEmptyRow());
        rows.add(buildSeparator(3));

        // 7. Balance & Date
        if (invoice.getPrintDialog().getShowBalanceAll()) {
            String balanceText = context.getString(2131953057) + " " + PV.formatMoneyParsed(invoice.getBalanceText());
            rows.add(buildEmptyRow());
            rows.add(buildLineRow(balanceText, baseFontSize));
            rows.add(buildEmptyRow());
        }
        // Printed-at line: a localized label, the current time in brackets, then today's date.
        rows.add(buildLineRow(getString(2131953172) + " [" + PV.currentTime() + "] " + PV.todayDate(), baseFontSize));
        // Needs both the preference and a current user; the fallback name is used when the primary
        // name is empty.
        if (showUserName && PV.currentUser != null) {
            String userName = CompanyNameSource.getPrimaryName().isEmpty() ? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();
            rows.add(buildLineRow(getString(R.string.user_label) + " [ " + userName + " ]", baseFontSize));
        }
        return rows;
    }

    // Add all rows to document
    private void addToDocument(Document document, List rows) throws DocumentException {
        // Rows are added in list order, and a row may carry a table, a separator or both. The cast
        // holds because buildRows adds only ElementWithWidth values. A DocumentException is
        // printed and ends the loop, so the rows after the failing one are left out.
        try {
            for (ElementWithWidth row : (List<ElementWithWidth>) rows) {
                if (row.getTable() != null) document.add(row.getTable());
                if (row.getSeparator() != null) document.add(row.getSeparator());
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    // Main print method
    public void print() {
        try {
            // The width preference is stored as a string with default 375, so the page width is
            // 370 by default; a non-numeric value throws NumberFormatException, which is not
            // caught here.
            pageWidth = Integer.parseInt(PM.getStringWithDefault(PM.names.width_page, context, "375")) - 5;
            showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, Boolean.TRUE);
            // Both fields above must be set before this call, because the row builders read them.
            List rows = buildRows();
            float totalHeight = calculateHeight(rows);
            CompanyPdfReport report = new CompanyPdfReport(context, totalHeight);
            addToDocument(report.getDocument(), rows);
            report.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Four cells are added in order, so each caption is paired with the name added two cells after
     * it; changing the add order breaks those pairs.
     */
    private ElementWithWidth buildSignatureTable() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createPlainCell("المدير", 1f, Element.ALIGN_RIGHT));
        cells.add(createPlainCell("المستلم", 2f, Element.ALIGN_LEFT));

        cells.add(createPlainCell(invoice.getPrintDialog().getAdmin(), 1f, Element.ALIGN_RIGHT));
        cells.add(createPlainCell(invoice.getPrintDialog().getCustomer(), 2f, Element.ALIGN_LEFT));


        TableStyle style = new TableStyle(padding, spacing, 2);
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(pageWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Borderless cell at the base font size, aligned as the caller asks.
     */
    private CellBuilder createPlainCell(String text, Float width, Integer alignment) {
        CellBuilder cell = new CellBuilder(text, width);
        cell.setBorder(Boarder.NONE);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(baseFontSize);
        cell.setLineHeight(0f);
        return cell;
    }

    /**
     * Same as a plain cell, but with border width 2 on all sides and chunk mode off.
     */
    private CellBuilder createBorderedCell(String text, Float width, Integer alignment) {
        CellBuilder cell = new CellBuilder(text, width);
        cell.setBorderWidth(Boarder.ALL, 2f);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(baseFontSize);
        cell.setChunkMode(false);
        cell.setLineHeight(0f);
        return cell;
    }

    // Create text table with parameters
    private PdfPTable createTextTable(String text, Integer fontSize, Boarder border, Integer alignment, Float tableSpacing, Float spacingAfter) {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle style = new TableStyle(padding, tableSpacing, cells.size());
        CellBuilder cell = new CellBuilder(text, 20f);
        cell.setBorderWidth(border, 2f);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(fontSize);
        cell.setChunkMode(true);
        cell.setLineHeight(spacingAfter);
        cells.add(cell);
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(pageWidth);
        return table;
    }

    // Helper methods
    private void initFontSizes() {
        // All sizes derive from the font-size setting: a setting of 20 gives 20, 25 and 30, the
        // same values as the field defaults.
        int baseSize = PdfStyles.getFontSizeSetting(context);
        baseFontSize = baseSize;
        mediumFontSize = baseSize + 5;
        largeFontSize = baseSize + 10;

        // The font file name comes from the printer_font_new preference and falls back to the
        // standard font name.
        String font = PM.getStringWithDefault(PM.names.printer_font_new, context, FontName.STANDER.get());
        fontPath = "assets/fonts/" + font;
    }

    /**
     * Sums each row's recorded height (a table's first-row height, or a separator's thickness) and
     * adds the space_size_bluetooth preference times 50. With the default 7 and rows totalling
     * 600, the page is 950 tall.
     */
    private Float calculateHeight(List<ElementWithWidth> rows) {
        final float BASE_HEIGHT = PM.getIntWithDefault(PM.names.space_size_bluetooth, 7, context)
                * 50f;
        float height = 0;
        for (ElementWithWidth row : rows) {
            height += row.getWidth();
        }
        return height + BASE_HEIGHT;
    }

    /**
     * One plain left-aligned cell with the entry date, empty when the date is null; buildTimeRow
     * does the same for the entry time.
     */
    private ElementWithWidth buildDateRow() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createPlainCell("تاريخ السند: " + PV.nullToEmpty(invoice.getEntry().theDate), 1.5f, Element.ALIGN_LEFT));
        TableStyle style = new TableStyle(padding, spacing, cells.size());
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(pageWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    private ElementWithWidth buildTimeRow() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createPlainCell("وقت السند: " + PV.nullToEmpty(invoice.getEntry().theTime), 1f, Element.ALIGN_LEFT));
        TableStyle style = new TableStyle(padding, spacing, cells.size());
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(pageWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Centered, borderless single-line row used for company info, titles and footer lines.
     */
    private ElementWithWidth buildLineRow(String text, Integer fontSize) {
        PdfPTable table = createTextTable(text, fontSize, Boarder.NONE, Element.ALIGN_CENTER, smallSpacing, largeSpacing);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Bordered, centered row used for the voucher heading and the two amount lines.
     */
    private ElementWithWidth buildTextRow(String text) {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createBorderedCell(text, 1f, Element.ALIGN_CENTER));
        TableStyle style = new TableStyle(padding, spacing, cells.size());
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(pageWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Blank spacer: one space in a borderless cell at the base font size with zero table spacing;
     * its measured height is what it adds to the page.
     */
    private ElementWithWidth buildEmptyRow() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle style = new TableStyle(padding, 0F, cells.size());
        CellBuilder cell = new CellBuilder(" ", 1f);
        cell.setBorderWidth(Boarder.NONE, 2f);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(baseFontSize);
        cells.add(cell);
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(pageWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * A separator has no table to measure, so its thickness is recorded as its height.
     */
    private ElementWithWidth buildSeparator(float thickness) {
        LineSeparator separator = PdfImageUtils.createSeparatorWithWidth(thickness);
        return new ElementWithWidth(separator, thickness);
    }

    private ElementWithWidth buildLogoRow(Bitmap logo) {
        List<CellBuilder> cells = new ArrayList<>();
        // The logo is sized from the large font: with base 20 the large size is 30, and the logo
        // is 150 by 150.
        Integer logoSize = largeFontSize * 5;
        CellBuilder logoCell = new CellBuilder(logo, 3f, 3, 0, logoSize, logoSize);
        logoCell.setBorder(Boarder.NONE);
        cells.add(logoCell);
        TableStyle style = new TableStyle(padding, spacing, cells.size());
        PdfPTable table = new TableBuilder(style, cells, fontPath).build();
        table.setTotalWidth(pageWidth);
        return new ElementWithWidth(table, table.getRows(0, 1).get(0).getMaxHeights());
    }

    /**
     * Resolves labels through LocalizedStrings rather than through the Context directly.
     */
    private String getString(int resId) {
        return LocalizedStrings.getString2(resId, context);
    }
}
