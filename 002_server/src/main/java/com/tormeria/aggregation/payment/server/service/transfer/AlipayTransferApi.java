/*
 * Declares the two Alipay fund operations the transfer service uses: making a single transfer and
 * querying an earlier one, with SDK failures surfacing as AlipayApiException to the caller.
 */
package com.tormeria.aggregation.payment.server.service.transfer;

import com.alipay.api.AlipayApiException;
import com.alipay.api.domain.AlipayFundTransCommonQueryModel;
import com.alipay.api.response.AlipayFundTransCommonQueryResponse;
import com.alipay.api.response.AlipayFundTransUniTransferResponse;
import com.tormeria.aggregation.payment.common.vo.transfer.AlipayFundTransUniTransferReq;

public interface AlipayTransferApi {
    AlipayFundTransUniTransferResponse alipayFundTransUniTransfer(AlipayFundTransUniTransferReq model) throws AlipayApiException;

    AlipayFundTransCommonQueryResponse alipayFundTransCommonQuery(AlipayFundTransCommonQueryModel model) throws AlipayApiException;
}
