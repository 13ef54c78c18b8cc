/*
 * Finds one offline payment configuration by merchant code, channel code and service code, and
 * returns its JSON param parsed into a WxPayParam. The channel code is first resolved to an active
 * channel's id, and that id becomes one of the row conditions. Unlike the channel helper in
 * MchChanServiceImpl, a missing channel or row yields null here rather than an exception.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.OfflinePayConfig;
import com.tormeria.aggregation.payment.common.model.PayChan;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.server.mapper.OfflinePayConfigMapper;
import com.tormeria.aggregation.payment.server.mapper.PayChanMapper;
import com.tormeria.aggregation.payment.server.service.OfflinePayConfigService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OfflinePayConfigServiceImpl implements OfflinePayConfigService {
    private static final Logger log = LoggerFactory.getLogger(OfflinePayConfigServiceImpl.class);
    @Autowired
    private OfflinePayConfigMapper offlinePayConfigMapper;
    @Autowired
    private PayChanMapper payChanMapper;

    /**
     * 根据商户号和chanId去查询
     *
     * @param mchCode
     * @param chanCode
     * @return
     */
    @Override
    public WxPayParam getOfflinePayConfigByCodeAndChanId(String mchCode, String chanCode,String serviceCode) {
        // The channel must exist with status 1. Otherwise null is returned before the
        // configuration table is queried.
        PayChan tempPayChan = getPayChanCode(chanCode);
        if (null == tempPayChan) {
            return null;
        }
        OfflinePayConfig payConfig = new OfflinePayConfig();
        payConfig.setCode(mchCode);
        payConfig.setChanId(tempPayChan.getId());
        payConfig.setServiceCode(serviceCode);
        // Conditions come from the entity's non-null fields, so a null serviceCode adds no
        // condition. "limit 1" keeps selectOne to the first match.
        QueryWrapper Wrapper = new QueryWrapper<>(payConfig);
        Wrapper.last("limit 1");
        OfflinePayConfig offlinePayConfig = offlinePayConfigMapper.selectOne(Wrapper);
        if(null == offlinePayConfig){
            return null;
        }
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(offlinePayConfig.getParam()), WxPayParam.class);
        return wxPayParam;
    }

    /**
     * 根据渠道code去查询
     *
     * @param chanCode
     */
    private PayChan getPayChanCode(String chanCode) {
        // Matches only channels with status 1, takes one row if several share the code, and
        // returns null when none is found.
        PayChan wrapperpayChan = new PayChan();
        wrapperpayChan.setCode(chanCode);
        wrapperpayChan.setStatus(1);
        QueryWrapper<PayChan> payChanWrapper = new QueryWrapper<>(wrapperpayChan);
        payChanWrapper.last("limit 1");
        PayChan payChan = payChanMapper.selectOne(payChanWrapper);
        return payChan;
    }

}
