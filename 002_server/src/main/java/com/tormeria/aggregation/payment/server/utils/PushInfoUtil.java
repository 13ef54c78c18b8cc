/*
 * Wraps calls to a remote push service for SMS codes, email codes and image captchas. Each public
 * method appends its own path to the base address from URLConstant and posts the request object as
 * JSON through postHeaders. Send methods return a success response with the key or image data, or
 * an error response with the remote message. Verify methods return the string success or failure.
 * A remote code of "1" is the only one treated as success. Exceptions, including HTTP and parse
 * failures, are logged and become a null response or failure instead of being thrown.
 */
package com.tormeria.aggregation.payment.server.utils;

import com.alibaba.fastjson.JSON;
import com.tormeria.aggregation.payment.common.vo.BaseAliSmsReqVO;
import com.tormeria.aggregation.payment.common.vo.BaseAliSmsVerifyReqVO;
import com.tormeria.aggregation.payment.common.vo.BaseEmailReqVO;
import com.tormeria.aggregation.payment.common.vo.BaseEmailVerifyReqVO;
import com.tormeria.aggregation.payment.common.vo.BaseGetImageCodeReqVO;
import com.tormeria.aggregation.payment.common.vo.ImageCodeRspVO;
import com.tormeria.aggregation.payment.common.vo.ImageCodeVerifyReqVO;
import com.tormeria.aggregation.payment.server.constant.URLConstant;
import com.tormeria.framework.response.BaseResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 发送自定义资源信息
 */
@Service
public class PushInfoUtil {

    private final static Logger log = LoggerFactory.getLogger(PushInfoUtil.class);
    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private URLConstant wxConfigConstant;

