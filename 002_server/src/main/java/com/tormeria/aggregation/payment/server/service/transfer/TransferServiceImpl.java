/*
 * Routes transfer requests to a payment channel chosen on each call from the request's chanCode.
 * Each public method looks up the channel, forwards the unchanged request to the ITransferService
 * method with the same purpose, and returns its result as is. Channel beans are fetched from the
 * Spring context on every call through SpringUtils rather than injected, and the class keeps no
 * fields.
 */
package com.tormeria.aggregation.payment.server.service.transfer;

import com.tormeria.aggregation.payment.common.vo.transfer.B2CPayOrderQueryResp;
import com.tormeria.aggregation.payment.common.vo.transfer.B2CPayOrerQueryReq;
import com.tormeria.aggregation.payment.common.vo.transfer.B2CPayReq;
import com.tormeria.aggregation.payment.common.vo.transfer.B2CPayResp;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.BatchesTransferDetailReq;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.BatchesTransferDetailResp;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.PayBatchesTransferReq;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.PayBatchesTransferResp;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.TransferDetailReq;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.TransferDetailResp;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.utils.SpringUtils;
import com.tormeria.framework.response.BaseResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;

@Service
@Slf4j
public class TransferServiceImpl {
    /**
     * Maps a channel code to a service bean. PayChanEnum.getByDisplay resolves the code; ALIPAY
     * gives AlipayTransferServiceImpl, WECHAT gives WxPayServiceImpl, and any other enum value
     * raises IllegalArgumentException. If getByDisplay yields null, the switch itself throws
     * NullPointerException before default is reached.
     */
    private ITransferService getPayChannel(String payType) {
        PayChanEnum payChanEnum = PayChanEnum.getByDisplay(payType);
        switch (payChanEnum) {
            case ALIPAY:
                return SpringUtils.getBean(AlipayTransferServiceImpl.class);
            case WECHAT:
                return SpringUtils.getBean(WxPayServiceImpl.class);
            default:
                throw new IllegalArgumentException("支付渠道参数错误");
        }
    }

    /**
     * 单笔转账
     * @param b2CPayReq
     * @return
     */
    public BaseResponse<B2CPayResp> transfer(B2CPayReq b2CPayReq) {
        // An unknown chanCode surfaces as an exception from getPayChannel rather than as an error
        // BaseResponse, so callers must handle both outcomes.
        ITransferService payChannel = getPayChannel(b2CPayReq.getChanCode());
        return payChannel.B2Ctransfer(b2CPayReq);
    }

    /**
     * 单笔转账订单查询
     * @param req
     * @return
     */
    public BaseResponse<B2CPayOrderQueryResp> transferOrderQuery(B2CPayOrerQueryReq req){
        ITransferService payChannel = getPayChannel(req.getChanCode());
        return payChannel.transferBillQuery(req);
    }

    /**
     * 批次转账
     * @param payBatchesTransferReq
     */
    public BaseResponse<PayBatchesTransferResp> batchesTransfer(PayBatchesTransferReq payBatchesTransferReq) {
        // Uses the same dispatch as transfer; each request type carries its own chanCode for the
        // lookup.
        ITransferService payChannel = getPayChannel(payBatchesTransferReq.getChanCode());
        return payChannel.batchesTransfer(payBatchesTransferReq);
    }

    /**
     * 批次转账详情
     * @param payBatchesDetailReq
     */
    public BaseResponse<BatchesTransferDetailResp> batchesDetail(@RequestBody BatchesTransferDetailReq payBatchesDetailReq) {
        ITransferService payChannel = getPayChannel(payBatchesDetailReq.getChanCode());
        return payChannel.batchesDetail(payBatchesDetailReq);
    }

    /**
     * 转账详情
     * @param transferDetailReq
     */
    public BaseResponse<TransferDetailResp> detail(@RequestBody TransferDetailReq transferDetailReq) {
        ITransferService payChannel = getPayChannel(transferDetailReq.getChanCode());
        return payChannel.detail(transferDetailReq);
    }
}
