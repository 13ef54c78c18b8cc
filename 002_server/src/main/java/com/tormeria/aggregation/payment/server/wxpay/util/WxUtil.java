/*
 * Converts WeChat Pay v2 messages between flat XML and maps, and signs them. xmlToMap reads an
 * answer's first-level elements into a map. mapToXml writes a request map under an <xml> root.
 * generateSignature builds the canonical sorted string from the same kind of map and hashes it
 * with MD5 or HMAC-SHA256. The signature is computed before the sign entry is put into the map,
 * because generateSignature skips any key named sign.
 */
package com.tormeria.aggregation.payment.server.wxpay.util;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 微信支付 v2 工具：XML 与 Map 互转、签名
 */
public class WxUtil {

    private static final String FIELD_SIGN = "sign";

    private static final String HMACSHA256 = "HMAC-SHA256";

    /**
     * XML 转 Map，取根节点下的一级子元素
     */
    public static Map<String, Object> xmlToMap(String strXml) throws Exception {
        Map<String, Object> data = new HashMap<>();
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // With this feature set, any document that carries a DOCTYPE declaration makes parse
        // throw, so no DTD or entity declarations are processed.
        documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document doc = documentBuilder.parse(new ByteArrayInputStream(strXml.getBytes(StandardCharsets.UTF_8)));
        doc.getDocumentElement().normalize();
        NodeList nodeList = doc.getDocumentElement().getChildNodes();
        for (int idx = 0; idx < nodeList.getLength(); ++idx) {
            Node node = nodeList.item(idx);
            // Only element children are kept; whitespace text between the tags is skipped. A
            // nested element becomes the joined text of all its descendants.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                // If a tag name appears twice, the later value overwrites the earlier one.
                data.put(element.getNodeName(), element.getTextContent());
            }
        }
        return data;
    }

    /**
     * Map 转 XML，根节点为 xml，空值不输出
     */
    public static String mapToXml(Map<String, Object> data) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("xml");
        document.appendChild(root);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Null values are left out, but an empty string still yields an empty element.
            if (entry.getValue() == null) {
                continue;
            }
            Element filed = document.createElement(entry.getKey());
            filed.appendChild(document.createTextNode(entry.getValue().toString().trim()));
            root.appendChild(filed);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // No XML declaration is written, so the output starts directly with <xml>.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.getBuffer().toString();
    }

    /**
     * 生成签名：参数名按 ASCII 排序，跳过空值与 sign，key=value 以 & 连接，末尾拼 &key=商户密钥，
     * 再做 MD5（或 HMAC-SHA256），结果转大写十六进制
     */
    public static String generateSignature(Map<String, Object> data, String key, String signType) throws Exception {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders the keys by String.compareTo, which is code-unit (ASCII) order. For
        // example, {nonce_str=abc, appid=wx1, sign=X} with key K gives
        // "appid=wx1&nonce_str=abc&key=K".
        for (Map.Entry<String, Object> entry : new TreeMap<>(data).entrySet()) {
            if (FIELD_SIGN.equals(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            String value = entry.getValue().toString().trim();
            // A value that is blank after trimming is skipped like a null one. The trimmed value
            // is what gets signed, matching what mapToXml writes.
            if (value.length() > 0) {
                sb.append(entry.getKey()).append("=").append(value).append("&");
            }
        }
        sb.append("key=").append(key);
        byte[] digest;
        // Any signType other than exactly "HMAC-SHA256", null included, falls through to MD5.
        if (HMACSHA256.equals(signType)) {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            // The merchant key serves both as the HMAC secret and as the trailing key= part of the
            // signed string.
            sha256Hmac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            digest = sha256Hmac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // The mask keeps negative bytes from printing as sign-extended values. Each byte
            // becomes two upper-case hex digits, so MD5 gives 32 characters and HMAC-SHA256 gives
            // 64.
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
