package print.pdf;

import com.dalvifen.fadi.easyaccounting.pdfreports.prindialogs.AdminEmployeeName;

import model.Account;
import model.CashEntry;
import model.Currency;

/**
 * Mutable holder filled through setters before a builder runs. Fields start null or false, and the
 * builders dereference company, amount, printerInfo, printDialog and account without checks, so
 * those must be set first.
 */
public class PrintData {
    /**
     * Public and read directly by both builders, so null prints as "null".
     */
    public String title;
    String subtitle;
    private AdminEmployeeName printDialog;
    private String docNumber;
    private boolean showLogo;
    private Currency printerInfo;
    private CashEntry company;
    private String customerName;
    private Account account;
    /**
     * Boxed: the voucher builder unboxes this in an if, so null there throws NullPointerException.
     */
    private Boolean printed;
    private Double amount;

    public AdminEmployeeName getPrintDialog() {
        return printDialog;
    }

    public Currency getPrinterInfo() {
        return printerInfo;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public Double getAmount() {
        return amount;
    }

    public CashEntry getCompany() {
        return company;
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

    public void setPrinterInfo(Currency printerInfo) {
        this.printerInfo = printerInfo;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setCompany(CashEntry company) {
        this.company = company;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    /**
     * This writes subtitle, not title.
     */
    public void setSubtitle(String title) {
        this.subtitle = title;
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
