/*
 * Handles MYBANK's notice that a split batch has finished. It parses the XML body and stores the
 * notice as a third-party notify record. It then passes the batch instance id to the batch-bill
 * update and posts the matching batch bills as JSON to the ISV's callback URL. Finally it returns
 * MYBANK a reply signed with the given private key. The save runs before the push, so the pushed
 * rows are read after the instance-id update.
 */
package com.tormeria.aggregation.payment.server.service.mybank.notify;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.BatchAdditionBill;
import com.tormeria.aggregation.payment.common.model.ThirdNotifyRecord;
import com.tormeria.aggregation.payment.server.enums.ApplyChannelEnum;
import com.tormeria.aggregation.payment.server.mapper.BatchAdditionBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PayIsvThirdMapper;
import com.tormeria.aggregation.payment.server.mapper.ThirdNotifyRecordMapper;
import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsBillpayBatchFinishNotifyModel;
import com.tormeria.aggregation.payment.server.mybank.internal.parser.xml.XmlConverter;
import com.tormeria.aggregation.payment.server.mybank.manage.CommonRequestHandler;
import com.tormeria.aggregation.payment.server.mybank.request.notify.BkcloudfundsBillpayBatchFinishNotifyRequest;
import com.tormeria.aggregation.payment.server.utils.HttpsClientUtil;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 描述：分账批次完成通知
 */
@Service("bkcloudfundsBillpayBatchFinishNotifyService")
public class BkcloudfundsBillpayBatchFinishNotifyServiceImpl implements MybankNotifyService{

	private static final Logger log = LoggerFactory.getLogger(BkcloudfundsBillpayBatchFinishNotifyServiceImpl.class);

	/**
	 * Builds the signed reply sent back to MYBANK from the result flag and request head.
	 */
	@Autowired
	private CommonRequestHandler commonRequestHandler;

	@Resource
	private ThirdNotifyRecordMapper thirdNotifyRecordMapper;

	/**
	 * Batch split bills; both updated with the instance id and read back for the push.
	 */
	@Resource
	private BatchAdditionBillMapper batchAdditionBillMapper;

	/**
	 * Supplies the per-ISV callback URL the finished batch is posted to.
	 */
	@Resource
	private PayIsvThirdMapper payIsvThirdMapper;

	@Override
	public String notifyHandle(String context,String function,String privateKey) throws Exception {
		
		log.info("batch finished notify!!");

		// The whole body is bound to the request type, and the head and model come from the notify
		// element inside it.
		BkcloudfundsBillpayBatchFinishNotifyRequest billpayBatchFinishNotifyRequest = XmlConverter.getInstance().toResponse(context, BkcloudfundsBillpayBatchFinishNotifyRequest.class);
		RequestHead head = billpayBatchFinishNotifyRequest.getBkcloudfundsBillpayBatchFinishNotify().getRequestHead();
		BkcloudfundsBillpayBatchFinishNotifyModel model = billpayBatchFinishNotifyRequest.getBkcloudfundsBillpayBatchFinishNotify().getBkcloudfundsBillpayBatchFinishNotifyModel();

		log.info("batch notify model:{}", JSONObject.toJSONString(model));
		// The notice is stored and bills updated before the downstream push, so a push failure
		// does not lose the record.
		boolean flag = saveNotify(head,model);
		//2 通知
		notifyBatchFinished(model);

		// An exception thrown while saving or pushing leaves this method before the signed reply
		// is built.
		return commonRequestHandler.getSignResult(flag,head,privateKey );

	}

	/**
	 * 调用分账通知业务接口，推送该批次的分账记录
	 * @param model
	 */
	private void notifyBatchFinished(BkcloudfundsBillpayBatchFinishNotifyModel model) {

		// An entity-based QueryWrapper turns the non-null fields into equality conditions, here
		// org id and batch number.
		BatchAdditionBill batchAdditionBill = new BatchAdditionBill();
		String isvOrgId = model.getIsvOrgId();
		batchAdditionBill.setIsvOrgId(isvOrgId);
		batchAdditionBill.setBatchNo(model.getBatchNo());
		Wrapper<BatchAdditionBill> wrapper=new QueryWrapper<>(batchAdditionBill);
		List<BatchAdditionBill> batchAdditionBills=batchAdditionBillMapper.selectList(wrapper);

		String param=JSONObject.toJSONString(batchAdditionBills);
		// The URL is looked up by the notice's ISV org id, so each ISV receives only its own
		// batches.
		String url=payIsvThirdMapper.selectBatchUrlByIsvOrgId(isvOrgId);
		log.info("调用分账通知业务接口做结果通知,url={},请求参数{}",url,param);
		// The callback's JSON result is only logged and does not change the reply to MYBANK.
		JSONObject result=HttpsClientUtil.doPostForJson(url,param);
		log.info("分账通知业务服务回调返回结果：JSONObject{}",result);

	}


	/**
	 ** 保存通知数据
	 * @param head
	 * @param model
	 */
	private boolean saveNotify(RequestHead head, BkcloudfundsBillpayBatchFinishNotifyModel model) {

		//1.存储通知记录
		ThirdNotifyRecord thirdNotifyRecord = new ThirdNotifyRecord();
		//保存业务参数JSON格式
		thirdNotifyRecord.setMarkName(head.getFunction());
		// Marks the record as coming from the MYBANK channel; markName above holds the head's
		// function name.
		thirdNotifyRecord.setType(ApplyChannelEnum.MYBANK.getApplyChannel());
		thirdNotifyRecord.setParam(JSONObject.toJSONString(model));
		// The insert happens on every notice, so a repeated notice stores another record.
		thirdNotifyRecordMapper.insert(thirdNotifyRecord);
		//2.更新网商批次实例号
		batchAdditionBillMapper.updateInstanceIdByIsvOrgId(model.getIsvOrgId(), model.getBatchInstanceId());
		// The flag is true whenever both writes return without throwing.
		return true;
	}

}
