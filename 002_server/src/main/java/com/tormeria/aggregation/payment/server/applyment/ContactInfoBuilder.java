/*
 * Copies the super administrator's name, ID number, mobile phone and email into the request's
 * ContactInfo section, with no checks or transformation. Because required is not overridden,
 * ApplymentFactory runs it for every purchase, so getSuperAdministratorInformationVO must return a
 * non-null value or build throws NullPointerException.
 */
package com.tormeria.aggregation.payment.server.applyment;

import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.tormeria.aggregation.payment.common.vo.SuperAdministratorInformationVO;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest;

import org.springframework.stereotype.Component;

/**
 * @Description: 填充管理员信息
 */
@Component
public class ContactInfoBuilder implements Applyment{


    @Override
    public void build(MerchantPurchaseVO merchantPurchaseVO, WxPayApplyment4SubCreateRequest wxPayApplyment4SubCreateRequest) {
        SuperAdministratorInformationVO superAdministratorInformationVO = merchantPurchaseVO.getSuperAdministratorInformationVO();
        wxPayApplyment4SubCreateRequest.setContactInfo(WxPayApplyment4SubCreateRequest.ContactInfo.builder()
                .contactName(superAdministratorInformationVO.getContactName())
                .contactIdNumber(superAdministratorInformationVO.getContactIdNumber())
                .mobilePhone(superAdministratorInformationVO.getMobilePhone())
                .contactEmail(superAdministratorInformationVO.getContactEmail())
                .build()
        );
    }

}
