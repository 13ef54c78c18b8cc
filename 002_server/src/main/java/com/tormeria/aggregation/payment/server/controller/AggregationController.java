/*
 * Exposes the payment endpoints under /qr_code and hands almost all work to AggregationService.
 * JSON endpoints return the service's BaseResponse, while page-flow endpoints turn the string the
 * service returns into a view name, a redirect or a ModelAndView. An order is created first,
 * through prepayment or heePrepayment or their GET test variants that fill in fixed values. A
 * browser then opens a pay page by outTradeNo: unifiedPay and heePay branch on the user agent, and
 * the H5 order endpoints write the service's HTML straight into the servlet response. The transfer
 * endpoints store and read a payer's openId keyed by phone and merchant number.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderH5VO;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestWxH5PayVo;
import com.tormeria.aggregation.payment.server.Factory.PayService;
import com.tormeria.aggregation.payment.server.hypay.HyPayTrade;
import com.tormeria.aggregation.payment.server.mapper.UserTransferInfoMapper;
import com.tormeria.aggregation.payment.server.service.AggregationService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 *功能描述:聚合支付统一下单接口
 */
@Controller
@Api(tags = "二维码聚合支付")
@RequestMapping(value = "/qr_code")
public class AggregationController {

    private final static Logger log = LoggerFactory.getLogger(AggregationController.class);

    /**
     * Every endpoint except getTransferOpenId delegates to this service, at least on one branch.
     */
    @Autowired
    private AggregationService aggregationService;
    @Autowired
    PayService payService;
    @Autowired
    HyPayTrade hyPayTrade;

    /**
     * Used only by getTransferOpenId, which reads the stored openId without going through the
     * service.
     */
    @Resource
    private UserTransferInfoMapper userTransferInfoMapper;

    /**
     * 测试接口(测试就行了，生产环境请不要使用)
     */
    @GetMapping("/test_prepayment")
    @ResponseBody
    public BaseResponse testPrepayment(@RequestParam("totalAmount") String totalAmount) {
        log.info("qingqiulujing********test_prepayment********");
        // Builds a fixed WECHAT/JSGZHAPI order around the given amount, with both amounts set from
        // the same string; new BigDecimal throws NumberFormatException for a non-numeric
        // totalAmount before the service is reached.
        RequestCreateOrderVo requestCreateOrderVo = new RequestCreateOrderVo();
        requestCreateOrderVo.setTotalAmount(new BigDecimal(totalAmount));
        requestCreateOrderVo.setActuallyAmount(new BigDecimal(totalAmount));
        requestCreateOrderVo.setApplyCode("YPX");
        requestCreateOrderVo.setMchCode("YPX");
        requestCreateOrderVo.setServiceCode("pay-test");
        requestCreateOrderVo.setPayChannel("WECHAT");
        requestCreateOrderVo.setPayType(("JSGZHAPI"));
        requestCreateOrderVo.setSign("test");
        requestCreateOrderVo.setNonceStr("test");
        requestCreateOrderVo.setProductInfo("测试商品");
        // The trade number joins year, month, day, hour, minute, second and nanosecond with no
        // padding or separator, so its length varies; for example, month 3 and day 7 contribute
        // "37". Each part reads the clock through its own now() call.
        String outTradeNo = LocalDate.now().getYear() + "" + LocalDate.now().getMonthValue() + "" + LocalDate.now().getDayOfMonth() + "" + LocalDateTime.now().getHour() + "" + LocalDateTime.now().getMinute() + "" + LocalDateTime.now().getSecond() + "" + LocalDateTime.now().getNano() + "";
        requestCreateOrderVo.setOutTradeNo(outTradeNo + "");
        log.info("请求测试聚合支付参数:" + requestCreateOrderVo);
        // Goes down the same service path as the real /prepayment endpoint, only with hard-coded
        // fields.
        return aggregationService.prepayment(requestCreateOrderVo);
    }

    /*
     * 功能描述: 统一下单
     */
    @PostMapping("/prepayment")
    @ApiOperation("预支付")
    @ResponseBody
    public BaseResponse<String> prepayment(@Valid @RequestBody RequestCreateOrderVo requestCreateOrderVo) {
        // @Valid makes Spring reject a body that breaks the constraints declared on
        // RequestCreateOrderVo before the service is called.
        return aggregationService.prepayment(requestCreateOrderVo);
    }


    /*
     * 功能描述: 订单支付
     */
    @GetMapping("/order_pay")
    @ApiOperation("订单支付")
    public ModelAndView payWithOrder(ModelMap model, HttpServletRequest request
            , HttpServletResponse response, @RequestParam("outTradeNo") String outTradeNo)
            throws IOException {
        // The service returns a view name, not a URL to fetch; Spring merges the handler's
        // ModelMap into the returned ModelAndView, so attributes the service puts into model reach
        // that view.
        String getCodeUrl = aggregationService.payWithOrder(model, request, response, outTradeNo);
        return new ModelAndView(getCodeUrl);
    }

