/*
 * Builds a tall single-page PDF invoice from fixed sample data when the activity starts, then ends
 * the activity. onCreate sets the shared tableWidth first, because every builder sizes its table
 * to it. buildDocumentElements then collects ElementWithWidth entries in page order, each holding
 * a table or separator and its measured height. computeTotalHeight sums those heights to size the
 * page, and writeElements adds each entry to the document. All tables use the shared topMargin and
 * the modern font path from PdfStyles.
 */
package com.dalvifen.fadi.easyaccounting.reports;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPRow;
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
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfImageUtils;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableStyle;
import com.dalvifen.fadi.easyaccounting.utilities.QrCodeGenerator;

import androidx.appcompat.app.AppCompatActivity;

import logo.LogoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose only job is to produce the PDF. It shows activity_main only while onCreate runs,
 * then finishes.
 */
public class TestReport extends AppCompatActivity {


    /**
     * Cell and table paddings and the three font sizes used across the builders: small for most
     * text, medium for headings, large for the company name.
     */
    private final float largePadding = 20f;
    private final float smallPadding = 6f;
    private final int smallFontSize = 15;
    private final int largeFontSize = 25;
    private final int mediumFontSize = 20;
    private final float tinyPadding = 12f;
    /**
     * Top margin handed to every TableStyle built here.
     */
    Float topMargin = 0f;
    /**
     * Total table width in points, shared by every builder. It stays 0 until onCreate sets it to
     * the configured page width minus 5.
     */
    private int tableWidth;

    /**
     * Builds a one-cell table of bold text with a 2-point border of the given type, and is used by
     * all four text wrappers below. padAmount becomes the table padding and padBottom the cell's
     * bottom padding. The cell's own second constructor argument is always largePadding.
     */
    private PdfPTable createTextTable(String text, Integer fontSize, Boarder borderType, Integer alignment, Float padAmount, Float padBottom) {
        List<CellBuilder> cellList = new ArrayList<>();
        // The style is created while the list is still empty, so it receives a size of 0.
        TableStyle tStyle = new TableStyle(topMargin, padAmount, cellList.size());
        CellBuilder cell = new CellBuilder(text, largePadding);
        cell.setBorderWidth(borderType, 2f);
        cell.setAlignment(alignment);
        cell.setFontSize(fontSize);
        cell.setBold(true);
        cell.setPaddingBottom(padBottom);
        cellList.add(cell);
        TableBuilder tableBuilder = new TableBuilder(tStyle, cellList, PdfStyles.getModernFontPath());
        PdfPTable table = tableBuilder.build();
        table.setTotalWidth(tableWidth);
        return table;
    }


