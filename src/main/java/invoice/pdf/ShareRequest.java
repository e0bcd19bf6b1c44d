package invoice.pdf;

import java.util.List;

import model.Bell;
import model.Currency;
import offerdata.OfferData;
import pdf.invoice.PrintDataBuilder;

/**
 * A bill to be shared as a PDF: the print data BillMain gathered, with the offer's print options
 * when the bill is a price offer.
 */
public class ShareRequest {
    public final PrintDataBuilder data;
    public Bell bell;
    public Currency currency;
    public String title;
    /** Final total of the bill, formatted. */
    public String balance;
    /** Tax-invoice QR payload. */
    public String logoPath;
    public boolean hideLogo;
    public boolean showSummary;
    public OfferData reportParams;

    public ShareRequest(PrintDataBuilder data) {
        this.data = data;
        this.bell = data.bell;
        this.currency = data.currency;
        this.title = data.title;
        this.balance = data.remaining;
        this.logoPath = data.footerText;
        this.hideLogo = data.offerMode;
        this.showSummary = data.taxFlag;
    }

    public List getItems() {
        return data.items;
    }
}
