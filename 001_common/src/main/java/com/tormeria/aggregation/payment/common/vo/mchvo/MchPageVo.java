package com.tormeria.aggregation.payment.common.vo.mchvo;

import lombok.Data;

/**
 * 商户分页查询条件
 */
@Data
public class MchPageVo {

    /**
     * 商户名称
     */
    private String name;

    /**
     * 状态
     */
    private Integer status;
}
