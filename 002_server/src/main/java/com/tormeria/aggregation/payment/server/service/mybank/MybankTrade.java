/*
 * Acts as the TradeService for the MYBANK channel and registers itself in PayFactory under that
 * channel's key once Spring has built the bean. Its refund logic looks up split records by the
 * merchant order number. With no split records it passes the refund to the TradeService registered
 * for the request's pay channel. Otherwise it runs a MYBANK split refund through
 * MybankProfitSharing, using the request's apply code.
 */
package com.tormeria.aggregation.payment.server.service.mybank;

import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.SharingRecord;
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
import com.tormeria.aggregation.payment.server.Factory.PayFactory;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.mapper.SharingRecordMapper;
import com.tormeria.aggregation.payment.server.mybank.business.MybankProfitSharing;
import com.tormeria.aggregation.payment.server.service.TradeService;
import com.tormeria.framework.response.BaseResponse;

import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

@Service
public class MybankTrade implements TradeService, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(MybankTrade.class);
    /**
     * Split records keyed by merchant order number; whether any exist decides how a refund is
     * routed.
     */
    @Resource
    private SharingRecordMapper sharingRecordMapper;
    /**
     * Carries out the split refund when the order was split through MYBANK.
     */
    @Resource
    private MybankProfitSharing mybankProfitSharing;

    @Override
    public BaseResponse<String> createOrder(HttpServletRequest request, RequestCreateOrderVo requestCreateOrderVo) {
        return null;
    }

    @Override
    public ResponseQueryOrderVo queryOrder(PayBill payBill) {
        return null;
    }

    @Override
    public BaseResponse<String> refundOrder(RequestRefundOrderVo requestRefundOrderVo) {
        //商户订单号
        String outTradeNo = requestRefundOrderVo.getOutTradeNo();
        // These are the split records for this order; the list's emptiness is the only thing
        // refundOrder checks.
        List<SharingRecord> sharingRecords = sharingRecordMapper.selectListByOutTradeNo(outTradeNo);
        // The delegate is resolved from the request's pay channel before the branch, although only
        // the no-split branch uses it.
        TradeService tradeType = PayFactory.getTradeType(requestRefundOrderVo.getPayChannel());
        // For example, an order with zero split records goes to its pay channel's own refund. An
        // order with one or more records is refunded through refundShare instead.
        if (sharingRecords.isEmpty()) {
            // 无分账记录时调用原支付渠道退款接口
            return tradeType.refundOrder(requestRefundOrderVo);
        }

        //存在分账记录时进行网商分账退款操作
        return mybankProfitSharing.refundShare(requestRefundOrderVo, requestRefundOrderVo.getApplyCode());
    }

    @Override
    public ResponseQueryRefundOrderVo queryRefundOrder(RequestQueryRefundOrderVo requestQueryRefundOrderVo, PayBill payBill) {
        return null;
    }

    @Override
    public ResponseCloseOrderVo closeOrder(PayBill payBill) {
        return null;
    }

    @Override
    public ResponseReverseOrderVo reverseOrderVo(PayBill payBill) {
        return null;
    }

    @Override
    public BaseResponse downLoadBill(RequestDownloadVo requestDownloadVo) {
        return null;
    }

    @Override
    public ResponseQueryOrderVo offlineQueryOrder(RequestOfflineOederQueryVO reqVo) {
        return null;
    }

    @Override
    public BaseResponse<String> qrIsSwept(RequestQrIsSweptCreateOrderVo orderVo) throws IOException {
        return null;
    }

    @Override
    public BaseResponse<String> qrCode(RequestQrCodeCreateOrderVo qrCodeCreateOrderVo) throws IOException {
        return null;
    }

    @Override
    public BaseResponse<String> createPolymericOrder(HttpServletRequest request, PayBill payBill, RequestCreateOrderVo requestCreateOrderVo) {
        return null;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // This runs once after injection; the MYBANK display value is the key PayFactory lookups
        // must use to get this bean back.
        PayFactory.register(PayChanEnum.MYBANK.getDisplay(), this);
    }
}
