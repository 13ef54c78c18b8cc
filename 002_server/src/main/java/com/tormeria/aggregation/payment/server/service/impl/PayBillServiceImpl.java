/*
 * Manages pay bill records: saving, updating and soft-deleting them, looking them up by one of
 * several trade numbers, building an unsaved bill from a create-order request, and running two
 * paged searches. The mappers and the merchant and callback services it calls are inherited from
 * BaseService. queryPayBill runs its helpers in a fixed order. It first builds an entity of
 * equality filters and turns a numeric time type into a column name. It then appends range,
 * keyword and status-set conditions, fetches the page, rewrites each record's tradeType into a
 * display name, and wraps the page with the sum of its order amounts. queryPayChan and queryPayWay
 * list a merchant's channels and pay ways, each list headed by an "ALL" entry.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayCallback;
import com.tormeria.aggregation.payment.common.model.PayChan;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.vo.PayChanResponse;
import com.tormeria.aggregation.payment.common.vo.PayWayResponse;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.paybillvo.PayBillQueryVO;
import com.tormeria.aggregation.payment.common.vo.paybillvo.RequesstPayBillPageVo;
import com.tormeria.aggregation.payment.common.vo.paybillvo.ResponsePayBillDetailVo;
import com.tormeria.aggregation.payment.server.dto.GetPayBillReqDTO;
import com.tormeria.aggregation.payment.server.enums.AliPayTradeTypeEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.enums.WechatTradeTypeEnum;
import com.tormeria.aggregation.payment.server.pojo.PayBillPage;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * @descriptio 账单表(PayBill)
 */
@Service
public class PayBillServiceImpl extends BaseService implements PayBillService {

    private static final Logger log = LoggerFactory.getLogger(PayBillServiceImpl.class);

    @Override
    public void save(PayBill payBill) {
        payBillMapper.insert(payBill);

    }

    @Override
    public void update(PayBill payBill) {
        payBillMapper.updateById(payBill);
    }

    @Override
    public ResponsePayBillDetailVo getById(Long id) {
        // A missing bill yields an empty detail object rather than null, so callers cannot tell
        // "not found" by a null check.
        PayBill payBill = payBillMapper.selectById(id);
        ResponsePayBillDetailVo responsePayBillDetailVo = new ResponsePayBillDetailVo();
        if(null == payBill){
            return responsePayBillDetailVo;
        }

        // Same-named properties are copied first, and then the merchant name and service name are
        // filled in from separate lookups; either stays unset when its lookup finds nothing.
        BeanUtils.copyProperties(payBill,responsePayBillDetailVo);
        PayMch payMch = payMchService.getByCode(payBill.getMchCode());
        // The callee's parameter order is (mchCode, serviceCode), so passing mchCode first is
        // correct despite the method name.
        PayCallback payCallback = payCallbackService.getByServiceCodeAndMchCode(payBill.getMchCode(),payBill.getServiceCode());
        if(null != payMch){
            responsePayBillDetailVo.setMchName(payMch.getName());
        }
        if(null != payCallback){
            responsePayBillDetailVo.setServiceName(payCallback.getServiceName());
        }

        return responsePayBillDetailVo;
    }

    @Override
    public int delete(Long id) {
        // Deletion is logical: only status (set to -1) and the id are set, and the return value is
        // the affected row count, which is 0 when the id does not exist.
        PayBill payBill = new PayBill();
        payBill.setStatus(-1);
        payBill.setId(id);
        return payBillMapper.updateById(payBill);
    }

