/*
 * Holds the remote-call addresses injected from settings, relative paths for pay redirects and the
 * cloud push services, and WeChat OAuth URL templates whose hosts are rewritten from settings. The
 * templates are mutable static fields: class loading sets their default text, and setWxOauth,
 * which Spring runs when it wires this bean, replaces the host prefixes in place. Code that reads
 * the templates before then sees the default hosts. Only the two instance addresses take part in
 * equality, hashing and toString.
 */
package com.tormeria.aggregation.payment.server.constant;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Spring bean holding the two injected addresses; the static URL templates are plain class fields,
 * but the WeChat OAuth ones get their hosts from the settings only when this bean is made.
 */
@Component
public class URLConstant {


    @Value("${remote.call.address}")
    private String remoteCallAddress;

    @Value("${byh.call.address}")
    private String byhCallAddress;

    /**
     * 微信网页授权的两个主机及 SCOPE_TYPE_SNSAPI_BASE_B 的应用 id、回调地址取自配置 wx.oauth.*
     */
    @Autowired
    public void setWxOauth(@Value("${wx.oauth.openHost}") String openHost, @Value("${wx.oauth.apiHost}") String apiHost,
                           @Value("${wx.oauth.appId}") String appId, @Value("${wx.oauth.redirectHost}") String redirectHost) {
        // Each replace edits the current static value, so a second call finds no default host left
        // and changes nothing; this depends on running once, after the static initializers have
        // set the defaults.
        GET_OAUTH_TOKEN = GET_OAUTH_TOKEN.replace("https://api.weixin.qq.com", apiHost);
        SCOPE_TYPE_SNSAPI_BASE = SCOPE_TYPE_SNSAPI_BASE.replace("https://open.weixin.qq.com", openHost);
        SCOPE_TYPE_SNSAPI_USERINFO = SCOPE_TYPE_SNSAPI_USERINFO.replace("https://open.weixin.qq.com", openHost);
        // Besides the host, this fills in the fixed app id and swaps the redirect prefix while
        // keeping the /qr_code/get_openid path, so a redirectHost of H gives
        // redirect_uri=H/qr_code/get_openid; the state stays fixed, unlike the other templates,
        // which take it through %s.
        SCOPE_TYPE_SNSAPI_BASE_B = SCOPE_TYPE_SNSAPI_BASE_B.replace("https://open.weixin.qq.com", openHost)
                .replace("YOUR_WECHAT_APP_ID", appId).replace("https://devapi.payment.example/cloud/aggregation", redirectHost);
    }

    /**
     * 通过code换取网页授权access_token
     */
    public static String GET_OAUTH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

    /**
     * 获取用户唯一标识openId的地址
     */
    public static String SCOPE_TYPE_SNSAPI_BASE = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=%s&redirect_uri=%s&response_type=code&scope=snsapi_base&state=%s#wechat_redirect";

    /**
     * 通过SCOPE_TYPE_SNSAPI_USERINFO方式去获取到accessToken，这种方式需要用户手动同意授权，获取相应accessToken
     */
    public static String SCOPE_TYPE_SNSAPI_USERINFO = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=%s&redirect_uri=%s&response_type=code&scope=snsapi_userinfo&state=%s#wechat_redirect";

    /**
     * 用户获取openId后重定向的地址
     */
    public static String REDIRECT_URI="/qr_code/order_pay";

    /**
     * 用户跳转地址用于获取openId回调地址
     */
    public static String GET_OPENID_URI="/qr_code/get_openid";

    /**
     * 微信转账获取openId的redirect地址
     */
    public static String GET_TRANSFER_OPENID_URI="/qr_code/transfer_save_openid";

    /**
     * 以snsapi_base方式获取openId的固定授权地址
     */
    public static String SCOPE_TYPE_SNSAPI_BASE_B = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID" +
            "&redirect_uri=https://devapi.payment.example/cloud/aggregation/qr_code/get_openid&response_type=code&scope=snsapi_base&state=123#wechat_redirect";

    /**
     * These push-service paths carry no host and are final, so setWxOauth leaves them untouched.
     */
    public static final String CLOUD_ALISMS_URL = "/cloud/push/alismsapi/sendAuthCodeWithPhone";

    public static final String CLOUD_ALISMS_VERIFY_URL = "/cloud/push/alismsapi/verifialismsauthcode";

    public static final String CLOUD_EMAIL_URL = "/cloud/push/mail/send";

    public static final String CLOUD_EMAIL_VERIFY_URL = "/cloud/push/mail/verify";

    public static final String CLOUD_IMAGE_URL = "/cloud/push/imageapi/getimagecode";

    public static final String CLOUD_IMAGE_VERIFY_URL = "/cloud/push/imageapi/verifiImageCode";

    public String getRemoteCallAddress() {
        return remoteCallAddress;
    }

    public String getByhCallAddress() {
        return byhCallAddress;
    }

    /**
     * These setters can change the injected addresses after wiring; they do not touch the OAuth
     * templates.
     */
    public void setRemoteCallAddress(final String remoteCallAddress) {
        this.remoteCallAddress = remoteCallAddress;
    }

    public void setByhCallAddress(final String byhCallAddress) {
        this.byhCallAddress = byhCallAddress;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof URLConstant)) return false;
        final URLConstant other = (URLConstant) o;
        // canEqual lets a subclass refuse equality, which keeps equals symmetric when only one
        // side is a subclass that overrides it.
        if (!other.canEqual(this)) return false;
        final Object this$remoteCallAddress = this.getRemoteCallAddress();
        final Object other$remoteCallAddress = other.getRemoteCallAddress();
        // The comparison is null-safe: two null addresses count as equal, while one null and one
        // set address do not.
        if (this$remoteCallAddress == null ? other$remoteCallAddress != null : !this$remoteCallAddress.equals(other$remoteCallAddress))
            return false;
        final Object this$byhCallAddress = this.getByhCallAddress();
        final Object other$byhCallAddress = other.getByhCallAddress();
        if (this$byhCallAddress == null ? other$byhCallAddress != null : !this$byhCallAddress.equals(other$byhCallAddress))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof URLConstant;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $remoteCallAddress = this.getRemoteCallAddress();
        // A null field hashes as 43, so with both addresses null the result is (1*59+43)*59+43 =
        // 6061; equal objects always hash alike because the same two fields feed equals.
        result = result * PRIME + ($remoteCallAddress == null ? 43 : $remoteCallAddress.hashCode());
        final Object $byhCallAddress = this.getByhCallAddress();
        result = result * PRIME + ($byhCallAddress == null ? 43 : $byhCallAddress.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints only the two injected addresses, not the static URL templates.
        return "URLConstant(remoteCallAddress=" + this.getRemoteCallAddress() + ", byhCallAddress=" + this.getByhCallAddress() + ")";
    }
}
