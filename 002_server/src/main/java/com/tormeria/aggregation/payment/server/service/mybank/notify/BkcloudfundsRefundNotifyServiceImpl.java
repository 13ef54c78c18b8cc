/*
 * Answers the bank's trade refund notify: it parses the XML, takes the request head and returns a
 * signed reply. Because saveNotify stores nothing and returns true, every notify that parses gets
 * a success reply.
 */
package com.tormeria.aggregation.payment.server.service.mybank.notify;

import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsRefundNotifyModel;
import com.tormeria.aggregation.payment.server.mybank.internal.parser.xml.XmlConverter;
import com.tormeria.aggregation.payment.server.mybank.manage.CommonRequestHandler;
import com.tormeria.aggregation.payment.server.mybank.request.notify.BkcloudfundsRefundNotifyRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 交易退款通知接口
 * 暂未用到处理逻辑
 */
@Service(value = "bkcloudfundsRefundNotifyService")
public class BkcloudfundsRefundNotifyServiceImpl implements MybankNotifyService {

    @Autowired
    private CommonRequestHandler commonRequestHandler;

    @Override
    public String notifyHandle(String xmlContext, String function, String privateKey) throws Exception {
        // There is no try block here, so an XML parse failure or a missing notify body propagates
        // as an exception instead of producing a signed reply.
        BkcloudfundsRefundNotifyRequest refundNotifyRequest = XmlConverter.getInstance().toResponse(xmlContext, BkcloudfundsRefundNotifyRequest.class);
        RequestHead head = refundNotifyRequest.getBkcloudfundsRefundNotify().getRequestHead();
        boolean flag = saveNotify(refundNotifyRequest.getBkcloudfundsRefundNotify().getBkcloudfundsRefundNotifyModel());
        return commonRequestHandler.getSignResult(flag, head,privateKey);
    }

    /**
     * Returns true without reading the model, so the flag passed to getSignResult is always true.
     */
    private boolean saveNotify(BkcloudfundsRefundNotifyModel bkcloudfundsRefundNotifyModel) {
        return true;
    }
}
