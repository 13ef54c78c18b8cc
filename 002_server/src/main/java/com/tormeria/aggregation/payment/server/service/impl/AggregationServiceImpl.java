/*
 * Runs a hosted checkout for aggregated payments. prepayment and heePrepayment store a pending
 * bill through saveBill and return a checkout URL carrying outTradeNo; payWithOrder renders that
 * checkout, first sending WeChat browsers without an openId through WeChat web authorization,
 * whose return leg is getOpenId. createOrderH5 and createOrderHeePay rebuild an order request from
 * the stored bill and pass it to the IPay chosen through PayFactory, so a bill must exist before
 * either is called. The apply-code flows (openIdView, then unifiedPay) create the bill at payment
 * time with a generated order number, and getTransferOpenId binds a payer's openId to a phone
 * number and merchant number.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.UserTransferInfo;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderH5VO;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestWxH5PayVo;
import com.tormeria.aggregation.payment.server.business.IPay;
import com.tormeria.aggregation.payment.server.business.PayFactory;
import com.tormeria.aggregation.payment.server.business.UserAgentEnum;
import com.tormeria.aggregation.payment.server.constant.URLConstant;
import com.tormeria.aggregation.payment.server.enums.AliPayTradeTypeEnum;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.enums.WechatTradeTypeEnum;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.mapper.UserTransferInfoMapper;
import com.tormeria.aggregation.payment.server.service.AggregationService;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.utils.UniqueKeyGenerator;
import com.tormeria.framework.response.BaseResponse;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 聚合收银台：预下单生成账单并给出收银台地址，收银台页面按付款人选择的渠道经 PayFactory 的 IPay 下单；
 * 微信内打开时先经微信网页授权取得 openId。
 * <p>
 * 商户的公众号 appId 和密钥（secret）取自其微信 JSGZHAPI 渠道参数；转账收款人的取自商户号对应的微信 TRANSFER 渠道参数。
 */
@Service
public class AggregationServiceImpl extends BaseService implements AggregationService {

    private static final Logger log = LoggerFactory.getLogger(AggregationServiceImpl.class);

    /**
     * 收银台页面，模型：outTradeNo、totalAmount、goodsInfo、openId、payUrl（下一步下单地址）、msg
     */
    private static final String QR_PAY_VIEW = "qrpay.html";

    /**
     * View returned by openIdView for the plain apply-code payment page, both when the payer's
     * openId is set and when the merchant has no WeChat configuration.
     */
    private static final String UNIFIED_PAY_VIEW = "unifiedPay";

    /**
     * Same role as UNIFIED_PAY_VIEW, but for the apply-code page that pays through HEEPAY.
     */
    private static final String HEE_UNIFIED_PAY_VIEW = "heeUnifiedPay";

    private static final String AUTHORIZATION_SUCCESS_VIEW = "authorizationSuccess.html";

    /**
     * 汇付宝收银台地址
     */
    private static final String HEE_PAY_URI = "/qr_code/hee_pay";

    /**
     * payUrl given to the checkout page when the bill's channel is not HEEPAY; the page posts
     * there and lands in createOrderH5.
     */
    private static final String CREATE_ORDER_H5_URI = "/qr_code/create_order_H5";

    /**
     * payUrl used when the bill's trade channel equals the HEEPAY display value; it leads to
     * createOrderHeePay.
     */
    private static final String CREATE_ORDER_HEE_PAY_URI = "/qr_code/createOrderHeePay";

    private static final String NO_BILL = "账单不存在!";

    /**
     * Also returned by page when a channel gives back no response, and by getTransferOpenId in
     * place of an openId.
     */
    private static final String NO_MCH_CHAN = "商户配置信息不存在，请联系支付系统管理人员检查配置";

    /**
     * Supplies getRemoteCallAddress, the absolute prefix put before every relative URI this class
     * hands out or redirects to.
     */
    @Autowired
    private URLConstant urlConstant;

    @Autowired
    private PayMchMapper payMchMapper;

    @Autowired
    private UserTransferInfoMapper userTransferInfoMapper;

