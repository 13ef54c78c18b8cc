/*
 * Reconciliation handler for the HEEPAY channel that gathers both sides of a day's bills. For each
 * third-party relation, saveChannelBill asks the channel for a bill download url, fetches the
 * file, and stores each parsed row as a channel bill. getBillByFile turns payment or refund CSV
 * files into HeeMoneyBillBO rows. savePlatformBill stores the platform's own HEEMONEY pay bills
 * for the same start and end times. At startup the bean registers itself in
 * ReconciliationTypeFactory, and ReconciliationLauncher runs it in the order saveChannelBill,
 * savePlatformBill, reconciliationBill.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.ChannelBill;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.ThirdPartyRelation;
import com.tormeria.aggregation.payment.common.vo.ReWriteBillVO;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.hypay.HyPayConfigConstant;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyPublicParameReqVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyRequestDownloadBO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyRequestDownloadRespVO;
import com.tormeria.aggregation.payment.server.mapper.ChannelBillMapper;
import com.tormeria.aggregation.payment.server.mapper.ErrorBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PlatformBillMapper;
import com.tormeria.aggregation.payment.server.mapper.ReconciliationMapper;
import com.tormeria.aggregation.payment.server.mapper.ThirdPartyRelationMapper;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.ChannelBillBO;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.DateCondition;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.HeeMoneyBillBO;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.PlatformBillBO;
import com.tormeria.aggregation.payment.server.utils.HttpsClientUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * 汇元宝 对账
 */
@Component
public class HeeMoney extends AReconciliationBill implements IBillFile, InitializingBean {

    private static  final Logger log = LoggerFactory.getLogger(HeeMoney.class);

    /** 回参<SUCCESS/> */
    private static final String RETURN_CODE = "SUCCESS";
    /** 回参<SUCCESS/> */
    private static final String RESULT_CODE = "SUCCESS";


    /**
     * Stored as the trade state of every payment row. Its value equals
     * ReconciliationConstants.PAYMENT, which ReconciliationRule.equals uses to choose the payment
     * comparison.
     */
    private static final String BILL_PAY_STATUS = "SUCCESS";

    private static final String BILL_REFUND_CODE = "SUCCESS";

    /**
     * 通过文件名前两位判断是支付文件还是退款文件
     * 01:消费（支付）   10:退款
     */
    private static final String PAY_HEAD = "01";
    private static final String REFUND_HEAD = "10";


    /** biz */
    final ThirdPartyRelationMapper thirdPartyRelationMapper;
    final ChannelBillMapper channelBillMapper;
    final PlatformBillMapper platformBillMapper;
    final ErrorBillMapper errorBillMapper;
    final ReconciliationMapper reconciliationMapper;
    final PayBillMapper payBillMapper;

