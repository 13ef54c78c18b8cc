/*
 * Contract that each channel-specific profit-sharing strategy implements: one call asks the
 * channel to split funds, and the other undoes a split for a refund, each told which trade channel
 * applies.
 */
package com.tormeria.aggregation.payment.server.profitSharing;

import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.server.hypay.HyPay.ProfitSharingReqVO;
import com.tormeria.framework.response.BaseResponse;

public interface IProfitSharing {

    BaseResponse profitSharing(ProfitSharingReqVO profitSharingReqVO, String tradeChannel);

    BaseResponse refundShare(RequestRefundOrderVo vo, String tradeChannel);

}
