/*
 * Builds a PDF report of one material's movements. generatePdf reads user preferences and company
 * settings, then builds a page header and footer handler and creates an A4 PdfReport. It fills
 * that report's document through addContent, stores the title under "share_fileName" in TempStore,
 * and only then calls open. addContent appends, in order, a title table, a separator, a column
 * header row, one table per movement, an optional summary header and value pair chosen by
 * MatMovementReportOption flags, and a company footer. showUserName is set by generatePdf and read
 * by addContent, so addContent relies on generatePdf having run first.
 */
package app.report.matmovement;

import android.content.Context;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.pdfhelper.Boarder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.CellBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfImageUtils;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfReport;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.ReportPageEvents;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableStyle;
import com.dalvifen.fadi.easyaccounting.pdfreports.shared.HeaderWeight;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;

import java.util.ArrayList;
import java.util.List;

import company.CompanyNameSource;
import reportheader.ReportBuilder;
import reportheader.ReportParams;
import app.labels.LocalizedStrings;
import model.BellItem2;

public class MatMovementPdfWriter {

    /**
     * Used for string resources, preferences, company settings and the report builders.
     */
    Context context;

    MatMovementReportData reportData;
    /**
     * Taken from reportData once in the constructor; addContent iterates this reference.
     */
    List<BellItem2> movements;


    private final MatMovementReportOption options;
    /**
     * Assigned in generatePdf; only its footer text is read there.
     */
    CompanyInfo companyInfo;
    /**
     * Set in generatePdf before addContent runs, and checked by addContent to decide whether the
     * company footer is added.
     */
    boolean showUserName;
    boolean showSecondPrice;
    private final boolean enabled = true;

    /**
     * Both values are passed into every TableStyle this class creates.
     */
    Float minCellWidth = 0f;
    Float cellSpacing = 4f;

    // ---------- Constructor ----------
    public MatMovementPdfWriter(
            Context context,

            MatMovementReportData reportData,
            MatMovementReportOption options) {

        this.context = context;

        this.reportData = reportData;
        // Movements are read once here, so each later report run iterates whatever list this call
        // returned.
        this.movements = reportData.getMovements();
        this.options = options;

    }

