/*
 * Carries a bill's totals, cost, gain and tax data, kept as one row of tbl_bell_extend, or
 * tbl_offer_extend when the bill is an offer. fromCursor maps a row the caller has already
 * positioned. loadByBellId runs its own query and maps every column into a new instance. insert
 * writes all fields as a new row, and updateStatus rewrites only tax_status. Enum fields are
 * stored by their name() and read back with valueOf. The context passed to the one-argument
 * constructor is what insert, loadByBellId and updateStatus hand to DatabaseHelper and Toast.
 */
package com.dalvifen.fadi.easyaccounting.bells;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import model.Bell;
import model.BellRecord;

public class BellTaxInfo {

    /**
     * loadByBellId fills this from the row's own id column, while fromCursor copies the bill
     * record's bellId into it instead.
     */
    public int id;
    /**
     * Written to bell_id by insert and filled by loadByBellId; fromCursor never sets it, so it
     * stays 0 there.
     */
    public int bellId;
    public double totalMatPrice = 0.0;
    public double disAddValue = 0.0;
    public double finalTotal = 0.0;
    public double qtySum = 0.0;
    public double itemsCount = 0.0;
    public double costMat = 0.0;
    public double gainMat = 0.0;

    public double costFinal = 0.0;
    public double gainFinal = 0.0;

    public TaxType taxType = TaxType.none;
    /**
     * insert stores it as text, for example 15 becomes "15", and loadByBellId reads it back with
     * getInt; fromCursor does not read it.
     */
    public int taxValue = 0;
    public double totalWithoutTax = 0.0;
    public double totalWithTax = 0.0;
    public double saleTaxValue = 0.0;
    public double purchTaxValue = 0.0;
    public String hashedXml = "";
    public String taxKey = "";
    public String signature = "";
    public String docBillNum = "";
    public String sourceBillNum = "";
    /**
     * Default for new records; insert stores the enum name, so the column holds "saved" or
     * "taxed".
     */
    public BellTaxStatus taxStatus = BellTaxStatus.saved;
    /**
     * Default for new records, and also the value loadByBellId uses when the tax_way column is
     * null.
     */
    public BellTaxWay taxWay = BellTaxWay.B2C;


    public int vatMatTypeId = 0;
    public int vatBillTypeId = 0;
    public int vatTypeId = 0;
    public int pendingId = -1;
    /**
     * Starts at 1, but insert writes the current user's id rather than this field, and leaves the
     * column out when there is no current user.
     */
    public int userId = 1;
    /**
     * Set only by the one-argument constructor, so instances built by fromCursor or the
     * no-argument constructor have it null.
     */
    Context context;

    public BellTaxInfo() {
    }

    public BellTaxInfo(Context context) {
        this.context = context;
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position it first.
     * Every read sits inside one try with an empty catch. A missing column or an unknown enum name
     * stops mapping at that column and returns the partly filled object: fields read earlier keep
     * their values and later ones keep their defaults. bellId, taxValue and context are never set
     * here.
     */
    public static BellTaxInfo fromCursor(Cursor cursor, BellRecord bell) {
        BellTaxInfo b = new BellTaxInfo();
        try {

            b.id = bell.bellId;
            // valueOf needs the stored text to match a constant exactly, for example
            // "price_included", and throws on null or any other case.
            b.taxType = TaxType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("tax_type")));
            b.totalWithoutTax = cursor.getDouble(cursor.getColumnIndexOrThrow("total_without_tax"));
            b.totalWithTax = cursor.getDouble(cursor.getColumnIndexOrThrow("total_with_tax"));
            b.saleTaxValue = cursor.getDouble(cursor.getColumnIndexOrThrow("sale_tax_value"));
            b.purchTaxValue = cursor.getDouble(cursor.getColumnIndexOrThrow("purch_tax_value"));
            b.disAddValue = cursor.getDouble(cursor.getColumnIndexOrThrow("dis_add_value"));
            b.totalMatPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("total_mat_price"));
            b.qtySum = cursor.getDouble(cursor.getColumnIndexOrThrow("qty_sum"));
            b.itemsCount = cursor.getDouble(cursor.getColumnIndexOrThrow("items_count"));
            b.gainMat = cursor.getDouble(cursor.getColumnIndexOrThrow("gain_mat"));
            b.costMat = cursor.getDouble(cursor.getColumnIndexOrThrow("cost_mat"));
            b.finalTotal = cursor.getDouble(cursor.getColumnIndexOrThrow("final_total"));
            b.costFinal = cursor.getDouble(cursor.getColumnIndexOrThrow("cost_final"));
            b.gainFinal = cursor.getDouble(cursor.getColumnIndexOrThrow("gain_final"));

