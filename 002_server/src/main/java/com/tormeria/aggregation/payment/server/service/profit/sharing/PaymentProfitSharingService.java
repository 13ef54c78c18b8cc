package com.tormeria.aggregation.payment.server.service.profit.sharing;

import com.tormeria.aggregation.payment.server.hypay.HyPay.ProfitSharingReqVO;
import com.tormeria.framework.response.BaseResponse;

/**
 * （新）分账服务接口
 *
 */

public interface PaymentProfitSharingService {

    /**
     * 分账
     * @param profitSharingReqVO
     * @return
     */
    BaseResponse<Object> profitSharing(ProfitSharingReqVO profitSharingReqVO);

    /**
     * 获取分账信息
     * @param outTradeNo
     * @return
     */
    BaseResponse<Object> getProfitSharingData(String outTradeNo);

}
