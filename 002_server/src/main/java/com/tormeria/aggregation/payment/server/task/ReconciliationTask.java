/*
 * Runs two daily scheduled jobs for the previous day's date string: reconciliation at 10:30 and
 * the cloud fund bill upload at 10:40. Each job first takes a Redis lock through
 * RedisTemplateService so that only one trigger works on a date at a time. It then runs its
 * service calls and logs the elapsed seconds. In finally it releases the lock, but only when this
 * run acquired it. Failures are logged and swallowed, so the scheduler keeps firing on later days.
 */
package com.tormeria.aggregation.payment.server.task;

import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import com.tormeria.aggregation.payment.server.service.mybank.AddOrderService;
import com.tormeria.aggregation.payment.server.service.reconciliation.IReconciliationService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 对账
 */
@Async
@Component
@EnableScheduling
public class ReconciliationTask {
    private static final Logger log = LoggerFactory.getLogger(ReconciliationTask.class);
    @Autowired
    private IReconciliationService iReconciliationService;
    @Resource
    private RedisTemplateService templateService;
    @Resource
    private AddOrderService addOrderServiceImpl;

    /**
     * 对账定时任务
     */
    @Scheduled(cron = "0 30 10 * * ?")
    public void run() {
        log.info("对账定时任务开始执行");
        // 获取前一天的日期字符串
        String beforeDate = DateUtils.getBeforeDay();
        boolean flag = false;
        // flag starts false so that, if addLock itself throws, the finally block does not delete a
        // lock held by another run.
        try {
            // 以beforeDate为key，以beforeDate为filed， 从开始到一小时之内的任何时刻对账调用这个方法都会请求失败
            flag = templateService.addLock(beforeDate, beforeDate, 60 * 60L);
            if (!flag) {
                log.info("reconciliation has launched!");
                return;
            }
            long startTime = System.currentTimeMillis();

            // launcher must finish before polymerization runs for the same date; an exception in
            // launcher skips polymerization and goes straight to the catch block.
            iReconciliationService.launcher(beforeDate);
            iReconciliationService.polymerization(beforeDate);

            long endTime = System.currentTimeMillis();

            // Integer division truncates, so a run of 1,999 ms is logged as 1 second.
            log.info("总耗时:{}秒" , (endTime - startTime)/1000);
        } catch (Exception e) {
            log.error("reconciliationTask error,e=", e);
        } finally {
            // 不管任务有没有执行成功，都从setNX中删除
            if (flag) {
                templateService.del(beforeDate);
            }
        }
    }

    /**
     * 云资金账单上传,每天上传前一天
     */
    @Scheduled(cron = "00 40 10 * * ?")
    public void runBkcloudBill() {
        log.info("=========云资金对账单上传定时任务开始执行=============");
        String yesterday = DateUtils.getBeforeDay();
        // A key of its own, so a reconciliation of the same date still running at 10:40 does not
        // skip the day's upload.
        String lockKey = "bkcloudBill_" + yesterday;
        boolean flag = false;
        try {
            // Uses the same 60 * 60 expiry as the reconciliation lock; a second trigger for the
            // same date while the key exists logs and returns without uploading.
            flag = templateService.addLock(lockKey, yesterday, 60 * 60L);
            if (!flag) {
                log.info("runBkcloudBill has executed!");
                return;
            }
            long startTime = System.currentTimeMillis();

            addOrderServiceImpl.uploadBkcloudfundBill(yesterday);

            long endTime = System.currentTimeMillis();

            log.info("总耗时:{}秒", (endTime - startTime) / 1000);
        } catch (Exception e) {
            log.error("runBkcloudBill error,e=", e);
        } finally {
            if (flag) {
                templateService.del(lockKey);
            }
        }
    }
}
