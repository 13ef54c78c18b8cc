/*
 * Handles MYBANK's platform deposit notice. It parses the XML body and stores the notice as a
 * third-party notify record, with the merchant order number as its key and the model as JSON. It
 * then returns a reply signed with the given private key.
 */
package com.tormeria.aggregation.payment.server.service.mybank.notify;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.ThirdNotifyRecord;
import com.tormeria.aggregation.payment.server.enums.ApplyChannelEnum;
import com.tormeria.aggregation.payment.server.mapper.ThirdNotifyRecordMapper;
import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsBillpayPlatformDepositNotifyModel;
import com.tormeria.aggregation.payment.server.mybank.internal.parser.xml.XmlConverter;
import com.tormeria.aggregation.payment.server.mybank.manage.CommonRequestHandler;
import com.tormeria.aggregation.payment.server.mybank.request.notify.BkcloudfundsBillpayPlatformDepositNotifyRequest;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 描述：平台入账通知
 */
@Service("bkcloudfundsBillpayPlatformDepositNotifyService")
public class BkcloudfundsBillpayPlatformDepositNotifyServiceImpl implements MybankNotifyService{
	
	
	/**
	 * Builds the signed reply from the save flag and the request head.
	 */
	@Autowired
	private CommonRequestHandler commonRequestHandler;
	@Resource
	private ThirdNotifyRecordMapper thirdNotifyRecordMapper;

	@Override
	public String notifyHandle(String context,String function,String privateKey) throws Exception {
		// The body is bound to the request type; the head and model are both taken from its notify
		// element.
		BkcloudfundsBillpayPlatformDepositNotifyRequest billpayPlatformDepositNotifyRequest = XmlConverter.getInstance().toResponse(context, BkcloudfundsBillpayPlatformDepositNotifyRequest.class);
		BkcloudfundsBillpayPlatformDepositNotifyRequest.BkcloudfundsBillpayPlatformDepositNotify billpayPlatformDepositNotify = billpayPlatformDepositNotifyRequest.getBkcloudfundsBillpayPlatformDepositNotify();
		RequestHead head = billpayPlatformDepositNotify.getRequestHead();



		//1 保存通知数据
		boolean flag = saveNotify(head, billpayPlatformDepositNotify.getBkcloudfundsBillpayPlatformDepositNotifyModel());

		// The head from the notice is passed back so the reply matches the request it answers.
		return commonRequestHandler.getSignResult(flag, head, privateKey);
	}


	/**
	 ** 保存通知数据
	 * @param head
	 * @param model
	 */
	private boolean saveNotify(RequestHead head, BkcloudfundsBillpayPlatformDepositNotifyModel model) {
		//1.存储通知记录
		ThirdNotifyRecord thirdNotifyRecord = new ThirdNotifyRecord();
		// The merchant order number becomes the record's outer id, so deposit notices can be found
		// by order.
		thirdNotifyRecord.setOutMarkId(model.getOutTradeNo());
		thirdNotifyRecord.setMarkName(head.getFunction());
		thirdNotifyRecord.setType(ApplyChannelEnum.MYBANK.getApplyChannel());
		thirdNotifyRecord.setParam(JSONObject.toJSONString(model));
		// Each notice inserts a new row, so a repeated deposit notice is stored again.
		thirdNotifyRecordMapper.insert(thirdNotifyRecord);
		// The flag is true whenever the insert returns without throwing.
		return true;
	}
}
