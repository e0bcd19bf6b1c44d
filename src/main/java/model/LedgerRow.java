/*
 * Loads ledger rows for accounts from the app's SQLite database and keeps a per-account marker
 * record that serves as a statement starting point. The row lists (loadEntries, loadStatement) and
 * the per-account summaries (loadAccountBalances, loadBalanceTotals) share one inner query:
 * non-cash bills from tbl_bell, whose amount is rebuilt from their items, unioned with entries
 * from tbl_kaid, then joined to account, bill type and currency. Callers pass ready-made SQL
 * fragments for filtering, and the last three loaders can convert amounts into one target currency
 * using the latest tbl_cur_oper rates. updateFlags sets the marker that getDateFilter later turns
 * into a date-and-time filter fragment, and clearFlags removes it. A LedgerRow acts both as a
 * query helper holding the Context and as a result row.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import filter.DateFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A result row whose fields are filled from query columns, with null columns replaced by "" in the
 * loaders; the loaders run on any instance and return new instances built with the same Context.
 */
public class LedgerRow {
    /**
     * In this multi-name declaration only lastCash gets the "" initializer, so every other field
     * stays null until a loader fills it; amounts are kept as formatted text, not numbers.
     */
    public String amount, account, type, date, time, currency, decsFlag, note, accountName, typeName, currencySymbol, nickname, currencyName, storeEffect, cashValue, isCash, accountCash, maxDebtDate, sourceId, maxDebtValue,originalMoney,lastCash="";
    /**
     * Row ID of the bill or the tbl_kaid entry; updateFlags uses it with type to pick which
     * table's record to mark.
     */
    public Integer bellId;
    public String number;
    /**
     * Set to 0.0 by the constructor, so they are never null.
     */
    public Double total, balance;
    /**
     * Handed to every row a loader creates and used to reach the DatabaseHelper singleton for each
     * query.
     */
    Context context;

    public LedgerRow(Context context) {
        balance = total =0.0;
        this.context = context ;
    }

