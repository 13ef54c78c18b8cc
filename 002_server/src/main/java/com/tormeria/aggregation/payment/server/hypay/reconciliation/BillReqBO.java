/*
 * Builds and sends a bill-download request. The builder sets the time range and bill type,
 * setHyPublicParameReqVO packs them into the public parameter object and signs it, and getBill
 * posts that object and maps the JSON reply to BillResBO. The setter must be called after the
 * three fields are set and before getBill.
 */
package com.tormeria.aggregation.payment.server.hypay.reconciliation;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyPublicParameReqVO;
import com.tormeria.aggregation.payment.server.hypay.HyPayConfigConstant;
import com.tormeria.aggregation.payment.server.utils.HttpsClientUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>对账单请求BO</p>
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BillReqBO {

    private static final Logger log = LoggerFactory.getLogger(BillReqBO.class);

    /**
     * As initialized finals, the endpoint and method name are fixed per instance and are not
     * parameters of the builder or the all-args constructor.
     */
    private final String URL = HyPayConfigConstant.URL_DOWNLOAD_BILL;
    private final String METHOD= "heemoney.bill.download";
    private HyPublicParameReqVO hyPublicParameReqVO;
    /**
     * 起始时间
     */
    private String begin_time;
    /**
     * 结束时间
     */
    private String end_time;
    /**
     * 对账单类型
     */
    private String bill_type;

    public void setHyPublicParameReqVO(HyPublicParameReqVO hyPublicParamReqVOTemp){
        this.hyPublicParameReqVO = hyPublicParamReqVOTemp;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("begin_time",this.begin_time);
        jsonObject.put("end_time",this.end_time);
        jsonObject.put("bill_type",this.bill_type);
        hyPublicParameReqVO.setBiz_content(jsonObject.toJSONString());
        hyPublicParameReqVO.setMethod(METHOD);
        hyPublicParameReqVO.setVersion("1.0");
        // The timestamp is the local time in the 14-digit yyyyMMddHHmmss form.
        hyPublicParameReqVO.setTimestamp(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        hyPublicParameReqVO.setSign_type("MD5");
        hyPublicParameReqVO.setCharset("UTF-8");
        // Signing runs last, after every other field of the public object has been filled.
        hyPublicParameReqVO.createSign("YOUR_SIGN_KEY");

    }

    public BillResBO getBill(){
        // Only the public object is serialized, so this object's own fields reach the server only
        // inside biz_content. The reply is turned back into a string for logging and then parsed
        // into BillResBO.
        JSONObject jsonObject = HttpsClientUtil.doPostForJson(URL, JSONObject.toJSONString(this.hyPublicParameReqVO));
        String result = jsonObject.toJSONString();
        log.info("get hy bill ="+result);
        return JSONObject.parseObject(result,BillResBO.class);
    }

}
