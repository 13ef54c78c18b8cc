/*
 * Sends WeChat Pay v2 XML bodies by HTTP POST and returns the raw answer. postForBytes opens the
 * connection, writes the body as UTF-8 and drains the response into bytes through readAll.
 * httpsSSLRequest is the same call with the certificate flag set, decoded as UTF-8 text.
 */
package com.tormeria.aggregation.payment.server.wxpay.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信支付 v2 的 HTTP 请求：以 XML 报文 POST
 */
public class HttpUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);

    private static final int CONNECT_TIMEOUT = 8000;

    private static final int READ_TIMEOUT = 10000;

    /**
     * POST 报文，返回应答字节
     *
     * @param useCert 是否双向证书请求（证书取 JVM 的 javax.net.ssl.keyStore 设置）
     */
    public static byte[] postForBytes(String url, String body, boolean useCert) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The default SSLContext is set only when a certificate call is asked for and the URL is
        // HTTPS; a plain HTTP URL with useCert true goes out without it.
        if (useCert && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        }
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
        try {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            log.info("[HttpUtil] POST {} 返回HTTP状态:{}", url, conn.getResponseCode());
            // A status of 400 or more carries its body on the error stream, so an error answer's
            // body is still returned instead of getInputStream throwing.
            try (InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                return readAll(in);
            }
        } finally {
            // Runs after success and failure alike, so the connection is released even when
            // writing the body or reading the answer throws.
            conn.disconnect();
        }
    }

    /**
     * 双向证书请求，返回应答文本
     */
    public static String httpsSSLRequest(String url, String body) throws Exception {
        return new String(postForBytes(url, body, true), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getErrorStream can give null when the error answer has no body; an empty array is
        // returned then.
        if (in == null) {
            return out.toByteArray();
        }
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
