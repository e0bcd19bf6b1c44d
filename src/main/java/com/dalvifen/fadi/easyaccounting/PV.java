/*
 * Holds process-wide state and static helpers for a bill-keeping app: the session user and store,
 * trial and usage counters, number-format and print settings, and utilities for dates, numbers,
 * bill types, files, sharing and spreadsheet cells. The parse and format helpers pass text through
 * arabicDigitsToLatin, so Arabic-Indic digits become ASCII before parsing and after DecimalFormat
 * output. formatAmount, formatMoney and buildDecimalPattern read decimalPlaces at call time, so
 * changing that field changes every later result. The trial checks read isTrial, usageCount and
 * the derived limits; updateCounterFromRecord must run before them for usageCount to reflect the
 * stored count, and checkTrialAllowed can raise it. Several dialog helpers cast their Activity or
 * Context to AppCompatActivity to reach the support fragment manager.
 */
package com.dalvifen.fadi.easyaccounting;


import es.dmoral.toasty.Toasty;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.itextpdf.text.BaseColor;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.dalvifen.fadi.easyaccounting.bells.BillInfoCallback;
import com.dalvifen.fadi.easyaccounting.bells.DialogBillInfo;
import com.dalvifen.fadi.easyaccounting.fixData.TimestampUpdateChecker;
import com.dalvifen.fadi.easyaccounting.payment.ASKRESULT;
import com.dalvifen.fadi.easyaccounting.payment.DialogAskToBuy;
import com.dalvifen.fadi.easyaccounting.payment.SubscribePayment;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.sotre.store;
import com.dalvifen.fadi.easyaccounting.utilities.TaskManager;
import com.dalvifen.fadi.easyaccounting.utilities.TaskName;
import com.dalvifen.fadi.easyaccounting.utilities.ValueCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jxl.Cell;
import jxl.CellView;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WriteException;

import media.NoMediaWriter;

import model.Currency;
import model.Material;
import model.UnitRecord;

import org.apache.commons.lang3.ArrayUtils;

import app.permissions.User;

/**
 * Abstract and made only of static members, so it is never instantiated; every field is
 * process-wide mutable state seen by all code that touches it.
 */
public   abstract  class PV {

    /**
     * Session identity values; they are only declared here, so each stays null until assigned from
     * outside this class.
     */
    public static String currentUserName;
    public static User currentUser;
    public static String storeName;
    public static String userPassword;
    /**
     * Raw list that writeNameFile writes out, casting each entry to CharSequence; it must be
     * assigned before that call.
     */
    public static List backupFileLines;

    public static final CharSequence fieldSeparator = ">>@>>";
    public static final Integer maxLengthLimit = 15;
    public static boolean isPromptShown=false;
    public static boolean isTrial=false;
    /**
     * getStoreKey treats null and empty alike as not cached yet.
     */
    public static String cachedStoreKey="";
    public static Integer appId = 17316277;
    public static boolean isSyncEnabled=false;
    public static boolean isDebugMode= false;
    public static Integer usageCount = 0;
    public static int bufferSize = 1024;
    public static String dbExtension = ".db";
    public static String dbSuffix = ".db";
    public static String orderByKey = "orderby";
    public static Integer decimalPlaces = 2;
    /**
     * In SimpleDateFormat the hh letter is the 12-hour clock and neither time pattern has an AM/PM
     * marker, so a morning and an evening time with the same hour format alike.
     */
    public static String dateTimeFormat = "yyyy-MM-dd hh:mm:ss";
    /**
     * Pattern that daysBetween parses with; it matches the text todayDate builds.
     */
    public static String dateFormat = "yyyy-MM-dd";
    public static int defaultZero = 0;
    public static String timeFormat = "hh:mm:ss";
    public static int noValue = -1;
    public static boolean isLicensed = false;
    public static String defaultCode = "1";
    public static Integer defaultCount = 0;
    public static List pendingItems = new ArrayList();
    public static List selectedItems = new ArrayList();
    public static boolean isSaleMode=false;
    public static int lastSelection = -1;
    public static long millisPerSecond = 1000;
    public static boolean isEnabled = true;
    public static String databaseNameToTake = "";
    public static Integer defaultFontSize = 10;
    //for bill report
    public static Integer printFontSize = defaultFontSize;
    public static Integer printColumns = 16;
    public static Float rowHeight = 30f;
    public static BaseColor headerColor = new BaseColor(255, 248, 191);
    public static BaseColor rowColor = new BaseColor(225, 255, 252);
    public static Integer zeroIndex = 0;
    public static boolean useLocalFileForExcel = false;
    public static float lineSpacing = 5f;
    public static boolean sendWhatsapp = false;
    public static boolean hasFullAccess = true;
    /**
     * usageCount at which checkTrialAllowed treats a stale trial as exhausted by raising the count
     * to this value.
     */
    public static Integer trialLimit = 75;
    /**
     * Both derived limits are computed once at class load, 70 and 50 with the default of 75;
     * assigning trialLimit later does not move them.
     */
    public static Integer warningLimit = trialLimit - 5;
    public static Integer promptLimit = trialLimit - 25;
    public static Integer maxTrialDays = 18;
    public static Integer emptyCount = 0;
    public static boolean useLocalFile = false;
    public static String emptyText = "";
    public static Integer zeroCount = 0;
    // Screen flags: a price-type change to show on the main menu, tax settings changed so the tabs
    // are rebuilt, the repair check already run for databaseNameToTake, entries locked against
    // edits, the Saudi tax rules apply, and the material of the line being edited.
    public static boolean isReady = false;
    public static boolean isChecked = false;
    public static boolean isAllowed = false;
    public static boolean readOnly = false;
    public static boolean isKsa = false;
    public static String selectedMatId;

