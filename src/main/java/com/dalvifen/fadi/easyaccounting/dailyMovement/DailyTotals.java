package com.dalvifen.fadi.easyaccounting.dailyMovement;

/**
 * The day's movement in the default currency. Cash ("cash") and credit ("bank") bills: sales
 * (debit), purchases (credit), sales returns (opening) and purchase returns (closing). Then the
 * profit figures: other income, gain on sales (outcome) and expenses, and the cash received (in)
 * and paid (out).
 */
public class DailyTotals {
    public double cashDebit, cashCredit, cashOpening, cashClosing;
    public double bankDebit, bankCredit, bankOpening, bankClosing;
    public double income, outcome, expense;
    public double cashIn, cashOut;
}
