/*
 * Manages profit-sharing bind records through ProfitSharingBindMapper. On save it fills the parent
 * code and bind code by hashing the main merchant and account id with Md5Utils.get12Char. That is
 * how getBindInfoByBindCode can later find a record by the code it was given. Listing loads every
 * row that matches the request and then cuts one page out of it in memory through PagingUtils.
 * Update, delete and the other lookups pass their arguments straight to the mapper and return its
 * result.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.common.model.ProfitSharingBind;
import com.tormeria.aggregation.payment.common.vo.RequestBindReqVO;
import com.tormeria.aggregation.payment.server.mapper.ProfitSharingBindMapper;
import com.tormeria.aggregation.payment.server.service.ProfitSharingBindService;
import com.tormeria.aggregation.payment.server.utils.Md5Utils;
import com.tormeria.aggregation.payment.server.utils.PagingUtils;
import com.tormeria.framework.page.PageResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 分账绑定关系
 */
@Service
public class ProfitSharingBindServiceImpl implements ProfitSharingBindService {
    private static final Logger log = LoggerFactory.getLogger(ProfitSharingBindServiceImpl.class);

    @Autowired
    private ProfitSharingBindMapper bindMapper;

    /**
     * 保存绑定关系
     * @param profitSharingBind
     */
    @Override
    public int save(ProfitSharingBind profitSharingBind) {
        // Both codes are derived here rather than taken from the caller, so any parentCode or
        // bindCode already on the object is overwritten. The same input id always gives the same
        // 12-character code.
        profitSharingBind.setParentCode(Md5Utils.get12Char(profitSharingBind.getMainMerchant()));
        profitSharingBind.setBindCode(Md5Utils.get12Char(profitSharingBind.getAccountId()));
        int insertSelective = bindMapper.insertSelective(profitSharingBind);
        return insertSelective;
    }

    /**
     * 修改绑定关系
     * @param profitSharingBind
     */
    @Override
    public int updateBind(ProfitSharingBind profitSharingBind) {
        int keySelective = bindMapper.updateByPrimaryKeySelective(profitSharingBind);
        return keySelective;
    }

    /**
     * 条件查询绑定关系
     * @param bindReqVO
     */
    @Override
    public PageResult<ProfitSharingBind>  getBinds(RequestBindReqVO bindReqVO) {
        PageResult<ProfitSharingBind> result = new PageResult<>();
        List<ProfitSharingBind> profitSharingBind = bindMapper.getProfitSharingBind(bindReqVO);
        // The mapper returns the full filtered list with no limit. Paging happens afterwards, in
        // memory, from pageNum and pageSize.
        result = PagingUtils.paging(bindReqVO.getPageNum(), profitSharingBind, bindReqVO.getPageSize());
        return result;
    }

    /**
     * 根据id删除绑定关系
     * @param list
     */
    @Override
    public int deleteBind(List<Long> list) {
        // Returns the mapper's count of deleted rows for the given id list.
        int deleteBind = bindMapper.deleteProfitSharingBind(list);
        return deleteBind;
    }

    /**
     * 根据绑定码查询分账方信息
     * @param bindCode
     */
    @Override
    public ProfitSharingBind getBindInfoByBindCode(String bindCode) {
        ProfitSharingBind byBindCode = bindMapper.getBindInfoByBindCode(bindCode);
        return byBindCode;
    }

    /**
     * 根据主商户号查询绑定关系
     * @param merchant
     */
    @Override
    public List<ProfitSharingBind> getBindByMainMerchant(String merchant) {
        List<ProfitSharingBind> byMainMerchant = bindMapper.getBindByMainMerchant(merchant);
        return byMainMerchant;
    }
}
