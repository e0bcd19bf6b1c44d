/*
 * Runs SQL over the accounting tables to total gains, or to group them into GainRow records by
 * material, account, material parent or bill. Each method takes a calculateCondition string that
 * is spliced into the WHERE clause after "gain is not null", so callers add filters as SQL text
 * that starts with a connective such as "and tbell.Account = 5". Results are read through a Cursor
 * from the shared DatabaseHelper instance. Any exception is logged through PV.logError, and the
 * method returns what it has so far instead of throwing. queryGains rows carry the ID, Name, Cost
 * and Gain columns that the gain list adapter displays.
 */
package com.dalvifen.fadi.easyaccounting.gain_old;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.gain.GainRow;

import java.util.ArrayList;
import java.util.List;

public class GainQuery {


    double total=0,subtotal=0;
    Context context;

    public GainQuery(Context c) {
        this.context=c;
    }

    /**
     * Returns the sum of gain over bill items matching the condition, read from the single
     * aggregate row the query yields.
     */
    public double sumGain(String calculateCondition) {
        double sum = 0;
        String query = "";
        try {

            String cur = PV.defaultCode;
            // %1$s takes the caller's condition and %2$s takes the default currency code. The
            // inner joins keep only items whose bill, account and material rows exist and whose
            // bill currency has at least one entry in tbl_cur_oper.
            query = "select sum( gain) as Gain from tbl_bellItem as tbellitem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbellitem.Bell\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbellitem.Mat\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round( (select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "where gain is not null %1$s " +
                    "";
            // The format arguments are positional, so the condition fills %1$s and cur fills %2$s
            // wherever they appear in the text.
            query = String.format(query, calculateCondition, cur);

            Cursor data = DatabaseHelper.getInstance(context).getDatabase().rawQuery(query);
            try {

            if (data.moveToFirst()) {

                while (!data.isAfterLast()) {
                    // Each pass overwrites sum; the aggregate has no GROUP BY, so one row comes
                    // back.
                    sum = (data.getDouble(data.getColumnIndexOrThrow("Gain")));
                    data.moveToNext();
                }

                data.close();


            }
            } finally {
                data.close();
            }
        } catch (Exception m) {
            // On failure sum keeps its current value, which is 0 if no row was read.
            PV.logError(m.toString());
        }


        return sum;
    }
    /**
     * Mode selects one of four grouped queries. Any other Mode leaves gain_mode at -1 and the
     * query text empty.
     */
    public List queryGains(String calculateCondition, String Mode) {
        String query = "";
        List<GainRow> Gains = new ArrayList<>();
        try {
            // The mapping is "mat" to 0, "account" to 1, "parent" to 2 and "bell" to 3.
            int gain_mode = -1;
            switch (Mode) {
                case "account":
                    gain_mode = 1;
                    break;

                case "parent":
                    gain_mode = 2;
                    break;

                case "mat":
                    gain_mode = 0;
                    break;

                case "bell":
                    gain_mode = 3;
                    break;
            }
            switch (gain_mode) {
                case 0:
                    // Totals per material from tbl_qty, grouped by mat and ordered by material
                    // name; ID is the material id.
                    query = "select sum(gain) as Gain, sum(cost) as Cost , tqty.mat as ID , tqty.matName as Name from tbl_qty as tqty\n" +
                            "inner join tbl_bell as tbell on tbell.ID = tqty.Bell \n" +
                            "where gain is not null %1$s \n" +
                            "group by mat\n" +
                            "order by matName  ";
                    break;

                case 1:
                    // Totals per account, reached through the bill's Account column and ordered by
                    // account name; ID is the account id.
                    query = "select sum(gain) as Gain, sum(cost) as Cost , taccount.ID as ID , taccount.Name as Name from tbl_qty as tqty\n" +
                            "inner join tbl_bell as tbell on tbell.ID = tqty.Bell\n" +
                            "inner join tbl_account as taccount on tbell.Account = taccount.ID\n" +
                            "where gain is not null %1$s\n" +
                            "group by taccount.ID\n" +
                            "order by taccount.Name\n";
                    break;
                case 2:
                    // Totals per material parent. Rows whose Parent has no match in tbl_mat_parent
                    // are dropped by the inner join.
                    query = "select sum(gain) as Gain, sum(cost) as Cost , tqty.Parent as ID , tparent.Name as Name from tbl_qty as tqty\n" +
                            "inner join tbl_bell as tbell on tbell.ID = tqty.Bell\n" +
                            "inner join tbl_mat_parent as tparent on tparent.ID = tqty.Parent\n" +
                            "\n" +
                            "where gain is not null  %1$s\n" +
                            "group by tparent.id\n" +
                            "order by tparent.Name\n";
                    break;
                case 3:
                    // Totals per bill, excluding bills of Type 1, with the newest bill id first.
                    // Name joins the type name, Num1 and the account name; for example, type "A",
                    // number 15 and account "B" give "A - 15 - B".
                    query = "select sum(gain) as Gain, sum(cost) as Cost , tqty.Bell as ID ,ttype.Name || ' - ' || tbell.Num1 || ' - ' || taccount.Name as Name from tbl_qty as tqty\n" +
                            "inner join tbl_bell as tbell on tbell.ID = tqty.Bell\n" +
                            "inner join tbl_account as taccount on tbell.Account = taccount.ID\n" +
                            "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                            "where gain is not null and tbell.Type != 1 %1$s\n" +
                            "group by tbell.ID\n" +
                            "order by tbell.ID desc\n";
                    break;
            }

            // Only %1$s appears in these queries, so the condition is the sole argument.
            query = String.format(query, calculateCondition);

            Cursor data = DatabaseHelper.getInstance(context).getDatabase().rawQuery(query);
            try {

            if (data.moveToFirst()) {

                while (!data.isAfterLast()) {

                    GainRow model = new GainRow();

                    // All four queries share the column aliases ID, Name, Cost and Gain, so one
                    // reader fills GainRow for any mode.
                    model.id = (data.getInt(data.getColumnIndexOrThrow("ID")));
                    model.name = (data.getString(data.getColumnIndexOrThrow("Name")));

                    model.cost = (data.getDouble(data.getColumnIndexOrThrow("Cost")));
                    model.gain = (data.getDouble(data.getColumnIndexOrThrow("Gain")));
                    Gains.add(model);

                    data.moveToNext();
                }
                data.close();

            }
            } finally {
                data.close();
            }
        } catch (Exception m) {
            // Rows read before a failure stay in the returned list.
            PV.logError(m.toString());
        }

        return Gains;
    }

}
