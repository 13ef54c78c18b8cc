package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 应用
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("应用")
public class PayApply extends BaseEntity {

    /**
     * 应用名称
     */
    @ApiModelProperty("应用名称")
    private String applyName;

    /**
     * 应用编码
     */
    @ApiModelProperty("应用编码")
    private String applyCode;

    /**
     * 应用类型
     */
    @ApiModelProperty("应用类型")
    private String applyType;

    /**
     * 应用ID
     */
    @ApiModelProperty("应用ID")
    private String applyId;

    /**
     * 应用秘钥
     */
    @ApiModelProperty("应用秘钥")
    private String applyKey;

    /**
     * IP白名单,逗号分隔
     */
    @ApiModelProperty("IP白名单")
    private String ipList;

    /**
     * 公司id
     */
    @ApiModelProperty("公司id")
    private Long companyId;

    /**
     * 审核状态
     */
    @ApiModelProperty("审核状态")
    private Integer checkState;

    /**
     * 备注
     */
    @ApiModelProperty("备注")
    private String remark;

}
