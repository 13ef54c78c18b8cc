/*
 * Holds one profit-sharing record as plain string fields; Lombok generates the getters, setters,
 * equality methods and both constructors.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes the fields in declaration order: allotData, ruleId, batchNo,
 * applyId, amtFen.
 */
@AllArgsConstructor
@Data
@NoArgsConstructor
public class HyProfitSharingRecordVO {

    /*
    * 分润账目，可多人分润，各个收款人分别用逗号分隔
    * */
    private String allotData;
    /*
    * 分润规则id
    * */
    private String ruleId;
    /*
    * 批次号
    * */
    private String batchNo;
    /*
    * 流水ID（相当于分润单号）
    * */
    private String applyId;
    /*
    * 分润总金额，分
    * */
    private String amtFen;

}
