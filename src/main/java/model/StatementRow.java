/*
 * Builds an account statement by running one SQL query that combines invoice headers, invoice
 * items, invoice cash payments and journal entries, and by turning each result row into a
 * StatementRow. Amounts can be converted into a chosen currency, using the latest stored rate of
 * each currency. The caller passes raw SQL fragments, which are spliced into the query text. The
 * first returned row also carries an AccountBalance built from the same filter, rewritten for the
 * journal and invoice tables. A failure returns null instead of a list.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

public class StatementRow {
    public String date;
    public String name;
    public String time;
    public String account;
    public String number;
    public String info;
    public String price;
    public String total;
    public String quantity;
    public String curName;
    public String currency;
    public String isCash;
    public String note;
    public Integer priority;
    public Integer type ;
    /**
     * Set only on the first row of a query result, and only when the result is not empty; it stays
     * null on every other row.
     */
    public AccountBalance summary ;
    public String id;
    /**
     * Used to reach the database and handed on to each created row and to AccountBalance.
     */
    Context context;
    public StatementRow(Context context) {
        this.context = context;

    }

    /**
     * where is placed straight after the join condition, so it must be empty or begin with "Where
     * ". cur is the id of the target currency. columns "one" or "all" turn conversion off. account
     * 0 means no account filter. totalOnly is passed only to AccountBalance. totalwhere is
     * appended after the where text.
     */
    public List queryStatement(String where , String cur , String columns , Integer account ,Boolean totalOnly,String totalwhere){
        List rows = new ArrayList();
        try {
            // The leading "Where " becomes " AND " so the same filter can be reused by the balance
            // summary below.
            String newWhere = where.replace("Where ", " AND ");



            // Branch 1 is the invoice header, 2 is each item, 3 is the cash paid on an invoice
            // (only when CashValue is nonzero) and 4 is a journal entry, using Daean when nonzero
            // and otherwise Madean. Column names come from the first branch, so in header rows
            // Info holds the account name and CurName the currency symbol. t1 gives each currency
            // a factor o2 = (latest rate of the target currency) / (latest rate of that currency).
            // For example, rates 2 and 4 give o2 = 2, so a price of 10 shows as 20. A converted
            // value of 0 is shown as an empty string. The sort by date, time and proirity puts a
            // header before its items and payment.
            String myQuery=        "select proirity,Date, Time, Account,Num1 , Name,Info,(case when  Price*t1.o2 = 0 then '' else Price*t1.o2 END) as Price, Qty,(case when  total*t1.o2 = 0 then '' else total*t1.o2 END) as total, CurName ,t.Cur,IsCash ,Note ,Type, id from \n" +
                    "(\n" +
                    "select 2 as proirity, tbell.Date,tbell.Time, tbell.Account , tmat.Name,tbell.Num1,tunit.Name as Info, tbitem.Price,\n" +
                    " tbitem.Qty, tbitem.Qty*tbitem.Price as total,'' as CurName ,tbell.Cur as Cur,'' as IsCash,tbitem.Note,tbell.Type,tbell.id as id\n" +
                    "\n" +
                    "from tbl_bellitem as tbitem\n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbitem.Bell\n" +
                    "\n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbitem.Mat\n" +
                    "inner join tbl_unit as tunit on tunit.ID = tbitem.Unit\n" +
                    "union all\n" +
                    "\n" +
                    "select 1 as proirity, tbell.Date,tbell.Time ,  tbell.Account as AccountID,ttype.Name as Type , tbell.Num1 ,taccount.Name as Account\n" +
                    ",'' ,'', '' as p1,tcur.Symbol as Cur , tbell.Cur as CurID,tbell.IsCash,tbell.Note,tbell.Type,tbell.id as id\n" +
                    " from tbl_bell as tbell\n" +
                    "\n" +
                    "inner join tbl_cur as tcur on tcur.ID = tbell.Cur\n" +
                    "inner join tbl_belltype as ttype on ttype.ID = tbell.Type\n" +
                    "inner join tbl_account as taccount on taccount.ID = tbell.Account\n" +
                    "union all\n" +
                    "select 3 as proirity, tbell.Date,tbell.Time ,  tbell.Account as AccountID,'دفعة على الفاتورة'  as Type, '' , '' as p1\n" +
                    ",'','' ,tbell.CashValue,tcur.Symbol as Cur ,tbell.Cur as CurID ,'','',tbell.Type,tbell.id as id\n" +
                    " from tbl_bell as tbell\n" +
                    "\n" +
                    "inner join tbl_cur as tcur on tcur.ID = tbell.Cur\n" +
                    "where tbell.CashValue != 0\n" +
                    "\n" +
                    "union all\n" +
                    "select 4 as proirity, tkaid.the_date,tkaid.the_time ,  tkaid.Account as AccountID,ttype.Name  as Type, tkaid.Num ,\n" +
                    "taccount.Name\n" +
                    ",'','',(CASE wHEN  tkaid.Daean != 0 then tkaid.Daean ELSE tkaid.Madean END) AS value ,tcur.Symbol as Cur  ,tcur.ID as CurID , 'n' as IsCash , tkaid.Note,tkaid.SourceTable,tkaid.id as id\n" +
                    " from tbl_kaid as tkaid\n" +
                    "\n" +
                    "inner join tbl_cur as tcur on tcur.ID = tkaid.Cur\n" +
                    "inner join tbl_bellType as ttype on tkaid.SourceTable = ttype.ID\n" +
                    "inner join tbl_account as taccount on taccount.ID = tkaid.Account\n" +
                    ") as t\n inner join ( select Cur  ,max(date ) ,1/round( oper,10) * " +
                    "round((select   oper    from (select  max(date) as date,* from tbl_cur_oper group by Cur )  where Cur = %s ),10) as o2   from tbl_cur_oper group by Cur)  as t1\n"+
                    "on t.Cur = t1.Cur\n" +
                    "%s %s\n" +
                    "order by date , time , proirity";


            // With where empty and account 5, the join condition gains " AND Account = 5". Account
            // is the account id column in every branch.
            myQuery = String.format(myQuery,cur, account != 0 ? where + String.format(" AND Account = %s", account) : where,totalwhere);

            if (columns.equals("one") || columns.equals("all")) {
                // With no factor, amounts stay in each row's own currency.
                myQuery = myQuery.replace("*t1.o2", "");
            }

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(myQuery);
            // An empty result skips both the loop and the summary, so an empty list is returned.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    StatementRow statementRow;
                    statementRow = new StatementRow(context);
                   String date = cursor.getString(cursor.getColumnIndexOrThrow("Date"));
                    statementRow.date = date == null ? "" : date;
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    statementRow.name = name == null ? "" : name;


                    String time = cursor.getString(cursor.getColumnIndexOrThrow("Time"));
                    statementRow.time = time == null ? "" : time;

                    String rowAccount = cursor.getString(cursor.getColumnIndexOrThrow("Account"));
                    statementRow.account = rowAccount == null ? "" : rowAccount;

                    String number = cursor.getString(cursor.getColumnIndexOrThrow("Num1"));
                    statementRow.number = number == null ? "" : number;

                    String info = cursor.getString(cursor.getColumnIndexOrThrow("Info"));
                    statementRow.info = info == null ? "" : info;

                    String price = cursor.getString(cursor.getColumnIndexOrThrow("Price"));
                    statementRow.price = price == null ? "" : price;

                    String quantity = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
                    statementRow.quantity = quantity == null ? "" : quantity;

                    String total = cursor.getString(cursor.getColumnIndexOrThrow("total"));
                    statementRow.total = total == null ? "" : total;

                    String curName = cursor.getString(cursor.getColumnIndexOrThrow("CurName"));
                    statementRow.curName = curName == null ? "" : curName;

                    String rowCur = cursor.getString(cursor.getColumnIndexOrThrow("Cur"));
                    statementRow.currency = rowCur == null ? "" : rowCur;

                    String isCash = cursor.getString(cursor.getColumnIndexOrThrow("IsCash"));
                    statementRow.isCash = isCash == null ? "" : isCash;

                    String Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                    statementRow.note = Note == null ? "" : Note;

                    // Type is numeric in every branch: the invoice type, or the SourceTable of a
                    // journal entry.
                    statementRow.priority = cursor.getInt(cursor.getColumnIndexOrThrow("proirity"));
                    statementRow.type = cursor.getInt(cursor.getColumnIndexOrThrow("Type"));
                    // Holds the invoice id or the journal entry id, depending on the branch.
                    statementRow.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));

                    rows.add(statementRow);
                    cursor.moveToNext();
                }

                // The balance summary is attached to the first row only
                if(rows.size() > 0){
                    // Every occurrence of t1 and Date in the filter is replaced, to match the
                    // journal table's alias and its the_date column.
                    String newkaidwhere = newWhere.replace("t1", "tkaid");
                    newkaidwhere = newkaidwhere.replace("Date", "the_date");

                    // Invoice tables keep the Date column name, so only the alias changes.
                    String newbellwhere = newWhere.replace("t1", "tbell");

                    AccountBalance summary = new AccountBalance (context,account,cur , newkaidwhere,newbellwhere,totalOnly);
                     StatementRow row = (StatementRow) rows.get(0) ;
                     row.summary = summary ;
                }
            }
            cursor.close();

        } catch (Exception e) {
            // Callers must tell this null apart from an empty list, which means no rows matched.
            PV.logError(e.toString());
            return  null;
        }

        return rows;
    }
}
