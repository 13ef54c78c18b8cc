package com.tormeria.aggregation.payment.server.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Parses text with the given pattern. DateUtils.stringToDate is the same operation with the
     * arguments in the other order and the ParseException caught.
     */
    public static Date getTextDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
