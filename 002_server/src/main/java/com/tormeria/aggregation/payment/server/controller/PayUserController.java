/*
 * Provides user login, registration, password change and a user-name check under /user. Each
 * handler passes the request straight to PayUserManage and returns its BaseResponse unchanged, so
 * credential checks and error messages are decided in the manage layer.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.vo.payuservo.LoginUserVO;
import com.tormeria.aggregation.payment.common.vo.payuservo.RegisterUserVO;
import com.tormeria.aggregation.payment.server.manage.PayUserManage;
import com.tormeria.aggregation.payment.server.service.PayUserService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "用户表")
@RequestMapping("/user")
public class PayUserController {
    private static final Logger log = LoggerFactory.getLogger(PayUserController.class);

    @Autowired
    private PayUserService payUserService;
    @Autowired
    private PayUserManage payUserManage;



    /**
     * 用户登录接口
     *
     * @param loginUserVO
     * @return
     */
    @PostMapping("/login")
    public BaseResponse login(@RequestBody LoginUserVO loginUserVO) {
        // Login and password change both take LoginUserVO, so one body shape carries the
        // credentials for each; which fields each path reads is up to the manage layer.
        return payUserManage.login(loginUserVO);
    }

    /**
     * 用户注册
     * @param registerUserVO
     * @return
     */
    @PostMapping("/register")
    public BaseResponse register(@RequestBody RegisterUserVO registerUserVO){
        return payUserManage.register(registerUserVO);
    }

    /**
     * 修改密码
     * @param loginUserVO
     * @return
     */
    @PostMapping("/update_password")
    public BaseResponse updatePassword(@RequestBody LoginUserVO loginUserVO){
        return payUserManage.updatePassword(loginUserVO);
    }


    /**
     * 用戶名校验
     * @return
     */
    @GetMapping("/user_verify")
    public BaseResponse imageVerify(@RequestParam String userName){
        // userName has no explicit name in @RequestParam, so the query parameter must be called
        // userName, and a request without it is rejected by Spring before the manage layer is
        // reached.
        return payUserManage.userVerify(userName);
    }
}