    @Override
    public IPage<PayBill> getPage(RequesstPayBillPageVo requesstPayBillPageVo) {
        // 设置 查询的 对象
        PayBill payBill = new PayBill();
        // 设置条件
        QueryWrapper<PayBill> wrapper = new QueryWrapper<>();
        // Fields set on this entity become equality conditions through setEntity; fields left null
        // add no condition, so an empty request filters nothing.
        if(null != requesstPayBillPageVo.getStatus()){
            payBill.setStatus(requesstPayBillPageVo.getStatus());
        }
        if(StringUtil.isNotEmpty(requesstPayBillPageVo.getMchCode())){
            payBill.setMchCode(requesstPayBillPageVo.getMchCode());
        }
        if(StringUtil.isNotEmpty(requesstPayBillPageVo.getPaychannel())){
            payBill.setTradeChannel(requesstPayBillPageVo.getPaychannel());
        }
        wrapper.setEntity(payBill);
        if(StringUtil.isNotEmpty(requesstPayBillPageVo.getOrderNo())){
            // The order number is matched as a substring against four columns, so a partial number
            // can return bills from several of them.
            wrapper.like("out_trade_no",requesstPayBillPageVo.getOrderNo())
                .or().like("deal_trade_no",requesstPayBillPageVo.getOrderNo())
                .or().like("trade_no",requesstPayBillPageVo.getOrderNo())
                .or().like("service_code",requesstPayBillPageVo.getOrderNo());
        }


        // pageNum and pageSize are passed to Page unchanged.
        return payBillMapper.selectPage(new Page<>(requesstPayBillPageVo.getPageNum(),requesstPayBillPageVo.getPageSize()),wrapper);
    }

    @Override
    public PayBill getByDealTradeNo(String dealTradeNo) {
        // This and getByOutTradeNo call the same mapper query, so either a deal trade number or an
        // out trade number finds the bill through both methods.
        return payBillMapper.selectOneByOutTradeNoOrDealNo(dealTradeNo);
    }

    @Override
    public PayBill getByTradeNo(String tradeNo) {
        PayBill wrapperPayBill = new PayBill();
        wrapperPayBill.setTradeNo(tradeNo);

        QueryWrapper wrapper = new QueryWrapper();
        wrapper.setEntity(wrapperPayBill);


        // "limit 1" keeps selectOne from failing when several bills share a trade number; which
        // row comes back is then left to the database.
        wrapper.last("limit 1");
        return payBillMapper.selectOne(wrapper);
    }

    @Override
    public PayBill getByOutTradeNo(String outTradeNo) {
        return payBillMapper.selectOneByOutTradeNoOrDealNo(outTradeNo);
    }

    @Override
    public PayBill getByCreateOrder(RequestCreateOrderVo createOrderVo) {
        // Builds a bill in memory only, with nothing written; the caller must pass it to save.
        // Actual amount maps to dealAmount and total amount to orderAmount.
        PayBill payBill = new PayBill();
        payBill.setOutTradeNo(createOrderVo.getOutTradeNo());
        payBill.setDealAmount(createOrderVo.getActuallyAmount());
        payBill.setOrderAmount(createOrderVo.getTotalAmount());
        payBill.setMchCode(createOrderVo.getMchCode());
        payBill.setTradeChannel(createOrderVo.getPayChannel());
        payBill.setGoodsInfo(createOrderVo.getProductInfo());
        payBill.setTradeType(createOrderVo.getPayType());
        payBill.setStatus(1);
        payBill.setPayNotifyUrl(createOrderVo.getPayNotifyUrl());
        payBill.setServiceCode(createOrderVo.getServiceCode());
        return payBill;
    }

    @Override
    public PayBill getByOutTradeNoAndStatus(String outTradeNo,Integer status){
        PayBill wrapperPayBill = new PayBill();
        wrapperPayBill.setOutTradeNo(outTradeNo);
        wrapperPayBill.setStatus(status);
        QueryWrapper wrapper = new QueryWrapper(wrapperPayBill);
        wrapper.last("limit 1");
        return payBillMapper.selectOne(wrapper);
    }

    @Override
    public PayBill getPayBillByTradeNoOrDealTradeNoOrOutTradeNo(GetPayBillReqDTO getPayBillReqDTO) {

        // The first non-empty number wins, in the order deal, out, trade. For example, a request
        // carrying both an out trade number and a trade number searches only by the out trade
        // number, and a request with none returns null.
        if(StringUtil.isNotEmpty(getPayBillReqDTO.getDealTradeNo())){
            return getByDealTradeNo(getPayBillReqDTO.getDealTradeNo());
        }
        if(StringUtil.isNotEmpty(getPayBillReqDTO.getOutTradeNo())){
            return getByOutTradeNo(getPayBillReqDTO.getOutTradeNo());
        }
        if(StringUtil.isNotEmpty(getPayBillReqDTO.getTradeNo())){
            return getByTradeNo(getPayBillReqDTO.getTradeNo());
        }
        return null;
    }

