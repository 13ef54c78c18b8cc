/*
 * Starts a profit-sharing split and reads back its results under /profitSharing. Each handler
 * passes its request to PaymentProfitSharingService and returns that service's response without
 * changes.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.server.hypay.HyPay.ProfitSharingReqVO;
import com.tormeria.aggregation.payment.server.service.profit.sharing.PaymentProfitSharingService;
import com.tormeria.framework.response.BaseResponse;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 分账发起
 **/
@RestController
@RequestMapping("/profitSharing")
public class ProfitSharingController {

    private static final Logger log =  LoggerFactory.getLogger(ProfitSharingController.class);

    @Resource
    private PaymentProfitSharingService paymentProfitSharingService;

    /**
     * 分账操作
     * @param profitSharingReqVO
     * @return
     */
    @PostMapping("/hy_profitSharing")
    public BaseResponse<Object> hyProfitSharingStart(@RequestBody ProfitSharingReqVO profitSharingReqVO){
        return paymentProfitSharingService.profitSharing(profitSharingReqVO);
    }

    /**
     * 查询分账结果
     * @param outTradeNo
     * @return
     */
    @PostMapping("/profitSharingOperatingDate")
    public BaseResponse<Object> sharingOperatingDataList(@RequestParam("outTradeNo") String outTradeNo){
        // Results are looked up by outTradeNo, taken from a request parameter even though the
        // endpoint uses POST; a request without it is rejected before the service is called.
        return paymentProfitSharingService.getProfitSharingData(outTradeNo);
    }
}