    /**
     * Builds the column header row. Relative widths are 25, 20, 15 and 40, in the same order as
     * createItemRow, so header and item columns line up.
     */
    private ElementWithWidth createItemHeaderTable() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createBorderedCell("الإجمالي", 25f, Element.ALIGN_CENTER));
        cells.add(createBorderedCell("الإفرادي", 20f, Element.ALIGN_CENTER));
        cells.add(createBorderedCell("الكمية", 15f, Element.ALIGN_CENTER));
        cells.add(createBorderedCell("المادة", 40f, Element.ALIGN_CENTER));
        TableStyle tableStyle = new TableStyle(topMargin, 20f, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells, PdfStyles.getModernFontPath());
        PdfPTable innerTable = tableBuilder.build();
        innerTable.setTotalWidth(tableWidth);
        // Measures the first row only after setTotalWidth, since the row height depends on the
        // wrapped width. That height is stored as the entry's size for page sizing.
        float width = ((PdfPRow) innerTable.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(innerTable, width);
    }

    /**
     * Builds one bordered row per item. The total is a double and goes through formatMoney, while
     * price and quantity are strings and go through formatMoneyParsed.
     */
    private ElementWithWidth createItemRow(BellItem item) {
        List<CellBuilder> cells = new ArrayList<>();
        // The style is created before any cell is added, so it gets a size of 0.
        TableStyle tableStyle = new TableStyle(topMargin, largePadding, cells.size());
        cells.add(createBorderedCell(PV.formatMoney(item.total), 25f, Element.ALIGN_CENTER));
        cells.add(createBorderedCell(PV.formatMoneyParsed(item.curPrice), 20f, Element.ALIGN_CENTER));
        cells.add(createBorderedCell(PV.formatMoneyParsed(item.qty), 15f, Element.ALIGN_CENTER));
        cells.add(createBorderedCell(item.matName, 40f, Element.ALIGN_CENTER));
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells, PdfStyles.getModernFontPath());
        PdfPTable innerTable = tableBuilder.build();
        innerTable.setTotalWidth(tableWidth);
        float width = ((PdfPRow) innerTable.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(innerTable, width);
    }

    /**
     * Two borderless cells weighted 1 to 1.5, holding the time (right-aligned) and the invoice
     * date (left-aligned) as literal text.
     */
    private ElementWithWidth createInvoiceInfoTable() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createBorderlessCell("التوقيت 12:06:55", 1f, Element.ALIGN_RIGHT));
        cells.add(createBorderlessCell("تاريخ الفاتورة: 2021-12-03", 1.5f, Element.ALIGN_LEFT));
        TableStyle tableStyle = new TableStyle(topMargin, largePadding, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells, PdfStyles.getModernFontPath());
        PdfPTable innerTable = tableBuilder.build();
        innerTable.setTotalWidth(tableWidth);
        float width = ((PdfPRow) innerTable.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(innerTable, width);
    }

    /**
     * A separator has no table to measure, so its line width is used as its height. A 3-point line
     * adds 3 to the page height.
     */
    private ElementWithWidth createSeparatorLine(float lineWidth) {
        LineSeparator separator = PdfImageUtils.createSeparatorWithWidth(lineWidth);
        return new ElementWithWidth(separator, lineWidth);
    }

    /**
     * Blank spacer: one borderless cell holding a single space with zero table padding. Its height
     * is just one small-font line plus cell padding.
     */
    private ElementWithWidth createEmptySpacer() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(topMargin, 0f, cells.size());
        CellBuilder cell = new CellBuilder(" ", 1f);
        cell.setBorderWidth(Boarder.NONE, 2f);
        cell.setAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(smallFontSize);
        cells.add(cell);
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells, PdfStyles.getModernFontPath());
        PdfPTable innerTable = tableBuilder.build();
        innerTable.setTotalWidth(tableWidth);
        float width = ((PdfPRow) innerTable.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(innerTable, width);
    }

    /**
     * Loads the logo bitmap through LogoLoader and places it as a 125 by 125 image cell with no
     * border.
     */
    private ElementWithWidth createLogoTable() {
        List<CellBuilder> cells = new ArrayList<>();
        Bitmap bitmap = new LogoLoader(this).load();
        int size = 125;
        CellBuilder cell = new CellBuilder(bitmap, 3f, 3, 0, size, size);
        cell.setBorder(Boarder.NONE);
        cells.add(cell);
        TableStyle tableStyle = new TableStyle(topMargin, largePadding, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells, PdfStyles.getModernFontPath());
        PdfPTable innerTable = tableBuilder.build();
        innerTable.setTotalWidth(tableWidth);
        float width = ((PdfPRow) innerTable.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(innerTable, width);
    }

    /**
     * Sums the stored heights of all entries and adds 300 points. For example, entries totalling
     * 1200 give a page height of 1500.
     */
    private Float computeTotalHeight(List<ElementWithWidth> widths) {
        float total = 0f;
        for (ElementWithWidth elementWithWidth : widths) {
            total += elementWithWidth.getWidth();
        }
        // extra room below the content
        return total + 300f;
    }

    /**
     * Encodes the invoice_url string resource as a QR bitmap shown at 265 by 265. The fixed 265 is
     * returned as the height instead of a measured row height.
     */
    private ElementWithWidth createQrCodeTable() {
        List<CellBuilder> cells = new ArrayList<>();
        QrCodeGenerator qrCodeGenerator = new QrCodeGenerator();
        String invoiceUrlTxt = getString(R.string.invoice_url);

        Bitmap bitmap = qrCodeGenerator.generateQrCode(invoiceUrlTxt);
        int size = 265;
        CellBuilder cell = new CellBuilder(bitmap, 4f, 5, 0, size, size);
        cell.setBorder(Boarder.NONE);
        cells.add(cell);
        TableStyle tableStyle = new TableStyle(topMargin, 2f, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells, PdfStyles.getModernFontPath());
        PdfPTable innerTable = tableBuilder.build();
        innerTable.setTotalWidth(tableWidth);

        return new ElementWithWidth(innerTable, 265f);
    }

    /**
     * Single bordered cell with the amount and currency text, spanning the full table width.
     */
    private ElementWithWidth createCurrencyRow() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createBorderedCell("250,202,22  ريال سعودي ", 1f, Element.ALIGN_CENTER));
        TableStyle tableStyle = new TableStyle(topMargin, largePadding, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells, PdfStyles.getModernFontPath());
        PdfPTable innerTable = tableBuilder.build();
        innerTable.setTotalWidth(tableWidth);
        float width = ((PdfPRow) innerTable.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(innerTable, width);
    }

    /**
     * Amount and label cells weighted 1 to 2, so the label takes two thirds of the width. The
     * amount text is a literal.
     */
    private ElementWithWidth createTotalWithoutTaxRow() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createBorderlessCell("45,999,1", 1f, Element.ALIGN_LEFT));
        cells.add(createBorderlessCell("الإجمالي بدون  الضريبة المضافة:", 2f, Element.ALIGN_RIGHT));
        TableStyle tableStyle = new TableStyle(topMargin, largePadding, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells, PdfStyles.getModernFontPath());
        PdfPTable innerTable = tableBuilder.build();
        innerTable.setTotalWidth(tableWidth);
        float width = ((PdfPRow) innerTable.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(innerTable, width);
    }

    /**
     * Same layout as the pre-tax total row, for the tax amount line.
     */
    private ElementWithWidth createTaxRow() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createBorderlessCell("45,999,1", 1f, Element.ALIGN_LEFT));
        cells.add(createBorderlessCell("قيمة الضريبة المضافة 15 %: ", 2f, Element.ALIGN_RIGHT));
        TableStyle tableStyle = new TableStyle(topMargin, largePadding, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells, PdfStyles.getModernFontPath());
        PdfPTable innerTable = tableBuilder.build();
        innerTable.setTotalWidth(tableWidth);
        float width = ((PdfPRow) innerTable.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(innerTable, width);
    }

    /**
     * One borderless label cell for the tax-inclusive total. It goes through createCellWithBorder
     * with Boarder.NONE rather than createBorderlessCell.
     */
    private ElementWithWidth createGrandTotalRow() {
        List<CellBuilder> cells = new ArrayList<>();
        cells.add(createCellWithBorder("الإجمالي شامل ضريبة القيمة المضافة ", 1f, Element.ALIGN_CENTER, Boarder.NONE));

        TableStyle tableStyle = new TableStyle(topMargin, largePadding, cells.size());
        TableBuilder tableBuilder = new TableBuilder(tableStyle, cells, PdfStyles.getModernFontPath());
        PdfPTable innerTable = tableBuilder.build();
        innerTable.setTotalWidth(tableWidth);
        float width = ((PdfPRow) innerTable.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(innerTable, width);
    }

    /**
     * Centered text boxed on all sides, with large table padding and no extra bottom padding.
     */
    private ElementWithWidth createBorderedText(String text, Integer fontSize) {
        PdfPTable table = createTextTable(text, fontSize, Boarder.ALL, Element.ALIGN_CENTER, largePadding, 0f);
        float width = ((PdfPRow) table.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(table, width);
    }

    /**
     * Centered unboxed text with small table padding and tinyPadding below it, for stacked lines
     * such as the company details.
     */
    private ElementWithWidth createPlainText(String text, Integer fontSize) {
        PdfPTable table = createTextTable(text, fontSize, Boarder.NONE, Element.ALIGN_CENTER, smallPadding, tinyPadding);
        float width = ((PdfPRow) table.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(table, width);
    }

    /**
     * Like createBorderedText, but the caller picks the border sides. The invoice title uses
     * Boarder.B.
     */
    private ElementWithWidth createBorderedLine(String text, Integer fontSize, Boarder borderType) {
        PdfPTable table = createTextTable(text, fontSize, borderType, Element.ALIGN_CENTER, largePadding, 0f);
        float width = ((PdfPRow) table.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(table, width);
    }

    /**
     * Same as createPlainText but left-aligned, for the notes and customer lines near the end.
     */
    private ElementWithWidth createLeftAlignedText(String text, Integer fontSize) {
        PdfPTable table = createTextTable(text, fontSize, Boarder.NONE, Element.ALIGN_LEFT, smallPadding, tinyPadding);
        float width = ((PdfPRow) table.getRows(0, 1).get(0)).getMaxHeights();
        return new ElementWithWidth(table, width);
    }

    /**
     * Assembles every entry in the exact order it appears on the page. The returned list also
     * drives the page height, so anything added here grows the page automatically.
     */
    private List buildDocumentElements() {
        List<ElementWithWidth> elements = new ArrayList<>();

        elements.add(createLogoTable());
        elements.add(createPlainText("مؤسسة النموذج التجارية", largeFontSize));
        elements.add(createEmptySpacer());
        elements.add(createBorderedText("الرقم الضريبي: 123456789123456", smallFontSize));
        elements.add(createPlainText("شركة مختصة في التجارة الالكترونية المحلية والعالمية", smallFontSize));
        elements.add(createPlainText("المدينة - الحي - الشارع", smallFontSize));
        elements.add(createPlainText("0000000000000", smallFontSize));
        elements.add(createEmptySpacer());
        elements.add(createBorderedLine("فاتورة شراء - اجل", mediumFontSize, Boarder.B));
        elements.add(createPlainText("رقم الفاتورة: 330030", mediumFontSize));
        elements.add(createInvoiceInfoTable());
        elements.add(createEmptySpacer());
        elements.add(createSeparatorLine(3f));

        elements.add(createPlainText("السادة: زيد عمرو", mediumFontSize));
        elements.add(createPlainText("رقمه الضريبي: 963345878954531", smallFontSize));
        elements.add(createEmptySpacer());
        elements.add(createItemHeaderTable());

        // Six sample items alternating two names. Each gets the same fixed quantity, price and
        // total from createBellItem.
        List<BellItem> bellItems = new ArrayList<>();
        bellItems.add(createBellItem("شاحن سمارة متعدد"));
        bellItems.add(createBellItem("شاحن سمارة عادي"));
        bellItems.add(createBellItem("شاحن سمارة متعدد"));
        bellItems.add(createBellItem("شاحن سمارة عادي"));
        bellItems.add(createBellItem("شاحن سمارة متعدد"));
        bellItems.add(createBellItem("شاحن سمارة عادي"));

        // One row per item, placed directly under the header row.
        for (BellItem item : bellItems) {
            elements.add(createItemRow(item));
        }

        elements.add(createEmptySpacer());
        elements.add(createSeparatorLine(3f));
        elements.add(createTotalWithoutTaxRow());
        elements.add(createTaxRow());
        elements.add(createGrandTotalRow());
        elements.add(createCurrencyRow());
        elements.add(createQrCodeTable());
        elements.add(createLeftAlignedText("ملاحظات: تم دفع الفاتورة من قبل خالد بكر", smallFontSize));
        elements.add(createLeftAlignedText("موبايل العميل: 0000000000001", smallFontSize));
        elements.add(createLeftAlignedText("عنوان العميل: المدينة - شارع المثال - بجانب المتجر", smallFontSize));
        elements.add(createSeparatorLine(3f));
        elements.add(createPlainText("ملاحظات اسفل الفاتورة", smallFontSize));
        elements.add(createEmptySpacer());
        elements.add(createEmptySpacer());
        // The print stamp uses the current date and time from PV, unlike the fixed invoice date
        // and time above.
        elements.add(createPlainText("طبعت الفاتورة في: " + PV.todayDate() + " الوقت " + PV.currentTime(), smallFontSize));

        return elements;
    }

    /**
     * Adds each entry's table and then its separator, skipping whichever is null. The first
     * DocumentException stops the loop and is only printed, so the remaining entries are not
     * written and the exception does not reach the caller.
     */
    private void writeElements(Document document, List elements) throws DocumentException {
        try {
            for (Object obj : elements) {
                // Every element must be an ElementWithWidth; any other object makes this cast
                // throw ClassCastException.
                ElementWithWidth element = (ElementWithWidth) obj;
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
     * Regular-weight small-font cell with a 2-point border on all sides and no bottom padding.
     * Width is the relative column weight.
     */
    private CellBuilder createBorderedCell(String text, Float width, Integer alignment) {
        CellBuilder cell = new CellBuilder(text, width);
        cell.setBorderWidth(Boarder.ALL, 2f);
        cell.setAlignment(alignment);
        cell.setFontSize(smallFontSize);
        cell.setBold(false);
        cell.setPaddingBottom(0f);
        return cell;
    }

    /**
     * Same settings as createBorderedCell, except the caller chooses which border sides to draw.
     */
    private CellBuilder createCellWithBorder(String text, Float width, Integer alignment, Boarder border) {
        CellBuilder cell = new CellBuilder(text, width);
        cell.setBorderWidth(border, 2f);
        cell.setAlignment(alignment);
        cell.setFontSize(smallFontSize);
        cell.setBold(false);
        cell.setPaddingBottom(0f);
        return cell;
    }

    /**
     * Borderless small-font cell. It never calls setBold, so the weight is whatever CellBuilder
     * defaults to.
     */
    private CellBuilder createBorderlessCell(String text, Float width, Integer alignment) {
        CellBuilder cell = new CellBuilder(text, width);
        cell.setBorder(Boarder.NONE);
        cell.setAlignment(alignment);
        cell.setFontSize(smallFontSize);
        cell.setPaddingBottom(0f);
        return cell;
    }

    /**
     * Creates a sample item with quantity 1400 and price 25000. The total of 160000 is assigned
     * directly, not computed from quantity times price.
     */
    public BellItem createBellItem(String matName) {

        BellItem item = new BellItem(this);
        item.matName = matName;
        item.qty = "1400";
        item.curPrice = "25000";
        item.total = 160000.0;
        return item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // Reads the page width setting, defaulting to "375", and subtracts 5, so the default
            // gives a table width of 370. A non-numeric setting throws NumberFormatException,
            // which the catch below does not handle.
            tableWidth = Integer.parseInt(PM.getStringWithDefault(PM.names.width_page, this, "375")) - 5;
            // The elements must be built before the report, because the report's page height comes
            // from their summed sizes.
            final List elements = buildDocumentElements();
            final CompanyPdfReport companyPdfReport = new CompanyPdfReport(this, this.computeTotalHeight(elements));
            writeElements(companyPdfReport.getDocument(), elements);
            // finish only asks for the activity to end, so close still runs in this call and
            // completes the PDF.
            finish();
            companyPdfReport.close();
        } catch (DocumentException e) {

            e.printStackTrace();
        }
    }
}
