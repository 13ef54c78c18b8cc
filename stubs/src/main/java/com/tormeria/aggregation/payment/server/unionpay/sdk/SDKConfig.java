/*
 * Stand-in for the UnionPay ACP SDK class SDKConfig (copied into the project as
 * com.tormeria.aggregation.payment.server.unionpay.sdk), which no registry serves. Written from its
 * callers in this project: getConfig().loadPropertiesFromSrc() reads acp_sdk.properties from the
 * classpath once at start; AcpService and UnionPayClient read the gateway URLs and the certificate
 * that answers are checked against.
 *
 * Properties read:
 *   acpsdk.frontTransUrl   front (browser form) transaction URL, used for the pay form
 *   acpsdk.backTransUrl    back-end transaction URL (refund, QR code requests)
 *   acpsdk.singleQueryUrl  single transaction query URL
 *   acpsdk.verifyCert.path X.509 certificate (PEM or DER) whose key signs the gateway's answers;
 *                          a file path, or a classpath resource when no such file exists
 */
package com.tormeria.aggregation.payment.server.unionpay.sdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class SDKConfig {

    public static final String FILE_NAME = "acp_sdk.properties";

    private static final SDKConfig CONFIG = new SDKConfig();

    private String frontRequestUrl;
    private String backRequestUrl;
    private String singleQueryUrl;
    private String verifyCertPath;

    public static SDKConfig getConfig() {
        return CONFIG;
    }

    /**
     * Loads acp_sdk.properties from the classpath root.
     */
    public void loadPropertiesFromSrc() {
        try (InputStream in = SDKConfig.class.getClassLoader().getResourceAsStream(FILE_NAME)) {
            if (in == null) {
                LogUtil.writeErrorLog(FILE_NAME + " not found on the classpath");
                return;
            }
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            frontRequestUrl = trim(properties.getProperty("acpsdk.frontTransUrl"));
            backRequestUrl = trim(properties.getProperty("acpsdk.backTransUrl"));
            singleQueryUrl = trim(properties.getProperty("acpsdk.singleQueryUrl"));
            verifyCertPath = trim(properties.getProperty("acpsdk.verifyCert.path"));
            LogUtil.writeLog("loaded " + FILE_NAME);
        } catch (IOException e) {
            LogUtil.writeErrorLog("load " + FILE_NAME + " failed: " + e.getMessage());
        }
    }

    /**
     * Opens a certificate path: a file when it exists, otherwise a classpath resource.
     */
    static InputStream open(String path) throws IOException {
        if (Files.exists(Paths.get(path))) {
            return new FileInputStream(path);
        }
        InputStream in = SDKConfig.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
        if (in == null) {
            throw new IOException("certificate not found: " + path);
        }
        return in;
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }

    public String getFrontRequestUrl() {
        return frontRequestUrl;
    }

    public String getBackRequestUrl() {
        return backRequestUrl;
    }

    public String getSingleQueryUrl() {
        return singleQueryUrl;
    }

    public String getVerifyCertPath() {
        return verifyCertPath;
    }
}
