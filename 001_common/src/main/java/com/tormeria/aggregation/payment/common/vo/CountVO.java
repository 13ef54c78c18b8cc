/*
 * Pairs one status value with how many onboarding entries have it.
 */
package com.tormeria.aggregation.payment.common.vo;

import lombok.Data;

/**
 * 进件列表按状态计数
 */
@Data
public class CountVO {

    private Integer status;

    private Integer count;
}
