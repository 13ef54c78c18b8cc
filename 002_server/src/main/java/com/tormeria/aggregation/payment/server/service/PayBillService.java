package com.tormeria.aggregation.payment.server.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.PayChanResponse;
import com.tormeria.aggregation.payment.common.vo.PayWayResponse;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.paybillvo.PayBillQueryVO;
import com.tormeria.aggregation.payment.common.vo.paybillvo.RequesstPayBillPageVo;
import com.tormeria.aggregation.payment.common.vo.paybillvo.ResponsePayBillDetailVo;
import com.tormeria.aggregation.payment.server.dto.GetPayBillReqDTO;

import java.util.List;

/**
 * 支付账单
 */
public interface PayBillService {

    /**
     * save
     *
     * @param payBill
     */
    void save(PayBill payBill);

    /**
     * update
     *
     * @param payBill
     */
    void update(PayBill payBill);

    /**
     * 根据id查询账单详情
     *
     * @param id
     * @return
     */
    ResponsePayBillDetailVo getById(Long id);

    /**
     * 根据id删除
     *
     * @param id
     * @return
     */
    int delete(Long id);

    /**
     * 分页查询
     *
     * @param requesstPayBillPageVo
     * @return
     */
    IPage<PayBill> getPage(RequesstPayBillPageVo requesstPayBillPageVo);

    /**
     * 根据渠道交易号查询
     *
     * @param dealTradeNo
     * @return
     */
    PayBill getByDealTradeNo(String dealTradeNo);

    /**
     * 根据交易号查询
     *
     * @param tradeNo
     * @return
     */
    PayBill getByTradeNo(String tradeNo);

    /**
     * 根据商户订单号查询
     *
     * @param outTradeNo
     * @return
     */
    PayBill getByOutTradeNo(String outTradeNo);

    /**
     * 由下单请求生成账单
     *
     * @param createOrderVo
     * @return
     */
    PayBill getByCreateOrder(RequestCreateOrderVo createOrderVo);

    /**
     * 根据商户订单号和状态查询
     *
     * @param outTradeNo
     * @param status
     * @return
     */
    PayBill getByOutTradeNoAndStatus(String outTradeNo, Integer status);

    /**
     * 根据交易号、渠道交易号或商户订单号查询
     *
     * @param getPayBillReqDTO
     * @return
     */
    PayBill getPayBillByTradeNoOrDealTradeNoOrOutTradeNo(GetPayBillReqDTO getPayBillReqDTO);

    /**
     * 根据商户退款单号查询
     *
     * @param outRefundNo
     * @return
     */
    PayBill getByOutRefundNo(String outRefundNo);

    /**
     * 账单条件查询
     *
     * @param payBillQueryVO
     * @return
     */
    IPage<PayBill> queryPayBill(PayBillQueryVO payBillQueryVO);

    /**
     * 查询商户的支付渠道
     *
     * @param mchCode
     * @return
     */
    List<PayChanResponse> queryPayChan(String mchCode);

    /**
     * 查询商户在渠道下的支付方式
     *
     * @param mchCode
     * @param chanCode
     * @return
     */
    List<PayWayResponse> queryPayWay(String mchCode, String chanCode);
}
