/*
 * Produces the rows of an accounting app's report screens by running hand-written SQLite queries
 * over invoices (tbl_bell and tbl_bellitem), journal entries (tbl_kaid), accounts, materials and
 * currency rates, then copying each result row into a new ReportItem with an id, a name, a value
 * string and a report-type tag. ReportItem is both that row type and the query runner: each query
 * method fills a template with String.format, passing caller filter text and a target currency id,
 * runs it through DatabaseHelper, and returns a fresh list, or logs through PV.logError and
 * returns null. Amounts in most queries are converted by a per-currency factor o2 joined from
 * tbl_cur_oper, which the "one" mode strips out. Several list methods have a count counterpart
 * that wraps nearly the same inner query in COUNT.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DbClass.SD;

import java.util.ArrayList;
import java.util.List;

import model.AccountBalance;
import model.Currency;
import model.Snapshot;

/**
 * Each instance is either a result row, holding id, name, value and reportType, or the runner
 * whose context the query methods use. The query methods never change the runner's own fields, and
 * they give every row they create the same context.
 */
public class ReportItem {
    /**
     * Passed to DatabaseHelper.getInstance on every query, handed to each row a query creates, and
     * used by getProfitSummary to read the R.string.Net_cash label.
     */
    Context context;

    /**
     * Row key read from each query's ID column. Depending on the report it holds an account id, an
     * invoice id, a material id, a material parent id, a currency id, a Snapshot rowId, a summary
     * section code such as 0 for headers, or the negative codes -2, -3 and -4 that getExpenses
     * uses for its fixed lines.
     */
    public Integer id;
    /**
     * Display text from the Name column. The query methods replace a SQL NULL with the empty
     * string, but getMatGains copies Snapshot.note as it is, so there it can still be null.
     */
    public String name;
    /**
     * Amount or count kept as text. getSummaryEvents, getProfitSummary and getCashOut pass it
     * through PV.formatMoneyString, and getCashIn through PV.formatMoneyParsed. getCashes,
     * getMatGains and the net-cash rows use PV.formatAmount, getExpenses removes minus signs, and
     * the gain and ranking lists keep the raw SQLite text. The summary methods later parse
     * formatted values back with PV.arabicDigitsToLatin and Double.parseDouble, so formatter
     * output has to survive that round trip.
     */
    public String value;


    /**
     * Tells the caller which report produced the row. Each method sets one fixed tag, except the
     * two ranking methods, which choose between a most tag and a less tag from the sort direction.
     */
    public SD.Reports reportType;

    /**
     * Stores the context only; id, name, value and reportType stay null until a query method fills
     * them.
     */
    public ReportItem(Context context) {
        this.context = context;
    }

    /**
     * Replaces the entry at index 1 of the shared PV.backupFileLines with msg and then calls
     * PV.writeNameFile, so the text is handled by whatever PV does with that list. The method is
     * static and uses no instance state.
     */
    public static void showMessage(String msg) {
        PV.backupFileLines.set(1, msg);
        PV.writeNameFile();
    }

