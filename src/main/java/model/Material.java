/*
 * Represents one stock item and also acts as its data-access layer. Instance methods format SQL
 * text against tbl_mat and its related tables, run it through the DatabaseHelper singleton, and
 * copy each cursor row into a fresh Material built with the same Context. An item has up to three
 * units, whose ids and conversion factors live in tbl_units_detail rows ordered 0, 1 and 2; each
 * unit has its own barcode, price and price currency. List loaders convert stored and last-sold
 * prices into the bell's currency using rates from tbl_cur_oper, then pass each row through
 * applyTaxToPrices. Write methods join several statements into one string and return the
 * ServerMessage from executeSqlResult, while readers report failures through PV.showError and
 * return null, with the global SD.priceType and this instance's id steering many of the queries.
 */
package model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import icons.ImageIconProvider;
import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.ServerMessage;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.bells.TaxType;
import com.dalvifen.fadi.easyaccounting.utilities.BarcodeUtils;

import java.util.ArrayList;
import java.util.List;

public class Material implements UserCompleteCallback {
    /**
     * Handed to DatabaseHelper.getInstance on every query and copied into each Material created
     * while reading rows, so all results share the caller's Context.
     */
    Context context;

    public Material(Context mContext) {
        context = mContext;
    }
    /**
     * Primary key of the tbl_mat row. deleteMaterial, updateMaterial, countBellItems,
     * generateBarcode, isBarcodeTaken and saveImage all act on the row this value names, so it
     * must be set before calling them.
     */
    public Integer id;
    /**
     * unit_id of the tbl_units_detail row with the_order 0. loadMaterial and refresh fall back to
     * 1 when the material has no such row, and insertMaterial and updateMaterial write it back as
     * the base unit.
     */
    public Integer unit1Id;
    /**
     * unit_id of the the_order 1 row, defaulting to 1 on load. insertMaterial adds a the_order 1
     * row only when this is not 0; a null value fails on unboxing there and ends in its catch.
     */
    public Integer unit2Id;
    /**
     * Holds different things depending on the loader: loadMaterial and refresh fill the unit*Name
     * fields from the price-currency name columns (u1curname and so on), while getUnitNames and
     * searchByName fill them from tbl_unit names.
     */
    public String unit1Name;
    public String unit2Name;
    /**
     * unit_id of the the_order 2 row, with the same default of 1 on load and the same non-zero
     * test in insertMaterial.
     */
    public Integer unit3Id;
    public String unit3Name;
    /**
     * Number of base units in one second unit, read from u0 of the the_order 1 row. The value "0",
     * the SQL default when that row is absent, clears hasFactor2; insertMaterial and
     * updateMaterial turn "0" into "1" in this field before dividing by it.
     */
    public String factor2;
    /**
     * Number of second units in one third unit, read from u1 of the the_order 2 row. With factor2
     * 12 and factor3 10, one third unit equals 120 base units, which is the u0 that insertMaterial
     * stores for that row.
     */
    public String factor3;
    public String name;
    public String nameEng;
    public String printName;
    public String type;
    public String image;
    public String parentId;
    public String expire;
    public String showPos;
    public String note;
    /**
     * Generic columns. prop2 is read as a tax percent by applyTax and applyTaxToPrices. prop3 to
     * prop5 stand in for unit prices 1 to 3 when getPriceInCurrency sees bill side "1". The list
     * loaders return prop3 to prop5 already multiplied by the currency rate o3.
     */
    public String prop1;
    public String prop2;
    public String prop3;
    public String prop4;
    public String prop5;
    /**
     * loadMaterial and refresh default missing barcodes to "", the list loaders to "-".
     * insertMaterial and updateMaterial call isEmpty on all three, so none may be null there.
     */
    public String barcode1;
    public String barcode2;
    public String barcode3;
    /**
     * Kept as text and defaulted to "0" by every loader that reads it.
     */
    public String countLow;
    public String countAsk;
    /**
     * Prices are kept as formatted strings. The list loaders fill only unit1Price, leaving
     * unit2Price and unit3Price null, which applyTaxToPrices skips.
     */
    public String unit1Price;
    public String unit2Price;
    public String unit3Price;
    /**
     * Currency ids of the three prices. insertMaterial and updateMaterial finish with a statement
     * that copies u1_price_cur into the other two currency columns for every row of tbl_mat.
     */
    public String unit1PriceCur;
    public String unit2PriceCur;
    public String unit3PriceCur;
    /**
     * Name from tbl_mat_parent. The loaders join it with INNER JOIN, so a material without a
     * parent row is not returned at all.
     */
    public String parentName;
    /**
     * Stays "0" unless a loader reads tbl_mat_qty. loadMaterial divides the stored quantity by the
     * unit factor, while the list loaders copy it unchanged.
     */
    public String quantity = "0";
    /**
     * Set only by getMaterialsWithThumb, and only when the thumb blob is present; BitmapFactory
     * returns null for bytes it cannot decode.
     */
    public Bitmap thumbnail;
    /**
     * loadMaterial and refresh derive these flags from factor2 and factor3, and the list loaders
     * force both to false. updateMaterial uses them to decide whether to rewrite or delete the
     * the_order 1 and 2 rows.
     */
    public Boolean hasFactor2 = false;
    public Boolean hasFactor3 = false;
    /**
     * Unit text from tbl_mat_qty, filled only by the list loaders; it is empty when no quantity
     * row exists.
     */
    public String unitName = "";
    /**
     * Resource id used when nothing overrides it; getMaterialsWithThumb replaces it with
     * ImageIconProvider's value for the material id.
     */
    public Integer iconResId = 2131232991;

    // Adds the material's tax percent (prop2) to the price when the bell's prices include tax
    public static String applyTax(String price, Material material, Bell bell) {
        // Returns price unchanged unless all of these hold: the bell has extend data, prop2 is
        // present and not the exact text "0", the tax type is price_included, and both price and
        // prop2 parse as numbers. Example: price "100" with prop2 "15" gives 100 × (15/100 + 1) =
        // 115, which PV.formatMoney then formats.
        if (bell.extend != null) {

            if (material.prop2 != null && (!material.prop2.equals("0")) && bell.extend.taxType == TaxType.price_included) {
                if (price != null && (!price.equals("0")) && PV.isDouble(price) && PV.isDouble(material.prop2)) {

                    price = PV.formatMoney(PV.parseDoubleSafe(price) * ((PV.parseDoubleSafe(material.prop2) / 100) + 1));
                }

            }
        }
        return price;
    }

    /**
     * Applies the same rule as applyTax to each of the three unit prices of the passed object,
     * which is changed in place and returned as the same reference. Each price is checked on its
     * own, so null, "0" or non-numeric prices stay as they are. For example, unit1Price "40" with
     * prop2 "5" becomes 42 while a null unit2Price stays null.
     */
    public static Material applyTaxToPrices(Material material, Bell bell) {
        if (bell.extend != null) {
            if (material.prop2 != null && (!material.prop2.equals("0")) && bell.extend.taxType == TaxType.price_included) {
                if (material.unit1Price != null && (!material.unit1Price.equals("0")) && PV.isDouble(material.unit1Price) && PV.isDouble(material.prop2)) {

                    material.unit1Price = PV.formatMoney(PV.parseDoubleSafe(material.unit1Price) * ((PV.parseDoubleSafe(material.prop2) / 100) + 1));
                }
                if (material.unit2Price != null && (!material.unit2Price.equals("0")) && PV.isDouble(material.unit2Price) && PV.isDouble(material.prop2)) {

                    material.unit2Price = PV.formatMoney(PV.parseDoubleSafe(material.unit2Price) * ((PV.parseDoubleSafe(material.prop2) / 100) + 1));
                }
                if (material.unit3Price != null && (!material.unit3Price.equals("0")) && PV.isDouble(material.unit3Price) && PV.isDouble(material.prop2)) {

                    material.unit3Price = PV.formatMoney(PV.parseDoubleSafe(material.unit3Price) * ((PV.parseDoubleSafe(material.prop2) / 100) + 1));
                }
            }
        }
        return material;
    }

    /**
     * Required by UserCompleteCallback; the body is empty, so calls have no effect.
     */
    @Override
    public void GetUserComplete(Integer limit) {

    }

    /**
     * Removes the material row, every tbl_bellItem line that references it, and its
     * tbl_units_detail rows in one batch, with the id written as a quoted literal in each WHERE.
     */
    public ServerMessage deleteMaterial() {
        String sql = String.format(" Delete from tbl_mat where ID = '%s' ;", id);
        sql += String.format(" DELETE FROM tbl_bellItem where Mat= '%s' ;", id);
        sql += String.format(" DELETE FROM tbl_units_detail where mat_id='%s' ;", id);
        sql = PV.replaceHashWithPercent(sql);
        PV.noValue = 1;
        PV.isLicensed = true;
        // The batch runs through executeSqlResult, and its ServerMessage is returned to the caller
        // as is.
        return (DatabaseHelper.getInstance(context).getDatabase().executeSqlResult(sql));
    }