    @Override
    public PayBill getByOutRefundNo(String outRefundNo){
        PayBill wrapperPayBill = new PayBill();
        wrapperPayBill.setOutRefundNo(outRefundNo);

        QueryWrapper wrapper = new QueryWrapper();
        wrapper.setEntity(wrapperPayBill);
        wrapper.last("limit 1");
        return payBillMapper.selectOne(wrapper);
    }

    @Override
    public IPage<PayBill> queryPayBill(PayBillQueryVO payBillQueryVO) {
        /**
         * 1. 账单参数校验和参数设置
         */
        PayBill payBill = queryPayBillParamCheckAndSet(payBillQueryVO);

        /**
         * 2. 按照time时间类型进行判断
         */
        String timeType = queryPayBillTimeTypeToDealWith(payBillQueryVO);

        /**
         * 3. 账单查询参数添加
         */
        QueryWrapper<PayBill> queryWrapper = new QueryWrapper<>(payBill);
        // Starts from the entity's equality filters and adds the time range, keyword group, status
        // set and ordering on top.
        queryPayBillSqlAppend(queryWrapper,payBillQueryVO,timeType);

        /**
         * 4. 分页查询
         */
        IPage<PayBill> payBillPageParent = payBillMapper.selectPage(new Page(payBillQueryVO.getPageNum(),payBillQueryVO.getPageSize()), queryWrapper);

        /**
         * 5. 交易渠道归类处理
         */
        tradeChannelAssembly(payBillPageParent.getRecords());

        /**
         * 6. 对查询返回的结果进行封装处理
         */
        return queryPayBillResultAssembly(payBillPageParent);
    }

    /**
     * 交易渠道归类组装
     * @param records
     */
    public void tradeChannelAssembly(List<PayBill> records){
        // Mutates tradeType in place on the page's records. WeChat and Alipay codes are translated
        // through their enums, and Heepay and UnionPay get a fixed name. An UNKNOWN channel is
        // renamed only for the JSGZHAPI code; any other channel keeps its raw code. A blank
        // channel or type becomes "未知支付".
        records.forEach(x -> {
            String tradeChannel = x.getTradeChannel();
            String tradeType = x.getTradeType();
            if(StringUtils.isNotBlank(tradeChannel) &&  StringUtils.isNotBlank(tradeType)){
                if(tradeChannel.equals(PayChanEnum.WECHAT.getDisplay())){
                    x.setTradeType(WechatTradeTypeEnum.getPayWayNameByDisplay(tradeType));
                }else if(tradeChannel.equals(PayChanEnum.ALIPAY.getDisplay())){
                    x.setTradeType(AliPayTradeTypeEnum.getPayWayNameByDisplay(tradeType));
                }else if(tradeChannel.equals(PayChanEnum.HEEPAY.getDisplay())){
                    x.setTradeType("汇元支付");
                }else if(tradeChannel.equals(PayChanEnum.UNIONPAY.getDisplay())) {
                    x.setTradeType("银联支付");
                }else if(tradeChannel.equals(PayChanEnum.UNKNOWN.getDisplay()) && tradeType.equals(WechatTradeTypeEnum.JSGZHAPI.getDisplay())){
                    x.setTradeType(WechatTradeTypeEnum.JSGZHAPI.getPayWayName());
                }
            }else{
                log.info("订单号:["+x.getOutTradeNo()+"],订单渠道或者订单支付方式为空");
                x.setTradeType("未知支付");
            }
        });
    }


