package pdf2;

import model.Account;
import model.Currency;

/**
 * One journal cash bond to print: money moved from one account to another.
 */
public class PrintData {
    private final Account fromAccount;
    private final Account toAccount;
    private final String number;
    private final Double amount;
    private final String date;
    private final String time;
    private final String note;
    private final Currency currency;

    public PrintData(Account fromAccount, Account toAccount, String number, Double amount, String date,
                     String time, String note, Currency currency) {
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.number = number;
        this.amount = amount;
        this.date = date;
        this.time = time;
        this.note = note;
        this.currency = currency;
    }

    public Account getFromAccount() {
        return fromAccount;
    }

    public Account getToAccount() {
        return toAccount;
    }

    public String getNumber() {
        return number;
    }

    public Double getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getNote() {
        return note;
    }

    public Currency getCurrency() {
        return currency;
    }
}
