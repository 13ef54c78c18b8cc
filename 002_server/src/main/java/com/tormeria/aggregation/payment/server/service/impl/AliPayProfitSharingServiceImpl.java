/*
 * Calls Alipay's royalty APIs on behalf of one authorized merchant: settling a split for a paid
 * order, binding, unbinding and listing receivers, plus a single transfer. Every method builds a
 * new client from the gateway, app id and keys inherited from BaseService, and all except the
 * transfer add app_auth_token so the call acts for the merchant that granted it. Only the settle
 * path touches the database: it inserts a record before calling Alipay and then updates that same
 * row with the outcome. The bind, unbind and query methods turn AlipayApiException into error
 * responses, while settle and transfer let it propagate to the caller.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.CertAlipayRequest;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayFundTransUniTransferModel;
import com.alipay.api.domain.AlipayTradeOrderSettleModel;
import com.alipay.api.domain.AlipayTradeRoyaltyRelationBatchqueryModel;
import com.alipay.api.domain.AlipayTradeRoyaltyRelationBindModel;
import com.alipay.api.domain.AlipayTradeRoyaltyRelationUnbindModel;
import com.alipay.api.domain.RoyaltyEntity;
import com.alipay.api.request.AlipayFundTransUniTransferRequest;
import com.alipay.api.request.AlipayTradeOrderSettleRequest;
import com.alipay.api.request.AlipayTradeRoyaltyRelationBatchqueryRequest;
import com.alipay.api.request.AlipayTradeRoyaltyRelationBindRequest;
import com.alipay.api.request.AlipayTradeRoyaltyRelationUnbindRequest;
import com.alipay.api.response.AlipayFundTransUniTransferResponse;
import com.alipay.api.response.AlipayTradeOrderSettleResponse;
import com.alipay.api.response.AlipayTradeRoyaltyRelationBatchqueryResponse;
import com.alipay.api.response.AlipayTradeRoyaltyRelationBindResponse;
import com.alipay.api.response.AlipayTradeRoyaltyRelationUnbindResponse;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.ProfitSharingRecord;
import com.tormeria.aggregation.payment.server.enums.ProfitSharingEnums;
import com.tormeria.aggregation.payment.server.service.AliPayProfitSharingService;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AliPayProfitSharingServiceImpl extends BaseService implements AliPayProfitSharingService {
    private static final Logger log = LoggerFactory.getLogger(AliPayProfitSharingServiceImpl.class);

    /**
     * 支付宝分账,分账处理
     *
     * @throws AlipayApiException
     */
    @Override
    public BaseResponse<String> createProfitSharingBill(AlipayTradeOrderSettleModel reqVo) throws AlipayApiException {
        // The gateway, app id, key pair and token are fields inherited from BaseService; RSA2
        // signing with JSON over UTF-8 matches the other methods here.
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGatewayUrl, appid, privateKey, "json", "UTF-8", publicKey, "RSA2");
        // The record is filled and inserted before the request is sent, so a call that throws
        // still leaves a row behind in the default status.
        ProfitSharingRecord profitSharingRecord = new ProfitSharingRecord();
        AlipayTradeOrderSettleRequest alipayRequest = new AlipayTradeOrderSettleRequest();
        alipayRequest.setBizModel(reqVo);
        // Passing app_auth_token as an extra text parameter makes Alipay apply the settlement to
        // the merchant that granted the token.
        alipayRequest.putOtherTextParam("app_auth_token", appAuthToken);
        //设置平台
        profitSharingRecord.setProfitSharingType(ProfitSharingEnums.ProfitSharingTypeEnum.ALIPAY_PROFIT_SHARING.getProfitSharingTypeId());
        //设置支付流水
        profitSharingRecord.setOutTradeNo(reqVo.getOutRequestNo());
        //设置请求参数
        profitSharingRecord.setProfitSharingOperatingData(JSONObject.toJSONString(alipayRequest));
        //设置为默认状态
        profitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_DEFAULT.getProfitSharingStatusCode());
        //入库
        profitSharingRecordMapper.insert(profitSharingRecord);
        //请求
        AlipayTradeOrderSettleResponse response = alipayClient.execute(alipayRequest);
        //修改数据库中的信息
        if (response.isSuccess()) {
            String tradeNo = response.getTradeNo();
            log.info("调用成功,分账订单号为:{}", tradeNo);
            // 修改分账记录
            profitSharingRecordAssembly(profitSharingRecord, response);
            return BaseResponse.success(tradeNo);
        }
        log.info("调用失败分账失败");
        // 修改分账记录
        profitSharingRecordAssembly(profitSharingRecord, response);
        return BaseResponse.error(response.getSubMsg());
    }

    /**
     * Marks a successful settle request as processing, with Alipay's message or its sub-message
     * when the message is blank; a failure gets the failure status, the sub-message and the
     * sub-code as its error code.
     */
    public void profitSharingRecordAssembly(ProfitSharingRecord profitSharingRecord, AlipayTradeOrderSettleResponse response) {


        if (response.isSuccess()) {
            // 分账请求成功，标记为分账处理中
            profitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_PROCESSING.getProfitSharingStatusCode());
            profitSharingRecord.setProfitSharingResultMsg(StringUtils.isBlank(response.getMsg()) ? response.getSubMsg() : response.getMsg());
        } else {

            profitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_FAILURE.getProfitSharingStatusCode());
            profitSharingRecord.setProfitSharingResultMsg(response.getSubMsg());

            // 异常分账，设置异常码
            profitSharingRecord.setProfitSharingErrorCode(response.getSubCode());
        }

        // 修改分账记录
        log.info(JSONObject.toJSONString(profitSharingRecord));
        // A separate entity holding only the id becomes the WHERE condition, because the
        // QueryWrapper adds an equality test for each non-null field of its entity. Passing the
        // filled record itself would also require the new status and message to match, which could
        // leave no row updated.
        ProfitSharingRecord updateProfitSharingRecord = new ProfitSharingRecord();
        updateProfitSharingRecord.setId(profitSharingRecord.getId());
        Wrapper<ProfitSharingRecord> queryWrapper = new QueryWrapper<>(updateProfitSharingRecord);
        // The filled record supplies the values that are set, and the id condition limits the
        // update to the row inserted in createProfitSharingBill.
        profitSharingRecordMapper.update(profitSharingRecord, queryWrapper);

    }

    /**
     * 支付宝分账,添加接分账方
     */
    @Override
    public BaseResponse<String> addIncomeSide(AlipayTradeRoyaltyRelationBindModel model) {
        // Binding a receiver returns Alipay's result code on success; a business failure returns
        // its sub-message and a transport or signing failure returns the exception's error
        // message.
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGatewayUrl, appid, privateKey, "json", "UTF-8", publicKey, "RSA2");
        AlipayTradeRoyaltyRelationBindRequest alipayRequest = new AlipayTradeRoyaltyRelationBindRequest();
        alipayRequest.setBizModel(model);
        alipayRequest.putOtherTextParam("app_auth_token", appAuthToken);
        try {
            AlipayTradeRoyaltyRelationBindResponse response = alipayClient.execute(alipayRequest);
            if (response.isSuccess()) {
                String resultCode = response.getResultCode();
                log.info("-----添加-----分账方成功,返回状态code:{}", response);
                return BaseResponse.success(resultCode);
            }
            log.info("-----添加-----分账方失败");
            return BaseResponse.error("-----添加-----分账方失败" + response.getSubMsg());
        } catch (AlipayApiException e) {
            log.error("-----添加-----分账方失败!原因:{},异常:{}", e.getErrMsg(), e);
            return BaseResponse.error("-----添加-----分账方失败" + e.getErrMsg());
        }
    }

    /**
     * 支付宝分账,解除分账关系
     */
    @Override
    public BaseResponse<String> removeIncomeSide(AlipayTradeRoyaltyRelationUnbindModel reqVo) {
        // Unbinding follows the same pattern as binding: result code on success, sub-message on
        // failure, exception message when the call throws.
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGatewayUrl, appid, privateKey, "json", "UTF-8", publicKey, "RSA2");
        AlipayTradeRoyaltyRelationUnbindRequest alipayRequest = new AlipayTradeRoyaltyRelationUnbindRequest();
        alipayRequest.setBizModel(reqVo);
        alipayRequest.putOtherTextParam("app_auth_token", appAuthToken);
        try {
            AlipayTradeRoyaltyRelationUnbindResponse response = alipayClient.execute(alipayRequest);
            if (response.isSuccess()) {
                String resultCode = response.getResultCode();
                log.info("-----解除-----分账方成功,返回参数:{}", response.toString());
                return BaseResponse.success(resultCode);
            }
            log.info("-----解除-----分账方成功");
            return BaseResponse.error("-----解除-----分账方失败" + response.getSubMsg());
        } catch (AlipayApiException e) {
            log.error("-----解除-----分账方成功!原因:{},异常:{}", e.getErrMsg(), e);
            return BaseResponse.error("=-----解除-----分账方失败" + e.getErrMsg());
        }
    }

    /**
     * 支付宝分账,查询分账关系
     */
    @Override
    public BaseResponse<PageResult<List<RoyaltyEntity>>> queryIncomeSide(AlipayTradeRoyaltyRelationBatchqueryModel reqVo) {
        // Listing receivers maps Alipay's page fields onto a PageResult for the caller.
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGatewayUrl, appid, privateKey, "json", "UTF-8", publicKey, "RSA2");
        AlipayTradeRoyaltyRelationBatchqueryRequest alipayRequest = new AlipayTradeRoyaltyRelationBatchqueryRequest();
        alipayRequest.setBizModel(reqVo);
        alipayRequest.putOtherTextParam("app_auth_token", appAuthToken);
        try {
            AlipayTradeRoyaltyRelationBatchqueryResponse response = alipayClient.execute(alipayRequest);
            if (response.isSuccess()) {
                log.info("-----查询-----分账方成功,返回参数:{}", response.toString());
                // The receivers of the current page go into the result as its content.
                List<RoyaltyEntity> receiverList = response.getReceiverList();
                PageResult result = new PageResult();
                result.setContent(receiverList);
                // Math.toIntExact throws ArithmeticException for values outside int range; only
                // AlipayApiException is caught, so that exception leaves the method.
                result.setPageNum(Math.toIntExact(response.getCurrentPageNum()));
                result.setPageSize(Math.toIntExact(response.getCurrentPageSize()));

                result.setTotal(Math.toIntExact(response.getTotalRecordNum()));
                result.setTotalPages(Math.toIntExact(response.getTotalPageNum()));

                return BaseResponse.success(result);
            }
            log.info("-----查询-----分账方失败");
            return BaseResponse.error("-----查询-----分账方失败" + response.getSubMsg());
        } catch (AlipayApiException e) {
            log.error("-----查询-----分账方失败!原因:{},异常:{}", e.getErrMsg(), e);
            return BaseResponse.error("-----查询-----分账方失败" + e.getErrMsg());
        }
    }

    @Override
    public BaseResponse alipayFundTransUniTransfer(AlipayFundTransUniTransferModel model) throws AlipayApiException {
        // certificateExecute needs a client built in certificate mode, so this method uses
        // certificate files instead of the public key the other methods use, while still signing
        // with the inherited private key.
        CertAlipayRequest certAlipayRequest = new CertAlipayRequest();
        certAlipayRequest.setServerUrl(alipayGatewayUrl);
        certAlipayRequest.setAppId(appid);
        certAlipayRequest.setPrivateKey(privateKey);
        certAlipayRequest.setFormat("json");
        certAlipayRequest.setCharset("UTF-8");
        certAlipayRequest.setSignType("RSA2");
        certAlipayRequest.setCertPath("/Users/mac/Desktop/alipay/appCertPublicKey_YOUR_APP_ID.crt");
        certAlipayRequest.setAlipayPublicCertPath("/Users/mac/Desktop/alipay/alipayCertPublicKey_RSA2.crt");
        certAlipayRequest.setRootCertPath("/Users/mac/Desktop/alipay/alipayRootCert.crt");
        AlipayClient alipayClient = new DefaultAlipayClient(certAlipayRequest);

        AlipayFundTransUniTransferRequest request = new AlipayFundTransUniTransferRequest();
        String outTradeNo = System.currentTimeMillis() + "";
        request.setBizContent("{" +
                "\"out_biz_no\":\"" + outTradeNo + "\"," +
                "\"trans_amount\":0.1," +
                "\"product_code\":\"TRANS_ACCOUNT_NO_PWD\"," +
                "\"biz_scene\":\"DIRECT_TRANSFER\"," +
                "\"order_title\":\"转账标题\"," +
                "\"payee_info\":{" +
                "\"identity\":\"13000000000\"," +
                "\"identity_type\":\"ALIPAY_LOGON_ID\"," +
                "\"name\":\"张三\"" +
                "    }," +
                "\"remark\":\"单笔转账\"" +
                " " +
                " }");
        // In certificate mode the request is signed with the app private key and the answer is
        // checked against Alipay's certificate chain.
        AlipayFundTransUniTransferResponse response = alipayClient.certificateExecute(request);
        log.info(response.toString());
        // On success the full Alipay response is returned; on failure only a fixed error text is
        // returned, without Alipay's sub-message.
        if (response.isSuccess()) {
            System.out.println("调用成功");
            return BaseResponse.success(response);
        } else {
            System.out.println("调用失败");
        }
        return BaseResponse.error("调用失败");
    }
}
