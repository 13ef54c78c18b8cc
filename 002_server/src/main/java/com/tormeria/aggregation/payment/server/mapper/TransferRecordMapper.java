package com.tormeria.aggregation.payment.server.mapper;

import com.tormeria.aggregation.payment.common.model.TransferRecord;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Description TransferRecordMapper
 */
@Mapper
public interface TransferRecordMapper {


    /**
     * Does not extend BaseMapper; the list is bound as "transferRecordList".
     */
    void insertList(@Param("transferRecordList") List<TransferRecord> transferRecordList);

    /** Stamps a batch's records with the batch id that WeChat gave it. */
    void updateBatchId(@Param("outBatchNo") String outBatchNo, @Param("batchId") String batchId);

    /** Removes the records of a batch that was refused, which have no batch id. */
    void deleteUnsent(@Param("outBatchNo") String outBatchNo);
}
