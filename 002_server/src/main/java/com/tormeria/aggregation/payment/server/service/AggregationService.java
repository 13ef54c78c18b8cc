package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderH5VO;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestWxH5PayVo;
import com.tormeria.framework.response.BaseResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;

/**
 * Order creation and payment entry points for the H5, offline-capture and Hee payment channels,
 * together with the openId lookups they need.
 */
public interface AggregationService {

    /**
     * 功能描述 线下采集生成订单
     */
    BaseResponse prepayment(RequestCreateOrderVo requestCreateOrderVo);

    /**
     * 功能描述 网络支付回调方法
     */
    String payWithOrder(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response,String innerAppId) throws IOException;

    /**
     * 功能描述 获取openId
     * @param request
     * @param response
     */
    String getOpenId(HttpServletRequest request, HttpServletResponse response);

    /**
     * 1、h5创建订单
     * @param request 
     * @param requestCreateOrderH5VO 
     */
    BaseResponse<String> createOrderH5(HttpServletRequest request, RequestCreateOrderH5VO requestCreateOrderH5VO);

    /**
     * Takes an appId and secretKey from the caller, so one method can serve several WeChat apps.
     * It writes to the servlet response, so callers should not also write a body.
     */
    String getUnifiedPayOpenId(String appId, String secretKey,HttpServletRequest request, HttpServletResponse response);

    /**
     * 2、h5订单支付接口
     * @param request 
     * @param response 
     * @param requestWxH5PayVo 
     */
    BaseResponse<String> unifiedH5Pay(HttpServletRequest request, HttpServletResponse response, RequestWxH5PayVo requestWxH5PayVo) throws IOException;

    /**
     * 3、订单支付
     * @param request 
     * @param response 
     * @param requestWxH5PayVo 
     */
    BaseResponse<String> unifiedHeePay(HttpServletRequest request, HttpServletResponse response, RequestWxH5PayVo requestWxH5PayVo) throws IOException;

    /**
     * 通过AppAuthCode获取authCode
     * @param request
     */
    String getAppAuthCode(HttpServletRequest request);

    /**
     * 通过机构码获取机构名称
     * @param applyCode
     * @return
     */
    BaseResponse<String> getNameByApplyCode(String applyCode);

    /**
     * 线下采集生成订单
     * @param requestCreateOrderVo
     * @return
     */
    BaseResponse  heePrepayment(RequestCreateOrderVo requestCreateOrderVo);

    /**
     * 获取openId对象
     * @param appId
     * @param secretKey
     * @param request
     * @param response
     * @return
     */
    String getHeePayOpenId(String appId,String secretKey,HttpServletRequest request, HttpServletResponse response);

    /**
     * 创建订单
     * @param request
     * @param requestCreateOrderH5VO
     * @return
     */
    BaseResponse<String> createOrderHeePay(HttpServletRequest request, RequestCreateOrderH5VO requestCreateOrderH5VO);

    /**
     * 根据userId和accessToken获取openId
     * @param accessToken
     * @param userId
     * @param domainCode
     * @return
     */
    String getTransferOpenId(String accessToken, String userId,String domainCode);
}
