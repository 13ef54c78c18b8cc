/*
 * Builds channel bill records from WeChat Pay and Alipay statements for one merchant and one bill
 * date. The save methods store those records, and the download methods return them without
 * storing. Each entry point maps the caller's apply code to a merchant code, falling back to the
 * apply code itself, and passes that code to the channel service. WeChat rows are kept only when
 * their app id belongs to the merchant. Alipay statements are fetched as a file from a download
 * URL, read as CSV rows, and the temporary directory is deleted afterwards. getBillsByDate reads
 * stored bills and drops those whose attach field names another environment.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.alipay.api.response.AlipayDataDataserviceBillDownloadurlQueryResponse;
import com.tormeria.aggregation.payment.common.model.ChannelBill;
import com.tormeria.aggregation.payment.common.vo.RequestBillVo;
import com.tormeria.aggregation.payment.common.vo.RequestDownloadVo;
import com.tormeria.aggregation.payment.common.vo.RequestGetAppIdVo;
import com.tormeria.aggregation.payment.server.enums.ContrastEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.mapper.ChannelBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.mybank.domain.model.bill.BkcloudfundsBillRecordsModel;
import com.tormeria.aggregation.payment.server.pojo.BillEnvironmentEntity;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.service.ChannelBillService;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.ChannelBillBO;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.FileUtils;
import com.tormeria.framework.response.BaseResponse;
import com.github.binarywang.wxpay.bean.result.WxPayBillResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ChannelBillServiceImpl extends BaseService implements ChannelBillService {


    private static final Logger log = LoggerFactory.getLogger(ChannelBillServiceImpl.class);


    @Autowired
    ChannelBillMapper channelBillMapper;

    @Autowired
    WechatPayServiceImpl wechatPayService;

    @Autowired
    MchChanService mchChanService;

    @Autowired
    PayMchMapper payMchMapper;

    @Autowired
    AlipayServiceImpl alipayService;

    /**
     * Environment tag of this deployment. filterPayBill compares each bill's attach tag against it
     * to keep only bills paid in this environment.
     */
    @Value("${pay.bill.environment}")
    protected String payEnvironment;



    /**
     * Inserts one bill as given, with no delete of earlier rows for the same date.
     */
    @Override
    public void save(ChannelBill channelBill) {
        channelBillMapper.insert(channelBill);
    }

    /**
     * Reloads one day's WeChat or Alipay statement into the store. Rows for that date, apply code
     * and channel are removed first, so a rerun replaces the day's data instead of duplicating it.
     * Any other channel value deletes the rows and loads nothing.
     */
    @Override
    public void saveChannelBill(RequestBillVo requestBillVo) {

        String applyCode = requestBillVo.getApplyCode();
        // If no merchant code is mapped to the apply code, the apply code itself is sent to the
        // channel as the merchant code.
        String mchCode = payMchMapper.getMchCodeByApplyCode(applyCode);
        if (mchCode == null) {
            mchCode = applyCode;
        }

        RequestDownloadVo requestDownloadVo = new RequestDownloadVo();
        requestDownloadVo.setBillDate(requestBillVo.getBillDate());
        requestDownloadVo.setMchCode(mchCode);
        requestDownloadVo.setPayChannel(requestBillVo.getPayChannel());

        // The delete is keyed by apply code rather than merchant code because the inserted rows
        // below store the apply code. It runs before either channel branch, so the Alipay path is
        // also cleared before saveAliPayBill inserts.
        channelBillMapper.deleteByDateAndMchCodeAndChannel(requestBillVo.getBillDate(),applyCode,requestBillVo.getPayChannel());
        // 微信
        if(requestBillVo.getPayChannel().equals(PayChanEnum.WECHAT.getDisplay())){
            RequestGetAppIdVo requestGetAppIdVo = new RequestGetAppIdVo();
            requestGetAppIdVo.setMchCode(requestDownloadVo.getMchCode());
            requestGetAppIdVo.setPayChannel(requestDownloadVo.getPayChannel());
            // The app ids registered for this merchant and channel; only statement rows whose app
            // id is in this list are kept.
            BaseResponse<List<String>> idList =  mchChanService.getAppIdList(requestGetAppIdVo);

            BaseResponse<WxPayBillResult> baseResponse =  wechatPayService.downLoadBill(requestDownloadVo);
            baseResponse.getData().getBillInfoList().forEach(e->{
                if(idList.getData().contains(e.getAppId())){
                    ChannelBill channelBill = new ChannelBill();

                    channelBill.setStatus(1);

                    channelBill.setTradeTime(e.getTradeTime());
                    // Amounts are parsed from the statement's text fields, so a field that is not
                    // a decimal number throws and stops the remaining rows.
                    channelBill.setRefundFee(new BigDecimal(e.getSettlementRefundFee()));
                    channelBill.setRefundState(e.getRefundState());
                    channelBill.setTradeState(e.getTradeState());
                    channelBill.setPoundage(new BigDecimal(e.getPoundage()));
                    // For a row whose trade state is "REFUND", the trade time is used as the
                    // refund time; other rows keep the statement's refund time.
                    channelBill.setRefundTime(e.getTradeState().equals("REFUND")? e.getTradeTime() : e.getRefundTime());
                    channelBill.setPayChannel("WECHAT");
                    // The should amount comes from the total fee, while total fee and pay amount
                    // both come from the total amount field.
                    channelBill.setShouldAmount(new BigDecimal(e.getTotalFee()));

                    channelBill.setApplyCode(applyCode);
                    channelBill.setAppId(e.getAppId());
                    channelBill.setAttach(e.getAttach());
                    channelBill.setContrastDate(requestDownloadVo.getBillDate());
                    channelBill.setMchId(e.getMchId());
                    channelBill.setMchOrderId(e.getOutTradeNo());
                    channelBill.setTransactionId(e.getTransactionId());
                    channelBill.setTotalFee(new BigDecimal(e.getTotalAmount()));
                    channelBill.setRefundId(e.getRefundId());
                    channelBill.setPayType(e.getTradeType());
                    channelBill.setPayAmount(new BigDecimal(e.getTotalAmount()));
                    // Every new row starts as not yet contrasted, with status 1, so reconciliation
                    // picks it up later.
                    channelBill.setContrastState(ContrastEnum.UN_CONTRAST.getValue());

                    channelBillMapper.insert(channelBill);
                }

            });


        } else if(requestBillVo.getPayChannel().equals(PayChanEnum.ALIPAY.getDisplay())){
            // 支付宝账单获取
            saveAliPayBill(requestBillVo);
        }

    }

    /**
     * Fetches the Alipay statement download URL, downloads and reads the file, and inserts one
     * bill per data row. It does not delete earlier rows itself; saveChannelBill does that before
     * calling it.
     */
    @Override
    public void saveAliPayBill(RequestBillVo requestBillVo) {
        String applyCode = requestBillVo.getApplyCode();
        String mchCode = payMchMapper.getMchCodeByApplyCode(applyCode);
        if (mchCode == null) {
            mchCode = applyCode;
        }
        RequestDownloadVo requestDownloadVo = new RequestDownloadVo();
        requestDownloadVo.setBillDate(requestBillVo.getBillDate());
        requestDownloadVo.setMchCode(mchCode);
        requestDownloadVo.setPayChannel(requestBillVo.getPayChannel());

        // The bill date is reformatted by DateUtils.strDate2StrDate before the Alipay request. The
        // stored contrast date below still uses the caller's original date string.
        requestDownloadVo.setBillDate(DateUtils.strDate2StrDate(requestDownloadVo.getBillDate()));
        BaseResponse<AlipayDataDataserviceBillDownloadurlQueryResponse> baseResponse = alipayService.downLoadBill(requestDownloadVo);
        log.info(baseResponse.toString());
        // Rows are loaded only when both the wrapper code is "1" and the Alipay response code is
        // "10000"; otherwise only the request is logged.
        if(baseResponse.getCode().equals("1") && baseResponse.getData().getCode().equals("10000")){
            String url = baseResponse.getData().getBillDownloadUrl();
            log.info("获取支付宝账单下载url：{}", url);

            // The download directory is a "zip/" folder placed relative to where bootstrap.yml
            // sits on the classpath.
            String path = this.getClass().getClassLoader().getResource("bootstrap.yml").getPath();
            path = FileUtils.getPath(path, "zip/");
            try {
            // Returns the local file path, or null when nothing was saved, in which case no rows
            // are read.
            String filePath = FileUtils.downloadFile(path, url);
            if(null != filePath){
                log.info("支付宝账单文件地址：{}", filePath);
                List<List<String>> lists = FileUtils.readCSVFileData(filePath);

                if(null != lists && lists.size() != 0){
                    lists.forEach(e->{
                        // Only rows with exactly 25 columns are treated as bill lines, so shorter
                        // summary or comment lines in the file are skipped.
                        if(e.size() == 25){
                            // The header row starts with the Alipay trade number label and is
                            // skipped.
                            if(e.get(0).equals("支付宝交易号")){
                                return;
                            }
                            log.info(e.toString());
                            ChannelBill channelBill = new ChannelBill();
                            channelBill.setStatus(1);
                            channelBill.setTradeTime(e.get(5));
                            channelBill.setRefundFee(new BigDecimal(e.get(12)));
                            // Column 2 gives the row type. "交易" marks a payment, which gets trade
                            // state SUCCESS and empty refund fields. Any other type is recorded as
                            // REFUND with refund state SUCCESS and refund time taken from column
                            // 5.
                            channelBill.setRefundState(e.get(2).equals("交易")? "": "SUCCESS");
                            channelBill.setTradeState(e.get(2).equals("交易")? "SUCCESS": "REFUND");
                            // The fee column is sign-flipped, so a fee of -0.60 in the file is
                            // stored as 0.60.
                            channelBill.setPoundage(new BigDecimal(e.get(22)).multiply(new BigDecimal(-1)));
                            channelBill.setRefundTime(e.get(2).equals("交易")? "": e.get(5));
                            channelBill.setPayChannel(PayChanEnum.ALIPAY.getDisplay());
                            channelBill.setShouldAmount(new BigDecimal(e.get(11)));

                            channelBill.setApplyCode(applyCode);
                            channelBill.setAttach(e.get(24));
                            // Column 0 is the Alipay trade number, column 1 the merchant order id,
                            // column 11 the order amount and column 12 the received amount. Column
                            // 24 is copied into attach for environment filtering.
                            channelBill.setContrastDate(requestBillVo.getBillDate());
                            channelBill.setMchOrderId(e.get(1));
                            channelBill.setTransactionId(e.get(0));
                            channelBill.setTotalFee(new BigDecimal(e.get(11)));
                            channelBill.setPayType("H5");
                            channelBill.setPayAmount(new BigDecimal(e.get(12)));
                            channelBill.setContrastState(ContrastEnum.UN_CONTRAST.getValue());

                            channelBillMapper.insert(channelBill);
                        }
                    });
                }
            }
            } finally {
            // The whole download directory is removed in finally, so the file is cleaned up even
            // when parsing or an insert throws.
            FileUtils.deleteDir(path);  //清理zip下的文件
            }
        } else {
            log.info("获取支付宝账单下载url失败，下载参数：{}", requestDownloadVo.toString());
        }

    }

    @Override
    public void selectList() {
        channelBillMapper.selectListChannel();
    }


    /**
     * Returns the channel bills for one day without storing them. A channel other than WeChat or
     * Alipay yields an empty list, and an Alipay failure yields null data inside a success
     * response.
     */
    @Override
    public BaseResponse downloadChannelBill(RequestBillVo requestBillVo) {
        List<ChannelBill> downloadList = new ArrayList<>();
        // 获取商户号
        String applyCode = requestBillVo.getApplyCode();
        String mchCode = payMchMapper.getMchCodeByApplyCode(applyCode);
        if (mchCode == null) {
            mchCode = applyCode;
        }

        RequestDownloadVo requestDownloadVo = new RequestDownloadVo();
        requestDownloadVo.setBillDate(requestBillVo.getBillDate());
        requestDownloadVo.setMchCode(mchCode);
        requestDownloadVo.setPayChannel(requestBillVo.getPayChannel());

        // 微信
        if(requestBillVo.getPayChannel().equals(PayChanEnum.WECHAT.getDisplay())){
            downloadList =  downloadWechatBill(requestDownloadVo);

        } else if(requestBillVo.getPayChannel().equals(PayChanEnum.ALIPAY.getDisplay())){
            // 支付宝账单获取
            downloadList = downloadAliPayBill(requestDownloadVo);
        }
        return BaseResponse.success(downloadList);
    }

    @Override
    public List<ChannelBillBO> newDownloadChannelBill(RequestBillVo requestBillVo) {
        return null;
    }

    /**
     * Reads stored bills for a contrast date and the given merchant ids, then keeps only the ones
     * tagged for this environment.
     */
    @Override
    public List<ChannelBillBO> getBillsByDate(String contrastDate, List<Long> merchantIds) {
        List<ChannelBillBO> channelBills = channelBillMapper.selectListByMerchantIds(contrastDate,merchantIds);
        channelBills = channelBills.stream().filter(this::filterPayBill).collect(Collectors.toList());
        return channelBills;
    }

    /**
     * 过滤其它环境账单数据 仅能保证当前环境数据准确
     */
    private boolean filterPayBill(ChannelBillBO e) {
        String attach = e.getAttach();
        // A blank attach cannot carry an environment tag, so the bill is excluded.
        if (StringUtils.isNotBlank(attach)) {
            try {
                // Spaces in the stored attach are turned into commas, and Java escape sequences
                // are undone, before the text is parsed as JSON.
                attach = StringEscapeUtils.unescapeJava(attach.replace(' ',','));
                BillEnvironmentEntity billEnvironmentEntity = JSONObject.parseObject(attach, BillEnvironmentEntity.class);
                // When field s is present, field e holds the environment tag; otherwise env is used. A
                // missing tag or an attach that cannot be parsed returns false.
                if (StringUtils.isNotBlank(billEnvironmentEntity.getS())) {
                    return billEnvironmentEntity.getE().equals(payEnvironment);
                }
                return billEnvironmentEntity.getEnv().equals(payEnvironment);
            } catch (RuntimeException ex) {
                log.warn("账单attach解析失败：{}", e.getAttach());
                return false;
            }
        }
        return false;
    }

    /**
     * Builds WeChat bills in memory with the same field mapping that saveChannelBill uses, keeping
     * only rows whose app id is registered for the merchant. The apply code is read from the
     * download request.
     */
    public List<ChannelBill> downloadWechatBill(RequestDownloadVo requestDownloadVo){
        List<ChannelBill> wxList = new ArrayList<>();

        RequestGetAppIdVo requestGetAppIdVo = new RequestGetAppIdVo();
        requestGetAppIdVo.setMchCode(requestDownloadVo.getMchCode());
        requestGetAppIdVo.setPayChannel(requestDownloadVo.getPayChannel());
        BaseResponse<List<String>> idList =  mchChanService.getAppIdList(requestGetAppIdVo);

        BaseResponse<WxPayBillResult> baseResponse =  wechatPayService.downLoadBill(requestDownloadVo);
        baseResponse.getData().getBillInfoList().forEach(e->{
            if(idList.getData().contains(e.getAppId())){
                ChannelBill channelBill = new ChannelBill();

                channelBill.setStatus(1);

                channelBill.setTradeTime(e.getTradeTime());
                channelBill.setRefundFee(new BigDecimal(e.getSettlementRefundFee()));
                channelBill.setRefundState(e.getRefundState());
                channelBill.setTradeState(e.getTradeState());
                channelBill.setPoundage(new BigDecimal(e.getPoundage()));
                channelBill.setRefundTime(e.getTradeState().equals("REFUND")? e.getTradeTime() : e.getRefundTime());
                channelBill.setPayChannel("WECHAT");
                channelBill.setShouldAmount(new BigDecimal(e.getTotalFee()));

                channelBill.setApplyCode(requestDownloadVo.getApplyCode());
                channelBill.setAppId(e.getAppId());
                channelBill.setAttach(e.getAttach());
                channelBill.setContrastDate(requestDownloadVo.getBillDate());
                channelBill.setMchId(e.getMchId());
                channelBill.setMchOrderId(e.getOutTradeNo());
                channelBill.setTransactionId(e.getTransactionId());
                channelBill.setTotalFee(new BigDecimal(e.getTotalAmount()));
                channelBill.setRefundId(e.getRefundId());
                channelBill.setPayType(e.getTradeType());
                channelBill.setPayAmount(new BigDecimal(e.getTotalAmount()));
                channelBill.setContrastState(ContrastEnum.UN_CONTRAST.getValue());

                // Rows are only collected here, and nothing is written to the mapper.
                wxList.add(channelBill);
            }

        });
        return wxList;
    }

    /**
     * Builds Alipay bills in memory from the downloaded CSV with the same column mapping as
     * saveAliPayBill. It returns null when the URL request fails.
     */
    public List<ChannelBill> downloadAliPayBill(RequestDownloadVo requestDownloadVo){
        List<ChannelBill> aliPayList = new ArrayList<>();

        // This changes the bill date on the caller's request object, so the contrast date set on
        // each row below is the converted date.
        requestDownloadVo.setBillDate(DateUtils.strDate2StrDate(requestDownloadVo.getBillDate()));
        BaseResponse<AlipayDataDataserviceBillDownloadurlQueryResponse> baseResponse = alipayService.downLoadBill(requestDownloadVo);

        if(baseResponse.getCode().equals("1") && baseResponse.getData().getCode().equals("10000")){
            String url = baseResponse.getData().getBillDownloadUrl();
            log.info("获取支付宝账单下载url：{}", url);

            String path = this.getClass().getClassLoader().getResource("bootstrap.yml").getPath();
            path = FileUtils.getPath(path, "zip/");
            String filePath = FileUtils.downloadFile(path, url);
            if(null != filePath){
                log.info("支付宝账单文件地址：{}", filePath);
                List<List<String>> lists = FileUtils.readCSVFileData(filePath);
                System.out.println("===================lists" + lists);
                if(null != lists && lists.size() != 0){
                    lists.forEach(e->{
                        if(e.size() == 25){
                            if(e.get(0).equals("支付宝交易号")){
                                return;
                            }
                            log.info("===e" + e.toString());
                            ChannelBill channelBill = new ChannelBill();
                            channelBill.setStatus(1);
                            channelBill.setTradeTime(e.get(5));
                            channelBill.setRefundFee(new BigDecimal(e.get(12)));
                            channelBill.setRefundState(e.get(2).equals("交易")? "": "SUCCESS");
                            channelBill.setTradeState(e.get(2).equals("交易")? "SUCCESS": "REFUND");
                            channelBill.setPoundage(new BigDecimal(e.get(22)).multiply(new BigDecimal(-1)));
                            channelBill.setRefundTime(e.get(2).equals("交易")? "": e.get(5));
                            channelBill.setPayChannel(PayChanEnum.ALIPAY.getDisplay());
                            channelBill.setShouldAmount(new BigDecimal(e.get(11)));

                            channelBill.setApplyCode(requestDownloadVo.getApplyCode());
                            channelBill.setAttach(e.get(24));
                            channelBill.setContrastDate(requestDownloadVo.getBillDate());
                            channelBill.setMchOrderId(e.get(1));
                            channelBill.setTransactionId(e.get(0));
                            channelBill.setTotalFee(new BigDecimal(e.get(11)));
                            channelBill.setPayType("H5");
                            channelBill.setPayAmount(new BigDecimal(e.get(12)));
                            channelBill.setContrastState(ContrastEnum.UN_CONTRAST.getValue());

                            aliPayList.add(channelBill);
                        }
                    });
                }
            }
            // Cleanup runs only when the download and parse finish without throwing, since there
            // is no finally block here.
            FileUtils.deleteDir(path);  //清理zip下的文件
            return aliPayList;

        } else {
            log.info("获取支付宝账单下载url失败，下载参数：{}", requestDownloadVo.toString());
            return null;
        }
    }

    /**
     * Passes the bill date and apply codes straight to the mapper and returns its records
     * unchanged.
     */
    @Override
    public List<BkcloudfundsBillRecordsModel> getByBilllDate(String billdate,List<String> applyCodeList) {
        return channelBillMapper.getByBilllDate(billdate,applyCodeList);
    }
}
