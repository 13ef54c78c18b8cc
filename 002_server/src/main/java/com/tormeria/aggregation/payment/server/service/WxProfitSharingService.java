package com.tormeria.aggregation.payment.server.service;

import com.tormeria.framework.response.BaseResponse;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingFinishRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingQueryRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingQueryResult;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingReceiverRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingReceiverResult;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingResult;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingReturnQueryRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingReturnRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingReturnResult;

/**
 * 微信分账服务
 */
public interface WxProfitSharingService {
    /**
     * 微信添加分账接收方
     *
     * @param request
     * @return
     */
    ProfitSharingReceiverResult addReceiver(ProfitSharingReceiverRequest request) throws Exception;

    /**
     * 分账
     *
     * @param wxRequest
     * @return
     */
    ProfitSharingResult profitSharing(ProfitSharingRequest wxRequest) throws Exception;

    /**
     * 解冻剩余资金
     *
     * @param request
     * @return
     */
    ProfitSharingResult profitSharingFinish(ProfitSharingFinishRequest request) throws Exception;

    /**
     * 查询分账结果
     *
     * @param request
     * @return
     */
    ProfitSharingQueryResult profitSharingQuery(ProfitSharingQueryRequest request) throws Exception;

    /**
     * 分账退款
     *
     * @param request
     * @return
     */
    BaseResponse<ProfitSharingReturnResult> profitSharingReturn(ProfitSharingReturnRequest request) throws Exception;

    /**
     * 分账退款结果查询
     *
     * @param request
     * @return
     */
    ProfitSharingReturnResult profitSharingReturnQuery(ProfitSharingReturnQueryRequest request) throws Exception;

    /**
     * 删除分账接收方
     *
     * @param request
     * @return
     * @throws Exception
     */
    ProfitSharingReceiverResult removeReceiver(ProfitSharingReceiverRequest request) throws Exception;

    /**
     * 批量分账
     *
     * @param request
     * @return
     * @throws Exception
     */
    ProfitSharingResult multiProfitSharing(ProfitSharingRequest request) throws Exception;
}
