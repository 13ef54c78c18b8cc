package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The whole program, started as PaymentApplication starts it, on this machine's MariaDB, Redis and
 * RabbitMQ (bin/services.sh); requests go through its own HTTP endpoints and filters.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ApiTestBase {

    /*
     * WxJava 4.4.0 fetches the WeChat Pay platform certificate from the fixed address
     * https://api.mch.weixin.qq.com/v3/certificates, whatever base URL it is given. The gateway
     * stand-in answers that host over TLS on 127.0.0.1:443 and writes, in target/gateway/wxpayv3/, a
     * hosts file naming it and a trust store holding its certificate (stubs/gateway/WxPayV3.java);
     * this JVM resolves and trusts through them, as the program started by hand does with the same
     * three -D flags. The hosts file is read once, before the first name lookup: hence here.
     */
    static {
        for (String root : new String[] {"", "../"}) {
            java.io.File dir = new java.io.File(root + "target/gateway/wxpayv3");
            if (new java.io.File(dir, "hosts").isFile() && new java.io.File(dir, "tls-trust.p12").isFile()) {
                System.setProperty("jdk.net.hosts.file", new java.io.File(dir, "hosts").getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStore", new java.io.File(dir, "tls-trust.p12").getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                break;
            }
        }
    }

    @Autowired
    protected MockMvc mockMvc;

    /** A suffix that keeps names and codes of one run apart from earlier runs on the same database. */
    protected static String unique() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /**
     * A new application (POST /apply/save_pay_apply), its merchant code being the application code,
     * as PayServiceImpl falls back to it. Returns the saved application (applyCode, applyKey, id).
     */
    protected JSONObject newApply(String applyType) throws Exception {
        String applyCode = "APP" + unique();
        JSONObject apply = new JSONObject();
        apply.put("applyName", "apply-" + applyCode);
        apply.put("applyCode", applyCode);
        apply.put("applyType", applyType);
        return postJson("/apply/save_pay_apply", apply).getJSONObject("data");
    }

    /** Saves a merchant's channel keys (POST /mchchan/save) for the code, channel and trade type. */
    protected void saveMchChan(String mchCode, String chanCode, String type, Map<String, ?> param) throws Exception {
        JSONObject mchChan = new JSONObject();
        mchChan.put("mchCode", mchCode);
        mchChan.put("mchName", "mch-" + mchCode);
        mchChan.put("chanCode", chanCode);
        mchChan.put("type", type);
        mchChan.put("wxPayParam", param);
        postJson("/mchchan/save", mchChan);
    }

    protected JSONObject postJson(String url, Object body) throws Exception {
        return call(post(url).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body)));
    }

    protected JSONObject postParams(String url, String... keyValues) throws Exception {
        MockHttpServletRequestBuilder request = post(url);
        for (int i = 0; i < keyValues.length; i += 2) {
            request.param(keyValues[i], keyValues[i + 1]);
        }
        return call(request);
    }

    protected JSONObject getParams(String url, String... keyValues) throws Exception {
        MockHttpServletRequestBuilder request = get(url);
        for (int i = 0; i < keyValues.length; i += 2) {
            request.param(keyValues[i], keyValues[i + 1]);
        }
        return call(request);
    }

    protected JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        String body = mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(body);
    }
}
