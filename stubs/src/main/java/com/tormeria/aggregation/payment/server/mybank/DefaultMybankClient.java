/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class DefaultMybankClient, which no
 * registry serves. Written from its callers in this project (addition/MybankAddition,
 * mybank/business/MybankProfitSharing: new DefaultMybankClient(serverUrl, privateKey, publicKey)
 * and execute(request)), called members only.
 *
 * Wire format, shared with manage.CommonRequestHandler and the gateway stand-in:
 *   <?xml version="1.0" encoding="UTF-8"?><document><request id="request"><head>...</head>
 *   <body>...</body></request><Signature>BASE64</Signature></document>
 * The head holds Version, AppId, Function, ReqTime (yyyyMMddHHmmss), ReqTimeZone, ReqMsgId,
 * InputCharset and SignType; the body holds one element per non-null field of the body model, named
 * after the field with its first letter in upper case. Signature is SHA256withRSA, Base64, over the
 * exact text from "<request" to "</request>" with the institution's private key (PKCS#8, Base64).
 * The document is POSTed as application/xml to serverUrl. The answer has the same shape with
 * <response id="response"> in place of <request>; its Signature (over "<response" .. "</response>")
 * is checked with the bank's public key (X.509, Base64), and its body, which carries a RespInfo
 * element (ResultStatus, ResultCode, ResultMsg) and the answer fields, is read into the response
 * class.
 */
package com.tormeria.aggregation.payment.server.mybank;

import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.internal.parser.xml.XmlConverter;
import com.tormeria.aggregation.payment.server.mybank.internal.util.MybankSignature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class DefaultMybankClient implements MybankClient {

    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 30000;

    private final String serverUrl;

    private final String privateKey;

    private final String publicKey;

    /**
     * @param serverUrl  the bank's API address
     * @param privateKey the institution's RSA private key, used to sign requests
     * @param publicKey  the bank's RSA public key, used to check answers
     */
    public DefaultMybankClient(String serverUrl, String privateKey, String publicKey) {
        this.serverUrl = serverUrl;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    @Override
    public <T extends MybankResponse> T execute(MybankRequest<T> request) throws MybankApiException {
        String requestXml = MybankSignature.signXml(buildRequestXml(request), "request", privateKey);
        String responseXml = post(requestXml);
        if (!MybankSignature.verifyXml(responseXml, "response", publicKey)) {
            throw new MybankApiException("SIGN_CHECK_FAIL", "response signature check failed");
        }
        T response = XmlConverter.getInstance().toResponse(responseXml, request.getResponseClass());
        response.setRequestContent(requestXml);
        response.setXmlContent(responseXml);
        return response;
    }

    private String buildRequestXml(MybankRequest<?> request) throws MybankApiException {
        RequestHead head = new RequestHead();
        head.setVersion(request.getApiVersion());
        head.setAppId(request.getAppId());
        head.setFunction(request.getApiFunction());
        head.setReqTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        head.setReqTimeZone("UTC+8");
        head.setReqMsgId(UUID.randomUUID().toString().replace("-", ""));
        head.setInputCharset("UTF-8");
        head.setSignType("RSA");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><request id=\"request\">"
                + "<head>" + XmlConverter.toElements(head) + "</head>"
                + "<body>" + XmlConverter.toElements(request.getRequestBody()) + "</body>"
                + "</request></document>";
    }

    private String post(String body) throws MybankApiException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new MybankApiException("HTTP_ERROR", "http status " + status + " from " + serverUrl);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                in.transferTo(buffer);
                return buffer.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new MybankApiException("IO_ERROR", e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
