/*
 * Static date and time helpers, each building a new SimpleDateFormat in the default locale and
 * time zone on every call. parseTime and both formatTime variants fall back to the "yyyy-MM-dd
 * HH:mm" pattern when given null. compute and compute_min parse fixed-pattern strings and turn the
 * millisecond difference into whole days, or into hours and minutes. The private current-time
 * fields are filled only by get_current_time.
 */
package com.lk.leyes.utils;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 返回当前时间，格式为 MM-dd HH:mm（传入的时间未被使用）
     * 
     * @param timeStamp 给出的时间
     * @return
     */
    public static String getRelativeTimeSpanString(long timeStamp) {

        Date curdate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(curdate);
    }

    /**
     * 判断给出时间距离当前时间是否已超过1小时
     * 
     * @param timeStamp
     * @return
     */
    public static boolean overOneHour(long timeStamp) {
        // Stays true unless the stamp is today and less than an hour old. For example, 10 minutes
        // ago earlier today gives false, but 23:55 checked at 00:05 the next day gives true
        // because the date differs.
        boolean overOneHour = true;
        long curTime = System.currentTimeMillis();
        long intervalTime = curTime - timeStamp;

        // 同一天
        if (DateUtils.isToday(timeStamp)) {
            // 小于1小时
            if (intervalTime < DateUtils.HOUR_IN_MILLIS) {
                overOneHour = false;
            }
        }
        return overOneHour;
    }

    /**
     * Default pattern for parseTime and formatTime when their pattern argument is null.
     */
    private static String formats = "yyyy-MM-dd HH:mm";

    /**
     * 将字符串转为Date.
     * 
     * @param dateStr 时间字符串
     * @param format 字符串即, dateStrt的格式
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseTime(String dateStr, String format)
            throws ParseException {

        if (format == null) {
            format = formats;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        // A ParseException goes straight to the caller.
        return sdf.parse(dateStr);

    }

    /**
     * 将给定的date,转为字符串
     * 
     * @param dateformat Date时间
     * @param formates
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(Date dateformat, String formates) {
        if (formates == null) {
            formates = formats;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formates);

        return sdf.format(dateformat);

    }

    /**
     * 描述：将long类型的时间转换为字符串
     * 
     * @param time long类型的时间
     * @param formates 字符串的格式
     * @return
     */
    public static String formatTime(long time, String formates) {

        Date date = new Date(time);
        // A null pattern falls back to the default pattern inside formatTime(Date, String).
        return formatTime(date, formates);
    }

    /**
     * 计算出两个指定日期之间,相隔了多少天数，注意传进来day1、day2的顺序
     * 
     * @param day1 字符串的日期
     * @param day2 字符串的日期
     * @return 返回两个日期相差多少天数
     */
    public static int compute(String day1, String day2) {
        // Stays 0 if either string fails to parse, which looks the same as "same day".
        int num = 0;// 设定初始化默认的值
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date smdate = sdf.parse(day1);
            Date bdate = sdf.parse(day2);
            Calendar cal = Calendar.getInstance();
            cal.setTime(smdate);
            long time1 = cal.getTimeInMillis();
            cal.setTime(bdate);
            long time2 = cal.getTimeInMillis();
            // Integer division truncates toward zero, and day2 earlier than day1 gives a negative
            // count. For example, "2015-01-01" to "2015-01-03" is 172800000 ms, so the result is
            // 2.
            long between_days = (time2 - time1) / (1000 * 3600 * 24);
            // Narrows long to int by way of a string; a value outside int range throws
            // NumberFormatException, which is caught below, leaving 0.
            num = Integer.parseInt(String.valueOf(between_days));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 判断两个指定时间（HH:mm）之间是否相隔不足30分钟，注意传进来day1、day2的顺序
     * 
     * @param day1 字符串的时间
     * @param day2 字符串的时间
     * @return 相隔达到30分钟返回0，否则返回1
     */
    public static int compute_min(String day1, String day2) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Both times are pinned to the same fixed day, so only their HH:mm parts count.
            Date smdate = sdf.parse("2015-07-15 " + day1);
            Date bdate = sdf.parse("2015-07-15 " + day2);
            Calendar cal = Calendar.getInstance();
            cal.setTime(smdate);
            long time1 = cal.getTimeInMillis();
            cal.setTime(bdate);
            long time2 = cal.getTimeInMillis();
            long between_time = time2 - time1;
            // With both times on one day, the day count is 0, and hours and minutes are the
            // remainder. For example, "09:10" to "09:45" gives 0 h 35 min, so the result is 0;
            // "09:10" to "09:30" gives 20 min, so the result is 1. If day2 is earlier, the values
            // are negative, so the result is 1.
            long between_days = between_time / (1000 * 60 * 60 * 24);
            long between_hours = between_time / (1000 * 60 * 60) - between_days * 24;
            long between_mins = between_time / (1000 * 60) - between_days * 24 * 60 - between_hours * 60;
            if (between_hours >= 1) {
                return 0;
            } else if (between_mins >= 30) {
                return 0;
            } else {
                return 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure also returns 1, the same as a gap under 30 minutes.
        return 1;
    }

    /**
     * Shared static state, written only by get_current_time from the default Calendar.
     */
    private static int year, monthOfYear, dayOfMonth, hourOfDay, minute;
    private static String setdate;
    private static String settime;
    private static boolean is_current_day = false;
 
    private static String currentTime;
    private static String currentTime_hm;
 
    /**
     * 获得当前时间
     * */
    private static void get_current_time(){
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Calendar months start at 0, hence the +1. The parts are not zero-padded, so month 7 day
        // 5 yields "7-5" and 9 hours 5 minutes yields "9:5".
        currentTime = new StringBuilder().append(year).append("-").append((monthOfYear+1)).append("-")
                .append(dayOfMonth).toString();
        currentTime_hm= new StringBuilder().append(hourOfDay).append(":").append(minute).toString();	
    }
}
