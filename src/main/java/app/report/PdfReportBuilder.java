/*
 * Renders a period report of items as a PDF. generate reads preferences and company settings, sets
 * up header and footer page events on an A4 report, fills the document through addContent and then
 * opens the report. addContent lays out a title, a separator, a column header row, one table per
 * item, and optional value and quantity totals. Header and item rows come from parallel code that
 * must keep the same type order and flag checks, or amounts fall under the wrong headings.
 */
package app.report;

import quarevo.QuareVo;
import quarevo.QuareVoType;
import quarevo.SearchQuareVoParameter;

import android.content.Context;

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
import com.dalvifen.fadi.easyaccounting.pdfreports.shared.HeaderWeight;
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;

import app.labels.LocalizedStrings;

import reportheader.ReportBuilder;
import reportheader.ReportParams;

import company.CompanyNameSource;

import java.util.ArrayList;
import java.util.List;

public class PdfReportBuilder {

    Context context;
    List<QuareVo> matByAccounts;
    SearchQuareVoParameter parameter;
    ReportData reportData;
    /**
     * Set in generate and read by addContent, so it only holds the preference after generate has
     * started.
     */
    boolean showUserName;
    boolean showSecondPrice;
    /**
     * Every TableStyle built here gets these two values: 0 for fixedHeight and 4 for vertical
     * padding.
     */
    Float fixedHeight =0F;
    Float paddingVertical = 4F;
    CompanyInfo companyInfo;

    /**
     * The item list and search parameter are taken from the report data once; the totals tables
     * still read reportData directly.
     */
    public PdfReportBuilder(Context context, ReportData dataCommon) {
        this.context = context;
        this.reportData = dataCommon;
        matByAccounts = reportData.getItems();
        parameter = reportData.getParameter();
    }

