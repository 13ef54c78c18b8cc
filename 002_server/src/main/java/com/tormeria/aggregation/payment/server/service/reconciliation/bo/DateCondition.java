/*
 * Turns a yyyyMMdd bill date into inclusive start and end time strings for querying one day.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation.bo;

import com.tormeria.aggregation.payment.server.utils.DateUtils;

/**
 * 账单日的查询时间范围：billDate（yyyyMMdd）当天 00:00:00 至 23:59:59
 */
public class DateCondition {

    /**
     * 开始时间 yyyy-MM-dd 00:00:00
     */
    private final String startTime;
    /**
     * 结束时间 yyyy-MM-dd 23:59:59
     */
    private final String endTime;

    /**
     * Example: "20240105" gives "2024-01-05 00:00:00" to "2024-01-05 23:59:59".
     */
    public DateCondition(String billDate) {
        // The bounds are plain strings; a time after 23:59:59 within the same second, such as one
        // with milliseconds, falls past endTime.
        String date = DateUtils.strDate2StrDate(billDate);
        this.startTime = date + " 00:00:00";
        this.endTime = date + " 23:59:59";
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
