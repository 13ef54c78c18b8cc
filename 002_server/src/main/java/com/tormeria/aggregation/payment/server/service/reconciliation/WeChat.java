/*
 * Downloads WeChat Pay merchant bills and stores them as channel bills, stores the platform's
 * WeChat payment records as platform bills, and matches the two per merchant channel, filling in
 * the WeChat steps of the parent's reconciliation flow. The bean registers itself with the
 * reconciliation factory under the WECHAT key. getBill writes a merchant's account settings onto a
 * WxPayService and requests the bill with up to five attempts. buildChannelBillAndSave keeps only
 * records whose attach passes the environment filter and inserts them in one batch. reWriteBills
 * reruns download, save and matching for one merchant code in one transaction.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.tormeria.aggregation.payment.common.model.BaseEntity;
import com.tormeria.aggregation.payment.common.model.ChannelBill;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PlatformBill;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.ReWriteBillVO;
import com.tormeria.aggregation.payment.server.config.WxPayConfiguration;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.manage.PushInfoManage;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.BillFilter;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.ChannelBillBO;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.DateCondition;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.PlatformBillBO;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.WxPayBillBO;
import com.github.binarywang.wxpay.bean.request.WxPayDownloadBillRequest;
import com.github.binarywang.wxpay.bean.result.WxPayBillInfo;
import com.github.binarywang.wxpay.bean.result.WxPayBillResult;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.WxPayService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class WeChat extends AReconciliationBill implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(WeChat.class);
    final PayBillMapper payBillMapper;
    final WxPayConfiguration wxPayConfiguration;
    final PushInfoManage pushInfoManage;


    /**
     * Each merchant account is handled on its own. When getBill returns null (no bill, invalid
     * appid or all five attempts failed), that account is skipped and the loop goes on; the
     * boolean from buildChannelBillAndSave is ignored here.
     */
    @Override
    public void saveChannelBill(String billDate) {
        LambdaQueryWrapper<MchChan> eq = new LambdaQueryWrapper<>();
        eq.eq(MchChan::getChanCode, "WECHAT");
        eq.eq(BaseEntity::getStatus, 1);
        // Grouping by merchants mark downloads each merchant account's bill once, even when
        // several channel rows share it; a row without one (no WeChat merchant number) has no bill.
        eq.isNotNull(MchChan::getMerchantsMark);
        eq.groupBy(MchChan::getMerchantsMark);
        List<MchChan> filterMchChan = super.mchChanMapper.selectList(eq);
        for (MchChan mchChan : filterMchChan) {
            WxPayBillResult wxPayBillResult = getBill(mchChan, billDate);
            if (Objects.isNull(wxPayBillResult)) {
                continue;
            }
            buildChannelBillAndSave(wxPayBillResult, billDate);
        }
    }

    /**
     * Turns one downloaded bill into ChannelBill rows and inserts them in one batch call. It
     * returns false for a null result or when no record passes the environment filter, and true
     * only after an insert. For example, a bill of three records where two pass inserts two rows
     * and returns true. reWriteBills uses this result to decide whether to go on.
     */
    public Boolean buildChannelBillAndSave(WxPayBillResult wxPayBillResult, String billDate) {
        if (Objects.isNull(wxPayBillResult)) {
            log.info("微信账单拉取结果为空，可能微信方账单不存在，请检查");
            return false;
        }
        List<ChannelBill> list = new ArrayList<>();
        // The env flag from filterBill decides whether a record is kept. The same call is repeated
        // in the loop below to read the apply code, service code and pay type of each kept record.
        List<WxPayBillInfo> wxPayBillInfoStream =
                wxPayBillResult.getBillInfoList().stream().filter(e -> filterBill(e.getAttach(), payEnvironment).getEnv()).collect(Collectors.toList());
        if (wxPayBillInfoStream.isEmpty()) {
            log.info("微信拉取账单返回数据为空");
            return false;
        }
        for (WxPayBillInfo e : wxPayBillInfoStream) {
            log.info("WxPayBillInfo filter wxpaybillinfo={}", e);
            String attach = e.getAttach();
            BillFilter billFilter = filterBill(attach, payEnvironment);
            WxPayBillBO wxPayBillBO = new WxPayBillBO(e);
            log.info("wxPayBillBO.buildChannelBillBO billDate={},applyCode={},ServiceCode={},PayType={}", billDate,
                    billFilter.getApplyCode(), billFilter.getServiceCode(), billFilter.getPayType());
            ChannelBillBO channelBillBO =
                    wxPayBillBO.buildChannelBillBO(billDate, billFilter.getApplyCode(), billFilter.getServiceCode(), billFilter.getPayType());
            ChannelBill channelBill = new ChannelBill();
            BeanUtils.copyProperties(channelBillBO, channelBill);
            log.info(" save channelBill data={}", channelBill);
            list.add(channelBill);
        }
        if (!list.isEmpty()) {
            channelBillMapper.insertList(list);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Reads the WECHAT payment records between the start and end times that DateCondition derives
     * from the bill date. Each one becomes a PlatformBill through PlatformBillBO, and the whole
     * list goes to insertPlatformBill.
     */
    @Override
    public void savePlatformBill(String billDate) {
        DateCondition dateCondition = new DateCondition(billDate);
        List<PayBill> payBillList =
                payBillMapper.selectListByReconciliation(dateCondition.getStartTime(), dateCondition.getEndTime(),
                        "WECHAT");
        List<PlatformBill> list = new ArrayList<>();
        payBillList.forEach(e -> {
            PlatformBillBO platformBillBO = new PlatformBillBO();
            platformBillBO.init(e, billDate);
            list.add(platformBillBO.getPlatformBill());
        });
        log.info("platformBill save list data={} ", list);
        insertPlatformBill(list);
    }

    /**
     * Unlike the download step, this uses every WECHAT channel row with no grouping by merchants
     * mark, so each row is matched by its own merchant code and type. Rows run concurrently on a
     * parallel stream, so reconciliationHandler and the mappers are called from several threads at
     * once. Each row starts with its own error count of zero.
     */
    @Override
    public void reconciliationBill(String billDate, String batchNumber) {
        List<MchChan> allList = mchChanMapper.selectListByChanCode("WECHAT");
        allList.parallelStream().forEach(e -> {
            int errorCount = 0;
            List<ChannelBill> channelBillList = channelBillMapper.getByDateAndPayTypeAndMchCodeAndState(billDate, "WECHAT"
                    , e.getMchCode(), e.getType());
            List<PlatformBill> platformBillList = platformBillMapper.getByDateAndPayTypeAndMchCodeAndState(billDate, "WECHAT"
                    , e.getMchCode(), e.getType());
            reconciliationHandler(billDate, batchNumber, e, errorCount, channelBillList, platformBillList, "WECHAT");
        });
    }


    /**
     * Returns the downloaded bill, or null when WeChat reports no bill or an invalid appid, or
     * when every attempt threw. The channel's param JSON gives the WxPayParam that both obtains
     * and configures the service.
     */
    public WxPayBillResult getBill(MchChan mchChan, String billDate) {
        log.info("WeChat.getBill mchChan = {},applyCode-getBill={}", mchChan.getMerchantsMark(), mchChan.getMchCode());
        WxPayParam wxPayParam = JSONObject.parseObject(mchChan.getParam(), WxPayParam.class);
        String errorMsg = "";
        WxPayBillResult wxPayBillResult = null;
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        // The account settings go onto the service config before downloadBill, because the request
        // below carries only the date and the bill type.
        getWxPayBillResult(wxPayService, wxPayParam);
        WxPayDownloadBillRequest request = new WxPayDownloadBillRequest();
        request.setBillDate(billDate);
        request.setBillType("ALL");
        // Attempts are counted from 1. After a failed attempt the loop repeats only while retry,
        // checked before being raised by one, is below 5. So attempts run with retry 1, 2, 3, 4
        // and 5, five in all, and the loop stops as soon as a result is not null.
        int retry = 1;
        do {
            try {
                log.info("【微信】下载账单请求参数:{},retry:{}", request.toString(), retry);
                wxPayBillResult = wxPayService.downloadBill(request);
            } catch (WxPayException e) {
                log.error("【微信】下载微信付账单异常:{},异常信息{}", e.getXmlString(), e.getReturnMsg());
                // These two messages end the loop at once without setting errorMsg. So no error
                // push follows for them unless an earlier attempt had failed with another message.
                if ("No Bill Exist".equalsIgnoreCase(e.getReturnMsg()) || "invalid appid".equalsIgnoreCase(e.getReturnMsg())) {
                    //账单不存在或appid无效时不再重试
                    break;
                }
                errorMsg = e.getReturnMsg();
            }
        } while (Objects.isNull(wxPayBillResult) && retry++ < 5); // 当账单返回结果为null且重试次数小于5才再次重试

        if (Objects.isNull(wxPayBillResult) && StringUtils.isNotBlank(errorMsg)) {
            super.notifyErrorPush(mchChan, errorMsg);
        }
        log.info("{}-账单下载数据为:{}", mchChan.getMchCode(), wxPayBillResult);
        return wxPayBillResult;
    }

    /**
     * Fetches and returns nothing; it only copies the app id, merchant account and key from the
     * parsed parameters onto the service config.
     */
    private void getWxPayBillResult(WxPayService wxPayService, WxPayParam wxPayParam) {
        //将账户配置写入
        wxPayService.getConfig().setAppId(wxPayParam.getAppId());
        wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
        wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
        // A sub-merchant id that is null, empty or only whitespace is stored as null; any other id
        // is stored untrimmed.
        if (null != wxPayParam.getSubMchId() && !"".equals(wxPayParam.getSubMchId().trim())) {
            wxPayService.getConfig().setSubMchId(wxPayParam.getSubMchId());
        } else {
            wxPayService.getConfig().setSubMchId(null);
        }
    }

    /**
     * Runs in one transaction that rolls back on any exception. For each active account of the
     * given platform and merchant code (one per merchants mark), it downloads and saves the
     * channel bill. Only when rows were saved does it save platform bills and match by that
     * merchants mark. It returns false only when no account is found; reconciSavePoly runs after
     * the loop even if nothing was saved.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean reWriteBills(ReWriteBillVO reWriteBillVO) {
        super.reWriteBills(reWriteBillVO);
        List<MchChan> mchChans = mchChanMapper.selectList(new LambdaQueryWrapper<MchChan>()
                .eq(MchChan::getChanCode, reWriteBillVO.getPlantform())
                .eq(MchChan::getMchCode, reWriteBillVO.getMchCode())
                .eq(BaseEntity::getStatus, 1)
                .groupBy(MchChan::getMerchantsMark));
        if (mchChans.isEmpty()) {
            log.error("重新对账未查询到微信商户信息 请检查");
            return false;
        }
        for (MchChan mchChan : mchChans) {
            String billDate = reWriteBillVO.getBillDate();
            WxPayBillResult wxPayBillResult = getBill(mchChan, billDate);
            boolean saved = buildChannelBillAndSave(wxPayBillResult, billDate);
            if (saved) {
                super.savePlatformBillByMchCode(reWriteBillVO);
                super.reconBillByMchChan(reWriteBillVO, mchChan.getMerchantsMark());
            }
        }
        super.reconciSavePoly(reWriteBillVO);
        return true;
    }


    /**
     * Spring calls this after the constructor has set every dependency, so the factory receives a
     * ready bean under the key WECHAT.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        //将自己注册到策略工厂
        ReconciliationTypeFactory.register(PayChanEnum.WECHAT.name(), this);
    }

    public WeChat(final PayBillMapper payBillMapper, final WxPayConfiguration wxPayConfiguration,
                  final PushInfoManage pushInfoManage) {
        this.payBillMapper = payBillMapper;
        this.wxPayConfiguration = wxPayConfiguration;
        this.pushInfoManage = pushInfoManage;
    }

}
