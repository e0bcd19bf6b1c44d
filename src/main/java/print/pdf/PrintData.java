/*
 * Carries the data for one printed voucher from the caller to ReceiptPdfBuilder and
 * VoucherPdfGenerator, which read it through these getters and the public title field.
 */
package print.pdf;

import com.dalvifen.fadi.easyaccounting.pdfreports.prindialogs.AdminEmployeeName;

import model.Account;
import model.CashEntry;
import model.Currency;

/**
 * Mutable holder filled through setters before a builder runs. Fields start null or false, and the
 * builders dereference entry, amount, currency, printDialog and account without checks, so
 * those must be set first.
 */
public class PrintData {
    /**
     * Public, and read directly by both builders as the caption before the account name; a null
     * title prints as the text null because it is concatenated without nullToEmpty.
     */
    public String title;
    String subtitle;
    private AdminEmployeeName printDialog;
    private String balanceText;
    /**
     * In VoucherPdfGenerator this only chooses which label heads the parties table;
     * ReceiptPdfBuilder reads a logo preference instead.
     */
    private boolean showLogo;
    private Currency currency;
    private CashEntry entry;
    private String customerName;
    private Account account;
    /**
     * Boxed; VoucherPdfGenerator unboxes it in an if, so it must be set before generate or a
     * NullPointerException follows; true adds the signature caption and name tables.
     */
    private Boolean printed;
    /**
     * Boxed; both builders unbox or format it, so a missing amount fails the build.
     */
    private Double amount;

    public AdminEmployeeName getPrintDialog() {
        return printDialog;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getBalanceText() {
        return balanceText;
    }

    public Double getAmount() {
        return amount;
    }

    public CashEntry getEntry() {
        return entry;
    }

    public Account getAccount() {
        return account;
    }

    public Boolean getPrinted() {
        return printed;
    }

    public String getCustomerName() {
        return customerName;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setPrintDialog(AdminEmployeeName printDialog) {
        this.printDialog = printDialog;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setBalanceText(String balanceText) {
        this.balanceText = balanceText;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setEntry(CashEntry entry) {
        this.entry = entry;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrinted(Boolean printed) {
        this.printed = printed;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