    private void addContent(Document document) {
        try {

            PdfPTable headerTable = buildTitleTable();
            // Spacing follows the base font size: with a font size of 12, this gives 3 points
            // before the title and 5 after it.
            headerTable.setSpacingBefore(PdfStyles.fontSize-9);
            headerTable.setSpacingAfter(PdfStyles.fontSize-7); // Optional spacing after
            document.add(headerTable);
            document.add(PdfImageUtils.createSeparator());

            PdfPTable columnsHeaders = buildColumnHeaders();
            columnsHeaders.setSpacingBefore(PdfStyles.fontSize-7); // Optional spacing after
            document.add(columnsHeaders);
            // Each movement is added as its own one-row table rather than as a row of one shared
            // table.
            int counter =0;

            while (counter < movements.size()) {
                BellItem2 movement =  movements.get(counter);
                // counter is incremented before the row is built, so the first movement is
                // numbered 1; three movements give the numbers 1, 2 and 3.
                counter++;
                document.add(buildMovementRow(movement,counter));

            }


            // Both summary tables check the same flags in the same order, so header i labels value
            // i. With only showGain and showQtyIn set, each table has two columns: profit, then
            // quantity in.
            PdfPTable summaryHeaders = buildSummaryHeaders();
            PdfPTable summaryValues = buildSummaryValues();

            if (null != summaryHeaders) {
                summaryHeaders.setSpacingBefore(30f); // ضبط المسافة قبل الجدول
                document.add(summaryHeaders);
                document.add(summaryValues);


            }


            // The footer needs both a current user and the showUserName preference, which defaults
            // to true.
            if (PV.currentUser != null && this.showUserName)
                document.add(buildCompanyFooter());

        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins a fixed prefix and the material name with a space, then passes the result through
     * sanitizeFileName. The same string serves as the visible title and as the stored share file
     * name.
     */
    private String buildTitle() {
        return PV.sanitizeFileName(String.format("%1$s %2$s","\u062a\u0642\u0631\u064a\u0631 \u062d\u0631\u0643\u0629 \u0645\u0627\u062f\u0629 ",reportData.getMaterialName()));
    }

    private PdfPTable buildTitleTable() {
        List cells = new ArrayList<>();
        TableStyle style = new TableStyle(minCellWidth, cellSpacing, cells.size());



        String title = buildTitle();

        // A single borderless cell with weight 1, centred, in the header colour, two points larger
        // than the base font.
        CellBuilder titleCell = new CellBuilder(title, 1f);
        titleCell.setBorder(Boarder.NONE);
        titleCell.setTextColor(PdfStyles.headerColor);
        titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        titleCell.setFontSize(PdfStyles.fontSize+2);
        cells.add(titleCell);



        return new TableBuilder(style, cells).build();
    }

    /**
     * Used only for the company label in the footer; every other label comes from
     * context.getString.
     */
    private String getLabel(int resId) {
        return LocalizedStrings.getString2(resId, context);
    }


    // دوال مساعدة لإنشاء الخلايا
    private CellBuilder buildBoxedCell(String value, Float weight) {
        CellBuilder cell = new CellBuilder(value, weight);
        cell.setBorder(Boarder.ALL);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(PdfStyles.fontSize);
        return cell;
    }

    /**
     * The column order and the HeaderWeight entries must match buildMovementRow. Each movement is
     * a separate table, so its columns line up with these headers only when both use the same
     * weights in the same order.
     */
    private PdfPTable buildColumnHeaders() {
        List cells = new ArrayList<>();
            cells.add(buildHeaderCell(context.getString(R.string.qty), HeaderWeight.MatMovement.Qty.get()));
            cells.add(buildHeaderCell(context.getString(R.string.price), HeaderWeight.MatMovement.Price.get()));
            cells.add(buildHeaderCell(context.getString(R.string.account), HeaderWeight.MatMovement.AccountName.get()));
            cells.add(buildHeaderCell(context.getString(R.string.bill_no), HeaderWeight.MatMovement.BillNo.get()));
            cells.add(buildHeaderCell(context.getString(R.string.bill_type), HeaderWeight.MatMovement.BillType.get()));
            cells.add(buildHeaderCell(context.getString(R.string.date), HeaderWeight.MatMovement.Date.get()));
            cells.add(buildHeaderCell(context.getString(R.string.no), HeaderWeight.MatMovement.No.get()));

        TableStyle style = new TableStyle(minCellWidth, cellSpacing, cells.size());
        return new TableBuilder(style, cells).build();
    }

    /**
     * Same layout as buildBoxedCell, with the primary colour as background and header-coloured
     * text.
     */
    private CellBuilder buildHeaderCell(String text, Float weight) {
        CellBuilder header = new CellBuilder(text, weight);
        header.setBorder(Boarder.ALL);
        header.setHorizontalAlignment(Element.ALIGN_CENTER);
        header.setFontSize(PdfStyles.fontSize);
        header.setBackgroundColor(PdfStyles.primaryColor);
        header.setTextColor(PdfStyles.headerColor);
        return header;
    }





    private PdfPTable buildMovementRow(BellItem2 item,Integer no) {
        List cells = new ArrayList<>();
            // Quantity column: unitPrice is normalised, parsed, made non-negative with Math.abs
            // and formatted, then the unit name is appended after a space. A unitPrice of "-3"
            // with unit "box" shows the formatted value of 3 followed by " box".
            cells.add(buildBoxedCell(   PV.formatAmount(Math.abs(PV.parseDoubleSafe(PV.normalizeNumberString(item.unitPrice))))+" "+item.unitName, HeaderWeight.MatMovement.Qty.get()));


            // Price is formatted as money by PV.formatMoneyParsed.
            cells.add(buildBoxedCell( PV.formatMoneyParsed(item.price), HeaderWeight.MatMovement.Price.get()));

            cells.add(buildBoxedCell( item.accountName, HeaderWeight.MatMovement.AccountName.get()));
            cells.add(buildBoxedCell( item.num1, HeaderWeight.MatMovement.BillNo.get()));
            cells.add(buildBoxedCell( item.typeName, HeaderWeight.MatMovement.BillType.get()));
            cells.add(buildBoxedCell( item.date, HeaderWeight.MatMovement.Date.get()));
            // The running number uses header styling, so the number column shares the header's
            // coloured background.
            cells.add(buildHeaderCell( no.toString(), HeaderWeight.MatMovement.No.get()));


        TableStyle style = new TableStyle(minCellWidth, cellSpacing, cells.size());
        return new TableBuilder(style, cells).build();
    }

    /**
     * Each enabled flag adds one column of weight 1. If every flag is false, the list stays empty.
     */
    private PdfPTable buildSummaryHeaders() {
        List cells = new ArrayList<>();



        if (options.getShowGain())
            cells.add(buildHeaderCell(context.getString(R.string.profit), 1f));
        if (options.getShowBalance())
            cells.add(buildHeaderCell(context.getString(R.string.balance), 1f));
        if (options.getShowQtyOut())
            cells.add(buildHeaderCell(context.getString(R.string.lc_quantity_out), 1f));
        if (options.getShowQtyIn())
            cells.add(buildHeaderCell(context.getString(R.string.lc_quantity_in), 1f));
        if (options.getShowOutValue())
            cells.add(buildHeaderCell(context.getString(R.string.total_value_out), 1f));
        if (options.getShowInValue())
            cells.add(buildHeaderCell(context.getString(R.string.total_value_in), 1f));

        TableStyle style = new TableStyle(minCellWidth, cellSpacing, cells.size());
        return new TableBuilder(style, cells).build();
    }

    /**
     * Mirrors buildSummaryHeaders cell for cell. Adding or reordering a column in only one of the
     * two methods misaligns the labels and values.
     */
    private PdfPTable buildSummaryValues() {
        List cells = new ArrayList<>();
        if (options.getShowGain())
            cells.add(buildBoxedCell(reportData.getGain(), 1f));
        if (options.getShowBalance())
            cells.add(buildBoxedCell(reportData.getBalance(), 1f));
        if (options.getShowQtyOut())
            cells.add(buildBoxedCell(reportData.getQtyOut(), 1f));
        if (options.getShowQtyIn())
            cells.add(buildBoxedCell(reportData.getQtyIn(), 1f));
        if (options.getShowOutValue())
            cells.add(buildBoxedCell(reportData.getOutValue(), 1f));
        if (options.getShowInValue())
            cells.add(buildBoxedCell(reportData.getInValue(), 1f));

        TableStyle style = new TableStyle(minCellWidth, cellSpacing, cells.size());
        return new TableBuilder(style, cells).build();
    }


    private PdfPTable buildCompanyFooter() {
        List cells = new ArrayList<>();
        TableStyle style = new TableStyle(minCellWidth, cellSpacing, cells.size());


        // Uses the primary company name unless it is empty, in which case the fallback name is
        // used.
        String companyName =  CompanyNameSource.getPrimaryName().isEmpty()
    ? CompanyNameSource.getFallbackName()
                : CompanyNameSource.getPrimaryName();

        // Produces the localized company label followed by the name in square brackets, shown
        // left-aligned and without a border.
        String company = this.getLabel(R.string.company)+" [ "+companyName+" ]";
        CellBuilder companyCell = new CellBuilder(company, 1f);
        companyCell.setBorder(Boarder.NONE);
        companyCell.setTextColor(PdfStyles.headerColor);
        companyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        companyCell.setFontSize(PdfStyles.fontSize);
        cells.add(companyCell);
        return new TableBuilder(style, cells).build();
    }


    // ---------- Public API ----------
    public void generatePdf()  {
        try {

            // showUserName is read without a context and showSecondPrice with one; both default to
            // true.
            showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, true);
            showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice,context, true);
            companyInfo = new CompanyInfo(context);
            // The loaded settings replace the freshly constructed CompanyInfo.
            companyInfo = companyInfo.loadSettings();

            // A null footer becomes an empty string before it reaches the page handler.
            String footer = PV.nullToEmpty(companyInfo.footer);

            // Passes today's date, the current time, the report description and the tax-bill flag;
            // the remaining positions get empty strings and null.
            ReportParams report =new ReportParams(PV.todayDate(), PV.currentTime(), "", reportData.getDescription(), "", PV.isTaxBellType(context),null );

            ReportBuilder reportHeader=new ReportBuilder(context,report);
            // Combines the header built by ReportBuilder with the company footer text into the
            // handler passed to PdfReport.
            ReportPageEvents headerHandler = new ReportPageEvents(reportHeader.buildHeader(), footer, "");

            // Always on A4
            PdfReport builder = new PdfReport(context, headerHandler, PageSize.A4);

            // Content is added to the document before open is called, so the document is complete
            // when open runs.
            addContent(builder.getDocument());

            // Stores the sanitized title under the key "share_fileName".
            TempStore.put( buildTitle(),"share_fileName");

            builder.open();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

}
