/*
 * Computes gain figures for sold items from the app database: a single total and per-group rows.
 * Both methods splice a caller-supplied SQL fragment right after the fixed condition gain is not
 * null, so that fragment must be empty or begin with AND. Errors are logged through PV.logError
 * and never rethrown; the caller then gets 0 or whatever rows were read before the failure. The
 * stored Context is used only to reach DatabaseHelper and ProfitRepository on each call.
 */
package com.dalvifen.fadi.easyaccounting.gain;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

public class GainQuery {
    double totalGain = 0;
    double totalCost = 0;
    Context ct;
    public GainQuery(Context ct) {

        this.ct = ct;
    }
    /**
     * With isMat true, a non-null gross profit from ProfitRepository.getTotals() is returned as is
     * and the where argument is ignored, since getTotals takes no filter; otherwise, or when those
     * totals or their gross profit are null, the SQL sum below decides the result.
     */
    public double queryTotalGain(String where,Boolean isMat) {
        if (isMat) {
            ProfitRepository profitRepository = new ProfitRepository(ct);
            MatProfitTotalSum matProfitTotalSum = profitRepository.getTotals();
            if (matProfitTotalSum!=null && matProfitTotalSum.getGrossProfit() != null) {
                return matProfitTotalSum.getGrossProfit();
            }
        }
        double gainTotal = 0;
        try {
            String query;

            // %1$s receives the caller's filter and %2$s receives PV.defaultCode. The derived
            // table t1 holds one row per currency from tbl_cur_oper, and the inner join on
            // tbell.Cur keeps only items whose bill currency has such a row.
            query = String.format("select sum( gain) as Gain from tbl_bellItem as tbellitem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbellitem.Bell\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbellitem.Mat\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round( (select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "where gain is not null %1$s ", where, PV.defaultCode);
            Cursor gainCursor = DatabaseHelper.getInstance(ct).getDatabase().query(query);
            // A sum without GROUP BY yields a single row, so the loop reads that one value;
            // gainTotal stays 0 when the cursor has no first row or the query throws.
            if (gainCursor.moveToFirst()) {
                while (gainCursor.isAfterLast() == false) {
                    gainTotal = gainCursor.getDouble(gainCursor.getColumnIndexOrThrow("Gain"));
                    gainCursor.moveToNext();
                }
                gainCursor.close();
            }
        } catch (Exception e) {
            PV.logError(e.toString());
        }
        return gainTotal;

    }
    /**
     * mode selects the grouping, and each SQL returns the columns Gain, Cost, ID and Name, read
     * into one GainRow per group. Unlike queryTotalGain, these queries read from tbl_qty and
     * convert no currency.
     */
    public List queryGainRows(String where,String mode) {
        List rows = new ArrayList<GainRow>();
        try {
            String query = "";
            // Only the strings bell, parent, mat and account build a query; any other mode leaves
            // query empty.
            switch (mode){
                case "bell":query = String.format("select sum(gain) as Gain, sum(cost) as Cost , tqty.Bell as ID ,ttype.Name || ' - ' || tbell.Num1 || ' - ' || taccount.Name as Name from tbl_qty as tqty\n" +
                        "inner join tbl_bell as tbell on tbell.ID = tqty.Bell\n" +
                        "inner join tbl_account as taccount on tbell.Account = taccount.ID\n" +
                        "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                        "where gain is not null and tbell.Type != 1 %1$s\n" +
                        "group by tbell.ID\n" +
                        "order by tbell.ID desc\n",where);
                    break;
                case "parent":query = String.format("select sum(gain) as Gain, sum(cost) as Cost , tqty.Parent as ID , tparent.Name as Name from tbl_qty as tqty\n" +
                        "inner join tbl_bell as tbell on tbell.ID = tqty.Bell\n" +
                        "inner join tbl_mat_parent as tparent on tparent.ID = tqty.Parent\n" +
                        "\n" +
                        "where gain is not null  %1$s\n" +
                        "group by tparent.id\n" +
                        "order by tparent.Name\n" +"",where);
                    break;
                case "mat":query = String.format("select sum(gain) as Gain, sum(cost) as Cost , tqty.mat as ID , tqty.matName as Name from tbl_qty as tqty\n" +
                        "inner join tbl_bell as tbell on tbell.ID = tqty.Bell \n" +
                        "where gain is not null %1$s \n" +
                        "group by mat\n" +
                        "order by matName  ",where);
                    break;
                case "account":query = String.format("select sum(gain) as Gain, sum(cost) as Cost , taccount.ID as ID , taccount.Name as Name from tbl_qty as tqty\n" +
                        "inner join tbl_bell as tbell on tbell.ID = tqty.Bell\n" +
                        "inner join tbl_account as taccount on tbell.Account = taccount.ID\n" +
                        "where gain is not null %1$s\n" +
                        "group by taccount.ID\n" +
                        "order by taccount.Name\n" +"",where);
                    break ;
            }
            Cursor rowCursor = DatabaseHelper.getInstance(ct).getDatabase().query(query);
            if (rowCursor.moveToFirst()) {
                while (rowCursor.isAfterLast() == false) {

                    GainRow data = new GainRow();

                    // ID is read as an int in every mode, including mat, where it comes from
                    // tqty.mat.
                    data.id = rowCursor.getInt(rowCursor.getColumnIndexOrThrow("ID"));
                    data.name =rowCursor.getString(rowCursor.getColumnIndexOrThrow("Name"));
                    data.cost =rowCursor.getDouble(rowCursor.getColumnIndexOrThrow("Cost"));
                    data.gain =rowCursor.getDouble(rowCursor.getColumnIndexOrThrow("Gain"));
                    rows.add(data);
                    rowCursor.moveToNext();
                }
                rowCursor.close();
            }
        } catch (Exception e) {
            PV.logError(e.toString());
        }

        return rows;
    }

}
