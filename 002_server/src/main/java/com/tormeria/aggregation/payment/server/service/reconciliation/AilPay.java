/*
 * Reconciles Alipay trades for a bill date and registers itself under the ALIPAY name with
 * ReconciliationTypeFactory when the bean starts. saveChannelBill asks Alipay for a trade bill
 * download URL for each active ALIPAY channel, retrying up to five times. It then downloads the
 * file, parses its rows through getBillByFile and stores the rows that pass the environment filter
 * as channel bills. savePlatformBill stores the platform's own Alipay pay and refund records for
 * the same date. reconciliationBill then compares the two sets per merchant channel through the
 * parent's handler. reWriteBills repeats this for one merchant inside a transaction.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayDataDataserviceBillDownloadurlQueryModel;
import com.alipay.api.request.AlipayDataDataserviceBillDownloadurlQueryRequest;
import com.alipay.api.response.AlipayDataDataserviceBillDownloadurlQueryResponse;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.tormeria.aggregation.payment.common.model.BaseEntity;
import com.tormeria.aggregation.payment.common.model.ChannelBill;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PlatformBill;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.ReWriteBillVO;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.AliPayBillBO;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.BillFilter;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.ChannelBillBO;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.DateCondition;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.PlatformBillBO;
import com.tormeria.aggregation.payment.server.utils.DateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 支付宝对账
 *
 */
@Component
@Slf4j
@AllArgsConstructor
public class AilPay extends AReconciliationBill implements IBillFile, InitializingBean {


    /**
     * Injected through the Lombok all-args constructor, so both mappers are set once the bean is
     * built.
     */
    final MchChanMapper mchChanMapper;
    final PayBillMapper payBillMapper;


    /**
     * Only channels with code ALIPAY and status 1 are fetched, and the loop runs over what
     * uniqAppId returns. Whether a channel's bill was saved is not checked here.
     */
    @Override
    public void saveChannelBill(String billDate) {
        LambdaQueryWrapper<MchChan> eq = new LambdaQueryWrapper<>();
        eq.eq(MchChan::getChanCode, "ALIPAY");
        eq.eq(BaseEntity::getStatus, 1);
        List<MchChan> mchChanList = mchChanMapper.selectList(eq);


        mchChanList = uniqAppId(mchChanList);
        for (MchChan mchChan : mchChanList) {
            buildBillAndSave(mchChan, billDate);
        }
    }

    /**
     * 构建并保存往 channelBill
     * 渠道账单表
     *
     * @param mchChan
     * @param billDate
     */
    private boolean buildBillAndSave(MchChan mchChan, String billDate) {
        // Returns true only when at least one channel bill row was inserted. Every failure path
        // logs the problem and returns false, and none of them throws.
        log.info("Alipay.buildBillAndSave mchChan = {},billDate={}", mchChan, billDate);
        String param = mchChan.getParam();
        WxPayParam wxPayParam = JSONObject.parseObject(param, WxPayParam.class);
        String url = "";
        AlipayDataDataserviceBillDownloadurlQueryResponse baseResponse = null;
        // The loop runs again only while there is no successful response. For example, retry 1
        // passes 1 < 5 and becomes 2, so a fifth failed attempt meets 5 < 5 and ends the loop.
        // That allows at most five requests.
        int retry = 1;

        do {
            try {
                baseResponse = getBill(wxPayParam, billDate);
                if (baseResponse.isSuccess()) {
                    url = baseResponse.getBillDownloadUrl();
                    log.info("获取支付宝账单下载url：{}", url);
                }
              // A "bill does not exist" answer is final, so the loop stops here instead of asking
              // again.
              if(volida(baseResponse)){
                    //账单不存在 直接结束 不需要重试
                    break;
              }
            } catch (AlipayApiException e) {
                // 首次请求即异常时没有返回结果
                String reason = Objects.isNull(baseResponse) ? e.getMessage() : baseResponse.getSubMsg();
                // When an earlier attempt did return a response, the reason logged is that earlier
                // response's sub-message.
                log.error("下载支付宝付账单失败！retry:{},原因:{},异常信息:{}", retry, reason, e);
            } catch (Exception e) {
                log.error("下载支付宝付账单失败！retry:{},原因:{},异常信息:{}", retry, e.getMessage(), e);
            }


        } while ((Objects.isNull(baseResponse) || !(baseResponse.isSuccess())) && (retry++ < 5));
        try {
            if (StringUtils.isBlank(url)) {
                // If every attempt threw before a response arrived, the merchant is notified and
                // the method returns false.
                if (baseResponse == null) { // 请求都没有发起来
                    notifyErrorPush(mchChan, "获取支付宝账单下载url失败");
                    log.error("获取支付宝账单下载url失败， 未收到返回结果 下载参数：{}", wxPayParam);
                    return false;
                }
                // A missing bill is an expected outcome, so the merchant is only notified when the
                // failure is something else. A missing bill still returns false, so callers skip
                // reconciliation for this channel.
                if (!volida(baseResponse)) {
                    // 有错误 就告知
                    notifyErrorPush(mchChan, baseResponse.getSubMsg());
                }
                log.error("获取支付宝账单下载url失败， 失败信息:{} 下载参数：{}", baseResponse.getSubMsg(), wxPayParam);
                return false;
            } else {
                // The download goes through BillFileProcessor, which hands the file back to
                // getBillByFile on this instance to turn rows into AliPayBillBO objects.
                List<AliPayBillBO> aliPayBillBOS = BillFileProcessor.downloadBill(url, this);
                if (aliPayBillBOS.isEmpty()) {
                    log.info("BillFileProcessor.downloadBill aliPayBillBOS={}", aliPayBillBOS);
                    return false;
                }


                List<ChannelBill> list = new ArrayList<>();

                // Each row's remark is passed to filterBill with the inherited payEnvironment.
                // Only rows whose result has the environment flag set are kept. The same call is
                // made again to take the application code, service code and pay type for the
                // channel bill.
                aliPayBillBOS.stream().filter(e -> filterBill(e.getRemark(), payEnvironment).getEnv()).forEach(e -> {
                    String attach = e.getRemark();
                    BillFilter billFilter = filterBill(attach, payEnvironment);
                    ChannelBillBO channelBillBO = e.buildChannelBillBO(billDate, billFilter.getApplyCode(), billFilter.getServiceCode(), billFilter.getPayType());
                    ChannelBill channelBill = new ChannelBill();
                    BeanUtils.copyProperties(channelBillBO, channelBill);
                    list.add(channelBill);
                });
                if (list.isEmpty()) {
                    return false;
                }
                // Every kept row is written in one insertList call, and rows filtered out are not
                // stored at all.
                channelBillMapper.insertList(list);
            }
        } catch (Exception e) {
            log.error("channelBill 构建或保存异常 e=", e);
            return false;
        }
        return true;
    }


