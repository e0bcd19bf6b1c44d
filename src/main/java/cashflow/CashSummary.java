/*
 * Builds cash-flow summaries from the accounting database. loadDailyTotals returns one CashSummary
 * per date and direction, and loadTotal returns one count and sum limited to an outgoing or an
 * incoming set of type codes. Both methods build the same SQL union of three sources, each
 * converted by a rate factor from tbl_cur_oper: journal rows from tbl_kaid, cash invoices priced
 * from their tbl_bellitem lines, and the cash part of non-cash invoices from tbl_bell. Optional
 * currency, type and date filters are built as one SQL fragment and formatted into that query
 * along with the currency code used for conversion. Rows are read from a cursor into new
 * CashSummary instances that share the caller's Context, and a query that cannot be built or run
 * is logged and yields null.
 */
package cashflow;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both a result record and a loader. Instances returned by the load methods carry their
 * data in the public fields, while the instance a caller uses to invoke them only supplies the
 * Context.
 */
public class CashSummary {
    /**
     * Direction sign computed in SQL. It is -1 for journal rows whose sourceTable is 7, 4 or 8 and
     * for invoices whose Type is 1 or 13, and 1 for all other rows. Only loadDailyTotals fills it.
     */
    public Integer dir;
    /**
     * Number of rows counted with count(id), either within one date and direction group or across
     * the whole filtered total.
     */
    public Integer count;
    /**
     * Sum of converted amounts. Amounts are never multiplied by dir, so outgoing and incoming
     * money is kept apart only by grouping on dir in loadDailyTotals or by the type list in
     * loadTotal.
     */
    public Double value;
    /**
     * the_date text exactly as stored in the source tables. Only loadDailyTotals fills it, and it
     * is the grouping key together with dir.
     */
    public String date;

    /**
     * Used to reach the database through DatabaseHelper.getInstance and passed on unchanged to
     * every summary the loaders create.
     */
    Context context;

    /**
     * Performs no database work. A summary built here has every data field null until a loader
     * assigns values from a cursor row.
     */
    public CashSummary(Context context) {
        this.context = context;

    }

