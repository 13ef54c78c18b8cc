/*
 * Part of the gateway stand-in: a stand-in for WeChat Pay's v3 JSON API (api.mch.weixin.qq.com) as
 * the server's sub-merchant applyment job calls it through WxJava 4.4.0 (Applyment4SubServiceImpl,
 * MerchantMediaServiceImpl): the platform-certificate download, applyment submit and state query,
 * settlement-account modify and query, and image upload. Not a rebuild of WeChat Pay: each answer is
 * built from the request's own values and the applyments this stand-in has answered, kept in memory
 * (business_code -> applyment id, state, sub_mchid, settlement account); a restart forgets them.
 *
 * Where it is reached. Under the setting wx.pay.v3BaseUrl (http://127.0.0.1:18080/wxpay) on the
 * gateway's own port: /wxpay/v3/... Also as the host api.mch.weixin.qq.com itself, over TLS on
 * 127.0.0.1:443 (-Dgateway.wxV3TlsPort=<port> to change; skipped with a log line when it cannot
 * listen there): /v3/... WxJava 4.4.0 downloads the platform certificate from the fixed address
 * https://api.mch.weixin.qq.com/v3/certificates whatever base URL it is given, and a WxPayConfig
 * without a base URL (MerchantPurchaseConfiguration) uses that host for every call. For the
 * program's JVM to reach this listener under that name it needs, at its start:
 *   -Djdk.net.hosts.file=target/gateway/wxpayv3/hosts            (/etc/hosts, the machine's name,
 *                                                              and api.mch.weixin.qq.com -> 127.0.0.1)
 *   -Djavax.net.ssl.trustStore=target/gateway/wxpayv3/tls-trust.p12
 *   -Djavax.net.ssl.trustStorePassword=changeit                   (the JDK's CA certificates plus the
 *                                                              listener's self-signed certificate)
 * (the tests' ApiTestBase sets the same three properties). Both files are written at every start.
 *
 * Keys, made for the run with keytool under target/gateway/wxpayv3/ (relative to the working
 * directory, the project root), kept across restarts:
 *   platform.p12  the WeChat Pay platform key and self-signed certificate (alias platform, password
 *                 changeit): it signs every answer, its certificate is what /v3/certificates hands
 *                 out, and its key decrypts the sensitive fields WxJava encrypts with that
 *                 certificate (RSA/ECB/OAEPWithSHA-1AndMGF1Padding).
 *   tls.p12       the TLS key and certificate of the listener (CN and SAN dns api.mch.weixin.qq.com).
 * WxTransferV3.java signs its answers and decrypts with the same platform key, through answer,
 * decrypt, namesPlatform and mchid here.
 * The merchant's APIv3 key: one for every merchant, wechat.apiV3Key (32 characters) in
 * stubs/gateway/test-keys.properties (from -Dgateway.testKeys=<file>, the working directory or the
 * project root); tests save the same value in config_key.api_v3_key. Merchant request signatures
 * (Authorization WECHATPAY2-SHA256-RSA2048, sent by WxJava only to *.mch.weixin.qq.com) are not
 * checked: this stand-in does not know the merchants' certificates; their mchid is logged.
 *
 * Every answer is JSON signed as WxJava's WxPayValidator checks it: headers Wechatpay-Serial (the
 * platform certificate's serial, upper-case hex), Wechatpay-Timestamp (epoch seconds),
 * Wechatpay-Nonce, Wechatpay-Signature = SHA256withRSA, Base64, over
 * "<timestamp>\n<nonce>\n<body>\n" with the platform key; Request-ID. A refusal is a 4xx with
 * {"code", "message"} (PARAM_ERROR, RESOURCE_NOT_EXISTS), which WxJava turns into a WxPayException.
 *   GET  /v3/certificates   -> {data: [{serial_no, effective_time, expire_time, encrypt_certificate:
 *        {algorithm AEAD_AES_256_GCM, nonce, associated_data "certificate", ciphertext}}]}: the platform
 *        certificate (PEM) encrypted with AES-256-GCM under the APIv3 key, as
 *        AutoUpdateCertificatesVerifier decrypts it.
 *   POST /v3/applyment4sub/applyment/  {business_code, contact_info, subject_info, business_info,
 *        settlement_info, bank_account_info, addition_info}: the six first are required; the header
 *        Wechatpay-Serial must name the platform certificate and the encrypted fields of
 *        bank_account_info (account_name, account_number) and contact_info (contact_name, ...) must
 *        decrypt with the platform key, else PARAM_ERROR. -> {applyment_id}; the applyment is
 *        APPLYMENT_STATE_AUDITING and its settlement account is bank_account_info (account type
 *        ACCOUNT_TYPE_BUSINESS for a corporate account, ACCOUNT_TYPE_PRIVATE for a personal one). A
 *        business_code already submitted answers its applyment_id again.
 *   GET  /v3/applyment4sub/applyment/business_code/{code}, .../applyment_id/{id} -> business_code,
 *        applyment_id, applyment_state, applyment_state_msg, audit_detail (one rejected field when
 *        APPLYMENT_STATE_REJECTED), sub_mchid (once the state is TO_BE_SIGNED, SIGNING or FINISHED),
 *        sign_url (TO_BE_SIGNED, SIGNING). Unknown: 404 RESOURCE_NOT_EXISTS.
 *   POST /v3/apply4sub/sub_merchants/{sub_mchid}/modify-settlement  {account_type
 *        (ACCOUNT_TYPE_BUSINESS | ACCOUNT_TYPE_PRIVATE), account_bank, bank_address_code, bank_name,
 *        bank_branch_id, account_number (encrypted)}: account_type, account_bank and account_number
 *        required, Wechatpay-Serial and decryption as above; the sub-merchant's account becomes that
 *        one. -> 204 with no body. A sub_mchid this stand-in did not give: 404 RESOURCE_NOT_EXISTS.
 *   GET  /v3/apply4sub/sub_merchants/{sub_mchid}/settlement -> account_type, account_bank,
 *        bank_name, bank_branch_id, account_number (the first 6 and last 4 digits shown, the rest *),
 *        verify_result VERIFY_SUCCESS.
 *   POST /v3/merchant/media/upload  multipart: meta {filename, sha256} and file: the file's SHA-256
 *        must be meta's sha256, the name end in .jpg, .jpeg, .bmp or .png and the file hold at most
 *        2 MB, else PARAM_ERROR. -> {media_id}: made from the file's SHA-256, so one image always
 *        gets the same id.
 *
 * For tests and tries only (WeChat reviews an applyment on its own):
 *   POST /wxpay/v3/test/applyment-state?business_code=...&state=APPLYMENT_STATE_...  sets the state
 *        of a submitted applyment (a sub_mchid is given the first time it reaches TO_BE_SIGNED,
 *        SIGNING or FINISHED) and answers it as the state query does; 404 unknown, 400 bad state.
 *   GET  /wxpay/v3/test/image.png  a small PNG image, for the program's change_media_id to fetch.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class WxPayV3 {

    private static final Path DIR = Paths.get("target", "gateway", "wxpayv3");
    private static final String HOST = "api.mch.weixin.qq.com";
    private static final String PASSWORD = "changeit";
    private static final DateTimeFormatter RFC3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<String> STATES = List.of("APPLYMENT_STATE_EDITTING", "APPLYMENT_STATE_AUDITING",
            "APPLYMENT_STATE_REJECTED", "APPLYMENT_STATE_TO_BE_CONFIRMED", "APPLYMENT_STATE_TO_BE_SIGNED",
            "APPLYMENT_STATE_SIGNING", "APPLYMENT_STATE_FINISHED", "APPLYMENT_STATE_CANCELED");
    /** Applyment ids: 16 digits starting 2000, unlike those of an earlier run. */
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L * 1000);

    /** One applyment, as submitted, with the sub-merchant's settlement account. */
    private static final class Applyment {
        String businessCode;
        long applymentId;
        String state = "APPLYMENT_STATE_AUDITING";
        String subMchid;
        String merchantName;
        String accountType;
        String accountBank;
        String bankName;
        String bankBranchId;
        String accountNumber;
    }

    private static final Object LOCK = new Object();
    /** By business_code and by sub_mchid; guarded by LOCK. */
    private static final Map<String, Applyment> BY_CODE = new LinkedHashMap<>();
    private static final Map<String, Applyment> BY_SUB_MCHID = new LinkedHashMap<>();

    private static PrivateKey platformKey;
    private static X509Certificate platformCert;
    private static String platformSerial;
    private static byte[] apiV3Key = new byte[0];

    private WxPayV3() {
    }

    static void register(HttpServer server) {
        try {
            setUp();
        } catch (Exception e) {
            Http.log("wxpay v3: not set up, its paths are not served: " + e);
            return;
        }
        route(server, "/wxpay");
        Http.route(server, "/wxpay/v3/test/applyment-state", WxPayV3::testState);
        Http.route(server, "/wxpay/v3/test/image.png", WxPayV3::testImage);
        int port = Integer.getInteger("gateway.wxV3TlsPort", 443);
        try {
            HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            tls.setExecutor(Executors.newCachedThreadPool());
            route(tls, "");
            tls.start();
            Http.log("wxpay v3: " + HOST + " answered over TLS on 127.0.0.1:" + port);
        } catch (Exception e) {
            Http.log("wxpay v3: no TLS listener for " + HOST + " on 127.0.0.1:" + port + ": " + e);
        }
    }

    private static void route(HttpServer server, String prefix) {
        Http.route(server, prefix + "/v3/certificates", WxPayV3::certificates);
        Http.route(server, prefix + "/v3/applyment4sub/applyment/", WxPayV3::applyment);
        Http.route(server, prefix + "/v3/apply4sub/sub_merchants/", WxPayV3::subMerchant);
        Http.route(server, prefix + "/v3/merchant/media/upload", WxPayV3::upload);
    }

    // ---- the API ----------------------------------------------------------------------------

    private static void certificates(HttpExchange ex) throws Exception {
        logCaller(ex);
        String pem = Keys.pem(platformCert);
        String nonce = nonce(12);
        String associatedData = "certificate";
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(apiV3Key, "AES"),
                new GCMParameterSpec(128, nonce.getBytes(StandardCharsets.UTF_8)));
        cipher.updateAAD(associatedData.getBytes(StandardCharsets.UTF_8));
        String ciphertext = Base64.getEncoder().encodeToString(cipher.doFinal(pem.getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> entry = Http.map(
                "serial_no", platformSerial,
                "effective_time", time(platformCert.getNotBefore().toInstant().getEpochSecond()),
                "expire_time", time(platformCert.getNotAfter().toInstant().getEpochSecond()),
                "encrypt_certificate", Http.map("algorithm", "AEAD_AES_256_GCM", "nonce", nonce,
                        "associated_data", associatedData, "ciphertext", ciphertext));
        answer(ex, 200, Http.map("data", List.of(entry)));
    }

    /** POST .../applyment4sub/applyment/ submits; GET .../business_code/{code} or .../applyment_id/{id} queries. */
    private static void applyment(HttpExchange ex) throws Exception {
        logCaller(ex);
        String rest = ex.getRequestURI().getPath();
        rest = rest.substring(rest.indexOf("/v3/applyment4sub/applyment/") + "/v3/applyment4sub/applyment/".length());
        if ("POST".equals(ex.getRequestMethod()) && rest.isEmpty()) {
            submit(ex);
            return;
        }
        Applyment found = null;
        Map<String, Object> result = null;
        synchronized (LOCK) {
            if (rest.startsWith("business_code/")) {
                found = BY_CODE.get(rest.substring("business_code/".length()));
            } else if (rest.startsWith("applyment_id/")) {
                String id = rest.substring("applyment_id/".length());
                for (Applyment a : BY_CODE.values()) {
                    if (String.valueOf(a.applymentId).equals(id)) {
                        found = a;
                    }
                }
            }
            if (found != null) {
                result = state(found);
            }
        }
        if (result != null) {
            answer(ex, 200, result);
            return;
        }
        refuse(ex, 404, "RESOURCE_NOT_EXISTS", "no applyment at " + rest);
    }

    private static void submit(HttpExchange ex) throws Exception {
        Map<String, Object> req = Http.jsonBody(ex);
        for (String name : List.of("business_code", "contact_info", "subject_info", "business_info",
                "settlement_info", "bank_account_info")) {
            if (req.get(name) == null || "".equals(req.get(name))) {
                refuse(ex, 400, "PARAM_ERROR", name + " is required");
                return;
            }
        }
        if (!namesPlatform(ex)) {
            refuse(ex, 400, "PARAM_ERROR", "Wechatpay-Serial does not name the platform certificate " + platformSerial);
            return;
        }
        Map<String, Object> bank = object(req, "bank_account_info");
        Map<String, Object> contact = object(req, "contact_info");
        String accountNumber;
        try {
            decrypt(Http.str(contact, "contact_name"));
            decrypt(Http.str(bank, "account_name"));
            accountNumber = decrypt(Http.str(bank, "account_number"));
        } catch (Exception e) {
            refuse(ex, 400, "PARAM_ERROR", "a sensitive field does not decrypt with the platform key: " + e.getMessage());
            return;
        }
        String businessCode = Http.str(req, "business_code");
        Applyment applyment;
        synchronized (LOCK) {
            applyment = BY_CODE.get(businessCode);
            if (applyment == null) {
                applyment = new Applyment();
                applyment.businessCode = businessCode;
                applyment.applymentId = 2000_000000000000L + SEQUENCE.incrementAndGet();
                Map<String, Object> subject = object(req, "subject_info");
                Map<String, Object> license = object(subject, "business_license_info");
                Map<String, Object> certificate = object(subject, "certificate_info");
                applyment.merchantName = license.get("merchant_name") != null
                        ? Http.str(license, "merchant_name") : Http.str(certificate, "merchant_name");
                applyment.accountType = "BANK_ACCOUNT_TYPE_PERSONAL".equals(Http.str(bank, "bank_account_type"))
                        ? "ACCOUNT_TYPE_PRIVATE" : "ACCOUNT_TYPE_BUSINESS";
                applyment.accountBank = Http.str(bank, "account_bank");
                applyment.bankName = Http.str(bank, "bank_name");
                applyment.bankBranchId = Http.str(bank, "bank_branch_id");
                applyment.accountNumber = accountNumber;
                BY_CODE.put(businessCode, applyment);
                Http.log("wxpay v3: applyment " + applyment.applymentId + " for business_code " + businessCode
                        + " (" + applyment.merchantName + ") is being audited");
            }
        }
        answer(ex, 200, Http.map("applyment_id", applyment.applymentId));
    }

    /** POST .../sub_merchants/{sub_mchid}/modify-settlement, GET .../sub_merchants/{sub_mchid}/settlement. */
    private static void subMerchant(HttpExchange ex) throws Exception {
        logCaller(ex);
        String path = ex.getRequestURI().getPath();
        String[] rest = path.substring(path.indexOf("/sub_merchants/") + "/sub_merchants/".length()).split("/");
        Applyment applyment;
        synchronized (LOCK) {
            applyment = BY_SUB_MCHID.get(rest[0]);
        }
        if (applyment == null || rest.length != 2) {
            refuse(ex, 404, "RESOURCE_NOT_EXISTS", "no sub-merchant " + rest[0] + " given by this stand-in");
            return;
        }
        if ("modify-settlement".equals(rest[1]) && "POST".equals(ex.getRequestMethod())) {
            Map<String, Object> req = Http.jsonBody(ex);
            String accountType = Http.str(req, "account_type");
            if (!"ACCOUNT_TYPE_BUSINESS".equals(accountType) && !"ACCOUNT_TYPE_PRIVATE".equals(accountType)
                    || Http.isEmpty(Http.str(req, "account_bank")) || Http.isEmpty(Http.str(req, "account_number"))) {
                refuse(ex, 400, "PARAM_ERROR", "account_type (ACCOUNT_TYPE_BUSINESS or ACCOUNT_TYPE_PRIVATE), "
                        + "account_bank and account_number are required");
                return;
            }
            if (!namesPlatform(ex)) {
                refuse(ex, 400, "PARAM_ERROR", "Wechatpay-Serial does not name the platform certificate " + platformSerial);
                return;
            }
            String accountNumber;
            try {
                accountNumber = decrypt(Http.str(req, "account_number"));
            } catch (Exception e) {
                refuse(ex, 400, "PARAM_ERROR", "account_number does not decrypt with the platform key: " + e.getMessage());
                return;
            }
            synchronized (LOCK) {
                applyment.accountType = accountType;
                applyment.accountBank = Http.str(req, "account_bank");
                applyment.bankName = Http.str(req, "bank_name");
                applyment.bankBranchId = Http.str(req, "bank_branch_id");
                applyment.accountNumber = accountNumber;
            }
            Http.log("wxpay v3: sub-merchant " + rest[0] + " settles to " + applyment.accountBank + " " + mask(accountNumber));
            answer(ex, 204, null);
        } else if ("settlement".equals(rest[1])) {
            Map<String, Object> result;
            synchronized (LOCK) {
                result = Http.map("account_type", applyment.accountType, "account_bank", applyment.accountBank,
                        "bank_name", applyment.bankName, "bank_branch_id", applyment.bankBranchId,
                        "account_number", mask(applyment.accountNumber), "verify_result", "VERIFY_SUCCESS");
            }
            answer(ex, 200, result);
        } else {
            refuse(ex, 404, "RESOURCE_NOT_EXISTS", "no such path " + path);
        }
    }

    private static void upload(HttpExchange ex) throws Exception {
        logCaller(ex);
        Map<String, byte[]> parts = multipart(ex);
        byte[] file = parts.get("file");
        if (file == null || parts.get("meta") == null) {
            refuse(ex, 400, "PARAM_ERROR", "the parts meta and file are required");
            return;
        }
        Object meta = Http.parseJson(new String(parts.get("meta"), StandardCharsets.UTF_8));
        @SuppressWarnings("unchecked")
        Map<String, Object> metaMap = meta instanceof Map ? (Map<String, Object>) meta : Map.of();
        String fileName = String.valueOf(metaMap.get("filename")).toLowerCase();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(file);
        if (!Keys.hex(digest).equalsIgnoreCase(String.valueOf(metaMap.get("sha256")))) {
            refuse(ex, 400, "PARAM_ERROR", "the file's SHA-256 is not meta's sha256");
        } else if (!fileName.endsWith(".jpg") && !fileName.endsWith(".jpeg") && !fileName.endsWith(".bmp")
                && !fileName.endsWith(".png")) {
            refuse(ex, 400, "PARAM_ERROR", "only JPG, BMP and PNG images are taken: " + metaMap.get("filename"));
        } else if (file.length > 2 * 1024 * 1024) {
            refuse(ex, 400, "PARAM_ERROR", "an image holds at most 2 MB");
        } else {
            String mediaId = "V3-" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
            Http.log("wxpay v3: image " + metaMap.get("filename") + " (" + file.length + " bytes) is media " + mediaId);
            answer(ex, 200, Http.map("media_id", mediaId));
        }
    }

    // ---- for tests and tries ----------------------------------------------------------------

    private static void testState(HttpExchange ex) throws Exception {
        Map<String, String> query = Http.query(ex);
        String state = query.get("state");
        Applyment applyment;
        synchronized (LOCK) {
            applyment = BY_CODE.get(query.get("business_code"));
            if (applyment != null && STATES.contains(state)) {
                applyment.state = state;
                if (applyment.subMchid == null && (state.endsWith("TO_BE_SIGNED") || state.endsWith("SIGNING")
                        || state.endsWith("FINISHED"))) {
                    String id = String.valueOf(applyment.applymentId);
                    applyment.subMchid = "16" + id.substring(id.length() - 8);
                    BY_SUB_MCHID.put(applyment.subMchid, applyment);
                }
                Http.log("wxpay v3: applyment " + applyment.applymentId + " is now " + state);
                Http.sendJson(ex, 200, state(applyment));
                return;
            }
        }
        if (applyment == null) {
            Http.sendJson(ex, 404, Http.map("code", "RESOURCE_NOT_EXISTS", "message", "no applyment for that business_code"));
        } else {
            Http.sendJson(ex, 400, Http.map("code", "PARAM_ERROR", "message", "state is one of " + STATES));
        }
    }

    private static void testImage(HttpExchange ex) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, (x + y) % 2 == 0 ? Color.GREEN.getRGB() : Color.WHITE.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Http.sendBytes(ex, 200, "image/png", png.toByteArray());
    }

    // ---- answers ----------------------------------------------------------------------------

    /** The state query's answer for the applyment; call under LOCK. */
    private static Map<String, Object> state(Applyment a) {
        Map<String, Object> result = Http.map("business_code", a.businessCode, "applyment_id", a.applymentId);
        if (a.subMchid != null) {
            result.put("sub_mchid", a.subMchid);
        }
        if (a.state.endsWith("TO_BE_SIGNED") || a.state.endsWith("SIGNING")) {
            result.put("sign_url", "https://pay.weixin.qq.com/public/apply4ec_sign/s?applymentId=" + a.applymentId);
        }
        result.put("applyment_state", a.state);
        result.put("applyment_state_msg", stateMessage(a.state));
        List<Object> details = new ArrayList<>();
        if ("APPLYMENT_STATE_REJECTED".equals(a.state)) {
            details.add(Http.map("field", "business_license_info.license_copy", "field_name", "business licence copy",
                    "reject_reason", "the business licence photo is unreadable"));
        }
        result.put("audit_detail", details);
        return result;
    }

    private static String stateMessage(String state) {
        switch (state) {
            case "APPLYMENT_STATE_EDITTING": return "being edited";
            case "APPLYMENT_STATE_AUDITING": return "being audited";
            case "APPLYMENT_STATE_REJECTED": return "rejected";
            case "APPLYMENT_STATE_TO_BE_CONFIRMED": return "waiting for the account to be confirmed";
            case "APPLYMENT_STATE_TO_BE_SIGNED": return "waiting for the merchant to sign";
            case "APPLYMENT_STATE_SIGNING": return "opening the merchant's permissions";
            case "APPLYMENT_STATE_FINISHED": return "finished";
            default: return "canceled";
        }
    }

    private static void refuse(HttpExchange ex, int status, String code, String message) throws Exception {
        Http.log("wxpay v3: refused " + ex.getRequestURI().getPath() + ": " + code + " " + message);
        answer(ex, status, Http.map("code", code, "message", message));
    }

    /** Answers the value as JSON (nothing for null), signed with the platform key as WxJava checks it. */
    static void answer(HttpExchange ex, int status, Object value) throws Exception {
        String body = value == null ? "" : Http.toJson(value);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = nonce(32);
        ex.getResponseHeaders().set("Wechatpay-Serial", platformSerial);
        ex.getResponseHeaders().set("Wechatpay-Timestamp", timestamp);
        ex.getResponseHeaders().set("Wechatpay-Nonce", nonce);
        ex.getResponseHeaders().set("Wechatpay-Signature",
                Keys.sign("SHA256withRSA", platformKey, timestamp + "\n" + nonce + "\n" + body + "\n"));
        ex.getResponseHeaders().set("Request-ID", nonce(24));
        Http.send(ex, status, "application/json; charset=UTF-8", body);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static void logCaller(HttpExchange ex) {
        if (ex.getRequestHeaders().getFirst("Authorization") != null) {
            Http.log("wxpay v3: signed by merchant " + Objects.requireNonNullElse(mchid(ex), "?"));
        }
    }

    /** The mchid of the request's Authorization header (WECHATPAY2-SHA256-RSA2048 mchid="..."), or null. */
    static String mchid(HttpExchange ex) {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        int at = authorization == null ? -1 : authorization.indexOf("mchid=\"");
        return at < 0 ? null : authorization.substring(at + 7, authorization.indexOf('"', at + 7));
    }

    /** Whether the request's Wechatpay-Serial names the platform certificate (the serial WxJava encrypted with). */
    static boolean namesPlatform(HttpExchange ex) {
        return platformSerial.equalsIgnoreCase(String.valueOf(ex.getRequestHeaders().getFirst("Wechatpay-Serial")));
    }

    static String platformSerial() {
        return platformSerial;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    /** A field WxJava encrypted with the platform certificate, decrypted; null stays null. */
    static String decrypt(String base64) throws Exception {
        if (base64 == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, platformKey);
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** The first 6 and the last 4 characters shown, the others as *. */
    private static String mask(String number) {
        if (number == null || number.length() <= 10) {
            return number;
        }
        return number.substring(0, 6) + "*".repeat(number.length() - 10) + number.substring(number.length() - 4);
    }

    private static String time(long epochSecond) {
        return OffsetDateTime.ofInstant(java.time.Instant.ofEpochSecond(epochSecond), ZoneOffset.ofHours(8)).format(RFC3339);
    }

    private static String nonce(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The parts of a multipart/form-data body: their bytes by name. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        String delimiter = "--" + boundary;
        int pos = body.indexOf(delimiter);
        while (pos >= 0 && !body.startsWith("--", pos + delimiter.length())) {
            int start = body.indexOf("\r\n", pos) + 2;
            int end = body.indexOf("\r\n" + delimiter, start);
            if (start < 2 || end < 0) {
                break;
            }
            String part = body.substring(start, end);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0) {
                String headers = part.substring(0, headersEnd);
                String name = attribute(headers, "name");
                if (name != null) {
                    parts.put(name, part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            pos = end + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    // ---- keys -------------------------------------------------------------------------------

    private static void setUp() throws Exception {
        Files.createDirectories(DIR);
        Path platform = DIR.resolve("platform.p12");
        if (!Files.isRegularFile(platform)) {
            Keys.keytool(null, "-genkeypair", "-alias", "platform", "-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA",
                    "-validity", "3650", "-dname", "CN=WeChat Pay platform (gateway stand-in), O=Tenpay.com, C=CN",
                    "-storetype", "PKCS12", "-keystore", platform.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        }
        KeyStore store = Keys.loadStore(platform, PASSWORD);
        platformKey = (PrivateKey) store.getKey("platform", PASSWORD.toCharArray());
        platformCert = (X509Certificate) store.getCertificate("platform");
        platformSerial = platformCert.getSerialNumber().toString(16).toUpperCase();

        Path tls = DIR.resolve("tls.p12");
        if (!Files.isRegularFile(tls)) {
            Keys.keytool(null, "-genkeypair", "-alias", "tls", "-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA",
                    "-validity", "3650", "-dname", "CN=" + HOST + ", O=gateway stand-in", "-ext", "SAN=dns:" + HOST,
                    "-storetype", "PKCS12", "-keystore", tls.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        }
        writeTrustStore(tls);
        writeHosts();
        loadApiV3Key();
        Http.log("wxpay v3: platform certificate " + platformSerial + ", keys in " + DIR.toAbsolutePath());
    }

    /** The JDK's CA certificates and the TLS listener's certificate, for the program's trust store. */
    private static void writeTrustStore(Path tls) throws Exception {
        KeyStore tlsStore = Keys.loadStore(tls, PASSWORD);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
        try {
            KeyStore jdk = KeyStore.getInstance(cacerts.toFile(), PASSWORD.toCharArray());
            for (String alias : java.util.Collections.list(jdk.aliases())) {
                Certificate certificate = jdk.getCertificate(alias);
                if (certificate != null) {
                    trust.setCertificateEntry(alias, certificate);
                }
            }
        } catch (Exception e) {
            Http.log("wxpay v3: the JDK's CA certificates are not in the trust store (" + e + ")");
        }
        trust.setCertificateEntry(HOST + " (gateway stand-in)", tlsStore.getCertificate("tls"));
        try (OutputStream out = Files.newOutputStream(DIR.resolve("tls-trust.p12"))) {
            trust.store(out, PASSWORD.toCharArray());
        }
    }

    /** /etc/hosts, the machine's own name and api.mch.weixin.qq.com on 127.0.0.1, for jdk.net.hosts.file. */
    private static void writeHosts() throws IOException {
        StringBuilder hosts = new StringBuilder();
        Path etc = Paths.get("/etc/hosts");
        if (Files.isRegularFile(etc)) {
            hosts.append(Files.readString(etc)).append('\n');
        }
        Path hostname = Paths.get("/proc/sys/kernel/hostname");
        String name = Files.isRegularFile(hostname) ? Files.readString(hostname).trim() : System.getenv("HOSTNAME");
        if (name != null && !name.isEmpty() && !List.of(hosts.toString().split("\\s+")).contains(name)) {
            hosts.append("127.0.0.1 ").append(name).append('\n');
        }
        hosts.append("127.0.0.1 localhost\n127.0.0.1 ").append(HOST).append('\n');
        Files.writeString(DIR.resolve("hosts"), hosts.toString());
    }

    private static SSLContext tlsContext() throws Exception {
        KeyStore store = Keys.loadStore(DIR.resolve("tls.p12"), PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void loadApiV3Key() {
        apiV3Key = Keys.testKey("wechat.apiV3Key").getBytes(StandardCharsets.UTF_8);
        if (apiV3Key.length != 32) {
            Http.log("wxpay v3: wechat.apiV3Key (test-keys.properties) is not 32 characters; certificates cannot be"
                    + " handed out");
        }
    }
}