    /**
     * True when the response exists and it has sub-code BILL_NOT_EXIST in any case, code 40002, or
     * sub-code isp.bill_not_exist. The last sub-code only matches in lower case. A null response
     * gives false.
     */
    private boolean volida(AlipayDataDataserviceBillDownloadurlQueryResponse baseResponse) {
        if (Objects.nonNull(baseResponse) && ("BILL_NOT_EXIST".equalsIgnoreCase(baseResponse.getSubCode())
                || "40002".equalsIgnoreCase(baseResponse.getCode())
                || "isp.bill_not_exist".equals(baseResponse.getSubCode())))
            return true;
        return false;
    }

    @Override
    public void savePlatformBill(String billDate) {

        // DateCondition turns the bill date into the start and end times used for the query.
        DateCondition dateCondition = new DateCondition(billDate);
        // 1.根据时间范围拉取相关的支付、退款数据
        String payType = PayChanEnum.ALIPAY.name();

        // Only ALIPAY pay-type records in that time range are fetched.
        List<PayBill> payBillList = payBillMapper.selectListByReconciliation(dateCondition.getStartTime(), dateCondition.getEndTime(), payType);

        List<PlatformBill> list = new ArrayList<>();
        payBillList.forEach(e -> {
            PlatformBillBO platformBillBO = new PlatformBillBO();
            platformBillBO.init(e, billDate);
            PlatformBill platformBill = platformBillBO.getPlatformBill();
            // Refund rows also carry the refund number from the source bill, so they can be
            // matched against the channel's refund lines.
            if ("REFUND".equals(platformBill.getTradeState())) {
                platformBill.setRefundNo(e.getOutRefundNo());
            }
            list.add(platformBill);
        });


        // 3平台账单保存
        this.insertPlatformBill(list);
    }

