/*
 * Carries the time range and bill type for a bill file download. The DateCondition constructor
 * fills the time range and sets the bill type to pay_type; objects built through the builder or
 * the other constructors get whatever bill_type is passed, null if none.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import com.tormeria.aggregation.payment.server.service.reconciliation.bo.DateCondition;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * @description: 汇元  请求文件下载
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class HyRequestDownloadBO implements Serializable {

    /**
     * 支付类型
     */
    static final String pay_type = "1";

    /**
     * 	开始时间
     */
    private String begin_time;
    /**
     * 结束时间
     */
    private String end_time;

    /**
     * 订单类型
     */
    private String bill_type;

    /**
     * dateCondition must not be null, or getStartTime throws a NullPointerException.
     */
    public HyRequestDownloadBO(DateCondition dateCondition) {
        this.begin_time = dateCondition.getStartTime();
        this.end_time = dateCondition.getEndTime();
        // Each object built this way gets bill_type "1", the pay_type value.
        this.bill_type = pay_type;
    }
}
