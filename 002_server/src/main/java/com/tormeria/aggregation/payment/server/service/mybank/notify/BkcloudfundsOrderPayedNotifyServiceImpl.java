/*
 * Answers MYBANK's order-paid notice: it parses the XML body, reads the request head and returns a
 * reply signed with the given private key. The save step always reports success, so the reply is
 * built with a true flag.
 */
package com.tormeria.aggregation.payment.server.service.mybank.notify;

import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsOrderPayedNotifyModel;
import com.tormeria.aggregation.payment.server.mybank.internal.parser.xml.XmlConverter;
import com.tormeria.aggregation.payment.server.mybank.manage.CommonRequestHandler;
import com.tormeria.aggregation.payment.server.mybank.request.notify.BkcloudfundsOrderPayedNotifyRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("bkcloudfundsOrderPayedNotifyService")
public class BkcloudfundsOrderPayedNotifyServiceImpl implements MybankNotifyService{
	@Autowired
	private CommonRequestHandler commonRequestHandler;

	@Override
	public String notifyHandle(String context,String function,String privateKey) throws Exception {
		// The XML is bound to the request type; only the head and the model inside its notify
		// element are read.
		BkcloudfundsOrderPayedNotifyRequest  orderPayedNotifyRequest = XmlConverter.getInstance().toResponse(context, BkcloudfundsOrderPayedNotifyRequest.class);
		RequestHead head = orderPayedNotifyRequest.getBkcloudfundsOrderPayedNotify().getRequestHead();

		// 1 保存
		boolean flag = saveNotify(orderPayedNotifyRequest.getBkcloudfundsOrderPayedNotify().getBkcloudfundsOrderPayedNotifyModel());
		// 2 返回签名结果
		return commonRequestHandler.getSignResult(flag,head ,privateKey );
		
	}

	/**
	 ** 保存通知数据（当前未做持久化，直接返回成功）
	 * @param model
	 */
	private boolean saveNotify(BkcloudfundsOrderPayedNotifyModel model) {
		// Because the flag is fixed, parse errors are the only way this notice fails before the
		// reply.
		return true;
	}


}
