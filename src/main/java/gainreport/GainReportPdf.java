package gainreport;

import android.content.Context;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.gain.GainRow;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfReport;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.ReportPageEvents;
import com.dalvifen.fadi.easyaccounting.pdfreports.gain.GainReportType;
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

import pdf.gainreport.GainReportData;
import reportheader.ReportBuilder;
import reportheader.ReportParams;

/**
 * The profit and loss report as A4 Report.pdf: title and period, the totals as the profit screen
 * shows them, then one row per material, group, account or bill with its cost and gain.
 */
public class GainReportPdf {
    private final Context context;
    private final GainReportData data;

    public GainReportPdf(Context context, GainReportData data) {
        this.context = context;
        this.data = data;
    }

    private PdfPCell cell(String value, Font font, BaseColor background) {
        PdfPCell cell = new PdfPCell(new Phrase(value == null ? "" : value, font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingTop(PV.lineSpacing);
        cell.setPaddingBottom(PV.lineSpacing);
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        if (background != null) cell.setBackgroundColor(background);
        return cell;
    }

    private PdfPTable newTable(int columns) {
        PdfPTable table = new PdfPTable(columns);
        table.setWidthPercentage(95);
        table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        return table;
    }

    private PdfPTable titleTable(Font font) {
        PdfPTable table = newTable(1);
        Font titleFont = new Font(font);
        titleFont.setSize(font.getSize() + 2);
        titleFont.setColor(PdfStyles.headerColor);
        PdfPCell title = cell(data.getReportName(), titleFont, null);
        title.setBorder(PdfPCell.NO_BORDER);
        table.addCell(title);
        PdfPCell period = cell(data.getReportDate(), font, null);
        period.setBorder(PdfPCell.NO_BORDER);
        table.addCell(period);
        table.setSpacingAfter(10f);
        return table;
    }

    private PdfPTable totalsTable(Font font) {
        PdfPTable table = newTable(5);
        Font headerFont = new Font(font);
        headerFont.setColor(BaseColor.WHITE);
        int[] labels = {R.string.gain_report_sales_gain, R.string.gain_report_income,
                R.string.gain_report_total, R.string.gain_report_expenses, R.string.gain_report_net};
        for (int label : labels) table.addCell(cell(context.getString(label), headerFont, PdfStyles.primaryColor));
        table.addCell(cell(data.getSaleGain(), font, null));
        table.addCell(cell(data.getIncomeGain(), font, null));
        table.addCell(cell(data.getTotalGain(), font, null));
        table.addCell(cell(data.getExpenses(), font, null));
        table.addCell(cell(data.getNetGain(), font, null));
        table.setSpacingAfter(15f);
        return table;
    }

    private PdfPTable rowsTable(Font font) throws DocumentException {
        // Account rows carry no cost, as on the screen.
        boolean showCost = data.getReportType() != GainReportType.CUSTOMER;
        PdfPTable table = newTable(showCost ? 4 : 3);
        table.setWidths(showCost ? new float[]{1f, 5f, 2f, 2f} : new float[]{1f, 6f, 2f});
        table.setHeaderRows(1);
        Font headerFont = new Font(font);
        headerFont.setColor(BaseColor.WHITE);
        table.addCell(cell("#", headerFont, PdfStyles.primaryColor));
        table.addCell(cell(context.getString(R.string.gain_report_name), headerFont, PdfStyles.primaryColor));
        if (showCost)
            table.addCell(cell(context.getString(R.string.gain_report_cost), headerFont, PdfStyles.primaryColor));
        table.addCell(cell(context.getString(R.string.gain_report_gain), headerFont, PdfStyles.primaryColor));
        int number = 0;
        for (Object item : data.getItems()) {
            GainRow row = (GainRow) item;
            number++;
            BaseColor background = row.gain < 0 ? new BaseColor(254, 214, 225) : null;
            table.addCell(cell(String.valueOf(number), font, background));
            table.addCell(cell(row.name, font, background));
            if (showCost) table.addCell(cell(PV.formatAmount(row.cost), font, background));
            table.addCell(cell(PV.formatAmount(row.gain), font, background));
        }
        return table;
    }

    /**
     * Writes the report and opens the viewer; the report name is also the shared file's name.
     */
    public void createPdf() {
        try {
            CompanyInfo companyInfo = new CompanyInfo(context).loadSettings();
            String footer = companyInfo == null || companyInfo.footer == null ? "" : companyInfo.footer;
            boolean hasTax = companyInfo != null && companyInfo.taxNumber != null && !companyInfo.taxNumber.isEmpty();
            ReportParams params = new ReportParams(PV.todayDate(), PV.currentTime(), "", "", "",
                    hasTax, null);
            ReportPageEvents events = new ReportPageEvents(new ReportBuilder(context, params).buildHeader(), footer, "");
            PdfReport report = new PdfReport(context, events, PageSize.A4);
            Document document = report.getDocument();
            Font font = PdfStyles.createFont();
            document.add(titleTable(font));
            document.add(totalsTable(font));
            document.add(rowsTable(font));
            TempStore.put(PV.sanitizeFileName(data.getReportName() + " " + data.getReportDate()), "share_fileName");
            report.open();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
}
