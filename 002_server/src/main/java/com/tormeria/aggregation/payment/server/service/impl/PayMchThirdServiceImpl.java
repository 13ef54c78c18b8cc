/*
 * Lists a merchant's third-party records through the list method inherited from MyBatis-Plus
 * ServiceImpl, keeping only rows with status 1 and optionally narrowing by type.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.aggregation.payment.common.model.PayMchThird;
import com.tormeria.aggregation.payment.server.mapper.PayMchThirdMapper;
import com.tormeria.aggregation.payment.server.service.PayMchThirdService;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 商户信息表 支付领域 服务实现类
 * </p>
 *

 */
@Slf4j
@Service
@AllArgsConstructor
public class PayMchThirdServiceImpl extends ServiceImpl<PayMchThirdMapper, PayMchThird> implements PayMchThirdService {
    private final PayMchThirdMapper payMchThirdMapper;
    /**
     * 获取指定商户下所有第三方资料
     *
     * @param payMchId
     * @param mchType
     * @return
     */
    @Override
    public List<PayMchThird> queryThirdMch(Long payMchId, String mchType) {
        LambdaQueryWrapper<PayMchThird> qw = new LambdaQueryWrapper<>();
        qw.eq(PayMchThird::getStatus,1);
        qw.eq(PayMchThird::getPayMchId,payMchId);
        // The type condition is added only when mchType is non-blank, so a null or blank type
        // returns records of every type for the merchant.
        qw.eq(StringUtils.isNotBlank(mchType),PayMchThird::getMchType,mchType);
        List<PayMchThird> list = this.list(qw);

        return list;
    }
}
