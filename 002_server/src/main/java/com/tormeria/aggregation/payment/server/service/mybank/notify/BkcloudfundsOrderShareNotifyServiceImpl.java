/*
 * Handles the bank's notify carrying the result of a split (sharing) order, and answers it with a
 * signed reply. The XML is parsed into a request, and the local sharing record is looked up by the
 * share number the bank echoes back. That record supplies the original order number and the
 * business callback URL. The notify is then stored, the sharing record is updated, the pending
 * Redis hash field is removed, the business service is called, and an event is published. The
 * lookup must run first because every later step depends on values taken from it.
 */
package com.tormeria.aggregation.payment.server.service.mybank.notify;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.SharingRecord;
import com.tormeria.aggregation.payment.common.model.ThirdNotifyRecord;
import com.tormeria.aggregation.payment.server.enums.ApplyChannelEnum;
import com.tormeria.aggregation.payment.server.mapper.SharingRecordMapper;
import com.tormeria.aggregation.payment.server.mapper.ThirdNotifyRecordMapper;
import com.tormeria.aggregation.payment.server.mybank.bo.BusinessSharingResult;
import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsOrderShareNotifyModel;
import com.tormeria.aggregation.payment.server.mybank.enums.ShareStatusEnum;
import com.tormeria.aggregation.payment.server.mybank.event.EventPublisher;
import com.tormeria.aggregation.payment.server.mybank.event.Sharing;
import com.tormeria.aggregation.payment.server.mybank.event.SharingNotifyEvent;
import com.tormeria.aggregation.payment.server.mybank.internal.parser.xml.XmlConverter;
import com.tormeria.aggregation.payment.server.mybank.manage.CommonRequestHandler;
import com.tormeria.aggregation.payment.server.mybank.request.notify.BkcloudfundsOrderShareNotifyRequest;
import com.tormeria.aggregation.payment.server.utils.HttpsClientUtil;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 分账通知接口
 */
@Slf4j
@Service(value = "bkcloudfundsOrderShareNotifyService")
public class BkcloudfundsOrderShareNotifyServiceImpl implements MybankNotifyService {

    @Autowired
    private CommonRequestHandler commonRequestHandler;

    @Resource
    private ThirdNotifyRecordMapper thirdNotifyRecordMapper;

    @Resource
    private SharingRecordMapper sharingRecordMapper;

    @Resource
    private RedisTemplate redisTemplate;

    @Resource
    private EventPublisher eventPublisher;

    @Override
    public String notifyHandle(String xmlContext, String function, String privateKey) throws Exception {
        log.info("mybank  sharing notify response:{}",xmlContext);
        // Parsing and taking the head happen outside the try, so malformed XML or a missing notify
        // body escapes as an exception rather than a signed failure reply; the head is needed to
        // sign either reply.
        BkcloudfundsOrderShareNotifyRequest orderShareNotifyRequest = XmlConverter.getInstance().toResponse(xmlContext, BkcloudfundsOrderShareNotifyRequest.class);
        BkcloudfundsOrderShareNotifyRequest.BkcloudfundsOrderShareNotify bkcloudfundsOrderShareNotify = orderShareNotifyRequest.getBkcloudfundsOrderShareNotify();
        RequestHead head = bkcloudfundsOrderShareNotify.getRequestHead();
        try {
            BkcloudfundsOrderShareNotifyModel bkcloudfundsOrderShareNotifyModel = bkcloudfundsOrderShareNotify.getBkcloudfundsOrderShareNotifyModel();
            log.info("mybank  sharing notify param:{}", JSONObject.toJSONString(bkcloudfundsOrderShareNotifyModel));

            // The notify's outTradeNo is the share trade number this side sent, not the order
            // number. If no record matches, the next line throws, which lands in the catch and
            // produces a failure reply.
            SharingRecord sharingRecord = sharingRecordMapper.selectOneByShareTradeNo(bkcloudfundsOrderShareNotifyModel.getOutTradeNo());
            // The original order number is the Redis hash key whose field is the share trade
            // number. It is also stored on the notify record and carried by the event.
            String outTradeNo = sharingRecord.getOutTradeNo();
            //入库
            boolean flag = saveNotify(head, bkcloudfundsOrderShareNotifyModel, outTradeNo);
            //删除缓存中数据
            redisTemplate.opsForHash().delete(outTradeNo,new Object[]{sharingRecord.getShareTradeNo()});

            //通知业务接口分账结果
            notifyBusinessServer(bkcloudfundsOrderShareNotifyModel,sharingRecord.getSharingNotifyUrl());

            // Runs only after the database update and the business callback have finished without
            // throwing.
            publisherEvent(outTradeNo);
            // This result is discarded; the reply sent on success is the one built below with
            // true.
            commonRequestHandler.getSignResult(flag, head,privateKey);
        } catch (Throwable e) {
            // Any failure, including lookup, database or HTTP errors, is logged and answered with a
            // failure result, so the bank resends this notify.
            log.error("mybank sharing notify handle failed", e);
            return commonRequestHandler.getSignResult(false, head,privateKey);
        }
        return commonRequestHandler.getSignResult(true, head,privateKey);
    }

