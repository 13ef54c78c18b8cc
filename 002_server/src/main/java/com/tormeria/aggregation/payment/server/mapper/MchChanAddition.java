package com.tormeria.aggregation.payment.server.mapper;

/**
 * 交易服务直清商户表
 */
public interface MchChanAddition {
}
