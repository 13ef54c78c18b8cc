package com.tormeria.aggregation.payment.common.vo;

import com.tormeria.aggregation.payment.common.model.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import javax.validation.constraints.NotNull;

/**
 * 主体资料表
 */
@ApiModel("主体资料")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SubjectDataVO extends BaseEntity {

    /**
     * uuid
     */

    @ApiModelProperty("uuid")
    private String uuid;

    /**
     * 业务申请编号
     */

    @ApiModelProperty("业务申请编号")
    @NotNull(message = "业务申请编号不能为空")
    private String businessCode;

    /**
     * 主体类型
     */

    @ApiModelProperty("主体类型")
    @NotNull(message = "主体类型不能为空")
    private String subjectType;

    /**
     * 营业执照照片
     */

    @ApiModelProperty("营业执照照片")
    @NotNull(message = "营业执照照片不能为空")
    private String licenseCopy;

    /**
     * licenseCopyMedia
     */

    @ApiModelProperty("licenseCopyMedia")
    private String licenseCopyMedia;

    /**
     * 注册号
     */

    @ApiModelProperty("注册号")
    @NotNull(message = "注册号不能为空")
    private String licenseNumber;

    /**
     * 商户名称
     */

    @ApiModelProperty("商户名称")
    @NotNull(message = "商户名称不能为空")
    private String businessLicenseInfoMerchantName;

    /**
     * 法人姓名
     */

    @ApiModelProperty("法人姓名")
    @NotNull(message = "法人姓名不能为空")
    private String businessLicenseInfoLegalPerson;

    /**
     * 登记证书照片
     */

    @ApiModelProperty("登记证书照片")
    @NotNull(message = "登记证书照片不能为空")
    private String certCopy;

    /**
     * certCopyMedia
     */

    @ApiModelProperty("certCopyMedia")
    private String certCopyMedia;

    /**
     * 登记证书类型
     */

    @ApiModelProperty("登记证书类型")
    @NotNull(message = "登记证书类型不能为空")
    private String certType;

    /**
     * 证书号
     */

    @ApiModelProperty("证书号")
    @NotNull(message = "证书号不能为空")
    private String certNumber;

    /**
     * 商户名称
     */

    @ApiModelProperty("商户名称")
    @NotNull(message = "商户名称不能为空")
    private String certificateInfoMerchantName;

    /**
     * 注册地址
     */

    @ApiModelProperty("注册地址")
    @NotNull(message = "注册地址不能为空")
    private String companyAddress;

    /**
     * 法人姓名
     */

    @ApiModelProperty("法人姓名")
    @NotNull(message = "法人姓名不能为空")
    private String certificateInfoLegalPerson;

    /**
     * 有效期限开始日期
     */

    @ApiModelProperty("有效期限开始日期")
    @NotNull(message = "有效期限开始日期不能为空")
    private String periodBegin;

    /**
     * 有效期限结束日期
     */

    @ApiModelProperty("有效期限结束日期")
    @NotNull(message = "有效期限结束日期不能为空")
    private String periodEnd;

    /**
     * 组织机构代码证照片
     */

    @ApiModelProperty("组织机构代码证照片")
    @NotNull(message = "组织机构代码证照片不能为空")
    private String organizationCopy;

    /**
     * organizationCopyMedia
     */

    @ApiModelProperty("organizationCopyMedia")
    private String organizationCopyMedia;

    /**
     * 组织机构代码
     */

    @ApiModelProperty("组织机构代码")
    @NotNull(message = "组织机构代码不能为空")
    private String organizationCode;

    /**
     * 有效期限开始日期
     */

    @ApiModelProperty("有效期限开始日期")
    @NotNull(message = "有效期限开始日期不能为空")
    private String orgPeriodBegin;

    /**
     * 有效期限结束日期
     */

    @ApiModelProperty("有效期限结束日期")
    @NotNull(message = "有效期限结束日期不能为空")
    private String orgPeriodEnd;

    /**
     * 验证方式
     */

    @ApiModelProperty("验证方式")
    private String verificationMethod;

    /**
     * 单位证明函照片
     */

    @ApiModelProperty("单位证明函照片")
    @NotNull(message = "单位证明函照片不能为空")
    private String certificateLetterCopy;

    /**
     * certificateLetterCopyMedia
     */

    @ApiModelProperty("certificateLetterCopyMedia")
    private String certificateLetterCopyMedia;

    /**
     * 证件类型
     */

    @ApiModelProperty("证件类型")
    @NotNull(message = "证件类型不能为空")
    private String idDocType;

    /**
     * 身份证人像面照片
     */

    @ApiModelProperty("身份证人像面照片")
    @NotNull(message = "身份证人像面照片不能为空")
    private String idCardInfoIdCardCopy;

    /**
     * idCardInfoIdCardCopyMedia
     */

    @ApiModelProperty("idCardInfoIdCardCopyMedia")
    private String idCardInfoIdCardCopyMedia;

    /**
     * 身份证国徽面照片
     */

    @ApiModelProperty("身份证国徽面照片")
    @NotNull(message = "身份证国徽面照片不能为空")
    private String idCardInfoIdCardNational;

    /**
     * idCardInfoIdCardNationalMedia
     */

    @ApiModelProperty("idCardInfoIdCardNationalMedia")
    private String idCardInfoIdCardNationalMedia;

    /**
     * 身份证姓名
     */

    @ApiModelProperty("身份证姓名")
    @NotNull(message = "身份证姓名不能为空")
    private String idCardName;

    /**
     * 身份证号码
     */

    @ApiModelProperty("身份证号码")
    @NotNull(message = "身份证号码不能为空")
    private String idCardNumber;

    /**
     * 有效期限开始日期
     */

    @ApiModelProperty("有效期限开始日期")
    @NotNull(message = "有效期限开始时间不能为空")
    private String cardPeriodBegin;

    /**
     * 有效期限结束日期
     */

    @ApiModelProperty("有效期限结束日期")
    @NotNull(message = "有效期限结束时间不能为空")
    private String cardPeriodEnd;

    /**
     * 是否为受益人
     */
    @ApiModelProperty("是否为受益人")
    @NotNull(message = "是否为受益人不能为空")
    private String owner;

    /**
     * 证件照片
     */

    @ApiModelProperty("证件照片")
    @NotNull(message = "证件照片不能为空")
    private String idDocInfoIdDocCopy;

    /**
     * idDocInfoIdDocCopyMedia
     */

    @ApiModelProperty("idDocInfoIdDocCopyMedia")
    private String idDocInfoIdDocCopyMedia;

    /**
     * 证件姓名
     */

    @ApiModelProperty("证件姓名")
    @NotNull(message = "证件姓名不能为空")
    private String idDocName;

    /**
     * 证件号码
     */

    @ApiModelProperty("证件号码")
    @NotNull(message = "证件号码不能为空")
    private String idDocNumber;

    /**
     * 有效期限开始日期
     */

    @ApiModelProperty("有效期限开始日期")
    @NotNull(message = "有效期限开始日期不能为空")
    private String docPeriodBegin;

    /**
     * 有效期限结束日期
     */

    @ApiModelProperty("有效期限结束日期")
    @NotNull(message = "有效期限结束日期不能为空")
    private String docPeriodEnd;

    /**
     * 证件类型
     */

    @ApiModelProperty("证件类型")
    @NotNull(message = "证件类型不能为空")
    private String idType;

    /**
     * 身份证人像面照片
     */

    @ApiModelProperty("身份证人像面照片")
    private String uboInfoIdCardCopy;

    /**
     * uboInfoIdCardCopyMedia
     */

    @ApiModelProperty("uboInfoIdCardCopyMedia")
    private String uboInfoIdCardCopyMedia;

    /**
     * 身份证国徽面照片
     */

    @ApiModelProperty("身份证国徽面照片")
    private String uboInfoIdCardNational;

    /**
     * uboInfoIdCardNationalMedia
     */

    @ApiModelProperty("uboInfoIdCardNationalMedia")
    private String uboInfoIdCardNationalMedia;

    /**
     * 证件照片
     */

    @ApiModelProperty("证件照片")
    private String uboInfoIdDocCopy;

    /**
     * uboInfoIdDocCopyMedia
     */

    @ApiModelProperty("uboInfoIdDocCopyMedia")
    private String uboInfoIdDocCopyMedia;

    /**
     * 受益人姓名
     */

    @ApiModelProperty("受益人姓名")
    @NotNull(message = "受益人姓名不能为空")
    private String name;

    /**
     * 证件号码
     */

    @ApiModelProperty("证件号码")
    @NotNull(message = "证件号码不能为空")
    private String idNumber;

    /**
     * 有效期限开始日期
     */

    @ApiModelProperty("有效期限开始日期")
    @NotNull(message = "有效期限开始日期不能为空")
    private String idPeriodBegin;

    /**
     * 有效期限结束日期
     */

    @ApiModelProperty("有效期限结束日期")
    @NotNull(message = "有效期限结束日期不能为空")
    private String idPeriodEnd;

    /**
     * 类型
     */

    @ApiModelProperty("类型")
    private String type;

}
