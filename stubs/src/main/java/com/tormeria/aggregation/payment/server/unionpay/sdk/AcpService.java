/*
 * Stand-in for the UnionPay ACP SDK class AcpService (copied into the project as
 * com.tormeria.aggregation.payment.server.unionpay.sdk), which no registry serves. Written from its
 * callers in this project (UnionPayServiceImpl, UnionPayClient):
 *   sign     - signs a request with the merchant's certificate key (PKCS#12 file and password):
 *              SHA256withRSA over the key=value pairs sorted by key and joined with '&' (every
 *              field except "signature"), Base64 in "signature"; "certId" is the certificate's
 *              serial number
 *   post     - posts the fields form-encoded to a gateway URL and reads the key=value& answer
 *              (values may be wrapped in {}); an empty map when there is no answer or the HTTP
 *              status is not 200
 *   validate - checks an answer's "signature" the same way, against the certificate that
 *              SDKConfig trusts (acpsdk.verifyCert.path)
 */
package com.tormeria.aggregation.payment.server.unionpay.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class AcpService {

    public static final String SIGNATURE = "signature";

    public static final String CERT_ID = "certId";

    private static final String ALGORITHM = "SHA256withRSA";

    /**
     * Signs the request with the merchant's PKCS#12 certificate; returns a copy with certId and
     * signature set.
     */
    public static Map<String, String> sign(Map<String, String> reqData, String certPath, String certPwd, String encoding) {
        Map<String, String> data = new HashMap<>(reqData);
        try (InputStream in = SDKConfig.open(certPath)) {
            char[] password = certPwd == null ? new char[0] : certPwd.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            Enumeration<String> aliases = keyStore.aliases();
            String alias = null;
            while (aliases.hasMoreElements()) {
                String next = aliases.nextElement();
                if (keyStore.isKeyEntry(next)) {
                    alias = next;
                    break;
                }
            }
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, password);
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
            data.put(CERT_ID, cert.getSerialNumber().toString());
            data.remove(SIGNATURE);
            Signature signer = Signature.getInstance(ALGORITHM);
            signer.initSign(privateKey);
            signer.update(signString(data).getBytes(Charset.forName(encoding)));
            data.put(SIGNATURE, Base64.getEncoder().encodeToString(signer.sign()));
            return data;
        } catch (Exception e) {
            LogUtil.writeErrorLog("sign failed: " + e.getMessage());
            throw new IllegalStateException("UnionPay sign failed", e);
        }
    }

    /**
     * Posts the fields form-encoded and parses the key=value& answer.
     */
    public static Map<String, String> post(Map<String, String> reqData, String reqUrl, String encoding) {
        Map<String, String> rspData = new HashMap<>();
        LogUtil.writeLog("request url: " + reqUrl);
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : reqData.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encoding));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=" + encoding);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(encoding));
            }
            int status = conn.getResponseCode();
            if (status != 200) {
                LogUtil.writeErrorLog("http status: " + status);
                return rspData;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                in.transferTo(buffer);
            }
            String answer = buffer.toString(encoding).trim();
            LogUtil.writeLog("answer: " + answer);
            rspData.putAll(parse(answer));
        } catch (Exception e) {
            LogUtil.writeErrorLog("post failed: " + e.getMessage());
        }
        return rspData;
    }

    /**
     * Checks the answer's signature against the certificate SDKConfig trusts.
     */
    public static boolean validate(Map<String, String> rspData, String encoding) {
        String signature = rspData.get(SIGNATURE);
        String certPath = SDKConfig.getConfig().getVerifyCertPath();
        if (signature == null || certPath == null) {
            LogUtil.writeErrorLog("no signature or no verify certificate");
            return false;
        }
        Map<String, String> data = new HashMap<>(rspData);
        data.remove(SIGNATURE);
        try (InputStream in = SDKConfig.open(certPath)) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            Signature verifier = Signature.getInstance(ALGORITHM);
            verifier.initVerify(cert.getPublicKey());
            verifier.update(signString(data).getBytes(Charset.forName(encoding)));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            LogUtil.writeErrorLog("validate failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * key=value pairs sorted by key, joined with '&'.
     */
    private static String signString(Map<String, String> data) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(data).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Splits key=value&key=value; '&' and '=' inside {...} belong to the value.
     */
    private static Map<String, String> parse(String answer) {
        Map<String, String> map = new LinkedHashMap<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= answer.length(); i++) {
            char c = i < answer.length() ? answer.charAt(i) : '&';
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            } else if (c == '&' && depth == 0) {
                String pair = answer.substring(start, i);
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
                start = i + 1;
            }
        }
        return map;
    }
}
