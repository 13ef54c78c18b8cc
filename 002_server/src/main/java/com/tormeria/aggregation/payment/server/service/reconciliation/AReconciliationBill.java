/*
 * Reconciles one day of payment bills. Subclasses load channel bills and platform bills through
 * the three abstract hooks. Here each channel bill line is matched to a platform bill: payments by
 * trade number, refunds by trade number plus refund number. Every line with no match, or with a
 * differing ReconciliationRule, becomes an ErrorBill, and one Reconciliation row per run records
 * sums, counts and channel-minus-platform differences. Queries select only status 1 rows, so
 * reWriteBills can retire one merchant, channel and date before a rerun. Any error count above
 * zero also sends SMS alerts on a separate thread unless the environment is "test".
 */
package com.tormeria.aggregation.payment.server.service.reconciliation;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.tormeria.aggregation.payment.common.model.ChannelBill;
import com.tormeria.aggregation.payment.common.model.ErrorBill;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PlatformBill;
import com.tormeria.aggregation.payment.common.model.Reconciliation;
import com.tormeria.aggregation.payment.common.model.ReconciliationPolymerization;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.BaseAliSmsReqVO;
import com.tormeria.aggregation.payment.common.vo.ReWriteBillVO;
import com.tormeria.aggregation.payment.server.enums.ContrastEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.mapper.ChannelBillMapper;
import com.tormeria.aggregation.payment.server.mapper.ErrorBillMapper;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PlatformBillMapper;
import com.tormeria.aggregation.payment.server.mapper.ReconciliationMapper;
import com.tormeria.aggregation.payment.server.mapper.ReconciliationPolymerizationMapper;
import com.tormeria.aggregation.payment.server.pojo.BillEnvironmentEntity;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.BillFilter;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.ChannelBillBO;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.PlatformBillBO;
import com.tormeria.aggregation.payment.server.utils.PushInfoUtil;
import com.tormeria.aggregation.payment.server.utils.UniqueKeyGenerator;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * Shared base for channel-specific reconciliation; all mappers and the SMS helper are injected by
 * the container, so instances must come from it for any method here to work.
 */
public abstract class AReconciliationBill {
    private static final Logger log = LoggerFactory.getLogger(AReconciliationBill.class);

    @Resource
    private ErrorBillMapper errorBillMapper;
    @Resource
    private ReconciliationMapper reconciliationMapper;
    @Resource
    private ReconciliationPolymerizationMapper reconciliationPolymerizationMapper;
    @Resource
    MchChanMapper mchChanMapper;
    @Resource
    ChannelBillMapper channelBillMapper;
    @Resource
    PlatformBillMapper platformBillMapper;
    @Resource
    PayBillMapper payBillMapper;
    @Resource
    private PushInfoUtil pushInfoUtil;
    /**
     * Compared with the literal "test" in notifyErrorPush to switch SMS alerts off; filterBill
     * takes its own environment argument instead of reading this field.
     */
    @Value("${pay.bill.environment}")
    protected String payEnvironment;
    @Value("${alipay.gatewayUrl}")
    protected String alipayGatewayUrl;


     /**
      * Package-private hooks, so every implementation has to live in this package.
      */
     abstract void saveChannelBill(String contrastDate);
     abstract void savePlatformBill(String billDate);
     abstract void reconciliationBill(String contrastDate, String batchNumber);

    /**
     * Orders channels by the appId parsed from their JSON param as WxPayParam, so each param must
     * parse to an object with a non-null appId, and two channels with the same appId compare as
     * equal.
     */
    static class MchChanApplyCompartor implements Comparator<MchChan> {
        @Override
        public int compare(MchChan o1, MchChan o2) {
            return JSONObject.parseObject(o1.getParam(), WxPayParam.class).getAppId()
                    .compareTo(JSONObject.parseObject(o2.getParam(), WxPayParam.class).getAppId());
        }
    }

