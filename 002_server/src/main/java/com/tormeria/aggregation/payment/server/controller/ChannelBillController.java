/*
 * Serves channel bill data as JSON under /channel_bill. One endpoint downloads bills from the
 * third-party channel for the posted query. The other reads bills for a reconciliation date and a
 * list of merchant ids. Both wrap the service's list in a success response.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.vo.RequestBillVo;
import com.tormeria.aggregation.payment.server.service.ChannelBillService;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.ChannelBillBO;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 渠道账单
 */
@RestController
@Api(tags = "渠道账单")
@RequestMapping(value = "/channel_bill",produces = "application/json;charset:UTF-8")
public class ChannelBillController {
    private final static Logger log = LoggerFactory.getLogger(ChannelBillController.class);

    @Autowired
    private ChannelBillService channelBillService;

    @PostMapping("/download_channel_bill")
    @ApiOperation("下载第三方账单")
    public BaseResponse<List<ChannelBillBO>> downloadChannelBill(@RequestBody RequestBillVo requestBillVo){
        // Calls newDownloadChannelBill and logs the full list through string concatenation, which
        // builds the text even when info logging is off.
        List<ChannelBillBO> channelBillBoS = channelBillService.newDownloadChannelBill(requestBillVo);
        log.info("第三方账单查询结果:"+channelBillBoS);
        return BaseResponse.success(channelBillBoS);
    }

    @GetMapping("/getBillsByDate")
    @ApiOperation("根据对账日期查询对账单信息")
    public BaseResponse<List<ChannelBillBO>> getBillsByDate(@RequestParam(value = "contrastDate", required = false) String contrastDate,
            @RequestParam("merchantIds") List<Long> merchantIds) {
        // StringUtils.isEmpty is true for both null and an empty string, so an omitted or empty
        // contrastDate falls back to DateUtils.getBeforeDay(); merchantIds stays required.
        if (StringUtils.isEmpty(contrastDate)) {
            contrastDate = DateUtils.getBeforeDay();
        }
        log.info("获取{}对账单信息", contrastDate);
        // merchantIds binds from repeated or comma-separated values; for example, merchantIds=1,2
        // gives the list [1, 2].
        return BaseResponse.success(channelBillService.getBillsByDate(contrastDate, merchantIds));
    }

}
