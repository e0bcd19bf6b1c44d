/*
 * Works with the tbl_cur_oper rows, each of which links a currency (Cur) to cur_org with an Oper
 * value on a Date. convertAmount converts an amount between two currencies using each one's latest
 * Oper. listOperations returns, for each currency, its latest operation up to a date, joined with
 * the two currency names from tbl_cur. execute runs SQL built by the caller.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

public class CurrencyOper {
    Context context;
    public CurrencyOper(Context c) {
        this.context = c;
    }

    public Integer id;
    public String curId;
    public String curName;
    public String curOrgId;
    public String curNameOrg;
    public String oper;
    public String date;
    public String stage;
    /**
     * The latest date in the group, read by listOperations from the date alias.
     */
    public String maxDate;
    public Integer rowCount;




    // Doubles single quotes so a value can sit inside an SQL string literal.
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs a statement built by the caller after passing it through PV.replaceHashWithPercent, so
     * the caller must escape any text values. Any exception is swallowed and reported only as
     * false.
     */
    public Boolean execute(String s) {
        try{
            String sql = PV.replaceHashWithPercent(s);
            DatabaseHelper.getInstance(context).getDatabase().executeSql(sql);
            return true;
        }
        catch (Exception e){
            return false;
        }
    }
    /**
     * Multiplies value by the target's latest Oper divided by the source's latest Oper, each
     * rounded to 10 places; SQLite takes the bare oper column from the max(date) row of each Cur
     * group. For example, a source Oper of 2, a target Oper of 10 and a value of 5 give 5 * (10 /
     * 2) = 25. A missing target Oper, or a source Oper of zero, makes o2 null, and ifnull turns
     * the result into 0.
     */
    public Double convertAmount(Integer source, Integer target, Double value){
        try {
            String sql = String.format("SELECT ifnull( %1$s * t1.o2,0) AS value\n" +
                    "  FROM (SELECT 1) AS tbitem\n" +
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
                    "                                                    WHERE Cur = %3$s\n" +
                    "                                               ), 10) AS o2\n" +
                    "             FROM tbl_cur_oper\n" +
                    "            GROUP BY Cur\n" +
                    "       )\n" +
                    "       AS t1 ON %2$s = t1.Cur;\n" ,value.toString(),source.toString(),target.toString());
            Cursor data = DatabaseHelper
                    .getInstance(context)
                    .getDatabase()
                    .query(sql);
            // The inner join yields one row for the source currency, and the loop keeps the
            // last one. With no rows the result stays 0.0.
            Double converted = 0.0;
            if(data.moveToFirst()){
                while(!data.isAfterLast()){
                    converted = data.getDouble(data.getColumnIndexOrThrow("value"));
                    data.moveToNext();
                }
            }
            data.close();
            return converted;
        }
        catch (Exception e){
            // Errors are logged and also return 0.0, which looks the same as a missing rate.
            PV.logError(e.toString());
            return 0.0;
        }
    }

    /**
     * Returns one CurrencyOper per currency, and SQLite fills its other columns from the row with
     * the latest date not after the given date. A date earlier than every stored date is raised to
     * the earliest one, so the earliest operations still appear. Dates are compared as stored
     * values, so the argument must use the Date column's format. The inner joins drop operations
     * whose Cur or cur_org has no tbl_cur row, and the Type 'o' currency comes first. Errors
     * return null, not an empty list.
     */
    public List listOperations(String date) {
        List l = new ArrayList<CurrencyOper>();
        try {
            String sql = String.format("select max(date) as date,toper.*,tc.Name as cur_name , tco.Name as cur_name_org from tbl_cur_oper as toper\n" +
                    "inner join tbl_cur as tc on tc.ID = toper.Cur\n" +
                    "inner join tbl_cur as tco on tco.ID = toper.cur_org\n" +
                    "where date <= (case when '%1$s' <( select min(date) from tbl_cur_oper) THEN ( select min(date) from tbl_cur_oper) ELSE '%1$s' END)\n" +
                    "  group by cur   order by tc.type desc\n" +
                    "", escapeQuotes(date));
            Cursor data = DatabaseHelper
                    .getInstance(context)
                    .getDatabase()
                    .query(sql);
            if (data.moveToFirst()) {
                while (!data.isAfterLast()) {
                    CurrencyOper curOp = new CurrencyOper(context);

                    curOp.maxDate = data.getString(data.getColumnIndexOrThrow("date"));
                    if(curOp.maxDate==null)
                        curOp.maxDate="";

                    curOp.id = data.getInt(data.getColumnIndexOrThrow("ID"));
                    curOp.curId = data.getString(data.getColumnIndexOrThrow("Cur"));
                    if(curOp.curId == null)
                        curOp.curId = "";
                    curOp.oper = data.getString(data.getColumnIndexOrThrow("Oper"));
                    if(curOp.oper == null) curOp.oper ="";
                    curOp.date = data.getString(data.getColumnIndexOrThrow("Date"));
                    if(curOp.date == null)
                        curOp.date = "";
                    curOp.stage = data.getString(data.getColumnIndexOrThrow("Stage"));
                    if(curOp.stage == null)
                        curOp.stage = "";
                    curOp.curOrgId = data.getString(data.getColumnIndexOrThrow("cur_org"));
                    if(curOp.curOrgId == null)
                        curOp.curOrgId = "";

                    curOp.curName = data.getString(data.getColumnIndexOrThrow("cur_name"));
                    if(curOp.curName == null)
                        curOp.curName = "";
                    curOp.curNameOrg = data.getString(data.getColumnIndexOrThrow("cur_name_org"));
                    if(curOp.curNameOrg == null)
                        curOp.curNameOrg = "";
                    // Each grouped row is one entry, so rowCount is always 1 here.
                    curOp.rowCount = 1;

                    l.add(curOp);
                    data.moveToNext();
                }
            }
            data.close();
        } catch (Exception ex) {
            PV.logError(ex.toString());
            return null;
        }
        return l;
    }

}
