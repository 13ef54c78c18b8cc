/*
 * Holds payment account settings as a Lombok @Data bean with no logic of its own, so generated
 * getters, setters, equals, hashCode and toString cover every field. Public fields can also be
 * read or written directly, while private ones such as mchAccount and the certificate fields go
 * only through the accessors.
 */
package com.tormeria.aggregation.payment.common.payparam;

import com.tormeria.aggregation.payment.common.vo.transfer.CrtUploadResp;
import lombok.Data;

/**
 * 微信支付参数
 *
 */
@Data
public class WxPayParam {

    /**
     * 被服务商商户号
     */
    private String mchAccount;


    /**
     * 应用ID
     */
    public String appId;
    /**
     * UHyId
     */
    public String uHyId;
    /**
     * 海云登录账号
     */
    public String hyLoginNumber;
    /**
     * 海云申请ID
     */
    public String hyApplyId;
    /**
     *  海云申请KEY
     */
    public String hyApplyKey;
    /**
     * 应用私钥
     */
    private String appPrivateKey;
    /**
     * 商户公钥
     */
    private String mchPublicKey;
    /**
     * 申请单号
     */
    private String applyCode;
    /**
     * 微信秘钥
     */
    public String keyPath;
    /**
     * 用户ID
     */
    public String userId;

    /**
     * 二级商户
     */
    public String subMchId;


    /**
     * 二级商户 app Id
     */
    public String subAppId;

    /**
     * 密钥
     */
    public String secret;

    /**
     * 姓名
     */
    public String mchName;


    /**
     * appAuthToken
     */
    public String appAuthToken;


    /**
     * payNotifyUrl
     */
    public String payNotifyUrl;

    /**
     * Typed as the certificate upload response object, not a path String, and reachable only
     * through getCertPath and setCertPath.
     */
    private CrtUploadResp certPath;

    /**
     * Same response type as certPath, with getAlipayPublicCertPath and setAlipayPublicCertPath as
     * its accessors.
     */
    private CrtUploadResp alipayPublicCertPath;

    /**
     * Also a CrtUploadResp, reached through getRootCertPath and setRootCertPath.
     */
    private CrtUploadResp rootCertPath;

    /**
     * 服务商商户号
     */
    private String sysServiceProviderId;


}
