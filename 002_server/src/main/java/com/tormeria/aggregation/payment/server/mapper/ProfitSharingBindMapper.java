/*
 * Stores profit-sharing bind records. It inserts them, updates them selectively, deletes a set of
 * them by id, and looks them up by request filter, bind code or main merchant. The request filter
 * is bound as vo and the id list as list, so the statements read through those names.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.ProfitSharingBind;
import com.tormeria.aggregation.payment.common.vo.RequestBindReqVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Description ProfitSharingBindDao
 */
@Mapper
public interface ProfitSharingBindMapper extends BaseMapper<ProfitSharingBind> {
    /**
     * MyBatis returns the number of rows written for an insert, so 0 here means nothing was
     * stored.
     */
    int insertSelective(ProfitSharingBind profitSharingBind);

    /**
     * 查询绑定
     * @param vo
     * @return
     */
    List<ProfitSharingBind> getProfitSharingBind(@Param("vo") RequestBindReqVO vo);

    /**
     * 更新绑定表
     * @param profitSharingBind
     * @return
     */
    int updateByPrimaryKeySelective(ProfitSharingBind profitSharingBind);

    /**
     * 删除绑定关系
     * @param bindIds
     * @return
     */
    int deleteProfitSharingBind(@Param("list") List<Long> bindIds);

    /**
     * 根据绑定编号查询绑定关系
     * @param bindCode
     * @return
     */
    ProfitSharingBind getBindInfoByBindCode(@Param("bindCode") String bindCode);

    /**
     * 查询主商户所有绑定
     * @param merchant
     * @return
     */
    List<ProfitSharingBind> getBindByMainMerchant(@Param("merchant") String merchant);
}
