package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQrCodeCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQrIsSweptCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryOrderVo;
import com.tormeria.framework.response.BaseResponse;

import java.io.IOException;

/**
 * 下单服务
 */
public interface UnionPayService {

    /**
     * 创建订单
     *
     * @return
     */
    BaseResponse<String> pay(RequestCreateOrderVo creteOrderVoBaseResponse) throws Exception;

    /**
     * 查询订单
     *
     * @param payBill
     * @return
     */
    BaseResponse<ResponseQueryOrderVo> query(PayBill payBill) throws Exception;


    /**
     * 申请退款
     *
     * @param refundVo
     * @return
     */
    BaseResponse<String> refund(RequestRefundOrderVo refundVo);


    /**
     * 生成二维码
     *
     * @param qrCodeCreateOrderVo
     * @return
     */
    BaseResponse<String> qrCode(RequestQrCodeCreateOrderVo qrCodeCreateOrderVo) throws IOException;

    /**
     * 是否可以被扫码
     * @param qrIsSweptCreateOrderVo
     * @return
     */
    BaseResponse<String> qrIsSwept(RequestQrIsSweptCreateOrderVo qrIsSweptCreateOrderVo)  throws IOException;

}
