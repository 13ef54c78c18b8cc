/*
 * Gates requests on a merchant-channel lookup taken from the JSON request body. preHandle reads
 * the body and pulls out mchCode and chanCode. It then queries for an enabled, TRANSFER-type
 * MchChan row. A match is handed to RequestHolder and the request goes on; a missing body, a blank
 * code or no matching row stops it. postHandle and afterCompletion both clear RequestHolder, so
 * the stored row does not outlive the request.
 */
package com.tormeria.aggregation.payment.server.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.server.enums.AliPayTradeTypeEnum;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.utils.RequestHolder;
import com.tormeria.aggregation.payment.server.utils.SpringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class McInterceptor extends HandlerInterceptorAdapter {
    private static final Logger log = LoggerFactory.getLogger(McInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        JSONObject jsonData = getJsonData(request);
        // A null parse result ends the request without writing any response here.
        if (jsonData == null) {
            return false;
        }
        String mchCode = jsonData.getString("mchCode");
        String chanCode = jsonData.getString("chanCode");
        log.info("McInterceptor 拦截器获取 mchCode={},chanCode={}", mchCode, chanCode);
        // Both codes must be non-blank; if either is blank, preHandle returns false rather than
        // throwing.
        if (StringUtils.isNotBlank(mchCode) && StringUtils.isNotBlank(chanCode)) {
            MchChanService service = SpringUtils.getBean(MchChanService.class);
            LambdaQueryWrapper<MchChan> q = new LambdaQueryWrapper<>();
            // Only the param column is selected, so the MchChan handed on carries just that value.
            q.select(MchChan::getParam);
            q.eq(MchChan::getMchCode, mchCode);
            q.eq(MchChan::getChanCode, chanCode);
            // Status 1 and the TRANSFER type name narrow the match to enabled transfer channels.
            q.eq(MchChan::getStatus, 1);
            q.eq(MchChan::getType,AliPayTradeTypeEnum.TRANSFER.name());
            MchChan one = service.getOne(q);
            if (Objects.isNull(one)) {
                // A missing row throws instead of returning false, so this failure comes out as an
                // exception from the interceptor chain.
                throw new RuntimeException("商户不存在");
            }
            RequestHolder.add(one);
            return true;
        }
        return false;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
                           ModelAndView modelAndView) throws Exception {
        RequestHolder.remove();
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response,
                                Object handler, Exception ex) throws Exception {
        // Spring calls afterCompletion even when the handler throws and postHandle is skipped, so
        // clearing here covers that path too.
        RequestHolder.remove();
    }

    public JSONObject getJsonData(HttpServletRequest request) throws IOException {
        BufferedReader streamReader = new BufferedReader(
                new InputStreamReader(request.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String inputStr;
        // readLine drops line breaks, so the lines are joined with nothing between them before
        // parsing.
        while (ObjectUtils.allNotNull(inputStr = streamReader.readLine())) {
            sb.append(inputStr);
        }
        return JSONObject.parseObject(sb.toString());
    }
}
