/*
 * Exposes merchant channel parameters over HTTP. Each handler passes its request object or id to
 * MchChanService and, except for getappid, wraps the result in BaseResponse.success. The
 * crt_upload endpoint stands apart: it reads an uploaded certificate file as UTF-8 text and
 * returns the file name and full contents in a CrtUploadResp without storing anything. The
 * controller holds only the logger and the injected service.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.vo.RequestGetAppIdVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestAddMchParamVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestGetMchChatVO;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestMchParamVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestSaveMchParamVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.ResponseMchParamPageVo;
import com.tormeria.aggregation.payment.common.vo.transfer.CrtUploadResp;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
import org.springframework.web.multipart.MultipartFile;

/**
 * 商户渠道参数控制层
 *
 */
@RestController
@Api(tags = "商户渠道参数")
@RequestMapping("/mchchan")
public class MchChanController {

    /**
     * Used only when reading an uploaded file fails.
     */
    private final static Logger log = LoggerFactory.getLogger(MchChanController.class);

    /**
     * Every endpoint except crt_upload delegates to this service.
     */
    @Autowired
    private MchChanService mchChanService;

    /**
     * Any exception from the service propagates. Success carries no data, so the client learns
     * nothing about the saved record here.
     */
    @PostMapping("/save")
    @ApiOperation(value = "保存商户渠道参数")
    public BaseResponse save(@RequestBody RequestSaveMchParamVo requestSaveMchParamVo) {
        // 逻辑放在service
        mchChanService.save(requestSaveMchParamVo);
        return BaseResponse.success();
    }

    /**
     * Adds channel parameters for an application; like save, it returns an empty success when the
     * service call does not throw.
     */
    @PostMapping("/add_mch_chan")
    @ApiOperation(value = "添加应用渠道参数")
    public BaseResponse addMchChan(@RequestBody RequestAddMchParamVo requestAddMchParamVo){
        mchChanService.addMchChan(requestAddMchParamVo);
        return BaseResponse.success();
    }

    /**
     * Takes the same view type that getById and getPage return, so a client can send an edited
     * item straight back.
     */
    @PostMapping("/update")
    @ApiOperation(value = "更新商户渠道参数信息")
    public BaseResponse update(@RequestBody ResponseMchParamPageVo mchChan) {
        mchChanService.update(mchChan);
        return BaseResponse.success();
    }

    /**
     * This is a POST, but the id is read from a request parameter, not from a JSON body.
     */
    @PostMapping("/getById")
    @ApiOperation(value = "根据id查询")
    public BaseResponse getById(@RequestParam(value = "id") Long id) {

        ResponseMchParamPageVo mchChan = mchChanService.getById(id);
        return BaseResponse.success(mchChan);
    }

    /**
     * The int the service returns from delete is passed to the client as the response data.
     */
    @PostMapping("/deleteById")
    @ApiOperation(value = "根据id删除")
    public BaseResponse deleteById(@RequestParam(value = "id") Long id) {

        int count = mchChanService.delete(id);
        return BaseResponse.success(count);
    }

    /**
     * Paging and filtering happen in the service, which takes the criteria from the JSON body.
     */
    @PostMapping("/getPage")
    @ApiOperation(value = "分页查询")
    public BaseResponse<IPage<ResponseMchParamPageVo>> getPage(@RequestBody RequestMchParamVo requestMchParamVo) {
        IPage<ResponseMchParamPageVo> mchIPage = mchChanService.getPage(requestMchParamVo);
        return BaseResponse.success(mchIPage);
    }

    /**
     * The service builds the whole BaseResponse, so this handler adds no wrapping of its own.
     */
    @PostMapping("/getappid")
    public BaseResponse<List<String>> getAppIdByMchAndPayType(@RequestBody RequestGetAppIdVo requestGetAppIdVo){
        return mchChanService.getAppIdList(requestGetAppIdVo);
    }

    /**
     * Looks up channel parameters by merchant id and code from the JSON body and returns them as a
     * list, not a page.
     */
    @PostMapping("/get_mchChan_list")
    @ApiOperation(value = "根据id查询")
    public BaseResponse getMchChanByMchIdAndMchCode(@RequestBody RequestGetMchChatVO requestGetMchChatVO) {

        List<ResponseMchParamPageVo> mchIdAndMchCode = mchChanService.getMchChanByMchIdAndMchCode(requestGetMchChatVO);
        return BaseResponse.success(mchIdAndMchCode);
    }

    /**
     * applyCode comes from the query string, and all matching channel parameter records are
     * returned.
     */
    @GetMapping(value = "/getMchChans")
    @ApiOperation(value = "根据applyCode 查询")
    public BaseResponse getMchChanByApply(@RequestParam(value = "applyCode") String applyCode){
        List<ResponseMchParamPageVo> mchChanByApply = mchChanService.getMchChanByApply(applyCode);
        return BaseResponse.success(mchChanByApply);

    }
    /**
     * 上传文件
     */
    @ApiOperation(value = "支付宝应用crt证书上传专用接口", tags = "支付宝应用crt证书上传专用接口")
    @PostMapping(value = "/crt_upload")
    public BaseResponse<?> upload(@RequestParam("file") MultipartFile file) {
        try {
            // An empty upload is rejected before any stream is opened.
            if (file.isEmpty()) {// 校验文件体是否为空
                return BaseResponse.error("请选择文件");
            } else {
                // The name as the client sent it is returned to the caller unchanged.
                String originalFilename = file.getOriginalFilename();// 获取文件名
                // The bytes are decoded as UTF-8, so the certificate is treated as text such as
                // PEM. The try-with-resources block closes the reader, and with it the upload
                // stream.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder b = new StringBuilder();
                // Reads in chunks of 1024 chars and appends only the count actually read each
                // time. For example, a 2500-char file is read as 1024, 1024 and 452 chars, and
                // then the read returns -1.
                char[] buf = new char[1024];//读适量字符
                int numRead = 0;//本次读取的字符个数
                while ((numRead = br.read(buf)) != -1) {//判断有没读完，返回
                    String readData = String.valueOf(buf, 0, numRead);
                    b.append(readData);
                }
                // The whole file text goes back to the caller and is not persisted here.
                CrtUploadResp c = new CrtUploadResp(originalFilename, b.toString());// 组装返回对象
                return BaseResponse.success(c);// 返回json
                }
            }
        } catch (IllegalStateException | IOException e) {// 捕捉异常
            // The stack trace is logged at info level as an array string, and the client gets only
            // a generic failure message.
            log.info("文件上传失败,err={}", Arrays.toString(e.getStackTrace()));// 日志
            return BaseResponse.error("文件上传失败");
        }
    }



}
