/*
 * Request data for a profit-sharing call: the two bill numbers identify the transaction, and
 * allot_data carries the split; Lombok supplies the accessors and constructors.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import io.swagger.annotations.ApiModel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("汇元分润请求入参")
public class HyProfitSharingReqVO {
/*
* 交易流水号
* */
    private String hy_bill_no;
    /*第三方平台流水号*/
    private String out_trade_no;
    /*
    * 分润账目，可多人分润，各个收款人分别用逗号分隔
    * */
    private String allot_data;
}
