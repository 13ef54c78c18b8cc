package com.tormeria.aggregation.payment.server.service.reconciliation;

/**
 * Implementations are expected to run the three steps in order, because reconciliation reads the
 * rows the first two steps saved.
 */
public interface IReconciliationService {

    /**
     * 启动对账服务：
     * 第一步：保存第三方对账单
     * 第二步：保存支付平台账单
     * 第三步：对账
     *
     * @param billDate 账单日期
     */
    void launcher(String billDate);

    /**
     * 聚合数据，保存到对账管理表
     *
     * @param date
     */
    void polymerization(String date);

}
