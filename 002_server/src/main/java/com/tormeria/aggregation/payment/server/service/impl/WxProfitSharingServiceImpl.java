/*
 * Forwards WeChat Pay profit-sharing operations (adding and removing receivers, sharing,
 * finishing, querying, returning and return queries) to the binarywang WxPay SDK, and each public
 * operation first loads the payment parameters for one fixed merchant and channel pair. Most
 * methods only pass the request through; the return and multi-sharing paths also keep a
 * ProfitSharingRecord row per attempt through the record mapper inherited from BaseService. For
 * multi-sharing, a row holding the request JSON and a default status is inserted before the SDK
 * call, then one of the two resultToDealWith overloads rewrites its status and message by id. A
 * return first finds the successful sharing row for the same out order number and parses its
 * stored request to check that the returned account was a receiver, and only then calls the SDK.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.ProfitSharingRecord;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.server.enums.ProfitSharingEnums;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.service.WxProfitSharingService;
import com.tormeria.aggregation.payment.server.utils.UUIDUtil;
import com.tormeria.aggregation.payment.server.wxpay.ProfitSharingDetail;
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
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.ProfitSharingService;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.ProfitSharingServiceImpl;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description 微信支付分账
 */
@Service
public class WxProfitSharingServiceImpl extends BaseService implements WxProfitSharingService {
    private static final Logger log = LoggerFactory.getLogger(WxProfitSharingServiceImpl.class);
    /**
     *  添加接收方
     */
    @Override
    public ProfitSharingReceiverResult addReceiver(ProfitSharingReceiverRequest request) throws Exception {
        // Parameters are looked up by the fixed merchant and channel identifiers with a null third
        // argument, and nothing is kept between calls in this class.
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId("BYH","WECHAT", null);
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        // These setters overwrite app id, merchant id, merchant key and key path on the
        // WxPayService built here, while the ProfitSharingService that actually sends the request
        // is obtained separately from the same parameters.
        wxPayService.getConfig().setAppId(wxPayParam.getAppId());
        wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
        wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
        wxPayService.getConfig().setKeyPath(wxPayParam.getKeyPath());
        ProfitSharingService profitSharingService =  wxPayConfiguration.profitSharingService(wxPayParam);
        return profitSharingService.addReceiver(request);
    }

    /**
     * 不同商户进行分账
     * @throws Exception
     */
    @Override
    public ProfitSharingResult profitSharing(ProfitSharingRequest request) throws Exception {
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId("BYH", "WECHAT", null);
        // Unlike addReceiver, no config values are set before the call, so the request goes
        // through the service exactly as built from the parameters.
        ProfitSharingService profitSharingService =  wxPayConfiguration.profitSharingService(wxPayParam);
        return profitSharingService.profitSharing(request);
    }

    /**
     * 完结（解冻）该笔分账
     *
     * 完成分账，解冻剩余待分资金。
     *
     * @param request 分账剩余待分金额信息
     * @return 响应结果
     * @throws Exception the exception
     */
    @Override
    public ProfitSharingResult profitSharingFinish(ProfitSharingFinishRequest request) throws Exception {
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId("BYH","WECHAT", null);
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        // A new SDK ProfitSharingServiceImpl is constructed around the WxPayService on each call
        // instead of asking the configuration for a profit-sharing service.
        return new ProfitSharingServiceImpl(wxPayService).profitSharingFinish(request);
    }

    /**
     *   分账动账查询接口
     *
     * @param request 查询参数
     * @return 动账结果
     * @throws Exception the exception
     */
    @Override
    public ProfitSharingQueryResult profitSharingQuery(ProfitSharingQueryRequest request) throws Exception {
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId("BYH","WECHAT", null);
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        // Pass-through query of a sharing's state; no record row is read or written.
        return new ProfitSharingServiceImpl(wxPayService).profitSharingQuery(request);

    }


