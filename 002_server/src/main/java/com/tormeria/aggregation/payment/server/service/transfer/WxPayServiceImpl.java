/*
 * Sends WeChat Pay transfers to users and looks them up, as one implementation of
 * ITransferService. The single-transfer and single-query methods read the channel from the MchChan
 * held by RequestHolder for the current request, parse its JSON parameters into WxPayParam, write
 * them onto the config of a WxPayService, and call the enterprise-payment API. The batch transfer,
 * batch query and detail query methods instead find a channel by merchant code, channel code and
 * the batch-transfer type, and build a v3 service from its parameters. Library results are turned
 * into project response objects, mostly by copying same-named properties with BeanUtils. A
 * WxPayException becomes an error BaseResponse; batchesTransfer also keeps TransferRecord rows in
 * step with the remote call.
 */
package com.tormeria.aggregation.payment.server.service.transfer;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.TransferRecord;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.transfer.B2CPayOrderQueryResp;
import com.tormeria.aggregation.payment.common.vo.transfer.B2CPayOrerQueryReq;
import com.tormeria.aggregation.payment.common.vo.transfer.B2CPayReq;
import com.tormeria.aggregation.payment.common.vo.transfer.B2CPayResp;
import com.tormeria.aggregation.payment.common.vo.transfer.WxPayV3;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.BatchesTransferDetailReq;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.BatchesTransferDetailResp;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.BatchesTransferListDetailResp;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.PayBatchesTransferDetail;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.PayBatchesTransferReq;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.PayBatchesTransferResp;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.TransferDetailReq;
import com.tormeria.aggregation.payment.common.vo.transfer.batch.TransferDetailResp;
import com.tormeria.aggregation.payment.server.config.WxPayConfiguration;
import com.tormeria.aggregation.payment.server.config.WxPayV3Configuration;
import com.tormeria.aggregation.payment.server.enums.TransferDetailStatusEnum;
import com.tormeria.aggregation.payment.server.enums.WechatTradeTypeEnum;
import com.tormeria.aggregation.payment.server.mapper.TransferRecordMapper;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.utils.RequestHolder;
import com.tormeria.framework.response.BaseResponse;
import com.github.binarywang.wxpay.bean.entpay.EntPayQueryResult;
import com.github.binarywang.wxpay.bean.entpay.EntPayRequest;
import com.github.binarywang.wxpay.bean.entpay.EntPayResult;
import com.github.binarywang.wxpay.bean.result.BaseWxPayResult;
import com.github.binarywang.wxpay.bean.transfer.QueryTransferBatchesRequest;
import com.github.binarywang.wxpay.bean.transfer.QueryTransferBatchesResult;
import com.github.binarywang.wxpay.bean.transfer.TransferBatchDetailResult;
import com.github.binarywang.wxpay.bean.transfer.TransferBatchesRequest;
import com.github.binarywang.wxpay.bean.transfer.TransferBatchesResult;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.WxPayService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 微信的转账服务
 */
@Service
public class WxPayServiceImpl implements ITransferService {

	private static final Logger log = LoggerFactory.getLogger(WxPayServiceImpl.class);


	/**
	 * Builds the service for B2Ctransfer and transferBillQuery from a WxPayParam.
	 */
	@Autowired
	private WxPayConfiguration wxPayConfiguration;

	/**
	 * Used only by getWxPayV3, to find the batch-transfer channel.
	 */
	@Autowired
	MchChanService mchChanService;

	/**
	 * Builds the v3 service that all three batch methods use, from the WxPayV3 parsed by
	 * getWxPayV3.
	 */
	@Resource
	private WxPayV3Configuration wxPayV3Configuration;

	/**
	 * Holds one TransferRecord per batch detail; only batchesTransfer writes to it.
	 */
	@Resource
	private TransferRecordMapper transferRecordMapper;