    /**
     * Returns one page of bills and tbl_kaid entries. cDate is raw SQL placed after the joins, so
     * it must be empty or a complete WHERE clause; from is the LIMIT offset and limit the row
     * count, e.g. from 20 and limit 10 give rows 21 to 30. Rows come newest date first, ties
     * broken by descending id and then time.
     */
    public List<LedgerRow> loadEntries(String cDate,  Integer from,Integer limit,boolean needCash) {
        List<LedgerRow> list = new ArrayList<>();
        try {
            String my_query = null;
            // Per-bill amount: each item adds qty*(1+tax_oper)*price, scaled by a percentage add
            // ('a') or discount ('d'); a fixed-value add or discount is applied once per bill, and
            // cashvalue is subtracted unless IsCash is 'y'. Example: qty 2, price 10, tax_oper 0.1
            // give 22; a 5 percent discount makes 20.9; a value discount of 2 and cashvalue 5
            // leave 13.9.
            String the_beml_sum = "ifnull( sum( " +
                    " qty*(1+tax_oper)*price +" +
                    "( qty*(1+tax_oper)*price * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue " +
                    "WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) " +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' " +
                    "and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END) - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue,0) end) \n ";
            // Bills enter only through the inner join with their item totals, so a bill with no
            // items is left out; tbl_kaid rows use Madean unless it is 0, else Daean. In a UNION
            // ALL the column names come from the first SELECT, so tbl_kaid values are read back
            // under the bill's column names by position, and the placeholder list must match
            // tbl_bell's columns in count and order, plus the two added ones.
            my_query = "SELECT t.*, " +
                    "taccount.Name as accountName , taccount.Nickname as mobile,ifnull( taccount.maxDebtDate,'') as maxDebtDate, taccount.maxDebtValue, " +
                    "ttype.Name typeName , tcur.Symbol as cur_Symbol, tcur.name as cur_name ," +
                    "ttype.StoreEffect FROM (\n" +
                    "select  %s ,tbell.* ,0 as SourceID   from tbl_bell as tbell\n" +
                    "\n" +
                    "inner join (select tbell.ID, " + the_beml_sum +
                    " as bellkaid\n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                    "group by bell) as tbalance on tbalance.ID = tbell.ID \n" +
                    " where tbell.IsCash = 'n' \n" +
                    "    union all\n" +
                    "Select (case when Madean = 0 Then Daean ELSE Madean END) as bellkaid ,tkaid.ID,tkaid.Num as Num1 , tkaid.SourceTable as Type ,"
                    + " tkaid.the_date, tkaid.the_time,tkaid.Account,0,tkaid.Cur,0,0,0,0,0,0,'',tkaid.Note ,tkaid.SourceID from tbl_kaid as tkaid\n) " +
                    "as t\n" +
                    "inner join tbl_account as taccount on taccount.ID = t.Account\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = t.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = t.Cur\n" +
                    "%s\norder by date desc, id desc,time desc\n LIMIT %s, %s";

            // Fills the four %s slots in order: the rounded bill amount, the cDate filter, then
            // from and limit for "LIMIT offset, count".
            String query = String.format(my_query, "round( tbalance.bellkaid,10 ) as bellkaid ", cDate,from, limit);
            // without cash, paid amounts are not subtracted from the bill balance
            if(!needCash) {
                // The match is case-sensitive, so only the lowercase cashvalue inside the amount
                // expression becomes 0.
                query = query.replace("cashvalue","0");
            }
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(query);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    LedgerRow entry = new LedgerRow(context);

                    // bellkaid is the rounded amount (bill total or tbl_kaid Madean/Daean),
                    // formatted as money text.
                    entry.amount = PV.formatMoney(cursor.getDouble(cursor.getColumnIndexOrThrow("bellkaid")));
                    if (entry.amount == null) entry.amount = "";
                    // ID belongs to tbl_bell for bills and to tbl_kaid for entries; together with
                    // type it is what updateFlags needs to mark the right record.
                    entry.bellId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    entry.number = cursor.getString(cursor.getColumnIndexOrThrow("Num1"));
                    if (entry.number == null) entry.number = "";
                    entry.type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                    if (entry.type == null) entry.type = "";
                    entry.date = cursor.getString(cursor.getColumnIndexOrThrow("Date"));
                    if (entry.date == null) entry.date = "";
                    entry.time = cursor.getString(cursor.getColumnIndexOrThrow("Time"));
                    if (entry.time == null) entry.time = "";
                    entry.account = cursor.getString(cursor.getColumnIndexOrThrow("Account"));
                    if (entry.account == null) entry.account = "";
                    // Bill-only columns such as AccountCash hold the union's placeholder values (0
                    // or '') for tbl_kaid rows.
                    entry.accountCash = cursor.getString(cursor.getColumnIndexOrThrow("AccountCash"));
                    if (entry.accountCash == null) entry.accountCash = "";
                    entry.currency = cursor.getString(cursor.getColumnIndexOrThrow("Cur"));
                    if (entry.currency == null) entry.currency = "";
                    entry.decsFlag = cursor.getString(cursor.getColumnIndexOrThrow("Decs"));
                    if (entry.decsFlag == null) entry.decsFlag = "";
                    entry.note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                    if (entry.note == null) entry.note = "";
                    entry.accountName = cursor.getString(cursor.getColumnIndexOrThrow("accountName"));
                    if (entry.accountName == null) entry.accountName = "";
                    entry.typeName = cursor.getString(cursor.getColumnIndexOrThrow("typeName"));
                    if (entry.typeName == null) entry.typeName = "";
                    entry.currencyName = cursor.getString(cursor.getColumnIndexOrThrow("cur_name"));
                    if (entry.currencyName == null) entry.currencyName = "";
                    entry.currencySymbol = cursor.getString(cursor.getColumnIndexOrThrow("cur_Symbol"));
                    if (entry.currencySymbol == null) entry.currencySymbol = "";
                    entry.storeEffect = cursor.getString(cursor.getColumnIndexOrThrow("StoreEffect"));
                    if (entry.storeEffect == null) entry.storeEffect = "";
                    entry.nickname = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
                    if (entry.nickname == null) entry.nickname = "";
                    entry.cashValue = cursor.getString(cursor.getColumnIndexOrThrow("CashValue"));
                    if (entry.cashValue == null) entry.cashValue = "";
                    entry.isCash = cursor.getString(cursor.getColumnIndexOrThrow("IsCash"));
                    if (entry.isCash == null) entry.isCash = "";
                    // SourceID is 0 for every bill and tbl_kaid's own SourceID for entries.
                    entry.sourceId = cursor.getString(cursor.getColumnIndexOrThrow("SourceID"));
                    if (entry.sourceId == null) entry.sourceId = "";
                    entry.maxDebtDate = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtDate"));
                    if (entry.maxDebtDate == null) entry.maxDebtDate = "";
                    entry.maxDebtValue = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtValue"));
                    if (entry.maxDebtValue == null) entry.maxDebtValue = "";

                    list.add(entry);
                    cursor.moveToNext();

                }
            }
            cursor.close();
            // An empty result gives an empty list; null is returned only after an exception has
            // been reported.
            return list;
        } catch (Exception e) {
            PV.reportError(e.toString());
        }
        return null;
    }

    /**
     * Finds the account's marked record and builds a SQL fragment that keeps rows at or after its
     * date and time. A bill with Decs = 1 wins over a tbl_kaid entry with disc = 1, and only the
     * first matching row is used. With neither, or after any exception, all three DateFilter
     * values are empty strings.
     */
    public DateFilter getDateFilter(Integer accountId) {
        try{
            // accountId must be non-null, since toString is called on it; its text is appended
            // straight into the SQL.
            String q="SELECT date , time from tbl_bell where decs = 1 and account = "+accountId.toString();

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(String.format(q) );
            if (cursor.moveToFirst()){
                if (!cursor.isAfterLast()){
                    String  time = cursor.getString(cursor.getColumnIndexOrThrow("Time"));
                    String   theDate = cursor.getString(cursor.getColumnIndexOrThrow("Date"));
                    // Example: with date D and time T the fragment is " AND (DATE > 'D' OR (DATE =
                    // 'D' and TIME >= 'T'))", which keeps the marked record itself; it starts with
                    // AND, so it has to follow an existing condition. %1$s is used twice, so the
                    // date is passed only once.
                    String z =" AND (DATE > '%1$s' OR (DATE = '%1$s' and TIME >= '%2$s'))";
                    z= String.format(z,theDate,time);

                    // Constructor argument order is time, date, fragment.
                    DateFilter dateFilter = new DateFilter(time,theDate,z);
                    cursor.close();
                    return dateFilter;
                }
            }


            cursor.close();
            // Reached only when no bill is marked; tbl_kaid names its columns the_date and
            // the_time and its flag disc.
            q="SELECT the_date , the_time from tbl_kaid where disc = 1 and account = "+accountId.toString();

            cursor = DatabaseHelper.getInstance(context).getDatabase().query(String.format(q) );
            if (cursor.moveToFirst()){
                if (!cursor.isAfterLast()){
                    String  time = cursor.getString(cursor.getColumnIndexOrThrow("the_time"));
                    String   theDate = cursor.getString(cursor.getColumnIndexOrThrow("the_date"));
                    String z =" AND (DATE > '%1$s' OR (DATE = '%1$s' and TIME >= '%2$s'))";
                    z= String.format(z,theDate,time);

                    DateFilter dateFilter = new DateFilter(time,theDate,z);
                    cursor.close();
                    return dateFilter;
                }
            }
            cursor.close();
            // Neither table has a marked record for this account.
            return new DateFilter("","","");

        } catch (Exception e) {
            PV.reportError(e.toString());
        }
        return new DateFilter("","","");
    }

    /**
     * Counts the account's non-cash bills plus its tbl_kaid entries; bills are counted whether or
     * not they have items. Returns 0 when no row comes back and null only after an exception has
     * been reported.
     */
    public Integer countEntries(Integer accountId) {
        try {
            Cursor cursor = null;
            // The two one-row subqueries are cross joined, so b + k comes back as a single row,
            // e.g. 3 bills and 4 entries give 7.
            String my_query = "SELECT ifnull( b + k,0) as the_total from ((select count(id) as b from tbl_bell where account = %1$s and iscash = 'n' ) , (select count(id) as k from tbl_kaid where account = %1$s))";

            cursor = DatabaseHelper.getInstance(context).getDatabase().query(String.format(my_query,accountId));


            // If query returns null, nothing is read and 0 is returned; otherwise finally closes
            // the cursor on every exit from the inner try.
            if (cursor!=null)
            try {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    return cursor.getInt(cursor.getColumnIndexOrThrow("the_total"));
                }

                return 0;
            }
            } finally {
                cursor.close();
            }
            return 0;

        } catch (Exception e) {
            PV.reportError(e.toString());
        }
        return null;
    }




    /**
     * Returns one page of per-account balances for accounts of type 'c', each the signed sum of
     * its rows. Every String except world is spliced into the SQL: max_date2 extends the account
     * join, type filters rows before grouping, cDate filters the grouped balances, thedate2 sits
     * after the outer subquery before LIMIT, and cur is the target currency id. Because the text
     * is "LIMIT %s, %s", the value passed as limit is the offset and from is the row count. A
     * non-empty world turns conversion off.
     */
    public List<LedgerRow> loadAccountBalances(String  cDate,String type,String cur,String world ,String limit,String from,String max_date2,String thedate2) {
        List<LedgerRow> list = new ArrayList<>();
        try {

            // Each row's amount is multiplied by o2 and by its bill type's StoreEffect, summed per
            // account and rounded to PV.decimalPlaces digits. o2 is 1/oper of the row's currency
            // times oper of cur, each from that currency's latest tbl_cur_oper row (SQLite fills
            // bare columns from the max(date) row); e.g. opers 2 and 4 turn 100 into 200. lastCash
            // is the date on the account's highest-id tbl_kaid entry with SourceTable 3 to 7, or
            // '' if it has none.
            String qry = "" +
                     "SELECT * FROM (" +
                    "  " +
                    "SELECT  B.*,ifnull( lastCash.the_date,'') as lastCash  FROM ( SELECT round( sum( t.bellkaid*o2*ttype.StoreEffect) ,%s) as bellkaid," +
                    "\nt.Account ,taccount.Type,tcur.Symbol as cur_Symbol,t.Cur,taccount.Name as accountName   ,taccount.Nickname as mobile ,ifnull( taccount.maxDebtDate,'') as maxDebtDate, taccount.maxDebtValue\n" +
                    ", taccount.showin\n" +
                    " FROM (\n" +
                    "select  %s ,tbell.*   from tbl_bell as tbell\n" +
                    "\n" +
                    "inner join (select tbell.ID,   ifnull( sum( qty*(1+tax_oper)*price +( qty*(1+tax_oper)*price * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END) - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue,0) end)\n" +
                    "  as bellkaid\n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                    "group by bell) as tbalance on tbalance.ID = tbell.ID \n" +
                    " where tbell.IsCash = 'n' \n" +
                    "    union all\n" +
                    "Select (case when Madean = 0 Then Daean ELSE Madean END) as bellkaid ,tkaid.ID,tkaid.Num as Num1 , tkaid.SourceTable as Type , tkaid.the_date, tkaid.the_time,tkaid.Account,0,tkaid.Cur,0,0,0,0,0,0,'',tkaid.Note  from tbl_kaid as tkaid\n" +
                    ") as t\n" +
                    "inner join tbl_account as taccount on taccount.ID = t.Account  %s\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = t.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = t.Cur\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ," +
                    "1/round( oper,10) * " +
                    "round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %s ),10) as o2 " +
                    "  from tbl_cur_oper group by Cur)  as t1\n" +
                    "on t.Cur = t1.Cur\n" +
                    "%s\n" +
                    "group by t.account\n" +
                    " ) as B\n" +
                    "left join (select max(tkaid.id) ,tkaid.account,tkaid.the_date from tbl_kaid as tkaid where tkaid.SourceTable in (3,4,5,6,7) group by tkaid.account) as lastCash on lastCash.account = B.account\n" +
                    "where  type ='c'  %s ) %s LIMIT %s, %s \n";
            // Slots in order: rounding digits, bill amount expression, max_date2, cur, type,
            // cDate, thedate2, then offset and count.
            qry= String.format(qry,PV.decimalPlaces,"round( tbalance.bellkaid,10 ) as bellkaid",max_date2,cur,type,cDate,thedate2,limit,from);
            // drop the currency conversion factor
            if (!world.isEmpty())                qry = qry.replace("o2","1").replace("as 1","as o1");
            // With world non-empty, every o2 becomes 1 and the alias, now "as 1", is renamed o1 so
            // the SQL stays valid: t.bellkaid*o2*ttype.StoreEffect turns into
            // t.bellkaid*1*ttype.StoreEffect.
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(qry);            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    LedgerRow entry = new LedgerRow(context);
                    entry.amount = PV.formatMoney(cursor.getDouble(cursor.getColumnIndexOrThrow("bellkaid")));
                    if (entry.amount == null) entry.amount = "";
                    entry.account = cursor.getString(cursor.getColumnIndexOrThrow("Account"));
                    if (entry.account == null) entry.account = "";
                    entry.currency = cursor.getString(cursor.getColumnIndexOrThrow("Cur"));
                    if (entry.currency == null) entry.currency = "";
                    entry.nickname = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
                    if (entry.nickname == null) entry.nickname = "";
                    entry.accountName = cursor.getString(cursor.getColumnIndexOrThrow("accountName"));
                    if (entry.accountName == null) entry.accountName = "";
                    entry.currencySymbol = cursor.getString(cursor.getColumnIndexOrThrow("cur_Symbol"));
                    if (entry.currencySymbol == null) entry.currencySymbol = "";
                    entry.maxDebtDate = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtDate"));
                    if (entry.maxDebtDate == null) entry.maxDebtDate = "";
                    entry.maxDebtValue = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtValue"));
                    if (entry.maxDebtValue == null) entry.maxDebtValue = "";
                    entry.lastCash = cursor.getString(cursor.getColumnIndexOrThrow("lastCash"));
                    if (entry.lastCash == null) entry.lastCash = "";

                    // Zero balances are dropped only when a caller's fragment contains "round(
                    // B.bellkaid"; in both branches an amount whose text contains "e-" is dropped.
                    // These checks run after LIMIT, so a page can hold fewer rows than requested.
                    if(qry.contains("round( B.bellkaid")) {
                        if (!PV.formatMoneyString(entry.amount).equals("0"))
                        if (!entry.amount.contains("e-"))
                        list.add(entry);
                    }else
                    if (!entry.amount.contains("e-"))
                    list.add(entry);

                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            PV.reportError(e.toString());
        }
        return null;
    }
    /**
     * Sums the same per-account balances as loadAccountBalances, without paging or decimal
     * rounding, into one row: the total of positive balances, the absolute total of negative ones
     * and the number of accounts. The list holds those three strings in that order, e.g. balances
     * 50, -20 and 30 give 80, 20 and 3. cur, type, cDate and world play the same roles as in
     * loadAccountBalances.
     */
    public List<String> loadBalanceTotals(String  cDate,String type,String cur,String world) {
        List<String> list = new ArrayList<>();
        try {
            String qry = "" +
                    "SELECT count(account) as c, sum(case When bellkaid > 0 THEN bellkaid ELSE 0  END) as post ,abs( sum(case When bellkaid < 0 THEN bellkaid ELSE 0  END)) as negat FROM ( SELECT sum( t.bellkaid*o2*ttype.StoreEffect) as bellkaid," +
                    "\nt.Account,taccount.Type ,taccount.maxDebtDate  ,tcur.Symbol as cur_Symbol,t.Cur,taccount.Name as accountName\n" +
                    ", taccount.showin\n" +
                    " FROM (\n" +
                    "select  %s ,tbell.*   from tbl_bell as tbell\n" +
                    "\n" +
                    "inner join (select tbell.ID,   ifnull( sum( qty*(1+tax_oper)*price +( qty*(1+tax_oper)*price * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  \n" +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END) - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue,0) end)\n" +
                    "  as bellkaid\n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                    "group by bell) as tbalance on tbalance.ID = tbell.ID \n" +
                    " where tbell.IsCash = 'n' \n" +
                    "    union all\n" +
                    "Select (case when Madean = 0 Then Daean ELSE Madean END) as bellkaid ,tkaid.ID,tkaid.Num as Num1 , tkaid.SourceTable as Type , tkaid.the_date, tkaid.the_time,tkaid.Account,0,tkaid.Cur,0,0,0,0,0,0,'',tkaid.Note  from tbl_kaid as tkaid\n" +
                    ") as t\n" +
                    "inner join tbl_account as taccount on taccount.ID = t.Account    \n" +
                    "inner join tbl_bellType as ttype on ttype.ID = t.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = t.Cur\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ,1/round( oper,10) * round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n" +
                    "on t.Cur = t1.Cur\n" +
                    "%s\n" +
                    "group by t.account\n" +
                    "order by date ,  time ) as B\n" +
                    "where    type='c'   %s";

            // Slots: bill amount expression, cur, type (before grouping), cDate (on the grouped
            // balances).
            qry= String.format(qry,"round( tbalance.bellkaid,10 ) as bellkaid",cur, type,cDate);
            // drop the currency conversion factor
            if (!world.isEmpty())                qry = qry.replace("o2","1").replace("as 1","as o1");
            // An aggregate without GROUP BY returns a single row, so the loop adds one set of
            // three values.
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(qry);            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    // A null from formatMoney becomes "0" here, not "" as in the row loaders.
                    String post = PV.formatMoney(cursor.getDouble(cursor.getColumnIndexOrThrow("post")));
                    if (post == null) post = "0";
                    String negat = PV.formatMoney(cursor.getDouble(cursor.getColumnIndexOrThrow("negat")));
                    if (negat == null) negat = "0";
                    // The count is read as raw text, not formatted as money.
                    String count = cursor.getString(cursor.getColumnIndexOrThrow("c"));
                    if (count == null) count = "0";
                    list.add(post);
                    list.add(negat);
                    list.add(count);

                                   cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            PV.reportError(e.toString());
        }
        return null;
    }



    /**
     * Statement page like loadEntries, but amounts can be converted into currency cur and there
     * are extra switches. cDate may use THE_DATE and THE_TIME (uppercase only, since replace is
     * case-sensitive), which become the union's DATE and TIME names; from is the offset and limit
     * the count. needcashonly true lets cash bills in too, and typeExp "one" or "all" keeps
     * amounts unconverted. Returns null after a reported exception.
     */
    public List<LedgerRow> loadStatement(String cDate,Integer from,Integer limit,boolean needCash,String cur,String typeExp ,Boolean needcashonly) {
        List<LedgerRow> list = new ArrayList<>();
        try {
            String my_query = null;
            String the_beml_sum = "ifnull( sum( " +
                    " qty*(1+tax_oper)*price +" +
                    "( qty*(1+tax_oper)*price * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue " +
                    "WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0) " +
                    "+(case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' " +
                    "and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END) - (case IsCash when 'y' THEN 0 ELSE ifnull(cashvalue,0) end) \n ";
            // Besides the converted amount bellkaid2, the query returns moneyorginal (the
            // unconverted amount) and CashValue2 (cash times the same o2 as in
            // loadAccountBalances). Here tbl_kaid's disc fills the slot the other queries leave as
            // ''.
            my_query = "SELECT t.bellkaid*o2 as bellkaid2, t.*, taccount.Name as accountName " +
                    " , taccount.Nickname as mobile,ifnull( taccount.maxDebtDate,'') as maxDebtDate, taccount.maxDebtValue, " +
                    "ttype.Name typeName , tcur.Symbol as cur_Symbol, tcur.name as cur_name ," +
                    "ttype.StoreEffect ,t.bellkaid as moneyorginal ,t.CashValue*o2 as CashValue2 FROM (\n" +
                    "select  %s ,tbell.* ,0 as SourceID   from tbl_bell as tbell\n" +
                    "\n" +
                    "inner join (select tbell.ID, " + the_beml_sum +
                    " as bellkaid\n" +
                    "from tbl_bellItem as titem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = titem.Bell \n" +
                    "group by bell) as tbalance on tbalance.ID = tbell.ID \n" +
                    " where tbell.IsCash = 'n' \n" +
                    "    union all\n" +
                    "Select (case when Madean = 0 Then Daean ELSE Madean END) as bellkaid ,tkaid.ID,tkaid.Num as Num1 , tkaid.SourceTable as Type ,"
                    + " tkaid.the_date, tkaid.the_time,tkaid.Account,0,tkaid.Cur,0,0,0,0,0,0,disc,tkaid.Note,tkaid.SourceID    from tbl_kaid as tkaid\n) " +
                    "as t\n" +
                    "inner join tbl_account as taccount on taccount.ID = t.Account\n" +
                    "inner join tbl_bellType as ttype on ttype.ID = t.Type\n" +
                    "inner join tbl_cur as tcur on tcur.ID = t.Cur\n" +
                    " inner join (\n" +
                    "select Cur  ,max(date ) ," +
                    "1/round( oper,10) * " +
                    "round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %s ),10) as o2 " +
                    "  from tbl_cur_oper group by Cur)  as t1\n" +
                    "on t.Cur = t1.Cur\n" +
                    "%s\n" +
                    "order by date desc, time desc \n LIMIT %s, %s";

            // Slots: amount expression, cur, the rewritten cDate, from (offset), limit (count).
            my_query= String.format(my_query, "round( tbalance.bellkaid,10 ) as bellkaid ", cur, cDate.replace("THE_DATE", "DATE").replace("THE_TIME", "TIME"), from, limit);
            // Case-sensitive, so the lowercase cashvalue in the amount becomes 0 while t.CashValue
            // in CashValue2 is untouched and still reports the cash.
            if(!needCash) {
               my_query = my_query.replace("cashvalue","0");
            }

            // After the join with t1, both t and t1 have a Cur column, so a caller's "and Cur"
            // condition is qualified to avoid an ambiguous name; the base text has no "and Cur",
            // so only injected fragments change.
            my_query=my_query.replace("and Cur","and t.Cur");
            // Any IsCash other than 'uu' passes, so cash bills ('y') join the list, and the CASE
            // in the sum skips their cashvalue subtraction.
            if(needcashonly){
                my_query = my_query.replace("tbell.IsCash = 'n'","tbell.IsCash != 'uu'");
            }

            // a 'temp' marker keeps the unconverted amount
            if(typeExp.equals("one")||typeExp.equals("all"))
                my_query = my_query.replace("t.bellkaid*o2 as bellkaid2,"," 'temp' as bellkaid2, ");

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(my_query);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    LedgerRow entry = new LedgerRow(context);

                    entry.amount = PV.formatMoney(cursor.getDouble(cursor.getColumnIndexOrThrow("bellkaid")));
                    if (entry.amount == null) entry.amount = "";
                    // bellkaid2 is either the literal 'temp' or the converted amount; this text
                    // check decides which value ends up in amount.
                    String r = cursor.getString(cursor.getColumnIndexOrThrow("bellkaid2"));
                    if (!r.equals("temp")) entry.amount = PV.formatMoney(cursor.getDouble(cursor.getColumnIndexOrThrow("bellkaid2")));
                    entry.bellId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    entry.number = cursor.getString(cursor.getColumnIndexOrThrow("Num1"));
                    if (entry.number == null) entry.number = "";
                    // Unformatted text of the unconverted amount, kept even when amount holds the
                    // converted value.
                    entry.originalMoney = cursor.getString(cursor.getColumnIndexOrThrow("moneyorginal"));
                    if (entry.originalMoney == null) entry.originalMoney = "";
                    entry.nickname = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
                    if (entry.nickname == null) entry.nickname = "";
                    entry.type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                    if (entry.type == null) entry.type = "";
                    entry.date = cursor.getString(cursor.getColumnIndexOrThrow("Date"));
                    if (entry.date == null) entry.date = "";
                    entry.time = cursor.getString(cursor.getColumnIndexOrThrow("Time"));
                    if (entry.time == null) entry.time = "";
                    entry.account = cursor.getString(cursor.getColumnIndexOrThrow("Account"));
                    if (entry.account == null) entry.account = "";
                    entry.accountCash = cursor.getString(cursor.getColumnIndexOrThrow("AccountCash"));
                    if (entry.accountCash == null) entry.accountCash = "";
                    entry.currency = cursor.getString(cursor.getColumnIndexOrThrow("Cur"));
                    if (entry.currency == null) entry.currency = "";
                    entry.decsFlag = cursor.getString(cursor.getColumnIndexOrThrow("Decs"));
                    if (entry.decsFlag == null) entry.decsFlag = "";
                    entry.note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                    if (entry.note == null) entry.note = "";
                    entry.accountName = cursor.getString(cursor.getColumnIndexOrThrow("accountName"));
                    if (entry.accountName == null) entry.accountName = "";
                    entry.typeName = cursor.getString(cursor.getColumnIndexOrThrow("typeName"));
                    if (entry.typeName == null) entry.typeName = "";
                    entry.currencyName = cursor.getString(cursor.getColumnIndexOrThrow("cur_name"));
                    if (entry.currencyName == null) entry.currencyName = "";
                    entry.currencySymbol = cursor.getString(cursor.getColumnIndexOrThrow("cur_Symbol"));
                    if (entry.currencySymbol == null) entry.currencySymbol = "";
                    entry.storeEffect = cursor.getString(cursor.getColumnIndexOrThrow("StoreEffect"));
                    if (entry.storeEffect == null) entry.storeEffect = "";
                    // Converted cash from CashValue2, read as raw text.
                    entry.cashValue = cursor.getString(cursor.getColumnIndexOrThrow("CashValue2"));
                    if (entry.cashValue == null) entry.cashValue = "";
                    entry.isCash = cursor.getString(cursor.getColumnIndexOrThrow("IsCash"));
                    if (entry.isCash == null) entry.isCash = "";
                    entry.sourceId = cursor.getString(cursor.getColumnIndexOrThrow("SourceID"));
                    if (entry.sourceId == null) entry.sourceId = "";
                    entry.maxDebtDate = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtDate"));
                    if (entry.maxDebtDate == null) entry.maxDebtDate = "";
                    entry.maxDebtValue = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtValue"));
                    if (entry.maxDebtValue == null) entry.maxDebtValue = "";
                    list.add(entry);
                    cursor.moveToNext();

                }
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            PV.reportError(e.toString());
        }
        return null;
    }



    /**
     * Clears the marker on every bill and tbl_kaid entry of this row's account; account must
     * already be set, since its text goes straight into the SQL. Nothing is caught here, so an
     * exception from either update reaches the caller.
     */
    public boolean clearFlags() {
        String q = "update tbl_bell set Decs = 0 where account = %s;";

        DatabaseHelper.getInstance(context).getDatabase().execute(String.format(q, account));

        q = "update tbl_kaid set disc = 0 where account = %s;";

        DatabaseHelper.getInstance(context).getDatabase().execute(String.format(q, account));

        return  true;
    }

    /**
     * Returns true when no tbl_kaid entry has this number within SourceTable (id stays 0) or the
     * match is the entry bellId. When several rows match, only the last one read is compared.
     * bellId must be non-null, because comparing it with the int id unboxes it.
     */
    public boolean isSameRecord(String number, Integer bellId, String SourceTable) {

        String q="select id as id  from tbl_kaid where num = %s and SourceTable = %s ";

        // numericLiteral turns both values into plain decimal text, so non-numeric input fails
        // before the query runs.
        Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(String.format(q,numericLiteral(number),numericLiteral(SourceTable)));

        int id=0;
        if (cursor.moveToFirst())
            while (!cursor.isAfterLast()) {
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                cursor.moveToNext();
            }
        cursor.close();

        if(id == bellId||id==0)
            return true;
        return false;
    }


    /**
     * True only when no tbl_kaid entry uses this number within SourceTable; unlike isSameRecord,
     * the entry's own record also counts as taken.
     */
    public boolean isNumberFree(String number, String SourceTable) {

        String q="select count(id) as count  from tbl_kaid where num = %s and SourceTable = %s ";

        Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(String.format(q,numericLiteral(number),numericLiteral(SourceTable)));

        Integer count=0;
        if (cursor.moveToFirst())
            while (!cursor.isAfterLast()) {
                count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                cursor.moveToNext();
            }
        cursor.close();

        if(count == 0)
            return true;
        return false;
    }

    /**
     * Parses the trimmed text as a BigDecimal and prints it without an exponent, e.g. " 0012 "
     * gives "12" and "1e3" gives "1000"; null throws NullPointerException and non-numeric text
     * throws NumberFormatException.
     */
    private static String numericLiteral(String value) {
        return new BigDecimal(value.trim()).toPlainString();
    }

        /**
         * Makes this row the account's only marked record: it first clears every flag as
         * clearFlags does, then sets Decs on the bill or disc on the tbl_kaid entry with ID
         * bellId, which getDateFilter later reads. The clear must come first, because
         * getDateFilter uses only the first marked row. account, type and bellId must be set; a
         * null type makes the switch throw NullPointerException.
         */
        public boolean updateFlags() {
            String q = "update tbl_bell set Decs = 0 where account = %s;";
            DatabaseHelper.getInstance(context).getDatabase().execute(String.format(q, account));

            q = "update tbl_kaid set disc = 0 where account = %s;";

            DatabaseHelper.getInstance(context).getDatabase().execute(String.format(q, account));

            // these types are bills kept in tbl_bell, all others are entries in tbl_kaid
            switch (type) {
                case "1":
                case "2":
                case "13":
                case "14":
                case "15":
                    q = "update tbl_bell set Decs = 1 where id = %s;";

                    DatabaseHelper.getInstance(context).getDatabase().execute(String.format(q, bellId.toString()));

                    break;
                default:
                    // tbl_kaid's flag column is disc, not Decs.
                    q = "update tbl_kaid set disc = 1 where ID = %s;";

                    DatabaseHelper.getInstance(context).getDatabase().execute(String.format(q, bellId.toString()));
            }

        return  true;
    }
}
