/*
 * Answers bill statistics queries at /pay_data_statistics/query. It hands the validated request to
 * the statistics service inherited from BaseService and wraps the result in a success response.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.vo.datastatistics.PayDataStatisticsReqVO;
import com.tormeria.aggregation.payment.common.vo.datastatistics.PayDataStatisticsResp;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.framework.response.BaseResponse;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * ClassName: PayDataStatisticsController  <br/>
 * Function:账单统计 <br/>
 *
 */
@Controller
@RequestMapping(value = "/pay_data_statistics")
public class PayDataStatisticsController extends BaseService {

    private static final Logger log =  LoggerFactory.getLogger(PayDataStatisticsController.class);



    @RequestMapping(value = "/query")
    @ResponseBody
    public BaseResponse<PayDataStatisticsResp> queryPayDataStatistics(@Valid @RequestBody PayDataStatisticsReqVO
                                                                              payDataStatisticsReqVO){
        return BaseResponse.success(payBillDataStatisticsService.queryDataStatistics(payDataStatisticsReqVO));
    }
}
