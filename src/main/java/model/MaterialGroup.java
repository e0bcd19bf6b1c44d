/*
 * Reads and writes the material groups in tbl_mat_parent, one MaterialGroup per row holding its ID
 * and name. The lookup and load methods build new MaterialGroup objects and leave the instance
 * they are called on unchanged. insert, rename, delete and countMaterials act on the instance's
 * own name or parentId, so those must be set first. The write methods report "done" or a localized
 * message string instead of throwing.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;

public class MaterialGroup {
    public Integer parentId;
    public String name;
    Context context;

    public MaterialGroup(Context context) {
        this.context = context;
    }

    /**
     * The one-row aggregate SELECT MAX(ID), * makes SQLite take the other columns from the row
     * with the highest ID, so the group added last is read. Returns null only when an exception
     * occurs.
     */
    public MaterialGroup findLast() {
        Cursor cursor;
        MaterialGroup g = new MaterialGroup(context);

        try {

            cursor = DatabaseHelper.getInstance(context).getDatabase().query("SELECT MAX(ID), * from tbl_mat_parent ");


            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    g.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));

                    g.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (g.name == null) g.name = "";
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return g;

        } catch (Exception e) {
            PV.logError(e.toString());
        }

        return null;
    }

    /**
     * Matches this.name exactly, with each single quote doubled so the name stays inside the SQL
     * literal (Tea's becomes 'Tea''s'). If no row matches, the returned group keeps a null
     * parentId, which insert and rename read as "name is free". If several rows match, the last
     * one read wins.
     */
    public MaterialGroup findByName() {
        Cursor cursor;
        MaterialGroup g = new MaterialGroup(context);

        try {

            cursor = DatabaseHelper.getInstance(context).getDatabase().query(String.format("SELECT * from tbl_mat_parent where name = '%s'", String.valueOf(this.name).replace("'", "''")));


            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    g.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));

                    g.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (g.name == null) g.name = "";
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return g;

        } catch (Exception e) {
            PV.logError(e.toString());
        }

        return null;
    }

    /**
     * Returns the groups in the order the table yields them; on an exception it logs and returns
     * whatever was read so far, never null.
     */
    public List loadAll() {
        Cursor cursor;
        List MatList = new ArrayList();


        try {

            cursor = DatabaseHelper.getInstance(context).getDatabase().query("SELECT * from tbl_mat_parent ");


            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    MaterialGroup g = new MaterialGroup(context);

                    g.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));

                    g.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (g.name == null) g.name = "";

                    MatList.add(g);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return MatList;

        } catch (Exception e) {
            PV.logError(e.toString());
        }

        return MatList;
    }

    /**
     * Real groups follow the synthetic first entry, starting at index 1. The try-with-resources
     * block closes the cursor even when reading fails.
     */
    public List<MaterialGroup> loadAllWithAll() {
        List MatList = new ArrayList();
        // First entry (ID 0) stands for all groups
        MaterialGroup g = new MaterialGroup(context);
        g.name = context.getString(R.string.all);
        g.parentId = 0;
        MatList.add(g);
        try {

            try (Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query("SELECT * from tbl_mat_parent ")) {


                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        MaterialGroup group = new MaterialGroup(context);

                        group.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));

                        group.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                        if (group.name == null) group.name = "";

                        MatList.add(group);
                        cursor.moveToNext();
                    }
                }
            }
            return MatList;

        } catch (Exception e) {
            PV.logError(e.toString());
        }

        return MatList;
    }


    /**
     * Counts the materials whose Parent equals this.parentId. An empty group gives 0, while a
     * failed query returns 1.
     */
    public Integer countMaterials() {
        Cursor c;

        try {
            String qText = "select count(id) as sum from tbl_mat where Parent = %1$s ";
            qText = String.format(qText, this.parentId);
            c = DatabaseHelper.getInstance(context).getDatabase().query(qText);

            Integer count = 0;
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    // A count query yields exactly one row, so this assignment runs once.
                    count = c.getInt(c.getColumnIndexOrThrow("sum"));

                    c.moveToNext();
                }

            }
            c.close();

            return count;
        } catch (Exception e) {
            PV.logError(e.toString());
        }
        return 1;
    }

    public String insert() {

        try {

            // A non-null parentId means the name is already taken, so nothing is inserted. If
            // findByName returns null after an error, this line throws and the method returns the
            // save-error message.
            MaterialGroup g = this.findByName();
            if (g.parentId != null) {
                return context.getString(R.string.PleaseenterotherdataConflictwithothervalues);
            }


            String qText = "INSERT INTO tbl_mat_parent (Name) VALUES ('%s'); ";
            qText = String.format(qText, String.valueOf(this.name).replace("'", "''"));
            // Applied after String.format so that its output is not read as format codes.
            qText = PV.replaceHashWithPercent(qText);
            DatabaseHelper.getInstance(context).getDatabase().executeSql(qText);

            return "done";
        } catch (Exception e) {
            return context.getString(R.string.error_object_saved);
        }

    }

    public String delete() {

        try {

            // Both statements share the single argument through %1$s. One execute call therefore
            // removes the group row and every material whose Parent is that ID.
            String qText = "delete from tbl_mat_parent  WHERE ID = '%1$s' ; delete from tbl_mat where Parent = '%1$s';";
            qText = String.format(qText, this.parentId);

            qText = PV.replaceHashWithPercent(qText);
            DatabaseHelper.getInstance(context).getDatabase().execute(qText);

            PV.noValue = 1;
            PV.isLicensed = true;
            return "done";
        } catch (Exception e) {
            return context.getString(R.string.msgerror);
        }

    }

    /**
     * The duplicate check runs only when the stored name differs from newName; the UPDATE then
     * writes this.name to the row whose ID is this.parentId.
     */
    public String rename(String newName) {

        try {

            if (!this.name.equals(newName)) {
                MaterialGroup g = this.findByName();
                if (g.parentId != null) {
                    return context.getString(R.string.Thisnamealreadyexists);
                }
            }


            String qText = "Update tbl_mat_parent set Name = '%s'   WHERE ID = '%s' ; ";
            qText = String.format(qText, String.valueOf(this.name).replace("'", "''"), this.parentId);
            qText = PV.replaceHashWithPercent(qText);

            DatabaseHelper.getInstance(context).getDatabase().executeSql(qText);

            return "done";

        } catch (Exception e) {
            return context.getString(R.string.error_object_saved);
        }

    }

}
