package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.vo.ProfitSharingRulesReqVO;
import com.tormeria.aggregation.payment.common.vo.ReqRulesStatusVO;
import com.tormeria.framework.response.BaseResponse;

/**
 * 分账规则接口
 */
public interface ProfitSharingRulesService {

    /**
     * 保存分账规则
     * @param requestRules
     * @return
     */
    BaseResponse saveRules(ProfitSharingRulesReqVO requestRules);

    /**
     * 修改分账规则
     * @param requestRules
     * @return
     */
    BaseResponse updateRules(ProfitSharingRulesReqVO requestRules);

    /**
     * 删除分账规则
     * @param reqRulesStatusVO
     * @return
     */
    BaseResponse deleteRules(ReqRulesStatusVO reqRulesStatusVO);

    /**
     * 设置分账规则
     * @param reqRulesStatusVO
     * @return
     */
    BaseResponse startRules(ReqRulesStatusVO reqRulesStatusVO);

    /**
     * 查询主商户下启用规则列表
     * @param mainMerchant
     * @return
     */
    BaseResponse  getStartRulesList(String mainMerchant);

    /**
     * 查询主商户下当前启用分账规则
     * @param mainMerchant
     * @return
     */
    BaseResponse queryStartRules(String mainMerchant);
}
