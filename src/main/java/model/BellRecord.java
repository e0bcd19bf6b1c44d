/*
 * Loads bills page by page and sums bill totals per bill type, with amounts converted into a
 * requested currency. queryBells and loadTotalsByType each format one SQLite query with the
 * caller's filter text spliced in, run it through the DatabaseHelper singleton, and read the
 * cursor. queryBells yields new BellRecord objects sharing this context, while loadTotalsByType
 * yields KeyValueRecord rows. Both compute a bill's total from its items with tax and discount
 * adjustments, so bills without items never appear. A failure while reading rows keeps the rows
 * read so far, while a failure building or running the query returns null.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.KeyValueRecord;

import java.util.ArrayList;
import java.util.List;

public class BellRecord {
    /**
     * Context handed to every record created by queryBells and used to reach the database helper.
     */
    Context context;

    public BellRecord(Context cont) {
        context = cont;
        // ready starts false for every record, including those built by queryBells.
        ready = false;

    }

    public Integer bellId;
    /**
     * Filled by queryBells from the bill row and its joins. A null column becomes an empty string,
     * so readers need no null checks. total holds the computed bill total in the requested
     * currency.
     */
    public String type, date, time, number,
            total,
            account,
            accountCash,
            note,
            currency,
            currencyOper,
            isCash,
            cashValue,
            addDiscount, description, accountName, typeName, addDiscountType, addDiscountValue, currencySymbol;
    /**
     * Kept as strings because the query yields an empty string instead of a number when the value
     * is null.
     */
    public String gain, cost;
    public Boolean checked = false;
    public boolean ready;

    /**
     * Tax details that queryBells builds from the same cursor row as the other fields.
     */
    public com.dalvifen.fadi.easyaccounting.bells.BellTaxInfo extension;

    /**
     * Returns one page of bills ordered newest first by date then time, or null on failure. %1$s
     * and the first plain %s both take curId, because plain %s counts arguments from the first
     * regardless of explicit indexes. The next plain %s take filter, limit_start and limit_count,
     * and %5$s takes PV.defaultCode. filter must be empty or a clause over aliases such as tbell,
     * taccount or tbalance, since it lands just before order by.
     */
    public List queryBells(String curId, String filter, Integer limit_start, Integer limit_count, String cur) {
        List list = new ArrayList<>();
        Cursor c = null;
        try {
            // Per bill, each item adds qty*(1+tax_oper)*price*o2. For AddDiscountType 'p' it is
            // lowered ('d') or raised ('a') by AddDiscountValue percent; a type 'v' value is added
            // or subtracted once, times o2. Example: two items of qty 2, price 5, tax_oper 0.1 and
            // o2 1 give 11 each. With 'd','p',10 each becomes 9.9, total 19.8; with 'a','v',3 the
            // total is 22 + 3 = 25. Missing tbl_bell_extend rows yield defaults like 'none', 0,
            // 'B2C' and 'saved'.
            String query = String.format("WITH cu AS (\n" +
                    "    SELECT Cur,\n" +
                    "           max(date),\n" +
                    "           1 / round(oper, 10) * round( (\n" +
                    "                                            SELECT oper\n" +
                    "                                              FROM (\n" +
                    "                                                       SELECT max(date) AS date,\n" +
                    "                                                              *\n" +
                    "                                                         FROM tbl_cur_oper\n" +
                    "                                                        GROUP BY Cur\n" +
                    "                                                   )\n" +
                    "                                             WHERE Cur = '%1$s'\n" +
                    "                                        ), 10) AS o2\n" +
                    "      FROM tbl_cur_oper\n" +
                    "     GROUP BY Cur\n" +
                    ")\n" +
                    "\n" +
                    " select ifnull(round(gain * (\n" +
                    "                            SELECT o2\n" +
                    "                              FROM cu\n" +
                    "                             WHERE cur = %5$s\n" +
                    "                        ), 10),'') as gain , ifnull(round(cost * (\n" +
                    "                            SELECT o2\n" +
                    "                              FROM cu\n" +
                    "                             WHERE cur = %5$s\n" +
                    "                        ), 10),'') as cost, round( tbalance.bellkaid,10 ) as bellkaid ,tbell.* , taccount.Name as accountName ,tcur.Symbol as curSymbol , ttype.Name typeName" +
                    "        ,ifnull(tbellextend.tax_type,'none') AS tax_type,\n" +
                    "       ifnull(tbellextend.tax_value,0) AS tax_value,\n" +
                    "       ifnull(tbellextend.total_without_tax,0) AS total_without_tax,\n" +
                    "       ifnull(tbellextend.total_mat_price,0) AS total_mat_price,\n" +
                    "       ifnull(tbellextend.dis_add_value,0) AS dis_add_value,\n" +
                    "       ifnull(tbellextend.qty_sum,0) AS qty_sum,\n" +
                    "       ifnull(tbellextend.items_count,0) AS items_count,\n" +
                    "       ifnull(tbellextend.gain_mat,0) AS gain_mat,\n" +
                    "       ifnull(tbellextend.cost_mat,0) AS cost_mat,\n" +
                    "       ifnull(tbellextend.final_total,0) AS final_total,\n" +
                    "       ifnull(tbellextend.cost_final,0) AS cost_final,\n" +
                    "       ifnull(tbellextend.gain_final,0) AS gain_final,\n" +
                    "       ifnull(tbellextend.total_with_tax,0) AS total_with_tax,\n" +
                    "       ifnull(tbellextend.sale_tax_value,0) AS sale_tax_value,\n" +
                    "       ifnull(tbellextend.purch_tax_value,0) AS purch_tax_value,\n" +
                    "        ifnull(tbellextend.vat_mat_type_id,'') AS vat_mat_type_id,\n" +
                    "        ifnull(tbellextend.vat_bill_type_id,'') AS vat_bill_type_id,\n" +
                    "        ifnull(tbellextend.vat_type_id,'') AS vat_type_id,\n" +
                    "        ifnull(tbellextend.hashedXml,'') AS hashedXml,\n" +
                    "        ifnull(tbellextend.tax_key,'') AS tax_key,\n" +
                    "        ifnull(tbellextend.tax_way,'B2C') AS tax_way,\n" +
                    "        ifnull(tbellextend.signature,'') AS signature,\n" +
                    "        ifnull(tbellextend.doc_bill_num,'') AS doc_bill_num,\n" +
                    "        ifnull(tbellextend.source_bill_num,'') AS source_bill_num,\n" +
                    "        ifnull(tbellextend.tax_status,'saved') AS tax_status" +
                    " from tbl_bell as tbell\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "       LEFT JOIN\n" +
                    "       tbl_bell_extend AS tbellextend ON tbell.id = tbellextend.bell_id \n" +
                    "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                    " inner join tbl_cur as tcur on tcur.ID = tbell.Cur \n" +
                    "inner join (select tbell.ID,   ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    "  as bellkaid   ,sum(gain) as gain\n" +
                    "    ,sum(cost) as cost\n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round( (select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "group by bell) as tbalance on tbalance.ID = tbell.ID    %s order by date  desc , time desc \n" +
                    " LIMIT %s, %s", curId, filter, limit_start, limit_count, PV.defaultCode);


            // The query text already contains every value, so it is run without selection
            // arguments.
            c = DatabaseHelper.getInstance(context).getDatabase().rawQuery(
                    query);

            // A failure while reading a row is caught here, keeping the records read so far and
            // still reaching the close below.
            try {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        BellRecord record = new BellRecord(context);
                        // bellkaid is the converted bill total rounded to 10 decimal places, read
                        // as text.
                        record.total = c.getString(c.getColumnIndexOrThrow("bellkaid"));
                        if (record.total == null) record.total = "";

                        // Only the bill ID is read as a number; the other header columns are read
                        // as strings.
                        record.bellId = c.getInt(c.getColumnIndexOrThrow("ID"));
                        record.number = c.getString(c.getColumnIndexOrThrow("Num1"));
                        if (record.number == null) record.number = "";

                        record.type = c.getString(c.getColumnIndexOrThrow("Type"));
                        if (record.type == null) record.type = "";

                        record.date = c.getString(c.getColumnIndexOrThrow("Date"));
                        if (record.date == null) record.date = "";

                        record.time = c.getString(c.getColumnIndexOrThrow("Time"));
                        if (record.time == null) record.time = "";

                        record.account = c.getString(c.getColumnIndexOrThrow("Account"));
                        if (record.account == null) record.account = "";

                        record.accountCash = c.getString(c.getColumnIndexOrThrow("AccountCash"));
                        if (record.accountCash == null) record.accountCash = "";

                        record.currency = c.getString(c.getColumnIndexOrThrow("Cur"));
                        if (record.currency == null) record.currency = "";

                        record.currencyOper = c.getString(c.getColumnIndexOrThrow("Cur_oper"));
                        if (record.currencyOper == null) record.currencyOper = "";

                        record.isCash = c.getString(c.getColumnIndexOrThrow("IsCash"));
                        if (record.isCash == null) record.isCash = "";

                        record.cashValue = c.getString(c.getColumnIndexOrThrow("CashValue"));
                        if (record.cashValue == null) record.cashValue = "";

                        record.addDiscount = c.getString(c.getColumnIndexOrThrow("AddDiscount"));
                        if (record.addDiscount == null) record.addDiscount = "";

                        record.addDiscountType = c.getString(c.getColumnIndexOrThrow("AddDiscountType"));
                        if (record.addDiscountType == null) record.addDiscountType = "";

                        record.addDiscountValue = c.getString(c.getColumnIndexOrThrow("AddDiscountValue"));
                        if (record.addDiscountValue == null) record.addDiscountValue = "";

                        record.description = c.getString(c.getColumnIndexOrThrow("Decs"));
                        if (record.description == null) record.description = "";

                        record.note = c.getString(c.getColumnIndexOrThrow("Note"));
                        if (record.note == null) record.note = "";

                        record.accountName = c.getString(c.getColumnIndexOrThrow("accountName"));
                        if (record.accountName == null) record.accountName = "";

                        record.typeName = c.getString(c.getColumnIndexOrThrow("typeName"));
                        if (record.typeName == null) record.typeName = "";

                        record.currencySymbol = c.getString(c.getColumnIndexOrThrow("curSymbol"));
                        if (record.currencySymbol == null) record.currencySymbol = "";

                        // No empty-string fallback is needed here because the query already
                        // replaces null gain and cost with an empty string.
                        record.cost = c.getString(c.getColumnIndexOrThrow("cost"));
                        record.gain = c.getString(c.getColumnIndexOrThrow("gain"));

                        // Tax info from the bell's extension row
                        record.extension = com.dalvifen.fadi.easyaccounting.bells.BellTaxInfo.fromCursor(c, record);

                        list.add(record);
                        // Advancing after each add; the loop ends once the cursor moves past the
                        // last row.
                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                // The exception is only printed, so the caller gets a possibly shortened list with
                // no sign of the failure.
                e.printStackTrace();
            }

        } catch (Exception e) {


            // Reached when formatting or running the query fails, before any row is read.
            PV.logError(e.toString());
            return null;
        }
        // Closing in its own try means a failure to close also discards the rows read and returns
        // null.
        try {
            c.close();
            return list;
        } catch (Exception e) {


            PV.logError(e.toString());
            return null;
        }


    }

    /**
     * Returns one KeyValueRecord per bill type with its summed total and bill count, padded to at
     * least two entries, or null on failure. taxWay must not be null because isEmpty is called on
     * it. curId fills the first %s and filter the second, which lands inside the inner select
     * before its order by.
     */
    public List loadTotalsByType(String curId, String filter, String taxWay) {

        List list = new ArrayList<>();
        try {
            // The inner select computes bellkaid per bill as in queryBells. The outer select
            // groups those bills by Type, sums the totals rounded to 10 places, and counts the
            // bills.
            String query = String.format("select Round( sum(bellkaid),10) as the_total, Type ,COUNT(ID) as count from (\n" +
                    "select  tbalance.bellkaid,tbell.* , taccount.Name as accountName , ttype.Name typeName  from tbl_bell as tbell\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = tbell.Type\n" +
                    "left join tbl_bell_extend as tbellextend on tbellextend.bell_id = tbell.ID\n" +
                    "inner join (select tbell.ID,   ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    "  as bellkaid\n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tbell.Cur = t1.Cur\n" +
                    "group by bell) as tbalance on tbalance.ID = tbell.ID \n" +
                    "\n" +
                    "%s\n" +
                    " order by tbell.id desc\n" +
                    "\n" +
                    ") as a\n" +
                    "group by a.Type", curId, filter);
            // With a tax way given, totals are summed without currency conversion
            if (!taxWay.isEmpty()) {
                // Runs on the finished text, so every o2 turns into 1: price*o2 becomes price*1,
                // and each bill is summed in its own currency.
                query = query.replace("o2", "1");
                // The first replace turned the alias "as o2" into "as 1"; this turns it back into
                // an identifier.
                query = query.replace("as 1", "as o1");
            }
            Cursor cursor_ = DatabaseHelper.getInstance(context).getDatabase().rawQuery(
                    query);
            // Same reading pattern as queryBells: a row failure is printed and the rows read so
            // far are kept.
            try {
                if (cursor_.moveToFirst()) {
                    while (!cursor_.isAfterLast()) {

                        KeyValueRecord r = new KeyValueRecord();
                        // Chained assignment: key and value both get formatMoney of the_total.
                        // value is then passed through formatMoneyString when not null, while key
                        // keeps the first form.
                        r.key =
                        r.value = PV.formatMoney(cursor_.getDouble(cursor_.getColumnIndexOrThrow("the_total")));
                        if(r.value==null)   r.value="0";
                        else r.value =PV.formatMoneyString(r.value);


                        // unit carries the bill type and note carries the bill count, each
                        // defaulting to "0" when null.
                        r.unit = cursor_.getString(cursor_.getColumnIndexOrThrow("Type"));
                        if(r.unit==null)   r.unit="0";

                        r.note =cursor_.getString(cursor_.getColumnIndexOrThrow("count"));
                        if(r.note==null) r.note="0";

                        list.add(r);

                        cursor_.moveToNext();


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Pads the result to at least two entries. When it is empty, the same record instance
            // is added twice, so changing one changes both. Padding rows leave key unset.
            if (list.size() == 0) {
                KeyValueRecord r = new KeyValueRecord();
                r.value = "0";
                r.unit = "0";
                r.note = "0";
                list.add(r);
                list.add(r);
            } else if (list.size() == 1) {
                KeyValueRecord r = new KeyValueRecord();
                r.value = "0";
                r.unit = "0";
                r.note = "0";
                list.add(r);
            }
            // Closed after padding; a failure while reading rows still reaches this close.
            cursor_.close();
            return list;

        } catch (Exception e) {


            // Any failure outside row reading returns null instead of the padded list.
            PV.logError(e.toString());
            return null;
        }
    }
}
