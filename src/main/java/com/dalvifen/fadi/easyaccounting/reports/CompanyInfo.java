/*
 * Holds the company-wide report settings, read from the name/value rows of tbl_setting, as one
 * shared instance. initialize must run first: it builds an instance and replaces it with the
 * object loadSettings returns. updateSetting writes one row, reloads every setting into a new
 * object, and publishes it both as the singleton and as startup.companyInfo. One static weak
 * reference holds the context for all instances.
 */
package com.dalvifen.fadi.easyaccounting.reports;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.startup;

import java.lang.ref.WeakReference;

public class CompanyInfo {
    /**
     * Static, so each constructor call, including the one inside loadSettings, replaces the
     * context every instance uses.
     */
    private static WeakReference contextRef;
    public String companyName,title,email,phone,taxNumber,subName,subInfo,footer,logo,lockCode ;
    /**
     * These defaults stay when tbl_setting has no row for the name, because loadSettings assigns a
     * field only when a matching row appears.
     */
    public String showAccountAddress = "1",showAccountMobile= "1",prop2= ""  ;

    public boolean useOldGainCalc=false;

    private static CompanyInfo instance;

    public CompanyInfo(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Returns null before initialize runs, and also after a load that failed.
     */
    public static CompanyInfo getInstance() {
        return instance;
    }
    public enum Names{
        /**
         * updateSetting writes toString() of these constants, which is the constant name, into the
         * name column, so each must match a case label in loadSettings.
         */
        companyname,taxnumber,footer,subname,subinof,showAccountAddress,showAccountMobile,prop2,logo,lockcode,useOldGainCalc
    }
    // Initialize the singleton instance
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new CompanyInfo(context);
            // If loading fails this sets instance to null, so a later initialize call passes the
            // null check and tries again.
            instance= instance.loadSettings();
        }
    }

    // Update a single setting
    public void updateSetting(Names names, String value) {
        // Escape single quotes so the value stays inside the SQL string literal
        String safeValue = value == null ? null : value.replace("'", "''");
        String query = String.format( "update tbl_setting set value = '%s' where name = '%s'",safeValue,names.toString() );
        DatabaseHelper.getInstance(((Context) contextRef.get()))
        .getDatabase()
        .execSql(query);
        // This publishes a new object instead of changing this one, so code still holding the old
        // instance keeps the old values.
        instance= loadSettings();
        startup.companyInfo=instance;
    }

    public CompanyInfo loadSettings() {
        // Fields are filled on a new object, so an exception partway through leaves the current
        // instance unchanged.
        var info = new CompanyInfo((Context) contextRef.get());
        Cursor c = null;
        try {

            c= DatabaseHelper.getInstance(((Context) contextRef.get())).getDatabase().rawQuery("select * from tbl_setting");
            if(c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String name = c.getString(c.getColumnIndexOrThrow("name"));
                    String value = c.getString(c.getColumnIndexOrThrow("value"));

                    // Names with no case are skipped, and if a name appears in two rows the later
                    // row's value wins.
                    switch (name) {
                        case "companyname":
                            info.companyName = value;
                            break;
                        case "footer":
                            info.footer = value;
                            break;
                        case "subname":
                            info.subName = value;
                            break;
                        case "subinof":
                            info.subInfo = value;
                            break;
                        case "logo":
                            info.logo = value;
                            break;
                        case "showAccountAddress":
                            info.showAccountAddress = value;
                            break;
                        case "showAccountMobile":
                            info.showAccountMobile = value;
                            break;
                        case "prop2":
                            info.prop2 = value;
                            break;
                        case "taxnumber":
                            // A null tax number becomes an empty string.
                            info.taxNumber = value == null ? "" : value;
                            break;
                        case "lockcode":
                            // A null lock code becomes "0".
                            info.lockCode = value == null ? "0" : value;
                            break;
                        case "useOldGainCalc":
                            // Only the exact string "1" turns this on, so "0" or "true" both leave
                            // it false.
                            info.useOldGainCalc = value.equals("1");
                            break;
                    }

                    c.moveToNext();
                }
            }
            c.close();

        } catch (Exception ex) {
            if (c != null) c.close();
            // Any failure while reading returns null instead of a partly filled object.
            return null;
        }
        return info;
    }
}
