/*
 * Formats dates and clock values as strings and reads the current time; every current-time helper
 * goes through getCurrentTimeMillis. Each formatter is created per call with the default locale
 * and time zone, so no SimpleDateFormat instance is shared between threads.
 */
package com.weldarix.vshop.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 
 * Class Desc: 时间日期格式化类
 */

@SuppressLint("SimpleDateFormat")
public class DateUtil {
    public static final String TAG = "DateUtil";

    public static String unitColorFormat(int data, String hexcolor) {
        return unitColorFormat(data, hexcolor, false);
    }

    public static String unitColorFormat(int data, String hexcolor, boolean isday) {
        String unitString = data + "";
        // With a color, the number is wrapped in an HTML font element whose color attribute is
        // hexcolor. For example, 5 with #ff0000 becomes a red 5 when rendered as HTML, and a null
        // color gives the plain text 5.
        if (hexcolor != null) {
            unitString = "<font color='" + hexcolor + "'>" + unitString + "</font>";
        }
        return unitString;
    }
    public static String simpleDateDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Unlike simpleDateSecond and simpleDate, this does not check for a null date, so format
        // throws on one.
        return sdf.format(date);
    }
    /**
     * 日期格式 yyyy.MM.dd
     */
    public static String simpleDateDayDot(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(date);
    }

    /**
     * 日期格式 yyyy-MM-dd  HH:mm:ss
     */
    public static String simpleDateSecond(Date date) {
        String result = null;
        if (date != null) {
            // The pattern has two spaces between the date and the time, and a null date returns
            // null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            result = sdf.format(date);
        }
        return result;
    }
    public static String simpleDate(Date date) {
        String result = null;
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            result = sdf.format(date);
        }
        return result;
    }

    public static String formatCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime = new Date(getCurrentTimeMillis());
        return sdf.format(currentTime);
    }

    public static Long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Integer getCurrentHours() {
        // Calendar.HOUR_OF_DAY is the 24-hour field, 0 to 23, so 15:30 gives 15.
        return getCurrentTime(Calendar.HOUR_OF_DAY);
    }

    public static Integer getCurrentMunites() {
        return getCurrentTime(Calendar.MINUTE);
    }

    public static Integer getCurrentTime(int type) {
        // The Calendar uses the default time zone and the same clock as getCurrentTimeMillis, and
        // it returns the field named by type, such as Calendar.MINUTE.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(getCurrentTimeMillis());
        return mCalendar.get(type);
    }

    public static String getDate(Date date) {

        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd");

        return format.format(date);
    }

}
