/*
 * Holds one sub-merchant application as a plain container of seven nested section objects plus
 * three string fields, with no logic of its own. Lombok generates the accessors, equals, hashCode,
 * toString, a builder and both constructors.
 */
package com.tormeria.aggregation.payment.common.vo;

import com.tormeria.aggregation.payment.common.model.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The builder sets only the fields declared here, and the generated equals and hashCode compare
 * only these fields, not those inherited from BaseEntity.
 */
@ApiModel(value = "子商户进件")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MerchantPurchaseVO extends BaseEntity {
    @ApiModelProperty(value = "uuid")
    private String uuid;
    @ApiModelProperty(value = "主体资料")
    private SubjectDataVO subjectDataVO;
    @ApiModelProperty(value = "经营资料")
    private BusinessDataVO businessDataVO;
    @ApiModelProperty(value = "结算规则")
    private SettlementRulesVO settlementRulesVO;
    @ApiModelProperty(value = "结算银行账户")
    private SettlementBankAccountVO settlementBankAccountVO;
    @ApiModelProperty(value = "超级管理员信息")
    private SuperAdministratorInformationVO superAdministratorInformationVO;
    @ApiModelProperty(value = "补充材料")
    private SupplementaryMaterialsVO supplementaryMaterialsVO;
    @ApiModelProperty(value = "列表展示必传参数")
    private ListVO listVO;
    @ApiModelProperty(value = "type")
    private String type;
    @ApiModelProperty(value = "merchantId")
    private String merchantId;
}