    // Cash movements grouped per date and direction; o2 converts amounts into the requested currency
    public List loadDailyTotals(Integer cur_id, List trans_type, String d1, String d2) {
        // cur is the target currency for the o2 factor. t1 gives each currency o2 = 1 /
        // round(oper, 10) * round(target oper, 10), and SQLite's bare-column rule with max(date)
        // takes each oper from that currency's latest-dated tbl_cur_oper row. Example: a source
        // oper of 2 and a target oper of 4 give o2 = 0.5 * 4 = 2, so an amount of 10 becomes 20. A
        // zero rate or a missing target rate makes o2 NULL, and those rows then fail the value !=
        // 0 test.
        String cur = PV.defaultCode;
        // Collects conditions that each begin with AND, so the fragment can follow "value != 0"
        // directly through %2$s. An empty string adds no condition.
        String trans_cond = "";
        // cur_id must be non-null because equals is called on it. A value of 0 means all
        // currencies, converted to the fallback code. Any other value both selects the target rate
        // and filters rows to that currency.
        if (!cur_id.equals(0)) {
            cur = cur_id.toString();
            // Example: cur_id 3 appends " AND tbl_main.cur =  3". Every remaining row is then
            // already in the target currency, so its o2 is about 1 whenever its rate is non-zero.
            trans_cond = " AND tbl_main.cur =  " + cur;
        }

        // A null or empty list leaves types unfiltered. Otherwise the elements are joined with
        // commas, so [2, 5] appends " AND tbl_main.type in (2,5)". The elements go into the SQL as
        // raw text. For journal rows the type column is sourceTable, and for invoice rows it is
        // Type.
        if (trans_type != null && trans_type.size() > 0)
            trans_cond += " AND tbl_main.type in (" +
                    TextUtils.join(",", trans_type) + ")";
        // d1 and d2 must be non-null, and the date filter is added only when both are non-empty.
        // BETWEEN includes both bounds and compares the_date as stored text. Each single quote is
        // doubled so it stays inside the literal, so O'x becomes 'O''x'.
        if (!(d1.isEmpty() || d2.isEmpty()))
            trans_cond += " AND tbl_main.the_date between '" + d1.replace("'", "''") + "' and '" + d2.replace("'", "''") + "'";

        // %1$s receives the currency code and %2$s the filter fragment. The first union branch
        // takes tbl_kaid rows with sourceTable outside 10, 11 and 12 and AccountCash 2, valued at
        // Daean, or at Madean when Daean is 0. The second takes iscash 'y' invoices as one row per
        // invoice built from its item lines. The third takes iscash 'n' invoices with non-zero
        // CashValue, valued at CashValue. Every branch inner-joins t1, so rows whose currency has
        // no tbl_cur_oper entry drop out before the filters run.
        String sql = String.format(
                "SELECT count(id) AS count,\n" +
                        "       sum(value) AS value,\n" +
                        "       the_date,\n" +
                        "       dir\n" +
                        "  FROM (\n" +
                        "           SELECT tbl_main.id,\n" +
                        "                  tbl_main.num,\n" +
                        "                  tbl_main.value,\n" +
                        "                  tbl_main.account,\n" +
                        "                  tbl_main.cur,\n" +
                        "                  tbl_main.type,\n" +
                        "                  tbl_main.note,\n" +
                        "                  tbl_main.the_date,\n" +
                        "                  tbl_main.the_time,\n" +
                        "                  tbl_main.prefix,\n" +
                        "                  tbl_main.dir\n" +
                        "             FROM (\n" +
                        "                      SELECT id,\n" +
                        "                             tmain.Num,\n" +
                        "                             (CASE WHEN tmain.Daean = 0 THEN tmain.Madean ELSE tmain.Daean END) * t1.o2 AS value,\n" +
                        "                             tmain.account,\n" +
                        "                             tmain.cur,\n" +
                        "                             tmain.sourceTable AS type,\n" +
                        "                             tmain.note,\n" +
                        "                             tmain.the_date,\n" +
                        "                             tmain.the_time,\n" +
                        "                             '' AS prefix,\n" +
                        "                        (CASE  WHEN tmain.sourceTable in ( 7 , 4 , 8) THEN -1 ELSE 1 END) AS dir\n" +
                        "                        FROM tbl_kaid AS tmain\n" +
                        "                             INNER JOIN\n" +
                        "                             (\n" +
                        "                                 SELECT Cur,\n" +
                        "                                        max(date),\n" +
                        "                                        1 / round(oper, 10) * round( (\n" +
                        "                                                                         SELECT oper\n" +
                        "                                                                           FROM (\n" +
                        "                                                                                    SELECT max(date) AS date,\n" +
                        "                                                                                           *\n" +
                        "                                                                                      FROM tbl_cur_oper\n" +
                        "                                                                                     GROUP BY Cur\n" +
                        "                                                                                )\n" +
                        "                                                                          WHERE Cur = %1$s\n" +
                        "                                                                     ), 10) AS o2\n" +
                        "                                   FROM tbl_cur_oper\n" +
                        "                                  GROUP BY Cur\n" +
                        "                             )\n" +
                        "                             AS t1 ON tmain.Cur = t1.Cur\n" +
                        "                       WHERE sourceTable NOT IN (10, 11, 12)   and AccountCash = 2 \n" +
                        "                      UNION ALL\n" +
                        "                      SELECT tmain.id,\n" +
                        "                             tmain.Num1,\n" +
                        "                             (CASE IsCash WHEN 'n' THEN 0 ELSE ifnull(sum(qty*(1+tax_oper) * price * o2 + (qty*(1+tax_oper) * price * o2 * (CASE WHEN (AddDiscount = 'd' AND \n" +
                        "                                                                                                                             AddDiscountType = 'p') THEN -1 * AddDiscountValue WHEN (AddDiscount = 'a' AND \n" +
                        "                                                                                                                                                                                     AddDiscountType = 'p') THEN AddDiscountValue ELSE 0 END) / 100.0) ), 0) - (CASE IsCash WHEN 'y' THEN 0 ELSE ifnull(cashvalue * o2, 0) END) + (CASE WHEN (AddDiscount = 'd' AND \n" +
                        "                                                                                                                                                                                                                                                                                                                                              AddDiscountType = 'v') THEN -1 * AddDiscountValue WHEN (AddDiscount = 'a' AND \n" +
                        "                                                                                                                                                                                                                                                                                                                                                                                                      AddDiscountType = 'v') THEN AddDiscountValue ELSE 0 END) * o2 END) AS value,\n" +
                        "                             account,\n" +
                        "                             tmain.cur,\n" +
                        "                             tmain.Type,\n" +
                        "                             tmain.Note,\n" +
                        "                             date,\n" +
                        "                             time,\n" +
                        "                             'فاتورة ' AS pref,\n" +
                        "                             (CASE tmain.Type WHEN 1 THEN -1 WHEN  13 THEN -1 ELSE 1 END) AS dir\n" +
                        "                        FROM tbl_bellitem AS tbitem\n" +
                        "                             INNER JOIN\n" +
                        "                             tbl_bell AS tmain ON tmain.ID = tbitem.Bell\n" +
                        "                             INNER JOIN\n" +
                        "                             (\n" +
                        "                                 SELECT Cur,\n" +
                        "                                        max(date),\n" +
                        "                                        1 / round(oper, 10) * round( (\n" +
                        "                                                                         SELECT oper\n" +
                        "                                                                           FROM (\n" +
                        "                                                                                    SELECT max(date) AS date,\n" +
                        "                                                                                           *\n" +
                        "                                                                                      FROM tbl_cur_oper\n" +
                        "                                                                                     GROUP BY Cur\n" +
                        "                                                                                )\n" +
                        "                                                                          WHERE Cur = %1$s\n" +
                        "                                                                     ), 10) AS o2\n" +
                        "                                   FROM tbl_cur_oper\n" +
                        "                                  GROUP BY Cur\n" +
                        "                             )\n" +
                        "                             AS t1 ON tmain.Cur = t1.Cur\n" +
                        "                       WHERE iscash = 'y'  and AccountCash = 2 \n" +
                        "                       GROUP BY tmain.ID\n" +
                        "                      UNION ALL\n" +
                        "                      SELECT tmain.id,\n" +
                        "                             tmain.Num1,\n" +
                        "                             tmain.CashValue * t1.o2 AS value,\n" +
                        "                             account,\n" +
                        "                             tmain.cur,\n" +
                        "                             tmain.Type,\n" +
                        "                             tmain.Note,\n" +
                        "                             date,\n" +
                        "                             time,\n" +
                        "                             'دفعة لفاتورة ' AS prefix,\n" +
                        "                             (CASE tmain.Type WHEN 1 THEN -1 WHEN  13 THEN -1 ELSE 1 END) AS dir\n" +
                        "                        FROM tbl_bell AS tmain\n" +
                        "                             INNER JOIN\n" +
                        "                             (\n" +
                        "                                 SELECT Cur,\n" +
                        "                                        max(date),\n" +
                        "                                        1 / round(oper, 10) * round( (\n" +
                        "                                                                         SELECT oper\n" +
                        "                                                                           FROM (\n" +
                        "                                                                                    SELECT max(date) AS date,\n" +
                        "                                                                                           *\n" +
                        "                                                                                      FROM tbl_cur_oper\n" +
                        "                                                                                     GROUP BY Cur\n" +
                        "                                                                                )\n" +
                        "                                                                          WHERE Cur = %1$s\n" +
                        "                                                                     ), 10) AS o2\n" +
                        "                                   FROM tbl_cur_oper\n" +
                        "                                  GROUP BY Cur\n" +
                        "                             )\n" +
                        "                             AS t1 ON tmain.Cur = t1.Cur\n" +
                        "                       WHERE iscash = 'n'  and AccountCash = 2 AND \n" +
                        "                             CashValue != 0\n" +
                        "                  )\n" +
                        "                  AS tbl_main\n" +
                        "            WHERE value != 0 %2$s\n" +
                        "       )\n" +
                        " GROUP BY dir,\n" +
                        "          the_date\n" +
                        " ORDER BY the_date DESC,\n" +
                        "          dir;\n", cur, trans_cond
        );
        // The outer query returns one row per (dir, the_date) pair, with the count and sum for
        // that pair. Rows come newest date first and, within a date, -1 before 1, and the list
        // keeps that order.
        List ret = new ArrayList();
        try {
            // The query runs outside the inner try, so a failure here goes to the outer catch and
            // the method returns null rather than a list.
            Cursor cTrans = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            try {

                // moveToFirst is false for an empty result, so the method returns an empty list
                // rather than null.
                if (cTrans.moveToFirst()) {

                    // A fresh CashSummary is created for each row so that list entries never share
                    // fields.
                    while (cTrans.isAfterLast() == false) {
                        CashSummary cashSummary = new CashSummary(context);
                        // Columns are found by their SQL alias. If an alias in the SELECT is
                        // renamed, getColumnIndexOrThrow throws, and the inner catch then returns
                        // only the rows read so far.
                        cashSummary.dir = cTrans.getInt(cTrans.getColumnIndexOrThrow("dir"));
                        cashSummary.count = cTrans.getInt(cTrans.getColumnIndexOrThrow("count"));
                        cashSummary.value = cTrans.getDouble(cTrans.getColumnIndexOrThrow("value"));
                        // The date is read as text, so callers get the stored format unchanged.
                        cashSummary.date = cTrans.getString(cTrans.getColumnIndexOrThrow("the_date"));
                        ret.add(cashSummary);
                        cTrans.moveToNext();
                    }
                }
                cTrans.close();
            } catch (Exception e) {
                // A failure while reading rows is printed, and the entries already added are still
                // returned.
                e.printStackTrace();
            } finally {
                // Closing in finally covers both the normal path and the failed-read path.
                cTrans.close();
            }
            cTrans.close();

            // May be a partial list if reading stopped early, or an empty list when nothing
            // matched.
            return ret;
        } catch (Exception ex) {
            // Reached when the SQL cannot be built or executed. The error text goes to
            // PV.logError, so callers must handle null separately from an empty list.
            PV.logError(ex.toString());
        }
        return null;
    }

