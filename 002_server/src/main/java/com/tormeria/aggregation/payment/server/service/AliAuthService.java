package com.tormeria.aggregation.payment.server.service;

import com.tormeria.framework.response.BaseResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * Alipay web authorization: getUrl builds the authorization address, and notify handles the
 * callback that comes back from it.
 */
public interface AliAuthService {


    /**
     * 获取支付宝网页授权地址
     * @param domainCode 域名代码
     * @param reqIp 请求ip
     * @param redirectUrl 跳转地址
     * @return
     */
    BaseResponse getUrl(String domainCode, String reqIp, String redirectUrl);

    /**
     * 支付宝授权回调
     * @param request
     */
    void notify(HttpServletRequest request);
}
