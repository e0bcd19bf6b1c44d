/*
 * Loads the line items of one bill and converts each item's price into a requested currency.
 * loadItems builds a single SQLite query and runs it through the DatabaseHelper singleton. It
 * turns each result row into a new BellItemRecord that carries the same context. The instance that
 * calls loadItems only supplies the context, and the public fields of each produced record hold
 * one row's values.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

public class BellItemRecord {

    /**
     * Context handed to every record built by loadItems and used to reach the DatabaseHelper
     * singleton.
     */
    Context context;

    public BellItemRecord(Context cont) {
        context = cont;


    }

    /**
     * Set only on records produced by loadItems; a freshly constructed instance leaves the strings
     * null and the numbers zero.
     */
    public String matName, unit;
    public double quantity, price, gain, cost;

    /**
     * Returns one record per item of bill bellId, with price converted to currency curId. The list
     * is empty when no item matches, and null after any exception. Items whose unit, material,
     * unit detail or bill type row is missing are dropped by the inner joins.
     */
    public List loadItems(Integer bellId, String curId) {

        List list = new ArrayList<>();
        try {
            // The cu table and the t1 subquery compute o2 per currency as 1 over that currency's
            // latest rate, times the latest rate of curId; SQLite takes the bare oper column from
            // the row holding max(date). A bill in a currency with rate 2 shown in one with rate 4
            // gets o2 = 0.5 * 4 = 2. Quantity is multiplied and price divided by u0, keeping their
            // product: qty 3, price 24, u0 12 give 36 and 2 * o2. Gain and cost use the o2 of the
            // PV.defaultCode row.
            String q = String.format("WITH cu AS (\n" +
                    "    SELECT Cur,\n" +
                    "           max(date),\n" +
                    "           1 / round(oper, 10) * round( (\n" +
                    "                                            SELECT oper\n" +
                    "                                              FROM (\n" +
                    "                                                       SELECT max(date) AS date,\n" +
                    "                                                              *\n" +
                    "                                                         FROM tbl_cur_oper\n" +
                    "                                                        GROUP BY Cur\n" +
                    "                                                   )\n" +
                    "                                             WHERE Cur = '%2$s'\n" +
                    "                                        ), 10) AS o2\n" +
                    "      FROM tbl_cur_oper\n" +
                    "     GROUP BY Cur\n" +
                    ")\n" +
                    "\n" +
                    "SELECT tmat.Name AS matName,\n" +
                    "       tbellitem.qty * u0 AS qty,\n" +
                    "       (CAST (tbellitem.Price AS FLOAT) / CAST (u0 AS FLOAT) ) * o2 AS price,\n" +
                    "       tbell.ID AS bell,\n" +
                    "       ifnull(round(gain * (\n" +
                    "                               SELECT o2\n" +
                    "                                 FROM cu\n" +
                    "                                WHERE cur = %3$s\n" +
                    "                           ), 10), '') as gain,\n" +
                    "       ifnull(round(cost * (\n" +
                    "                               SELECT o2\n" +
                    "                                 FROM cu\n" +
                    "                                WHERE cur = %3$s\n" +
                    "                           ), 10), '') as cost,\n" +
                    "       tunit.Name AS unit \n" +
                    "  FROM tbl_bellItem AS tbellItem\n" +
                    "       INNER JOIN\n" +
                    "       tbl_bell AS tbell ON tbell.ID = tbellItem.Bell\n" +
                    " Inner join tbl_unit as tunit on tunit.ID = tbellItem.Unit \n" +
                    "       INNER JOIN\n" +
                    "       tbl_mat AS tmat ON tmat.ID = tbellitem.Mat\n" +
                    "       INNER JOIN\n" +
                    "       tbl_bellType AS tbelltype ON tbelltype.id = tbell.type\n" +
                    "       INNER JOIN\n" +
                    "       tbl_units_detail AS tunitdetal ON tunitdetal.mat_id = tbellItem.Mat AND \n" +
                    "                                         tunitdetal.unit_id = tbellItem.Unit\n" +
                    "       LEFT JOIN\n" +
                    "       (\n" +
                    "           SELECT mat_id,\n" +
                    "                  unit_id\n" +
                    "             FROM tbl_units_detail\n" +
                    "            WHERE the_order = 0\n" +
                    "       )\n" +
                    "       AS tm ON tm.mat_id = tbellitem.mat\n" +
                    "       INNER JOIN\n" +
                    "       (\n" +
                    "           SELECT Cur,\n" +
                    "                  max(date),\n" +
                    "                  1 / round(oper, 10) * round( (\n" +
                    "                                                   SELECT oper\n" +
                    "                                                     FROM (\n" +
                    "                                                              SELECT max(date) AS date,\n" +
                    "                                                                     *\n" +
                    "                                                                FROM tbl_cur_oper\n" +
                    "                                                               GROUP BY Cur\n" +
                    "                                                          )\n" +
                    "                                                    WHERE Cur = %2$s\n" +
                    "                                               ), 10) AS o2\n" +
                    "             FROM tbl_cur_oper\n" +
                    "            GROUP BY Cur\n" +
                    "       )\n" +
                    "       AS t1 ON tbell.Cur = t1.Cur\n" +
                    "       where tbell.ID = %1$s\n", bellId, curId, PV.defaultCode);
            // Values are already formatted into the text, so no selection arguments are passed.
            Cursor c = DatabaseHelper.getInstance(context).getDatabase().rawQuery(
                    q);
            // moveToFirst returns false when the query yields no rows, and the empty list is
            // returned.
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    // Each row gets its own record sharing this context, so the returned records
                    // are independent of the caller.
                    BellItemRecord record = new BellItemRecord(context);
                    record.matName = c.getString(c.getColumnIndexOrThrow("matName"));
                    record.quantity = c.getDouble(c.getColumnIndexOrThrow("qty"));
                    record.price = c.getDouble(c.getColumnIndexOrThrow("price"));
                    // The query turns a null cost or gain into an empty string rather than a
                    // number.
                    record.cost = c.getDouble(c.getColumnIndexOrThrow("cost"));
                    record.gain = c.getDouble(c.getColumnIndexOrThrow("gain"));
                    record.unit = c.getString(c.getColumnIndexOrThrow("unit"));
                    list.add(record);

                    c.moveToNext();
                }
            }
            // Reached only after every row has been read; a failure anywhere above skips this and
            // goes to the catch.
            c.close();
            return list;
        } catch (Exception e) {


            // Any failure in formatting, running or reading the query returns null instead of a
            // partial list, so callers must check for null.
            PV.logError(e.toString());
            return null;
        }

    }
}
