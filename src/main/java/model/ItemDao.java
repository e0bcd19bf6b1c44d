/*
 * Reads stock per material from bill items in SQLite and maps the rows into ItemDao objects or
 * into totals. queryItems and getSummary build the same nested query with positional String.format
 * arguments. An inner select sums each material's quantity in base units and joins a per-material
 * price subquery converted into the requested currency, and an outer select applies the caller's
 * filter. getAllItems is queryItems with a filter that keeps any non-NULL quantity, the last-price
 * mode and name order, while getQuantity reads a separate per-material quantity table. Each method
 * catches exceptions, logs them through PV.logError and returns a fallback instead of throwing.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the query object, holding the Context used to reach the database, and as the row
 * type each query fills; every row is built with the same Context.
 */
public class ItemDao {
    Context context;
    /**
     * Base-unit price from the material's u1_price column converted into the query currency; 0
     * when the material has no price or its currency has no rate.
     */
    public Double u1Price;

    public ItemDao(Context context) {

        this.context = context;
    }

    public String name;
    /**
     * Material id as text, empty string when NULL; the same holds for the other text fields filled
     * by queryItems.
     */
    public String matId;
    public String nameEng;
    public String unitName;
    /**
     * ID of the material's unit whose the_order is 0 in tbl_units_detail, the unit the quantity
     * sums are expressed in.
     */
    public Integer unitId=0;
    /**
     * Price from the tprice subquery, passed through SQLite printf with PV.decimalPlaces spliced
     * into its pattern.
     */
    public String lastPrice;
    /**
     * Stock in base units: each bill line adds qty*u0 times its bill type's StoreEffect, so a
     * negative effect subtracts.
     */
    public String qty;
    public String countAsk;
    public String countLow;
    public String u1Barcode;
    public String u2Barcode;
    public String u3Barcode;
    /**
     * where is pasted after "AND" in the outer query and must be a complete condition on alias T;
     * CurID is the target currency code compared with tbl_cur_oper.Cur; andOrder is appended
     * verbatim, so it may hold an ORDER BY or be empty.
     */
    public List<ItemDao> queryItems(String where, String CurID,  String priceType,String andOrder) {
        List Summary = new ArrayList();

        // With "avg", purchases of 10 at 5 and 10 at 7 with u0 1, no tax and effect 1 give
        // (50+70)/20 = 6, and this branch is not multiplied by the currency factor o2. Otherwise
        // price is divided by u0 and multiplied by o2, taken by SQLite from the row holding
        // max(tbell.ID), so a price of 12 for a unit with u0 12 and o2 2 gives 2.
        try {

            // "avg" uses the weighted average price, anything else the last purchase price in the chosen currency
            String priceCalc = priceType.equals("avg") ?
                    "  round(sum( price*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*ttype.StoreEffect*u0),10)"
                    :
                    "(round( price,10)/round(u0,10))*t1.o2 ";

            // Arguments are %1$s filter, %2$s currency, %3$s decimal places, %4$s price
            // expression, %5$s trailing clause; %2$s is used twice, once for purchase prices and
            // once for u1_price. Each t1 gives a currency o2 = (1 / its latest oper) * latest oper
            // of CurID, so oper 2 with target oper 4 gives 2. tprice reads only bills of type 1
            // with a positive price, and its inner join to t1 drops bills whose currency has no
            // rate.
            String sql = String.format("select * from(\n\n" +
                            "select tmat.id as Mat_id,tmat.NameEng as NameEng, tmat.Name,tunit.Name as Unit ," +
                            "tunit.ID as unit_id, sum( tbellitem.qty*u0*tbelltype.StoreEffect) as Qty  ," +
                            "tmat.ShowPOS, tmat.CountAsk,tmat.CountLow,\n" +
                            "printf(\"#.%3$sf\", tprice.price) as LastPrice,\n" +
                            "\n" +
                            "round( tprice.price * sum( tbellitem.qty*u0*tbelltype.StoreEffect),10 )as price , tmat.Parent \n," +
                            "ifnull(tmat.u1_barcode,'') as u1_barcode,ifnull(tmat.u2_barcode,'') as u2_barcode,ifnull(tmat.u3_barcode,'') as u3_barcode ," +
                            "ifnull(tmat.u1_price  * t1.o2,0) as u1_price   " +
                            "from tbl_bellItem as tbellItem\n" +
                            "inner join tbl_bell as tbell on tbell.ID = tbellItem.Bell\n" +
                            "inner join tbl_units_detail as tunitdetal on tunitdetal.mat_id = tbellItem.Mat and tunitdetal.unit_id = tbellItem.Unit\n" +
                            "left join (select mat_id , unit_id from tbl_units_detail where the_order = 0) as tm on tm.mat_id = tbellitem.mat\n" +
                            "left join tbl_unit as tunit on tunit.ID = tm.unit_id\n" +
                            "inner join tbl_mat as tmat on tmat.ID = tbellitem.Mat \n" +
                            "inner join tbl_bellType as tbelltype on tbelltype.id = tbell.type\n" +
                            "left join (select max(tbell.ID)as MaxID ,tbellitem.Mat, %4$s as price from tbl_bellitem as tbellitem\n" +
                            "inner join tbl_bell as tbell on tbell.ID = tbellitem.Bell\n" +
                            "inner join tbl_bellType as ttype on tbell.Type = ttype.ID\n" +
                            "inner join tbl_units_detail as tunitdetal on tunitdetal.mat_id = tbellItem.Mat and tunitdetal.unit_id = tbellItem.Unit\n" +
                            " inner join (select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                            "where tbell.type = 1  and tbellitem.price >0 \n" +
                            "group by tbellitem.Mat ) as tprice on tprice.Mat = tbellitem.Mat\n" +
                            "                  LEFT JOIN\n" +
                            "                  (\n" +
                            "                      SELECT Cur,\n" +
                            "                             max(date),\n" +
                            "                             1 / round(oper, 10) * round( (\n" +
                            "                                                              SELECT oper\n" +
                            "                                                                FROM (\n" +
                            "                                                                         SELECT max(date) AS date,\n" +
                            "                                                                                *\n" +
                            "                                                                           FROM tbl_cur_oper\n" +
                            "                                                                          GROUP BY Cur\n" +
                            "                                                                     )\n" +
                            "                                                               WHERE Cur = %2$s\n" +
                            "                                                          ), 10) AS o2\n" +
                            "                        FROM tbl_cur_oper\n" +
                            "                       GROUP BY Cur\n" +
                            "                  )\n" +
                            "                  AS t1 ON tmat.u1_price_cur = t1.Cur\n" +
                            "group by tbellItem.mat\n" +
                            "  ) as T\n" +

                            "where 1=1 AND %1$s \n %5$s"
                    , where, CurID, PV.decimalPlaces, priceCalc,andOrder);

            Cursor c = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(sql);


            // Rows are read in cursor order, which andOrder controls; with no rows the list stays
            // empty.
            if (c.moveToFirst()) {

                while (!c.isAfterLast()) {
                    ItemDao mat = new ItemDao(this.context);


                    mat.matId = c.getString(c.getColumnIndexOrThrow("Mat_id"));
                    // Each NULL text column becomes an empty string so callers can use the fields
                    // without null checks.
                    if(mat.matId==null)
                        mat.matId="";

                    mat.name = c.getString(c.getColumnIndexOrThrow("Name"));
                    if(mat.name==null)
                        mat.name="";

                    mat.unitName = c.getString(c.getColumnIndexOrThrow("Unit"));
                    if(mat.unitName==null)
                        mat.unitName="";

                    // unit_id comes through a left join on the base unit, so it is NULL when the
                    // material has no the_order 0 row.
                    mat.unitId = c.getInt(c.getColumnIndexOrThrow("unit_id"));

                    mat.qty = c.getString(c.getColumnIndexOrThrow("Qty"));
                    if(mat.qty==null)
                        mat.qty="";

                    mat.lastPrice = c.getString(c.getColumnIndexOrThrow("LastPrice"));
                    if(mat.lastPrice==null)
                        mat.lastPrice="";
                    mat.countAsk = c.getString(c.getColumnIndexOrThrow("CountAsk"));
                    if(mat.countAsk==null)
                        mat.countAsk="";

                    mat.countLow = c.getString(c.getColumnIndexOrThrow("CountLow"));
                    if(mat.countLow==null)
                        mat.countLow="";

                    mat.u1Barcode=c.getString(c.getColumnIndexOrThrow("u1_barcode"));

                    if(mat.u1Barcode==null)
                        mat.u1Barcode="";

                    mat.u2Barcode=c.getString(c.getColumnIndexOrThrow("u2_barcode"));

                    if(mat.u2Barcode==null)
                        mat.u2Barcode="";

                    mat.u3Barcode=c.getString(c.getColumnIndexOrThrow("u3_barcode"));

                    if(mat.u3Barcode==null)
                        mat.u3Barcode="";

                    mat.nameEng = c.getString(c.getColumnIndexOrThrow("NameEng"));
                    if(mat.nameEng==null)
                        mat.nameEng="";
                    // u1_price is wrapped in ifnull in the query, so a missing price or rate reads
                    // as 0.
                    mat.u1Price=c.getDouble(c.getColumnIndexOrThrow("u1_price"));
                    Summary.add(mat);

                    c.moveToNext();
                }

            }

            c.close();

        } catch (Exception ex) {
            // The rows gathered before a failure are still returned, so an empty list can mean
            // either no match or a failed query.
            PV.logError( ex.toString());
        }

        return Summary;
    }


