/*
 * Exposes the payment HTTP endpoints under /trade: order creation, refunds, order and refund
 * queries, order closing, bill download, UnionPay QR codes, WeChat profit sharing and a database
 * health check. Most handlers check a channel value from the request or from a stored PayBill and
 * delegate to one injected service, returning an error response when no channel branch matches.
 * Query and close handlers first load the PayBill through payBillService by trade number, deal
 * trade number or out trade number. A refund first goes through hyRefundPackaging, which returns
 * the string "false" as a signal to fall back to payService. The controller keeps no mutable
 * state; it holds only injected beans and two constants.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.ProfitSharingRecord;
import com.tormeria.aggregation.payment.common.model.ThirdPartyRelation;
import com.tormeria.aggregation.payment.common.vo.RequestCloseOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestDownloadVo;
import com.tormeria.aggregation.payment.common.vo.RequestOfflineOederQueryVO;
import com.tormeria.aggregation.payment.common.vo.RequestQrCodeCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQrIsSweptCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQueryOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQueryRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseCloseOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryRefundOrderVo;
import com.tormeria.aggregation.payment.server.Factory.PayService;
import com.tormeria.aggregation.payment.server.dto.GetPayBillReqDTO;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyRefundBySplitAccountReqVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyRefundBySplitAccountRespVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyRefundPayOrderRespVO;
import com.tormeria.aggregation.payment.server.hypay.HyPayTrade;
import com.tormeria.aggregation.payment.server.hypay.HyProfitSharing;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.mapper.ProfitSharingRecordMapper;
import com.tormeria.aggregation.payment.server.service.ChannelBillService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.PlatformBillService;
import com.tormeria.aggregation.payment.server.service.ThirdPartyRelationService;
import com.tormeria.aggregation.payment.server.service.WxProfitSharingService;
import com.tormeria.aggregation.payment.server.service.impl.AlipayServiceImpl;
import com.tormeria.aggregation.payment.server.service.impl.UnionPayServiceImpl;
import com.tormeria.aggregation.payment.server.service.impl.WechatPayServiceImpl;
import com.tormeria.framework.response.BaseResponse;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingFinishRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingQueryRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingQueryResult;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingReceiverRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingReceiverResult;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingResult;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingReturnQueryRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingReturnRequest;
import com.github.binarywang.wxpay.bean.profitsharing.ProfitSharingReturnResult;
import com.github.binarywang.wxpay.bean.result.WxPayBillResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler wraps its result in BaseResponse; the channel-gated ones return an error message
 * rather than throwing when no branch applies.
 */
@RestController
@RequestMapping("/trade")
@Api(tags = "支付接口")
public class TradeController {    private static final Logger log = LoggerFactory.getLogger(TradeController.class);
    @Autowired
    WechatPayServiceImpl wechatPayService;

    @Autowired
    AlipayServiceImpl alipayService;

    @Autowired
    PayBillService payBillService;

    @Autowired
    UnionPayServiceImpl unionPayService;

    /**
     * Target of the launcher calls made by createOrder, refund, queryOrder and businessRefund.
     */
    @Autowired
    PayService payService;

    @Autowired
    WxProfitSharingService profitSharingService;

    @Autowired
    ChannelBillService channelBillService;

    @Autowired
    PlatformBillService platformBillService;

    @Resource
    ThirdPartyRelationService relationService;

    @Resource
    HyPayTrade hyPayTrade;

    /**
     * Compared with the return_code of the split-account and order refund responses in
     * hyRefundPackaging; the failure cases are compared against the literal "FAIL" instead.
     */
    final String SUCCESS_RETURN_CODE="SUCCESS";
    @Resource
    PayBillMapper payBillMapper;

    @Resource
    ProfitSharingRecordMapper profitSharingRecordMapper;

    @Resource
    HyProfitSharing hyProfitSharing;
    /**
     * Required status for a bill found by queryBillByDealTradeNo; bills found by
     * queryBillByOutTradeNo are not compared against it.
     */
    static final Integer BILL_STATUS = 3;




