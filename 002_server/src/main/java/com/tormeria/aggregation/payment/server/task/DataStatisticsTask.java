/*
 * Triggers the daily bill statistics in PayBillDataStatisticsService on a Spring schedule, always
 * for the calendar day before the run.
 */
package com.tormeria.aggregation.payment.server.task;

import com.tormeria.aggregation.payment.server.service.PayBillDataStatisticsService;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * 统计对账单
 *
 */
@Configuration
@EnableScheduling
public class DataStatisticsTask {

    private static final Logger log = LoggerFactory.getLogger(DataStatisticsTask.class);

    @Autowired
    private PayBillDataStatisticsService payBillDataStatisticsService;

    /**
     * 统计对账单
     * 每天的0点执行
     */
    @Scheduled(cron = "0 0 0 * * ?")
    public void run() {
        // The cron fires at 00:00:00 each day, so the previous day in the JVM's default zone is
        // the day that just ended; a midnight run on the 5th processes the 4th.
        payBillDataStatisticsService.dataStatistics(LocalDate.now().minusDays(1));
    }

}
