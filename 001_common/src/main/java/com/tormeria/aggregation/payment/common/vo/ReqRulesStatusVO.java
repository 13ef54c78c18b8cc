package com.tormeria.aggregation.payment.common.vo;

import lombok.Data;

/**
 * 分账规则状态变更：按规则编号或主商户更新启停状态/删除状态
 */
@Data
public class ReqRulesStatusVO {

    /**
     * 主商户号
     */
    private String mainMerchant;

    /**
     * 分账规则编号
     */
    private String ruleId;

    /**
     * 1启动 2关闭
     */
    private Integer startType;

    /**
     * -1删除
     */
    private Integer status;
}
