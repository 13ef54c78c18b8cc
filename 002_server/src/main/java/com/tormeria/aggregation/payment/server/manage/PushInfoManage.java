/*
 * Sends and checks SMS, email and image verification codes through PushInfoUtil. The send methods
 * build request objects from the fixed constants here plus the caller's phone number or email, and
 * return PushInfoUtil's response unchanged. When an SMS or email check returns the string
 * "success", the phone number or email is stored as a Redis key through addLock with an expiry of
 * 600. PayUserManage.updatePassword checks that key and deletes it. Image verification returns its
 * result without touching Redis.
 */
package com.tormeria.aggregation.payment.server.manage;

import com.tormeria.aggregation.payment.common.vo.BaseAliSmsReqVO;
import com.tormeria.aggregation.payment.common.vo.BaseAliSmsVerifyReqVO;
import com.tormeria.aggregation.payment.common.vo.BaseEmailReqVO;
import com.tormeria.aggregation.payment.common.vo.BaseEmailVerifyReqVO;
import com.tormeria.aggregation.payment.common.vo.BaseGetImageCodeReqVO;
import com.tormeria.aggregation.payment.common.vo.ImageCodeRspVO;
import com.tormeria.aggregation.payment.common.vo.ImageCodeVerifyReqVO;
import com.tormeria.aggregation.payment.common.vo.PushInfoReqVO;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import com.tormeria.aggregation.payment.server.utils.PushInfoUtil;
import com.tormeria.framework.response.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PushInfoManage {

    private static final Logger log = LoggerFactory.getLogger(PushInfoManage.class);

    public static final Integer userType = 1;
    public static final String subject = "支付中台";
    public static final String businessCode = "sendAuthCode";
    public static final String SUCCESSCODE = "success";
    //设置过期时间10分钟
    public static final long EXPIRE_DATE = 10*60;
    private static final String appCode = "BYCS";
    private static final String signCode = "BYH_BY";
    private static final String smsAppCode = "EHOS_BYH";
    private static final String templateCode = "dz_reg_authcode";

    @Autowired
    private PushInfoUtil pushInfoUtil;

    @Autowired
    private RedisTemplateService redisTemplateService;

    /**
     * 阿里云服务推送信息
     * @param pushInfoReqVO 用户手机号
     * @return
     */
    public BaseResponse aliSmsPush(PushInfoReqVO pushInfoReqVO){
        //初始化阿里短信
        BaseAliSmsReqVO baseAliSmsReqVO = new BaseAliSmsReqVO();
        baseAliSmsReqVO.setSmsAppCode(smsAppCode);
        baseAliSmsReqVO.setTemplateCode(templateCode);
        // The account is used as the phone number here and as the mail address in emailPush.
        baseAliSmsReqVO.setPhone(pushInfoReqVO.getAccount());
        baseAliSmsReqVO.setUserType(userType);
        // appCode and signCode are passed as separate arguments alongside the VO, not set inside
        // it.
        return pushInfoUtil.aliSmsPush(appCode,baseAliSmsReqVO,signCode);
    }

    /**
     * 阿里云验证手机号验证码
     * @param baseAliSmsVerifyReqVO
     * @return
     */
    public BaseResponse aliSmsVerify(BaseAliSmsVerifyReqVO baseAliSmsVerifyReqVO) {
        String aliSmsVerifyFlag = pushInfoUtil.aliSmsVerify(baseAliSmsVerifyReqVO);
        // Only an exact "success" string records the verification; any other value, including
        // null, records nothing.
        if (SUCCESSCODE.equals(aliSmsVerifyFlag)){
            this.setRedisVerify(baseAliSmsVerifyReqVO.getPhoneNum());
        }
        // The response is a success even when the check fails; the outcome is carried in the data
        // string, so callers must read it.
        return BaseResponse.success(aliSmsVerifyFlag);
    }

    /**
     * 信息推送之邮箱推送
     * @param pushInfoReqVO
     * @return
     */
    public BaseResponse emailPush(PushInfoReqVO pushInfoReqVO) {
        BaseEmailReqVO baseEmailReqVO = new BaseEmailReqVO();
        baseEmailReqVO.setMailAddress(pushInfoReqVO.getAccount());
        baseEmailReqVO.setSubject(subject);
        baseEmailReqVO.setBusinessCode(businessCode);
        Map<String,String> params = new HashMap<>();
        // The address is also passed as the userEmail template parameter.
        params.put("userEmail",pushInfoReqVO.getAccount());
        baseEmailReqVO.setParam(params);
        return pushInfoUtil.emailPush(baseEmailReqVO);
    }

    /**
     * 邮箱验证码验证
     * @param baseEmailVerifyReqVO
     * @return
     */
    public BaseResponse emailVerify(BaseEmailVerifyReqVO baseEmailVerifyReqVO) {
        String emailVerifyFlag = pushInfoUtil.emailVerify(baseEmailVerifyReqVO);
        if (SUCCESSCODE.equals(emailVerifyFlag)){
            this.setRedisVerify(baseEmailVerifyReqVO.getMailAddress());
        }
        return BaseResponse.success(emailVerifyFlag);
    }

    /**
     * 获取图片验证码
     * @param baseGetImageCodeReqVO
     * @return
     */
    public BaseResponse getImageCode(BaseGetImageCodeReqVO baseGetImageCodeReqVO){
        return pushInfoUtil.getImageCode(baseGetImageCodeReqVO);
    }

    /**
     * 图片验证码验证
     * @param imageCodeRspVO
     * @return
     */
    public BaseResponse imageVerify(ImageCodeRspVO imageCodeRspVO){
        ImageCodeVerifyReqVO imageCodeVerifyReqVO = new ImageCodeVerifyReqVO();
        // The response VO's imageData is sent as the code to check and its id as the image id.
        imageCodeVerifyReqVO.setImageCode(imageCodeRspVO.getImageData());
        imageCodeVerifyReqVO.setImageId(imageCodeRspVO.getId());
        imageCodeVerifyReqVO.setType(imageCodeRspVO.getType());
        String imageVerifyFlag = pushInfoUtil.imageVerify(imageCodeVerifyReqVO);
        return BaseResponse.success(imageVerifyFlag);
    }

    /**
     * 添加验证信息到缓存
     * @param redisKey
     */
    public void setRedisVerify(String redisKey){
        // The phone number or email serves as both key and value; addLock's boolean result is only
        // logged, not returned to the caller.
        boolean addLock = redisTemplateService.addLock(redisKey, redisKey, EXPIRE_DATE);
        log.info("验证成功添加用户信息:{},添加状态:{}",redisKey,addLock);
    }
}