    /**
     * 向支付宝服务器请求账单下载地址
     *
     * @param wxPayParam
     * @param billDate
     * @return
     * @throws AlipayApiException
     */
    private AlipayDataDataserviceBillDownloadurlQueryResponse getBill(WxPayParam wxPayParam, String billDate) throws AlipayApiException {

        // A new client is built on every call from the inherited gateway URL and the credentials
        // parsed from the channel parameters, with JSON, UTF-8 and RSA2 signing.
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGatewayUrl, wxPayParam.getAppId(), wxPayParam.getAppPrivateKey(),
                "json", "UTF-8", wxPayParam.getMchPublicKey(), "RSA2");
        AlipayDataDataserviceBillDownloadurlQueryRequest alipayBillDownloadRequest = new AlipayDataDataserviceBillDownloadurlQueryRequest();
        if (!StringUtils.isBlank(wxPayParam.getAppAuthToken())) {
            // The app_auth_token parameter is only sent when the channel has one, so channels
            // without it call Alipay under their own app.
            alipayBillDownloadRequest.putOtherTextParam("app_auth_token", wxPayParam.getAppAuthToken());
        }
        AlipayDataDataserviceBillDownloadurlQueryModel model = new AlipayDataDataserviceBillDownloadurlQueryModel();
        // DateUtils.strDate2StrDate converts the stored date string to the form sent as bill_date,
        // and only the "trade" bill type is requested.
        model.setBillDate(DateUtils.strDate2StrDate(billDate));
        model.setBillType("trade");
        alipayBillDownloadRequest.setBizModel(model);
        log.info("下载账单请求参数:{}", JSON.toJSONString(alipayBillDownloadRequest));
        AlipayDataDataserviceBillDownloadurlQueryResponse downloadurlQueryResponse = alipayClient.execute(alipayBillDownloadRequest);
        log.info("下载账单返回参数:{}", JSON.toJSONString(downloadurlQueryResponse));
        return downloadurlQueryResponse;
    }

    /**
     * 对账并保存对账信息
     *
     * @param billDate
     * @param batchNumber
     */
    @Override
    public void reconciliationBill(String billDate, String batchNumber) {

        List<MchChan> allList = mchChanMapper.selectListByChanCode("ALIPAY");

        // Channels are processed in parallel, so reconciliationHandler runs concurrently for
        // different merchants. Each channel gets its own error count starting at zero, plus the
        // channel and platform bills for its merchant code and type on that date.
        allList.parallelStream().forEach(e -> {
            int errorCount = 0;
            List<ChannelBill> channelBillList = channelBillMapper.getByDateAndPayTypeAndMchCodeAndState(billDate, "ALIPAY", e.getMchCode(), e.getType());
            List<PlatformBill> platformBillList = platformBillMapper.getByDateAndPayTypeAndMchCodeAndState(billDate, "ALIPAY", e.getMchCode(), e.getType());
            reconciliationHandler(billDate, batchNumber, e, errorCount, channelBillList, platformBillList, "ALIPAY");
        });
    }



    @Override
    public void getBillByFile(List result, BufferedReader br, String fileName) throws IOException {
        String line;
        int i = 0;
        // Only named files whose name contains a dot and does not contain "汇总" are read. Any other
        // file adds nothing to the result.
        if (!Objects.isNull((fileName)) && fileName.indexOf(".") != -1 && !fileName.contains("汇总")) {
            while ((line = br.readLine()) != null) {
                if (!line.startsWith("#")) {
                    log.info("解析数据：{}", line);
                    // Lines starting with "#" are not counted, so i == 0 marks the first other
                    // line, which is skipped as the column header.
                    if (i > 0) {
                        // The limit of -1 keeps trailing empty fields. For example, "a,,b," splits
                        // into four fields instead of three.
                        String[] lines = line.split(",", -1);
                        AliPayBillBO aliBillInfo = AliPayBillBO.getAliPayBillBO(lines);
                        result.add(aliBillInfo);
                    }
                    i += 1;
                }
            }
        }
    }

    /**
     * Any exception rolls back the database changes made in this call, including those from the
     * parent's reWriteBills, which runs first.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean reWriteBills(ReWriteBillVO reWriteBillVO) {
        super.reWriteBills(reWriteBillVO);
        List<MchChan> mchChans = mchChanMapper.selectList(new LambdaQueryWrapper<MchChan>()
                .eq(MchChan::getChanCode, reWriteBillVO.getPlantform())
                .eq(MchChan::getMchCode, reWriteBillVO.getMchCode())
                .eq(BaseEntity::getStatus, 1));

        mchChans = uniqAppId(mchChans);
        // With no active channel for that platform and merchant code, nothing is reconciled and
        // false is returned.
        if (mchChans.isEmpty()) {
            log.info("支付宝重新对账，未查询到商户 请检查");
            return false;
        }

        String billDate = reWriteBillVO.getBillDate();
        boolean b1 = false;
        for (MchChan mchChan : mchChans) {
            // Platform bills are saved and reconciled with the channel's merchant mark only for
            // channels whose bill was stored. These steps run once for each such channel.
            b1 = buildBillAndSave(mchChan, billDate);
            if(b1){
                //账单存在
                // 3 保存支付平台账单
                super.savePlatformBillByMchCode(reWriteBillVO);
                //4  对账
                super.reconBillByMchChan(reWriteBillVO, mchChan.getMerchantsMark());
            }


        }
        //5 剩余平台单处理
        super.reconciSavePoly(reWriteBillVO);
        // The result is that of the last channel in the list only. The remaining platform bills
        // are handled before returning either way.
        return b1;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Registering under the ALIPAY name lets ReconciliationTypeFactory look up this bean by
        // pay channel once Spring has set its properties.
        ReconciliationTypeFactory.register(PayChanEnum.ALIPAY.name(), this);
    }
}
