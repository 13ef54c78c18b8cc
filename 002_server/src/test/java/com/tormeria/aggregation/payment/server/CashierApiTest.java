/*
 * End-to-end tests of the cashier endpoints that walk each payment as a browser would. Server
 * steps run through MockMvc and the gateway's pages through a real HttpClient. A run pre-creates
 * an order, then opens its cashier; with the WeChat user agent this answers a 302 to the gateway's
 * authorization, which redirects back to get_openid and on to the cashier with an openId. Hidden
 * form values are then posted to create the channel order, and the gateway's test pay endpoint
 * marks the bill's dealTradeNo paid. The fixtures depend on mockMvc, gatewayUrl and the helpers
 * inherited from ApiTestBase.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayBill;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.UriComponentsBuilder;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * J18, J19, J20 and J42's test prepayments: the aggregated cashier under /qr_code, with WeChat's
 * web authorization (stubs/gateway/WeChatOAuth.java) and the WeChat Pay, Alipay and HeePay parts of
 * the gateway stand-in.
 */
class CashierApiTest extends ApiTestBase {

    /**
     * Contains MicroMessenger; sent only on requests that should take the WeChat branch, while the
     * Alipay cashier is opened without it and shows no openId field.
     */
    private static final String WECHAT_UA = "Mozilla/5.0 (iPhone) AppleWebKit Mobile MicroMessenger/8.0.40";
    /**
     * Checked as the appid of every authorization redirect that cashierInWeChat follows.
     */
    private static final String WX_APP_ID = testKey("wechat.appId");

    /** J18: a pre-created order paid in WeChat (through the openId step), another through Alipay. */
    @Test
    void prepaidOrderPaidThroughWeChatAndAlipay() throws Exception {
        String applyCode = merchant();
        saveAlipayChannel(applyCode, "WAP", "2021000000000001");

        // prepay has already checked the cashier address and that the bill starts at status 1.
        String outTradeNo = prepay("/qr_code/prepayment", applyCode, "/qr_code/order_pay");
        String page = cashierInWeChat("/qr_code/order_pay", outTradeNo);
        assertTrue(page.contains("action=\"/qr_code/create_order_H5\"") && page.contains("0.10"), page);
        // The openId exists only after the authorization round trip, as a hidden input on the
        // cashier form.
        String openId = formValue(page, "openId");
        JSONObject wx = JSON.parseObject(content(post("/qr_code/create_order_H5").header("User-Agent", WECHAT_UA)
                .param("outTradeNo", outTradeNo).param("payChannel", "WECHAT").param("openId", openId)));
        assertNotNull(wx.getString("paySign"), wx.toString());
        // The create call fixes the trade channel; dealTradeNo is the number the gateway knows the
        // trade by.
        PayBill bill = bill(outTradeNo);
        assertEquals("WECHAT", bill.getTradeChannel());
        JSONObject paid = gatewayJson("POST", "/wxpay/test/pay?out_trade_no=" + bill.getDealTradeNo());
        assertEquals("SUCCESS", paid.getString("trade_state"), paid.toString());

        String aliTradeNo = prepay("/qr_code/prepayment", applyCode, "/qr_code/order_pay");
        // Without the WeChat user agent the cashier answers its page directly instead of a 302 to
        // authorization.
        String aliPage = content(get("/qr_code/order_pay").param("outTradeNo", aliTradeNo));
        assertFalse(aliPage.contains("name=\"openId\""), aliPage);
        String form = content(post("/qr_code/create_order_H5").param("outTradeNo", aliTradeNo).param("payChannel", "ALIPAY"));
        assertTrue(form.contains("alipay.trade.wap.pay"), form);
        // The page form is posted to its action, as a browser would, before the trade is marked
        // paid.
        submitForm(form);
        JSONObject aliPaid = gatewayJson("POST", "/alipay/test/pay?out_trade_no=" + bill(aliTradeNo).getDealTradeNo());
        assertEquals("TRADE_SUCCESS", aliPaid.getString("trade_status"), aliPaid.toString());
    }

