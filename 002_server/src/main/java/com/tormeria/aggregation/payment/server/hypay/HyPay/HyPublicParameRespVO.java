package com.tormeria.aggregation.payment.server.hypay.HyPay;

import io.swagger.annotations.ApiModel;
import lombok.Data;

/**公共响应参数

 */
@ApiModel("汇元公共响应参数")
@Data
public class HyPublicParameRespVO {
    /*return_code
0 表示处理成功
其它表示访问失败*/
public String return_code;
    /*
* return_code为失败时展示: 返回信息描述
* */
public String return_msg;
   /* 0 表示处理成功（不代表业务处理成功）
1 表示错误*/
public String result_code;
    /*
* 返回内容的签名
* */
public String sign;
    /*
* result_code=1 时才有值
* */
public String error_code;
    /*
* result_code=1 时才有值
* */
public String error_msg;


}