    /**
     * Returns the general summary as eight rows: a header, total purchases, total sales, total
     * expenses, a cash header, total cash paid, total cash received, and then a computed net-cash
     * row. wheres is appended after other invoice conditions, so it must be empty or start with
     * "and". currencyId names the currency every amount is converted into, and currencyType "one"
     * turns that conversion off. Any failure, including a short result, gives null.
     */
    public List getSummaryEvents(String wheres, String currencyId, String currencyType) {
        // Kept in query order, because the net-cash step reads two rows by position.
        List<ReportItem> EventList = new ArrayList();
        // Declared outside the try so the catch can close it if reading fails after the query ran.
        Cursor cursor = null;
        // Format arguments: %1$s is wheres for the tbl_bell subqueries and %2$s is the target
        // currency id. %3$s is a copy of wheres with tmain.Date rewritten to tmain.the_date, for
        // the tbl_kaid subqueries, which also use the alias tmain but keep their date in the_date.
        // The replace is case-sensitive, so a filter written as tmain.date reaches the journal
        // subqueries unchanged.
        try {

            // Every subquery joins t1 to convert its amounts. Grouping tbl_cur_oper by Cur with
            // max(date) makes SQLite take oper from each currency's latest row, and o2 is the
            // target currency's latest oper divided by the row currency's. Example: a row currency
            // with oper 4 and a target with oper 2 give o2 = 0.5, so 100 becomes 50, while a row
            // already in the target currency gets 1. Invoices whose currency has no rate row drop
            // out of the inner join, and a target without a rate makes o2 NULL, which the sums
            // then skip.
            String query = String.format("select 0 as ID, 'مجمل الفواتير والأرباح' as Name, '' as value\n" +
                            "Union all\n" +
                            "SELECT 1 as ID, 'مجموع المشتريات' as Name, ifnull(sum(value),0)as value from (\n" +
                            "select  sum(price*qty*(1+tax_oper)*ttype.StoreEffect)*t1.o2\n" +
                            "\n" +
                            "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                            " as value from tbl_bellitem as tbitem\n" +
                            "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                            "inner join tbl_bellType as ttype on tmain.Type = ttype.ID   inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type = 1 OR tmain.Type = 14) %1$s\n" +
                            "group by tmain.ID\n" +
                            ")\n" +
                            "UNION ALL\n" +
                            "SELECT 2 as ID, 'مجموع المبيعات' as Name,ifnull( sum(value),0)as value from (\n" +
                            "select sum(price*qty*(1+tax_oper)*ttype.StoreEffect)*-1*t1.o2\n" +
                            "\n" +
                            "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                            " as value from tbl_bellitem as tbitem\n" +
                            "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                            "inner join tbl_bellType as ttype on tmain.Type = ttype.ID   inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type = 2 OR tmain.Type = 13)  %1$s\n" +
                            "group by tmain.ID\n" +
                            ")\n" +
                            "\n" +
                            "Union all \n" +
                            "\n" +
                            "SELECT 3 as ID, 'مجموع المصاريف' as Name,ifnull( sum(value),0)as value from (\n" +
                            "select sum(Madean)*t1.o2 as value\n" +
                            " from tbl_kaid as tmain\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where tmain.Madean !=0 AND SourceTable = 8 %3$s\n" +
                            "group by tmain.ID\n" +
                            " UNION ALL \n" +
                            "select  sum(price*qty*(1+tax_oper))*t1.o2 as value from tbl_bellitem as tbitem\n" +
                            "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type = 15 )  %1$s\n" +
                            "group by tmain.ID\n" +
                            "union all\n" +
                            "select -1*ifnull( sum(bellkaid),0)as value from (\n" +
                            "select  round( tbalance.bellkaid *-1*ttype.StoreEffect  ,10 ) as bellkaid ,tmain.* from tbl_bell as tmain\n" +
                            "Inner join tbl_bellType as ttype on ttype.ID = tmain.Type\n" +
                            "inner join (select tmain.ID,   ifnull( sum( ( qty*(1+tax_oper)*price*t1.o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                            "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*t1.o2 \n" +
                            "  as bellkaid \n" +
                            "from tbl_bellItem as titem \n" +
                            "inner join tbl_bell as tmain on tmain.ID = titem.Bell \n" +
                            "\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round( (select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s  ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                            "on tmain.Cur = t1.Cur\n" +
                            "group by bell) as tbalance on tbalance.ID = tmain.ID     WHERE tmain.ID !=0   %1$s   \n" +
                            "\n" +
                            ") where bellkaid <0 )\n" +
                            "Union all \n" +
                            "select 0 as ID, 'الحركات النقدية' as Name, '' as value\n" +
                            "Union all\n" +
                            "select 1 as ID, 'المدفوعات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                            "SELECT 4 as ID, 'مدفوعات المشتريات' as Name,ifnull( sum(value),0)as value from (\n" +
                            "\n" +
                            "select  sum(tmain.CashValue)*t1.o2 as value from tbl_bell as tmain \n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type = 1 OR tmain.Type = 13) and iscash = 'n' %1$s\n" +
                            "group by tmain.ID\n" +
                            ")\n" +
                            "UNION ALL\n" +
                            "SELECT 4 as ID, 'المشتريات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                            "\n" +
                            "select (case IsCash when 'n' THEN 0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) \n" +
                            "                    - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                            "                    +(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                            "                     END) as value from tbl_bellitem as tbitem\n" +
                            "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type = 1 OR tmain.Type = 13) and iscash = 'y' %1$s\n" +
                            "group by tmain.ID\n" +
                            "\n" +
                            ")\n" +
                            "UNION ALL\n" +
                            "SELECT 4 as ID, 'المدفوعات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                            "select sum(Madean)*t1.o2 as value\n" +
                            " from tbl_kaid as tmain\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where tmain.Madean !=0  AND ( tmain.AccountCash =2 OR ( tmain.AccountOpp =2 AND tmain.AccountCash !=2)) %3$s\n" +
                            "group by tmain.ID\n" +
                            ")\n" +
                            "\n" +
                            ")\n" +
                            "UNION ALL\n" +
                            "\n" +
                            "select 1 as ID, 'المقبوضات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                            "SELECT 3 as ID, 'المقبوضات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                            "select sum(Daean)*t1.o2 as value\n" +
                            " from tbl_kaid as tmain\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where tmain.Daean !=0  AND ( tmain.AccountCash =2 OR ( tmain.AccountOpp =2 AND tmain.AccountCash !=2)) %3$s\n" +
                            "group by tmain.ID\n" +
                            ")\n" +
                            "UNION ALL\n" +
                            "SELECT 4 as ID, 'المبيعات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                            "\n" +
                            "select  (case IsCash when 'n' THEN 0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) \n" +
                            "                    - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                            "                    +(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                            "                     END) as value from tbl_bellitem as tbitem\n" +
                            "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type = 2 OR tmain.Type = 14) and iscash = 'y' %1$s\n" +
                            "group by tmain.ID\n" +
                            "\n" +
                            ")\n" +
                            "UNION ALL\n" +
                            "SELECT 4 as ID, 'مقبوضات المبيعات' as Name,ifnull( sum(value),0)as value from (\n" +
                            "\n" +
                            "select  sum(tmain.CashValue)*t1.o2 as value from tbl_bell as tmain \n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type = 2 OR tmain.Type = 14) and iscash = 'n' %1$s\n" +
                            "group by tmain.ID))\n", wheres, currencyId,
                    wheres.replace("tmain.Date", "tmain.the_date"));

            // "one" leaves amounts in their own currency instead of converting them
            if (currencyType.equals("one")) {
                // The replacement is plain text matching, so only factors spelled exactly *t1.o2
                // become *1. A new amount expression must keep that spelling to follow this mode.
                query = query.replace("*t1.o2", "*1");
            }
            // Runs the finished SQL. PV.replaceHashWithPercent is applied only after String.format
            // has filled every placeholder.
            cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));

            // The do-while form reads the current row before advancing, so moveToFirst must
            // succeed first. An empty cursor skips straight to the net-cash step, where get(6)
            // then fails and the method returns null.
            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem(context);
                    // getColumnIndexOrThrow raises IllegalArgumentException when an alias is
                    // missing, and the catch turns that into a null result, so the aliases ID,
                    // Name and value must stay in the query.
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (item.name == null) item.name = "";
                    // Header rows select '' as value, which arrives as an empty string rather than
                    // null, so they still pass through formatMoneyString. Only a SQL NULL takes
                    // the empty-string branch.
                    item.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if (item.value == null) item.value = "";
                    else item.value = PV.formatMoneyString(item.value);
                    // Every row of this report, headers included, carries the GetALLEvent tag.
                    item.reportType = SD.Reports.GetALLEvent;

                    EventList.add(item);

                } while (cursor.moveToNext());
            }
            // Appended after all query rows, so it lands at index 7 when the query returned its
            // seven rows.
            ReportItem item = new ReportItem(context);
            item.id = 1;
            item.name = "صافي النقدية ";

            // Positions follow the fixed UNION ALL order, with index 6 cash received and index 5
            // cash paid, so the value is received minus paid. Both strings are already formatted,
            // hence PV.arabicDigitsToLatin before Double.parseDouble. For example, received 1500
            // and paid 400 give 1100, which PV.formatAmount formats again. A short list makes get
            // throw, a string the parser rejects throws NumberFormatException, and both end in the
            // catch.
            item.value = PV.formatAmount(Double.parseDouble(PV.arabicDigitsToLatin(EventList.get(6).value)) - Double.parseDouble(PV.arabicDigitsToLatin(EventList.get(5).value)));

            item.reportType = SD.Reports.GetALLEvent;

            EventList.add(item);
            // On the success path the cursor is closed only after the net-cash row is built; the
            // catch below closes it on the failure path.
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            // Only the exception's toString is logged, not its stack trace.
            PV.logError(e.toString());
            // The partly built list is discarded on any failure, so callers must test for null
            // before showing the report.
            return null;
        }
        return EventList;
    }



    /**
     * Sums estimated profit per account over sale invoices of types 2 and 13, sorted by account
     * name and paged with LIMIT offset, pageSize. wheres is inserted right after the join on
     * tbl_bellType, so it must be empty or start with "and". Because that join is an inner join,
     * the filter removes sale lines just as a WHERE clause would. Amounts are converted into
     * PV.defaultCode's currency, and this method has no "one" mode.
     */
    public List getAccountGains(String wheres, String pageSize, String offset) {
        List<ReportItem> EventList = new ArrayList();
        // Cost lookup order inside the query: first tprice, the average purchase price in the sold
        // unit. Next come priceu0, priceu1 and priceu2, averages over purchases recorded in the
        // material's units of the_order 0, 1 and 2, scaled by the sold unit's u0, u1 or u2 from
        // tbl_units_detail. Each step is used only when the previous one gives NULL, and if all
        // are NULL the whole sale value counts as gain. A zero denominator in SQLite division
        // yields NULL, so that case falls through too.
        try {

            // Gain per sale line is qty*(1+tax_oper)*(price*o2 - cost), multiplied by -1 and by
            // the invoice type's StoreEffect. The average cost is
            // sum(price*o2*qty*(1+tax_oper)*StoreEffect)/sum(qty*(1+tax_oper)*StoreEffect) over
            // purchase types 1 and 14. Example with tax 0 and StoreEffect 1 on purchases: buying 2
            // at 10 and 3 at 15 gives 65/5 = 13, so selling 4 at 20 gives 4*(20-13) = 28 before
            // the -1*StoreEffect factor. That factor leaves 28 when the sale type's StoreEffect is
            // -1.
            String query = String.format("select accountID  as ID, accountName as Name , sum(gain) as value from(\n" +
                    "select tbitem.*,\n" +
                    "tmat.Name as matName,\n" +
                    "tmat.ID as matID,\n" +
                    "taccount.Name as accountName\n" +
                    ",taccount.ID as accountID\n" +
                    ",tunit.Name as unitname\n" +
                    ",ifnull( \n" +
                    "ifnull( tprice.cost,\n" +
                    "ifnull(priceu0.cost*tdetail0.u0,\n" +
                    "ifnull(priceu1.cost*tdetail1.u1,priceu2.cost*tdetail1.u2)\n" +
                    ")\n" +
                    ")\n" +
                    ",0) as cost  \n" +
                    ",ifnull( \n" +
                    "ifnull( \n" +
                    "qty*(1+tax_oper) *(price*t1.o2-tprice.cost) ,\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu0.cost*tdetail0.u0),\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu1.cost*tdetail1.u1),qty*(1+tax_oper) *(price*t1.o2-priceu2.cost*tdetail2.u2))\n" +
                    ")\n" +
                    "\n" +
                    ") \n" +
                    "\n" +
                    ", price*t1.o2*qty*(1+tax_oper))*-1*ttype.StoreEffect as gain\n" +
                    "\n" +
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell and (tmain.Type = 2 OR tmain.Type = 13) inner join tbl_bellType as ttype on tmain.Type = ttype.ID %1$s  \n" +
                    "\n" +
                    "left join (select  round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,mat,unit from tbl_bellItem as tb inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID \n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %4$s) ,10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    " where (tbell.Type = 1 OR tbell.Type  = 14)  group by mat ,unit) as tprice on tprice.Mat = tbitem.Mat and tprice.Unit = tbitem.Unit\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 0\n" +
                    "group by mat ,unit) as priceu0 on priceu0.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 1\n" +
                    "group by mat ,unit) as priceu1 on priceu1.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 2\n" +
                    "group by mat ,unit) as priceu2 on priceu2.Mat = tbitem.Mat\n" +
                    "\n" +
                    "\n" +
                    "left join tbl_units_detail as tdetail0 on tdetail0.unit_id = tbitem.Unit and tdetail0.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail1 on tdetail1.unit_id = tbitem.Unit and tdetail1.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail2 on tdetail2.unit_id = tbitem.Unit and tdetail2.mat_id = tbitem.Mat\n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbitem.Mat\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.unit\n" +
                    "inner join tbl_account as taccount on tmain.Account = taccount.ID\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "\n" +
                    ")\n" +
                    "\n" +
                    "group by accountID\n" +
                    "order by accountName\n" +
                    "limit %2$s,%3$s", wheres, offset, pageSize, PV.defaultCode);

            // Runs the gain query. The outer select groups the per-line gains by accountID, so
            // each account appears once per page.
            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));
            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem(context);
                    // ID here is the account id from tbl_account.
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (item.name == null) item.name = "";

                    // The sum stays raw SQLite text with no formatting, and a NULL sum becomes the
                    // empty string.
                    item.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if (item.value == null) item.value = "";

                    item.reportType = SD.Reports.GainAccount;

                    EventList.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            // null, not an empty list, signals failure to the caller.
            return null;
        }
        return EventList;
    }

    /**
     * Builds one row per currency returned by Currency.loadAll, each holding that currency's cash
     * balance. For each currency the filter gets " and tmain.Cur = id" appended, the same id is
     * passed as the conversion target, and "one" strips the *t1.o2 factors. The rows are
     * restricted to that currency, which is also the target, so amounts stay in its own units. A
     * failure for any currency discards every row and returns null.
     */
    public List getCashes(String wheres) {
        List<ReportItem> EventList = new ArrayList();
        try {
            // The result of loadAll is cast without a check. An element of another type fails with
            // ClassCastException inside the loop, which the catch handles like any other error.
            List<Currency> mats = (List<Currency>) new Currency(this.context).loadAll();


            for (Currency currency : mats) {
                // Example: currency id 3 turns the filter into wheres + " and tmain.Cur = 3" with
                // target "3". getCashBalance passes the filter to its invoice branches and,
                // rewritten, to its journal branches. Both alias their table as tmain, so the
                // currency restriction applies to each. A null result from getCashBalance makes
                // cashIn.balance throw, which ends the whole method in the catch.
                AccountBalance cashIn = getCashBalance(wheres + String.format(" and tmain.Cur = %s", currency.currencyId), String.valueOf(currency.currencyId), "one");
                ReportItem item = new ReportItem(context);
                item.id = currency.currencyId;
                item.name = currency.name;
                // balance is cash received minus cash paid, as computed by getCashBalance.
                item.value = PV.formatAmount(cashIn.balance);

                item.reportType = SD.Reports.Cashes;
                EventList.add(item);

            }
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return EventList;
    }

    /**
     * Sums the same estimated profit per sale invoice instead of per account. ID is the invoice
     * id, Name is the invoice's account name, and rows come newest invoice id first, paged with
     * LIMIT offset, pageSize. wheres follows the same rule as in getAccountGains.
     */
    public List getBellGains(String wheres, String pageSize, String offset) {
        List<ReportItem> EventList = new ArrayList();
        try {

            // Apart from the extra bellID column, the grouping and the ordering, this text repeats
            // the getAccountGains query. A change to the cost or gain logic belongs in each gain
            // query and in its count query, or the totals will not match the lists.
            String query = String.format("select bellID  as ID, accountName as Name , sum(gain) as value from(\n" +
                    "select tbitem.*,\n" +
                    "tmain.ID as bellID,tmat.Name as matName,\n" +
                    "tmat.ID as matID,\n" +
                    "taccount.Name as accountName\n" +
                    ",taccount.ID as accountID\n" +
                    ",tunit.Name as unitname\n" +
                    ",ifnull( \n" +
                    "ifnull( tprice.cost,\n" +
                    "ifnull(priceu0.cost*tdetail0.u0,\n" +
                    "ifnull(priceu1.cost*tdetail1.u1,priceu2.cost*tdetail1.u2)\n" +
                    ")\n" +
                    ")\n" +
                    ",0) as cost  \n" +
                    ",ifnull( \n" +
                    "ifnull( \n" +
                    "qty*(1+tax_oper) *(price*t1.o2-tprice.cost) ,\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu0.cost*tdetail0.u0),\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu1.cost*tdetail1.u1),qty*(1+tax_oper) *(price*t1.o2-priceu2.cost*tdetail2.u2))\n" +
                    ")\n" +
                    "\n" +
                    ") \n" +
                    "\n" +
                    ", price*t1.o2*qty*(1+tax_oper))*-1*ttype.StoreEffect as gain\n" +
                    "\n" +
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell and (tmain.Type = 2 OR tmain.Type = 13) inner join tbl_bellType as ttype on tmain.Type = ttype.ID %1$s  \n" +
                    "\n" +
                    "left join (select  round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,mat,unit from tbl_bellItem as tb inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID \n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %4$s) ,10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    " where (tbell.Type = 1 OR tbell.Type  = 14)  group by mat ,unit) as tprice on tprice.Mat = tbitem.Mat and tprice.Unit = tbitem.Unit\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 0\n" +
                    "group by mat ,unit) as priceu0 on priceu0.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 1\n" +
                    "group by mat ,unit) as priceu1 on priceu1.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 2\n" +
                    "group by mat ,unit) as priceu2 on priceu2.Mat = tbitem.Mat\n" +
                    "\n" +
                    "\n" +
                    "left join tbl_units_detail as tdetail0 on tdetail0.unit_id = tbitem.Unit and tdetail0.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail1 on tdetail1.unit_id = tbitem.Unit and tdetail1.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail2 on tdetail2.unit_id = tbitem.Unit and tdetail2.mat_id = tbitem.Mat\n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbitem.Mat\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.unit\n" +
                    "inner join tbl_account as taccount on tmain.Account = taccount.ID\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "\n" +
                    ")\n" +
                    "\n" +
                    "group by bellID \n" +
                    "order by bellID desc\n" +
                    "limit %2$s,%3$s", wheres, offset, pageSize, PV.defaultCode);

            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));
            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem(context);
                    // ID is the invoice id (bellID).
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (item.name == null) item.name = "";

                    // Raw summed gain text; a NULL sum becomes the empty string.
                    item.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if (item.value == null) item.value = "";

                    item.reportType = SD.Reports.GainBell;

                    EventList.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return EventList;
    }

    /**
     * Totals cash received and cash paid for rows whose AccountCash is 2 and returns them in an
     * AccountBalance with balance = received - paid. precision is substituted as the target
     * currency id in %2$s, and orderBy equal to "one" strips the *t1.o2 factors; getCashes uses
     * that mode. Returns null on failure.
     */
    public AccountBalance getCashBalance(String wheres, String precision, String orderBy) {
        List<ReportItem> EventList = new ArrayList();
        try {

            // The journal branches read the_date, so their copy of the filter has tmain.Date
            // rewritten. The rewrite is case-sensitive.
            String kaidWheres = wheres.replace("tmain.Date", "tmain.the_date");
            // The first SELECT yields one row, the total cash received. It adds cash-sale totals
            // for types 2 and 14 with iscash 'y', the CashValue of credit sales with iscash 'n',
            // and journal credit amounts (Daean). Each branch yields one value per invoice or
            // entry, zero values are dropped, and the outer sum adds the rest.
            String query = String.format("select sum(value) as value from(select ID, Name , value from(\n" +
                    "select date , time, taccount.ID,('مبيعات نقدية ' || '-' || taccount.Name) as Name,\n" +
                    "(case IsCash when 'n' THEN\n" +
                    "                         0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) \n" +
                    "                    - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "                    +(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    "                     END) as value from tbl_bellitem as tbitem\n" +
                    "\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur \n" +
                    "where (tmain.Type = 2 OR tmain.Type = 14) and tmain.AccountCash = 2 and iscash = 'y' %1$s  \n" +
                    "group by tmain.ID\n" +
                    "union all\n" +
                    "select date , time,  taccount.ID,('دفعة من مبيع ' || '-' || taccount.Name) as Name, sum(tmain.CashValue)*t1.o2 as value from tbl_bell as tmain \n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 2 OR tmain.Type = 14) and tmain.AccountCash = 2 and iscash = 'n'  %1$s \n" +
                    "group by tmain.ID\n" +
                    "union all \n" +
                    "select the_date as date , the_time as time,  taccount.ID,((case tmain.SourceTable  when 9 then'ايرادات' else   'مقبوضات ' END)  || '-' || taccount.Name) as Name, sum(Daean)*t1.o2 as value\n" +
                    " from tbl_kaid as tmain\n" +
                    " inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where tmain.Daean !=0 and tmain.AccountCash = 2 AND ( tmain.AccountCash =2 OR ( tmain.AccountOpp =2 AND tmain.AccountCash !=2)) %3$s \n" +
                    "group by tmain.ID\n" +
                    ")\n" +
                    "where value != 0\n" +
                    ")", wheres, precision, kaidWheres);

            // UNION ALL keeps both totals as two rows even when they are equal. A plain UNION
            // would collapse two equal totals into one row and leave totalCredit unread.
            query += "\n UNION ALL \n";

            // The second SELECT yields the total cash paid. It adds the CashValue of credit
            // purchases (types 1 and 13, iscash 'n'), cash-purchase totals (iscash 'y') and
            // journal debit amounts (Madean), with the same per-item grouping and zero filter.
            query += String.format("select sum(value) as value from(  select ID, Name , value from(\n" +
                    "select date , time,  taccount.ID,('المشتريات النقدية' || '-' || taccount.Name) as Name,  sum(tmain.CashValue)*t1.o2  as value from tbl_bell as tmain \n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 1 OR tmain.Type = 13) and tmain.AccountCash = 2 and iscash = 'n' %1$s \n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "\n" +
                    " select date , time,  taccount.ID,('دفعة لفاتورة شراء ' || '-' || taccount.Name) as Name, \n" +
                    "(case IsCash when 'n' THEN\n" +
                    "                         0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) \n" +
                    "                    - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "                    +(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    "                     END) as value from tbl_bellitem as tbitem\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 1 OR tmain.Type = 13) and tmain.AccountCash = 2 and iscash = 'y'  %1$s \n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    "\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "select  the_date as date , the_time as time,  taccount.ID,((case tmain.SourceTable  when 8 then'مصاريف' else   'مدفوعات ' END) || '-' || taccount.Name) as Name, sum(Madean)*t1.o2 as value\n" +
                    " from tbl_kaid as tmain\n" +
                    " inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where tmain.Madean !=0  and tmain.AccountCash = 2 AND ( tmain.AccountCash =2 OR ( tmain.AccountOpp =2 AND tmain.AccountCash !=2)) %3$s  \n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    ")\n" +
                    "where value != 0\n" +
                    ")\n", wheres, precision, kaidWheres);

            // Same textual rule as the other methods: only the exact spelling *t1.o2 is replaced.
            if (orderBy.equals("one")) {
                query = query.replace("*t1.o2", "*1");
            }
            AccountBalance d = new AccountBalance();
            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            // first row: cash received, second row: cash paid; read errors are only printed
            try {
                // The counter is the only link between row position and field; any row after the
                // second is read but ignored.
                int i = 0;
                if (cursor.moveToFirst()) {
                    do {
                        if (i == 0)
                            d.totalDebit = cursor.getDouble(cursor.getColumnIndexOrThrow("value"));
                        else if (i == 1)
                            d.totalCredit = cursor.getDouble(cursor.getColumnIndexOrThrow("value"));
                        i++;

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: received 500 and paid 320 give a balance of 180. If the inner read failed,
            // a total not yet read keeps whatever value AccountBalance gives it on construction.
            d.balance = d.totalDebit - d.totalCredit;
            PV.isLicensed = false;
            cursor.close();
            // Returned with both totals and the balance set; getCashes reads only balance.
            return d;
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
    }

    /**
     * Lists each cash receipt as its own row, newest first by date and then time. The rows are
     * cash sales (types 2 and 14, iscash 'y'), the CashValue of credit sales (iscash 'n'), and
     * journal entries with a credit that involve account 2 as cash or opposite account. Name joins
     * a label to the account name with '-'. ID is the account id, so ids repeat across rows. The
     * list is not paged; countCashIn counts the same rows.
     */
    public List getCashIn(String wheres, String currencyId, String currencyType) {
        List<ReportItem> EventList = new ArrayList();
        try {


            // The cash-sale value per invoice is the sum of line totals qty*(1+tax_oper)*price*o2,
            // each plus its percentage adjustment, then the fixed adjustment times o2 added once
            // per invoice. 'd' subtracts and 'a' adds. Example: lines totalling 100 with
            // AddDiscount 'd', type 'p', value 10 give 100 + 100*(-10)/100 = 90, while type 'v'
            // with value 5 gives 100 - 5 = 95. The journal label depends on whether SourceTable is
            // 9.
            String query = String.format("select ID, Name , value from(\n" +
                    "select date , time, taccount.ID,('مبيعات نقدية ' || '-' || taccount.Name) as Name, (case IsCash when 'n' THEN\n" +
                    "                         0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) \n" +
                    "                    - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "                    +(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    "                     END) as value from tbl_bellitem as tbitem\n" +
                    "\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur \n" +
                    "where (tmain.Type = 2 OR tmain.Type = 14) and iscash = 'y' %1$s \n" +
                    "group by tmain.ID\n" +
                    "union all\n" +
                    "select date , time,  taccount.ID,('دفعة من مبيع ' || '-' || taccount.Name) as Name, sum(tmain.CashValue)*t1.o2 as value from tbl_bell as tmain \n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 2 OR tmain.Type = 14) and iscash = 'n'  %1$s \n" +
                    "group by tmain.ID\n" +
                    "union all \n" +
                    "select the_date as date , the_time as time,  taccount.ID,((case tmain.SourceTable  when 9 then'ايرادات' else   'مقبوضات ' END)  || '-' || taccount.Name) as Name, sum(Daean)*t1.o2 as value\n" +
                    " from tbl_kaid as tmain\n" +
                    " inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where tmain.Daean !=0  AND ( tmain.AccountCash =2 OR ( tmain.AccountOpp =2 AND tmain.AccountCash !=2)) %3$s \n" +
                    "group by tmain.ID\n" +
                    ")\n" +
                    "where value != 0\n" +
                    "order by date desc , time desc", wheres, currencyId, wheres.replace("tmain.Date", "tmain.the_date"));

            // Strips conversion for currencyType "one" by the same textual match on *t1.o2.
            if (currencyType.equals("one")) {
                query = query.replace("*t1.o2", "*1");
            }
            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem(context);
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (item.name == null) item.name = "";
                    // Values in this list go through PV.formatMoneyParsed; a NULL value becomes
                    // the empty string instead.
                    item.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if (item.value == null) item.value = "";
                    else item.value = PV.formatMoneyParsed(item.value);
                    item.reportType = SD.Reports.GetCassIn;
                    EventList.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return EventList;
    }

    /**
     * Lists each cash payment as its own row, newest first by date and then time. The rows are the
     * CashValue of credit purchases (types 1 and 13, iscash 'n') and cash-purchase totals (iscash
     * 'y'), computed like the cash-sale totals in getCashIn. They also include journal entries
     * with a debit that involve account 2 as cash or opposite account, labelled by whether
     * SourceTable is 8. countCashOut counts the same rows.
     */
    public List getCashOut(String wheres, String currencyId, String currencyType) {
        List<ReportItem> EventList = new ArrayList();
        try {


            // Each branch groups by tmain.ID, so every invoice or journal entry gives one row, and
            // rows whose value is exactly 0 are removed before sorting. In the CashValue branch
            // each group holds a single tbl_bell row, so sum(tmain.CashValue) equals that
            // invoice's CashValue.
            String query = String.format("select ID, Name , value from(\n" +
                    "select date , time,  taccount.ID,('المشتريات النقدية' || '-' || taccount.Name) as Name,  sum(tmain.CashValue)*t1.o2 as value from tbl_bell as tmain \n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 1 OR tmain.Type = 13) and iscash = 'n' %1$s \n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "\n" +
                    " select date , time,  taccount.ID,('دفعة لفاتورة شراء ' || '-' || taccount.Name) as Name, (case IsCash when 'n' THEN\n" +
                    "                         0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) \n" +
                    "                    - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "                    +(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    "                     END) as value from tbl_bellitem as tbitem\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 1 OR tmain.Type = 13) and iscash = 'y'  %1$s \n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    "\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "select  the_date as date , the_time as time,  taccount.ID,((case tmain.SourceTable  when 8 then'مصاريف' else   'مدفوعات ' END) || '-' || taccount.Name) as Name, sum(Madean)*t1.o2 as value\n" +
                    " from tbl_kaid as tmain\n" +
                    " inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where tmain.Madean !=0  AND ( tmain.AccountCash =2 OR ( tmain.AccountOpp =2 AND tmain.AccountCash !=2)) %3$s  \n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    ")\n" +
                    "where value != 0\n" +
                    "order by date desc , time desc", wheres, currencyId, wheres.replace("tmain.Date", "tmain.the_date"));

            // Same *t1.o2 textual rule as in getCashIn.
            if (currencyType.equals("one")) {
                query = query.replace("*t1.o2", "*1");
            }
            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem(context);
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (item.name == null) item.name = "";
                    // Formatted with PV.formatMoneyString; a NULL value becomes the empty string.
                    item.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if (item.value == null) item.value = "";
                    else item.value = PV.formatMoneyString(item.value);
                    item.reportType = SD.Reports.GetCassOut;
                    EventList.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return EventList;
    }

    /**
     * Breaks expenses into rows: one per account from journal entries that are debits with
     * SourceTable 8 or belong to an account of type 'e'. It adds fixed rows -2 for type 15
     * invoices, -3 for type 17 invoices and -4 for sales discounts. The outer query drops zero
     * values and groups by id, so each account's entries add up to one row. Amounts are converted
     * into PV.defaultCode's currency.
     */
    public List getExpenses(String wheres, String pageSize, String offset) {

        // Computed before the try, so a null wheres throws NullPointerException to the caller
        // instead of producing null.
        String kaidWheres = wheres.replace("tmain.Date", "tmain.the_date");
        List<ReportItem> EventList = new ArrayList();
        // The -4 row starts from each invoice's adjustment: the line totals times the signed
        // percentage over 100, plus the signed fixed value times o2 once per invoice. That sum is
        // multiplied by -1*StoreEffect and rounded to 10 places. Only negative results are summed,
        // and abs makes the total positive. Example: lines of 200 with 'd', 'p', 10 give -20,
        // which stays -20 with StoreEffect -1, so 20 is added. In this branch wheres joins the
        // line-to-invoice join condition.
        try {
            // Journal rows use Madean - Daean per entry, so an entry with debit 200 and credit 50
            // adds 150 to its account. %1$s carries wheres for the invoice branches, %4$s the
            // currency and %5$s the the_date copy for the journal branch. For each id, name comes
            // from one of its grouped rows.
            String query = String.format("select id, name , sum(value) as value from(\n" +
                            "select taccount.ID, taccount.Name,  (sum(Madean)*t1.o2 - sum(Daean)*t1.o2 ) as value\n" +
                            " from tbl_kaid as tmain\n" +
                            " inner join tbl_account as taccount on tmain.Account = taccount.ID\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %4$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where ((tmain.Madean !=0 AND SourceTable = 8) OR taccount.type = 'e') %5$s\n" +
                            "group by tmain.ID\n" +
                            "union all\n" +
                            "select -2,'تلف',  sum(price*qty*(1+tax_oper))*t1.o2 as value from tbl_bellitem as tbitem\n" +
                            "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %4$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type =15  %1$s)  \n" +
                            "group by tmain.ID\n" +
                            "\n" +
                            "union all\n" +
                            "SELECT -4 as ID, 'الخصم على المبيعات' as Name,ifnull(abs( sum(bellkaid)),0)as value from (\n" +
                            "select  round( tbalance.bellkaid *-1*ttype.StoreEffect  ,10 ) as bellkaid ,tmain.* from tbl_bell as tmain\n" +
                            "Inner join tbl_bellType as ttype on ttype.ID = tmain.Type\n" +
                            "inner join (select tmain.ID,   ifnull( sum( ( qty*(1+tax_oper)*price*t1.o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                            "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*t1.o2 \n" +
                            "  as bellkaid \n" +
                            "from tbl_bellItem as titem \n" +
                            "inner join tbl_bell as tmain on tmain.ID = titem.Bell  %1$s\n" +
                            "\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round( (select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %4$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                            "on tmain.Cur = t1.Cur\n" +
                            "group by bell) as tbalance on tbalance.ID = tmain.ID     WHERE tmain.ID !=0    \n" +
                            "\n" +
                            ") where bellkaid <0\n" +
                            "\n" +
                            "union all\n" +
                            "select -3,'خسائر تسوية المخزون',  sum(price*qty*(1+tax_oper))*t1.o2 as value from tbl_bellitem as tbitem\n" +
                            "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %4$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type in ( 17)  %1$s)  \n" +
                            "group by tmain.ID\n" +
                            "\n" +
                            ")\n" +
                            "where value !=0\n" +
                            "\n" +
                            "group by id\n", wheres, offset, pageSize, PV.defaultCode
                    , kaidWheres);

            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem(context);
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (item.name == null) item.name = "";

                    item.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if (item.value == null) item.value = "";
                    // Removes every minus sign from the text, so "-150.5" reads "150.5". This is a
                    // text edit, not a numeric abs, and the empty string used for a NULL value
                    // stays empty.
                    item.value = item.value.replace("-", "");
                    item.reportType = SD.Reports.GetExpense;
                    EventList.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return EventList;
    }

    /**
     * Returns the profit summary as twelve rows. These are a header, purchases, sales, net
     * expenses, a constant zero sales-profit row, revenue, a cash header, cash paid, cash
     * received, two sales-adjustment rows split by sign, and then net cash. Expenses are debit
     * minus credit from SourceTable 8 debits or accounts of type 'e', plus invoices of types 15
     * and 17. Revenue is credit minus debit from SourceTable 9 credits or accounts of type 'r'.
     * The parameters and the "one" mode work as in getSummaryEvents.
     */
    public List getProfitSummary(String wheres, String currencyId, String currencyType) {
        List<ReportItem> EventList = new ArrayList();
        // The two adjustment rows reuse the per-invoice value built as in getExpenses: the signed
        // percentage of the line totals plus the signed fixed value, times -1*StoreEffect. The
        // outer WHERE keeps negative values for the first row and positive values for the second,
        // and each row sums its own set. An invoice whose value is 0 is in neither.
        try {
            // Caller filters may name taccount.id, but most subqueries here do not join
            // tbl_account. The text is therefore rewritten to the bare account column, which
            // tbl_bell and tbl_kaid both carry, so " and taccount.id = 5" becomes " and account =
            // 5". The replace is case-sensitive, so taccount.ID is left as it is.
            String where2 = wheres.replace("taccount.id", "account");
            // The third argument applies both the the_date rewrite and the taccount.id rewrite for
            // the journal subqueries. %2$s is the target currency in every conversion join.
            String query = String.format("select 0 as ID, 'مجمل الفواتير والأرباح' as Name, '' as value\n" +
                    "Union all\n" +
                    "SELECT 1 as ID, 'مجموع المشتريات' as Name, ifnull(sum(value),0)as value from (\n" +
                    "select  sum(price*qty*(1+tax_oper)*ttype.StoreEffect)*t1.o2 as value from tbl_bellitem as tbitem\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    "inner join tbl_bellType as ttype on tmain.Type = ttype.ID  inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 1 OR tmain.Type = 14) %1$s\n" +
                    "group by tmain.ID\n" +
                    ")\n" +
                    "UNION ALL\n" +
                    "SELECT 2 as ID, 'مجموع المبيعات' as Name,ifnull( sum(value),0)as value from (\n" +
                    "select  sum(price*qty*(1+tax_oper)*ttype.StoreEffect)*t1.o2 as value from tbl_bellitem as tbitem\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    "inner join tbl_bellType as ttype on tmain.Type = ttype.ID  inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 2 OR tmain.Type = 13)  %1$s\n" +
                    "group by tmain.ID\n" +
                    ")\n" +
                    "\n" +
                    "Union all \n" +
                    "\n" +
                    "SELECT 3 as ID, 'مجموع المصاريف' as Name,ifnull( sum(value),0)as value from (\n" +
                    "select (sum(Madean)*t1.o2 - sum(Daean)*t1.o2 ) as value\n" +
                    " from tbl_kaid as tmain\n" +
                    "  inner join tbl_account as taccount on taccount.ID = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where ((tmain.Madean !=0 AND SourceTable = 8) OR taccount.type = 'e') %3$s\n" +
                    "group by tmain.ID\n" +
                    " UNION ALL \n" +
                    "select  sum(price*qty*(1+tax_oper))*t1.o2 as value from tbl_bellitem as tbitem\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type in( 15,17) )  %1$s\n" +
                    "group by tmain.ID\n" +
                    ")\n" +
                    "Union all \n" +
                    "select 1 as ID, 'أرباح المبيعات' as Name, 0 as value \n" +
                    "Union all \n" +
                    "\n" +
                    "SELECT 1 as ID, 'أرباح الإيرادات' as Name,ifnull( sum(value),0)as value from (\n" +
                    "select (sum(Daean)*t1.o2 -sum(Madean)*t1.o2)  as value\n" +
                    " from tbl_kaid as tmain\n" +
                    "  inner join tbl_account as taccount on taccount.ID = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where ((tmain.Daean !=0 AND SourceTable = 9) OR taccount.type = 'r')  %3$s\n" +
                    "group by tmain.ID\n" +
                    ")\n" +
                    "union all\n" +
                    "select 0 as ID, 'الحركات النقدية' as Name, '' as value\n" +
                    "Union all\n" +
                    "select 1 as ID, 'المدفوعات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                    "SELECT 4 as ID, 'مدفوعات المشتريات' as Name,ifnull( sum(value),0)as value from (\n" +
                    "\n" +
                    "select  sum(tmain.CashValue)*t1.o2 as value from tbl_bell as tmain \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 1 OR tmain.Type = 13) and iscash = 'n' %1$s\n" +
                    "group by tmain.ID\n" +
                    ")\n" +
                    "UNION ALL\n" +
                    "SELECT 4 as ID, 'المشتريات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                    "\n" +
                    "select  (case IsCash when 'n' THEN\n" +
                    "                         0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) \n" +
                    "                    - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "                    +(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    "                     END) as value from tbl_bellitem as tbitem\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 1 OR tmain.Type = 13) and iscash = 'y' %1$s\n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    ")\n" +
                    "UNION ALL\n" +
                    "SELECT 4 as ID, 'المدفوعات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                    "select sum(Madean)*t1.o2 as value\n" +
                    " from tbl_kaid as tmain\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where tmain.Madean !=0  AND ( tmain.AccountCash =2 OR ( tmain.AccountOpp =2 AND tmain.AccountCash !=2)) %3$s\n" +
                    "group by tmain.ID\n" +
                    ")\n" +
                    "\n" +
                    ")\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "select 1 as ID, 'المقبوضات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                    "SELECT 3 as ID, 'المقبوضات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                    "select sum(Daean)*t1.o2 as value\n" +
                    " from tbl_kaid as tmain\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where tmain.Daean !=0  AND ( tmain.AccountCash =2 OR ( tmain.AccountOpp =2 AND tmain.AccountCash !=2)) %3$s\n" +
                    "group by tmain.ID\n" +
                    ")\n" +
                    "UNION ALL\n" +
                    "SELECT 4 as ID, 'المبيعات النقدية' as Name,ifnull( sum(value),0)as value from (\n" +
                    "\n" +
                    "select  (case IsCash when 'n' THEN\n" +
                    "                         0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) \n" +
                    "                    - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "                    +(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    "                     END) as value from tbl_bellitem as tbitem\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 2 OR tmain.Type = 14) and iscash = 'y' %1$s\n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    ")\n" +
                    "UNION ALL\n" +
                    "SELECT 4 as ID, 'مقبوضات المبيعات' as Name,ifnull( sum(value),0)as value from (\n" +
                    "\n" +
                    "select  sum(tmain.CashValue)*t1.o2 as value from tbl_bell as tmain \n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 2 OR tmain.Type = 14) and iscash = 'n' %1$s\n" +
                    "group by tmain.ID))\n" +
                    "UNION all\n" +
                    "SELECT 4 as ID, 'الخصم على المبيعات' as Name,ifnull( sum(bellkaid),0)as value from (\n" +
                    "select  round( tbalance.bellkaid *-1*ttype.StoreEffect  ,10 ) as bellkaid ,tmain.* from tbl_bell as tmain\n" +
                    "Inner join tbl_bellType as ttype on ttype.ID = tmain.Type\n" +
                    "inner join (select tmain.ID,   ifnull( sum( ( qty*(1+tax_oper)*price*t1.o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*t1.o2 \n" +
                    "  as bellkaid \n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tmain on tmain.ID = titem.Bell \n" +
                    "\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round( (select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tmain.Cur = t1.Cur\n" +
                    "group by bell) as tbalance on tbalance.ID = tmain.ID     WHERE tmain.ID !=0   %1$s \n" +
                    "\n" +
                    ") where bellkaid <0 UNION all\n" +
                    "SELECT 4 as ID, 'الخصم على المبيعات' as Name,ifnull( sum(bellkaid),0)as value from (\n" +
                    "select  round( tbalance.bellkaid *-1*ttype.StoreEffect  ,10 ) as bellkaid ,tmain.* from tbl_bell as tmain\n" +
                    "Inner join tbl_bellType as ttype on ttype.ID = tmain.Type\n" +
                    "inner join (select tmain.ID,   ifnull( sum( ( qty*(1+tax_oper)*price*t1.o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*t1.o2 \n" +
                    "  as bellkaid \n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tmain on tmain.ID = titem.Bell \n" +
                    "\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round( (select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on tmain.Cur = t1.Cur\n" +
                    "group by bell) as tbalance on tbalance.ID = tmain.ID     WHERE tmain.ID !=0  %1$s \n" +
                    "\n" +
                    ") where bellkaid >0 ", where2, currencyId,
                    where2.replace("tmain.Date", "tmain.the_date").replace("taccount.id", "account"));

            // Same textual *t1.o2 rule as in getSummaryEvents.
            if (currencyType.equals("one")) {
                query = query.replace("*t1.o2", "*1");
            }
            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));

            // read errors are only printed; the net cash row is still added
            try {
                if (cursor.moveToFirst()) {
                    do {
                        ReportItem item = new ReportItem(context);
                        item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                        item.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                        if (item.name == null) item.name = "";

                        // Header rows give '' and the aggregate rows give numbers, all formatted
                        // by formatMoneyString; a SQL NULL becomes the empty string.
                        item.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                        if (item.value == null) item.value = "";
                        else item.value = PV.formatMoneyString(item.value);
                        item.reportType = SD.Reports.GetALLEvent;

                        EventList.add(item);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ReportItem item = new ReportItem(context);
            item.id = 1;
            // The label is read from string resources through the context, unlike the labels
            // written into the query.
            item.name = context.getString(R.string.Net_cash);

            // Index 8 is cash received and index 7 is cash paid, so the value is received minus
            // paid; for example 900 and 250 give 650. If reading stopped before row 8, get throws
            // IndexOutOfBoundsException and the outer catch returns null.
            item.value = PV.formatAmount(Double.parseDouble(PV.arabicDigitsToLatin(EventList.get(8).value)) - Double.parseDouble(PV.arabicDigitsToLatin(EventList.get(7).value)));

            item.reportType = SD.Reports.GetALLEvent;

            EventList.add(item);
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            // null on failure, as in the other report methods.
            return null;
        }
        return EventList;
    }

    /**
     * Turns already computed Snapshot rows into GainMat items without touching the database. There
     * is no try here, so a null list or an element that is not a Snapshot throws to the caller
     * instead of giving null.
     */
    public List getMatGains(List gainRows) {
        List<ReportItem> result = new ArrayList<>();
        for (Snapshot snapshot : (List<Snapshot>) gainRows) {
            ReportItem item = new ReportItem(context);
            // rowId becomes the item id.
            item.id = snapshot.rowId;
            item.name = snapshot.note;
            // Gain is priceOut - priceIn; for example 120 and 90 give 30, formatted by
            // PV.formatAmount.
            item.value = PV.formatAmount(snapshot.priceOut - snapshot.priceIn);
            item.reportType = SD.Reports.GainMat;
            result.add(item);
        }


        return result;

    }

    /**
     * Ranks accounts of type 'c' by how many invoices they appear on, sorted by that count in the
     * orderBy direction and paged with LIMIT offset, limit. wheres sits between the join and GROUP
     * BY, so it may extend the join with "and ..." or open a WHERE clause. orderBy is pasted into
     * ORDER BY as text and must be a sort keyword such as "asc" or "desc".
     */
    public List getAccountRanking(String wheres, String limit, String offset, String orderBy) {
        List<ReportItem> EventList = new ArrayList();
        try {

            // The arguments fill the four %s in order: wheres, orderBy, offset, limit. Example:
            // orderBy "desc", offset "0" and limit "10" return the ten accounts with the most
            // invoices.
            String query = String.format("select COUNT(account) as value,account as ID , taccount.Name as Name from tbl_bell as tbell\n" +
                    "inner join tbl_account as taccount on taccount.id = tbell.account and taccount.Type = 'c'\n" +
                    "%s\n" +
                    " group by account order by value %s limit %s ,%s", wheres, orderBy, offset, limit);

            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem(context);
                    // ID is the account id, and value is the invoice count as text.
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (item.name == null) item.name = "";

                    item.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if (item.value == null) item.value = "";
                    // Only the exact string "desc" gives MostAccountEvent; "asc", "DESC" or
                    // anything else gives LessAcccountEvent.
                    item.reportType = orderBy.equals("desc") ? SD.Reports.MostAccountEvent : SD.Reports.LessAcccountEvent;

                    EventList.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return EventList;
    }
    /**
     * Ranks materials by the number of invoice lines naming them, not by quantity, so a material
     * on three lines of 50 units each counts 3. Sorting, paging and the rules for wheres and
     * orderBy are the same as in getAccountRanking.
     */
    public List getMatRanking(String wheres, String limit, String offset, String orderBy) {
        List<ReportItem> EventList = new ArrayList();
        try {

            // The arguments fill the %s in order: wheres, orderBy, offset, limit.
            String query = String.format("select COUNT(MAT) as value,mat as ID , tmat.Name as Name from tbl_bellitem as tbitem\n" +
                    "inner join tbl_mat as tmat on tmat.id = tbitem.Mat\n" +
                    "%s\n" +
                    " group by mat order by value %s  limit %s ,%s", wheres, orderBy, offset, limit);

            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem(context);
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (item.name == null) item.name = "";

                    item.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if (item.value == null) item.value = "";
                    // Exactly "desc" gives MostMatEvent; anything else gives LessMatEvent.
                    item.reportType = orderBy.equals("desc") ? SD.Reports.MostMatEvent : SD.Reports.LessMatEvent;

                    EventList.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return EventList;
    }

    /**
     * Sums the same estimated sale profit per material parent group. Each line's material is
     * joined to tbl_mat_parent through tmat.Parent, so lines whose material has no matching parent
     * drop out. Rows are ordered by parent name and paged with LIMIT offset, pageSize, and wheres
     * follows the getAccountGains rule.
     */
    public List getParentGains(String wheres, String pageSize, String offset) {
        List<ReportItem> EventList = new ArrayList();
        try {

            // Only the parent columns, the grouping and the ordering differ from the
            // getAccountGains text; the cost fallbacks and the gain formula are the same.
            String query = String.format("select parentID  as ID, parentName as Name  , sum(gain) as value from(\n" +
                    "select tbitem.*,\n" +
                    "tparent.Name as parentName,\n" +
                    "tparent.ID as parentID,\n" +
                    "taccount.Name as accountName\n" +
                    ",taccount.ID as accountID\n" +
                    ",tunit.Name as unitname\n" +
                    ",ifnull( \n" +
                    "ifnull( tprice.cost,\n" +
                    "ifnull(priceu0.cost*tdetail0.u0,\n" +
                    "ifnull(priceu1.cost*tdetail1.u1,priceu2.cost*tdetail1.u2)\n" +
                    ")\n" +
                    ")\n" +
                    ",0) as cost   \n" +
                    ",ifnull( \n" +
                    "ifnull( \n" +
                    "qty*(1+tax_oper) *(price*t1.o2-tprice.cost) ,\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu0.cost*tdetail0.u0),\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu1.cost*tdetail1.u1),qty*(1+tax_oper) *(price*t1.o2-priceu2.cost*tdetail2.u2))\n" +
                    ")\n" +
                    "\n" +
                    ") \n" +
                    "\n" +
                    ", price*t1.o2*qty*(1+tax_oper)) *-1*ttype.StoreEffect as gain\n" +
                    "\n" +
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell and (tmain.Type = 2 OR tmain.Type = 13)  inner join tbl_bellType as ttype on tmain.Type = ttype.ID   %1$s  \n" +
                    "\n" +
                    "left join (select  round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,mat,unit from tbl_bellItem as tb inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID \n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %4$s) ,10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    " where (tbell.Type = 1 OR tbell.Type  = 14)  group by mat ,unit) as tprice on tprice.Mat = tbitem.Mat and tprice.Unit = tbitem.Unit\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 0\n" +
                    "group by mat ,unit) as priceu0 on priceu0.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 1\n" +
                    "group by mat ,unit) as priceu1 on priceu1.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 2\n" +
                    "group by mat ,unit) as priceu2 on priceu2.Mat = tbitem.Mat\n" +
                    "\n" +
                    "\n" +
                    "left join tbl_units_detail as tdetail0 on tdetail0.unit_id = tbitem.Unit and tdetail0.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail1 on tdetail1.unit_id = tbitem.Unit and tdetail1.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail2 on tdetail2.unit_id = tbitem.Unit and tdetail2.mat_id = tbitem.Mat\n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbitem.Mat\n" +
                    "inner join tbl_mat_parent as tparent on tparent.ID = tmat.Parent\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.unit\n" +
                    "inner join tbl_account as taccount on tmain.Account = taccount.ID\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "\n" +
                    ")\n" +
                    "\n" +
                    "group by parentID\n" +
                    "order by parentName\n" +
                    "limit %2$s,%3$s", wheres, offset, pageSize, PV.defaultCode);

            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));
            if (cursor.moveToFirst()) {
                do {
                    ReportItem item = new ReportItem(context);
                    // ID is the material parent id.
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (item.name == null) item.name = "";

                    // Raw summed gain text; a NULL sum becomes the empty string.
                    item.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if (item.value == null) item.value = "";

                    item.reportType = SD.Reports.GainParent;

                    EventList.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return EventList;
    }

    /**
     * Counts the rows getCashIn lists for the same filter by wrapping a copy of its query in
     * count(ID). The currency slot gets PV.defaultCode. Only zero values are filtered, so the
     * currency changes the count only where conversion turns a value into 0 or NULL. Returns null
     * on failure.
     */
    public Integer countCashIn(String wheres) {
        Integer eventsRows = 0;
        try {

            // The journal branch reads the_date, so it gets the rewritten filter.
            String kaidWheres = wheres.replace("tmain.Date", "tmain.the_date");
            // count(ID) counts every listed row, because ID comes from the inner join to
            // tbl_account and is never NULL. Several rows for the same account each count.
            String query = String.format("select  count(ID) as total from( select ID, Name , value from(\n" +
                    "select date , time, taccount.ID,('مبيعات نقدية ' || '-' || taccount.Name) as Name, (case IsCash when 'n' THEN\n" +
                    "                         0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) \n" +
                    "                    - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "                    +(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    "                     END) as value from tbl_bellitem as tbitem\n" +
                    "\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur \n" +
                    "where (tmain.Type = 2 OR tmain.Type = 14) and iscash = 'y' %1$s \n" +
                    "group by tmain.ID\n" +
                    "union all\n" +
                    "select date , time,  taccount.ID,('دفعة من مبيع ' || '-' || taccount.Name) as Name, sum(tmain.CashValue)*t1.o2 as value from tbl_bell as tmain \n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 2 OR tmain.Type = 14) and iscash = 'n'  %1$s \n" +
                    "group by tmain.ID\n" +
                    "union all \n" +
                    "select the_date as date , the_time as time,  taccount.ID,('مقبوضات ' || '-' || taccount.Name) as Name, sum(Daean)*t1.o2 as value\n" +
                    " from tbl_kaid as tmain\n" +
                    " inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where tmain.Daean !=0  AND ( tmain.AccountCash =2 OR ( tmain.AccountOpp =2 AND tmain.AccountCash !=2)) %3$s \n" +
                    "group by tmain.ID\n" +
                    ")\n" +
                    "where value != 0\n" +
                    ")", wheres, PV.defaultCode, kaidWheres);


            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            // The aggregate yields exactly one row; the loop keeps the last total it reads.
            if (cursor.moveToFirst()) {
                do {
                    eventsRows = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return eventsRows;
    }

    /**
     * Counts the rows getCashOut lists for the same filter, using PV.defaultCode as the currency;
     * returns null on failure.
     */
    public Integer countCashOut(String wheres) {
        Integer eventsRows = 0;
        try {

            // The journal branch gets the copy with tmain.the_date.
            String kaidWheres = wheres.replace("tmain.Date", "tmain.the_date");
            // count(ID) runs over the union of the three payment branches after zero values are
            // removed.
            String query = String.format("select  count(ID) as total from( select ID, Name , value from(\n" +
                    "select date , time,  taccount.ID,('المشتريات النقدية' || '-' || taccount.Name) as Name,  sum(tmain.CashValue)*t1.o2 as value from tbl_bell as tmain \n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 1 OR tmain.Type = 13) and iscash = 'n' %1$s \n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "\n" +
                    " select date , time,  taccount.ID,('دفعة لفاتورة شراء ' || '-' || taccount.Name) as Name, (case IsCash when 'n' THEN\n" +
                    "                         0 ELSE  ifnull( sum( qty*(1+tax_oper)*price*o2 +( qty*(1+tax_oper)*price*o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) \n" +
                    "                    - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue*o2,0) end) \n" +
                    "                    +(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*o2 \n" +
                    "                     END) as value from tbl_bellitem as tbitem\n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                    "inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s ),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where (tmain.Type = 1 OR tmain.Type = 13) and iscash = 'y'  %1$s \n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    "\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "select  the_date as date , the_time as time,  taccount.ID,((case tmain.SourceTable  when 8 then'مصاريف' else   'مدفوعات ' END) || '-' || taccount.Name) as Name, sum(Madean)*t1.o2 as value\n" +
                    " from tbl_kaid as tmain\n" +
                    " inner join tbl_account as taccount on taccount.ID  = tmain.Account\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                    "date,* from tbl_cur_oper group by Cur )  where Cur = %2$s),10) as o2   from tbl_cur_oper group by \n" +
                    "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "where tmain.Madean !=0  AND ( tmain.AccountCash =2 OR ( tmain.AccountOpp =2 AND tmain.AccountCash !=2)) %3$s  \n" +
                    "group by tmain.ID\n" +
                    "\n" +
                    ")\n" +
                    "where value != 0\n" +
                    ")", wheres, PV.defaultCode, kaidWheres);


            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    eventsRows = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return eventsRows;
    }

    /**
     * Counts the id groups of the expense breakdown for the same filter. Each account or fixed
     * line with at least one nonzero row counts once. Returns null on failure.
     */
    public Integer countExpenses(String wheres) {
        // wh2 keeps the caller's filter for the invoice branches, because wheres is reassigned
        // next to the the_date version for the journal branch.
        String wh2 = wheres;
        Integer eventsRows = 0;
        // Reassigning the parameter means every later use of wheres in this method sees the
        // rewritten text.
        wheres = wheres.replace("tmain.Date", "tmain.the_date");
        try {
            // %1$s is wh2, %4$s is PV.defaultCode and %5$s is the rewritten filter. count(id)
            // counts the groups produced by the inner GROUP BY id.
            String query = String.format(" select count(id) as total from ( "+


                    "select id, name , sum(value) as value from(\n" +
                            "select taccount.ID, taccount.Name,  (sum(Madean)*t1.o2 - sum(Daean)*t1.o2 ) as value\n" +
                            " from tbl_kaid as tmain\n" +
                            " inner join tbl_account as taccount on tmain.Account = taccount.ID\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %4$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where ((tmain.Madean !=0 AND SourceTable = 8) OR taccount.type = 'e') %5$s\n" +
                            "group by tmain.ID\n" +
                            "union all\n" +
                            "select -2,'تلف',  sum(price*qty*(1+tax_oper))*t1.o2 as value from tbl_bellitem as tbitem\n" +
                            "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %4$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type in (15,17)  %1$s)  \n" +
                            "group by tmain.ID\n" +
                            "\n" +
                            "union all\n" +
                            "SELECT -4 as ID, 'الخصم على المبيعات' as Name,ifnull(abs( sum(bellkaid)),0)as value from (\n" +
                            "select  round( tbalance.bellkaid *-1*ttype.StoreEffect  ,10 ) as bellkaid ,tmain.* from tbl_bell as tmain\n" +
                            "Inner join tbl_bellType as ttype on ttype.ID = tmain.Type\n" +
                            "inner join (select tmain.ID,   ifnull( sum( ( qty*(1+tax_oper)*price*t1.o2 * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                            "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END)*t1.o2 \n" +
                            "  as bellkaid \n" +
                            "from tbl_bellItem as titem \n" +
                            "inner join tbl_bell as tmain on tmain.ID = titem.Bell  %1$s\n" +
                            "\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round( (select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %4$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                            "on tmain.Cur = t1.Cur\n" +
                            "group by bell) as tbalance on tbalance.ID = tmain.ID     WHERE tmain.ID !=0    \n" +
                            "\n" +
                            ") where bellkaid <0\n" +
                            "\n" +
                            "union all\n" +
                            "select -3,'خسائر تسوية المخزون',  sum(price*qty*(1+tax_oper))*t1.o2 as value from tbl_bellitem as tbitem\n" +
                            "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell\n" +
                            " inner join (\n" +
                            "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as \n" +
                            "date,* from tbl_cur_oper group by Cur )  where Cur = %4$s ),10) as o2   from tbl_cur_oper group by \n" +
                            "Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                            "where (tmain.Type in ( 17)  %1$s)  \n" +
                            "group by tmain.ID\n" +
                            "\n" +
                            ")\n" +
                            "where value !=0\n" +
                            "\n" +
                            "group by id)\n" +
                            "", wh2, eventsRows, eventsRows, PV.defaultCode, wheres);

            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    eventsRows = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return eventsRows;
    }

    /**
     * Counts the account groups that getAccountGains pages through. It uses the same inner query
     * without ORDER BY or LIMIT, so the total covers every page. Returns null on failure.
     */
    public Integer countAccountGains(String wheres) {
        Integer eventsRows = 0;
        try {

            // COUNT(ID) runs over the grouped rows. accountID comes from the inner join to
            // tbl_account, so every group counts.
            String query = String.format("select COUNT(ID) as total FROM (select accountID  as ID, accountName as Name , sum(gain) as value from(\n" +
                    "select tbitem.*,\n" +
                    "tmat.Name as matName,\n" +
                    "tmat.ID as matID,\n" +
                    "taccount.Name as accountName\n" +
                    ",taccount.ID as accountID\n" +
                    ",tunit.Name as unitname\n" +
                    ",ifnull( \n" +
                    "ifnull( tprice.cost,\n" +
                    "ifnull(priceu0.cost*tdetail0.u0,\n" +
                    "ifnull(priceu1.cost*tdetail1.u1,priceu2.cost*tdetail1.u2)\n" +
                    ")\n" +
                    ")\n" +
                    ",0) as cost  \n" +
                    ",ifnull( \n" +
                    "ifnull( \n" +
                    "qty*(1+tax_oper) *(price*t1.o2-tprice.cost) ,\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu0.cost*tdetail0.u0),\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu1.cost*tdetail1.u1),qty*(1+tax_oper) *(price*t1.o2-priceu2.cost*tdetail2.u2))\n" +
                    ")\n" +
                    "\n" +
                    ") \n" +
                    "\n" +
                    ", price*t1.o2*qty*(1+tax_oper))*-1*ttype.StoreEffect as gain\n" +
                    "\n" +
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell and (tmain.Type = 2 OR tmain.Type = 13) inner join tbl_bellType as ttype on tmain.Type = ttype.ID %1$s  \n" +
                    "\n" +
                    "left join (select  round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,mat,unit from tbl_bellItem as tb inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID \n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %4$s) ,10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    " where (tbell.Type = 1 OR tbell.Type  = 14)  group by mat ,unit) as tprice on tprice.Mat = tbitem.Mat and tprice.Unit = tbitem.Unit\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 0\n" +
                    "group by mat ,unit) as priceu0 on priceu0.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 1\n" +
                    "group by mat ,unit) as priceu1 on priceu1.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 2\n" +
                    "group by mat ,unit) as priceu2 on priceu2.Mat = tbitem.Mat\n" +
                    "\n" +
                    "\n" +
                    "left join tbl_units_detail as tdetail0 on tdetail0.unit_id = tbitem.Unit and tdetail0.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail1 on tdetail1.unit_id = tbitem.Unit and tdetail1.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail2 on tdetail2.unit_id = tbitem.Unit and tdetail2.mat_id = tbitem.Mat\n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbitem.Mat\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.unit\n" +
                    "inner join tbl_account as taccount on tmain.Account = taccount.ID\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "\n" +
                    ")\n" +
                    "\n" +
                    "group by accountID)\n", wheres, "", "", PV.defaultCode);


            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    eventsRows = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return eventsRows;
    }

    /**
     * Counts the invoice groups that getBellGains pages through, using the same inner query
     * without ORDER BY and LIMIT; returns null on failure.
     */
    public Integer countBellGains(String wheres) {
        Integer eventsRows = 0;
        try {

            // There is one group per bellID. The total is the number of sale invoices of types 2
            // and 13 that pass wheres and have at least one line with matching material, unit,
            // account and currency-rate rows.
            String query = String.format("select COUNT(ID) as total FROM (select bellID  as ID, accountName as Name , sum(gain) as value from(\n" +
                    "select tbitem.*,\n" +
                    "tmat.Name as matName,\n" +
                    "tmain.ID as bellID,tmat.ID as matID,\n" +
                    "taccount.Name as accountName\n" +
                    ",taccount.ID as accountID\n" +
                    ",tunit.Name as unitname\n" +
                    ",ifnull( \n" +
                    "ifnull( tprice.cost,\n" +
                    "ifnull(priceu0.cost*tdetail0.u0,\n" +
                    "ifnull(priceu1.cost*tdetail1.u1,priceu2.cost*tdetail1.u2)\n" +
                    ")\n" +
                    ")\n" +
                    ",0) as cost  \n" +
                    ",ifnull( \n" +
                    "ifnull( \n" +
                    "qty*(1+tax_oper) *(price*t1.o2-tprice.cost) ,\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu0.cost*tdetail0.u0),\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu1.cost*tdetail1.u1),qty*(1+tax_oper) *(price*t1.o2-priceu2.cost*tdetail2.u2))\n" +
                    ")\n" +
                    "\n" +
                    ") \n" +
                    "\n" +
                    ", price*t1.o2*qty*(1+tax_oper))*-1*ttype.StoreEffect as gain\n" +
                    "\n" +
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell and (tmain.Type = 2 OR tmain.Type = 13) inner join tbl_bellType as ttype on tmain.Type = ttype.ID %1$s  \n" +
                    "\n" +
                    "left join (select  round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,mat,unit from tbl_bellItem as tb inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID \n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %4$s) ,10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    " where (tbell.Type = 1 OR tbell.Type  = 14) group by mat ,unit) as tprice on tprice.Mat = tbitem.Mat and tprice.Unit = tbitem.Unit\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 0\n" +
                    "group by mat ,unit) as priceu0 on priceu0.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 1\n" +
                    "group by mat ,unit) as priceu1 on priceu1.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 2\n" +
                    "group by mat ,unit) as priceu2 on priceu2.Mat = tbitem.Mat\n" +
                    "\n" +
                    "\n" +
                    "left join tbl_units_detail as tdetail0 on tdetail0.unit_id = tbitem.Unit and tdetail0.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail1 on tdetail1.unit_id = tbitem.Unit and tdetail1.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail2 on tdetail2.unit_id = tbitem.Unit and tdetail2.mat_id = tbitem.Mat\n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbitem.Mat\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.unit\n" +
                    "inner join tbl_account as taccount on tmain.Account = taccount.ID\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "\n" +
                    ")\n" +
                    "\n" +
                    "group by bellID)\n", wheres, "", "", PV.defaultCode);


            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    eventsRows = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return eventsRows;
    }

    /**
     * Counts the parent groups getParentGains pages through. Materials without a matching
     * tbl_mat_parent row are left out in both methods.
     */
    public Integer countParentGains(String wheres) {
        Integer eventsRows = 0;
        try {

            // Same inner query as getParentGains, without ORDER BY and LIMIT.
            String query = String.format("select COUNT(ID) as total FROM (select parentID  as ID, parentName as Name , sum(gain) as value from(\n" +
                    "select tbitem.*,\n" +
                    "tparent.Name as parentName,\n" +
                    "tparent.ID as parentID,\n" +
                    "taccount.Name as accountName\n" +
                    ",taccount.ID as accountID\n" +
                    ",tunit.Name as unitname\n" +
                    ",ifnull( \n" +
                    "ifnull( tprice.cost,\n" +
                    "ifnull(priceu0.cost*tdetail0.u0,\n" +
                    "ifnull(priceu1.cost*tdetail1.u1,priceu2.cost*tdetail1.u2)\n" +
                    ")\n" +
                    ")\n" +
                    ",0) as cost  \n" +
                    ",ifnull( \n" +
                    "ifnull( \n" +
                    "qty*(1+tax_oper) *(price*t1.o2-tprice.cost) ,\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu0.cost*tdetail0.u0),\n" +
                    "ifnull(qty*(1+tax_oper) *(price*t1.o2-priceu1.cost*tdetail1.u1),qty*(1+tax_oper) *(price*t1.o2-priceu2.cost*tdetail2.u2))\n" +
                    ")\n" +
                    "\n" +
                    ") \n" +
                    "\n" +
                    ", price*t1.o2*qty*(1+tax_oper))*-1*ttype.StoreEffect as gain\n" +
                    "\n" +
                    "from tbl_bellItem as tbitem \n" +
                    "inner join tbl_bell as tmain on tmain.ID = tbitem.Bell and (tmain.Type = 2 OR tmain.Type = 13) inner join tbl_bellType as ttype on tmain.Type = ttype.ID %1$s  \n" +
                    "\n" +
                    "left join (select  round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,mat,unit from tbl_bellItem as tb inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID \n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %4$s) ,10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    " where (tbell.Type = 1 OR tbell.Type  = 14)  group by mat ,unit) as tprice on tprice.Mat = tbitem.Mat and tprice.Unit = tbitem.Unit\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*t1.o2*qty*(1+tax_oper)*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 0\n" +
                    "group by mat ,unit) as priceu0 on priceu0.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 1\n" +
                    "group by mat ,unit) as priceu1 on priceu1.Mat = tbitem.Mat\n" +
                    "\n" +
                    "left join (select \n" +
                    " round(sum( price*qty*(1+tax_oper)*t1.o2*ttype.StoreEffect),10)/round( sum(qty*(1+tax_oper)*ttype.StoreEffect),10) as cost,\n" +
                    "mat,unit from tbl_bellItem as tb \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tb.Bell inner join tbl_bellType as ttype on tbell.Type = ttype.ID  \n" +
                    "inner join tbl_units_detail as tdetail on tdetail.mat_id = tb.Mat and tdetail.unit_id = tb.unit\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tbell.Cur = t1.Cur\n" +
                    "where (tbell.Type = 1 OR tbell.Type  = 14) and tdetail.the_order = 2\n" +
                    "group by mat ,unit) as priceu2 on priceu2.Mat = tbitem.Mat\n" +
                    "\n" +
                    "\n" +
                    "left join tbl_units_detail as tdetail0 on tdetail0.unit_id = tbitem.Unit and tdetail0.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail1 on tdetail1.unit_id = tbitem.Unit and tdetail1.mat_id = tbitem.Mat\n" +
                    "left join tbl_units_detail as tdetail2 on tdetail2.unit_id = tbitem.Unit and tdetail2.mat_id = tbitem.Mat\n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbitem.Mat\n" +
                    "inner join tbl_mat_parent as tparent on tparent.ID = tmat.Parent\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.unit\n" +
                    "inner join tbl_account as taccount on tmain.Account = taccount.ID\n" +
                    "inner join(\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur =%4$s ),10) as o2   from tbl_cur_oper group by Cur)  as t1 on tmain.Cur = t1.Cur\n" +
                    "\n" +
                    ")\n" +
                    "\n" +
                    "group by parentID)\n", wheres, "", "", PV.defaultCode);


            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    eventsRows = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return eventsRows;
    }
    /**
     * Counts distinct accounts of type 'c' with at least one invoice passing wheres, which are the
     * groups getAccountRanking pages through. Returns null on failure.
     */
    public Integer countAccounts(String wheres) {
        Integer eventsRows = 0;
        try {

            // The inner COUNT per account is still computed, but only the number of groups matters
            // here.
            String query = String.format("select COUNT(ID) as total FROM (select COUNT(account) as value,account as ID , taccount.Name as Name from tbl_bell as tbell \n" +
                    "inner join tbl_account as taccount on taccount.id = tbell.account and taccount.Type = 'c'\n" +
                    "%s\n" +
                    " group by account)", wheres);


            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    eventsRows = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return eventsRows;
    }
    /**
     * Counts distinct materials with at least one invoice line passing wheres, which are the
     * groups getMatRanking pages through. Returns null on failure.
     */
    public Integer countMats(String wheres) {
        Integer eventsRows = 0;
        try {

            // The ORDER BY inside the subquery does not change the count.
            String query = String.format("select COUNT(ID) as total FROM (select COUNT(MAT) as value,mat as ID , tmat.Name as Name from tbl_bellitem as tbitem\n" +
                    "inner join tbl_mat as tmat on tmat.id = tbitem.Mat\n" +
                    "%s\n" +
                    " group by mat order by value desc  )", wheres);


            Cursor cursor = DatabaseHelper.getInstance(this.context).getDatabase().rawQuery(PV.replaceHashWithPercent(query));


            if (cursor.moveToFirst()) {
                do {
                    eventsRows = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return eventsRows;
    }
}
