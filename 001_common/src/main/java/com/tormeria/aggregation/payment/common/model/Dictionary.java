/*
 * Holds one dictionary entry as plain String fields; @Data generates its accessors, equals,
 * hashCode and toString.
 */
package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import lombok.Data;

/**
 * 字典表实体类
 */
@Data
@ApiModel(value="字典表")
public class Dictionary extends BaseEntity{

    private String dicName;

    private String dicCode;

    private String dicType;

    private String parentCode;

    private String iconUrl;

}
