/*
 * Carries a profit-sharing request: the order number, an optional rule id, the callback path for
 * sharing results and a list of sharing plans. Lombok supplies the accessors and both
 * constructors, and outTradeNo is rejected when blank once bean validation runs on it.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import com.tormeria.aggregation.payment.server.profitSharing.ProfitSharingVO;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>分账接口</p>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProfitSharingReqVO {
    @ApiModelProperty(value = "订单号")
    @NotBlank(message = "订单号不能为空")
    private String outTradeNo;

    @ApiModelProperty(value = "规则Id")
    private String ruleId;

    @ApiModelProperty(value = "业务分账回调接口路径")
    private String sharingNotifyUrl;

    @ApiModelProperty(value = "分账方案")
    private List<ProfitSharingVO> profitSharingVOList;
}
