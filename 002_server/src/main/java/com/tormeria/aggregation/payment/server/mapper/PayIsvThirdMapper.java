/*
 * Reads service-provider base rows: one by id, several matching the ISV org ids carried in a list
 * of SharingSftpBO, and the batch URL for one ISV org id.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PayIsvThird;
import com.tormeria.aggregation.payment.server.mybank.bo.SharingSftpBO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 服务商基础信息表
 */
@Mapper
public interface PayIsvThirdMapper extends BaseMapper<PayIsvThird> {
    PayIsvThird selectOneById(Long id);

    /**
     * The statement receives the whole BO list under the name sftpBOList.
     */
    List<PayIsvThird> selectListByIsvOrgId(@Param("sftpBOList") List<SharingSftpBO> sftpBOList);

    String selectBatchUrlByIsvOrgId(String isvOrgId);
}
