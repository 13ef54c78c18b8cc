/*
 * Implements the ICBC payment channel behind TradeService: it places online payment orders,
 * applies for refunds and queries refunds through the ICBC gateway SDK. On startup the bean
 * registers itself with PayFactory. For a payment, createOrder validates the request, saves a
 * PayBill under a newly generated platform order number and writes an unpaid record. It then
 * reloads that bill, reads the merchant's channel settings from MchChan JSON into a WxPayParam,
 * builds the consumepurchase business content and sends it. A refund loads the bill, picks a
 * refund number, calls merrefund and, only on success, updates or inserts the bill, writes a
 * REFUND record and pushes a SynchroNotifyRabbit message. Each gateway call builds its own
 * DefaultIcbcClient from the channel keys; the only shared state is the two injected configuration
 * fields.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.response.AlipayTradePayResponse;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestDownloadVo;
import com.tormeria.aggregation.payment.common.vo.RequestOfflineOederQueryVO;
import com.tormeria.aggregation.payment.common.vo.RequestQrCodeCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQrIsSweptCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQueryRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseCloseOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseReverseOrderVo;
import com.tormeria.aggregation.payment.server.Factory.PayFactory;
import com.tormeria.aggregation.payment.server.constant.URLConstant;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.rabbitmq.SynchroNotifyRabbit;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.service.TradeService;
import com.tormeria.aggregation.payment.server.utils.MapToJsonUtils;
import com.tormeria.aggregation.payment.server.utils.UniqueKeyGenerator;
import com.github.binarywang.wxpay.bean.result.WxPayMicropayResult;
import com.tormeria.framework.response.BaseResponse;
import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.IcbcApiException;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ICBCPayServiceImpl extends BaseService implements TradeService, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(ICBCPayServiceImpl.class);
    /**
     * Supplies the remote callback base that icbcPayBeanConvert prefixes to
     * "/notify/icbcpaynotify" to form mer_url.
     */
    @Autowired
    private URLConstant urlConstant;
    /**
     * Gateway base address; every request URL in this class is this value followed by a fixed API
     * path.
     */
    @Value("${icbc.gatewayUrl}")
    private String icbcGatewayUrl;

    /**
     * Runs once, after Spring has injected the fields above, and registers this bean in PayFactory
     * under the ICBC display name.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        PayFactory.register(PayChanEnum.ICBC.getDisplay(), this);
    }


    /**
     * Steps run in a fixed order: amount check, duplicate-payment check, bill save, unpaid record,
     * bank call. The bill and its DID_NOT_PAY record are stored before the bank is contacted, so
     * they remain even when the bank call returns an error or null.
     */
    @Override
    public BaseResponse<String> createOrder(HttpServletRequest request, RequestCreateOrderVo requestCreateOrderVo) {
        log.info("ICBC支付下单入参:{}",requestCreateOrderVo.toString());
        //key 订单+支付方式
        String redisKey = requestCreateOrderVo.getOutTradeNo()+"_"+requestCreateOrderVo.getPayType();
        //判断订单总金额是否合法
        if (BigDecimal.ZERO.compareTo(requestCreateOrderVo.getTotalAmount()) >= 0) {
            return BaseResponse.error("订单金额异常");
        }
        //重复支付判断
        PayBill pb = payBillService.getByOutTradeNoAndStatus(requestCreateOrderVo.getOutTradeNo(), OrderStatusEnum.PAID.getValue());
        // Only a bill for this merchant order number in PAID status blocks the request; earlier
        // bills in any other status let a new bill be created.
        if (null != pb) {
            return BaseResponse.error("已支付成功，请勿重复支付");
        }
        // 生成平台订单号
        String orderViewId = UniqueKeyGenerator.generateViewId();
        PayBill payBill = payBillService.getByCreateOrder(requestCreateOrderVo);
        log.info("ICBC账单内容：{}",payBill.toString());
        payBill.setDealTradeNo(orderViewId);
        payBillService.save(payBill);
        //流水记录
        paymentRecordsService.saveByBill(orderViewId,requestCreateOrderVo.getServiceCode(), RecordsEnum.DID_NOT_PAY);
        //创建订单
        BaseResponse<String> payResponse = getICBCPayResponse(requestCreateOrderVo, orderViewId, redisKey);

        return payResponse;
    }

    /**
     *@Description 调用工银支付和转换参数
     *@param requestCreateOrderVo 请求参数
     *@param orderViewId 订单号ID
     *@param redisKey redis key (待定)
     *@return BaseResponse<String>
     */
    private BaseResponse<String> getICBCPayResponse(RequestCreateOrderVo requestCreateOrderVo,
                                                   String orderViewId, String redisKey) {

        //拿到聚合支付对应的子系统支付类型的工商支付类型
        PayBill payBill = payBillService.getByDealTradeNo(orderViewId);
        //拿到对应的子系统的微信的id
        MchChan mchChan = mchChanMapper.selectOneByCode(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());
        if (null == mchChan) {
            return null;
        }
        log.info("ICBC获取支付参数:{}",mchChan.toString());
        // The param column is JSON mapped onto WxPayParam; this class reads mchAccount, secret,
        // appId, subAppId, appPrivateKey and mchPublicKey from it for both payment and refund.
        WxPayParam payParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
        log.info("当前ICBC支付订单信息：{}",payBill.toString());

        //ICBC支付bean转换，待定参数
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz vo
                = icbcPayBeanConvert(requestCreateOrderVo,payParam);
        //调用sdk
        BaseResponse<String> payment = sendPayment(vo,payParam,orderViewId,requestCreateOrderVo.getOutTradeNo());
        return payment;
    }

    /**
     * Builds the consumepurchase business content from the request plus channel settings: the
     * merchant id and protocol number come from the channel configuration, and the order number,
     * amount, open_id and attach data come from the request. The remaining fields are fixed
     * literals.
     */
    private CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz
    icbcPayBeanConvert(RequestCreateOrderVo req, WxPayParam payParam){
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz param
                = new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz();
        param.setMer_id(payParam.getMchAccount());
        param.setOut_trade_no(req.getOutTradeNo());
        param.setPay_mode("9");//支付方式（业务参数）
        param.setAccess_type("9");//接入类型（业务参数）
        param.setMer_prtcl_no(payParam.getSecret());  //商户协议号
        // Uses the server's local clock with no zone offset and whole-second precision, in the
        // form year-month-day, a literal T, then hours:minutes:seconds.
        param.setOrig_date_time(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))); //订单日期
        param.setDecive_info("WEB");//设备信息（业务参数）
        param.setBody("互联网医院");  // 商品描述
        param.setFee_type("001"); //币种
        param.setSpbill_create_ip("127.0.0.1"); // 终端ip地址
        // The bank receives the actually-paid amount, converted to whole cents as a string by
        // yuan2penny.
        param.setTotal_fee(yuan2penny(req.getActuallyAmount()));//订单总金额(单位：分，9000.00元需上送900000)
        param.setMer_url(urlConstant.getRemoteCallAddress()+"/notify/icbcpaynotify");//通知url地址
        log.info("icbc payment notify url:{}",param.getMer_url());
        param.setShop_appid(payParam.getAppId());//业务参数
        param.setIcbc_appid(payParam.getSubAppId());//业务参数
        // The payer identifier sent to the bank is taken from the request's userSign.
        param.setOpen_id(req.getUserSign());//业务参数
        //判断申请编码存不存在
        param.setAttach(MapToJsonUtils.mapInitAndToJsonString(req.getServiceCode(),StringUtils.isBlank(req.getApplyCode())?req.getMchCode():req.getApplyCode(),req.getPayType()));//附加数据 （业务参数）
        param.setNotify_type("HS");//通知类型（业务参数）
        param.setResult_type("1");//结果类型
        return  param;
    }

    /**
     * Sends the purchase request and converts the result into the JSON the front end expects. A
     * successful response yields that JSON. A bank rejection yields the bank's return message as
     * the error. An IcbcApiException is logged and yields the generic "下单失败". Other runtime
     * exceptions, such as a JSON parse failure, are not caught here.
     */
    private BaseResponse<String> sendPayment(CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz req,
                               WxPayParam payParam,String orderViewId,String outTradeNo) {
        String icbcAppid = payParam.getSubAppId();//分配给开发者的应用ID
        String icbcPrivateKey = payParam.getAppPrivateKey();//商户私有RSA密钥
        String icbcPublicKey = payParam.getMchPublicKey();//商户RSA公钥
        // The client is signed with RSA2 using the channel's private key and checks with the
        // configured public key; note that subAppId doubles as the gateway app id here and as
        // icbc_appid in the business content.
        DefaultIcbcClient client = new DefaultIcbcClient(icbcAppid, "RSA2", icbcPrivateKey, icbcPublicKey);
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 request = new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1();
        request.setServiceUrl(icbcGatewayUrl + "/api/cardbusiness/aggregatepay/b2c/online/consumepurchase/V1");

        request.setBizContent(req);
        CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 response = null;
        try {
            log.info("icbc payment request:{}",JSONObject.toJSONString(request));
            // The second argument is the message id, built from the current epoch milliseconds as
            // a decimal string.
            response = client.execute(request, System.currentTimeMillis() + "");
            String result = JSON.toJSONString(response);
            log.info("icbc payment response:{}", result);
            if (response.isSuccess()) {
             String wx_data_package = response.getWx_data_package();
                // The returned wx_data_package is parsed as a JSON object and its keys are renamed
                // for the front end.
                JSONObject jsonObject = JSONObject.parseObject(wx_data_package);
                //重新放置参数 让前端识别
                jsonObject.put("packageValue", jsonObject.getString("package"));
                jsonObject.put("paySign", jsonObject.getString("sign"));
                jsonObject.put("outTradeNo", outTradeNo);
                jsonObject.put("dealTradeNo", orderViewId);
                jsonObject.put("timeStamp", jsonObject.getString("timestamp"));
                jsonObject.put("nonceStr", jsonObject.getString("noncestr"));
                jsonObject.remove("package");
                jsonObject.remove("sign");
                jsonObject.remove("timestamp");
                jsonObject.remove("noncestr");
                return BaseResponse.success(jsonObject.toJSONString());
            } else {
                String returnMsg = response.getReturnMsg();
                log.error("icbc payment error ReturnMsg:{}",returnMsg);
                return BaseResponse.error(returnMsg);
            }

        } catch (IcbcApiException e) {
            log.error("调用工行下单接口失败:{}",e.getMessage());
        }
        return BaseResponse.error("下单失败");
    }

    /**
     * Refund flow: load the bill by platform order number, choose the refund number, detect
     * whether this is the first refund, load channel settings, validate the request, build and
     * send merrefund, and only on bank success persist the refund and notify. Any exception in
     * these steps is caught and returned as an error carrying the exception message.
     */
    @Override
    public BaseResponse<String> refundOrder(RequestRefundOrderVo requestRefundOrderVo) {
        log.info("ICBC退款的入参：{}",requestRefundOrderVo.toString());
        try {
            //是否首次退款
            boolean firstRefund = true;
            //1.根据平台订单号获取账单
            PayBill payBill = payBillService.getByDealTradeNo(requestRefundOrderVo.getDealTradeNo());
            String dealTradeNo = payBill.getDealTradeNo();
            //记录流水退款变量
            String serviceCode = payBill.getServiceCode();
            // The request's outTradeNo is used as the refund number unless it equals the bill's
            // merchant order number. For example, with bill "A1" a request "A1" gets a fresh
            // generated number, while a request "R9" keeps "R9".
            String refundNo = requestRefundOrderVo.getOutTradeNo(); //退款单号
            if (StringUtils.equals(refundNo, payBill.getOutTradeNo())) {
                //生成退款单号
                refundNo = UniqueKeyGenerator.generateViewId();
            }
            //2.判断单据是否是第一次退款
            if (payBill.getOutRefundNo() != null) {
                firstRefund = false;
            }
            //3.获取交易类型
            String tradeType = payBill.getTradeType();
            //根据聚合支付的订单信息中的机构、通道编码和交易类型查询对应的子系统配置表中的支付类型表id
            MchChan mchChan = mchChanService
                    .getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), tradeType);
            // Unlike createOrder, this path looks the channel up through mchChanService; a missing
            // MchChan causes a NullPointerException that the catch below turns into an error
            // response.
            WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
            //判断参数是否正确
            checkRequestRefundParam(requestRefundOrderVo);
            //工行退款参数转换
            CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz vo
                    = icbcRefundBeanConvert(requestRefundOrderVo,refundNo,wxPayParam,payBill);

            // The REFUND record is written by saveRefund after a successful bank call.
            // Only a successful bank response updates the bill and pushes the notification. A
            // rejected call or an exception results in an error response.
            boolean sendRefundFlag = sendRefund(vo,wxPayParam);
            if (sendRefundFlag) {
                saveRefund(payBill,refundNo,firstRefund,requestRefundOrderVo);
                //扔进队列，告知调用方申请成功了
                SynchroNotifyRabbit synchroNotifyRabbit = new SynchroNotifyRabbit(new WxPayMicropayResult(), new AlipayTradePayResponse(),
                        new Date(), PayChanEnum.ICBC.getDisplay(),
                        "", payBill.getOutTradeNo(), payBill.getDealTradeNo());
                // The notification carries newly constructed WxPayMicropayResult and
                // AlipayTradePayResponse objects, the current time, the ICBC display name, an
                // empty string and both order numbers of the bill.
                rabbitProduct.synchroNotifyOrderPush(synchroNotifyRabbit);
                return BaseResponse.success("退款成功");
            }
        } catch (Exception e) {
            log.error("ICBC退款申请失败！异常信息:{}",e.getMessage());
            return BaseResponse.error("申请退款失败" + e.getMessage());
        }
        // Reached only when sendRefund reports failure; the bank's own message is logged there and
        // not returned.
        return BaseResponse.error("申请退款失败");
    }

    /**
     *@Description 判断退款参数
     *@param requestRefundOrderVo 参数vo
     *@return void
     */
    private void checkRequestRefundParam(RequestRefundOrderVo requestRefundOrderVo){
        String outTradeNo = requestRefundOrderVo.getOutTradeNo();
        String dealTradeNo = requestRefundOrderVo.getDealTradeNo();
        //判断商户订单号
        if (StringUtils.isBlank(outTradeNo)){
            throw new RuntimeException("商户订单号不能为空");
        }
        if (StringUtils.isBlank(dealTradeNo)){
            throw new RuntimeException("平台订单号不能为空");
        }
    }

    /**
     * Builds the merrefund content; the merchant order number comes from the stored bill, not the
     * request, and the refund amount is converted to cents by yuan2penny.
     */
    private CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz
    icbcRefundBeanConvert(RequestRefundOrderVo req,String refundNo,WxPayParam wxPayParam,PayBill payBill){

        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz param
                = new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz();
        //商户编号（必填）
        param.setMer_id(wxPayParam.getMchAccount());
        //退款单号（必填）
        param.setOuttrx_serial_no(refundNo);
        //商户订单号（必填）
        param.setOut_trade_no(payBill.getOutTradeNo());
        //退款总金额（必填）
        param.setRet_total_amt(yuan2penny(req.getRefundAmount()));
        //交易币种（必填 001）
        param.setTrnsc_ccy("001");
        //商户公众号APPID（必填）
        param.setIcbc_appid(wxPayParam.getSubAppId());
        //商户协议号（业务参数）（必填）
        param.setMer_prtcl_no(wxPayParam.getSecret());

        return param;
    }

    /**
     * Returns true only when the gateway reports success; both a rejection and an IcbcApiException
     * are logged and yield false, and other runtime exceptions propagate to refundOrder's catch.
     */
    private boolean sendRefund(CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz req,
                               WxPayParam payParam) {
        String icbcAppid = payParam.getSubAppId();//分配给开发者的应用ID
        String icbcPrivateKey = payParam.getAppPrivateKey();//商户私有RSA密钥
        String icbcPublicKey = payParam.getMchPublicKey();//商户RSA公钥
        DefaultIcbcClient client = new DefaultIcbcClient(icbcAppid, "RSA2", icbcPrivateKey, icbcPublicKey);
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 request = new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1();
        request.setServiceUrl(icbcGatewayUrl + "/api/cardbusiness/aggregatepay/b2c/online/merrefund/V1");

        request.setBizContent(req);
        try {
            log.info("icbc refund request:{}",JSONObject.toJSONString(request));
            CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 response = client.execute(request, System.currentTimeMillis() + "");
            String result = JSON.toJSONString(response);
            log.info("icbc refund  response:{}",result);
            if (response.isSuccess()) {
                return true;
            } else {
                String returnMsg = response.getReturnMsg();
                log.error("icbc refund error ReturnMsg:{}",returnMsg);
            }

        } catch (IcbcApiException e) {
            log.error("调用工行退款接口失败:{}",e.getMessage());
        }
        return false;
    }

    /**
     * Marks the bill REFUNDING and stamps it with the amount, the current time, the refund number
     * and the caller's refund notify URL before persisting it, then writes a REFUND record keyed
     * by the request's platform order number and the refund number.
     */
    private void saveRefund(PayBill payBill,String refundNo,boolean firstRefund,RequestRefundOrderVo requestRefundOrderVo){
        payBill.setStatus(OrderStatusEnum.REFUNDING.getValue());
        // 退款金额
        payBill.setRefundAmount(requestRefundOrderVo.getRefundAmount());
        payBill.setRefundTime(new Date());
        payBill.setOutRefundNo(refundNo);

        payBill.setRefundNotifyUrl(requestRefundOrderVo.getRefundNotifyUrl());
        // On the first refund the existing bill row is updated. On later refunds the mutated bill
        // is saved as a new row, which keeps the earlier refund's data on the original row.
        if (firstRefund) {
            payBillService.update(payBill);
        } else {
            payBill.setId(null);
            payBillService.save(payBill);
        }
        String dealTradeNo = requestRefundOrderVo.getDealTradeNo();
        String serviceCode = payBill.getServiceCode();
        paymentRecordsService.saveByRefundBill(dealTradeNo,serviceCode, RecordsEnum.REFUND,refundNo);

    }

    @Override
    public ResponseQueryOrderVo queryOrder(PayBill payBill) {
        return null;
    }

    @Override
    public ResponseQueryRefundOrderVo queryRefundOrder(RequestQueryRefundOrderVo requestQueryRefundOrderVo,PayBill payBill) {
        return null;
    }



    /**
     * Queries a refund by the bill's merchant order number and outRefundNo, so the bill passed in
     * must be one that saveRefund has stamped with a refund number. Returns the bank response on
     * success and null on rejection or IcbcApiException. A missing MchChan throws a
     * NullPointerException, because only IcbcApiException is caught.
     */
    public CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 getIcbcRefundOrder(PayBill payBill) {
        //根据退款单的信息中的机构、通道编码查询对应的支付参数
        MchChan mchChan = mchChanService
                .getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
        String icbcAppid = wxPayParam.getSubAppId();//分配给开发者的应用ID
        String icbcPrivateKey = wxPayParam.getAppPrivateKey();//商户私有RSA密钥
        String icbcPublicKey = wxPayParam.getMchPublicKey();//商户RSA公钥
        DefaultIcbcClient client = new DefaultIcbcClient(icbcAppid, "RSA2", icbcPrivateKey, icbcPublicKey);
        CardbusinessAggregatepayB2cOnlineRefundqryRequestV1 request = new CardbusinessAggregatepayB2cOnlineRefundqryRequestV1();
        CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz req
                = new CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz();

        req.setMer_id(wxPayParam.getMchAccount());
        req.setOut_trade_no(payBill.getOutTradeNo());
        // The refund serial number sent here is the value saveRefund stored as outRefundNo, which
        // is the same value sent as outtrx_serial_no in the merrefund request.
        req.setOuttrx_serial_no(payBill.getOutRefundNo());
        req.setMer_prtcl_no(wxPayParam.getSecret());//商户协议号（业务参数）
        request.setServiceUrl(icbcGatewayUrl + "/api/cardbusiness/aggregatepay/b2c/online/refundqry/V1");
        request.setBizContent(req);

        try {
            log.info("icbc query refund order request:{}",JSONObject.toJSONString(request));

            CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 response = client.execute(request, System.currentTimeMillis() + "");
            String result = JSON.toJSONString(response);
            log.info("icbc query refund order response:{}", result);
            if (response.isSuccess()) {
               return response;
            } else {
                String returnMsg = response.getReturnMsg();
                log.error("icbc query refund order error ReturnMsg:{}",returnMsg);
            }

        } catch (IcbcApiException e) {
            log.error("调用工行退款查询接口失败:{}",e.getMessage());
        }
        return null;
    }


    @Override
    public ResponseCloseOrderVo closeOrder(PayBill payBill) {
        return null;
    }

    @Override
    public ResponseReverseOrderVo reverseOrderVo(PayBill payBill) {
        return null;
    }

    @Override
    public BaseResponse downLoadBill(RequestDownloadVo requestDownloadVo) {
        return null;
    }

    @Override
    public ResponseQueryOrderVo offlineQueryOrder(RequestOfflineOederQueryVO reqVo) {
        return null;
    }

    @Override
    public BaseResponse<String> qrIsSwept(RequestQrIsSweptCreateOrderVo orderVo) throws IOException {
        return null;
    }

    @Override
    public BaseResponse<String> qrCode(RequestQrCodeCreateOrderVo qrCodeCreateOrderVo) throws IOException {
        return null;
    }

    @Override
    public BaseResponse<String> createPolymericOrder(HttpServletRequest request, PayBill payBill, RequestCreateOrderVo requestCreateOrderVo) {
        return null;
    }

    //元转分
    public static String yuan2penny(BigDecimal src){
        // Multiplies by 100 and rounds half-up to whole cents; for example 12.345 becomes 1234.500
        // and then "1235", and -1.005 becomes "-101" because half-up rounds away from zero. At
        // scale 0, toString prints plain digits, and a null argument throws a
        // NullPointerException.
        return src.multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
    }

}
