/*
 * Holds one transfer detail record from a batch transfer query as a mutable bean: the
 * merchant-side and platform-side identifiers for the batch and the detail, the detail's status,
 * amount, remark and failure reason, the payee's openid and name, and two timestamps. Each field
 * carries a Swagger description, so generated API documentation lists its meaning and allowed
 * values. equals, hashCode and toString all read the same fourteen fields through the getters, so
 * two records are equal exactly when every field matches.
 */
package com.tormeria.aggregation.payment.common.vo.transfer.batch;

import io.swagger.annotations.ApiModelProperty;

/**
 * Has only the implicit no-argument constructor, so every field starts as null until a setter
 * runs. Nothing in the class validates or normalises values.
 */
public class TransferDetailResp {

    /**
     * mchid and appid identify the merchant and application the record belongs to; they are stored
     * as given, with no format check.
     */
    @ApiModelProperty(value = "【商户号】 微信支付分配的商户号")
    private String mchid;

    /**
     * outBatchNo is the merchant's own batch number and batchId is the platform's batch number; a
     * record carries both so it can be matched from either side.
     */
    @ApiModelProperty(value = "【商家批次单号】 商户系统内部的商家批次单号，在商户系统内部唯一")
    private String outBatchNo;

    @ApiModelProperty(value = "【微信批次单号】 微信批次单号，微信商家转账系统返回的唯一标识")
    private String batchId;

    @ApiModelProperty(value = "【商户appid】 申请商户号的appid或商户号绑定的appid（企业号corpid即为此appid）")
    private String appid;

    /**
     * outDetailNo and detailId form the same merchant/platform pair as the batch numbers, but for
     * a single detail line within the batch.
     */
    @ApiModelProperty(value = "【商家明细单号】 商户系统内部区分转账批次单下不同转账明细单的唯一标识")
    private String outDetailNo;

    @ApiModelProperty(value = "【微信明细单号】 微信支付系统内部区分转账批次单下不同转账明细单的唯一标识")
    private String detailId;

    /**
     * detailStatus is a plain String rather than an enum, so any value received is kept; the
     * allowed codes exist only in the annotation text. Code that branches on it must compare the
     * exact strings, for example "FAIL" before reading failReason.
     */
    @ApiModelProperty(value = "【明细状态】 INIT: 初始态。 系统转账校验中\n" +
            "WAIT_PAY: 待确认。待商户确认, 符合免密条件时, 系统会自动扭转为转账中\n" +
            "PROCESSING:转账中。正在处理中，转账结果尚未明确\n" +
            "SUCCESS:转账成功\n" +
            "FAIL:转账失败。需要确认失败原因后，再决定是否重新发起对该笔明细单的转账（并非整个转账批次单）")
    private String detailStatus;

    /**
     * The amount is an Integer in the smallest currency unit, per the annotation, so 150 means
     * 1.50; it can be null when the source omitted it.
     */
    @ApiModelProperty(value = "【转账金额】 转账金额单位为“分")
    private Integer transferAmount;

    /**
     * The 32-character remark limit in the annotation is not enforced here; a longer string is
     * stored unchanged.
     */
    @ApiModelProperty(value = "【转账备注】 单条转账备注（微信用户会收到该备注），UTF8编码，最多允许32个字符")
    private String transferRemark;