    /**
     * *
     * @param requestCreateOrderVo  统一下单接口参数封装
     * @return 统一下单接口返回信息封装
     */
    @PostMapping("/create-order")
    public BaseResponse<String> createOrder(HttpServletRequest request,
                                                @Valid @RequestBody RequestCreateOrderVo requestCreateOrderVo) throws Exception {
        // The message is built by string concatenation before the call, so both objects' toString
        // runs even when info logging is off.
        log.info("{request=" + request + "}" +
                "/t{requestCreateOrderVo=" + requestCreateOrderVo + "}");
         // Any non-null payChannel is forwarded together with the raw servlet request; only a null
         // channel is rejected here.
         if (null != requestCreateOrderVo.getPayChannel()) {
             return payService.createOrderLauncher(request,requestCreateOrderVo);
         }

        return BaseResponse.error("渠道不存在");
    }

    /**
     * *
     * @param requestRefundOrderVo  退款接口接口参数封装
     * @return 退款接口返回信息封装
     */
    @PostMapping("/refund")
    public BaseResponse<String> refund(@Valid @RequestBody RequestRefundOrderVo requestRefundOrderVo) {
        // Every request with a channel goes through hyRefundPackaging first; payService is reached
        // only through its fallback signal.
        if (null != requestRefundOrderVo.getPayChannel()) {
            BaseResponse<String> hyResponse = hyRefundPackaging(requestRefundOrderVo);
            // Data equal to "false" means the merchant has no third-party relation, and only then
            // does the regular channel refund run; any other response, including errors built by
            // hyRefundPackaging, is returned as is.
            if(StringUtils.isNotBlank(hyResponse.getData())&&hyResponse.getData().equals(Boolean.FALSE.toString())) {
                return payService.refundOrderLauncher(requestRefundOrderVo);
            }
            return hyResponse;
        }
        return BaseResponse.error("渠道不存在");
    }

    /**
     * Looks up the merchant's third-party relation and, if one exists, sends the refund through
     * hyProfitSharing or hyPayTrade, turning their return_code/result_code pairs into a
     * BaseResponse. Without a relation it returns a success response carrying "false", which
     * refund treats as a fall-back signal rather than a result.
     */
    public  BaseResponse<String> hyRefundPackaging(RequestRefundOrderVo requestRefundOrderVo){
        // The request's mchCode is the lookup key; a null result skips every third-party call.
        ThirdPartyRelation relationInfoByApplyCode = relationService.getRelationInfoByApplyCode(requestRefundOrderVo.getMchCode());
        if(Objects.nonNull(relationInfoByApplyCode)){
            QueryWrapper<ProfitSharingRecord> queryWrapper = new QueryWrapper<>();
            // The record column out_trade_no is matched against the request's dealTradeNo, so
            // profit-sharing records are found by the deal trade number, not by the merchant order
            // number.
            queryWrapper.eq("out_trade_no",requestRefundOrderVo.getDealTradeNo());
            List<ProfitSharingRecord> profitSharingRecords = profitSharingRecordMapper.selectList(queryWrapper);

            // Existing profit-sharing records for the trade select the split-account refund; an
            // empty or null list selects the plain order refund below.
            if (!CollectionUtils.isEmpty(profitSharingRecords)){
                HyRefundBySplitAccountReqVO hyRefundBySplitAccountReqVO = new HyRefundBySplitAccountReqVO();
                hyRefundBySplitAccountReqVO.setOut_trade_no(requestRefundOrderVo.getDealTradeNo());
                HyRefundBySplitAccountRespVO hyRefundBySplitAccountRespVO = hyProfitSharing.refundBySplitAccount(hyRefundBySplitAccountReqVO);
                // return_code SUCCESS with result_code FAIL yields error_msg, and return_code FAIL
                // yields return_msg; for example SUCCESS/SUCCESS passes both checks and falls
                // through to the success message.
                if(hyRefundBySplitAccountRespVO.getReturn_code().equals(SUCCESS_RETURN_CODE)){
                    if(hyRefundBySplitAccountRespVO.getResult_code().equals("FAIL")){
                        return BaseResponse.error(hyRefundBySplitAccountRespVO.getError_msg());
                    }

                }else if(hyRefundBySplitAccountRespVO.getReturn_code().equals("FAIL")){
                    return BaseResponse.error(hyRefundBySplitAccountRespVO.getReturn_msg());
                }
            }else {
                // The refund reads getData() of the returned BaseResponse directly, so the
                // decision below depends on that payload's two codes.
                BaseResponse<HyRefundPayOrderRespVO> refundPayOrderRespVOBaseResponse =hyPayTrade.refundOrder(requestRefundOrderVo);
           if(refundPayOrderRespVOBaseResponse.getData().getReturn_code().equals(SUCCESS_RETURN_CODE)){
               if(refundPayOrderRespVOBaseResponse.getData().getResult_code().equals("FAIL")){
                   return BaseResponse.error(refundPayOrderRespVOBaseResponse.getData().getError_msg());

               }
           }else if(refundPayOrderRespVOBaseResponse.getData().getReturn_code().equals("FAIL")){
               return BaseResponse.error(refundPayOrderRespVOBaseResponse.getData().getReturn_msg());
           }


            }
            // Reached when no FAIL branch fired, including a return_code that is neither SUCCESS
            // nor FAIL.
            return BaseResponse.success("申请退款成功");
        }
        // Sentinel for refund: "false" inside a success response means no relation was found.
        return BaseResponse.success(Boolean.FALSE.toString());

    }


    


