package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.aggregation.payment.common.model.Reconciliation;
import com.tormeria.aggregation.payment.common.model.ReconciliationPolymerization;
import com.tormeria.aggregation.payment.common.vo.RequestReconciliationVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Description 对账聚合Mapper
 */
@Mapper
public interface ReconciliationPolymerizationMapper extends BaseMapper<ReconciliationPolymerization> {


    /**
     *   批量插入
     * @param reconciliations 对账相关list
     */
    void insertList(@Param("reconciliations") List<Reconciliation> reconciliations);

    /**
     *  根据条件查询base表 对账list
     * @param page 分页条件
     * @param vo 查询条件
     * @return 对账相关信息分页
     */
    IPage<Reconciliation> getByQuery(Page<Reconciliation> page,@Param("vo") RequestReconciliationVo vo);

    /**
     * 根据id查询
     * @param id id
     * @return 查询结果
     */
    Reconciliation selectById(Long id);
    /**
     *  根据条件查询base表
     * @param vo 查询条件
     * @return 对账相关信息总数
     */
    Long getCountByQuery(@Param("vo") RequestReconciliationVo vo);
}