    /**
     * Used only by getOauthOpenId for the code-for-token exchange.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * 生成待支付账单，返回收银台地址（可做成二维码）
     */
    @Override
    public BaseResponse prepayment(RequestCreateOrderVo requestCreateOrderVo) {
        // A null attach means bills created through prepayment carry no attach value.
        String error = this.saveBill(requestCreateOrderVo, null);
        if (null != error) {
            return BaseResponse.error(error);
        }
        // The order number is URL-encoded, so "A 1&b" becomes "A+1%26b" and cannot break the query
        // string.
        return BaseResponse.success(urlConstant.getRemoteCallAddress() + URLConstant.REDIRECT_URI
                + "?outTradeNo=" + encode(requestCreateOrderVo.getOutTradeNo()));
    }

    /**
     * 收银台：微信内且还没有 openId 时先去微信网页授权，授权回到 get_openid；否则给出收银台页面
     */
    @Override
    public String payWithOrder(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response, String outTradeNo) {
        // The bill is found by outTradeNo alone; a missing bill renders the checkout with only a
        // message.
        PayBill payBill = payBillService.getByOutTradeNo(outTradeNo);
        if (null == payBill) {
            modelMap.addAttribute("msg", NO_BILL);
            return QR_PAY_VIEW;
        }
        // Only a PAID bill is refused here; a bill in any other status is shown for payment again.
        if (OrderStatusEnum.PAID.getValue().equals(payBill.getStatus())) {
            modelMap.addAttribute("msg", "已支付成功，请勿重复支付");
            return QR_PAY_VIEW;
        }
        // An openId that is present but empty, as getOpenId sends back after a failed exchange, is
        // not null, so the page renders instead of looping back into authorization.
        String openId = request.getParameter("openId");
        if (null == openId && isWeChat(request)) {
            WxPayParam wxPayParam = this.getOauthParam(payBill.getMchCode());
            if (null == wxPayParam) {
                modelMap.addAttribute("msg", NO_MCH_CHAN);
                return QR_PAY_VIEW;
            }
            // state carries outTradeNo so getOpenId can find the same bill after WeChat redirects
            // back.
            String redirectUri = urlConstant.getRemoteCallAddress() + URLConstant.GET_OPENID_URI;
            log.info("收银台获取openId,订单号:{}", outTradeNo);
            // The "redirect:" prefix makes Spring MVC issue an HTTP redirect to the formatted
            // authorization URL rather than render a view.
            return "redirect:" + String.format(URLConstant.SCOPE_TYPE_SNSAPI_BASE, wxPayParam.getAppId(),
                    encode(redirectUri), encode(outTradeNo));
        }
        modelMap.addAttribute("outTradeNo", outTradeNo);
        modelMap.addAttribute("totalAmount", payBill.getDealAmount());
        modelMap.addAttribute("goodsInfo", payBill.getGoodsInfo());
        modelMap.addAttribute("openId", openId);
        // The page's next step depends on the bill's stored channel: HEEPAY bills go to
        // createOrderHeePay, all others to createOrderH5.
        modelMap.addAttribute("payUrl", PayChanEnum.HEEPAY.getDisplay().equals(payBill.getTradeChannel())
                ? CREATE_ORDER_HEE_PAY_URI : CREATE_ORDER_H5_URI);
        return QR_PAY_VIEW;
    }

    /**
     * 微信授权回调：用 code 换取 openId（state 为订单号），带着 openId 回到收银台；取不到时 openId 为空
     */
    @Override
    public String getOpenId(HttpServletRequest request, HttpServletResponse response) {
        // A missing state becomes "", so the lookup gets no bill instead of a null argument, and
        // the return URL still carries an empty outTradeNo.
        String outTradeNo = StringUtils.defaultString(request.getParameter("state"));
        String openId = null;
        PayBill payBill = payBillService.getByOutTradeNo(outTradeNo);
        if (null != payBill) {
            WxPayParam wxPayParam = this.getOauthParam(payBill.getMchCode());
            if (null != wxPayParam) {
                // A blank or missing code makes getOauthOpenId return null without calling WeChat.
                openId = this.getOauthOpenId(wxPayParam, request.getParameter("code"));
            }
        }
        // Returns a URL string, not a view; openId is "" when no bill, no configuration or no
        // openid was found.
        return urlConstant.getRemoteCallAddress() + URLConstant.REDIRECT_URI + "?outTradeNo=" + encode(outTradeNo)
                + "&openId=" + encode(StringUtils.defaultString(openId));
    }