            b.hashedXml = cursor.getString(cursor.getColumnIndexOrThrow("hashedXml"));
            b.taxKey = cursor.getString(cursor.getColumnIndexOrThrow("tax_key"));
            b.signature = cursor.getString(cursor.getColumnIndexOrThrow("signature"));
            b.docBillNum = cursor.getString(cursor.getColumnIndexOrThrow("doc_bill_num"));
            b.sourceBillNum = cursor.getString(cursor.getColumnIndexOrThrow("source_bill_num"));
            b.taxStatus = BellTaxStatus.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("tax_status")));
            // Unlike loadByBellId, there is no null default and no upper-casing here, so a null
            // tax_way ends mapping and the vat ids and userId keep their defaults.
            b.taxWay = BellTaxWay.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("tax_way")));
            b.vatMatTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("vat_mat_type_id"));
            b.vatBillTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("vat_bill_type_id"));
            b.vatTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("vat_type_id"));
            b.userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));

        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Returns the result of insertRow, or 0 if any step throws. A null isOffer also lands here,
     * because unboxing it throws inside the try. Callers can treat 0 as "not saved".
     */
    public Integer insert(Boolean isOffer) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("bell_id", bellId);
            cv.put("tax_type", taxType.name());
            // Doubles and taxValue are put as their String.valueOf text, for example 12.5 becomes
            // "12.5". bell_id, the vat ids and user_id are put as numbers.
            cv.put("tax_value", String.valueOf(taxValue));
            cv.put("total_without_tax", String.valueOf(totalWithoutTax));
            cv.put("dis_add_value", String.valueOf(disAddValue));
            cv.put("total_mat_price", String.valueOf(totalMatPrice));
            cv.put("qty_sum", String.valueOf(qtySum));
            cv.put("items_count", String.valueOf(itemsCount));
            cv.put("gain_mat", String.valueOf(gainMat));
            cv.put("cost_mat", String.valueOf(costMat));
            cv.put("final_total", String.valueOf(finalTotal));
            cv.put("cost_final", String.valueOf(costFinal));
            cv.put("gain_final", String.valueOf(gainFinal));
            cv.put("total_with_tax", String.valueOf(totalWithTax));
            cv.put("sale_tax_value", String.valueOf(saleTaxValue));
            cv.put("purch_tax_value", String.valueOf(purchTaxValue));
            cv.put("tax_way", String.valueOf(taxWay.name()));
            cv.put("tax_status", taxStatus.name());
            cv.put("hashedXml", hashedXml);
            cv.put("tax_key", taxKey);
            cv.put("signature", signature);
            cv.put("doc_bill_num", docBillNum);
            cv.put("source_bill_num", sourceBillNum);
            cv.put("source_bill_num", sourceBillNum);
            cv.put("vat_mat_type_id", vatMatTypeId);
            cv.put("vat_bill_type_id", vatBillTypeId);
            cv.put("vat_type_id", vatTypeId);
            // With no current user, user_id is left out of the values entirely and the userId
            // field is not consulted.
            if (PV.currentUser != null) {
                cv.put("user_id", PV.currentUser.getId());
            }
            String table = "tbl_bell_extend";

            // The offer table takes the same column set; only the table name changes.
            if (isOffer) {
                table = "tbl_offer_extend";
            }

            return DatabaseHelper.getInstance(context).getDatabase().insertRow(table, cv);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns a new instance rather than filling this one, and this instance's fields are left
     * untouched. It returns null when no row matches or when anything throws. On failure it shows
     * the exception message in a long Toast and logs it. The cursor is closed in finally on every
     * path.
     */
    public BellTaxInfo loadByBellId(Integer bellId,Boolean isOffer) {
        BellTaxInfo b = null;
        Cursor cursor = null;
        try {
           // The id is formatted straight into the SQL. A null bellId becomes the text "bell_id =
           // null", which matches no row, so the method returns null.
           String sql = String.format("SELECT id as id,\n" +
                    "       bell_id as bell_id,\n" +
                    "       tax_type as tax_type,\n" +
                    "       tax_value as tax_value, \n" +
                    "       total_without_tax as total_without_tax, \n" +
                    "       total_with_tax as total_with_tax, \n" +
                    "       total_mat_price as total_mat_price, \n" +
                    "       dis_add_value as dis_add_value, \n" +
                    "       qty_sum as qty_sum, \n" +
                    "       items_count as items_count, \n" +
                    "       gain_mat as gain_mat, \n" +
                    "       cost_mat as cost_mat, \n" +
                    "       final_total as final_total, \n" +
                    "       cost_final as cost_final, \n" +
                    "       gain_final as gain_final, \n" +
                    "       sale_tax_value as sale_tax_value, \n" +
                    "       purch_tax_value as purch_tax_value ,\n" +
                    "       tax_status as tax_status ,\n" +
                    "       hashedXml as hashedXml ,\n" +
                    "       doc_bill_num as doc_bill_num ,\n" +
                    "       source_bill_num as source_bill_num ,\n" +
                    "       user_id as user_id ,\n" +
                    "       tax_key as tax_key ,\n" +
                    "       tax_way as tax_way ,\n" +
                    "       vat_mat_type_id as vat_mat_type_id ,\n" +
                    "       vat_bill_type_id as vat_bill_type_id ,\n" +
                    "       vat_type_id as vat_type_id ,\n" +
                    "       signature as signature \n" +
                    "  FROM tbl_bell_extend where bell_id = %1$s; ", bellId);

            // The query is written against tbl_bell_extend and rewritten afterwards, so the column
            // list stays shared between bills and offers.
            if(isOffer)
                sql = PV.renameBellTablesToOffer(sql);

            cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                // Each row replaces b, so when several rows share a bell_id, the last one read is
                // the one returned.
                while (!cursor.isAfterLast()) {
                    // The new object gets this instance's context, so it can itself call insert or
                    // updateStatus.
                    b = new BellTaxInfo(context);
                    b.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    b.taxValue = cursor.getInt(cursor.getColumnIndexOrThrow("tax_value"));
                    b.bellId = cursor.getInt(cursor.getColumnIndexOrThrow("bell_id"));
                    b.taxType = TaxType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("tax_type")));
                    b.totalWithoutTax = cursor.getDouble(cursor.getColumnIndexOrThrow("total_without_tax"));
                    b.totalWithTax = cursor.getDouble(cursor.getColumnIndexOrThrow("total_with_tax"));
                    b.saleTaxValue = cursor.getDouble(cursor.getColumnIndexOrThrow("sale_tax_value"));
                    b.purchTaxValue = cursor.getDouble(cursor.getColumnIndexOrThrow("purch_tax_value"));
                    b.disAddValue = cursor.getDouble(cursor.getColumnIndexOrThrow("dis_add_value"));
                    b.totalMatPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("total_mat_price"));
                    b.qtySum = cursor.getDouble(cursor.getColumnIndexOrThrow("qty_sum"));
                    b.itemsCount = cursor.getDouble(cursor.getColumnIndexOrThrow("items_count"));
                    b.gainMat = cursor.getDouble(cursor.getColumnIndexOrThrow("gain_mat"));
                    b.costMat = cursor.getDouble(cursor.getColumnIndexOrThrow("cost_mat"));
                    b.finalTotal = cursor.getDouble(cursor.getColumnIndexOrThrow("final_total"));
                    b.costFinal = cursor.getDouble(cursor.getColumnIndexOrThrow("cost_final"));
                    b.gainFinal = cursor.getDouble(cursor.getColumnIndexOrThrow("gain_final"));
                    b.hashedXml = cursor.getString(cursor.getColumnIndexOrThrow("hashedXml"));
                    b.taxKey = cursor.getString(cursor.getColumnIndexOrThrow("tax_key"));
                    b.signature = cursor.getString(cursor.getColumnIndexOrThrow("signature"));
                    b.docBillNum = cursor.getString(cursor.getColumnIndexOrThrow("doc_bill_num"));
                    b.sourceBillNum = cursor.getString(cursor.getColumnIndexOrThrow("source_bill_num"));
                    // A null or unknown tax_status throws here, so the whole load returns null
                    // after the Toast.
                    b.taxStatus = BellTaxStatus.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("tax_status")));
                    // Null falls back to B2C. Other text is upper-cased first, so a stored "b2b"
                    // still reads as B2B.
                    String tWay= cursor.getString(cursor.getColumnIndexOrThrow("tax_way"));
                    if(tWay == null)
                        b.taxWay = BellTaxWay.B2C;
                    else
                        b.taxWay = BellTaxWay.valueOf(tWay.toUpperCase());
                    b.vatMatTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("vat_mat_type_id"));
                    b.vatBillTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("vat_bill_type_id"));
                    b.vatTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("vat_type_id"));
                    b.userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            PV.logError(e.toString());
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return b;
    }

    /**
     * Sets tax_status on every row whose bell_id equals b.id, in the offer table when isOffer is
     * true. Any exception, including a null b.id or null isOffer, is swallowed, so the caller gets
     * no signal of failure.
     */
    public void updateStatus(Bell b, BellTaxStatus status ,Boolean isOffer)
    {
        try {

            // The status name is quoted as a string literal and the id is inserted unquoted, for
            // example "... set tax_status ='taxed' where bell_id = 42; ".
            String sql =String.format("Update tbl_bell_extend set tax_status ='%1$s' where bell_id = %2$s; ",  status.name() , b.id.toString() );
            sql=PV.replaceHashWithPercent(sql);
            if(isOffer)
                sql=PV.renameBellTablesToOffer(sql);

            DatabaseHelper.getInstance(context).getDatabase().execSql(sql);

        } catch (Exception ignore) {
        }


    }

}
