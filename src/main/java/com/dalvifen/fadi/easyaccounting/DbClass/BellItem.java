/*
 * Represents one bill line from tbl_bellItem, together with joined material, unit and stock fields
 * used for display. Rows are read by loadItemsByBell. They are written either through insert with
 * ContentValues or as SQL text built from buildInsertPrefix followed by toInsertTuple tuples. The
 * three price lookups scan earlier bills of a given type for one material. Each converts the
 * stored price into a target currency using the latest rate per currency in tbl_cur_oper. Every
 * method that builds SQL or picks a table takes a flag; when true, the text or table name is
 * passed through PV before use.
 */
package com.dalvifen.fadi.easyaccounting.DbClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

import model.Material;

public class BellItem implements UserCompleteCallback {
    Context context;
    public  enum QtyChangeSource { Dialog, Bill, None }
    /**
     * Row ID of the bill line, except in the three price lookups, where it holds tmat.id, the
     * material ID.
     */
    public Integer id;
    public String bellId;
    public String matId;
    /**
     * Quantity as text. loadAveragePrice stores the average converted price here instead, and
     * loadLatestPrice stores the highest matching item ID.
     */
    public String qty;
    public String unit;
    public String price;
    public String note;
    public String discount;

    public String matName;
    public String unitName;
    public String countAsk;
    /**
     * Read from tbellItem.price under the alias cur_price, so after loadItemsByBell it comes from
     * the same column as price.
     */
    public String curPrice;
    /**
     * Set to "EXE" for every row built by loadItemsByBell.
     */
    public String sourceTag;
    /**
     * Set only by loadUnitPrice, from the u0, u1 or u2 column chosen by the order of the unit last
     * used for the material.
     */
    public String unitType;
    public Boolean flagged;
    public double total;     // qty * current price
    /**
     * Starts at 1; within this class only the copy constructor assigns it.
     */
    public int unitFactor = 1;
    public Material extra;
    public Boolean selected = false;
    public String countLow;
    public String currentQty;
    public String qtyText;        // raw qty column
    public String currentQtyText; // raw current qty
    /**
     * The copy constructor does not copy this field, so copies start at None again.
     */
    public QtyChangeSource qtyChangeSource = QtyChangeSource.None;
    public boolean active = true;
    public String matNameEng;
    public double prop2Value = 0.0;
    /**
     * Stays -1 until loadItemsByBell numbers the rows 0, 1, 2 in cursor order.
     */
    public Integer rowIndex = -1;
    // Tax-related fields
    public double tax = 0.0;
    public double priceWithoutTax = 0.0;
    public double taxOper = 0.0;
    // Additional properties
    public double prop3Value = 0.0;
    public double prop4Value = 0.0;
    public double prop5Value = 0.0;
    
    /**
     * The context is kept for DatabaseHelper.getInstance in the load and insert methods.
     */
    public BellItem(Context context) {
        this.context = context;
    }