    /**
     * Applies the same filters and union as loadDailyTotals but aggregates every matching row into
     * one count and sum. The rows are further limited by type: "out" selects codes 1, 4, 7, 8, 15
     * and 13, and any other string selects 2, 5, 6, 9 and 14. type must be non-null because equals
     * is called on it. The result has count and value set and dir and date left null, or the
     * method returns null on failure.
     */
    public CashSummary loadTotal(String type, Integer cur_id, List trans_type, String d1, String d2) {
        try {
            // As in loadDailyTotals, the fallback code is used only as the conversion target when
            // cur_id is 0, and the o2 factor is computed the same way.
            String cur = PV.defaultCode;
            String trans_cond = "";
            // A non-zero cur_id restricts rows to that currency as well as choosing the target
            // rate.
            if (!cur_id.equals(0)) {
                cur = cur_id.toString();
                trans_cond = " AND tbl_main.cur =  " + cur;
            }

            // This list and the type argument both narrow the rows. A trans_type containing only
            // codes outside the chosen in-list therefore gives a count of 0.
            if (trans_type != null && trans_type.size() > 0)
                trans_cond += " AND tbl_main.type in (" +
                        TextUtils.join(",", trans_type) + ")";
            // Uses the same inclusive, text-compared date range as loadDailyTotals, with single
            // quotes doubled. It is applied only when both bounds are non-empty.
            if (!(d1.isEmpty() || d2.isEmpty()))
                trans_cond += " AND tbl_main.the_date BETWEEN '" + d1.replace("'", "''") + "' AND '" + d2.replace("'", "''") + "'";

            // For an iscash 'y' invoice, each item adds qty * (1 + tax_oper) * price * o2, scaled
            // up or down by AddDiscountValue percent for 'a' or 'd' with type 'p'. The invoice
            // then adds or subtracts AddDiscountValue * o2 once for type 'v', and the cashvalue
            // term is 0 in this branch. Example: qty 2, tax_oper 0.1, price 5 and o2 1 give 11,
            // and a 'd'/'p' discount of 10 brings it to 9.9. The type list is concatenated into
            // the format pattern rather than passed as an argument.
            String sql = String.format(
                    "SELECT count(id) AS count,\n" +
                            "       sum(value) AS value\n" +
                            "  FROM (\n" +
                            "           SELECT tbl_main.id,\n" +
                            "                  tbl_main.num,\n" +
                            "                  tbl_main.value,\n" +
                            "                  tbl_main.account,\n" +
                            "                  tbl_main.cur,\n" +
                            "                  tbl_main.type,\n" +
                            "                  tbl_main.note,\n" +
                            "                  tbl_main.the_date,\n" +
                            "                  tbl_main.the_time,\n" +
                            "                  tbl_main.prefix,\n" +
                            "                  tbl_main.dir\n" +
                            "             FROM (\n" +
                            "                      SELECT id,\n" +
                            "                             tmain.Num,\n" +
                            "                             (CASE WHEN tmain.Daean = 0 THEN tmain.Madean ELSE tmain.Daean END) * t1.o2 AS value,\n" +
                            "                             tmain.account,\n" +
                            "                             tmain.cur,\n" +
                            "                             tmain.sourceTable AS type,\n" +
                            "                             tmain.note,\n" +
                            "                             tmain.the_date,\n" +
                            "                             tmain.the_time,\n" +
                            "                             '' AS prefix,\n" +
                            "                                   (CASE  WHEN tmain.sourceTable in ( 7 , 4 , 8) THEN -1 ELSE 1 END) AS dir\n" +
                            "                        FROM tbl_kaid AS tmain\n" +
                            "                             INNER JOIN\n" +
                            "                             (\n" +
                            "                                 SELECT Cur,\n" +
                            "                                        max(date),\n" +
                            "                                        1 / round(oper, 10) * round( (\n" +
                            "                                                                         SELECT oper\n" +
                            "                                                                           FROM (\n" +
                            "                                                                                    SELECT max(date) AS date,\n" +
                            "                                                                                           *\n" +
                            "                                                                                      FROM tbl_cur_oper\n" +
                            "                                                                                     GROUP BY Cur\n" +
                            "                                                                                )\n" +
                            "                                                                          WHERE Cur = %1$s\n" +
                            "                                                                     ), 10) AS o2\n" +
                            "                                   FROM tbl_cur_oper\n" +
                            "                                  GROUP BY Cur\n" +
                            "                             )\n" +
                            "                             AS t1 ON tmain.Cur = t1.Cur\n" +
                            "                       WHERE sourceTable NOT IN (10, 11, 12)  and AccountCash = 2  \n" +
                            "                      UNION ALL\n" +
                            "                      SELECT tmain.id,\n" +
                            "                             tmain.Num1,\n" +
                            "                             (CASE IsCash WHEN 'n' THEN 0 ELSE ifnull(sum(qty*(1+tax_oper) * price * o2 + (qty*(1+tax_oper) * price * o2 * (CASE WHEN (AddDiscount = 'd' AND \n" +
                            "                                                                                                                             AddDiscountType = 'p') THEN -1 * AddDiscountValue WHEN (AddDiscount = 'a' AND \n" +
                            "                                                                                                                                                                                     AddDiscountType = 'p') THEN AddDiscountValue ELSE 0 END) / 100.0) ), 0) - (CASE IsCash WHEN 'y' THEN 0 ELSE ifnull(cashvalue * o2, 0) END) + (CASE WHEN (AddDiscount = 'd' AND \n" +
                            "                                                                                                                                                                                                                                                                                                                                              AddDiscountType = 'v') THEN -1 * AddDiscountValue WHEN (AddDiscount = 'a' AND \n" +
                            "                                                                                                                                                                                                                                                                                                                                                                                                      AddDiscountType = 'v') THEN AddDiscountValue ELSE 0 END) * o2 END) AS value,\n" +
                            "                             account,\n" +
                            "                             tmain.cur,\n" +
                            "                             tmain.Type,\n" +
                            "                             tmain.Note,\n" +
                            "                             date,\n" +
                            "                             time,\n" +
                            "                             'فاتورة ' AS pref,\n" +
                            "                             (CASE tmain.Type WHEN 1 THEN -1 WHEN  13 THEN -1 ELSE 1 END) AS dir\n" +
                            "                        FROM tbl_bellitem AS tbitem\n" +
                            "                             INNER JOIN\n" +
                            "                             tbl_bell AS tmain ON tmain.ID = tbitem.Bell\n" +
                            "                             INNER JOIN\n" +
                            "                             (\n" +
                            "                                 SELECT Cur,\n" +
                            "                                        max(date),\n" +
                            "                                        1 / round(oper, 10) * round( (\n" +
                            "                                                                         SELECT oper\n" +
                            "                                                                           FROM (\n" +
                            "                                                                                    SELECT max(date) AS date,\n" +
                            "                                                                                           *\n" +
                            "                                                                                      FROM tbl_cur_oper\n" +
                            "                                                                                     GROUP BY Cur\n" +
                            "                                                                                )\n" +
                            "                                                                          WHERE Cur = %1$s\n" +
                            "                                                                     ), 10) AS o2\n" +
                            "                                   FROM tbl_cur_oper\n" +
                            "                                  GROUP BY Cur\n" +
                            "                             )\n" +
                            "                             AS t1 ON tmain.Cur = t1.Cur\n" +
                            "                       WHERE iscash = 'y'  and AccountCash = 2  \n" +
                            "                       GROUP BY tmain.ID\n" +
                            "                      UNION ALL\n" +
                            "                      SELECT tmain.id,\n" +
                            "                             tmain.Num1,\n" +
                            "                             tmain.CashValue * t1.o2 AS value,\n" +
                            "                             account,\n" +
                            "                             tmain.cur,\n" +
                            "                             tmain.Type,\n" +
                            "                             tmain.Note,\n" +
                            "                             date,\n" +
                            "                             time,\n" +
                            "                             'دفعة لفاتورة ' AS prefix,\n" +
                            "                             (CASE tmain.Type WHEN 1 THEN -1 WHEN  13 THEN -1 ELSE 1 END) AS dir\n" +
                            "                        FROM tbl_bell AS tmain\n" +
                            "                             INNER JOIN\n" +
                            "                             (\n" +
                            "                                 SELECT Cur,\n" +
                            "                                        max(date),\n" +
                            "                                        1 / round(oper, 10) * round( (\n" +
                            "                                                                         SELECT oper\n" +
                            "                                                                           FROM (\n" +
                            "                                                                                    SELECT max(date) AS date,\n" +
                            "                                                                                           *\n" +
                            "                                                                                      FROM tbl_cur_oper\n" +
                            "                                                                                     GROUP BY Cur\n" +
                            "                                                                                )\n" +
                            "                                                                          WHERE Cur = %1$s\n" +
                            "                                                                     ), 10) AS o2\n" +
                            "                                   FROM tbl_cur_oper\n" +
                            "                                  GROUP BY Cur\n" +
                            "                             )\n" +
                            "                             AS t1 ON tmain.Cur = t1.Cur\n" +
                            "                       WHERE iscash = 'n'  and AccountCash = 2  AND \n" +
                            "                             CashValue != 0\n" +
                            "                  )\n" +
                            "                  AS tbl_main\n" +
                            "            WHERE value != 0  %2$s\n" +
                            "        )\n" +
                            " where type in" + ((type.equals("out")) ? " (1,4,7,8,15,13)" : "(2,5,6,9,14)")
                    , cur, trans_cond
            );
            // As in loadDailyTotals, a failing query skips the inner try, goes to the outer catch,
            // and ends in null.
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            try {

                // An aggregate without GROUP BY returns one row even when nothing matches: count
                // is 0 and the sum is NULL, which Android's cursor reads back as 0.0.
                if (cursor.moveToFirst()) {
                    // Always true right after a successful moveToFirst. Only the first and only
                    // row is read.
                    if (cursor.isAfterLast() == false) {
                        CashSummary cashSummary = new CashSummary(context);
                        // Reads count and value by alias. dir and the_date are not selected in
                        // this query, so those fields stay null.
                        cashSummary.count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                        cashSummary.value = cursor.getDouble(cursor.getColumnIndexOrThrow("value"));
                        // Closed before returning. The finally block also runs and calls close
                        // again on the same cursor.
                        cursor.close();
                        return cashSummary;
                    }
                }
            } catch (Exception e) {
                // A read failure is printed, and the method continues to the return of null below.
                e.printStackTrace();
            } finally {
                // Runs on every path out of the inner try, including the early return of the
                // filled summary.
                cursor.close();
            }

            // Reached only when the cursor had no row or reading it threw.
            return null;
        } catch (Exception ex) {
            // Errors from building or running the SQL, and a null type, end here. They are logged
            // through PV.logError and the method returns null.
            PV.logError(ex.toString());
        }
        return null;

    }
}
