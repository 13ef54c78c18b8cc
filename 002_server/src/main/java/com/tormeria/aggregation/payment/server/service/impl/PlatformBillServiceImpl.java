/*
 * Rebuilds one day's platform bills for a merchant and channel from PayBill rows so they can later
 * be reconciled. The application code is mapped to a merchant code, the existing platform bills
 * for that day are deleted, and that day's pay bills are copied in as unreconciled rows.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PlatformBill;
import com.tormeria.aggregation.payment.common.vo.RequestBillVo;
import com.tormeria.aggregation.payment.server.enums.ContrastEnum;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.mapper.PlatformBillMapper;
import com.tormeria.aggregation.payment.server.service.PlatformBillService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @projectName: aggregation-service
 **/
@Service
public class PlatformBillServiceImpl implements PlatformBillService {
    private static final Logger log = LoggerFactory.getLogger(PlatformBillServiceImpl.class);

    @Autowired
    PayBillMapper payBillMapper;
    @Autowired
    PlatformBillMapper platformBillMapper;
    @Autowired
    PayMchMapper payMchMapper;

    @Override
    public void savePlatformBill(RequestBillVo requestBillVo) {
        String applyCode = requestBillVo.getApplyCode();
        // 根据applyCode 查找商户code
        String mchCode = payMchMapper.getMchCodeByApplyCode(applyCode);
        if(mchCode == null){
            // With no merchant found, the application code itself is used as the merchant code for
            // both the delete and the query.
            mchCode = applyCode;
        }
        //删除当日此渠道下的商户的账单
        platformBillMapper.deleteByDateAndMchCodeAndChannel(requestBillVo.getBillDate(), mchCode,requestBillVo.getPayChannel());

        // The bill date arrives as yyyyMMdd and is reformatted to yyyy-MM-dd to build a full-day
        // range from 00:00:00 to 23:59:59.
        String date = DateUtils.dateToString(DateUtils.stringToDate("yyyyMMdd",requestBillVo.getBillDate()),"yyyy-MM-dd");
        String startTime = date + " 00:00:00";
        String endTime = date + " 23:59:59";
        // The delete runs first, so rerunning for the same day, merchant and channel replaces the
        // rows instead of duplicating them.
        List<PayBill> list = payBillMapper.getPayBillByMchCodeAndTradeDateAndChannel(mchCode, startTime, endTime, requestBillVo.getPayChannel());
        list.forEach(e -> {
            log.info(e.toString());
            PlatformBill platformBill = new PlatformBill();
            BeanUtils.copyProperties(e, platformBill);
            // Clearing the copied id lets insert assign a new key, and the source bill's id is
            // kept in billId instead.
            platformBill.setId(null);
            platformBill.setBillId(e.getId());
            platformBill.setContrastDate(requestBillVo.getBillDate());
            platformBill.setContrastState(ContrastEnum.UN_CONTRAST.getValue());
            // A paid status becomes SUCCESS and a refunded status becomes REFUND. Any other status
            // leaves tradeState as the property copy left it.
            if (e.getStatus() == OrderStatusEnum.PAID.getValue()) {
                platformBill.setTradeState("SUCCESS");
            }else if (e.getStatus() == OrderStatusEnum.HAVE_A_REFUND.getValue()) {
                platformBill.setTradeState("REFUND");
            }
            platformBillMapper.insert(platformBill);
        });
    }
}
