/*
 * Queries mch_chan, which ties a merchant code (mch_code) to channel codes (chan_code), types and
 * a param value. Lookups go by merchant id, apply code, merchant number, channel and type, and one
 * update rewrites param for a code, channel and type.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.MchChan;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 商户微信支付宝配置表
 */
public interface MchChanMapper extends BaseMapper<MchChan> {
    List<MchChan> selectMchChanListByMchId(@Param("mchId") Long mchId, @Param("applyCode") String applyCode);

    List<String> getPayChannelByCode(@Param("applyCode") String applyCode);

    List<MchChan> getByMchCodeList(@Param("list") List<Long> list);

    /**
     * Returns every row for that merchant code and channel, across all types.
     */
    @Select("select * from mch_chan where mch_code=#{applyCode} and chan_code=#{chanCode}")
    List<MchChan> getApplyCodeAndChannel(@Param("applyCode") String applyCode, @Param("chanCode") String chanCode);

    /**
     * group by chan_code lists each channel code only once.
     */
    @Select("select chan_code from mch_chan where mch_code=#{applyCode} group by chan_code")
    List<String> getMchPayChan(@Param("applyCode") String applyCode);

    /**
     * The applyCode argument binds as mchCode, and each type appears once.
     */
    @Select("select type from mch_chan where mch_code=#{mchCode} and chan_code=#{chanCode} group by type")
    List<String> getMchPayWay(@Param("mchCode") String applyCode, @Param("chanCode") String chanCode);

    List<MchChan> selectListByChanCode(String chanCode);

    /**
     * Single-object result, so several rows sharing code, channel and type make MyBatis throw.
     */
    MchChan selectThirdMchChan(@Param("mchCode") String mchCode, @Param("chanCode") String chanCode,  @Param("type")String type);

    String selectParamByAppId(String appId);

    String selectNum(String platformOrgNo);

    MchChan selectTransferMchChan(@Param("merchantNum") String merchantNum, @Param("chanCode") String chanCode, @Param("type")String type);

    MchChan selectOneByCode(@Param("mchCode") String applyCode, @Param("chanCode") String chanCode, @Param("type") String type);


    /**
     * platformOrgNo binds as mchCode and productCode as type. param is the value written.
     */
    void updateOneByCodeAndChannelCode(@Param("mchCode") String platformOrgNo, @Param("chanCode") String chanCode, @Param("type") String productCode, @Param("param") String param);
}
