/*
 * Runs profit sharing and split-account refunds for a paid bill through the gateway's
 * guarantee-allot interface. multiProfitSharing loads the merchant channel and parses its JSON
 * param into WxPayParam. It builds the common request fields with publicParamCompose and queries
 * the remaining dividable amount with queryProfitSharing. When that query succeeds,
 * HyProfitSharing submits one allotment per rule found for the main merchant and saves per-rule
 * operating rows plus a ProfitSharingRecord. refundBySplitAccount reads that record back and
 * reuses its stored allot data and apply id to submit a split refund, then refunds the order
 * through the trade service.
 */
package com.tormeria.aggregation.payment.server.hypay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.ProfitSharingOperatingData;
import com.tormeria.aggregation.payment.common.model.ProfitSharingRecord;
import com.tormeria.aggregation.payment.common.model.ProfitSharingRules;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.server.enums.ProfitSharingEnums;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyDividableBalanceAllotData;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyProfitSharingRecordVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyProfitSharingReqVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyProfitSharingRespVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyPublicParameReqVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyQueryRemainReqVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyQueryRemainRespVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyRefundBySplitAccountReqVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyRefundBySplitAccountRespVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyRefundPayOrderRespVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HySubAccountRespVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.ProfitSharingDTO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.ProfitSharingReqVO;
import com.tormeria.aggregation.payment.server.mapper.ProfitSharingOperatingDataMapper;
import com.tormeria.aggregation.payment.server.profitSharing.IProfitSharing;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.utils.HttpsClientUtil;
import com.tormeria.framework.response.BaseResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @ClassName: HyProfitSharing
 * @Description: 汇元分润实现层
 */
@Service("HyProfitSharing")
public class HyProfitSharing extends BaseService implements IProfitSharing {

    private static final Logger log = LoggerFactory.getLogger(HyProfitSharing.class);

    /**
     * Used only to resolve the channel in multiProfitSharing; refundBySplitAccount looks the
     * channel up through mchChanMapper instead.
     */
    @Autowired
    private MchChanService mchChanService;

    /**
     * Receives one row per rule on each submit in HyProfitSharing and is read back by
     * selectProfitSharingOperatingDate.
     */
    @Resource
    private ProfitSharingOperatingDataMapper profitSharingOperatingDataMapper;

    /**
     * Title: multiProfitSharing
     * <p>汇元分润接口</p>
     * @param payBill
     * @param applyCode
     * @param profitSharingReqVO
     * @Return com.tormeria.framework.response.BaseResponse
     */
    public BaseResponse multiProfitSharing(PayBill payBill, String applyCode, ProfitSharingReqVO profitSharingReqVO) {
        String mchCode=applyCode;
        // The channel is chosen by apply code plus the bill's trade channel and trade type. Its
        // param JSON carries the app id, merchant uid and signing key that every request below
        // depends on.
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(applyCode, payBill.getTradeChannel(), payBill.getTradeType());
        String param = mchChan.getParam();
        WxPayParam hyParam = JSON.parseObject(param, WxPayParam.class);
        //1.构造请求参数
        HyPublicParameReqVO hyPublicParameReqVO=publicParamCompose(hyParam.getHyApplyId(),hyParam.getUHyId());
        //2.调用接口查询可分润金额
        HyQueryRemainRespVO remainRespVO= queryProfitSharing(payBill,hyPublicParameReqVO,mchChan);
        // Proceeds only when both return_code and result_code equal the success judgment value;
        // any other pair goes to the error branch without submitting anything.
        if(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_SUCCESS.getProfitSharingJudgment().equals(remainRespVO.getReturn_code())&& ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_SUCCESS.getProfitSharingJudgment().equals(remainRespVO.getResult_code())){
            //3.获取可分润金额字段：remain_amt_fen
            String amtFen=remainRespVO.getHyDividableBalanceAllotData().getRemain_amt_fen();
            // amtFen is the remaining dividable balance in fen, kept as text. It is parsed per
            // rule inside HyProfitSharing and stored in the record for later refunds.
            log.info("改账户可分余额:"+amtFen);
            //4.获取分润规则
            List<ProfitSharingRules> startRulesByMainMch = rulesMapper.getStartRulesByMainMch(hyParam.getUHyId());
            //5.请求汇元分润接口
            HyProfitSharingRespVO sharingRespVO = HyProfitSharing(payBill,startRulesByMainMch,hyPublicParameReqVO,mchChan,amtFen);
            // HyProfitSharing returns a fresh empty response when signing fails or an exception
            // occurs before the reply is parsed, so a blank return_code covers both cases. A
            // gateway-reported failure with a non-blank code still returns success here, with the
            // codes carried in the payload.
            if (Objects.isNull(sharingRespVO) || StringUtils.isBlank(sharingRespVO.getReturn_code())) {
                log.error("[汇付宝] 分润请求失败!");
                return BaseResponse.error("[汇付宝] 分润请求失败! 分润失败!");
            }

            return BaseResponse.success(sharingRespVO);
         }else{
            log.error("[汇付宝] 可分润余额查询失败!");
            return BaseResponse.error("[汇付宝] 可分润余额查询失败! 分润失败!");
        }
    }

