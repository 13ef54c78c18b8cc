/*
 * The contract each channel payment handler implements, so callers can run pay on whichever
 * handler PayFactory returns.
 */
package com.tormeria.aggregation.payment.server.business;

import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.framework.response.BaseResponse;

import javax.servlet.http.HttpServletRequest;

public interface IPay {

    /**
     * 支付接口
     */
    BaseResponse pay(HttpServletRequest request, RequestCreateOrderVo requestCreateOrderVo);
}
