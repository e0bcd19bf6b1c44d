/*
 * Generates an A4 voucher PDF for one cash entry in a chosen print language. generate reads the
 * user-name and date preferences and builds a locale-specific Context. It then creates a PdfReport
 * whose page events carry a header built from the entry and the company footer. writeDocument then
 * adds the title, parties, optional signature, note and footer tables in a fixed order. Labels
 * come from LabelRepository for the given Language, while the balance in the note is formatted
 * through the localized Context. The file name is computed after the body and stored in TempStore
 * before the report is opened.
 */
package print.pdf;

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
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.reports.CurrencyFormatter;

import company.CompanyNameSource;
import currency.CurrencyRegistry;
import labels.LabelItemGroup;
import labels.LabelRepository;
import model.CashEntry;
import reportheader.ReportBuilder;
import reportheader.ReportParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoucherPdfGenerator {

    Context context;
    /**
     * Null until generate sets it; buildNoteTable reads it, so writeDocument must not run before
     * that assignment.
     */
    Context localizedContext;
    PrintData invoice;
    CompanyInfo companyInfo;
    /**
     * Captured once in the constructor for the header; the other methods call invoice.getEntry()
     * again, so setting a new entry afterwards changes the body but not the header.
     */
    private final CashEntry entry;
    /**
     * Selects both the label text and the locale used for the localized Context.
     */
    Language language;
    /**
     * Passed as the first two TableStyle arguments of every table built here.
     */
    Float zeroSpacing = 0F, cellPadding = 4F
            ;
    /**
     * Set in generate from the showUserName preference, which defaults to true; only
     * buildSignatureTable reads it.
     */
    private boolean showUserName;
    /**
     * Stores references only; preferences and the localized Context are read later, in generate.
     */
    public VoucherPdfGenerator(Context context, PrintData invoice, CompanyInfo companyInfo, Language language) {
        this.context = context;
        this.invoice = invoice;
        this.companyInfo = companyInfo;
        this.entry = invoice.getEntry();
        this.language = language;
    }

    private void writeDocument(Document document) {
        try {
            // العنوان
            PdfPTable titleTable = buildTitleTable();
            // Spacing scales with PdfStyles.fontSize, so a font size of 16 gives 7 before and 9
            // after the title.
            titleTable.setSpacingBefore(PdfStyles.fontSize - 9);
            titleTable.setSpacingAfter(PdfStyles.fontSize - 7);
            document.add(titleTable);
            document.add(PdfImageUtils.createSeparator());
            // الجدول الرئيسي
            PdfPTable partiesTable = buildPartiesTable();
            partiesTable.setSpacingBefore(PdfStyles.fontSize);
            document.add(partiesTable);
            // getPrinted is a Boolean unboxed here, so it must be set; when it is true, the role
            // captions and the names beneath them are added together.
            if (invoice.getPrinted()) {
                PdfPTable headerTable = buildHeaderTable();
                headerTable.setSpacingBefore(20);
                document.add(headerTable);
                PdfPTable totalsTable = buildTotalsTable();
                totalsTable.setSpacingAfter(35);
                document.add(totalsTable);
            }

            // إضافة فاصل ثم جدول الملاحظة
            document.add(PdfImageUtils.createSeparator());

            PdfPTable noteTable = buildNoteTable();
            noteTable.setSpacingAfter(PdfStyles.fontSize - 7);
            document.add(noteTable);

            // التذييل
            document.add(buildSignatureTable());

        } catch (DocumentException e) {
            // Printing the exception and returning means the later sections are left out, while
            // generate still goes on to open the report.
            e.printStackTrace();
        }
    }

    /**
     * The note is empty unless the print dialog asks for the balance. The cell is added either
     * way, so the table always has its one colored cell. The balance text is formatted through the
     * localized Context and followed by the currency symbol.
     */
    private PdfPTable buildNoteTable() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle style = new TableStyle(zeroSpacing, cellPadding, 1);
        // The note text is set five larger than the base font size.
        int textSize = PdfStyles.fontSize + 5;
        // بناء الملاحظة
        String note = "";
        if (invoice.getPrintDialog().getShowBalanceAll()) {
            note = getLocalizedText(R.string.customer_balance) + ": " +
                    CurrencyRegistry.Companion.format(localizedContext, invoice.getBalanceText()) +
                    " " + invoice.getCurrency().symbol;
        }
        // الخلية
        cells.add(createTitleCell(note, Element.ALIGN_CENTER, textSize));
        return new TableBuilder(style, cells).build();
    }

    /**
     * Joins the receipt label, customer name, entry number in brackets and account name, as in
     * "<label> <customer> [15] <account>", then sanitizes the result. These values do not pass
     * through nullToEmpty, so a null customer or account name becomes the text null.
     */
    private String buildFileName() {
        String receipt = getLocalizedText(R.string.receipt);
        return PV.sanitizeFileName(String.format(
                "%1$s %2$s [%3$s] %4$s",
                receipt,
                invoice.getCustomerName(),
                invoice.getEntry().num,
                invoice.getAccount().name
        ));
    }

    /**
     * Thirteen cells are added, and the add order alone decides where each one lands; each label
     * stays next to its value only while this sequence is kept.
     */
    private PdfPTable buildPartiesTable() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle style = new TableStyle(zeroSpacing, cellPadding, 3);
        // The showLogo flag here only picks which of two labels heads the table.
        String mainTitle = invoice.isShowLogo() ? getLocalizedText(R.string.delegate_label) : getLocalizedText(R.string.feesToReceive);
        CellBuilder smallTitleCell = new CellBuilder(mainTitle, 2.5f, 1, 0
        );
        smallTitleCell.setBorder(Boarder.NONE);
        smallTitleCell.setFontSize(13);
        smallTitleCell.setBackgroundColor(PdfStyles.primaryColor);
        cells.add(smallTitleCell);
        cells.add(createInfoCell(PV.nullToEmpty(invoice.getEntry().accountName)));
        //caption
        cells.add(createLabelCell(invoice.title + " "));
        // The amount appears twice: here as a figure with two decimals in brackets at size 27, and
        // later in the form produced by CurrencyFormatter, followed by the currency symbol.
        CellBuilder amountTextCell = new CellBuilder("[" + PV.formatGroupedDecimal(invoice.getAmount(), 2) + "]", 2.5f, 3,
                0);
        amountTextCell.setBorder(Boarder.NONE);
        amountTextCell.setFontSize(27);
        amountTextCell.setTextColor(PdfStyles.headerColor);
        amountTextCell.setBackgroundColor(PdfStyles.primaryColor);
        cells.add(amountTextCell);
        //data of customer
        cells.add(createInfoCell(PV.nullToEmpty(invoice.getAccount().address)));
        cells.add(createLabelCell(getLocalizedText(R.string.notes)));
        cells.add(createInfoCell(invoice.getAccount().nickname));
        //data of caption
        cells.add(createLabelCell(getLocalizedText(R.string.the_amount_and_its_value)));
        cells.add(createInfoCell(getLocalizedText(R.string.just)+" " + CurrencyFormatter.format(language, invoice.getAmount()) + " " + invoice.getCurrency().symbol));
        //currency
        cells.add(createLabelCell(getLocalizedText(R.string.the_currency)));
        // The currency name cell copies the heading cell's style: no border, size 13, primary
        // background.
        CellBuilder currencyTextCell =new CellBuilder(invoice.getCurrency().name, 2.5f, 1, 0
        );
        currencyTextCell .setBorder(Boarder.NONE);
        currencyTextCell .setFontSize(13);
        currencyTextCell .setBackgroundColor(PdfStyles.primaryColor);
        cells.add(currencyTextCell);
        //note
        cells.add(createInfoCell(PV.nullToEmpty(invoice.getEntry().note)));
        cells.add(createLabelCell(getLocalizedText(R.string.the_hint)));
        return new TableBuilder(style, cells).build();
    }

    /**
     * There are always three cells, so the date keeps the third position. The user cell is empty
     * when there is no current user or when showUserName is off, the middle cell is always empty,
     * and the date cell is empty when printDateTime is off.
     */
    private PdfPTable buildSignatureTable() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle style = new TableStyle(zeroSpacing, cellPadding, 3);
        int txtSize = PdfStyles.fontSize;
        if (PV.currentUser != null) {
            String userName = CompanyNameSource.getPrimaryName().isEmpty() ? CompanyNameSource.getFallbackName() : CompanyNameSource.getPrimaryName();
            String txt = getLocalizedText(R.string.user_label) + "[ " + userName + " ]";
            cells.add(createValueCell(showUserName ? txt : "", Element.ALIGN_RIGHT, txtSize));
        } else
            cells.add(createValueCell("", Element.ALIGN_RIGHT, txtSize));

        cells.add(createValueCell("", Element.ALIGN_CENTER, txtSize + 2));
        // Uses the time and date at build time, not the entry's own date.
        String txtDate = getLocalizedText(R.string.dateLabel) + " [" + PV.currentTime() + "] [" + PV.todayDate() + "]";
        //footer date
        cells.add(createValueCell(printDateTime ? txtDate : "", Element.ALIGN_LEFT, txtSize));
        return new TableBuilder(style, cells).build();
    }
    /**
     * Set in generate from Print_Time_Date_Doc, which defaults to true, before writeDocument calls
     * buildSignatureTable.
     */
    private boolean printDateTime;
    /**
     * The caption order must match the name order in buildTotalsTable: admin under the first
     * caption, employee under the second, customer under the third.
     */
    private PdfPTable buildHeaderTable() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle style = new TableStyle(zeroSpacing, cellPadding, 3);
        // العناوين العلوية
        cells.add(createUnderlinedCell(getLocalizedText(R.string.respons_man)));
        cells.add(createUnderlinedCell(getLocalizedText(R.string.respons_receiver)));
        cells.add(createUnderlinedCell(getLocalizedText(R.string.hand_over)));
        return new TableBuilder(style, cells).build();
    }

    /**
     * Names come straight from the print dialog, in the same order as the captions above, all at
     * the base font size.
     */
    private PdfPTable buildTotalsTable() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle style = new TableStyle(zeroSpacing, cellPadding, 3);
        // سطر الأسماء
        cells.add(createValueCell(invoice.getPrintDialog().getAdmin(), Element.ALIGN_CENTER,PdfStyles.fontSize));
        cells.add(createValueCell(invoice.getPrintDialog().getEmployee(), Element.ALIGN_CENTER,PdfStyles.fontSize));
        cells.add(createValueCell(invoice.getPrintDialog().getCustomer(), Element.ALIGN_CENTER,PdfStyles.fontSize));
        return new TableBuilder(style, cells).build();
    }

    // Helper methods for cell creation
    private CellBuilder createLabelCell(String text) {
        // Caption cell: primary background, header text color, white bottom border, left aligned
        // at the base size.
        CellBuilder cell = new CellBuilder(text, 1.3f);
        cell.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setFontSize(PdfStyles.fontSize);
        cell.setBackgroundColor(PdfStyles.primaryColor);
        cell.setTextColor(PdfStyles.headerColor);
        return cell;
    }

    private String getLocalizedText(int resId) {
        // Looks up each label by resource id in LabelRepository's bound group for the chosen
        // language; localizedContext plays no part in the label text.
        return LabelRepository.Companion.getLabelName(resId, LabelItemGroup.BoundGroup.INSTANCE, language, context);
    }

    private CellBuilder createUnderlinedCell(String text) {
        CellBuilder cell = new CellBuilder(text, 4.3f);
        // The black bottom border draws the signature line under each role caption.
        cell.setBorderStyle(Boarder.B, 1f, BaseColor.BLACK);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(PdfStyles.fontSize);
        cell.setTextColor(PdfStyles.headerColor);
        return cell;
    }

    private CellBuilder createValueCell(String text, int alignment, int size) {
        // The caller sets alignment and size, so the signature row can place its three cells
        // right, center and left.
        CellBuilder cell = new CellBuilder(text, 4.3f);
        cell.setBorderStyle(Boarder.B, 1f, BaseColor.WHITE);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(size);
        return cell;
    }
    private CellBuilder createTitleCell(String text, int alignment, int size) {
        // Colored cell in the header text color, used by the note table.
        CellBuilder cell = new CellBuilder(text, 5f);
        cell.setBorderStyle(Boarder.B, 1f, BaseColor.WHITE);
        cell.setHorizontalAlignment(alignment);
        cell.setFontSize(size);
        cell.setBackgroundColor(PdfStyles.primaryColor);
        cell.setTextColor(PdfStyles.headerColor);
        return cell;
    }

    private PdfPTable buildTitleTable() {
        List<CellBuilder> cells = new ArrayList<>();
        TableStyle style = new TableStyle(zeroSpacing, cellPadding, cells.size());
        String customerName = "سند " + PV.nullToEmpty(invoice.getCustomerName());
        // One centered borderless cell with the caption and the customer name, two above the base
        // size; a null name leaves only the caption.
        CellBuilder cell = new CellBuilder(customerName, 1f);
        cell.setBorder(Boarder.NONE);
        cell.setTextColor(PdfStyles.headerColor);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setFontSize(PdfStyles.fontSize + 2);
        cells.add(cell);
        return new TableBuilder(style, cells).build();
    }


    // Helper methods for cell creation
    private CellBuilder createInfoCell(String text) {
        // A value cell without a background, next to the colored label cells; its white bottom
        // border is as thick as the one in createLabelCell.
        CellBuilder cell = new CellBuilder(text, 4.3f);
        cell.setBorderStyle(Boarder.B, 2f, BaseColor.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setFontSize(PdfStyles.fontSize);
        return cell;
    }

    public void generate() {
        try {
            // Company footer text goes to the page events, and is empty when the footer is null.
            String slogon = PV.nullToEmpty(companyInfo.footer);
            showUserName = PM.getBooleanWithDefaultNoContext(PM.names.showUserName, Boolean.TRUE);
            printDateTime=PM.getBooleanWithDefault(PM.names.Print_Time_Date_Doc,context,true);
            // Copies the app's configuration and changes only the locale, so the localized Context
            // differs from context in language alone; it has to exist before writeDocument.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(language.getCode()));
            localizedContext = context.createConfigurationContext(configuration);
            // The header uses the entry captured in the constructor, the currency symbol, the
            // voucher label and the PV.isTaxBellType result.
            ReportBuilder reportBuilder = new ReportBuilder(context, new ReportParams(
                    entry.theDate, // invoiceDate
                    entry.theTime,     // invoiceTime
                    entry.num,                    // invoiceNumber
                    invoice.getCurrency().symbol,                      // invoiceCurrency
                    getLocalizedText(R.string.voucher),
                    PV.isTaxBellType(context),
                    language
            ));
            ReportPageEvents pageEvents = new ReportPageEvents(reportBuilder.buildHeader(), slogon, "");
            PdfReport report = new PdfReport(context, pageEvents, PageSize.A4);
            writeDocument(report.getDocument());
            String fileName = buildFileName();
            // Stored in TempStore under the share_fileName key before openWithLanguage is called.
            TempStore.put(fileName, "share_fileName");
            report.openWithLanguage(language, LabelItemGroup.BoundGroup.INSTANCE);
        } catch (DocumentException e) {
            // Only DocumentException is caught; a null Boolean or a missing entry still surfaces
            // as a runtime exception.
            e.printStackTrace();
        }
    }

}
