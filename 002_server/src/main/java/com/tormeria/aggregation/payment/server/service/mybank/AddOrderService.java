package com.tormeria.aggregation.payment.server.service.mybank;

import com.tormeria.framework.response.BaseResponse;

/**
 * 类描述: 网商订单相关
 *
 * @ClassName AddOrderService
 */
public interface AddOrderService {

    /**
     * 根据交易流水号进行分账
     *
     * @param outTradeNo
     * @return
     */
    BaseResponse saveAddOrder(String outTradeNo);

    /**
     * 上汇日账户结算回单
     * @param totayBilldate
     * @return
     */
    BaseResponse<?> uploadBkcloudfundBill(String totayBilldate);
}
