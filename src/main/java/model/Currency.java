/*
 * Reads and writes currency rows in tbl_cur through raw SQL built with String.format, escaping
 * text values by doubling quotes. A Currency object is both a record and the way to reach the
 * table: the load methods return new instances filled from a cursor, while insert, update and
 * deleteCurrency act on the fields of the instance they are called on. Type 'o' marks the default
 * currency. When a Type 'o' row is saved, insert and update set every other row to 'f', and
 * refreshDefault promotes a row when none is marked. Each loader that reads a Type 'o' row also
 * writes its ID into the shared PV.defaultCode.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;

public class Currency {
    /**
     * Used for every database access and for the returned message strings; instances built by the
     * loaders get this same context.
     */
    Context context;
    public Currency(Context c){
        context=c;
    }

    // Doubles single quotes so a value can sit inside an SQL string literal.
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Saves this instance's fields over the row with currencyId and returns "done" or a localized
     * message. txtO is compared with name, and only when they differ does it look for another row
     * that already uses the new name, so saving an unchanged name does not collide with its own
     * row. Any exception becomes the generic error string, including the one thrown when name is
     * null.
     */
    public String update(String txtO){
        try {
            if (!name.equals(txtO)) {
                if (findWhere(String.format("where name = '%s' ", escapeQuotes(name))) != null)
                    return context.getString(R.string.currency_exist);
            }
            String sql = PV.replaceHashWithPercent(String.format("Update tbl_cur set Name = '%s' ,Type = '%s' ,Symbol = '%s' ,Prat_name = '%s' ,Part_value = '%s'  WHERE ID = '%s' ; ", escapeQuotes(name), escapeQuotes(type), escapeQuotes(symbol), escapeQuotes(partnerName), escapeQuotes(partValue), currencyId));
            DatabaseHelper.getInstance(context).getDatabase().execute(sql);

            // Making this row the default sets every other row to 'f' and stores its ID in
            // PV.defaultCode, so at most one row stays 'o'.
            if(type.equals("o")){
                String sQuery = String.format("update tbl_cur set Type = 'f' where ID NOT IN (%s)", currencyId);

                PV.defaultCode=String.valueOf(currencyId);

                sql = PV.replaceHashWithPercent(sQuery);
                DatabaseHelper.getInstance(context).getDatabase().execute(sql);

            }

            // Runs after every save, so if the former default is saved with another type, a new
            // default is still chosen.
            refreshDefault();
            return "done";
        } catch (Exception ex) {

            return context.getString(R.string.error);
        }
    }

    /**
     * Makes sure some row is the default and that PV.defaultCode points to it. If a Type 'o' row
     * exists, it only stores that ID. If none exists, it promotes the first row from loadAll and
     * saves it through update, which calls refreshDefault again and this time finds the promoted
     * row. With an empty table nothing changes.
     */
    public void refreshDefault() {
        Currency cr = findWhere(" where Type = 'o'" );
        if(cr == null){
            List<Currency> lst = loadAll();
            if(lst.size()>0){
                for (int i=0;i<lst.size();i++)
                    if(lst.get(i).type.equals("o"))
                        cr = lst.get(i);

            }
            if(cr == null){
                if(lst.size()>0){
                    PV.defaultCode=lst.get(0).currencyId.toString();

                    // loadAll sorts by Type descending, so when no row is 'o' the first entry is
                    // the one with the highest remaining Type value.
                    lst.get(0).type = "o";
                    lst.get(0).update(lst.get(0).name);
                }
            }

        }
        else
        {

            PV.defaultCode=cr.currencyId.toString();
        }
        if(cr!=null) {
            if(cr.symbol==null)
                PM.putString(PM.names.DEAFULT_CURRENCY, cr.name, context);
        }
    }

    /**
     * Removes this currency's row from tbl_cur, together with the rows whose cur matches it in
     * tbl_bell, tbl_kaid and tbl_cur_oper, all in one SQL string. refreshDefault runs afterwards,
     * so deleting the default promotes another row.
     */
    public String deleteCurrency() {
        try {
            String sql = PV.replaceHashWithPercent(String.format("delete from tbl_cur  WHERE ID = '%1$s' ; delete from tbl_bell where cur = '%1$s';  " +
                    " delete from tbl_kaid where cur = '%1$s'; delete from tbl_cur_oper where cur ='%1$s'; ", currencyId));


            DatabaseHelper.getInstance(context).getDatabase().execute(sql);

            refreshDefault();

            PV.noValue=1;
            PV.isLicensed=true;

            return "done";
        } catch (Exception ex) {
            return context.getString(R.string.error);
        }
    }
    /**
     * Re-reads the row for this instance's currencyId into a new instance and leaves this one
     * unchanged. With no matching row the result is an instance with every field null, and null is
     * returned only when the query throws. The ID is inserted unquoted, so a null currencyId
     * renders as ID = null, which matches nothing.
     */
    public Currency reload() {
        Currency cur = new Currency(context);
        try {
            String sql = String.format("SELECT * from tbl_cur where ID = %s ", this.currencyId);
            Cursor data = DatabaseHelper
                    .getInstance(context)
                    .getDatabase()
                    .query(sql);
            if (data.moveToFirst()) {
                while (!data.isAfterLast()) {
                    cur.currencyId = (data.getInt(data.getColumnIndexOrThrow("ID")));
                    cur.name = data.getString(data.getColumnIndexOrThrow("Name"));
                    if(cur.name==null)
                        cur.name="";
                    cur.type = data.getString(data.getColumnIndexOrThrow("Type"));
                    if(cur.type == null) cur.type ="";

                    // This side effect is repeated in every loader: reading the default row
                    // refreshes PV.defaultCode.
                    if(cur.type.equals("o"))
                        PV.defaultCode = String.valueOf(cur.currencyId);

                    cur.symbol = data.getString(data.getColumnIndexOrThrow("Symbol"));
                    if(cur.symbol == null)
                        cur.symbol = "";
                    cur.partnerName = data.getString(data.getColumnIndexOrThrow("Prat_name"));
                    if(cur.partnerName == null)
                        cur.partnerName = "";
                    cur.partValue = data.getString(data.getColumnIndexOrThrow("Part_value"));
                    if(cur.partValue == null)
                        cur.partValue = "";
                    data.moveToNext();
                }
            }
            data.close();
            return cur;
        } catch (Exception ex) {
            PV.logError(ex.toString());
            return null;
        }
    }
    /**
     * Reads rows the same way as reload, but for the given id; this instance contributes only its
     * context.
     */
    public Currency loadById(Integer id) {
        Currency cur = new Currency(context);
        try {
            String sql = String.format("SELECT * from tbl_cur where ID = %s ", id);
            Cursor data = DatabaseHelper
                    .getInstance(context)
                    .getDatabase()
                    .query(sql);
            if (data.moveToFirst()) {
                while (!data.isAfterLast()) {
                    cur.currencyId = (data.getInt(data.getColumnIndexOrThrow("ID")));
                    cur.name = data.getString(data.getColumnIndexOrThrow("Name"));
                    if(cur.name==null)
                        cur.name="";
                    cur.type = data.getString(data.getColumnIndexOrThrow("Type"));
                    if(cur.type == null) cur.type ="";

                    if(cur.type.equals("o"))
                        PV.defaultCode = String.valueOf(cur.currencyId);

                    cur.symbol = data.getString(data.getColumnIndexOrThrow("Symbol"));
                    if(cur.symbol == null)
                        cur.symbol = "";
                    cur.partnerName = data.getString(data.getColumnIndexOrThrow("Prat_name"));
                    if(cur.partnerName == null)
                        cur.partnerName = "";
                    cur.partValue = data.getString(data.getColumnIndexOrThrow("Part_value"));
                    if(cur.partValue == null)
                        cur.partValue = "";
                    data.moveToNext();
                }
            }
            data.close();
            return cur;
        } catch (Exception ex) {
            PV.logError(ex.toString());
            return null;
        }
    }
    /**
     * where must be a whole clause that includes the word where, or empty for all rows; it is
     * appended after SELECT * from tbl_cur, and callers escape any text inside it. When several
     * rows match, the loop overwrites the fields each time, so the last row wins. Returns null
     * when no row matched or the matched Name is empty, which is how update and insert detect a
     * duplicate name.
     */
    public Currency findWhere(String where) {
        Currency cur = new Currency(context);
        try {
            String sql = String.format("SELECT * from tbl_cur " + " %s " , where);

            Cursor data = DatabaseHelper.getInstance(context).getDatabase().query(sql);

            if (data.moveToFirst()) {
                while (!data.isAfterLast()) {

                    cur.currencyId = (data.getInt(data.getColumnIndexOrThrow("ID")));
                    cur.name = data.getString(data.getColumnIndexOrThrow("Name"));
                    if (cur.name == null)
                        cur.name = "";
                    cur.type = data.getString(data.getColumnIndexOrThrow("Type"));
                    if (cur.type == null) cur.type = "";

                    if (cur.type.equals("o"))
                        PV.defaultCode = String.valueOf(cur.currencyId);


                    cur.symbol = data.getString(data.getColumnIndexOrThrow("Symbol"));
                    if (cur.symbol == null)
                        cur.symbol = "";
                    cur.partnerName = data.getString(data.getColumnIndexOrThrow("Prat_name"));
                    if (cur.partnerName == null)
                        cur.partnerName = "";
                    cur.partValue = data.getString(data.getColumnIndexOrThrow("Part_value"));
                    if (cur.partValue == null)
                        cur.partValue = "";


                    data.moveToNext();

                }
            }
            data.close();

            // currencyId stays null when the cursor had no rows, so the null check is the
            // not-found case.
            if(cur.currencyId ==null || cur.currencyId == -1 || cur.name==null || cur.name.isEmpty() ) return null;

            return cur;
        } catch (Exception ex) {

            PV.logError(ex.toString());
            return null;
        }
    }
    /**
     * Returns every currency, one new instance per row, ordered by Type descending so the 'o' row
     * comes before the 'f' rows. An error while reading rows is printed and the rows read so far
     * are returned. An error opening the query is logged and an empty list is returned, never
     * null.
     */
    public List<Currency> loadAll() {
        List<Currency> l = new ArrayList<Currency>();
        try {
            String sql = "SELECT * from tbl_cur  order by type desc ";

            Cursor data = DatabaseHelper.getInstance(context).getDatabase().query(sql);

            try {

                if (data.moveToFirst()) {
                    while (!data.isAfterLast()) {
                        Currency cur = new Currency(context);

                        cur.currencyId = (data.getInt(data.getColumnIndexOrThrow("ID")));
                        cur.name = data.getString(data.getColumnIndexOrThrow("Name"));
                        if (cur.name == null)
                            cur.name = "";
                        cur.type = data.getString(data.getColumnIndexOrThrow("Type"));
                        if (cur.type == null) cur.type = "";

                        if (cur.type.equals("o"))
                            PV.defaultCode = String.valueOf(cur.currencyId);


                        cur.symbol = data.getString(data.getColumnIndexOrThrow("Symbol"));
                        if (cur.symbol == null)
                            cur.symbol = "";
                        cur.partnerName = data.getString(data.getColumnIndexOrThrow("Prat_name"));
                        if (cur.partnerName == null)
                            cur.partnerName = "";
                        cur.partValue = data.getString(data.getColumnIndexOrThrow("Part_value"));
                        if (cur.partValue == null)
                            cur.partValue = "";


                        l.add(cur);
                        data.moveToNext();
                    }
                }
                data.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                data.close();
            }
            data.close();
        } catch (Exception ex) {
            PV.logError(ex.toString());
        }
        return l;
    }
    public Currency loadLatest() {
        Currency cur = new Currency(context);
        try {
            // SQLite fills the bare * columns from the row that holds MAX(ID), so this reads the
            // row with the highest ID, such as the one insert has just written. On an empty table
            // the aggregate still returns one row, with every column null.
            String sql = "SELECT MAX(ID), * from tbl_cur" ;
            Cursor data = DatabaseHelper
                    .getInstance(context)
                    .getDatabase()
                    .query(sql);
            if (data.moveToFirst()) {
                while (!data.isAfterLast()) {
                    cur.currencyId = (data.getInt(data.getColumnIndexOrThrow("ID")));
                    cur.name = data.getString(data.getColumnIndexOrThrow("Name"));
                    if(cur.name==null)
                        cur.name="";
                    cur.type = data.getString(data.getColumnIndexOrThrow("Type"));
                    if(cur.type == null) cur.type ="";

                    if(cur.type.equals("o"))
                        PV.defaultCode = String.valueOf(cur.currencyId);

                    cur.symbol = data.getString(data.getColumnIndexOrThrow("Symbol"));
                    if(cur.symbol == null)
                        cur.symbol = "";
                    cur.partnerName = data.getString(data.getColumnIndexOrThrow("Prat_name"));
                    if(cur.partnerName == null)
                        cur.partnerName = "";
                    cur.partValue = data.getString(data.getColumnIndexOrThrow("Part_value"));
                    if(cur.partValue == null)
                        cur.partValue = "";
                    data.moveToNext();
                }
            }
            data.close();
            return cur;
        } catch (Exception ex) {

            // Unlike the other loaders, this one does not log the failure.
            return null;
        }
    }
    /**
     * Counts the rows that use this currency across tbl_kaid, tbl_bell, tbl_account and tbl_mat,
     * where a material counts once if any of its three price currencies matches. union all stacks
     * the four counts and sum adds them; for example 3, 2, 0 and 1 give 6. A failed query returns
     * 1, so callers see the currency as still referenced, not unused.
     */
    public Integer countReferences(){
        Integer count = 0;
        try {
            String sql = String.format("select sum(k) as sum from (select  count(id) as k from tbl_kaid  where cur = %1$s union all select count(id) as b " +
                    "from tbl_bell where cur = %1$s  union all select count(id) from tbl_account where cur =%1$s  union all select count(id) from tbl_mat where u1_price_cur = %1$s OR u2_price_cur = %1$s OR u3_price_cur =%1$s " +
                    ")", this.currencyId);

            Cursor data = DatabaseHelper.getInstance(context).getDatabase().query(sql);

            if (data.moveToFirst()) {
                while (!data.isAfterLast()) {
                    // The outer query returns a single row, so the loop reads one sum.
                    count = data.getInt(data.getColumnIndexOrThrow("sum"));
                    data.moveToNext();
                }
            }
            data.close();
            return count;
        }catch (Exception e){
            PV.logError(e.toString());
        }
        return 1;
    }
    /**
     * Adds this instance as a new row but leaves currencyId unset; loadLatest can read the new row
     * back. If the name already exists in tbl_cur, it returns currency_exist and writes nothing.
     */
    public String insert()
    {
        try{
            {
                if(findWhere(String.format("where name = '%s' ", escapeQuotes(name)))!=null)
                    return context.getString(R.string.currency_exist);
            }
            // Setting every existing row to 'f' first leaves the new row as the only default.
            // Unlike update, this path neither sets PV.defaultCode nor calls refreshDefault.
            if(type.equals("o"))
            {
                DatabaseHelper.getInstance(context).getDatabase().execute("update tbl_cur set Type = 'f' ;");
            }
            String sql = PV.replaceHashWithPercent(String.format("INSERT INTO tbl_cur (Name,Type,Symbol,Prat_name,Part_value) VALUES ('%s','%s','%s','%s','%s'); ", escapeQuotes(name), escapeQuotes(type), escapeQuotes(symbol), escapeQuotes(partnerName), escapeQuotes(partValue)));
            DatabaseHelper.getInstance(context).getDatabase().execute(sql);

            return "done";
        }catch(Exception ex){

            return context.getString(R.string.error);
        }
    }

    /**
     * Primary key of the row. It is null until a loader fills it, and insert does not set it.
     */
    public Integer currencyId;
    public String name;
    /**
     * 'o' marks the default currency; rows demoted by insert or update get 'f'.
     */
    public String type;
    public String symbol;
    public String partnerName;
    public String partValue;


    /**
     * Returns the same UPDATE text that update executes, without running it, without the
     * duplicate-name check and without any handling of the default.
     */
    public String buildUpdateSql() {
        return PV.replaceHashWithPercent(String.format("Update tbl_cur set Name = '%s' ,Type = '%s' ,Symbol = '%s' ,Prat_name = '%s' ,Part_value = '%s'  WHERE ID = '%s' ; ", escapeQuotes(name), escapeQuotes(type), escapeQuotes(symbol), escapeQuotes(partnerName), escapeQuotes(partValue), currencyId));
    }
}
