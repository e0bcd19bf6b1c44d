/*
 * Totals one period's bill values and profit-summary figures into a DailyTotals object. calculate
 * calls sumBills eight times, once per bill type code with cash and once with credit. It then adds
 * the gain from GainQuery, a value from Bell and several entries of the ReportItem profit summary.
 * Every query receives the same caller-built SQL filter fragment. sumBills and the gain query
 * rewrite it to their own aliases by replacing taccount.id and tmain.
 */
package com.dalvifen.fadi.easyaccounting.dailyMovement;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.ReportItem;
import com.dalvifen.fadi.easyaccounting.gain.GainQuery;

import java.util.List;

import model.Bell;

public class BillTotals {
    Context context;

    public BillTotals(Context context) {
        this.context = context;

    }

    /**
     * The filter is appended verbatim to SQL and must not be null. sumBills swaps taccount.id for
     * account, and the gain query swaps tmain for tbell and also leaves out type 15 bills.
     */
    public DailyTotals calculate(String filter) {
        DailyTotals totals = new DailyTotals();

        totals.cashSales = sumBills(2, true, filter);
        totals.cashPurchases = sumBills(1, true, filter);
        totals.cashSalesReturns = sumBills(13, true, filter);
        totals.cashPurchaseReturns = sumBills(14, true, filter);


        totals.creditSales = sumBills(2, false, filter);
        totals.creditPurchases = sumBills(1, false, filter);
        totals.creditSalesReturns = sumBills(13, false, filter);
        totals.creditPurchaseReturns = sumBills(14, false, filter);

        GainQuery gq = new GainQuery(context);
        totals.salesGain = gq.queryTotalGain("and tbell.Type != 15 " + filter.replace("tmain", "tbell"), false);

        ReportItem ri = new ReportItem(context);
        Bell b = new Bell(context);
        double f_a = b.getTotalValue("18", filter);

        // Profit-summary values are picked by list position, so the list must hold at least 11
        // entries. Each value may be written in Arabic-Indic digits and is converted before
        // parsing; a non-numeric value makes calculate throw.
        List<ReportItem> pi = ri.getProfitSummary(filter, PV.defaultCode, "");
        totals.expense = Double.parseDouble(PV.arabicDigitsToLatin(pi.get(3).value)) + Math.abs(Double.parseDouble(PV.arabicDigitsToLatin(pi.get(9).value)));
        totals.income = (f_a) + Double.parseDouble(PV.arabicDigitsToLatin(pi.get(5).value)) +
                Double.parseDouble(PV.arabicDigitsToLatin(pi.get(10).value));
        totals.cashIn = Double.parseDouble(PV.arabicDigitsToLatin(pi.get(8).value));
        totals.cashOut = Double.parseDouble(PV.arabicDigitsToLatin(pi.get(7).value));
        return totals;
    }

    /**
     * Sums the bills of the given type and cash state, converted to the default currency.
     */
    public double sumBills(Integer bType, boolean isCash, String filter) {
        // Stays 0 when the query fails, since the exception is only logged.
        double sv = 0;
        try {
            String filter_main = filter.replace("taccount.id", "account");
            // For each bill, the line totals with tax plus a value-type discount adjustment
            // (subtracted for d, added for a) are scaled by o2. o2 is the default currency's
            // latest rate divided by the bill currency's latest rate, and the outer select sums
            // all bills. Example: a 100 bill whose currency rate is 4 while the default rate is 2
            // gives o2 = 0.5 and counts as 50.
            String query = String.format("select sum(value)as value from ( select  sum(price*qty*(1+tax_oper))*t1.o2\n" +
                    "\n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    " as value from tbl_bellitem as tbitem\n" +
                    "inner join " +
                    "tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    " inner join (\n" +
                    "select Cur " +
                    " ,max(date ) ,1/round(" +
                    " oper,10)" +
                    " * round((select " +
                    "  " +
                    "oper  " +
                    "  from (select " +
                    " max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur =  %4$s ),10) as o2 " +
                    "  from tbl_cur_oper group by \n" +
                    "Cur) " +
                    " as t1 on tmain.Cur = t1.Cur\n" +
                    "where tmain.Type = %1$s and tmain.IsCash = '%2$s' %3$s  \n" +
                    "group by tmain.ID)\n", bType.toString(), isCash ? "y" : "n", filter_main, PV.defaultCode);


            Cursor res = DatabaseHelper.getInstance(context).getDatabase().rawQuery(query);

            // The aggregate yields one row, so the loop leaves sv at that row's value.
            if (res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    sv = (res.getDouble(res.getColumnIndexOrThrow("value")));
                    res.moveToNext();
                }
            }
            res.close();
        } catch (Exception e) {
            PV.logError(e.toString());

        }

        return sv;
    }

}