    /**
     * Appends tables in reading order. A DocumentException from any add is printed and skips the
     * remaining additions, so the document can end partway through.
     */
    private void addContent(Document document) {
        try {

            PdfPTable headerTable = buildHeaderTable();
            // Spacing follows the base font size; for example, a size of 12 gives 3 points before
            // the title and 5 after it.
            headerTable.setSpacingBefore(PdfStyles.fontSize - 9);
            headerTable.setSpacingAfter(PdfStyles.fontSize - 7);
            document.add(headerTable);

            document.add(PdfImageUtils.createSeparator());


            PdfPTable columns = buildColumnHeaders();
            columns.setSpacingBefore(PdfStyles.fontSize - 7);
            document.add(columns);

            // Rows are numbered from 1 in list order; an empty list leaves only the column header
            // row.
            for (int i = 0; i < matByAccounts.size(); i++) {
                QuareVo item = matByAccounts.get(i);
                PdfPTable row = buildItemRow(item, i + 1);
                document.add(row);
            }

            // When both flags are set, value totals come before quantity totals, and each is
            // pushed 30 points below whatever precedes it.
            if(parameter.getShowValue()){
                PdfPTable valueTotals = buildValueTotalsTable();
                if(valueTotals!=null) {
                    valueTotals.setSpacingBefore(30);
                    document.add(valueTotals);
                }

            }
            if(parameter.getShowQty()){
                PdfPTable qtyTotals = buildQtyTotalsTable();
                if(qtyTotals!=null) {
                    qtyTotals.setSpacingBefore(30);
                    document.add(qtyTotals);
                }

            }

            // The closing line needs both a non-null PV.currentUser and the showUserName
            // preference read in generate.
            if (PV.currentUser != null && showUserName) {
                document.add(buildUserTable());
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The report label and period go on one line, then a blank line, then the details; generate
     * also uses this text as the shared file name.
     */
    private String buildTitle(){
        return String.format("%1$s %2$s\n\n%3$s",context.getString(R.string.items_by_parties_in_period_report),reportData.getPeriod(),reportData.getDetails());
    }

    /**
     * A single borderless, centred cell, two points larger than the body font, holds the title.
     */
    private PdfPTable buildHeaderTable() {
        List<CellBuilder> celles = new ArrayList<>();
        TableStyle style = new TableStyle(fixedHeight, paddingVertical, celles.size());
        String title = buildTitle();
        CellBuilder c = new CellBuilder(title, 1f);

        c.setBorder(Boarder.NONE);
        c.setTextColor(PdfStyles.headerColor);
        c.setHorizontalAlignment(Element.ALIGN_CENTER);
        c.setFontSize(PdfStyles.fontSize + 2);
        celles.add(c);

        TableBuilder tableBuilder = new TableBuilder(style, celles);

        return tableBuilder.build();
    }

    private String getLabel(int resId) {
        return LocalizedStrings.getString2(resId,context);
    }



    /**
     * Base body cell: full border, centred text and body font size; header cells build on it.
     */
    private CellBuilder createCell(String value, Float weight) {
        CellBuilder cellBuilder = new CellBuilder(value, weight);
        cellBuilder.setBorder(Boarder.ALL);
        cellBuilder.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellBuilder.setFontSize(PdfStyles.fontSize);
        return cellBuilder;
    }

    /**
     * For each of four types, checked in the fixed order MainType14, MainType13, MainType1,
     * MainType2, adds a quantity column and then a value column as the flags allow, then the item
     * name and index columns. For example, types MainType1 and MainType2 with only showQty set
     * give qty_sell, qty_back, item details and order index, which is four columns.
     */
    private PdfPTable buildColumnHeaders() {
        List<CellBuilder> celles = new ArrayList<>();

        if(parameter.getSelectedTypes().contains(MainTypeKind.MainType14.INSTANCE)){
            if(parameter.getShowQty()) celles.add(createHeaderCell(context.getString(R.string.qty_return) ,HeaderWeight.QuareVoWeight.Bill.get()));
            if(parameter.getShowValue()) celles.add(createHeaderCell(context.getString(MainTypeKind.MainType14.INSTANCE.getLabelRes()) ,HeaderWeight.QuareVoWeight.Bill.get()));
        }
        if(parameter.getSelectedTypes().contains(MainTypeKind.MainType13.INSTANCE)){
            if(parameter.getShowQty()) celles.add(createHeaderCell(context.getString(R.string.qty_purchase) ,HeaderWeight.QuareVoWeight.Bill.get()));
            if(parameter.getShowValue()) celles.add(createHeaderCell(context.getString(MainTypeKind.MainType13.INSTANCE.getLabelRes()) ,HeaderWeight.QuareVoWeight.Bill.get()));
        }
        if(parameter.getSelectedTypes().contains(MainTypeKind.MainType1.INSTANCE)){
            if(parameter.getShowQty()) celles.add(createHeaderCell(context.getString(R.string.qty_sell) ,HeaderWeight.QuareVoWeight.Bill.get()));
            if(parameter.getShowValue()) celles.add(createHeaderCell(context.getString(MainTypeKind.MainType1.INSTANCE.getLabelRes()) ,HeaderWeight.QuareVoWeight.Bill.get()));
        }
        if(parameter.getSelectedTypes().contains(MainTypeKind.MainType2.INSTANCE)){
            if(parameter.getShowQty()) celles.add(createHeaderCell(context.getString(R.string.qty_back) ,HeaderWeight.QuareVoWeight.Bill.get()));
            if(parameter.getShowValue()) celles.add(createHeaderCell(context.getString(MainTypeKind.MainType2.INSTANCE.getLabelRes()) ,HeaderWeight.QuareVoWeight.Bill.get()));
        }
        celles.add(createHeaderCell(context.getString(R.string.item_details_str), HeaderWeight.QuareVoWeight.Name.get()));
        celles.add(createHeaderCell(context.getString(R.string.order_index), HeaderWeight.QuareVoWeight.No.get()));

        TableStyle style = new TableStyle(fixedHeight, paddingVertical, celles.size());
        TableBuilder tableBuilder = new TableBuilder(style, celles);
        return tableBuilder.build();
    }

    /**
     * Header style: the base cell with the primary background and the header text colour.
     */
    private CellBuilder createHeaderCell(String value, Float weight) {
        CellBuilder cellBuilder = createCell(value, weight);
        cellBuilder.setBackgroundColor(PdfStyles.primaryColor);
        cellBuilder.setTextColor(PdfStyles.headerColor);
        return cellBuilder;
    }

    /**
     * Mirrors buildColumnHeaders cell for cell so that each amount lands under its heading;
     * amounts come from QuareVoType lookups on the item's types for that kind.
     */
    private PdfPTable buildItemRow(QuareVo item, Integer index) {
        List<CellBuilder> celles = new ArrayList<>();

        if(parameter.getSelectedTypes().contains(MainTypeKind.MainType14.INSTANCE)){
            if(parameter.getShowQty()) celles.add(createCell(PV.formatAmount(QuareVoType.Companion.getQty(item.getTypes(),MainTypeKind.MainType14.INSTANCE)) ,HeaderWeight.QuareVoWeight.Bill.get()));
            if(parameter.getShowValue()) celles.add(createCell(PV.formatAmount(QuareVoType.Companion.getValue(item.getTypes(),MainTypeKind.MainType14.INSTANCE)) ,HeaderWeight.QuareVoWeight.Bill.get()));
        }
        if(parameter.getSelectedTypes().contains(MainTypeKind.MainType13.INSTANCE)){
            if(parameter.getShowQty()) celles.add(createCell(PV.formatAmount(QuareVoType.Companion.getQty(item.getTypes(),MainTypeKind.MainType13.INSTANCE)) ,HeaderWeight.QuareVoWeight.Bill.get()));
            if(parameter.getShowValue()) celles.add(createCell(PV.formatAmount(QuareVoType.Companion.getValue(item.getTypes(),MainTypeKind.MainType13.INSTANCE)) ,HeaderWeight.QuareVoWeight.Bill.get()));
        }
        if(parameter.getSelectedTypes().contains(MainTypeKind.MainType1.INSTANCE)){
            if(parameter.getShowQty()) celles.add(createCell(PV.formatAmount(QuareVoType.Companion.getQty(item.getTypes(),MainTypeKind.MainType1.INSTANCE)) ,HeaderWeight.QuareVoWeight.Bill.get()));
            if(parameter.getShowValue()) celles.add(createCell(PV.formatAmount(QuareVoType.Companion.getValue(item.getTypes(),MainTypeKind.MainType1.INSTANCE)) ,HeaderWeight.QuareVoWeight.Bill.get()));
        }
        if(parameter.getSelectedTypes().contains(MainTypeKind.MainType2.INSTANCE)){
            if(parameter.getShowQty()) celles.add(createCell(PV.formatAmount(QuareVoType.Companion.getQty(item.getTypes(),MainTypeKind.MainType2.INSTANCE)) ,HeaderWeight.QuareVoWeight.Bill.get()));
            if(parameter.getShowValue()) celles.add(createCell(PV.formatAmount(QuareVoType.Companion.getValue(item.getTypes(),MainTypeKind.MainType2.INSTANCE)) ,HeaderWeight.QuareVoWeight.Bill.get()));
        }

        celles.add(createCell(item.getMatName(),HeaderWeight.QuareVoWeight.Name.get()));

        // The row number uses header styling, so it matches the index column heading.
        celles.add(createHeaderCell(index.toString(), HeaderWeight.QuareVoWeight.No.get()));

        TableStyle style = new TableStyle(fixedHeight, paddingVertical, celles.size());
        TableBuilder tableBuilder = new TableBuilder(style, celles);
        return tableBuilder.build();
    }


    /**
     * One column per sum. The first loop adds label cells and the second adds amounts, and both
     * walk the sums from last to first so labels and amounts share one order, the reverse of
     * getSums. For example, sums [MainType1, MainType2] give MainType2 then MainType1 labels,
     * followed by their two amounts.
     */
    private PdfPTable buildValueTotalsTable() {
        List<CellBuilder> celles = new ArrayList<>();
        TableStyle style = new TableStyle(fixedHeight, paddingVertical, reportData.getSums().size());


        for (int i = reportData.getSums().size() - 1 ; i>=0 ;i-- )
            celles.add(createHeaderCell(context.getString(reportData.getSums().get(i).getMainType().getLabelRes()), 1F));
        for (int i = reportData.getSums().size() - 1 ; i>=0 ;i-- )
            celles.add(createCell(PV.formatAmount(reportData.getSums().get(i).getSum()), 1F));

        TableBuilder tableBuilder = new TableBuilder(style, celles);
        return tableBuilder.build();
    }

    /**
     * Same layout as buildValueTotalsTable, with hint labels and quantities.
     */
    private PdfPTable buildQtyTotalsTable() {
        List<CellBuilder> celles = new ArrayList<>();
        TableStyle style = new TableStyle(fixedHeight, paddingVertical, reportData.getSums().size());

        // Hint resources label these columns and getQty supplies the amounts, in the same reversed
        // order as the value totals.
        for (int i = reportData.getSums().size() - 1 ; i>=0 ;i-- )
            celles.add(createHeaderCell(context.getString(reportData.getSums().get(i).getMainType().getHintRes()), 1F));
        for (int i = reportData.getSums().size() - 1 ; i>=0 ;i-- )
            celles.add(createCell(PV.formatAmount(reportData.getSums().get(i).getQty()), 1F));

        TableBuilder tableBuilder = new TableBuilder(style, celles);
        return tableBuilder.build();
    }

    private PdfPTable buildUserTable() {

        List<CellBuilder> celles = new ArrayList<>();

        TableStyle style = new TableStyle(fixedHeight, paddingVertical, celles.size());
        // The primary company name is used unless it is empty, in which case the fallback name is
        // used. The name is framed in brackets after the thanks label and printed left aligned
        // without a border.
        String companyName = CompanyNameSource.getPrimaryName().isEmpty() ? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();
        String title = getLabel(R.string.thanks_buying) + " [ " + companyName + " ]";

        CellBuilder c = new CellBuilder(title, 1f);
        c.setBorder(Boarder.NONE);
        c.setTextColor(PdfStyles.headerColor);
        c.setHorizontalAlignment(Element.ALIGN_LEFT);
        c.setFontSize(PdfStyles.fontSize);
        celles.add(c);


        TableBuilder tableBuilder = new TableBuilder(style, celles);

        return tableBuilder.build();
    }


    /**
     * Order matters here: showUserName must be read before addContent checks it, and the content
     * is added before report.open() is called.
     */
    public void generate() {

        try {

            // Both preference reads pass true as their default.
            showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName,true);
            showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, context, true);

            String footer;

            companyInfo=new CompanyInfo(context);
            // The object returned by loadSettings is the one kept, replacing the one just
            // constructed.
            companyInfo=companyInfo.loadSettings();

            footer = PV.nullToEmpty(companyInfo.footer);
            // The three empty strings and the null fill the remaining slots of ReportParams.
            ReportParams reportParams = new ReportParams(PV.todayDate(), PV.currentTime(), "", "", "",PV.isTaxBellType(context),null);
            ReportBuilder reportBuilder = new ReportBuilder(context, reportParams);
            ReportPageEvents event = new ReportPageEvents(reportBuilder.buildHeader(), footer, "");

            PdfReport report = new PdfReport(context, event, PageSize.A4);
            Document document = report.getDocument();

            String  fileName = buildTitle();

            addContent(document);

            // The title text is stored in TempStore under share_fileName.
            TempStore.put(fileName, "share_fileName");
            report.open();

        } catch (DocumentException e) {
            e.printStackTrace();
        }

    }
}
