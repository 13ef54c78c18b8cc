package com.tormeria.aggregation.payment.common.vo;

import lombok.Data;

/**
 * 下载对账单出参
 */
@Data
public class ResponseDownLoadBillVo {

}
