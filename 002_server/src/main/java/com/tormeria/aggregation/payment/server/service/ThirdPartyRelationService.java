package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.ThirdPartyRelation;
import com.tormeria.aggregation.payment.common.vo.ThirdPartyRelationVO;

/**
 * Relation records keyed by apply code; save and update take the view object and return an int
 * count.
 */
public interface ThirdPartyRelationService {

    /**
     * 通过申请码获取对应的关系信息
     *
     * @param applyCode
     * @return
     */
    ThirdPartyRelation getRelationInfoByApplyCode(String applyCode);

    /**
     * 保存
     *
     * @param relationVO
     * @return
     */
    int save(ThirdPartyRelationVO relationVO);

    /**
     * 更新
     *
     * @param relationVO
     * @return
     */
    int update(ThirdPartyRelationVO relationVO);
}