    @Override
    public BaseResponse profitSharing(ProfitSharingReqVO profitSharingReqVO, String applyCode) {
        // The bill is resolved through payBillService by the request's outTradeNo before
        // delegating.
        return multiProfitSharing(payBillService.getByOutTradeNo(profitSharingReqVO.getOutTradeNo()), applyCode, profitSharingReqVO);
    }

    @Override
    public BaseResponse refundShare(RequestRefundOrderVo requestRefundOrderV, String applyCode) {
        return null;
    }


    /**
     *  发起汇元分润
     */
    public HyProfitSharingRespVO HyProfitSharing(PayBill payBill, List<ProfitSharingRules> startProfitSharing, HyPublicParameReqVO hyPublicParameReqVO, MchChan mchChan,String amtFen){
        //构造返回对象
        HyProfitSharingRespVO sharingRespVO = new HyProfitSharingRespVO();
        //改签记录数据，存入 “分润记录表” 
        ProfitSharingRecord profitSharingRecord = new ProfitSharingRecord();
        //改签分账数据，存入 “分润记录表 - 分润操作数据” 字段
        HyProfitSharingRecordVO hyProfitSharingRecordVO = new HyProfitSharingRecordVO();
        String param = mchChan.getParam();
        WxPayParam hyParam = JSON.parseObject(param, WxPayParam.class);
        // The first rule's id is recorded as the record's rule id. With an empty rule list no rule
        // id is stored and the submitted allot list is an empty JSON array.
        if(startProfitSharing.size()>0){
            hyProfitSharingRecordVO.setRuleId(startProfitSharing.get(0).getRuleId());
        }
        // This balance in fen is what refundBySplitAccount later converts to yuan and refunds in
        // full.
        hyProfitSharingRecordVO.setAmtFen(amtFen);
        try {

            List<ProfitSharingDTO> dtoList= new ArrayList<>();
            //遍历分润规则链接，并进行分润
            for (ProfitSharingRules sharingRule : startProfitSharing) {
                //分润日志
                ProfitSharingOperatingData profitSharingOperatingData = new ProfitSharingOperatingData();
                //json-分账汇元参数
                ProfitSharingDTO profitSharingDTO = new ProfitSharingDTO();
                // Each rule becomes one receiver entry, keyed by the rule's account id as the
                // gateway login account.
                profitSharingDTO.setLogin_account(sharingRule.getAccountId());
                // HyBillNo takes the bill's tradeNo and OutTradeNo its dealTradeNo, the same pair
                // sent as hy_bill_no and out_trade_no in the submit body.
                profitSharingOperatingData.setHyBillNo(payBill.getTradeNo());
                profitSharingOperatingData.setOutTradeNo(payBill.getDealTradeNo());
                profitSharingOperatingData.setAccountId(sharingRule.getAccountId());
                //商户实收金额
                BigDecimal amtFee=new BigDecimal(amtFen);
                //当前规则的收取费用
                BigDecimal allotAmtFens = sharingRule.getAllotAmtFen();
                //分润费用逻辑：从改账户剩余可分润余额中，扣除规则中的费用
                BigDecimal allotFee=amtFee.subtract(allotAmtFens);
                // allotFee feeds only this log line. For example, an amtFen of 1000 and a rule of
                // 300 log 700, while 300 is what gets submitted. Every rule is compared against
                // the full balance, not a running remainder.
                log.info("allotFee:"+allotFee+"/amtFee"+amtFee+"shareProfit");
                System.out.println("allotFee:"+allotFee+"/amtFee"+amtFee+"shareProfit");
                // The receiver's share is the rule's fixed fen amount, sent as its BigDecimal
                // text.
                profitSharingDTO.setAllot_amt_fen(allotAmtFens.toString());
                profitSharingOperatingData.setAllotAmtFen(sharingRule.getAllotAmtFen());
                // Every row for the same bill repeats the whole queried balance as AmtFen.
                profitSharingOperatingData.setAmtFen(amtFee);
                profitSharingOperatingData.setApplyId(hyParam.getHyApplyId());
                log.info("分账日志参数{}:"+profitSharingOperatingData.toString());
                // Rows are inserted inside the loop, before the submit request is sent, so they
                // stay in the table whatever the gateway answers.
                profitSharingOperatingDataMapper.insert(profitSharingOperatingData);
                //添加到分润规则集合中
                dtoList.add(profitSharingDTO);

            }
            //构造分润参数实体
            HyProfitSharingReqVO biz_content = new HyProfitSharingReqVO();
            // allot_data is a JSON array string nested inside biz_content, which is itself
            // serialized again into the signed envelope.
            biz_content.setAllot_data(JSONObject.toJSONString(dtoList));
            biz_content.setHy_bill_no(payBill.getTradeNo());
            biz_content.setOut_trade_no(payBill.getDealTradeNo());
            // The submitted receiver list is stored here. refundBySplitAccount later sends this
            // value back as allot_data, so its shape must stay in step with what the refund call
            // expects.
            hyProfitSharingRecordVO.setAllotData(biz_content.getAllot_data());

            // The record is keyed by dealTradeNo, which is what refundBySplitAccount matches
            // against out_trade_no.
            profitSharingRecord.setOutTradeNo(payBill.getDealTradeNo());
            // The envelope already used by queryProfitSharing is reused. Its biz_content and
            // method are overwritten before re-signing, while its timestamp stays the one set in
            // publicParamCompose.
            hyPublicParameReqVO.setBiz_content(JSONObject.toJSONString(biz_content));
            // The two literals concatenate to heemoney.guaranteeallot.submit.
            hyPublicParameReqVO.setMethod("heemoney.guarantee" +
                "allot.submit");
            // Signing happens only after biz_content and method are set. On a false result the
            // empty response is returned and no ProfitSharingRecord is saved.
            boolean reqVOSign = hyPublicParameReqVO.createSign(hyParam.getHyApplyKey());
            if(!reqVOSign) {
                BaseResponse.error(" [汇付宝] 分润订单失败,参数不能为空!");
                return sharingRespVO;
            };
            // Query, submit and refund all post to this one URL; only the method field tells them
            // apart.
            String url=HyPayConfigConstant.URL_GUARANTEEALLOT;
            JSONObject jsonObject = HttpsClientUtil.doPostForJson(url, JSONObject.toJSONString(hyPublicParameReqVO));
            log.info("汇元分润返回:{}",jsonObject);
            sharingRespVO = JSONObject.toJavaObject(jsonObject,HyProfitSharingRespVO.class);
            // refundBySplitAccount finds the channel by matching its param's hyApplyId against this value. A
            // record saved without it cannot be refunded.
            hyProfitSharingRecordVO.setApplyId(hyParam.getHyApplyId());
            // Processing is a placeholder. The status is always overwritten with failure here or
            // success below, so processing is never what gets saved.
            profitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_PROCESSING.getProfitSharingStatusCode());
            //判断接口是否失败
            boolean resultCodeValidate= StringUtils.isNotBlank(sharingRespVO.getResult_code()) &&sharingRespVO.getResult_code().equals(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_FAILURE.getProfitSharingJudgment()) || sharingRespVO.getReturn_code().equals("FAIL");
            if (resultCodeValidate) {
                profitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_FAILURE.getProfitSharingStatusCode());
                // The message prefers error_msg and falls back to return_msg. The error code is
                // stored as an empty string when absent.
                profitSharingRecord.setProfitSharingResultMsg(StringUtils.isBlank(sharingRespVO.getError_msg())?sharingRespVO.getReturn_msg():sharingRespVO.getError_msg());
                profitSharingRecord.setProfitSharingErrorCode(StringUtils.isBlank(sharingRespVO.getError_code())?"":sharingRespVO.getError_code());
            }
            //记录数据
            profitSharingRecord.setProfitSharingOperatingData(JSONObject.toJSONString(hyProfitSharingRecordVO));
            String sharData=JSONObject.toJSONString(hyProfitSharingRecordVO);
            ProfitSharingOperatingData data = JSON.parseObject(sharData, ProfitSharingOperatingData.class);
            // The type marker lets refundBySplitAccount pick this channel's records out of the
            // shared record table.
            profitSharingRecord.setProfitSharingType(ProfitSharingEnums.ProfitSharingTypeEnum.HY_PROFIT_SHARING.getProfitSharingTypeId());
            if (!resultCodeValidate) {
                profitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_SUCCESS.getProfitSharingStatusCode());
            }

            //插入分润记录表
            profitSharingRecordMapper.insert(profitSharingRecord);
        }catch (Exception e){
            // Any exception, whether from a mapper insert, the HTTP call or a null reply, is
            // logged and swallowed. The caller gets whatever sharingRespVO held at that point: the
            // empty object if the reply had not yet been parsed.
            log.info(" [汇付宝] 分润订单失败,错误原因:{},错误信息:{}",e.getMessage(),e);
            e.printStackTrace();
        }
        return sharingRespVO;
    }

    /**汇元可分润余额查询
     *
     * @param payBill  交易主表信息
     * @param hyPublicParameReqVO  参数实体
     * @return
     */
    public HyQueryRemainRespVO queryProfitSharing(PayBill payBill, HyPublicParameReqVO hyPublicParameReqVO,MchChan mchChan) {

        // The query body is derived entirely from the bill by the request VO's constructor.
        HyQueryRemainReqVO biz_content= new HyQueryRemainReqVO(payBill);

        String jsonString = JSONObject.toJSONString(biz_content);
        // These assignments mutate the caller's envelope, and HyProfitSharing inherits them until
        // it overwrites both fields.
        hyPublicParameReqVO.setMethod("heemoney.guaranteeallot.query");
        hyPublicParameReqVO.setBiz_content(jsonString);
        String param = mchChan.getParam();
        WxPayParam hyParam = JSON.parseObject(param, WxPayParam.class);
        boolean reqVOSign = hyPublicParameReqVO.createSign(hyParam.getHyApplyKey());
        if(!reqVOSign){
            // A locally built response with no gateway reply behind it; no HTTP request is sent
            // when signing fails.
            return  new HyQueryRemainRespVO(" [汇付宝] 查询订单失败,参数不能为空!","CREATE_SIGN_FAIL");
        }
        String url=HyPayConfigConstant.URL_GUARANTEEALLOT;
        log.info("[汇付宝] 可分润余额查询,请求URL:{},请求入参:{}",url,JSONObject.toJSONString(hyPublicParameReqVO));
        JSONObject jsonObject = HttpsClientUtil.doPostForJson(url, JSONObject.toJSONString(hyPublicParameReqVO));
        log.info("[汇付宝] 可分润余额查询返回:{}",jsonObject);
        // A null result from the HTTP utility is turned into a local response carrying only a
        // message.
        if(Objects.isNull(jsonObject)){
            log.info("返回值jsonObject:"+jsonObject);
            return new HyQueryRemainRespVO(" [汇付宝] 请求汇付宝返回空值");
        }
        HyQueryRemainRespVO orderRespVO=JSONObject.toJavaObject(jsonObject,HyQueryRemainRespVO.class);
        // The allot_data key is read as JSON text and parsed into its own object, then attached,
        // so getHyDividableBalanceAllotData() reflects that key of the reply.
        HyDividableBalanceAllotData allot_data= (HyDividableBalanceAllotData) JSONObject.parseObject(jsonObject.getString("allot_data"), HyDividableBalanceAllotData.class);
        orderRespVO.setHyDividableBalanceAllotData(allot_data);
        return orderRespVO;
    }

