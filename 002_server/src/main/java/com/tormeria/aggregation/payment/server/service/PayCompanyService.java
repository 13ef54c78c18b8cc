package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.PayCompany;
import com.tormeria.aggregation.payment.common.vo.paycompanyvo.CompanyInfoVO;
import com.tormeria.framework.response.BaseResponse;

/**
 * 企业信息
 */
public interface PayCompanyService {

    /**
     * 根据id查询企业信息
     *
     * @param id
     * @return
     */
    CompanyInfoVO getPayCompanyById(Long id);

    /**
     * 新增企业
     *
     * @param payCompany
     * @return
     */
    int insertPayCompany(PayCompany payCompany);

    /**
     * 修改企业信息
     *
     * @param companyInfoVO
     * @return
     */
    BaseResponse updatePayCompany(CompanyInfoVO companyInfoVO);
}