    /**
     * 保存HeeMoney的对账单数据
     *
     * @param billDate 账单日期
     */
    @Override
    public void saveChannelBill(String billDate) {
        // Each third-party relation gets its own download request, so one day's bill is fetched
        // once per relation. A rejected request only logs and moves on to the next relation.
        List<ThirdPartyRelation> thirdPartyRelations = thirdPartyRelationMapper.selectList();
        thirdPartyRelations.forEach(one -> {
            //请求获取下载链接
            DateCondition dateCondition = new DateCondition(billDate);
            // DateCondition derives start and end times from billDate. savePlatformBill builds it
            // the same way, so both sides of the reconciliation cover the same period.
            HyRequestDownloadBO downloadBO = new HyRequestDownloadBO(dateCondition);

            HyPublicParameReqVO parameReqVO = new HyPublicParameReqVO();

            // downloadOrder wraps the relation and the JSON-serialized download request in the
            // common request parameters. That object is serialized again as the POST body.
            HyPublicParameReqVO downloadOrder = parameReqVO.downloadOrder(one, JSONObject.toJSONString(downloadBO));
            String url = HyPayConfigConstant.URL_DOWNLOAD_BILL;
            JSONObject jsonObject = HttpsClientUtil.doPostForJson(url, JSONObject.toJSONString(downloadOrder));

            log.info(" [汇付宝] 下载账单返回:{}", jsonObject);

            HyRequestDownloadRespVO orderRespVO = JSONObject.toJavaObject(jsonObject, HyRequestDownloadRespVO.class);

            // The message field and the result code must both equal SUCCESS before the returned
            // url is used. Any other response is logged in full, and nothing is stored for this
            // relation.
            if (RETURN_CODE.equals(orderRespVO.getReturn_msg()) && RESULT_CODE.equals(orderRespVO.getResult_code())) {

                String downloadBillUrl = orderRespVO.getUrl();
                log.info("获取 [汇付宝] 账单下载url：{}",downloadBillUrl);

                // Passes this handler along with the url and gets back HeeMoneyBillBO rows of the
                // kind that getBillByFile builds.
                List<HeeMoneyBillBO> heePayBillBOS = BillFileProcessor.downloadBill(downloadBillUrl, this);

                heePayBillBOS.forEach(
                        e -> {
                            // Each row becomes a ChannelBillBO stamped with billDate. BeanUtils
                            // copies only the properties whose names and types match onto a new
                            // ChannelBill, so a field renamed on one side only stays null.
                            ChannelBillBO channelBillBO = e.buildChannelBillBO(billDate);
                            ChannelBill channelBill = new ChannelBill();
                            BeanUtils.copyProperties(channelBillBO,channelBill);

                            // Rows are inserted one at a time. A failing insert throws out of both
                            // lambdas and stops the remaining rows and the remaining relations.
                            channelBillMapper.insert(channelBill);
                        }
                );
            }else {
                log.info("获取 [汇付宝] 账单下载url失败，下载参数：{}", JSONObject.toJSONString(orderRespVO));
            }
        });
    }

    /**
     * 保存平台流水信息（补充第三方通道没对到的数据）
     */
    @Override
    public void savePlatformBill(String billDate) {
        DateCondition dateCondition = new DateCondition(billDate);

        // Loads the pay bills tagged with the HEEMONEY code inside the DateCondition window and
        // writes one platform bill for each. An empty list writes nothing.
        List<PayBill> payBillList = payBillMapper.selectListByReconciliation(dateCondition.getStartTime(), dateCondition.getEndTime(), ReconciliationConstants.HEEMONEY);
        payBillList.forEach(
                e -> {
                    PlatformBillBO platformBillBO = new PlatformBillBO();
                    platformBillBO.init(e,billDate);
                    platformBillMapper.insert(platformBillBO.getPlatformBill());
                }
        );
    }

    /**
     * 进行对账
     */
    @Override
    public void reconciliationBill(String billDate, String batchNumber) {

    }

    /**
     * 下载后通过文件确认获取类型，并解析数据（跳过首行表头）
     *
     * @param result
     * @param br
     * @param fileName
     */
    @Override
    public void getBillByFile(List result, BufferedReader br, String fileName) throws IOException {
        // The first two characters of the file name choose the parser: 01 for payments, 10 for
        // refunds. A name that is null, has no dot, or starts with anything else leaves result
        // unchanged and reads nothing from br.
        if (!Objects.isNull(fileName) && fileName.indexOf(".") != -1 && fileName.substring(0, 2).equals(PAY_HEAD)) {
            int i = 0;
            String line;
            // The counter skips only the first line, which is the header. For a file with a header
            // and two data rows, i=0 is skipped and i=1 and i=2 each add one object, so result
            // grows by 2.
            while (!Objects.isNull(line = br.readLine())) {
                log.info("解析数据：{}",line);
                if (i > 0) {
                    // The -1 limit keeps trailing empty fields, so a row ending in ",," still
                    // yields every column and the fixed indexes below stay aligned.
                    String[] lines = line.split(",",-1);

                    HeeMoneyBillBO heeBillInfo = this.getPaymentHeeMoneyBillBO(lines);
                    result.add(heeBillInfo);
                }
                i++;
            }
        } else if (!Objects.isNull(fileName) && fileName.indexOf(".") != -1 && fileName.substring(0, 2).equals(REFUND_HEAD)) {
            int i = 0;
            String line;
            while (!Objects.isNull(line = br.readLine())) {
                log.info("解析数据：{}",line);
                if (i > 0) {
                    String[] lines = line.split(",",-1);

                    HeeMoneyBillBO heeBillInfo = this.getHeeMoneyRefundBillBO(lines);
                    result.add(heeBillInfo);
                }
                i++;
            }
        }
    }

