package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestDownloadVo;
import com.tormeria.aggregation.payment.common.vo.RequestOfflineOederQueryVO;
import com.tormeria.aggregation.payment.common.vo.RequestQrCodeCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQrIsSweptCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQueryRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseCloseOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseReverseOrderVo;
import com.tormeria.framework.response.BaseResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * 下单服务
 */
public interface TradeService {

    /**
     * 微信创建订单
     *
     * @return
     */
    BaseResponse<String> createOrder(HttpServletRequest request, RequestCreateOrderVo creteOrderVo);

    /**
     * 查询订单
     *
     * @param payBill
     * @return
     */
    ResponseQueryOrderVo queryOrder(PayBill payBill);

    /**
     * 申请退款
     * @param refundVo
     * @return
     */
    BaseResponse<String> refundOrder(RequestRefundOrderVo refundVo);

    /**
     * 查询退款订单
     * @param queryVo
     * @return
     */
    ResponseQueryRefundOrderVo queryRefundOrder(RequestQueryRefundOrderVo queryVo,PayBill payBill);

    /**
     * 关闭订单
     * @param payBill
     * @return
     */
    ResponseCloseOrderVo closeOrder(PayBill payBill);

    /**
     * 取消订单
     * @param payBill
     * @return
     */
    ResponseReverseOrderVo reverseOrderVo(PayBill payBill);

    /**
     * 下载对账单
     * @param downloadVo
     * @return
     */
    BaseResponse downLoadBill(RequestDownloadVo downloadVo);

    /**
     * 支付宝的被扫交易
     * @param queryVo
     * @return
     */
    ResponseQueryOrderVo offlineQueryOrder(RequestOfflineOederQueryVO queryVo);

    /**
     * 是否可以被扫码
     * @param qrIsSweptCreateOrderVo
     * @return
     */
    BaseResponse<String> qrIsSwept(RequestQrIsSweptCreateOrderVo qrIsSweptCreateOrderVo)  throws IOException;

    /**
     * 生成二维码
     * @param qrCodeCreateOrderVo
     * @return
     */
    BaseResponse<String> qrCode(RequestQrCodeCreateOrderVo qrCodeCreateOrderVo) throws IOException;


    /**
     * 聚合支付
     *
     * @return
     */
    BaseResponse<String> createPolymericOrder(HttpServletRequest request, PayBill payBill, RequestCreateOrderVo creteOrderVo);
}
