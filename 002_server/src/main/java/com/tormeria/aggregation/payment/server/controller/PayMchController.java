/*
 * Exposes merchant administration over HTTP under the payMch path: creating, updating, reading,
 * deleting and paging merchant records, plus uniqueness checks on merchant name and code. Each
 * handler passes its input straight to one of three injected services and wraps the result in
 * BaseResponse, so validation and persistence live in those services. The uniqueness checks come
 * in two kinds. The create-time checks treat any found record as a clash, while the update-time
 * checks also take the record's own id and leave the verdict to the service. The getMiddle
 * endpoints read application and third-party merchant rows and convert them to business view
 * objects before returning them.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.model.PayMchThird;
import com.tormeria.aggregation.payment.common.vo.mchvo.BusinessPayApplyVo;
import com.tormeria.aggregation.payment.common.vo.mchvo.BusinessThirdMchVo;
import com.tormeria.aggregation.payment.common.vo.mchvo.RequestMchVo;
import com.tormeria.aggregation.payment.common.vo.mchvo.RequestPageMchVo;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.service.PayMchService;
import com.tormeria.aggregation.payment.server.service.PayMchThirdService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.constraints.NotNull;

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
 * @Description: 商户接口
 */
@RestController
@Api(tags="商户接口")
@RequestMapping("payMch")
public class PayMchController {
    private static final Logger log = LoggerFactory.getLogger(PayMchController.class);

    @Autowired
    private PayMchService payMchService;
    @Autowired
    private PayApplyService payApplyServiceImpl;
    @Autowired
    private PayMchThirdService payMchThirdServiceImpl;
    /**
     * 保存商户
     * @param requestMchVo
     * @return
     */
    @PostMapping("save")
    @ApiOperation("保存商户")
    public BaseResponse save(@RequestBody RequestMchVo requestMchVo){
        // The response echoes the request VO rather than a reloaded record, so the caller gets
        // back what it sent plus only whatever the service changed on that same object.
        payMchService.save(requestMchVo);
        return BaseResponse.success(requestMchVo);
    }

    /**
     * 校验商户名称是否存在
     * @return
     */
    @ApiOperation("商户名称防重复验证")
    @GetMapping("/checkmchname")
    public BaseResponse checkMchName(@RequestParam("name")String  name){
        // A null lookup means no merchant has this name, which is the success case; any returned
        // record means the name is taken, and an error is returned instead.
        PayMch payMch = payMchService.checkMchName(name);
        if(payMch==null){
            return BaseResponse.success();
        }
        return BaseResponse.error("商户名称已存在");

    }
    /**
     * 校验商户编码是否存在
     * @return
     */
    @ApiOperation("商户名称防重复验证")
    @GetMapping("/checkmchcode")
    public BaseResponse checkMchCode(@RequestParam("code")String  code){
        // Same rule as the name check but against the merchant code: null from the service means
        // the code is free, and any record means it is already used.
        PayMch payMch = payMchService.checkMchCode(code);
        if(payMch==null){
            return BaseResponse.success();
        }
        return BaseResponse.error("商户编码已存在");

    }

    /**
     * 更新商户信息
     * @param payMch
     * @return
     */
    @PostMapping("update")
    @ApiOperation("更新商户信息")
    public BaseResponse update(@RequestBody PayMch payMch){
        // The incoming entity is passed to the service and then returned as sent, not re-read from
        // storage.
        payMchService.update(payMch);
        return BaseResponse.success(payMch);
    }

    /**
     * 根据id查询商户
     * @param id
     * @return
     */
    @PostMapping("getById")
    @ApiOperation("根据id查询商户")
    public BaseResponse getById(@RequestParam("id")Long id){
        // Although this is a read, it is mapped to POST with id as a request parameter; the
        // service's result, null included, goes into a success response without any check.
        PayMch payMch = payMchService.getById(id);
        return BaseResponse.success(payMch);
    }

    /**
     * 根据id删除
     * @param id
     * @return
     */
    @PostMapping("deleteById")
    @ApiOperation("根据id删除")
    public BaseResponse deleteById(@RequestParam("id")Long id){
        // The count the service reports is handed back as the payload, so a count of 0 tells the
        // client nothing was deleted even though the response itself signals success.
        int count = payMchService.delete(id);
        return BaseResponse.success(count);
    }

    /**
     * 分页查询
     * @param requestPageMchVo
     * @return
     */
    @PostMapping("/getPage")
    @ApiOperation("分页查询")
    public BaseResponse<IPage<PayMch>> getPage(@RequestBody RequestPageMchVo requestPageMchVo) {
        IPage<PayMch> mchIPage = payMchService.getPage(requestPageMchVo);
        return BaseResponse.success(mchIPage);
    }

