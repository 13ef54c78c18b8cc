package com.tormeria.aggregation.payment.server.hypay.HyPay;

import io.swagger.annotations.ApiModel;
import lombok.Data;

/**
 * 汇元 对账文件下载请求 响应类
 */
@ApiModel("汇元对账文件下载响应参数")
@Data
public class HyRequestDownloadRespVO extends HyPublicParameRespVO {

    /**
     * 版本号
     */
    private String version;

    /**
     * 商户UID
     */
    private String mch_uid;

    /**
     * 对账单下载地址
     */
    private String url;
}