    /**
     * appId 去重
     * @param mchChans
     * @return
     */
    protected List<MchChan> uniqAppId(List<MchChan> mchChans) {
        // An empty input is returned as the same list instance rather than a copy.
        if (mchChans.isEmpty()) {
            return mchChans;
        }
        // The TreeSet drops any channel whose appId compares equal to one already added, so the
        // first seen wins and the result is sorted by appId; for appIds [b, a, b] the output is
        // [a, b] holding the first b.
        return mchChans.stream().collect(Collectors.collectingAndThen(
                Collectors.toCollection(() -> new TreeSet<MchChan>(new MchChanApplyCompartor())), ArrayList::new));
    }





    /**
     * 判断参与对账的支付环境
     * @param attach
     * @return
     */
    BillFilter filterBill(String attach,String payEnvironment) {
        // A fresh BillFilter is returned even when nothing is parsed, so callers always get a
        // non-null result.
        BillFilter billFilter = new BillFilter();
        // Only attach text starting with a brace is treated as JSON; anything else yields env
        // false with apply code, service code and pay type left unset.
        if (attach.startsWith("{")) {
            // Every space is turned into a comma and Java escape sequences are undone before
            // fastjson parses the text.
            attach=StringEscapeUtils.unescapeJava(attach.replace(' ', ','));
            BillEnvironmentEntity billEnvironmentEntity = JSONObject.parseObject(attach, BillEnvironmentEntity.class);
            // attach 有短字段名(s/e/m)与长字段名两种格式
            if (StringUtils.isNotBlank(billEnvironmentEntity.getS())){
                // Env is true only when the attach environment equals the argument; a missing e
                // value throws here.
                billFilter.setEnv(billEnvironmentEntity.getE().equals(payEnvironment));
                String mark=billEnvironmentEntity.getM();
                // The mark must contain a hyphen. For mark "app01-svc-JSAPI" with s "svc", the pay
                // type is "JSAPI", the prefix is "app01-svc", and removing "-svc" leaves apply
                // code "app01". Every occurrence of "-svc" in the prefix is removed.
                int index = mark.lastIndexOf("-");
                String tradeType = mark.substring(index + 1);
                String applyCode = mark.substring(0, index).replace("-".concat(billEnvironmentEntity.getS()), "");
                billFilter.setApplyCode(applyCode);
                billFilter.setServiceCode(billEnvironmentEntity.getS());
                billFilter.setPayType(tradeType);
            }else {
                // Same parsing as the short-field branch, reading env, mark and serviceCode
                // instead of e, m and s.
                billFilter.setEnv(billEnvironmentEntity.getEnv().equals(payEnvironment));
                String mark=billEnvironmentEntity.getMark();
                int index = mark.lastIndexOf("-");
                String tradeType = mark.substring(index + 1);
                String applyCode = mark.substring(0, index).replace("-".concat(billEnvironmentEntity.getServiceCode()), "");
                billFilter.setApplyCode(applyCode);
                billFilter.setServiceCode(billEnvironmentEntity.getServiceCode());
                billFilter.setPayType(tradeType);
            }
        } else {
            billFilter.setEnv(false);
        }
        return billFilter;
    }



    /**
     * The errCount argument is a starting value. Error bills are written first so that the final
     * count reaches both the SMS alert and the summary row, which stores it as its error count and
     * result.
     */
    public void reconciliationHandler(String billDate, String batchNumber, MchChan mchChan, int errCount, List<ChannelBill> channelBillList, List<PlatformBill> platformBillList, String payChannel) {
        // 记录错误流水
        errCount = saveErrorBill(billDate, batchNumber, errCount, channelBillList, platformBillList);
        if(errCount>0){
            // The alert is fired asynchronously, so the summary row below is written without
            // waiting for the SMS.
            this.notifyErrorPush(mchChan, "错误账单数量:" + errCount);
        }
        // 记录对账结果
        saveReconciliation(billDate, batchNumber, mchChan, channelBillList, platformBillList, errCount,payChannel);
    }

