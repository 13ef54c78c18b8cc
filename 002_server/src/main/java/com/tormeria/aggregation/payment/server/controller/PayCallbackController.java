/*
 * Manages payment callback records under payCallback: save, update, lookup, delete, paging, and a
 * check that a service code is free for a merchant. Every handler delegates to PayCallbackService
 * and builds the BaseResponse here. Save and update echo back the object they received rather than
 * a value from the service, while delete reports the integer the service returns.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.PayCallback;
import com.tormeria.aggregation.payment.common.vo.paycallbackvo.RequestCallBackVo;
import com.tormeria.aggregation.payment.common.vo.paycallbackvo.RequestPagePayCallBackVo;
import com.tormeria.aggregation.payment.server.service.PayCallbackService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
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

/**
 * @Description Pay_callback 控制器
 **/
@RequestMapping("payCallback")
@RestController
@Api(tags = "支付回调接口")
public class PayCallbackController {

    private static final Logger log =  LoggerFactory.getLogger(PayCallbackController.class);

    @Autowired
    private PayCallbackService payCallbackService;


    @PostMapping("save")
    @ApiOperation("保存支付回调参数")
    public BaseResponse save(@RequestBody RequestCallBackVo payCallback){

        // The response body is the request VO itself, so it shows what the caller sent plus any
        // changes the service made to that same object.
        payCallbackService.save(payCallback);
        return BaseResponse.success(payCallback);

    }

    @PostMapping("update")
    @ApiOperation("更新支付回调参数")
    public BaseResponse update(@RequestBody PayCallback payCallback){
        payCallbackService.update(payCallback);
        return BaseResponse.success(payCallback);
    }


    @PostMapping("getById")
    @ApiOperation("根据id查询")
    public BaseResponse  getById(@RequestParam("id") Long id){
        PayCallback payCallback = payCallbackService.getById(id);
        return BaseResponse.success(payCallback);
    }

    @PostMapping("deleteById")
    @ApiOperation("根据id删除")
    public BaseResponse  deleteById(@RequestParam("id") Long id){
        // The integer returned by the service is passed through as the response data, even when it
        // is zero.
        int count = payCallbackService.delete(id);
        return BaseResponse.success(count);
    }

    /**
     * Paging parameters travel in the JSON body here, unlike the channel controller, which takes
     * them as request parameters.
     */
    @PostMapping("getPage")
    @ApiOperation("分页查询")
    public BaseResponse<IPage<PayCallback>> getPage(@RequestBody RequestPagePayCallBackVo requestPagePayCallBackVo){
        IPage<PayCallback> mchIPage = payCallbackService.getPage(requestPagePayCallBackVo);
        return BaseResponse.success(mchIPage);

    }

    /**
     * id is optional and arrives as null when omitted; mchCode is required, although the Swagger
     * annotations list only id and serviceCode.
     */
    @GetMapping("/checkservicecode")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "id", paramType = "query", dataType = "long",required = false),
            @ApiImplicitParam(name = "serviceCode", paramType = "query", dataType = "String"),
    })
    public BaseResponse checkServiceCode(@RequestParam(value = "id",required = false)Long id, @RequestParam("mchCode")String mchCode, @RequestParam("serviceCode") String serviceCode){
        Boolean flag = payCallbackService.checkServiceCode(id, mchCode, serviceCode);
        // A true result from the service gives a success with no data; false gives the error
        // saying the service code already exists.
        if (flag) {
            return BaseResponse.success();
        } else {
            return BaseResponse.error("业务编码已存在");
        }
    }




}