    /** J19: a HeePay pre-created order paid in WeChat through the HeePay cashier. */
    @Test
    void heePrepaidOrderPaidThroughHeePay() throws Exception {
        String hyUid = "HY" + unique();
        // The WeChat channel params carry HeePay keys here in place of pay keys; hyApplyId and
        // uHyId come from the same unique hyUid.
        String applyCode = merchant(Map.of("appId", WX_APP_ID, "secret", "wx-secret",
                "hyApplyId", "APP" + hyUid, "uHyId", hyUid, "hyApplyKey", testKey("heepay.appKey")));

        String outTradeNo = prepay("/qr_code/hee_Prepayment", applyCode, "/qr_code/hee_pay");
        String page = cashierInWeChat("/qr_code/hee_pay", outTradeNo);
        assertTrue(page.contains("action=\"/qr_code/createOrderHeePay\""), page);
        JSONObject hee = JSON.parseObject(content(post("/qr_code/createOrderHeePay").header("User-Agent", WECHAT_UA)
                .param("outTradeNo", outTradeNo).param("payChannel", "WECHAT").param("openId", formValue(page, "openId"))));
        // The HeePay cashier answers channel_type WX_JSGZHAPI and an auth pay URL rather than a
        // paySign.
        assertEquals("WX_JSGZHAPI", hee.getString("channel_type"), hee.toString());
        assertNotNull(hee.getString("hy_js_auth_pay_url"));
        JSONObject paid = gatewayJson("POST", "/heepay/test/pay?out_trade_no=" + bill(outTradeNo).getDealTradeNo());
        assertEquals("SUCCESS", paid.getString("trade_status"), paid.toString());
    }

    /** J20: a transfer payee authorizes in WeChat; its openId is saved and read back. */
    @Test
    void transferPayeeOpenIdSavedAndRead() throws Exception {
        String merchantNum = randomNumber("16");
        saveMchChan("MCH" + unique(), "WECHAT", "TRANSFER", Map.of("appId", WX_APP_ID, "secret", "wx-secret",
                "mchAccount", merchantNum, "mchPublicKey", testKey("wechat.mchKey")));
        // The phone is tied to the merchant number: "139" plus merchantNum without its first two
        // characters, so a merchantNum of 1612345678 gives 13912345678.
        String phone = "139" + merchantNum.substring(2);

        // Saving the openId starts at WeChat's authorization with the userinfo scope, not at a
        // page.
        String authorize = redirectOf(get("/qr_code/transfer_save_openid").param("phone", phone).param("merchantNum", merchantNum));
        assertTrue(authorize.contains("scope=snsapi_userinfo"), authorize);
        String back = gatewayRedirect(authorize);
        assertTrue(content(get(URI.create(pathAndQuery(back)))).contains("授权成功"));

        // The openId saved during the callback is read back by the same phone and merchantNum
        // pair.
        String openId = getParams("/qr_code/transfer_get_openid", "phone", phone, "merchantNum", merchantNum).getString("data");
        assertTrue(openId != null && openId.startsWith("o") && openId.length() == 28, openId);
    }

    /** J42: the test prepayments of the fixed applications "YPX" and "浮光之丘". */
    @Test
    void testPrepayments() throws Exception {
        JSONObject answer = getParams("/qr_code/test_prepayment", "totalAmount", "0.01");
        String url = answer.getString("data");
        assertTrue(url.contains("/qr_code/order_pay?outTradeNo="), answer.toString());
        // The outTradeNo is everything after the first '=', so
        // ".../qr_code/order_pay?outTradeNo=OUT7" yields "OUT7".
        PayBill bill = bill(url.substring(url.indexOf('=') + 1));
        assertEquals("YPX", bill.getMchCode());
        assertEquals(1, bill.getStatus());

        String heeUrl = getParams("/qr_code/testHeePrepayment", "totalAmount", "0.01").getString("data");
        assertTrue(heeUrl.contains("/qr_code/hee_pay?outTradeNo="), heeUrl);
        PayBill heeBill = bill(heeUrl.substring(heeUrl.indexOf('=') + 1));
        assertEquals("浮光之丘", heeBill.getMchCode());
        assertEquals("HEEPAY", heeBill.getTradeChannel());
    }

