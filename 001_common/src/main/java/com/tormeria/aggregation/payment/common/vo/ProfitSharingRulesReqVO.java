/*
 * Converts between stored profit-sharing rule rows and a nested request: a header carrying
 * merchant, rule and start-type fields, plus child requests that each hold one account's share.
 * rulesRecombination groups rows into that shape, and packageRules flattens it back into rows
 * under a rule id the caller supplies.
 */
package com.tormeria.aggregation.payment.common.vo;

import com.tormeria.aggregation.payment.common.model.ProfitSharingRules;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.beans.BeanUtils;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProfitSharingRulesReqVO {

    /**
     * 主商户号
     */
    private String mainMerchant;
    private String mainMerchantName;

    /**
     * 创建/修改获得的分账规则编号
     */
    private String ruleId;

    /**
     * 创建/修改提交的分账规则自定义名称
     */
    private String ruleName;
    private String accountId;
    private String accountName;

    /**
     * 分账金额，单位为分
     */
    private BigDecimal allotAmtFen;
    private String channel;
    private String parentCode;
    private String ruleCode;

    /**
     * 0新增 1修改
     */
    private Integer startType;
    /**
     * Child entries; packageRules reads only accountId, accountName, allotAmtFen and channel from
     * each, so it ignores their other fields.
     */
    private List<ProfitSharingRulesReqVO> rulesReqVOList;


    /**
     * Groups rule rows into one request; the header fields come from the first row.
     */
    public ProfitSharingRulesReqVO rulesRecombination(List<ProfitSharingRules> list) {
        ProfitSharingRulesReqVO rulesReqVO = new ProfitSharingRulesReqVO();
        // An empty list throws IndexOutOfBoundsException here; given two rows of one rule, the
        // header comes from the first row and both rows become children.
        ProfitSharingRules sharingRules = list.get(0);

        rulesReqVO.setMainMerchant(sharingRules.getMainMerchant());
        rulesReqVO.setMainMerchantName(sharingRules.getMainMerchantName());
        rulesReqVO.setRuleId(sharingRules.getRuleId());
        rulesReqVO.setRuleName(sharingRules.getRuleName());
        rulesReqVO.setChannel(sharingRules.getChannel());
        rulesReqVO.setStartType(sharingRules.getStartType());
        List<ProfitSharingRulesReqVO> rulesReqVOList = new ArrayList<>();
        for (ProfitSharingRules rules : list) {
            ProfitSharingRulesReqVO reqVO = new ProfitSharingRulesReqVO();
            // Copies each property with the same name and a compatible type, so every child keeps
            // its own row's values.
            BeanUtils.copyProperties(rules, reqVO);
            rulesReqVOList.add(reqVO);
        }
        rulesReqVO.setRulesReqVOList(rulesReqVOList);
        return rulesReqVO;
    }

    /**
     * Builds one rule row per entry of rulesReqVOList, sharing this request's header fields.
     */
    public List<ProfitSharingRules> packageRules(String ruleId) {
        List<ProfitSharingRules> list = new ArrayList<>();
        // rulesReqVOList must be set first, since a builder or no-argument instance leaves it null
        // and the loop then throws NullPointerException.
        for (ProfitSharingRulesReqVO reqVO:rulesReqVOList){
            ProfitSharingRules sharingRules = new ProfitSharingRules();
            sharingRules.setMainMerchant(this.mainMerchant);
            sharingRules.setMainMerchantName(this.mainMerchantName);
            // The argument replaces this.ruleId, so the caller decides the id stored on every row.
            sharingRules.setRuleId(ruleId);
            sharingRules.setRuleName(this.ruleName);
            sharingRules.setAccountId(reqVO.getAccountId());
            sharingRules.setAccountName(reqVO.getAccountName());
            sharingRules.setAllotAmtFen(reqVO.getAllotAmtFen());
            // Channel comes from each child rather than from the header.
            sharingRules.setChannel(reqVO.getChannel());
            sharingRules.setStartType(this.startType);
            list.add(sharingRules);
        }
        return list;
    }
}
