package reportheader;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfImageUtils;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import app.labels.LocalizedStrings;
import logo.LogoLoader;

/**
 * Builds the page header that ReportPageEvents repeats on every page: the company block (name,
 * sub name, details and, for tax documents, the tax number), the logo with the title, and the
 * document block (date, time, number, currency).
 */
public class ReportBuilder {
    private final Context context;
    private final ReportParams params;

    public ReportBuilder(Context context, ReportParams params) {
        this.context = context;
        this.params = params;
    }

    private String label(int resId) {
        String code = params.getLanguage() == null ? null : params.getLanguage().getCode();
        return LocalizedStrings.getLocalizedString(resId, context, code);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private PdfPCell textCell(String text, Font font, int alignment) {
        PdfPCell cell = new PdfPCell(new Phrase(text, font));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(alignment);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        return cell;
    }

    private String line(String caption, String value) {
        return isEmpty(value) ? "" : caption + ": " + value + "\n";
    }

    private PdfPCell companyCell(Font font) {
        CompanyInfo info = new CompanyInfo(context).loadSettings();
        StringBuilder text = new StringBuilder();
        if (info != null) {
            if (!isEmpty(info.companyName)) text.append(info.companyName).append("\n");
            if (!isEmpty(info.subName)) text.append(info.subName).append("\n");
            if (!isEmpty(info.subInfo)) text.append(info.subInfo).append("\n");
            if (params.getHasTax() && !isEmpty(info.taxNumber))
                text.append(line(label(R.string.report_header_tax_number), info.taxNumber));
        }
        return textCell(text.toString().trim(), font, Element.ALIGN_CENTER);
    }

    private PdfPCell titleCell(Font font) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        Bitmap logo = new LogoLoader(context).load();
        if (logo != null) {
            try {
                Image image = PdfImageUtils.toImage(logo, 55f, 55f);
                image.setAlignment(Image.ALIGN_CENTER);
                cell.addElement(image);
            } catch (Exception e) {
                PV.logError(e.toString());
            }
        }
        if (!isEmpty(params.getTitle())) {
            Font titleFont = new Font(font);
            titleFont.setSize(font.getSize() + 2);
            titleFont.setColor(PdfStyles.headerColor);
            com.itextpdf.text.Paragraph title = new com.itextpdf.text.Paragraph(params.getTitle(), titleFont);
            title.setAlignment(Element.ALIGN_CENTER);
            cell.addElement(title);
        }
        return cell;
    }

    private PdfPCell documentCell(Font font) {
        String text = line(label(R.string.report_header_date), params.getDate())
                + line(label(R.string.report_header_time), params.getTime())
                + line(label(R.string.report_header_number), params.getNumber())
                + (isEmpty(params.getCurSymbol()) ? "" : params.getCurSymbol());
        return textCell(text.trim(), font, Element.ALIGN_CENTER);
    }

    /**
     * Three columns; the table runs right to left for Arabic (and the app's own language), left to
     * right for the other print languages.
     */
    public PdfPTable buildHeader() {
        Font font = PdfStyles.createFont();
        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(95);
        boolean rightToLeft = params.getLanguage() == null || params.getLanguage().getCode().equals("ar");
        table.setRunDirection(rightToLeft ? PdfWriter.RUN_DIRECTION_RTL : PdfWriter.RUN_DIRECTION_LTR);
        table.addCell(companyCell(font));
        table.addCell(titleCell(font));
        table.addCell(documentCell(font));
        return table;
    }
}
