/*
 * Manages payment application records. It creates them with a generated id and secret key, can add
 * a matching default merchant, lists them with their merchant-channel counts, rotates keys and
 * looks them up. Records reach the database through the apply and merchant mappers, and the
 * merchant-channel service supplies channel lists per application code. Creation and key rotation
 * both build the key the same way: randomSeed followed by MD5, so a key is the MD5 of 64 fresh hex
 * characters.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.vo.PayApplyReqVO;
import com.tormeria.aggregation.payment.common.vo.PayApplysReqVO;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.ResponseMchParamPageVo;
import com.tormeria.aggregation.payment.common.vo.mchvo.MerchantPayInfoVO;
import com.tormeria.aggregation.payment.server.enums.ApplyChannelEnum;
import com.tormeria.aggregation.payment.server.enums.ApplyStatusEnum;
import com.tormeria.aggregation.payment.server.mapper.PayApplyMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchAppLinkMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.utils.Md5Utils;
import com.tormeria.framework.response.BaseResponse;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PayApplyServiceImpl implements PayApplyService {

    private static final Logger log = LoggerFactory.getLogger(PayApplyServiceImpl.class);

    @Autowired
    private  PayApplyMapper payAppplyMapper;

    @Autowired
    private PayMchMapper payMchMapper;

    @Resource
    private PayMchAppLinkMapper payMchAppLinkMapper;

    @Autowired
    private MchChanService mchChanService;

    private static final String defaultCode = "defaultMch";

    private static final String defaultApplyType = "ZWBY";

    /**
     * Fallback channel count shown for an application whose channel lookup returns null.
     */
    private static final Integer mchChan = 1;

    private static final String remark = "给注册用户默认创建商户";

    private static final String rname = "支付中台";

    /**
     * One shared SecureRandom serves every call to randomSeed. SecureRandom is thread-safe, so
     * concurrent requests can share it.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Draws 32 random bytes and writes each one as two lowercase hex digits, giving a 64-character
     * string. The %02x padding keeps small values two characters wide, so byte 0x0a becomes "0a"
     * rather than "a".
     */
    private static String randomSeed() {
        byte[] bytes = new byte[32];
        SECURE_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }



    /**
     * Builds one response item per application of the company by copying matching bean properties.
     * It then sets mchChanNumber to the size of that application code's channel list. A null list
     * yields the fallback 1, while an empty list yields 0.
     */
    @Override
    public BaseResponse<List<PayApplysReqVO>> getAppliListCompanyId(Long companyId) {

        List<PayApply> payApplies = payAppplyMapper.selectPayApplyByCompanyId(companyId);
        List<PayApplysReqVO> reqVOList = new ArrayList<>();
        for (PayApply payApply : payApplies) {
            PayApplysReqVO payApplysReqVO = new PayApplysReqVO();
            BeanUtils.copyProperties(payApply,payApplysReqVO);
            List<ResponseMchParamPageVo> mchChanByApply = mchChanService.getMchChanByApply(payApply.getApplyCode());
            if (mchChanByApply != null){
                payApplysReqVO.setMchChanNumber(mchChanByApply.size());
            }else {
                payApplysReqVO.setMchChanNumber(mchChan);
            }
            reqVOList.add(payApplysReqVO);
        }
        return BaseResponse.success(reqVOList);
    }

    /**
     * Runs in one transaction that rolls back on any exception, so a failing merchant insert also
     * undoes the application insert.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public BaseResponse<PayApply> addPayApply(PayApplyReqVO payApplyReqVO) {
        PayApply payApply = new PayApply();
        BeanUtils.copyProperties(payApplyReqVO,payApply);
        // New applications start in the valid status whatever status the request carried, because
        // this overwrites the copied value.
        payApply.setStatus(ApplyStatusEnum.STATUS_VALID.getValue());
        // 生成 applyId、applyKey
        String encodeByMd5 = Md5Utils.encodeByMD5(payApplyReqVO.getApplyCode()+ System.currentTimeMillis());
        // applyId is the MD5 of the application code followed by the current epoch milliseconds.
        // Two creations with the same code therefore differ as long as they fall in different
        // milliseconds.
        payApply.setApplyId(encodeByMd5);
        // The secret key does not depend on the code or the time; it hashes a fresh random
        // 64-character hex string.
        payApply.setApplyKey(Md5Utils.encodeByMD5(randomSeed()));
        payAppplyMapper.insertSelectiveCourse(payApply);
        // 新增应用是自维用户，则给该用户添加默认商户
        if (!ApplyChannelEnum.ZWBY.getApplyChannel().equals(payApplyReqVO.getApplyType())) {
            return BaseResponse.success(payApply);
        }
        // Reached only for the ZWBY apply type. The default merchant takes the application's name
        // and code as its own, and applyCode links it back to the application.
        PayMch payMch = new PayMch();
        payMch.setName(payApplyReqVO.getApplyName());
        payMch.setCode(payApplyReqVO.getApplyCode());
        payMch.setApplyCode(payApplyReqVO.getApplyCode());
        payMch.setRemark(remark);
        payMch.setStatus(ApplyStatusEnum.STATUS_VALID.getValue());
        payMchMapper.insert(payMch);
        return BaseResponse.success(payApply);
    }

    /**
     * Writes only the fields set on the given entity, matched by primary key. The mapper's result
     * is ignored, and success is always returned.
     */
    @Override
    public BaseResponse<Object> updatePayApply(PayApply payApply) {
        payAppplyMapper.updateByPrimaryKeySelective(payApply);
        return BaseResponse.success();
    }

    /**
     * Replaces the secret key of the application with the given id and returns the new key to the
     * caller. An unknown id returns an error response and changes nothing.
     */
    @Override
    public BaseResponse<Object> createMd5(Long id) {
        PayApply payApply =  payAppplyMapper.queryObject(id);
        if(payApply == null){
            return BaseResponse.error("应用信息错误!");
        }
        String str = randomSeed();

        String md5Token =  Md5Utils.encodeByMD5(str);
        payApply.setApplyKey(md5Token);
        payAppplyMapper.updateByPrimaryKeySelective(payApply);
        return BaseResponse.success(md5Token);
    }

    @Override
    public  BaseResponse<Object> getPayApply(Long id){
        PayApply payApply =  payAppplyMapper.queryObject(id);
        if(payApply == null){
            return BaseResponse.error("应用信息错误!");
        }
        return BaseResponse.success(payApply);
    }

    @Override
    public PayApply getByApplyCode(String applyCode) {
        PayApply byApplyCode = payAppplyMapper.getByApplyCode(applyCode);
        // The stored type code is replaced by its display text on the returned object when the enum
        // knows it. Returns null if the code is not found.
        if (byApplyCode == null) {
            return null;
        }
        ApplyChannelEnum applyChannel = ApplyChannelEnum.getByApplyChannel(byApplyCode.getApplyType());
        if (applyChannel != null) {
            byApplyCode.setApplyType(applyChannel.getDisplay());
        }
        return byApplyCode;
    }

    @Override
    public List<PayApply> queryPayApply(Long payMchId, String applyCode){
        return  payAppplyMapper.queryPayApplyByPayMchId(payMchId,applyCode);
    }

    @Override
    public List<PayApply> queryPayApplyBetch(List<Long> payMchIds){
        return  payAppplyMapper.queryPayApplyBetch(payMchIds);
    }

    /**
     * merchantId must be decimal text: Long.parseLong throws NumberFormatException on other text
     * or on null, before any query runs.
     */
    @Override
    public BaseResponse getPayType(String merchantId,String merchantNum) {
        Long mchId = Long.parseLong(merchantId);
        List<MerchantPayInfoVO> merchantPayInfoVOList = payMchMapper.selectPayTypeByMerchantId(mchId,merchantNum);
        return BaseResponse.success(merchantPayInfoVOList);
    }
}