    /*
     * 功能描述: 获取用户openId
     */
    @GetMapping("/get_openid")
    @ApiOperation("订单支付")
    public String getOpenId(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        log.info("进入获取用户openID页面");
        String getOpenIdUrl = aggregationService.getOpenId(request, response);
        // The redirect: prefix makes Spring send an HTTP redirect to the URL the service built
        // instead of rendering a template.
        return "redirect:" + getOpenIdUrl;
    }

    /**
     * Reads the form fields payChannel and outTradeNo from the posted parameters; if payChannel is
     * absent, the service is skipped and null is returned without a body being written.
     */
    @PostMapping("/create_order_H5")
    public String createOrderH5(HttpServletRequest request, HttpServletResponse httpResponse,
                                @RequestParam Map<String, Object> params)
            throws Exception {
        // Request parameters bind as strings, so the cast holds, and an absent key yields null.
        String payChannel = (String) params.get("payChannel");
        String outTradeNo = (String) params.get("outTradeNo");
        RequestCreateOrderH5VO requestCreateOrderH5VO = new RequestCreateOrderH5VO();
        requestCreateOrderH5VO.setOutTradeNo(outTradeNo);
        requestCreateOrderH5VO.setPayChannel(payChannel);
        if (null != requestCreateOrderH5VO.getPayChannel()) {
            BaseResponse<String> orderLauncher = aggregationService.createOrderH5(request, requestCreateOrderH5VO);
            String data = orderLauncher.getData();
            // reset() discards any headers or buffered output set so far, so the page holds only
            // the service's HTML; the servlet API throws IllegalStateException here if the
            // response is already committed.
            httpResponse.reset();
            httpResponse.setContentType("text/html;charset=UTF-8");
            httpResponse.getWriter().write(data);
            httpResponse.getWriter().flush();
            return null;
        }
        return null;
    }

    /**
     * Chooses the entry by browser: a user-agent header containing micromessenger gets the view or
     * redirect string from getUnifiedPayOpenId, and any other browser gets the unifiedPay view.
     */
    @RequestMapping("unifiedPay")
    public String unifiedPay(@RequestParam("applyCode") String applyCode, @RequestParam("attach") String attach,
                               HttpServletRequest request,HttpServletResponse response) {
        log.info("应用id:{},附加：{}",applyCode,attach);
        // Lowercasing makes the micromessenger match case-insensitive.
        String useragent = request.getHeader("user-agent").toLowerCase();
        if (useragent.contains("micromessenger")){
            log.info("微信浏览器入口-------------------------");
            String getOpenIdUrl = aggregationService.getUnifiedPayOpenId(applyCode, attach, request, response);
            return getOpenIdUrl;
        }
        log.info("支付宝浏览器入口-------------------------");
        return "unifiedPay";
    }


    /**
     * unifiedH5Pay and unifiedHeePay take the same body type and pass it through unchanged; they
     * differ only in which service method they call.
     */
    @PostMapping("unifiedH5Pay")
    @ResponseBody
    public BaseResponse<String> unifiedH5Pay(@RequestBody RequestWxH5PayVo requestWxH5PayVo,
                                             HttpServletRequest request, HttpServletResponse response)
                                             throws IOException {
        BaseResponse<String> data = aggregationService.unifiedH5Pay(request,response,requestWxH5PayVo);
        return data;
    }

    @PostMapping("unifiedHeePay")
    @ResponseBody
    public BaseResponse<String> unifiedHeePay(@RequestBody RequestWxH5PayVo requestWxH5PayVo,
                                             HttpServletRequest request, HttpServletResponse response)
                                             throws IOException {
        BaseResponse<String> data = aggregationService.unifiedHeePay(request,response,requestWxH5PayVo);
        return data;
    }

    /**
     * The service's string is used as the view name, so the service decides which page or redirect
     * follows.
     */
    @RequestMapping(value = "getAppAuthCode")
    public String getAppAuthCode(HttpServletRequest request) {
        return aggregationService.getAppAuthCode(request);
    }

    @GetMapping("getNameByApplyCode")
    @ResponseBody
    public BaseResponse<String> getNameByApplyCode(@RequestParam("applyCode") String applyCode) {
        return aggregationService.getNameByApplyCode(applyCode);
    }

    /*
     * 功能描述: 汇付支付预下单接口
     */
    @PostMapping("/hee_Prepayment")
    @ApiOperation("汇付宝")
    @ResponseBody
    public BaseResponse<String> heePrepayment(@Valid @RequestBody RequestCreateOrderVo requestCreateOrderVo) {
        // Takes the same validated body type as /prepayment but sends it to the heePrepayment
        // service path.
        return aggregationService.heePrepayment(requestCreateOrderVo);
    }


    @GetMapping("/hee_pay")
    public ModelAndView heePay(ModelMap model, HttpServletRequest request, HttpServletResponse response,
                               @RequestParam("outTradeNo") String outTradeNo) throws Exception {
        // Reuses payWithOrder, the same service call as /order_pay, so the resulting view is
        // chosen the same way for a given outTradeNo.
        String qrUrl = aggregationService.payWithOrder(model, request, response, outTradeNo);
        return new ModelAndView(qrUrl);
    }


