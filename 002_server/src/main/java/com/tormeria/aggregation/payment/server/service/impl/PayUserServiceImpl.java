/*
 * Looks up payment users by user name or mobile and saves or updates them, passing each call
 * straight to PayUserMapper and returning the mapper's result unchanged.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.common.model.PayUser;
import com.tormeria.aggregation.payment.server.mapper.PayUserMapper;
import com.tormeria.aggregation.payment.server.service.PayUserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @projectName: aggregation-service
 * @description: 支付服务实现类：支付用户表
 **/
@Service
public class PayUserServiceImpl implements PayUserService {

    private static final Logger log = LoggerFactory.getLogger(PayUserServiceImpl.class);

    @Autowired
    private PayUserMapper payUserMapper;



    @Override
    public PayUser findPayUserByUserName(String userName) {

        return payUserMapper.findPayUserByUserName(userName);
    }

    @Override
    public PayUser findPayUserByMobile(String mobile) {
        return payUserMapper.findPayUserByMobile(mobile);
    }

    @Override
    public int savePayUser(PayUser payUser) {
        // The mapper's return value, the affected-row count, is passed back to the caller.
        return payUserMapper.insertSelectiveCourse(payUser);
    }

    @Override
    public int updatePayUser(PayUser payUser) {
        // The returned count lets callers tell whether the update matched a user, where 0 means no
        // row was changed.
        return payUserMapper.updateByPrimaryKeySelective(payUser);
    }
}
