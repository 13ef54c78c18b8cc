/*
 * Exposes the /apply endpoints for a company's applications and forwards each call straight to
 * PayApplyService, returning the service's BaseResponse unchanged. No checks or wrapping happen
 * here, so the service builds both success and error responses. Every @RequestParam used here is
 * required, so Spring rejects a request missing companyId, id, merchantId or merchantNum before
 * the service runs.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.vo.PayApplyReqVO;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "公司应用")
@RequestMapping("/apply")
public class PayApplyController {

    private static final Logger log =  LoggerFactory.getLogger(PayApplyController.class);

    @Autowired
    private PayApplyService payApplyService;

    @GetMapping("/get_apply_list")
    @ApiOperation(value = "公司下所有应用",notes = "公司下所有应用")
    public BaseResponse getAppliListCompanyId(@RequestParam("companyId") Long companyId){
        return  payApplyService.getAppliListCompanyId(companyId);
    }

    /**
     * Paths without a leading slash, as here, still resolve under the class mapping, e.g.
     * /apply/save_pay_apply.
     */
    @PostMapping("save_pay_apply")
    @ApiOperation(value = "添加应用",notes = "添加应用")
    public BaseResponse savePayApply(@RequestBody PayApplyReqVO payApplyReqVO){
        return  payApplyService.addPayApply(payApplyReqVO);
    }

    /**
     * Takes the PayApply model itself as the body rather than a request VO, unlike the save
     * endpoint.
     */
    @PostMapping("update_pay_apply")
    @ApiOperation(value = "更新应用信息",notes = "更新应用信息")
    public BaseResponse updatePayApply(@RequestBody PayApply payApply){
        return  payApplyService.updatePayApply(payApply);
    }

    @GetMapping("get_pay_apply")
    @ApiOperation(value = "查询应用信息",notes = "查询应用信息")
    public BaseResponse getPayApply(@RequestParam("id") Long id){
        return  payApplyService.getPayApply(id);
    }

    /**
     * Returns whatever the service's createMd5 builds for the application with this id; the
     * controller computes nothing itself.
     */
    @GetMapping("/get_apply_key")
    @ApiOperation(value = "生产key",notes = "生产key")
    public BaseResponse createMd5(@RequestParam("id") Long id){
        return  payApplyService.createMd5(id);
    }

    /**
     * Unlike the lookups in the bill controller, the two codes are passed on without a blank
     * check, so an empty value still reaches the service.
     */
    @GetMapping("/get_pay_type")
    public BaseResponse getPayType(@RequestParam("merchantId") String  merchantId,@RequestParam("merchantNum") String merchantNum){
        return payApplyService.getPayType(merchantId,merchantNum);
    }
}
