/*
 * Builds and runs raw SQLite queries over tbl_bellItem rows joined to their tbl_bell header, type,
 * currency, unit and account rows, and turns each cursor row into a BellItem2 row object, an
 * AccountBalance total or a MatItem summary. Every method follows the same path: fill a SQL
 * template with String.format, run it through the DatabaseHelper singleton reached with the stored
 * Context, walk the cursor from first row to last, close it and return the result. Quantities are
 * scaled by a tbl_units_detail column (chosen by the caller or fixed to u0), and prices by a ratio
 * of the latest tbl_cur_oper rates. Any exception goes to PV.reportError and the method returns
 * null.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance plays two roles: it runs queries through c, and it is one result row filled by
 * queryBellItems or queryBellItemsFiltered. Those methods write the public row fields directly.
 */
public class BellItem2
{
    /**
     * Passed to DatabaseHelper.getInstance on every query, and handed to every row object that the
     * list queries create.
     */
    Context c;

    public BellItem2(Context c)
    {
        this.c=c;
    }

    /**
     * Row fields. The list queries store the string columns as the cursor returns them and replace
     * SQL NULL with an empty string, so readers need no null checks.
     */
    public Integer itemId;
    public  String bellId;
    public  String typeName;
    public  String accountName;
    public  String num1;
    public  String date;

    public  String bellType;
    public  String note;
    public  String matId;
    public  String unitPrice;
    public  String unitName;

    public  String unitId;
    public  String price;
    public  String discount;
    public  String storeEffect;
    public  String curName;
    /**
     * amount and flag keep these defaults; no method in this class assigns them.
     */
    public Double amount=0.0;