    /**
     * Returns the price of MaterialId in unit unitId converted into currency curId and formatted
     * by PV.formatMoneyString; "0" comes back unformatted when the query gives no row or fails.
     * Price type "2" in SD.priceType reads the material's own stored prices, and any other setting
     * reads the last bell line of the given bell type.
     */
    public String getPriceInCurrency(String MaterialId, String type, Integer unitId, String curId, String accountId) {
        String price = "0";
        try {
            String sql;
            String filterBy = "";
            // hasBellForAccount is true only under price type "3" and only when this account
            // already has a bell of this type. In that case the bell-line query is limited to that
            // account's bells; otherwise bells of all accounts count.
            if (hasBellForAccount(accountId, type)) {
                filterBy = "  and tbell.Account = " + accountId;
            }

            // Picks u2_price for a the_order 1 unit, u3_price for the_order 2 and u1_price
            // otherwise, then multiplies by t1.o2. For each currency, t1 takes its latest rate and
            // sets o2 = round(target rate) / round(that currency's rate); rates 2 for the price
            // currency and 4 for curId give o2 = 2, so a stored 10 becomes 20. The inner join on
            // tbl_units_detail means a unit not listed for the material yields no row.
            if (SD.priceType.equals("2")) {
                sql = String.format("select ifnull((case tunitd.the_order when 1 then   (tmat.u2_price) when 2 then (tmat.u3_price) else (tmat.u1_price) end) *t1.o2,0) as Price " +
                                " from tbl_mat as tmat \n " +
                                "   INNER JOIN  (select mat_id,unit_id, the_order from tbl_units_detail where mat_id = %2$s and unit_id = %1$s) as tunitd on tunitd.mat_id = %2$s \n" +
                                "inner join (select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %3$s),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                                " on tmat.u1_price_cur = t1.Cur\n" +
                                "where tmat.ID = %2$s"
                        , unitId, MaterialId, curId
                );
                // On bill side "1" the three price columns are swapped for prop3 to prop5 by plain
                // text replacement, which matches only while the query keeps the exact
                // "(tmat.u1_price)" spellings.
                if (PV.getBillSide(type).equals("1")) {
                    sql = sql.replace("(tmat.u1_price)", "tmat.prop3");
                    sql = sql.replace("(tmat.u2_price)", "tmat.prop4");
                    sql = sql.replace("(tmat.u3_price)", "tmat.prop5");

                }
            } else {
                // max(tbellitem.ID) makes SQLite take Price from the newest matching bell line,
                // converted from that bell's currency by the same o2 rate. As an aggregate without
                // GROUP BY this query always returns one row, which ifnull turns into 0 when no
                // line matches.
                sql = String.format("select max(tbellitem.ID),ifnull( tbellitem.Price*t1.o2,0) as Price from tbl_bellitem as tbellitem \n" +
                                "inner join tbl_bell as tbell on tbell.ID = tbellitem.Bell\n" +
                                "inner join (select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %1$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                                "where tbell.Type = %2$s and tbellitem.Unit = %3$s and tbellitem.Mat = %4$s %5$s"
                        , curId, type, unitId.toString(), MaterialId, filterBy
                );
            }


            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            // The price is formatted only on this path, and the cursor is closed here before the
            // early return.
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                price = PV.getDoubleColumnString(cursor, "Price");
                cursor.close();
                return PV.formatMoneyString(price);
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            PV.showError(e.toString());

        }
        return price;
    }

    /**
     * Loads the full record for ID, including quantity, parent name, unit ids (default 1) and the
     * factors o2 and o3 (default 0) from tbl_units_detail. If no row comes back, for example
     * because the parent row is absent, materialList.get(0) throws and the catch returns null
     * after PV.showError.
     */
    public Material loadMaterial(Integer ID) {
        List<Material> materialList = new ArrayList<>();
        try {
            String sql = String.format("SELECT tmat.* ," +
                    "ifnull(tqty.qty,0) as qty," +
                    " tparent.Name as parent_name , u1cur.Name as u1curname , u2cur.Name as u2curname , u3cur.Name as u3curname," +
                    "ifnull((select max( unit_id) from tbl_units_detail where mat_id = %1$s and the_order = 0),1) as u1\n" +
                    ",ifnull((select max( unit_id) from tbl_units_detail where mat_id = %1$s and the_order = 1),1) as u2\n" +
                    ",ifnull((select max( unit_id) from tbl_units_detail where mat_id = %1$s and the_order = 2),1) as u3 \n" +
                    ",ifnull((select max( u0) from tbl_units_detail where mat_id = %1$s and the_order = 1),0) as o2\n" +
                    ",ifnull((select max( u1) from tbl_units_detail where mat_id = %1$s and the_order = 2),0) as o3 \n" +
                    "   FROM tbl_mat as tmat \n" +
                    "INNER JOIN tbl_mat_parent as tparent on tmat.Parent = tparent.ID \n" +
                    "LEFT JOIN tbl_cur as u1cur ON tmat.u1_price_cur = u1cur.ID\n" +
                    "LEFT JOIN tbl_cur as u2cur ON tmat.u2_price_cur = u2cur.ID\n" +
                    "LEFT JOIN tbl_cur as u3cur ON tmat.u3_price_cur = u3cur.ID\n" +
                    "LEFT JOIN tbl_mat_qty as tqty ON tqty.Mat_id = tmat.ID\n" +
                    "WHERE tmat.ID = %1$s", ID);


            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Material mat = new Material(context);
                    mat.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    mat.unit1Id = cursor.getInt(cursor.getColumnIndexOrThrow("u1"));
                    mat.unit2Id = cursor.getInt(cursor.getColumnIndexOrThrow("u2"));
                    mat.unit3Id = cursor.getInt(cursor.getColumnIndexOrThrow("u3"));
                    mat.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    mat.name = mat.name != null ? mat.name : "";
                    mat.nameEng = cursor.getString(cursor.getColumnIndexOrThrow("NameEng"));
                    mat.nameEng = mat.nameEng != null ? mat.nameEng : "";
                    mat.printName = cursor.getString(cursor.getColumnIndexOrThrow("PrintName"));
                    mat.printName = mat.printName != null ? mat.printName : "";
                    mat.type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                    mat.type = mat.type != null ? mat.type : "";
                    mat.image = cursor.getString(cursor.getColumnIndexOrThrow("Image"));
                    mat.image = mat.image != null ? mat.image : "";
                    mat.parentId = cursor.getString(cursor.getColumnIndexOrThrow("Parent"));
                    mat.parentId = mat.parentId != null ? mat.parentId : "";
                    mat.expire = cursor.getString(cursor.getColumnIndexOrThrow("Expire"));
                    mat.expire = mat.expire != null ? mat.expire : "";
                    mat.showPos = cursor.getString(cursor.getColumnIndexOrThrow("ShowPOS"));
                    mat.showPos = mat.showPos != null ? mat.showPos : "";
                    mat.note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                    mat.note = mat.note != null ? mat.note : "";
                    mat.prop1 = cursor.getString(cursor.getColumnIndexOrThrow("Prop1"));
                    mat.prop1 = mat.prop1 != null ? mat.prop1 : "";
                    mat.prop2 = cursor.getString(cursor.getColumnIndexOrThrow("Prop2"));
                    mat.prop2 = mat.prop2 != null ? mat.prop2 : "";
                    mat.prop3 = cursor.getString(cursor.getColumnIndexOrThrow("Prop3"));
                    mat.prop3 = mat.prop3 != null ? mat.prop3 : "";
                    mat.prop4 = cursor.getString(cursor.getColumnIndexOrThrow("Prop4"));
                    mat.prop4 = mat.prop4 != null ? mat.prop4 : "";
                    mat.prop5 = cursor.getString(cursor.getColumnIndexOrThrow("Prop5"));
                    mat.prop5 = mat.prop5 != null ? mat.prop5 : "";
                    mat.barcode1 = cursor.getString(cursor.getColumnIndexOrThrow("u1_barcode"));
                    mat.barcode1 = mat.barcode1 != null ? mat.barcode1 : "";
                    mat.barcode2 = cursor.getString(cursor.getColumnIndexOrThrow("u2_barcode"));
                    mat.barcode2 = mat.barcode2 != null ? mat.barcode2 : "";
                    mat.barcode3 = cursor.getString(cursor.getColumnIndexOrThrow("u3_barcode"));
                    mat.barcode3 = mat.barcode3 != null ? mat.barcode3 : "";
                    mat.countLow = cursor.getString(cursor.getColumnIndexOrThrow("CountLow"));
                    mat.countLow = mat.countLow != null ? mat.countLow : "0";
                    mat.countAsk = cursor.getString(cursor.getColumnIndexOrThrow("CountAsk"));
                    mat.countAsk = mat.countAsk != null ? mat.countAsk : "0";
                    mat.unit1Price = PV.getDoubleColumnString(cursor, "u1_price");
                    mat.unit1PriceCur = cursor.getString(cursor.getColumnIndexOrThrow("u1_price_cur"));
                    mat.unit1PriceCur = mat.unit1PriceCur != null ? mat.unit1PriceCur : "";
                    mat.unit2Price = PV.getDoubleColumnString(cursor, "u2_price");
                    mat.unit2PriceCur = cursor.getString(cursor.getColumnIndexOrThrow("u2_price_cur"));
                    mat.unit2PriceCur = mat.unit2PriceCur != null ? mat.unit2PriceCur : "";
                    mat.unit3Price = PV.getDoubleColumnString(cursor, "u3_price");
                    mat.unit3PriceCur = cursor.getString(cursor.getColumnIndexOrThrow("u3_price_cur"));
                    mat.unit3PriceCur = mat.unit3PriceCur != null ? mat.unit3PriceCur : "";
                    mat.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parent_name"));
                    mat.parentName = mat.parentName != null ? mat.parentName : "";
                    // The unit*Name fields receive the names of the price currencies here, not
                    // tbl_unit names.
                    mat.unit1Name = cursor.getString(cursor.getColumnIndexOrThrow("u1curname"));
                    mat.unit1Name = mat.unit1Name != null ? mat.unit1Name : "";
                    mat.unit2Name = cursor.getString(cursor.getColumnIndexOrThrow("u2curname"));
                    mat.unit2Name = mat.unit2Name != null ? mat.unit2Name : "";

                    mat.unit3Name = cursor.getString(cursor.getColumnIndexOrThrow("u3curname"));
                    mat.unit3Name = mat.unit3Name != null ? mat.unit3Name : "";

                    mat.factor2 = cursor.getString(cursor.getColumnIndexOrThrow("o2"));
                    mat.factor2 = mat.factor2 != null ? mat.factor2 : "";

                    mat.factor3 = cursor.getString(cursor.getColumnIndexOrThrow("o3"));
                    mat.factor3 = mat.factor3 != null ? mat.factor3 : "";

                    // Factors are compared as text with "0", the value the SQL ifnull supplies
                    // when the unit row is absent.
                    mat.hasFactor2 = !mat.factor2.equals("0");
                    mat.hasFactor3 = !mat.factor3.equals("0");

                    // The tbl_mat_qty quantity is divided by factor2 when a second unit exists,
                    // else by factor3, else kept as is; qty 24 with factor2 "12" gives "2". A zero
                    // quantity keeps the default "0" without formatting.
                    double qty = cursor.getDouble(cursor.getColumnIndexOrThrow("qty"));
                    if (qty != 0) {
                        if (mat.hasFactor2) {
                            mat.quantity = PV.formatMoney(qty / PV.parseDoubleSafe(mat.factor2));
                        } else if (mat.hasFactor3) {
                            mat.quantity = PV.formatMoney(qty / PV.parseDoubleSafe(mat.factor3));
                        } else {
                            mat.quantity = PV.formatMoney(qty);
                        }

                    }


                    materialList.add(mat);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // ID filters on the primary key, so at most one row is expected and only the first is
            // returned.
            return materialList.get(0);
        } catch (Exception e) {
            PV.showError(e.toString());
            return null;
        }
    }