    /**
     * 对账记录失败流水
     *
     * 1.平台单 map，key 交易单号、 value BO
     * 2.渠道流水中 遍历成功或者退款流水，分别去平台订单中查询
     * 2.1 从map中 获取相应的平台订单
     * 2.2 平台订单存在且对账规则一致，说明无需记录异常，继续
     * 2.3 平台订单存在，非上面情况，则记录到异常，说明订单差异
     * 2.4 平台订单不存在，则记录到异常跳过
     * @param channelBillList  当前渠道账单
     * @return 错误台账数
     */
    private int saveErrorBill(String billDate, String batchNumber, int errCount, List<ChannelBill> channelBillList, List<PlatformBill> platformBillList) {
        // A later platform payment with the same trade number overwrites an earlier one in this
        // map.
        Map<String, PlatformBillBO>  paymentMap = new HashMap<>();
        Map<String, PlatformBillBO>  refundMap = new HashMap<>();
        platformBillList.stream().filter(platformBill -> "SUCCESS".equals(platformBill.getTradeState())).forEach(
                platformBill -> {
                    PlatformBillBO platformBillBO = new PlatformBillBO(platformBill);
                    paymentMap.put(platformBillBO.getTradeNo(), platformBillBO);
                });
        platformBillList.stream().filter(platformBill -> "REFUND".equals(platformBill.getTradeState())).forEach(
                platformBill -> {
                    PlatformBillBO platformBillBO = new PlatformBillBO(platformBill);
                    // Refunds are keyed as tradeNo_refundNo, for example "T1_R1"; platform rows in
                    // any state other than SUCCESS or REFUND are ignored.
                    refundMap.put(platformBillBO.getTradeNo().concat("_").concat(platformBillBO.getRefundNo()), platformBillBO);
                });
        for (ChannelBill channelBill : channelBillList) {
            ChannelBillBO channelBillBO = new ChannelBillBO(channelBill);
            ReconciliationRule reconciliationRule = channelBillBO.getReconciliationRule();
            final PlatformBillBO platformBillBO;
            // Any channel state other than SUCCESS, not just REFUND, is looked up in the refund
            // map.
            if ("SUCCESS".equals(channelBillBO.getTradeState())) {
                platformBillBO = paymentMap.get(channelBillBO.getTransactionId());
            } else {
                String refundId = channelBillBO.getRefundId();
                if (refundId == null) {
                    // A missing channel refund id becomes "0", so it can only match a platform
                    // refund whose refund number is "0".
                    refundId = "0";
                }
                platformBillBO = refundMap.get(channelBillBO.getTransactionId().concat("_").concat(refundId));
            }
            // Unmatched lines are recorded without a platform bill attached.
            if (platformBillBO == null) {
                insertErrorBill(billDate, batchNumber, channelBillBO);
                errCount++;
                continue;
            }
            // On a rule mismatch the platform BO is attached, so the error record can hold both
            // sides. Platform bills with no channel line never become error bills here; they show
            // up only in the summary differences.
            if (!platformBillBO.getReconciliationRule().equals(reconciliationRule)) {
                channelBillBO.setPlatformBillBO(platformBillBO);
                insertErrorBill(billDate, batchNumber, channelBillBO);
                errCount++;
            }
        }
        return errCount;
    }