    /** J18's application QR code: in WeChat, the payer's openId first, then an amount paid through WeChat. */
    @Test
    void applicationQrCodePaidThroughWeChat() throws Exception {
        String applyCode = merchant();
        assertEquals("apply-" + applyCode, getParams("/qr_code/getNameByApplyCode", "applyCode", applyCode).getString("data"));

        // The application QR code also redirects to authorization first when opened in WeChat;
        // attach travels with the request and ends on the bill.
        String authorize = redirectOf(get("/qr_code/unifiedPay").header("User-Agent", WECHAT_UA)
                .param("applyCode", applyCode).param("attach", "desk-7"));
        String page = content(get(URI.create(pathAndQuery(gatewayRedirect(authorize)))).header("User-Agent", WECHAT_UA));
        // This page carries the openId in script rather than in a form field, so it is matched
        // with a regex capturing a value starting with "o".
        Matcher openId = Pattern.compile("var openId = \"(o[^\"]+)\"").matcher(page);
        assertTrue(openId.find(), page);

        // The openId is sent both in the query and as userSign in the JSON body.
        JSONObject answer = postJson("/qr_code/unifiedH5Pay?openId=" + openId.group(1), Map.of("applyCode", applyCode,
                "payChannel", "WECHAT", "totalAmount", "0.30", "userSign", openId.group(1), "attach", "desk-7"));
        assertEquals("1", answer.getString("code"), answer.toString());
        JSONObject wx = JSON.parseObject(answer.getString("data"));
        assertNotNull(wx.getString("paySign"), wx.toString());
        PayBill bill = bill(wx.getString("outTradeNo"));
        assertEquals("desk-7", bill.getAttach());
        // compareTo ignores scale, so a stored 0.3 or 0.300 still matches, where BigDecimal.equals
        // would fail.
        assertEquals(0, bill.getDealAmount().compareTo(new BigDecimal("0.30")));
    }

    /** The rules: an unknown order's cashier refused; an outTradeNo pre-created twice refused; Alipay's app_auth_code shown. */
    @Test
    void cashierRules() throws Exception {
        String page = content(get("/qr_code/order_pay").param("outTradeNo", "NONE" + unique()));
        // An unknown order gets the error text and no payment form.
        assertTrue(page.contains("账单不存在!") && !page.contains("<form"), page);

        String applyCode = merchant();
        // The same body, with the same outTradeNo, is posted twice; the first answers code "1" and
        // the second "0".
        Map<String, Object> order = order(applyCode, "OUT" + unique());
        assertEquals("1", postJson("/qr_code/prepayment", order).getString("code"));
        JSONObject again = postJson("/qr_code/prepayment", order);
        assertEquals("0", again.getString("code"), again.toString());

        assertTrue(content(get("/qr_code/getAppAuthCode").param("app_auth_code", "code42")).contains("code42"));
    }

    // ---------------------------------------------------------------- fixtures

    /** A ZWBY application (its own merchant) with WeChat keys for the cashier (JSGZHAPI): pay keys and the app secret. */
    private String merchant() throws Exception {
        // The secret is a plain test value; the appId and pay keys come from testKey.
        return merchant(Map.of("appId", WX_APP_ID, "secret", "wx-secret", "mchAccount", testKey("wechat.mchId"),
                "mchPublicKey", testKey("wechat.mchKey")));
    }

    private String merchant(Map<String, String> wechatParam) throws Exception {
        String applyCode = newApply("ZWBY").getString("applyCode");
        // Every application from this fixture pays WeChat through JSGZHAPI with the given params.
        saveMchChan(applyCode, "WECHAT", "JSGZHAPI", wechatParam);
        return applyCode;
    }

