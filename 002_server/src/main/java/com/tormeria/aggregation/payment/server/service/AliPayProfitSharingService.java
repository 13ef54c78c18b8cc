package com.tormeria.aggregation.payment.server.service;

import com.alipay.api.AlipayApiException;
import com.alipay.api.domain.AlipayFundTransUniTransferModel;
import com.alipay.api.domain.AlipayTradeOrderSettleModel;
import com.alipay.api.domain.AlipayTradeRoyaltyRelationBatchqueryModel;
import com.alipay.api.domain.AlipayTradeRoyaltyRelationBindModel;
import com.alipay.api.domain.AlipayTradeRoyaltyRelationUnbindModel;
import com.alipay.api.domain.RoyaltyEntity;
import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

/**
 * @Description: 支付宝分账接口
 */

public interface AliPayProfitSharingService {


    /**
     * 分账 请求分账 退款
     * @param alipayTradeOrderSettleModel
     * @return
     */
    BaseResponse<String> createProfitSharingBill(AlipayTradeOrderSettleModel alipayTradeOrderSettleModel) throws AlipayApiException;

    /**
     * 添加分账方关系绑定接口
     * @param alipayTradeRoyaltyRelationBindModel
     * @return
     */
    BaseResponse<String> addIncomeSide(AlipayTradeRoyaltyRelationBindModel alipayTradeRoyaltyRelationBindModel);

    /**
     * 解除分账方关系接口
     * @param alipayTradeRoyaltyRelationUnbindModel
     * @return
     */
    BaseResponse<String> removeIncomeSide(AlipayTradeRoyaltyRelationUnbindModel alipayTradeRoyaltyRelationUnbindModel);

    /**
     * 分账关系查询接口
     * @param alipayTradeRoyaltyRelationBatchqueryModel
     * @return
     */
    BaseResponse<PageResult<List<RoyaltyEntity>>> queryIncomeSide(AlipayTradeRoyaltyRelationBatchqueryModel alipayTradeRoyaltyRelationBatchqueryModel);

    /**
     * 企业付款
     * @param alipayFundTransUniTransferModel
     * @return
     */
    BaseResponse alipayFundTransUniTransfer(AlipayFundTransUniTransferModel alipayFundTransUniTransferModel) throws AlipayApiException;

}
