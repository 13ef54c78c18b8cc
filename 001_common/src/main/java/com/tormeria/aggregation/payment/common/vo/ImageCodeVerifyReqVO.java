/*
 * Carries an image verification check: the entered text, plus the ID and type from when the image
 * was fetched, with Lombok accessors.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class ImageCodeVerifyReqVO {

    @ApiModelProperty("【必填】输入的图形验证码内容 ,")
    private String imageCode;

    @ApiModelProperty("【必填】获取图形验证码时返回的图形验证码ID ")
    private String imageId;

    @ApiModelProperty("【必填】获取图形验证码时填写的类型")
    private String type;
}
