/*
 * Loads one price row per material and unit, converting each price into two chosen currencies. A
 * bellType of 1 reads the last item price from bells of type 1. Any other value reads type 2 bells
 * merged with the prices kept on the material card. loadBellPrices formats the SQL text, reads
 * each cursor row into a new BellPriceItem and returns them as a list; the instance it is called
 * on only supplies the Context.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

public class BellPriceItem {
    /**
     * loadBellPrices never sets this, so every loaded row starts unselected.
     */
    public Boolean selected = false;
    public Integer materialId;
    public String name;
    public String unitName;
    /**
     * Kept as the text of the stored price times the conversion factor; a null result becomes an
     * empty string, not zero.
     */
    public String price1;
    public String price2;
    public String barcode1;
    public String barcode2;
    public String barcode3;
    public String englishName;
    /**
     * Used only to reach the database helper; each row object built by loadBellPrices gets this
     * same Context.
     */
    Context context;

    public BellPriceItem(Context context) {
        this.context = context;
    }

    /**
     * price1 is in currency Cur1 and price2 in Cur2. Returns an empty list when nothing matches
     * and null when anything throws, so callers must handle both.
     */
    public List loadBellPrices(Integer bellType, Integer Cur1, Integer Cur2) {
        Cursor c;
        List MatList = new ArrayList();


        // Each t1/t2 subquery groups tbl_cur_oper by currency, and because max(date) is selected,
        // SQLite takes oper from the newest row of each group. The factor o2 is 1 / (rate of the
        // bell's currency) × (rate of the target currency), both rounded to 10 places: a price of
        // 2 in a currency with rate 1, targeted at rate 1500, gives 2 × 1/1 × 1500 = 3000. In the
        // same way, max(tbitem.ID) makes Price come from the newest item of each material and
        // unit.
        try {
            // Last price per material and unit from bells of the given type, converted into both currencies
            String query =
                    "\n" +
                            "\n" +
                            "select tbitem.Mat,tmat.Name as matName,tmat.NameEng as NameEng, tunit.Name as unitName,  tbitem.Price*t1.o2 as price1 ,  tbitem.Price*t2.o2 as price2\n" +
                            ",ifnull( tmat.u1_barcode,'') as u1_barcode ,ifnull( tmat.u2_barcode,'') as u2_barcode ,ifnull( tmat.u3_barcode,'') as u3_barcode\n" +
                            ",max(tbitem.ID) as mid from tbl_bellItem as tbitem\n" +
                            "inner join tbl_bell as tbell on tbell.ID = tbitem.Bell and tbell.Type = %1$s\n" +
                            "inner join tbl_mat as tmat on tmat.ID = tbitem.Mat\n" +
                            "inner join tbl_unit as tunit on tunit.ID = tbitem.Unit\n" +
                            "\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                            "  \n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %3$s ),10) as o2   from tbl_cur_oper group by Cur)  as t2 on tbell.Cur = t2.Cur\n" +
                            "\n" +
                            "  \n" +
                            "group by tbitem.Mat,tbitem.Unit\n" +
                            "order by tmat.Name, tbitem.Unit";


            // Last sale prices merged with the prices stored on the material card
            String query2 =
                    "select tmat.Name as matName,tmat.NameEng as NameEng ,tunit.Name as unitName, Mat,Unit,Price*t1.o2 as price1 , price*t2.o2 as price2, max(oper*chosen) as s \n" +
                            " ,ifnull( tmat.u1_barcode,'') as u1_barcode ,ifnull( tmat.u2_barcode,'') as u2_barcode ,ifnull( tmat.u3_barcode,'') as u3_barcode from(\n" +
                            "select tbitem.Mat, tbitem.Unit,  tbitem.Price,tbell.Cur\n" +
                            "\n" +
                            ",max(tbitem.ID) as mid ,tbitem.Unit as chosen from tbl_bellItem as tbitem\n" +
                            "inner join tbl_bell as tbell on tbell.ID = tbitem.Bell and tbell.Type = 2\n" +
                            "\n" +
                            "group by tbitem.Mat,tbitem.Unit\n" +
                            "\n" +
                            "\n" +
                            "union all\n" +
                            "select tmat.ID ,tdetail.unit_id ,tmat.u1_price,tmat.u1_price_cur ,0 ,0 from tbl_mat as tmat \n" +
                            "inner join tbl_units_detail as tdetail on tdetail.mat_id = tmat.ID and tdetail.the_order = 0\n" +
                            "where tmat.u1_price != 0 \n" +
                            "union all\n" +
                            "select tmat.ID ,tdetail.unit_id ,tmat.u2_price,tmat.u2_price_cur ,0 ,0 from tbl_mat as tmat \n" +
                            "inner join tbl_units_detail as tdetail on tdetail.mat_id = tmat.ID and tdetail.the_order = 1\n" +
                            "where tmat.u2_price != 0 \n" +
                            "\n" +
                            "union all\n" +
                            "select tmat.ID ,tdetail.unit_id ,tmat.u3_price,tmat.u3_price_cur ,0 ,0 from tbl_mat as tmat \n" +
                            "inner join tbl_units_detail as tdetail on tdetail.mat_id = tmat.ID and tdetail.the_order = 2\n" +
                            "where tmat.u3_price != 0 \n" +
                            "\n" +
                            ") as tmain\n" +
                            "inner join tbl_mat as tmat on tmat.ID = tmain.Mat\n" +
                            "inner join tbl_unit as tunit on tunit.ID = tmain.Unit\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "  \n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %s ),10) as o2   from tbl_cur_oper group by Cur)  as t2 on tmain.Cur = t2.Cur\n" +
                            "\n" +
                            "group by mat, unit\n" +
                            "order by tmat.Name , Unit";


            // The first query's positional %1$s, %2$s and %3$s take the type, Cur1 and Cur2.
            // query2 fixes Type = 2, ignores bellType and fills its two plain %s with Cur1 then
            // Cur2. Card prices enter its union with 0 for mid and chosen, and grouping by mat,
            // unit keeps one row per pair.
            if (bellType == 1)
                query = String.format(query, bellType, Cur1, Cur2);
            else query = String.format(query2, Cur1, Cur2);

            // The whole SQL text goes to the helper's query method; no parameters are bound.
            c = DatabaseHelper.getInstance(context).getDatabase().query(query);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    BellPriceItem b = new BellPriceItem(context);
                    // The aliases read here must exist in both queries; if a column is missing,
                    // the lookup throws and the method returns null.
                    b.materialId = c.getInt(c.getColumnIndexOrThrow("Mat"));
                    b.name = c.getString(c.getColumnIndexOrThrow("matName"));
                    // Null text columns become empty strings, so the string fields of a loaded
                    // item are never null.
                    if (b.name == null) b.name = "";
                    b.unitName = c.getString(c.getColumnIndexOrThrow("unitName"));
                    if (b.unitName == null) b.unitName = "";
                    b.price1 = c.getString(c.getColumnIndexOrThrow("price1"));
                    if (b.price1 == null) b.price1 = "";
                    b.price2 = c.getString(c.getColumnIndexOrThrow("price2"));
                    if (b.price2 == null) b.price2 = "";
                    b.barcode1 = c.getString(c.getColumnIndexOrThrow("u1_barcode"));
                    if (b.barcode1 == null) b.barcode1 = "";
                    b.barcode2 = c.getString(c.getColumnIndexOrThrow("u2_barcode"));
                    if (b.barcode2 == null) b.barcode2 = "";
                    b.barcode3 = c.getString(c.getColumnIndexOrThrow("u3_barcode"));
                    if (b.barcode3 == null) b.barcode3 = "";
                    b.englishName = c.getString(c.getColumnIndexOrThrow("NameEng"));
                    if (b.englishName == null) b.englishName = "";
                    MatList.add(b);

                    c.moveToNext();
                }

            }
            c.close();


            return MatList;

        } catch (Exception e) {
            // The exception text is only logged; the caller then receives null.
            PV.logError(e.toString());
        }

        return null;
    }

}
