/*
 * Declares a single operation that saves a platform bill from a request object.
 */
package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.vo.RequestBillVo;

public interface PlatformBillService {
    void savePlatformBill(RequestBillVo requestBillVo);
}
