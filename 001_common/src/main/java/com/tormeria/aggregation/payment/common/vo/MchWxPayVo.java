/*
 * Carries WeChat merchant payment parameters on top of the inherited MchChan data: app id,
 * merchant number, merchant key and certificate path. These are exposed both as public fields and
 * through getters and setters. Equality, hashing and the text form are built from these four
 * values only, read through the getters, so the inherited part has no effect on them.
 */
package com.tormeria.aggregation.payment.common.vo;

import com.tormeria.aggregation.payment.common.model.MchChan;

import io.swagger.annotations.ApiModel;

@ApiModel(value = "微信商户参数vo")
public class MchWxPayVo extends MchChan {

    /**
     * 公众号APPID
     */
    public String wxAppId;

    /**
     * 商户号
     */
    public String wxMchId;

    /**
     * 商户密钥
     */
    public String wxMchKey;

    /**
     * 证书地址
     */
    public String wxKeyPath;

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxMchId() {
        return wxMchId;
    }

    public String getWxMchKey() {
        return wxMchKey;
    }

    public String getWxKeyPath() {
        return wxKeyPath;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void setWxMchId(String wxMchId) {
        this.wxMchId = wxMchId;
    }

    public void setWxMchKey(String wxMchKey) {
        this.wxMchKey = wxMchKey;
    }

    public void setWxKeyPath(String wxKeyPath) {
        this.wxKeyPath = wxKeyPath;
    }

    public String toString() {
        return "MchWxPayVo(wxAppId=" + this.getWxAppId() + ", wxMchId=" + this.getWxMchId() + ", wxMchKey=" + this.getWxMchKey() + ", wxKeyPath=" + this.getWxKeyPath() + ")";
    }

    /**
     * Two objects compare equal when each of the four WeChat fields matches, with null equal only
     * to null. super.equals is not called, so two objects that differ only in inherited values are
     * equal.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MchWxPayVo)) return false;
        MchWxPayVo other = (MchWxPayVo) o;
        // Calling canEqual on the other object keeps equality symmetric: if a subclass overrides
        // canEqual to reject MchWxPayVo, the comparison fails in both directions.
        if (!other.canEqual(this)) return false;
        Object this$wxAppId = this.getWxAppId();
        Object other$wxAppId = other.getWxAppId();
        if (this$wxAppId == null ? other$wxAppId != null : !this$wxAppId.equals(other$wxAppId)) return false;
        Object this$wxMchId = this.getWxMchId();
        Object other$wxMchId = other.getWxMchId();
        if (this$wxMchId == null ? other$wxMchId != null : !this$wxMchId.equals(other$wxMchId)) return false;
        Object this$wxMchKey = this.getWxMchKey();
        Object other$wxMchKey = other.getWxMchKey();
        if (this$wxMchKey == null ? other$wxMchKey != null : !this$wxMchKey.equals(other$wxMchKey)) return false;
        Object this$wxKeyPath = this.getWxKeyPath();
        Object other$wxKeyPath = other.getWxKeyPath();
        if (this$wxKeyPath == null ? other$wxKeyPath != null : !this$wxKeyPath.equals(other$wxKeyPath)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof MchWxPayVo;
    }

    /**
     * Folds the four fields with multiplier 59 and uses 43 for null. With all four null the result
     * runs 1 → 102 → 6061 → 357642 → 21100921.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $wxAppId = this.getWxAppId();
        result = result * PRIME + ($wxAppId == null ? 43 : $wxAppId.hashCode());
        Object $wxMchId = this.getWxMchId();
        result = result * PRIME + ($wxMchId == null ? 43 : $wxMchId.hashCode());
        Object $wxMchKey = this.getWxMchKey();
        result = result * PRIME + ($wxMchKey == null ? 43 : $wxMchKey.hashCode());
        Object $wxKeyPath = this.getWxKeyPath();
        result = result * PRIME + ($wxKeyPath == null ? 43 : $wxKeyPath.hashCode());
        return result;
    }
}