	/**
	 * Pays one user, identified by openid, and reports success only when isOk accepts the result.
	 * The payment status in the response is the fixed text "SUCCESS", because that line is reached
	 * only after both result codes were "SUCCESS".
	 */
	@Override
	public BaseResponse<B2CPayResp> B2Ctransfer(B2CPayReq vo) {

		log.info("wx pay B2CTransfer method param={}", vo);
		// The channel comes from RequestHolder, so it must have been stored for the current
		// request before this call; its param field is JSON for WxPayParam.
		MchChan mtc = RequestHolder.getMtc();
		WxPayParam wxPayParam = JSONObject.parseObject(mtc.getParam(), WxPayParam.class);

		WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
		EntPayRequest request = new EntPayRequest();
		// These config values are written again on each call, so the service returned by wxService
		// carries this channel's app id, merchant id, key path and key. The merchant key is set
		// from the field named mch public key.
		wxPayService.getConfig().setAppId(wxPayParam.getAppId());
		wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
		wxPayService.getConfig().setKeyPath(wxPayParam.getKeyPath());
		wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
		/**
		 * 商户appid 下，某用户的openid
		 */
		request.setOpenid(vo.getToUserId());
		/**
		 *商户订单号
		 * (必填)
		 */
		request.setPartnerTradeNo(vo.getOutBizNo());
		/**
		 * 企业付款金额，单位为分
		 */
		request.setAmount(vo.getAmount());
		/**
		 * 企业付款操作说明信息。必填。
		 */
		request.setDescription(vo.getRemark());

		/**
		 *       NO_CHECK：不校验真实姓名
		 */
		request.setCheckName("NO_CHECK");

		/**
		 * 调用企业付款API的机器IP
		 */
		request.setSpbillCreateIp("127.0.0.1");

		// This empty result is replaced by what entPay returns; it is not read if the call throws.
		EntPayResult entPayResult = new EntPayResult();
		try {
			log.info("B2Ctransfer wx pay EntPay req ={}", request);
			entPayResult = wxPayService.getEntPayService().entPay(request);
			log.info("B2Ctransfer wx pay EntPay resp ={}", entPayResult);

			// A reply that comes back without an exception can still be refused; the return
			// message of the reply is then passed back as the error.
			if (!isOk(entPayResult)) {
				return BaseResponse.error(entPayResult.getReturnMsg());
			}

			B2CPayResp res = new B2CPayResp();
			res.setOutBizNo(entPayResult.getPartnerTradeNo());
			res.setPaymentNo(entPayResult.getPaymentNo());
			res.setPaymentStatus("SUCCESS");
			res.setPaymentTime(entPayResult.getPaymentTime());

			return BaseResponse.success(res);
		} catch (WxPayException e) {
			// Only WxPayException is caught here, and its return message becomes the error text.
			log.error("transfer error,e=", e);
			return BaseResponse.error(e.getReturnMsg());
		}

	}

	/**
	 * 微信查询企业付款操作
	 */
	@Override
	public BaseResponse<B2CPayOrderQueryResp> transferBillQuery(B2CPayOrerQueryReq vo) {
		// Looks up a single transfer by outBizNo, the same merchant order number B2Ctransfer sends
		// as partnerTradeNo.
		MchChan mtc = RequestHolder.getMtc();
		WxPayParam wxPayParam = JSONObject.parseObject(mtc.getParam(), WxPayParam.class);
		WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
		wxPayService.getConfig().setSslContext(null);
		wxPayService.getConfig().setAppId(wxPayParam.getAppId());
		wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
		wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
		wxPayService.getConfig().setKeyPath(wxPayParam.getKeyPath());
		try {
			log.info("wx pay queryEntPay req ={}", vo.getOutBizNo());
			EntPayQueryResult result = wxPayService.getEntPayService().queryEntPay(vo.getOutBizNo());
			log.info("wx pay queryEntPay resp ={}", result);
			if (!isOk(result)) {
				return BaseResponse.error(result.getReturnMsg());
			}

			B2CPayOrderQueryResp res = new B2CPayOrderQueryResp();
			// The WeChat detail id becomes the payment number. The amount is turned into text by
			// string concatenation, so 100 becomes "100", and the order fee is always the empty
			// string.
			res.setPaymentNo(result.getDetailId());
			res.setOutBizNo(result.getPartnerTradeNo());
			res.setToUserId(result.getOpenid());
			res.setToUserName(result.getTransferName());
			res.setPaymentAmount(result.getPaymentAmount() + "");
			res.setStatus(result.getStatus());
			res.setPaymentTime(result.getPaymentTime());
			res.setOrderFee("");
			res.setFailReason(result.getReason());
			res.setError_code(result.getErrCode());
			res.setRemark(result.getDesc());
			return BaseResponse.success(res);
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.error(e.getMessage());
		}

	}

