/*
 * Static helpers shift dates, find month bounds and year-month keys for strings in the
 * PV.dateFormat pattern, and open picker dialogs whose choice is written into a TextView and
 * reported to an IFDataChange listener. Each string helper parses with its own SimpleDateFormat in
 * Locale.ENGLISH, works on a Calendar, then formats the result and passes it through
 * PV.arabicDigitsToLatin. The pickers only show a dialog; the chosen value reaches the caller
 * later, in the dialog callback.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils {
    /**
     * Calendar.add rolls over month and year ends, so adding 3 days to the 30th of a 31-day month
     * gives the 2nd of the next month, and a negative count moves back. If parsing fails, the
     * trace is printed and the calendar keeps the current moment, so the days are added to now.
     */
    public static String addDays(String dateStr, Integer days) {
        // Each call builds its own formatter, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between calls.
        DateFormat dateFormat = new SimpleDateFormat(PV.dateFormat, Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(dateFormat.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DATE, days);
        return PV.arabicDigitsToLatin(dateFormat.format(c.getTime()));
    }

    /**
     * Adding months clamps the day when the target month is shorter: day 31 plus one month into a
     * 30-day month gives day 30.
     */
    public static String addMonths(String dateStr, Integer months) {
        DateFormat dateFormat = new SimpleDateFormat(PV.dateFormat, Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(dateFormat.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.MONTH, months);
        return PV.arabicDigitsToLatin(dateFormat.format(c.getTime()));
    }

    /**
     * The result is built by hand as year-MM-dd rather than with dateFormat, so it keeps that
     * shape whatever PV.dateFormat is; Calendar.MONTH is zero-based, hence month + 1, so index 0
     * prints as 01.
     */
    public static String firstDayOfMonth(String dateStr) {
        DateFormat dateFormat = new SimpleDateFormat(PV.dateFormat, Locale.ENGLISH);
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMinimum(Calendar.DAY_OF_MONTH));

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return PV.arabicDigitsToLatin("" + year + "-" + PV.pad2Digits(month + 1) + "-" + PV.pad2Digits(day));

    }

    /**
     * getActualMaximum uses the parsed month and year, so February gives 29 in a leap year and 28
     * otherwise.
     */
    public static String lastDayOfMonth(String dateStr) {
        DateFormat dateFormat = new SimpleDateFormat(PV.dateFormat, Locale.ENGLISH);
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return PV.arabicDigitsToLatin("" + year + "-" + PV.pad2Digits(month + 1) + "-" + PV.pad2Digits(day));
    }

    /**
     * Only the year and the zero-padded month are returned, so month index 8 gives 09 and the day
     * is dropped.
     */
    public static String yearMonth(String dateStr) {
        DateFormat dateFormat = new SimpleDateFormat(PV.dateFormat, Locale.ENGLISH);
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);


        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return PV.arabicDigitsToLatin("" + year + "-" + PV.pad2Digits(month + 1));
    }

    /**
     * The picker opens on today with its day column hidden; the year-month it produces has an
     * unpadded month, so month index 2 gives "-3", not "-03" as in yearMonth, and the listener
     * receives it with the tag "DateMonth".
     */
    static public String showMonthPicker(final TextView tv, final Activity activity, IFDataChange listener) {
        // A one-element array lets the anonymous listener write to a local captured from this
        // method, which Java requires to be effectively final.
        final String[] selected = {""};
        Calendar calendar = Calendar.getInstance();
        final int y = calendar.get(Calendar.YEAR);
        final int m = calendar.get(Calendar.MONTH);
        final int d = calendar.get(Calendar.DAY_OF_MONTH);


        final DatePickerDialog pickerDialog = new DatePickerDialog(activity,
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        tv.setText(year + "-" + (monthOfYear + 1));
                        selected[0] = year + "-" + (monthOfYear + 1);
                        listener.GetValueObject(year + "-" + (monthOfYear + 1), "DateMonth");


                    }

                }, y, m, d) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // hide the day column so only year and month can be picked
                View dayPicker = this.getDatePicker().findViewById(activity.getResources().getIdentifier("day", "id", "android"));
                dayPicker.setVisibility(View.GONE);
            }
        };


        pickerDialog.setTitle(activity.getString(R.string.select_month));
        pickerDialog.show();

        return selected[0];
    }

    /**
     * Writes the chosen day as yyyy-MM-dd with a zero-padded month and day to the TextView and to
     * the listener with the tag "DateDay". Any exception while building or showing the dialog goes
     * to PV.reportError instead of propagating.
     */
    public static void showDayPicker(final TextView tv, final Activity activity, IFDataChange listener) {
        // Get Current Date
        try {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                    (view, year, monthOfYear, dayOfMonth) -> {
                        String dateStr = year + "-" + (PV.pad2Digits(monthOfYear + 1)) + "-" + PV.pad2Digits(dayOfMonth);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {
                            Date date = format.parse(dateStr);
                            Date today = format.parse(PV.todayDate());
                            // A day after today is replaced by PV.todayDate(), while today and
                            // past days pass through; if either string fails to parse, the picked
                            // value is kept.
                            if (date != null && today.before(date)) {
                                dateStr = PV.todayDate();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        tv.setText(dateStr);
                        listener.GetValueObject(dateStr, "DateDay");
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        } catch (Exception ex) {
            PV.reportError(ex.toString());
        }

    }

    /**
     * Square brackets are not pattern letters, so they print literally around the 24-hour time,
     * for example [21:05].
     */
    public static String formatDateTime(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm]", Locale.ENGLISH);
        return sdf.format(date);
    }
}
