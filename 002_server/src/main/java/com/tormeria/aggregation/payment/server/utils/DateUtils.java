/*
 * Static date helpers around SimpleDateFormat and Calendar, using the JVM's default time zone and
 * locale.
 */
package com.tormeria.aggregation.payment.server.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日期工具。对账日期（billDate、contrastDate）统一为 yyyyMMdd。
 */
public class DateUtils {

    private static final Logger log = LoggerFactory.getLogger(DateUtils.class);

    private static final String BILL_DATE = "yyyyMMdd";
    private static final String SHOW_DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String COMPACT_DATE_TIME = "yyyyMMddHHmmss";

    /**
     * Parses text with the pattern; text that does not fit the pattern is logged and gives null.
     */
    public static Date stringToDate(String pattern, String text) {
        // Parsing is lenient by default, so out-of-range fields roll over instead of failing; for
        // example 20240132 parses as 2024-02-01.
        try {
            return DateUtil.getTextDate(text, pattern);
        } catch (ParseException e) {
            log.error("日期解析失败 pattern={},text={}", pattern, text);
            return null;
        }
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date dateAddMinutes(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * 两个时间相差的整天数（end - start），不足一天的部分舍去
     */
    public static int diffDay(Date start, Date end) {
        // One day is 86,400,000 ms, and the division truncates toward zero, so 36 hours gives 1
        // and minus 36 hours gives -1. Elapsed milliseconds are counted, not calendar dates.
        return (int) ((end.getTime() - start.getTime()) / (24 * 60 * 60 * 1000L));
    }

    /**
     * 给定时间距当前时间的秒数
     */
    public static int currentDateDiff(Date date) {
        // Positive for past times, negative for future ones; the int cast only holds differences
        // up to about 68 years.
        return (int) ((System.currentTimeMillis() - date.getTime()) / 1000L);
    }

    /**
     * 前一天，yyyyMMdd
     */
    public static String getBeforeDay() {
        Calendar calendar = Calendar.getInstance();
        // Calendar subtracts across month and year boundaries, so on 20240301 the result is
        // 20240229.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return dateToString(calendar.getTime(), BILL_DATE);
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getNow() {
        return dateToString(new Date(), DATE_TIME);
    }

    /**
     * 当前时间，按给定格式
     */
    public static String newData(String pattern) {
        // The pattern follows SimpleDateFormat syntax, and a new formatter is built on each call.
        return dateToString(new Date(), pattern);
    }

    /**
     * yyyyMMdd 转 yyyy-MM-dd，例如 20240105 得到 2024-01-05
     */
    public static String strDate2StrDate(String billDate) {
        return dateToString(stringToDate(BILL_DATE, billDate), SHOW_DATE);
    }

    /**
     * yyyyMMddHHmmss 转 yyyy-MM-dd HH:mm:ss，例如 20240105103000 得到 2024-01-05 10:30:00
     */
    public static String strToDateLong(String compactTime) {
        // Goes through stringToDate, so a compact time that does not parse reaches dateToString as
        // null.
        return dateToString(stringToDate(COMPACT_DATE_TIME, compactTime), DATE_TIME);
    }
}