    private void saveReconciliation(String billDate, String batchNumber, MchChan mchChan, List<ChannelBill> channelBillList , List<PlatformBill> platformBillList, int errCount, String channel) {

        // The summary counts stream over the lists directly, so an empty list gives zero amounts
        // and counts.
        Reconciliation reconciliation = new Reconciliation();
        // channel pay
        BigDecimal channelPoundage = channelBillList.stream().map(ChannelBill::getPoundage).reduce(BigDecimal.ZERO, BigDecimal::add); // 渠道方总手续费
        BigDecimal channelPayAmount = channelBillList.stream().filter(item -> "SUCCESS".equals(item.getTradeState())).map(ChannelBill::getTotalFee).reduce(BigDecimal.ZERO, BigDecimal::add); // 渠道方传参总交易金额
        // The long count is turned into an int by formatting and reparsing it.
        int channelPayCount = Integer.parseInt(String.valueOf(channelBillList.stream().filter(item -> "SUCCESS".equals(item.getTradeState())).count()));// 渠道方总交易笔数
        // channel refund
        BigDecimal channelRefundAmount = channelBillList.stream().filter(item -> "REFUND".equals(item.getTradeState())).map(item -> item.getRefundFee().abs()).reduce(BigDecimal.ZERO, BigDecimal::add);// 渠道方总退款金额
        int channelRefundCount = Integer.parseInt(String.valueOf(channelBillList.stream().filter(item -> "REFUND".equals(item.getTradeState())).count()));// 渠道方总退款笔数
        reconciliation.setChannel(channel);
        reconciliation.setApplyCode(mchChan.getMchCode());
        reconciliation.setBatchNumber(batchNumber);
        reconciliation.setContrastDate(billDate);
        // Status 1 marks the row as live; reWriteBills later sets it to 0.
        reconciliation.setStatus(1);
        reconciliation.setChannelPoundage(channelPoundage);
        reconciliation.setChannelPayAmount(channelPayAmount);
        reconciliation.setChannelPayCount(channelPayCount);
        reconciliation.setChannelRefundAmount(channelRefundAmount);
        reconciliation.setChannelRefundCount(channelRefundCount);
        // Net trade is pay minus refund; pay 100.00 and refund 30.00 give 70.00, and 5 payments
        // with 2 refunds give a count of 3.
        reconciliation.setChannelTradeAmount(reconciliation.getChannelPayAmount().subtract(reconciliation.getChannelRefundAmount()));
        reconciliation.setChannelTradeCount(reconciliation.getChannelPayCount()-reconciliation.getChannelRefundCount());
        // platform pay
        BigDecimal platformPayAmount = platformBillList.stream().filter(item -> "SUCCESS".equals(item.getTradeState())).map(PlatformBill::getDealAmount).reduce(BigDecimal.ZERO, BigDecimal::add); // 平台方传参总交易金额
        int platformPayCount = Integer.parseInt(String.valueOf(platformBillList.stream().filter(item -> "SUCCESS".equals(item.getTradeState())).count()));// 平台方总交易笔数
        // platform refund
        BigDecimal platformRefundAmount = platformBillList.stream().filter(item -> "REFUND".equals(item.getTradeState())).map(PlatformBill::getRefundAmount).reduce(BigDecimal.ZERO, BigDecimal::add);// 平台方总退款金额
        int platformRefundCount = Integer.parseInt(String.valueOf(platformBillList.stream().filter(item -> "REFUND".equals(item.getTradeState())).count()));
        reconciliation.setPlatformPayAmount(platformPayAmount);
        reconciliation.setPlatformPayCount(platformPayCount);
        reconciliation.setPlatformRefundAmount(platformRefundAmount);
        reconciliation.setPlatformRefundCount(platformRefundCount);
        reconciliation.setPlatformTradeAmount(reconciliation.getPlatformPayAmount().subtract(reconciliation.getPlatformRefundAmount()));
        reconciliation.setPlatformTradeCount(reconciliation.getPlatformPayCount()-reconciliation.getPlatformRefundCount());
        // 交易差
        reconciliation.setTradeAmountPoor(reconciliation.getChannelTradeAmount().subtract(reconciliation.getPlatformTradeAmount()));
        reconciliation.setTradeCountPoor(reconciliation.getChannelTradeCount()-reconciliation.getPlatformTradeCount());
        // 支付差
        reconciliation.setPayAmountPoor(reconciliation.getChannelPayAmount().subtract(reconciliation.getPlatformPayAmount()));
        reconciliation.setPayCountPoor(reconciliation.getChannelPayCount()-reconciliation.getPlatformPayCount());
        // 退款差
        reconciliation.setRefundAmountPoor(reconciliation.getChannelRefundAmount().subtract(reconciliation.getPlatformRefundAmount()));
        reconciliation.setRefundCountPoor(reconciliation.getChannelRefundCount()-reconciliation.getPlatformRefundCount());
        reconciliation.setErrorCount(errCount);
        // The untreated count starts equal to the error count.
        reconciliation.setUntreatedErrorCount(errCount);
        if(errCount>0){
            reconciliation.setResults(ContrastEnum.CONTRAST_FAIL.getValue());
        }else{
            reconciliation.setResults(ContrastEnum.CONTRAST_SUCCESS.getValue());
        }
        // Contrast totals add refunds to payments instead of netting them; 100.00 and 30.00 give
        // 130.00.
        reconciliation.setContrastAmount(reconciliation.getChannelPayAmount().add(reconciliation.getChannelRefundAmount()));
        reconciliation.setContrastCount(reconciliation.getChannelPayCount()+reconciliation.getChannelRefundCount());
        // The error amount reuses the net trade amount difference.
        reconciliation.setErrorAmount(reconciliation.getTradeAmountPoor());
        reconciliation.setTradeType(mchChan.getType());
        log.info("saveReconciliation reconciliation save data={}", reconciliation);
        reconciliationMapper.insert(reconciliation);
    }

