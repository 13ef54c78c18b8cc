/*
 * Holds the filter and paging fields of a list query, read through Lombok accessors or set through
 * either constructor or the builder. Five fields carry @NotNull, which takes effect only when the
 * object goes through Bean Validation.
 */
package com.tormeria.aggregation.payment.common.vo;

import com.tormeria.aggregation.payment.common.model.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@ApiModel("列表查询")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ListVO extends BaseEntity {

    @ApiModelProperty("uuid")
    private String uuid;

    /**
     * 服务商主体
     */
    @ApiModelProperty("服务商主体")
    @NotNull(message = "服务商主体不能为空")
    private String subjectType;

    /**
     * 创建员工
     */
    @ApiModelProperty("创建员工")
    @NotNull(message = "创建员工不能为空")
    private String contactName;

    /**
     * 申请单编号
     */
    @ApiModelProperty("申请单编号")
    @NotNull(message = "申请单编号不能为空")
    private String applymentId;

    /**
     * 商户名称
     */
    @ApiModelProperty("商户名称")
    @NotNull(message = "商户名称不能为空")
    private String businessLicenseInfoMerchantName;

    /**
     * 商户号
     */
    @ApiModelProperty("商户号")
    @NotNull(message = "商户简称不能为空")
    private String subMchid;


    /**
     * The start and end times are plain strings, so nothing in this class parses them or checks
     * their order.
     */
    @ApiModelProperty("startTime")
    private String startTime;

    @ApiModelProperty("endTime")
    private String endTime;

    @ApiModelProperty("queryInfo")
    private String queryInfo;
    @ApiModelProperty("merchantType")
    private String merchantType;
    /**
     * pageNum and pageSize are primitive ints, so an absent value is 0 rather than null.
     */
    @ApiModelProperty("pageNum")
    private int pageNum;
    @ApiModelProperty("pageSize")
    private int pageSize;

    @ApiModelProperty("merchantId")
    private String merchantId;
}