	@Override
	public BaseResponse<PayBatchesTransferResp> batchesTransfer(PayBatchesTransferReq req) {
		// The channel is chosen by the merchant code and channel code in the request, not by
		// RequestHolder.
		WxPayV3 wxPayV3 = getWxPayV3(req.getMchCode(), req.getChanCode());
		WxPayService wxPayService = wxPayV3Configuration.wxService(wxPayV3);

		TransferBatchesRequest transferBatchesRequest = new TransferBatchesRequest();
		// Fields of the request are copied by matching property names; the appid is set
		// afterwards, so the channel's value replaces any copied one.
		BeanUtils.copyProperties(req, transferBatchesRequest);
		transferBatchesRequest.setAppid(wxPayV3.getAppid());
		List<TransferBatchesRequest.TransferDetail> transferDetailList = new ArrayList<>();
		List<TransferRecord> list = new ArrayList<>();
		// Each detail produces two objects: a TransferRecord in state INIT for the database, and a
		// library TransferDetail filled by property copy. Both lists keep the order of the
		// request.
		for (PayBatchesTransferDetail payBatchesTransferDetail : req.getTransferDetailList()) {
			TransferBatchesRequest.TransferDetail transferDetail = new TransferBatchesRequest.TransferDetail();

			TransferRecord transferRecord = new TransferRecord();
			transferRecord.setOutBatchNo(req.getOutBatchNo());
			transferRecord.setBatchName(req.getBatchName());
			transferRecord.setBatchRemark(req.getBatchRemark());
			transferRecord.setOutDetailNo(payBatchesTransferDetail.getOutDetailNo());
			// The record's type stores the channel code of the request.
			transferRecord.setType(req.getChanCode());
			transferRecord.setTransferStatus(TransferDetailStatusEnum.INIT.name());
			transferRecord.setAmount(payBatchesTransferDetail.getTransferAmount());
			transferRecord.setRemark(payBatchesTransferDetail.getTransferRemark());
			transferRecord.setOpenId(payBatchesTransferDetail.getOpenid());
			transferRecord.setUserName(payBatchesTransferDetail.getUserName());
			list.add(transferRecord);

			BeanUtils.copyProperties(payBatchesTransferDetail, transferDetail);
			transferDetailList.add(transferDetail);
		}

		transferBatchesRequest.setTransferDetailList(transferDetailList);
		PayBatchesTransferResp payBatchesTransferResp = new PayBatchesTransferResp();
		// The records are written before the batch is sent, so no accepted batch is without them.
		transferRecordMapper.insertList(list);
		try {
			TransferBatchesResult transferBatchesResult = wxPayService.getTransferService().transferBatches(transferBatchesRequest);
			// The response takes matching properties from the WeChat result, and then its
			// outBatchId is set from the result's out batch number.
			BeanUtils.copyProperties(transferBatchesResult, payBatchesTransferResp);
			payBatchesTransferResp.setOutBatchId(transferBatchesResult.getOutBatchNo());
			// The batch id exists only after the remote call succeeds, so the records are stamped
			// with it afterwards; a refused batch takes its records away again.
			transferRecordMapper.updateBatchId(req.getOutBatchNo(), transferBatchesResult.getBatchId());
		} catch (WxPayException e) {
			log.error("wechat batchesTransfer error,e=", e);
			transferRecordMapper.deleteUnsent(req.getOutBatchNo());
			// The error text is the exception's error description, or its message when the
			// failure carries no business error code.
			return BaseResponse.error(e.getErrCodeDes() != null ? e.getErrCodeDes() : e.getMessage());
		}
		return BaseResponse.success(payBatchesTransferResp);

	}

