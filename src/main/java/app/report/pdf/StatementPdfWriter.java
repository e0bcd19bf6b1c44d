/*
 * Builds a materials report PDF. generatePdf reads display preferences and company settings, then
 * sets up an A4 report whose page events carry a built header and the company footer text.
 * writeDocument then appends a title table, a separator, a column header row, one table per item,
 * an optional totals table and an optional printed-by footer. Which columns appear depends on the
 * report options, and the header and item rows add their cells in the same order so the columns
 * line up. The showUserName and showItemNumber fields must be set in generatePdf before
 * writeDocument reads them.
 */
package app.report.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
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

import java.util.ArrayList;
import java.util.List;

import company.CompanyNameSource;
import labels.LabelItemGroup;
import labels.LabelRepository;
import model.MaterialThumbStore;
import reportheader.ReportBuilder;
import reportheader.ReportParams;

public class StatementPdfWriter {

    Language language;
    Context context;
    MaterialsReportData reportData;
    CompanyInfo companyInfo;
    boolean showSecondPrice;
    boolean showUserName;
    /**
     * Raw list taken from the report data at construction; each entry is cast to
     * MaterialsReportItem when its row is written.
     */
    List items;
    /**
     * Start and end padding handed to every TableStyle built here.
     */
    Float paddingStart = 0.f;
    Float paddingEnd = 4.f;
    /**
     * Starts as true, but generatePdf replaces it with hasDetails(), so the item-number column
     * shows only when details are enabled and some item has a non-empty number.
     */
    private boolean showItemNumber = true;



    public StatementPdfWriter(Context c, MaterialsReportData data, Language lang){
        this.context = c;
        this.reportData = data;
        this.items = data.getItems();
        this.language = lang;
    }