    /**
     * Returns "#" followed by the distinct first characters of material names, in name order.
     * filterByMatType is pasted after the table alias, so it must be a complete clause such as a
     * WHERE condition, or an empty string. A null Name adds a null entry, and on failure the
     * result is null rather than the "#"-only list.
     */
    public List getFirstLetters(String filterByMatType) {
        List<String> list = new ArrayList<>();
        list.add("#");
        try {
            String sql =
                    String.format("select distinct substr(Name,1,1) as firstchar from tbl_mat as tmat %s " +
                            " order by Name", filterByMatType);
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String mat = cursor.getString(cursor.getColumnIndexOrThrow("firstchar"));

                    list.add(mat);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            PV.showError(e.toString());
            return null;
        }
    }


    public Material findByBarcode(String value) {
        // Normalised with PV.arabicDigitsToLatin, the same step isBarcodeTaken applies, so both
        // lookups compare identical text.
        value =  PV.arabicDigitsToLatin(value);
        try {
            // Matches any of the three barcode columns with LIKE, so "%" and "_" in the value act
            // as wildcards and ASCII case is ignored. Max(ID) without GROUP BY collapses the
            // matches into one row taken from the highest-ID match. With no match SQLite still
            // returns one row of NULLs, so a Material with an empty name and counts "0" comes back
            // instead of null.
            String sql = String.format("SELECT Max(ID) as MAXID, Name ,CountAsk , CountLow ,ID from tbl_mat where u1_barcode like '%1$s' OR u2_barcode like '%1$s' OR u3_barcode like '%1$s'  "

                    , escapeQuotes(value));


            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                Material mat = new Material(context);
                mat.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                mat.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                mat.name = mat.name != null ? mat.name : "";
                mat.countLow = cursor.getString(cursor.getColumnIndexOrThrow("CountLow"));
                mat.countLow = mat.countLow != null ? mat.countLow : "0";
                mat.countAsk = cursor.getString(cursor.getColumnIndexOrThrow("CountAsk"));
                mat.countAsk = mat.countAsk != null ? mat.countAsk : "0";
                cursor.close();
                return mat;
            }
        } catch (Exception e) {
            PV.showError(e.toString());
            return null;
        }

