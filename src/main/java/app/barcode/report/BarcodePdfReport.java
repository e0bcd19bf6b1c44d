/*
 * Builds an A4 PDF sheet that repeats one barcode bitmap in a grid of tables. generatePdf reads
 * the margins and the barcode height in millimetres from preferences, falling back to defaults,
 * and converts them to PDF points. It then creates a PdfReport and adds option.getRowCount()
 * tables. Each table holds a single row of barcode cells with blank spacer columns between them.
 * Finally it stores the sheet label in TempStore and opens the report. The margin fields are
 * shared state: buildTable and buildColumnWidths read them, so generatePdf has to assign them
 * before any table is built.
 */
package app.barcode.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.pdfhelper.Boarder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfImageUtils;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfReport;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.TempStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BarcodePdfReport {
    /**
     * Converts millimetres to PDF points, since a PDF point is 1/72 inch. For example, the default
     * 5 mm margin becomes about 14.18 points.
     */
    private final float pointsPerMm = 2.8350167F;
    Context context;
    Rectangle pageSize = PageSize.A4;
    BarcodeReportOption option;
    Float baseHeight = 0.0F,cellHeight = 0.0F;
    /**
     * The A4 width in points, truncated to an int (595). This is the width that barcode columns
     * are fitted into.
     */
    int pageWidth = (int) pageSize.getWidth();
    private final Bitmap barcodeBitmap;

    /**
     * These start out as point values; generatePdf overwrites all four with preference millimetres
     * multiplied by pointsPerMm.
     */
    private float marginBetween = 5f;
    private float marginSide = 5f;
    private float marginTop = 5f;
    private float barcodeHeight = 30f;
    public BarcodePdfReport(Context context, BarcodeReportOption option, Bitmap barcodeBitmap) {
        this.context=context;
        this.option=option;
        this.barcodeBitmap = barcodeBitmap;
    }
    /**
     * Builds one sheet row: a leading side-margin cell, then pairs of barcode and spacer cells.
     * There are as many pairs as fit across the page.
     */
    private PdfPTable buildTable() throws DocumentException {
        float cellWidth = pointsPerMm * option.getRowWidth();
        // حساب عدد خلايا الباركود التي تتسع لها الصفحة
        int cellCount = (int) Math.floor((pageWidth- marginSide) / (cellWidth + marginBetween));
        // إنشاء جدول جديد
        int columnCount = 1 + (cellCount * 2);
        // For example, a 40 mm row width gives cellWidth 113.4. With 14.175-point margins,
        // floor((595 - 14.175) / 127.575) = 4 barcodes and 1 + 2*4 = 9 columns. If the label is
        // wider than the page, cellCount is 0 and only the margin column remains.
        PdfPTable table = new PdfPTable(columnCount);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(this.createBlankCell()); // Leading blank cell (side margin)
        // Add barcode cells, each followed by a blank spacer cell
        for (int i = 0; i < cellCount; i++) {
            // Columns from left to right: Barcode, Blank
            table.addCell(this.createBarcodeCell(cellWidth, barcodeHeight));
            table.addCell(this.createBlankCell()); // Empty cell on the right
        }
        // The widths are listed in the same order the cells were added. Locking the width makes
        // iText use these absolute point widths instead of a percentage of the page.
        table.setTotalWidth(buildColumnWidths(cellWidth, cellCount));
        table.setLockedWidth(true);
        return table;
    }
    /**
     * Adds one table per requested row. Any exception is printed and swallowed, so the rows after
     * it are skipped.
     */
    private void addTablesToDocument(Document document) {
        try {
            for (int i = 0; i < option.getRowCount() ; i++) {
                PdfPTable table = buildTable();
                // Gives the same vertical gap between rows as the horizontal gap between barcodes.
                table.setSpacingAfter(marginBetween);
                document.add(table);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    /**
     * The label is built from a fixed prefix and suffix and passed through PV.sanitizeFileName, so
     * it can serve as the shared file name.
     */
    private String getSheetLabel() {
        String prefix = "لصاقة ";
        String suffix = "A";
        return PV.sanitizeFileName(String.format("%1$s %2$s", prefix, suffix));
    }

    /**
     * Produces 1 + 2*cellCount widths: the side margin, then each barcode width followed by the
     * gap after it.
     */
    private float[] buildColumnWidths(float cellWidth, int cellCount) {
        List<Float> widthList = new ArrayList<>();
        widthList.add(marginSide);
        // Add column widths:
        for (int i = 0; i < cellCount; i++) {
            widthList.add(cellWidth);     // Barcode cell
            widthList.add(marginBetween); // Spacing between cells
        }


        float[] widthArray = new float[widthList.size()];
        for (int j = 0; j < widthList.size(); j++) {
            widthArray[j] = widthList.get(j) != null ? widthList.get(j) : Float.NaN;
        }
        return widthArray;
    }

    /**
     * If converting the bitmap fails, the error is printed and an empty cell with the same
     * alignment and border settings is returned instead.
     */
    public PdfPCell createBarcodeCell(float desiredWidth, float desiredHeight ) {
        Font font = FontFactory.getFont(PdfStyles.getModernFontPath(), BaseFont.IDENTITY_H, 10);
        font.setColor(PdfStyles.footerColor);
        PdfPCell barcodeCell = new PdfPCell();
        try {
            Image barcode = PdfImageUtils.toImage(barcodeBitmap, desiredWidth, desiredHeight);
            // Stretch the image over the full cell width
            barcode.setWidthPercentage(100f);
            barcodeCell =new PdfPCell(barcode, false);
        } catch (IOException | BadElementException e) {
            e.printStackTrace();
        }
        // Add arabic text support
        barcodeCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        barcodeCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        barcodeCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        // A border is drawn around each barcode only when the option asks for one; spacer cells
        // never get a border.
        if (option.isShowBorder()) {
            barcodeCell.setBorder(Boarder.ALL.getValue());
            barcodeCell.setBorderColor(BaseColor.BLACK);
        } else {
            barcodeCell.setBorder(Boarder.NONE.getValue());
        }
        return barcodeCell;
    }
    public PdfPCell createBlankCell() {
        Font font = FontFactory.getFont(PdfStyles.getModernFontPath(), BaseFont.IDENTITY_H, 10);
        font.setColor(PdfStyles.footerColor);
        // A single-space paragraph gives the spacer cell a line of text, so it has height while
        // showing nothing.
        Paragraph paragraph = new Paragraph(" ", font);
        PdfPCell textCell= new PdfPCell(paragraph);
        // Add arabic text support
        textCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        textCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        textCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        textCell.setBorder(Boarder.NONE.getValue());
        return textCell;
    }

    /**
     * The order matters: margins and height are read first, then the document is filled, the label
     * is stored, and the report is opened last.
     */
    public void generatePdf() {
        marginBetween  = PM.getIntWithDefault(PM.names.BARCODE_MARGIN_BETWEEN, 5, context) * pointsPerMm;
        marginSide =    PM.getIntWithDefault(PM.names.BARCODE_MARGIN_SIDE, 5, context) * pointsPerMm;
        marginTop = PM.getIntWithDefault(PM.names.BARCODE_MARGIN_TOP, 5, context) * pointsPerMm;
        barcodeHeight = PM.getIntWithDefault(PM.names.BARCODE_HEIGHT, 30, context) * pointsPerMm;
        // With the default 30 mm height and 5 mm gap, this is 85.05 + 14.175 ≈ 99.23 points.
        cellHeight =  PM.getIntWithDefault(PM.names.BARCODE_HEIGHT, 30, context) * pointsPerMm + marginBetween;
        Log.e("my_tag", "barcodeHigh: " + barcodeHeight);
        Log.e("my_tag", "pageHeigh: " + pageSize.getHeight());
        // marginTop is only passed to PdfReport; the tables themselves use marginSide and
        // marginBetween.
        PdfReport report = new PdfReport(context, pageSize, marginTop);

        addTablesToDocument(report.getDocument());
        // Stores the sanitized label under "share_fileName" before the report is opened.
        TempStore.put(getSheetLabel(),"share_fileName");
        report.open();
    }
}
