/*
 * Provides payChan endpoints for payment channels: create, update, read, delete, paging, listing
 * every channel, and checks that a name or code is unused. Each handler calls PayChanService and
 * wraps the result in BaseResponse. The two check endpoints share one pattern: the service returns
 * a Boolean, true maps to an empty success and false to a specific error message.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.PayChan;
import com.tormeria.aggregation.payment.common.vo.chanvo.RequestChanVo;
import com.tormeria.aggregation.payment.server.service.PayChanService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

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
 * @Description Pay_chan 控制器
 **/
@RestController
@Api(tags = "渠道接口")
@RequestMapping("payChan")
public class PayChanController {

    private static final Logger log =  LoggerFactory.getLogger(PayChanController.class);

        @Autowired
        private PayChanService payChanService;


    @PostMapping("save")
    @ApiOperation("保存渠道")
    public BaseResponse save(@RequestBody RequestChanVo requestChanVo){
        // Save replies with a success that carries no data, so the caller learns nothing about the
        // created channel from this response.
        payChanService.save(requestChanVo);
        return BaseResponse.success();
    }

    @PostMapping("update")
    @ApiOperation("更新渠道信息")
    public BaseResponse update(@RequestBody PayChan payChan){
        // Update instead echoes the submitted PayChan object back as the response data.
        payChanService.update(payChan);
        return BaseResponse.success(payChan);
    }


    @PostMapping("getById")
    @ApiOperation("根据id查询")
    public BaseResponse  getById(@RequestParam("id") Long id){
      PayChan payChan = payChanService.getById(id);
      return BaseResponse.success(payChan);
    }

    @PostMapping("deleteById")
    @ApiOperation("根据id删除")
    public BaseResponse  deleteById(@RequestParam("id") Long id){
      // Returns the integer from the service's delete as data without turning it into an error, so
      // a count of 0 is still a success response.
      int count = payChanService.delete(id);
      return BaseResponse.success(count);
    }

    @PostMapping("getPage")
    @ApiOperation("分页查询")
    public BaseResponse<IPage<PayChan>> getPage(@RequestParam("pageNum") int pageNum,@RequestParam("pageSize") int pageSize){
        // pageNum and pageSize are required ints passed straight to the service, with no range
        // check here on zero or negative values.
        IPage<PayChan> mchIPage = payChanService.getPage(pageNum,pageSize);
        return BaseResponse.success(mchIPage);
    }


    @GetMapping("/checkchanname")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "id", paramType = "query",required = false),
            @ApiImplicitParam(name = "name", paramType = "query",required = true),
    })
    public BaseResponse checkChanName(@RequestParam(value = "id",required = false)Long id, @RequestParam("name") String name){
        // id may be omitted, and then it reaches the service as null; true from the service means
        // the name is acceptable, and false returns the duplicate-name error.
        Boolean flag = payChanService.checkChanName(id, name);
        if (flag) {
            return BaseResponse.success();
        } else {
            return BaseResponse.error("渠道名称已存在");
        }
    }

    @GetMapping("/checkchancode")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "id", paramType = "query",required = false),
            @ApiImplicitParam(name = "code", paramType = "query",required = true),
    })
    public BaseResponse checkChanCode(@RequestParam(value = "id",required = false)Long id, @RequestParam("code") String code){
        // Same pattern as the name check, applied to the channel code with its own duplicate-code
        // message.
        Boolean flag = payChanService.checkChanCode(id, code);
        if (flag) {
            return BaseResponse.success();
        } else {
            return BaseResponse.error("渠道编码已存在");
        }
    }

    @PostMapping("/getallpaychan")
    @ApiOperation("获取全部支付渠道")
    public  BaseResponse getAllPayChan(){
        // Returns the full list with no paging or filter, as a POST without parameters.
        List<PayChan> payChans = payChanService.getAllPayChan();
        return BaseResponse.success(payChans);
    }



}
