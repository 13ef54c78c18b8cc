/*
 * Reads, inserts and updates payment companies through PayCompanyMapper, converting between the
 * PayCompany entity and CompanyInfoVO with Spring's BeanUtils property copy.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.common.model.PayCompany;
import com.tormeria.aggregation.payment.common.vo.paycompanyvo.CompanyInfoVO;
import com.tormeria.aggregation.payment.server.mapper.PayCompanyMapper;
import com.tormeria.aggregation.payment.server.service.PayCompanyService;
import com.tormeria.framework.response.BaseResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 支付公司表 服务实现类
 * </p>
 *
 */
@Service
public class PayCompanyServiceImpl implements PayCompanyService {

    private static final Logger log = LoggerFactory.getLogger(PayCompanyServiceImpl.class);
    @Autowired
    private PayCompanyMapper payCompanyMapper;

    @Override
    public CompanyInfoVO getPayCompanyById(Long id){
        PayCompany payCompany = payCompanyMapper.queryObject(id);
        CompanyInfoVO companyInfoVO = new CompanyInfoVO();
        // Spring's BeanUtils rejects a null source, so an id with no row makes this call throw
        // instead of returning an empty object.
        BeanUtils.copyProperties(payCompany,companyInfoVO);
        return companyInfoVO;
    }

    @Override
    public int insertPayCompany(PayCompany payCompany) {
        return payCompanyMapper.insertSelectiveCourse(payCompany);
    }

    @Override
    public BaseResponse updatePayCompany(CompanyInfoVO companyInfoVO) {
        PayCompany payCompany= new PayCompany();
        BeanUtils.copyProperties(companyInfoVO,payCompany);
        int updatePayCompany = payCompanyMapper.updateByPrimaryKeySelective(payCompany);
        // Success requires exactly one updated row, so an id that matches nothing produces the
        // error response.
        if(updatePayCompany == 1) {
            return BaseResponse.success();
        }else {
            return BaseResponse.error("未知错误");
        }

    }
}
