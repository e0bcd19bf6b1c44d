package pdf.invoice;

import android.content.Context;

import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.bells.TaxType;

import java.util.List;

import model.Account;
import model.Bell;
import model.Currency;

/**
 * What a printed bill shows besides the company: the bill and its items, the customer, the
 * currency and the amounts the bill screen worked out (BillMain fills it through the setters).
 * Amounts are display texts.
 */
public class PrintDataBuilder {
    public Bell bell;
    public List items;
    public Account account;
    public Currency currency;
    /** "cash" or "credit" text, empty while the bill is being edited. */
    public String paymentType;
    /** The document's title, e.g. the bill type name. */
    public String title;
    /** The amount paid in cash. */
    public String paidAmount;
    public String subtotal;
    /** An offer (quotation) hides the amounts' QR code and the currency prefix. */
    public boolean offerMode;
    public String balanceBefore;
    public String balanceAfter;
    public String balanceTotal;
    public String remaining;
    public String discountAmount;
    /** String resource of the discount's label (discount, addition, none). */
    public int discountLabel;
    public boolean taxFlag;
    public String billNumber;
    /** The text of the tax QR code. */
    public String footerText;

    public void setBell(Bell bell) {
        this.bell = bell;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public void setOfferMode(boolean offerMode) {
        this.offerMode = offerMode;
    }

    public void setBalanceBefore(String balanceBefore) {
        this.balanceBefore = balanceBefore;
    }

    public void setBalanceAfter(String balanceAfter) {
        this.balanceAfter = balanceAfter;
    }

    public void setBalanceTotal(String balanceTotal) {
        this.balanceTotal = balanceTotal;
    }

    public void setRemaining(String remaining) {
        this.remaining = remaining;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountLabel(int discountLabel) {
        this.discountLabel = discountLabel;
    }

    public void setTaxFlag(boolean taxFlag) {
        this.taxFlag = taxFlag;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    /**
     * The currency part that leads a tax bill's title line.
     */
    public static String formatPrefix(Context context, String currencyName) {
        return PV.nullToEmpty(currencyName).trim();
    }

    /**
     * The kind of tax document a receipt is (the simplified tax invoice text of the tax
     * settings); empty for a bill without tax.
     */
    public static String taxDocumentLabel(Context context, TaxType taxType) {
        if (taxType == null || taxType == TaxType.none) return "";
        return PM.getStringWithDefault(PM.names.b2cText2, context, "فاتورة ضريبة مبسطة");
    }
}