    /**
     * 对查询返回的结果进行封装处理
     * @param payBillPageParent
     * @return
     */
    private PayBillPage<PayBill> queryPayBillResultAssembly(IPage<PayBill> payBillPageParent) {
        PayBillPage<PayBill> payBillPage = new PayBillPage<>();
        // Copies the page metadata and the records list from the mapper's page into the
        // PayBillPage subtype.
        BeanUtils.copyProperties(payBillPageParent,payBillPage);
        // ordersPrice sums orderAmount over the current page's records only, not over all matching
        // rows. For example, amounts 10.00 and 5.50 give 15.50, and an empty page gives 0.
        payBillPage.setOrdersPrice(new BigDecimal(payBillPage.getRecords().stream()
                .map(PayBill::getOrderAmount)
                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO)
                .toString()));
        return payBillPage;
    }

    /**
     * 账单查询，查询条件辅助添加
     * @param queryWrapper
     * @param payBillQueryVO
     */
    private void queryPayBillSqlAppend(QueryWrapper<PayBill> queryWrapper, PayBillQueryVO payBillQueryVO,String timeType) {
        // Status 8 and 9 are query-only codes that expand into sets of stored statuses: 8 matches
        // 3, 5, 6 and 7, and 9 matches 5, 6 and 7. queryPayBillParamCheckAndSet keeps these two
        // codes off the entity so that they are not also applied as equality filters.
        Integer paySuccessStatus = 8;
        Integer payRefundStatus = 9;
        ArrayList<Integer> successQueryPayStatus = new ArrayList<Integer>(Arrays.asList(3,5,6,7));
        ArrayList<Integer> refundQueryPayStatus = new ArrayList<Integer>(Arrays.asList(5,6,7));

        // The range applies only when timeType is non-blank. The keyword group is wrapped in
        // and(...) so that its ORs stay parenthesised and cannot bypass the other conditions.
        queryWrapper.between(StringUtils.isNotBlank(timeType),timeType,payBillQueryVO.getStartTime(),payBillQueryVO.getEndTime())
                .and(StringUtils.isNotBlank(payBillQueryVO.getOutTradeNo()), w -> w
                        .like("out_trade_no",payBillQueryVO.getOutTradeNo()).or()
                        .like("deal_trade_no",payBillQueryVO.getOutTradeNo()).or()
                        .like("trade_no",payBillQueryVO.getOutTradeNo()).or()
                        .like("out_refund_no",payBillQueryVO.getOutTradeNo()));
        if(Objects.nonNull(payBillQueryVO.getPayStatus()) && payBillQueryVO.getPayStatus().equals(paySuccessStatus)){
            queryWrapper.in("status",successQueryPayStatus);
        }
        if(Objects.nonNull(payBillQueryVO.getPayStatus()) && payBillQueryVO.getPayStatus().equals(payRefundStatus)){
            queryWrapper.in("status",refundQueryPayStatus);
        }
        // Newest bills come first, by create_time.
        queryWrapper.orderByDesc("create_time");
    }

    /**
     * 账单查询时间类型处理
     * @param payBillQueryVO
     * @return
     */
    private String queryPayBillTimeTypeToDealWith(PayBillQueryVO payBillQueryVO) {
        // Codes 1 to 4 map to pay_time, create_time, update_time and refund_time. Null or any
        // other code leaves the empty string, which switches the time range off.
        String timeType = "";
        Integer payTimeMark =  1;
        if(Objects.nonNull(payBillQueryVO.getTimeType()) ){
            if(payBillQueryVO.getTimeType().equals(payTimeMark)){
                timeType = "pay_time";
            }
            Integer createTimeMark = 2;
            if(payBillQueryVO.getTimeType().equals(createTimeMark)){
                timeType = "create_time";
            }
            Integer updateTimeMark = 3;
            if(payBillQueryVO.getTimeType().equals(updateTimeMark)){
                timeType = "update_time";
            }
            Integer refundTimeMark = 4;
            if(payBillQueryVO.getTimeType().equals(refundTimeMark)){
                timeType = "refund_time";
            }
        }

        return timeType;
    }

    /**
     * 账单参数检验和参数设置
     * @param payBillQueryVO
     * @return
     */
    private PayBill queryPayBillParamCheckAndSet(PayBillQueryVO payBillQueryVO) {
        // "ALL" for channel or type means no filter. Pay status 0 means no filter, and 8 and 9 are
        // left to queryPayBillSqlAppend; any other non-null status becomes an exact match.
        ArrayList<Integer> payStatusConditions = new ArrayList<Integer>(Arrays.asList(8,9));
        String allStatus = "ALL";
        PayBill payBill = new PayBill();
        if(StringUtils.isNotBlank(payBillQueryVO.getMchCode())){
            payBill.setMchCode(payBillQueryVO.getMchCode());
        }
        if(StringUtils.isNotBlank(payBillQueryVO.getPayChannel()) && !payBillQueryVO.getPayChannel().equals(allStatus)){
            payBill.setTradeChannel(payBillQueryVO.getPayChannel());
        }
        if(StringUtils.isNotBlank(payBillQueryVO.getPayType()) && !payBillQueryVO.getPayType().equals(allStatus)){
            payBill.setTradeType(payBillQueryVO.getPayType());
        }
        if(Objects.nonNull(payBillQueryVO.getPayStatus()) && payBillQueryVO.getPayStatus() != 0 && !payStatusConditions.contains(payBillQueryVO.getPayStatus())){
            payBill.setStatus(payBillQueryVO.getPayStatus());
        }
        return payBill;
    }

    /**
     * 查询商户渠道信息
     * @param mchCode
     * @return
     */
    @Override
    public List<PayChanResponse> queryPayChan(String mchCode) {
        // The list always starts with the "ALL" entry. Each channel code returned for the merchant
        // is then added, with its name read from the channel table by code.
        List<PayChanResponse> results = payChanResultInit();
        List<String> mchPayChan = mchChanMapper.getMchPayChan(mchCode);
        mchPayChan.forEach(w -> {
            PayChanResponse payChanResponse = new PayChanResponse();
            payChanResponse.setChanCode(w);
            payChanResponse.setChanName(queryPayChanByCode(w).getName());
            results.add(payChanResponse);
        });
        return results;
    }

    /**
     * 渠道查询对象初始化
     * @return
     */
    public List<PayChanResponse> payChanResultInit(){
        List<PayChanResponse> results = new ArrayList<>();

        PayChanResponse payChanResponse = new PayChanResponse();
        payChanResponse.setChanCode("ALL");
        payChanResponse.setChanName("全部渠道");

        results.add(payChanResponse);
        return results;
    }


    /**
     * 查询渠道名称
     * @param chanCode
     * @return
     */
    private PayChan queryPayChanByCode(String chanCode) {
        PayChan queryPayChan = new PayChan();
        queryPayChan.setCode(chanCode);
        QueryWrapper<PayChan> payChanQueryWrapper = new QueryWrapper<>(queryPayChan);
        // selectOne matches on code through the entity, and the found channel, or null, is logged
        // as JSON.
        PayChan payChan = payChanMapper.selectOne(payChanQueryWrapper);
        log.info(JSONObject.toJSONString(payChan));
        return payChan;
    }

    /**
     * 查询渠道的支付方式
     * @param mchCode
     * @param chanCode
     * @return
     */
    @Override
    public List<PayWayResponse> queryPayWay(String mchCode, String chanCode) {
        // The list is headed by the "ALL" entry, then one entry per pay-way code the merchant has
        // on that channel, named through payWayObjectAssignment.
        List<PayWayResponse> results = payWayResultInit();
        List<String> mchPayWay = mchChanMapper.getMchPayWay(mchCode,chanCode);
        mchPayWay.forEach( w -> results.add(payWayObjectAssignment(chanCode,w)));

        return results;
    }

    /**
     * 支付方式查询对象初始化
     * @return
     */
    public List<PayWayResponse> payWayResultInit(){
        List<PayWayResponse> results = new ArrayList<>();
        PayWayResponse payWayResponse = new PayWayResponse();
        payWayResponse.setWayCode("ALL");
        payWayResponse.setWayName("全部渠道");
        results.add(payWayResponse);
        return results;
    }

    /**
     * 对象赋值
     * @param chanCode
     * @param payType
     * @return
     */
    public PayWayResponse payWayObjectAssignment(String chanCode, String payType){
        // Unlike tradeChannelAssembly, every unmatched channel here gets the name "未知支付" instead
        // of keeping the raw code.
        PayWayResponse payWayResponse = new PayWayResponse();
        payWayResponse.setWayCode(payType);
        if(chanCode.equals(PayChanEnum.WECHAT.getDisplay())) {
            payWayResponse.setWayName(WechatTradeTypeEnum.getPayWayNameByDisplay(payType));
        }
        else if(chanCode.equals(PayChanEnum.ALIPAY.getDisplay())) {
            payWayResponse.setWayName(AliPayTradeTypeEnum.getPayWayNameByDisplay(payType));
        }else if(chanCode.equals(PayChanEnum.HEEPAY.getDisplay())) {
            payWayResponse.setWayName("汇元支付");
        }else if(chanCode.equals(PayChanEnum.UNIONPAY.getDisplay())) {
            payWayResponse.setWayName("银联支付");
        }else{
            payWayResponse.setWayName("未知支付");
        }
        return payWayResponse;
    }

}
