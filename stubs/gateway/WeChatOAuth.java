/*
 * Part of the gateway stand-in: a stand-in for WeChat's web authorization (网页授权, OAuth 2.0) as
 * the server's URLConstant uses it: the authorize page on open.weixin.qq.com (the setting
 * wx.oauth.openHost points here: http://127.0.0.1:18080/wxoauth) and the code-for-token call on
 * api.weixin.qq.com (wx.oauth.apiHost, the same base). Not a rebuild of WeChat: there is no WeChat
 * user here, so the authorize page consents at once and the openid is derived from the code it
 * issued. Codes are kept in memory; a restart forgets them.
 *
 *   GET /wxoauth/connect/oauth2/authorize?appid&redirect_uri&response_type=code&scope&state
 *        scope snsapi_base or snsapi_userinfo (the user's consent is taken as given). Answers 302 to
 *        redirect_uri with code=<a new code> and state=<state> added to its query, as WeChat sends
 *        the browser back. A missing appid or redirect_uri, response_type other than code, or another
 *        scope: 400 text/plain naming the fault (WeChat shows an error page there).
 *   GET /wxoauth/sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code
 *        -> {"access_token","expires_in":7200,"refresh_token","openid","scope"}; the openid is
 *        "o" + the first 27 characters of the URL-safe Base64 SHA-256 of appid + ":" + code (28
 *        characters, as WeChat's). A code is good once, for 5 minutes, and only with the appid it
 *        was issued to. Errors as WeChat answers them, {"errcode","errmsg"}: 41002 appid missing,
 *        41004 appsecret missing, 41008 missing code, 40002 invalid grant_type, 40029 invalid code
 *        (unknown, expired or of another appid), 40163 code been used. The secret itself is not
 *        checked (the stand-in does not know the merchants' secrets).
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class WeChatOAuth {

    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An issued code: the app it was issued to, its scope, when it expires, whether it was used. */
    private static final class Code {
        final String appId;
        final String scope;
        final long expiresAt;
        volatile boolean used;

        Code(String appId, String scope) {
            this.appId = appId;
            this.scope = scope;
            this.expiresAt = System.currentTimeMillis() + CODE_LIFETIME_MS;
        }
    }

    private static final Map<String, Code> CODES = new ConcurrentHashMap<>();

    private WeChatOAuth() {
    }

    static void register(HttpServer server) {
        Http.route(server, "/wxoauth/connect/oauth2/authorize", WeChatOAuth::authorize);
        Http.route(server, "/wxoauth/sns/oauth2/access_token", WeChatOAuth::accessToken);
    }

    private static void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = Http.query(ex);
        String appId = q.get("appid");
        String redirectUri = q.get("redirect_uri");
        String scope = q.get("scope");
        if (Http.isEmpty(appId) || Http.isEmpty(redirectUri)) {
            Http.sendText(ex, 400, "appid and redirect_uri are required");
            return;
        }
        if (!"code".equals(q.get("response_type"))) {
            Http.sendText(ex, 400, "response_type must be code");
            return;
        }
        if (!"snsapi_base".equals(scope) && !"snsapi_userinfo".equals(scope)) {
            Http.sendText(ex, 400, "scope must be snsapi_base or snsapi_userinfo");
            return;
        }
        byte[] random = new byte[12];
        RANDOM.nextBytes(random);
        String code = "wxc" + HexFormat.of().formatHex(random);
        CODES.put(code, new Code(appId, scope));
        String state = q.get("state") == null ? "" : q.get("state");
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?")
                + "code=" + code + "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
        Http.log("wechat oauth: code " + code + " for appid " + appId + " -> " + location);
        ex.getResponseHeaders().set("Location", location);
        Http.send(ex, 302, "text/plain; charset=UTF-8", "");
    }

    private static void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> q = Http.query(ex);
        String appId = q.get("appid");
        String code = q.get("code");
        if (Http.isEmpty(appId)) {
            error(ex, 41002, "appid missing");
            return;
        }
        if (Http.isEmpty(q.get("secret"))) {
            error(ex, 41004, "appsecret missing");
            return;
        }
        if (Http.isEmpty(code)) {
            error(ex, 41008, "missing code");
            return;
        }
        if (!"authorization_code".equals(q.get("grant_type"))) {
            error(ex, 40002, "invalid grant_type");
            return;
        }
        Code issued = CODES.get(code);
        if (issued == null || !issued.appId.equals(appId) || issued.expiresAt < System.currentTimeMillis()) {
            error(ex, 40029, "invalid code");
            return;
        }
        synchronized (issued) {
            if (issued.used) {
                error(ex, 40163, "code been used");
                return;
            }
            issued.used = true;
        }
        String openId = openId(appId, code);
        Http.sendJson(ex, 200, Http.map(
                "access_token", "at_" + code,
                "expires_in", 7200,
                "refresh_token", "rt_" + code,
                "openid", openId,
                "scope", issued.scope));
    }

    private static String openId(String appId, String code) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((appId + ":" + code).getBytes(StandardCharsets.UTF_8));
            return "o" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest).substring(0, 27);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange ex, int errcode, String errmsg) throws IOException {
        Http.sendJson(ex, 200, Http.map("errcode", errcode, "errmsg", errmsg));
    }
}
