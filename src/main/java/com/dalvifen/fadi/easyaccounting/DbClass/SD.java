/*
 * Keeps app-wide settings in static fields and loads them from the settings store when asked.
 * loadCompanyInfo caches a single CompanyInfo and fills only its name, title and phone while they
 * are null. Once those fields are set, later calls do not read them again. loadMainScreenOrder and
 * loadPriceType overwrite their fields on every call.
 */
package com.dalvifen.fadi.easyaccounting.DbClass;

import android.content.Context;

import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;

import model.SettingDao;

public abstract class SD {

    public static CompanyInfo companyInfo = null;
    /**
     * Starts as "2", the same value loadPriceType falls back to.
     */
    public static String priceType = "2";
    public static int mainScreenOrder = 0;
    public static String defaultStartDate = "2000-01-01";
    public static String defaultEndDate = "2022-01-01";
    public enum Reports{GetExpense,GetRevenue,GetCashALl,GetCassIn,GetCassOut,MostMatEvent,MostAccountEvent,LessAcccountEvent,LessMatEvent,GetALLEvent,GetGainAll,GainMat,GainParent,GainAccount,GainBell,DeptOld,StoreBell,CashNow,Cashes}
    public enum Listname{ FreeKaid,BellInsertStore,BellOutStore,BellKill, BellBackSale,BellBackPurch ,MoreMatEvent,MoreAcccountEvent,LessAcccountEvent,LessMatEvent,GetALLEvent ,GainAccount,GainBell,GainMat,GainParent, DeptOld,StoreBell,CashNow,Cashes}


    public static CompanyInfo loadCompanyInfo(Context context)
    {
        if(companyInfo==null)
            companyInfo =  new CompanyInfo(context);

        companyInfo.companyName = companyInfo.companyName == null? new SettingDao(context).getSetting("companyname"): companyInfo.companyName;
        companyInfo.title  = companyInfo.title == null? new SettingDao(context).getSetting("companydisc"): companyInfo.title;
        companyInfo.phone   = companyInfo.phone == null ?  new SettingDao(context).getSetting("companyphone"): companyInfo.phone ;
        // email and footer are reset to empty on every call, whatever they held before.
        companyInfo.email   ="";
        companyInfo.footer  ="";
        return companyInfo;
    }


    public static void loadMainScreenOrder(Context c)
    {
        mainScreenOrder = PM.getIntWithDefault(PM.names.mainScreenOrder,1,c);
    }


public static void loadPriceType(Context context) {
        try {
            SettingDao dao = new SettingDao(context);
            priceType = dao.getSettingOrDefault("price_type", "2");
        } catch (Exception e) {
            // Any failure, including one from the SettingDao constructor, leaves priceType as "2".
            priceType = "2";
        }

    }
}
