/*
 * Copies the merchant's optional supplementary materials into the AdditionInfo section of a
 * sub-merchant applyment request. ApplymentFactory calls required first and calls build only when
 * it returns true, which is what lets build read the supplementary VO without its own null check.
 */
package com.tormeria.aggregation.payment.server.applyment;

import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.tormeria.aggregation.payment.common.vo.SupplementaryMaterialsVO;
import com.tormeria.aggregation.payment.server.utils.StringUtil;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class AdditionInfoBuilder implements Applyment{

    @Override
    public void build(MerchantPurchaseVO merchantPurchaseVO, WxPayApplyment4SubCreateRequest wxPayApplyment4SubCreateRequest) {
        SupplementaryMaterialsVO supplementaryMaterialsVO = merchantPurchaseVO.getSupplementaryMaterialsVO();
        WxPayApplyment4SubCreateRequest.AdditionInfo additionInfo = new WxPayApplyment4SubCreateRequest.AdditionInfo();
        String legalPersonCommitmentMedia = supplementaryMaterialsVO.getLegalPersonCommitmentMedia();
        // Each field is copied only when non-empty, so absent materials stay unset on the
        // AdditionInfo.
        if (StringUtil.isNotEmpty(legalPersonCommitmentMedia)){
            additionInfo.setLegalPersonCommitment(legalPersonCommitmentMedia);
        }
        String legalPersonVideo = supplementaryMaterialsVO.getLegalPersonVideo();
        if (StringUtil.isNotEmpty(legalPersonVideo)){
            additionInfo.setLegalPersonVideo(legalPersonVideo);
        }
        String businessAdditionPicsMedia = supplementaryMaterialsVO.getBusinessAdditionPicsMedia();
        if (StringUtil.isNotEmpty(businessAdditionPicsMedia)){
            additionInfo.setBusinessAdditionPics(getBusinessAdditionPics(businessAdditionPicsMedia));
        }
        String businessAdditionMsg = supplementaryMaterialsVO.getBusinessAdditionMsg();
        if (StringUtil.isNotEmpty(businessAdditionMsg)){
            additionInfo.setBusinessAdditionMsg(businessAdditionMsg);
        }
        // The AdditionInfo is attached even when every field above was skipped.
        wxPayApplyment4SubCreateRequest.setAdditionInfo(additionInfo);
    }

    /**
     * 其他补充材料截图
     * BusinessAdditionPics 以逗号分割
     */
    private List<String> getBusinessAdditionPics(String businessAdditionPicsMedia) {
        // Splits on commas, so "m1,m2" yields ["m1","m2"]. String.split drops trailing empty
        // pieces, but an inner empty piece, as in "m1,,m2", stays as an empty string.
        // Arrays.asList returns a fixed-size list.
        List<String> result = Arrays.asList(businessAdditionPicsMedia.split(","));
        return result;
    }

    @Override
    public boolean required(MerchantPurchaseVO merchantPurchaseVO) {
        SupplementaryMaterialsVO supplementaryMaterialsVO = merchantPurchaseVO.getSupplementaryMaterialsVO();
        return supplementaryMaterialsVO != null;
    }
}
