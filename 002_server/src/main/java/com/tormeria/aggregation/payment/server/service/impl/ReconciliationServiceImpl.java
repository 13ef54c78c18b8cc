/*
 * Reads reconciliation records for display, either in pages or one at a time. The paged and by-id
 * reads rewrite each contrastDate through DateUtils.strDate2StrDate before returning it. The paged
 * query uses a MyBatis-Plus Page built from pageNum and pageSize, and takes its total from a
 * separate count query with the same criteria. The unpaged query reads through the
 * reconciliationMapper inherited from BaseService and returns dates as stored.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.aggregation.payment.common.model.Reconciliation;
import com.tormeria.aggregation.payment.common.vo.RequestReconciliationVo;
import com.tormeria.aggregation.payment.server.mapper.ReconciliationPolymerizationMapper;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.service.ReconciliationService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description 对账
 */
@Service
public class ReconciliationServiceImpl  extends BaseService implements ReconciliationService {
    private static final Logger log = LoggerFactory.getLogger(ReconciliationServiceImpl.class);

    @Resource
    private ReconciliationPolymerizationMapper reconciliationPolymerizationMapper;

    @Override
    public IPage<Reconciliation> getListByQuery(RequestReconciliationVo requestReconciliationVo) {
        Page<Reconciliation> page = new Page<>(requestReconciliationVo.getPageNum(),requestReconciliationVo.getPageSize());
        IPage<Reconciliation> iPage =  reconciliationPolymerizationMapper.getByQuery(page,requestReconciliationVo);
        // Dates are reformatted in place on the page's records, so callers receive the converted
        // string, not the stored one.
        iPage.getRecords().forEach(e-> e.setContrastDate(DateUtils.strDate2StrDate(e.getContrastDate())));
        Long count = reconciliationPolymerizationMapper.getCountByQuery(requestReconciliationVo);
        // The total comes from getCountByQuery and replaces whatever the mapper left on the page,
        // so the page count follows that query.
        iPage.setTotal(count);
        return iPage;
    }


    @Override
    public List<Reconciliation>  getByQuery(RequestReconciliationVo requestReconciliationVo) {
        return reconciliationMapper.getListByQuery(requestReconciliationVo);
    }

    @Override
    public Reconciliation getById(Long id) {
        Reconciliation reconciliation = reconciliationPolymerizationMapper.selectById(id);
        reconciliation.setContrastDate(DateUtils.strDate2StrDate(reconciliation.getContrastDate()));
        return reconciliation;
    }
}
