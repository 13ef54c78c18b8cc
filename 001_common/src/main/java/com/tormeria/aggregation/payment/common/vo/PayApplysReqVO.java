/*
 * List row for a company's applications. It carries PayApply's fields except applyKey, plus the
 * number of channel parameter sets configured for each application.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

/**
 * 公司应用列表项：应用信息(不含秘钥)和已配置的渠道参数数量
 */
@Data
@ApiModel("应用列表")
public class PayApplysReqVO {

    @ApiModelProperty("应用主键")
    private Long id;

    @ApiModelProperty("应用名称")
    private String applyName;

    @ApiModelProperty("应用编码")
    private String applyCode;

    @ApiModelProperty("应用类型")
    private String applyType;

    @ApiModelProperty("应用ID")
    private String applyId;

    @ApiModelProperty("IP白名单")
    private String ipList;

    @ApiModelProperty("公司id")
    private Long companyId;

    @ApiModelProperty("状态")
    private Integer status;

    @ApiModelProperty("审核状态")
    private Integer checkState;

    @ApiModelProperty("备注")
    private String remark;

    @ApiModelProperty("创建时间")
    private Date createTime;

    /**
     * PayApply has no field of this name, so copying from a PayApply leaves it null; it has to be
     * set from a separate count.
     */
    @ApiModelProperty("渠道参数数量")
    private Integer mchChanNumber;
}
