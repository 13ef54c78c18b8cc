/*
 * Stores and reads merchant channel configuration rows (MchChan), each pairing a merchant with a
 * payment channel and keeping the channel parameters as a JSON string serialized from a
 * WxPayParam. The write paths (save, addMchChan, update) serialize the request's WxPayParam into
 * the param column, and the read paths parse that column back into a WxPayParam for callers.
 * Several lookups resolve a code in two steps: first as a merchant, then, if that finds nothing,
 * as an application code whose linked merchant is loaded through the application-merchant link.
 * Channel codes are resolved through PayChanMapper before MchChan rows are queried by merchant id
 * and channel id.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayChan;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.model.PayMchAppLink;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.RequestGetAppIdVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestAddMchParamVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestGetMchChatVO;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestMchParamVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestSaveMchParamVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.ResponseMchParamPageVo;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayApplyMapper;
import com.tormeria.aggregation.payment.server.mapper.PayChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchAppLinkMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.framework.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MchChanServiceImpl extends ServiceImpl<MchChanMapper, MchChan> implements MchChanService {
    private static final Logger log = LoggerFactory.getLogger(MchChanServiceImpl.class);
    @Autowired
    private MchChanMapper mchChanMapper;
    @Autowired
    private PayChanMapper payChanMapper;
    @Autowired
    private PayMchMapper payMchMapper;
    @Autowired
    private PayApplyMapper payAppplyMapper;
    @Autowired
    private PayMchAppLinkMapper payMchAppLinkMapper;

    /**
     * 新增配置项
     *
     * @param requestSaveMchParamVo
     */
    @Override
    public void save(RequestSaveMchParamVo requestSaveMchParamVo) {
        MchChan mchChan = new MchChan();
        // Copies the request's same-named properties onto the entity; status is set to 1 after the
        // copy, so any status the request carries is overwritten.
        BeanUtils.copyProperties(requestSaveMchParamVo, mchChan);
        mchChan.setStatus(1);
        String param = JSON.toJSONString(requestSaveMchParamVo.getWxPayParam());
        // merchantsMark is filled only for the WeChat channel, and it is the column
        // getByMerchantsId searches on. A WeChat request must therefore carry a WxPayParam,
        // because its mchAccount is read here.
        if (PayChanEnum.WECHAT.getDisplay().equals(requestSaveMchParamVo.getChanCode())) {
            // 微信支付设置商户号
            mchChan.setMerchantsMark(requestSaveMchParamVo.getWxPayParam().getMchAccount());
        }
        mchChan.setParam(param);
        mchChanMapper.insert(mchChan);
    }

    /**
     * 新增一个配置项
     *
     * @param requestAddMchParamVo
     */
    @Override
    public void addMchChan(RequestAddMchParamVo requestAddMchParamVo) {
        String applyCode = requestAddMchParamVo.getApplyCode();
        // Resolves the merchant first through the mapper's application-code query; if that yields
        // nothing, the application and its merchant link are loaded instead, and an
        // IllegalArgumentException is thrown when either is missing.
        PayMch payMch = payMchMapper.selectPayMchByApplyCode(applyCode);
        if (payMch == null) {
            // 按应用编码查应用，再通过应用与商户的关联查商户
            PayApply payApply = payAppplyMapper.getByApplyCode(applyCode);
            Optional.ofNullable(payApply).orElseThrow(() -> new IllegalArgumentException("应用编码无效请检查。applyCode=" + applyCode));
            PayMchAppLink payMchAppLink = payMchAppLinkMapper.selectOneByApplyId(payApply.getId());
            Optional.ofNullable(payMchAppLink).orElseThrow(() -> new IllegalArgumentException("应用未关联商户请检查。applyCode=" + applyCode));
            payMch = payMchMapper.selectById(payMchAppLink.getPayMchId());
        }

        MchChan mchChan = new MchChan();
        // The same copy, status and WeChat merchantsMark steps as save, followed by fields taken
        // from the resolved merchant and channel.
        BeanUtils.copyProperties(requestAddMchParamVo, mchChan);
        mchChan.setStatus(1);
        String param = JSON.toJSONString(requestAddMchParamVo.getWxPayParam());
        if (PayChanEnum.WECHAT.getDisplay().equals(requestAddMchParamVo.getChanCode())) {
            // 微信支付设置商户号
            mchChan.setMerchantsMark(requestAddMchParamVo.getWxPayParam().getMchAccount());
        }
        mchChan.setParam(param);
        mchChan.setMchName(requestAddMchParamVo.getMchName());
        // mchCode and mchId come from the resolved merchant, not the request, and overwrite
        // anything copyProperties set.
        mchChan.setMchCode(payMch.getCode());
        mchChan.setMchId(payMch.getId());
        String chanCode = requestAddMchParamVo.getChanCode();
        // Looks the channel up by code alone, with no status condition, unlike getPayChanCode. An
        // unknown code throws before insert, so a failed lookup never leaves a partial row.
        QueryWrapper<PayChan> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("code", chanCode);
        PayChan payChan = payChanMapper.selectOne(queryWrapper);
        Optional.ofNullable(payChan).orElseThrow(() -> new IllegalArgumentException("渠道编码无效请检查。chanCode=" + chanCode));
        mchChan.setChanId(payChan.getId());
        mchChan.setChanCode(chanCode);
        mchChanMapper.insert(mchChan);
    }

    /**
     * 编辑配置项
     *
     * @param responseMchParamPageVo
     */
    @Override
    public void update(ResponseMchParamPageVo responseMchParamPageVo) {
        MchChan mchChan = new MchChan();
        // The copied id selects the row for updateById. The param column is always rewritten from
        // the request's WxPayParam, and status is not touched here.
        BeanUtils.copyProperties(responseMchParamPageVo, mchChan);
        String param = JSON.toJSONString(responseMchParamPageVo.getWxPayParam());
        mchChan.setParam(param);
        mchChanMapper.updateById(mchChan);
    }

    /**
     * 根据id查询配置项
     */
    @Override
    public ResponseMchParamPageVo getById(Long id) {
        ResponseMchParamPageVo responseMchParamPageVo = new ResponseMchParamPageVo();
        MchChan mchChan = mchChanMapper.selectById(id);
        // A missing id returns an empty response object rather than null, so callers cannot tell
        // "not found" from an empty record by a null check.
        if (null == mchChan) {
            return responseMchParamPageVo;
        }
        // Parses the stored JSON param into a WxPayParam before the other properties are copied
        // across.
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
        BeanUtils.copyProperties(mchChan, responseMchParamPageVo);
        responseMchParamPageVo.setWxPayParam(wxPayParam);
        return responseMchParamPageVo;
    }

    /**
     * 根据id删除
     */
    @Override
    public int delete(Long id) {
        return mchChanMapper.deleteById(id);
    }

    /**
     * 配置项分页查询
     *
     * @param requestMchParamVo
     */
    @Override
    public IPage<ResponseMchParamPageVo> getPage(RequestMchParamVo requestMchParamVo) {
        MchChan wrapperMchChan = new MchChan();
        // The wrapper takes its conditions from the entity's non-null fields, so a request without
        // chanId and mchId pages over every row. For example, mchId=5 alone gives the condition
        // mch_id = 5.
        QueryWrapper<MchChan> wrapper = new QueryWrapper<>();
        if (null != requestMchParamVo.getChanId()) {
            wrapperMchChan.setChanId(requestMchParamVo.getChanId());
        }
        if (null != requestMchParamVo.getMchId()) {
            wrapperMchChan.setMchId(requestMchParamVo.getMchId());
        }
        wrapper.setEntity(wrapperMchChan);
        // Uses a raw IPage so that the same page object, which keeps its total and paging numbers,
        // can have its MchChan records replaced by response objects.
        IPage mchChanIPage = mchChanMapper.selectPage(new Page<MchChan>(requestMchParamVo.getPageNum(), requestMchParamVo.getPageSize()), wrapper);
        if (null == mchChanIPage) {
            return mchChanIPage;
        }
        List<MchChan> mchChans = mchChanIPage.getRecords();
        if (null == mchChans) {
            return mchChanIPage;
        }
        List<ResponseMchParamPageVo> responseMchParamPageVoList = new ArrayList<>();
        for (MchChan mchChan : mchChans) {
            ResponseMchParamPageVo responseMchParamPageVo = getResponseMchParamPageVo(mchChan);
            responseMchParamPageVoList.add(responseMchParamPageVo);
        }
        // Swaps the entity records for converted response objects. The page returned therefore
        // holds ResponseMchParamPageVo items.
        mchChanIPage.setRecords(responseMchParamPageVoList);
        return mchChanIPage;
    }

    /**
     * 渠道实体转换成微信实体
     *
     * @param mchChan
     */
    @Override
    public WxPayParam getWxPay(MchChan mchChan) {
        // Parses the entity's param JSON into a WxPayParam without loading anything.
        return JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
    }

    /**
     * 查询配置项的原始参数字符串，未找到时返回null
     */
    @Override
    public String getWxPayByMchCodeAndChanCodeAndType(String mchCode, String chanCode, String type) {
        // Returns the stored JSON string unparsed, or null when no row matches the code, channel
        // and type.
        MchChan mchChan = getMchChanByApplyAndChanCodeAndType(mchCode, chanCode, type);
        if (null == mchChan) {
            return null;
        }
        return mchChan.getParam();
    }

    /**
     * 通过商户号和渠道编码查询配置项
     *
     * @param applyCode
     * @param chanCode
     * @param type
     * @return
     */
    @Override
    public MchChan getMchChanByApplyAndChanCodeAndType(String applyCode, String chanCode, String type) {
        // The match is made entirely by the mapper's selectOneByCode query.
        MchChan mchChan = mchChanMapper.selectOneByCode(applyCode, chanCode, type);
        return mchChan;
    }

    /**
     * 根据渠道code去查询
     *
     * @param chanCode
     */
    private PayChan getPayChanCode(String chanCode) {
        // Matches only channels with status 1, and "limit 1" keeps selectOne to a single row if
        // several share the code. No match throws an IllegalArgumentException.
        PayChan wrapperpayChan = new PayChan();
        wrapperpayChan.setCode(chanCode);
        wrapperpayChan.setStatus(1);
        QueryWrapper<PayChan> payChanWrapper = new QueryWrapper<>(wrapperpayChan);
        payChanWrapper.last("limit 1");
        PayChan payChan = payChanMapper.selectOne(payChanWrapper);
        Optional.ofNullable(payChan).orElseThrow(() -> new IllegalArgumentException("渠道编码无效请检查。chanCode=" + chanCode));
        return payChan;
    }

    /**
     * 根据商户号去查询
     *
     * @param mchCode
     */
    private PayMch getPayMchCode(String mchCode) {
        // Tries an active merchant (status 1) with this code first. If there is none, the code is
        // treated as an application code, and the merchant is loaded through the application's
        // link. An unknown application or a missing link throws.
        PayMch wrapperPayMch = new PayMch();
        wrapperPayMch.setCode(mchCode);
        wrapperPayMch.setStatus(1);
        QueryWrapper payMchWrapper = new QueryWrapper<>(wrapperPayMch);
        payMchWrapper.last("limit 1");
        PayMch payMch = payMchMapper.selectOne(payMchWrapper);
        if (payMch == null) {
            PayApply payApply = payAppplyMapper.getByApplyCode(mchCode);
            Optional.ofNullable(payApply).orElseThrow(() -> new IllegalArgumentException("应用编码无效请检查。applyCode=" + mchCode));
            PayMchAppLink payMchAppLink = payMchAppLinkMapper.selectOneByApplyId(payApply.getId());
            Optional.ofNullable(payMchAppLink).orElseThrow(() -> new IllegalArgumentException("应用未关联商户请检查。applyCode=" + mchCode));
            payMch = payMchMapper.selectById(payMchAppLink.getPayMchId());
        }
        return payMch;
    }

    /**
     * 根据商户编号查询对应支付配置
     *
     * @param merchantsId
     * @return
     */
    @Override
    public WxPayParam getByMerchantsId(String merchantsId) {
        // Finds the first row whose merchantsMark equals the given value. Only WeChat rows get
        // merchantsMark set on insert, so other channels match only if set elsewhere.
        MchChan wrapperChan = new MchChan();
        wrapperChan.setMerchantsMark(merchantsId);
        QueryWrapper wrapper = new QueryWrapper<MchChan>(wrapperChan);
        wrapper.last("limit 1");
        MchChan mchChan = mchChanMapper.selectOne(wrapper);
        if (null == mchChan) {
            return null;
        }
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
        return wxPayParam;
    }

    /**
     * 根据商户号和chanCode来查询对应的配置
     *
     * @param mchCode
     * @param chanCode
     * @return
     */
    @Override
    public WxPayParam getMchChanByMchIdAndChanId(String mchCode, String chanCode, String type) {
        // Both helpers throw on unknown codes, so the MchChan query runs only when the merchant
        // and the active channel exist.
        PayMch tempPayMch = getPayMchCode(mchCode);
        PayChan tempPayChan = getPayChanCode(chanCode);
        MchChan wrappermchChan = new MchChan();
        wrappermchChan.setMchId(tempPayMch.getId());
        wrappermchChan.setChanId(tempPayChan.getId());
        // A blank type adds no condition, so the first row for the merchant and channel is
        // returned whatever its type.
        if (StringUtils.isNotBlank(type)) {
            wrappermchChan.setType(type);
        }
        QueryWrapper Wrapper = new QueryWrapper<MchChan>(wrappermchChan);
        Wrapper.last("limit 1");
        MchChan mchChan = mchChanMapper.selectOne(Wrapper);
        // No matching row gives null rather than an exception, unlike the merchant and channel
        // lookups above.
        if (null == mchChan) {
            return null;
        }
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
        return wxPayParam;
    }

    /**
     * 查询商户在指定支付通道下配置的所有AppId
     */
    @Override
    public BaseResponse<List<String>> getAppIdList(RequestGetAppIdVo requestGetAppIdVo) {
        // Uses the same merchant and channel resolution as getMchChanByMchIdAndChanId, throwing on
        // unknown codes.
        PayMch tempPayMch = getPayMchCode(requestGetAppIdVo.getMchCode());
        PayChan tempPayChan = getPayChanCode(requestGetAppIdVo.getPayChannel());

        MchChan wrappermchChan = new MchChan();
        wrappermchChan.setMchId(tempPayMch.getId());
        wrappermchChan.setChanId(tempPayChan.getId());
        QueryWrapper wrapper = new QueryWrapper<MchChan>(wrappermchChan);
        // Unlike the single-row lookups, this collects every row for the merchant and channel. An
        // empty list yields a success response with no AppIds.
        List<MchChan> mchChans = mchChanMapper.selectList(wrapper);
        if (null == mchChans) {
            return BaseResponse.error("查询的AppId集合为空");
        }
        List<String> appIds = new ArrayList<>();
        for (MchChan mchChan : mchChans) {
            // Each row's param is parsed to read its appId, so the result has one entry per
            // configuration row, duplicates included.
            WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
            appIds.add(wxPayParam.getAppId());
        }
        return BaseResponse.success(appIds);
    }

    /**
     * 根据code和对应的mchId来查询对应当前商户号中的配置项
     *
     * @param reqVo
     * @return
     */
    @Override
    public List<ResponseMchParamPageVo> getMchChanByMchIdAndMchCode(RequestGetMchChatVO reqVo) {
        // Filtering by merchant id and code is done by the mapper query; each row is then
        // converted through getResponseMchParamPageVo.
        List<MchChan> chanList = mchChanMapper.selectMchChanListByMchId(reqVo.getMchId(), reqVo.getMchCode());
        List<ResponseMchParamPageVo> paramPageVoList = new ArrayList<>();
        for (MchChan mchChan : chanList) {
            ResponseMchParamPageVo responseMchParamPageVo = getResponseMchParamPageVo(mchChan);
            paramPageVoList.add(responseMchParamPageVo);
        }
        return paramPageVoList;
    }

    /**
     * 根据应用编码查询所属商户的配置项，应用不存在或应用没有商户时返回null
     */
    @Override
    public List<ResponseMchParamPageVo> getMchChanByApply(String applyCode) {
        // Follows the same two-step merchant resolution as addMchChan, but returns null instead of
        // throwing when the application or its link is missing.
        PayMch payMch = payMchMapper.selectPayMchByApplyCode(applyCode);
        if (payMch == null) {
            PayApply payApply = payAppplyMapper.getByApplyCode(applyCode);
            if (payApply == null) {
                return null;
            }
            // 通过应用与商户的关联查商户
            PayMchAppLink payMchAppLink = payMchAppLinkMapper.selectOneByApplyId(payApply.getId());
            if (payMchAppLink == null) {
                return null;
            }
            payMch = payMchMapper.selectById(payMchAppLink.getPayMchId());
        }
        // Builds a request object so that the listing logic of getMchChanByMchIdAndMchCode is
        // reused for the resolved merchant.
        RequestGetMchChatVO requestGetMchChatVO = new RequestGetMchChatVO();
        requestGetMchChatVO.setMchCode(payMch.getCode());
        requestGetMchChatVO.setMchId(payMch.getId());
        return getMchChanByMchIdAndMchCode(requestGetMchChatVO);
    }


    /**
     * 转化
     *
     * @param mchChan
     * @return
     */
    private ResponseMchParamPageVo getResponseMchParamPageVo(MchChan mchChan) {
        ResponseMchParamPageVo responseMchParamPageVo = new ResponseMchParamPageVo();
        BeanUtils.copyProperties(mchChan, responseMchParamPageVo);
        // Parses the param JSON straight into WxPayParam, giving the same result type as the
        // JSONObject route used elsewhere in this class.
        WxPayParam wxPayParam = JSON.parseObject(mchChan.getParam(), WxPayParam.class);
        responseMchParamPageVo.setWxPayParam(wxPayParam);
        return responseMchParamPageVo;
    }

    /**
     * 根据mchCode 查询所有支持的支付通道
     *
     * @param mchCode 商户号
     * @return 支付通道码
     */
    @Override
    public List<String> getPayChannelByMchCode(String mchCode) {
        // The channel codes come directly from the mapper's getPayChannelByCode query for this
        // merchant code.
        return mchChanMapper.getPayChannelByCode(mchCode);
    }
}
