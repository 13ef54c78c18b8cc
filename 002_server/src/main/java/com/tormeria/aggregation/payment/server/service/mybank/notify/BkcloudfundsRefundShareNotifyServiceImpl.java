/*
 * Handles the bank's notify that a split has been refunded. It parses the XML, then finds the
 * addition record for the bank order number to obtain the original order number, and stores the
 * raw notify under that number. It then marks the matching sharing rows as refund finished and
 * answers with a signed success reply. No exception is caught here, so any lookup, database or
 * parse failure propagates from notifyHandle instead of producing a failure reply.
 */
package com.tormeria.aggregation.payment.server.service.mybank.notify;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.AdditionRecord;
import com.tormeria.aggregation.payment.common.model.SharingRecord;
import com.tormeria.aggregation.payment.common.model.ThirdNotifyRecord;
import com.tormeria.aggregation.payment.server.enums.ApplyChannelEnum;
import com.tormeria.aggregation.payment.server.mapper.AdditionRecordMapper;
import com.tormeria.aggregation.payment.server.mapper.SharingRecordMapper;
import com.tormeria.aggregation.payment.server.mapper.ThirdNotifyRecordMapper;
import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsRefundShareNotifyModel;
import com.tormeria.aggregation.payment.server.mybank.enums.ShareStatusEnum;
import com.tormeria.aggregation.payment.server.mybank.internal.parser.xml.XmlConverter;
import com.tormeria.aggregation.payment.server.mybank.manage.CommonRequestHandler;
import com.tormeria.aggregation.payment.server.mybank.request.notify.BkcloudfundsRefundShareNotifyRequest;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 退分账通知接口
 */
@Service(value = "bkcloudfundsRefundShareNotifyService")
public class BkcloudfundsRefundShareNotifyServiceImpl implements MybankNotifyService {

    @Autowired
    private CommonRequestHandler commonRequestHandler;

    @Resource
    private AdditionRecordMapper additionRecordMapper;

    @Resource
    private ThirdNotifyRecordMapper thirdNotifyRecordMapper;

    @Resource
    private SharingRecordMapper sharingRecordMapper;

    @Override
    public String notifyHandle(String xmlContext, String function, String privateKey) throws Exception {
        BkcloudfundsRefundShareNotifyRequest refundShareNotifyRequest = XmlConverter.getInstance().toResponse(xmlContext, BkcloudfundsRefundShareNotifyRequest.class);
        RequestHead head = refundShareNotifyRequest.getBkcloudfundsRefundShareNotify().getRequestHead();
        boolean flag = saveNotify(refundShareNotifyRequest.getBkcloudfundsRefundShareNotify().getBkcloudfundsRefundShareNotifyModel(), head);
        return commonRequestHandler.getSignResult(flag, head,privateKey);
    }

    private boolean saveNotify(BkcloudfundsRefundShareNotifyModel bkcloudfundsRefundShareNotifyModel, RequestHead head) {
        // relateOrderNo is the bank-side order number. outTradeNo is the refund share number this
        // side sent, and the update below matches on it.
        String tradeNo = bkcloudfundsRefundShareNotifyModel.getRelateOrderNo();
        String refundOutTradeNo = bkcloudfundsRefundShareNotifyModel.getOutTradeNo();

        // The bank order number is passed as the single argument. A null result makes the next use
        // throw, before anything is written.
        AdditionRecord additionRecord = additionRecordMapper.selectOneByOutTradeNoOrTradeNo(tradeNo);

        //第三方通知记录
        ThirdNotifyRecord thirdNotifyRecord = new ThirdNotifyRecord();
        thirdNotifyRecord.setOutTradeNo(additionRecord.getOutTradeNo());
        thirdNotifyRecord.setOutMarkId(refundOutTradeNo);
        thirdNotifyRecord.setThirdMarkId(tradeNo);
        thirdNotifyRecord.setMarkName(head.getFunction());
        thirdNotifyRecord.setType(ApplyChannelEnum.MYBANK.getApplyChannel());
        thirdNotifyRecord.setParam(JSONObject.toJSONString(bkcloudfundsRefundShareNotifyModel));
        thirdNotifyRecordMapper.insert(thirdNotifyRecord);

        //分账记录
        SharingRecord update = new SharingRecord();
        update.setRefundOutTradeNo(refundOutTradeNo);
        SharingRecord sharingRecord = new SharingRecord();
        // The status is set to REFUND_FINISHED without reading any status from the model, so every
        // notify that reaches here marks the rows as refunded.
        sharingRecord.setShareStatus(ShareStatusEnum.REFUND_FINISHED.getValue());
        sharingRecord.setRefundThirdShareNo(bkcloudfundsRefundShareNotifyModel.getShareRefundOrderNo());
        sharingRecord.setRefundDate(bkcloudfundsRefundShareNotifyModel.getShareRefundDate());
        // Only refundOutTradeNo is non-null in update, so it is the sole WHERE condition. Every
        // sharing row with that refund number is changed.
        Wrapper<SharingRecord> queryWrapper = new QueryWrapper<>(update);
        sharingRecordMapper.update(sharingRecord,queryWrapper);
        // Always true, so the reply is signed as success whenever no exception was thrown.
        return true;
    }
}
