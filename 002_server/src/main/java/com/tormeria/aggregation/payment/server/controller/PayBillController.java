/*
 * Serves /payBill read endpoints: single bill detail, paged bill queries, and the channel and
 * pay-way lists for a merchant code. Each handler gets plain data from PayBillService and wraps it
 * in BaseResponse.success itself. The two lookup endpoints validate their codes first, and if a
 * code is blank they answer with BaseResponse.error instead of calling the service.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.PayChanResponse;
import com.tormeria.aggregation.payment.common.vo.PayWayResponse;
import com.tormeria.aggregation.payment.common.vo.paybillvo.PayBillQueryVO;
import com.tormeria.aggregation.payment.common.vo.paybillvo.RequesstPayBillPageVo;
import com.tormeria.aggregation.payment.common.vo.paybillvo.ResponsePayBillDetailVo;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description Pay_bill 控制器
 **/
@RestController
@Api(tags = "账单接口")
@RequestMapping("/payBill")
public class PayBillController {

    private static final Logger log =  LoggerFactory.getLogger(PayBillController.class);

        @Autowired
        private PayBillService payBillService;



    /**
     * Mapped to POST even though it only reads, with id taken from the query string or form data
     * rather than from a JSON body.
     */
    @PostMapping("getById")
    @ApiOperation("根据id查询")
    public BaseResponse  getById(@RequestParam("id") Long id){
      ResponsePayBillDetailVo payBill = payBillService.getById(id);
      return BaseResponse.success(payBill);
    }

    @PostMapping("getPage")
    @ApiOperation("分页查询")
    public BaseResponse<IPage<PayBill>> getPage(@RequestBody RequesstPayBillPageVo requesstPayBillPageVo){
        IPage<PayBill> mchIPage = payBillService.getPage(requesstPayBillPageVo);
        return BaseResponse.success(mchIPage);
    }


    /**
     * Logs the query object and the resulting page around the service call, so readable log lines
     * depend on their toString output.
     */
    @PostMapping("/query_pay_bill")
    public BaseResponse<IPage<PayBill>> queryPayBill(@RequestBody PayBillQueryVO payBillQueryVO){
        log.info("请求参数:["+payBillQueryVO+"]");
        IPage<PayBill> payBillPage = payBillService.queryPayBill(payBillQueryVO);
        log.info("查询账单数据结果:["+payBillPage+"]");
        return BaseResponse.success(payBillPage);
    }


    @GetMapping("/query_pay_channel")
    public  BaseResponse<List<PayChanResponse>> queryPayChan(@RequestParam("mchCode") String mchCode){
      // @RequestParam already rejects a missing mchCode; isNotBlank also catches a value that is
      // present but empty or whitespace, e.g. mchCode=%20 returns the error.
      if(StringUtils.isNotBlank(mchCode)){
          return BaseResponse.success(payBillService.queryPayChan(mchCode));
      }else {
          return BaseResponse.error("商户号不能为空");
      }
    }


    @GetMapping("query_pay_way")
    public BaseResponse<List<PayWayResponse>> queryPayWay(@RequestParam("mchCode") String mchCode,@RequestParam("chanCode") String chanCode){
        // Both codes must be non-blank; if either fails, e.g. mchCode=M1 with an empty chanCode,
        // one shared error message is returned and the service is not called.
        if(StringUtils.isNotBlank(mchCode)&&StringUtils.isNotBlank(chanCode)){
            return BaseResponse.success(payBillService.queryPayWay(mchCode,chanCode));
        }else {
            return BaseResponse.error("商户号或者渠道号不能为空");
        }
    }



}