    /**
     *
     * @param downloadVO 下载对象参数封装
     * @return 返回对账单文件或者错误信息
     */
    @PostMapping("/download")
    public BaseResponse<WxPayBillResult> downloadBill(@RequestBody RequestDownloadVo downloadVO) {
         // Only the WeChat channel can download bills; the comparison uses the enum's display
         // value.
         if (PayChanEnum.WECHAT.getDisplay().equals(downloadVO.getPayChannel())) {
             return wechatPayService.downLoadBill(downloadVO);
         }
        return BaseResponse.error("渠道不存在");
    }


    /**
     *
     * @param requestQueryOrderVo 查询订单接口参数封装
     * @return 查询接口返回信息封装
     */
    @PostMapping("/query-order")
    public BaseResponse<ResponseQueryOrderVo> queryOrder(@RequestBody RequestQueryOrderVo requestQueryOrderVo) throws Exception {
        //1.根据交易单号或者订单号或外部交易号查询支付订单信息
        GetPayBillReqDTO getPayBillReqDTO = new GetPayBillReqDTO();
        // Spring's copyProperties copies only properties whose names and types match, so request
        // fields without a counterpart in GetPayBillReqDTO are dropped.
        BeanUtils.copyProperties(requestQueryOrderVo,getPayBillReqDTO);
        log.info("查询订单请求参数DTO:{}",getPayBillReqDTO);

        //查询订单
        PayBill payBill = payBillService.getPayBillByTradeNoOrDealTradeNoOrOutTradeNo(getPayBillReqDTO);

        // A missing bill ends the request with an error before any channel lookup.
        if (null == payBill) {
            log.info("=========查询订单不存在=========");
            return BaseResponse.error("查询的订单不存在");
        }else {
            // Any non-null tradeChannel of the stored bill is delegated; a null channel reaches
            // the error below.
            if (null != payBill.getTradeChannel()) {
                ResponseQueryOrderVo queryOrderVo = payService.queryOrderLauncher(payBill);
                return BaseResponse.success(queryOrderVo);
            }
        }

        return BaseResponse.error("渠道不存在");
    }

    /**
     *
     * @param requestQueryRefundOrderVo 查询订单接口参数封装
     * @return 查询接口返回信息封装
     */
    @PostMapping("/query-refund-order")
    public BaseResponse<ResponseQueryRefundOrderVo> queryRefundOrder(@RequestBody RequestQueryRefundOrderVo requestQueryRefundOrderVo) {
        //1.根据交易单号或者订单号或外部交易号查询支付订单信息
        GetPayBillReqDTO getPayBillReqDTO = new GetPayBillReqDTO();
        // Same copy into GetPayBillReqDTO as queryOrder, so the same three identifiers drive the
        // lookup.
        BeanUtils.copyProperties(requestQueryRefundOrderVo,getPayBillReqDTO);
        log.info("查询退款订单请求参数DTO:{}",getPayBillReqDTO);

        //查询订单
        PayBill payBill = payBillService.getPayBillByTradeNoOrDealTradeNoOrOutTradeNo(getPayBillReqDTO);
        if (null == payBill) {
            log.info("=========查询订单不存在=========");
            return BaseResponse.error("查询的订单不存在");
        }else {
            // The channel comes from the stored bill, not the request, and only WeChat refunds can
            // be queried; both the request and the bill go to the service.
            if (PayChanEnum.WECHAT.getDisplay().equals(payBill.getTradeChannel())) {
                return BaseResponse.success(wechatPayService.queryRefundOrder(requestQueryRefundOrderVo, payBill));
            }
        }
        return BaseResponse.error("渠道不存在");
    }
    
