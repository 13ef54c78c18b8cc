/*
 * Carries the fields of a request for a merchant to pay money out to a user through a payment
 * channel, identified by the channel's user id. Bean Validation annotations describe which fields
 * must be present, with amount given in fen.
 */
package com.tormeria.aggregation.payment.common.vo.transfer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
@ApiModel("企业打款请求入参类")
public class B2CPayReq  {

    /**
     * 支付渠道方用户标识id
     */
    @NotBlank(message = "支付渠道方用户标识id不能为空")
    private String toUserId;


    /**
     * 姓名
     */
    private String name;

    /**
     * 金额 单位:分 例：
     */
    @ApiModelProperty("金额 单位:分 例：")
    @NotNull(message = "支付金额不能为空")
    private Integer amount;

    /**
     * 商户code
     */
    @ApiModelProperty("商户code")
    @NotBlank(message = "应用ID不能为空")
    private String mchCode;

    /**
     * 支付渠道code
     */
    @ApiModelProperty("支付渠道code")
    @NotNull(message = "支付渠道不能为空")
    private String chanCode;

    /**
     * 业务方操作单号 必须保证在业务方唯一
     */
    @ApiModelProperty("业务方操作单号 必须保证在业务方唯一")
    @NotBlank(message = "打款单号不能为空")
    private String  outBizNo;

    /**
     * 备注
     */
    @ApiModelProperty("备注")
    private String remark;
}
