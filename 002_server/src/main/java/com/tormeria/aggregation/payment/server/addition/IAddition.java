package com.tormeria.aggregation.payment.server.addition;

import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.server.mybank.bo.SharingSftpBO;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

/**
 * 创建Addition
 */
public interface IAddition{
    /**
     * 针对云资金银行加单
     * @param payBill 支付订单
     * @param mchChan 渠道信息
     * @return 加单结果
     */
    BaseResponse addOrder(PayBill payBill, MchChan mchChan);

    /**
     * 针对云资账单分账
     * @param billDate 账单日期
     * @param isvOrgId 服务商号
     * @param bkcloudfundsBillRecordsModelList SFTP 账号及应用信息
     * @return 是否上传成功
     */
    boolean uploadBkcloudBill(String billDate, String isvOrgId, List<SharingSftpBO> bkcloudfundsBillRecordsModelList);
}
