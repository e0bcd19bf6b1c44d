/*
 * Loads material units with their prices, stock and last cost, and writes price columns back to
 * tbl_mat. loadByFilter flattens each material's unit slots (u1, u2, u3) into one row per material
 * and unit and builds a MaterialItem per row. The order field of each item records the slot number
 * from 1 to 3. Several update methods use that slot number, or one passed in, to choose which
 * price and purchase columns to write. Every numeric value goes through requireNumber before it is
 * formatted into the SQL.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

public class MaterialItem {
    public boolean selected = false;
    public boolean enabled = true;
    public Integer materialId;
    public String name;
    public String unitName;
    public Integer unitId;
    /**
     * price1 holds the card price of the row's unit slot; loadByFilter fills price2, price3 and
     * price4 with "0".
     */
    public String price1;
    public String price2;
    public String price3;
    public String price4;
    /**
     * Price on the newest type 1 bell item for this material and unit, or 0 if there is none.
     */
    public String cost;
    /**
     * Unit slot number 1, 2 or 3 (the_order + 1); updateUnitPrice formats it into the column name,
     * so 2 selects u2_price.
     */
    public Integer order;
    public String barcode1;
    public String barcode2;
    public String barcode3;
    public String englishName;
    /**
     * Read from prop3, prop4 or prop5 for slot 1, 2 or 3 respectively.
     */
    public String purchasePrice;
    public String extraProp;
    /**
     * Stays empty until loadByFilter sets it; a loaded unit with no stock record gets "0" from the
     * query's ifnull.
     */
    public String qty = "";
    /**
     * Symbol of the slot's price currency, taken from tbl_cur.
     */
    public String currency;

    /**
     * Material group ID, taken from the Parent column.
     */
    public Integer parentIdValue = 0;
    Context context;

    public MaterialItem(Context context) {
        this.context = context;
    }

    /**
     * inR is raw SQL appended after WHERE 1=1, so it must be empty or start with AND (e.g. " and
     * tmat.Parent = 3"). stock and showPos append their own AND clauses to it before formatting.
     * On an exception the method returns the items read so far, never null.
     */
    public List loadByFilter(String inR, boolean stock, boolean showPos) {
        Cursor c;
        List MatList = new ArrayList();
        // tqty comes from a LEFT JOIN, so this test also drops units that have no stock row at
        // all.
        if (stock) inR += " and (  tqty.Qty > 0 AND tqty.Qty is not null) ";
        if (showPos) inR += "  AND  tmat.ShowPOS = 'n' ";
        try {
            // Each union branch needs a tbl_units_detail row for its the_order (0, 1 or 2) and a
            // tbl_cur row for that slot's price currency; a slot missing either one is left out.
            // The last_cost subquery groups type 1 bell items by material and unit, and max(id)
            // makes SQLite take price from the newest item. Grouping by mat and unit keeps one row
            // per pair.
            String qText = "SELECT tmat.Name AS matName,\n" +
                    "       ifnull(purch_price, 0) AS purch_price,\n" +
                    "       tmat.NameEng AS NameEng,\n" +
                    "       tunit.Id AS unitId,\n" +
                    "       tunit.Name AS unitName,\n" +
                    "       tmain.Mat,\n" +
                    "       tmain.Unit,\n" +
                    "       tmain.Parent,\n" +
                    "       tmain.Price AS price1,\n" +
                    "       ifnull(last_cost.price, 0) AS cost,\n" +
                    "       ifnull(tmat.u1_barcode, '') AS u1_barcode,\n" +
                    "       ifnull(tmat.u2_barcode, '') AS u2_barcode,\n" +
                    "       ifnull(tmat.u3_barcode, '') AS u3_barcode,\n" +
                    "       (the_order + 1) AS the_order,\n" +
                    "       cur,\n" +
                    "       tmat.prop2 AS prop2,\n" +
                    "       ifnull(tqty.Qty, 0) AS qty" +
                    "  FROM (\n" +
                    "           SELECT tmat.ID AS Mat,\n" +
                    "                  tmat.prop3 AS purch_price,\n" +
                    "                  tdetail.unit_id AS Unit,\n" +
                    "                  tmat.u1_price AS Price,\n" +
                    "                  tmat.Parent AS Parent,\n" +
                    "                  tmat.u1_price_cur,\n" +
                    "                  tdetail.the_order,\n" +
                    "                  0,\n" +
                    "                  tcur.Symbol AS cur,\n" +
                    "                  ifnull(tmat.prop2, 0) AS prop2\n" +
                    "             FROM tbl_mat AS tmat\n" +
                    "                  INNER JOIN\n" +
                    "                  tbl_units_detail AS tdetail ON tdetail.mat_id = tmat.ID AND \n" +
                    "                                                 tdetail.the_order = 0\n" +
                    "                  INNER JOIN\n" +
                    "                  tbl_cur AS tcur ON tcur.ID = tmat.u1_price_cur\n" +
                    "           UNION ALL\n" +
                    "           SELECT tmat.ID,\n" +
                    "                  tmat.prop4 AS purch_price,\n" +
                    "                  tdetail.unit_id,\n" +
                    "                  tmat.u2_price,\n" +
                    "                  tmat.Parent,\n" +
                    "                  tmat.u2_price_cur,\n" +
                    "                  tdetail.the_order,\n" +
                    "                  0,\n" +
                    "                  tcur.Symbol AS cur,\n" +
                    "                  ifnull(tmat.prop2, 0) AS prop2\n" +
                    "             FROM tbl_mat AS tmat\n" +
                    "                  INNER JOIN\n" +
                    "                  tbl_units_detail AS tdetail ON tdetail.mat_id = tmat.ID AND \n" +
                    "                                                 tdetail.the_order = 1\n" +
                    "                  INNER JOIN\n" +
                    "                  tbl_cur AS tcur ON tcur.ID = tmat.u2_price_cur\n" +
                    "           UNION ALL\n" +
                    "           SELECT tmat.ID,\n" +
                    "                  tmat.prop5 AS purch_price,\n" +
                    "                  tdetail.unit_id,\n" +
                    "                  tmat.u3_price,\n" +
                    "                  tmat.Parent,\n" +
                    "                  tmat.u3_price_cur,\n" +
                    "                  tdetail.the_order,\n" +
                    "                  0,\n" +
                    "                  tcur.Symbol AS cur,\n" +
                    "                  ifnull(tmat.prop2, 0) AS prop2\n" +
                    "             FROM tbl_mat AS tmat\n" +
                    "                  INNER JOIN\n" +
                    "                  tbl_units_detail AS tdetail ON tdetail.mat_id = tmat.ID AND \n" +
                    "                                                 tdetail.the_order = 2\n" +
                    "                  INNER JOIN\n" +
                    "                  tbl_cur AS tcur ON tcur.ID = tmat.u3_price_cur\n" +
                    "       )\n" +
                    "       AS tmain\n" +
                    "       INNER JOIN\n" +
                    "       tbl_mat AS tmat ON tmat.ID = tmain.Mat\n" +
                    "       INNER JOIN\n" +
                    "       tbl_unit AS tunit ON tunit.ID = tmain.Unit\n" +
                    "       LEFT JOIN\n" +
                    "       tbl_mat_qty_unit AS tqty ON tmain.Unit = tqty.unitId AND tmain.Mat = tqty.Mat_id\n" +
                    "       LEFT JOIN\n" +
                    "       (\n" +
                    "           SELECT max(tbellItem.id),\n" +
                    "                  tbellItem.price,\n" +
                    "                  tbellItem.Mat,\n" +
                    "                  tbellItem.Unit\n" +
                    "             FROM tbl_bellItem AS tbellItem\n" +
                    "                  INNER JOIN\n" +
                    "                  tbl_bell AS tbell ON tbell.ID = tbellItem.Bell\n" +
                    "            WHERE tbell.Type = 1\n" +
                    "            GROUP BY tbellItem.Mat,\n" +
                    "                     tbellItem.Unit\n" +
                    "       )\n" +
                    "       AS last_cost ON tmain.Unit = last_cost.Unit AND \n" +
                    "                       tmain.Mat = last_cost.Mat\n" +
                    " WHERE 1=1 %1$s\n" +
                    " GROUP BY tmain.mat,\n" +
                    "          tmain.unit\n" +
                    " ORDER BY tmat.Name,\n" +
                    "          tmain.Unit;\n";
            // inR is a format argument, so any % inside it is copied as plain text rather than
            // parsed.
            qText = String.format(qText, inR);


            c = DatabaseHelper.getInstance(context).getDatabase().query(qText);


            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    MaterialItem itm = new MaterialItem(context);
                    itm.materialId = c.getInt(c.getColumnIndexOrThrow("Mat"));
                    // tbl_unit is joined on tmain.Unit, so unitId is the same unit as the row's
                    // slot.
                    itm.unitId = c.getInt(c.getColumnIndexOrThrow("unitId"));
                    itm.currency = c.getString(c.getColumnIndexOrThrow("cur"));

                    itm.name = c.getString(c.getColumnIndexOrThrow("matName"));
                    if (itm.name == null) itm.name = "";

                    itm.unitName = c.getString(c.getColumnIndexOrThrow("unitName"));
                    if (itm.unitName == null) itm.unitName = "";
                    itm.price1 = c.getString(c.getColumnIndexOrThrow("price1"));
                    // Null numeric columns default to "0" and null text columns to "".
                    if (itm.price1 == null) itm.price1 = "0";
                    itm.cost = c.getString(c.getColumnIndexOrThrow("cost"));
                    if (itm.cost == null) itm.cost = "0";
                    itm.qty = c.getString(c.getColumnIndexOrThrow("qty"));
                    if (itm.qty == null) itm.qty = "0";
                    itm.price2 = "0";

                    itm.barcode1 = c.getString(c.getColumnIndexOrThrow("u1_barcode"));
                    if (itm.barcode1 == null) itm.barcode1 = "";
                    itm.barcode2 = c.getString(c.getColumnIndexOrThrow("u2_barcode"));
                    if (itm.barcode2 == null) itm.barcode2 = "";
                    itm.barcode3 = c.getString(c.getColumnIndexOrThrow("u3_barcode"));
                    if (itm.barcode3 == null) itm.barcode3 = "";
                    itm.englishName = c.getString(c.getColumnIndexOrThrow("NameEng"));
                    if (itm.englishName == null) itm.englishName = "";
                    itm.purchasePrice = c.getString(c.getColumnIndexOrThrow("purch_price"));
                    if (itm.purchasePrice == null) itm.purchasePrice = "";

                    itm.price3 = "0";
                    itm.extraProp = c.getString(c.getColumnIndexOrThrow("prop2"));
                    if (itm.extraProp == null) itm.extraProp = "";

                    itm.price4 = "0";


                    itm.enabled = true;
                    // the_order is already shifted by one in the SQL, giving 1 to 3 here.
                    itm.order = c.getInt(c.getColumnIndexOrThrow("the_order"));
                    itm.parentIdValue = c.getInt(c.getColumnIndexOrThrow("Parent"));

                    MatList.add(itm);

                    c.moveToNext();
                }

            }
            c.close();


            return MatList;

        } catch (Exception e) {
            PV.logError(e.toString());
        }

        return MatList;

    }

    /**
     * Parses only to validate: a non-numeric value throws NumberFormatException, which leaves the
     * update methods before any SQL runs. The text is returned unchanged, and null passes through
     * and is formatted as the word null.
     */
    private static String requireNumber(String value) {
        if (value != null) {
            Double.parseDouble(value);
        }
        return value;
    }

    /**
     * Writes price into the u<order>_price column of this material, so order 3 updates u3_price.
     * order and materialId must already be set, as loadByFilter does; a null order throws. Returns
     * true unless an exception escapes.
     */
    public boolean updateUnitPrice(String price) {


        String qText = "Update tbl_mat set u%1$s_price = %2$s  where ID = %3$s";
        qText = String.format(qText, this.order.toString(), requireNumber(price), this.materialId);

        DatabaseHelper.getInstance(context).getDatabase().execute(qText);

        return true;

    }

    /**
     * Validates price with requireNumber and writes it to prop2. There is no try block, so errors
     * propagate to the caller.
     */
    public boolean updateProp2(String price) {


        String qText = "Update tbl_mat set prop2 = %1$s";
        qText = String.format(qText, requireNumber(price));

        DatabaseHelper.getInstance(context).getDatabase().execute(qText);

        return true;

    }

    /**
     * UnitPrecuded selects the slot: 1 writes u1_price and prop3, 2 writes u2_price and prop4, 3
     * writes u3_price and prop5. Any other value leaves both column names empty. Both values are
     * validated before the single UPDATE runs.
     */
    public boolean updatePriceAndProp(String price, String purch_price, int UnitPrecuded) {

        String priceCol = "", purchCol = "";
        if (UnitPrecuded == 1) {
            priceCol = "u1_price";
            purchCol = "prop3";
        } else if (UnitPrecuded == 2) {
            priceCol = "u2_price";
            purchCol = "prop4";
        } else if (UnitPrecuded == 3) {
            priceCol = "u3_price";
            purchCol = "prop5";
        }

        String qText = "Update tbl_mat set %1$s = %3$s , %2$s = %4$s where ID = %5$s";

        qText = String.format(qText, priceCol, purchCol, requireNumber(price), requireNumber(purch_price), this.materialId);

        DatabaseHelper.getInstance(context).getDatabase().execute(qText);

        return true;

    }

    /**
     * Uses the same slot mapping as updatePriceAndProp, but each value gets its own UPDATE. A
     * value is written only when it is non-null, non-empty and nonzero by PV.parseDoubleSafe, so
     * blank or zero means "leave unchanged". For example, c_price null and c_prop2 "" are skipped
     * without parsing, so only lastPurchPrice can be written.
     */
    public boolean updatePrices(String c_price, String lastPurchPrice, String c_prop2, int UnitPrecuded) {

        String priceCol = "", purchCol = "";
        if (UnitPrecuded == 1) {
            priceCol = "u1_price";
            purchCol = "prop3";
        } else if (UnitPrecuded == 2) {
            priceCol = "u2_price";
            purchCol = "prop4";
        } else if (UnitPrecuded == 3) {
            priceCol = "u3_price";
            purchCol = "prop5";
        }

        // The condition short-circuits, so null or empty text never reaches PV.parseDoubleSafe or
        // requireNumber.
        if (c_price != null && !c_price.isEmpty() && PV.parseDoubleSafe(c_price) != 0) {
            String qText = "Update tbl_mat set %1$s = %2$s  where ID = %3$s";
            qText = String.format(qText, priceCol, requireNumber(c_price), this.materialId);
            DatabaseHelper.getInstance(context).getDatabase().execute(qText);
        }
        if (lastPurchPrice != null && !lastPurchPrice.isEmpty() && PV.parseDoubleSafe(lastPurchPrice) != 0) {
            String qText = "Update tbl_mat set %1$s = %2$s  where ID = %3$s";
            qText = String.format(qText, purchCol, requireNumber(lastPurchPrice), this.materialId);
            DatabaseHelper.getInstance(context).getDatabase().execute(qText);
        }
        if (c_prop2 != null && !c_prop2.isEmpty() && PV.parseDoubleSafe(c_prop2) != 0) {
            String qText = "Update tbl_mat set prop2 = %1$s  where ID = %2$s";
            qText = String.format(qText, requireNumber(c_prop2), this.materialId);
            DatabaseHelper.getInstance(context).getDatabase().execute(qText);
        }


        // Returns true whether or not any column was written.
        return true;

    }


}
