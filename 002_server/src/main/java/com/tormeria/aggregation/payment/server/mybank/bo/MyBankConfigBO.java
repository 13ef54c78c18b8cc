package com.tormeria.aggregation.payment.server.mybank.bo;

import lombok.Data;

/**
 * 网商银行通道参数, parsed from the JSON in mch_chan.param.
 */
@Data
public class MyBankConfigBO {
    /**
     * 应用ID
     */
    private String appId;
    /**
     * 合作方机构号
     */
    private String isvOrgId;
    /**
     * 机构RSA私钥, signs the requests
     */
    private String privateKey;
    /**
     * 网商RSA公钥, checks the answers
     */
    private String publicKey;
}