    /**
     * 新增对账异常台账
     * @param channelBillBO
     */
    private void insertErrorBill(String billDate, String batchNumber, ChannelBillBO channelBillBO) {
        // Runs with this batch number and bill date before the error bill is read; the ErrorBill
        // inserted is whatever this call leaves on the BO.
        channelBillBO.reconciliationWithBill(batchNumber, billDate);
        // 记录错单
        ErrorBill errorBill = channelBillBO.getErrorBillBO().getErrorBill();
        log.info("insertErrorBill errorBill save data ={}", errorBill);
        errorBillMapper.insert(errorBill);
    }


	public void insertChannelBill(List<ChannelBill> channelBills) {
		if (channelBills.isEmpty()) {
            return;
        }
        // Rows are inserted in chunks of 20, one insertList call per chunk; 45 rows give chunks of
        // 20, 20 and 5. The empty check above avoids calling the mapper with nothing.
        List<List<ChannelBill>> partitionList = Lists.partition(channelBills, 20);
        partitionList.forEach(part -> channelBillMapper.insertList(part));
	}

    public void insertPlatformBill(List<PlatformBill> platformBills) {
        if(platformBills.isEmpty()){
            return ;
        }
        // Same chunking as insertChannelBill, here for platform bills.
        List<List<PlatformBill>> partitionList = Lists.partition(platformBills, 20);
        partitionList.forEach(part -> platformBillMapper.insertList(part));
    }

    public boolean savePlatformBillByMchCode(ReWriteBillVO reWriteBillVO) {
        // 平台账单
        List<PayBill> payBillList = payBillMapper.selectListByMchChan(reWriteBillVO);
        if(payBillList.isEmpty()){
            return false;
        }
        List<PlatformBill> list = new ArrayList<>();
        String contrastDate = reWriteBillVO.getBillDate();

        for (PayBill payBill : payBillList) {
            PlatformBillBO platformBillBO = new PlatformBillBO();
            // Each pay bill is converted with the VO's bill date as the contrast date.
            platformBillBO.init(payBill, contrastDate);
            list.add(platformBillBO.getPlatformBill());
        }
        if(list.isEmpty()){
            return false;
        }
        log.info("savePlatformBillByMchCode platformBill save list={}", list);
        // All converted rows go into a single insertList call, without the 20-row chunking used
        // elsewhere.
        platformBillMapper.insertList(list);
        return true;
    }

