/*
 * Maintains profit-sharing rules, each stored as several rows that share one ruleId. The request
 * VO packs and unpacks those rows through packageRules and rulesRecombination. Creating and
 * editing reject a rule name already used by another rule of the same main merchant, and only then
 * insert rows. Editing keeps the ruleId and closes the existing rows before inserting the new
 * ones. Deleting and switching both go through one mapper update, upateByStatesKey, which is
 * driven by whichever fields the ReqRulesStatusVO carries.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.common.model.ProfitSharingRules;
import com.tormeria.aggregation.payment.common.vo.ProfitSharingRulesReqVO;
import com.tormeria.aggregation.payment.common.vo.ReqRulesStatusVO;
import com.tormeria.aggregation.payment.server.mapper.ProfitSharingRulesMapper;
import com.tormeria.aggregation.payment.server.service.ProfitSharingRulesService;
import com.tormeria.framework.response.BaseResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 分账规则
 */
@Service
public class ProfitSharingRulesServiceImpl implements ProfitSharingRulesService {
    private static final Logger log = LoggerFactory.getLogger(ProfitSharingRulesServiceImpl.class);

    /**
     * status marks whether rule rows are in effect (-1 closed or deleted, 1 normal). startType
     * separately marks a rule as started (1) or stopped (2).
     */
    public static final Integer status_close =-1;
    public static final Integer status_normal = 1;
    public static final Integer startType_close = 2;
    public static final Integer startType_start = 1;
    @Autowired
    private ProfitSharingRulesMapper rulesMapper;

    /**
     * 新建分账规则
     * @param rulesReqVO
     * @return
     */
    @Override
    public BaseResponse saveRules(ProfitSharingRulesReqVO rulesReqVO) {
        List<ProfitSharingRules> profitSharingRules = rulesMapper.RulesByRulesName(rulesReqVO.getRuleName(), rulesReqVO.getMainMerchant());
        if(profitSharingRules.size()>0){
            return BaseResponse.error("规则名称重复,请重新指定名称!");
        }
        // A dashless uppercase UUID is 32 hex characters, so substring(20) keeps the last 12 as
        // the new ruleId, and every packed row shares it.
        String ruleId = UUID.randomUUID().toString().replace("-","").toUpperCase().substring(20);
        List<ProfitSharingRules> sharingRules = rulesReqVO.packageRules(ruleId);
        rulesMapper.insertList(sharingRules);
        return BaseResponse.success();
    }

    /**
     * 修改分账规则
     * @param rulesReqVO
     * @return
     */
    @Override
    public BaseResponse updateRules(ProfitSharingRulesReqVO rulesReqVO) {
       //保留原id(变更规则存新数据)
       String ruleId = rulesReqVO.getRuleId();
       List<ProfitSharingRules> profitSharingRules = rulesMapper.RulesByRulesName(rulesReqVO.getRuleName(), rulesReqVO.getMainMerchant());
         // Rows with this name count as a clash only when they carry a different ruleId, so a rule
         // can keep its own name when edited.
         if(profitSharingRules.stream().anyMatch(rules -> !rules.getRuleId().equals(ruleId))){
                return BaseResponse.error("规则名称重复,请重新指定名称!");
         }
        //关闭原规则
        ReqRulesStatusVO rulesStatusVO = new ReqRulesStatusVO();
        rulesStatusVO.setRuleId(ruleId);
        rulesStatusVO.setStatus(status_close);
        // The old rows are closed before the new ones are inserted, so this status update does not
        // catch the new rows.
        rulesMapper.upateByStatesKey(rulesStatusVO);

        List<ProfitSharingRules> sharingRules = rulesReqVO.packageRules(ruleId);
        rulesMapper.insertList(sharingRules);
        return BaseResponse.success();
    }

    /**
     * 删除分账规则
     * @param rulesStatusVO
     */
    @Override
    public BaseResponse deleteRules(ReqRulesStatusVO rulesStatusVO) {
        // A soft delete: rows are only marked with status -1 and stay in the table.
        rulesStatusVO.setStatus(status_close);
        rulesMapper.upateByStatesKey(rulesStatusVO);
        return BaseResponse.success();
    }

    /**
     * 切换分账规则状态
     * @param rulesStatusVO
     * @return
     */
    @Override
    public BaseResponse startRules(ReqRulesStatusVO rulesStatusVO) {
        //关闭当前所有已启动的规则
        ReqRulesStatusVO closeRules=new ReqRulesStatusVO();
        closeRules.setStartType(startType_close);
        closeRules.setMainMerchant(rulesStatusVO.getMainMerchant());
        // This VO carries only startType 2 and the main merchant, so the update stops every rule
        // of that merchant. It must run before the next update, or it would also undo the rule
        // being started.
        rulesMapper.upateByStatesKey(closeRules);
        //启动/关闭 指定规则
        rulesStatusVO.setStartType(rulesStatusVO.getStartType());
        rulesMapper.upateByStatesKey(rulesStatusVO);
        return BaseResponse.success();
    }



    /**
     * 查询已开启规则列表
     * @param mainMerchant
     */
    @Override
    public BaseResponse getStartRulesList(String mainMerchant) {
        List<ProfitSharingRulesReqVO> list =new ArrayList<>();
        List<ProfitSharingRules> startRulesByMainMch = rulesMapper.getStartRulesByMainMch(mainMerchant);
        // With no started rows, the response carries no data rather than an empty list.
        if (startRulesByMainMch.isEmpty()){
            return BaseResponse.success();
        }
        // distinct keeps ruleIds in first-seen order. Each id is then matched against all rows, so
        // the rows of one rule need not be adjacent.
        List<String> collect = startRulesByMainMch.stream().map(ProfitSharingRules::getRuleId).distinct().collect(Collectors.toList());
        for(String ruleId:collect){
            List<ProfitSharingRules> sharingRules = startRulesByMainMch.stream().filter(rules -> rules.getRuleId().equals(ruleId)).collect(Collectors.toList());
            ProfitSharingRulesReqVO reqVO = new ProfitSharingRulesReqVO().rulesRecombination(sharingRules);
            list.add(reqVO);
        }
        // Sorting by startType ascending puts started rules (1) ahead of stopped ones (2).
        List<ProfitSharingRulesReqVO> rulesReqVOS = list.stream().sorted(Comparator.comparing(ProfitSharingRulesReqVO::getStartType)).collect(Collectors.toList());
        return BaseResponse.success(rulesReqVOS);
    }

    /**
     * 根据规则id查询分账规则
     * @param ruleId
     */
    @Override
    public BaseResponse queryStartRules(String ruleId) {
        List<ProfitSharingRules> rulesByRuleId = rulesMapper.getRulesByRuleId(ruleId);
        ProfitSharingRulesReqVO reqVO = new ProfitSharingRulesReqVO().rulesRecombination(rulesByRuleId);
        return BaseResponse.success(reqVO);
    }
}