        // Reached only when the cursor has no first row.
        return null;
    }

    /**
     * Builds the item list for a bell. Each material comes with its base unit, stock, barcodes and
     * a unit1Price converted into bell.curId and taxed by applyTaxToPrices, ordered by how often
     * it appears in bell lines and then by name. Where is appended after "WHERE 1=1", so it must
     * begin with "and" or be empty. A null bell passes the first check but fails at bell.accountId
     * inside the try, so the method returns null.
     */
    public List getMaterialsShort(Bell bell, String type, String Where) {
        int pendingId = -1;
        // When the bell carries a pendingId and its tax type is not none, that value later
        // replaces prop2 on every row, and applyTaxToPrices then uses it as the tax percent.
        if (bell != null && bell.extend != null && bell.extend.pendingId != -1 && bell.extend.taxType != TaxType.none)
            pendingId = bell.extend.pendingId;
        List<Material> materialList = new ArrayList<>();

        String priceType = SD.priceType;
        try {

            String filterBy = "";

            if (hasBellForAccount(bell.accountId, bell.type)) {
                filterBy = "  and tbell.Account = " + bell.accountId;
            }

            // For any account other than "1", price history is read from bells of account 1 or of
            // this account; for account "1" no account filter applies.
            String accountFilter;
            if (!bell.accountId.equals("1"))
                accountFilter = String.format("and (tbell.account  = 1 OR tbell.account  = %s)", bell.accountId);
            else
                accountFilter = "";


            // tprice keeps, per material, unit, account and bell type, the latest bell line for a
            // base unit, with o2 converting from that bell's currency into bell.curId; t2's o3
            // converts the material's u1_price currency the same way. theprice is that bell price
            // × o2, or u1_price × o3 when there is no bell price or it is 0, and u1_price is 0
            // when the matched line has Type 1. Arguments: %1 currency, %2 account filter, %3 bell
            // type, %4 Where, %5 filterBy.
            String sql = String.format("select ifnull(tqty.qty ,0) as qty,ifnull(tqty.Unit,'') as unitName, max(account),  Name,tmat.Note,tmat.type as type,tmat.NameEng,tprice.*,(case tprice.Type  WHEN  1  THEN 0   ELSE u1_price*o3  END) as u1_price \n" +
                    ", (case when tprice.price is null OR tprice.price = 0 THEN (u1_price)*o3 ELSE tprice.price*o2 END) as theprice\n" +
                    ",tmat.ID as matID,tdetail.unit_id as u1, tmat.u1_barcode,tmat.u2_barcode,tmat.u3_barcode , tmat.Prop1, tmat.Prop2, tmat.Prop3 * o3 as Prop3 , tmat.Prop4 * o3 as Prop4, tmat.Prop5 * o3 as Prop5, tmat.CountAsk, tmat.CountLow\n" +
                    " from tbl_mat as tmat \n" +
                    "left join (\n" +
                    "select max(titem.id) as maxid,tbell.Account as account ,tbell.Type,titem.* ,t1.o2 from  tbl_bellitem as titem\n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell\n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = titem.Mat \n" +
                    "    inner join (select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %1$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where  unit in (select unit_id from tbl_units_detail where the_order = 0) \n" +
                    "%2$s and tbell.Type = %3$s %5$s\n" +
                    "group by titem.mat,titem.unit,tbell.Account,tbell.Type\n" +
                    ") as tprice on tmat.ID = tprice.Mat\n" +
                    "left join (select mat as matid, count(mat) as repeat from tbl_bellitem group by mat) as tr on tr.matid = tprice.Mat\n" +
                    "inner join (SELECT unit_id,mat_id from tbl_units_detail where the_order = 0)  as tdetail on tdetail.mat_id = tmat.ID   \n" +
                    "   inner join (select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %1$s ),10) as o3   from tbl_cur_oper group by Cur)  as t2 on tmat.u1_price_cur = t2.Cur\n" +
                    " left join tbl_mat_qty as tqty on tqty.Mat_id = tmat.ID\n" +
                    "\n" +
                    "WHERE 1=1  %4$s \n" +
                    "group by tmat.ID\n" +
                    "order by  tr.repeat desc , tmat.Name\n",
                    bell.curId, accountFilter, type, Where, filterBy
            );

            // With account "1" the max(account) column is removed by exact text replacement.
            if (bell.accountId.equals("1"))
                sql = sql.replace("max(account)," + "", "");
            // For type "1", only the parenthesised "(u1_price)" in the theprice fallback becomes
            // prop3; the unbracketed u1_price*o3 in the u1_price column is left as it is.
            if (type.equals("1")) {
                sql = sql.replace("(u1_price)", "(prop3)");

            }
            // Runs after String.format, so callers can write "#" for LIKE wildcards in Where: "and
            // Name like '#ab#'" becomes '%ab%'. Any "#" in the other inserted values is converted
            // too.
            sql = sql.replace("#", "%");

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    Material mat = new Material(context);
                    mat.id = cursor.getInt(cursor.getColumnIndexOrThrow("matID"));
                    mat.unit1Id = cursor.getInt(cursor.getColumnIndexOrThrow("u1"));
                    mat.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    mat.name = mat.name != null ? mat.name : "";
                    mat.prop1 = cursor.getString(cursor.getColumnIndexOrThrow("Prop1"));
                    mat.prop1 = mat.prop1 != null ? mat.prop1 : "0";
                    mat.prop2 = cursor.getString(cursor.getColumnIndexOrThrow("Prop2"));
                    mat.prop2 = mat.prop2 != null ? mat.prop2 : "0";
                    // An empty tax text becomes "0" so applyTaxToPrices skips it.
                    mat.prop2 = mat.prop2.isEmpty() ? "0" : mat.prop2;
                    if(pendingId!=-1){
                        mat.prop2 = String.valueOf(pendingId);
                    }
                    mat.prop3 = cursor.getString(cursor.getColumnIndexOrThrow("Prop3"));
                    mat.prop3 = mat.prop3 != null ? mat.prop3 : "0";
                    mat.prop4 = cursor.getString(cursor.getColumnIndexOrThrow("Prop4"));
                    mat.prop4 = mat.prop4 != null ? mat.prop4 : "0";
                    mat.prop5 = cursor.getString(cursor.getColumnIndexOrThrow("Prop5"));
                    mat.prop5 = mat.prop5 != null ? mat.prop5 : "0";
                    mat.countAsk = cursor.getString(cursor.getColumnIndexOrThrow("CountAsk"));
                    mat.countAsk = mat.countAsk != null ? mat.countAsk : "0";
                    mat.countLow = cursor.getString(cursor.getColumnIndexOrThrow("CountLow"));
                    mat.countLow = mat.countLow != null ? mat.countLow : "0";
                    mat.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    mat.type = mat.type != null ? mat.type : "0";
                    // Quantity is copied raw here, unlike loadMaterial, which divides it by the
                    // unit factor.
                    mat.quantity = cursor.getString(cursor.getColumnIndexOrThrow("qty"));
                    mat.unitName = cursor.getString(cursor.getColumnIndexOrThrow("unitName"));
                    mat.nameEng = cursor.getString(cursor.getColumnIndexOrThrow("NameEng"));
                    mat.nameEng = mat.nameEng != null ? mat.nameEng : "";
                    mat.note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                    mat.note = mat.note != null ? mat.note : "";
                    if (mat.id == 22) {
                        Log.d("mat", "GetMatShort: " + mat.id);
                    }
                    // Column choice: price type "3" always uses theprice. Price type "2" uses
                    // u1_price for bell type "2", and Prop3 for bell type "1" when Prop3 is not
                    // "0". Every other case uses theprice. Example: price type "2", type "1" and a
                    // non-zero Prop3 read unit1Price from Prop3, already multiplied by o3.
                    String dataColumnName = "theprice";
                    if (!priceType.equals("3")) {
                        if (type.equals("2") && priceType.equals("2")) {
                            dataColumnName = "u1_price";
                        } else if (type.equals("1") && priceType.equals("2")) {
                            if (!mat.prop3.equals("0"))
                                dataColumnName = "Prop3";
                        }
                    }


                    mat.unit1Price = PV.getDoubleColumnString(cursor, dataColumnName);

                    mat.barcode1 = cursor.getString(cursor.getColumnIndexOrThrow("u1_barcode"));
                    mat.barcode1 = mat.barcode1 != null ? mat.barcode1 : "-";
                    mat.barcode2 = cursor.getString(cursor.getColumnIndexOrThrow("u2_barcode"));
                    mat.barcode2 = mat.barcode2 != null ? mat.barcode2 : "-";
                    mat.barcode3 = cursor.getString(cursor.getColumnIndexOrThrow("u3_barcode"));
                    mat.barcode3 = mat.barcode3 != null ? mat.barcode3 : "-";
                    // This query reads no factor data, so both flags are cleared.
                    mat.hasFactor3 = mat.hasFactor2 = false;
                    String _id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));


                    // An empty price becomes "0" so applyTaxToPrices and later numeric parsing see
                    // a number.
                    if (mat.unit1Price.isEmpty())
                        mat.unit1Price = "0";


                    // Only unit1Price is set in this path, so it is the only price that can be
                    // taxed.
                    materialList.add(applyTaxToPrices(mat, bell));
                    cursor.moveToNext();

                }
            }
            cursor.close();
            return materialList;
        } catch (Exception e) {
            PV.showError(e.toString());
            return null;
        }
    }


    /**
     * Uses the same pricing, filters and ordering as getMaterialsShort, and adds parent name and
     * id, an icon id and a thumbnail decoded from matthumb; prop2 is not replaced by a pendingId
     * here. GroupByPriceType is pasted among the joins, so it must be join text or empty. Where
     * comes after the last join with no "WHERE 1=1" before it, so it must supply its own WHERE. A
     * null bell ends in the catch and returns null.
     */
    public List getMaterialsWithThumb(Bell bell, String type, String GroupByPriceType, String Where) {
        List<Material> materialList = new ArrayList<>();
        ImageIconProvider iconProvider = new ImageIconProvider();
        String priceType = SD.priceType;
        try {

            String filterBy = "";

            if (hasBellForAccount(bell.accountId, bell.type)) {
                filterBy = "  and tbell.Account = " + bell.accountId;
            }

            String accountFilter;
            if (!bell.accountId.equals("1"))
                accountFilter = String.format("and (tbell.account  = 1 OR tbell.account  = %s)", bell.accountId);
            else
                accountFilter = "";

            // Format arguments: %1 bell currency, %2 account filter, %3 bell type, %4
            // GroupByPriceType, %5 filterBy, %6 Where. The text replacements below depend on the
            // same exact spellings as in getMaterialsShort.
            String sql = String.format("select ifnull(tqty.qty ,0) as qty,ifnull(tqty.Unit,'') as unitName, max(account), tmat.Name,tmat.Note,tmat.type as type,tmat.NameEng,tprice.*,(case tprice.Type  WHEN  1  THEN 0   ELSE u1_price*o3  END) as u1_price \n" +
                    ", (case when tprice.price is null OR tprice.price = 0 THEN (u1_price)*o3 ELSE tprice.price*o2 END) as theprice\n" +
                    ",tmat.ID as matID,tdetail.unit_id as u1, tmat.u1_barcode,tmat.u2_barcode,tmat.u3_barcode , tparent.name as parent_name ,tmat.Parent as parent_id, tmat.Prop1, tmat.Prop2, tmat.Prop3 * o3 as Prop3 , tmat.Prop4 * o3 as Prop4, tmat.Prop5 * o3 as Prop5, tmat.CountAsk, tmat.CountLow\n" +
                    " ,\n" +
                    "       ifnull(thumb.img,null) as thumb  from tbl_mat as tmat \n" +
                    "left join (\n" +
                    "select max(titem.id) as maxid,tbell.Account as account ,tbell.Type,titem.* ,t1.o2 from  tbl_bellitem as titem\n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell\n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = titem.Mat \n" +
                    "    inner join (select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %1$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where  unit in (select unit_id from tbl_units_detail where the_order = 0) \n" +
                    "%2$s and tbell.Type = %3$s %5$s\n" +
                    "group by titem.mat,titem.unit,tbell.Account,tbell.Type\n" +
                    ") as tprice on tmat.ID = tprice.Mat\n" +
                    "left join (select mat as matid, count(mat) as repeat from tbl_bellitem group by mat) as tr on tr.matid = tprice.Mat\n" +
                    "inner join (SELECT unit_id,mat_id from tbl_units_detail where the_order = 0)  as tdetail on tdetail.mat_id = tmat.ID   \n" +
                    "   inner join (select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %1$s ),10) as o3   from tbl_cur_oper group by Cur)  as t2 on tmat.u1_price_cur = t2.Cur\n" +
                    "\n" +
                    " %4$s \n" +
                    "left join tbl_mat_qty as tqty on tqty.Mat_id = tmat.ID\n" +
                    "     left join matthumb as thumb on thumb.mat_id = tmat.ID\n" +
                    "INNER JOIN tbl_mat_parent as tparent on tmat.Parent = tparent.ID \n" +
                    "\n" +
                    " %6$s \n" +
                    "group by tmat.ID\n" +
                    "order by  tr.repeat desc , tmat.Name\n", bell.curId, accountFilter, type, GroupByPriceType, filterBy, Where
            );


            if (bell.accountId.equals("1"))
                sql = sql.replace("max(account)," + "", "");
            if (type.equals("1")) {
                sql = sql.replace("(u1_price)", "(prop3)");

            }
            sql = sql.replace("#", "%");

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    Material mat = new Material(context);
                    mat.id = cursor.getInt(cursor.getColumnIndexOrThrow("matID"));
                    mat.unit1Id = cursor.getInt(cursor.getColumnIndexOrThrow("u1"));
                    mat.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    mat.name = mat.name != null ? mat.name : "";
                    mat.prop1 = cursor.getString(cursor.getColumnIndexOrThrow("Prop1"));
                    mat.prop1 = mat.prop1 != null ? mat.prop1 : "0";
                    mat.prop2 = cursor.getString(cursor.getColumnIndexOrThrow("Prop2"));
                    mat.prop2 = mat.prop2 != null ? mat.prop2 : "0";
                    mat.prop2 = mat.prop2.isEmpty() ? "0" : mat.prop2;
                    mat.prop3 = cursor.getString(cursor.getColumnIndexOrThrow("Prop3"));
                    mat.prop3 = mat.prop3 != null ? mat.prop3 : "0";
                    mat.prop4 = cursor.getString(cursor.getColumnIndexOrThrow("Prop4"));
                    mat.prop4 = mat.prop4 != null ? mat.prop4 : "0";
                    mat.prop5 = cursor.getString(cursor.getColumnIndexOrThrow("Prop5"));
                    mat.prop5 = mat.prop5 != null ? mat.prop5 : "0";
                    mat.countAsk = cursor.getString(cursor.getColumnIndexOrThrow("CountAsk"));
                    mat.countAsk = mat.countAsk != null ? mat.countAsk : "0";
                    mat.countLow = cursor.getString(cursor.getColumnIndexOrThrow("CountLow"));
                    mat.countLow = mat.countLow != null ? mat.countLow : "0";
                    mat.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    mat.type = mat.type != null ? mat.type : "0";
                    mat.quantity = cursor.getString(cursor.getColumnIndexOrThrow("qty"));
                    mat.unitName = cursor.getString(cursor.getColumnIndexOrThrow("unitName"));
                    mat.nameEng = cursor.getString(cursor.getColumnIndexOrThrow("NameEng"));
                    mat.nameEng = mat.nameEng != null ? mat.nameEng : "";
                    mat.note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                    mat.note = mat.note != null ? mat.note : "";

                    // ===== Thumbnail (BLOB -> Bitmap) =====
                    byte[] imgBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("thumb"));
                    // A NULL thumb column leaves thumbnail null.
                    if (imgBytes != null) {
                        mat.thumbnail = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                    }

                    // Same column choice as in getMaterialsShort: theprice by default, u1_price or
                    // a non-zero Prop3 under price type "2".
                    String dataColumnName = "theprice";
                    if (!priceType.equals("3")) {
                        if (type.equals("2") && priceType.equals("2")) {
                            dataColumnName = "u1_price";
                        } else if (type.equals("1") && priceType.equals("2")) {
                            if (!mat.prop3.equals("0"))
                                dataColumnName = "Prop3";
                        }
                    }


                    mat.unit1Price = PV.getDoubleColumnString(cursor, dataColumnName);

                    mat.barcode1 = cursor.getString(cursor.getColumnIndexOrThrow("u1_barcode"));
                    mat.barcode1 = mat.barcode1 != null ? mat.barcode1 : "-";
                    mat.barcode2 = cursor.getString(cursor.getColumnIndexOrThrow("u2_barcode"));
                    mat.barcode2 = mat.barcode2 != null ? mat.barcode2 : "-";
                    mat.barcode3 = cursor.getString(cursor.getColumnIndexOrThrow("u3_barcode"));
                    mat.barcode3 = mat.barcode3 != null ? mat.barcode3 : "-";
                    mat.hasFactor3 = mat.hasFactor2 = false;
                    String _id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));


                    if (mat.unit1Price.isEmpty())
                        mat.unit1Price = "0";
                    // Replaces the field default with ImageIconProvider's icon for this material
                    // id.
                    mat.iconResId = iconProvider.getIconResId(mat.id);
                    // Parent name and id are stored without the null-to-empty defaults the other
                    // string fields get.
                    mat.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parent_name"));
                    mat.parentId = cursor.getString(cursor.getColumnIndexOrThrow("parent_id"));

                    materialList.add(applyTaxToPrices(mat, bell));


                    cursor.moveToNext();

                }
            }
            cursor.close();
            return materialList;
        } catch (Exception e) {
            PV.showError(e.toString());
            return null;
        }
    }

    /**
     * Returns a list with at most one Material carrying the tbl_unit names of the the_order 0, 1
     * and 2 units of matId. An absent unit becomes "0" through ifnull rather than empty text, so
     * callers must compare against "0" to detect it.
     */
    public List getUnitNames(Integer matId) {
        List<Material> materialList = new ArrayList<>();
        try {
            String sql = String.format("SELECT Name ,ID \n" +
                            ",ifnull((Select name from tbl_unit where ID = (SELECT unit_id from tbl_units_detail where mat_id = tmat.ID and the_order = 0)),0) as u1\n" +
                            ",ifnull((Select name from tbl_unit where ID = (SELECT unit_id from tbl_units_detail where mat_id = tmat.ID and the_order = 1)),0) as u2\n" +
                            ",ifnull((Select name from tbl_unit where ID = (SELECT unit_id from tbl_units_detail where mat_id = tmat.ID and the_order = 2)),0) as u3\n" +
                            "from tbl_mat as tmat where tmat.ID = %s"
                    , matId
            );


            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    Material mat = new Material(context);
                    mat.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    mat.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    mat.name = mat.name != null ? mat.name : "";
                    mat.unit1Name = cursor.getString(cursor.getColumnIndexOrThrow("u1"));
                    mat.unit1Name = mat.unit1Name != null ? mat.unit1Name : "";
                    mat.unit2Name = cursor.getString(cursor.getColumnIndexOrThrow("u2"));
                    mat.unit2Name = mat.unit2Name != null ? mat.unit2Name : "";
                    mat.unit3Name = cursor.getString(cursor.getColumnIndexOrThrow("u3"));
                    mat.unit3Name = mat.unit3Name != null ? mat.unit3Name : "";


                    materialList.add(mat);
                    cursor.moveToNext();

                }
            }
            cursor.close();
            return materialList;
        } catch (Exception e) {
            PV.showError(e.toString());
            return null;
        }
    }

    /**
     * Returns materials whose name matches, with Name, NameEng, Type and the three tbl_unit names
     * ("0" when a unit is absent). The search text is quote-escaped and wrapped in "#" on each
     * side of the LIKE pattern.
     */
    public List searchByName(String searchName) {
        List<Material> materialList = new ArrayList<>();
        try {
            String sql = String.format("SELECT Name ,tmat.NameEng ,ID,tmat.Type as type \n" +
                            ",ifnull((Select name from tbl_unit where ID = (SELECT unit_id from tbl_units_detail where mat_id = tmat.ID and the_order = 0)),0) as u1\n" +
                            ",ifnull((Select name from tbl_unit where ID = (SELECT unit_id from tbl_units_detail where mat_id = tmat.ID and the_order = 1)),0) as u2\n" +
                            ",ifnull((Select name from tbl_unit where ID = (SELECT unit_id from tbl_units_detail where mat_id = tmat.ID and the_order = 2)),0) as u3\n" +
                            "from tbl_mat as tmat where tmat.name like '#%s#'"
                    , escapeQuotes(searchName)
            );


            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    Material mat = new Material(context);
                    mat.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    mat.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    mat.name = mat.name != null ? mat.name : "";
                    mat.nameEng = cursor.getString(cursor.getColumnIndexOrThrow("NameEng"));
                    mat.nameEng = mat.nameEng != null ? mat.nameEng : "";
                    mat.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    mat.type = mat.type != null ? mat.type : "";
                    mat.unit1Name = cursor.getString(cursor.getColumnIndexOrThrow("u1"));
                    mat.unit1Name = mat.unit1Name != null ? mat.unit1Name : "";
                    mat.unit2Name = cursor.getString(cursor.getColumnIndexOrThrow("u2"));
                    mat.unit2Name = mat.unit2Name != null ? mat.unit2Name : "";
                    mat.unit3Name = cursor.getString(cursor.getColumnIndexOrThrow("u3"));
                    mat.unit3Name = mat.unit3Name != null ? mat.unit3Name : "";

                    materialList.add(mat);
                    cursor.moveToNext();

                }
            }
            cursor.close();
            return materialList;
        } catch (Exception e) {
            PV.showError(e.toString());
            return null;
        }
    }

    /**
     * Returns the material with the highest ID among those that have a parent row: MAX(tmat.ID)
     * without GROUP BY folds the join into one row whose other columns come from that material.
     * The query text contains no placeholder, so the result is the same whatever this instance's
     * id is. Quantity is not read, so it stays "0".
     */
    public Material refresh() {
        List<Material> materialList = new ArrayList<>();
        try {
            String sql = String.format("SELECT MAX(tmat.ID), tmat.* , tparent.Name as parent_name , u1cur.Name as u1curname , u2cur.Name as u2curname , u3cur.Name as u3curname," +
                            "ifnull((select max( unit_id) from tbl_units_detail where mat_id = tmat.ID and the_order = 0),1) as u1\n" +
                            ",ifnull((select max( unit_id) from tbl_units_detail where mat_id = tmat.ID and the_order = 1),1) as u2\n" +
                            ",ifnull((select max( unit_id) from tbl_units_detail where mat_id = tmat.ID and the_order = 2),1) as u3 \n" +
                            ",ifnull((select max( u0) from tbl_units_detail where mat_id = tmat.ID and the_order = 1),0) as o2\n" +
                            ",ifnull((select max( u1) from tbl_units_detail where mat_id = tmat.ID and the_order = 2),0) as o3 \n" +
                            "   FROM tbl_mat as tmat \n" +
                            "INNER JOIN tbl_mat_parent as tparent on tmat.Parent = tparent.ID \n" +
                            "LEFT JOIN tbl_cur as u1cur ON tmat.u1_price_cur = u1cur.ID\n" +
                            "LEFT JOIN tbl_cur as u2cur ON tmat.u2_price_cur = u2cur.ID\n" +
                            "LEFT JOIN tbl_cur as u3cur ON tmat.u3_price_cur = u3cur.ID\n"
                    , id);


            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Material mat = new Material(context);
                    mat.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    mat.unit1Id = cursor.getInt(cursor.getColumnIndexOrThrow("u1"));
                    mat.unit2Id = cursor.getInt(cursor.getColumnIndexOrThrow("u2"));
                    mat.unit3Id = cursor.getInt(cursor.getColumnIndexOrThrow("u3"));
                    mat.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    mat.name = mat.name != null ? mat.name : "";
                    mat.nameEng = cursor.getString(cursor.getColumnIndexOrThrow("NameEng"));
                    mat.nameEng = mat.nameEng != null ? mat.nameEng : "";
                    mat.printName = cursor.getString(cursor.getColumnIndexOrThrow("PrintName"));
                    mat.printName = mat.printName != null ? mat.printName : "";
                    mat.type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                    mat.type = mat.type != null ? mat.type : "";
                    mat.image = cursor.getString(cursor.getColumnIndexOrThrow("Image"));
                    mat.image = mat.image != null ? mat.image : "";
                    mat.parentId = cursor.getString(cursor.getColumnIndexOrThrow("Parent"));
                    mat.parentId = mat.parentId != null ? mat.parentId : "";
                    mat.expire = cursor.getString(cursor.getColumnIndexOrThrow("Expire"));
                    mat.expire = mat.expire != null ? mat.expire : "";
                    mat.showPos = cursor.getString(cursor.getColumnIndexOrThrow("ShowPOS"));
                    mat.showPos = mat.showPos != null ? mat.showPos : "";
                    mat.note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                    mat.note = mat.note != null ? mat.note : "";
                    mat.prop1 = cursor.getString(cursor.getColumnIndexOrThrow("Prop1"));
                    mat.prop1 = mat.prop1 != null ? mat.prop1 : "";
                    mat.prop2 = cursor.getString(cursor.getColumnIndexOrThrow("Prop2"));
                    mat.prop2 = mat.prop2 != null ? mat.prop2 : "";
                    mat.prop3 = cursor.getString(cursor.getColumnIndexOrThrow("Prop3"));
                    mat.prop3 = mat.prop3 != null ? mat.prop3 : "";
                    mat.prop4 = cursor.getString(cursor.getColumnIndexOrThrow("Prop4"));
                    mat.prop4 = mat.prop4 != null ? mat.prop4 : "";
                    mat.prop5 = cursor.getString(cursor.getColumnIndexOrThrow("Prop5"));
                    mat.prop5 = mat.prop5 != null ? mat.prop5 : "";
                    mat.barcode1 = cursor.getString(cursor.getColumnIndexOrThrow("u1_barcode"));
                    mat.barcode1 = mat.barcode1 != null ? mat.barcode1 : "";
                    mat.barcode2 = cursor.getString(cursor.getColumnIndexOrThrow("u2_barcode"));
                    mat.barcode2 = mat.barcode2 != null ? mat.barcode2 : "";

                    mat.barcode3 = cursor.getString(cursor.getColumnIndexOrThrow("u3_barcode"));
                    mat.barcode3 = mat.barcode3 != null ? mat.barcode3 : "";
                    mat.countLow = cursor.getString(cursor.getColumnIndexOrThrow("CountLow"));
                    mat.countLow = mat.countLow != null ? mat.countLow : "0";
                    mat.countAsk = cursor.getString(cursor.getColumnIndexOrThrow("CountAsk"));
                    mat.countAsk = mat.countAsk != null ? mat.countAsk : "0";
                    mat.unit1Price = PV.getDoubleColumnString(cursor, "u1_price");
                    mat.unit1PriceCur = cursor.getString(cursor.getColumnIndexOrThrow("u1_price_cur"));
                    mat.unit1PriceCur = mat.unit1PriceCur != null ? mat.unit1PriceCur : "";
                    mat.unit2Price = PV.getDoubleColumnString(cursor, "u2_price");
                    mat.unit2PriceCur = cursor.getString(cursor.getColumnIndexOrThrow("u2_price_cur"));
                    mat.unit2PriceCur = mat.unit2PriceCur != null ? mat.unit2PriceCur : "";
                    mat.unit3Price = PV.getDoubleColumnString(cursor, "u3_price");
                    mat.unit3PriceCur = cursor.getString(cursor.getColumnIndexOrThrow("u3_price_cur"));
                    mat.unit3PriceCur = mat.unit3PriceCur != null ? mat.unit3PriceCur : "";
                    mat.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parent_name"));
                    mat.parentName = mat.parentName != null ? mat.parentName : "";
                    mat.unit1Name = cursor.getString(cursor.getColumnIndexOrThrow("u1curname"));
                    mat.unit1Name = mat.unit1Name != null ? mat.unit1Name : "";
                    mat.unit2Name = cursor.getString(cursor.getColumnIndexOrThrow("u2curname"));
                    mat.unit2Name = mat.unit2Name != null ? mat.unit2Name : "";
                    mat.unit3Name = cursor.getString(cursor.getColumnIndexOrThrow("u3curname"));
                    mat.unit3Name = mat.unit3Name != null ? mat.unit3Name : "";
                    mat.factor2 = cursor.getString(cursor.getColumnIndexOrThrow("o2"));
                    mat.factor2 = mat.factor2 != null ? mat.factor2 : "";

                    mat.factor3 = cursor.getString(cursor.getColumnIndexOrThrow("o3"));
                    mat.factor3 = mat.factor3 != null ? mat.factor3 : "";

                    // Same text comparison with "0" as in loadMaterial.
                    mat.hasFactor2 = !mat.factor2.equals("0");
                    mat.hasFactor3 = !mat.factor3.equals("0");


                    materialList.add(mat);
                    cursor.moveToNext();

                }
            }
            cursor.close();
            return materialList.get(0);
        } catch (Exception e) {
            PV.showError(e.toString());
            return null;
        }


    }


    /**
     * Max(ID) without GROUP BY returns the highest-ID material, with prop2, prop3 and u1_price
     * defaulted to 0 in SQL. The stock thresholds are set to "0" instead of being read.
     */
    public Material getFirstMaterial() {
        List<Material> materialList = new ArrayList<>();
        try {
            String sql = "SELECT Max(ID) as MAXID, Name ,ID,ifnull(prop2,0) as prop2,ifnull(prop3,0) as prop3 ,ifnull(u1_price,0) as u1_price ,Type as type from tbl_mat";


            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    final Material mat = new Material(context);
                    mat.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    mat.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    mat.name = mat.name != null ? mat.name : "";
                    mat.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    mat.type = mat.type != null ? mat.type : "";
                    mat.unit1Price = PV.getDoubleColumnString(cursor, "u1_price");
                    mat.prop3 = cursor.getString(cursor.getColumnIndexOrThrow("prop3"));
                    mat.prop3 = mat.prop3 != null ? mat.prop3 : "0";
                    mat.countAsk = "0";
                    mat.countLow = "0";

                    mat.prop2 = cursor.getString(cursor.getColumnIndexOrThrow("prop2"));


                    materialList.add(mat);
                    cursor.moveToNext();

                }
            }
            cursor.close();
            return materialList.get(0);
        } catch (Exception e) {
            PV.showError(e.toString());
            return null;
        }
    }

    /**
     * Counts the tbl_bellitem rows that reference this id; the count query always gives exactly
     * one row. A failure returns 1, so a caller checking for zero treats the material as still
     * referenced.
     */
    public Integer countBellItems() {
        Integer count = 0;
        try {
            String sql = String.format("select count(id) as sum from tbl_bellitem where mat= %1$s   "
                    , id);
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor != null && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow("sum"));
                    cursor.moveToNext();
                }

            }
            cursor.close();
            return count;
        } catch (Exception e) {
            PV.showError(e.toString());
            return 1;
        }

    }

    /**
     * Writes the new tbl_mat row, then refers to it everywhere as (SELECT MAX(ID) FROM tbl_mat),
     * so it relies on the new row having the highest ID. Names pass through PV.trimCollapseSpaces,
     * and profit is written as 0. Any failure, including a null barcode or factor, comes back as
     * ServerMessage.findMessage of the exception text.
     */
    public ServerMessage insertMaterial() {
        try {
            String sql = String.format("INSERT INTO tbl_mat (Name,NameEng,PrintName,Type,Image,Parent,Expire,ShowPOS,Note,Prop1,Prop2,Prop3,Prop4,Prop5,CountLow,CountAsk,u1_price,u1_price_cur,u2_price,u2_price_cur,u3_price,u3_price_cur,NameEng,profit) " +
                            "VALUES ('%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','','%s'); "
                    , escapeQuotes(PV.trimCollapseSpaces(name)), escapeQuotes(PV.trimCollapseSpaces(nameEng)), escapeQuotes(PV.trimCollapseSpaces(printName)), escapeQuotes(type), escapeQuotes(image), escapeQuotes(parentId), escapeQuotes(expire), escapeQuotes(showPos), escapeQuotes(note), escapeQuotes(prop1), escapeQuotes(prop2), escapeQuotes(prop3), escapeQuotes(prop4), escapeQuotes(prop5), escapeQuotes(countLow), escapeQuotes(countAsk), escapeQuotes(unit1Price), escapeQuotes(unit1PriceCur), escapeQuotes(unit2Price), escapeQuotes(unit2PriceCur), escapeQuotes(unit3Price), escapeQuotes(unit3PriceCur), 0);
            // Each barcode is stored only when non-empty, through a separate UPDATE on the newest
            // row; an empty barcode leaves the column at its default.
            if (!barcode1.isEmpty()) {
                sql += String.format(" update tbl_mat set u1_barcode = '%s' where ID = (SELECT MAX(ID) FROM tbl_mat ); ", escapeQuotes(barcode1));
            }

            if (!barcode2.isEmpty()) {
                sql += String.format(" update tbl_mat set u2_barcode = '%s' where ID = (SELECT MAX(ID) FROM tbl_mat ); ", escapeQuotes(barcode2));
            }
            if (!barcode3.isEmpty()) {
                sql += String.format(" update tbl_mat set u3_barcode = '%s' where ID = (SELECT MAX(ID) FROM tbl_mat ); ", escapeQuotes(barcode3));
            }
            // "0" becomes "1" in the fields themselves, so the divisions below never divide by
            // zero and the object keeps the changed values afterwards.
            factor2 = factor2.equals("0") ? "1" : factor2;
            factor3 = factor3.equals("0") ? "1" : factor3;
            // Each tbl_units_detail row stores its own unit measured in units 1, 2 and 3 as u0, u1
            // and u2. With factor2 12 and factor3 10: the base row gets u1 = 1/12 and u2 = 1/120;
            // the second row gets u0 = 12, u1 = 1, u2 = 0.1; the third row gets u0 = 120, u1 = 10,
            // u2 = 1. The base row is updated rather than inserted, so only a the_order 0 row
            // already present for the new ID changes.
            sql += String.format(" Update tbl_units_detail set unit_id = %s  , u1 = %s , u2 = %s  where mat_id = (SELECT MAX(ID) FROM tbl_mat ) and the_order = 0 ;", unit1Id, 1.0 / Double.parseDouble(PV.normalizeNumber(factor2)), 1.0 / (Double.parseDouble(PV.normalizeNumber(factor3)) * Double.parseDouble(PV.normalizeNumber(factor2))));
            // unit2Id 0 means no second unit, and then no the_order 1 row is written.
            if (unit2Id != 0) {
                sql += String.format(" INSERT INTO tbl_units_detail ( u0, u1, u2, the_order, unit_id, mat_id ) VALUES ( %2$s, %3$s, %4$s, 1,%1$s, (SELECT MAX(ID) FROM tbl_mat ) );"
                        , unit2Id, factor2, 1, 1.0 / Double.parseDouble(PV.normalizeNumber(factor3)));

            }
            if (unit3Id != 0) {
                sql += String.format(" INSERT INTO tbl_units_detail ( u0, u1, u2, the_order, unit_id, mat_id ) VALUES ( %2$s, %3$s, %4$s, 2,%1$s, (SELECT MAX(ID) FROM tbl_mat ) );"
                        , unit3Id, Double.parseDouble(PV.normalizeNumber(factor2)) * Double.parseDouble(PV.normalizeNumber(factor3)), factor3, 1);

            }
            // This statement has no WHERE, so every material's second and third price currencies
            // are set to its first.
            sql = sql + "\n" + "update tbl_mat set u2_price_cur =  u1_price_cur , u3_price_cur = u1_price_cur ;";
            sql = PV.replaceHashWithPercent(sql);
            return DatabaseHelper.getInstance(context).getDatabase().executeSqlResult(sql);
        } catch (Exception e) {
            e.printStackTrace();
            return ServerMessage.findMessage(e.getMessage());
        }
    }

    /**
     * Inserts a quick record: parent "1" when unset, price and Prop3 "0" when unset,
     * PV.defaultCode for all three currencies, and prop2 from the TaxValue setting with 15 as
     * default. A null name is written as the text "null", because escapeQuotes passes null through
     * and String.format prints it. Errors go to PV.showError, and nothing is returned.
     */
    public void insertWithDefaults() {
        try {
            String sql;
            Integer tax = PM.getIntWithDefault(PM.names.TaxValue, 15, context);

            sql = String.format("INSERT INTO tbl_mat (Name,Parent ,u1_price,Prop3,u1_price_cur,u2_price_cur,u3_price_cur,NameEng,prop2,profit) " +
                            "VALUES ('%1$s','%2$s','%3$s','%4$s','%5$s','%5$s','%5$s','','%6$s',0); "
                    , escapeQuotes(name)
                    , parentId != null ? escapeQuotes(parentId) : "1"
                    , unit1Price != null ? escapeQuotes(unit1Price) : "0"
                    , prop3 != null ? escapeQuotes(prop3) : "0"
                    , PV.defaultCode, tax);
            // When a barcode is present, the whole statement is rebuilt with u1_barcode added
            // rather than appended to.
            if (barcode1 != null && !barcode1.isEmpty()) {
                sql = String.format("INSERT INTO tbl_mat (Name,Parent ,u1_price,Prop3,u1_price_cur,u2_price_cur,u3_price_cur,NameEng,u1_barcode,prop2,profit) " +
                                "VALUES ('%1$s','%2$s','%3$s','%4$s','%5$s','%5$s','%5$s','','%6$s','%7$s',0); "
                        , escapeQuotes(name)
                        , parentId != null ? escapeQuotes(parentId) : "1"
                        , unit1Price != null ? escapeQuotes(unit1Price) : "0"
                        , prop3 != null ? escapeQuotes(prop3) : "0"
                        , PV.defaultCode, escapeQuotes(barcode1),tax);
            }
            sql = sql + "\n" + "update tbl_mat set u2_price_cur =  u1_price_cur , u3_price_cur = u1_price_cur ;";
            sql = PV.replaceHashWithPercent(sql);
            DatabaseHelper.getInstance(context).getDatabase().executeSqlResult(sql);
        } catch (Exception e) {
            PV.showError(e.toString());
        }
    }

    /**
     * Rewrites all columns of row id, then the barcodes, then the unit rows, all in one
     * executeSqlResult batch whose ServerMessage is returned; exceptions come back through
     * ServerMessage.findMessage. Barcodes and factors must be non-null.
     */
    public ServerMessage updateMaterial() {
        try {
            String sql = String.format("Update tbl_mat set Name = '%s' ,NameEng = '%s' ,PrintName = '%s' ,Type = '%s' ,Image = '%s' ,Parent = '%s' ,Expire = '%s' ,ShowPOS = '%s' ,Note = '%s' ,Prop1 = '%s' ,Prop2 = '%s' ,Prop3 = '%s' ,Prop4 = '%s' ,Prop5 = '%s'  ,CountLow = '%s' ,CountAsk = '%s' ,u1_price = '%s' ,u1_price_cur = '%s' ,u2_price = '%s' ,u2_price_cur = '%s' ,u3_price = '%s' ,u3_price_cur = '%s' WHERE ID = '%s' ; ",
                    escapeQuotes(name), escapeQuotes(nameEng), escapeQuotes(printName), escapeQuotes(type), escapeQuotes(image), escapeQuotes(parentId), escapeQuotes(expire), escapeQuotes(showPos), escapeQuotes(note), escapeQuotes(prop1), escapeQuotes(prop2), escapeQuotes(prop3), escapeQuotes(prop4), escapeQuotes(prop5), escapeQuotes(countLow), escapeQuotes(countAsk), escapeQuotes(unit1Price), escapeQuotes(unit1PriceCur), escapeQuotes(unit2Price), escapeQuotes(unit2PriceCur), escapeQuotes(unit3Price), escapeQuotes(unit3PriceCur), id);

            // An empty barcode is stored as NULL rather than empty text.
            if (!barcode1.isEmpty()) {
                sql += String.format(" update tbl_mat set u1_barcode = '%s' where ID = %s; ", escapeQuotes(barcode1), id);
            } else {
                sql += String.format(" update tbl_mat set u1_barcode = null where ID = %s; ", id);
            }
            if (!barcode2.isEmpty()) {
                sql += String.format(" update tbl_mat set u2_barcode = '%s' where ID = %s; ", escapeQuotes(barcode2), id);
            } else {
                sql += String.format(" update tbl_mat set u2_barcode = null where ID = %s; ", id);
            }
            if (!barcode3.isEmpty()) {
                sql += String.format(" update tbl_mat set u3_barcode = '%s' where ID = %s; ", escapeQuotes(barcode3), id);
            } else {
                sql += String.format(" update tbl_mat set u3_barcode = null where ID = %s; ", id);
            }
            // Applied at this point, before the unit statements are appended, so only the field
            // and barcode part goes through PV.replaceHashWithPercent.
            sql = PV.replaceHashWithPercent(sql);
            factor2 = factor2.equals("0") ? "1" : factor2;
            factor3 = factor3.equals("0") ? "1" : factor3;
            // Moves bell lines in the old base unit to unit1Id. It must come before the
            // tbl_units_detail update: its subquery reads the current base unit id, and after the
            // update that would already be unit1Id, so no lines would move.
            sql += String.format(" update tbl_bellItem set Unit = %1$s where mat = %2$s and Unit = (select unit_id from tbl_units_detail where mat_id = %2$s  and the_order = 0) ;", unit1Id, id);
            // Without a second or third unit the base row gets 1 for u1 or u2. With factor2 12 and
            // factor3 10 it gets 1/12 and 1/120, as in insertMaterial.
            sql += String.format(" Update tbl_units_detail set unit_id = %s  , u1 = %s , u2 = %s  where mat_id = %s and the_order = 0 ;", unit1Id, hasFactor2 ? 1.0 / Double.parseDouble(PV.normalizeNumber(factor2)) : 1, hasFactor3 ? 1.0 / (Double.parseDouble(PV.normalizeNumber(factor3)) * Double.parseDouble(PV.arabicDigitsToLatin(factor2))) : 1, id);

            // ****************    hasfactor2 ****************

            if (hasFactor2) {
                // Bell lines move to the new second unit before its detail row is deleted and
                // re-inserted, for the same ordering reason. The new row gets u0 = factor2, u1 = 1
                // and u2 = 1/factor3, or 1 without a third unit.
                sql += String.format(" update tbl_bellItem set Unit = %1$s where mat = %2$s and Unit = (select unit_id  from tbl_units_detail where mat_id = %2$s  and the_order = 1) ;", unit2Id, id);
                sql += String.format(" DELETE FROM tbl_units_detail WHERE mat_id = %s and the_order = 1; ", id);
                sql += String.format(" INSERT INTO tbl_units_detail ( u0, u1, u2, the_order, unit_id, mat_id ) VALUES ( %2$s, %3$s, %4$s, 1,%1$s, %5$s );", unit2Id, factor2, 1, hasFactor3 ? 1.0 / Double.parseDouble(PV.normalizeNumber(factor3)) : 1, id);

            } else {
                // Without a second unit its detail row is removed, and bell lines that used it
                // keep their unit id.
                sql += String.format(" DELETE FROM tbl_units_detail WHERE mat_id = %s and the_order = 1; ", id);
            }

            // ****************    hasfactor3 ****************
            if (hasFactor3) {


                // Same order for the third unit. Its row stores factor2 × factor3 base units (12 ×
                // 10 = 120), with u1 = factor3 and u2 = 1.
                sql += String.format(" update tbl_bellItem set Unit = %1$s where mat = %2$s and Unit = (select unit_id   from tbl_units_detail where mat_id = %2$s  and the_order = 2 ); ", unit3Id, id);

                sql += String.format(" DELETE FROM tbl_units_detail WHERE mat_id = %s and the_order = 2; ", id);
                sql += String.format(" INSERT INTO tbl_units_detail ( u0, u1, u2, the_order, unit_id, mat_id ) VALUES ( %2$s, %3$s, %4$s, 2,%1$s, %5$s);", unit3Id, Double.parseDouble(PV.normalizeNumber(factor2)) * Double.parseDouble(PV.normalizeNumber(factor3)), factor3, 1, id);
            } else {
                sql += String.format(" DELETE FROM tbl_units_detail WHERE mat_id = %s and the_order = 2; ", id);
            }
            // As in insertMaterial, copies u1_price_cur into the other two currency columns for
            // every row of tbl_mat.
            sql = sql + "\n" + "update tbl_mat set u2_price_cur =  u1_price_cur , u3_price_cur = u1_price_cur ;";

            return DatabaseHelper.getInstance(context).getDatabase().executeSqlResult(sql);
        } catch (Exception e) {
            e.printStackTrace();
            return ServerMessage.findMessage(e.getMessage());
        }
    }

    /**
     * Writes a random 10-character code from BarcodeUtils into column u{barcodeNumber}_barcode of
     * row id and returns it. barcodeNumber must be 1, 2 or 3 to name an existing column; 2 targets
     * u2_barcode. execute returns nothing, so the caller gets only the code.
     */
    public String generateBarcode(int barcodeNumber) {
        BarcodeUtils barcodeUtils = new BarcodeUtils();
        String barcode = barcodeUtils.generateRandomCode(10);
        String sql = "update tbl_mat set u" + barcodeNumber + "_barcode = '" + barcode + "' where ID = " + id;
        DatabaseHelper.getInstance(context).getDatabase().execute(sql);
        return barcode;
    }

    /**
     * ifnull(max(id),0) makes the query return one row whether or not a bell exists. The result is
     * true only when the account has a bell of this type and SD.priceType is "3", so under any
     * other price type the callers never add an account filter.
     */
    public boolean hasBellForAccount(String accountId, String type) {
        boolean value = false;
        try {
            String sql = String.format("select ifnull(max(id),0) as id  from tbl_bell where account = %1$s and type = %2$s", accountId, type);
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    value = cursor.getInt(cursor.getColumnIndexOrThrow("id")) > 0 && SD.priceType.equals("3");
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return value;

        } catch (Exception e) {
            PV.showError(e.toString());
            return false;
        }

    }


    /**
     * Reports true when the barcode belongs to another material, or to this material in a slot
     * other than barcodeNumber. Editing slot 2 of material 5 with "123", while material 5 has
     * "123" as u1_barcode and an empty u2, gives true; if u2 already holds "123" the result is
     * false. LIKE ignores ASCII case but equals does not, so "abc" against a stored "ABC" in the
     * same slot counts as taken.
     */
    public boolean isBarcodeTaken(String currentBarcode,/*are u editing barcode 1 or 2 or 3 ?*/int barcodeNumber) {
        currentBarcode = PV.arabicDigitsToLatin(currentBarcode);
        boolean value = false;
        try {
            String sql = String.format("SELECT ifnull(ID,0) as id,ifnull(u1_barcode,'') as u1 ,ifnull(u2_barcode,'') as u2,ifnull(u3_barcode,'') as u3 FROM tbl_mat where u1_barcode like '%1$s' or u2_barcode like '%1$s' or u3_barcode like '%1$s'", escapeQuotes(currentBarcode));


            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    int _id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    String u1 = cursor.getString(cursor.getColumnIndexOrThrow("u1"));
                    String u2 = cursor.getString(cursor.getColumnIndexOrThrow("u2"));
                    String u3 = cursor.getString(cursor.getColumnIndexOrThrow("u3"));

                    // ifnull turns a NULL ID into 0, and such rows are ignored.
                    if (_id != 0) {
                        // _id is compared with the Integer id through unboxing, so a null id
                        // throws and the method returns false from the catch.
                        if (_id != id) {
                            value = true;
                        } else if (barcodeNumber == 1 && !u1.equals(currentBarcode)) {
                            value = true;
                        } else if (barcodeNumber == 2 && !u2.equals(currentBarcode)) {
                            value = true;
                        } else if (barcodeNumber == 3 && !u3.equals(currentBarcode)) {
                            value = true;
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return value;

        } catch (Exception e) {
            PV.showError(e.toString());
            return false;
        }

    }
    /**
     * LIKE makes the check ignore ASCII case and treat "%" and "_" in name as wildcards. Any
     * exception returns false without PV.showError, unlike the other readers.
     */
    public Boolean nameExists(String name) {
        try {
            String sql = String.format("select count(id) as count from tbl_mat WHERE name like  '%1$s'", escapeQuotes(name));
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            int count = 0;
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return count > 0;
        } catch (Exception e) {
            return false;
        }

    }
    /**
     * Delegates to MaterialThumbStore.saveThumb with this material's id and returns its Integer
     * result as is.
     */
    public Integer saveImage(byte[] bytes){
        MaterialThumbStore thumbStore= new MaterialThumbStore(context);
        return thumbStore.saveThumb(id, bytes);
    }

    /**
     * Doubles single quotes so values stay inside '...' SQL literals. null passes through, and
     * String.format then writes the text "null".
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
