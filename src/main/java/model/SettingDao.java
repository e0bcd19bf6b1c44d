/*
 * Reads and updates name/value rows of tbl_setting, matching names with a quoted LIKE pattern.
 * loadValue and saveValue work on the instance's name and value fields, while getSetting,
 * getSettingOrDefault and saveSetting take the key as an argument. isLowQty, setLowQty and
 * getPriceTypeLabel are wrappers over these, and writes also copy the new value into
 * SettingCache.currentValue.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.R;

public class SettingDao {

    public String name;
    public  String value;
    private final String tableName ;
    private final Context context;

    public SettingDao(Context context) {
        this.context=context; 
        this.tableName = "tbl_setting"; 
    }

    // Doubles single quotes so a text can sit inside a quoted SQL literal
    private static String escapeSql(String text) {
        // A null text stays null, which String.format then renders as the word null.
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * Maps code 1, 2 or 3 to a localized label; any other value, including -1 from a failed read
     * or an empty string for a missing row, gives an empty label.
     */
    public String getPriceTypeLabel() {
        String priceType = getSetting("price_type");
        String priceTypeName = "";
        switch (priceType) {
            case "1":
                priceTypeName = context.getString(R.string.last_price);
                break;
            case "2":
                priceTypeName = context.getString(R.string.max_price);
                break;
            case "3":
                priceTypeName = context.getString(R.string.avg_price);
                break;
        }
        return priceTypeName;
    }
    /**
     * Looks up the name field; LIKE lets _ and % in it match any characters, and if several rows
     * match, the last one read wins. Returns an empty string when none match and -1 when the query
     * fails.
     */
    public String loadValue() {
        String settingValue = "";
        try {

            String sql = String.format(" SELECT value From tbl_setting where name like '%s'  ", escapeSql(name));

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase(). rawQuery(sql);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    settingValue = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    cursor.moveToNext();
                }

            }
            cursor.close();
            return settingValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-1";

    }
    public String getSetting(String name ) {
        String settingValue = "";
        try {

            String sql = String.format(" SELECT value From tbl_setting where name like '%s'  ", escapeSql(name));

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase(). rawQuery(sql);

            // The inner try lets a failure while reading rows still close the cursor and return
            // whatever was read so far.
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        settingValue = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                        cursor.moveToNext();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
            return settingValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-1";

    }
    /**
     * Starts from defaultval, so it is returned when no row matches or any step fails; a matching
     * row with a NULL value yields null.
     */
    public String getSettingOrDefault(String name, String defaultval) {
        String settingValue = "";
        try {
            settingValue=defaultval;
            String sql = String.format(" SELECT value From tbl_setting where name like '%s'  ", escapeSql(name));

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase(). rawQuery(sql);

            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        settingValue = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                        cursor.moveToNext();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return defaultval;
            }
            cursor.close();
            return settingValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultval;

    }
    
    public boolean isLowQty(){
        // Only the exact value 1 counts as true; -1 from a failed read and an empty string are
        // false.
        return getSetting("is_low_qty").equals("1");
    }

    public void setLowQty(boolean isLow){
        saveSetting("is_low_qty",isLow?"1":"0");
    }
    /**
     * UPDATE only: when no row matches the name nothing is stored, yet the cache still takes the
     * value.
     */
    public void saveValue(){
        DatabaseHelper.getInstance(context).getDatabase().executeSql(String.format("Update tbl_setting set value ='%s' WHERE name like '%s'",escapeSql(value) ,escapeSql(name)));
        SettingCache.currentValue=this.value;

    }
    public void saveSetting(String key,String value){
        DatabaseHelper.getInstance(context).getDatabase().executeSql(String.format("Update tbl_setting set value ='%s' WHERE name like '%s'",escapeSql(value) ,escapeSql(key)));
        // The cache follows only writes to the key that this instance's name field refers to.
        if (name != null && name.equals(key)) {
            SettingCache.currentValue=value;
        }

    }
    }
