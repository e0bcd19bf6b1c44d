/*
 * Stores, reads and deletes a thumbnail image blob for each material id in the matthumb table
 * through the shared DatabaseHelper database. saveThumb deletes existing rows for the id before
 * inserting, so getThumb returns the blob most recently saved.
 */
package model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

public class MaterialThumbStore {
    Context context;

    public MaterialThumbStore(Context context) {
        this.context =context;
    }

    //delete
    public void deleteThumb(Integer MaterialId) {


        // There is no try here, so a database error propagates to the caller, including through
        // saveThumb.
        String sql=String.format("delete from matthumb where mat_id = %s",String.valueOf(MaterialId));
        DatabaseHelper.getInstance(context).getDatabase().executeSql(sql);



    }


    //read
    public byte[] getThumb(Integer MaterialId) {
        byte[] img = null;
        try {
            String sql = String.format("SELECT * from matthumb where mat_id = %s",String.valueOf(MaterialId));

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);

            if (cursor.moveToFirst()) {
                // If several rows share the mat_id, the loop keeps the last blob read. No matching
                // row leaves img null, the same result a failure gives.
                while (!cursor.isAfterLast()) {
                    img = cursor.getBlob(cursor.getColumnIndexOrThrow("img"));

                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return img;
    }

    //insert
    public Integer saveThumb(Integer MaterialId,byte[] img) {
        // Removing existing rows first makes a save replace the thumbnail instead of adding a
        // second row for the same material.
        deleteThumb(MaterialId);



        ContentValues contentValues = new ContentValues();
        contentValues.put("img",img);
        // mat_id is stored as the decimal text of the id, which deleteThumb and getThumb compare
        // against the same number written unquoted.
        contentValues.put("mat_id", String.valueOf(MaterialId));

        return DatabaseHelper.getInstance(context).getDatabase().insertRow("matthumb", contentValues);



    }
}
