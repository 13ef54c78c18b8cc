/*
 * Wraps page size and number around a nested MchPageVo; @Data generates accessors.
 */
package com.tormeria.aggregation.payment.common.vo.mchvo;

import lombok.Data;

/**
 * 商户分页查询
 */
@Data
public class RequestPageMchVo {
    private int pageSize;
    private int pageNum;

    private MchPageVo mchPageVo;
}
