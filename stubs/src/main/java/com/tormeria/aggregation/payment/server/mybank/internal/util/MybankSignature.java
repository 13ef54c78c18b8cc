/*
 * Stand-in for the signing part of the MYbank (网商银行) bkcloudfunds open-API SDK, which no registry
 * serves. Written from its callers in this project: DefaultMybankClient signs requests and checks
 * answers with it, and manage.CommonRequestHandler signs its replies to notifications. See
 * DefaultMybankClient for the document format.
 */
package com.tormeria.aggregation.payment.server.mybank.internal.util;

import com.tormeria.aggregation.payment.server.mybank.MybankApiException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * SHA256withRSA, Base64. Private keys are PKCS#8 and public keys X.509, both Base64 (PEM armour
 * and line breaks are dropped).
 */
public final class MybankSignature {

    private static final String ALGORITHM = "SHA256withRSA";

    private MybankSignature() {
    }

    public static String sign(String content, String privateKey) throws MybankApiException {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodeKey(privateKey)));
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new MybankApiException("SIGN_ERROR", "cannot sign with the private key: " + e.getMessage(), e);
        }
    }

    public static boolean verify(String content, String sign, String publicKey) throws MybankApiException {
        PublicKey key;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeKey(publicKey)));
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new MybankApiException("SIGN_ERROR", "bad public key: " + e.getMessage(), e);
        }
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Signs the text of the &lt;part&gt; element ("request" or "response") and puts the signature
     * in a Signature element at the end of the document.
     */
    public static String signXml(String xml, String part, String privateKey) throws MybankApiException {
        String content = section(xml, part);
        int end = xml.lastIndexOf("</document>");
        if (content == null || end < 0) {
            throw new MybankApiException("SIGN_ERROR", "no " + part + " element to sign");
        }
        return xml.substring(0, end) + "<Signature>" + sign(content, privateKey) + "</Signature>" + xml.substring(end);
    }

    /**
     * Checks the Signature element of the document against the text of its &lt;part&gt; element;
     * false when either is missing or they do not match.
     */
    public static boolean verifyXml(String xml, String part, String publicKey) throws MybankApiException {
        String content = section(xml, part);
        int start = xml.indexOf("<Signature>");
        int end = xml.indexOf("</Signature>");
        if (content == null || start < 0 || end < start) {
            return false;
        }
        return verify(content, xml.substring(start + "<Signature>".length(), end).trim(), publicKey);
    }

    private static String section(String xml, String part) {
        int start = xml.indexOf("<" + part + " ");
        int plain = xml.indexOf("<" + part + ">");
        if (start < 0 || (plain >= 0 && plain < start)) {
            start = plain;
        }
        String closing = "</" + part + ">";
        int end = xml.lastIndexOf(closing);
        if (start < 0 || end < start) {
            return null;
        }
        return xml.substring(start, end + closing.length());
    }

    private static byte[] decodeKey(String key) {
        return Base64.getDecoder().decode(key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""));
    }
}