    /**
     * failReason is expected to hold one of the listed codes only when detailStatus is FAIL;
     * otherwise it is normally null. It is a free String, so an unlisted code is kept as received.
     */
    @ApiModelProperty(value = "【明细失败原因】 如果转账失败则有失败原因\n" +
            "可选取值：\n" +
            "ACCOUNT_FROZEN: 该用户账户被冻结\n" +
            "REAL_NAME_CHECK_FAIL: 收款人未实名认证，需要用户完成微信实名认证\n" +
            "NAME_NOT_CORRECT: 收款人姓名校验不通过，请核实信息\n" +
            "OPENID_INVALID: Openid格式错误或者不属于商家公众账号\n" +
            "TRANSFER_QUOTA_EXCEED: 超过用户单笔收款额度，核实产品设置是否准确\n" +
            "DAY_RECEIVED_QUOTA_EXCEED: 超过用户单日收款额度，核实产品设置是否准确\n" +
            "MONTH_RECEIVED_QUOTA_EXCEED: 超过用户单月收款额度，核实产品设置是否准确\n" +
            "DAY_RECEIVED_COUNT_EXCEED: 超过用户单日收款次数，核实产品设置是否准确\n" +
            "PRODUCT_AUTH_CHECK_FAIL: 未开通该权限或权限被冻结，请核实产品权限状态\n" +
            "OVERDUE_CLOSE: 超过系统重试期，系统自动关闭\n" +
            "ID_CARD_NOT_CORRECT: 收款人身份证校验不通过，请核实信息\n" +
            "ACCOUNT_NOT_EXIST: 该用户账户不存在\n" +
            "TRANSFER_RISK: 该笔转账可能存在风险，已被微信拦截\n" +
            "OTHER_FAIL_REASON_TYPE: 其它失败原因\n" +
            "REALNAME_ACCOUNT_RECEIVED_QUOTA_EXCEED: 请引导用户在微信支付查看详情\n" +
            "RECEIVE_ACCOUNT_NOT_PERMMIT: 请在产品设置中调整，添加该用户为收款人\n" +
            "PAYEE_ACCOUNT_ABNORMAL: 请联系用户完善其在微信支付的身份信息以继续收款\n" +
            "PAYER_ACCOUNT_ABNORMAL: 可前往商户平台获取解除功能限制指引\n" +
            "TRANSFER_SCENE_UNAVAILABLE: 该转账场景暂不可用，请确认转账场景ID是否正确\n" +
            "TRANSFER_SCENE_INVALID: 你尚未获取该转账场景，请确认转账场景ID是否正确\n" +
            "TRANSFER_REMARK_SET_FAIL: 转账备注设置失败， 请调整后重新再试\n" +
            "RECEIVE_ACCOUNT_NOT_CONFIGURE: 请前往商户平台-商家转账到零钱-前往功能-转账场景中添加\n" +
            "BLOCK_B2C_USERLIMITAMOUNT_BSRULE_MONTH: 超出用户单月转账收款20w限额，本月不支持继续向该用户付款\n" +
            "BLOCK_B2C_USERLIMITAMOUNT_MONTH: 用户账户存在风险收款受限，本月不支持继续向该用户付款\n" +
            "MERCHANT_REJECT: 商户员工（转账验密人）已驳回转账\n" +
            "MERCHANT_NOT_CONFIRM: 商户员工（转账验密人）超时未验密")
    private String failReason;

    @ApiModelProperty(value = "【收款用户openid】 商户appid下，某用户的openid")
    private String openid;

    /**
     * userName is stored exactly as supplied, whether or not it is still in the RSA-encrypted form
     * the annotation describes; no encryption or decryption happens in this class.
     */
    @ApiModelProperty(value = "【收款用户姓名】 收款方姓名。采用标准RSA算法，公钥由微信侧提供\n" +
            "商户转账时传入了收款用户姓名、查询时会返回收款用户姓名")
    private String userName;

    /**
     * Both timestamps stay as RFC 3339 strings and are never parsed. Ordering them as strings only
     * matches time order when both use the same timezone offset.
     */
    @ApiModelProperty(value = "【转账发起时间】 转账发起的时间，按照使用rfc3339所定义的格式，格式为YYYY-MM-DDThh:mm:ss+TIMEZONE")
    private String initiateTime;

    @ApiModelProperty(value = "【明细更新时间】 明细最后一次状态变更的时间，按照使用rfc3339所定义的格式，格式为YYYY-MM-DDThh:mm:ss+TIMEZONE")
    private String updateTime;

    /**
     * The getters return fields directly. equals, hashCode and toString call them instead of
     * reading fields, so a subclass that overrides a getter also changes those three results.
     */
    public String getMchid() {
        return mchid;
    }

