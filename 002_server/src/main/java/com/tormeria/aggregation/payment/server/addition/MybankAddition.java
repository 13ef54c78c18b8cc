/*
 * Carries out supplementary orders and bill uploads for the MYBANK channel, and registers itself
 * in Addition under that channel's display value once Spring has set its properties. addOrder
 * inserts a PROCESSING addition record, builds a bill-pay request from the channel's JSON
 * parameters and the bill, and sends it. It then marks the record SUCCESS or ERROR from the result
 * status. uploadBkcloudBill collects a day's records for the given applications, writes a detail
 * file and an empty finish file to an SFTP directory, and only then stores one batch row per
 * record.
 */
package com.tormeria.aggregation.payment.server.addition;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.AdditionRecord;
import com.tormeria.aggregation.payment.common.model.BatchAdditionBill;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.mapper.AdditionRecordMapper;
import com.tormeria.aggregation.payment.server.mapper.BatchAdditionBillMapper;
import com.tormeria.aggregation.payment.server.mybank.DefaultMybankClient;
import com.tormeria.aggregation.payment.server.mybank.MybankApiException;
import com.tormeria.aggregation.payment.server.mybank.MybankClient;
import com.tormeria.aggregation.payment.server.mybank.bo.MyBankConfigBO;
import com.tormeria.aggregation.payment.server.mybank.bo.SharingSftpBO;
import com.tormeria.aggregation.payment.server.mybank.config.MybankConfig;
import com.tormeria.aggregation.payment.server.mybank.domain.RespInfo;
import com.tormeria.aggregation.payment.server.mybank.domain.model.bill.BkcloudfundsBillPayRequestModel;
import com.tormeria.aggregation.payment.server.mybank.domain.model.bill.BkcloudfundsBillPayResponseModel;
import com.tormeria.aggregation.payment.server.mybank.domain.model.bill.BkcloudfundsBillRecordsModel;
import com.tormeria.aggregation.payment.server.mybank.internal.util.SFTPUtil;
import com.tormeria.aggregation.payment.server.mybank.request.bill.BkcloudfundsBillPayRequest;
import com.tormeria.aggregation.payment.server.mybank.response.bill.BkcloudfundsBillPayResponse;
import com.tormeria.aggregation.payment.server.service.ChannelBillService;
import com.tormeria.framework.response.BaseResponse;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 创建MybankAddition
 */
