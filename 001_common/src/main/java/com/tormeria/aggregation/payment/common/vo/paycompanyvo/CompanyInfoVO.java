/*
 * Company profile returned to callers. It holds registration and business details, the legal
 * representative, contact channels, industry, scale and attestation status, plus the id and
 * creation time.
 */
package com.tormeria.aggregation.payment.common.vo.paycompanyvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

/**
 * 公司信息：PayCompany 的字段加上 id 和创建时间
 */
@Data
@ApiModel("公司信息")
public class CompanyInfoVO {

    /**
     * This key is the value that PayUser.companyId and PayApply.companyId hold.
     */
    @ApiModelProperty("公司id")
    private Long id;

    @ApiModelProperty("创建时间")
    private Date createTime;

    @ApiModelProperty("备注")
    private String remark;

    @ApiModelProperty("公司名称")
    private String companyName;

    @ApiModelProperty("注册地址")
    private String registeredAddress;

    @ApiModelProperty("主营行业")
    private String primaryIndustry;

    @ApiModelProperty("经营地址")
    private String contactAddress;

    /**
     * businessLicense and idCardImg are plain strings, and this class does not say how the image
     * is stored.
     */
    @ApiModelProperty("营业执照")
    private String businessLicense;

    @ApiModelProperty("法人身份证")
    private String idCardImg;

    @ApiModelProperty("法人名称")
    private String principalName;

    @ApiModelProperty("联系电话")
    private String contactMobile;

    @ApiModelProperty("邮箱")
    private String email;

    @ApiModelProperty("QQ号")
    private String qqNumber;

    @ApiModelProperty("认证状态")
    private Integer attestationStatus;

    @ApiModelProperty("二级行业")
    private String secondaryIndustry;

    @ApiModelProperty("企业规模")
    private String scale;
}