    public String getOutBatchNo() {
        return outBatchNo;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getAppid() {
        return appid;
    }

    public String getOutDetailNo() {
        return outDetailNo;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getDetailStatus() {
        return detailStatus;
    }

    public Integer getTransferAmount() {
        return transferAmount;
    }

    public String getTransferRemark() {
        return transferRemark;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUserName() {
        return userName;
    }

    public String getInitiateTime() {
        return initiateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Setters assign without checks. Changing a field after the object is placed in a HashSet or
     * used as a HashMap key changes its hashCode and can make it unfindable.
     */
    public void setMchid(String mchid) {
        this.mchid = mchid;
    }

    public void setOutBatchNo(String outBatchNo) {
        this.outBatchNo = outBatchNo;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setOutDetailNo(String outDetailNo) {
        this.outDetailNo = outDetailNo;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public void setDetailStatus(String detailStatus) {
        this.detailStatus = detailStatus;
    }

    public void setTransferAmount(Integer transferAmount) {
        this.transferAmount = transferAmount;
    }

    public void setTransferRemark(String transferRemark) {
        this.transferRemark = transferRemark;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setInitiateTime(String initiateTime) {
        this.initiateTime = initiateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Compares field by field in declaration order and returns false at the first difference. Two
     * fields that are both null count as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TransferDetailResp)) return false;
        final TransferDetailResp other = (TransferDetailResp) o;
        // Asks the other object whether it accepts this one as a peer. If a subclass overrides
        // canEqual to require its own type, a base instance and a subclass instance then compare
        // unequal in both directions, which keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$mchid = this.getMchid();
        final Object other$mchid = other.getMchid();
        // Each comparison uses the same null-safe pattern: if this side is null, the other side
        // must also be null. Otherwise the value's own equals decides, so a null on the other side
        // gives false without throwing.
        if (this$mchid == null ? other$mchid != null : !this$mchid.equals(other$mchid)) return false;
        final Object this$outBatchNo = this.getOutBatchNo();
        final Object other$outBatchNo = other.getOutBatchNo();
        if (this$outBatchNo == null ? other$outBatchNo != null : !this$outBatchNo.equals(other$outBatchNo))
            return false;
        final Object this$batchId = this.getBatchId();
        final Object other$batchId = other.getBatchId();
        if (this$batchId == null ? other$batchId != null : !this$batchId.equals(other$batchId)) return false;
        final Object this$appid = this.getAppid();
        final Object other$appid = other.getAppid();
        if (this$appid == null ? other$appid != null : !this$appid.equals(other$appid)) return false;
        final Object this$outDetailNo = this.getOutDetailNo();
        final Object other$outDetailNo = other.getOutDetailNo();
        if (this$outDetailNo == null ? other$outDetailNo != null : !this$outDetailNo.equals(other$outDetailNo))
            return false;
        final Object this$detailId = this.getDetailId();
        final Object other$detailId = other.getDetailId();
        if (this$detailId == null ? other$detailId != null : !this$detailId.equals(other$detailId)) return false;
        final Object this$detailStatus = this.getDetailStatus();
        final Object other$detailStatus = other.getDetailStatus();
        if (this$detailStatus == null ? other$detailStatus != null : !this$detailStatus.equals(other$detailStatus))
            return false;
        final Object this$transferAmount = this.getTransferAmount();
        final Object other$transferAmount = other.getTransferAmount();
        // Integer.equals compares values, not references, so two separately boxed 100s count as
        // equal even outside the small-integer cache.
        if (this$transferAmount == null ? other$transferAmount != null : !this$transferAmount.equals(other$transferAmount))
            return false;
        final Object this$transferRemark = this.getTransferRemark();
        final Object other$transferRemark = other.getTransferRemark();
        if (this$transferRemark == null ? other$transferRemark != null : !this$transferRemark.equals(other$transferRemark))
            return false;
        final Object this$failReason = this.getFailReason();
        final Object other$failReason = other.getFailReason();
        if (this$failReason == null ? other$failReason != null : !this$failReason.equals(other$failReason))
            return false;
        final Object this$openid = this.getOpenid();
        final Object other$openid = other.getOpenid();
        if (this$openid == null ? other$openid != null : !this$openid.equals(other$openid)) return false;
        final Object this$userName = this.getUserName();
        final Object other$userName = other.getUserName();
        if (this$userName == null ? other$userName != null : !this$userName.equals(other$userName)) return false;
        final Object this$initiateTime = this.getInitiateTime();
        final Object other$initiateTime = other.getInitiateTime();
        if (this$initiateTime == null ? other$initiateTime != null : !this$initiateTime.equals(other$initiateTime))
            return false;
        final Object this$updateTime = this.getUpdateTime();
        final Object other$updateTime = other.getUpdateTime();
        if (this$updateTime == null ? other$updateTime != null : !this$updateTime.equals(other$updateTime))
            return false;
        // Reached only when all fourteen fields have matched.
        return true;
    }

    /**
     * Returns true for any TransferDetailResp, including subclasses. Those subclasses inherit that
     * answer unless they override this method.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof TransferDetailResp;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * PRIME + fieldHash, starting from 1. A null field counts as
        // 43, so a null hashes differently from a field whose hash is 0. With only mchid set to
        // "A" (hash 65) and the other thirteen fields null, the first step gives 1 * 59 + 65 =
        // 124. Each later step is then 124 * 59 + 43, and so on. The int overflow is expected, and
        // it is still deterministic.
        final int PRIME = 59;
        // Folds in exactly the fields that equals compares, in the same order, so any two objects
        // that are equal always produce the same hash.
        int result = 1;
        final Object $mchid = this.getMchid();
        result = result * PRIME + ($mchid == null ? 43 : $mchid.hashCode());
        final Object $outBatchNo = this.getOutBatchNo();
        result = result * PRIME + ($outBatchNo == null ? 43 : $outBatchNo.hashCode());
        final Object $batchId = this.getBatchId();
        result = result * PRIME + ($batchId == null ? 43 : $batchId.hashCode());
        final Object $appid = this.getAppid();
        result = result * PRIME + ($appid == null ? 43 : $appid.hashCode());
        final Object $outDetailNo = this.getOutDetailNo();
        result = result * PRIME + ($outDetailNo == null ? 43 : $outDetailNo.hashCode());
        final Object $detailId = this.getDetailId();
        result = result * PRIME + ($detailId == null ? 43 : $detailId.hashCode());
        final Object $detailStatus = this.getDetailStatus();
        result = result * PRIME + ($detailStatus == null ? 43 : $detailStatus.hashCode());
        final Object $transferAmount = this.getTransferAmount();
        result = result * PRIME + ($transferAmount == null ? 43 : $transferAmount.hashCode());
        final Object $transferRemark = this.getTransferRemark();
        result = result * PRIME + ($transferRemark == null ? 43 : $transferRemark.hashCode());
        final Object $failReason = this.getFailReason();
        result = result * PRIME + ($failReason == null ? 43 : $failReason.hashCode());
        final Object $openid = this.getOpenid();
        result = result * PRIME + ($openid == null ? 43 : $openid.hashCode());
        final Object $userName = this.getUserName();
        result = result * PRIME + ($userName == null ? 43 : $userName.hashCode());
        final Object $initiateTime = this.getInitiateTime();
        result = result * PRIME + ($initiateTime == null ? 43 : $initiateTime.hashCode());
        final Object $updateTime = this.getUpdateTime();
        result = result * PRIME + ($updateTime == null ? 43 : $updateTime.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order, and a null field appears as the text
        // "null". The output includes openid and userName exactly as stored, so anything logging
        // this string records them too.
        return "TransferDetailResp(mchid=" + this.getMchid() + ", outBatchNo=" + this.getOutBatchNo() + ", batchId=" + this.getBatchId() + ", appid=" + this.getAppid() + ", outDetailNo=" + this.getOutDetailNo() + ", detailId=" + this.getDetailId() + ", detailStatus=" + this.getDetailStatus() + ", transferAmount=" + this.getTransferAmount() + ", transferRemark=" + this.getTransferRemark() + ", failReason=" + this.getFailReason() + ", openid=" + this.getOpenid() + ", userName=" + this.getUserName() + ", initiateTime=" + this.getInitiateTime() + ", updateTime=" + this.getUpdateTime() + ")";
    }
}
