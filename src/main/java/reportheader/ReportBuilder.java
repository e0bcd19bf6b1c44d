package reportheader;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.pdfhelper.Boarder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.CellBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableBuilder;
import com.dalvifen.fadi.easyaccounting.pdfhelper.TableStyle;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.itextpdf.text.Element;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

import labels.LabelItemGroup;
import labels.LabelRepository;
import logo.LogoLoader;

/**
 * Builds the page header of the A4 documents: the company block (name, sub name, details and tax
 * number) on one side, the logo in the middle, and the document block (title, number, date, time,
 * currency) on the other. Labels come from the report-header group in the document's language.
 */
public class ReportBuilder {
    private final Context context;
    private final ReportParams params;
    private final CompanyInfo companyInfo;

    public ReportBuilder(Context context, ReportParams params) {
        this.context = context;
        this.params = params;
        this.companyInfo = new CompanyInfo(context).loadSettings();
    }

    public PdfPTable build() throws DocumentException {
        List<CellBuilder> cells = new ArrayList<>();
        int size = PdfStyles.fontSize;

        cells.add(createCell(PV.nullToEmpty(companyInfo.companyName), size + 4, Element.ALIGN_RIGHT));
        Bitmap logo = PM.getBooleanWithDefault(PM.names.ShowLogoImage, context, true) ? new LogoLoader(context).load() : null;
        if (logo != null) {
            CellBuilder logoCell = new CellBuilder(logo, 2f, 4, 0, size * 6, size * 6);
            logoCell.setBorder(Boarder.NONE);
            cells.add(logoCell);
        } else {
            CellBuilder blank = new CellBuilder("", 2f, 4, 0);
            blank.setBorder(Boarder.NONE);
            cells.add(blank);
        }
        cells.add(createCell(PV.nullToEmpty(params.title), size + 4, Element.ALIGN_LEFT));

        cells.add(createCell(PV.nullToEmpty(companyInfo.subName), size, Element.ALIGN_RIGHT));
        cells.add(createCell(labelled(R.string.bill_number, params.number), size, Element.ALIGN_LEFT));

        cells.add(createCell(PV.nullToEmpty(companyInfo.subInfo), size, Element.ALIGN_RIGHT));
        String when = labelled(R.string.the_date, params.date);
        if (!PV.nullToEmpty(params.time).isEmpty())
            when += "  " + labelled(R.string.the_time, params.time);
        cells.add(createCell(when, size, Element.ALIGN_LEFT));

        boolean showTax = params.hasTax && PM.getBooleanWithDefault(PM.names.showTaxInfo, context, true)
                && !PV.nullToEmpty(companyInfo.taxNumber).isEmpty();
        cells.add(createCell(showTax ? labelled(R.string.TaxNumber, companyInfo.taxNumber) : "", size, Element.ALIGN_RIGHT));
        cells.add(createCell(labelled(R.string.the_currency, params.currencySymbol), size, Element.ALIGN_LEFT));

        return new TableBuilder(new TableStyle(0f, 2f, 3), cells).build();
    }

    /**
     * Same table as build().
     */
    public PdfPTable buildHeader() throws DocumentException {
        return build();
    }

    /**
     * "label: value", or an empty text when there is no value.
     */
    private String labelled(int labelRes, String value) {
        if (PV.nullToEmpty(value).isEmpty()) return "";
        return getLabel(labelRes) + ": " + value;
    }

    private String getLabel(int resId) {
        if (params.language == null) return context.getString(resId);
        return LabelRepository.Companion.getLabelName(resId, LabelItemGroup.ReportHeaderGroup.INSTANCE, params.language, context);
    }

    private CellBuilder createCell(String text, int fontSize, int alignment) {
        CellBuilder cell = new CellBuilder(text, 4f);
        cell.setBorder(Boarder.NONE);
        cell.setFontSize(fontSize);
        cell.setTextColor(PdfStyles.headerColor);
        cell.setHorizontalAlignment(alignment);
        return cell;
    }
}
