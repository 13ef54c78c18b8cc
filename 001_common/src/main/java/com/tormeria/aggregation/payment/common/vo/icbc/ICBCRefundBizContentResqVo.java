/*
 * Carries the business content of an ICBC refund response as three strings: error description,
 * message ID and transaction serial number.
 */
package com.tormeria.aggregation.payment.common.vo.icbc;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * Lombok supplies the accessors, both constructors and a builder.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ICBCRefundBizContentResqVo implements Serializable {
    /*
     * 错误描述
     * */
    private String return_msg;
    /*
     * 消息ID号
     * */
    private String msg_id;
    /*
     * 交易流水号
     * */
    private String intrx_serial_no;
}
