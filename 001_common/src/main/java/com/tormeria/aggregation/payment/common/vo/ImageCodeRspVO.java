package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class ImageCodeRspVO {

    @ApiModelProperty("图形验证码ID")
    private String id;

    /**
     * Holds the image when returned by get_image and the typed-in code when sent to image_verify.
     */
    @ApiModelProperty("图形验证码内容")
    private String imageData;

    @ApiModelProperty("图形验证码类型")
    private String type;
}