    /**
     * The event status is fixed at 1 for every notify that reaches this point, whether the bank
     * reported SUCCESS or a failure.
     */
    private void publisherEvent(String outTradeNo) {
        Sharing sharing = new Sharing();
        sharing.setOutTradeNo(outTradeNo);
        sharing.setStatus(1);
        eventPublisher.publishSharingNotifyEvent(new SharingNotifyEvent(sharing));
    }

    /**
     * Inserts the raw notify first, then updates every sharing row whose shareTradeNo matches. It
     * returns true on every path, so a failure shows up only as an exception.
     */
    private boolean saveNotify(RequestHead head, BkcloudfundsOrderShareNotifyModel bkcloudfundsOrderShareNotifyModel, String outTradeNo) {
        String tradeNo = bkcloudfundsOrderShareNotifyModel.getRelateOrderNo();
        String shareTradeNo = bkcloudfundsOrderShareNotifyModel.getOutTradeNo();

        //第三方通知记录
        ThirdNotifyRecord thirdNotifyRecord = new ThirdNotifyRecord();
        thirdNotifyRecord.setOutTradeNo(outTradeNo);
        thirdNotifyRecord.setOutMarkId(shareTradeNo);
        thirdNotifyRecord.setThirdMarkId(tradeNo);
        thirdNotifyRecord.setMarkName(head.getFunction());
        thirdNotifyRecord.setType(ApplyChannelEnum.MYBANK.getApplyChannel());
        thirdNotifyRecord.setParam(JSONObject.toJSONString(bkcloudfundsOrderShareNotifyModel));
        thirdNotifyRecordMapper.insert(thirdNotifyRecord);

        //分账记录
        SharingRecord update = new SharingRecord();
        update.setShareTradeNo(shareTradeNo);

        SharingRecord sharingRecord = new SharingRecord();
        // Only an exact "SUCCESS" marks the split finished. Any other status, including null,
        // marks it as an error and stores the bank's errorDesc.
        if ("SUCCESS".equals(bkcloudfundsOrderShareNotifyModel.getStatus())) {
            sharingRecord.setShareStatus(ShareStatusEnum.FINISHED.getValue());
        } else {
            sharingRecord.setShareStatus(ShareStatusEnum.SHARING_ERROR.getValue());
            sharingRecord.setFailReason(bkcloudfundsOrderShareNotifyModel.getErrorDesc());
        }
        sharingRecord.setShareDate(bkcloudfundsOrderShareNotifyModel.getShareDate());
        sharingRecord.setExecution(1);  //已执行
        // A QueryWrapper built from an entity uses that entity's non-null fields as equality
        // conditions, so shareTradeNo alone filters the rows. Under MyBatis-Plus's default
        // not-null strategy, fields left null in sharingRecord (such as failReason on success) are
        // not written.
        Wrapper<SharingRecord> queryWrapper = new QueryWrapper<>(update);
        sharingRecordMapper.update(sharingRecord,queryWrapper);
        return true;
    }

    /**
     * Copies the bank result into the business result shape and posts it as JSON to the URL stored
     * on the sharing record. The response is only logged, and any HTTP exception propagates to
     * notifyHandle's catch after the database has already been updated.
     */
    public void notifyBusinessServer(BkcloudfundsOrderShareNotifyModel model, String sharingNotifyUrl){
        BusinessSharingResult businessSharingResult=new BusinessSharingResult();
        String shareTradeNo = model.getOutTradeNo();

        businessSharingResult.setOutSharingNo(shareTradeNo);
        businessSharingResult.setErrorCode(model.getErrorCode());
        businessSharingResult.setErrorDesc(model.getErrorDesc());
        businessSharingResult.setSharingDate(model.getShareDate());
        businessSharingResult.setStatus(model.getStatus());
        businessSharingResult.setTotalAmount(model.getTotalAmount());
        String param = JSONObject.toJSONString(businessSharingResult);
        log.info("调用分账通知业务接口做结果通知,url={},请求参数{}",sharingNotifyUrl,param);
        JSONObject jsonObject = HttpsClientUtil.doPostForJson(sharingNotifyUrl, param);
        log.info("分账通知业务服务回调返回结果：JSONObject{}",jsonObject);
    }

}