    /**
     * Adds each table in page order. A DocumentException stops writing at the failing table and is
     * only printed, so the document keeps whatever was added before it.
     */
    private void writeDocument(Document doc) {
        try {
            PdfPTable infoTable = buildInfoTable();

            // Spacing follows the base font size; for example, a size of 12 gives 3 points before
            // the title and 5 after it.
            infoTable.setSpacingBefore(PdfStyles.fontSize -9 );
            infoTable.setSpacingAfter(PdfStyles.fontSize -7 );
            doc.add(infoTable);

            doc.add(PdfImageUtils.createSeparator());
            PdfPTable columnHeaderTable = buildColumnHeaderTable();
            columnHeaderTable.setSpacingBefore(PdfStyles.fontSize - 7);
            doc.add(columnHeaderTable);

            // Each item becomes its own one-row table, and i is passed so that the number column
            // shows i + 1, starting at 1.
            for (int i = 0; i < items.size(); i++) {
                MaterialsReportItem itemValues = (MaterialsReportItem) items.get(i);
                doc.add(buildItemRow(itemValues, i));
            }

            // Null when neither total option is enabled, in which case no totals section is added.
            PdfPTable totalsTable = buildTotalsTable();
            if (totalsTable != null) {
                totalsTable.setSpacingBefore(20);
                doc.add(totalsTable);
            }


            // The printed-by footer needs both a current user and the showUserName preference.
            if (PV.currentUser != null && showUserName) {
                doc.add(buildFooterTable());
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fixed literal title; the format call passes it through unchanged.
     */
    private String getTitle() {
        String statementTitle = "تقرير المواد";
        return String.format("%1$s", statementTitle);
    }


    /**
     * True only when the details option is on and at least one item has a non-empty item number;
     * an empty item list gives false.
     */
    private boolean hasDetails() {
        //- check  if details settings is active
        if(!reportData.getOptions().isDetailsEnabled()) return false;

        //- check if  all items has no details
        for(MaterialsReportItem i : reportData.getItems()){
            if(!i.getItemNumber().isEmpty()){
                return true;
            }
        }
        return false;
    }

    /**
     * One borderless, centred cell holding the title from the report options, two points larger
     * than the base font size.
     */
    private PdfPTable buildInfoTable() {
        List cells = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(paddingStart, paddingEnd, cells.size());

        String reportTitle = reportData.getOptions().getTitle();

        CellBuilder titleCell = new CellBuilder(reportTitle, 1f);
        titleCell.setBorder(Boarder.NONE);
        titleCell.setTextColor(PdfStyles.headerColor);
        titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        titleCell.setFontSize(PdfStyles.fontSize + 2);

        cells.add(titleCell);
        return new TableBuilder(tableStyle, cells).build();
    }


    /**
     * Looks up a label by resource id in the store report label group, for the language chosen at
     * construction.
     */
    private String localize(int res) {
        return LabelRepository.Companion.getLabelName(res, LabelItemGroup.StoreReportGroup.INSTANCE ,language,context );
    }

    /**
     * Body cell: full border, centred text and the base font size.
     */
    private CellBuilder createBorderedCell(String text, Float weight) {
        CellBuilder cell = new CellBuilder(text, weight);
        cell.setBorder( Boarder.ALL);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(PdfStyles.fontSize);
        return cell;
    }

    /**
     * Adds the optional columns in the fixed order image, total, price, quantity, unit, then
     * always the name, then the optional item number, and always the sequence number last.
     * buildItemRow must add its cells in the same order and with the same weights, or the rows
     * will not line up under the header. The column count is the number of cells added.
     */
    private PdfPTable buildColumnHeaderTable() {
        List cells = new ArrayList<>();

        if (reportData.getOptions().isImageShown()) {
            cells.add(createHeaderCell(localize(R.string.item_img), HeaderWeight.StoreReport.Image.get()));
        }
        if (reportData.getOptions().isTotalShown()) {
            cells.add(createHeaderCell(localize(2131952364), HeaderWeight.StoreReport.Total.get()));
        }
        if (reportData.getOptions().isPriceShown()) {
            cells.add(createHeaderCell(localize(2131953451),HeaderWeight.StoreReport.Price.get()  ));
        }
        if (reportData.getOptions().isQuantityShown()) {
            cells.add(createHeaderCell(localize(2131953186), HeaderWeight.StoreReport.Qty.get()));
        }
        if (reportData.getOptions().isUnitShown()) {
            cells.add(createHeaderCell(localize(R.string.stock_item_unit_name), HeaderWeight.StoreReport.Unit.get()));
        }

        cells.add(createHeaderCell(localize(R.string.grid_2_title), HeaderWeight.StoreReport.Name.get()));
        if (showItemNumber) {
            cells.add(createHeaderCell(localize(R.string.item_item_num), HeaderWeight.StoreReport.ItemNum.get()));
        }
        cells.add(createHeaderCell(localize(R.string.id), HeaderWeight.StatementNormalItem.No.get()));

        TableStyle style = new TableStyle(paddingStart, paddingEnd, cells.size());
        return new TableBuilder( style, cells).build();
    }
    /**
     * Same layout as a body cell, but filled with the primary colour and drawn in the header text
     * colour.
     */
    private CellBuilder createHeaderCell(String text, Float weight) {
        CellBuilder cell = new CellBuilder(text, weight);
        cell.setBorder(Boarder.ALL);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(PdfStyles.fontSize);
        cell.setBackgroundColor(PdfStyles.primaryColor);
        cell.setTextColor(PdfStyles.headerColor);
        return cell;
    }

    /**
     * Builds one item as its own table whose cells mirror the header's optional columns; position
     * is zero-based.
     */
    private PdfPTable buildItemRow(MaterialsReportItem i, Integer position) {
        List cells = new ArrayList<>();

        if (reportData.getOptions().isImageShown()) {
            // The image cell's width and height are five times the base font size, for example 50
            // for a size of 10. When no thumbnail exists, or it fails to load or decode, an empty
            // bordered cell keeps the column in place.
            int ts= PdfStyles.fontSize * 5;
            Bitmap img = loadImage(i.getId());
            if(img !=null){
                cells.add(new CellBuilder(img, HeaderWeight.StoreReport.Image.get(),1,0, ts, ts));
            }else{
                cells.add(createBorderedCell("", HeaderWeight.StoreReport.Image.get()));
            }

        }
        if (reportData.getOptions().isTotalShown()) {
            cells.add(createBorderedCell(PV.formatMoneyParsed(i.getTotal()), HeaderWeight.StoreReport.Total.get()));
        }

        if (reportData.getOptions().isPriceShown()) {
            // When the price-value option is on, the numeric price is formatted first; otherwise
            // the item's price text is used. Either way the result passes through
            // formatMoneyParsed.
            String price = !reportData.getOptions().isPriceValueUsed() ? i.getPriceText() : PV.formatMoney(i.getPriceValue());
            cells.add(createBorderedCell(PV.formatMoneyParsed(price),HeaderWeight.StoreReport.Price.get() ));
        }


        if (reportData.getOptions().isQuantityShown()) {
            cells.add(createBorderedCell(PV.formatMoneyParsed(i.getQuantity()), HeaderWeight.StoreReport.Qty.get()));
        }


        if (reportData.getOptions().isUnitShown()) {
            cells.add(createBorderedCell(i.getUnit(), HeaderWeight.StoreReport.Unit.get()));
        }
        cells.add(createBorderedCell(i.getName(), HeaderWeight.StoreReport.Name.get()));
        if (showItemNumber) {
            cells.add(createBorderedCell(i.getItemNumber(), HeaderWeight.StoreReport.ItemNum.get()));
        }

        // Styled like a header cell and showing position + 1, so the first item is numbered 1.
        CellBuilder sequentialNumberCell = new CellBuilder(String.valueOf(position + 1),HeaderWeight.StatementNormalItem.No.get());
        sequentialNumberCell.setBorder(Boarder.ALL);
        sequentialNumberCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        sequentialNumberCell.setFontSize(PdfStyles.fontSize);
        sequentialNumberCell.setTextColor(PdfStyles.headerColor);
        sequentialNumberCell.setBackgroundColor(PdfStyles.primaryColor);
        cells.add(sequentialNumberCell);

        TableStyle tableStyle = new TableStyle(paddingStart, paddingEnd, cells.size());

        return new TableBuilder( tableStyle, cells).build();
    }

    /**
     * Each enabled total adds a value cell followed by its label cell, giving 2 or 4 columns. With
     * neither total enabled it returns null.
     */
    private PdfPTable buildTotalsTable() {
        List cells = new ArrayList<>();

        if(reportData.getOptions().isTotalQuantityShown()) {
            cells.add(createBorderedCell(PV.formatAmount(reportData.getTotalQuantity()), 1.0f));
            cells.add(createHeaderCell(localize(2131952368), 1.0f));
        }
        if(reportData.getOptions().isTotalPriceShown()) {
            cells.add(createBorderedCell(PV.formatMoneyParsed(reportData.getTotalPrice()), 1.0f));
            cells.add(createHeaderCell(localize(2131953073), 1.0f));
        }
        if(cells.size() == 0) return null;

        TableStyle tableStyle = new TableStyle(paddingStart, paddingEnd, cells.size());

        return new TableBuilder( tableStyle, cells).build();
    }


    /**
     * Reads the stored thumbnail bytes for the item id and decodes them. A missing thumbnail, or
     * any exception while reading or decoding, yields null.
     */
    private Bitmap loadImage(int id) {
        try {
            MaterialThumbStore store = new MaterialThumbStore(context);
            byte[] image = store.getThumb(id);

            if (image != null) {
                return BitmapFactory.decodeByteArray(image, 0, image.length);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * A single borderless, left-aligned cell with the localized printed-by label followed by the
     * name in brackets. It uses the primary name from CompanyNameSource unless that name is empty,
     * and then falls back to the fallback name.
     */
    private PdfPTable buildFooterTable() {
        List footerCells = new ArrayList<>();

        TableStyle style = new TableStyle(paddingStart , paddingEnd, footerCells.size());

        String name = CompanyNameSource.getPrimaryName().isEmpty() ?
                CompanyNameSource.getFallbackName() :
                CompanyNameSource.getPrimaryName();
        String footerText = localize(R.string.print_by) + " [ " + name + " ]";

        CellBuilder footerTextCell = new CellBuilder(footerText, 1f);
        footerTextCell.setBorder(Boarder.NONE);
        footerTextCell.setTextColor(PdfStyles.headerColor);
        footerTextCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        footerTextCell.setFontSize(PdfStyles.fontSize);

        footerCells.add(footerTextCell);
        return new TableBuilder( style, footerCells).build();
    }

    /**
     * Preferences and hasDetails are read before writeDocument, because the row builders and the
     * footer check the fields they set. The header parameters combine today's date and time, the
     * report header title, the tax flag and the language.
     */
    public void generatePdf() {
        try {
            showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, true);
            showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, true);

            this.companyInfo = new CompanyInfo(context);
            // From here on, the object returned by loadSettings is the one kept; its footer, with
            // null turned into empty, becomes the page-footer text.
            this.companyInfo = companyInfo.loadSettings();
            String footerText = PV.nullToEmpty(companyInfo.footer);

            showItemNumber = hasDetails();

            ReportParams params = new ReportParams(
            PV.todayDate(),
            PV.currentTime(),
            "",
            reportData.getHeader().title,
            "",
            PV.isTaxBellType(context),
                    language
            );

            ReportBuilder reportBuilder = new ReportBuilder(context, params);
            ReportPageEvents pageEvents = new ReportPageEvents(reportBuilder.buildHeader(), footerText, "");
            PdfReport report = new PdfReport(context, pageEvents, PageSize.A4);

            writeDocument(report.getDocument() );

            // The title is stored as the share file name.
            TempStore.put(getTitle(), "share_fileName");

            report.openWithLanguage(this.language, LabelItemGroup.StatementReportGroup.INSTANCE);

        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


}
