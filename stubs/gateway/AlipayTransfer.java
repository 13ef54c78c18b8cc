/*
 * Part of the gateway stand-in: Alipay's single transfer to an Alipay account (单笔转账,
 * alipay.fund.trans.uni.transfer) and its query (alipay.fund.trans.common.query), answered through
 * AlipayGateway's /alipay/gateway.do, and the public-key-certificate mode (公钥证书模式) the server's
 * AlipayTransferApiImpl calls them in (CertAlipayRequest + DefaultAlipayClient.certificateExecute,
 * alipay-sdk-java 4.38.0.ALL). Not a rebuild of Alipay: each answer is built from the request's own
 * biz_content and the transfers this stand-in has answered, kept in memory by app_id and
 * out_biz_no; a restart forgets them. Times are Beijing time (yyyy-MM-dd HH:mm:ss), as Alipay's.
 *
 * Certificates, made for the run at start with the JDK's keytool unless the files are already
 * there, under target/gateway/alipay/cert/ (relative to the working directory, the project root),
 * kept across restarts (store password "changeit"):
 *   root.p12, alipayRootCert.crt           a test root CA (RSA 2048, SHA256withRSA): Alipay's root
 *                                          certificate (the SDK's rootCertPath)
 *   alipay.p12, alipayCertPublicKey_RSA2.crt the stand-in's Alipay public-key certificate, issued by
 *                                          the root (the SDK's alipayPublicCertPath); its key signs
 *                                          the answers in certificate mode
 *   app.p12, appCertPublicKey.crt          an app (merchant) certificate issued by the root (the
 *                                          SDK's certPath), and its private key in
 *   app-cert-private.txt                   (PKCS8 Base64: the merchant's appPrivateKey)
 * GET /alipay/test/certs answers them as JSON, for tests and tries: {appCertPublicKey,
 * alipayCertPublicKey, alipayRootCert (the PEM texts, to upload through the program's
 * /mchchan/crt_upload), appPrivateKey, appCertSn, alipayCertSn, alipayRootCertSn}.
 *
 * Certificate mode: a gateway.do call that carries app_cert_sn. Its alipay_root_cert_sn must be the
 * root's and its app_cert_sn the app certificate's, each as the SDK computes them (MD5 hex of the
 * issuer's RFC 2253 name followed by the decimal serial number; the root's joined with "_" over
 * the RSA certificates of the root file); otherwise the answer is code 40002 Invalid Arguments,
 * sub_code isv.invalid-alipay-root-cert-sn / isv.invalid-app-cert-sn. The answer of any method in
 * this mode is {"<method with _>_response":{...},"alipay_cert_sn":"<SN of the Alipay certificate>",
 * "sign":"..."}, the sign being SHA256withRSA (Base64) over the exact text of the response node
 * with the Alipay certificate's key, as the SDK checks it with the certificate's public key.
 * Request signatures are not checked (as in AlipayGateway). The answer nodes (ok, refused, invalid)
 * and the amount rules are AlipayGateway's.
 *
 * The two transfer methods answer only in certificate mode (as Alipay requires for transfers);
 * otherwise 40002 isv.missing-app-cert-sn.
 *   alipay.fund.trans.uni.transfer {out_biz_no, trans_amount (yuan), product_code
 *        TRANS_ACCOUNT_NO_PWD, biz_scene DIRECT_TRANSFER, payee_info {identity, identity_type
 *        ALIPAY_USER_ID | ALIPAY_LOGON_ID, name}, order_title, remark}: a missing or bad field is
 *        40002 isv.missing-parameter / isv.invalid-parameter (name is required with
 *        ALIPAY_LOGON_ID); an amount under 0.10 is refused (40004 EXCEED_LIMIT_SM_MIN_AMOUNT). The
 *        transfer is made at once -> out_biz_no, order_id, pay_fund_order_id, status SUCCESS,
 *        trans_date. The same out_biz_no again (same app_id) answers that transfer again when the
 *        amount and payee are the same, and is refused (PAYMENT_INFO_INCONSISTENCY) when not.
 *   alipay.fund.trans.common.query {order_id | out_biz_no, product_code, biz_scene} -> order_id,
 *        pay_fund_order_id, out_biz_no, trans_amount, status SUCCESS, pay_date, order_fee 0.00;
 *        unknown: 40004 ORDER_NOT_EXIST.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static gateway.AlipayGateway.amount;
import static gateway.AlipayGateway.invalid;
import static gateway.AlipayGateway.money;
import static gateway.AlipayGateway.ok;
import static gateway.AlipayGateway.refused;

final class AlipayTransfer {

    private static final Path CERT_DIR = Paths.get("target", "gateway", "alipay", "cert");
    private static final String STORE_PASSWORD = "changeit";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final BigDecimal MIN_AMOUNT = new BigDecimal("0.10");
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L * 1000);

    /** A transfer this stand-in made. */
    private static final class Transfer {
        String appId;
        String outBizNo;
        String orderId;
        String payFundOrderId;
        BigDecimal amount;
        String identity;
        String identityType;
        LocalDateTime date;
    }

    /** Transfers by app_id + "|" + out_biz_no, and by order_id. */
    private static final Map<String, Transfer> BY_OUT_BIZ_NO = new ConcurrentHashMap<>();
    private static final Map<String, Transfer> BY_ORDER_ID = new ConcurrentHashMap<>();

    private static PrivateKey alipayCertKey;
    private static String appCertText;
    private static String alipayCertText;
    private static String rootCertText;
    private static String appPrivateKey;
    private static String appCertSn;
    private static String alipayCertSn;
    private static String rootCertSn;

    private AlipayTransfer() {
    }

    static void register(HttpServer server) throws Exception {
        loadOrMakeCerts();
        Http.route(server, "/alipay/test/certs", ex -> Http.sendJson(ex, 200, Http.map(
                "appCertPublicKey", appCertText, "alipayCertPublicKey", alipayCertText, "alipayRootCert", rootCertText,
                "appPrivateKey", appPrivateKey, "appCertSn", appCertSn, "alipayCertSn", alipayCertSn,
                "alipayRootCertSn", rootCertSn)));
    }

    // ---- certificate mode -------------------------------------------------------------------

    /**
     * Answers a gateway.do call made in certificate mode (see the header comment): the node, or
     * the refusal of a wrong certificate SN, with alipay_cert_sn and signed with the Alipay
     * certificate's key.
     */
    static void certAnswer(HttpExchange ex, String root, Map<String, Object> node, Map<String, String> params)
            throws Exception {
        if (!rootCertSn.equals(params.get("alipay_root_cert_sn"))) {
            node = invalid("isv.invalid-alipay-root-cert-sn", "支付宝根证书SN不正确: " + params.get("alipay_root_cert_sn"));
        } else if (!appCertSn.equals(params.get("app_cert_sn"))) {
            node = invalid("isv.invalid-app-cert-sn", "应用公钥证书SN不正确: " + params.get("app_cert_sn"));
        }
        String content = Http.toJson(node);
        String sign = Keys.sign("SHA256withRSA", alipayCertKey, content);
        Http.send(ex, 200, "application/json; charset=UTF-8", "{\"" + root + "\":" + content
                + ",\"alipay_cert_sn\":\"" + alipayCertSn + "\",\"sign\":\"" + sign + "\"}");
    }

    // ---- the transfer methods ---------------------------------------------------------------

    /** alipay.fund.trans.uni.transfer (see the header comment). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> transfer(Map<String, String> params, Map<String, Object> biz) {
        if (!params.containsKey("app_cert_sn")) {
            return certRequired();
        }
        String outBizNo = Http.str(biz, "out_biz_no");
        if (Http.isEmpty(outBizNo)) {
            return invalid("isv.missing-parameter", "缺少必选参数 out_biz_no");
        }
        BigDecimal amount = amount(biz.get("trans_amount"));
        if (amount == null) {
            return invalid("isv.invalid-parameter", "trans_amount 不正确: " + biz.get("trans_amount"));
        }
        if (!"TRANS_ACCOUNT_NO_PWD".equals(Http.str(biz, "product_code"))) {
            return invalid("isv.invalid-parameter", "product_code 不正确: " + biz.get("product_code"));
        }
        Object payeeValue = biz.get("payee_info");
        Map<String, Object> payee = payeeValue instanceof Map ? (Map<String, Object>) payeeValue : Map.of();
        String identity = Http.str(payee, "identity");
        String identityType = Http.str(payee, "identity_type");
        if (Http.isEmpty(identity) || Http.isEmpty(identityType)) {
            return invalid("isv.missing-parameter", "缺少必选参数 payee_info.identity / payee_info.identity_type");
        }
        if (!"ALIPAY_USER_ID".equals(identityType) && !"ALIPAY_LOGON_ID".equals(identityType)) {
            return invalid("isv.invalid-parameter", "payee_info.identity_type 不正确: " + identityType);
        }
        if ("ALIPAY_LOGON_ID".equals(identityType) && Http.isEmpty(Http.str(payee, "name"))) {
            return invalid("isv.missing-parameter", "identity_type 为 ALIPAY_LOGON_ID 时 payee_info.name 必填");
        }
        if (amount.compareTo(MIN_AMOUNT) < 0) {
            return refused("EXCEED_LIMIT_SM_MIN_AMOUNT", "单笔最低转账金额0.1元");
        }
        String appId = params.get("app_id");
        synchronized (BY_OUT_BIZ_NO) {
            Transfer transfer = BY_OUT_BIZ_NO.get(appId + "|" + outBizNo);
            if (transfer != null && (transfer.amount.compareTo(amount) != 0 || !transfer.identity.equals(identity))) {
                return refused("PAYMENT_INFO_INCONSISTENCY", "两次请求商户单号一样，但是参数不一致");
            }
            if (transfer == null) {
                transfer = new Transfer();
                transfer.appId = appId;
                transfer.outBizNo = outBizNo;
                transfer.amount = amount;
                transfer.identity = identity;
                transfer.identityType = identityType;
                transfer.date = LocalDateTime.now(ZONE);
                String day = DAY.format(transfer.date);
                transfer.orderId = day + "110070001" + String.format("%011d", SEQ.incrementAndGet() % 100_000_000_000L);
                transfer.payFundOrderId = day + "110070000" + transfer.orderId.substring(17);
                BY_OUT_BIZ_NO.put(appId + "|" + outBizNo, transfer);
                BY_ORDER_ID.put(transfer.orderId, transfer);
                Http.log("alipay: transfer " + outBizNo + " of " + money(amount) + " to " + identityType + " "
                        + identity + " made, order_id " + transfer.orderId);
            }
            Map<String, Object> node = ok();
            node.put("out_biz_no", transfer.outBizNo);
            node.put("order_id", transfer.orderId);
            node.put("pay_fund_order_id", transfer.payFundOrderId);
            node.put("status", "SUCCESS");
            node.put("trans_date", TIME.format(transfer.date));
            return node;
        }
    }

    /** alipay.fund.trans.common.query (see the header comment). */
    static Map<String, Object> query(Map<String, String> params, Map<String, Object> biz) {
        if (!params.containsKey("app_cert_sn")) {
            return certRequired();
        }
        String orderId = Http.str(biz, "order_id");
        String outBizNo = Http.str(biz, "out_biz_no");
        if (Http.isEmpty(orderId) && Http.isEmpty(outBizNo)) {
            return invalid("isv.missing-parameter", "order_id 与 out_biz_no 不能同时为空");
        }
        Transfer transfer = Http.isEmpty(orderId) ? null : BY_ORDER_ID.get(orderId);
        if (transfer != null && !transfer.appId.equals(params.get("app_id"))) {
            transfer = null;
        }
        if (transfer == null && !Http.isEmpty(outBizNo)) {
            transfer = BY_OUT_BIZ_NO.get(params.get("app_id") + "|" + outBizNo);
        }
        if (transfer == null) {
            return refused("ORDER_NOT_EXIST", "转账订单不存在");
        }
        Map<String, Object> node = ok();
        node.put("order_id", transfer.orderId);
        node.put("pay_fund_order_id", transfer.payFundOrderId);
        node.put("out_biz_no", transfer.outBizNo);
        node.put("trans_amount", money(transfer.amount));
        node.put("status", "SUCCESS");
        node.put("pay_date", TIME.format(transfer.date));
        node.put("order_fee", "0.00");
        return node;
    }

    private static Map<String, Object> certRequired() {
        return invalid("isv.missing-app-cert-sn", "转账接口须以公钥证书方式调用 (缺少 app_cert_sn)");
    }

    // ---- the certificates -------------------------------------------------------------------

    private static void loadOrMakeCerts() throws Exception {
        Files.createDirectories(CERT_DIR);
        Path rootCrt = CERT_DIR.resolve("alipayRootCert.crt");
        Path alipayCrt = CERT_DIR.resolve("alipayCertPublicKey_RSA2.crt");
        Path appCrt = CERT_DIR.resolve("appCertPublicKey.crt");
        Path appKey = CERT_DIR.resolve("app-cert-private.txt");
        if (!Files.isRegularFile(rootCrt) || !Files.isRegularFile(alipayCrt) || !Files.isRegularFile(appCrt)
                || !Files.isRegularFile(appKey) || !Files.isRegularFile(CERT_DIR.resolve("alipay.p12"))) {
            makeCerts();
        }
        rootCertText = Files.readString(rootCrt);
        alipayCertText = Files.readString(alipayCrt);
        appCertText = Files.readString(appCrt);
        appPrivateKey = Files.readString(appKey).trim();
        alipayCertKey = privateKey(CERT_DIR.resolve("alipay.p12"), "alipay");
        rootCertSn = rootCertSn(rootCertText);
        alipayCertSn = certSn(cert(alipayCertText));
        appCertSn = certSn(cert(appCertText));
        Http.log("alipay: certificates in " + CERT_DIR.toAbsolutePath() + " (alipay_cert_sn " + alipayCertSn
                + ", app_cert_sn " + appCertSn + ", alipay_root_cert_sn " + rootCertSn + ")");
    }

    /** A root CA and two certificates it issues (Alipay's and the app's), with keytool. */
    private static void makeCerts() throws Exception {
        for (String name : List.of("root.p12", "alipay.p12", "app.p12", "alipay.csr", "app.csr")) {
            Files.deleteIfExists(CERT_DIR.resolve(name));
        }
        keytool("-genkeypair", "-alias", "root", "-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA",
                "-dname", "CN=Gateway Stand-in Alipay Root CA, OU=Test, O=gateway stand-in, C=CN",
                "-ext", "bc:c", "-validity", "3650", "-keystore", "root.p12");
        keytool("-exportcert", "-rfc", "-alias", "root", "-keystore", "root.p12", "-file", "alipayRootCert.crt");
        issue("alipay", "CN=Gateway Stand-in Alipay, OU=Alipay, O=gateway stand-in, C=CN", "alipayCertPublicKey_RSA2.crt");
        issue("app", "CN=Gateway Stand-in Test App, OU=Merchant, O=gateway stand-in, C=CN", "appCertPublicKey.crt");
        PrivateKey app = privateKey(CERT_DIR.resolve("app.p12"), "app");
        Files.writeString(CERT_DIR.resolve("app-cert-private.txt"), Base64.getEncoder().encodeToString(app.getEncoded()));
        Http.log("alipay: made a test certificate set in " + CERT_DIR.toAbsolutePath());
    }

    /** A key pair in <alias>.p12 whose certificate the root issues, written as PEM to crtFile. */
    private static void issue(String alias, String dname, String crtFile) throws Exception {
        keytool("-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA",
                "-dname", dname, "-validity", "3650", "-keystore", alias + ".p12");
        keytool("-certreq", "-alias", alias, "-keystore", alias + ".p12", "-file", alias + ".csr");
        keytool("-gencert", "-alias", "root", "-keystore", "root.p12", "-infile", alias + ".csr", "-outfile", crtFile,
                "-rfc", "-validity", "3650", "-sigalg", "SHA256withRSA");
        Files.deleteIfExists(CERT_DIR.resolve(alias + ".csr"));
    }

    /** keytool in CERT_DIR on PKCS12 stores with the store password (also the key's, for -genkeypair). */
    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(args));
        command.addAll(List.of("-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-noprompt"));
        if ("-genkeypair".equals(args[0])) {
            command.addAll(List.of("-keypass", STORE_PASSWORD));
        }
        Keys.keytool(CERT_DIR, command.toArray(new String[0]));
    }

    private static PrivateKey privateKey(Path p12, String alias) throws Exception {
        return (PrivateKey) Keys.loadStore(p12, STORE_PASSWORD).getKey(alias, STORE_PASSWORD.toCharArray());
    }

    private static X509Certificate cert(String pem) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    /** The SN as the SDK computes it: MD5 hex (32 digits) of the issuer name and the serial number. */
    private static String certSn(X509Certificate cert) {
        return Keys.md5Hex(cert.getIssuerX500Principal().getName() + cert.getSerialNumber());
    }

    /** The root SN: the SNs of the RSA certificates of the root file, joined with "_". */
    private static String rootCertSn(String pem) throws Exception {
        StringBuilder sn = new StringBuilder();
        for (java.security.cert.Certificate c : CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))) {
            X509Certificate cert = (X509Certificate) c;
            if (cert.getSigAlgOID().startsWith("1.2.840.113549.1.1")) {
                sn.append(sn.length() == 0 ? "" : "_").append(certSn(cert));
            }
        }
        return sn.toString();
    }
}
