package com.tormeria.aggregation.payment.server.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.ErrorBill;
import com.tormeria.aggregation.payment.common.vo.RequestErrorBillVo;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

/**
 * 差错账单
 */
public interface ErrorBillService {

    /**
     * get
     *
     * @param id
     * @return
     */
    ErrorBill getById(Long id);

    /**
     * 根据批次号查询
     *
     * @param number
     * @return
     */
    List<ErrorBill> getByBatchNumber(String number);

    /**
     * 分页查询
     *
     * @param requestErrorBillVo
     * @return
     */
    IPage<ErrorBill> getByQuery(RequestErrorBillVo requestErrorBillVo);

    /**
     * 列表查询
     *
     * @param requestErrorBillVo
     * @return
     */
    List<ErrorBill> getByQueryList(RequestErrorBillVo requestErrorBillVo);

    /**
     * 处理差错账单
     *
     * @param id
     * @param remake
     * @return
     */
    BaseResponse updateState(Long id, String remake);
}
