/*
 * Holds the bill-download reply that getBill builds by parsing JSON, and fastjson fills these
 * properties through the setters by key name. The url property carries the address from which the
 * bill file can be downloaded.
 */
package com.tormeria.aggregation.payment.server.hypay.reconciliation;

import com.tormeria.aggregation.payment.server.hypay.HyPay.HyPublicParameRespVO;

/**
 * <p>对账单返回</p>
 */
public class BillResBO {

    private HyPublicParameRespVO hyPublicParameRespVO;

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

    public HyPublicParameRespVO getHyPublicParameRespVO() {
        return hyPublicParameRespVO;
    }

    public void setHyPublicParameRespVO(HyPublicParameRespVO hyPublicParameRespVO) {
        this.hyPublicParameRespVO = hyPublicParameRespVO;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMch_uid() {
        return mch_uid;
    }

    public void setMch_uid(String mch_uid) {
        this.mch_uid = mch_uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