    // Insert statement prefix; column order matches toInsertTuple
    public static String buildInsertPrefix(boolean renameBell) {

        // Any exception is printed and an empty string is returned instead of the prefix.
        try {
            String prefix = "INSERT INTO tbl_bellItem (Bell,Mat,Qty,Unit,Price,Note,Disc,tax,price_without_tax,tax_oper) VALUES ";
            // When renameBell is true, the statement head is passed through
            // PV.renameBellTablesToOffer before the final PV.replaceHashWithPercent step.
            if (renameBell) prefix = PV.renameBellTablesToOffer(prefix);
            return PV.replaceHashWithPercent(prefix);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
     * becomes it''s. A null becomes an empty literal rather than the word null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Builds a nine-value tuple that starts with the unquoted id, followed by quoted qty, unit,
     * price, note, discount and the three tax values. Unlike toInsertTuple, it has no bell or
     * material value.
     */
    public String toValuesTuple(Boolean renameBell) {
        try {
            // Side effect: a null or empty qty or price is written back to this object as "0"
            // before formatting.
            if (qty == null || qty.isEmpty()) qty = "0";
            if (price == null || price.isEmpty()) price = "0";
            // The double tax fields go through %s, so 0.0 appears as '0.0'; a null id appears as
            // the bare word null.
            String n = String.format(
                    "(%s,'%s','%s','%s','%s','%s','%s','%s','%s')",
                    id,
                    escapeLiteral(qty),
                    escapeLiteral(unit),
                    escapeLiteral(price),
                    escapeLiteral(note),
                    escapeLiteral(discount),
                    (tax),
                    (priceWithoutTax),
                    (taxOper)
            );
            if (renameBell) n = PV.renameBellTablesToOffer(n);
            return PV.replaceHashWithPercent(n);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Ten quoted values in the column order of buildInsertPrefix: Bell, Mat, Qty, Unit, Price,
     * Note, Disc, tax, price_without_tax, tax_oper. Unlike toValuesTuple, a null qty or price
     * stays an empty literal here instead of becoming "0".
     */
    public String toInsertTuple(Boolean renameBell) {
        try {
            String t = String.format(
                    "('%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
                    escapeLiteral(bellId), escapeLiteral(matId), escapeLiteral(qty),
                    escapeLiteral(unit), escapeLiteral(price), escapeLiteral(note),
                    escapeLiteral(discount),
                    (tax),
                    (priceWithoutTax),
                    (taxOper)
            );
            if (renameBell) t = PV.renameBellTablesToOffer(t);
            return PV.replaceHashWithPercent(t);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the lines of one bill in cursor order, with material name, unit name and stock
     * quantity joined in. It returns null instead of a list if anything throws.
     */
    public List loadItemsByBell(Integer billID,Boolean renameBellTables) {
        List<BellItem> bellList = new ArrayList<BellItem>();
        int xx = 0;
        try {
            // PV.decimalPlaces is passed as argument 1, but the SQL uses only %2$s, the bill ID.
            // The inner joins drop lines whose bill, material or unit row is absent. The left join
            // keeps lines with no tbl_mat_qty row, and ifnull reports their CurrentQty as 0.
            String qr = String.format("SELECT  tbellItem.* ,\n" +
                    "tmat.Name ,tmat.CountAsk,tmat.CountLow,tunit.Name as unitname ,\n" +
                    " tbellItem.price  as cur_price  \n" +
                    ",ifnull(tqty.qty ,0) as CurrentQty , tmat.NameEng as NameEng,ifnull(tmat.prop2,0) as prop2\n" +
                    ",ifnull(tmat.prop3,0) as prop3\n" +
                    ",ifnull(tmat.prop4,0) as prop4\n" +
                    ",ifnull(tmat.prop5,0) as prop5\n"+
                    "FROM tbl_bellItem as tbellItem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbellItem.Bell    \n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbellItem.Mat\n" +
                    "inner join tbl_unit as tunit on tunit.ID  = tbellItem.Unit\n" +
                    "left join tbl_mat_qty as tqty on tqty.Mat_id = tmat.ID\n" +
                    "\n" +
                    "where tbellItem.Bell = %2$s",PV.decimalPlaces,billID);

            // The flag is applied to the finished query text, after formatting and before
            // execution.
            if(renameBellTables)
                qr=PV.renameBellTablesToOffer(qr);

            Cursor c = DatabaseHelper.getInstance(context).getDatabase().rawQuery(qr);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    BellItem favorites =  new BellItem(context);
                    favorites.id =  c.getInt(c.getColumnIndexOrThrow("ID"));
                    favorites.bellId =  c.getString(c.getColumnIndexOrThrow("Bell"));
                    if (favorites.bellId == null) favorites.bellId = "";
                    favorites.matId =  c.getString(c.getColumnIndexOrThrow("Mat"));
                    if (favorites.matId == null) favorites.matId = "";
                    // qty goes through PV.getDoubleColumnString, while qtyText keeps the raw
                    // column text with "0" for null.
                    favorites.qty = PV.getDoubleColumnString(c, "Qty");
                    favorites.qtyText = c.getString(c.getColumnIndexOrThrow("Qty"));
                    if (favorites.qtyText == null) favorites.qtyText = "0";
                    favorites.qtyText = c.getString(c.getColumnIndexOrThrow("Qty"));
                    if (favorites.qtyText == null) favorites.qtyText = "0";

                    favorites.unit =  c.getString(c.getColumnIndexOrThrow("Unit"));
                    if (favorites.unit == null) favorites.unit = "";

                    favorites.price = PV.getDoubleColumnString(c, "Price");

                    favorites.note =  c.getString(c.getColumnIndexOrThrow("Note"));
                    if (favorites.note == null) favorites.note = "";

                    favorites.discount =  c.getString(c.getColumnIndexOrThrow("Disc"));
                    if (favorites.discount == null) favorites.discount = "";

                    favorites.matName = c.getString(c.getColumnIndexOrThrow("Name"));
                    if (favorites.matName == null) favorites.matName = "";
                    favorites.matNameEng = c.getString(c.getColumnIndexOrThrow("NameEng"));
                    if (favorites.matNameEng == null) favorites.matNameEng = "";
                    favorites.prop2Value = c.getDouble(c.getColumnIndexOrThrow("prop2"));
                    favorites.tax = c.getDouble(c.getColumnIndexOrThrow("tax"));
                    favorites.priceWithoutTax = c.getDouble(c.getColumnIndexOrThrow("price_without_tax"));
                    favorites.taxOper = c.getDouble(c.getColumnIndexOrThrow("tax_oper"));
                    favorites.unitName = c.getString(c.getColumnIndexOrThrow("unitname"));
                    if (favorites.unitName == null) favorites.unitName = "";
                    favorites.curPrice = PV.getDoubleColumnString(c, "cur_price");
                    favorites.countAsk = c.getString(c.getColumnIndexOrThrow("CountAsk"));
                    if (favorites.countAsk == null) favorites.countAsk = "0";
                    favorites.countLow = c.getString(c.getColumnIndexOrThrow("CountLow"));
                    if (favorites.countLow == null) favorites.countLow = "0";
                    // CurrentQty
                    favorites.currentQty =  c.getString(c.getColumnIndexOrThrow("CurrentQty"));
                    if (favorites.currentQty == null) favorites.currentQty = "0";
                    favorites.currentQtyText =  c.getString(c.getColumnIndexOrThrow("CurrentQty"));
                    if (favorites.currentQtyText == null) favorites.currentQtyText = "0";
                    favorites.sourceTag = "EXE";
                    favorites.prop3Value = c.getDouble(c.getColumnIndexOrThrow("prop3"));
                    favorites.prop4Value = c.getDouble(c.getColumnIndexOrThrow("prop4"));
                    favorites.prop5Value = c.getDouble(c.getColumnIndexOrThrow("prop5"));
                    // rowIndex
                    favorites.rowIndex = xx++;
                    // total
                    favorites.total = PV.parseDoubleSafe(favorites.qty) * PV.parseDoubleSafe(favorites.curPrice);
                    // Each item is added after rowIndex and total are set. For example, qty "3"
                    // and curPrice "2.5" give a total of 7.5 via PV.parseDoubleSafe.
                    bellList.add(favorites);
                    c.moveToNext();
                }
            }
            c.close();
            return bellList;
        } catch (Exception ex) {
            PV.logError(ex.toString());
        }
        return null;
    }


    /**
     * Returns one row about material Mat in unit Unit across bills of the given type, ignoring
     * zero prices, with each price converted to currency cur_id. The sign argument fills %2$s,
     * which the SQL never references.
     */
    public BellItem loadAveragePrice(String type,String Mat , String sign ,String Unit, String cur_id, Boolean renameBellTables) {
        List<BellItem> bellList = new ArrayList<BellItem>();
        try {
            // For each bill currency, t1 computes o2 = (1 / its rate) * (rate of cur_id). Each
            // rate comes from the row SQLite takes for max(date). Example: bill currency rate 2
            // and target rate 4 give o2 = 2, so a stored price of 10 counts as 20.
            // PV.decimalPlaces fills %6$s in the printf patterns.
            String query= String.format("select tmat.id as id, avg( printf(\"#.%6$sf\", tbellItem.price * t1.o2  )) as avg , tbellItem.Unit, printf(\"#.%6$sf\", tbellItem.price * t1.o2 )as price\n" +
                    "  from tbl_bellItem  as tbellItem\n" +
                    "inner join tbl_bell as tbell on tbellItem.bell = tbell.id and tbell.type  =%1$s\n" +
                    "inner join tbl_mat as tmat on tmat.ID =tbellItem.Mat\n" +
                    "\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "\n" +
                    "where tbellItem.Mat=%5$s and tbellItem.Unit =%3$s and tbellItem.Price != 0",type,sign,Unit,cur_id,Mat,PV.decimalPlaces);
            if(renameBellTables)
                query=PV.renameBellTablesToOffer(query);
            Cursor c = DatabaseHelper.getInstance(context).getDatabase().rawQuery(query);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    BellItem favorites =  new BellItem(context);
                    favorites.id =  c.getInt(c.getColumnIndexOrThrow("id"));
                    favorites.unit =  c.getString(c.getColumnIndexOrThrow("Unit"));
                    if (favorites.unit == null) favorites.unit = "1";
                    favorites.price = PV.getDoubleColumnString(c, "price");
                    // qty receives the avg column, the average converted price rather than a
                    // quantity; a null average is stored as "0".
                    favorites.qty =  c.getString(c.getColumnIndexOrThrow("avg"));
                    if (favorites.qty == null) favorites.qty = "0";

                    bellList.add(favorites);
                    c.moveToNext();
                }
            }
            c.close();

            // Only the first row is returned. An empty cursor makes get(0) throw, and the catch
            // turns that into a null return.
            return bellList.get(0);

        } catch (Exception ex) {
            PV.logError(ex.toString());
        }
        return null;
    }

    /**
     * Same currency conversion and filters as loadAveragePrice, but the unit must also exist in
     * tbl_unit. With a single max(tbellItem.ID) aggregate, SQLite takes Unit and price from the
     * row holding that maximum, so the price is that of the newest matching line.
     */
    public BellItem loadLatestPrice(String type,String Mat , String sign ,String Unit, String cur_id, Boolean renameBellTables) {
        List<BellItem> bellList = new ArrayList<BellItem>();
        try {
            String query= String.format("select tmat.id as id,Max(tbellItem.ID) as avg , tbellItem.Unit, printf(\"#.%6$sf\", tbellItem.price * t1.o2 )as price\n" +
                    "  from tbl_bellItem  as tbellItem\n" +
                    "inner join tbl_bell as tbell on tbellItem.bell = tbell.id and tbell.type  = %1$s\n" +
                    "inner join tbl_mat as tmat on tmat.ID =tbellItem.Mat\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbellItem.Unit \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =  %4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "\n" +
                    "where tbellItem.Mat= %5$s and tbellItem.Unit = %3$s and tbellItem.Price != 0",type,sign,Unit,cur_id,Mat,PV.decimalPlaces);
            if(renameBellTables)
                query=PV.renameBellTablesToOffer(query);
            Cursor c = DatabaseHelper.getInstance(context).getDatabase().rawQuery(query);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    BellItem favorites =  new BellItem(context);
                    favorites.id =  c.getInt(c.getColumnIndexOrThrow("id"));
                    favorites.unit =  c.getString(c.getColumnIndexOrThrow("Unit"));
                    if (favorites.unit == null) favorites.unit = "1";
                    favorites.price = PV.getDoubleColumnString(c, "price");
                    // qty holds the highest matching item ID, not a quantity; null falls back to
                    // "1".
                    favorites.qty =  c.getString(c.getColumnIndexOrThrow("avg"));
                    if (favorites.qty == null) favorites.qty = "1";

                    bellList.add(favorites);
                    c.moveToNext();
                }
            }
            c.close();

            return bellList.get(0);

        } catch (Exception ex) {
            PV.logError(ex.toString());
        }
        return null;
    }