    /**
     * 收银台下单：按付款人选择的渠道（WECHAT、ALIPAY、UNIONPAY）交给对应的 IPay，返回渠道的支付内容；
     * 失败时 data 为失败原因
     */
    @Override
    public BaseResponse<String> createOrderH5(HttpServletRequest request, RequestCreateOrderH5VO requestCreateOrderH5VO) {
        PayBill payBill = payBillService.getByOutTradeNo(requestCreateOrderH5VO.getOutTradeNo());
        if (null == payBill) {
            return fail(NO_BILL);
        }
        // The channel string picked by the payer selects the IPay; an unrecognised value yields
        // null and fails before the bill is touched.
        IPay iPay = PayFactory.getPayType(requestCreateOrderH5VO.getPayChannel());
        if (null == iPay) {
            return fail("支付渠道未知");
        }
        RequestCreateOrderVo requestCreateOrderVo = this.toCreateOrder(payBill);
        // The payer's choice replaces the channel stored on the bill, while the pay type stays the
        // bill's own tradeType.
        requestCreateOrderVo.setPayChannel(requestCreateOrderH5VO.getPayChannel());
        log.info("收银台下单,渠道:{},订单号:{}", requestCreateOrderH5VO.getPayChannel(), payBill.getOutTradeNo());
        return page(iPay.pay(request, requestCreateOrderVo));
    }

    @Override
    public String getUnifiedPayOpenId(String applyCode, String attach, HttpServletRequest request, HttpServletResponse response) {
        // Shares the authorization logic with getHeePayOpenId and differs only in the view
        // returned.
        return this.openIdView(applyCode, attach, request, response, UNIFIED_PAY_VIEW);
    }

    /**
     * 应用收款码：按付款人输入的金额生成账单，再按所选渠道下单
     */
    @Override
    public BaseResponse<String> unifiedH5Pay(HttpServletRequest request, HttpServletResponse response, RequestWxH5PayVo requestWxH5PayVo) {
        IPay iPay = PayFactory.getPayType(requestWxH5PayVo.getPayChannel());
        if (null == iPay) {
            return fail("支付渠道未知");
        }
        // payType derives the pay type from the same channel, e.g. ALIPAY gives the WAP type and
        // WECHAT gives JSGZHAPI.
        return this.unifiedPay(request, requestWxH5PayVo, iPay, payType(requestWxH5PayVo.getPayChannel()));
    }

    /**
     * 应用收款码经汇付宝下单
     */
    @Override
    public BaseResponse<String> unifiedHeePay(HttpServletRequest request, HttpServletResponse response, RequestWxH5PayVo requestWxH5PayVo) {
        // The HEEPAY IPay is always used here; the payer's channel only decides the pay type
        // HEEPAY is asked for.
        return this.unifiedPay(request, requestWxH5PayVo, PayFactory.getPayType(PayChanEnum.HEEPAY.getDisplay()),
                payType(requestWxH5PayVo.getPayChannel()));
    }

    /**
     * 支付宝应用授权回跳：带回 app_auth_code，在授权结果页显示
     */
    @Override
    public String getAppAuthCode(HttpServletRequest request) {
        String appAuthCode = request.getParameter("app_auth_code");
        log.info("应用授权回调,app_id:{},app_auth_code:{}", request.getParameter("app_id"), appAuthCode);
        // Exposed as a request attribute so the authorization result page can show the code.
        request.setAttribute("appAuthCode", appAuthCode);
        return AUTHORIZATION_SUCCESS_VIEW;
    }

