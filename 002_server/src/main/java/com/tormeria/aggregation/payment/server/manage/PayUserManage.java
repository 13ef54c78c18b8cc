/*
 * Handles account login, registration, password reset and username checks. A username is classed
 * as an email or a phone number by CheckUserNameUtil and looked up through PayUserService by the
 * matching field. Passwords are stored and compared as BCrypt hashes. Registration creates a
 * company, an administrator user tied to it and a default application in one transaction. Password
 * reset depends on a verification flag that PushInfoManage writes into Redis under the same email
 * or phone; the flag is deleted once the new password is saved.
 */
package com.tormeria.aggregation.payment.server.manage;

import com.tormeria.aggregation.payment.common.model.PayCompany;
import com.tormeria.aggregation.payment.common.model.PayUser;
import com.tormeria.aggregation.payment.common.vo.PayApplyReqVO;
import com.tormeria.aggregation.payment.common.vo.PayApplysReqVO;
import com.tormeria.aggregation.payment.common.vo.paycompanyvo.CompanyInfoVO;
import com.tormeria.aggregation.payment.common.vo.payuservo.LoginUserVO;
import com.tormeria.aggregation.payment.common.vo.payuservo.RegisterUserVO;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.service.PayCompanyService;
import com.tormeria.aggregation.payment.server.service.PayUserService;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import com.tormeria.aggregation.payment.server.utils.CheckUserNameUtil;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.UUIDUtil;
import com.tormeria.framework.response.BaseResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PayUserManage {

    private static final Logger log = LoggerFactory.getLogger(PayUserManage.class);

    /**管理员角色id*/
    private static final long ROLR_MANAGE = 1;

    /**
     * Prefix joined with the company id to form the default application's code; company 42, for
     * example, gives "defaultApply42".
     */
    private static final String defaultCode = "defaultApply";

    /**
     * Joined with the company id the same way to form the default application's name.
     */
    private static final String defaultName = "默认应用";

    private static final String remark = "给注册用户默认创建应用";

    /** Passwords are stored as salted BCrypt hashes and compared through them. */
    private static final PasswordEncoder PASSWORD_ENCODER = new BCryptPasswordEncoder();

    @Autowired
    private PayUserService payUserService;

    @Autowired
    private PayCompanyService payCompanyService;

    @Autowired
    private RedisTemplateService redisTemplateService;

    @Autowired
    private PayApplyService payApplyService;

    /**
     * 用户登录
     * @param loginUserVO 用户名(邮箱或手机号)和密码
     * @return
     */
    public BaseResponse<Map<String,Object>> login(LoginUserVO loginUserVO) {
        Map<String,Object> map = new HashMap<>();
        PayUser user = null;
        //日志记录
        log.info("用户名长度:{}", loginUserVO.getUserName().length());
        //根据用户名查找用户
        boolean checkEmail = CheckUserNameUtil.isEmail(loginUserVO.getUserName());
        // An email goes to the username lookup and a phone number to the mobile lookup; anything
        // else is rejected before any query runs.
        if (checkEmail){
            user = payUserService.findPayUserByUserName(loginUserVO.getUserName());
        }else {
            if (CheckUserNameUtil.isPhone(loginUserVO.getUserName())){
                user = payUserService.findPayUserByMobile(loginUserVO.getUserName());
            }else {
                return BaseResponse.error("输入正确的邮箱或手机号");
            }
        }

        //判断结果
        if (null == user){
            // Uses the same message as a wrong password, so the response does not reveal which of
            // the two failed.
            return BaseResponse.error("用户名或密码不正确");
        }
        //查询结果
        log.info("用户登录,查询用户信息:{}",user.getId());
        // matches hashes the supplied password with the salt embedded in the stored hash; a plain
        // string comparison against the hash would never succeed.
        if (!PASSWORD_ENCODER.matches(loginUserVO.getPassWord(), user.getPassword())){
            return BaseResponse.error("用户名或密码不正确");
        }
        //将用户信息放入返回对象
        map.put("userInfo",user);
        //根据企业id查询企业信息
        CompanyInfoVO companyById = payCompanyService.getPayCompanyById(user.getCompanyId());
        map.put("companyInfo",companyById);
        //查询到企业注册时间与当前时间差
        int diffDay = DateUtils.diffDay(companyById.getCreateTime(), new Date());
        map.put("diffDay",diffDay);
        //查询企业所有应用
        int applyNumber = 0;
        BaseResponse<List<PayApplysReqVO>> appliListCompanyId = payApplyService.getAppliListCompanyId(companyById.getId());
        // Only a response code of "1" counts as success; any other code leaves the count at 0.
        if (appliListCompanyId.getCode().equals("1")){
            List<PayApplysReqVO> data = appliListCompanyId.getData();
            applyNumber = data.size();
        }
        map.put("applyNumber",applyNumber);
        return BaseResponse.success(map);
    }

    /**
     * 注册用户并注册企业
     * @param registerUserVO
     * @return
     */
    @Transactional
    public BaseResponse register(RegisterUserVO registerUserVO) {
        // The transaction spans the company insert, the user save and the default-application
        // insert, so a runtime exception in a later step rolls back the earlier inserts.
        PayUser user = null;
        //日志记录
        log.info("用户注册信息:{}", registerUserVO.getUsername());
        //根据用户名查找用户
        if (!CheckUserNameUtil.isEmail(registerUserVO.getUsername())){
            return BaseResponse.error("输入正确的邮箱");
        }
        user = payUserService.findPayUserByUserName(registerUserVO.getUsername());
        if (null != user){
            return BaseResponse.error("邮箱已被注册!");
        }
        // The mobile number is checked separately so that one phone number cannot back two
        // accounts.
        user = payUserService.findPayUserByMobile(registerUserVO.getMobile());
        if (null != user){
            return BaseResponse.error("手机号已被注册!");
        }
        //注册并填加公司
        PayCompany payCompany = new PayCompany();
        // Copies same-named properties from the request; the setters after it fill the fields
        // whose names differ.
        BeanUtils.copyProperties(registerUserVO,payCompany);
        payCompany.setEmail(registerUserVO.getUsername());
        payCompany.setPrincipalName(registerUserVO.getName());
        payCompany.setContactMobile(registerUserVO.getMobile());
        payCompanyService.insertPayCompany(payCompany);
        //注册并添加用户(当前注册的用户为管理员)
        PayUser payUser = new PayUser();
        BeanUtils.copyProperties(registerUserVO,payUser);
        // The plain password copied by BeanUtils is replaced with its BCrypt hash before the user
        // is saved.
        payUser.setPassword(PASSWORD_ENCODER.encode(registerUserVO.getPassword()));
        // payCompany.getId() is read after insertPayCompany, so the user and the default
        // application are linked to whatever id that insert leaves on the object.
        payUser.setCompanyId(payCompany.getId());
        //设置用户uuid
        String uuid = UUIDUtil.getUUID();
        payUser.setUuid(uuid);
        payUser.setRoleId(ROLR_MANAGE);
        payUserService.savePayUser(payUser);
        //默认应用添加
        PayApplyReqVO payApplyReqVO = new PayApplyReqVO();
        Long companyId = payCompany.getId();
        String applyCode = defaultCode+companyId;
        String applyName = defaultName+companyId;
        payApplyReqVO.setApplyName(applyName);
        payApplyReqVO.setApplyCode(applyCode);
        payApplyReqVO.setCompanyId(companyId);
        payApplyReqVO.setRemark(remark);
        payApplyService.addPayApply(payApplyReqVO);

        return BaseResponse.success();
    }

    /**
     * 账号更新密码
     * @param loginUserVO
     * @return
     */
    public BaseResponse updatePassword(LoginUserVO loginUserVO) {
        String userName = loginUserVO.getUserName();
        //第一步验证是否通过推送信息的验证码,通过之后才可修改密码
        boolean userFlag = redisTemplateService.get(userName);
        if (!userFlag){
            return BaseResponse.error("用户未通过验证,请先验证用户");
        }
        Map<String,Object> map = new HashMap<>();
        PayUser user = null;
        log.info("用户名长度:{}", userName.length());
        log.info("用户名:{}", userName);
        //根据用户名查找用户
        boolean checkEmail = CheckUserNameUtil.isEmail(userName);
        if (checkEmail){
            user = payUserService.findPayUserByUserName(userName);
        }else {
            if (CheckUserNameUtil.isPhone(userName)){
                user = payUserService.findPayUserByMobile(userName);
            }else {
                return BaseResponse.error("输入正确的邮箱或手机号");
            }
        }
        if (Objects.isNull(user)) {
            return BaseResponse.error("账号不存在");
        }
        // Only the id and the new hash are set on the object passed to updatePayUser; no other
        // column is filled in it.
        PayUser payUser = new PayUser();
        payUser.setId(user.getId());
        payUser.setPassword(PASSWORD_ENCODER.encode(loginUserVO.getPassWord()));
        payUserService.updatePayUser(payUser);
        // Deleting the flag means that one verification allows one password change.
        redisTemplateService.del(userName);
        return BaseResponse.success();
    }

    /**
     * 用户名验证,判断用户是否注册过
     * @param emailOrMobile 邮箱或手机号
     * @return
     */
    public BaseResponse userVerify(String emailOrMobile) {
        String flag ="failure";

        // A null input returns at once with a success response carrying "failure".
        if (null == emailOrMobile)
            return BaseResponse.success(flag);

        PayUser user = null;
        //日志记录
        log.info("用户名长度:{}", emailOrMobile.length());
        log.info("用户名:{}", emailOrMobile);
        //根据用户名查找用户
        boolean checkEmail = CheckUserNameUtil.isEmail(emailOrMobile);
        if (checkEmail){
            user = payUserService.findPayUserByUserName(emailOrMobile);
        }else {
            if (CheckUserNameUtil.isPhone(emailOrMobile)){
                user = payUserService.findPayUserByMobile(emailOrMobile);
            }else {
                return BaseResponse.error("输入正确的邮箱或手机号");
            }
        }
        // The data is "success" when the account exists and "failure" when it does not; input that
        // is neither an email nor a phone number gets an error response instead.
        if (null != user)
            flag = "success";
        return BaseResponse.success(flag);
    }

}
