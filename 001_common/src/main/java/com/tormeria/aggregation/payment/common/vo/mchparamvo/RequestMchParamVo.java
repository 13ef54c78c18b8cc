/*
 * Holds page number and size with merchant and channel ids; Lombok @Data generates accessors.
 */
package com.tormeria.aggregation.payment.common.vo.mchparamvo;

import lombok.Data;

@Data
public class RequestMchParamVo {
    private int pageNum;
    private int pageSize;
    private Long mchId;
    private Long chanId;
}
