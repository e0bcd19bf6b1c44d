package com.dalvifen.fadi.easyaccounting.dailyMovement;

/**
 * The day's movement in the default currency. Cash and credit bills: sales, purchases, sales
 * returns and purchase returns. Then the profit figures: other income, gain on sales and
 * expenses, and the cash received (in) and paid (out).
 */
public class DailyTotals {
    public double cashSales, cashPurchases, cashSalesReturns, cashPurchaseReturns;
    public double creditSales, creditPurchases, creditSalesReturns, creditPurchaseReturns;
    public double income, salesGain, expense;
    public double cashIn, cashOut;
}