    /**
     * 对退款账单的解析
     * @param lines
     * @return
     */
    private HeeMoneyBillBO getHeeMoneyRefundBillBO(String[] lines) {
        // The refund layout needs at least 13 columns, or an index throws. Column 10 is never
        // read, and the trade state is always REFUND, as refund rows are counted.
        HeeMoneyBillBO heeMoneyBillBO = HeeMoneyBillBO.builder().hyTradeNo(lines[0].trim())
                .hyRefundNo(lines[1].trim())
                .outRefundNo(lines[2].trim())
                .outTradeNo(lines[3].trim())
                .mchUid(lines[4].trim())
                .mchName(lines[5].trim())
                .orderRefundAmount(lines[6].trim())
                .submitRefundAmount(lines[7].trim())
                .actuallyRefundAmount(lines[8].trim())
                .channelType(lines[9].trim())
                .tradeState(ReconciliationConstants.REFUND)
                .submitTime(lines[11].trim())
                .handleTime(lines[12].trim())
                .build();

        return heeMoneyBillBO;
    }

    /**
     * 对支付账单的解析
     *
     * @param lines
     * @return HeeMoneyBillBO
     */
    private HeeMoneyBillBO getPaymentHeeMoneyBillBO(String[] lines) {
        // Reads up to index 10 by position, so a payment row needs at least 11 fields or an index
        // exception ends the whole file. Column 7 is not read, and every payment row gets
        // BILL_PAY_STATUS as its state.
        HeeMoneyBillBO heeMoneyBillBO = HeeMoneyBillBO.builder().hyTradeNo(lines[0].trim())
                .outTradeNo(lines[1].trim())
                .channelType(lines[2].trim())
                .mchUid(lines[3].trim())
                .mchName(lines[4].trim())
                .orderAmount(lines[5].trim())
                .actuallyAmount(lines[6].trim())
                .tradeState(BILL_PAY_STATUS)
                .settlementAmount(lines[8].trim())
                .submitTime(lines[9].trim())
                .handleTime(lines[10].trim())
                .build();
        return heeMoneyBillBO;
    }

    @Override
    public Boolean reWriteBills(ReWriteBillVO reWriteBillVO) {
        return null;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this once, after constructor injection. It puts the bean in the shared
        // registry under the HEEPAY name, which is how ReconciliationLauncher finds and runs it.
        ReconciliationTypeFactory.register(PayChanEnum.HEEPAY.name(),this);
    }

    public HeeMoney(final ThirdPartyRelationMapper thirdPartyRelationMapper, final ChannelBillMapper channelBillMapper, final PlatformBillMapper platformBillMapper, final ErrorBillMapper errorBillMapper, final ReconciliationMapper reconciliationMapper, final PayBillMapper payBillMapper) {
        this.thirdPartyRelationMapper = thirdPartyRelationMapper;
        this.channelBillMapper = channelBillMapper;
        this.platformBillMapper = platformBillMapper;
        this.errorBillMapper = errorBillMapper;
        this.reconciliationMapper = reconciliationMapper;
        this.payBillMapper = payBillMapper;
    }

}
