/*
 * Static access to one SharedPreferences file named "prefrenceManager", whose keys are either
 * names constants or raw strings. The preferences object and a single shared editor are created
 * lazily by init, from the caller's Context or from startup.getInstance(), and then reused by
 * every getter and putter. Most getters with a default catch exceptions and return that default.
 * Every putter applies its change at once. showMessageOnce and showToastOnce use a boolean key as
 * a shown flag.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;
public  abstract class PM{
    /**
     * Null until init runs. After that it is shared by every caller for the life of the process.
     */
    private static SharedPreferences preferences;
    /**
     * One editor reused by all putters; each put calls apply right away, so no batching happens.
     */
    static SharedPreferences.Editor editor;

    /**
     * keys value in preference
     */
    public enum names {
        /**
         * Each constant's name is the stored key via toString(), so renaming a constant loses
         * access to its saved value.
         */
        BARCODE_ROW_WIDTH,
        BARCODE_ROW_COUNT,
        BARCODE_MARGIN_TOP,
        BARCODE_MARGIN_SIDE,
        BARCODE_MARGIN_BETWEEN,
        BARCODE_HEIGHT,
        BARCODE_FONT_SIZE,
        DEAFULT_CURRENCY,
        READ_FROM_EXTERNAL_BARCODE,
        bill_all_search,
        Labels,
        LabelsVersion,
        iscountry,
        country,
        showTaxColumns,
        showQtyTotal,
        CustomerBalance_search,
        trailuc,
        usertype,
        isa,
        showAllBalance,
        STOP_EDIT_UT_COUNT,
        printTwoCopies,
        isPublicCustomerIsDefault,
        SHOW_FROOZEN_MATS,
        SHOW_ZERO_MATS,
        SHOW_FROOZEN_ACCOUNT1,
        IS_RATED,
        currentDb,
        isShowCashInMain,
        isUPUDone,
        printUnitBluetooth,
        Store_search,
        A4BellTemplate,
        BluethoothBellTemplate,
        StatmentReportTemplate,
        Bell_deleteItem,
        isUTC,
        Bell_Unit,
        dailog_fill,
        dailog_fill_gain,
        dailog_fill_bellAll,
        dailog_bill_detail,
        dailog_store_detail,
        UCV,
        dm1,
        us,
        Bell_threePoint,
        na,
        em,
        orderID,
        show_search_bell,
        ak, dailyBackup, dailyBackupRemote, askremotebackupCounter, ac, tv,
        showend, ni, decimalqty, openCount, dm2, id, lang, matRepeat, bellItemDelete, BellType, TaxValue,
        printer_width, width_table, width_page , font_size_bluetooth_small,printer_font_new,space_size_bluetooth,
        showAccountDetailBluetooth, Version,isIntroShowed,qtyAlter,countTaxShows,ps,priceIncludeTax,showSecondPrice,
        mainScreenOrder,AgentPhone,eg1000,eg500,gulf, rajhi, rajhi_iban, rajhi_sn, googleDriveRemember, backupEveryTime,
        btnShowCalc,vu, font_PrintSize102,Print_Time_Date_Doc,QrType,isPriceLowAllowed,noteTaxCount,noteTaxCountMain,LogoImageSize,
        ShowLogoImage,showTaxInfo, separateAccount, b2bText, b2cText2,showSpreateCount,ResetTryCount,codeReset,showIsUtClose,showMatNumSeparated,showMatNote,txtAdminName,txtEmployeeName,
        showUserName,isUT,isNeedToFixBellAll,contactEmail,contactprefixTelegram,contactprefixWhatsapp,contactWhatsapp,contactTelegram,contactCountryName,
        subscribe_sku,subscribe_price,subscribe_description,subscribe_rajhi,subscribe_rajhi_iban,subscribe_rajhi_sn,subscribe_fatoraty,subscribe_westron,
        subscribe_paypal,subscribe_fawry, subscribe_payOther, subscribe_dealerWhatsapp, subscribe_dealerMobile, subscribe_dealerName, subscribe_googleplay,
        subscribe_link_value,subscribe_link_name,LAST_PASSWORD_FORGET,DONT_ASK_AGAIN,isStartQtyWithOne,EnableOnlyInArabic,custom_lang,baseUrl;
    }

    /**
     * The flag defaults to false, so the dialog appears on the first call for a key. After that
     * the flag is true and later calls do nothing.
     */
    public static void showMessageOnce(Activity activity, names key, String message) {
        boolean shown = PM.getBoolean(key,activity);
        if (!shown) {
            PV.showAlertDialog(message,865,activity);
            PM.putBoolean(key,true,activity);
        }
    }

    /**
     * Same once-only pattern as showMessageOnce, but shows a success toast instead of a dialog.
     */
    public static void showToastOnce(Context activity, names key, String message) {
        boolean shown = PM.getBoolean(key,activity);
        if (!shown) {
Toasty.success(activity, message, Toast.LENGTH_LONG).show();
            PM.putBoolean(key,true,activity);

        }
    }
    /**
     * getString with param and returns  an String of value from local storage.
     *
     * @param key  name of param
     * @param cont the context
     * @return an  value
     */
    public static String getString(names key, Context cont) {
        // Unlike the WithDefault variants, this has no catch. A missing key yields "", and a value
        // stored under another type throws.
        if (preferences == null) init(cont);
        return preferences.getString(key.toString(), "");
    }

    /**
     * Any exception, including ClassCastException when the key holds a non-string value, falls
     * back to def.
     */
    public static String getStringWithDefault(names key, Context cont,String def) {
        try {
            if (preferences == null) init(cont);
            return preferences.getString(key.toString(), def);
        } catch (Exception e1) {
            return def;
        }
    }

    /**
     * Initializes from startup.getInstance() when no caller Context is at hand.
     */
    public static String getStringWithDefaultNoContext(names key,String def) {
        try {
            if (preferences == null) init(startup.getInstance());
            return preferences.getString(key.toString(), def);
        } catch (Exception e1) {
            return def;
        }
    }

    /**
     * A missing key yields false. There is no catch, so a type mismatch propagates.
     */
    public static boolean getBoolean(names key, Context cont) {

        if (preferences == null) init(cont);
        return preferences.getBoolean(key.toString(), false);

    }

    public static boolean getBooleanWithDefault(names key, Context cont,Boolean def) {
        try {
            if (preferences == null) init(cont);
            return preferences.getBoolean(key.toString(), def);
        } catch (Exception e1) {
            return def;
        }
    }

    public static boolean getBooleanWithDefaultNoContext(names key,Boolean def) {
        try {
            if (preferences == null) init(startup.getInstance());
            return preferences.getBoolean(key.toString(), def);
        } catch (Exception e1) {
            return def;
        }
    }

    /**
     * Takes a raw string key, for keys that are not names constants.
     */
    public static boolean getBooleanByKey(String key, Context cont,Boolean def) {
        try {
            if (preferences == null) init(cont);
            return preferences.getBoolean(key, def);
        } catch (Exception e1) {
            return def;
        }
    }

    public static boolean getBooleanByKeyNoContext(String key,Boolean def) {
        try {
            if (preferences == null) init(startup.getInstance());
            return preferences.getBoolean(key, def);
        } catch (Exception e1) {
            return def;
        }
    }


    /**
     * Returns 0 for a null key, for preferences that are still null after init, and for a missing
     * key. Only NullPointerException is caught, so a type mismatch still throws.
     */
    public static Integer getIntOrZero(names key, Context cont) {
        try {
            if (key == null)
                return 0;
            if (preferences == null)
                init(cont);
            if (preferences == null)
                return 0;
            return preferences.getInt(key.toString(), 0);
        } catch (NullPointerException e1) {
            return 0;
        }


    }
    /**
     * Any exception falls back to def. LineItemDialogFragment reads TaxValue through this with def
     * 15.
     */
    public static Integer getIntWithDefault(names key, Integer def, Context cont) {
        try {

            if (key == null)
                return def;
            if (preferences == null)
                init(cont);
            return preferences.getInt(key.toString(), def);
        } catch (Exception e1) {
            return def;
        }
    }
    /**
     * -1 is returned only for a null key, unavailable preferences or a NullPointerException; a
     * missing key still yields 0.
     */
    public static Integer getIntOrMinusOne(names key, Context cont) {
        try {
            if (key == null)
                return -1;
            if (preferences == null)
                init(cont);
            if (preferences == null)
                return -1;
            return preferences.getInt(key.toString(), 0);
        } catch (NullPointerException e1) {
            return -1;
        }


    }

    /**
     * Idempotent: the first Context that reaches here decides the file instance, and later
     * contexts are ignored. MODE_PRIVATE limits the file to this app.
     */
    public static void init(Context cont) {
        if (preferences == null)
            preferences = cont.getSharedPreferences("prefrenceManager", Context.MODE_PRIVATE);


        // Created once and kept, so every putter shares the same editor.
        if (editor == null)
            editor = preferences.edit();
    }


    /**
     * putInt value into prefrence XML
     *
     * @param key   params name
     * @param value params value
     * @param cont  the context
     */
    public static void putInt(names key, Integer value, Context cont) {
        // Only putInt rechecks the editor after init and silently skips the write if it is still
        // null.
        if (editor == null)
            init(cont);
        if (editor != null) {
            editor.putInt(key.toString(), value);
            // apply updates the in-memory values at once and writes to disk in the background,
            // without reporting failure.
            editor.apply();
        }
    }

    public static void putString(names key, String value, Context cont) {
        if (editor == null)
            init(cont);
        editor.putString(key.toString(), value);
        editor.apply();
    }
    public static void putStringByKey(String key, String value, Context cont) {
        if (editor == null)
            init(cont);
        editor.putString(key, value);
        editor.apply();
    }
    public static void putBooleanNoContext(names key, boolean value) {
        if (editor == null)
            init(startup.getInstance());
        editor.putBoolean(key.toString(), value);
        editor.apply();
    }
    public static void putBoolean(names key, boolean value, Context cont) {
        if (editor == null)
            init(cont);
        editor.putBoolean(key.toString(), value);
        editor.apply();
    }
    public static void putBooleanByKey(String key, boolean value, Context cont) {
        if (editor == null)
            init(cont);
        editor.putBoolean(key, value);
        editor.apply();
    }



}
