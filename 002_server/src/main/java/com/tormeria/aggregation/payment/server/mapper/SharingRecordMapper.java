/*
 * Persists profit-sharing records. It finds them by out trade number, either as a list or as one
 * record, or by the third-party share trade number, and it inserts batches bound as
 * sharingRecordList.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.SharingRecord;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Inherits BaseMapper's generic CRUD for SharingRecord alongside the three lookups and batch
 * insert below.
 */
public interface SharingRecordMapper extends BaseMapper<SharingRecord> {

    /**
     * 根据退款请求单号查询
     * @param refundNo
     * @return
     */
    List<SharingRecord> selectListByOutTradeNo(String refundNo);

    /**
     *  根据退款请求单号查询
     * @param transferNo
     * @return
     */
    SharingRecord selectOneByOutTradeNo(String transferNo);

    /**
     * 根据第三方流水号查询分账记录
     * @param tranNo
     * @return
     */
    SharingRecord selectOneByShareTradeNo(String tranNo);

    /**
     * 批量插入
     * @param sharingRecordList
     */
    void insertList(@Param("sharingRecordList") List<SharingRecord> sharingRecordList);
}
