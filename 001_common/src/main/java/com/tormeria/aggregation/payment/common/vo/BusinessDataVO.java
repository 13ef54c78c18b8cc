/*
 * Holds a merchant's business details (short name, service phone, store address, sales scene, and
 * per-channel APPIDs, screenshots and media values) in one bean. Lombok generates accessors, a
 * builder and constructors, and Swagger annotations describe each field for API documentation. The
 * javax.validation @NotNull marks apply only when a Bean Validation validator checks the object,
 * for example through @Valid on a request parameter.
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

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("经营资料")
public class BusinessDataVO extends BaseEntity {

    @ApiModelProperty("uuid")
    private String uuid;

    @ApiModelProperty("商户简称")
    @NotNull(message = "商户简称不能为空")
    private String merchantShortname;

    @ApiModelProperty("客服电话")
    @NotNull(message = "客服电话不能为空")
    private String servicePhone;

    @ApiModelProperty("经营场景")
    @NotNull(message = "经营场景不能为空")
    private String salesScenesType;

    @ApiModelProperty("门店名称")
    @NotNull(message = "门店名称不能为空")
    private String bizStoreName;

    @ApiModelProperty("门店省市")
    @NotNull(message = "门店省市不能为空")
    private String bizAddressCode;

    @ApiModelProperty("门店地址")
    @NotNull(message = "门店地址不能为空")
    private String bizStoreAddress;

    @ApiModelProperty("门店门头照片")
    @NotNull(message = "门店门头照片不能为空")
    private String storeEntrancePic;

    /**
     * Picture fields come with a companion Media field. Here the picture is required but its Media
     * value is not, whereas appPics and appPicsMedia below are both required.
     */
    @ApiModelProperty("storeEntrancePicMedia")
    private String storeEntrancePicMedia;

    @ApiModelProperty("店内环境照片")
    @NotNull(message = "店内环境照片不能为空")
    private String indoorPic;

    @ApiModelProperty("indoorPicMedia")
    private String indoorPicMedia;

    @ApiModelProperty("线下场所对应的商家APPID")
    private String bizSubAppid;

    /**
     * Each channel block pairs a "belong" value with a service-provider APPID and a merchant
     * APPID. None of them is validated, so any combination may be set.
     */
    @ApiModelProperty("公众号APPID所属")
    private String mpAppidBelong;
    @ApiModelProperty("服务商公众号APPID")
    private String mpAppid;
    @ApiModelProperty("商家公众号APPID")
    private String mpSubAppid;
    @ApiModelProperty("公众号页面截图")
    private String mpPics;
    @ApiModelProperty("公众号页面截图Media")
    private String mpPicsMedia;

    @ApiModelProperty("小程序APPID所属")
    private String miniAppidBelong;
    @ApiModelProperty("服务商小程序APPID")
    private String miniProgramAppid;
    @ApiModelProperty("商家小程序APPID")
    private String miniProgramSubAppid;
    @ApiModelProperty("小程序截图")
    private String miniProgramPics;
    @ApiModelProperty("小程序截图mediaId")
    private String miniProgramPicsMedia;

    @ApiModelProperty("APP的APPID所属")
    private String appAppidBelong;
    @ApiModelProperty("服务商应用APPID")
    private String appAppid;
    @ApiModelProperty("商家应用APPID")
    private String appSubAppid;
    @ApiModelProperty("APP截图")
    @NotNull(message = "APP截图不能为空")
    private String appPics;
    @ApiModelProperty("APP截图Media")
    @NotNull(message = "APP截图Media不能为空")
    private String appPicsMedia;

    @ApiModelProperty("互联网网站域名")
    @NotNull(message = "互联网网站域名不能为空")
    private String domain;

    @ApiModelProperty("网站授权函")
    private String webAuthorisation;

    @ApiModelProperty("网站授权函Media")
    private String webAuthorisationMedia;

    @ApiModelProperty("互联网网站对应的商家APPID")
    private String webAppid;

    @ApiModelProperty("商家企业微信CorpID")
    @NotNull(message = "商家企业微信CorpID不能为空")
    private String subCorpId;
    @ApiModelProperty("企业微信页面截图")
    @NotNull(message = "企业微信页面截图不能为空")
    private String weworkPics;
    @ApiModelProperty("企业微信页面截图Media")
    @NotNull(message = "企业微信页面截图不能为空Media")
    private String weworkPicsMedia;
    /**
     * No constraint applies, so type may stay null.
     */
    @ApiModelProperty("类型")
    private String type;
}