    /**
     * 关闭订单接口
     * @param requestCloseOrderVo 关闭订单接口参数封装
     * @return 关闭订单接口返回信息封装
     */
    @PostMapping("/close-order")
    public  BaseResponse<ResponseCloseOrderVo> closeOrder(@RequestBody RequestCloseOrderVo requestCloseOrderVo) {
        GetPayBillReqDTO getPayBillReqDTO = new GetPayBillReqDTO();
        // Identifiers are copied from the close request into the shared lookup DTO.
        BeanUtils.copyProperties(requestCloseOrderVo,getPayBillReqDTO);
        log.info("查询订单请求参数DTO:{}",getPayBillReqDTO);
        //查询订单
        PayBill payBill = payBillService.getPayBillByTradeNoOrDealTradeNoOrOutTradeNo(getPayBillReqDTO);
        if (null == payBill) {
            log.info("=========查询订单不存在=========");
            return BaseResponse.error("查询的订单不存在");
        }
        // Only WeChat orders can be closed; other channels get an error response.
        if (PayChanEnum.WECHAT.getDisplay().equals(payBill.getTradeChannel())) {
            return BaseResponse.success(wechatPayService.closeOrder(payBill));
        }
        return  BaseResponse.error("渠道不存在");
    }

    
    @PostMapping("/offline_order_query")
    public BaseResponse<ResponseQueryOrderVo> offlineOrderQuery(@RequestBody RequestOfflineOederQueryVO reqVo) throws Exception {
        log.info("查询订单请求参数DTO:{}",reqVo);

            // Unlike the other queries, no PayBill is loaded; the request's chanCode alone selects
            // the channel and the whole request object is passed on.
            if (PayChanEnum.WECHAT.getDisplay().equals(reqVo.getChanCode())) {
                return BaseResponse.success(wechatPayService.offlineQueryOrder(reqVo));
            }
        return BaseResponse.error("此渠道不支持");
    }

    /**
     * 银联二维码生成接口
     * @param qrCodeCreateOrderVo
     * @return
     */
    @PostMapping("qrCode")
    public BaseResponse<String>  qrCode(RequestQrCodeCreateOrderVo qrCodeCreateOrderVo) throws IOException {
       // Without @RequestBody the object is bound from request parameters, so the channel must
       // arrive as a form or query field.
       if(qrCodeCreateOrderVo.getPayChannel().equals(PayChanEnum.UNIONPAY.getDisplay())) {
           BaseResponse<String> response = unionPayService.qrCode(qrCodeCreateOrderVo);
           return response;
       }
        return BaseResponse.error("渠道不存在");
    }

    /**
     * 银联二维码查询接口
     * @param orderVo
     * @return
     */
    @PostMapping("qrIsSwept")
    public BaseResponse<String> qrIsSwept( RequestQrIsSweptCreateOrderVo orderVo) throws IOException {
        // Bound from request parameters like qrCode and limited to the UnionPay channel.
        if(orderVo.getPayChannel().equals(PayChanEnum.UNIONPAY.getDisplay())) {
            return unionPayService.qrIsSwept(orderVo);
        }
        return BaseResponse.error("渠道不存在");
    }

    /**
     * 添加分账接收方
     * @param request
     * @return
     * @throws Exception
     */
    @PostMapping("addReceiver")
    public BaseResponse<ProfitSharingReceiverResult> addReceiver(@RequestBody ProfitSharingReceiverRequest request) throws Exception {
        // The profit-sharing endpoints pass the library request objects straight to
        // profitSharingService and wrap the result in a success response; exceptions propagate to
        // the caller.
        ProfitSharingReceiverResult receiverResult = profitSharingService.addReceiver(request);
        return BaseResponse.success(receiverResult);
    }

    /**
     * 发起多次分账
     * @param request
     * @return
     * @throws Exception
     */
    @PostMapping("multiProfitSharing")
    public BaseResponse<ProfitSharingResult> multiProfitSharing(@RequestBody ProfitSharingRequest request) throws Exception {
        // The whole request is logged as JSON before delegation.
        log.info(JSONObject.toJSONString(request));
        ProfitSharingResult receiverResult = profitSharingService.multiProfitSharing(request);
        return BaseResponse.success(receiverResult);
    }

