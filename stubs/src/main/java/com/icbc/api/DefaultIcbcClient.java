/*
 * Stand-in for the ICBC open-API SDK class com.icbc.api.DefaultIcbcClient, which no registry
 * serves. Written from its caller in this project (service/impl/ICBCPayServiceImpl:
 * new DefaultIcbcClient(appId, "RSA2", appPrivateKey, gatewayPublicKey) and
 * execute(request, msgId)), called members only.
 *
 * Wire format, shared with the gateway stand-in: the request is POSTed form-encoded
 * (application/x-www-form-urlencoded, UTF-8) to the request's serviceUrl with the parameters
 * app_id, msg_id, format=json, charset=UTF-8, sign_type, timestamp (yyyy-MM-dd HH:mm:ss),
 * biz_content (the JSON text of the biz-content object) and sign. sign is Base64 of
 * SHA256withRSA (SHA1withRSA when sign_type is "RSA") with the app's private key (PKCS#8, Base64)
 * over all other non-empty parameters sorted by name and joined as k1=v1&k2=v2 (values not
 * URL-encoded). The answer is JSON: {"response_biz_content":{...},"sign":"..."}; sign is checked,
 * with the gateway's public key (X.509, Base64), over the exact text of the response_biz_content
 * value, which is then read into the response class.
 */
package com.icbc.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class DefaultIcbcClient {

    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 30000;

    private final String appId;

    private final String signType;

    private final String privateKey;

    private final String icbcPublicKey;

    /**
     * @param appId         the app id the gateway gave the merchant
     * @param signType      "RSA2" (SHA256withRSA) or "RSA" (SHA1withRSA)
     * @param privateKey    the app's RSA private key, used to sign requests
     * @param icbcPublicKey the gateway's RSA public key, used to check answers
     */
    public DefaultIcbcClient(String appId, String signType, String privateKey, String icbcPublicKey) {
        this.appId = appId;
        this.signType = signType;
        this.privateKey = privateKey;
        this.icbcPublicKey = icbcPublicKey;
    }

    public <T extends IcbcResponse> T execute(IcbcRequest<T> request, String msgId) throws IcbcApiException {
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("msg_id", msgId);
        params.put("format", "json");
        params.put("charset", "UTF-8");
        params.put("sign_type", signType);
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("biz_content", JSON.toJSONString(request.getBizContent()));
        params.put("sign", sign(signContent(params)));

        String answer = post(request.getServiceUrl(), params);
        String bizContent = rawValue(answer, "response_biz_content");
        if (bizContent == null) {
            throw new IcbcApiException("no response_biz_content in answer: " + answer);
        }
        String sign;
        try {
            sign = JSONObject.parseObject(answer).getString("sign");
        } catch (RuntimeException e) {
            throw new IcbcApiException("answer is not JSON: " + answer, e);
        }
        if (sign == null || !verify(bizContent, sign)) {
            throw new IcbcApiException("answer signature check failed");
        }
        try {
            return JSON.parseObject(bizContent, request.getResponseClass());
        } catch (RuntimeException e) {
            throw new IcbcApiException("cannot read response_biz_content: " + e.getMessage(), e);
        }
    }

    private static String signContent(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty() || "sign".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    private String algorithm() {
        return "RSA".equals(signType) ? "SHA1withRSA" : "SHA256withRSA";
    }

    private String sign(String content) throws IcbcApiException {
        try {
            Signature signature = Signature.getInstance(algorithm());
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodeKey(privateKey))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new IcbcApiException("cannot sign with the app private key: " + e.getMessage(), e);
        }
    }

    private boolean verify(String content, String sign) throws IcbcApiException {
        try {
            Signature signature = Signature.getInstance(algorithm());
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeKey(icbcPublicKey))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new IcbcApiException("cannot check the answer signature: " + e.getMessage(), e);
        }
    }

    private static byte[] decodeKey(String key) {
        return Base64.getDecoder().decode(key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""));
    }

    private static String post(String url, Map<String, String> params) throws IcbcApiException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IcbcApiException("http status " + status + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                in.transferTo(buffer);
                return buffer.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IcbcApiException("cannot call " + url + ": " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The exact text of the JSON object value under key, found by matching braces outside
     * strings; null when the key or an object value is missing.
     */
    private static String rawValue(String json, String key) {
        int at = json.indexOf("\"" + key + "\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 2;
        while (start < json.length() && (Character.isWhitespace(json.charAt(start)) || json.charAt(start) == ':')) {
            start++;
        }
        if (start >= json.length() || json.charAt(start) != '{') {
            return null;
        }
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return json.substring(start, i + 1);
            }
        }
        return null;
    }
}
