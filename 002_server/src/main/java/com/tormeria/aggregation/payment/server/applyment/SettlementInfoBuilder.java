/*
 * Fills the SettlementInfo section from the settlement rules VO. The settlement id and
 * qualification type are copied as is, and the qualification media string becomes a list. It runs
 * for every purchase, so the rules VO must be present.
 */
package com.tormeria.aggregation.payment.server.applyment;

import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.tormeria.aggregation.payment.common.vo.SettlementRulesVO;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class SettlementInfoBuilder implements Applyment{
    @Override
    public void build(MerchantPurchaseVO merchantPurchaseVO, WxPayApplyment4SubCreateRequest wxPayApplyment4SubCreateRequest) {
        SettlementRulesVO settlementRulesVO = merchantPurchaseVO.getSettlementRulesVO();

        wxPayApplyment4SubCreateRequest.setSettlementInfo(WxPayApplyment4SubCreateRequest.SettlementInfo.builder()
                .settlementId(settlementRulesVO.getSettlementId())
                .qualificationType(settlementRulesVO.getQualificationType())
                .qualifications(getQualifications(settlementRulesVO))
                .build()
        );

    }

    // 特殊资质图片，以逗号分割
    private List<String> getQualifications(SettlementRulesVO settlementRulesVO) {
        String qualificationsMedia = settlementRulesVO.getQualificationsMedia();
        // Splits on commas, so "q1,q2" gives two entries. The split is unconditional, so the media
        // string must be non-null whenever this builder runs.
        return Arrays.asList(qualificationsMedia.split(","));
    }

}
