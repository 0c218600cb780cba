/*
 * Converts between server timestamps and display text. It parses and produces the server's UTC
 * ISO-8601 form with milliseconds, renders readable GMT+8 times and relative Chinese phrases,
 * formats audio lengths, zero-pads numbers and turns a seconds count into an age. Each formatter
 * is created fresh per call, so no SimpleDateFormat instance is shared between threads.
 */
package com.evratia.yabiyabi.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.Duration;
import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.units.Day;
import org.ocpsoft.prettytime.units.TimeUnitComparator;

public class MyPrettyTime {

    /**
     * 不要修改此格式方法，此方法用来解析和生成服务器时间！
     */
    private static SimpleDateFormat getFormater() {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.CHINA);
        formater.setTimeZone(TimeZone.getTimeZone("UTC"));//服务器时区
        return formater;
    }

    private static SimpleDateFormat getReadableFormater() {
        SimpleDateFormat readable_formater = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        readable_formater.setTimeZone(TimeZone.getTimeZone("GMT+8"));//目标时区
        return readable_formater;
    }

    /**
     * Never returns null: unparsable or null input is logged and replaced by the current time, so
     * a bad timestamp shows as now.
     */
    public static Date parseDate(String time) {
        Date date;
        try {
            date = getFormater().parse(time);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();//以当前时间兼容，避免崩溃。
        }
        return date;
    }

    public static String formatDate(Date date) {
        return date == null ? null : getFormater().format(date);
    }

    public static String format(Date date) {
        return date == null ? null : getReadableFormater().format(date);
    }

    /**
     * 可读pretty时间
     */
    public static String formatPretty(Date date) {

        // The readable GMT+8 form is computed first as the fallback, and is what comes back if
        // PrettyTime throws.
        String prettyTime = MyPrettyTime.format(date);
        PrettyTime p = new PrettyTime(Locale.CHINA);
        try {
            prettyTime = p.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prettyTime;
    }

    /**
     * Splits seconds into minutes and seconds without padding; for example 125 gives 2'5" and 45
     * gives 45".
     */
    public static String formatAudio(long current) {
        String result = current % 60 + "\"";
        if (current / 60 > 0) {
            result = current / 60 + "'" + result;
        }
        return result;
    }

    /**
     * Pads to two digits: 7 gives "07", 12 stays "12".
     */
    public static String normalize(long minute) {
        return minute < 10 ? "0" + minute : "" + minute;
    }

    /**
     * Expects a Double count of seconds. Any other type fails the cast, is caught and yields 刚出生,
     * as does an empty result, while null yields -.
     */
    public static String parseAge(Object bornSeconds) {

        String prettyTime;

        if (bornSeconds == null) {
            prettyTime = "-";
        }
        else {

            prettyTime = null;

            PrettyTime p = new PrettyTime(Locale.CHINA);


            try {
                long then = ((Double) bornSeconds).longValue() * 1000L;

                // With the reference set to the epoch, the date at then is measured as an elapsed
                // span, so the durations describe the age itself.
                p.setReference(new Date(0));
                List<Duration> durations = p.calculatePreciseDuration(new Date(then));

                // A first duration whose unit is below a day is phrased by PrettyTime; anything
                // larger becomes whole days, for example 172800 seconds gives 172800000 ms /
                // 86400000 = 2 天.
                if (new TimeUnitComparator().compare(durations.get(0).getUnit(), new Day()) < 0) {
                    prettyTime = p.formatDuration(durations.get(0));
                }
                else {
                    long days = then / new Day().getMillisPerUnit();
                    prettyTime = days + " 天";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(prettyTime)) prettyTime = "刚出生";
        }

        return prettyTime;
    }
}
