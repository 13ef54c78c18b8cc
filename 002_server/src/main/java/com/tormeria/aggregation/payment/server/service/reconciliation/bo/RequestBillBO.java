/*
 * Holds a bill request, filled by copying same-named properties from the request value object,
 * then setting the merchant code passed in.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation.bo;

import com.tormeria.aggregation.payment.common.vo.RequestBillVo;
import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class RequestBillBO {
    private String applyCode;
    private String payChannel;
    private String billDate;
    private String mchCode;

    public RequestBillBO(RequestBillVo requestBillVo, String mchCode){
        BeanUtils.copyProperties(requestBillVo, this);
        // Assigned after the copy, so this argument overrides any mchCode the copy may have set.
        this.mchCode = mchCode;
    }

}