/**
     * 通用参数的构造
     * @methodName: publicParamCompose
     *
     * @param appid
     * @param mchuid
     * @return
     */
    public HyPublicParameReqVO publicParamCompose(String appid,String mchuid){
        // A new SimpleDateFormat per call means the non-thread-safe formatter is never shared. The
        // timestamp is the server's local time in fourteen digits, from year to second.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String format = df.format(new Date());
        // Only the fixed envelope fields are filled here; each caller adds method and biz_content
        // and then signs.
        HyPublicParameReqVO build = HyPublicParameReqVO.newBuilder()
                .version("1.0")
                .app_id(appid)
                .mch_uid(mchuid)
                .charset("UTF-8")
                .timestamp(format)
                .sign_type("MD5")
                .build();
        return build;
    }

    /**
     * Title: refundBySplitAccount
     * <p>分账退款</p>
     * @param hyRefundBySplitAccountReqVO
     * @Return com.tormeria.aggregation.payment.server.hypay.HyPay.HyRefundBySplitAccountRespVO
     */
    @Transactional(rollbackFor = Exception.class)
    public HyRefundBySplitAccountRespVO refundBySplitAccount(HyRefundBySplitAccountReqVO hyRefundBySplitAccountReqVO) {

        // An invalid request is rejected before any database lookup or gateway call.
        Boolean validateParamResult = hyRefundBySplitAccountReqVO.validateParam();
        if (Boolean.FALSE.equals(validateParamResult)) {
            return new HyRefundBySplitAccountRespVO("参数校验失败,请检查你的入参");
        }

        // 根据商户订单号，查询成功分账的记录
        ProfitSharingRecord queryProfitSharingRecord = new ProfitSharingRecord();
        queryProfitSharingRecord.setOutTradeNo(hyRefundBySplitAccountReqVO.getOut_trade_no());
        // Only a record of this channel's type whose saved status is success can be refunded;
        // failed submits are never matched.
        queryProfitSharingRecord.setProfitSharingType(ProfitSharingEnums.ProfitSharingTypeEnum.HY_PROFIT_SHARING.getProfitSharingTypeId());
        queryProfitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_SUCCESS.getProfitSharingStatusCode());

        QueryWrapper<ProfitSharingRecord> queryWrapper = new QueryWrapper<ProfitSharingRecord>(queryProfitSharingRecord);
        // MyBatis-Plus selectOne throws when more than one row matches, so a single successful
        // record per out trade number is assumed.
        ProfitSharingRecord profitSharingRecord = profitSharingRecordMapper.selectOne(queryWrapper);
        if (Objects.isNull(profitSharingRecord)) {
            return new HyRefundBySplitAccountRespVO("分账记录查询异常");
        }
        // A blank operating-data field would leave no apply id or allot list to build the refund
        // from.
        if (StringUtils.isBlank(profitSharingRecord.getProfitSharingOperatingData())) {
            return new HyRefundBySplitAccountRespVO("分账操作数据有误,请联系管理员");
        }

        // 查询分润操作数据
        String profitSharingOperatingData = profitSharingRecord.getProfitSharingOperatingData();
        // The parsed VO supplies applyId for the channel lookup, allotData for the refund body and
        // amtFen for the order refund amount.
        HyProfitSharingRecordVO hyProfitSharingRecordVO = JSONObject.parseObject(profitSharingOperatingData, HyProfitSharingRecordVO.class);

        // 根据 app_id 获取参数信息
        QueryWrapper<MchChan> mchChanQueryWrapper = new QueryWrapper<>();
        // JSON_VALUE extracts hyApplyId from each channel's param column in the database, and the
        // stored apply id is bound as parameter {0}.
        mchChanQueryWrapper.apply("JSON_VALUE(param, '$.hyApplyId') = {0}",hyProfitSharingRecordVO.getApplyId());
        // LIMIT 1 keeps selectOne from failing when several channel rows share the same hyApplyId.
        mchChanQueryWrapper.last("LIMIT 1");
        MchChan mchChan = mchChanMapper.selectOne(mchChanQueryWrapper);
        if (Objects.isNull(mchChan)) {
            return new HyRefundBySplitAccountRespVO("请检查当前订单是否为汇付宝订单");
        }

        // 组装请求入参
        hyRefundBySplitAccountReqVO.setAllot_data(hyProfitSharingRecordVO.getAllotData());
        String param = mchChan.getParam();
        WxPayParam hyParam = JSON.parseObject(param, WxPayParam.class);
        // A fresh envelope with a new timestamp is built from the matched channel rather than from
        // the original submit.
        HyPublicParameReqVO hyPublicParameReqVO = publicParamCompose(hyParam.getHyApplyId(), hyParam.getUHyId());
        hyPublicParameReqVO.setBiz_content(JSONObject.toJSONString(hyRefundBySplitAccountReqVO));
        hyPublicParameReqVO.setMethod("heemoney.guaranteeallot.refund.submit");

        boolean signResult = hyPublicParameReqVO.createSign(hyParam.getHyApplyKey());
        if (!signResult) {
            return new HyRefundBySplitAccountRespVO(" [汇付宝] 查询订单失败,参数不能为空!");
        }

        log.info("[汇付宝] 分润退款,请求URL:{},请求入参:{}",HyPayConfigConstant.URL_GUARANTEEALLOT,JSONObject.toJSONString(hyPublicParameReqVO));
        JSONObject jsonObject = HttpsClientUtil.doPostForJson(HyPayConfigConstant.URL_GUARANTEEALLOT, JSONObject.toJSONString(hyPublicParameReqVO));
        log.info("[汇付宝] 分润退款,请求URL:{},返回参数:{}",HyPayConfigConstant.URL_GUARANTEEALLOT,JSONObject.toJSONString(jsonObject));

        // Failure is checked in two steps. A return_code equal to the failure judgment returns
        // return_msg; then a result_code equal to it returns error_msg, or return_msg if that is
        // blank. Anything else counts as a successful split refund.
        HySubAccountRespVO hySubAccountRespVO = JSONObject.toJavaObject(jsonObject, HySubAccountRespVO.class);

        // 判断分账退款接口是否失败
        if (StringUtils.isNotBlank(hySubAccountRespVO.getReturn_code())
                && hySubAccountRespVO.getReturn_code().equals(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_FAILURE.getProfitSharingJudgment())) {
            return new HyRefundBySplitAccountRespVO("分账异常," + hySubAccountRespVO.getReturn_msg());
        }
        if (ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_FAILURE.getProfitSharingJudgment().equals(jsonObject.getString("result_code"))) {
            return new HyRefundBySplitAccountRespVO("分账异常," + StringUtils.defaultIfBlank(jsonObject.getString("error_msg"), hySubAccountRespVO.getReturn_msg()));
        }
        //分账退款成功,调用退款接口
        // 查询订单
        PayBill payBill = new PayBill();
        // The bill is located by dealTradeNo, the same value the record stored as outTradeNo.
        payBill.setDealTradeNo(hyRefundBySplitAccountReqVO.getOut_trade_no());
        QueryWrapper<PayBill> payBillQueryWrapper = new QueryWrapper<>(payBill);
        PayBill queryPayBill = payBillMapper.selectOne(payBillQueryWrapper);

        RequestRefundOrderVo requestRefundOrderVo = getRequestRefundOrderVo(hyRefundBySplitAccountReqVO, hyProfitSharingRecordVO, mchChan, queryPayBill);

        // 发起退款
        BaseResponse<HyRefundPayOrderRespVO> baseResponse = hyPayTrade.refundOrder(requestRefundOrderVo);
        // A null data payload, whatever the response status, is reported as a refund error.
        HyRefundPayOrderRespVO hyRefundPayOrderRespVO = baseResponse.getData();
        if (Objects.isNull(hyRefundPayOrderRespVO)) {
            return new HyRefundBySplitAccountRespVO("退款异常,请联系管理员");
        }

        HyRefundBySplitAccountRespVO hyRefundBySplitAccountRespVO = new HyRefundBySplitAccountRespVO();
        // 进行属性拷贝
        BeanUtils.copyProperties(hyRefundPayOrderRespVO, hyRefundBySplitAccountRespVO);

        return hyRefundBySplitAccountRespVO;
    }

    @NotNull
    private RequestRefundOrderVo getRequestRefundOrderVo(HyRefundBySplitAccountReqVO hyRefundBySplitAccountReqVO, HyProfitSharingRecordVO hyProfitSharingRecordVO, MchChan mchChan, PayBill queryPayBill) {
        // 创建退款订单
        RequestRefundOrderVo requestRefundOrderVo = new RequestRefundOrderVo();
        requestRefundOrderVo.setDealTradeNo(hyRefundBySplitAccountReqVO.getOut_trade_no());
        // 记录中的金额为分，退款金额为元
        requestRefundOrderVo.setTotalAmount(new BigDecimal(hyProfitSharingRecordVO.getAmtFen()).movePointLeft(2));
        requestRefundOrderVo.setRefundAmount(new BigDecimal(hyProfitSharingRecordVO.getAmtFen()).movePointLeft(2));
        // The merchant code comes from the bill, not from the channel or the caller.
        requestRefundOrderVo.setMchCode(queryPayBill.getMchCode());
        // 支付通道
        requestRefundOrderVo.setPayChannel(HyPayChannelTypeEnum.getChannelType(queryPayBill.getTradeChannel(), queryPayBill.getTradeType()));
        // 使用渠道参数中的 apply_code
        String param = mchChan.getParam();
        WxPayParam hyParam = JSON.parseObject(param, WxPayParam.class);
        // The apply code is taken from the channel param matched by apply id, not from the
        // incoming request.
        requestRefundOrderVo.setApplyCode(hyParam.getApplyCode());
        return requestRefundOrderVo;
    }


    public List<ProfitSharingOperatingData> selectProfitSharingOperatingDate(String outTradeNo){

        // Delegates to the mapper query of the same name keyed by out trade number;
        // HyProfitSharing writes dealTradeNo into that column.
        List<ProfitSharingOperatingData> list= profitSharingOperatingDataMapper.selectProfitSharingOperatingDate(outTradeNo);

        return list;
    }

}
