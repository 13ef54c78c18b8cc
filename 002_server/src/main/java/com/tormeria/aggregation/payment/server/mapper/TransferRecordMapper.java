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
     * Does not extend BaseMapper, so this batch insert is the only write method; the list is bound
     * as "transferRecordList".
     */
    void insertList(@Param("transferRecordList") List<TransferRecord> transferRecordList);
}
