/*
 * Sets up process-wide state when the app process starts: the data path, decimal places, a store
 * name, the API client and the color preferences. Its static fields are read by the rest of the
 * app. getInstance returns null until onCreate has built the API client and assigned the instance.
 */
package com.dalvifen.fadi.easyaccounting;

import app.colorpicker.ColorPreferences;
import app.baseurl.BaseUrlCache;
import appinit.AppInitializer;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.utilities.TaskManager;

import java.io.File;

import retrofit2.Retrofit;
import es.dmoral.toasty.Toasty;
public class startup extends Application {

    public static String externalRoot;
    public static String appFolder = "easyaccount";
    /**
     * Built once at class initialization from PV.dbExtension, so later changes to that extension
     * are not reflected here.
     */
    public static String dataFolderName = "data" + PV.dbExtension;
    public static String dataPath = "";
    public static String exportPath = "";
    public static String cacheFolder;
    public static String imagePath = "";
    public static String backupPath = "";
    public static String reportFolder;
    public static String exportFolder;
    public static ApiService apiService;
    public static CompanyInfo companyInfo;
    // Marker stored under PM Labels once the label set is seeded (LabelRepository).
    public static final String KEY = TempStore.storeKey;
    private static startup instance;
    private static Resources resources;
    private ColorPreferences colorPreferences;

    {
        // The instance initializer runs at construction, before onCreate, so Toasty is configured
        // before any toast can be shown.
        Toasty.Config.getInstance().tintIcon(true).allowQueue(true).apply();
    }

    public static startup getInstance() {
        return instance;
    }

    // Android 10+ uses the app-specific external directory, older versions the public root
    public static String getStorageDirectory(String folder, Context activity) {
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(activity.getExternalFilesDir(null), folder);

            // mkdirs returns false both when the folder already exists and when creating it fails,
            // and the path is returned in either case.
            if (!file.mkdirs()) {
                file.mkdirs();
            }
        } else {
            file = new File(Environment.getExternalStoragePublicDirectory(""), folder);

            if (!file.mkdirs()) {
                file.mkdirs();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * colorPreferences is set only at the end of onCreate, so these two calls need onCreate to have
     * finished.
     */
    public int[] getColors() {
        return colorPreferences.getColors(false);
    }

    public void reloadColors() {
        colorPreferences.getColors(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.Companion.init(this);
        TaskManager.Companion.getInstance(this);
        // Falls back to 2 decimal places when no value has been saved under decimalqty.
        PV.decimalPlaces = PM.getIntWithDefault(PM.names.decimalqty, 2, this);
        dataPath = externalRoot + File.separator + dataFolderName;
        // The MD5 hex of the package name, so it stays the same on every launch of the same
        // package.
        PV.storeName = PV.md5Hex(getApplicationContext().getPackageName());
        try {
            // Any exception while reading the cached base URL or building the client is only
            // printed, and apiService then keeps whatever value it had before, null on a fresh
            // start.
            String baseurl = BaseUrlCache.Companion.getOrDefault().getBaseUrl();
            Retrofit retrofit = ApiClient.createRetrofit(this, baseurl);
            apiService = retrofit.create(ApiService.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned after the initializer and network setup, so code running earlier in onCreate
        // gets null from getInstance.
        this.instance = this;
        resources = getResources();
        colorPreferences = ColorPreferences.Companion.getInstance(this);
    }
}