@Component
public class MybankAddition implements IAddition, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(MybankAddition.class);
    @Resource
    private AdditionRecordMapper additionRecordMapper;
    @Resource
    private ChannelBillService channelBillService;
    @Resource
    private BatchAdditionBillMapper batchAdditionBillMapper;
    @Value("${pay.bill.environment}")
    private String payEnvironment;
    /**
     * SFTP host and port shared by every upload; the user name and password come per call from the
     * first SharingSftpBO.
     */
    @Value("${mybank.sftp.url}")
    private String sftpUrl;
    @Value("${mybank.sftp.port}")
    private int sftpPort;

    /**
     * Multiplier turning a yuan amount into cents for the request's total amount.
     */
    private final  BigDecimal YUAN_TO_CENT = new BigDecimal("100");

    @Override
    public BaseResponse addOrder(PayBill payBill, MchChan mchChan) {
        log.info("云资金补单接口 开始执行 payBill={},mchChan={}", payBill, mchChan);
        // The channel parameter is a JSON document holding the keys, appId and isvOrgId; every
        // call builds a fresh client from it against the fixed server URL.
        MyBankConfigBO myBankConfigBO = JSONObject.parseObject(mchChan.getParam(), MyBankConfigBO.class);
        MybankClient mybankClient = new DefaultMybankClient(MybankConfig.serverUrl, myBankConfigBO.getPrivateKey(), myBankConfigBO.getPublicKey());
        BkcloudfundsBillPayRequest billPayRequest =new BkcloudfundsBillPayRequest(myBankConfigBO.getAppId());
        String outTradeNo = payBill.getOutTradeNo();
        AdditionRecord additionRecord = new AdditionRecord();
        // The record is inserted as PROCESSING before the request is built or sent, so a
        // MybankApiException leaves it at PROCESSING, since the catch block updates nothing.
        saveAdditionRecord(outTradeNo, additionRecord);
        initModel(payBill, mchChan, myBankConfigBO, billPayRequest);
        try {
            BkcloudfundsBillPayResponse billPayResponse = mybankClient.execute(billPayRequest);
            BkcloudfundsBillPayResponseModel billPayResponseModel = billPayResponse.getBkcloudfundsBillPay().getBkcloudfundsBillPayResponseModel();
            String requestContent = billPayResponse.getRequestContent();
            log.info("mybank addition request:{}",requestContent);
            String xmlContent = billPayResponse.getXmlContent();
            log.info("mybank addition response:{}",xmlContent);
            RespInfo respInfo = billPayResponseModel.getRespInfo();
            // Only result status S counts as success; the returned order number is stored as
            // tradeNo, and the same record object that was inserted is updated.
            if("S".equals(respInfo.getResultStatus())){
                additionRecord.setOrderStatus(AdditionStatusEnum.SUCCESS.getValue());
                additionRecord.setTradeNo(billPayResponseModel.getOrderNo());
                additionRecordMapper.updateStatus(additionRecord);
                return BaseResponse.success();
            } else {
                // Any other status marks the record ERROR and passes the returned result message
                // back to the caller.
                additionRecord.setOrderStatus(AdditionStatusEnum.ERROR.getValue());
                additionRecordMapper.updateStatus(additionRecord);
                log.error("addition error,outTradeNo:{}",outTradeNo);
                return BaseResponse.error(respInfo.getResultMsg());
            }
        } catch (MybankApiException e) {
            log.error("mybank addition error,e=", e);
            return BaseResponse.error(e.getErrMsg());
        }
    }

    private void saveAdditionRecord(String outTradeNo, AdditionRecord additionRecord) {
        additionRecord.setOutTradeNo(outTradeNo);
        additionRecord.setType(PayChanEnum.MYBANK.getDisplay());
        additionRecord.setOrderStatus(AdditionStatusEnum.PROCESSING.getValue());
        additionRecordMapper.insert(additionRecord);
    }

    private void initModel(PayBill payBill, MchChan mchChan, MyBankConfigBO myBankConfigBO, BkcloudfundsBillPayRequest billPayRequest) {
        BkcloudfundsBillPayRequestModel billPayRequestModel = new BkcloudfundsBillPayRequestModel();
        billPayRequestModel.setIsvOrgId(myBankConfigBO.getIsvOrgId());
        billPayRequestModel.setPayeeMerchantId(mchChan.getMerchantsMark());
        //商户订单号
        billPayRequestModel.setOutTradeNo(payBill.getOutTradeNo());
        // Amounts are sent in whole cents as a string: 12.34 becomes 1234.00 and then 1234, while
        // intValue drops any fraction, so 12.345 yields 1234.
        billPayRequestModel.setTotalAmount(payBill.getOrderAmount().multiply(YUAN_TO_CENT).intValue() + "");
        //货币类型
        billPayRequestModel.setCurrency("CNY");
        //交易类型
        billPayRequestModel.setTradeType("SINGLE_PAY");
        billPayRequestModel.setBody("云资金-测试数据");
        billPayRequest.setRequestBody(billPayRequestModel);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Registering in afterPropertiesSet puts this bean into the Addition map once its injected
        // fields are set, keyed by the MYBANK display value.
        Addition.register(PayChanEnum.MYBANK.getDisplay(), this);
    }

    @Override
    public boolean uploadBkcloudBill(String billDate, String isvOrgId, List<SharingSftpBO> sharingSftpBOList) {
        // Credentials come from the first element only, and an empty list makes get(0) throw
        // IndexOutOfBoundsException; the application codes of all elements filter the records.
        SharingSftpBO sharingSftpBO = sharingSftpBOList.get(0);
        String userName = sharingSftpBO.getUserName();
        String password = sharingSftpBO.getPassword();
        List<String> applyCodeList = sharingSftpBOList.stream().map(SharingSftpBO::getApplyCode).collect(Collectors.toList());
        List<BkcloudfundsBillRecordsModel> bkcloudfundsBillRecordsModels = new ArrayList<>();
        // Only the exact environment value test reads addition records; any other value reads
        // channel bills, and both sources are filtered by the same date and application codes.
        if("test".equals(payEnvironment)){
            bkcloudfundsBillRecordsModels.addAll(additionRecordMapper.selectListByTestSftp(billDate, applyCodeList));
        } else {
            bkcloudfundsBillRecordsModels.addAll(channelBillService.getByBilllDate(billDate, applyCodeList));
        }
        log.info("mybank need upload sharing record:{}",JSONObject.toJSONString(bkcloudfundsBillRecordsModels));
        // Both files go to /upload/{isvOrgId}/{billDate}, and the bill date also appears in each
        // file name, so one directory holds one day's pair.
        String directory = "/upload/" + isvOrgId + "/" + billDate;
        String fileNameDetail = "merchant_trade_detail_" + billDate + ".txt";
        String fileNameFinished = "finish_" + billDate + ".txt";
        SFTPUtil sftp;
        sftp = new SFTPUtil(userName, password, sftpUrl, sftpPort);
        try {
            sftp.login();
            InputStream inputStream = BkcloudfundsBillRecordsModel.billInputStream(bkcloudfundsBillRecordsModels);
            sftp.upload(directory, fileNameDetail, inputStream);
            // 上传空的完成标记文件
            InputStream finishStream = new InputStream() {
                @Override
                public int read() {
                    return -1;
                }
            };
            sftp.upload(directory, fileNameFinished, finishStream);
            // Batch rows are stored only after both uploads succeed; an SftpException or
            // IOException in the try block returns false before any batch row is written.
            saveBatchBill(billDate, isvOrgId, bkcloudfundsBillRecordsModels);
            return true;
        } catch (SftpException | IOException e) {
            log.error("SFTP 上传对账文件异常 e={},directory={},fileName={}", e.getMessage(), directory);
            return false;
        } finally {
            // Logout runs in every outcome, including a failed login and exceptions the catch does
            // not handle.
            sftp.logout();
        }
    }

    private void saveBatchBill(String billDate, String isvOrgId, List<BkcloudfundsBillRecordsModel> bkcloudfundsBillRecordsModels) {
        // An empty record list writes no batch rows; otherwise each row links an outTradeNo to the
        // isvOrgId with the bill date as batch number, and all rows go in one insertList call.
        if(!bkcloudfundsBillRecordsModels.isEmpty()){
            List<BatchAdditionBill> list = new ArrayList<>();
            for (BkcloudfundsBillRecordsModel bkcloudfundsBillRecordsModel : bkcloudfundsBillRecordsModels) {
                BatchAdditionBill batchAdditionBill = new BatchAdditionBill();
                batchAdditionBill.setOutTradeNo(bkcloudfundsBillRecordsModel.getOutTradeNo());
                batchAdditionBill.setBatchNo(billDate);
                batchAdditionBill.setIsvOrgId(isvOrgId);
                list.add(batchAdditionBill);
            }
            batchAdditionBillMapper.insertList(list);
        }
    }
}