    /**
     * Returning null from InputFilter.filter keeps the typed text unchanged, so this filter
     * accepts all input as it is.
     */
    public static InputFilter lengthFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return null;
        }

    };

    static ArrayList cachedItems = new ArrayList();

    public static enum METHODS {
        None,
        GetCash,
        GetReportMore,
        GetReportTotal,
        GetReport,
        GetReportAll,
        GetStoreTotal,
        GetStoreMore,
        GetStore,
        GetStoreALL,
        GetMatFlowTotal,
        GetMatFlowMore,
        GetMatFlow,
        GetMatFlowAll,
        GetListTotal,
        GetList,
        GetListMore,
        GetCustomerBalance,
        GetCustomerBalanceAll,
        GetCustomerBalanceMore,
        GetCustomerBalanceTotal,
        GetTotalBound,
        GEtBoundsDWithCur,
        GetBoundsMoreWithCur,
        GEtBoundsD,
        GetBoundsMore,
        GetBoundsDetail,
        UpdateBounds,
        AddNewAccount,
        GetStaticData,
        GetMaxBell,
        GetAllMatShort,
        GetMatWithUnit,
        CreateNewBell,
        GetBellItemToBell,
        GetAllBellItemsToBell,
        Getdalog_BillItem,
        GetBell,
        LoadUntsOfMat,
        GetBalance,
        GetAllBellList,
        GetBellSummary,
        GetBellSummaryShort,
        AddNewBounds,
        InserMat,
        GEtBoundsDWithCurAll,
        GETAllDetail,
        CalcGain,
        RepairGain,
        DailyMovement,
        TotalBillsSum,
        TotalBills
    }

    public enum LISTS {
        tbl_mat,
        tbl_account,
        tbl_cur,
        tbl_unit,
        tbl_mat_parent
    }

    public enum BoundType {
        None,
        Bounds,
        PaidIn,
        PaidOut,
        Revenue,
        Expense
    }

    /**
     * Queries store.getSimId only while the cache is null or empty, then serves the cached value;
     * an empty lookup result leaves the cache empty, so the next call queries again.
     */
    public static String getStoreKey(Context context) {

        if (cachedStoreKey == null || cachedStoreKey.isEmpty()) {
            cachedStoreKey = store.getSimId(context);
        }
        return cachedStoreKey;
    }

    /**
     * Loads every UnitRecord and scans in list order for the first whose id equals
     * Integer.valueOf(id). A null list shows the trial-ended toast and kills the process, no match
     * returns null, and a non-numeric id throws NumberFormatException once the list has an entry.
     */
    public static UnitRecord findItemById(Context context, String id) {
        UnitRecord my_item;
        UnitRecord itemData = new UnitRecord(context);
        List data = itemData.loadAll();
        if (data == null) {
            showTrialEndedAndExit(context);
            return null;
        }
        for (int i = 0; i < data.size(); i++) {
            final UnitRecord item = ((UnitRecord) data.get(i));
            if (item.id.equals(Integer.valueOf(id))) {
                my_item = ((UnitRecord) data.get(i));
                return my_item;
            }
        }
        return null;
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric id before Currency.loadById
     * runs; nothing here catches it.
     */
    public static Currency findCurrencyById(Context context, String id) {
        return new Currency(context).loadById(Integer.valueOf(id));
    }

    public static Currency loadItemById(Context context, String id) {
        return findCurrencyById(context, id);
    }

    /**
     * Returns the position of the currency whose currencyId matches id, in Currency.loadAll order.
     * No match, a non-numeric id and a null list all return 0, the same value as a match on the
     * first entry.
     */
    public static int indexOfItem(Context context, String id) {

        int my_item = 0;
        try {
            Currency itemData = new Currency(context);
            List data = itemData.loadAll();
            if (data == null) {
                showTrialEndedAndExit(context);
            }
            // The bound treats a null list as empty, so the method falls through to 0 instead of
            // throwing.
            for (int i = 0; i < ((data != null) ? data.size() : 0); i++) {
                final Currency item = ((Currency) data.get(i));
                if ((item).currencyId.equals(Integer.valueOf(id))) {
                    my_item = i;
                    return my_item;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    /**
     * Builds yyyy-MM-dd from the device clock; Calendar.MONTH is zero-based, hence the +1, so
     * March gives 03.
     */
    public static String todayDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return year + "-"
                + pad2Digits(month + 1) + "-"
                + pad2Digits(day);
    }

    /**
     * The same date as digits only, yyyyMMdd, parsed to an int; eight digits fit well inside int
     * range.
     */
    public static Integer todayDateInt() {
        try {

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return Integer.parseInt(year
                    + pad2Digits(month + 1)
                    + pad2Digits(day));
        } catch (NumberFormatException e) {

            return 0;
        }

    }

    /**
     * Appends one digit after yyyyMMdd, 0 before noon and 1 from noon on, so one day yields two
     * codes, yyyyMMdd0 and yyyyMMdd1.
     */
    public static Integer todayDateTimeInt() {
        try {

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int type = c.get(Calendar.AM_PM) == Calendar.AM ? 0 : 1;
            return Integer.parseInt(year
                    + pad2Digits(month + 1)
                    + pad2Digits(day)
                    + type);
        } catch (NumberFormatException e) {

            return 0;
        }

    }

    /**
     * Appends a two-digit period code to yyyyMMdd, giving ten digits. A value above
     * Integer.MAX_VALUE (2147483647) fails parsing and returns 0, which first happens for a year
     * of 2148 or later.
     */
    public static Integer todayCodeWithHour() {
        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // استخدم نظام 24 ساعة لتحديد الفترة الزمنية
            int hour24 = c.get(Calendar.HOUR_OF_DAY);
            // Hours 23 and 0 match none of the three ranges and keep period 4; at 10:00 hour24 is
            // 10, so the period is 2 and the code ends in 02.
            int hour = 4; // الافتراضي: الليل (11PM-1AM)

            if (hour24 >= 1 && hour24 < 8) {
                hour = 1; // الصباح (1AM-8AM)
            } else if (hour24 >= 8 && hour24 < 16) {
                hour = 2; // الظهر (8AM-4PM)
            } else if (hour24 >= 16 && hour24 < 23) {
                hour = 3; // المساء (4PM-11PM)
            }

            return Integer.parseInt(year
                    + pad2Digits(month + 1)
                    + pad2Digits(day)
                    + pad2Digits(hour));
        } catch (NumberFormatException e) {
            return 0;
        }

    }

    /**
     * Always starts with the two-digit 24-hour hour; pad0 adds sep and minutes, wincT adds sep and
     * seconds, each on its own. At 14:05:09, (true, false, "_") gives 14_05 and (false, true, "_")
     * gives 14_09.
     */
    public static String currentTimeWithOptions(Boolean pad0, Boolean wincT, String sep) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String date = pad2Digits(hour);
        date += pad0 ? sep + pad2Digits(minute) : "";
        date += wincT ? sep + pad2Digits(cal.get(Calendar.SECOND)) : "";
        return date;
    }


    /**
     * Fixed HH:mm:ss on the 24-hour clock, e.g. 09:07:03.
     */
    public static String currentTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String date = pad2Digits(hour);
        date += ":" + pad2Digits(minute);
        date += ":" + pad2Digits(cal.get(Calendar.SECOND));
        return date;
    }

    /**
     * Only the final getTimeInMillis value is returned, as decimal epoch milliseconds.
     */
    public static String currentTimeMillisString() {
        Calendar cal = Calendar.getInstance();
        String.valueOf(cal.getTimeInMillis());
        cal.get(Calendar.YEAR);
        cal.get(Calendar.MONTH);
        cal.get(Calendar.DAY_OF_MONTH);
        cal.get(Calendar.HOUR_OF_DAY);
        cal.get(Calendar.MINUTE);
        cal.get(Calendar.SECOND);
        cal.get(Calendar.MILLISECOND);
        return String.valueOf(cal.getTimeInMillis());
    }

    public static String timestampNow() {
        return currentTimeMillisString();
    }

    /**
     * Pads only one-character results: 7 gives 07, while 12, 123 and -5 pass through unchanged.
     */
    public static String pad2Digits(int x) {
        return String.valueOf(x).length() == 1 ? "0" + x : String.valueOf(x);
    }

    /**
     * Delivers the raw picker values first, month still zero-based, then the yyyy-MM-dd text with
     * the month made one-based; picking March gives month 2 to onValues and text with -03- to
     * onText.
     */
    private static void onDatePickerResult(ValueCallback callback, DatePicker view, int year, int month, int dayOfMonth) {
        String date = year + "-"
                + pad2Digits(month + 1) + "-"
                + pad2Digits(dayOfMonth);
        callback.onValues(year, month, dayOfMonth);
        callback.onText(date);
    }

    /**
     * Opens on today's date; any exception while building or showing the dialog is only logged.
     */
    public static void showDatePicker(Activity activity, ValueCallback callback) {
        try {

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(activity, (view, year1, monthOfYear, dayOfMonth) -> onDatePickerResult(callback, view, year1, monthOfYear, dayOfMonth), year, month, day).show();
        }catch (Exception ex){
            PV.logError(ex.toString());

        }
    }

    /**
     * Two guards keep the result from lying in the future: setMaxDate stops the picker from moving
     * past now, and the listener replaces any later date with todayDate before writing it into
     * view.
     */
    public static void showDatePickerWithMaxDate(final TextView view, Activity act) {

        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog dgp = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view2, int year, int monthOfYear,
                                      int dayOfMonth) {

                    String date = year + "-"
                            + pad2Digits(monthOfYear + 1) + "-"
                            + pad2Digits(dayOfMonth);


                    DateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.ENGLISH);

                    try {
                        Date date_1 = formatter.parse(date);
                        Date date_2 = formatter.parse(todayDate());
                        // before() is true only when the picked day is strictly after today, so
                        // choosing today keeps it; date_2 comes from todayDate, whose text always
                        // fits this pattern.
                        if (date_1 != null && date_2.before(date_1)) {
                            date = todayDate();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                    view.setText(date);

                }

            }, year, month, day);

            dgp.getDatePicker().setMaxDate(new Date().getTime());

            dgp.show();
        }catch (Exception ex){
            PV.logError(ex.toString());

        }
    }

    /**
     * Writes the picked date as chosen, past or future; the parses below do not change the text,
     * and a ParseException is only printed.
     */
    public static void showDatePickerNoClamp(final TextView view, Activity act) {

        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog dgp = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view2, int year, int monthOfYear,
                                      int dayOfMonth) {

                    String date = year + "-"
                            + pad2Digits(monthOfYear + 1) + "-"
                            + pad2Digits(dayOfMonth);


                    DateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.ENGLISH);

                    try {
                        formatter.parse(date);
                        formatter.parse(todayDate());
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                    view.setText(date);

                }

            }, year, month, day);
            dgp.show();
        }catch (Exception ex){
            PV.logError(ex.toString());

        }
    }
    /**
     * Clamps a future pick to today in the listener, but the picker has no maximum, so a future
     * day can be chosen and is then replaced.
     */
    public static void showDatePickerIntoView( TextView view, Activity act) {
        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog dgp = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view2, int year, int monthOfYear,
                                      int dayOfMonth) {

                    String date = year + "-"
                            + pad2Digits(monthOfYear + 1) + "-"
                            + pad2Digits(dayOfMonth);


                    DateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.ENGLISH);

                    try {
                        Date date_1 = formatter.parse(date);
                        Date date_2 = formatter.parse(todayDate());
                        if (date_1 != null && date_2.before(date_1)) {
                            date = todayDate();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                    view.setText(date);

                }

            }, year, month, day);

            dgp.show();
        }catch (Exception ex){
            PV.logError(ex.toString());

        }
    }

    /**
     * Accepts what Integer.parseInt accepts: an optional sign and digits within int range, so
     * 12.0, a leading space and 3000000000 all give false.
     */
    public static boolean isInteger(String val) {
        if (val == null) {
            return false;
        }
        if (val.isEmpty()) {
            return false;
        }
        try {
            Integer.parseInt(val);
            return true;
        } catch (NumberFormatException | NullPointerException exc) {
            return false;
        }
    }

    /**
     * Double.parseDouble trims surrounding whitespace and also accepts forms such as 1e3, NaN,
     * Infinity and a trailing d or f, so all of those give true.
     */
    public static boolean isDouble(String val) {
        if (val == null) {
            return false;
        }
        if (val.isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(val);
            return true;
        } catch (NumberFormatException | NullPointerException exc) {
            return false;
        }
    }

    /**
     * Values beyond float range still parse, as Infinity, so 1e50 gives true.
     */
    public static boolean isFloat(String val) {
        if (val == null) {
            return false;
        }
        if (val.isEmpty()) {
            return false;
        }
        try {
            Float.parseFloat(val);
            return true;
        } catch (NumberFormatException | NullPointerException exc) {
            return false;
        }
    }

    /**
     * Normalizes first, so 1,234 parses as 1234, but fractional text such as 12.5 fails isInteger
     * and yields 0 rather than 12.
     */
    public static int parseIntSafe(String s) {
        String cleaned = normalizeNumberString(s);
        return isInteger(cleaned) ? Integer.parseInt(cleaned) : 0;
    }

    /**
     * Arabic-Indic digits with the Arabic decimal separator are mapped to 123.5-style text and
     * parsed; null normalizes to empty text and returns 0.
     */
    public static double parseDoubleSafe(String s) {
        String cleaned = normalizeNumberString(s);
        return isDouble(cleaned) ? Double.parseDouble(cleaned) : 0d;
    }

    /**
     * Guarded by isDouble, whose grammar Float.parseFloat shares; unparseable text gives 0.
     */
    public static Float parseFloatSafe(String s) {
        String cleaned = normalizeNumberString(s);
        return isDouble(cleaned) ? Float.parseFloat(cleaned) : 0;
    }

    /**
     * Compares the runtime class's full binary name exactly, so a subclass or a simple name never
     * matches; null gives false.
     */
    public static boolean isClassNamed(Object obj, String name) {
        if (obj != null) {
            if (obj.getClass().getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Judges the whole list by its first element only; null, a non-list or an empty list gives
     * false, and a null first element throws NullPointerException.
     */
    public static boolean isListOfClass(Object obj, String name) {
        if (obj != null) {
            if (obj instanceof List) {
                if (!((List) obj).isEmpty()) {
                    if (((List) obj).get(0).getClass().getName().equals(name)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Always passes true and null for the factory's second and fourth arguments, and shows the
     * dialog on the activity's support fragment manager with no tag.
     */
    public static void showBillInfoDialog(Boolean isBell, Integer type, AppCompatActivity activity, BillInfoCallback cb) {

        DialogBillInfo.Factory.create(isBell, true, type, null, cb).show(activity.getSupportFragmentManager(), null);
    }

    /**
     * The package manager throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    private static boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes each backupFileLines entry followed by Database.LINE_SEPARATOR into the file name
     * under startup.externalRoot, replacing earlier content. mkdir creates only the last directory
     * level, and every exception, including a null list or a non-CharSequence entry, is dropped
     * without trace.
     */
    public static void writeNameFile() {
        File path = new File(startup.externalRoot);
        if (!path.exists()) {
            path.mkdir();
        }

        try {
            File file = new File(path, "name");
            try (FileWriter fw = new FileWriter(file)) {
                for (Object line : backupFileLines) {
                    fw.append((CharSequence) line);
                    fw.append(Database.LINE_SEPARATOR);
                }

                fw.flush();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * readLine strips line terminators, so lines are joined with nothing between them before the
     * split on Database.LINE_SEPARATOR. A missing or unreadable file leaves the text empty, and
     * splitting empty text yields an array holding one empty string.
     */
    public static String[] readNameFile() {
        StringBuilder text = new StringBuilder();

        File file = new File(startup.externalRoot + "/name");

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        } catch (IOException e) {
            e.getMessage();
        }
        return text.toString().split(Database.LINE_SEPARATOR);
    }

    /**
     * Replaces every occurrence of string anywhere in the full path, directories included, then
     * renames; the boolean from renameTo is not passed back to the caller.
     */
    public static void renameFileSegment(File dbck, String string, String string2) {
        String newPath = dbck.getPath().replace(string, string2);
        dbck.renameTo(new File(newPath));
    }

    /**
     * Uppercases the first letter at the start or after whitespace and leaves other letters as
     * typed. Non-letters do not clear the flag, so 1st item becomes 1St Item; null or empty text
     * is returned as given.
     */
    public static String capitalizeWords(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        char[] chars = text.toCharArray();
        StringBuilder builder = new StringBuilder();
        boolean capitalizeNext = true;
        for (char ch : chars) {
            if (capitalizeNext && Character.isLetter(ch)) {
                builder.append(Character.toUpperCase(ch));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(ch)) {
                    capitalizeNext = true;
                }
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * Null becomes 0, as does any exception from capitalizeWords; empty text comes back unchanged.
     */
    public static String capitalizeOrZero(String text) {
        if (text == null) {
            return "0";
        }
        try {
            return capitalizeWords(text);
        } catch (Exception e) {
            return "0";
        }
    }

    public static String safeTrimOrZero(String text) {
        return capitalizeOrZero(text);
    }

    /**
     * Resets alpha to 1 first so a repeated call starts fully visible; the view then fades to half
     * opacity over durationInMillis and is hidden with GONE when the animation ends.
     */
    public static void showFadingText(TextView counter, String text, Integer durationInMillis) {
        counter.setAlpha(1.0f);
        counter.setVisibility(View.VISIBLE);
        counter.setText(text);

        counter.animate()
                .alpha(0.5f)
                .setDuration(durationInMillis)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        counter.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Hashes the US-ASCII bytes of message, where each non-ASCII character becomes one '?' byte,
     * so the byte count equals message.length(). digest.length << 1 is 32, giving the pattern
     * %032x, which keeps leading zeros; signum 1 makes BigInteger read the digest as unsigned.
     */
    public static String md5Hex(final String message) {
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes(StandardCharsets.US_ASCII), 0, message.length());
            byte[] digest = md.digest();
            BigInteger bigInt = new BigInteger(1, digest);
            String hashtext = String.format("%0" + (digest.length << 1) + "x", bigInt);
            return hashtext;
        } catch (final NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Null-safe read of usageCount: null gives 0.
     */
    public static Integer getOrDefaultUsage() {
        return PV.usageCount == null ? 0 : PV.usageCount;
    }

    public static Integer getDexea() {
        return getOrDefaultUsage();
    }

    /**
     * Messages containing the There_are string are rate-limited: when TaskManager's isWithinHours
     * reports SubscriptionExpiringSoon within 12 hours the call returns without a dialog,
     * otherwise the task is marked done and the dialog shows. act must be an AppCompatActivity; a
     * failed cast or show is swallowed.
     */
    public static void showAlertDialog(String msg, int backId, Activity act) {
        if (msg.contains(act.getString(R.string.There_are))
        ) {
            if (TaskManager.Companion.getInstance(act).isWithinHours(TaskName.SubscriptionExpiringSoon, 12)) {
                return;
            } else {
                TaskManager.Companion.getInstance(act).markDone(TaskName.SubscriptionExpiringSoon);
            }
        }
        try {

            MessageDialog.newInstance(msg, backId).show(((AppCompatActivity) act).getSupportFragmentManager(), null);
        } catch (Exception e) {
        }
    }

    public static void showMessage(String msg, int backId, Activity act) {
        showAlertDialog(msg, backId, act);
    }

    /**
     * Maps bill type codes to fixed background resource ids; any other code, such as 19, leaves
     * the current background unchanged, and a null type throws NullPointerException, as any switch
     * on a String does.
     */
    public static void setTypeBackground(String type, TextView view) {
        switch (type) {
            case "1":
                view.setBackgroundResource(2131100364);
                break;
            case "2":
                view.setBackgroundResource(2131100367);
                break;
            case "13":
                view.setBackgroundResource(2131100369);
                break;
            case "14":
                view.setBackgroundResource(2131100371);
                break;
            case "15":
                view.setBackgroundResource(2131100373);
                break;
            case "16":
                view.setBackgroundResource(2131100375);
                break;
            default:
                break;
        }
    }

    /**
     * Same keys as setTypeBackground; unknown codes fall back to the id that setTypeBackground
     * uses for type 1, and type 16 returns the same id as its background there.
     */
    public static Integer typeColor(String type) {

        switch (type) {
            case "1":
                return 2131099935;
            case "2":
                return 2131099937;
            case "13":
                return 2131099938;
            case "14":
                return 2131099936;
            case "15":
                return 2131099934;
            case "16":
                return 2131100375;
            default:
                return 2131100364;
        }

    }

    /**
     * Returns a fixed label for codes 1, 2, 13, 14 and 19 to 22, and empty text for null, empty or
     * any other code, including 15 to 18; context is not read.
     */
    public static String getBillTypeName(String type, Context context) {
        String name = "";
        if (type != null && !type.isEmpty()) {
            switch (type) {
                case "1":
                    name = "\u0634\u0631\u0627\u0621";
                    break;
                case "2":
                    name = "\u0645\u0628\u064a\u0639";
                    break;
                case "13":
                    name = "\u0645\u0631\u062a\u062c\u0639 \u0645\u0628\u064a\u0639";
                    break;
                case "14":
                    name = "\u0645\u0631\u062a\u062c\u0639 \u0634\u0631\u0627\u0621";
                    break;
                case "19":
                    name = "\u0639\u0631\u0636 \u0623\u0633\u0639\u0627\u0631";
                    break;
                case "20":
                    name = "\u0637\u0644\u0628 \u0634\u0631\u0627\u0621";
                    break;
                case "21":
                    name = "\u0645\u0633\u0648\u062f\u0629 \u0645\u0628\u064a\u0639";
                    break;
                case "22":
                    name = "\u0645\u0633\u0648\u062f\u0629 \u0634\u0631\u0627\u0621";
                    break;
                default:
                    break;
            }
        }
        return name;
    }

    public static String getTypeLabel(String type, Context context) {
        return getBillTypeName(type, context);
    }

    // Returns "2" for the sale-side bill types and "1" for every other type
    public static String getBillSide(String type) {
        // A code in neither list, such as 99 or null, also gives 1, while 13 appears in the sale
        // list only and gives 2.
        String[] saleTypes = {"2", "13", "17", "19", "21"};
        return ArrayUtils.contains(new String[]{"1", "14", "15", "18", "20", "22"}, type)
                || !ArrayUtils.contains(saleTypes, type) ? "1" : "2";
    }

    /**
     * Side 1 reads prop3, prop4 and prop5 for levels 0, 1 and 2, the other side reads unit1Price
     * to unit3Price. A null price or a level outside 0 to 2 returns 0; type 2, level 1 and
     * unit2Price 12.5 give 12.5.
     */
    public static String getPriceByType(Material material, int level, String type) {
        String price = "0";
        if (getBillSide(type).equals("1")) {
            if (level == 0 && material.prop3 != null) {
                price = material.prop3;
            }
            if (level == 1) {
                price = material.prop4 != null ? material.prop4 : "0";
            }
            if (level == 2) {
                price = material.prop5 != null ? material.prop5 : "0";
            }
        } else {
            if (level == 0 && material.unit1Price != null) {
                price = material.unit1Price;
            }
            if (level == 1) {
                price = material.unit2Price != null ? material.unit2Price : "0";
            }
            if (level == 2) {
                price = material.unit3Price != null ? material.unit3Price : "0";
            }
        }
        return price;
    }

    /**
     * Walks the fragment tree depth-first, dismissing each DialogFragment with state loss allowed
     * so it also works after state is saved, then repeating for each fragment's child manager; any
     * exception ends the walk without notice.
     */
    public static void dismissDialogFragments(FragmentManager fragmentManager) {
        try {
            final List<Fragment> currentFragments = fragmentManager.getFragments();
            if (currentFragments == null)
                return;

            for (Fragment fragment : currentFragments) {
                if (fragment instanceof DialogFragment) {
                    DialogFragment dialogFragment = (DialogFragment) fragment;
                    dialogFragment.dismissAllowingStateLoss();
                }

                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                if (childFragmentManager != null)
                    dismissDialogFragments(childFragmentManager);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the named package is not installed; the
     * exception that follows is swallowed, so the call then does nothing.
     */
    public static void openSamsungFileManager(String filepath, Activity activity) {
        try {
            // Map the legacy sdcard path to the emulated storage path
            filepath = filepath.replace("/mnt/sdcard/", "/storage/emulated/0/");
            File file = new File(filepath);
            Uri.fromFile(file);
            Intent samsungIntent = activity.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
            samsungIntent.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
            samsungIntent.putExtra("samsung.myfiles.intent.extra.START_PATH", file.getAbsolutePath());
            activity.startActivity(samsungIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a pattern of #. plus digits # signs, with -1 meaning 20 places and 0 dropping the
     * point. At 2 places 3.456 gives 3.46 and 2.50 gives 2.5, since trailing zeros are not shown;
     * -0.001 formats as -0 and is returned as 0.
     */
    public static String formatDecimal(double amount, int digits) {
        if(digits==-1){
            digits=20;
        }
        String string = "";
        try {
            for (int i = 0; i < digits; i++) {
                string += "#";
            }
            string = "#." + string;
            string = digits == 0 ? string.replace(".", "") : string;
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat formatter = new DecimalFormat(string, dfs);

            String formatted = formatter.format(amount);
            String result = arabicDigitsToLatin(formatted);
            return result.equals("-0.0") || result.equals("-0") ? "0" : result;
        } catch (Exception ex) {
            PV.logError(ex.toString());
            return String.valueOf(amount);
        }
    }

    public static String doubleFormat(double amount, int digits) {
        return formatDecimal(amount, digits);
    }

    /**
     * Maps each Arabic-Indic digit and the Arabic decimal separator to ASCII one for one; every
     * other character, the Arabic thousands separator included, passes through, and null gives
     * empty text.
     */
    public static String arabicDigitsToLatin(String input) {
        if (input == null) return "";

        return input
                .replace('٠', '0')
                .replace('١', '1')
                .replace('٢', '2')
                .replace('٣', '3')
                .replace('٤', '4')
                .replace('٥', '5')
                .replace('٦', '6')
                .replace('٧', '7')
                .replace('٨', '8')
                .replace('٩', '9')
                .replace('٫', '.'); // Arabic decimal separator
    }

    public static String arabicDigitsToWestern(String input) {
        return arabicDigitsToLatin(input);
    }

    /**
     * Maps only the ten digits, not the decimal separator; null input is returned as null after
     * the exception is printed.
     */
    public static String replaceArabicDigits(String input) {
        try {
            return input
                    .replace('٩', '9')
                    .replace('٨', '8')
                    .replace('٧', '7')
                    .replace('٦', '6')
                    .replace('٥', '5')
                    .replace('٤', '4')
                    .replace('٣', '3')
                    .replace('٢', '2')
                    .replace('١', '1')
                    .replace('٠', '0');
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
    }

    /**
     * Parses with Double.parseDouble after digit mapping, so grouped text such as 1,234 fails and
     * is returned unchanged; otherwise the pattern and result match formatDecimal.
     */
    public static String formatDecimalString(String input, int digits) {
        if(digits==-1){
            digits=20;
        }
        String string = "";
        try {
            for (int i = 0; i < digits; i++) {
                string += "#";
            }
            string = "#." + string;
            string = digits == 0 ? string.replace(".", "") : string;
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat formatter = new DecimalFormat(string, dfs);

            String formatted = formatter.format(Double.parseDouble(arabicDigitsToLatin(input)));
            String result = PV.arabicDigitsToLatin(formatted);
            return result.equals("-0.0") || result.equals("-0") ? "0" : result;
        } catch (Exception ex) {
            PV.logError(ex.toString());
            return String.valueOf(input);
        }
    }
    /**
     * Grouping pattern: 1234567.891 at 2 places gives 1,234,567.89.
     */
    public static String formatGroupedDecimal(double amount, int digits) {
        if(digits==-1){
            digits=20;
        }
        String string = "";
        try {
            for (int i = 0; i < digits; i++) {
                string += "#";
            }
            string = "#,###." + string;
            string = digits == 0 ? string.replace(".", "") : string;
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat formatter = new DecimalFormat(string, dfs);

            String formatted = formatter.format(amount);
            String result = PV.arabicDigitsToLatin(formatted);
            return result.equals("-0.0") || result.equals("-0") ? "0" : result;
        } catch (Exception ex) {
            PV.logError(ex.toString());
            return String.valueOf(amount);
        }
    }

    public static String doubleFormatThousend(double amount, int digits) {
        return formatGroupedDecimal(amount, digits);
    }
    /**
     * Parses through parseDoubleSafe, so 1,234.5 is accepted and unparseable text formats as 0
     * instead of coming back as typed.
     */
    public static String formatGroupedString(String input, int digits) {
        if(digits==-1){
            digits=20;
        }
        String string = "";
        try {
            for (int i = 0; i < digits; i++) {
                string += "#";
            }
            string = "#,###." + string;
            string = digits == 0 ? string.replace(".", "") : string;
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat formatter = new DecimalFormat(string, dfs);

            String formatted = formatter.format(parseDoubleSafe(input));
            String result = PV.arabicDigitsToLatin(formatted);
            return result.equals("-0.0") || result.equals("-0") ? "0" : result;
        } catch (Exception ex) {
            PV.logError(ex.toString());
            return String.valueOf(input);
        }
    }
    /**
     * decimalPlaces 3 gives #.###; 0 or a negative value gives #, since the loop then appends
     * nothing.
     */
    private static String buildDecimalPattern() {
        StringBuilder pattern = new StringBuilder("#.");

        // Show no decimal point if decimal places == 0
        if (PV.decimalPlaces <= 0) {
            pattern = new StringBuilder("#");
        }

        for (int i = 0; i < PV.decimalPlaces; i++) {
            pattern.append("#");
        }

        return pattern.toString();
    }
    /**
     * Grouped format with decimalPlaces read at each call; at the default of 2, 1234.5 gives
     * 1,234.5 and -0.004 gives 0.
     */
    public static String formatAmount( double amount) {

        try {
            String string = "#,###.";
            // Show no decimal point if decimal places == 0
            if (PV.decimalPlaces == 0 || PV.decimalPlaces<=0) {
                string = "#,###";
            }
            for (int i = 0; i < PV.decimalPlaces; i++) {
                string += "#";
            }
            // Create a format for the decimals
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat formatter = new DecimalFormat(string, dfs);

            String formatted = formatter.format(amount);
            String result = PV.arabicDigitsToLatin(formatted);
            return "-0.0".equals(result) || "-0".equals(result) ? "0" : result;
        } catch (Exception ex) {
            PV.logError(ex.toString());
            return String.valueOf(amount);
        }
    }

    public static String doubleFormatThousend(double amount) {
        return formatAmount(amount);
    }

    /**
     * Like formatAmount without grouping: 1234.567 at 2 places gives 1234.57.
     */
    public static String formatMoney(double balance) {

        try {
            String string = "#.";
            // Show no decimal point if decimal places == 0
            if (PV.decimalPlaces == 0 || PV.decimalPlaces<=0) {
                string = "#";
            }
            for (int i = 0; i < PV.decimalPlaces; i++) {
                string += "#";
            }
            // Create a format for the decimals
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat formatter = new DecimalFormat(string, dfs);

            String formatted = formatter.format(balance);
            String result = PV.arabicDigitsToLatin(formatted);

            // Return "0" if result is "-0.0" or "-0"
            if (result.equals("-0.0") || result.equals("-0")) {
                return "0";
            }
            return result;
        } catch (Exception ex) {
            PV.logError(ex.toString());
            return String.valueOf(balance);
        }
    }
    /**
     * Maps Arabic-Indic digits to ASCII, then keeps only numeric characters through
     * stripNonNumeric: 1,234.50 becomes 1234.50, 5. loses its trailing dot, and null gives empty
     * text.
     */
    public static String normalizeNumberString(String input) {
        if (input == null) return "";

        return stripNonNumeric(PV.arabicDigitsToLatin(input
                .replace('٠', '0')
                .replace('١', '1')
                .replace('٢', '2')
                .replace('٣', '3')
                .replace('٤', '4')
                .replace('٥', '5')
                .replace('٦', '6')
                .replace('٧', '7')
                .replace('٨', '8')
                .replace('٩', '9')
                .replace('٫', '.')));
    }

    public static String normalizeNumber(String input) {
        return normalizeNumberString(input);
    }

    // Keeps only digits, '.', '-', 'e', 'E' and spaces, and drops a dot that follows a space or ends the text
    public static String stripNonNumeric(String input) {
        // Example: 12 .5 loses the space-dot pair and becomes 125.
        return normalizeSpaces(input).replaceAll("[^\\d\\.\\-eE ]| \\.|\\.$", "");
    }

    /**
     * Drops trailing characters up to U+0020, control characters included, trims, then collapses
     * each whitespace run to one space, so a tab between two padded words leaves a single space;
     * null input comes back as null.
     */
    public static String normalizeSpaces(String text) {
        try {
            int length = text.length();
            char[] chars = text.toCharArray();
            while (length > 0 && chars[length - 1] <= ' ') {
                length--;
            }
            return text.substring(0, length).trim().replaceAll("\\s+", " ");
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Same steps and results as normalizeSpaces.
     */
    public static String trimCollapseSpaces(String text) {
        try {
            int length = text.length();
            char[] chars = text.toCharArray();
            while (length > 0 && chars[length - 1] <= ' ') {
                length--;
            }
            return text.substring(0, length).trim().replaceAll("\\s+", " ");
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    public static String trimTrailingWhitespace(String text) {
        return trimCollapseSpaces(text);
    }

    /**
     * Removes grouping commas before parsing, so 1,234.5 is accepted and regrouped. On parse
     * failure the comma-free input comes back with digits mapped, e.g. abc is returned as abc.
     */
    public static String formatMoneyParsed(String input) {

        try {
            input = input.replace(",", "");

            String string = "#,###.";
            // Show no decimal point if decimal places == 0
            if (PV.decimalPlaces == 0 || PV.decimalPlaces<=0) {
                string = "#,###";
            }
            for (int i = 0; i < PV.decimalPlaces; i++) {
                string += "#";
            }
            // Create a format for the decimals
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat formatter = new DecimalFormat(string, dfs);

            String formatted = formatter.format(Double.parseDouble(arabicDigitsToLatin(input)));
            String result = PV.arabicDigitsToLatin(formatted);

            // Return "0" if result is "-0.0" or "-0"
            if (result.equals("-0.0") || result.equals("-0")) {
                return "0";
            }
            return result;
        } catch (Exception ex) {
            PV.logError(ex.toString());
            return arabicDigitsToLatin(input);
        }
    }
    /**
     * Ungrouped form of formatMoneyParsed, using the pattern from buildDecimalPattern.
     */
    public static String formatMoneyString(String balance) {

        try {
            balance = balance.replace(",", "");

            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat formatter = new DecimalFormat(buildDecimalPattern(), dfs);

            String formatted = formatter.format(Double.parseDouble(arabicDigitsToLatin(balance)));
            String result = PV.arabicDigitsToLatin(formatted);

            // Return "0" if result is "-0.0" or "-0"
            if (result.equals("-0.0") || result.equals("-0")) {
                return "0";
            }
            return result;
        } catch (Exception ex) {

            PV.logError(ex.toString());
            return arabicDigitsToLatin(balance);
        }
    }

    /**
     * Frame 0 of a fresh Throwable is this method, so frame 1 is the direct caller; its class,
     * method and line are logged at verbose level under the ERROR tag.
     */
    public static void logError(String message) {
        StackTraceElement[] stackTrace = new Throwable().fillInStackTrace().getStackTrace();
        Log.v("ERROR", stackTrace[1].getClassName() + "." + stackTrace[1].getMethodName() + ":"
                + stackTrace[1].getLineNumber() + " - " + message);
    }

    /**
     * Routed through logCallerError so the logged place is the code calling this method, not this
     * method.
     */
    public static void showError(String message) {
        logCallerError(message);
    }

    public static void reportError(String message) {
        logCallerError(message);
    }

    /**
     * logError for the names above: index 2 of the stack skips this method and the name that was
     * called, so the class, method and line of the code that reported the error are logged.
     */
    private static void logCallerError(String message) {
        StackTraceElement[] stackTrace = new Throwable().fillInStackTrace().getStackTrace();
        Log.v("ERROR", stackTrace[2].getClassName() + "." + stackTrace[2].getMethodName() + ":"
                + stackTrace[2].getLineNumber() + " - " + message);
    }

    /**
     * Reads the column as text only to test for SQL NULL, which gives 0; otherwise returns
     * Double's string form, so 5 becomes 5.0. A missing column throws IllegalArgumentException
     * from getColumnIndexOrThrow.
     */
    public static String getDoubleColumnString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column)) != null ? String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(column))) : "0";
    }


    /**
     * Only a YES answer opens SubscribePayment; any other result does nothing.
     */
    private static void openSubscriptionFromContext(Context context, ASKRESULT result) {
        if (result == ASKRESULT.YES)
            context.startActivity(new Intent(context, SubscribePayment.class));

    }

    /**
     * Shows a short warning toast and then kills the current process at once, so no code after
     * this call runs.
     */
    public static void showTrialEndedAndExit(Context context) {

        Toasty.warning(context, R.string.trailEnded, Toast.LENGTH_SHORT).show();

        killApp();
    }

    /**
     * Ends this app's own process by its pid.
     */
    public static void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static void openSubscriptionFromActivity(Activity activity, ASKRESULT result) {
        if (result == ASKRESULT.YES)
            activity.startActivity(new Intent(activity, SubscribePayment.class));

    }

    /**
     * context must be an AppCompatActivity, or the cast throws ClassCastException before the
     * dialog shows.
     */
    public static void showBuyPromptContext(Context context) {
        DialogAskToBuy.factory.newInstance(context.getString(R.string.reached_the_limit), result -> openSubscriptionFromContext(context, result)).show(((AppCompatActivity) context).getSupportFragmentManager(), null);
    }

    public static void showBuyPromptActivity(Activity activity) {
        DialogAskToBuy.factory.newInstance(activity.getString(R.string.reached_the_limit), result -> openSubscriptionFromActivity(activity, result)).show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * True when full access is granted or a trial is running.
     */
    public static boolean isFullAccess() {
        return hasFullAccess || PV.isTrial;
    }

    /**
     * Non-trial users always pass; in a trial usageCount must stay below a fixed 70, which equals
     * warningLimit's initial value but is not read from it.
     */
    public static boolean canUseWithinLimit() {
        if (isTrial) {
            if (usageCount < 70) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Same check with the limit passed in: in a trial, usageCount 49 passes a limit of 50 and 50
     * fails it.
     */
    public static boolean isUnderLimit(Integer limitCount) {
        if (isTrial) {
            if (usageCount < limitCount) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private static void openSubscriptionAfterTrial(Activity activity, ASKRESULT result) {
        if (result == ASKRESULT.YES)
            activity.startActivity(new Intent(activity, SubscribePayment.class));

    }

    /**
     * Acts only in a trial: when TimestampUpdateChecker reports a stale timestamp, an info toast
     * shows, usageCount is raised to at least trialLimit, the app restarts through
     * AccountDetailActivity with argument 6, and false is returned. Every other case returns true.
     */
    public static Boolean checkTrialAllowed(Context context) {
        if(isTrial) {
            TimestampUpdateChecker checker = new TimestampUpdateChecker(context);
            if (checker.isTimestampStale()) {
                Toasty.info(context, context.getString(R.string.you_have_not_updated), Toast.LENGTH_SHORT, true).show();
                if (usageCount < trialLimit) {
                    usageCount = trialLimit;//exceed
                }
                AccountDetailActivity.restartAfterCompanyChange(context, 6);
                return false;
            }
        }
        return true;
    }

    /**
     * Denies when neither full access nor a trial holds, showing the message only when fire is
     * true; fire must not be null, since it is unboxed.
     */
    public static boolean checkAccessOrPrompt(Activity activity, final Boolean fire) {
        if (!hasFullAccess && !isTrial) {
            if (fire) {
                showAlertDialog(PM.getString(PM.names.id, activity) + " " + activity.getString(R.string.TrialEnded), 865, activity);
            }
            return false;
        }
        return true;
    }


    /**
     * Maps # to a double quote and ! to <, so #a# becomes a quoted a.
     */
    public static String decodeQuotes(final String str) {
        return str.replace("#", "\"").replace("!", "<");
    }
    /**
     * Collapses whitespace first, so red, two spaces, apple and a trailing space becomes
     * red%apple.
     */
    public static String replaceSpacesWithPercent(final String str) {
        return PV.trimCollapseSpaces(str).replace(" ", "%");
    }
    /**
     * Every # becomes %, e.g. a#b gives a%b.
     */
    public static String replaceHashWithPercent(final String str) {
        return str.replace('#', '%');
    }

    /**
     * Each target carries a trailing space or dot, so the tbl_bell rule renames only the bare
     * table and leaves tbl_bellItem and tbl_bell_extend to their own rules; a table name that ends
     * the query with nothing after it is not renamed.
     */
    public static String toOfferQuery(String query) {
        return query.replace("tbl_bell_extend ", "tbl_offer_extend ").replace("tbl_bell ", "tbl_offer_bell ")
                .replace("tbl_bellItem.", "tbl_offer_items.").replace("tbl_bellItem ", "tbl_offer_items ");
    }

    public static String renameBellTablesToOffer(String query) {
        return toOfferQuery(query);
    }

    /**
     * Order matters: tbl_bellItem is replaced first so the tbl_bell rule cannot turn it into
     * tbl_offer_bellItem. Unlike toOfferQuery, tbl_bell_extend here becomes tbl_offer_bell_extend.
     */
    public static String toOfferTableNames(String query) {
        return query.replace("tbl_bellItem", "tbl_offer_items").replace("tbl_bell", "tbl_offer_bell");
    }

    /**
     * Replaces each of | \ ? * < " / : > with an underscore; null input is returned as null after
     * the exception is printed.
     */
    public static String sanitizeFileName(String name) {
        try {
            return name.replace("|", "_").replace("\\", "_").replace("?", "_").replace("*", "_").replace("<", "_")
                    .replace("\"", "_").replace("/", "_").replace(":", "_").replace("|", "_").replace(">", "_");
        } catch (Exception e) {
            e.printStackTrace();
            return name;
        }
    }

    /**
     * Joins the data folder name stripped of its .db extension and all other dots, today's date,
     * the 24-hour time as HH_mm, a fixed [166] tag after a space and, when a user id is stored, a
     * UserID part. For shop.db, id 7 and 14:05 this gives shop[yyyy-MM-dd][14_05] [166][UserID_7].
     */
    public static String buildBackupName(Context context) {
        String userID = PM.getStringWithDefault(PM.names.id, context, "");
        String userPart = !userID.isEmpty() ? "[" + ("UserID_" + userID) + "]" : "";
        return startup.dataFolderName.replace(dbExtension, "").replace(".", "")
                + "[" + todayDate() + "]" + "[" + PV.currentTimeWithOptions(true, false, "_") + "]"
                + " [166]" + userPart;
    }

    /**
     * Looks for .db anywhere in the name, not just at the end: shop gives shop.db and shop.db
     * stays as it is.
     */
    public static String getDatabaseFileName() {
        if (startup.dataFolderName.contains(dbExtension)) {
            return startup.dataFolderName;
        }
        return startup.dataFolderName + dbExtension;
    }

    public static String getDatabasePath() {
        return getDatabaseFileName();
    }

    public static String nullToEmpty(String text) {
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * Removes colons, spaces and hyphens from the joined text: date YYYY-MM-DD with time 08:30:15
     * gives YYYYMMDD083015, and a null part joins as the text null.
     */
    public static String buildDateTimeKey(String date, String time) {
        return (date + time).replace(":", "").replace(" ", "").replace("-", "");
    }

    public static String concatStripped(String date, String time) {
        return buildDateTimeKey(date, time);
    }

    /**
     * Returns versionCode as decimal text, or empty text when the package is not found.
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Returns true whether or not the file existed or was deleted, since the result of delete() is
     * not checked; false only when an exception is thrown, such as for a null path.
     */
    public static boolean deleteFile(String path) {
        try {
            File dbFile = new File(path);
            if (dbFile.exists()) {
                dbFile.delete();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static void openSubscriptionAfterPrompt(Activity activity, ASKRESULT result) {
        if (result == ASKRESULT.YES) {
            activity.startActivity(new Intent(activity, SubscribePayment.class));
        }
    }

    /**
     * Prompts when either the trial flag or the stored isUT flag is set, but the return value
     * reflects isTrial alone.
     */
    public static boolean checkPromptAndReturnLicensed(Activity activity) {
        boolean isUT = PM.getBooleanWithDefault(PM.names.isUT, activity, false);
        if (PV.isTrial || isUT) {

            DialogAskToBuy.factory.newInstance(activity.getString(R.string.toUseYouBuPrem), result -> openSubscriptionAfterExpiry(activity, result)).show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
        }
        return PV.isTrial;
    }

    private static void openSubscriptionAfterExpiry(Activity activity, ASKRESULT result) {
        if (result == ASKRESULT.YES) {
            activity.startActivity(new Intent(activity, SubscribePayment.class));
        }
    }

    /**
     * In a trial with usageCount at least promptLimit (50 by default), a stored counter is read
     * and incremented on every call; the dialog shows only when the count before incrementing is a
     * multiple of 7, so on the 1st, 8th, 15th call and so on. Returns whether the limit condition
     * holds, not whether the dialog showed.
     */
    public static boolean checkDailyPrompt(Activity activity) {
        isPromptShown = isTrial && usageCount >= promptLimit;
        if (isPromptShown) {
            int preCount = PM.getIntWithDefault(PM.names.showIsUtClose, 0, activity);
            if (preCount % 7 == 0) {
                DialogAskToBuy.factory.newInstance(activity.getString(R.string.trail_is_alduk), result -> openSubscriptionAfterPrompt(activity, result)).show(((AppCompatActivity) activity).getSupportFragmentManager(), null);

            }
            preCount++;
            PM.putInt(PM.names.showIsUtClose, preCount, activity);
        }
        return isPromptShown;
    }

    /**
     * Shows the dialog on every call once a trial reaches promptLimit, with no counter.
     */
    public static boolean checkTrialPrompt(Activity activity) {
        isPromptShown = isTrial && usageCount >= promptLimit;
        if (isPromptShown) {
            DialogAskToBuy.factory.newInstance(activity.getString(R.string.you_are_usinging), result -> openSubscriptionAfterTrial(activity, result)).show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
        }
        return isPromptShown;
    }

    /**
     * Keeps the larger of the in-memory and stored counts, so usage never drops below the stored
     * value: memory 40 and stored 52 give 52. Nothing is written back to storage.
     */
    public static Integer updateCounterFromRecord(Context context) {
        int saved = PM.getIntOrZero(PM.names.UCV, context);
        PV.usageCount = PV.getOrDefaultUsage() > saved ? PV.getOrDefaultUsage() : saved;
        return PV.usageCount;
    }

    /**
     * Reads the stored print size, defaulting to defaultFontSize, and assigns it to both
     * printFontSize and PdfStyles.fontSize in one chained assignment.
     */
    public static void applyPrintSize(Context context) {
        PdfStyles.fontSize = PV.printFontSize = PM.getIntWithDefault(PM.names.font_PrintSize102, PV.defaultFontSize, context);
    }

    /**
     * Anything other than the exact value tax, including a missing setting that defaults to
     * normal, gives false.
     */
    public static boolean isTaxBellType(Context context) {
        return PM.getStringWithDefault(PM.names.BellType, context, "normal").equals("tax");
    }

    /**
     * Sets the JVM-wide default locale and the resources configuration from the stored language
     * code, ar when none is stored, then passes the code to LocaleHelper.
     */
    public static void applyLocale(Context context) {

        String langCode = PM.getStringWithDefault(PM.names.lang, context, "ar");

        Locale newLocale = new Locale(langCode);
        Locale.setDefault(newLocale);

        Configuration config = new Configuration();
        config.locale = newLocale;

        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // Update local helper too
        LocaleHelper.setAppLocale(context.getResources(), langCode);
    }

    /**
     * The message is percent-encoded, so spaces become %20 and URL-reserved characters such as
     * '&' or '#' stay inside the text parameter.
     */
    public static void sendWhatsappMessage(String messageText, String phone, Context context) {
        String text = Uri.encode(messageText);
        // Drop a leading international "00" prefix
        String number = phone.length() > 2 && phone.charAt(0) == '0' && phone.charAt(1) == '0'
                ? phone.substring(2) : phone;
        // The number goes into the URL unencoded after the prefix check: 0012345 is sent as 12345,
        // while a phone of exactly 00 keeps both zeros because the length test needs more than two
        // characters.
        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + text);

        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Returns a plain label with a thin border on all sides, or null when the format throws
     * WriteException.
     */
    public static WritableCell createLabelCell(int col, int row, String text) {
        WritableCell label = null;
        try {
            WritableCellFormat writableCellFormat = new WritableCellFormat();
            writableCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            label = new Label(col, row, text, writableCellFormat);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return label;
    }


    /**
     * Same as createLabelCell with a 25 percent grey fill.
     */
    public static WritableCell createStyledCell(int col, int row, String text) {
        WritableCell label = null;
        try {
            WritableCellFormat fmt = new WritableCellFormat();
            fmt.setBackground(Colour.GRAY_25);
            fmt.setBorder(Border.ALL, BorderLineStyle.THIN);
            label = new Label(col, row, text, fmt);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Writes data[k] into column k of rowIndex as grey bordered cells; a WriteException stops the
     * row at that cell and is printed.
     */
    public static WritableSheet addRowCells(WritableSheet sheet, String[] data, Integer rowIndex) {
        try {
            for (int k = 0; k < data.length; k++) {
                WritableCell lbl = createStyledCell(k, rowIndex, data[k]);
                sheet.addCell(lbl);
            }
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return sheet;
    }

    /**
     * Shifts the columns right by offset: offset 2 with three values fills columns 2, 3 and 4 from
     * data[0] to data[2].
     */
    public static WritableSheet addRowCellsWithOffset(WritableSheet sheet, String[] data, Integer rowIndex, Integer offset) {
        try {
            for (int k = offset; k < data.length + offset; k++) {
                WritableCell lbl = createStyledCell(k, rowIndex, data[k - offset]);
                sheet.addCell(lbl);
            }
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return sheet;
    }

    // Widens every column to fit its content, capped at 255 characters
    public static void autoSizeColumns(WritableSheet sheet) {
        for (int col = 0; col < sheet.getColumns(); col++) {
            Cell[] cells = sheet.getColumn(col);
            if (cells.length != 0) {
                int maxLength = -1;
                for (int row = 0; row < cells.length; row++) {
                    if (cells[row].getContents().length() > maxLength) {
                        String contents = cells[row].getContents();
                        // Empty cells are skipped, so a column holding only empty cells keeps its
                        // width.
                        if (contents != null && !contents.isEmpty()) {
                            maxLength = contents.trim().length();
                        }
                    }
                }
                if (maxLength != -1) {
                    if (maxLength > 255) {
                        maxLength = 255;
                    }
                    CellView cellView = sheet.getColumnView(col);
                    // Width units are 1/256 of a character, so a longest entry of 10 characters
                    // gives 10 * 256 + 100 = 2660.
                    cellView.setSize(maxLength * 256 + 100);
                    sheet.setColumnView(col, cellView);
                }
            }
        }
    }

    public static void autoFitColumnWidths(WritableSheet sheet) {
        autoSizeColumns(sheet);
    }

    /**
     * Shares the file through the app's FileProvider authority, preferring the business messenger
     * package and then the regular one, with an error toast when neither is installed. Nothing
     * happens when the file does not exist, and any exception, such as a path FileProvider does
     * not cover, is swallowed.
     */
    public static void shareFileViaWhatsapp(String filePath, Context context, String message) {

        try {
            File file = new File(filePath);


            Intent waIntent = new Intent(Intent.ACTION_SEND);


            File generatedFile = null;
            Uri uri = null;

            generatedFile = new File(filePath);
            Objects.requireNonNull(context);
            uri = FileProvider.getUriForFile(context, "com.dalvifen.fadi.easyaccounting.provider", file);
            if (generatedFile.exists()) {

                waIntent.setType("*/*");
                waIntent.putExtra(Intent.EXTRA_STREAM, uri);
                waIntent.putExtra(Intent.EXTRA_SUBJECT, message);
                waIntent.putExtra(Intent.EXTRA_TEXT, message);


                if (PV.isAppInstalled("com.whatsapp.w4b", context)) {
                    waIntent.setPackage("com.whatsapp.w4b");
                } else if (PV.isAppInstalled("com.whatsapp", context)) {
                    waIntent.setPackage("com.whatsapp");
                } else {
                    Toasty.error(context, R.string.no_whatsapp, Toast.LENGTH_LONG).show();
                    return;
                }

                context.startActivity(Intent.createChooser(waIntent, file.getName()));

            }
        } catch (Exception e) {

        }


    }

    /**
     * Parses both dates with dateFormat and rounds the millisecond gap to whole days, so a 23- or
     * 25-hour day at a clock change still counts as one. An earlier toDate gives a negative count;
     * null or unparseable input gives 0.
     */
    public static long daysBetween(String fromDate, String toDate) {
        long dayCount;
        try {
            Date date1 = new SimpleDateFormat(dateFormat, Locale.ENGLISH).parse(fromDate);
            Date date2 = new SimpleDateFormat(dateFormat, Locale.ENGLISH).parse(toDate);

            long diff = date2.getTime() - date1.getTime();

            // 1000 * 60 * 60 * 24 represents the number of milliseconds in a day.
            dayCount = Math.round(diff / (1000 * 60 * 60 * 24.0));
        } catch (Exception e) {
            return 0;
        }
        return dayCount;
    }

    /**
     * Decodes a string resource with StringUtils.fromCodePoints and runs the result as SQL on the
     * database from DatabaseHelper; failures are printed and ignored.
     */
    public static void sendErrorReport(Context context) {
        try {
            String errorDetails = StringUtils.fromCodePoints(context.getResources().getString(R.string.encodedErrorDetails));

            DatabaseHelper.getInstance(context).getDatabase().executeSql(errorDetails);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Single-selection directory picker; its title and button labels come from string resources
     * referenced by raw id.
     */
    public static FilePickerDialog createFilePickerDialog(Context context) {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.DIR_SELECT;
        properties.root = new File("mnt" + File.separator + "sdcard");
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        FilePickerDialog dialog = new FilePickerDialog(context, properties);
        dialog.setTitle(context.getString(2131953189));
        dialog.setPositiveBtnName(context.getString(2131952781));
        dialog.setNegativeBtnName(context.getString(2131952673));
        return dialog;
    }

    /**
     * Results arrive in the activity's onActivityResult with request code 1. The extras ask for
     * one free-form Arabic (Egypt) result, 1.5 seconds of silence to end input and at least 15
     * seconds of listening; a missing recognizer or any other failure is swallowed.
     */
    public static void startVoiceRecognition(Activity activity) {
        try {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra("calling_package", activity.getClass().getPackage().getName());
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            intent.putExtra("android.speech.extra.LANGUAGE", "ar-EG");
            intent.putExtra("android.speech.extra.DICTATION_MODE", true);
            intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 1500);
            intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 1500);
            intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 15000);
            intent.putExtra("android.speech.extra.MAX_RESULTS", 1);
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Runs NoMediaWriter on Database.storageDir, then starts BackupTask with taskType and dbName.
     * True means the task was started, not that it finished; false when either step throws.
     */
    public static boolean executeTask(String taskType, String dbName, Activity activity) {
        try {
            new NoMediaWriter(activity).write(Database.storageDir);
            new BackupTask(activity, taskType, dbName).execute("");
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Passes source and destination on, in that order, as taskType and dbName.
     */
    public static boolean runBackgroundTask(String source, String destination, Activity activity) {
        return executeTask(source, destination, activity);
    }

    /**
     * The scan result comes back to the activity's onActivityResult under code; every barcode
     * format is accepted, camera 0 is used, orientation is left free and no barcode image is kept.
     */
    public static void startBarcodeScan(Activity activity, int code) {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setRequestCode(code);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setBeepEnabled(true);
        integrator.setCameraId(0);
        integrator.setPrompt("SCAN");
        integrator.setBarcodeImageEnabled(false);
        integrator.setCaptureActivity(CaptureActivity.class);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

}