    /**
     * The filter keeps any row whose Qty is not NULL, since each comparison with NULL is false;
     * "last" selects the non-avg price branch and PV.defaultCode is the currency.
     */
    public List getAllItems() {

        return queryItems("( T.Qty > 0 OR T.Qty = 0 OR T.Qty < 0)", PV.defaultCode, "last", " order by name ");
    }


    /**
     * matID is inserted unquoted, so it must be the numeric id. If several rows match, the fields
     * keep the last row's values; with none, they stay as the Material constructor sets them, and
     * null comes back only on an exception.
     */
    public Material getQuantity(String matID) {
        Material result = null;
        String sql = "";
        try {
            sql = String.format("select * from tbl_mat_qty where mat_id = %s", matID);
            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery( sql);
            result = new Material(this.context);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    result.quantity = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
                    result.unitName = cursor.getString(cursor.getColumnIndexOrThrow("Unit"));

                    cursor.moveToNext();
                }
            }

            cursor.close();

            return result;

        } catch (Exception ex) {
            PV.logError( ex.toString());
        }

        return null;
    }


    /**
     * Runs the inner query of queryItems without the u1_price join or the positive-price filter,
     * then sums the per-material stock value and counts materials; an aggregate with no GROUP BY
     * yields one row, so get(0) finds it unless the query fails.
     */
    public AccountBalance getSummary(String where, String CurID, String priceType) {
        List Summary = new ArrayList();
        String priceCalc = priceType.equals("avg") ?
                "  round(sum( price*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*ttype.StoreEffect*u0),10)"
                :
                "(round( price,10)/round(u0,10))*t1.o2 ";
        try {

            String sql = String.format("select printf(\"#.%3$sf\", sum(price) ) as sumPrice,count(Mat_id) as total  ,Parent from(\n\n" +
                            "select tmat.id as Mat_id,tmat.NameEng as NameEng, tmat.Name,tunit.Name as Unit,sum( tbellitem.qty*u0*tbelltype.StoreEffect) as Qty, tmat.ShowPOS, " +
                            " tmat.CountAsk,tmat.CountLow,\n" +
                            "printf(\"#.%3$sf\", tprice.price) as LastPrice,\n" +
                            "\n" +
                            "round( tprice.price * sum( tbellitem.qty*u0*tbelltype.StoreEffect),10 )as price , tmat.Parent \n," +
                            "ifnull(tmat.u1_barcode,'') as u1_barcode,ifnull(tmat.u2_barcode,'') as u2_barcode,ifnull(tmat.u3_barcode,'') as u3_barcode "
                            + " from tbl_bellItem as tbellItem\n" +
                            "inner join tbl_bell as tbell on tbell.ID = tbellItem.Bell\n" +
                            "inner join tbl_units_detail as tunitdetal on tunitdetal.mat_id = tbellItem.Mat and tunitdetal.unit_id = tbellItem.Unit\n" +
                            "left join (select mat_id , unit_id from tbl_units_detail where the_order = 0) as tm on tm.mat_id = tbellitem.mat\n" +
                            "left join tbl_unit as tunit on tunit.ID = tm.unit_id\n" +
                            "inner join tbl_mat as tmat on tmat.ID = tbellitem.Mat \n" +
                            "inner join tbl_bellType as tbelltype on tbelltype.id = tbell.type\n" +
                            "left join (select max(tbell.ID)as MaxID ,tbellitem.Mat, %4$s as price from tbl_bellitem as tbellitem\n" +
                            "inner join tbl_bell as tbell on tbell.ID = tbellitem.Bell\n" +
                            "inner join tbl_bellType as ttype on tbell.Type = ttype.ID\n" +
                            "inner join tbl_units_detail as tunitdetal on tunitdetal.mat_id = tbellItem.Mat and tunitdetal.unit_id = tbellItem.Unit\n" +
                            " inner join (select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                            "where tbell.type = 1\n" +
                            "group by tbellitem.Mat ) as tprice on tprice.Mat = tbellitem.Mat\n" +
                            "\n" +
                            "group by tbellItem.mat\n" +
                            "  ) as T\n" +

                            "where 1=1 AND %1$s "
                    , where, CurID, PV.decimalPlaces, priceCalc);

            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    AccountBalance balance = new AccountBalance();

                    // bellCount holds the number of matching materials and totalDebit their summed
                    // stock value.
                    balance.bellCount = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
                    balance.totalDebit = cursor.getDouble(cursor.getColumnIndexOrThrow("sumPrice"));



                    Summary.add(balance);

                    cursor.moveToNext();
                }


            }

            cursor.close();
            return (AccountBalance) Summary.get(0);

        } catch (Exception ex) {
            // On failure the caller gets a fresh balance with a zero count rather than null.
            PV.logError( ex.toString());

            AccountBalance balance = new AccountBalance();
            balance.bellCount = 0;
            return balance;
        }
    }

}
