/*
 * Static helpers for the app's display text: colour parsing, reading package meta-data and
 * versions, and picking the current meal period. Others turn timestamps, durations, byte counts
 * and money into strings, normalise user text and copy text to the clipboard. No method keeps
 * state between calls. formatRecentTime, formatTimeAgo and getCurrentDateTime read the device
 * clock, and the date formats use the default time zone, so their output depends on when and where
 * they run. Several string helpers treat the literal text "null" the same as an empty value.
 */
package com.caltarel.meishi.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.caltarel.meishi.mode.SancanTimeInfo;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CommonUtils {

    /**
     * Reads the first six characters as RRGGBB hex pairs. For example, "FF8000" gives r 255, g
     * 128, b 0 and an opaque colour from Color.rgb; any later characters are ignored. Null or
     * shorter text returns 0. A leading '#' or another non-hex pair makes Integer.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    public static int parseHexColor(String color) {
        int colorDef = 0;
        if (color != null && color.length() >= 6) {
            int r = Integer.valueOf(color.substring(0, 2), 16);
            int g = Integer.valueOf(color.substring(2, 4), 16);
            int b = Integer.valueOf(color.substring(4, 6), 16);
            colorDef = Color.rgb(r, g, b);
        }

        return colorDef;
    }

    /**
     * 获取Meta信息
     * 
     * @param context
     * @param key
     * @return
     */
    public static String getMetaDataValue(Context context, String key) {
        // Stays null when context or key is null, the package lookup fails or the app has no
        // meta-data bundle. A key missing from the bundle gives the text "null", because
        // String.valueOf turns the null lookup result into that string. Numeric meta-data comes
        // back as its decimal text.
        String value = null;
        if (null != context && null != key) {
            ApplicationInfo appInfo = null;
            try {
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);

                Bundle metaData = null;
                if (null != appInfo) {
                    metaData = appInfo.metaData;
                }

                if (null != metaData) {
                    value = String.valueOf(metaData.get(key));
                }
            }
            catch (PackageManager.NameNotFoundException e) {
            }
        }

        return value;
    }

    /**
     * 获取版本名
     * 
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays "" if the package lookup throws.
        String versionName = "";
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // Returned unchanged for a null context or a failed package lookup.
        int versionCode = -1;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return versionCode;
    }

    /**
     * Fills the given object with the meal period for the device's current local hour; a null
     * argument is ignored. Each range includes its start hour and excludes its end hour, so 10:00
     * is lunch. For example, at 15:30 the hour is 15, which gives "xiawucha" with index 2.
     */
    public static void setMealTimeInfo(SancanTimeInfo time) {
        if (time != null) {
            time.name = "";
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            // 早餐: 4:00 -- 10:00
            if (hour >= 4 && hour < 10) {
                time.name = "zao";
                time.index = 0;
            }
            // 午餐: 10:00 -- 14:00
            else if (hour >= 10 && hour < 14) {
                time.name = "zhong";
                time.index = 1;
            }
            // 下午茶: 14:00 -- 16:00
            else if (hour >= 14 && hour < 16) {
                time.name = "xiawucha";
                time.index = 2;
            }
            // 晚餐: 16:00 -- 21:00
            else if (hour >= 16 && hour < 21) {
                time.name = "wan";
                time.index = 3;
            }
            // 夜宵: 21:00 -- 4:00
            else {
                // Covers hours 21 to 23 and 0 to 3, the only range that wraps past midnight; for
                // example, 02:00 gives index 4.
                time.name = "yexiao";
                time.index = 4;
            }
        }
    }

    /**
     * 格式化最近时间
     * 
     * @param createdTime 传递过来的时间
     * @return
     */
    public static String formatRecentTime(long createdTime) {
        // 系统当前时间
        long currentTime = System.currentTimeMillis();
        // 与当前时间的差值
        long sub = currentTime - createdTime;
        String time = null;
        SimpleDateFormat dateFormat;
        Calendar calendar;
        // A zero time shows as just now. So does any future time, because a negative difference
        // also passes the one-minute test below.
        if (createdTime == 0) {
            time = "刚刚";
        }
        // 一分钟内的都是刚刚
        else if (sub < 60 * 1000) {
            time = "刚刚";
        }
        // 1～60分钟前
        else if (sub < 60 * 60 * 1000) {
            // Whole minutes, truncated: 119,999 ms gives 1.
            time = sub / (60 * 1000) + "分钟之前";
        }
        // 24小时内: HH:mm
        else if (sub < 24 * 60 * 60 * 1000) {
            // Shows the clock time in the default time zone.
            dateFormat = new SimpleDateFormat("HH:mm");
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(createdTime);
            time = dateFormat.format(calendar.getTime());
        }

        // Null for times a day or more old, because no branch above matches them, so callers must
        // handle null.
        return time;

    }

    /**
     * 格式化最近时间
     * 
     * @param createdTime 传递过来的时间
     * @return
     */
    public static String formatTimeAgo(long createdTime) {
        // 系统当前时间
        long currentTime = System.currentTimeMillis();
        // 与当前时间的差值
        long sub = currentTime - createdTime;
        String time = null;
        SimpleDateFormat dateFormat;
        Calendar calendar;
        if (createdTime == 0) {
            time = "刚刚";
        }
        // 一分钟内按秒显示
        else if (sub < 60 * 1000) {
            // Whole seconds, truncated. A gap under one second, or a future time where sub is
            // negative, leaves time null.
            int second = (int) (sub / 1000);
            if (second >= 1) {
                time = second + "秒前";
            }
        }
        // 1～60分钟前
        else if (sub < 60 * 60 * 1000) {
            time = sub / (60 * 1000) + "分钟前";
        }
        // 1～24小时前
        else if (sub < 24 * 60 * 60 * 1000) {
            // Whole hours, truncated: 7,199,999 ms gives 1.
            long hour = sub / (60 * 60 * 1000);
            time = hour + "小时前";
        }
        else {
            // A day or more old: the calendar date in the default time zone, without the time of
            // day.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(createdTime);
            time = dateFormat.format(calendar.getTime());
        }

        return time;

    }

    public static String getCurrentDateTime() {
        DateFormat dateFormat;
        Calendar calendar;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * createdTime is in milliseconds since the epoch; the String overload below converts seconds
     * into this unit.
     */
    public static String formatDate(long createdTime) {
        DateFormat dateFormat;
        Calendar calendar;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(createdTime);
        return dateFormat.format(calendar.getTime());
    }

    /** A time in seconds as sent by the server gives its date; text that is no number is returned as given. */
    public static String formatDate(String seconds) {
        try {
            // trim allows surrounding whitespace, and the multiplication turns seconds into
            // milliseconds. A null argument throws NullPointerException, which the catch turns
            // into a null return.
            return formatDate(Long.parseLong(seconds.trim()) * 1000);
        } catch (Exception e) {
            return seconds;
        }
    }

    /**
     * 格式化文件大小
     * 
     * @param size
     * @return
     */
    public static String formatFileSizeString(String size) {
        // Parses a decimal byte count and scales it like formatFileSize. Byte counts keep the
        // caller's own text. Counts of 1 TiB or more, and text that is not a number, come back
        // unchanged with no unit.
        String fileSizeString = size;
        try {
            long fileSize = Long.parseLong(size);

            if (fileSize < 1024) {
                fileSizeString = size + "B";
            }
            else if (fileSize < 1024 * 1024) {
                // Keeps two decimals by truncation, not rounding. 1500 bytes is 1.4648 KB; times
                // 100 that is 146.48, cut to 146, then 1.46, giving "1.46KB". 1024 gives "1.0KB",
                // since float text keeps one decimal.
                fileSizeString = (int)((fileSize / 1024F) * 100) / 100F + "";
                fileSizeString += "KB";
            }
            else if (fileSize < 1024 * 1024 * 1024) {
                fileSizeString = (int)((fileSize / 1024F / 1024F) * 100) / 100F + "";
                fileSizeString += "MB";
            }
            else if (fileSize < 1024L * 1024 * 1024 * 1024) {
                fileSizeString = (int)((fileSize / 1024F / 1024F / 1024F) * 100) / 100F + "";
                fileSizeString += "GB";
            }
        }
        catch (NumberFormatException e) {
        }
        return fileSizeString;
    }

    /**
     * Same scale as formatFileSizeString, but 1 TiB or more returns null. Negative counts fall
     * into the byte branch, so -5 gives "-5B".
     */
    public static String formatFileSize(long fileSize) {
        String fileSizeString = null;

        if (fileSize < 1024) {
            fileSizeString = fileSize + "B";
        }
        else if (fileSize < 1024 * 1024) {
            fileSizeString = (int)((fileSize / 1024F) * 100) / 100F + "";
            fileSizeString += "KB";
        }
        else if (fileSize < 1024 * 1024 * 1024) {
            fileSizeString = (int)((fileSize / 1024F / 1024F) * 100) / 100F + "";
            fileSizeString += "MB";
        }
        else if (fileSize < 1024L * 1024 * 1024 * 1024) {
            fileSizeString = (int)((fileSize / 1024F / 1024F / 1024F) * 100) / 100F + "";
            fileSizeString += "GB";
        }

        return fileSizeString;
    }

    /**
     * 切分毫秒时间
     */
    public static String[] splitTime(long time) {
        // Splits a millisecond span into zero-padded hour, minute and second strings. day is fixed
        // at 0, so whole days are counted as hours. For example, 3,723,000 ms gives 1 h, 2 min and
        // 3 s, returned as "01", "02", "03".
        String strs[] = new String[3];
        long day = 0;// 天
        long hour = (time - (day * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);// 时
        long minute = (time - (day * (1000 * 60 * 60 * 24)) - (hour * (1000 * 60 * 60))) / (1000 * 60);// 分
        long second = (time - (day * (1000 * 60 * 60 * 24)) - (hour * (1000 * 60 * 60)) - (minute * (1000 * 60))) / 1000;// 秒
        long millisecond = (time - (day * (1000 * 60 * 60 * 24)) - (hour * (1000 * 60 * 60)) - (minute * (1000 * 60)) - (second * (1000)));// 毫秒

        // 小时处理
        if (hour > 99) {
            // Caps only the hour shown. 360,000,000 ms (100 h) shows "99", while minutes and
            // seconds are still taken from the true total.
            hour = 99;
        }

        strs[0] = hour < 10 ? "0" + hour : "" + hour;
        strs[1] = minute < 10 ? "0" + minute : "" + minute;
        strs[2] = second < 10 ? "0" + second : "" + second;

        String milli = millisecond < 10 ? "0" + millisecond : "" + millisecond;
        milli = millisecond < 100 ? "0" + milli : "" + milli;

        return strs;
    }

    public static String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * Maps the full-width space 12288 to an ASCII space. Each full-width character from 65281 to
     * 65374 moves down by 65248 onto ASCII 33 to 126; for example, full-width 'Ａ' (65313) becomes
     * 65, 'A'. Other characters, and null or empty input, are returned unchanged.
     */
    public static String toHalfWidth(String src) {
        if (!TextUtils.isEmpty(src)) {
            char[] c = src.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == 12288) { // 全角空格，转半角空格
                    c[i] = (char)32;
                }
                else if (c[i] > 65280 && c[i] < 65375) {// 其他全角字符，转半角字符
                    c[i] = (char)(c[i] - 65248);
                }
            }// to String
            return new String(c);
        }
        return src;
    }

    public static String formatDuration(long dtransionms) {
        // Seconds are truncated, and the hour field appears only when non-zero: 3,725,000 ms gives
        // "01:02:05", 125,000 ms gives "02:05". Here m holds seconds and mi holds minutes.
        int second = (int)(dtransionms / 1000);
        int m = (second % 60);
        int mi = ((second / 60) % 60);
        int h = second / 3600;
        if (h > 0) {
            return String.format("%02d:%02d:%02d", h, mi, m);
        }
        else {
            return String.format("%02d:%02d", mi, m);
        }
    }

    public static String parseNameParam(String url) {
        String key = "name=";
        // Returns everything after the last "name=". For example, "a?id=1&name=tea" gives "tea".
        // Later parameters stay attached, so "name=tea&x=1" gives "tea&x=1".
        return url.substring(url.lastIndexOf(key) + key.length());
    }

    public static String fromIntToMoney(int moneyInt) {
        String simpleFormat = "#,###,###,###";
        // Groups digits in threes with the default locale's grouping separator; for example,
        // 1234567 gives "1,234,567" in an English locale.
        DecimalFormat df = new DecimalFormat(simpleFormat);
        return df.format(moneyInt);
    }

    /**
     * 获取4个空格的文本
     * 
     * @return
     */
    public static String getFourSpaces(Intent intent) {

        return "    ";
    }

    /**
     * 判断字符串是否为空;
     * 
     * @param
     * @return
     */
    public static boolean isBlank(String str) {
        // True for null, empty or whitespace-only text and for the exact text "null". " null " and
        // "NULL" count as content.
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim()) || "null".equals(str)
                || TextUtils.isEmpty(str.replace("\n", ""));
    }

    /**
     * 格式化步骤信息
     * 
     * @param lowTime
     * @param highTime
     * @return
     */
    public static String formatSteps(String lowTime, String highTime) {
        // Joins two counts as "low步/high", skipping any that is empty, "0" or "null". For example,
        // ("3","5") gives "3步/5", ("0","5") gives "5", ("3","") gives "3步", and with neither
        // present the result is "0步".
        StringBuilder result = new StringBuilder();
        boolean isFistAppend = false;

        if (!TextUtils.isEmpty(lowTime) && !"0".equals(lowTime) && !"null".equals(lowTime)) {
            result.append(lowTime);
            result.append("步");
            isFistAppend = true;
        }
        if (!TextUtils.isEmpty(highTime) && !"0".equals(highTime) && !"null".equals(highTime)) {
            if (isFistAppend) {
                result.append("/");
            }
            result.append(highTime);
        }
        if (!TextUtils.isEmpty(result.toString())) {
            return result.toString();
        }
        else {
            return "0步";
        }
    }

    public static String sanitizeCount(String count) {
        // Blank input becomes "0". So does anything Integer.parseInt rejects (such as " 12" or
        // "1.5"), and so does "-1", which matches the -1 sentinel. Other integers are returned as
        // the original text, so "+7" stays "+7".
        if (isBlank(count)) {
            return "0";
        }
        int number = -1;
        try
        {
            number = Integer.parseInt(count);
        } catch (NumberFormatException e)
        {
        }
        if (number == -1)
            return "0";
        else
            return count;
    }

    /**
     * 处理下数据
     * 
     * @param info1
     * @param info2
     * @return
     */
    public static String joinOrDefault(String info1, String info2) {
        // Same joining rule as formatSteps but with no unit and with "0" allowed. "其他" is the
        // fallback when both parts are empty or "null"; for example, ("辣","甜") gives "辣/甜".
        StringBuilder flavors = new StringBuilder();
        boolean isFistAppend = false;
        if (!TextUtils.isEmpty(info1) && !"null".equals(info1)) {
            flavors.append(info1);
            isFistAppend = true;
        }

        if (!TextUtils.isEmpty(info2) && !"null".equals(info2)) {
            if (isFistAppend) {
                flavors.append("/");
            }
            flavors.append(info2);
        }

        if (!TextUtils.isEmpty(flavors.toString())) {
            return flavors.toString();
        }
        else {
            return "其他";
        }
    }

    @SuppressLint("NewApi")
    public static void copyToClipboard(Activity activity, String content) {
        // Puts content on the system clipboard as plain text and confirms with a short toast, so
        // it must run on a thread with a Looper, normally the UI thread. A null activity throws.
        ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("aa", content);
        cm.setPrimaryClip(clip);
        Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
    }

}