    @Override
    public BaseResponse<String> getNameByApplyCode(String applyCode) {
        // Looks up the application by its code; the name is what the payment page displays.
        PayApply payApply = payApplyMapper.getNameByApplyCode(applyCode);
        if (null == payApply) {
            return BaseResponse.error("请检查应用Code,没有查询到当前应用");
        }
        return BaseResponse.success(payApply.getApplyName());
    }

    /**
     * 汇付宝预下单：账单渠道记为 HEEPAY，收银台据此经汇付宝下单
     */
    @Override
    public BaseResponse heePrepayment(RequestCreateOrderVo requestCreateOrderVo) {
        // Mutates the caller's request so the channel is HEEPAY before saveBill builds the bill
        // from it.
        requestCreateOrderVo.setPayChannel(PayChanEnum.HEEPAY.getDisplay());
        String error = this.saveBill(requestCreateOrderVo, null);
        if (null != error) {
            return BaseResponse.error(error);
        }
        // Unlike prepayment, the URL points to the HEEPAY checkout path rather than REDIRECT_URI.
        return BaseResponse.success(urlConstant.getRemoteCallAddress() + HEE_PAY_URI
                + "?outTradeNo=" + encode(requestCreateOrderVo.getOutTradeNo()));
    }

    @Override
    public String getHeePayOpenId(String applyCode, String attach, HttpServletRequest request, HttpServletResponse response) {
        return this.openIdView(applyCode, attach, request, response, HEE_UNIFIED_PAY_VIEW);
    }

    /**
     * 汇付宝收银台下单：付款人选择的渠道（WECHAT、ALIPAY）和对应的支付方式决定汇付宝的支付类型
     */
    @Override
    public BaseResponse<String> createOrderHeePay(HttpServletRequest request, RequestCreateOrderH5VO requestCreateOrderH5VO) {
        PayBill payBill = payBillService.getByOutTradeNo(requestCreateOrderH5VO.getOutTradeNo());
        if (null == payBill) {
            return fail(NO_BILL);
        }
        RequestCreateOrderVo requestCreateOrderVo = this.toCreateOrder(payBill);
        requestCreateOrderVo.setPayChannel(requestCreateOrderH5VO.getPayChannel());
        // Example: channel ALIPAY gives the WAP type, any other value the WeChat JSGZHAPI type.
        requestCreateOrderVo.setPayType(payType(requestCreateOrderH5VO.getPayChannel()));
        // The openId parameter set on the checkout page by payWithOrder is passed on as userSign.
        requestCreateOrderVo.setUserSign(request.getParameter("openId"));
        log.info("汇付宝收银台下单,渠道:{},订单号:{}", requestCreateOrderH5VO.getPayChannel(), payBill.getOutTradeNo());
        return page(PayFactory.getPayType(PayChanEnum.HEEPAY.getDisplay()).pay(request, requestCreateOrderVo));
    }

