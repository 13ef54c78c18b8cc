/*
 * Reads merchant rows in pay_mch through BaseMapper plus three custom lookups keyed by apply code
 * or merchant id and number.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.vo.mchvo.MerchantPayInfoVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * @Description 商户Mapper
 */
@Mapper
public interface PayMchMapper extends BaseMapper<PayMch> {
    PayMch selectPayMchByApplyCode(@Param("applyCode") String applyCode);

    /**
     * Returns only the code column, and limit 1 keeps it to one row when several share an apply
     * code; with no match it returns null.
     */
    @Select("select code from pay_mch where apply_code=#{applyCode} limit 1")
    String getMchCodeByApplyCode(String applyCode);

    List<MerchantPayInfoVO> selectPayTypeByMerchantId(@Param("merchantId") Long merchantId,
            @Param("merchantNum") String merchantNum);


}
