/*
 * Maps five POST endpoints under /transfer onto TransferServiceImpl, one call each, with the JSON
 * body bound to the request object. The service's BaseResponse is returned unchanged. Nothing here
 * validates the body or catches errors, so an exception from the service reaches Spring's error
 * handling.
 */
package com.tormeria.aggregation.payment.server.controller;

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
import com.tormeria.aggregation.payment.server.service.transfer.TransferServiceImpl;
import com.tormeria.framework.response.BaseResponse;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 转账：单笔转账、转账查询、批次转账及其查询。McInterceptor (/transfer/**) 已按请求体的
 * mchCode、chanCode 把商户的 TRANSFER 渠道放入 RequestHolder；每个接口把请求体交给 TransferServiceImpl。
 */
@RestController
@RequestMapping("/transfer")
public class TransferController {

    /**
     * Injected as the concrete class, so the bean in the context must be exactly this type or a
     * subclass of it.
     */
    @Resource
    private TransferServiceImpl transferService;

    /**
     * 单笔转账
     */
    @PostMapping("/entPay")
    public BaseResponse<B2CPayResp> entPay(@RequestBody B2CPayReq b2CPayReq) {
        // The request goes straight to the service, and the response code and message come from
        // there.
        return transferService.transfer(b2CPayReq);
    }

    /**
     * 单笔转账订单查询
     */
    @PostMapping("/transferBillQuery")
    public BaseResponse<B2CPayOrderQueryResp> transferBillQuery(@RequestBody B2CPayOrerQueryReq req) {
        // Looks up a single transfer that was made through entPay.
        return transferService.transferOrderQuery(req);
    }

    /**
     * 批次转账
     */
    @PostMapping("/batchesTransfer")
    public BaseResponse<PayBatchesTransferResp> batchesTransfer(@RequestBody PayBatchesTransferReq payBatchesTransferReq) {
        // The whole batch request is passed through as one object.
        return transferService.batchesTransfer(payBatchesTransferReq);
    }

    /**
     * 批次转账详情
     */
    @PostMapping("/batchesDetail")
    public BaseResponse<BatchesTransferDetailResp> batchesDetail(@RequestBody BatchesTransferDetailReq payBatchesDetailReq) {
        // Returns the details of a whole batch.
        return transferService.batchesDetail(payBatchesDetailReq);
    }

    /**
     * 转账详情
     */
    @PostMapping("/detail")
    public BaseResponse<TransferDetailResp> detail(@RequestBody TransferDetailReq transferDetailReq) {
        // Returns the details of one transfer.
        return transferService.detail(transferDetailReq);
    }
}