    /**
     * Returns the price, note, discount, tax values and unit for material Mat. They are taken from
     * the newest non-zero-price line of that material in bills of the given type, with the price
     * converted to currency curID. The result is null when no row comes back or anything throws.
     */
    public BellItem loadUnitPrice(String type, Integer Mat, String curID, Boolean renameBellTables) {
        List<BellItem> bellList = new ArrayList<BellItem>();
        try {
            // Unit is the base unit (the_order 0) from unitoper, or else the largest base unit_id
            // of the material. t picks u0 when the unit on the newest line of this material in
            // bills of this type has the_order 0, and u1 when it has 1. Any other value gives u2,
            // including when no such line exists. Arguments: %1$s type, %2$s Mat, %3$s curID, %4$s
            // decimal places.
            String query = String.format("select tmat.id as id, max(tbellItem.id)  as maxid  ,ifnull( unitoper.unit_id ,(select max(unit_id) from tbl_units_detail where the_order = 0 and mat_id = %2$s) ) \n" +
                    "as Unit,tbellItem.note,tbellItem.disc, printf(\"#.%4$sf\", tbellItem.price * t1.o2 )as price ,unitoper.t ,tunit.Name as unitname,tmat.CountAsk ,ifnull(tbellItem.tax,0) as tax,ifnull(tbellItem.price_without_tax,0) as price_without_tax  \n" +
                    "  from tbl_bellItem  as tbellItem\n" +
                    "inner join tbl_bell as tbell on tbellItem.bell = tbell.id and tbell.type  =%1$s\n" +
                    "inner join tbl_mat as tmat on tmat.ID =tbellItem.Mat\n" +
                    "inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %3$s),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "inner join (\n" +
                    "select mat_id,\n" +
                    "(case \n" +
                    "when( select the_order from tbl_units_detail where mat_id=%2$s and unit_id=(select Unit from (SELECT  MAX(tt.ID) , tt.Unit  from tbl_bellitem as tt inner join tbl_bell as b on b.ID = tt.Bell where mat = %2$s  and b.Type = %1$s ) )) = 0 then u0\n" +
                    "when( select the_order from tbl_units_detail where mat_id=%2$s and unit_id=(select Unit from (SELECT  MAX(tt.ID) , tt.Unit  from tbl_bellitem as tt inner join tbl_bell as b on b.ID = tt.Bell where mat = %2$s  and b.Type = %1$s  ) )) =1 then u1\n" +
                    "\n" +
                    "ELSE u2 END) as t  ,unit_id from tbl_units_detail where  the_order =0 ) as unitoper on unitoper.mat_id = tbellItem.mat\n" +
                    "inner join tbl_unit as tunit on tunit.ID = unitoper.unit_id  where mat=%2$s AND tbellItem.Price != 0  ",type,Mat,curID,PV.decimalPlaces);
            if (renameBellTables) query = PV.renameBellTablesToOffer(query);
            Cursor c = DatabaseHelper.getInstance(context).getDatabase().rawQuery(query);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    BellItem favorites = new BellItem(context);
                    favorites.id = c.getInt(c.getColumnIndexOrThrow("id"));
                    favorites.tax = c.getDouble(c.getColumnIndexOrThrow("tax"));
                    favorites.priceWithoutTax = c.getDouble(c.getColumnIndexOrThrow("price_without_tax"));
                    if (favorites.id == null) favorites.id = -1;
                    favorites.unit = c.getString(c.getColumnIndexOrThrow("Unit"));
                    if (favorites.unit == null) favorites.unit = "1";
                    favorites.price = PV.getDoubleColumnString(c, "price");
                    favorites.unitType = c.getString(c.getColumnIndexOrThrow("t"));
                    if (favorites.unitType == null) favorites.unitType = "1";
                    favorites.note = c.getString(c.getColumnIndexOrThrow("Note"));
                    if (favorites.note == null) favorites.note = "";
                    favorites.discount = c.getString(c.getColumnIndexOrThrow("Disc"));
                    if (favorites.discount == null) favorites.discount = "";
                    favorites.unitName = c.getString(c.getColumnIndexOrThrow("unitname"));
                    if (favorites.unitName == null) favorites.unitName = "";
                    favorites.countAsk = c.getString(c.getColumnIndexOrThrow("CountAsk"));
                    // Here a missing CountAsk becomes "", whereas loadItemsByBell uses "0".
                    if (favorites.countAsk == null) favorites.countAsk = "";
                    bellList.add(favorites);
                    c.moveToNext();
                }
            }
            c.close();

            return bellList.get(0);

        } catch (Exception ex) {
            PV.logError(ex.toString());
        }
        return null;
    }

    /**
     * Writes the same ten columns as buildInsertPrefix; the text fields are put as strings and the
     * three tax fields as doubles. The result of insertRow is returned unchanged.
     */
    public Integer insert(Boolean renameBellTables){
        ContentValues values = new ContentValues();
        values.put("Bell", bellId);
        values.put("Mat", matId);
        values.put("Qty", qty);
        values.put("Unit", unit);
        values.put("Price", price);
        values.put("Note", note);
        values.put("Disc", discount);
        values.put("tax", tax);
        values.put("price_without_tax", priceWithoutTax);
        values.put("tax_oper", taxOper);

        // With the flag set, the table name comes from PV.toOfferTableNames instead of the literal
        // name.
        String table =  renameBellTables?
                PV.toOfferTableNames("tbl_bellItem"):
                "tbl_bellItem";

        return  DatabaseHelper.getInstance(context).getDatabase().insertRow(table, values);
    }

    /**
     * The callback is implemented with an empty body, so calls to it have no effect on this
     * object.
     */
    @Override
    public void GetUserComplete(Integer id) {

    }

    /**
     * Copies field by field, so the copy shares the same Context and the same Material extra
     * object with src. qtyChangeSource is not copied and keeps its default None.
     */
    public BellItem(BellItem src) {
        this.context = src.context;
        this.unitFactor = src.unitFactor;
        this.rowIndex = src.rowIndex;
        this.id = src.id;
        this.bellId = src.bellId;
        this.matId = src.matId;
        this.qty = src.qty;
        this.unit = src.unit;
        this.price = src.price;
        this.note = src.note;
        this.discount = src.discount;
        this.matName = src.matName;
        this.unitName = src.unitName;
        this.countAsk = src.countAsk;
        this.curPrice = src.curPrice;
        this.sourceTag = src.sourceTag;
        this.unitType = src.unitType;
        this.flagged = src.flagged;
        this.total = src.total;
        this.extra = src.extra;
        this.selected = src.selected;
        this.countLow = src.countLow;
        this.currentQty = src.currentQty;
        this.qtyText = src.qtyText;
        this.currentQtyText = src.currentQtyText;
        this.active = src.active;
        this.matNameEng = src.matNameEng;
        this.prop2Value = src.prop2Value;
        this.tax = src.tax;
        this.priceWithoutTax = src.priceWithoutTax;
        this.taxOper = src.taxOper;
        this.prop3Value = src.prop3Value;
        this.prop4Value = src.prop4Value;
        this.prop5Value = src.prop5Value;
    }
}
