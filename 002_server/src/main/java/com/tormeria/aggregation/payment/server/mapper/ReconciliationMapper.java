package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.aggregation.payment.common.model.Reconciliation;
import com.tormeria.aggregation.payment.common.vo.ReWriteBillVO;
import com.tormeria.aggregation.payment.common.vo.RequestReconciliationVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * @Description 对账Mapper
 */
@Mapper
public interface ReconciliationMapper extends BaseMapper<Reconciliation> {

    /**根据date/payChannel/applyCode 查询ReconciliationInfo
     * @param billDate 日期
     * @param payChannel 支付渠道
     * @param applyCode 应用编号
     * @return 对账信息
     */
    @Select("select * from reconciliation where contrast_date=#{billDate} and apply_code=#{applyCode} and channel=#{payChannel}")
    Reconciliation getByDateAndChannelAndApplyCode(@Param("billDate") String billDate,
                                                   @Param("payChannel") String payChannel,
                                                   @Param("applyCode") String applyCode);

    /**
     *  根据条件查询reconciliationlist
     * @param page 分页
     * @param vo 请求参数
     * @return 对账相关信息分页list
     */
    IPage<Reconciliation> getByQuery(Page<Reconciliation> page,@Param("vo") RequestReconciliationVo vo);

    /**
     *  根据条件查询reconciliationlist
     * @param vo 请求参数
     * @return 对账相关信息总数
     */
    Long getCountByQuery(@Param("vo") RequestReconciliationVo vo);

    /**
     * 根据条件查询表list
     * @param vo 查询对账表条件
     * @return 对账信息list
     */
    List<Reconciliation> getListByQuery(@Param("vo") RequestReconciliationVo vo);

    /**
     * 根据batchNumber查询
     * @param batchNumber 批次号
     * @return 对账相关信息
     */
    @Select("select * from reconciliation where batch_number=#{batchNumber} limit 1")
    Reconciliation getByBatchNumber(String batchNumber);

    /**
     * 根据日期查询
     * @param billDate 对账日期
     * @return 对账相关信息
     */
    List<Reconciliation> selectListByBillDate(String billDate);

    /**
     * Parameters come from the fields of the VO, which the XML query reads directly.
     */
    List<Reconciliation> selectListByMchChan(ReWriteBillVO reWriteBillVO);
}
