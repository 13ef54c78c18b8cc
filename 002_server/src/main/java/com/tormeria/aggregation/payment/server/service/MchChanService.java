package com.tormeria.aggregation.payment.server.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.RequestGetAppIdVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestAddMchParamVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestGetMchChatVO;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestMchParamVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.RequestSaveMchParamVo;
import com.tormeria.aggregation.payment.common.vo.mchparamvo.ResponseMchParamPageVo;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

/**
 * 商户支付渠道配置
 */
public interface MchChanService extends IService<MchChan> {

    /**
     * 新增配置项
     *
     * @param requestSaveMchParamVo
     */
    void save(RequestSaveMchParamVo requestSaveMchParamVo);

    /**
     * 新增一个配置项
     *
     * @param requestAddMchParamVo
     */
    void addMchChan(RequestAddMchParamVo requestAddMchParamVo);

    /**
     * 编辑配置项
     *
     * @param responseMchParamPageVo
     */
    void update(ResponseMchParamPageVo responseMchParamPageVo);

    /**
     * 根据id查询配置项
     *
     * @param id
     * @return
     */
    ResponseMchParamPageVo getById(Long id);

    /**
     * 根据id删除
     *
     * @param id
     * @return
     */
    int delete(Long id);

    /**
     * 配置项分页查询
     *
     * @param requestMchParamVo
     * @return
     */
    IPage<ResponseMchParamPageVo> getPage(RequestMchParamVo requestMchParamVo);

    /**
     * 渠道实体转换成微信实体
     *
     * @param mchChan
     * @return
     */
    WxPayParam getWxPay(MchChan mchChan);

    /**
     * 查询配置项的原始参数字符串
     *
     * @param mchCode
     * @param chanCode
     * @param type
     * @return
     */
    String getWxPayByMchCodeAndChanCodeAndType(String mchCode, String chanCode, String type);

    /**
     * 通过应用编码和渠道编码查询配置项
     *
     * @param applyCode
     * @param chanCode
     * @param type
     * @return
     */
    MchChan getMchChanByApplyAndChanCodeAndType(String applyCode, String chanCode, String type);

    /**
     * 根据商户编号查询对应支付配置
     *
     * @param merchantsId
     * @return
     */
    WxPayParam getByMerchantsId(String merchantsId);

    /**
     * 根据商户号和渠道编码查询对应的配置
     *
     * @param mchCode
     * @param chanCode
     * @param type
     * @return
     */
    WxPayParam getMchChanByMchIdAndChanId(String mchCode, String chanCode, String type);

    /**
     * 查询商户在指定支付通道下配置的所有AppId
     *
     * @param requestGetAppIdVo
     * @return
     */
    BaseResponse<List<String>> getAppIdList(RequestGetAppIdVo requestGetAppIdVo);

    /**
     * 根据商户id和商户号查询配置项
     *
     * @param reqVo
     * @return
     */
    List<ResponseMchParamPageVo> getMchChanByMchIdAndMchCode(RequestGetMchChatVO reqVo);

    /**
     * 根据应用编码查询所属商户的配置项
     *
     * @param applyCode
     * @return
     */
    List<ResponseMchParamPageVo> getMchChanByApply(String applyCode);

    /**
     * 根据商户号查询所有支持的支付通道
     *
     * @param mchCode
     * @return
     */
    List<String> getPayChannelByMchCode(String mchCode);
}
