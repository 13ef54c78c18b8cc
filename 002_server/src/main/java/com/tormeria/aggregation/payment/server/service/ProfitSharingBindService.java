package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.ProfitSharingBind;
import com.tormeria.aggregation.payment.common.vo.RequestBindReqVO;
import com.tormeria.framework.page.PageResult;

import java.util.List;

/**
 * 分账绑定关系接口
 */
public interface ProfitSharingBindService {
    /**
     * 保存分账绑定关系信息
     *
     * @param profitSharingBind
     * @return
     */
    int save(ProfitSharingBind profitSharingBind);

    /**
     * 更新分账绑定关系信息
     *
     * @param profitSharingBind
     * @return
     */
    int updateBind(ProfitSharingBind profitSharingBind);

    /**
     * 查询分账用户数据分页
     *
     * @param reqVO
     * @return
     */
    PageResult<ProfitSharingBind> getBinds(RequestBindReqVO reqVO);

    /**
     * 批量删除分账数据
     *
     * @param ids
     * @return
     */
    int deleteBind(List<Long> ids);

    /**
     * 根据绑定code查询信息
     *
     * @param bindCode
     * @return
     */
    ProfitSharingBind getBindInfoByBindCode(String bindCode);

    /**
     * 根据分账主商户查询所有可用分账用户，不分页
     * @param mainMerchant
     * @return
     */
    List<ProfitSharingBind> getBindByMainMerchant(String mainMerchant);

}
