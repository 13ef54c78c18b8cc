/*
 * Passes ThirdPartyRelation requests straight to ThirdPartyRelationService, with no checks of its
 * own. Save and update take a VO body and return a bare success, while get_info returns the
 * relation the service finds for an apply code.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.model.ThirdPartyRelation;
import com.tormeria.aggregation.payment.common.vo.ThirdPartyRelationVO;
import com.tormeria.aggregation.payment.server.service.ThirdPartyRelationService;
import com.tormeria.framework.response.BaseResponse;

import org.apache.ibatis.annotations.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 额外字段映射
 *
 */
@RestController
@RequestMapping("/third_party_relation")
public class ThirdPartyRelationController {

    private static final Logger log = LoggerFactory.getLogger(ThirdPartyRelationController.class);

    @Autowired
    private ThirdPartyRelationService relationService;


    @PostMapping("/save")
    public BaseResponse saveThirdPartyRelation(@RequestBody ThirdPartyRelationVO partyRelationVO){
        // Whatever the service does with a duplicate or incomplete VO decides the outcome; the
        // controller reports success once save returns.
        relationService.save(partyRelationVO);
        return BaseResponse.success();
    }

    @GetMapping("/get_info")
    public BaseResponse getInfo(@Param("applyCode") String applyCode){

        // The relation is looked up by apply code, and whatever the service returns is wrapped in
        // a success response.
        ThirdPartyRelation infoByApplyCode = relationService.getRelationInfoByApplyCode(applyCode);
        return BaseResponse.success(infoByApplyCode);
    }

    @PostMapping("/update")
    public BaseResponse update(@RequestBody ThirdPartyRelationVO partyRelationVO){
        // As with save, success is reported as soon as the service call returns without throwing.
        relationService.update(partyRelationVO);

        return BaseResponse.success();
    }

}
