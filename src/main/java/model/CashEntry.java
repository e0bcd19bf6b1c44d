/*
 * Maps rows of tbl_kaid to an object with one public field per column, plus currency and account
 * names from joined tables, and reads and writes those rows through the shared DatabaseHelper
 * database. Read methods run a select that joins tbl_cur and tbl_account, then pass each cursor
 * row to fillFromCursor. Writes use ContentValues for a single row (insert, update) or hand-built
 * SQL text for two rows at once, with values escaped by sqlText. Num is one more than the current
 * highest Num for a SourceTable, taken either from nextNum or from a subquery inside the SQL.
 * Every public method other than nextNum and the constructors catches exceptions and shows the
 * message in a long Toast on the stored context.
 */
package model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

public class CashEntry {

    /**
     * Used both to reach DatabaseHelper.getInstance and to show Toasts on failure; the query
     * methods and the copy constructor hand it on to each entry they build.
     */
    Context context;

    public CashEntry(Context context) {
        this.context =context;
    }
    /**
     * Primary key of the tbl_kaid row, read by deleteById and update. extraR, extraS, extraT and
     * extraV are set in this class only by the copy constructor.
     */
    public Integer id;
    public String num ;
    public String daean ;
    public String madean;
    public String account;
    public String accountOpp ;
    public String accountCash ;
    public String cur  ;
    public String cashType ;
    public String sourceTable ;
    public String sourceId  ;
    public String disc;
    public String note  ;
    public String theDate ;
    public String theTime ;
    /**
     * accountName, accountType and curName come from joined tables through column aliases, are
     * filled only by fillFromCursor, and are never written back by insert or update.
     */
    public String accountName ;
    public String accountType ;
    public String extraR ;
    public String extraS ;
    public String extraT  ;
    public String curName ;
    public String extraV ;


    /**
     * Copies the current cursor row into pp without moving the cursor. Every text column that is
     * SQL NULL becomes an empty string, so callers can compare fields without null checks.
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so any query
     * feeding this method must select tkaid.* plus the cur_name, account_name and account_type
     * aliases.
     */
    private void fillFromCursor(Cursor cursor,CashEntry pp){

        @SuppressLint("WrongThread") int ID = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
        pp.id = ID;

        @SuppressLint("WrongThread") String Num = cursor.getString(cursor.getColumnIndexOrThrow("Num"));
        pp.num = Num==null?"":Num;

        @SuppressLint("WrongThread") String Daean = cursor.getString(cursor.getColumnIndexOrThrow("Daean"));
        pp.daean = Daean==null?"":Daean;

        @SuppressLint("WrongThread") String Madean = cursor.getString(cursor.getColumnIndexOrThrow("Madean"));
        pp.madean = Madean==null?"":Madean;

        @SuppressLint("WrongThread") String Account = cursor.getString(cursor.getColumnIndexOrThrow("Account"));
        pp.account = Account==null?"":Account;

        @SuppressLint("WrongThread") String AccountOpp = cursor.getString(cursor.getColumnIndexOrThrow("AccountOpp"));
        pp.accountOpp = AccountOpp==null?"":AccountOpp;

        @SuppressLint("WrongThread") String AccountCash = cursor.getString(cursor.getColumnIndexOrThrow("AccountCash"));
        pp.accountCash = AccountCash==null?"":AccountCash;

        @SuppressLint("WrongThread") String Cur = cursor.getString(cursor.getColumnIndexOrThrow("Cur"));
        pp.cur = Cur==null?"":Cur;

        @SuppressLint("WrongThread") String CashType = cursor.getString(cursor.getColumnIndexOrThrow("CashType"));
        pp.cashType = CashType==null?"":CashType;

        @SuppressLint("WrongThread") String SourceTable = cursor.getString(cursor.getColumnIndexOrThrow("SourceTable"));
        pp.sourceTable = SourceTable== null?"":SourceTable;

        @SuppressLint("WrongThread") String SourceID = cursor.getString(cursor.getColumnIndexOrThrow("SourceID"));
        pp.sourceId = SourceID==null?"":SourceID;
        
        @SuppressLint("WrongThread") String Disc = cursor.getString(cursor.getColumnIndexOrThrow("Disc"));
        pp.disc = Disc==null?"":Disc;

        @SuppressLint("WrongThread") String Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
        pp.note = Note==null?"":Note;

        @SuppressLint("WrongThread") String Date = cursor.getString(cursor.getColumnIndexOrThrow("the_date"));
        pp.theDate = Date==null?"":Date;

        @SuppressLint("WrongThread") String Time = cursor.getString(cursor.getColumnIndexOrThrow("the_time"));
        pp.theTime = Time==null?"":Time;

        @SuppressLint("WrongThread") String CurName = cursor.getString(cursor.getColumnIndexOrThrow("cur_name"));
        pp.curName = CurName==null?"":CurName;

        @SuppressLint("WrongThread") String AccountName = cursor.getString(cursor.getColumnIndexOrThrow("account_name"));
        pp.accountName = AccountName==null?"":AccountName;

        @SuppressLint("WrongThread") String AccountT = cursor.getString(cursor.getColumnIndexOrThrow("account_type"));
        pp.accountType = AccountT==null?"":AccountT;

    }



