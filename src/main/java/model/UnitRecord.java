package model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of measure (tbl_unit). oper is the unit's factor against its parent unit operUnit.
 * Loaded through getByMaterial, order is the unit's place (the_order 0, 1, 2) in the material's
 * tbl_units_detail rows.
 */
public class UnitRecord {
    Context context;

    public UnitRecord(Context context) {
        this.context = context;
    }

    public Integer id;
    public String name;
    public String oper;
    public String operUnit;
    public String canDelete;
    public String order;

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private UnitRecord fromCursor(Cursor cursor) {
        UnitRecord unit = new UnitRecord(context);
        unit.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
        unit.name = nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
        unit.oper = nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("Oper")));
        unit.operUnit = nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("OperUnit")));
        unit.canDelete = nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("can_delete")));
        unit.order = nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("the_order")));
        return unit;
    }

    /**
     * Null when the query fails.
     */
    private List<UnitRecord> queryUnits(String sql) {
        List<UnitRecord> list = new ArrayList<>();
        try {
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    list.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return list;
    }

    /**
     * Null when the units can't be read.
     */
    public List loadAll() {
        return queryUnits("SELECT ID, Name, Oper, OperUnit, can_delete, 0 AS the_order FROM tbl_unit ORDER BY ID");
    }

    /**
     * The units of one material in their order (the_order 0, 1, 2).
     */
    public List getByMaterial(String matId) {
        List<UnitRecord> units = queryUnits(String.format("SELECT tunit.ID, tunit.Name, tunit.Oper, tunit.OperUnit, tunit.can_delete, tdetail.the_order "
                + "FROM tbl_units_detail AS tdetail INNER JOIN tbl_unit AS tunit ON tunit.ID = tdetail.unit_id "
                + "WHERE tdetail.mat_id = %d ORDER BY tdetail.the_order", Integer.parseInt(matId.trim())));
        return units == null ? new ArrayList<UnitRecord>() : units;
    }

    /**
     * The material's unit at the given order (0, 1, 2), or null when it has none there.
     */
    public UnitRecord findByMaterialAndOrder(Integer matId, int order) {
        for (Object unit : getByMaterial(String.valueOf(matId))) {
            if (String.valueOf(order).equals(((UnitRecord) unit).order)) return (UnitRecord) unit;
        }
        return null;
    }

    public UnitRecord findLast() {
        List<UnitRecord> list = queryUnits("SELECT ID, Name, Oper, OperUnit, can_delete, 0 AS the_order FROM tbl_unit "
                + "WHERE ID = (SELECT MAX(ID) FROM tbl_unit)");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private boolean nameTaken() {
        String sql = String.format("SELECT ID, Name, Oper, OperUnit, can_delete, 0 AS the_order FROM tbl_unit WHERE Name = %s",
                DatabaseUtils.sqlEscapeString(String.valueOf(name)));
        List<UnitRecord> same = queryUnits(sql);
        if (same == null) return false;
        for (UnitRecord unit : same) {
            if (id == null || !id.equals(unit.id)) return true;
        }
        return false;
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Oper", oper == null || oper.isEmpty() ? "1" : oper);
        values.put("OperUnit", operUnit == null || operUnit.isEmpty() ? "0" : operUnit);
        return values;
    }

    /**
     * Returns "done", or the message to show.
     */
    public String add() {
        try {
            if (nameTaken()) return context.getString(R.string.Thisnamealreadyexists);
            if (DatabaseHelper.getInstance(context).getDatabase().insertRow("tbl_unit", toValues()) <= 0)
                return context.getString(R.string.error_object_saved);
            return "done";
        } catch (Exception e) {
            return context.getString(R.string.error_object_saved);
        }
    }

    /**
     * The duplicate-name check runs only when the name changed from oldName.
     */
    public String update(String oldName) {
        try {
            if (!String.valueOf(name).equals(oldName) && nameTaken())
                return context.getString(R.string.Thisnamealreadyexists);
            DatabaseHelper.getInstance(context).getDatabase().updateRow("tbl_unit", toValues(), String.valueOf(id));
            return "done";
        } catch (Exception e) {
            return context.getString(R.string.error_object_saved);
        }
    }

    /**
     * How many material units, bill lines and child units use this unit.
     */
    public Integer countUsage() {
        Integer count = 0;
        try {
            String sql = String.format("SELECT (SELECT count(*) FROM tbl_units_detail WHERE unit_id = %1$d)"
                    + " + (SELECT count(*) FROM tbl_bellItem WHERE Unit = %1$d)"
                    + " + (SELECT count(*) FROM tbl_unit WHERE OperUnit = %1$d AND ID <> %1$d) AS used", id);
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);
            if (cursor.moveToFirst()) count = cursor.getInt(cursor.getColumnIndexOrThrow("used"));
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            // A failed count keeps the unit from looking unused.
            count = 1;
        }
        return count;
    }

    public void delete() {
        DatabaseHelper.getInstance(context).getDatabase().executeSql(String.format("DELETE FROM tbl_unit WHERE ID = %d", id));
    }
}
