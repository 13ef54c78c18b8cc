/*
 * Carries an Ali SMS send request. Lombok @Data generates the accessors, and the three-argument
 * constructor presets the fixed app, sign and SMS app codes and userType 1, while callers supply
 * the template code, phone and parameters.
 */
package com.tormeria.aggregation.payment.common.vo;

import lombok.Data;

import java.util.Map;

@Data
public class BaseAliSmsReqVO {

    private String appSdkType = "ali";

    /**
     * Defaults to 10 * 60 * 1000 = 600000 under both constructors, and only the setter changes it.
     */
    private Integer effTime  = 10 * 60 *1000;

    private Map<String, String> params;

    private String phone;

    private String smsAppCode;

    private String templateCode;

    private Integer userType;

    private String appCode;

    private String signCode;

    public BaseAliSmsReqVO() {
    }

    public BaseAliSmsReqVO(String templateCode, String phone,Map params) {
        this.appCode="BYCS";
        this.signCode = "BYH_BY";
        this.smsAppCode = "EHOS_BYH";
        this.userType = 1;
        this.templateCode = templateCode;
        this.params = params;
        this.phone = phone;
    }
}
