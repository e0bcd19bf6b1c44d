package pdf.invoice;

import android.content.Context;

import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.bells.TaxType;

import java.util.ArrayList;
import java.util.List;

import app.labels.LocalizedStrings;
import model.Account;
import model.Bell;
import model.Currency;

/**
 * Everything the bill printouts (A4 PDF, receipt, shared offer PDF) show, gathered by BillMain:
 * the bill and its lines, the account and currency, the texts already formatted for print, and
 * the tax QR payload.
 */
public class PrintDataBuilder {
    public Bell bell;
    public List bellItems = new ArrayList();
    public Account account;
    public Currency currency;
    /** "cash" or "credit" wording; empty for offers. */
    public String paymentType = "";
    public String title = "";
    /** Amount paid in cash on the bill, formatted. */
    public String quantityTotal = "0";
    /** Total of the lines before discount or addition, formatted. */
    public String subtotal = "0";
    /** True for offers and drafts, which show no payment state and no tax QR. */
    public boolean offerMode;
    public String balanceBefore = "";
    public String balanceAfter = "";
    public String balanceTotal = "";
    /** Total after discount or addition, less the cash paid, formatted. */
    public String remaining = "0";
    /** Signed discount (negative) or addition (positive), formatted. */
    public String discountAmount = "0";
    /** String resource naming the discount row. */
    public int discountLabel;
    public boolean taxFlag;
    public String billNumber = "";
    /** Tax-invoice QR payload. */
    public String footerText = "";

    public void setBell(Bell bell) {
        this.bell = bell;
    }

    public void setItems(List items) {
        this.bellItems = items;
    }

    public List getItems() {
        return bellItems;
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

    public void setQuantityTotal(String quantityTotal) {
        this.quantityTotal = quantityTotal;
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
     * Currency line put in front of the document type, e.g. "Currency USD".
     */
    public static String formatPrefix(Context context, String curName) {
        return LocalizedStrings.getString2(R.string.currency, context) + " " + (curName == null ? "" : curName.trim());
    }

    /**
     * How the bill's prices carry tax: added on top, included, or nothing for untaxed bills.
     */
    public static String discountTypeLabel(Context context, TaxType taxType) {
        if (taxType == TaxType.normal)
            return LocalizedStrings.getString2(R.string.with_additional_taxes, context);
        if (taxType == TaxType.price_included)
            return LocalizedStrings.getString2(R.string.with_including_taxes, context);
        return "";
    }
}
