/*
 * Routes a profit-sharing request to the handler that fits the merchant behind a trade, and
 * returns stored profit-sharing data for a trade number. The request's trade number finds the
 * bill, the bill's merchant code finds the application, and the application type picks the
 * handler. For one application type, the handler is chosen instead by the merchant's third-party
 * channel code. Handlers come from ProfitSharingFactory by the key that
 * ProfitSharingTypeEnum.getStrategyValue gives, and the chosen handler also receives the
 * application code.
 */
package com.tormeria.aggregation.payment.server.service.profit.sharing;

import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.server.enums.ApplyChannelEnum;
import com.tormeria.aggregation.payment.server.hypay.HyProfitSharing;
import com.tormeria.aggregation.payment.server.hypay.HyPay.ProfitSharingReqVO;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayApplyMapper;
import com.tormeria.aggregation.payment.server.profitSharing.IProfitSharing;
import com.tormeria.aggregation.payment.server.profitSharing.ProfitSharingFactory;
import com.tormeria.aggregation.payment.server.profitSharing.ProfitSharingTypeEnum;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.framework.response.BaseResponse;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 *
 *（新）分账服务
 *
 */

@Service
public class PaymentProfitSharingServiceImpl implements PaymentProfitSharingService {

    private static final Logger log = LoggerFactory.getLogger(PaymentProfitSharingServiceImpl.class);

    @Resource
    private ProfitSharingFactory profitSharingFactory;

    @Resource
    private PayBillService payBillService;

    @Resource
    private PayApplyMapper payApplyMapper;

    @Resource
    private MchChanMapper mchChanMapper;

    @Resource
    private HyProfitSharing hyProfitSharing;


    /**
     * Call order matters: the application is looked up with the bill's merchant code, so the bill
     * must be found first, and its type is upper-cased before the handler is chosen.
     */
    @Override
    public BaseResponse profitSharing(ProfitSharingReqVO profitSharingReqVO) {

        // 根据流水号获取交易信息
        PayBill payBill = payBillService.getByOutTradeNo(profitSharingReqVO.getOutTradeNo());
        // 根据商户编码获取申请信息
        PayApply payApply = payApplyMapper.getByApplyCode(payBill.getMchCode());
        // 根据申请类型，获取对应的服务
        String applyType = payApply.getApplyType().toUpperCase();

        // 根据申请类型获取服务
        IProfitSharing profitSharing = getIProfitSharing(payBill, applyType);

        // 校验分账规则
        if (StringUtils.isNotBlank(profitSharingReqVO.getRuleId())) {
            // TODO ，校验分账规则

        }

        //最后调用返回结果
        return profitSharing.profitSharing(profitSharingReqVO, payApply.getApplyCode());
    }

    private IProfitSharing getIProfitSharing(PayBill payBill, String applyType) {
        IProfitSharing profitSharing;
        // For the ZWBY application type, the handler follows the merchant's third-party channel,
        // found by merchant code, trade channel and trade type on the bill. That channel code,
        // upper-cased, is the strategy key. Any other type uses the upper-cased application type
        // itself as the key.
        if (ApplyChannelEnum.ZWBY.getDisplay().equals(applyType)) {
            // 中屋办医根据支付渠道选择
            MchChan mchChan = mchChanMapper.selectThirdMchChan(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());
            profitSharing = profitSharingFactory.getProfitSharing(ProfitSharingTypeEnum.getStrategyValue(mchChan.getChanCode().toUpperCase()));
        } else {
            // 根据类型选择
            profitSharing = profitSharingFactory.getProfitSharing(ProfitSharingTypeEnum.getStrategyValue(applyType));
        }
        return profitSharing;
    }

    /**
     * Always reports success and wraps whatever the query by trade number returns, including an
     * empty result.
     */
    @Override
    public BaseResponse getProfitSharingData(String outTradeNo) {
        return BaseResponse.success(hyProfitSharing.selectProfitSharingOperatingDate(outTradeNo));
    }
}
