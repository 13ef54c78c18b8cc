/*
 * Wraps page number and size around a nested PayCallBackVo; @Data generates accessors.
 */
package com.tormeria.aggregation.payment.common.vo.paycallbackvo;

import lombok.Data;

@Data
public class RequestPagePayCallBackVo {
    private int pageNum;
    private int pageSize;
    private PayCallBackVo payCallBackVo;
}
