package com.tormeria.aggregation.payment.common.vo;

import lombok.Data;

/**
 * 银联商户参数，存于 mch_chan.param(json)
 */
@Data
public class UnionPayVo {

    /**
     * 银联商户号
     */
    private String merId;

    /**
     * 商户签名证书路径(pfx)
     */
    private String signCertPath;

    /**
     * 商户签名证书密码
     */
    private String signCertPwd;

    /**
     * mch_chan.param is written from WxPayParam (/mchchan/save): there the merchant number stands
     * under mchAccount, the certificate path under keyPath and its password under secret.
     */
    public void setMchAccount(String mchAccount) {
        this.merId = mchAccount;
    }

    public void setKeyPath(String keyPath) {
        this.signCertPath = keyPath;
    }

    public void setSecret(String secret) {
        this.signCertPwd = secret;
    }
}
