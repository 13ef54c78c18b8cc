package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.PayUser;

/**
 * 页面登录用户
 *
 */
public interface PayUserService {

    /**
     * 查询登录用户
     *
     * @param userName
     * @return
     */
    PayUser findPayUserByUserName(String userName);

    /**
     * Looks up a login user by mobile number instead of user name; returns a PayUser, so callers
     * must handle no match.
     */
    PayUser findPayUserByMobile(String mobile);

    /**
     * 用户注册
     *
     * @param payUser
     * @return
     */
    int savePayUser(PayUser payUser);

    /**
     * 更新用户信息
     *
     * @param payUser
     * @return
     */
    int updatePayUser(PayUser payUser);


}
