/*
 * Part of the gateway stand-in: a stand-in for the remote "push" service at byh.call.address that
 * sends SMS codes, e-mail codes and image captchas (called by the server's utils.PushInfoUtil).
 * No SMS or e-mail is sent. Each push issues a random code, kept in memory under a new authKey
 * (SMS, e-mail) or image id, and remembered as the last code of its phone / e-mail / image id; each
 * verify checks what is sent back against it. Answers have the shape PushInfoUtil reads with
 * Jackson into BaseResponse: {"code":"1","msg":"success","data":...}; code "1" means sent /
 * verified, "0" means refused (with the reason in msg).
 *
 *   POST /cloud/push/alismsapi/sendAuthCodeWithPhone  {phone, effTime(ms), smsAppCode, templateCode, ...}
 *        -> data {"authKey"}; a 6-digit code for the phone, valid effTime ms (default 10 minutes)
 *   POST /cloud/push/alismsapi/verifialismsauthcode   {authCode, authKey, operate, phoneNum}
 *        -> code "1" when authCode is the code issued under authKey (or, without authKey, the last
 *           one for phoneNum); phoneNum, when given, must be the phone it went to; operate "D"
 *           deletes the code after the check
 *   POST /cloud/push/mail/send                        {mailAddress, subject, businessCode, param}
 *        -> data {"authKey"}; a 6-digit code for the address, valid 10 minutes
 *   POST /cloud/push/mail/verify                      {authCode, authKey, mailAddress}
 *        -> as the SMS verify, with mailAddress
 *   POST /cloud/push/imageapi/getimagecode            {type, ...}
 *        -> data {"id", "imageData" (base64 PNG, no data: prefix), "type" (as sent)}; a 4-digit
 *           code drawn in the image, valid 10 minutes
 *   POST /cloud/push/imageapi/verifiImageCode         {imageCode, imageId, type}
 *        -> code "1" when imageCode is the code of imageId (and type, when both have one, matches)
 *
 * For tests and tries only (the real service has no such path, the code goes to the phone or
 * mailbox): GET /push/last-code?target=<phone|e-mail|image id> answers the last code issued for
 * that target as plain text, or 404.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class PushService {

    private static final long DEFAULT_LIFETIME_MS = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An issued code: what it was sent to, the code, its type (images) and when it expires. */
    private static final class Issued {
        final String target;
        final String code;
        final String type;
        final long expiresAt;

        Issued(String target, String code, String type, long lifetimeMs) {
            this.target = target;
            this.code = code;
            this.type = type;
            this.expiresAt = System.currentTimeMillis() + lifetimeMs;
        }

        boolean expired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    /** Codes by authKey (SMS, e-mail) or image id. */
    private static final Map<String, Issued> BY_KEY = new ConcurrentHashMap<>();
    /** The last code issued per phone / e-mail address / image id. */
    private static final Map<String, Issued> BY_TARGET = new ConcurrentHashMap<>();

    private PushService() {
    }

    static void register(HttpServer server) {
        Http.route(server, "/cloud/push/alismsapi/sendAuthCodeWithPhone", ex -> push(ex, "phone", "SMS"));
        Http.route(server, "/cloud/push/alismsapi/verifialismsauthcode", ex -> verify(ex, "phoneNum"));
        Http.route(server, "/cloud/push/mail/send", ex -> push(ex, "mailAddress", "e-mail"));
        Http.route(server, "/cloud/push/mail/verify", ex -> verify(ex, "mailAddress"));
        Http.route(server, "/cloud/push/imageapi/getimagecode", PushService::imageCode);
        Http.route(server, "/cloud/push/imageapi/verifiImageCode", PushService::imageVerify);
        Http.route(server, "/push/last-code", PushService::lastCode);
    }

    /** SMS or e-mail push: issues a 6-digit code for the target field's value. */
    private static void push(HttpExchange ex, String targetField, String what) throws IOException {
        Map<String, Object> req = Http.jsonBody(ex);
        String target = Http.str(req, targetField);
        if (Http.isEmpty(target)) {
            answer(ex, "0", targetField + " is required", null);
            return;
        }
        long lifetime = DEFAULT_LIFETIME_MS;
        if (req.get("effTime") instanceof Number) {
            lifetime = ((Number) req.get("effTime")).longValue();
        }
        String authKey = UUID.randomUUID().toString().replace("-", "");
        Issued issued = new Issued(target, digits(6), null, lifetime);
        BY_KEY.put(authKey, issued);
        BY_TARGET.put(target, issued);
        Http.log("push: " + what + " code " + issued.code + " to " + target + " (authKey " + authKey + ", request "
                + Http.toJson(req) + ")");
        answer(ex, "1", "success", Http.map("authKey", authKey));
    }

    /** SMS or e-mail verify: authCode against the code under authKey (or the target's last code). */
    private static void verify(HttpExchange ex, String targetField) throws IOException {
        Map<String, Object> req = Http.jsonBody(ex);
        String authKey = Http.str(req, "authKey");
        String authCode = Http.str(req, "authCode");
        String target = Http.str(req, targetField);
        Issued issued = !Http.isEmpty(authKey) ? BY_KEY.get(authKey)
                : !Http.isEmpty(target) ? BY_TARGET.get(target) : null;
        if (issued == null || issued.expired()) {
            answer(ex, "0", "no valid code for this authKey", null);
        } else if (!Http.isEmpty(target) && !target.equals(issued.target)) {
            answer(ex, "0", targetField + " is not the one the code was sent to", null);
        } else if (!issued.code.equals(authCode)) {
            answer(ex, "0", "wrong code", null);
        } else {
            if ("D".equals(Http.str(req, "operate"))) {
                BY_KEY.values().remove(issued);
                BY_TARGET.values().remove(issued);
            }
            answer(ex, "1", "success", null);
        }
    }

    /** Image captcha: a new image id with a 4-digit code drawn in a PNG. */
    private static void imageCode(HttpExchange ex) throws IOException {
        Map<String, Object> req = Http.jsonBody(ex);
        String type = Http.str(req, "type");
        String id = UUID.randomUUID().toString().replace("-", "");
        Issued issued = new Issued(id, digits(4), type, DEFAULT_LIFETIME_MS);
        BY_KEY.put(id, issued);
        BY_TARGET.put(id, issued);
        Http.log("push: image code " + issued.code + " for image id " + id + " (type " + type + ")");
        answer(ex, "1", "success", Http.map("id", id, "imageData", png(issued.code), "type", type));
    }

    private static void imageVerify(HttpExchange ex) throws IOException {
        Map<String, Object> req = Http.jsonBody(ex);
        Issued issued = Http.isEmpty(Http.str(req, "imageId")) ? null : BY_KEY.get(Http.str(req, "imageId"));
        String type = Http.str(req, "type");
        if (issued == null || issued.expired()) {
            answer(ex, "0", "no valid image code for this imageId", null);
        } else if (!Http.isEmpty(type) && !Http.isEmpty(issued.type) && !type.equals(issued.type)) {
            answer(ex, "0", "type is not the one the image was fetched with", null);
        } else if (!issued.code.equalsIgnoreCase(Objects.toString(Http.str(req, "imageCode"), "").trim())) {
            answer(ex, "0", "wrong code", null);
        } else {
            answer(ex, "1", "success", null);
        }
    }

    /** For tests and tries: the last code issued for a phone, e-mail address or image id. */
    private static void lastCode(HttpExchange ex) throws IOException {
        String target = Http.query(ex).get("target");
        Issued issued = target == null ? null : BY_TARGET.get(target);
        if (issued == null) {
            Http.sendText(ex, 404, "no code issued for " + target);
        } else {
            Http.sendText(ex, 200, issued.code);
        }
    }

    private static void answer(HttpExchange ex, String code, String msg, Object data) throws IOException {
        Http.sendJson(ex, 200, Http.map("code", code, "msg", msg, "data", data));
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    // ---- the captcha image: digits from a 5x7 pixel font, scaled, with noise ----------------

    private static final String[] GLYPHS = {
        "01110100011001110101110011000101110", // 0
        "00100011000010000100001000010001110", // 1
        "01110100010000100010001000100011111", // 2
        "11111000100010000010000011000101110", // 3
        "00010001100101010010111110001000010", // 4
        "11111100001111000001000011000101110", // 5
        "00110010001000011110100011000101110", // 6
        "11111000010001000100010000100001000", // 7
        "01110100011000101110100011000101110", // 8
        "01110100011000101111000010001001100", // 9
    };

    private static String png(String code) throws IOException {
        int scale = 4;
        int width = 20 + code.length() * 6 * scale;
        int height = 7 * scale + 16;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0xF0F0F0);
            }
        }
        for (int i = 0; i < width * height / 12; i++) {
            image.setRGB(RANDOM.nextInt(width), RANDOM.nextInt(height), RANDOM.nextInt(0xFFFFFF));
        }
        for (int d = 0; d < code.length(); d++) {
            String glyph = GLYPHS[code.charAt(d) - '0'];
            int color = RANDOM.nextInt(0x80) << 16 | RANDOM.nextInt(0x80) << 8 | RANDOM.nextInt(0x80);
            int left = 10 + d * 6 * scale;
            int top = 4 + RANDOM.nextInt(9);
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (glyph.charAt(row * 5 + col) == '1') {
                        for (int dx = 0; dx < scale; dx++) {
                            for (int dy = 0; dy < scale; dy++) {
                                image.setRGB(left + col * scale + dx, top + row * scale + dy, color);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