    public Boolean reWriteBills(ReWriteBillVO reWriteBillVO) {
        String billDate = reWriteBillVO.getBillDate();
        String plantform = reWriteBillVO.getPlantform();
        // Only status 1 rows for this date, channel and merchant are affected. Channel bills are
        // physically deleted; the other three tables are soft-retired by setting status 0. Error
        // bills are not touched here.
        String mchCode = reWriteBillVO.getMchCode();
        //删除渠道下的订单、应用、日期对应的账单 ChannelBill
        int delete = channelBillMapper.delete(
                new LambdaQueryWrapper<ChannelBill>()
                        .eq(ChannelBill::getContrastDate, billDate)
                        .eq(ChannelBill::getPayChannel, plantform)
                        .eq(ChannelBill::getApplyCode, mchCode)
                        .eq(ChannelBill::getStatus, 1)
        );
        log.info("channelBillMapper.delete number={}", delete);
        //删除渠道下的订单、应用、日期对应的账单 PlatformBill
        PlatformBill platformBill=new PlatformBill();
        // Only status is set on this entity, so the update writes status 0 to the matching rows.
        platformBill.setStatus(0);
        int update0 = platformBillMapper.update(platformBill, new LambdaQueryWrapper<PlatformBill>()
                .eq(PlatformBill::getContrastDate, billDate)
                .eq(PlatformBill::getTradeChannel, plantform)
                .eq(PlatformBill::getMchCode, mchCode)
                .eq(PlatformBill::getStatus, 1)
        );
        log.info("platformBillMapper.update number={}", update0);
        //删除渠道下的订单、应用、日期对应的账单 Reconciliation
        Reconciliation reconciliation=new Reconciliation();
        reconciliation.setStatus(0);
        int update1 = reconciliationMapper.update(reconciliation, new LambdaQueryWrapper<Reconciliation>()
                .eq(Reconciliation::getContrastDate, billDate)
                .eq(Reconciliation::getChannel, plantform)
                .eq(Reconciliation::getApplyCode, mchCode)
                .eq(Reconciliation::getStatus, 1)
        );
        log.info("reconciliationMapper.update number={}", update1);
        //删除渠道下的订单、应用、日期对应的账单 reconciliationPolymerizationMapper
        ReconciliationPolymerization rp=new ReconciliationPolymerization();
        rp.setStatus(0);
        int update = reconciliationPolymerizationMapper.update(rp, new LambdaQueryWrapper<ReconciliationPolymerization>()
                .eq(ReconciliationPolymerization::getContrastDate, billDate)
                .eq(ReconciliationPolymerization::getChannel, plantform)
                .eq(ReconciliationPolymerization::getApplyCode, mchCode)
                .eq(ReconciliationPolymerization::getStatus, 1)
        );
        log.info("reconciliationPolymerizationMapper.update number={}", update);
        // Returns true regardless of how many rows each statement changed.
        return true;
    }

    /**
     * Reconciles one merchant and channel for one day, once per distinct trade type, all under one
     * fresh batch number.
     */
    public void reconBillByMchChan(ReWriteBillVO reWriteBillVO, String merchantsMark) {
        // merchantsMark 对账应用小程序身份标识; only WeChat channels carry one, so a null mark (Alipay)
        // does not filter
        String contrastDate = reWriteBillVO.getBillDate();
        String applyCode = reWriteBillVO.getMchCode();
        String payChannel = reWriteBillVO.getPlantform();
        //生成临时批次号
        String batchNumber = UniqueKeyGenerator.generateViewId();
        // Only active channels are used; the merchant mark filter is applied only when the mark is
        // non-null.
        List<MchChan> allList = mchChanMapper
                .selectList(new LambdaQueryWrapper<MchChan>()
                        .eq(MchChan::getChanCode, payChannel)
                        .eq(MchChan::getMchCode, applyCode)
                        .eq(MchChan::getStatus, 1)
                        .eq(merchantsMark != null, MchChan::getMerchantsMark, merchantsMark));
        // One channel is kept per trade type, the first in query order, since the LinkedHashMap
        // keeps insertion order; types [JSAPI, NATIVE, JSAPI] give two passes.
        List<MchChan> mchChansByType = new ArrayList<>(allList.stream().collect(Collectors.toMap(
                MchChan::getType, m -> m, (a, b) -> a, LinkedHashMap::new)).values());
        for (MchChan mchChan : mchChansByType) {
            //获取渠道流水
            int errCount = 0;
            final LambdaQueryWrapper<ChannelBill> c = new LambdaQueryWrapper<>();
            c.eq(ChannelBill::getContrastDate, contrastDate);
            c.eq(ChannelBill::getPayChannel, payChannel);
            c.eq(ChannelBill::getApplyCode, applyCode);
            // Bills are narrowed to the channel's trade type, which is reconciled once.
            c.eq(ChannelBill::getPayType, mchChan.getType());
            c.eq(ChannelBill::getStatus, 1);
            List<ChannelBill> channelBillList = channelBillMapper.selectList(c);
            //获取平台流水
            final LambdaQueryWrapper<PlatformBill> p = new LambdaQueryWrapper<>();
            p.eq(PlatformBill::getContrastDate, contrastDate);
            p.eq(PlatformBill::getTradeChannel, payChannel);
            p.eq(PlatformBill::getMchCode, applyCode);
            // Platform bills are narrowed by trade type to match the channel bill filter.
            p.eq(PlatformBill::getTradeType, mchChan.getType());
            p.eq(PlatformBill::getStatus, 1);
            List<PlatformBill> platformBillList = platformBillMapper.selectList(p);
            // Each type writes its own Reconciliation row under the shared batch number, and the
            // kept channel supplies the merchant code and type for it.
            reconciliationHandler(contrastDate, batchNumber, mchChan, errCount, channelBillList, platformBillList, payChannel);
        }
    }