    public  Boolean flag=false;
    /**
     * Returns every item row that passes the raw filter w, newest bell first (by Date, then Time).
     * operCode is a column name of tbl_units_detail that scales quantity and price. id is the
     * tbl_cur ID that prices are converted into. currency selects whether conversion happens
     * ("one"/"all" turn it off) and whether the target symbol is added ("multi").
     */
    public List queryBellItems(String w, String operCode,String id,String currency)
    {
        List arr=new ArrayList();
        try{
            // Scalar subquery for the name of the unit in the material's units list whose
            // the_order equals operCode with every "u" removed; for operCode "u2" that is
            // the_order = 2.
            String unitNamex= ",(Select name from tbl_unit where ID = (SELECT unit_id from tbl_units_detail where mat_id = tbitem.Mat and the_order = %s)) as UnitName ";
            unitNamex=String.format(unitNamex,operCode.replace("u",""));
            // The subquery is attached only when operCode contains "u". Otherwise only tunit.Name,
            // the unit stored on the item itself, is read as UnitName.
            String unitName=operCode.contains("u")?unitNamex:"";

            // Template slots: %1$s is the caller filter, spliced right after the last join
            // condition, so it must continue valid SQL from there. %4$s becomes t.oper, %5$s the
            // extra UnitName, %6$s the target currency ID, %7$s the extra CurName; %2$s and %3$s
            // do not appear here. t1.o2 is the latest rate of currency id divided by the latest
            // rate of the bell's currency. For example, with rates 4 and 2, o2 = 2, and a Price of
            // 10 with t.oper 5 is reported as 2*10/5 = 4.
            String q = "select distinct t.oper, t.oper * tbitem.Qty as UnitPrice ,  tbitem.* \n" +
                    ",taccount.Name as AccountName, ttype.Name as TypeName , tbell.Num1 ,tbell.Date , tbell.Type as BellType ,  tunit.Name as UnitName\n" +
                    "%5$s\n" +
                    ",t1.o2*tbitem.Price/t.oper as Price\n" +
                    ",ttype.StoreEffect,tcur.Symbol as CurName\n" +
                    "%7$s\n" +//currency name
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbitem.Bell\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = tbell.Cur\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.Unit\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "inner join (\n" +
                    "select %4$s as oper , mat_id , unit_id ,the_order from tbl_units_detail \n" +
                    ") as t on t.unit_id = tbitem.Unit AND t.mat_id = tbitem.Mat \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %6$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur %1$s\n" +
                    "\n" +
                    "order by tbell.Date desc  , tbell.Time desc \n" +
                    "    ";
            // Arguments are positional, so their order must match the slot numbers; the two zeros
            // only fill slots this template never references. For "multi", a CurName column with
            // the symbol of currency id is appended.
            q=String.format(q,w,0,0,operCode,(!operCode.contains("u")?"":unitName),id,
                    ((currency.equals("multi"))?String.format(" ,(select Symbol from tbl_cur where id = %s) as CurName ",id):""));
            // For "one" or "all", the conversion factor becomes 1, so Price is tbitem.Price /
            // t.oper in the bell's own currency. The replace matches the exact text
            // "t1.o2*tbitem", so changing spacing in the template would silently disable it.
            if(currency.equals("one") || currency.equals("all"))
            {
                q = q.replace("t1.o2*tbitem", "1*tbitem");
            }

            // The filled query runs as a single string, with no bound arguments.
            Cursor cur = DatabaseHelper.getInstance(c).getDatabase().rawQuery(q);


            // On an empty result, moveToFirst is false and an empty list is returned, not null.
            if (cur.moveToFirst())
            {
                while (!cur.isAfterLast())
                {
                    BellItem2 cc=new BellItem2(c);
                    // Unlike the string fields, itemId is read as an integer and gets no null
                    // replacement.
                    cc.itemId = cur.getInt(cur.getColumnIndexOrThrow("ID"));
                    cc.bellId = cur.getString(cur.getColumnIndexOrThrow("Bell"));
                    cc.bellId=(cc.bellId==null)?"":cc.bellId;

                    cc.matId = cur.getString(cur.getColumnIndexOrThrow("Mat"));
                    cc.matId=(cc.matId==null)?"":cc.matId;

                    cc.unitPrice = cur.getString(cur.getColumnIndexOrThrow("UnitPrice"));
                    cc.unitPrice=(cc.unitPrice==null)?"":cc.unitPrice;

                    cc.unitId = cur.getString(cur.getColumnIndexOrThrow("Unit"));
                    cc.unitId=(cc.unitId==null)?"":cc.unitId;

                    cc.price = cur.getString(cur.getColumnIndexOrThrow("Price"));
                    cc.price=(cc.price==null)?"":cc.price;

                    cc.note = cur.getString(cur.getColumnIndexOrThrow("Note"));
                    cc.note=(cc.note==null)?"":cc.note;

                    cc.discount = cur.getString(cur.getColumnIndexOrThrow("Disc"));
                    cc.discount=(cc.discount==null)?"":cc.discount;


                    cc.accountName = cur.getString(cur.getColumnIndexOrThrow("AccountName"));
                    cc.accountName=(cc.accountName==null)?"":cc.accountName;

                    cc.typeName = cur.getString(cur.getColumnIndexOrThrow("TypeName"));
                    cc.typeName=(cc.typeName==null)?"":cc.typeName;

                    cc.bellType = cur.getString(cur.getColumnIndexOrThrow("BellType"));
                    cc.bellType=(cc.bellType==null)?"":cc.bellType;

                    cc.num1 = cur.getString(cur.getColumnIndexOrThrow("Num1"));
                    cc.num1=(cc.num1==null)?"":cc.num1;

                    cc.date = cur.getString(cur.getColumnIndexOrThrow("Date"));
                    cc.date=(cc.date==null)?"":cc.date;

                    cc.unitName = cur.getString(cur.getColumnIndexOrThrow("UnitName"));
                    cc.unitName=(cc.unitName==null)?"":cc.unitName;

                    cc.storeEffect = cur.getString(cur.getColumnIndexOrThrow("StoreEffect"));
                    cc.storeEffect=(cc.storeEffect==null)?"":cc.storeEffect;

                    cc.curName = cur.getString(cur.getColumnIndexOrThrow("CurName"));
                    cc.curName=(cc.curName==null)?"":cc.curName;


                    // Each row becomes a new BellItem2 that shares this instance's Context.
                    arr.add(cc);
                    cur.moveToNext();
                }
            }
            cur.close();
            return arr;
        }
        catch(Exception xx)
        {PV.reportError(xx.toString());
            // Null signals a failed query, which callers can tell apart from the empty list
            // returned for no rows.
            return null;
        }
    }

