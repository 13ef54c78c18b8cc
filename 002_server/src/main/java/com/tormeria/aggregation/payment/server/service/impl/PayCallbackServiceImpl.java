/*
 * Maintains callback configurations, each identified by a merchant code plus a service code,
 * through insert, update, hard delete and a paged search. getByServiceCodeAndMchCode is the single
 * lookup for that pair. It is used by checkServiceCode, which tells whether a pair is free for a
 * new record (null id) or is held only by the record being edited, and it also supplies the
 * service name for pay bill details.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.aggregation.payment.common.model.PayCallback;
import com.tormeria.aggregation.payment.common.vo.paycallbackvo.PayCallBackVo;
import com.tormeria.aggregation.payment.common.vo.paycallbackvo.RequestCallBackVo;
import com.tormeria.aggregation.payment.common.vo.paycallbackvo.RequestPagePayCallBackVo;
import com.tormeria.aggregation.payment.server.mapper.PayCallbackMapper;
import com.tormeria.aggregation.payment.server.service.PayCallbackService;
import com.tormeria.aggregation.payment.server.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 回调配置(PayCallback)表
 *
 */
@Service
public class PayCallbackServiceImpl implements PayCallbackService {

    private static final Logger log = LoggerFactory.getLogger(PayCallbackServiceImpl.class);

    @Autowired
    private PayCallbackMapper payCallbackMapper;

    @Override
    public void save(RequestCallBackVo payCallbackVo) {
        // 把vo的参数赋值给 对象 PayCallback
        PayCallback payCallback = new PayCallback();
        // Only same-named properties are copied from the request object; anything it lacks stays
        // null on the inserted row.
        BeanUtils.copyProperties(payCallbackVo,payCallback);
        payCallbackMapper.insert(payCallback);
    }

    @Override
    public void update(PayCallback payCallback) {
        payCallbackMapper.updateById(payCallback);
    }

    @Override
    public PayCallback getById(Long id) {
        return payCallbackMapper.selectById(id);
    }

    @Override
    public int delete(Long id) {
        // A physical delete, unlike the status-based delete used for pay bills.
        return payCallbackMapper.deleteById(id);
    }

    @Override
    public IPage<PayCallback> getPage(RequestPagePayCallBackVo requestPagePayCallBackVo) {
        // 设置 查询的 对象
        PayCallback wrapperPayCallBack = new PayCallback();
        PayCallBackVo payCallBackVo = requestPagePayCallBackVo.getPayCallBackVo();

        // payCallBackVo must be non-null. Its status becomes an equality filter whenever it is
        // non-null, and a null status leaves all statuses in the result.
        wrapperPayCallBack.setStatus(payCallBackVo.getStatus());

        // 设置条件
        QueryWrapper<PayCallback> wrapper = new QueryWrapper<PayCallback>();

        wrapper.setEntity(wrapperPayCallBack);

        // Each non-empty text field adds a substring condition, and all of them are combined with
        // AND.
        if(StringUtil.isNotEmpty(payCallBackVo.getMchName())){
            wrapper.like("mch_name",payCallBackVo.getMchName());
        }
        if(StringUtil.isNotEmpty(payCallBackVo.getServiceCode())){
            wrapper.like("service_code",payCallBackVo.getServiceCode());
        }
        if(StringUtil.isNotEmpty(payCallBackVo.getServiceName())){
            wrapper.like("service_name",payCallBackVo.getServiceName());
        }
        return payCallbackMapper.selectPage(new Page<>(requestPagePayCallBackVo.getPageNum(),requestPagePayCallBackVo.getPageSize()),wrapper);
    }

    @Override
    public PayCallback getByServiceCodeAndMchCode(String mchCode, String serviceCode) {
        PayCallback wrapperpayCallback = new PayCallback();
        wrapperpayCallback.setServiceCode(serviceCode);
        wrapperpayCallback.setMchCode(mchCode);
        QueryWrapper Wrapper = new QueryWrapper(wrapperpayCallback);
        // No limit is applied, so if two configurations share the pair, selectOne fails instead of
        // picking one.
        return payCallbackMapper.selectOne(Wrapper);
    }

    @Override
    public Boolean checkServiceCode(Long id, String mchCode, String serviceCode) {

        // With a null id (create) the result is true only when no configuration holds the pair.
        // With an id (update) it is also true when the holder is that same record. For example,
        // for id 5, a found record with id 5 gives true and one with id 7 gives false.
        PayCallback payCallback = getByServiceCodeAndMchCode(mchCode, serviceCode);
        if(null == id){
            if(null == payCallback){
                return true;
            }else {
                return false;
            }
        }
        // id 非空
        if(null != payCallback && !payCallback.getId().equals(id) ){
            return false;
        }
        return true;
    }

}