    /**
     * 转账收款人授权：没有 code 时返回微信授权地址（回到 transfer_save_openid），有 code 时换取 openId 并按手机号、商户号保存，
     * 返回 openId
     */
    @Override
    public String getTransferOpenId(String phone, String merchantNum, String code) {
        // Transfer payees use the merchant number's WeChat TRANSFER configuration, not the
        // JSGZHAPI one used by the checkout.
        MchChan mchChan = mchChanMapper.selectTransferMchChan(merchantNum, PayChanEnum.WECHAT.getDisplay(),
                WechatTradeTypeEnum.TRANSFER.getDisplay());
        if (null == mchChan) {
            log.error("转账授权,商户号{}没有微信转账配置", merchantNum);
            // The message comes back in the same slot as an openId.
            return NO_MCH_CHAN;
        }
        WxPayParam wxPayParam = JSONObject.parseObject(mchChan.getParam(), WxPayParam.class);
        // Without a code the method returns the authorization URL as a string rather than
        // redirecting; the redirect URI carries phone and merchantNum back so the second call has
        // both, and merchantNum is also the state.
        if (StringUtils.isBlank(code)) {
            String redirectUri = urlConstant.getRemoteCallAddress() + URLConstant.GET_TRANSFER_OPENID_URI
                    + "?phone=" + encode(phone) + "&merchantNum=" + encode(merchantNum);
            return String.format(URLConstant.SCOPE_TYPE_SNSAPI_USERINFO, wxPayParam.getAppId(), encode(redirectUri),
                    encode(merchantNum));
        }
        // The returned code is exchanged with the same appId and secret that built the
        // authorization URL.
        String openId = this.getOauthOpenId(wxPayParam, code);
        if (null == openId) {
            return "获取openId失败";
        }
        UserTransferInfo userTransferInfo = new UserTransferInfo();
        userTransferInfo.setPhone(phone);
        userTransferInfo.setMerchantNum(merchantNum);
        userTransferInfo.setOpenId(openId);
        // Update first, keyed on phone plus merchant number; zero rows updated means no binding
        // exists yet, so a new row is inserted.
        int updated = userTransferInfoMapper.update(userTransferInfo, new LambdaQueryWrapper<UserTransferInfo>()
                .eq(UserTransferInfo::getPhone, phone).eq(UserTransferInfo::getMerchantNum, merchantNum));
        if (updated == 0) {
            userTransferInfoMapper.insert(userTransferInfo);
        }
        log.info("转账授权,手机号:{},商户号:{},openId:{}", phone, merchantNum, openId);
        return openId;
    }

    /**
     * 生成待支付账单（金额须大于0，订单号不能重复），记录待支付明细
     *
     * @return 失败原因，成功时为 null
     */
    private String saveBill(RequestCreateOrderVo requestCreateOrderVo, String attach) {
        // ZERO.compareTo(amount) >= 0 holds for amounts <= 0: 0.00 gives 0 and -1 gives 1, both
        // rejected, while 0.01 gives -1 and passes; compareTo ignores scale, so 0.00 counts as
        // zero.
        if (null == requestCreateOrderVo.getTotalAmount() || BigDecimal.ZERO.compareTo(requestCreateOrderVo.getTotalAmount()) >= 0) {
            return "订单金额异常";
        }
        // Any existing bill with the order number blocks a new one; only the message differs
        // between a paid and an unpaid duplicate.
        PayBill payBillExist = payBillService.getByOutTradeNo(requestCreateOrderVo.getOutTradeNo());
        if (null != payBillExist) {
            return OrderStatusEnum.PAID.getValue().equals(payBillExist.getStatus()) ? "已支付成功，请勿重复支付" : "下单失败：订单号重复";
        }
        PayBill payBill = payBillService.getByCreateOrder(requestCreateOrderVo);
        // The internal deal number is "zz" plus a generated view id; it is also the key of the
        // payment record written below.
        String dealTradeNo = "zz".concat(UniqueKeyGenerator.generateViewId());
        payBill.setDealTradeNo(dealTradeNo);
        payBill.setAttach(attach);
        payBillService.save(payBill);
        // The record is written after the bill is saved and starts as DID_NOT_PAY under the
        // order's service code.
        paymentRecordsService.saveByBill(dealTradeNo, requestCreateOrderVo.getServiceCode(), RecordsEnum.DID_NOT_PAY);
        log.info("聚合支付预下单:{}", payBill);
        return null;
    }

