/*
 * Handles reconciliation error records: lookups, filtered paged or full-list queries, and marking
 * one record handled. updateState loads the error record and the channel bill that has the same
 * trade number and trade state. It marks the record handled with a remark and lowers the batch's
 * untreated count by one. When a pay bill with that trade number exists, a SUCCESS or REFUND
 * channel state sets the bill's status and time. It also writes two payment-record entries and
 * sends a JSON callback to the business service through NotifyService. The bill is then saved.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.aggregation.payment.common.model.ChannelBill;
import com.tormeria.aggregation.payment.common.model.ErrorBill;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.Reconciliation;
import com.tormeria.aggregation.payment.common.vo.RequestErrorBillVo;
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.common.vo.ResponseRefundNotifyRestVo;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.ProcessingStateEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.mapper.ChannelBillMapper;
import com.tormeria.aggregation.payment.server.mapper.ErrorBillMapper;
import com.tormeria.aggregation.payment.server.mapper.ReconciliationMapper;
import com.tormeria.aggregation.payment.server.service.ErrorBillService;
import com.tormeria.aggregation.payment.server.service.NotifyService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.PaymentRecordsService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.framework.response.BaseResponse;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ErrorBillServiceImpl implements ErrorBillService {

    private static final Logger log = LoggerFactory.getLogger(ErrorBillServiceImpl.class);
    /**
     * Notification kinds passed as the first argument of notifyService.notify to tell refund
     * callbacks from payment callbacks.
     */
    public static final String REFUND = "refund";
    public static final String PAY = "pay";

    @Autowired
    ErrorBillMapper errorBillMapper;
    @Autowired
    ReconciliationMapper reconciliationMapper;
    @Autowired
    PayBillService payBillService;
    @Autowired
    PaymentRecordsService paymentRecordsService;
    @Autowired
    ChannelBillMapper channelBillMapper;
    @Autowired
    NotifyService notifyService;

    @Override
    public ErrorBill getById(Long id) {
        return errorBillMapper.selectById(id);
    }

    @Override
    public List<ErrorBill> getByBatchNumber(String number) {
        return errorBillMapper.getListByBatchNumber(number);
    }

    @Override
    public IPage<ErrorBill> getByQuery(RequestErrorBillVo requestErrorBillVo) {
        // Page numbering and size come straight from the request.
        Page<ErrorBill> page = new Page(requestErrorBillVo.getPageNum(),requestErrorBillVo.getPageSize());
        IPage<ErrorBill> iPage = errorBillMapper.getByQuery(page, requestErrorBillVo);
        // Rewrites each record's contrastDate string in place through DateUtils.strDate2StrDate
        // before it is returned.
        iPage.getRecords().forEach(e -> e.setContrastDate(DateUtils.strDate2StrDate(e.getContrastDate())));
        // The page total is replaced with the result of a separate count query using the same
        // filter.
        Long count = errorBillMapper.getCountByQuery(requestErrorBillVo);
        iPage.setTotal(count);
        return iPage;
    }

    @Override
    public List<ErrorBill> getByQueryList(RequestErrorBillVo requestErrorBillVo) {
        // Same filter without paging; dates are returned as stored, without the reformatting done
        // in getByQuery.
        return errorBillMapper.getByQueryList(requestErrorBillVo);
    }

    @Override
    public BaseResponse updateState(Long id, String remake) {



        // The error record is read first because its channel trade number, trade state and batch
        // number drive every later lookup.
        ErrorBill errorBill = errorBillMapper.selectById(id);
        //根据交易流水号和交易状态，获取到渠道账单表中的信息
        ChannelBill channelBill=channelBillMapper.getByTradeNoAndTradeState(errorBill.getChannelTradeNo(), errorBill.getChannelTradeState());

        //将对账错误数据的状态改为已处理
        errorBill.setProcessingState(ProcessingStateEnum.HAVE_TO_DEAL_WITH.getValue());
        // The remark text is stored on the record as given.
        errorBill.setRemake(remake);
        errorBillMapper.updateById(errorBill);
        //更新未处理数量
        Reconciliation reconciliation = reconciliationMapper.getByBatchNumber(errorBill.getBatchNumber());
        // The batch's untreated count drops by one on every call; the record's prior processing
        // state is not consulted.
        reconciliation.setUntreatedErrorCount(reconciliation.getUntreatedErrorCount()-1);
        reconciliationMapper.updateById(reconciliation);

        // Looked up by the channel trade number. When no pay bill matches, only the error record
        // and the batch count above are changed.
        PayBill payBill=payBillService.getByTradeNo(errorBill.getChannelTradeNo());
        //获取交易账单中的交易时间
        Date time=DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss", errorBill.getChannelTradeTime());

        if (null!=payBill){
            // The trade state is matched against the exact literals "SUCCESS" and "REFUND". Any
            // other state leaves the bill's fields unchanged, though the bill is still passed to
            // update below.
            if (errorBill.getChannelTradeState().equals("SUCCESS")) {
                payBill.setStatus(OrderStatusEnum.PAID.getValue());
                // The pay time is the channel trade time, parsed with the pattern "yyyy-MM-dd
                // HH:mm:ss".
                payBill.setPayTime(time);
                //paymentRecords 插入记录及流水状态
                paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.HAVE_TO_PAY);
                log.info("-------------构建ResponseNotifyRestVo，准备回调业务服务完成支付流程-----------");
                // The callback combines pay bill fields with the channel bill's mchId; mchName and
                // the error fields are sent as empty strings.
                ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
                responseNotifyRestVo.setTradeNo(errorBill.getChannelTradeNo());
                responseNotifyRestVo.setReturnCode("SUCCESS");
                responseNotifyRestVo.setReturnMsg("支付成功");
                responseNotifyRestVo.setResultCode("200");
                responseNotifyRestVo.setErrCode("");
                responseNotifyRestVo.setErrCodeDes("");
                responseNotifyRestVo.setPayChannel(payBill.getTradeChannel());
                responseNotifyRestVo.setServiceCode(payBill.getServiceCode());
                responseNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
                responseNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
                responseNotifyRestVo.setTotalAmount(payBill.getDealAmount());
                responseNotifyRestVo.setMchCode(payBill.getMchCode());
                responseNotifyRestVo.setMchId(channelBill.getMchId());
                responseNotifyRestVo.setMchName("");
                responseNotifyRestVo.setPayTime(time);

                //paymentRecords 插入记录及流水状态
                paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.IN_THE_CALLBACK);
                log.info("支付回调业务服务：{}", responseNotifyRestVo.toString());
                // Sent as the PAY kind with a JSON body. An IN_THE_CALLBACK record was written
                // just before the send, after the HAVE_TO_PAY record.
                notifyService.notify(PAY, JSON.toJSONString(responseNotifyRestVo));
            } else if (errorBill.getChannelTradeState().equals("REFUND")) {
                // Refund branch: it mirrors the pay branch with a refund status, a refund time and
                // refund records.
                payBill.setStatus(OrderStatusEnum.HAVE_A_REFUND.getValue());
                payBill.setRefundTime(time);
                paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.REFUND);

                log.info("-------------构建ResponseRefundNotifyRestVo，准备退款回调业务服务完成退款流程-----------");
                ResponseRefundNotifyRestVo responseRefundNotifyRestVo = new ResponseRefundNotifyRestVo();
                responseRefundNotifyRestVo.setMchCode(payBill.getMchCode());
                responseRefundNotifyRestVo.setMchId(channelBill.getMchId());
                responseRefundNotifyRestVo.setMchName("");
                responseRefundNotifyRestVo.setReturnCode("SUCCESS");
                responseRefundNotifyRestVo.setReturnMsg("退款成功");
                responseRefundNotifyRestVo.setErrCode("");
                responseRefundNotifyRestVo.setErrCodeDes("");
                responseRefundNotifyRestVo.setPayChannel(payBill.getTradeChannel());
                responseRefundNotifyRestVo.setServiceCode(payBill.getServiceCode());
                responseRefundNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
                responseRefundNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
                // The refund number sent to the business service is the channel bill's
                // transactionId.
                responseRefundNotifyRestVo.setRefundNo(channelBill.getTransactionId());
                responseRefundNotifyRestVo.setTotalAmount(payBill.getDealAmount());
                // The channel refundFee is divided by 100, e.g. 1250 becomes 12.5.
                responseRefundNotifyRestVo.setRefundMoney(channelBill.getRefundFee().divide(new BigDecimal(100)));
                responseRefundNotifyRestVo.setRefundTime(time);

                // A REFUND_IN_THE_CALLBACK record is written before the refund notification is
                // sent.
                paymentRecordsService.saveByBill(payBill.getDealTradeNo(),payBill.getServiceCode(),RecordsEnum.REFUND_IN_THE_CALLBACK);
                log.info("退款回调业务服务：{}",responseRefundNotifyRestVo.toString());
                notifyService.notify(REFUND, JSON.toJSONString(responseRefundNotifyRestVo));

            }
             // The bill's new status is saved only after the notification has been sent.
             payBillService.update(payBill);


            }
                // Success is returned whichever branch ran, including when no pay bill was found.
                return BaseResponse.success();

        }
}
