package reportheader;

import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;

/**
 * What the page header of a PDF report shows: print date and time, a document number, a currency
 * (or other short caption), a title, whether the tax number is shown, and the print language
 * (null for the app's own language). Empty texts are left out of the header.
 */
public class ReportParams {
    private final String date;
    private final String time;
    private final String number;
    private final String curSymbol;
    private final String title;
    private final boolean hasTax;
    private final Language language;

    public ReportParams(String date, String time, String number, String curSymbol, String title,
                        boolean hasTax, Language language) {
        this.date = date;
        this.time = time;
        this.number = number;
        this.curSymbol = curSymbol;
        this.title = title;
        this.hasTax = hasTax;
        this.language = language;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getNumber() {
        return number;
    }

    public String getCurSymbol() {
        return curSymbol;
    }

    public String getTitle() {
        return title;
    }

    public boolean getHasTax() {
        return hasTax;
    }

    public Language getLanguage() {
        return language;
    }
}