    /**
     *  更新商户信息名称校验
     * @return
     */
    @GetMapping("/updatecheckname")
    @ApiOperation("更新商户信息名称校验")
    public BaseResponse uodateCheckName(@RequestParam("id") Long id,@RequestParam("name") String name ){
        // The meaning is inverted from the create-time checks: the service returns true when the
        // name may be used by merchant id, and only false yields the error. The Boolean is unboxed
        // by the if, so the service must not return null here.
        Boolean flag =payMchService.updateCheckName(id,name);
        if(flag){
            return BaseResponse.success();
        }
        return BaseResponse.error("商户名已存在!");
    }
    /**
     *  更新商户信息编码校验
     * @return
     */
    @GetMapping("/updatecheckcode")
    @ApiOperation("更新商户信息编码校验")
    public BaseResponse uodateCheckCode(@RequestParam("id") Long id,@RequestParam("code") String code ){
        // Same inverted rule for the code: true lets the update proceed, false reports that the
        // code is taken, and a null result would fail on unboxing.
        Boolean flag =payMchService.updateCheckCode(id,code);
        if(flag){
            return BaseResponse.success();
        }
        return BaseResponse.error("商户编码已存在!");
    }

    /**
     * 获取所有商户
     * @return
     */
    @ApiOperation("获取商户列表")
    @PostMapping("/getpaymchlist")
    public BaseResponse getPayMchList(){
        List<PayMch> payMchList = payMchService.getAllPayMch();
        return BaseResponse.success(payMchList);
    }

    /**
     * 根据applyCode应用code获取商户信息
     * @Param applyCode 应用code
     * @Return
     */
    @PostMapping("/get_by_applyCode")
    @ApiOperation("根据applyCode应用code获取商户信息")
    public BaseResponse getByApplyCode(@RequestParam("applyCode") String applyCode){
        // Looks up the merchant that owns the given application code; the result goes back as is,
        // without a null check.
        PayMch payMch = payMchService.getByApplyCode(applyCode);
        return BaseResponse.success(payMch);
    }
    /**
     * 根据支付商户id查询商户下应用信息集合
     * @Param payMchId 支付商户id applyCode应用code
     * @Return
     */
    @PostMapping("/getMiddlePayApply")
    @ApiOperation("根据支付商户id查询商户下应用信息集合")
    public BaseResponse<List<BusinessPayApplyVo>> getMiddleMchs(@NotNull Long payMchId,String applyCode){
        //获取中间库数据
        List<PayApply> list = payApplyServiceImpl.queryPayApply(payMchId,applyCode);
        //数据转换
        List<BusinessPayApplyVo> convert = BusinessPayApplyVo.convert(list);
        // payMchId and applyCode carry no @RequestParam, so Spring binds them from request
        // parameters of the same names. The PayApply rows from the service are converted to
        // BusinessPayApplyVo before wrapping, so callers never receive the entity itself.
        return BaseResponse.success(convert);
    }
    /**
     * 根据支付商户id查询商户下第三方商户信息集合
     * @Param payMchId 支付商户id mchCode商户号
     * @Return
     */
    @PostMapping("/getMiddleThirdMch")
    @ApiOperation("根据支付商户id查询商户下第三方商户信息集合")
    public BaseResponse<List<BusinessThirdMchVo>> getMiddleThirdMch(@NotNull Long payMchId,String mchCode){
        //获取中间库数据
        List<PayMchThird> list = payMchThirdServiceImpl.queryThirdMch(payMchId,mchCode);
        //数据转换
        List<BusinessThirdMchVo> convert = BusinessThirdMchVo.convert(list);
        // Mirrors the application query: third-party merchant rows filtered by payMchId and
        // mchCode are turned into BusinessThirdMchVo objects before being returned.
        return BaseResponse.success(convert);
    }
    /**
     * 根据批量支付商户id查询商户下应用信息集合
     * @Param payMchIds 支付商户id
     * @Return
     */
    @GetMapping("/getMiddlePayApplyBetch")
    @ApiOperation("根据批量支付商户id查询商户下应用信息集合")
    public BaseResponse<List<BusinessPayApplyVo>> getMiddlePayApplyBetch(@RequestParam("payMchIds") List<Long> payMchIds){
        //获取中间库数据
        List<PayApply> list = payApplyServiceImpl.queryPayApplyBetch(payMchIds);
        //数据转换
        List<BusinessPayApplyVo> convert = BusinessPayApplyVo.convert(list);
        // payMchIds is bound from the query string, so ?payMchIds=1,2,3 or three repeated
        // payMchIds parameters both yield the list [1, 2, 3]. The rows for all those merchants are
        // then converted in one pass; unlike the single-merchant query, this endpoint is GET.
        return BaseResponse.success(convert);
    }
}
