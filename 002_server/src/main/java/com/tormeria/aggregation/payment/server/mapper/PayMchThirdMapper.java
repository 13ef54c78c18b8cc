package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PayMchThird;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Description 商户第三方信息Mapper
 */
@Mapper
public interface PayMchThirdMapper extends BaseMapper<PayMchThird> {

    /**
     * 根据mchCode 查询第三方信息
     * @param mchCodeList 商户号
     * @return 第三方信息list
     */
    List<PayMchThird> selectListByCodes(@Param("mchCodes") List<String> mchCodeList);
}
