/*
 * Computes an account's balance in one chosen currency from two sources: itemised records in
 * tbl_bell/tbl_bellItem and direct entries in tbl_kaid. Every amount is converted using the latest
 * rate per currency in tbl_cur_oper. buildBalanceQuery produces a three-row result, which refresh
 * and getBalanceText load into the public fields and turn into a localized balance text.
 * queryRawSum and queryFormattedSum return one signed total instead, using the account and
 * currency passed as arguments and an optional clause that filters by timestamp or date. Each
 * query opens the database through DatabaseHelper with the stored context, so that context must be
 * set first.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

public class AccountBalance {
    /**
     * Debit totals for the account, already converted to the target currency: bell records of Type
     * 1, 13 or 15, and the Daean column of tbl_kaid.
     */
    public Double debitBell, debitKaid;
    /**
     * Credit totals: bell records of Type 2 or 14, and the Madean column of tbl_kaid.
     */
    public Double creditBell, creditKaid;
    /**
     * Each is credit minus debit for one source, so a positive value means that source holds more
     * credit than debit.
     */
    public Double bellDifference, kaidDifference;
    /**
     * balance is all credits minus all debits; totalDebit and totalCredit are never assigned in
     * this class.
     */
    public Double balance, totalDebit, totalCredit;
    /**
     * Number of bell records matching the cash filter plus the number of tbl_kaid rows for the
     * account, taken from the query's third row.
     */
    public Integer bellCount;
    /**
     * Text built by the last refresh or getBalanceText call; it stays null until one of them runs
     * and finds a nonzero or zero balance.
     */
    public String balanceText;

    Context context;
    Integer accountId;
    /**
     * The filters are pasted straight after the account conditions in the WHERE clauses, so each
     * must be empty or begin with AND. currency is inserted unquoted into Cur comparisons.
     */
    String currency, kaidFilter, bellFilter;
    /**
     * When true, the bell count also includes cash bells, because the cash condition is rewritten
     * before the query runs.
     */
    boolean includeAll = false;

    /**
     * Runs the query immediately, so the public fields are filled as soon as the object exists.
     * includeAll is unboxed on assignment and must not be null.
     */
    public AccountBalance(Context context, Integer accountId, String currency, String kaidFilter, String bellFilter, Boolean includeAll) {
        this.context = context;
        this.accountId = accountId;
        this.currency = currency;
        this.kaidFilter = kaidFilter;
        this.bellFilter = bellFilter;
        this.includeAll = includeAll;
        getBalanceText();
    }

    /**
     * Leaves both filters empty and computes nothing; call refresh or getBalanceText to load the
     * fields.
     */
    public AccountBalance(Context context, Integer accountId, String currency) {
        this.context = context;
        this.accountId = accountId;
        this.currency = currency;
        this.kaidFilter = "";
        this.bellFilter = "";
        this.includeAll = false;
    }

    /**
     * accountId and currency stay null here, so this form only suits queryRawSum and
     * queryFormattedSum, which take both values as arguments.
     */
    public AccountBalance(Context context) {
        this.context = context;
        this.kaidFilter = "";
        this.bellFilter = "";
        this.includeAll = false;
    }

    public AccountBalance() {
        this.kaidFilter = "";
        this.bellFilter = "";
        this.includeAll = false;
    }

    /**
     * The union returns three rows in a fixed order: debits, then credits, then a count. refresh
     * and getBalanceText read them by position. Adding, removing or reordering a branch shifts
     * every field those methods assign.
     */
    private String buildBalanceQuery() {
        String cashFilter = "iscash = 'n'";
        // Conversion factor o2/o3 for a currency is 1/round(oper,10) times the target currency's
        // round(oper,10), both taken from the latest-dated tbl_cur_oper row per Cur (SQLite's
        // bare-column rule with max). With a source oper of 0.5 and a target oper of 2, the factor
        // is 1/0.5*2 = 4. Each bell's value is zero when IsCash is 'y'. Otherwise it is the sum of
        // qty*(1+tax_oper)*price*factor, adjusted by a percent discount or addition, minus
        // cashvalue*factor, plus any fixed-value discount or addition times the factor. Example:
        // qty 2, price 5, tax_oper 0.1, factor 1 gives 11. A 10 percent 'd' discount gives 11 -
        // 1.1 = 9.9, and a cashvalue of 4 leaves 5.9.
        String sql = "select ifnull( sum(bellkaid),0)   as daeanbell\n" +
                ",( select ifnull( sum(daean*o3),0) from tbl_kaid as tkaid \n" +
                " inner join (\n" +
                "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%2$s ),10) as o3   from tbl_cur_oper group by Cur)  as t1\n" +
                "on tkaid.Cur = t1.Cur\n" +
                "WHERE ACCOUNT =%1$s  %3$s)  as daeankaid\n" +
                " from (\n" +
                "select (case IsCash when 'y' THEN 0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                "- (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                " END) as bellkaid\n" +
                "from tbl_bellItem as titem \n" +
                "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                " inner join (\n" +
                "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                "on tbell.Cur = t1.Cur\n" +
                "\n" +
                "where (tbell.Type = 1 OR tbell.Type  = 13 OR tbell.Type  = 15)  AND account = %1$s   %4$s\n" +
                "group by bell)\n" +
                "\n" +
                "union all\n" +
                "select ifnull( sum(bellkaid),0)   as daeanbell\n" +
                ",( select ifnull( sum(madean*o3),0) from tbl_kaid as tkaid \n" +
                " inner join (\n" +
                "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o3   from tbl_cur_oper group by Cur)  as t1\n" +
                "on tkaid.Cur = t1.Cur\n" +
                " WHERE ACCOUNT =%1$s %3$s)  as daeankaid\n" +
                " from (\n" +
                "select (case IsCash when 'y' THEN 0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                "- (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                " END) as bellkaid\n" +
                "from tbl_bellItem as titem \n" +
                "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                " inner join (\n" +
                "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                "on tbell.Cur = t1.Cur\n" +
                "\n" +
                "where (tbell.Type = 2 OR tbell.Type  = 14)   AND account = %1$s  %4$s\n" +
                "group by bell )\n" +
                " union all\n" +
                "SELECT ifnull( b + k,0) as the_total,0 from ((select count(id) as b from tbl_bell as tbell where   "
                + cashFilter + "  AND account = %1$s %4$s  ) , (select count(id) as k from tbl_kaid as tkaid WHERE ACCOUNT = %1$s    %3$s))";
        // Positional arguments: %1$s account, %2$s currency, %3$s the filter for tbl_kaid, %4$s
        // the filter for bells. A literal percent sign in the SQL would break this format call.
        return String.format(sql, accountId, currency, kaidFilter, bellFilter);
    }


    /**
     * Loads the same fields as getBalanceText and returns this for chaining. On any exception it
     * returns null, for example when fewer than two rows come back and a null credit or debit
     * field is unboxed. The zero and negative texts use literal strings, and this method adds no
     * spaces around the amount.
     */
    public AccountBalance refresh() {
        try {
            String sql = buildBalanceQuery();
            // The exact lowercase text "iscash = 'n'" occurs only in the count branch, so this
            // swap widens just bellCount. The totals are unaffected, because their cash test is
            // written differently.
            if (includeAll)
                sql = sql.replace("iscash = 'n'", "iscash != 'uu'");

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);

            // Rows map by index: 0 is debits, 1 is credits, 2 is the count. Extra rows are
            // ignored.
            if (cursor.moveToFirst()) {
                int row = 0;
                while (!cursor.isAfterLast()) {
                    if (row == 0) {
                        debitBell = cursor.getDouble(cursor.getColumnIndexOrThrow("daeanbell"));
                        debitKaid = cursor.getDouble(cursor.getColumnIndexOrThrow("daeankaid"));
                    } else if (row == 1) {
                        creditBell = cursor.getDouble(cursor.getColumnIndexOrThrow("daeanbell"));
                        creditKaid = cursor.getDouble(cursor.getColumnIndexOrThrow("daeankaid"));
                    } else if (row == 2) {
                        // A compound SELECT takes its column names from the first branch. The
                        // count column is therefore read as daeanbell even though the third branch
                        // calls it the_total.
                        bellCount = cursor.getInt(cursor.getColumnIndexOrThrow("daeanbell"));
                    }
                    row++;
                    cursor.moveToNext();
                }
            }

            // حساب الفروقات
            bellDifference = creditBell - debitBell;
            kaidDifference = creditKaid - debitKaid;
            // Example: credits of 100 (bell) and 20 (kaid) against debits of 30 and 40 give a
            // balance of 120 - 70 = 50. That is positive, so the to_you text is chosen.
            balance = creditBell + creditKaid - (debitBell + debitKaid);

            if (balance == 0) {
                balanceText = "رصيده: 0 ";
            } else if (balance > 0) {
                balanceText = context.getString(R.string.InDebit) +
                        PV.formatAmount(balance) +
                        context.getString(R.string.to_you);
            } else if (balance < 0) {
                balanceText = context.getString(R.string.InDebit) +
                        PV.formatAmount(Math.abs(balance)) + " له";
            }

            cursor.close();
            return this;

        } catch (Exception e) {
            // Errors are only logged. The cursor is closed only on the success path.
            PV.logError(e.toString());
            return null;
        }
    }

    /**
     * Same query and field loading as refresh, but this method returns the text and returns an
     * empty string on any failure.
     */
    public String getBalanceText() {
        try {
            String sql = buildBalanceQuery();
            if (includeAll)
                sql = sql.replace("iscash = 'n'", "iscash != 'uu'");

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);

            if (cursor.moveToFirst()) {
                int row = 0;
                while (!cursor.isAfterLast()) {
                    if (row == 0) {
                        debitBell = cursor.getDouble(cursor.getColumnIndexOrThrow("daeanbell"));
                        debitKaid = cursor.getDouble(cursor.getColumnIndexOrThrow("daeankaid"));
                    } else if (row == 1) {
                        creditBell = cursor.getDouble(cursor.getColumnIndexOrThrow("daeanbell"));
                        creditKaid = cursor.getDouble(cursor.getColumnIndexOrThrow("daeankaid"));
                    } else if (row == 2) {
                        bellCount = cursor.getInt(cursor.getColumnIndexOrThrow("daeanbell"));
                    }
                    row++;
                    cursor.moveToNext();
                }
            }

            // حساب الفروقات
            bellDifference = creditBell - debitBell;
            kaidDifference = creditKaid - debitKaid;
            balance = creditBell + creditKaid - (debitBell + debitKaid);

            // Every case here uses string resources, with a space on each side of the formatted
            // amount.
            if (balance == 0) {
                balanceText = context.getString(R.string.balance_is_zero);
            } else if (balance > 0) {
                balanceText = context.getString(R.string.InDebit) + " " +
                        PV.formatAmount(balance) + " " +
                        context.getString(R.string.to_you);
            } else if (balance < 0) {
                balanceText = context.getString(R.string.InDebit) + " " +
                        PV.formatAmount(Math.abs(balance)) + " " +
                        context.getString(R.string.to_him);
            }

            cursor.close();
            return balanceText;

        } catch (Exception e) {
            PV.logError(e.toString());
            return "";
        }
    }

    /**
     * Returns the signed total as the database's string form, or an empty string if the query
     * fails. The sign is the opposite of balance: debits count positive, and credit bells and
     * Madean entries count negative.
     */
    public String queryRawSum(String accountId, String currency, String filter) {
        try {
            // A tbl_kaid row contributes Daean when Daean is nonzero, otherwise -Madean. The %3$s
            // clause follows the outer "select * from (...)". It can therefore refer to the first
            // branch's column names, Stamp, date and time, for example a WHERE on Stamp.
            String sql = "SELECT ifnull( sum(Value),0) as value From(\n" +
                    "select * from(\n" +
                    "select strftime('#Y#m#d#H#M#S',tbell.Date ,tbell.Time ) as Stamp,tbell.date,tbell.time,\n" +
                    " (case IsCash when 'y' THEN 0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                    "- (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    " END)*-1 as value\n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "\n" +
                    "where (tbell.Type = 2 OR tbell.Type  = 14) AND isCash = 'n'  AND account = %1$s \n" +
                    "group by bell\n" +
                    "union all\n" +
                    "select strftime('#Y#m#d#H#M#S',tbell.Date ,tbell.Time ) as Stamp,tbell.date,tbell.time, (case IsCash when 'y' THEN 0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                    "- (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    " END) as value\n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 13 OR tbell.Type  = 15) AND isCash = 'n'  AND account = %1$s \n" +
                    "group by bell\n" +
                    "union all\n" +
                    "select strftime('#Y#m#d#H#M#S',the_date ,the_time ) as Stam,the_date,the_time, ifnull(\n" +
                    "(case When Daean = 0 THEN -1*Madean  ELSE 1*Daean END)\n" +
                    "*o3,0) from tbl_kaid as tkaid \n" +
                    "\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%2$s ),10) as o3   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tkaid.Cur = t1.Cur\n" +
                    "WHERE ACCOUNT = %1$s\n" +
                    "\n" +
                    ")\n" +
                    "%3$s \n" +
                    ")";

            // The strftime patterns use '#' so that String.format does not treat %Y and the others
            // as format specifiers. The '#' marks become '%' only after formatting. Any '#' inside
            // the arguments is converted as well.
            String query = String.format(sql, accountId, currency, filter).replace("#", "%");

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(query);

            // ifnull makes the outer SUM return 0 rather than null when no rows match, so one row
            // is expected.
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                String result = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                cursor.close();
                return result;
            }

        } catch (Exception e) {
            PV.logError(e.toString());
        }
        // Reached on an exception or an empty cursor.
        return "";
    }

    /**
     * Same total as queryRawSum, but without the time column. The filter can therefore use only
     * Stamp and date. The result is returned as display text.
     */
    public String queryFormattedSum(String accountId, String currency, String filter) {
        try {
            String sql = "SELECT ifnull( sum(Value),0) as value From(\n" +
                    "select * from(\n" +
                    "select strftime('#Y#m#d#H#M#S',tbell.Date ,tbell.Time ) as Stamp,tbell.date,\n" +
                    " (case IsCash when 'y' THEN 0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                    "- (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    " END)*-1 as value\n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "\n" +
                    "where (tbell.Type = 2 OR tbell.Type  = 14) AND isCash = 'n'  AND account = %1$s \n" +
                    "group by bell\n" +
                    "union all\n" +
                    "select strftime('#Y#m#d#H#M#S',tbell.Date ,tbell.Time ) as Stamp,tbell.date, (case IsCash when 'y' THEN 0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                    "- (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    " END) as value\n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 13 OR tbell.Type  = 15) AND isCash = 'n'  AND account = %1$s \n" +
                    "group by bell\n" +
                    "union all\n" +
                    "select strftime('#Y#m#d#H#M#S',the_date ,the_time ) as Stam,the_date, ifnull(\n" +
                    "(case When Daean = 0 THEN -1*Madean  ELSE 1*Daean END)\n" +
                    "*o3,0) from tbl_kaid as tkaid \n" +
                    "\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%2$s ),10) as o3   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tkaid.Cur = t1.Cur\n" +
                    "WHERE ACCOUNT = %1$s\n" +
                    "\n" +
                    ")\n" +
                    "%3$s \n" +
                    ")";

            String query = String.format(sql, accountId, currency, filter).replace("#", "%");

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(query);

            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                double value = cursor.getDouble(cursor.getColumnIndexOrThrow("value"));
                // تنسيق الناتج
                String result = PV.formatMoneyParsed(PV.formatMoney(value));
                // Zero, when formatted as exactly "0", gets no suffix.
                if (result.contains("-")) {
                    result += " " + context.getString(R.string.to_you);
                } else if (!result.equals("0")) {
                    result += " " + context.getString(R.string.to_him);
                }

                cursor.close();

                // The sign is dropped only after it has chosen the suffix, so the caller sees an
                // unsigned amount followed by its direction.
                return result.replace("-", "");
            }

        } catch (Exception e) {
            PV.logError(e.toString());
        }
        return "";
    }
}
