/*
 * Two amounts in fen, held as strings, with accessors generated by Lombok @Data.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import lombok.Data;

@Data
public class HyDividableBalanceAllotData {

    private String remain_amt_fen;

    private String allot_amt_fen;
}
