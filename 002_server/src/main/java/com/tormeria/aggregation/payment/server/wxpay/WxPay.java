/*
 * Sends a WeChat Pay payment-code (micropay) charge and turns the reply into a
 * WxPayMicropayResult. microPay builds the URL from the wx.pay.baseUrl property and hands off to
 * startRequest. startRequest converts the request object to XML, adds an MD5 signature made with
 * the object's publicKey, posts it and parses the XML reply. Any exception is caught in microPay
 * and reported as a FAIL result rather than thrown. Callers obtain the shared object through
 * getInstance.
 */
package com.tormeria.aggregation.payment.server.wxpay;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.server.utils.SpringUtils;
import com.tormeria.aggregation.payment.server.wxpay.util.HttpUtil;
import com.tormeria.aggregation.payment.server.wxpay.util.WxUtil;
import com.github.binarywang.wxpay.bean.result.BaseWxPayResult;
import com.tormeria.aggregation.payment.server.wxpay.wxbo.WxPayMicropayRequestBO;
import com.github.binarywang.wxpay.bean.result.WxPayMicropayResult;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

public class WxPay {

    private static final Logger log = LoggerFactory.getLogger(WxPay.class);

    //超时时间(ms)
    private static final int OUT_TIME = 50000;

    //间隔时间(ms)
    private static int INTERVAL_TIME = 5000;

    private static WxPay INSTANCE = null;

    private final Base64.Encoder encoder = Base64.getEncoder();
    private final Base64.Decoder decoder = Base64.getDecoder();


    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static WxPay getInstance(){
        if(INSTANCE == null) {
            INSTANCE = new WxPay();
        }
        return INSTANCE;
    }

    /**
     * 付款码支付
     * 提交被扫支付API
     * 收银员使用扫码设备读取微信用户刷卡授权码以后，二维码或条码信息传送至商户收银台，
     * 由商户收银台或者商户后台调用该接口发起支付。
     * @param wxPayMicropayRequestBO
     * @return
     */
    public WxPayMicropayResult microPay(WxPayMicropayRequestBO wxPayMicropayRequestBO) {

        // Any exception from the request is logged and this result object is returned with a FAIL
        // return code and the error message, so callers can tell the request did not complete.
        WxPayMicropayResult wxPayMicropayResultBO = new WxPayMicropayResult();
        try {
            // Passing false selects the plain HTTP branch, whose reply is parsed into the returned
            // result.
            wxPayMicropayResultBO = startRequest(wxPayMicropayRequestBO, SpringUtils.getApplicationContext().getEnvironment().getProperty("wx.pay.baseUrl") + "/pay/micropay", false);

        } catch (Exception e) {
            log.error("[WxPay],付款码支付请求异常", e);
            wxPayMicropayResultBO.setReturnCode("FAIL");
            wxPayMicropayResultBO.setReturnMsg(e.getMessage());
        }
        return wxPayMicropayResultBO;
    }




    /**
     * 请求，只请求一次，不做重试
     */
    private WxPayMicropayResult startRequest(WxPayMicropayRequestBO wxPayMicropayRequestBO, String url, boolean isSsl) throws Exception {
        log.info("[WxPay],开始付款码支付,请求参数{},请求URL:{}",JSONObject.toJSONString(wxPayMicropayRequestBO),url);

        final String publicKey = wxPayMicropayRequestBO.getPublicKey();

        String requestStr = wxPayMicropayRequestBO.toXML();
        log.info("未加签xml:{}",requestStr);
        Map<String, Object> xmlToMap= WxUtil.xmlToMap(requestStr);

        // The signature is computed over the fields before any sign entry exists. Only afterwards
        // is it added under the key sign and the map rebuilt as the XML that is actually sent.
        String sign = WxUtil.generateSignature(xmlToMap, publicKey, "MD5");
        xmlToMap.put("sign",sign);
        String requestStrXml = WxUtil.mapToXml(xmlToMap);

        // Recorded on the caller's request object after the XML has been built, so it does not
        // change the body being posted.
        wxPayMicropayRequestBO.setSign(sign);

        log.info("[WxPay],付款码请求入参:{}",requestStrXml);

        WxPayMicropayResult wxPayMicropayResultBO = new WxPayMicropayResult();

        if (!isSsl) {
            // 未加密请求
            byte[] bytes = HttpUtil.postForBytes(url, requestStrXml,false);
            String encodedText = encoder.encodeToString(bytes);
            log.info("[WxPay],微信返回base64编码:{}",encodedText);

            // Decoding the Base64 text gives back the original response bytes, which are then read
            // as UTF-8; the encoded form exists for the log line above.
            String resultStr = new String(decoder.decode(encodedText), "UTF-8");
            log.info("[WxPay],微信返回base64解码:{}",resultStr);
            wxPayMicropayResultBO = BaseWxPayResult.fromXML(resultStr, WxPayMicropayResult.class);
        } else {
            // 双向证书请求，结果不解析
            HttpUtil.httpsSSLRequest(url, requestStr);
        }

        // In the SSL branch the unsigned requestStr is sent and the reply is not read, so the
        // empty result created above is returned.
        return wxPayMicropayResultBO;
    }


}