    /**
     * 应用收款码下单：订单号由平台生成，商品信息为应用名称，业务编码为应用编码，附加数据记入账单
     */
    private BaseResponse<String> unifiedPay(HttpServletRequest request, RequestWxH5PayVo requestWxH5PayVo, IPay iPay, String payType) {
        String applyCode = requestWxH5PayVo.getApplyCode();
        // The application must exist because its name becomes the product info of the bill.
        PayApply payApply = payApplyMapper.getNameByApplyCode(applyCode);
        if (null == payApply) {
            return fail("请检查应用Code,没有查询到当前应用");
        }
        String mchCode = payMchMapper.getMchCodeByApplyCode(applyCode);
        RequestCreateOrderVo requestCreateOrderVo = new RequestCreateOrderVo();
        requestCreateOrderVo.setApplyCode(applyCode);
        // Falls back to the apply code when no merchant is mapped, the same fallback openIdView
        // uses for the OAuth configuration.
        requestCreateOrderVo.setMchCode(null == mchCode ? applyCode : mchCode);
        requestCreateOrderVo.setServiceCode(applyCode);
        // The order number is generated here, so saveBill's duplicate check normally finds no
        // bill.
        requestCreateOrderVo.setOutTradeNo(UniqueKeyGenerator.generateViewId());
        requestCreateOrderVo.setTotalAmount(requestWxH5PayVo.getTotalAmount());
        // Actual amount equals the payer's entered amount; no discount applies on this path.
        requestCreateOrderVo.setActuallyAmount(requestWxH5PayVo.getTotalAmount());
        requestCreateOrderVo.setProductInfo(payApply.getApplyName());
        requestCreateOrderVo.setPayChannel(requestWxH5PayVo.getPayChannel());
        requestCreateOrderVo.setPayType(payType);
        // userSign is whatever the payment page posts, normally the openId that openIdView put on
        // the request.
        requestCreateOrderVo.setUserSign(requestWxH5PayVo.getUserSign());
        String error = this.saveBill(requestCreateOrderVo, requestWxH5PayVo.getAttach());
        if (null != error) {
            return fail(error);
        }
        return page(iPay.pay(request, requestCreateOrderVo));
    }

    /**
     * 应用收款码在微信内打开：没有 code 时重定向到微信授权（回到本页，state 为应用编码）并返回 null；
     * 有 code 时换取 openId 放入请求，返回收款页
     */
    private String openIdView(String applyCode, String attach, HttpServletRequest request, HttpServletResponse response, String view) {
        String mchCode = payMchMapper.getMchCodeByApplyCode(applyCode);
        WxPayParam wxPayParam = this.getOauthParam(null == mchCode ? applyCode : mchCode);
        if (null == wxPayParam) {
            request.setAttribute("msg", NO_MCH_CHAN);
            return view;
        }
        // The first visit has no code; WeChat's return visit to the same path carries it.
        String code = request.getParameter("code");
        if (StringUtils.isBlank(code)) {
            // Removing the context path from the request URI before adding the remote prefix
            // avoids doubling it: context "/ctx" with URI "/ctx/x" gives "/x".
            String redirectUri = urlConstant.getRemoteCallAddress() + request.getRequestURI().substring(request.getContextPath().length())
                    + "?applyCode=" + encode(applyCode) + "&attach=" + encode(attach);
            try {
                response.sendRedirect(String.format(URLConstant.SCOPE_TYPE_SNSAPI_BASE, wxPayParam.getAppId(),
                        encode(redirectUri), encode(applyCode)));
            } catch (IOException e) {
                // sendRedirect's checked exception is rethrown unchecked so the method signature
                // stays plain.
                throw new UncheckedIOException(e);
            }
            // A null view means the redirect has already been written to the response and nothing
            // is rendered.
            return null;
        }
        // An empty string, never null, is stored when the exchange fails, so the page always
        // receives the attribute.
        request.setAttribute("openId", StringUtils.defaultString(this.getOauthOpenId(wxPayParam, code)));
        return view;
    }

    /**
     * 商户公众号参数（appId、secret）：其微信 JSGZHAPI 渠道参数
     */
    private WxPayParam getOauthParam(String mchCode) {
        // The merchant's WeChat JSGZHAPI channel entry supplies the appId and secret; a missing
        // entry yields null and callers show NO_MCH_CHAN.
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(mchCode, PayChanEnum.WECHAT.getDisplay(),
                WechatTradeTypeEnum.JSGZHAPI.getDisplay());
        // The channel's param column holds JSON that is mapped onto WxPayParam.
        return null == mchChan ? null : JSONObject.parseObject(mchChan.getParam(), WxPayParam.class);
    }

