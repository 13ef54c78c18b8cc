package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.vo.PayApplyReqVO;
import com.tormeria.aggregation.payment.common.vo.PayApplysReqVO;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

/**
 * 支付应用
 */
public interface PayApplyService {

    /**
     * 查询企业下的应用
     *
     * @param companyId
     * @return
     */
    BaseResponse<List<PayApplysReqVO>> getAppliListCompanyId(Long companyId);

    /**
     * 新增应用
     *
     * @param payApplyReqVO
     * @return
     */
    BaseResponse<PayApply> addPayApply(PayApplyReqVO payApplyReqVO);

    /**
     * 修改应用
     *
     * @param payApply
     * @return
     */
    BaseResponse<Object> updatePayApply(PayApply payApply);

    /**
     * 生成应用密钥
     *
     * @param id
     * @return
     */
    BaseResponse<Object> createMd5(Long id);

    /**
     * 查询应用
     *
     * @param id
     * @return
     */
    BaseResponse<Object> getPayApply(Long id);

    /**
     * 根据应用编码查询
     *
     * @param applyCode
     * @return
     */
    PayApply getByApplyCode(String applyCode);

    /**
     * 查询商户下的应用
     *
     * @param payMchId
     * @param applyCode
     * @return
     */
    List<PayApply> queryPayApply(Long payMchId, String applyCode);

    /**
     * 批量查询商户下的应用
     *
     * @param payMchIds
     * @return
     */
    List<PayApply> queryPayApplyBetch(List<Long> payMchIds);

    /**
     * 查询商户的支付方式
     *
     * @param merchantId
     * @param merchantNum
     * @return
     */
    BaseResponse getPayType(String merchantId, String merchantNum);
}