    /**
     * 请求单次分账
     * @param request
     * @return
     * @throws Exception
     */
    @PostMapping("profitSharing")
    public BaseResponse<ProfitSharingResult> profitSharing(@RequestBody ProfitSharingRequest request) throws Exception {
        ProfitSharingResult receiverResult = profitSharingService.profitSharing(request);
        return BaseResponse.success(receiverResult);
    }

    /**
     * 完结分账
     * @param request
     * @return
     * @throws Exception
     */
    @PostMapping("profitSharingFinish")
    public BaseResponse<ProfitSharingResult> profitSharingFinish(@RequestBody ProfitSharingFinishRequest request) throws Exception {
        ProfitSharingResult receiverResult = profitSharingService.profitSharingFinish(request);
        return BaseResponse.success(receiverResult);
    }

    /**
     * 查询分账结果
     * @param request
     * @return
     * @throws Exception
     */
    @PostMapping("profitSharingQuery")
    public BaseResponse<ProfitSharingQueryResult> profitSharingQuery(@RequestBody ProfitSharingQueryRequest request) throws Exception {
        ProfitSharingQueryResult result = profitSharingService.profitSharingQuery(request);
        return BaseResponse.success(result);
    }

    /**
     * 分账回退
     * @param returnRequest
     * @return
     * @throws Exception
     */
    @PostMapping("profitSharingReturn")
    public BaseResponse<ProfitSharingReturnResult> profitSharingReturn(@RequestBody ProfitSharingReturnRequest returnRequest) throws Exception {
        // Unlike its siblings, the service already returns a BaseResponse, which is passed through
        // unchanged.
        return profitSharingService.profitSharingReturn(returnRequest);
    }

    /**
     * Looks up the outcome of an earlier profit-sharing return and wraps it in a success response.
     */
    @PostMapping("profitSharingReturnQuery")
    public BaseResponse<ProfitSharingReturnResult> profitSharingReturnQuery(@RequestBody ProfitSharingReturnQueryRequest queryRequest) throws Exception {
        ProfitSharingReturnResult returnResult = profitSharingService.profitSharingReturnQuery(queryRequest);
        return BaseResponse.success(returnResult);
    }

    /**
     * Removes a receiver with the same request type addReceiver uses.
     */
    @PostMapping("removeReceiver")
    public BaseResponse<ProfitSharingReceiverResult> removeReceiver(@RequestBody ProfitSharingReceiverRequest request) throws Exception {
        ProfitSharingReceiverResult returnResult = profitSharingService.removeReceiver(request);
        return BaseResponse.success(returnResult);
    }
    
    
    /**
     * A read through channelBillService serves as the probe; its result is discarded, so success
     * only means the query did not throw.
     */
    @ApiOperation(value = "数据库监控")
    @GetMapping("check_health")
    public BaseResponse monitoring(){
        channelBillService.selectList();
        return BaseResponse.success();
    }


    /**
     * 业务退款
     * @param outTradeNo
     * @param refundNotifyUrl
     * @param dealTradeNo
     * @param refundAmount
     * @return
     */
    @GetMapping("/business_refund")
    public BaseResponse<String> businessRefund(@RequestParam(name = "outTradeNo") String outTradeNo,
                                               @RequestParam(name = "refundNotifyUrl") String refundNotifyUrl,
                                               @RequestParam(name = "dealTradeNo", required = false) String dealTradeNo,
                                               @RequestParam(name = "refundAmount",required = false) String refundAmount){
        // Validation runs first; a non-blank message becomes an error response before any database
        // access.
        String validateResult = businessRefundParamValidate(outTradeNo, refundNotifyUrl, dealTradeNo);
        if(StringUtils.isNotBlank(validateResult)){
          return   BaseResponse.error(validateResult);
        }
        // The outTradeNo lookup runs first; dealTradeNo is consulted only if that finds nothing,
        // and that second lookup throws itself when no paid bill exists.
        PayBill payBill =  queryBillByOutTradeNo(outTradeNo);
        if( StringUtils.isNotBlank(dealTradeNo) && Objects.isNull(payBill) ){
             payBill = queryBillByDealTradeNo(dealTradeNo);
        }
        if(Objects.isNull(payBill)){
            // A missing bill here throws rather than returning an error response, unlike the
            // validation failure above.
            throw new RuntimeException("交易记录不存在");
        }
        //退款请求参数组装
        RequestRefundOrderVo requestRefundOrderVo = requestRefundOrderVoAssignment(payBill,refundNotifyUrl,refundAmount);

       // The refund goes straight to payService, skipping the hyRefundPackaging step that refund
       // uses.
       return payService.refundOrderLauncher(requestRefundOrderVo);
    }



