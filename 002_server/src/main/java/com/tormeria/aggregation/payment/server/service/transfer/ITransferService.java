/*
 * Declares the operations every transfer channel must provide: a single transfer, its order query,
 * a batch transfer, a batch detail lookup and a per-item detail lookup. Each takes a channel
 * request object and returns its result wrapped in BaseResponse. TransferServiceImpl picks an
 * implementation for each request and forwards to these methods, so a new channel must implement
 * all five.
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
import com.tormeria.framework.response.BaseResponse;

public interface ITransferService {
    
    /**
     * 单笔转账
     */
    BaseResponse<B2CPayResp> B2Ctransfer(B2CPayReq requestVo);

    /**
     * 交易查询
     */
    BaseResponse<B2CPayOrderQueryResp> transferBillQuery(B2CPayOrerQueryReq requestVo);

    /**
     * 批次转账
     * @param payBatchesTransferReq
     */
    BaseResponse<PayBatchesTransferResp> batchesTransfer(PayBatchesTransferReq payBatchesTransferReq);

    /**
     * 批次转账详情
     * @param payBatchesDetailReq
     */
    BaseResponse<BatchesTransferDetailResp> batchesDetail(BatchesTransferDetailReq payBatchesDetailReq);

    /**
     * 转账详情
     * @param transferDetailReq
     */
    BaseResponse<TransferDetailResp> detail(TransferDetailReq transferDetailReq);

}
