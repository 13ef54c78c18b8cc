/*
 * A request envelope whose fields use the channel's parameter names. downloadOrder fills every
 * field for a bill-download call and then signs. Callers that build through newBuilder must call
 * createSign after all other fields are set, because the signature covers each of them.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import com.tormeria.aggregation.payment.common.model.ThirdPartyRelation;
import com.tormeria.aggregation.payment.server.hypay.HyPayConfigConstant;
import com.tormeria.aggregation.payment.server.hypay.hyutil.SignUtil;

import io.swagger.annotations.ApiModel;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 汇元公共请求参数：业务参数以 JSON 字符串放在 biz_content 中，整体以 MD5 签名
 */
@ApiModel("汇元公共请求参数")
@Data
@Builder(builderMethodName = "newBuilder")
@NoArgsConstructor
@AllArgsConstructor
public class HyPublicParameReqVO {

    private static final Logger log = LoggerFactory.getLogger(HyPublicParameReqVO.class);

    /**
     * 接口版本
     */
    private String version;

    /**
     * 汇元应用id
     */
    private String app_id;

    /**
     * 汇元商户号
     */
    private String mch_uid;

    /**
     * 编码
     */
    private String charset;

    /**
     * 请求时间 yyyyMMddHHmmss
     */
    private String timestamp;

    /**
     * 签名方式
     */
    private String sign_type;

    /**
     * 接口名称
     */
    private String method;

    /**
     * 业务参数 JSON
     */
    private String biz_content;

    /**
     * 签名
     */
    private String sign;

    /**
     * 生成签名并写入 sign：除 sign 外的公共参数按参数名 ASCII 排序，key=value 以 & 连接，
     * 末尾拼 &key=应用密钥，MD5 后转大写。任一公共参数或密钥为空时不签名，返回 false。
     */
    public boolean createSign(String key) {
        // A TreeMap sorts the keys in natural String order, which for these ASCII names gives
        // app_id, biz_content, charset, mch_uid, method, sign_type, timestamp, version.
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", app_id);
        params.put("biz_content", biz_content);
        params.put("charset", charset);
        params.put("mch_uid", mch_uid);
        params.put("method", method);
        params.put("sign_type", sign_type);
        params.put("timestamp", timestamp);
        params.put("version", version);
        // A blank key or any blank value stops signing, and sign keeps whatever value it had
        // before.
        if (StringUtils.isBlank(key) || params.values().stream().anyMatch(StringUtils::isBlank)) {
            log.error("[汇付宝] 签名失败,参数不能为空:{}", params);
            return false;
        }
        StringBuilder builder = new StringBuilder();
        // Every pair ends with &, so the key pair follows directly, as in
        // app_id=A&biz_content=B&...&version=V&key=K.
        params.forEach((k, v) -> builder.append(k).append("=").append(v).append("&"));
        builder.append("key").append("=").append(key);
        // MD5en returns 32 lowercase hex characters, so the stored sign is 32 uppercase hex
        // characters.
        this.sign = SignUtil.MD5en(builder.toString()).toUpperCase();
        return true;
    }

    /**
     * 对账文件下载请求：用关联关系中的汇元应用id、商户号和密钥填好公共参数并签名
     */
    public HyPublicParameReqVO downloadOrder(ThirdPartyRelation relation, String bizJson) {
        this.version = HyPayConfigConstant.VERSION;
        this.app_id = relation.getHyApplyId();
        this.mch_uid = relation.getHyUid();
        this.charset = HyPayConfigConstant.CHARSET;
        // Local time to the second; it is part of the signed string, so it must be set before
        // createSign.
        this.timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        this.sign_type = HyPayConfigConstant.SIGN_TYPE;
        this.method = HyPayConfigConstant.BILL_DOWNLOAD;
        this.biz_content = bizJson;
        // Signs with the relation's key after every field above is set, since each of them is part
        // of the signed string.
        createSign(relation.getHyApplyKey());
        return this;
    }
}
