package reportheader;

import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;

/**
 * What the page header of a printed document shows besides the company: the document's date,
 * time, number, currency symbol and title, whether the tax number is shown, and the language of
 * its labels (null: the device language).
 */
public class ReportParams {
    public final String date;
    public final String time;
    public final String number;
    public final String currencySymbol;
    public final String title;
    public final boolean hasTax;
    public final Language language;

    public ReportParams(String date, String time, String number, String currencySymbol, String title,
                        boolean hasTax, Language language) {
        this.date = date;
        this.time = time;
        this.number = number;
        this.currencySymbol = currencySymbol;
        this.title = title;
        this.hasTax = hasTax;
        this.language = language;
    }
}
