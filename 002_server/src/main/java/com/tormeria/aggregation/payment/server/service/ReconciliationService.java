package com.tormeria.aggregation.payment.server.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.Reconciliation;
import com.tormeria.aggregation.payment.common.vo.RequestReconciliationVo;

import java.util.List;

/**
 * 对账服务
 */
public interface ReconciliationService {

    /**
     * 条件查询
     * @param reconciliationVo
     * @return
     */
    IPage<Reconciliation> getListByQuery(RequestReconciliationVo reconciliationVo);

    /**
     * 根据批次查询条件项
     * @param reconciliationVo
     * @return
     */
    List<Reconciliation> getByQuery(RequestReconciliationVo reconciliationVo);

    /**
     * 根据ID查询详情
     * @param id
     * @return
     */
    Reconciliation getById(Long id);
}
