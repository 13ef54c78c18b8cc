/*
 * Splits a paid order's funds among third-party merchants through the bank's order-share API, and
 * reverses those splits on refund. profitSharing resolves the payer account and builds one
 * MyBankSharingBO per requested share that matches a PayMchThird row. It inserts every share as
 * SHARE_READY, then sends each one. A Redis hash keyed by the order's outTradeNo, with one field
 * per share trade number, marks shares already sent, and failed sends remove their field. Each
 * response updates the SharingRecord row found by share trade number; refundShare later reloads
 * those rows, skips the ones never shared or already refunded, and sends a refund-share request
 * for each of the rest.
 */
package com.tormeria.aggregation.payment.server.mybank.business;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.AdditionRecord;
import com.tormeria.aggregation.payment.common.model.PayIsvThird;
import com.tormeria.aggregation.payment.common.model.PayMchThird;
import com.tormeria.aggregation.payment.common.model.SharingRecord;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.enums.ThirdMchEnum;
import com.tormeria.aggregation.payment.server.hypay.HyPay.ProfitSharingReqVO;
import com.tormeria.aggregation.payment.server.mapper.AdditionRecordMapper;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayIsvThirdMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchThirdMapper;
import com.tormeria.aggregation.payment.server.mapper.SharingRecordMapper;
import com.tormeria.aggregation.payment.server.mybank.DefaultMybankClient;
import com.tormeria.aggregation.payment.server.mybank.MybankClient;
import com.tormeria.aggregation.payment.server.mybank.bo.FundDetailBO;
import com.tormeria.aggregation.payment.server.mybank.bo.MyBankSharingBO;
import com.tormeria.aggregation.payment.server.mybank.bo.SharingProcessBO;
import com.tormeria.aggregation.payment.server.mybank.config.MybankConfig;
import com.tormeria.aggregation.payment.server.mybank.domain.RespInfo;
import com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare.BkcloudfundsOrderShareRequestModel;
import com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare.BkcloudfundsOrderShareResponseModel;
import com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare.refund.BkcloudfundsRefundShareApplyRequestModel;
import com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare.refund.BkcloudfundsRefundShareApplyResponseModel;
import com.tormeria.aggregation.payment.server.mybank.enums.PurposeEnum;
import com.tormeria.aggregation.payment.server.mybank.enums.ShareStatusEnum;
import com.tormeria.aggregation.payment.server.mybank.request.ordershare.BkcloudfundsOrderShareRequest;
import com.tormeria.aggregation.payment.server.mybank.request.ordershare.refund.BkcloudfundsRefundShareApplyRequest;
import com.tormeria.aggregation.payment.server.mybank.response.ordershare.BkcloudfundsOrderShareResponse;
import com.tormeria.aggregation.payment.server.mybank.response.ordershare.refund.BkcloudfundsRefundShareApplyResponse;
import com.tormeria.aggregation.payment.server.profitSharing.IProfitSharing;
import com.tormeria.aggregation.payment.server.profitSharing.ProfitSharingVO;
import com.tormeria.aggregation.payment.server.utils.Base64Util;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.framework.response.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SessionCallback;
import org.springframework.stereotype.Service;

/**
 * @Description 网商银行分帐服务
 */
@Service("MybankProfitSharing")
public class MybankProfitSharing implements IProfitSharing {

    private static final Logger log = LoggerFactory.getLogger(MybankProfitSharing.class);

    @Resource
    private PayMchThirdMapper payMchThirdMapper;

    @Resource
    private SharingRecordMapper sharingRecordMapper;

    @Resource
    private AdditionRecordMapper additionRecordMapper;

    @Resource
    private PayIsvThirdMapper payIsvThirdMapper;

    @Resource
    private MchChanMapper mchChanMapper;

    /**
     * Raw-typed template. Its hash operations use the order's outTradeNo as key and each
     * shareTradeNo as field; chooseSyncRequest writes the fields, and the failure paths remove
     * them.
     */
    @Resource
    private RedisTemplate redisTemplate;

    /**
     * Sent as the reason text of every refund-share request; no other reason is ever set.
     */
    private final String REFUND_REASON = "用户退货";