    /********************************************私有方法分割线*****************************************************************/
    /**
     * 业务退款参数校验
     * @param outTradeNo
     * @param refundNotifyUrl
     * @param dealTradeNo
     * @return
     */
    private String businessRefundParamValidate(String outTradeNo,String refundNotifyUrl,String dealTradeNo){
        // outTradeNo is always required, even though the lookup can fall back to dealTradeNo.
        if(StringUtils.isBlank(outTradeNo)){
            return  "订单号不能为空";
        }
        // The notify URL is required only when dealTradeNo is blank; with a dealTradeNo present, a
        // blank URL passes.
        if(StringUtils.isBlank(dealTradeNo) && StringUtils.isBlank(refundNotifyUrl)){
            return "回调地址不能为空";
        }
        // An empty string means valid; the caller tests it with isNotBlank.
        return "";
    }

    /**
     * 退款请求参数
     * @param payBill
     * @param refundNotifyUrl
     * @param refundAmount
     * @return
     */
    private RequestRefundOrderVo requestRefundOrderVoAssignment(PayBill payBill,String refundNotifyUrl,String refundAmount){
        RequestRefundOrderVo requestRefundOrderVo = new RequestRefundOrderVo();
        // Both applyCode and mchCode are taken from the bill's merchant code.
        requestRefundOrderVo.setApplyCode(payBill.getMchCode());
        requestRefundOrderVo.setPayChannel(payBill.getTradeChannel());
        requestRefundOrderVo.setMchCode(payBill.getMchCode());
        // A positive refundAmount is used as given, otherwise the bill's dealAmount: "12.50" gives
        // 12.50, while "0", "-1" or blank give dealAmount; a non-numeric string makes parseFloat
        // throw NumberFormatException.
        requestRefundOrderVo.setRefundAmount(StringUtils.isNotBlank(refundAmount)&&Float.parseFloat(refundAmount)>0?new BigDecimal(refundAmount):payBill.getDealAmount());
        requestRefundOrderVo.setTotalAmount(payBill.getOrderAmount());
        requestRefundOrderVo.setDealTradeNo(payBill.getDealTradeNo());
        requestRefundOrderVo.setRefundNotifyUrl(refundNotifyUrl);
        // The sign field is set to the bill's outTradeNo, the same value as outTradeNo below.
        requestRefundOrderVo.setSign(payBill.getOutTradeNo());
        requestRefundOrderVo.setOutTradeNo(payBill.getOutTradeNo());
        return requestRefundOrderVo;

    }

    /**
     * 通过第三方交易单号获取交易记录
     * @param dealTradeNo
     * @return
     */
    private PayBill queryBillByDealTradeNo(String dealTradeNo){
        PayBill queryPayBill = new PayBill();
        queryPayBill.setDealTradeNo(dealTradeNo);
        // An entity-based QueryWrapper matches on the entity's non-null fields, here only
        // dealTradeNo.
        QueryWrapper<PayBill> queryWrapper = new QueryWrapper<>(queryPayBill);
        // With MyBatis-Plus, selectOne throws if more than one row matches, so the deal trade
        // number must be unique in the table.
        PayBill payBill = payBillMapper.selectOne(queryWrapper);
        if(Objects.isNull(payBill)){
            throw new RuntimeException("交易记录不存在");
        }
        // The bill's status must equal BILL_STATUS; any other value aborts the refund with an
        // exception.
        if(!payBill.getStatus().equals(BILL_STATUS)){
            throw new RuntimeException("请检查当前订单的支付状态是否正确,订单必须为已支付");
        }
        return payBill;
    }
    /**
     * 通过商户订单号获取交易记录
     * @param outTradeNo
     * @return
     */
    private PayBill queryBillByOutTradeNo(String outTradeNo){
        PayBill queryPayBill = new PayBill();
        queryPayBill.setOutTradeNo(outTradeNo);
        QueryWrapper<PayBill> queryWrapper = new QueryWrapper<>(queryPayBill);
        // Several bills may share an outTradeNo; the first row returned is used and its status is
        // not checked.
        List<PayBill>  payBills = payBillMapper.selectList(queryWrapper);
        if(CollectionUtils.isEmpty(payBills)){
            return null;

        }
        // A null return lets businessRefund try the dealTradeNo lookup.
        return payBills.get(0);
    }

}
