/*
 * Maps the settlement bank account VO onto the request's BankAccountInfo section field by field.
 * It keeps the default required, so it runs for every purchase and the VO must be non-null.
 */
package com.tormeria.aggregation.payment.server.applyment;

import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.tormeria.aggregation.payment.common.vo.SettlementBankAccountVO;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest;
import com.github.binarywang.wxpay.bean.applyment.enums.BankAccountTypeEnum;

import org.springframework.stereotype.Component;

/**
 * @Description: 填充银行卡信息
 */
@Component
public class BankAccountInfoBuilder implements Applyment {

    @Override
    public void build(MerchantPurchaseVO merchantPurchaseVO, WxPayApplyment4SubCreateRequest wxPayApplyment4SubCreateRequest) {
        SettlementBankAccountVO settlementBankAccountVO = merchantPurchaseVO.getSettlementBankAccountVO();
        // BankAccountTypeEnum.valueOf needs the stored type to equal a constant name exactly, case
        // included. Any other value, or null, throws before the request is touched. The bank
        // address code is taken from the VO's province field.
        wxPayApplyment4SubCreateRequest.setBankAccountInfo(
                WxPayApplyment4SubCreateRequest.BankAccountInfo.builder()
                        .bankAccountType(BankAccountTypeEnum.valueOf(settlementBankAccountVO.getBankAccountType()))
                        .accountName(settlementBankAccountVO.getAccountName())
                        .accountBank(settlementBankAccountVO.getAccountBank())
                        .bankAddressCode(settlementBankAccountVO.getProvince())
                        .bankBranchId(settlementBankAccountVO.getBankBranchId())
                        .bankName(settlementBankAccountVO.getBankName())
                        .accountNumber(settlementBankAccountVO.getAccountNumber())
                        .build()
        );
    }

}
