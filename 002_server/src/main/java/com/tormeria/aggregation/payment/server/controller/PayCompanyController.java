/*
 * Handles /company endpoints that update a company's settings and read them by id through
 * PayCompanyService. Update checks the id before delegating and returns the service's own
 * BaseResponse. The read wraps the returned CompanyInfoVO in a success response.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.vo.paycompanyvo.CompanyInfoVO;
import com.tormeria.aggregation.payment.server.service.PayCompanyService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "公司配置")
@RequestMapping("/company")
public class PayCompanyController {


    private static final Logger log =  LoggerFactory.getLogger(PayCompanyController.class);

    @Autowired
    private PayCompanyService payCompanyService;

    @PostMapping("/update_company")
    public  BaseResponse updateCompanyById(@RequestBody CompanyInfoVO companyInfoVO){
        // Spring's StringUtils.isEmpty(Object) is true for null or an empty string, so a body
        // without an id gets the error before the service is called.
        if(!StringUtils.isEmpty(companyInfoVO.getId())){
            return payCompanyService.updatePayCompany(companyInfoVO);
        }else {
            return BaseResponse.error("id不能为空");
        }
    }


    @GetMapping("/get_company")
    public BaseResponse getCompanyInfo(@RequestParam("id") Long id){
        // The VO is wrapped as-is in a success response, with no check here for an empty result.
        CompanyInfoVO payCompanyById = payCompanyService.getPayCompanyById(id);
        return BaseResponse.success(payCompanyById);
    }


}
