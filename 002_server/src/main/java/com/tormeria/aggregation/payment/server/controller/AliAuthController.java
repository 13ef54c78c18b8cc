/*
 * Exposes the authorization endpoints under /auth_ali and hands both straight to AliAuthService:
 * one returns the authorization link as JSON, and the other receives the authorization callback.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.server.service.AliAuthService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/auth_ali")
@Api(tags = "支付应用授权")
public class AliAuthController {

    private final static Logger log = LoggerFactory.getLogger(AliAuthController.class);

    @Resource
    private AliAuthService aliAuthService;

    /**
     * @Description:获取授权链接
     * @Param: isvCode 必传参数 软交码
     * @Param: appType 必传参数 应用类型
     * @Param: applyCode 必传参数 二级机构编码
     */
    @ApiOperation("获取授权链接")
    @GetMapping("/get_url")
    public BaseResponse getUrl(@RequestParam String isvCode, @RequestParam String appType,
                               @RequestParam String applyCode) {
        // All three parameters are required, so Spring answers a request missing any of them with
        // an error before the service runs.
        return aliAuthService.getUrl(isvCode, appType, applyCode);
    }

    /**
     * @Description: 接收应用授权之后的授权通知
     */
    @RequestMapping(value = "/notify", method = {RequestMethod.GET, RequestMethod.POST})
    public void notify(HttpServletRequest request) {
        // Accepts both GET and POST and returns no body; the service gets the raw request to read
        // the callback from.
        aliAuthService.notify(request);
    }

}