	@Nullable
	private WxPayV3 getWxPayV3(String mchCode, String chanCode) {
		// The channel is looked up with the display value of BATCH_TRANSFER as its type, and its
		// param JSON is parsed into WxPayV3; batchesTransfer, batchesDetail and detail all get
		// their v3 settings this way.
		MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(mchCode, chanCode, WechatTradeTypeEnum.BATCH_TRANSFER.getDisplay());
		String param = mchChan.getParam();
		WxPayV3 wxPayV3 = JSONObject.parseObject(param, WxPayV3.class);
		return wxPayV3;
	}

	@Override
	public BaseResponse<BatchesTransferDetailResp> batchesDetail(BatchesTransferDetailReq req) {
		// Returns the batch summary together with its detail rows. The rows are gathered in this
		// list and set on the result only after the query succeeds.
		BatchesTransferDetailResp result = new BatchesTransferDetailResp();
		List<BatchesTransferListDetailResp> transferDetailListTmp = new ArrayList<>();
		WxPayV3 wxPayV3 = getWxPayV3(req.getMchCode(), req.getChanCode());
		WxPayService wxPayService = wxPayV3Configuration.wxService(wxPayV3);

		QueryTransferBatchesRequest queryTransferBatchesRequest = new QueryTransferBatchesRequest();
		// The query request is filled from req by matching property names, so req must carry
		// fields with the names the library request expects.
		BeanUtils.copyProperties(req, queryTransferBatchesRequest);
		try {
			QueryTransferBatchesResult queryTransferBatchesResult = wxPayService.getTransferService().transferBatchesOutBatchNo(queryTransferBatchesRequest);
			QueryTransferBatchesResult.TransferBatch transferBatch = queryTransferBatchesResult.getTransferBatch();
			// The batch summary is copied onto the top level of the result, and the rows follow.
			BeanUtils.copyProperties(transferBatch, result);


			List<QueryTransferBatchesResult.TransferDetail> transferDetailList = queryTransferBatchesResult.getTransferDetailList();
			// When WeChat returns no detail rows, the response still carries an empty list.
			if (!CollectionUtils.isEmpty(transferDetailList)) {
				for (QueryTransferBatchesResult.TransferDetail transferDetail : transferDetailList) {
					BatchesTransferListDetailResp batchesTransferListDetailResp = new BatchesTransferListDetailResp();
					BeanUtils.copyProperties(transferDetail, batchesTransferListDetailResp);
					transferDetailListTmp.add(batchesTransferListDetailResp);
				}
			}
			// Each row is copied into a BatchesTransferListDetailResp by property name, keeping
			// WeChat's order.
			result.setTransferDetailList(transferDetailListTmp);
		} catch (WxPayException e) {
			log.error("wechat batchesDetail error,e=", e);
			// Only the error description is returned here, without the fallback to the message
			// that batchesTransfer uses.
			return BaseResponse.error(e.getErrCodeDes());
		}
		return BaseResponse.success(result);
	}

	@Override
	public BaseResponse<TransferDetailResp> detail(TransferDetailReq req) {
		TransferDetailResp transferDetailResp = new TransferDetailResp();
		WxPayV3 wxPayV3 = getWxPayV3(req.getMchCode(), req.getChanCode());
		WxPayService wxPayService = wxPayV3Configuration.wxService(wxPayV3);

		try {
			TransferBatchDetailResult transferBatchDetailResult = wxPayService.getTransferService().transferBatchesOutBatchNoDetail(req.getOutBatchNo(), req.getOutDetailNo());
			BeanUtils.copyProperties(transferBatchDetailResult, transferDetailResp);
		} catch (WxPayException e) {
			log.error("wechat batches one detail error,e=", e);
			// As in batchesDetail, the error text is only the exception's error description.
			return BaseResponse.error(e.getErrCodeDes());
		}
		return BaseResponse.success(transferDetailResp);
	}


	/**
	 * Used by B2Ctransfer and transferBillQuery: a reply counts as successful only when both its
	 * result code and its return code equal "SUCCESS".
	 */
	public boolean isOk(BaseWxPayResult result) {
		return result.getResultCode().equals("SUCCESS") && result.getReturnCode().equals("SUCCESS");
	}

}