    /**
     * 推送阿里发送短信验证
     */
    public BaseResponse aliSmsPush(String appCode, BaseAliSmsReqVO baseAliSmsReqVO, String signCode) {
        StringBuffer url = new StringBuffer(wxConfigConstant.getByhCallAddress());
        String authKey = null;
        BaseResponse aliSmsResponse = null;
        try {
            url = url.append("/cloud/push/alismsapi/sendAuthCodeWithPhone");
            // appCode and signCode are written into the caller's request object before it is
            // serialized, so the caller's instance is changed by this call.
            baseAliSmsReqVO.setAppCode(appCode);
            baseAliSmsReqVO.setSignCode(signCode);
            log.info("调用推送发送[短信]的url是:{}=====请求参数是:{}", url.toString(), JSON.toJSONString(baseAliSmsReqVO));
            aliSmsResponse = this.postHeaders(url.toString(), baseAliSmsReqVO);
            log.info("调用推送发送[短信]后返回的信息是:{}", aliSmsResponse.toString());
            // A null response or a null code throws here and is caught below, giving a null return
            // rather than an error response.
            if (aliSmsResponse.getCode().equals("1")) {
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) aliSmsResponse.getData();
                if (StringUtil.isNotEmpty(map.get("authKey"))) {
                    authKey = map.get("authKey");
                    return BaseResponse.success(authKey);
                } else {
                    // A success code without an authKey is returned as null, not as an error, so
                    // callers must handle null as well as error responses.
                    return null;
                }
            } else {
                return BaseResponse.error(aliSmsResponse.getMsg());
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * 阿里云短信验证码校验
     */
    public String aliSmsVerify(BaseAliSmsVerifyReqVO baseAliSmsVerifyReqVO) {
        StringBuffer url = new StringBuffer(wxConfigConstant.getByhCallAddress());
        String flag = "failure";
        // Only a remote code equal to "1" turns flag into success; any other code, a thrown
        // exception or a null response leaves failure.
        String aliSmsVerifyFlag = "1";
        try {
            url = url.append("/cloud/push/alismsapi/verifialismsauthcode");
            log.info("调用推送发送[短信]验证的url是:{}=====请求参数是:{}", url.toString(), JSON.toJSONString(baseAliSmsVerifyReqVO));
            BaseResponse aliSmsVerifyResponse = this.postHeaders(url.toString(), baseAliSmsVerifyReqVO);
            log.info("调用推送发送[短信]验证后返回的信息是:{}", aliSmsVerifyResponse.toString());
            // 验证成功code为1
            if (aliSmsVerifyResponse.getCode().equals(aliSmsVerifyFlag)) {
                flag = "success";
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return flag;
    }


    /**
     * 推送发送邮箱验证
     */
    public BaseResponse emailPush(BaseEmailReqVO baseEmailReqVO) {
        StringBuffer url = new StringBuffer(wxConfigConstant.getByhCallAddress());
        String authKey = null;
        try {
            url = url.append("/cloud/push/mail/send");
            log.info("调用推送发送[邮件]的url是:{}=====请求参数是:{}", url.toString(), JSON.toJSONString(baseEmailReqVO));
            BaseResponse emailResponse = this.postHeaders(url.toString(), baseEmailReqVO);
            log.info("调用推送发送[邮件]后返回的信息是:{}", emailResponse.toString());
            // Follows aliSmsPush's rules for code "1", a missing authKey and exceptions, but sets
            // no fields on the request object.
            if (emailResponse.getCode().equals("1")) {
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) emailResponse.getData();
                if (StringUtil.isNotEmpty(map.get("authKey"))) {
                    authKey = map.get("authKey");
                    // 对返回的token进行格式处理
                    authKey = authKey.trim();
                    authKey = authKey.replaceAll("\n", "").replaceAll("\r", "");

                    return BaseResponse.success(authKey);
                } else {
                    return null;
                }
            } else {
                return BaseResponse.error(emailResponse.getMsg());
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 邮箱验证码校验
     */
    public String emailVerify(BaseEmailVerifyReqVO baseEmailVerifyReqVO) {
        StringBuffer url = new StringBuffer(wxConfigConstant.getByhCallAddress());
        String flag = "failure";
        try {
            url = url.append("/cloud/push/mail/verify");
            log.info("调用推送发送[邮件]验证的url是:{}=====请求参数是:{}", url.toString(), JSON.toJSONString(baseEmailVerifyReqVO));
            BaseResponse emailVerifyResponse = this.postHeaders(url.toString(), baseEmailVerifyReqVO);
            log.info("调用推送发送[邮件]验证后返回的信息是:{}", emailVerifyResponse.toString());
            // 验证成功code为1
            if (emailVerifyResponse.getCode().equals("1")) {
                flag = "success";
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return flag;
    }

    /**
     * 获取图片验证码
     * @param baseGetImageCodeReqVO
     */
    public BaseResponse getImageCode(BaseGetImageCodeReqVO baseGetImageCodeReqVO) {
        StringBuffer url = new StringBuffer(wxConfigConstant.getByhCallAddress());
        ImageCodeRspVO imageCodeRspVO = new ImageCodeRspVO();
        String authKey = null;
        try {
            url = url.append("/cloud/push/imageapi/getimagecode");
            log.info("调用推送发送[邮件]的url是:{}=====请求参数是:{}", url.toString(), JSON.toJSONString(baseGetImageCodeReqVO));
            BaseResponse imageResponse = this.postHeaders(url.toString(), baseGetImageCodeReqVO);
            log.info("调用推送发送[邮件]后返回的信息是:{}", imageResponse.toString());
            if (imageResponse.getCode().equals("1")) {
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) imageResponse.getData();
                // Missing keys leave the matching field null; only an absent data map, which
                // throws on get, makes the method return null.
                imageCodeRspVO.setId(map.get("id"));
                imageCodeRspVO.setImageData(map.get("imageData"));
                imageCodeRspVO.setType(map.get("type"));
                return BaseResponse.success(imageCodeRspVO);
            } else {
                // A code other than "1" returns the remote message as an error response.
                return BaseResponse.error(imageResponse.getMsg());
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * 图片验证码校验
     */
    public String imageVerify(ImageCodeVerifyReqVO imageCodeVerifyReqVO) {
        StringBuffer url = new StringBuffer(wxConfigConstant.getByhCallAddress());
        String flag = "failure";
        try {
            url = url.append("/cloud/push/imageapi/verifiImageCode");
            log.info("调用推送发送[邮件]验证的url是:{}=====请求参数是:{}", url.toString(), JSON.toJSONString(imageCodeVerifyReqVO));
            BaseResponse emailVerifyResponse = this.postHeaders(url.toString(), imageCodeVerifyReqVO);
            log.info("调用推送发送[邮件]验证后返回的信息是:{}", emailVerifyResponse.toString());
            // 验证成功code为1
            if (emailVerifyResponse.getCode().equals("1")) {
                flag = "success";
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return flag;
    }


    /**
     * Serializes object with a new Jackson ObjectMapper and posts it through the shared
     * RestTemplate with JSON content type and accept headers. It then reads the reply body back as
     * a BaseResponse. Nothing is caught here, so RestTemplate errors and JSON mapping failures
     * propagate to the calling method, which logs them.
     */
    public BaseResponse postHeaders(String url, Object object) throws IOException {
        HttpHeaders headers = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(type);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());

        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(object);

        HttpEntity<String> formEntity = new HttpEntity<String>(json, headers);
        // The raw body is taken as a String and parsed separately with the same mapper, so the
        // reply's content type does not decide how it is read.
        String result = restTemplate.postForObject(url, formEntity, String.class);
        BaseResponse response = mapper.readValue(result, BaseResponse.class);
        return response;
    }

}
