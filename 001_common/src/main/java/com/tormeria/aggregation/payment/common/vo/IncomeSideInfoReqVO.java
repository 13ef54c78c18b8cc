/*
 * Request object for one profit-sharing entry, carrying the payer and payee accounts with their
 * types, an amount in yuan and a description. Lombok generates the accessors. Only trans_out is
 * checked as non-null when validated.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @Description 收款方请求信息
 **/
@Data
@ApiModel("分账方信息")
public class IncomeSideInfoReqVO {

    /**
     * Documented values are transfer and replenish, but no constraint enforces them, so any string
     * or null passes here.
     */
    @ApiModelProperty("分账类型.\n" +
            "普通分账为：transfer;\n" +
            "补差为：replenish;\n" +
            "为空默认为分账transfer;")
    private String royalty_type;

    @ApiModelProperty("支出方账户")
    @NotNull(message = "支出方账户不能为空")
    private String trans_out;

    @ApiModelProperty("支出方账户类型")
    private String trans_out_type;

    @ApiModelProperty("收入方账户类型")
    private String rans_in_type;

    @ApiModelProperty("收入方账户")
    private String trans_in ;

    /**
     * BigDecimal keeps yuan fractions exact, so 0.10 is not rounded as a double would be.
     */
    @ApiModelProperty("分账的金额，单位为元")
    private BigDecimal amount ;

    @ApiModelProperty("分账描述")
    private String desc ;
}
