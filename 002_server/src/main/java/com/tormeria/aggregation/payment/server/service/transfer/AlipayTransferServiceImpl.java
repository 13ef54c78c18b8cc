/*
 * Sends single Alipay transfers and queries their status. Each method turns the module's request
 * object into an Alipay SDK model, calls it through the injected AlipayTransferApi, and maps the
 * reply back into a BaseResponse. The transfer and the query set the same product code and
 * business scene, so a query looks for the same kind of order the transfer created. A reply that
 * is not successful, or an AlipayApiException, becomes an error response rather than a thrown
 * exception.
 */
package com.tormeria.aggregation.payment.server.service.transfer;

import com.alipay.api.AlipayApiException;
import com.alipay.api.domain.AlipayFundTransCommonQueryModel;
import com.alipay.api.response.AlipayFundTransCommonQueryResponse;
import com.alipay.api.response.AlipayFundTransUniTransferResponse;
import com.tormeria.aggregation.payment.common.vo.transfer.AlipayFundTransUniTransferReq;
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
import com.tormeria.aggregation.payment.server.utils.AmountUtil;
import com.tormeria.framework.response.BaseResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@AllArgsConstructor
public class AlipayTransferServiceImpl implements ITransferService {

    /**
     * Injected through the Lombok-generated constructor. Every SDK call goes through it, and the
     * class holds no other state.
     */
    private final AlipayTransferApi alipayTransferApiImpl;


    @Override
    public BaseResponse<B2CPayResp> B2Ctransfer(B2CPayReq requestVo) {

        log.info("alipay B2CTransfer method param={}",requestVo);
        //组装请求
        AlipayFundTransUniTransferReq model = new AlipayFundTransUniTransferReq();
        model.setOut_biz_no(requestVo.getOutBizNo());
        // The numeric amount is turned into a string before AmountUtil.changeF2Y converts it. The
        // query path maps amounts the other way through changeY2F, so keep the two conversions
        // paired.
        model.setTrans_amount(AmountUtil.changeF2Y(String.valueOf(requestVo.getAmount())));
        // These two constants must match the ones set in transferBillQuery, which sends the same
        // product code and scene to find the order.
        model.setProduct_code("TRANS_ACCOUNT_NO_PWD");
        model.setBiz_scene("DIRECT_TRANSFER");

            AlipayFundTransUniTransferReq.Participant payee_info = new AlipayFundTransUniTransferReq.Participant();
            payee_info.setIdentity(requestVo.getToUserId());
            // The payee is identified by the Alipay login id taken from toUserId, with the display
            // name taken from the request.
            payee_info.setIdentity_type("ALIPAY_LOGON_ID");
            payee_info.setName(requestVo.getName());
        model.setPayee_info(payee_info);

        model.setRemark(requestVo.getRemark());

        try {
            //请求
            AlipayFundTransUniTransferResponse response = alipayTransferApiImpl.alipayFundTransUniTransfer(model);
            // isSuccess reports Alipay's business result. On failure the main and sub messages are
            // joined with a single space to form the error text.
            if(!response.isSuccess()){
                return BaseResponse.error(response.getMsg()+" "+response.getSubMsg());
            }
            B2CPayResp res = new B2CPayResp();
            // Identifiers come from the reply, not the request: outBizNo echoes the caller's
            // number, and paymentNo carries Alipay's order id, which transferBillQuery accepts
            // back as paymentNo.
            res.setOutBizNo(response.getOutBizNo());
            res.setPaymentNo(response.getOrderId());
            res.setPaymentStatus(response.getStatus());
            res.setPaymentTime(response.getTransDate());
            return BaseResponse.success(res);
        } catch (AlipayApiException e) {
            // SDK-level failures are printed and returned as an error carrying the exception
            // message, so callers never receive the exception itself.
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * 单笔转账订单查询
     * @param vo
     * @return
     */
    @Override
    public BaseResponse<B2CPayOrderQueryResp> transferBillQuery(B2CPayOrerQueryReq vo) {
        log.info("alipay transferBillQuery method param={}", vo);

        AlipayFundTransCommonQueryModel model = new AlipayFundTransCommonQueryModel();
        model.setProductCode("TRANS_ACCOUNT_NO_PWD");
        model.setBizScene("DIRECT_TRANSFER");
        // Both the Alipay order id and the caller's business number are forwarded exactly as given
        // in the request.
        model.setOrderId(vo.getPaymentNo());
        model.setOutBizNo(vo.getOutBizNo());

        try {
            AlipayFundTransCommonQueryResponse response = alipayTransferApiImpl.alipayFundTransCommonQuery(model);
            if(!response.isSuccess()){
                return BaseResponse.error(response.getMsg()+" "+response.getSubMsg());
            }
            B2CPayOrderQueryResp res = new B2CPayOrderQueryResp();
            res.setPaymentNo(response.getOrderId());
            res.setOutBizNo(response.getOutBizNo());
            // The payee fields and the remark are filled with empty strings rather than read from
            // the reply.
            res.setToUserId("");
            res.setToUserName("");
            // The reply amount goes through changeY2F, the counterpart of the changeF2Y conversion
            // used when the transfer is sent.
            res.setPaymentAmount(AmountUtil.changeY2F(response.getTransAmount()));
            res.setStatus(response.getStatus());
            res.setPaymentTime(response.getPayDate());
            res.setOrderFee(response.getOrderFee());
            res.setFailReason(response.getFailReason());
            res.setError_code(response.getErrorCode());
            res.setRemark("");
            return BaseResponse.success(res);
        } catch (AlipayApiException e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * 批次转账
     * @param payBatchesTransferReq
     * @return
     */
    @Override
    public BaseResponse<PayBatchesTransferResp> batchesTransfer(PayBatchesTransferReq payBatchesTransferReq) {
        return null;
    }

    /**
     * 批次转账详情
     * @param payBatchesDetailReq
     * @return
     */
    @Override
    public BaseResponse<BatchesTransferDetailResp> batchesDetail(BatchesTransferDetailReq payBatchesDetailReq) {
        return null;
    }

    /**
     * 转账详情
     * @param transferDetailReq
     * @return
     */
    @Override
    public BaseResponse<TransferDetailResp> detail(TransferDetailReq transferDetailReq) {
        return null;
    }

}
