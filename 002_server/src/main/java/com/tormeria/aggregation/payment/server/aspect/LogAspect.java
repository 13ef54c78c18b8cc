/*
 * Wraps each public method of ErrorBillController and logs the caller's IP, URL, HTTP method and
 * parameters before the method runs. A POST whose last URL segment is in SIGN_URLS is checked
 * first. Its argument is flattened into a field-name map, the PayApply is looked up by mchCode,
 * and the application's IP whitelist and signature are enforced. Any failure returns a
 * BaseResponse error without calling the controller method.
 */
package com.tormeria.aggregation.payment.server.aspect;

import com.alibaba.fastjson.JSON;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.utils.SignUtil;
import com.tormeria.framework.response.BaseResponse;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

@Aspect
@Component
public class LogAspect {

    private static final Logger log = LoggerFactory.getLogger(LogAspect.class);

    public final static  String REQUEST_HEADER = "x-forwarded-for";
    /**
     * Compared only with the final path segment of the request URL, exactly and case-sensitively.
     */
    private static  List<String> SIGN_URLS = Lists.newArrayList("create-order", "refund","entPay","transferBillQuery");

    @Autowired
    private PayApplyService payApplyService;


    /**
     * 匹配ErrorBillController中的所有公共方法
     */
    @Pointcut("execution(public * com.tormeria.aggregation.payment.server.controller.ErrorBillController.*(..))")
    public void logAspect() {
    }

    /**
     * 环绕处理 必须手动执行proceed方法才会执行后边的 同时return结果才会返回给接口
     *
     * @param pjp
     * @return
     * @throws Throwable
     */
    @SuppressWarnings("Duplicates")
    @Around(value = "logAspect()")
    public Object deAround(ProceedingJoinPoint pjp) throws Throwable {

        // Assumes a servlet request is bound to the current thread. Outside one,
        // getRequestAttributes returns null and getRequest throws NullPointerException.
        RequestAttributes ra = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes sra = (ServletRequestAttributes) ra;
        HttpServletRequest request = sra.getRequest();
        String ipaddress;
        // When the x-forwarded-for header is present, its whole value is used, so a value holding
        // several comma-separated addresses is compared with the whitelist as one string.
        if (request.getHeader(REQUEST_HEADER) == null) {
            ipaddress = request.getRemoteAddr();
        } else {
            ipaddress = request.getHeader(REQUEST_HEADER);
        }
        String url = request.getRequestURL().toString();
        String method = request.getMethod();
        String queryString = request.getQueryString();
        Object[] args = pjp.getArgs();
        String params = "";
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // Servlet objects and uploads are skipped. params is overwritten for each
                // remaining argument, so the log shows the last one.
                if (args[i] instanceof ServletRequest
                        || args[i] instanceof ServletResponse
                        || args[i] instanceof MultipartFile) {
                    continue;
                }
                if ("POST".equals(method)) {
                    Object object = args[i];
                    Map<String, String> map = getKeyAndValue(object);
                    params = JSON.toJSONString(map);
                    // The checks run for each non-skipped argument in this order: unknown mchCode,
                    // unset whitelist, IP not listed, bad signature. The first failure returns at
                    // once.
                    if (checkUrl(url)){
                        log.info("请求入参:{}",map);
                        String applyCode = map.get("mchCode");
                        PayApply payApply = payApplyService.getByApplyCode(applyCode);

                        log.info("请求应用信息:{}",payApply);
                        if (null == payApply){
                            log.info("支付参数错误：{}",applyCode);
                            return BaseResponse.error("应用参数不正确，请检查后请求");
                        }
                        if (null == payApply.getIpList()){
                            log.info("应用{}ip白名单未设置，请设置后重试",map.get("mchCode"));
                            return BaseResponse.error("ip白名单未设置，请设置后重试");
                        }
                        if ("*".equals(payApply.getIpList())){
                            log.info("应用{}ip白名单全开",map.get("mchCode"));
                        }else {
                            List<String> ipList = Lists.newArrayList(payApply.getIpList().split(","));
                            if (!ipList.contains(ipaddress)){
                                log.info("{}未在ip白名单内",ipaddress);
                                return BaseResponse.error(ipaddress+"无权限访问接口");
                            }
                            log.info("白名单内ip");
                        }

                        boolean checkSign = SignUtil.checkSign(map, payApply.getApplyKey());
                        if (!checkSign){
                            log.info("签名验证失败!");
                            return BaseResponse.error("签名错误请检查支付参数");
                        }
                    }
                } else if ("GET".equals(method)) {
                    // For GET requests the raw query string is logged, and no whitelist or
                    // signature check applies.
                    params = queryString;
                }
            }
        }
        log.info("请求地址:{},请求ip:{}", url, ipaddress);
        log.info("请求类型:{},请求参数:{}", method, params);
        // Reached only when every check passed or none applied. The controller's result or
        // exception passes through unchanged.
        Object result = pjp.proceed();
        return result;
    }

    /**
     * Reads only the fields declared on the object's own class, not inherited ones. It keeps each
     * non-null value whose toString() is not blank after trimming. An unreadable field is printed
     * and skipped, and a null obj throws NullPointerException.
     */
    public static Map<String, String> getKeyAndValue(Object obj) {
        Map<String, String> map = new HashMap<>(16);
        Class userCla = obj.getClass();
        // 通过对象获取对应class对象引用
        Field[] fs = userCla.getDeclaredFields();
        // 通过获得的引用获得类属性
        for (int i = 0; i < fs.length; i++) {
            Field f = fs[i];
            f.setAccessible(true); // 设置类属性是可访问的
            try {

                Object val = f.get(obj); // 得到此属性的值
                if (null==f.get(obj) || "".equals(f.get(obj).toString().trim())) {
                    continue;
                }
                map.put(f.getName(), val.toString());// 设置键值
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 检验url中的是否包含接口url 不包含直接退出
     * @param url
     * @return
     */
    public static boolean checkUrl(String url) {
        String lastSegment = url.substring(url.lastIndexOf("/") + 1);
        if (SIGN_URLS.contains(lastSegment)) {
            return true;
        }
        return false;
    }
}