    public void reconciSavePoly(String billDate) {
        // Every reconciliation row returned for the date is copied into the polymerization table
        // in one insert; a null or empty result only logs.
        List<Reconciliation> reconciliations = reconciliationMapper.selectListByBillDate(billDate);
        if (Objects.isNull(reconciliations) || reconciliations.isEmpty()) {
            log.info("对账接口聚合写入对账聚合表 reconciliations集合为空 billDate={}",billDate);
            return;
        }
        reconciliationPolymerizationMapper.insertList(reconciliations);
    }
    public void reconciSavePoly(ReWriteBillVO reWriteBillVO) {
        // Same copy, limited to the rows selected for the VO's merchant and channel.
        List<Reconciliation> reconciliations = reconciliationMapper.selectListByMchChan(reWriteBillVO);
        if (Objects.isNull(reconciliations) || reconciliations.isEmpty()) {
            log.info("对账接口聚合写入对账聚合表 Reconciliation 结果为空 mchCode={}",reWriteBillVO.getMchCode());
            return;
        }
        reconciliationPolymerizationMapper.insertList(reconciliations);
    }

    /**
     * 开启一个异步线程去请求短信接口，实时告知产品运营
     * @param mchChan
     * @param errorMsg
     */
    public void notifyErrorPush(MchChan mchChan , String errorMsg) {
        // No alert is sent at all in the "test" environment.
        if("test".equals(payEnvironment)){
            return;
        }

        // A bare thread is started per call, so the caller never waits and any failure is only
        // logged inside it.
        new Thread(
                () ->
                {
                    try {
                        log.info("notifyErrorPush 异步调用短信接口入参 mchChan={},errorMsg={}",mchChan,errorMsg);
                        String templateCode = "middle_rec_nofity";
                        String appCode = "BYCS";
                        String signCode = "BYH_BY";
                        /** 推送人手机号列表 **/
                        String[] phones = {"13800000000"};
                        Map<String,String> pushMap = new HashMap<>();
                        pushMap.put("mch_name",mchChan.getMchName());
                        pushMap.put("mch_code",mchChan.getMchCode());
                        // If the channel code has no matching enum, the exception is caught below
                        // and only logged.
                        pushMap.put("pay_chan", PayChanEnum.getByDisplay(mchChan.getChanCode()).getName());
                        pushMap.put("error_msg",errorMsg);
                        // One SMS goes to each listed phone, all with the same template
                        // parameters.
                        for (String phone :phones){
                            pushInfoUtil.aliSmsPush(appCode,
                                    new BaseAliSmsReqVO(templateCode, phone,  pushMap),signCode);
                        }
                    } catch (Exception e) {
                        log.error("对账异常短信通知失败 e=", e);
                    }
                }
        ).start();
    }
}