    /**
     * 通过 code 换取网页授权 access_token，取其中的 openid；失败时为 null
     */
    private String getOauthOpenId(WxPayParam wxPayParam, String code) {
        // Skips the remote call entirely when WeChat returned no code.
        if (StringUtils.isBlank(code)) {
            return null;
        }
        // The token URL is filled with appId, secret and code in that order.
        String url = String.format(URLConstant.GET_OAUTH_TOKEN, wxPayParam.getAppId(), wxPayParam.getSecret(), code);
        try {
            String body = restTemplate.getForObject(url, String.class);
            JSONObject result = JSONObject.parseObject(body);
            // A null body or a reply without "openid", such as an error reply, both give null and
            // are logged with the body.
            String openId = null == result ? null : result.getString("openid");
            if (null == openId) {
                log.error("微信网页授权获取openId失败:{}", body);
            }
            return openId;
        } catch (RestClientException e) {
            log.error("微信网页授权获取openId异常:{}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Rebuilds an order request from a stored bill: total comes from orderAmount, actual from
     * dealAmount, and the bill's notify URL, channel and trade type are kept; callers then
     * overwrite the channel.
     */
    private RequestCreateOrderVo toCreateOrder(PayBill payBill) {
        RequestCreateOrderVo requestCreateOrderVo = new RequestCreateOrderVo();
        requestCreateOrderVo.setOutTradeNo(payBill.getOutTradeNo());
        requestCreateOrderVo.setMchCode(payBill.getMchCode());
        requestCreateOrderVo.setServiceCode(payBill.getServiceCode());
        requestCreateOrderVo.setProductInfo(payBill.getGoodsInfo());
        requestCreateOrderVo.setTotalAmount(payBill.getOrderAmount());
        requestCreateOrderVo.setActuallyAmount(payBill.getDealAmount());
        requestCreateOrderVo.setPayNotifyUrl(payBill.getPayNotifyUrl());
        requestCreateOrderVo.setPayChannel(payBill.getTradeChannel());
        requestCreateOrderVo.setPayType(payBill.getTradeType());
        return requestCreateOrderVo;
    }

    /**
     * 收银台的支付方式：支付宝为手机网站支付，其余为微信公众号支付（与 AliPay、WeChatPay 所用的一致；汇付宝据此定支付类型）
     */
    private static String payType(String payChannel) {
        // Only an exact ALIPAY match gives the WAP type; null or any other channel gives JSGZHAPI.
        return PayChanEnum.ALIPAY.getDisplay().equals(payChannel) ? AliPayTradeTypeEnum.WAP.getDisplay()
                : WechatTradeTypeEnum.JSGZHAPI.getDisplay();
    }

    private static boolean isWeChat(HttpServletRequest request) {
        // Both sides are lower-cased, so the MicroMessenger marker matches regardless of case; a
        // missing header counts as not WeChat.
        String userAgent = request.getHeader("user-agent");
        return null != userAgent && userAgent.toLowerCase().contains(UserAgentEnum.MicroMessenger.getName().toLowerCase());
    }

    /**
     * 渠道结果交给页面：失败（含渠道没有结果）时 data 为失败原因
     */
    private static BaseResponse<String> page(BaseResponse<?> payResponse) {
        if (null == payResponse) {
            // A channel that returns no response is reported as a configuration problem.
            return fail(NO_MCH_CHAN);
        }
        // Example: a response with msg "x" and null data yields data "x", so the page can always
        // read the reason from data.
        String data = null == payResponse.getData() ? payResponse.getMsg() : String.valueOf(payResponse.getData());
        return new BaseResponse<>(payResponse.getCode(), payResponse.getMsg(), data);
    }

    private static BaseResponse<String> fail(String msg) {
        // The message goes into both msg and data so pages reading data see it as the failure
        // reason.
        return new BaseResponse<>(BaseResponse.ERROR_CODE, msg, msg);
    }

    private static String encode(String value) {
        // null is encoded as "", so query strings get an empty value instead of the text "null".
        return URLEncoder.encode(StringUtils.defaultString(value), StandardCharsets.UTF_8);
    }
}
