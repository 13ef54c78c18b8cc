package com.tormeria.aggregation.payment.server.Factory;

import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryOrderVo;
import com.tormeria.framework.response.BaseResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * 创建PayService
 */
public interface PayService {
    /**
     * 创建订单
     *
     * @param request
     * @param reqVo
     * @return
     */
    BaseResponse<String> createOrderLauncher(HttpServletRequest request, RequestCreateOrderVo reqVo);

    /**
     * 退款
     *
     * @param reqVo
     * @return
     */
    BaseResponse<String> refundOrderLauncher(RequestRefundOrderVo reqVo);

    /**
     * 查询订单
     *
     * @param payBill
     * @return
     */
    ResponseQueryOrderVo queryOrderLauncher(PayBill payBill);
}
