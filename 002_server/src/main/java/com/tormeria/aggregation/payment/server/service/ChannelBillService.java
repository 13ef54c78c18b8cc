package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.ChannelBill;
import com.tormeria.aggregation.payment.common.vo.RequestBillVo;
import com.tormeria.aggregation.payment.server.mybank.domain.model.bill.BkcloudfundsBillRecordsModel;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.ChannelBillBO;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

/**
 * 渠道账单
 */
public interface ChannelBillService {

    /**
     * save
     *
     * @param channelBill
     */
    void save(ChannelBill channelBill);

    /**
     * 下载并保存微信渠道账单
     *
     * @param requestBillVo
     */
    void saveChannelBill(RequestBillVo requestBillVo);

    /**
     * 下载并保存支付宝渠道账单
     *
     * @param requestBillVo
     */
    void saveAliPayBill(RequestBillVo requestBillVo);

    /**
     * 查询渠道账单
     */
    void selectList();

    /**
     * 下载渠道账单
     *
     * @param requestBillVo
     * @return
     */
    BaseResponse downloadChannelBill(RequestBillVo requestBillVo);

    /**
     * 下载渠道账单
     *
     * @param requestBillVo
     * @return
     */
    List<ChannelBillBO> newDownloadChannelBill(RequestBillVo requestBillVo);

    /**
     * 按对账日期和商户查询渠道账单
     *
     * @param contrastDate
     * @param merchantIds
     * @return
     */
    List<ChannelBillBO> getBillsByDate(String contrastDate, List<Long> merchantIds);

    /**
     * 按账单日期和应用编码查询网商账单
     *
     * @param billdate
     * @param applyCodeList
     * @return
     */
    List<BkcloudfundsBillRecordsModel> getByBilllDate(String billdate, List<String> applyCodeList);
}
