package report;

import android.content.Context;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ReportItem;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfReport;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.ReportPageEvents;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.util.List;

import cashflow.PagedItemsQuery;

import model.LedgerRow;
import model.MatItem;
import reportheader.ReportBuilder;
import reportheader.ReportParams;
import summary.SummaryReportData;

/**
 * Prints a list report to the A4 Report.pdf and opens it in the viewer: the rows of the report
 * list screen (name and value), the bill totals of the totals screen or the payments list.
 */
public class ReportExporter {
    private final Context context;
    private ReportRequest request;
    private SummaryReportData summary;
    private ReportData payments;

    public ReportExporter(Context context, ReportRequest request) {
        this.context = context;
        this.request = request;
    }

    public ReportExporter(Context context, SummaryReportData summary) {
        this.context = context;
        this.summary = summary;
    }

    public ReportExporter(Context context, ReportData payments) {
        this.context = context;
        this.payments = payments;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private PdfPCell cell(String value, Font font, BaseColor background) {
        PdfPCell cell = new PdfPCell(new Phrase(text(value), font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingTop(PV.lineSpacing);
        cell.setPaddingBottom(PV.lineSpacing);
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        if (background != null) cell.setBackgroundColor(background);
        return cell;
    }

    private PdfPTable table(float[] widths) throws DocumentException {
        PdfPTable table = new PdfPTable(widths.length);
        table.setWidthPercentage(95);
        table.setWidths(widths);
        table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        table.setHeaderRows(1);
        return table;
    }

    private void addHeaders(PdfPTable table, Font font, String... headers) {
        Font headerFont = new Font(font);
        headerFont.setColor(BaseColor.WHITE);
        for (String header : headers) table.addCell(cell(header, headerFont, PdfStyles.primaryColor));
    }

    private PdfPTable titleTable(String title, String subtitle, Font font) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(95);
        table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        Font titleFont = new Font(font);
        titleFont.setSize(font.getSize() + 2);
        titleFont.setColor(PdfStyles.headerColor);
        PdfPCell titleCell = cell(title, titleFont, null);
        titleCell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(titleCell);
        if (subtitle != null && !subtitle.isEmpty()) {
            PdfPCell subtitleCell = cell(subtitle, font, null);
            subtitleCell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(subtitleCell);
        }
        table.setSpacingAfter(10f);
        return table;
    }

    private String writeRequest(Document document, Font font) throws DocumentException {
        document.add(titleTable(request.getReportName(), request.getNote(), font));
        PdfPTable table = table(new float[]{1f, 5f, 3f});
        addHeaders(table, font, "#", request.getTitle(), request.getSubtitle());
        int number = 0;
        for (Object row : request.getRows()) {
            ReportItem item = (ReportItem) row;
            number++;
            table.addCell(cell(String.valueOf(number), font, null));
            table.addCell(cell(item.name, font, null));
            table.addCell(cell(item.value, font, null));
        }
        document.add(table);
        return request.getReportName();
    }

    private String writeSummary(Document document, Font font) throws DocumentException {
        String title = context.getString(R.string.bill_totals_report);
        document.add(titleTable(title, summary.getPeriod(), font));
        PdfPTable table = table(new float[]{4f, 2f, 2f, 2f, 2f});
        addHeaders(table, font,
                context.getString(R.string.kdkddkdeek),
                context.getString(R.string.totalSaledgdgdg),
                context.getString(R.string.totalSaledgdgdg3),
                context.getString(R.string.totalSaledgdgdg1),
                context.getString(R.string.totalSaledgdgdg4));
        for (MatItem item : summary.getItems()) {
            table.addCell(cell(item.name, font, null));
            table.addCell(cell(PV.formatMoneyParsed(item.sumOutValue), font, null));
            table.addCell(cell(PV.formatMoneyParsed(item.sumOut), font, null));
            table.addCell(cell(PV.formatMoneyParsed(item.sumInValue), font, null));
            table.addCell(cell(PV.formatMoneyParsed(item.sumIn), font, null));
        }
        BaseColor totalsColor = new BaseColor(236, 255, 252);
        table.addCell(cell(context.getString(R.string.total), font, totalsColor));
        table.addCell(cell(summary.getTotalInValue(), font, totalsColor));
        table.addCell(cell(summary.getTotalInQty(), font, totalsColor));
        table.addCell(cell(summary.getTotalOutValue(), font, totalsColor));
        table.addCell(cell(summary.getTotalOutQty(), font, totalsColor));
        document.add(table);
        return title + " " + summary.getPeriod();
    }

    /**
     * The payments list (one row per entry), or the debts list when the data holds balances.
     */
    private String writePayments(Document document, Font font) throws DocumentException {
        boolean debts = !payments.getBalances().isEmpty();
        String title = debts ? payments.getTitle() : context.getString(R.string.report);
        document.add(titleTable(title, context.getString(R.string.mat_entry_total_debit) + " " + payments.getTotalDebit()
                + "   " + context.getString(R.string.mat_entry_total_credit) + " " + payments.getTotalCredit(), font));
        PdfPTable table;
        if (debts) {
            table = table(new float[]{5f, 3f});
            addHeaders(table, font, context.getString(R.string.account_name), context.getString(R.string.balance));
            for (LedgerRow row : payments.getBalances()) {
                table.addCell(cell(row.accountName, font, null));
                table.addCell(cell(PV.formatMoneyParsed(row.amount), font, null));
            }
        } else {
            table = table(new float[]{2f, 3f, 2f, 1f, 2f, 1f, 3f});
            addHeaders(table, font, context.getString(R.string.the_date), context.getString(R.string.account_name),
                    context.getString(R.string.kaid_type), context.getString(R.string.kaid_num), context.getString(R.string.j14),
                    context.getString(R.string.the_currency), context.getString(R.string.text_notes));
            for (PagedItemsQuery item : payments.getItems()) {
                for (String value : new String[]{item.date, item.accountName, item.typeName, item.num, item.value, item.curSymbol, item.note})
                    table.addCell(cell(value, font, null));
            }
        }
        document.add(table);
        return title;
    }

    /**
     * Writes the report and opens the viewer; the title is also the name of a shared file.
     */
    public void export() {
        try {
            CompanyInfo companyInfo = new CompanyInfo(context).loadSettings();
            String footer = companyInfo == null || companyInfo.footer == null ? "" : companyInfo.footer;
            boolean hasTax = companyInfo != null && companyInfo.taxNumber != null && !companyInfo.taxNumber.isEmpty();
            model.Currency shown = request != null ? request.getCurrency()
                    : summary != null ? summary.getCurrency() : payments.getCurrency();
            String currency = shown == null ? "" : shown.symbol;
            ReportParams params = new ReportParams(PV.todayDate(), PV.currentTime(), "", currency, "",
                    hasTax, null);
            ReportPageEvents events = new ReportPageEvents(new ReportBuilder(context, params).buildHeader(), footer, "");
            PdfReport report = new PdfReport(context, events, PageSize.A4);
            Font font = PdfStyles.createFont();
            String title = request != null ? writeRequest(report.getDocument(), font)
                    : summary != null ? writeSummary(report.getDocument(), font)
                    : writePayments(report.getDocument(), font);
            TempStore.put(PV.sanitizeFileName(title), "share_fileName");
            report.open();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
}