    /**
     * Same result shape and parameters as queryBellItems, but returns one page: l1 rows are
     * skipped and at most l2 are returned.
     */
    public List queryBellItemsFiltered(String w ,String l1,String l2, String operCode,String id,String currency)
    {
        List list=new ArrayList();
        try{
            String unit = ",(Select name from tbl_unit where ID = (SELECT unit_id from tbl_units_detail where mat_id = tbitem.Mat and the_order = %s)) as UnitName ";
                unit=String.format(unit,operCode.replace("u",""));
            // This template differs from queryBellItems only in the trailing SQLite "limit offset,
            // count". With l1 = 20 and l2 = 10, the 21st to 30th newest rows are returned.
            String q = "select distinct t.oper, t.oper * tbitem.Qty as UnitPrice ,  tbitem.* \n" +
                    ",taccount.Name as AccountName, ttype.Name as TypeName , tbell.Num1 ,tbell.Date , tbell.Type as BellType ,  tunit.Name as UnitName\n" +
                    "%5$s\n" +
                    ",t1.o2*tbitem.Price/t.oper as Price\n" +
                    ",ttype.StoreEffect,tcur.Symbol as CurName\n" +
                    "%7$s\n" +//currency name
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbitem.Bell\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = tbell.Cur\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.Unit\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "inner join (\n" +
                    "select %4$s as oper , mat_id , unit_id ,the_order from tbl_units_detail \n" +
                    ") as t on t.unit_id = tbitem.Unit AND t.mat_id = tbitem.Mat \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %6$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur %1$s\n" +
                    "\n" +
                    "order by tbell.Date desc  , tbell.Time desc \n" +
                    "    limit %2$s ,%3$s";
            // l1 and l2 are inserted as text, so they must be plain numbers for the query to
            // parse.
            q=String.format(q,w,l1,l2,operCode,(!operCode.contains("u")?"":unit),id,
                    ((currency.equals("multi"))?String.format(" ,(select Symbol from tbl_cur where id = %s) as CurName ",id):""));

            // Same rewrite as in queryBellItems: "one" and "all" leave prices unconverted.
            if(currency.equals("one") || currency.equals("all"))
            {
                q = q.replace("t1.o2*tbitem", "1*tbitem");
            }

            Cursor cur = DatabaseHelper.getInstance(c).getDatabase().rawQuery(q);


            if (cur.moveToFirst())
            {
                while (!cur.isAfterLast())
                {
                    BellItem2 cc=new BellItem2(c);
                    cc.itemId = cur.getInt(cur.getColumnIndexOrThrow("ID"));
                    cc.bellId = cur.getString(cur.getColumnIndexOrThrow("Bell"));
                    cc.bellId=(cc.bellId==null)?"":cc.bellId;

                    cc.matId = cur.getString(cur.getColumnIndexOrThrow("Mat"));
                    cc.matId=(cc.matId==null)?"":cc.matId;

                    cc.unitPrice = cur.getString(cur.getColumnIndexOrThrow("UnitPrice"));
                    cc.unitPrice=(cc.unitPrice==null)?"":cc.unitPrice;

                    cc.unitId = cur.getString(cur.getColumnIndexOrThrow("Unit"));
                    cc.unitId=(cc.unitId==null)?"":cc.unitId;

                    cc.price = cur.getString(cur.getColumnIndexOrThrow("Price"));
                    cc.price=(cc.price==null)?"":cc.price;

                    cc.note = cur.getString(cur.getColumnIndexOrThrow("Note"));
                    cc.note=(cc.note==null)?"":cc.note;

                    cc.discount = cur.getString(cur.getColumnIndexOrThrow("Disc"));
                    cc.discount=(cc.discount==null)?"":cc.discount;


                    cc.accountName = cur.getString(cur.getColumnIndexOrThrow("AccountName"));
                    cc.accountName=(cc.accountName==null)?"":cc.accountName;

                    cc.typeName = cur.getString(cur.getColumnIndexOrThrow("TypeName"));
                    cc.typeName=(cc.typeName==null)?"":cc.typeName;

                    cc.bellType = cur.getString(cur.getColumnIndexOrThrow("BellType"));
                    cc.bellType=(cc.bellType==null)?"":cc.bellType;

                    cc.num1 = cur.getString(cur.getColumnIndexOrThrow("Num1"));
                    cc.num1=(cc.num1==null)?"":cc.num1;

                    cc.date = cur.getString(cur.getColumnIndexOrThrow("Date"));
                    cc.date=(cc.date==null)?"":cc.date;

                    cc.unitName = cur.getString(cur.getColumnIndexOrThrow("UnitName"));
                    cc.unitName=(cc.unitName==null)?"":cc.unitName;

                    cc.storeEffect = cur.getString(cur.getColumnIndexOrThrow("StoreEffect"));
                    cc.storeEffect=(cc.storeEffect==null)?"":cc.storeEffect;

                    cc.curName = cur.getString(cur.getColumnIndexOrThrow("CurName"));
                    cc.curName=(cc.curName==null)?"":cc.curName;


                    list.add(cc);

                    cur.moveToNext();
                }
            }
            cur.close();
            return list;
        }
        catch(Exception xx)
        {PV.reportError(xx.toString());
            return null;
        }
    }
    /**
     * Returns one AccountBalance with the in/out quantities, item count and in/out values of all
     * items passing w. Note that currency comes before id here, the reverse of the list queries.
     */
    public AccountBalance queryStockTotals(String w , String operCode,String currency,String id)
    {
        List recs=new ArrayList();
        try{


            // The inner query yields one row per item (group by tbitem.ID). A StoreEffect of 1
            // puts Qty*oper into sumin, -1 puts it into sumout, and any other value adds to
            // neither, each missing side becoming 0 through ifnull. The value columns split
            // o2*Price*qty the same way, and the outer select sums all items.
            String q=("select  sum(sumin) as sumin ,sum(sumout) as sumout , sum(total) as total  ,sum(suminValue) AS suminValue,sum(sumoutValue) AS sumoutValue from (\n" +
                    "select  ifnull((select  sum(tbitem.Qty*t.oper) where ttype.StoreEffect = 1),0) as sumin\n" +
                    ",ifnull((select  sum(tbitem.Qty*t.oper) where ttype.StoreEffect = -1),0) as sumout\n" +
                    ",ifnull((select COUNT(tbitem.ID)),0) as total\n" +
                    ",ifnull((select  sum(t1.o2*tbitem.Price*tbitem.qty) where ttype.StoreEffect = 1),0) as suminValue \n" +
                    ",ifnull((select   sum(t1.o2*tbitem.Price* tbitem.qty) where ttype.StoreEffect = -1),0) as sumoutValue \n" +
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbitem.Bell\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = tbell.Cur\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.Unit\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "inner join (\n" +
                    "select distinct %2$s as oper , mat_id , unit_id,the_order from tbl_units_detail \n" +
                    ") as t on t.unit_id = tbitem.Unit AND t.mat_id = tbitem.Mat\n" +
                    "inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =  %3$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur  \n" +
                    "     %1$s\n" +
                    "group by tbitem.ID\n" +
                    ")");
            // operCode "1" is mapped to the column u0; any other value is used as the column name
            // unchanged. Slot %3$s takes id as the target currency.
            q=String.format(q,w, (operCode.equals("1")?"u0":operCode),id);

            // As in the list queries, "one" and "all" replace the rate factor with 1, so the
            // values stay in each bell's own currency.
            if(currency.equals("one") || currency.equals("all"))
            {
                q = q.replace("t1.o2*tbitem", "1*tbitem");
            }




            Cursor cur = DatabaseHelper.getInstance(c).getDatabase().rawQuery(q);


            // An aggregate select without GROUP BY returns one row even when no items match, so
            // this loop runs once.
            if (cur.moveToFirst())
            {
                while (!cur.isAfterLast())
                {
                    AccountBalance cc=new AccountBalance();
                    cc.bellCount = cur.getInt(cur.getColumnIndexOrThrow("total"));

                    cc.totalDebit= cur.getDouble(cur.getColumnIndexOrThrow("sumin"));

                    cc.totalCredit= cur.getDouble(cur.getColumnIndexOrThrow("sumout"));

                    cc.debitBell= cur.getDouble(cur.getColumnIndexOrThrow("suminValue"));

                    cc.creditBell= cur.getDouble(cur.getColumnIndexOrThrow("sumoutValue"));



                    // Balance is quantity in minus quantity out. For example, a purchase of Qty 3
                    // with oper 2 gives sumin 6, a sale of Qty 1 with oper 2 gives sumout 2, and
                    // the balance is 4.
                    cc.balance=cc.totalDebit-cc.totalCredit;
                    recs.add(cc);
                    cur.moveToNext();

                }}

            cur.close();
            // Takes the single aggregate row built above.
            return (AccountBalance) recs.get(0);
        }
        catch(Exception e)
        {
            PV.reportError(e.toString());
            // Null on failure; callers must check before reading totals.
            return null;
        }
    }

