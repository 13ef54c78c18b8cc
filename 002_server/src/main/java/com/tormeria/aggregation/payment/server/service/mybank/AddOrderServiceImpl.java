/*
 * Builds split-settlement work for the MYBANK channel. One method loads a paid bill, finds the
 * merchant's channel config and passes both to that channel's IAddition handler. The other method
 * gathers every active MYBANK merchant and attaches each ISV's SFTP credentials. It then asks the
 * MYBANK handler to upload the day's bill once per ISV org id. Both methods read channel config
 * through mchChanMapper.
 */
package com.tormeria.aggregation.payment.server.service.mybank;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayIsvThird;
import com.tormeria.aggregation.payment.server.addition.Addition;
import com.tormeria.aggregation.payment.server.addition.IAddition;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayIsvThirdMapper;
import com.tormeria.aggregation.payment.server.mybank.bo.MyBankConfigBO;
import com.tormeria.aggregation.payment.server.mybank.bo.SharingSftpBO;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 类描述: 网商订单相关服务
 *
 * @ClassName AddOrderServiceImpl
 */
@Service
public class AddOrderServiceImpl implements AddOrderService {

    private static final Logger log = LoggerFactory.getLogger(AddOrderServiceImpl.class);

    /**
     * Channel configuration rows; saveAddOrder looks up one row per bill, and
     * uploadBkcloudfundBill lists all active MYBANK rows.
     */
    @Resource
    private MchChanMapper mchChanMapper;
    @Resource
    private PayBillService payBillService;

    @Resource
    private PayIsvThirdMapper payIsvThirdMapper;

    /**
     * 根据支付流水号进行分账
     *
     * @param outTradeNo
     * @return
     */
    @Override
    @Async
    public BaseResponse saveAddOrder(String outTradeNo) {
        // The merchant code, trade channel and trade type on the bill are the keys used to find
        // the split config below.
        PayBill payBill = payBillService.getByOutTradeNo(outTradeNo);
        // 通过商户号以及交易方式查询配置 一般分账配置为查询网商的分账配置
        MchChan mchChan = mchChanMapper.selectThirdMchChan(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());
        // Without a config row no handler can be chosen, so an error response is returned and
        // nothing is sent to a channel.
        if (mchChan == null) {
            return BaseResponse.error("Not configured addition!");
        }
        // The handler is chosen by the channel code on the config row, not by the bill's trade
        // channel, so a bill can be split through a different channel from the one it was paid on.
        IAddition iAddition = Addition.get(mchChan.getChanCode());
        return iAddition.addOrder(payBill, mchChan);
    }

    @Override
    public BaseResponse<?> uploadBkcloudfundBill(String totayBilldate) {

        // Only MYBANK rows with status 1 take part; each row stands for one merchant.
        List<MchChan> mchChanList = mchChanMapper.selectList(new LambdaQueryWrapper<MchChan>()
                .eq(MchChan::getChanCode, PayChanEnum.MYBANK.getDisplay())
                .eq(MchChan::getStatus, 1));
        // With no active merchants there is nothing to upload, so the method logs and still
        // reports success.
        if (Objects.isNull(mchChanList) || mchChanList.isEmpty()) {
            log.info("网商查询为空 请检查！");
            return BaseResponse.success();
        }

        // Each row's param JSON must parse to a MyBankConfigBO that carries an isvOrgId, because
        // the matching and grouping below key on it; the merchant code becomes the apply code.
        List<SharingSftpBO> sftpList = mchChanList.stream().map(mchChan -> {
            MyBankConfigBO myBankConfigBO = JSONObject.parseObject(mchChan.getParam(), MyBankConfigBO.class);
            SharingSftpBO sharingSftpBO = new SharingSftpBO();
            sharingSftpBO.setIsvOrgId(myBankConfigBO.getIsvOrgId());
            sharingSftpBO.setApplyCode(mchChan.getMchCode());
            return sharingSftpBO;
        }).collect(Collectors.toList());

        // A single query fetches the ISV records for all collected org ids instead of one query
        // per merchant.
        List<PayIsvThird> payIsvThirds = payIsvThirdMapper.selectListByIsvOrgId(sftpList);

        // The first ISV record with an equal org id supplies the SFTP user and password; a
        // merchant whose ISV has no record keeps null credentials.
        for (SharingSftpBO sharingSftpBO : sftpList) {
            for (PayIsvThird payIsvThird : payIsvThirds) {
                if (sharingSftpBO.getIsvOrgId().equals(payIsvThird.getIsvOrgId())) {
                    sharingSftpBO.setPassword(payIsvThird.getSftpPassword());
                    sharingSftpBO.setUserName(payIsvThird.getSftpUserName());
                    break;
                }
            }
        }

        // Merchants are grouped per ISV, e.g. A and B under X and C under Y give two entries, so
        // the upload runs twice.
        Map<String, List<SharingSftpBO>> isvMap = sftpList.stream().collect(Collectors.groupingBy(SharingSftpBO::getIsvOrgId));

        isvMap.entrySet().stream().forEach(entry -> {
            IAddition iAddition = Addition.get(PayChanEnum.MYBANK.getDisplay());
            String isvOrgId = entry.getKey();
            String applyCodeStr = JSONObject.toJSONString(entry.getValue());
            log.info("one isv upload applyCodes:{}", applyCodeStr);
            // The upload result is only logged, and one ISV failing does not stop the others or
            // change the success returned.
            boolean flag = iAddition.uploadBkcloudBill(totayBilldate, isvOrgId, entry.getValue());
            if (flag) {
                log.info("isv upload sftp finished,isvOrgId:{}", isvOrgId);
            } else {
                log.error("isv upload sftp error,isvOrgId:{}", isvOrgId);
            }
        });
        return BaseResponse.success();
    }

}
