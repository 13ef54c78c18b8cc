/*
 * Builds small JSON strings from a service code and the configured bill environment, using
 * fastjson. The environment sits in a static field that Spring fills by calling the instance
 * setter when this component is created. The static methods only see a value after that; before
 * it, the env entry is null.
 */
package com.tormeria.aggregation.payment.server.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MapToJsonUtils {
    private static final Logger log = LoggerFactory.getLogger(MapToJsonUtils.class);

    private static String billSaveEnvironment;

    /**
     * 初始化map然后转化Json字符串
     *
     * @param serviceCode
     * @return
     */
    public static String mapInitAndToJsonString(String serviceCode) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("serviceCode", serviceCode);
        map.put("env", billSaveEnvironment);
        String jsonString = JSONObject.toJSONString(JSONObject.toJSONString(map));
        log.info("map转换Json字符串结果为:" + jsonString);
        return jsonString;
    }

    /**
     * 初始化支付透传map然后转化Json字符串
     *
     * @param serviceCode
     * @param applyCode
     * @param payType
     * @return
     */
    public static String mapInitAndToJsonString(String serviceCode, String applyCode, String payType) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("s", serviceCode);
        map.put("e", billSaveEnvironment);
        // Joins the three arguments with hyphens, e.g. applyCode A1, serviceCode S2 and payType P3
        // give "A1-S2-P3"; a null argument appears as the text null.
        map.put("m",applyCode + "-" +serviceCode +"-"+payType);
        String jsonString = JSONObject.toJSONString(map);
        log.info("支付预留字段map转换Json字符串结果为:" + jsonString);
        return jsonString;
    }



    @Value("${pay.bill.environment}")
    public void setBillSaveEnvironment(String billSaveEnvironment) {
        MapToJsonUtils.billSaveEnvironment = billSaveEnvironment;
    }
}
