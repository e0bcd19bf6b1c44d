/*
 * Builds a PDF account statement for one account and opens it in a chosen print language.
 * exportPdf reads the user-name and footer settings, makes a localized context, sets up page
 * header and footer events, then calls addContent. addContent adds separate tables in a fixed
 * order: title, party details between two separators, column headers, one table per row, sums,
 * balance totals, and an optional company line. Row, header and footer cell widths come from
 * StatementNormalItem weights. exportPdf must run before addContent, because it sets showUserName
 * and companyInfo, which the later steps use.
 */
package app.pdfreport;

import android.content.Context;
import android.content.res.Configuration;

import com.itextpdf.text.BaseColor;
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
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.pdfreports.shared.HeaderWeight.StatementNormalItem;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import company.CompanyNameSource;
import labels.LabelItemGroup;
import labels.LabelRepository;
import reportheader.ReportBuilder;
import reportheader.ReportParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatementPdfBuilder {
    /**
     * Minimum and maximum spacing passed to every TableStyle built here.
     */
    Float spacingMin = 0f;
    Float spacingMax = 4f;
    CompanyInfo companyInfo;
    StatementReportData reportData;
    Context context;
    Context localizedContext;
    /**
     * Taken from reportData when the builder is created; each item becomes one numbered statement
     * row, in list order.
     */
    List<StatementReportDataItem> rows;
    /**
     * Set only in exportPdf and false until then; together with a logged-in user it decides
     * whether the company line is printed.
     */
    boolean showUserName;
    Language printLanguage;

    public StatementPdfBuilder(Context context, StatementReportData reportData, Language printLanguage) {
        this.context = context;
        this.reportData = reportData;
        this.rows = reportData.getItems();
        this.printLanguage = printLanguage;
    }

    /**
     * The order of document.add calls is the order of sections on the page. A DocumentException is
     * only printed, so a failure partway leaves the sections added up to that point.
     */
    private void addContent(Document document) {
        try {
            PdfPTable table = buildHeaderTable();
            // Spacing follows the base font size; with fontSize 12 this gives 3 before and 5
            // after.
            table.setSpacingBefore(PdfStyles.fontSize - 9);
            table.setSpacingAfter(PdfStyles.fontSize - 7);
            document.add(table);

            document.add(PdfImageUtils.createSeparator());
            PdfPTable partyTable = buildPartyTable();
            partyTable.setSpacingAfter(2);
            partyTable.setSpacingBefore(2);
            document.add(partyTable);
            document.add(PdfImageUtils.createSeparator());
            PdfPTable beforeItems = buildColumnHeaders();
            beforeItems.setSpacingBefore(PdfStyles.fontSize - 7);
            document.add(beforeItems);

            // Each row becomes its own table; the loop index drives the row number, so the first
            // item is shown as 1.
            for (int i = 0; i < rows.size(); i++) {
                document.add(buildRowTable(rows.get(i), i));
            }
            document.add(buildFooterTable());
            PdfPTable totals = buildTotalsTable();
            // buildTotalsTable returns null only when it holds no cells, and it always adds four.
            if (totals != null) {
                totals.setSpacingBefore(20);
                document.add(totals);
            }
            // Both a current user and the showUserName setting are needed for the company line.
            if (PV.currentUser != null) {
                if (showUserName) {
                    document.add(buildCompanyLine());
                }
            }

        } catch (DocumentException e) {
            e.printStackTrace();

        }
    }

    /**
     * Format is label, account name and bracketed date, then an empty fourth value, so the text
     * ends in a space before PV.sanitizeFileName processes it.
     */
    private String buildFileName() {
        return PV.sanitizeFileName(String.format("%1$s %2$s [%3$s] %4$s",
                getLabel(R.string.el_AccountReport)
                , reportData.getAccount().name, reportData.getDate(), ""));
    }

    /**
     * Five columns holding ten cells: job value, job label, spacer, account value, account label,
     * then parent value, parent label, spacer, phone value, phone label.
     */
    private PdfPTable buildPartyTable() {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(spacingMin, spacingMax, 5);
        // Setting defaults to true; when it is off, two empty cells take the place of the job pair
        // so the other cells keep their positions.
        if (PM.getBooleanWithDefault(PM.names.showTaxInfo, context, true)) {
            cellBuilders.add(createPlainCell(PV.nullToEmpty(reportData.getAccount().job), 1.5f));
            cellBuilders.add(createRightCell(getLabel(R.string.title_Job), 1.5f));
        }else {
            cellBuilders.add(createPlainCell("", 1.5f));
            cellBuilders.add(createPlainCell("", 1.5f));
        }

        CellBuilder aCell = new CellBuilder("", 0.2f);
        aCell.setBorder(Boarder.NONE);
        aCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellBuilders.add(aCell);

        cellBuilders.add(createPlainCell(PV.nullToEmpty(reportData.getAccount().name), 3));
        cellBuilders.add(createRightCell(getLabel(R.string.title_Account), 1.2f));

        cellBuilders.add(createPlainCell(PV.nullToEmpty(reportData.getAccount().parentAccount), 1.5f));
        cellBuilders.add(createRightCell(getLabel(R.string.t_parent_account), 1.5f));

        cellBuilders.add(createPlainCell("", 0.2f));

        cellBuilders.add(createPlainCell(PV.nullToEmpty(reportData.getAccount().phone), 3));
        cellBuilders.add(createRightCell(getLabel(R.string.t_phone), 1.2f));

        return new TableBuilder(tableStyle, cellBuilders).build();
    }

    /**
     * Label cell style: primary background, base font, left alignment and a 2-wide white bottom
     * border.
     */
    private CellBuilder createRightCell(String title, float weight) {
        CellBuilder cell = new CellBuilder(title, weight);
        cell.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setFontSize(PdfStyles.fontSize);
        cell.setBackgroundColor(PdfStyles.primaryColor);
        return cell;
    }

    /**
     * Value cell style: no border, base font and header text colour.
     */
    private CellBuilder createPlainCell(String value, float weight) {
        CellBuilder cell = new CellBuilder(value, weight);
        cell.setBorder(Boarder.NONE);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setFontSize(PdfStyles.fontSize);
        cell.setTextColor(PdfStyles.headerColor);
        return cell;
    }

    private PdfPTable buildHeaderTable() {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(spacingMin, spacingMax, cellBuilders.size());

        // Title is the localized report label followed by the report date, set two points above
        // the base font size.
        String reportTitle = getLabel(R.string.el_AccountReport) + " " + reportData.getDate();
        CellBuilder reportTypeCell = new CellBuilder(reportTitle, 1f);
        reportTypeCell.setBorder(Boarder.NONE);
        reportTypeCell.setTextColor(PdfStyles.headerColor);
        reportTypeCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        reportTypeCell.setFontSize(PdfStyles.fontSize + 2);
        cellBuilders.add(reportTypeCell);

        return new TableBuilder(tableStyle, cellBuilders).build();
    }

    /**
     * Every printed label goes through here, looked up in the statement report label group for the
     * print language rather than the device locale.
     */
    private String getLabel(int resId) {
        return LabelRepository.Companion.getLabelName(resId, LabelItemGroup.StatementReportGroup.INSTANCE, printLanguage, context);
    }

    /**
     * Data cell style with a full border, centred text and no background colour.
     */
    private CellBuilder createBorderedCell(String text, Float weight) {
        CellBuilder cell = new CellBuilder(text, weight);
        cell.setBorder(Boarder.ALL);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(PdfStyles.fontSize);
        return cell;
    }

    /**
     * Two value-label pairs, each cell with weight 1: the overall balance as given, then the
     * earlier balance formatted with grouping and two decimals.
     */
    private PdfPTable buildTotalsTable() {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        Float weight = 1f;
        cellBuilders.add(createBorderedCell(reportData.getBalanceAll(), weight));
        cellBuilders.add(createHeaderCell(getLabel(R.string.bailAll), weight));
        cellBuilders.add(createBorderedCell(PV.formatGroupedDecimal(reportData.getBalanceBefore(), 2), weight));
        cellBuilders.add(createHeaderCell(getLabel(R.string.before_bail), weight));

        if (cellBuilders.size() == 0) return null;
        TableStyle tableStyle = new TableStyle(spacingMin, spacingMax, cellBuilders.size());
        return new TableBuilder(tableStyle, cellBuilders).build();
    }

    /**
     * Seven header cells in the same order as the cells built in buildRowTable, each sized by a
     * StatementNormalItem weight.
     */
    private PdfPTable buildColumnHeaders() {
        List<CellBuilder> cellBuilders = new ArrayList<>();

        cellBuilders.add(createHeaderCell(getLabel(R.string.item_details), StatementNormalItem.Note.get()));

        cellBuilders.add(createHeaderCell(getLabel(R.string.balance), StatementNormalItem.Balance.get()));

        cellBuilders.add(createHeaderCell(getLabel(R.string.user_input_title_credit), StatementNormalItem.Debit.get()));

        cellBuilders.add(createHeaderCell(getLabel(R.string.user_input_title_debit), StatementNormalItem.Credit.get()));

        cellBuilders.add(createHeaderCell(getLabel(R.string.title_detail_type), StatementNormalItem.Type.get()));

        cellBuilders.add(createHeaderCell(getLabel(R.string.date), StatementNormalItem.Date.get()));

        cellBuilders.add(createHeaderCell(getLabel(R.string.title_number), StatementNormalItem.No.get()));

        TableStyle tableStyle = new TableStyle(spacingMin, spacingMax, cellBuilders.size());
        return new TableBuilder(tableStyle, cellBuilders).build();
    }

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
     * One table per statement item, with seven bordered cells in header order and the row number
     * last.
     */
    private PdfPTable buildRowTable(StatementReportDataItem itemData, Integer index) {
        List<CellBuilder> cellBuilders = new ArrayList<>();

        cellBuilders.add(createBorderedCell(itemData.getNote(), StatementNormalItem.Note.get()));

        cellBuilders.add(createBorderedCell(PV.formatMoneyParsed(itemData.getBalance()), StatementNormalItem.Balance.get()));

        cellBuilders.add(createBorderedCell(PV.formatMoneyParsed(itemData.getCredit()), StatementNormalItem.Credit.get()));

        cellBuilders.add(createBorderedCell(PV.formatMoneyParsed(itemData.getDebit()), StatementNormalItem.Debit.get()));

        // Type and item number share a cell; type "Sale" with number 15 gives "Sale [15]".
        String typeAndnNumber = String.format("%s [%s]", itemData.getTypeName(), itemData.getItemNum());
        cellBuilders.add(createBorderedCell(typeAndnNumber, StatementNormalItem.Type.get()));

        cellBuilders.add(createBorderedCell(itemData.getDate(), StatementNormalItem.Date.get()));

        // The zero-based index is shifted by one for display; this cell uses header colours so
        // numbers stand out from the data cells.
        CellBuilder numberCell = new CellBuilder(String.valueOf(index + 1), StatementNormalItem.No.get());
        numberCell.setBorder(Boarder.ALL);
        numberCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        numberCell.setFontSize(PdfStyles.fontSize);
        numberCell.setTextColor(PdfStyles.headerColor);
        numberCell.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilders.add(numberCell);

        TableStyle tableStyle = new TableStyle(spacingMin, spacingMax, cellBuilders.size());
        return new TableBuilder(tableStyle, cellBuilders).build();
    }

    /**
     * Four cells whose weights merge columns: the first spans Note and Balance, the last spans No,
     * Date and Type. Their total equals the sum of the seven column weights.
     */
    private PdfPTable buildFooterTable() {
        List<CellBuilder> cellBuilders = new ArrayList<>();

        Float weight = StatementNormalItem.Note.get() + StatementNormalItem.Balance.get();
        cellBuilders.add(createHeaderCell("", weight));

        weight = StatementNormalItem.Credit.get();
        // Sums are printed as the strings reportData returns, without further formatting.
        cellBuilders.add(createHeaderCell(reportData.getSumCredit(), weight));

        weight = StatementNormalItem.Debit.get();
        cellBuilders.add(createHeaderCell(reportData.getSumDebit(), weight));

        weight = StatementNormalItem.No.get() + StatementNormalItem.Date.get() + StatementNormalItem.Type.get();
        cellBuilders.add(createHeaderCell(getLabel(R.string.total), weight));

        TableStyle tableStyle = new TableStyle(spacingMin, spacingMax, cellBuilders.size());
        return new TableBuilder(tableStyle, cellBuilders).build();
    }

    /**
     * One full-width line naming the company in the print language's label.
     */
    private PdfPTable buildCompanyLine() {
        List<CellBuilder> cellBuilders = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(spacingMin, spacingMax, cellBuilders.size());

        // Falls back to the second name source when the primary name is empty; with name X the
        // line reads label followed by "[ X ]".
        String companyName = CompanyNameSource.getPrimaryName().isEmpty() ? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();
        String companyNameFormat = getLabel(R.string.companyName) + " [ " + companyName + " ]";

        CellBuilder companyNameCell = new CellBuilder(companyNameFormat, 1f);
        companyNameCell.setBorder(Boarder.NONE);
        companyNameCell.setTextColor(PdfStyles.headerColor);
        companyNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        companyNameCell.setFontSize(PdfStyles.fontSize);
        cellBuilders.add(companyNameCell);

        return new TableBuilder(tableStyle, cellBuilders).build();
    }

    /**
     * Entry point: prepares settings and page events, fills the document, stores the share file
     * name, then opens the PDF.
     */
    public void exportPdf() {
        try {
            // Read without a Context; defaults to true when unset.
            showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, true);

            // Load footer
            this.companyInfo = new CompanyInfo(this.context).loadSettings();
            // A missing footer becomes an empty string before it is passed to the page events.
            String rawFooter = PV.nullToEmpty(this.companyInfo.footer);


            {
                // Works on a copy of the current configuration so the app's own configuration is
                // not changed; the locale comes from the print language code.
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                configuration.setLocale(new Locale(printLanguage.getCode()));
                localizedContext = context.createConfigurationContext(configuration);
            }
            // Header parameters carry today's date and time, the report currency symbol, the tax
            // type flag and the print language.
            ReportBuilder reportBuilder = new ReportBuilder(context, new ReportParams(
                    PV.todayDate(),
                    PV.currentTime(),
                    "",
                    reportData.getCurSymbol(),
                    "",
                    PV.isTaxBellType(context),
                    printLanguage
            ));

            ReportPageEvents events = new ReportPageEvents(
                    reportBuilder.buildHeader(),
                    rawFooter,
                    ""
            );

            // Page size is A4; the header and footer events are attached to this report.
            PdfReport pdf = new PdfReport(context, events, PageSize.A4);
            Document document = pdf.getDocument();
            // Content must be added before the file name is stored and before openWithLanguage is
            // called.
            addContent(document); // builds & adds tables
            // Stores the built file name with the tag share_fileName in TempStore.
            TempStore.put(buildFileName(), "share_fileName");
            pdf.openWithLanguage(printLanguage, LabelItemGroup.StatementReportGroup.INSTANCE);

        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


}
