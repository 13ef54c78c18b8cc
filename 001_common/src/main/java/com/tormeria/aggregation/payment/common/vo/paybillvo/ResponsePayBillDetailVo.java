/*
 * Adds the merchant name and business name to every PayBill field for display. callSuper=true
 * makes equals and hashCode also compare the inherited PayBill fields.
 */
package com.tormeria.aggregation.payment.common.vo.paybillvo;

import com.tormeria.aggregation.payment.common.model.PayBill;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账单详情：账单字段加上商户名称和业务名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel("账单详情")
public class ResponsePayBillDetailVo extends PayBill {

    @ApiModelProperty("商户名称")
    private String mchName;

    @ApiModelProperty("业务名称")
    private String serviceName;
}
