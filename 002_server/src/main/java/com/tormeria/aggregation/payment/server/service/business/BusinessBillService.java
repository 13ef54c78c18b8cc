package com.tormeria.aggregation.payment.server.service.business;

import com.tormeria.framework.response.BaseResponse;

import java.util.List;

/**
 * Bill lookup for business callers over a date range, restricted to the given apply codes.
 */
public interface BusinessBillService {

    /**
     * 根据多个applyCode查询记录 (对账单)
     *
     * @param beginDate
     * @param applyCodeList
     * @param endDate
     * @return
     */
    BaseResponse getBillsByDate(String beginDate, List<String> applyCodeList,String endDate);
}
