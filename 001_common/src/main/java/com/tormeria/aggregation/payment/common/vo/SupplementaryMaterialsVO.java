package com.tormeria.aggregation.payment.common.vo;

import com.tormeria.aggregation.payment.common.model.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Description : 补充材料
 */

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ApiModel(value = "补充材料")
public class SupplementaryMaterialsVO extends BaseEntity {

    /**
     * UUID
     */
    @ApiModelProperty("uuid")
    private String uuid;

    /**
     * 法人开户承诺函
     */
    @ApiModelProperty(value = "法人开户承诺函")
    private String legalPersonCommitment;

    /**
     * legalPersonCommitmentMedia
     */
    @ApiModelProperty(value = "legalPersonCommitmentMedia")
    private String legalPersonCommitmentMedia;

    /**
     * 法人开户意愿视频
     */
    @ApiModelProperty(value = "法人开户意愿视频")
    private String legalPersonVideo;

    /**
     * 补充材料
     */
    @ApiModelProperty(value = "补充材料")
    private String businessAdditionPics;
    /**
     * businessAdditionPicsMedia
     */
    @ApiModelProperty(value = "businessAdditionPicsMedia")
    private String businessAdditionPicsMedia;

    /**
     * 补充说明
     */
    @ApiModelProperty(value = "补充说明")
    private String businessAdditionMsg;


    /**
     * 类型
     */
    @ApiModelProperty(value = "类型")
    private String type;
}