    /**
     * Looks up the payer account for applyCode, resolves the shares, stores them, then sends them
     * one at a time. Exceptions from the lookups propagate before any row is inserted. The
     * response always reports success; the status of each share is carried in the map instead.
     */
    @Override
    public BaseResponse profitSharing(ProfitSharingReqVO profitSharingReqVO, String applyCode) {
        // Keys are share trade numbers, so a repeated number keeps only the last status written.
        Map<String, String> result = new HashMap<String, String>();

        String sharingNotifyUrl = profitSharingReqVO.getSharingNotifyUrl();
        //获取商户号
        String payNum = mchChanMapper.selectNum(applyCode);
        //获得分账集合
        List<MyBankSharingBO> myBankSharingBOList = getSharing(profitSharingReqVO);
        String outTradeNo = profitSharingReqVO.getOutTradeNo();
        //保存分账信息
        saveSharingRecord(myBankSharingBOList, sharingNotifyUrl);
        for (MyBankSharingBO myBankSharingBO : myBankSharingBOList) {
            SharingProcessBO sharingProcessBO = new SharingProcessBO();
            sharingProcessBO.setOutTradeNo(outTradeNo);
            sharingProcessBO.setPayNum(payNum);
            sharingProcessBO.setMyBankSharingBO(myBankSharingBO);
            //选择同步方法
            boolean b = chooseSyncRequest(sharingProcessBO);

            String shareTradeNo = myBankSharingBO.getShareTradeNo();

            // PROCESSING covers both an "S" result and a share skipped because its order was
            // already in Redis; the final outcome is not known at this point.
            if (b) {
                result.put(shareTradeNo, "PROCESSING");
            } else {
                result.put(shareTradeNo, "FAIL");

            }
        }
        return BaseResponse.success(result);
    }