    @GetMapping("/testHeePrepayment")
    @ApiOperation("汇付宝测试")
    @ResponseBody
    public BaseResponse<String> testHeePrepayment(@RequestParam("totalAmount") String totalAmount) {
        log.info("qingqiulujing****testHeePrepayment******進入方法***:");
        // Unlike testPrepayment, this sets no payChannel and no sign before calling heePrepayment.
        RequestCreateOrderVo requestCreateOrderVo = new RequestCreateOrderVo();
        requestCreateOrderVo.setTotalAmount(new BigDecimal(totalAmount));
        requestCreateOrderVo.setActuallyAmount(new BigDecimal(totalAmount));
        requestCreateOrderVo.setNonceStr("testHeePay");
        requestCreateOrderVo.setPayType("JSGZHAPI");
        requestCreateOrderVo.setServiceCode("test-service");
        requestCreateOrderVo.setApplyCode("浮光之丘");
        requestCreateOrderVo.setMchCode("浮光之丘");
        requestCreateOrderVo.setProductInfo("汇付宝商品");
        // Same unpadded timestamp scheme as in testPrepayment.
        String outTradeNo = LocalDate.now().getYear() + "" + LocalDate.now().getMonthValue() + "" + LocalDate.now().getDayOfMonth() + "" + LocalDateTime.now().getHour() + "" + LocalDateTime.now().getMinute() + "" + LocalDateTime.now().getSecond() + "" + LocalDateTime.now().getNano() + "";
        requestCreateOrderVo.setOutTradeNo(outTradeNo);
        log.info("支付参数为:{}", requestCreateOrderVo);
        return aggregationService.heePrepayment(requestCreateOrderVo);
    }


    @RequestMapping("heePay")
    public String heePay(@RequestParam("applyCode") String applyCode, @RequestParam("attach") String attach,
                               HttpServletRequest request, HttpServletResponse response) {
        log.info("应用Id:{},附加:{}",applyCode,attach);
        // Same user-agent branching as unifiedPay, but with getHeePayOpenId for the micromessenger
        // case and heeUnifiedPay as the fallback view.
        String useragent = request.getHeader("user-agent").toLowerCase();
        if (useragent.contains("micromessenger")){
            log.info("微信支付----------------");
            String getOpenIdUrl = aggregationService.getHeePayOpenId(applyCode, attach, request, response);
            return getOpenIdUrl;
        }
        log.info("支付宝------------");
        return "heeUnifiedPay";

    }


    @PostMapping("/createOrderHeePay")
    public String createOrderHeePay(HttpServletRequest request, HttpServletResponse httpResponse,@RequestParam Map<String, Object> params)
        throws Exception {
        String payChannel = (String) params.get("payChannel");
        String outTradeNo = (String) params.get("outTradeNo");
        RequestCreateOrderH5VO requestCreateOrderH5VO = new RequestCreateOrderH5VO();
        requestCreateOrderH5VO.setOutTradeNo(outTradeNo);
        requestCreateOrderH5VO.setPayChannel(payChannel);
        // Mirrors createOrderH5 but calls createOrderHeePay and, after writing the HTML, returns
        // the qrpay.html view name instead of null.
        if (null != requestCreateOrderH5VO.getPayChannel()) {
            BaseResponse<String> orderLauncher = aggregationService.createOrderHeePay(request, requestCreateOrderH5VO);
            String data = orderLauncher.getData();
            httpResponse.reset();
            httpResponse.setContentType("text/html;charset=UTF-8");
            httpResponse.getWriter().write(data);
            httpResponse.getWriter().flush();
            return "qrpay.html";
        }
        return null;
    }


    /**
     * 转账模块（初始版无sp）保存openId和头像
     *
     * @param phone
     */
    @GetMapping("/transfer_save_openid")
    public String saveTransferOpenId(@RequestParam("phone") String phone,
                                     @RequestParam("merchantNum") String merchantNum,
                                     @RequestParam(value = "code", required = false) String code) {
        log.info("进入获取用户openID页面");
        // code is optional, so a request without it passes null to the service.
        String getOpenIdUrl = aggregationService.getTransferOpenId(phone, merchantNum, code);
        // Any result containing http is taken as a URL to redirect to; any other string shows
        // authorizationSuccess.html.
        boolean contains = getOpenIdUrl.contains("http");
        if (contains) {
            return "redirect:" + getOpenIdUrl;
        } else {
            return "authorizationSuccess.html";
        }
    }

    /**
     * 转账模块（初始版无sp）获取openId
     *
     * @param phone
     */
    @GetMapping("/transfer_get_openid")
    @ResponseBody
    public BaseResponse<String> getTransferOpenId(@RequestParam("phone") String phone,
                                                  @RequestParam("merchantNum") String merchantNum) {
        // The mapper result is wrapped in success as is, with no check for a missing openId.
        String openId = userTransferInfoMapper.selectOpenIdByPhone(phone, merchantNum);
        return BaseResponse.success(openId);
    }

}
