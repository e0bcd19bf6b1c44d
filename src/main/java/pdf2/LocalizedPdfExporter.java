/*
 * Renders a cash voucher as an A4 PDF whose labels come from a chosen print language. generate
 * reads the user-name and print-time preferences into fields, builds a report header from the
 * voucher data and creates the PdfReport. addPages then stacks the title, accounts, total, note
 * and footer tables onto that report's document, and only after that is openWithLanguage called.
 * Every table is assembled by TableBuilder from CellBuilder lists made by the create*Cell helpers,
 * which share the topPadding and cellPadding fields.
 */
package pdf2;

import android.content.Context;
import android.content.res.Configuration;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.DocumentException;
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
import com.dalvifen.fadi.easyaccounting.reports.NumberToArabicWords;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;

import labels.LabelItemGroup;
import labels.LabelRepository;
import reportheader.ReportBuilder;
import reportheader.ReportParams;
import company.CompanyNameSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizedPdfExporter {
    PrintData printData;
    CompanyInfo companyInfo;

    Context context;

    /**
     * Filled from preferences in generate (default true); buildFooterTable reads it, so it is only
     * meaningful after generate has started.
     */
    private boolean showUserName;
    /**
     * Filled in generate from the document print-time preference (default true); buildFooterTable
     * shows the print time only when it is set.
     */
    private boolean printDateTime;
    /**
     * Assigned in generate to a context whose configuration is a copy of the device one with the
     * language's locale.
     */
    Context localizedContext;
    /**
     * Both paddings are passed into every TableStyle this class builds, so changing them affects
     * all tables at once.
     */
    Float topPadding = 0f;
    Float cellPadding = 4f;
    /**
     * Chooses which label set getString resolves, and is also handed to ReportParams and to
     * openWithLanguage.
     */
    com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language language;

    public LocalizedPdfExporter(Context context, PrintData printData, CompanyInfo companyInfo, com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language language) {
        this.context = context;
        this.printData = printData;
        this.companyInfo = companyInfo;
        this.language = language;
    }

    /**
     * Entry point: reads settings, builds the header and page events, adds every section, records
     * the file title, then opens the report in the chosen language.
     */
    public void generate() {
        try {
            // A null footer becomes an empty string before it reaches ReportPageEvents.
            String footer = PV.nullToEmpty(companyInfo.footer);
            showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, true);

            printDateTime = PM.getBooleanWithDefault(PM.names.Print_Time_Date_Doc, context, true);

            // The Configuration is copied, so setting the locale here leaves the context's own
            // configuration unchanged.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(new Locale(language.getCode()));
            localizedContext = context.createConfigurationContext(config);

            // Header parameters: voucher date, time, number and currency symbol, the translated
            // title label, the tax-type flag and the print language.
            ReportParams params = new ReportParams(printData.getDate(), printData.getTime(), printData.getNumber(), printData.getCurrency().symbol, getString(R.string.سند__القبض), PV.isTaxBellType(context), language);
            ReportBuilder reportBuilder = new ReportBuilder(context, params);

            ReportPageEvents event = new ReportPageEvents(reportBuilder.build(), footer, "");
            PdfReport report = new PdfReport(context, event, PageSize.A4);

            // Content is added before the report is opened. addPages catches its own
            // DocumentException, so a failing section drops the sections after it, but generate
            // still continues.
            addPages(report.getDocument());

            // The sanitized title is stored under the "share_fileName" tag before the report is
            // opened.
            TempStore.put(buildTitle(), "share_fileName");
            report.openWithLanguage(language, LabelItemGroup.BoundGroup.INSTANCE);

        } catch (DocumentException e) {
            // A DocumentException from the header or report setup is printed, and generate returns
            // without opening the report.
            e.printStackTrace();
        }
    }

    /**
     * Adds, in order: title, separator, accounts table, separator, total, note table, footer. The
     * total and note tables are built before either is added.
     */
    private void addPages(Document document) {
        try {

            PdfPTable title = buildTitleTable();
            // Spacing is derived from the shared font size; with fontSize 12 the title gets 3
            // points before and 5 points after.
            title.setSpacingBefore(PdfStyles.fontSize-9);
            title.setSpacingAfter(PdfStyles.fontSize-7);
            document.add(title);
            document.add(PdfImageUtils.createSeparator());

            PdfPTable accountsTable = buildAccountsTable();
            accountsTable.setSpacingBefore(PdfStyles.fontSize);
            document.add(accountsTable);
            document.add(PdfImageUtils.createSeparator());

            PdfPTable total = buildTotalTable();
            // Equal spacing on both sides of the total; with fontSize 12 that is 19 points each.
            total.setSpacingAfter(PdfStyles.fontSize + 7);
            total.setSpacingBefore(PdfStyles.fontSize + 7);

            PdfPTable addressTable = buildAddressTable();
            addressTable.setSpacingAfter(PdfStyles.fontSize);
            document.add(total);
            document.add(addressTable);
            document.add(buildFooterTable());
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-column table holding a single coloured cell with the amount in figures and in words.
     */
    private PdfPTable buildTotalTable() {
        List<CellBuilder> data = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(topPadding, cellPadding, 1);
        int totalFontSize = PdfStyles.fontSize + 5;
        // Text is label, " [ ", the formatted amount, the currency symbol, " ] ", the amount in
        // words, then the currency name. For example, if formatAmount gives "150" and the symbol
        // is "$", it reads "<label> [ 150$ ] <words> <name>". The font is fontSize + 5, and
        // alignment 0 is iText's left.
        CellBuilder totalAmountValue = createTotalCell(getString(2131953454) + " [ " + PV.formatAmount(printData.getAmount()) + printData.getCurrency().symbol + " ] " + NumberToArabicWords.toArabicWords(printData.getAmount()) + " " + printData.getCurrency().name, 0, totalFontSize);
        data.add(totalAmountValue);

        return new TableBuilder(tableStyle, data).build();
    }

    /**
     * Single borderless centred title cell in the header colour, at fontSize + 2.
     */
    private PdfPTable buildTitleTable() {
        List<CellBuilder> data = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(topPadding, cellPadding, data.size());
        CellBuilder title = new CellBuilder(getString(R.string.Cash_Bond), 1.f);
        title.setBorder(Boarder.NONE);
        title.setTextColor(PdfStyles.headerColor);
        title.setAlignment(Element.ALIGN_CENTER);
        title.setFontSize(PdfStyles.fontSize + 2);
        data.add(title);
        return new TableBuilder(tableStyle, data).build();
    }

    /**
     * Four-column table of the from and to account details.
     */
    private PdfPTable buildAccountsTable() {
        List<CellBuilder> data = new ArrayList<>();
        final int columnCount = 4;
        TableStyle tableStyle = new TableStyle(topPadding, cellPadding, columnCount);

        // Cells fill the four columns left to right in value/label pairs, so each row is the
        // from-side value and label, then the to-side value and label. The rows are names, then
        // addresses, then account ids.
        data.add(createSmallLabelCell(PV.nullToEmpty(printData.getFromAccount().name)));
        data.add(createLabelCell(getString(R.string.كشف_من)));

        data.add(createSmallLabelCell(PV.nullToEmpty(printData.getToAccount().name)));
        data.add(createLabelCell(getString(R.string.كشف_الى)));

        data.add(createSmallLabelCell(PV.nullToEmpty(printData.getFromAccount().address)));
        data.add(createLabelCell(getString(R.string.البــرد)));

        data.add(createSmallLabelCell(PV.nullToEmpty(printData.getToAccount().address)));
        data.add(createLabelCell(getString(R.string.البــرد)));

        // Objects.toString turns a null accountId into an empty string and otherwise uses the id's
        // toString.
        data.add(createSmallLabelCell(java.util.Objects.toString(printData.getFromAccount().accountId, "")));
        data.add(createLabelCell(getString(R.string.مرجع_الحساب)));

        data.add(createSmallLabelCell(java.util.Objects.toString(printData.getToAccount().accountId, "")));
        data.add(createLabelCell(getString(R.string.مرجع_الحساب)));
        return new TableBuilder(tableStyle, data).build();
    }

    /**
     * Three-column footer: user cell (alignment 2, right), an empty middle cell (1, centre),
     * print-time cell (0, left).
     */
    private PdfPTable buildFooterTable() {
        List<CellBuilder> data = new ArrayList<>();
        final int columnCount = 3;
        TableStyle tableStyle = new TableStyle(topPadding, cellPadding, columnCount);
        int fontSize = PdfStyles.fontSize;

        // When there is no current user, the first column still gets an empty cell, so the row
        // keeps three cells.
        if (PV.currentUser != null) {
            // Falls back to the secondary name when the primary name is empty.
            final String companyNameW = CompanyNameSource.getPrimaryName().isEmpty() ? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();
            final String usName = getString(R.string.current_user) + "[ " + companyNameW + " ]";
            // With showUserName off, the cell is kept but left blank, so the layout does not
            // shift.
            data.add(createValueCell((showUserName ? usName : ""), 2, fontSize));
        } else {
            data.add(createValueCell("", 2, fontSize));
        }
        data.add(createValueCell("", 1, fontSize + 2));

        // Built as label, " [", time, "] [", date, "]" and printed only when printDateTime is on;
        // otherwise an empty cell keeps the third column.
        final String printTimeText = getString(2131953174) +" [" + PV.currentTime() + "] [" + PV.todayDate() + "]";
        data.add(createValueCell((printDateTime ? printTimeText : ""), 0, fontSize));
        return new TableBuilder(tableStyle, data).build();
    }

    /**
     * Cell on primary background with header-colour text and a 1-point white bottom border; 5f is
     * its CellBuilder weight.
     */
    private CellBuilder createTotalCell(String value, int alignment, int fontSize) {
        CellBuilder cell = new CellBuilder(value, 5f);
        cell.setBorderStyle(Boarder.B, 1f, BaseColor.WHITE);
        cell.setAlignment( alignment);
        cell.setFontSize(fontSize);
        cell.setBackgroundColor(PdfStyles.primaryColor);
        cell.setTextColor(PdfStyles.headerColor);
        return cell;
    }

    /**
     * Same as createTotalCell but without the background and text colours.
     */
    private CellBuilder createAmountCell(String value, int alignment, int fontSize) {
        CellBuilder cell = new CellBuilder(value, 5f);
        cell.setBorderStyle(Boarder.B, 1f, BaseColor.WHITE);
        cell.setAlignment( alignment);
        cell.setFontSize(fontSize);
        return cell;
    }

    /**
     * Plain cell with weight 4.3 and a 1-point white bottom border, used for the footer.
     */
    private CellBuilder createValueCell(String value, int alignment, int fontSize) {
        CellBuilder cell = new CellBuilder(value, 4.3f);
        cell.setBorderStyle(Boarder.B, 1f, BaseColor.WHITE);
        cell.setAlignment( alignment);
        cell.setFontSize(fontSize);
        return cell;
    }

    /**
     * Coloured, left-aligned label cell with weight 1.3 and a 2-point white bottom border.
     */
    private CellBuilder createLabelCell(String label) {
        CellBuilder cell = new CellBuilder(label, 1.3f);
        cell.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cell.setAlignment(Element.ALIGN_LEFT);
        cell.setFontSize(PdfStyles.fontSize);
        cell.setBackgroundColor(PdfStyles.primaryColor);
        cell.setTextColor(PdfStyles.headerColor);
        return cell;
    }

    /**
     * Uncoloured, left-aligned value cell with weight 4.3 and a 2-point white bottom border,
     * paired with createLabelCell in the accounts table.
     */
    private CellBuilder createSmallLabelCell(String label) {
        CellBuilder cell = new CellBuilder(label, 4.3f);
        cell.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cell.setAlignment(Element.ALIGN_LEFT);
        cell.setFontSize(PdfStyles.fontSize);
        return cell;
    }

    /**
     * One-column table holding the voucher note, left aligned; a null note prints as empty.
     */
    private PdfPTable buildAddressTable() {
        List<CellBuilder> data = new ArrayList<>();
        TableStyle tableStyle = new TableStyle(topPadding, cellPadding, 1);
        CellBuilder noteCell = createAmountCell(PV.nullToEmpty(printData.getNote()), 0, PdfStyles.fontSize);
        data.add(noteCell);
        return new TableBuilder(tableStyle, data).build();
    }

    /**
     * Labels are resolved for the language field through the bound label group, not the device
     * locale.
     */
    private String getString(int id) {
        return LabelRepository.Companion.getLabelName(id, LabelItemGroup.BoundGroup.INSTANCE, language, context);
    }

    /**
     * Builds "<title> [<number>]" and sanitizes it for use as a file name.
     */
    private String buildTitle() {
        final String s = getString(R.string.Cash_Bond) + " [" + printData.getNumber() + "]";
        // The "%1$s" format returns the string unchanged, so only sanitizeFileName alters it.
        return PV.sanitizeFileName(String.format("%1$s", s));
    }
}
