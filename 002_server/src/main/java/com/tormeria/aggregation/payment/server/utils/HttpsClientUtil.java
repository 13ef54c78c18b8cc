package com.tormeria.aggregation.payment.server.utils;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON over HTTP(S) to the merchants' notify URLs and to HeePay.
 */
public class HttpsClientUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpsClientUtil.class);

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * POSTs json as application/json and parses the answer as a JSON object. Returns null when the
     * call fails or the answer is empty or not a JSON object; callers treat null as "no answer".
     */
    public static JSONObject doPostForJson(String url, String json) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
                    .build();
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            log.info("doPostForJson url={},status={},body={}", url, response.statusCode(), response.body());
            return JSONObject.parseObject(response.body());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error("doPostForJson interrupted url={}", url, e);
            return null;
        } catch (Exception e) {
            log.error("doPostForJson failed url={}", url, e);
            return null;
        }
    }
}