    /**
     * Doubles each single quote so a value can sit inside a '...' literal in hand-built SQL, e.g.
     * O'Neil becomes O''Neil. A null is returned as null, which String.format writes as the text
     * null inside the quotes.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public void deleteById(){

        try {

            // Removes only the one row whose ID matches this entry's id. The PV assignments below
            // run only when executeSql returns without throwing.
            String sql=PV.replaceHashWithPercent(String.format( "Delete from tbl_kaid where ID = '%s'",id));
             DatabaseHelper.getInstance(context).getDatabase().executeSql(sql);

            PV.noValue=1;
            PV.isLicensed=true;

        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    public void deleteBySourceId(){

        try {

            // Unlike deleteById, this removes every row whose SourceID matches, and sourceId goes
            // into the SQL unquoted.
            String sql=PV.replaceHashWithPercent(String.format( "Delete from tbl_kaid where SourceID = %s",sourceId));
            DatabaseHelper.getInstance(context).getDatabase().executeStatements(sql);


        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    public List<CashEntry> listBySourceId(String sourceId) {

        List list = new ArrayList();

        try {
            // The inner joins drop any entry whose Cur or Account has no matching row in tbl_cur
            // or tbl_account. The sourceId parameter shadows the field of the same name, so the
            // field is ignored here.
            String sql = String.format("    select tkaid.* , tcur.Name as cur_name, taccount.Name as account_name , taccount.Type as account_type  from tbl_kaid as tkaid\n" +
                    "    inner join tbl_cur as tcur on tcur.ID = tkaid.Cur\n" +
                    "    inner join tbl_account as taccount on taccount.ID = tkaid.Account where tkaid.SourceID = %s\n", sourceId);

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            // Each row is visited once; a query with no rows leaves the list empty rather than
            // null.
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    CashEntry Storee = new CashEntry(this.context);

                    fillFromCursor(cursor,Storee);

                    list.add(Storee);

                    cursor.moveToNext();

                }

            }

            cursor.close();
            return list;
        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

            PV.logError(e.toString());

            // A null result, unlike the empty list for no matches, means the query itself failed
            // after the message was shown and logged.
            return null;

        }
    }

    public Integer insert(String customNum) {

        try {

            ContentValues contentValues = new ContentValues();

            // An empty customNum lets nextNum pick one more than the highest Num stored for this
            // sourceTable, e.g. 8 when the highest is 7. A null customNum throws here, so the
            // method returns 0 from the catch.
            contentValues.put("Num",customNum.isEmpty()? this.nextNum(sourceTable).toString():customNum);
            contentValues.put("SourceTable", sourceTable);
            contentValues.put("Daean", daean);
            contentValues.put("Madean", madean);
            contentValues.put("Account",account);
            contentValues.put("AccountOpp", accountOpp);
            contentValues.put("AccountCash", accountCash);
            contentValues.put("Cur", cur);
            contentValues.put("CashType", cashType);
            contentValues.put("SourceTable", sourceTable);
            contentValues.put("SourceID", sourceId);
            contentValues.put("Disc",disc);
            contentValues.put("Note",note);
            contentValues.put("the_date",theDate);
            contentValues.put("the_time",theTime);

            Integer res = DatabaseHelper.getInstance(context).getDatabase().insertRow("tbl_kaid", contentValues);
            PV.isLicensed=true;
            // Bell.incrementBillCounter runs only after insertRow returns without throwing.
            Bell.incrementBillCounter(context);
            return res;

        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            return 0;

        }
    }
    public void insertRows() {

        String sql;
        try {

            // Num is computed inside the SQL as one more than the highest Num for this
            // SourceTable, or 1 if there is none. SourceID is computed as one more than the
            // highest ID in the whole table, or 1 if the table is empty. With a highest Num of 7
            // and a highest ID of 41, the row gets Num 8 and SourceID 42.
            sql=String.format("INSERT INTO tbl_kaid (Num,Daean,Madean,Account,AccountOpp,AccountCash,Cur,CashType,SourceTable,SourceID,Disc,Note,the_date,the_time) VALUES (" +
                    "ifnull((select Max(num)+1 from tbl_kaid where SourceTable = '%s'),1),'%s','%s','%s','%s','%s','%s','%s','%s',ifnull((select Max(ID)+1 from tbl_kaid),1),'%s','%s','%s','%s') ",sqlText(sourceTable),  sqlText(daean), sqlText(madean),sqlText(account),sqlText(accountOpp),sqlText(accountCash),sqlText(cur),sqlText(cashType),sqlText(sourceTable),sqlText(disc),sqlText(note),sqlText(theDate),sqlText(theTime));

            // second row swaps debit/credit and accounts
            sql=sql+String.format(", (" +
                    "ifnull((select Max(num)+1 from tbl_kaid where SourceTable = '%s'),1)" +
                    ",'%s','%s','%s','%s','%s','%s','%s','%s',ifnull((select Max(ID)+1 from tbl_kaid),1),'%s','%s','%s','%s'); ",sqlText(sourceTable),sqlText(madean),sqlText(daean),sqlText(accountOpp),sqlText(account),sqlText(accountCash),sqlText(cur),sqlText(cashType),sqlText(sourceTable),sqlText(disc),sqlText(note),sqlText(theDate),sqlText(theTime)) ;

            // Both VALUES groups form a single INSERT run by executeStatements. Nothing is
            // returned; a failure only shows a Toast.
            sql=PV.replaceHashWithPercent(sql);
            PV.isLicensed=true;
            DatabaseHelper.getInstance(context).getDatabase().executeStatements(sql);


        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();


        }

    }
    public Boolean insertPair(CashEntry insert ,CashEntry Opp) {

        String sql;
        try {
            // Unlike insertRows, each row's Num is fetched with nextNum before the SQL is built,
            // each from its own entry's sourceTable. SourceID is still computed in the SQL as one
            // above the highest ID. Both entries are written field for field with no swapping, so
            // any reversal of sides must already be in Opp.
            Integer TableNumMax=nextNum(insert.sourceTable);
            Integer OppTableNumMax=nextNum(Opp.sourceTable);
            sql=String.format("INSERT INTO tbl_kaid (Num,Daean,Madean,Account,AccountOpp,AccountCash,Cur,CashType,SourceTable,SourceID,Disc,Note,the_date,the_time) VALUES (" +
                    "%s,'%s','%s','%s','%s','%s','%s','%s','%s',ifnull((select Max(ID)+1 from tbl_kaid),1),'%s','%s','%s','%s') "
                    ,TableNumMax,  sqlText(insert.daean), sqlText(insert.madean),sqlText(insert.account),sqlText(insert.accountOpp),sqlText(insert.accountCash),sqlText(insert.cur),sqlText(insert.cashType),sqlText(insert.sourceTable),sqlText(insert.disc),sqlText(insert.note),sqlText(insert.theDate),sqlText(insert.theTime));

            sql=sql+String.format(", (" +
                            "%s" +
                            ",'%s','%s','%s','%s','%s','%s','%s','%s',ifnull((select Max(ID)+1 from tbl_kaid),1),'%s','%s','%s','%s'); "
                    ,OppTableNumMax,sqlText(Opp.daean),sqlText(Opp.madean),sqlText(Opp.account),sqlText(Opp.accountOpp),sqlText(Opp.accountCash),sqlText(Opp.cur),sqlText(Opp.cashType),sqlText(Opp.sourceTable),sqlText(Opp.disc),sqlText(Opp.note),sqlText(Opp.theDate),sqlText(Opp.theTime)) ;

            sql=PV.replaceHashWithPercent(sql);
            PV.isLicensed=true;
            // The result of isSqlSuccessful is returned as is. false also covers any exception,
            // including a null sourceTable reaching nextNum.
            Boolean done = DatabaseHelper.getInstance(context).getDatabase().isSqlSuccessful(sql);


            return done;

        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

            return false;
        }

    }
    public Integer update() {

        try {

            ContentValues contentValues = new ContentValues();

            // Writes every stored column, Num included as held, to the row whose ID equals id; the
            // joined name fields are not written. Returns updateRow's result, or 0 after showing
            // the error.
            contentValues.put("Num", num);
            contentValues.put("SourceTable", sourceTable);
            contentValues.put("Daean", daean);
            contentValues.put("Madean", madean);
            contentValues.put("Account",account);
            contentValues.put("AccountOpp", accountOpp);
            contentValues.put("AccountCash", accountCash);
            contentValues.put("Cur", cur);
            contentValues.put("CashType", cashType);
            contentValues.put("SourceTable", sourceTable);
            contentValues.put("SourceID", sourceId);
            contentValues.put("Disc",disc);
            contentValues.put("Note",note);
            contentValues.put("the_date",theDate);
            contentValues.put("the_time",theTime);

            PV.isLicensed=true;
            return DatabaseHelper.getInstance(context).getDatabase().updateRow("tbl_kaid", contentValues,String.valueOf(id));
        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            return 0;

        }
    }

    public void updateSequential() {

        String sql;
        try {

            // The first statement targets the row whose ID equals sourceId; the second targets ID
            // sourceId plus one. For sourceId "42", rows 42 and 43 are written, both keeping
            // SourceID 42. A sourceId that is not an integer makes Integer.valueOf throw before
            // any SQL runs, and the catch shows the message.
            sql=String.format("Update tbl_kaid set Num = '%s' ," +
                    "Daean = '%s' ," +
                    "Madean = '%s' ," +
                    "Account = '%s' ," +
                    "AccountOpp = '%s' ," +
                    "AccountCash = '%s' ," +
                    "Cur = '%s' ," +
                    "CashType = '%s' ," +
                    "SourceTable = '%s' ," +
                    "SourceID = '%s' ," +
                    "Disc = '%s' ," +
                    "Note = '%s' ," +
                    "the_date = '%s' ," +
                    "the_time = '%s'  " +
                    "WHERE ID = '%s' ; ",
                    sqlText(num),  sqlText(daean), sqlText(madean),sqlText(account),sqlText(accountOpp),sqlText(accountCash),sqlText(cur),sqlText(cashType),sqlText(sourceTable),sqlText(sourceId),sqlText(disc),sqlText(note),sqlText(theDate),sqlText(theTime),sqlText(sourceId));

            // the following row gets the swapped debit/credit and accounts
            sql=sql+String.format("Update tbl_kaid set Num = '%s' ," +
                            "Daean = '%s' ," +
                            "Madean = '%s' ," +
                            "Account = '%s' ," +
                            "AccountOpp = '%s' ," +
                            "AccountCash = '%s' ," +
                            "Cur = '%s' ," +
                            "CashType = '%s' ," +
                            "SourceTable = '%s' ," +
                            "SourceID = '%s' ," +
                            "Disc = '%s' ," +
                            "Note = '%s' ," +
                            "the_date = '%s' ," +
                            "the_time = '%s'  " +
                            "WHERE ID = '%s' ; ",
                    sqlText(num),sqlText(madean),sqlText(daean),sqlText(accountOpp),sqlText(account),sqlText(accountCash),sqlText(cur),sqlText(cashType),sqlText(sourceTable),sqlText(sourceId),sqlText(disc),sqlText(note),sqlText(theDate),sqlText(theTime),Integer.valueOf(sourceId)+1) ;

            sql=PV.replaceHashWithPercent(sql);

            // Both UPDATE statements are passed to executeStatements as one semicolon-separated
            // string.
            DatabaseHelper.getInstance(context).getDatabase().executeStatements(sql);


        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();


        }

    }
    public CashEntry findByNumAndSource(String num,Integer sourceTable) {

        List list = new ArrayList();

        try {
            // Num and SourceTable are compared unquoted, and the parameters shadow the fields of
            // the same name. Only the first matching row is returned; the result is null when
            // nothing matches or the query fails.
            String sql = String.format("    select tkaid.* , tcur.Name as cur_name, taccount.Name as account_name , taccount.Type as account_type  from tbl_kaid as tkaid\n" +
                    "    inner join tbl_cur as tcur on tcur.ID = tkaid.Cur\n" +
                    "    inner join tbl_account as taccount on taccount.ID = tkaid.Account where tkaid.Num = %s AND SourceTable = %s\n", num,sourceTable);

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    CashEntry Storee = new CashEntry(this.context);

                    fillFromCursor(cursor,Storee);

                    list.add(Storee);

                    cursor.moveToNext();

                }

            }

            cursor.close();
            if (list.size()>0)
            return (CashEntry) list.get(0);
            else
                return null;

        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

            PV.logError(e.toString());

            return null;

        }
    }
    public CashEntry findLast() {

        List list = new ArrayList();

        try {
            // Pairing Max(tkaid.id) with tkaid.* relies on SQLite taking the bare columns from the
            // row that holds the maximum. The row read is therefore the entry with the highest id
            // among those that join to both a currency and an account.
            String sql = "    select Max(tkaid.id),tkaid.* , tcur.Name as cur_name, taccount.Name as account_name , taccount.Type as account_type  from tbl_kaid as tkaid\n" +
                    "    inner join tbl_cur as tcur on tcur.ID = tkaid.Cur\n" +
                    "    inner join tbl_account as taccount on taccount.ID = tkaid.Account\n" ;

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    CashEntry Storee = new CashEntry(this.context);

                    fillFromCursor(cursor,Storee);

                    list.add(Storee);

                    cursor.moveToNext();

                }

            }

            cursor.close();
            return (CashEntry) list.get(0);

        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

            PV.logError(e.toString());

            return null;

        }
    }

    public Integer nextNum(String sourceTable){
        Integer S_num_max=0;

        // sourceTable is placed in the SQL unquoted. If the highest Num for it is 7 the result is
        // 8, and with no rows IFNULL gives 1. A null argument throws on the equals check below,
        // and with no catch here the exception reaches the caller.
        String sql=String.format("select IFNULL((max(num)+1),1) as num from tbl_kaid where SourceTable = %s",sourceTable);

        // "0" means over all source tables
        if (sourceTable.equals("0"))
            sql="select IFNULL((max(num)+1),1) as num from tbl_kaid";

        Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                // The aggregate returns a single row, so the value is read once; 0 remains only if
                // no row comes back.
                S_num_max = cursor.getInt(cursor.getColumnIndexOrThrow("num"));

                cursor.moveToNext();

            }

        }
        cursor.close();
        return S_num_max;

    }

    /**
     * Copies every field, including context and the extra fields. The String references are
     * shared, but Strings are immutable, so reassigning a field on one object does not affect the
     * other.
     */
    public CashEntry(CashEntry other) {
        this.context     = other.context;
        this.id          = other.id;
        this.num         = other.num;
        this.daean       = other.daean;
        this.madean      = other.madean;
        this.account     = other.account;
        this.accountOpp  = other.accountOpp;
        this.accountCash = other.accountCash;
        this.cur         = other.cur;
        this.cashType    = other.cashType;
        this.sourceTable = other.sourceTable;
        this.sourceId    = other.sourceId;
        this.disc        = other.disc;
        this.note        = other.note;
        this.theDate     = other.theDate;
        this.theTime     = other.theTime;
        this.accountName = other.accountName;
        this.accountType = other.accountType;
        this.extraR      = other.extraR;
        this.extraS      = other.extraS;
        this.extraT      = other.extraT;
        this.curName     = other.curName;
        this.extraV      = other.extraV;
    }
}
