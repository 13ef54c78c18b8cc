/*
 * Builds Alipay authorization links for a service provider and handles the callback Alipay sends
 * once a merchant grants access. getUrl packs the provider code, apply code and app type into a
 * state string, adds an HMAC over them and Base64-encodes it; the same state comes back to notify.
 * notify decodes and checks that state, trades the returned authorization code for an app auth
 * token, and writes the token with the provider's keys into the merchant's channel configuration.
 * The provider's private key is used both for the state HMAC and for signing the token request, so
 * both methods load the same provider record.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.request.AlipayOpenAuthTokenAppRequest;
import com.alipay.api.response.AlipayOpenAuthTokenAppResponse;
import com.google.common.hash.Hashing;
import com.tormeria.aggregation.payment.common.model.IsvInfo;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.server.bo.ali.AgentOpParam;
import com.tormeria.aggregation.payment.server.bo.ali.AliAppTypeEnum;
import com.tormeria.aggregation.payment.server.bo.ali.AliAuthNotifyResp;
import com.tormeria.aggregation.payment.server.bo.ali.AliIsvAuthReq;
import com.tormeria.aggregation.payment.server.bo.ali.AliIsvInfo;
import com.tormeria.aggregation.payment.server.mapper.IsvInfoMapper;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.service.AliAuthService;
import com.tormeria.aggregation.payment.server.service.notify.Util;
import com.tormeria.framework.response.BaseResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;
import me.chanjar.weixin.common.util.http.URIUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AliAuthServiceImpl implements AliAuthService {

    private static final Logger log = LoggerFactory.getLogger(AliAuthServiceImpl.class);
    @Resource
    private IsvInfoMapper isvInfoMapper;
    /**
     * Only the value "test" selects the development redirect address in getUrl; any other value
     * selects the production one.
     */
    @Value("${pay.bill.environment}")
    protected String payEnvironment;
    @Value("${alipay.gatewayUrl}")
    private String alipayGatewayUrl;

    @Resource
    private MchChanMapper mchChanMapper;

    @SneakyThrows
    @Override
    public BaseResponse getUrl(String isvCode, String appType, String applyCode) {
        IsvInfo isvInfo = isvInfoMapper.selectOne(isvCode, "ALIPAY");
        // The provider record's param column holds JSON that is parsed into the app id, key pair
        // and merchant account used below.
        AliIsvInfo aliIsvInfo = JSONObject.parseObject(isvInfo.getParam(), AliIsvInfo.class);
        AliIsvAuthReq authReq = new AliIsvAuthReq();
        authReq.setTaskType("INTERFACE_AUTH");
        authReq.setPlatformCode("0");
        // Maps the caller's app type to the display value sent in appTypes; the raw appType still
        // travels in the state so notify can find the channel row.
        String display = AliAppTypeEnum.getByValue(appType).getDisplay();

        AgentOpParam agentOpParam = new AgentOpParam();
        // state：服务商编码,申请编码,应用类型,签名 逗号拼接后Base64编码
        String state = isvCode + "," + applyCode + "," + appType;
        // Example: "A1,P9,X" becomes "A1,P9,X,<64 hex chars>", because the HMAC-SHA256 digest is
        // 32 bytes written as hex.
        state += "," + stateSign(state, aliIsvInfo);
        // Base64 makes the comma-joined state one opaque value that Alipay can pass back
        // unchanged.
        String encode = Base64.getEncoder().encodeToString(state.getBytes("UTF-8"));
        String baseUrl;
        if ("test".equals(payEnvironment)) {
            baseUrl = "https://paydevapi.pay.example/auth_ali/notify";
        } else {
            baseUrl = "https://payapi.pay.example/auth_ali/notify";
        }

        agentOpParam.setState(encode);
        agentOpParam.setIsvAppId(aliIsvInfo.getAppId());
        agentOpParam.setRedirectUri(baseUrl);
        agentOpParam.setAppTypes(new String[]{display});
        authReq.setAgentOpParam(agentOpParam);
        String jsonString = JSONObject.toJSONString(authReq);
        log.info("get ali auth param:{}", jsonString);
        // The whole request JSON is URL-component encoded once and used as the bizData value in
        // both links.
        String s = URIUtil.encodeURIComponent(jsonString);
        String pc = "https://b.alipay.com/page/message/tasksDetail?bizData=" + s;
        // In the mobile link the page path and its query are already escaped, so the encoded
        // bizData nests inside the page parameter.
        String h5 = "alipays://platformapi/startapp?appId=2021003130652097&page=pages%2Fauthorize%2Findex%3FbizData%3D" + s;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pc", pc);
        jsonObject.put("h5", h5);
        return BaseResponse.success(jsonObject);
    }

    @SneakyThrows
    @Override
    public void notify(HttpServletRequest httpServletRequest) {
        Map<String, String> notifyparams = Util.convertRequestParamsToMap(httpServletRequest);
        log.info("支付宝三方应用授权回调信息：{}", JSON.toJSONString(notifyparams));
        // The parameter map is turned into JSON and read back to bind the callback fields, such as
        // state and the authorization code, onto AliAuthNotifyResp.
        AliAuthNotifyResp aliAuthNotifyResp = JSON.parseObject(JSONObject.toJSONString(notifyparams), new TypeReference<AliAuthNotifyResp>() {
        });
        // 解析state：服务商编码,申请编码,应用类型,签名
        String state = new String(Base64.getDecoder().decode(aliAuthNotifyResp.getState()), "utf-8");
        String[] s = state.split(",");
        String isvCode = s[0];
        String applyCode = s[1];
        String appType = s[2];
        //查询服务商配置
        IsvInfo isvInfo = isvInfoMapper.selectOne(isvCode, "ALIPAY");
        AliIsvInfo aliIsvInfo = JSONObject.parseObject(isvInfo.getParam(), AliIsvInfo.class);
        // Only a state that getUrl signed may name the merchant whose keys are written.
        if (s.length != 4 || !MessageDigest.isEqual(s[3].getBytes(StandardCharsets.UTF_8),
                stateSign(isvCode + "," + applyCode + "," + appType, aliIsvInfo).getBytes(StandardCharsets.UTF_8))) {
            log.error("支付宝三方应用授权回调state签名不符：{}", state);
            return;
        }
        // A new client per callback signs with the provider's private key and verifies Alipay's
        // answer with the stored public key, using RSA2.
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGatewayUrl, aliIsvInfo.getAppId(), aliIsvInfo.getPrivateKey(), "json", "UTF-8", aliIsvInfo.getPublicKey(), "RSA2");
        Map<String, Object> map = new HashMap<>();
        // Exchanges the one-time authorization code from the callback for an app auth token.
        map.put("grant_type", "authorization_code");
        map.put("code", aliAuthNotifyResp.getApp_auth_code());
        AlipayOpenAuthTokenAppRequest request = new AlipayOpenAuthTokenAppRequest();
        request.setBizContent(JSONObject.toJSONString(map));
        log.info("支付宝三方应用获取token入参：{}", JSON.toJSONString(request));
        AlipayOpenAuthTokenAppResponse response = alipayClient.execute(request);
        log.info("支付宝三方应用获取token出参：code={},msg={}", response.getCode(), response.getSubMsg());
        if (response.isSuccess()) {
            //更新商户配置
            WxPayParam wxPayParam = new WxPayParam();
            // WxPayParam serves as the container for the Alipay settings: the granted token,
            // Alipay's user id as the sub-merchant id and the authorized app id as the sub-app id.
            wxPayParam.setAppAuthToken(response.getAppAuthToken());
            wxPayParam.setMchAccount(aliIsvInfo.getMchAccount());
            wxPayParam.setAppId(aliIsvInfo.getAppId());
            wxPayParam.setAppPrivateKey(aliIsvInfo.getPrivateKey());
            wxPayParam.setMchPublicKey(aliIsvInfo.getPublicKey());
            wxPayParam.setSubMchId(response.getUserId());
            wxPayParam.setSubAppId(response.getAuthAppId());
            // The row is chosen by the apply code and app type taken from the verified state,
            // together with the ALIPAY channel.
            mchChanMapper.updateOneByCodeAndChannelCode(applyCode, "ALIPAY", appType, JSON.toJSONString(wxPayParam));
        } else {
            // A failed token request writes nothing, so the merchant's channel configuration stays
            // as it was.
            log.error("get alipay auth token error,e={}", response.getSubMsg());
            return;
        }
    }

    /** The state's HMAC-SHA256 under the service provider's private key, which only this program holds. */
    private static String stateSign(String state, AliIsvInfo aliIsvInfo) {
        // The key is the private key text as UTF-8 bytes; Guava's HashCode.toString gives
        // lowercase hex, which getUrl appends and notify compares byte for byte.
        return Hashing.hmacSha256(aliIsvInfo.getPrivateKey().getBytes(StandardCharsets.UTF_8)).hashString(state, StandardCharsets.UTF_8).toString();
    }
}