    private static Map<String, Object> order(String applyCode, String outTradeNo) {
        // Every order is 0.10, which the WeChat cashier page is checked to show.
        return orderBody(applyCode, "WECHAT", "JSGZHAPI", outTradeNo, "0.10");
    }

    /** Pre-creates an order through the endpoint; checks the cashier address it answers. */
    private String prepay(String endpoint, String applyCode, String cashierPath) throws Exception {
        String outTradeNo = "OUT" + unique();
        JSONObject answer = postJson(endpoint, order(applyCode, outTradeNo));
        assertEquals("1", answer.getString("code"), answer.toString());
        // endsWith tolerates whatever host prefix the answered address carries.
        assertTrue(answer.getString("data").endsWith(cashierPath + "?outTradeNo=" + outTradeNo), answer.toString());
        assertEquals(1, bill(outTradeNo).getStatus());
        return outTradeNo;
    }

    /** Opens the cashier in WeChat: to WeChat's authorization, back through get_openid, to the page with the openId. */
    private String cashierInWeChat(String cashierPath, String outTradeNo) throws Exception {
        // The cashier must answer a 302, and its target must be the gateway's authorize URL
        // carrying WX_APP_ID.
        String authorize = redirectOf(get(cashierPath).header("User-Agent", WECHAT_UA).param("outTradeNo", outTradeNo));
        assertTrue(authorize.startsWith(gatewayUrl + "/wxoauth/connect/oauth2/authorize?appid=" + WX_APP_ID), authorize);
        String back = gatewayRedirect(authorize);
        assertTrue(back.contains("/qr_code/get_openid?code="), back);
        // get_openid itself redirects to the cashier with the openId appended; the final GET
        // returns the page with the hidden openId.
        String cashier = redirectOf(get(URI.create(pathAndQuery(back))).header("User-Agent", WECHAT_UA));
        assertTrue(cashier.contains("/qr_code/order_pay?outTradeNo=" + outTradeNo + "&openId=o"), cashier);
        return content(get(URI.create(pathAndQuery(cashier))).header("User-Agent", WECHAT_UA));
    }

    private String redirectOf(MockHttpServletRequestBuilder request) throws Exception {
        // A status other than 302 fails with the response body as the message; the redirect URL is
        // returned for the next hop.
        MockHttpServletResponse response = mockMvc.perform(request).andReturn().getResponse();
        assertEquals(302, response.getStatus(), response.getContentAsString());
        return response.getRedirectedUrl();
    }

    /** The browser at the stand-in's authorize page: where it is sent back to. */
    private String gatewayRedirect(String authorize) throws Exception {
        // HttpClient does not follow redirects by default, so the gateway's 302 and its Location
        // header are visible here.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(authorize)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(302, response.statusCode(), response.body());
        // A 302 without a Location header throws instead of returning null.
        return response.headers().firstValue("Location").orElseThrow();
    }

    /** The browser submitting Alipay's payment form (the SDK's page form) to the stand-in. */
    private void submitForm(String html) throws Exception {
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find(), html);
        StringBuilder body = new StringBuilder();
        // Every name/value pair in the page is collected in order; the first pair gets no leading
        // "&".
        Matcher input = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(html);
        while (input.find()) {
            body.append(body.length() == 0 ? "" : "&").append(input.group(1)).append('=')
                    .append(URLEncoder.encode(HtmlUtils.htmlUnescape(input.group(2)), StandardCharsets.UTF_8));
        }
        // The action is unescaped too, since the page form writes its query with HTML entities.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(HtmlUtils.htmlUnescape(action.group(1))))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
    }

    private static String formValue(String page, String name) {
        // The first input with this name wins; a missing field fails the test with the whole page
        // as the message.
        Matcher matcher = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(matcher.find(), page);
        return matcher.group(1);
    }

    private static String pathAndQuery(String url) {
        URI uri = UriComponentsBuilder.fromUriString(url).build(true).toUri();
        return uri.getRawPath() + "?" + uri.getRawQuery();
    }
}
