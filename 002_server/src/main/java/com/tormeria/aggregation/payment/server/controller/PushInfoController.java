/*
 * Issues and checks verification codes sent by SMS, by email, and as images, delegating each
 * action to PushInfoManage and returning its BaseResponse as is. With no class-level
 * @RequestMapping, the paths sit at the root of the application, for example /alisms_push and
 * /alisms_verify. Each channel is a pair: one endpoint issues a code and another checks a
 * submitted one.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.vo.BaseAliSmsVerifyReqVO;
import com.tormeria.aggregation.payment.common.vo.BaseEmailVerifyReqVO;
import com.tormeria.aggregation.payment.common.vo.BaseGetImageCodeReqVO;
import com.tormeria.aggregation.payment.common.vo.ImageCodeRspVO;
import com.tormeria.aggregation.payment.common.vo.PushInfoReqVO;
import com.tormeria.aggregation.payment.server.manage.PushInfoManage;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "推送接口")
public class PushInfoController {

    private static final Logger log = LoggerFactory.getLogger(PushInfoController.class);

    @Autowired
    private PushInfoManage pushInfoManage;


    /**
     * 发送短信验证接口
     *
     * @param pushInfoReqVO
     * @return
     */
    @PostMapping("/alisms_push")
    public BaseResponse aliSmsPush(@RequestBody PushInfoReqVO pushInfoReqVO) {
        // SMS and email sending take the same PushInfoReqVO body, while each verification endpoint
        // uses its own request type.
        return pushInfoManage.aliSmsPush(pushInfoReqVO);
    }
    /**
     * 校验短信验证码
     *
     * @param baseAliSmsVerifyReqVO
     * @return
     */
    @PostMapping("/alisms_verify")
    public BaseResponse aliSmsVerify(@RequestBody BaseAliSmsVerifyReqVO baseAliSmsVerifyReqVO) {
        return pushInfoManage.aliSmsVerify(baseAliSmsVerifyReqVO);
    }

    /**
     * 发送邮箱验证码接口
     * @param pushInfoReqVO
     * @return
     */
    @PostMapping("/email_push")
    public BaseResponse emailPush(@RequestBody PushInfoReqVO pushInfoReqVO) {
        return pushInfoManage.emailPush(pushInfoReqVO);
    }

    /**
     * 校验邮箱验证码
     * @param baseEmailVerifyReqVO
     * @return
     */
    @PostMapping("/email_verify")
    public BaseResponse emailVerify(@RequestBody BaseEmailVerifyReqVO baseEmailVerifyReqVO){
        return pushInfoManage.emailVerify(baseEmailVerifyReqVO);
    }

    /**
     * 获取图片验证码
     * @param baseGetImageCodeReqVO
     * @return
     */
    @PostMapping("/get_image")
    public BaseResponse getImageCode(@RequestBody BaseGetImageCodeReqVO baseGetImageCodeReqVO){
        // The image code is requested with BaseGetImageCodeReqVO, while the check at image_verify
        // takes ImageCodeRspVO as its request body.
        return pushInfoManage.getImageCode(baseGetImageCodeReqVO);
    }

    /**
     * 校验图形验证码
     * @param imageCodeRspVO
     * @return
     */
    @PostMapping("/image_verify")
    public BaseResponse imageVerify(@RequestBody ImageCodeRspVO imageCodeRspVO){
        // How a submitted image code is matched against the one issued is decided entirely in
        // PushInfoManage.
        return pushInfoManage.imageVerify(imageCodeRspVO);
    }
}