    /**
     * 分账退款接口
     *
     * @param returnRequest 分账退款请求参数
     * @return 分账退款返回结果
     * @throws Exception the exception
     */
    @Override
    public BaseResponse<ProfitSharingReturnResult> profitSharingReturn(ProfitSharingReturnRequest returnRequest) throws Exception {
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId("BYH","WECHAT", null);
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        // The refund row is inserted before any validation, so a request rejected by the checks
        // below still leaves a row with the default refund status and the request JSON, keyed by
        // the out order number.
        ProfitSharingRecord saveProfitSharingRecord = new ProfitSharingRecord();
        saveProfitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_REFUND_DEFAULT.getProfitSharingStatusCode());
        saveProfitSharingRecord.setProfitSharingType(ProfitSharingEnums.ProfitSharingTypeEnum.WECHAT_PROFIT_SHARING.getProfitSharingTypeId());
        saveProfitSharingRecord.setOutTradeNo(returnRequest.getOutOrderNo());
        saveProfitSharingRecord.setProfitSharingOperatingData(JSONObject.toJSONString(returnRequest));
        profitSharingRecordMapper.insert(saveProfitSharingRecord);
        if (StringUtils.isBlank(returnRequest.getOutOrderNo())){
            return BaseResponse.error("商户分账单号不能为空");
        }
        // Looks for the earlier sharing row with the same out order number, success status and
        // WeChat type; the entity-based wrapper matches only the non-null fields set here, and
        // more than one match makes selectOne fail rather than pick one.
        ProfitSharingRecord queryProfitSharingRecord = new ProfitSharingRecord();
        queryProfitSharingRecord.setOutTradeNo(returnRequest.getOutOrderNo());
        queryProfitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_SUCCESS.getProfitSharingStatusCode());
        queryProfitSharingRecord.setProfitSharingType(ProfitSharingEnums.ProfitSharingTypeEnum.WECHAT_PROFIT_SHARING.getProfitSharingTypeId());
        QueryWrapper<ProfitSharingRecord> queryWrapper = new QueryWrapper<>(queryProfitSharingRecord);
        ProfitSharingRecord profitSharingRecord=  profitSharingRecordMapper.selectOne(queryWrapper);
        if (Objects.isNull(profitSharingRecord) || Objects.isNull(profitSharingRecord.getProfitSharingOperatingData())){
            return BaseResponse.error("没有查询到当前订单号的分润订单或数据,请检查订单号是否正确");
        }
        // The stored operating data is the JSON of the original ProfitSharingRequest, whose
        // receivers field is itself a JSON array string, hence the second parse into
        // ProfitSharingDetail items.
        ProfitSharingRequest profitSharingRequest = JSONObject.parseObject(profitSharingRecord.getProfitSharingOperatingData(),ProfitSharingRequest.class);
        List<ProfitSharingDetail> profitSharingDetails = JSONObject.parseArray(profitSharingRequest.getReceivers(),ProfitSharingDetail.class);
        if (CollectionUtils.isEmpty(profitSharingDetails)){
            return BaseResponse.error("没有查询到当前订单号的分润人明细,请联系开发人员");
        }
        // The return is refused unless the requested return account is one of the receiver
        // accounts; for example, with receivers A and B, a return to B passes and a return to C is
        // rejected.
        boolean result =  profitSharingDetails.stream().map(ProfitSharingDetail::getAccount).anyMatch(account ->account.equals(returnRequest.getReturnAccount()));
        if (!result){
            return BaseResponse.error("当前分账记录中没有这个分账Id");
        }
        // A fresh UUID becomes the out return number and the account type is forced to merchant
        // id, overwriting whatever the caller sent in either field.
        returnRequest.setOutReturnNo(UUIDUtil.getUUID());
        returnRequest.setReturnAccountType("MERCHANT_ID");
        ProfitSharingReturnResult profitSharingReturnResult = new ProfitSharingServiceImpl(wxPayService).profitSharingReturn(returnRequest);
        log.info("请求微信分润退款接口返回:["+profitSharingReturnResult+"]");
        // Success needs both the return code and the result code to equal the refund-success
        // judgment value; if either differs, the SDK's error code and error message are stored as
        // a failure instead.
        boolean judgeResult = ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_REFUND_SUCCESS.getProfitSharingJudgment().equals(profitSharingReturnResult.getReturnCode()) && ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_REFUND_SUCCESS.getProfitSharingJudgment().equals(profitSharingReturnResult.getResultCode());
        if (judgeResult){
            saveProfitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_REFUND_SUCCESS.getProfitSharingStatusCode());
            saveProfitSharingRecord.setProfitSharingResultMsg(profitSharingReturnResult.getResult());
        }else {
            saveProfitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_REFUND_FAIL.getProfitSharingStatusCode());
            saveProfitSharingRecord.setProfitSharingErrorCode(profitSharingReturnResult.getErrorCode());
            saveProfitSharingRecord.setProfitSharingResultMsg(profitSharingReturnResult.getErrorMsg());
        }
       // updateById matches on the id that the insert above wrote back into the same object, and
       // the SDK result is returned as success whatever the update count or the judged outcome.
       int updateNum =  profitSharingRecordMapper.updateById(saveProfitSharingRecord);
        if (updateNum>0){
            log.info("微信分润退款修改成功");
        }
        return BaseResponse.success(profitSharingReturnResult);
    }

    /**
     *
     * 通过此接口查询分账回退的结果。
     * @param queryRequest 请求参数
     * @return profit sharing return query result
     */
    @Override
    public ProfitSharingReturnResult profitSharingReturnQuery(ProfitSharingReturnQueryRequest queryRequest) throws Exception {
        // Pass-through query of a return's result; nothing is recorded.
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId("BYH","WECHAT", null);
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        return  new ProfitSharingServiceImpl(wxPayService).profitSharingReturnQuery(queryRequest);

    }


    /**
     * 删除分账接收方
     *
     * @param request 分账接收方
     * @return 响应结果
     * @throws Exception the exception
     */
    @Override
    public ProfitSharingReceiverResult removeReceiver(ProfitSharingReceiverRequest request) throws Exception {
        // Removes a receiver with no record kept; unlike addReceiver, no config fields are
        // overwritten first.
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId("BYH","WECHAT", null);
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        return  new ProfitSharingServiceImpl(wxPayService).removeReceiver(request);
    }

    /**
     * 多次分账订单分账
     * @param request 分账请求
     * @return 响应结果
     * @throws Exception the exception
     */
    @Override
    public ProfitSharingResult multiProfitSharing(ProfitSharingRequest request) throws Exception {
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId("BYH","WECHAT", null);
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        wxPayService.getConfig().setAppId(wxPayParam.getAppId());
        wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
        wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
        wxPayService.getConfig().setKeyPath(wxPayParam.getKeyPath());
       ProfitSharingServiceImpl profitSharingService = new ProfitSharingServiceImpl(wxPayService);
        // The attempt row is inserted with the default status before WeChat is called, so it
        // exists even if the call fails; only WxPayException is caught, so any other exception
        // propagates and leaves the row at that default.
        ProfitSharingRecord profitSharingRecord = new ProfitSharingRecord();
        profitSharingRecord.setOutTradeNo(request.getOutOrderNo());
        profitSharingRecord.setProfitSharingType(ProfitSharingEnums.ProfitSharingTypeEnum.WECHAT_PROFIT_SHARING.getProfitSharingTypeId());
        profitSharingRecord.setProfitSharingOperatingData(JSONObject.toJSONString(request));
        profitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_DEFAULT.getProfitSharingStatusCode());
        profitSharingRecordMapper.insert(profitSharingRecord);
        // Stays null when the SDK throws, and the exception overload then creates an empty result
        // to fill.
        ProfitSharingResult profitSharingResult = null;
        try {
            profitSharingResult = profitSharingService.multiProfitSharing(request);

        } catch (WxPayException e) {
            // This message is set again by the exception overload, which also records the failure
            // status and the error code.
            profitSharingRecord.setProfitSharingResultMsg(e.getReturnMsg());
            return resultToDealWith(profitSharingRecord, profitSharingResult,e);

        }
        return resultToDealWith(profitSharingRecord, profitSharingResult);
    }


    /**
     * 结果信息处理(异常情况)
     * @param profitSharingRecord 保存信息的对象
     * @param profitSharingResult 分账结果
     * @param e 微信支付错误信息
     */
    public ProfitSharingResult resultToDealWith(ProfitSharingRecord profitSharingRecord, ProfitSharingResult profitSharingResult, WxPayException e){
        // Marks the row failed, taking its message and error code from the exception's return
        // message and return code.
        profitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_FAILURE.getProfitSharingStatusCode());
        profitSharingRecord.setProfitSharingResultMsg(e.getReturnMsg());
        profitSharingRecord.setProfitSharingErrorCode(e.getReturnCode());
        // A probe entity carrying only the id makes the wrapper match that one row, and update
        // writes the record's non-null fields onto it.
        ProfitSharingRecord updateProfitSharingRecord = new ProfitSharingRecord();
        updateProfitSharingRecord.setId(profitSharingRecord.getId());
        QueryWrapper<ProfitSharingRecord> queryWrapper = new QueryWrapper<>(updateProfitSharingRecord);
        profitSharingRecordMapper.update(profitSharingRecord, queryWrapper);
        if(Objects.isNull(profitSharingResult)){
           profitSharingResult = new ProfitSharingResult();
        }
        // Same-named readable properties of the record are copied onto the result, and then the
        // exception's return message is set on top so the caller sees WeChat's message.
        BeanUtils.copyProperties(profitSharingRecord,profitSharingResult);
        profitSharingResult.setReturnMsg(e.getReturnMsg());
        return profitSharingResult;
    }


    /**
     * 结果信息处理(正常情况)
     * @param profitSharingRecord 保存信息的对象
     * @param profitSharingResult 分账的结果
     */
    public ProfitSharingResult resultToDealWith(ProfitSharingRecord profitSharingRecord, ProfitSharingResult profitSharingResult){
        // A return code SUCCESS (the success judgment) is stored as processing, not as success.
        // A return code matching neither branch leaves the status at the default set before the
        // call, and the row is still updated.
        if(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_SUCCESS.getProfitSharingJudgment().equals(profitSharingResult.getReturnCode())) {
            profitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_PROCESSING.getProfitSharingStatusCode());
            profitSharingRecord.setProfitSharingResultMsg(profitSharingResult.getErrCodeDes());
            profitSharingRecord.setProfitSharingErrorCode(profitSharingResult.getErrCode());
        }else if(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_FAILURE.getProfitSharingJudgment().equals(profitSharingResult.getReturnCode())){
            // On the failure judgment, the stored status is mapped from the return code through
            // ProfitSharingEnums and the return message is kept as the result message.
            profitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.getProfitSharingStatus(profitSharingResult.getReturnCode()));
            profitSharingRecord.setProfitSharingResultMsg(profitSharingResult.getReturnMsg());
        }
        // Uses the same id-only wrapper as the exception overload; the SDK result is handed back
        // unchanged.
        ProfitSharingRecord updateProfitSharingRecord = new ProfitSharingRecord();
        updateProfitSharingRecord.setId(profitSharingRecord.getId());
        QueryWrapper<ProfitSharingRecord> queryWrapper = new QueryWrapper<>(updateProfitSharingRecord);
        profitSharingRecordMapper.update(profitSharingRecord, queryWrapper);
        return profitSharingResult;
    }
}
