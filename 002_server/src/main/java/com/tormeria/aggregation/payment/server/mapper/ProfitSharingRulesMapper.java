/*
 * Manages profit-sharing rules for each main merchant. It lists a merchant's rules, adds one rule
 * or a batch of defaults, updates a rule or its manual/automatic switch state, and finds rules by
 * id or by name. The name lookup is scoped by mainMerchant as well as ruleName, so the same name
 * can exist under different merchants.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.ProfitSharingRules;
import com.tormeria.aggregation.payment.common.vo.ReqRulesStatusVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Description ProfitSharingRulesDao
 */
@Mapper
public interface ProfitSharingRulesMapper extends BaseMapper<ProfitSharingRules> {

    /**
     *  根据主商户ID查询规则列表
     * @param mainMerchant
     * @return
     */
    List<ProfitSharingRules> getStartRulesByMainMch(@Param("mainMerchant") String mainMerchant);

    /**
     * 新增规则：
     * @param profitSharingRules
     * @return
     */
    int insertSelective(ProfitSharingRules profitSharingRules);

    /**
     * 更新规则
     * @param profitSharingRules
     * @return
     */
    int updateByPrimaryKeySelective(ProfitSharingRules profitSharingRules);

    /**
     * 商户新增默认规则
     * @param list
     */
    int insertList(@Param("list") List<ProfitSharingRules> list);

    /**
     *更改商户规则手动、自动切换状态
     * @param reqRulesStatusVO
     * @return
     */
    int upateByStatesKey(ReqRulesStatusVO reqRulesStatusVO);

    /**
     * 根据规则名称查询该主商户下是否存在该名称
     * @param ruleName
     * @return
     */
    List<ProfitSharingRules> RulesByRulesName(@Param("ruleName") String ruleName,
                                              @Param("mainMerchant") String mainMerchant);

    /**
     * Returns a list rather than one rule, so an unknown rule id yields an empty list and callers
     * must handle more than one match.
     */
    List<ProfitSharingRules> getRulesByRuleId(@Param("ruleId") String ruleId);
}