    /**
     * Summarises items between date1 and date2 per account: the grouping key aliased matid is
     * taccount.id and the name is the account name. Quantities use u0 and values are converted
     * into currency 1; the currency rewrite is not applied here.
     */
    public List queryStockByMaterial(String date1, String date2)
    {
        List recs=new ArrayList();
        try{


            // Each item contributes its own gain (NULL treated as 0) along with its in/out split.
            // The outer query sums both per matid, which here is the account ID.
            String q=("select matid,Name,sum(gain) as gain, sum(sumin) as sumin ,sum(sumout) as sumout , sum(total) as total  ,sum(suminValue) AS suminValue,sum(sumoutValue) AS sumoutValue from (\n" +
                    "select taccount.name,   ifnull((select  sum(tbitem.Qty*t.oper) where ttype.StoreEffect = 1),0) as sumin\n" +
                    ",ifnull((select  sum(tbitem.Qty*t.oper) where ttype.StoreEffect = -1),0) as sumout\n" +
                    ",ifnull((select COUNT(tbitem.ID)),0) as total\n" +
                    ",ifnull((select  sum(t1.o2*tbitem.Price*tbitem.qty) where ttype.StoreEffect = 1),0) as suminValue \n" +
                    ",ifnull((select   sum(t1.o2*tbitem.Price* tbitem.qty) where ttype.StoreEffect = -1),0) as sumoutValue \n" +
                    ",taccount.id as matid\n" +
                    ",ifnull( tbitem.gain,0) as gain\n" +
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbitem.Bell\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = tbell.Cur\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.Unit\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "inner join (\n" +
                    "select distinct u0 as oper , mat_id , unit_id,the_order from tbl_units_detail \n" +
                    ") as t on t.unit_id = tbitem.Unit AND t.mat_id = tbitem.Mat\n" +
                    "inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =  1 ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur  \n" +
                    "      where (tbell.Date between '%1$s' AND '%2$s')\n" +
                    "group by tbitem.ID\n" +
                    ") as t\n" +
                    "\n" +
                    "\n" +
                    "group by matid");
            // The dates are quoted as text, so BETWEEN compares strings. They must use the same
            // format as tbell.Date, and both ends are inclusive.
            q=String.format(q,date1,date2);



            Cursor cur = DatabaseHelper.getInstance(c).getDatabase().rawQuery(q);


            if (cur.moveToFirst())
            {
                while (!cur.isAfterLast())
                {
                   MatItem cc=new MatItem();
                    cc.total = cur.getString(cur.getColumnIndexOrThrow("total"));
                    // Null aggregates are stored as "0" rather than "", so these fields always
                    // hold numeric text.
                    cc.total=(cc.total==null)?"0":cc.total;

                    cc.sumIn= cur.getString(cur.getColumnIndexOrThrow("sumin"));
                    cc.sumIn=(cc.sumIn==null)?"0":cc.sumIn;

                    cc.sumOut= cur.getString(cur.getColumnIndexOrThrow("sumout"));
                    cc.sumOut=(cc.sumOut==null)?"0":cc.sumOut;

                    cc.sumInValue= cur.getString(cur.getColumnIndexOrThrow("suminValue"));
                    cc.sumInValue=(cc.sumInValue==null)?"0":cc.sumInValue;

                    cc.sumOutValue= cur.getString(cur.getColumnIndexOrThrow("sumoutValue"));
                    cc.sumOutValue=(cc.sumOutValue==null)?"0":cc.sumOutValue;

                    cc.gain = cur.getString(cur.getColumnIndexOrThrow("gain"));
                    cc.gain=(cc.gain==null)?"0":cc.gain;

                    cc.name = cur.getString(cur.getColumnIndexOrThrow("name"));
                    cc.name=(cc.name==null)?"":cc.name;

                    // matId holds the group key, which for this query is the account ID.
                    cc.matId = cur.getInt(cur.getColumnIndexOrThrow("matid"));

                    recs.add(cc);
                    cur.moveToNext();

                }}

            cur.close();
            return recs;
        }
        catch(Exception e)
        {
            PV.reportError(e.toString());
            return null;
        }
    }
    /**
     * Summarises items between date1 and date2 per material (tbitem.Mat), sorted by material name.
     * where is appended after the date condition, so it must be empty or begin with AND. The inner
     * join to tbl_mat_parent leaves out materials whose parent has no matching row.
     */
    public List queryStockByMaterialName(String date1, String date2,String where)
    {
        List recs=new ArrayList();
        try{


            // The name comes from tbl_mat inside the subquery. The outer join to tbl_mat on
            // t.matid only drops groups whose material row is missing.
            String q=("select matid,matname as name,sum(gain) as gain, sum(sumin) as sumin ,sum(sumout) as sumout , sum(total) as total  ,sum(suminValue) AS suminValue,sum(sumoutValue) AS sumoutValue from (\n" +
                    "select  ifnull((select  sum(tbitem.Qty*t.oper) where ttype.StoreEffect = 1),0) as sumin\n" +
                    ",ifnull((select  sum(tbitem.Qty*t.oper) where ttype.StoreEffect = -1),0) as sumout\n" +
                    ",ifnull((select COUNT(tbitem.ID)),0) as total\n" +
                    ",ifnull((select  sum(t1.o2*tbitem.Price*tbitem.qty) where ttype.StoreEffect = 1),0) as suminValue \n" +
                    ",ifnull((select   sum(t1.o2*tbitem.Price* tbitem.qty) where ttype.StoreEffect = -1),0) as sumoutValue \n" +
                    ",tbitem.Mat as matid\n" +
                    ",ifnull( tbitem.gain,0) as gain\n" +
                    ",tmat.Name as matname\n" +
                    "from tbl_bellItem as tbitem \n" +
                    "\n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbitem.Bell\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = tbell.Cur\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.Unit\n" +
                    "inner join tbl_mat as tmat on tmat.id = tbitem.Mat\n" +
                    "\n" +
                    "inner join tbl_mat_parent as tparent on tparent.id = tmat.parent\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "inner join (\n" +
                    "select distinct u0 as oper , mat_id , unit_id,the_order from tbl_units_detail \n" +
                    ") as t on t.unit_id = tbitem.Unit AND t.mat_id = tbitem.Mat\n" +
                    "inner join (select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =  1 ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur  \n" +
                    "      where (tbell.Date between '%1$s' AND '%2$s')  %3$s \n" +
                    "group by tbitem.ID\n" +
                    ") as t\n" +
                    "\n" +
                    "inner join tbl_mat as tmat on tmat.id = t.matid\n" +
                    "\n" +
                    "group by matid order by matname");
            // All three values are spliced into the SQL as given.
            q=String.format(q,date1,date2,where);
            Cursor cur = DatabaseHelper.getInstance(c).getDatabase().rawQuery(q);


            if (cur.moveToFirst())
            {
                while (!cur.isAfterLast())
                {
                    // Same mapping as queryStockByMaterial; here matId is the material ID.
                    MatItem cc=new MatItem();
                    cc.total = cur.getString(cur.getColumnIndexOrThrow("total"));
                    cc.total=(cc.total==null)?"0":cc.total;

                    cc.sumIn= cur.getString(cur.getColumnIndexOrThrow("sumin"));
                    cc.sumIn=(cc.sumIn==null)?"0":cc.sumIn;

                    cc.sumOut= cur.getString(cur.getColumnIndexOrThrow("sumout"));
                    cc.sumOut=(cc.sumOut==null)?"0":cc.sumOut;

                    cc.sumInValue= cur.getString(cur.getColumnIndexOrThrow("suminValue"));
                    cc.sumInValue=(cc.sumInValue==null)?"0":cc.sumInValue;

                    cc.sumOutValue= cur.getString(cur.getColumnIndexOrThrow("sumoutValue"));
                    cc.sumOutValue=(cc.sumOutValue==null)?"0":cc.sumOutValue;

                    cc.gain = cur.getString(cur.getColumnIndexOrThrow("gain"));
                    cc.gain=(cc.gain==null)?"0":cc.gain;

                    cc.name = cur.getString(cur.getColumnIndexOrThrow("name"));
                    cc.name=(cc.name==null)?"":cc.name;

                    cc.matId = cur.getInt(cur.getColumnIndexOrThrow("matid"));

                    recs.add(cc);
                    cur.moveToNext();

                }}

            cur.close();
            return recs;
        }
        catch(Exception e)
        {
            PV.reportError(e.toString());
            return null;
        }
    }

    /**
     * Same summary as queryStockByMaterial, but grouped by the material's parent: matid is
     * tbl_mat_parent.id, and name is the parent's name.
     */
    public List queryStockByParent(String date1, String date2)
    {
        List recs=new ArrayList();
        try{


            // Items reach a parent through tbl_mat, so an item whose material or parent row is
            // missing is excluded by the inner joins.
            String q=("select matid,Name,sum(gain) as gain, sum(sumin) as sumin ,sum(sumout) as sumout , sum(total) as total  ,sum(suminValue) AS suminValue,sum(sumoutValue) AS sumoutValue from (\n" +
                    "select tparent.name,   ifnull((select  sum(tbitem.Qty*t.oper) where ttype.StoreEffect = 1),0) as sumin\n" +
                    ",ifnull((select  sum(tbitem.Qty*t.oper) where ttype.StoreEffect = -1),0) as sumout\n" +
                    ",ifnull((select COUNT(tbitem.ID)),0) as total\n" +
                    ",ifnull((select  sum(t1.o2*tbitem.Price*tbitem.qty) where ttype.StoreEffect = 1),0) as suminValue \n" +
                    ",ifnull((select   sum(t1.o2*tbitem.Price* tbitem.qty) where ttype.StoreEffect = -1),0) as sumoutValue \n" +
                    ",tparent.id as matid\n" +
                    ",ifnull( tbitem.gain,0) as gain\n" +
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbitem.Bell\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = tbell.Cur\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.Unit\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "inner join tbl_mat as tmat on tmat.id = tbitem.mat\n" +
                    "inner join tbl_mat_parent as tparent on tparent.id = tmat.parent\n" +
                    "inner join (\n" +
                    "select distinct u0 as oper , mat_id , unit_id,the_order from tbl_units_detail \n" +
                    ") as t on t.unit_id = tbitem.Unit AND t.mat_id = tbitem.Mat\n" +
                    "inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =  1 ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur  \n" +
                    "      where (tbell.Date between '%1$s' AND '%2$s')\n" +
                    "group by tbitem.ID\n" +
                    ") as t\n" +
                    "\n" +
                    "\n" +
                    "group by matid");
            q=String.format(q,date1,date2);



            Cursor cur = DatabaseHelper.getInstance(c).getDatabase().rawQuery(q);


            if (cur.moveToFirst())
            {
                while (!cur.isAfterLast())
                {
                    MatItem cc=new MatItem();
                    cc.total = cur.getString(cur.getColumnIndexOrThrow("total"));
                    cc.total=(cc.total==null)?"0":cc.total;

                    cc.sumIn= cur.getString(cur.getColumnIndexOrThrow("sumin"));
                    cc.sumIn=(cc.sumIn==null)?"0":cc.sumIn;

                    cc.sumOut= cur.getString(cur.getColumnIndexOrThrow("sumout"));
                    cc.sumOut=(cc.sumOut==null)?"0":cc.sumOut;

                    cc.sumInValue= cur.getString(cur.getColumnIndexOrThrow("suminValue"));
                    cc.sumInValue=(cc.sumInValue==null)?"0":cc.sumInValue;

                    cc.sumOutValue= cur.getString(cur.getColumnIndexOrThrow("sumoutValue"));
                    cc.sumOutValue=(cc.sumOutValue==null)?"0":cc.sumOutValue;

                    cc.gain = cur.getString(cur.getColumnIndexOrThrow("gain"));
                    cc.gain=(cc.gain==null)?"0":cc.gain;

                    cc.name = cur.getString(cur.getColumnIndexOrThrow("name"));
                    cc.name=(cc.name==null)?"":cc.name;

                    // matId here is the parent group ID, not a material ID.
                    cc.matId = cur.getInt(cur.getColumnIndexOrThrow("matid"));

                    recs.add(cc);
                    cur.moveToNext();

                }}

            cur.close();
            return recs;
        }
        catch(Exception e)
        {
            PV.reportError(e.toString());
            return null;
        }
    }



    /**
     * Returns a single MatItem that totals every item dated between date1 and date2, with
     * quantities in u0 and values converted into currency 1. name and matId are left unset.
     */
    public MatItem queryStockTotal(String date1, String date2)
    {
        List recs=new ArrayList();
        try{


            // Unlike the grouped variants, per-item gain is not wrapped in ifnull. sum skips
            // NULLs, and if every gain is NULL the total is NULL, which the mapping below turns
            // into "0".
            String q=("select sum(gain) as gain, sum(sumin) as sumin ,sum(sumout) as sumout , sum(total) as total  ,sum(suminValue) AS suminValue,sum(sumoutValue) AS sumoutValue from (\n" +
                    "select  ifnull((select  sum(tbitem.Qty*t.oper) where ttype.StoreEffect = 1),0) as sumin\n" +
                    ",ifnull((select  sum(tbitem.Qty*t.oper) where ttype.StoreEffect = -1),0) as sumout\n" +
                    ",ifnull((select COUNT(tbitem.ID)),0) as total\n" +
                    ",ifnull((select  sum(t1.o2*tbitem.Price*tbitem.qty) where ttype.StoreEffect = 1),0) as suminValue \n" +
                    ",ifnull((select   sum(t1.o2*tbitem.Price* tbitem.qty) where ttype.StoreEffect = -1),0) as sumoutValue \n" +
                    ",tbitem.Mat as matid\n" +
                    ",tbitem.gain as gain\n" +
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbitem.Bell\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = tbell.Cur\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.Unit\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "inner join (\n" +
                    "select distinct u0 as oper , mat_id , unit_id,the_order from tbl_units_detail \n" +
                    ") as t on t.unit_id = tbitem.Unit AND t.mat_id = tbitem.Mat\n" +
                    "inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =  1 ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur  \n" +
                    "where  (Date between '%1$s' AND '%2$s') \n" +
                    "group by tbitem.ID\n" +
                    ") as t\n" +
                    "\n" +
                    "\n");
            // Only the two dates fill the template; the range is inclusive and compared as text.
            q=String.format(q,date1,date2);


            Cursor cur = DatabaseHelper.getInstance(c).getDatabase().rawQuery(q);


            if (cur.moveToFirst())
            {
                while (!cur.isAfterLast())
                {
                    MatItem cc=new MatItem();
                    cc.total = cur.getString(cur.getColumnIndexOrThrow("total"));
                    cc.total=(cc.total==null)?"0":cc.total;

                    cc.sumIn= cur.getString(cur.getColumnIndexOrThrow("sumin"));
                    cc.sumIn=(cc.sumIn==null)?"0":cc.sumIn;

                    cc.sumOut= cur.getString(cur.getColumnIndexOrThrow("sumout"));
                    cc.sumOut=(cc.sumOut==null)?"0":cc.sumOut;

                    cc.sumInValue= cur.getString(cur.getColumnIndexOrThrow("suminValue"));
                    cc.sumInValue=(cc.sumInValue==null)?"0":cc.sumInValue;

                    cc.sumOutValue= cur.getString(cur.getColumnIndexOrThrow("sumoutValue"));
                    cc.sumOutValue=(cc.sumOutValue==null)?"0":cc.sumOutValue;

                    cc.gain = cur.getString(cur.getColumnIndexOrThrow("gain"));
                    cc.gain=(cc.gain==null)?"0":cc.gain;

                    recs.add(cc);
                    cur.moveToNext();

                }}

            cur.close();
            // The outer aggregate has no GROUP BY and returns exactly one row, so the first
            // element is the total.
            return (MatItem) recs.get(0);
        }
        catch(Exception e)
        {
            PV.reportError(e.toString());
            return null;
        }
    }


}
