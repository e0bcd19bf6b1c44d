/*
 * Runs paged, name-filtered lookups against a table named by the caller and returns each match as
 * a LookupRepository holding only an id and a display name. search and countMatches build the same
 * LIKE filter, so a page of results and its total count agree. tbl_account is further limited to
 * rows with can_delete = 'y'. Errors are logged through PV.logError and give a null result.
 */
package model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

public class LookupRepository {

    Context context;

    public LookupRepository(Context context) {
        this.context =context;
    }
    /**
     * The only values a search result carries, taken from the ID column and the aliased Name
     * column.
     */
    public Integer id;
    public String name ;


    /**
     * Doubles single quotes so the search term can sit inside the quoted LIKE pattern; null stays
     * null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public List search(String table,String column,int limit,int offset,String search) {

        List list = new ArrayList();

        try {

            // table and column are inserted as given, so callers must pass real identifiers.
            // SQLite's LIMIT a, b form skips a rows and returns b, so offset 20 and limit 10 gives
            // matches 21 to 30. The filter always tests the name column, whatever column is
            // displayed.
            String sql = String.format("SELECT ID, %s  as Name FROM %s  WHERE name like '#%s#' order by  %s limit %s ,%s",column,table, sqlText(PV.replaceSpacesWithPercent(search)),column,offset,limit);
            // tbl_account lists only rows with can_delete = 'y', and tbl_unit is ordered by id
            // instead of by the display column.
            if (table.equals("tbl_account"))
                sql = String.format("SELECT ID, %s  as Name FROM %s  WHERE name like '#%s#' and can_delete ='y' order by  %s limit %s ,%s",column,table,sqlText(PV.replaceSpacesWithPercent(search)),column,offset,limit);
            else
                if(table.equals("tbl_unit"))
                    sql = String.format("SELECT ID, %s  as Name FROM %s  WHERE name like '#%s#'  order by id limit %s ,%s",column,table, sqlText(PV.replaceSpacesWithPercent(search)),offset,limit);
            // Applied after the variant is chosen, so whichever SQL is used gets the same handling
            // of its '#' markers.
            sql=PV.replaceHashWithPercent(sql);

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);

            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    LookupRepository Storee = new LookupRepository(this.context);

                    @SuppressLint("WrongThread") int ID = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    Storee.id = ID;

                    @SuppressLint("WrongThread") String Name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    Storee.name = Name==null?"":Name;


                    list.add(Storee);

                    cursor.moveToNext();

                }

            }

            cursor.close();
            return list;

        } catch (Exception e) {



            // Errors are logged but not shown, and callers get null rather than an empty list.
            PV.logError(e.toString());

            return null;

        }
    }

    public Integer countMatches(String table,String search) {

        Integer count=0;

        try {

            // Must keep the same WHERE clause as search, including the tbl_account can_delete
            // rule, so the count matches the pages search returns.
            String sql = String.format("SELECT COUNT(ID) as count  FROM %s WHERE name like '#%s#'",table,sqlText(PV.replaceSpacesWithPercent(search)));
            if (table.equals("tbl_account"))
                sql = String.format("SELECT COUNT(ID) as count  FROM %s WHERE name like '#%s#' AND can_delete = 'y'",table,sqlText(PV.replaceSpacesWithPercent(search)));
            sql=PV.replaceHashWithPercent(sql);

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);

            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {

                    count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                    cursor.moveToNext();

                }

            }

            cursor.close();
            return count;

        } catch (Exception e) {



            PV.logError(e.toString());

            // null on failure, which callers can tell apart from a real count of 0.
            return null;

        }
    }


}