    /**
     * Guards each share with Redis before sending it. Returns true when the share was sent with
     * status "S" or was skipped, and false when the send failed or threw.
     */
    private boolean chooseSyncRequest(SharingProcessBO sharingProcessBO) {
        boolean flag = true;
        String outTradeNo = sharingProcessBO.getOutTradeNo();
        String shareTradeNo = sharingProcessBO.getMyBankSharingBO().getShareTradeNo();

        String value = JSONObject.toJSONString(sharingProcessBO);
        log.info("sharing mybank sharingProcessBO:{}", value);
        // MULTI queues both commands, so the answer to hasKey arrives only in the list EXEC
        // returns: index 0 holds it and index 1 holds the put result. Because the check and the
        // put run as one unit, two concurrent calls for the same order cannot both see the key as
        // absent.
        List<Object> txResults = (List<Object>) redisTemplate.execute(new SessionCallback<List<Object>>() {
            @Override
            public List<Object> execute(RedisOperations operations) {
                operations.multi();
                operations.hasKey(outTradeNo);
                operations.opsForHash().put(outTradeNo, shareTradeNo, value);
                return operations.exec();
            }
        });
        // True when the outTradeNo hash already existed before this put; in that case no request
        // is sent and flag stays true.
        Boolean hasKey = (Boolean) txResults.get(0);
        if (hasKey) {
            log.info("have sharing record processing,outTradeNo:{},shareTradeNo:{}", outTradeNo, shareTradeNo);
        } else {
            try {
                flag = sendRequestForSharing(sharingProcessBO.getPayNum(), sharingProcessBO.getMyBankSharingBO());
            } catch (Exception e) {
                log.error("request mybank sharing error,e=", e);
                // Removes the field just written so a later call can send this share again. A
                // non-"S" response is cleaned up inside updateSharingRecord instead.
                redisTemplate.opsForHash().delete(outTradeNo, shareTradeNo);
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Builds and sends one order-share request with the client carried by the BO, and records the
     * outcome before returning it. Exceptions from building, sending or reading the response
     * propagate to the caller and leave the row untouched.
     */
    public boolean sendRequestForSharing(String payNum, MyBankSharingBO myBankSharingBO) throws Exception {
        boolean flag = true;
        //封装网商分账入参
        BkcloudfundsOrderShareRequest orderShareRequest = getBkcloudfundsOrderShareRequest(myBankSharingBO, payNum);
        log.info("mybank sharing req param:{}", JSONObject.toJSONString(orderShareRequest));
        //发送
        BkcloudfundsOrderShareResponse orderShareResponse = myBankSharingBO.getMybankClient().execute(orderShareRequest);
        //获取返回结果
        BkcloudfundsOrderShareResponseModel orderShareResponseModel = orderShareResponse.getBkcloudfundsOrderShare().getBkcloudfundsOrderShareResponseModel();
        String requestContent = orderShareResponse.getRequestContent();
        log.info("mybank sharing req content:{}", requestContent);
        String xmlContent = orderShareResponse.getXmlContent();
        log.info("mybank sharing res content:{}", xmlContent);
        //解析结果
        RespInfo respInfo = orderShareResponseModel.getRespInfo();
        //更新结果
        if (!"S".equals(respInfo.getResultStatus())) {
            flag = false;
        }
        //更新分账记录
        updateSharingRecord(myBankSharingBO.getOutTradeNo(), orderShareResponseModel, flag);
        return flag;
    }

    @NotNull
    private List<MyBankSharingBO> getSharing(ProfitSharingReqVO profitSharingReqVO) {
        List<ProfitSharingVO> profitSharingVOList = profitSharingReqVO.getProfitSharingVOList();
        //第三方商户号
        List<String> thirdMchCodeList = profitSharingVOList.stream().map(ProfitSharingVO::getMchCode).collect(Collectors.toList());
        //查询分账到的第三方商户
        List<PayMchThird> payMchThirds = payMchThirdMapper.selectListByCodes(thirdMchCodeList);
        //查询服务商信息
        PayIsvThird payIsvThird = payIsvThirdMapper.selectOneById(payMchThirds.get(0).getIsvId());
        //获得sdk工具类
        MybankClient mybankClient = new DefaultMybankClient(MybankConfig.serverUrl, payIsvThird.getPrivateKey(), payIsvThird.getPublicKey());
        //查询支付流水Id
        AdditionRecord additionRecord = additionRecordMapper.selectOneByOutTradeNoOrTradeNo(profitSharingReqVO.getOutTradeNo());
        // The record is looked up by outTradeNo; its tradeNo becomes the relateOrderNo of each
        // request.
        String tradeNo = additionRecord.getTradeNo();
        //最终数据
        return getSharingCollect(profitSharingVOList, payMchThirds, payIsvThird, mybankClient, tradeNo, profitSharingReqVO.getOutTradeNo());
    }

    @NotNull
    private List<MyBankSharingBO> getSharingCollect(List<ProfitSharingVO> profitSharingVOList, List<PayMchThird> payMchThirds, PayIsvThird payIsvThird, MybankClient mybankClient, String tradeNo, String outTradeNo) {
        return profitSharingVOList.stream().flatMap(
                x -> payMchThirds.stream().filter(y -> x.getMchCode().equals(y.getMchNum())).
                        map(y -> new MyBankSharingBO(
                                        x.getMchCode(),
                                        x.getAmount(),
                                        x.getPurpose(),
                                        outTradeNo,
                                        tradeNo,
                                        x.getOutSharingNo(),
                                        "",
                                        y,
                                        mybankClient,
                                        payIsvThird))
        ).collect(Collectors.toList());
    }

    @Override
    public BaseResponse refundShare(RequestRefundOrderVo requestRefundOrderVo, String applyCode) {
        try {
            //获取商户号
            String payNum = mchChanMapper.selectNum(applyCode);

            List<MyBankSharingBO> myBankSharingBOList = getRefundSharing(requestRefundOrderVo);
            for (MyBankSharingBO myBankSharingBO : myBankSharingBOList) {
                //封装网商退款分账入参
                BkcloudfundsRefundShareApplyRequest refundShareApplyRequest = getBkcloudfundsRefundShareApplyRequest(myBankSharingBO, payNum);
                log.info("mybank sharing refund req param:{}", JSONObject.toJSONString(refundShareApplyRequest));
                //发送
                BkcloudfundsRefundShareApplyResponse refundShareApplyResponse = myBankSharingBO.getMybankClient().execute(refundShareApplyRequest);
                //获取返回结果
                BkcloudfundsRefundShareApplyResponseModel refundShareApplyResponseModel = refundShareApplyResponse.getBkcloudfundsRefundShareApply().getBkcloudfundsRefundShareApplyResponseModel();
                String requestContent = refundShareApplyResponse.getRequestContent();
                log.info("mybank sharing refund req content:{}", requestContent);
                String xmlContent = refundShareApplyResponse.getXmlContent();
                log.info("mybank sharing refund res content:{}", xmlContent);
                //保存退款记录
                saveRefundRecord(myBankSharingBO, refundShareApplyResponseModel);
            }
        } catch (Exception e) {
            log.error("mybank sharing refund error,e=", e);
            return BaseResponse.error("mybank sharing refund error !");
        }
        return BaseResponse.success();
    }

    /**
     * Writes only the fields set on sharingRecord, since MyBatis-Plus skips null entity fields by
     * default, to every row whose shareTradeNo equals the BO's. The non-null fields of update
     * become the equality conditions of the WHERE clause.
     */
    private void saveRefundRecord(MyBankSharingBO myBankSharingBO, BkcloudfundsRefundShareApplyResponseModel refundShareApplyResponseModel) {
        RespInfo respInfo = refundShareApplyResponseModel.getRespInfo();
        SharingRecord sharingRecord = new SharingRecord();
        // Only "S" counts as refunded. Any other status, including null, gives REFUND_ERROR, and
        // getRefundSharing still treats such a row as refundable.
        if ("S".equals(respInfo.getResultStatus())) {
            sharingRecord.setShareStatus(ShareStatusEnum.REFUND_FINISHED.getValue());
        } else {
            sharingRecord.setShareStatus(ShareStatusEnum.REFUND_ERROR.getValue());
        }
        sharingRecord.setRefundOutTradeNo(myBankSharingBO.getRefundTradeNo());
        SharingRecord update = new SharingRecord();
        update.setShareTradeNo(myBankSharingBO.getShareTradeNo());
        Wrapper<SharingRecord> queryWrapper = new QueryWrapper<>(update);
        sharingRecordMapper.update(sharingRecord, queryWrapper);
    }

    @NotNull
    private List<MyBankSharingBO> getRefundSharing(RequestRefundOrderVo requestRefundOrderVo) {
        String outTradeNo = requestRefundOrderVo.getOutTradeNo();
        // Excludes SHARE_READY rows (never sent), SHARING_ERROR rows (rejected) and
        // REFUND_FINISHED rows (already reversed). Rows in SHARING or REFUND_ERROR pass the
        // filter, and so does a row with a null status.
        List<SharingRecord> sharingRecords = sharingRecordMapper.selectListByOutTradeNo(outTradeNo).stream()
                .filter(x -> !Objects.equals(ShareStatusEnum.SHARE_READY.getValue(), x.getShareStatus())
                        && !Objects.equals(ShareStatusEnum.SHARING_ERROR.getValue(), x.getShareStatus())
                        && !Objects.equals(ShareStatusEnum.REFUND_FINISHED.getValue(), x.getShareStatus()))
                .collect(Collectors.toList());
        // Returning early stops get(0) below from failing when nothing is refundable.
        if (sharingRecords.isEmpty()) {
            return new ArrayList<>();
        }
        //第三方商户号
        List<String> thirdMchCodeList = sharingRecords.stream().map(SharingRecord::getMchCode).collect(Collectors.toList());
        //查询分账到的第三方商户
        List<PayMchThird> payMchThirds = payMchThirdMapper.selectListByCodes(thirdMchCodeList);
        //查询服务商信息
        PayIsvThird payIsvThird = payIsvThirdMapper.selectOneById(payMchThirds.get(0).getIsvId());
        //获得sdk工具类
        MybankClient mybankClient = new DefaultMybankClient(MybankConfig.serverUrl, payIsvThird.getPrivateKey(), payIsvThird.getPublicKey());
        //最终数据
        return getRefundCollect(sharingRecords, payMchThirds, payIsvThird, mybankClient);
    }

    @NotNull
    private List<MyBankSharingBO> getRefundCollect(List<SharingRecord> sharingRecords, List<PayMchThird> payMchThirds, PayIsvThird payIsvThird, MybankClient mybankClient) {
        return sharingRecords.stream().flatMap(
                x -> payMchThirds.stream().filter(y -> x.getMchCode().equals(y.getMchNum())).
                        map(y -> new MyBankSharingBO(
                                        x.getMchCode(),
                                        x.getAmount(),
                                        PurposeEnum.ADVANCE_FUND.toString(),
                                        x.getOutTradeNo(),
                                        x.getTradeNo(),
                                        x.getShareTradeNo(),
                                        UUID.randomUUID().toString().replace("-", ""),
                                        y,
                                        mybankClient,
                                        payIsvThird
                                )
                        )
        ).collect(Collectors.toList());
    }


    @NotNull
    private BkcloudfundsRefundShareApplyRequest getBkcloudfundsRefundShareApplyRequest(MyBankSharingBO myBankSharingBO, String payNum) {
        PayIsvThird payIsvThird = myBankSharingBO.getPayIsvThird();
        PayMchThird payMchThird = myBankSharingBO.getPayMchThird();
        // Scales by 100 and truncates any fraction that remains: 12.34 gives "1234" and 0.005
        // gives "0".
        String amount = myBankSharingBO.getAmount().multiply(new BigDecimal("100")).intValue() + "";

        BkcloudfundsRefundShareApplyRequest refundShareApplyRequest = new BkcloudfundsRefundShareApplyRequest(payIsvThird.getAppId());
        BkcloudfundsRefundShareApplyRequestModel refundShareApplyRequestModel = new BkcloudfundsRefundShareApplyRequestModel();
        //网商机构id
        refundShareApplyRequestModel.setIsvOrgId(payIsvThird.getIsvOrgId());
        String mchNum = payMchThird.getMchNum();
        //设置商户id
        refundShareApplyRequestModel.setMerchantId(payNum);
        //设置网商支付流水号
        refundShareApplyRequestModel.setRelateOrderNo(myBankSharingBO.getTradeNo());
        //设置系统生成的唯一退款流水号
        refundShareApplyRequestModel.setOutTradeNo(myBankSharingBO.getRefundTradeNo());
        //设置总退款金额
        refundShareApplyRequestModel.setTotalAmount(amount);
        refundShareApplyRequestModel.setCurrency("CNY");
        //设置收款人分账账户列表
        refundShareApplyRequestModel.setPayeeFundDetails("");
        //退款原因
        refundShareApplyRequestModel.setReason(REFUND_REASON);
        //不为云账户
        if (!mchNum.equals(payNum)) {
            // Names the merchant or the platform as payer, for the full refund amount.
            FundDetailBO fundDetailBO = new FundDetailBO();
            getFundDetailBO(payIsvThird, myBankSharingBO, payMchThird, amount, fundDetailBO);
            refundShareApplyRequestModel.setPayerFundDetails(getFundDetails(fundDetailBO));
        }
        refundShareApplyRequest.setRequestBody(refundShareApplyRequestModel);
        return refundShareApplyRequest;
    }

    /**
     * Fills the passed-in BO instead of returning one. The participant defaults to the merchant
     * number with type MERCHANT; when thirdType equals the PLATFORM enum name, the ISV's org id
     * and PLATFORM are used instead. The purpose comes from the BO, so refund details always carry
     * ADVANCE_FUND.
     */
    private void getFundDetailBO(PayIsvThird payIsvThird, MyBankSharingBO myBankSharingBO, PayMchThird payMchThird, String amount, FundDetailBO fundDetailBO) {
        //获得要交给网商的参与人承担
        String participantId = payMchThird.getMchNum();
        String participantType = ThirdMchEnum.MERCHANT.toString();

        String thirdMchType = ThirdMchEnum.PLATFORM.toString();
        if (thirdMchType.equals(payMchThird.getThirdType())) {
            participantId = payIsvThird.getIsvOrgId();
            participantType = thirdMchType;
        }
        fundDetailBO.setAmount(amount);
        fundDetailBO.setCurrency("CNY");
        fundDetailBO.setParticipantId(participantId);
        fundDetailBO.setParticipantType(participantType);
        fundDetailBO.setPurpose(myBankSharingBO.getPurpose());
    }

    /**
     * On success, marks the row SHARING, stores the returned share order number and leaves the
     * Redis field in place, so the share is not resent. On failure, marks SHARING_ERROR with the
     * result message, sets execution to 1 and deletes the Redis field so the share can be sent
     * again.
     */
    private void updateSharingRecord(String outTradeNo, BkcloudfundsOrderShareResponseModel orderShareResponseModel, boolean flag) {
        SharingRecord sharingRecord = new SharingRecord();
        String shareTradeNo = orderShareResponseModel.getOutTradeNo();
        sharingRecord.setShareTradeNo(shareTradeNo);
        RespInfo respInfo = orderShareResponseModel.getRespInfo();
        if (flag) {
            sharingRecord.setShareStatus(ShareStatusEnum.SHARING.getValue());
            sharingRecord.setThirdShareTradeNo(orderShareResponseModel.getShareOrderNo());
        } else {
            sharingRecord.setShareStatus(ShareStatusEnum.SHARING_ERROR.getValue());
            sharingRecord.setFailReason(respInfo.getResultMsg());
            //发起一次请求redis中删除该条记录
            sharingRecord.setExecution(1);
            redisTemplate.opsForHash().delete(outTradeNo, shareTradeNo);
        }

        // Only shareTradeNo is set on the condition entity, so rows are matched by share trade
        // number alone.
        SharingRecord updateSharingRecord = new SharingRecord();
        updateSharingRecord.setShareTradeNo(sharingRecord.getShareTradeNo());
        Wrapper<SharingRecord> queryWrapper = new QueryWrapper<>(updateSharingRecord);
        sharingRecordMapper.update(sharingRecord, queryWrapper);
    }

    @NotNull
    private BkcloudfundsOrderShareRequest getBkcloudfundsOrderShareRequest(MyBankSharingBO myBankSharingBO, String payNum) {
        PayIsvThird payIsvThird = myBankSharingBO.getPayIsvThird();
        PayMchThird payMchThird = myBankSharingBO.getPayMchThird();
        String amount = myBankSharingBO.getAmount().multiply(new BigDecimal("100")).intValue() + "";

        BkcloudfundsOrderShareRequest orderShareRequest = new BkcloudfundsOrderShareRequest(payIsvThird.getAppId());
        BkcloudfundsOrderShareRequestModel orderShareRequestModel = new BkcloudfundsOrderShareRequestModel();
        //网商机构id
        orderShareRequestModel.setIsvOrgId(payIsvThird.getIsvOrgId());
        String mchNum = payMchThird.getMchNum();
        //设置商户号
        orderShareRequestModel.setMerchantId(payNum);
        //设置网商支付流水号
        orderShareRequestModel.setRelateOrderNo(myBankSharingBO.getTradeNo());
        //设置系统生成的唯一分账流水号
        orderShareRequestModel.setOutTradeNo(myBankSharingBO.getShareTradeNo());
        //设置总分账金额
        orderShareRequestModel.setTotalAmount(amount);
        orderShareRequestModel.setCurrency("CNY");
        //设置收款人分账账户列表
        //不为云账户
        if (!mchNum.equals(payNum)) {
            FundDetailBO fundDetailBO = new FundDetailBO();
            getFundDetailBO(payIsvThird, myBankSharingBO, payMchThird, amount, fundDetailBO);
            orderShareRequestModel.setPayeeFundDetails(getFundDetails(fundDetailBO));
        }
        orderShareRequest.setRequestBody(orderShareRequestModel);

        return orderShareRequest;
    }

    /**
     * Serialises the detail to JSON, parses it back into a JSONObject, wraps it as the only
     * element of an array and Base64-encodes that array text, so the decoded value has the form
     * [{...}].
     */
    private String getFundDetails(FundDetailBO fundDetailBO) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(JSONObject.parseObject(JSONObject.toJSONString(fundDetailBO)));
        String encode = Base64Util.encode(jsonArray.toString());
        return encode;
    }

    /**
     * Inserts one row per BO in a single insertList call, with status SHARE_READY and execution 0.
     * The execution counter becomes 1 only in updateSharingRecord on failure.
     */
    private void saveSharingRecord(List<MyBankSharingBO> myBankSharingBOList, String sharingNotifyUrl) {
        List<SharingRecord> sharingRecordList = new ArrayList<>();
        for (MyBankSharingBO myBankSharingBO : myBankSharingBOList) {
            SharingRecord sharingRecord = new SharingRecord();
            sharingRecord.setOutTradeNo(myBankSharingBO.getOutTradeNo());
            sharingRecord.setTradeNo(myBankSharingBO.getTradeNo());
            sharingRecord.setShareTradeNo(myBankSharingBO.getShareTradeNo());
            sharingRecord.setAmount(myBankSharingBO.getAmount());
            sharingRecord.setMchCode(myBankSharingBO.getMchCode());
            sharingRecord.setShareType(PayChanEnum.MYBANK.getDisplay());
            sharingRecord.setShareStatus(ShareStatusEnum.SHARE_READY.getValue());
            sharingRecord.setShareDate(DateUtils.getNow());
            sharingRecord.setSharingNotifyUrl(sharingNotifyUrl);
            //默认为0
            sharingRecord.setExecution(0);
            sharingRecordList.add(sharingRecord);
        }
        sharingRecordMapper.insertList(sharingRecordList);
    }
}
