/*
 * Holds one row of a WeChat Pay bill as plain strings and turns it into a ChannelBillBO ready for
 * reconciliation. The constructor fills the fields from a WxJava WxPayBillInfo by matching bean
 * properties. buildChannelBillBO then picks which amount column to trust from applyCode and
 * tradeType. It parses the money fields into BigDecimal and marks the result with
 * ContrastEnum.UN_CONTRAST. equals, hashCode and toString take in every field, channelBillBO
 * included, so they change whenever any setter is called.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation.bo;

import com.tormeria.aggregation.payment.server.enums.ContrastEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.github.binarywang.wxpay.bean.result.WxPayBillInfo;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * All amounts and times stay as the raw text of the bill row and are only parsed when a
 * ChannelBillBO is built, so a bad value fails at build time, not at construction.
 */
public class WxPayBillBO
{

    /**
     * Not filled by buildChannelBillBO, which returns a new object without storing it; it changes
     * only through setChannelBillBO, yet it still takes part in equals, hashCode and toString.
     */
    private ChannelBillBO channelBillBO;
     // 交易时间
    /**
     * 交易时间
     * **/
    private String tradeTime;
     // 公众账号ID
    /**
     * 公众账号ID
     * **/
    private String appId;
     // 商户号
    /**
     * 商户号 **/
    private String mchId;
     // 子商户号
    /**
     * 子商户号 **/
    private String subMchId;
     // 设备号
    /**
     * 设备号 **/
    private String deviceInfo;
    /**
     * 微信订单号 **/
    private String transactionId;
     // 商户订单号
    /**
     * 商户订单号 **/
    private String outTradeNo;
     // 用户标识
    /**
     * 用户标识 **/
    private String openId;
     // 交易类型
    /**
     * 交易类型 **/
    private String tradeType;
     // 交易状态
    /**
     * 交易状态 **/
    private String tradeState;
     // 付款银行
    /**
     * 付款银行 **/
    private String bankType;
     // 货币种类
    /**
     * 货币种类 **/
    private String feeType;
    /**
     * 总金额 **/
    private String totalFee;
     // 代金券金额
    /**
     * 代金券金额 **/
    private String couponFee;
     // 微信退款单号
    /**
     * 微信退款单号 **/
    private String refundId;
     // 商户退款单号
    /**
     * 商户退款单号 **/
    private String outRefundNo;
     // 退款金额(交易金额)
    /**
     * 退款金额(交易金额) **/
    private String settlementRefundFee;
     // 代金券或立减优惠退款金额(资金金额)
    /**
     * 代金券或立减优惠退款金额 **/
    private String couponRefundFee;
     // 退款类型
    /**
     * 退款类型 **/
    private String refundChannel;
     // 退款状态
    /**
     * 退款状态 **/
    private String refundState;
     // 商品名称
    /**
     * 商品名称 **/
    private String body;
     // 商户数据包
    /**
     * 商户数据包 **/
    private String attach;
     // 手续费
    /**
     * 手续费 **/
    private String poundage;
     // 费率
    /**
     * 费率 **/
    private String poundageRate;
     // 订单金额
    /**
     * 订单金额 **/
    private String totalAmount;
     // 申请退款金额
    /**
     * 申请退款金额 **/
    private String appliedRefundAmount;
     // 费率备注
    /**
     * 费率备注 **/
    private String feeRemark;
    /**
     * 退款时间 **/
    private String refundTime;
     // 退款时间
    /**
     * 退款时间 **/
    private String refundSuccessTime;

    /**
     * Chooses the amount column, then hands it to the private overload. Only when applyCode is
     * exactly "HYT" and tradeType is "JSAPI" or "APP" is totalFee used; every other row uses
     * totalAmount. For example, applyCode "HYT" with tradeType "NATIVE" takes totalAmount, and so
     * does applyCode "ABC" with tradeType "JSAPI". billDate, serviceCode and payType pass through
     * unchanged. applyCode must not be null, because equals is called on it.
     */
    public ChannelBillBO buildChannelBillBO(String billDate, String applyCode, String serviceCode, String payType)
    {
            // applyCode is tested first, and && stops early, so tradeType is read only for "HYT"
            // rows. A null tradeType throws a NullPointerException on those rows alone; swapping
            // the two tests would make it throw for every row with no trade type.
            if(applyCode.equals("HYT") && (tradeType.equals("JSAPI") ||  tradeType.equals("APP")))
            {
                // Uses totalFee as the amount for "HYT" rows of type JSAPI or APP.
                return  getChannelBillBO(billDate, applyCode, serviceCode, totalFee,payType);
            }else
            {
                // Uses totalAmount as the amount for every other combination.
                return  getChannelBillBO(billDate, applyCode, serviceCode, totalAmount,payType);
            }



    }
    /**
     * The totalFee parameter hides the field of the same name, so inside this method totalFee
     * means the amount chosen by the caller. The same text feeds shouldAmount, totalFee and
     * payAmount. A null, empty or whitespace amount becomes "0", so a blank totalAmount yields
     * three zero amounts rather than an exception. settlementRefundFee and poundage get no such
     * guard and must hold numeric text: new BigDecimal throws NullPointerException on null and
     * NumberFormatException on "" or non-numeric text. tradeState must not be null either, because
     * equals is called on it.
     */
    private ChannelBillBO getChannelBillBO(String billDate, String applyCode,
                                           String serviceCode, String totalFee,String payType){
        // refundTime depends on tradeState. A row whose tradeState is "REFUND" with tradeTime "T1"
        // gets refundTime "T1", while a "SUCCESS" row keeps this object's refundTime field.
        // refundSuccessTime is never read here. contrastState always starts at the UN_CONTRAST
        // value and payChannel at the WECHAT display text, whatever the row contains.
        return ChannelBillBO.builder()
                .status(1)
                .tradeTime(tradeTime)
                .refundFee(new BigDecimal(settlementRefundFee))
                .refundState(refundState)
                .tradeState(tradeState)
                .poundage(new BigDecimal(poundage))
                .refundTime(tradeState.equals("REFUND") ? tradeTime : refundTime)
                .payChannel(PayChanEnum.WECHAT.getDisplay())
                .shouldAmount(new BigDecimal(StringUtils.isBlank(totalFee)? "0" : totalFee))
                .applyCode(applyCode)
                .serviceCode(serviceCode)
                .appId(appId)
                .attach(attach)
                .contrastDate(billDate)
                .mchId(mchId)
                .mchOrderId(outTradeNo)
                .totalFee(new BigDecimal(StringUtils.isBlank(totalFee)? "0" : totalFee))
                .refundId(refundId)
                .payType(payType)
                .payAmount(new BigDecimal(StringUtils.isBlank(totalFee)? "0" : totalFee))
                .transactionId(transactionId)
                .contrastState(ContrastEnum.UN_CONTRAST.getValue())
                .build();
    }


    

    /**
     * The only constructor, so every instance starts from a WxPayBillInfo. Spring's
     * BeanUtils.copyProperties copies each property that has a getter on the source and a matching
     * setter here with an assignable type. Any field with no counterpart stays null until a setter
     * fills it.
     */
    public WxPayBillBO(final WxPayBillInfo wxPayBillInfo)
    {
        // The copy goes through this class's public setters. Renaming or removing a setter
        // silently stops that field being filled from the bill info, and buildChannelBillBO may
        // then fail on a null it cannot parse.
        BeanUtils.copyProperties(wxPayBillInfo, this);
    }

    /**
     * Returns whatever was last passed to setChannelBillBO, or null; building a ChannelBillBO does
     * not update it.
     */
    public ChannelBillBO getChannelBillBO()
    {
        return this.channelBillBO;
    }

    public String getTradeTime()
    {
        return this.tradeTime;
    }

    public String getAppId()
    {
        return this.appId;
    }

    public String getMchId()
    {
        return this.mchId;
    }

    public String getSubMchId()
    {
        return this.subMchId;
    }

    public String getDeviceInfo()
    {
        return this.deviceInfo;
    }

    public String getTransactionId()
    {
        return this.transactionId;
    }

    public String getOutTradeNo()
    {
        return this.outTradeNo;
    }

    public String getOpenId()
    {
        return this.openId;
    }

    public String getTradeType()
    {
        return this.tradeType;
    }

    public String getTradeState()
    {
        return this.tradeState;
    }

    public String getBankType()
    {
        return this.bankType;
    }

    public String getFeeType()
    {
        return this.feeType;
    }

    /**
     * Holds raw text, not a number. Whether it or totalAmount becomes the amount is decided in
     * buildChannelBillBO.
     */
    public String getTotalFee()
    {
        return this.totalFee;
    }

    public String getCouponFee()
    {
        return this.couponFee;
    }

    public String getRefundId()
    {
        return this.refundId;
    }

    public String getOutRefundNo()
    {
        return this.outRefundNo;
    }

    public String getSettlementRefundFee()
    {
        return this.settlementRefundFee;
    }

    public String getCouponRefundFee()
    {
        return this.couponRefundFee;
    }

    public String getRefundChannel()
    {
        return this.refundChannel;
    }

    public String getRefundState()
    {
        return this.refundState;
    }

    public String getBody()
    {
        return this.body;
    }

    public String getAttach()
    {
        return this.attach;
    }

    /**
     * Raw fee text. It must be numeric before buildChannelBillBO is called, since that method
     * parses it with no blank check.
     */
    public String getPoundage()
    {
        return this.poundage;
    }

    public String getPoundageRate()
    {
        return this.poundageRate;
    }

    /**
     * The amount used for every row except "HYT" JSAPI or APP rows. If it is blank, the built
     * amounts become zero.
     */
    public String getTotalAmount()
    {
        return this.totalAmount;
    }

    public String getAppliedRefundAmount()
    {
        return this.appliedRefundAmount;
    }

    public String getFeeRemark()
    {
        return this.feeRemark;
    }

    /**
     * The value buildChannelBillBO copies as refundTime when tradeState is anything other than
     * "REFUND".
     */
    public String getRefundTime()
    {
        return this.refundTime;
    }

    /**
     * Not read by buildChannelBillBO; it only takes part in equals, hashCode and toString.
     */
    public String getRefundSuccessTime()
    {
        return this.refundSuccessTime;
    }

    /**
     * Changing this or any other field through a setter changes hashCode. An instance already
     * stored in a HashSet or used as a HashMap key can no longer be found after such a change.
     */
    public void setChannelBillBO(final ChannelBillBO channelBillBO)
    {
        this.channelBillBO = channelBillBO;
    }

    /**
     * Each setter here is also the path the constructor's copyProperties writes through, so a
     * setter's name must match the source property for that field to be filled.
     */
    public void setTradeTime(final String tradeTime)
    {
        this.tradeTime = tradeTime;
    }

    public void setAppId(final String appId)
    {
        this.appId = appId;
    }

    public void setMchId(final String mchId)
    {
        this.mchId = mchId;
    }

    public void setSubMchId(final String subMchId)
    {
        this.subMchId = subMchId;
    }

    public void setDeviceInfo(final String deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }

    public void setTransactionId(final String transactionId)
    {
        this.transactionId = transactionId;
    }

    public void setOutTradeNo(final String outTradeNo)
    {
        this.outTradeNo = outTradeNo;
    }

    public void setOpenId(final String openId)
    {
        this.openId = openId;
    }

    public void setTradeType(final String tradeType)
    {
        this.tradeType = tradeType;
    }

    public void setTradeState(final String tradeState)
    {
        this.tradeState = tradeState;
    }

    public void setBankType(final String bankType)
    {
        this.bankType = bankType;
    }

    public void setFeeType(final String feeType)
    {
        this.feeType = feeType;
    }

    public void setTotalFee(final String totalFee)
    {
        this.totalFee = totalFee;
    }

    public void setCouponFee(final String couponFee)
    {
        this.couponFee = couponFee;
    }

    public void setRefundId(final String refundId)
    {
        this.refundId = refundId;
    }

    public void setOutRefundNo(final String outRefundNo)
    {
        this.outRefundNo = outRefundNo;
    }

    /**
     * The value set here must parse as a decimal number, or it stays unset only if
     * buildChannelBillBO is never called.
     */
    public void setSettlementRefundFee(final String settlementRefundFee)
    {
        this.settlementRefundFee = settlementRefundFee;
    }

    public void setCouponRefundFee(final String couponRefundFee)
    {
        this.couponRefundFee = couponRefundFee;
    }

    public void setRefundChannel(final String refundChannel)
    {
        this.refundChannel = refundChannel;
    }

    public void setRefundState(final String refundState)
    {
        this.refundState = refundState;
    }

    public void setBody(final String body)
    {
        this.body = body;
    }

    public void setAttach(final String attach)
    {
        this.attach = attach;
    }

    public void setPoundage(final String poundage)
    {
        this.poundage = poundage;
    }

    public void setPoundageRate(final String poundageRate)
    {
        this.poundageRate = poundageRate;
    }

    public void setTotalAmount(final String totalAmount)
    {
        this.totalAmount = totalAmount;
    }

    public void setAppliedRefundAmount(final String appliedRefundAmount)
    {
        this.appliedRefundAmount = appliedRefundAmount;
    }

    public void setFeeRemark(final String feeRemark)
    {
        this.feeRemark = feeRemark;
    }

    public void setRefundTime(final String refundTime)
    {
        this.refundTime = refundTime;
    }

    public void setRefundSuccessTime(final String refundSuccessTime)
    {
        this.refundSuccessTime = refundSuccessTime;
    }

    /**
     * Two instances are equal only if every field matches, compared as text in declaration order
     * with the first mismatch returning false. Amounts are compared as strings, so "1.0" and
     * "1.00" count as different even though they are the same number.
     */
    @Override
    public boolean equals(final Object o)
    {
        if( o == this )
        {
            return true;
        }

        // Rejects null and other types before the cast, so the cast below cannot fail.
        if( !(o instanceof WxPayBillBO) )
        {
            return false;
        }

        WxPayBillBO other = (WxPayBillBO)o;
        
        // Asking the other object's canEqual with this keeps equality symmetric. A subclass that
        // overrides canEqual to demand its own type refuses to equal a plain WxPayBillBO in both
        // directions.
        if( !other.canEqual(this) )
        {
            return false;
        }

            // Compared through ChannelBillBO's own equals, so two rows differ if they were given
            // different built bills, even when every bill field matches.
            Object thisChannelBillBO = this.getChannelBillBO();

            Object otherChannelBillBO = other.getChannelBillBO();
        
            // Null-safe rule used for every field: two nulls match, one null against a value does
            // not, and otherwise equals decides.
            if( thisChannelBillBO == null?otherChannelBillBO != null:!thisChannelBillBO.equals(otherChannelBillBO) )
            {
                return false;
            }
        
            Object thisTradeTime = this.getTradeTime();

            Object otherTradeTime = other.getTradeTime();
        
            if( thisTradeTime == null?otherTradeTime != null:!thisTradeTime.equals(otherTradeTime) )
            {
                return false;
            }
        
            Object thisAppId = this.getAppId();

            Object otherAppId = other.getAppId();
        
            if( thisAppId == null?otherAppId != null:!thisAppId.equals(otherAppId) )
            {
                return false;
            }
        
            Object thisMchId = this.getMchId();

            Object otherMchId = other.getMchId();
        
            if( thisMchId == null?otherMchId != null:!thisMchId.equals(otherMchId) )
            {
                return false;
            }
        
            Object thisSubMchId = this.getSubMchId();

            Object otherSubMchId = other.getSubMchId();
        
            if( thisSubMchId == null?otherSubMchId != null:!thisSubMchId.equals(otherSubMchId) )
            {
                return false;
            }
        
            Object thisDeviceInfo = this.getDeviceInfo();

            Object otherDeviceInfo = other.getDeviceInfo();
        
            if( thisDeviceInfo == null?otherDeviceInfo != null:!thisDeviceInfo.equals(otherDeviceInfo) )
            {
                return false;
            }
        
            Object thisTransactionId = this.getTransactionId();

            Object otherTransactionId = other.getTransactionId();
        
            if( thisTransactionId == null?otherTransactionId != null:!thisTransactionId.equals(otherTransactionId) )
            {
                return false;
            }
        
            Object thisOutTradeNo = this.getOutTradeNo();

            Object otherOutTradeNo = other.getOutTradeNo();
        
            if( thisOutTradeNo == null?otherOutTradeNo != null:!thisOutTradeNo.equals(otherOutTradeNo) )
            {
                return false;
            }
        
            Object thisOpenId = this.getOpenId();

            Object otherOpenId = other.getOpenId();
        
            if( thisOpenId == null?otherOpenId != null:!thisOpenId.equals(otherOpenId) )
            {
                return false;
            }
        
            Object thisTradeType = this.getTradeType();

            Object otherTradeType = other.getTradeType();
        
            if( thisTradeType == null?otherTradeType != null:!thisTradeType.equals(otherTradeType) )
            {
                return false;
            }
        
            Object thisTradeState = this.getTradeState();

            Object otherTradeState = other.getTradeState();
        
            if( thisTradeState == null?otherTradeState != null:!thisTradeState.equals(otherTradeState) )
            {
                return false;
            }
        
            Object thisBankType = this.getBankType();

            Object otherBankType = other.getBankType();
        
            if( thisBankType == null?otherBankType != null:!thisBankType.equals(otherBankType) )
            {
                return false;
            }
        
            Object thisFeeType = this.getFeeType();

            Object otherFeeType = other.getFeeType();
        
            if( thisFeeType == null?otherFeeType != null:!thisFeeType.equals(otherFeeType) )
            {
                return false;
            }
        
            // Compared as text: "100" and "100.00" fail here even though both parse to the same
            // amount.
            Object thisTotalFee = this.getTotalFee();

            Object otherTotalFee = other.getTotalFee();
        
            if( thisTotalFee == null?otherTotalFee != null:!thisTotalFee.equals(otherTotalFee) )
            {
                return false;
            }
        
            Object thisCouponFee = this.getCouponFee();

            Object otherCouponFee = other.getCouponFee();
        
            if( thisCouponFee == null?otherCouponFee != null:!thisCouponFee.equals(otherCouponFee) )
            {
                return false;
            }
        
            Object thisRefundId = this.getRefundId();

            Object otherRefundId = other.getRefundId();
        
            if( thisRefundId == null?otherRefundId != null:!thisRefundId.equals(otherRefundId) )
            {
                return false;
            }
        
            Object thisOutRefundNo = this.getOutRefundNo();

            Object otherOutRefundNo = other.getOutRefundNo();
        
            if( thisOutRefundNo == null?otherOutRefundNo != null:!thisOutRefundNo.equals(otherOutRefundNo) )
            {
                return false;
            }
        
            Object thisSettlementRefundFee = this.getSettlementRefundFee();

            Object otherSettlementRefundFee = other.getSettlementRefundFee();
        
            if( thisSettlementRefundFee == null?otherSettlementRefundFee != null:!thisSettlementRefundFee.equals(otherSettlementRefundFee) )
            {
                return false;
            }
        
            Object thisCouponRefundFee = this.getCouponRefundFee();

            Object otherCouponRefundFee = other.getCouponRefundFee();
        
            if( thisCouponRefundFee == null?otherCouponRefundFee != null:!thisCouponRefundFee.equals(otherCouponRefundFee) )
            {
                return false;
            }
        
            Object thisRefundChannel = this.getRefundChannel();

            Object otherRefundChannel = other.getRefundChannel();
        
            if( thisRefundChannel == null?otherRefundChannel != null:!thisRefundChannel.equals(otherRefundChannel) )
            {
                return false;
            }
        
            Object thisRefundState = this.getRefundState();

            Object otherRefundState = other.getRefundState();
        
            if( thisRefundState == null?otherRefundState != null:!thisRefundState.equals(otherRefundState) )
            {
                return false;
            }
        
            Object thisBody = this.getBody();

            Object otherBody = other.getBody();
        
            if( thisBody == null?otherBody != null:!thisBody.equals(otherBody) )
            {
                return false;
            }
        
            Object thisAttach = this.getAttach();

            Object otherAttach = other.getAttach();
        
            if( thisAttach == null?otherAttach != null:!thisAttach.equals(otherAttach) )
            {
                return false;
            }
        
            Object thisPoundage = this.getPoundage();

            Object otherPoundage = other.getPoundage();
        
            if( thisPoundage == null?otherPoundage != null:!thisPoundage.equals(otherPoundage) )
            {
                return false;
            }
        
            Object thisPoundageRate = this.getPoundageRate();

            Object otherPoundageRate = other.getPoundageRate();
        
            if( thisPoundageRate == null?otherPoundageRate != null:!thisPoundageRate.equals(otherPoundageRate) )
            {
                return false;
            }
        
            Object thisTotalAmount = this.getTotalAmount();

            Object otherTotalAmount = other.getTotalAmount();
        
            if( thisTotalAmount == null?otherTotalAmount != null:!thisTotalAmount.equals(otherTotalAmount) )
            {
                return false;
            }
        
            Object thisAppliedRefundAmount = this.getAppliedRefundAmount();

            Object otherAppliedRefundAmount = other.getAppliedRefundAmount();
        
            if( thisAppliedRefundAmount == null?otherAppliedRefundAmount != null:!thisAppliedRefundAmount.equals(otherAppliedRefundAmount) )
            {
                return false;
            }
        
            Object thisFeeRemark = this.getFeeRemark();

            Object otherFeeRemark = other.getFeeRemark();
        
            if( thisFeeRemark == null?otherFeeRemark != null:!thisFeeRemark.equals(otherFeeRemark) )
            {
                return false;
            }
        
            Object thisRefundTime = this.getRefundTime();

            Object otherRefundTime = other.getRefundTime();
        
            if( thisRefundTime == null?otherRefundTime != null:!thisRefundTime.equals(otherRefundTime) )
            {
                return false;
            }
        
            Object thisRefundSuccessTime = this.getRefundSuccessTime();

            Object otherRefundSuccessTime = other.getRefundSuccessTime();
        
            if( thisRefundSuccessTime == null?otherRefundSuccessTime != null:!thisRefundSuccessTime.equals(otherRefundSuccessTime) )
            {
                return false;
            }
        
            // Reached only after every field has matched.
            return true;
    }

    /**
     * Lets subclasses narrow what may equal them; equals checks it on the other side so both
     * objects must agree.
     */
    protected boolean canEqual(final Object other)
    {
        return other instanceof WxPayBillBO;
    }

    /**
     * Folds every field equals compares into one int. That keeps equal objects with equal hash
     * codes, as long as this list and the equals list stay the same.
     */
    @Override
    public int hashCode()
    {
        // Each step multiplies the running result by 59 before adding the next field, so the order
        // of the fields changes the result.
        int PRIME = 59;
        // Starting at 1 means two empty instances hash the same, and the value is well defined.
        // Overflow past int range simply wraps around, which Java allows.
        int result = 1;

        Object thisChannelBillBO = this.getChannelBillBO();

        // A null field adds 43 rather than 0. With channelBillBO null, result becomes 1*59+43 =
        // 102; if tradeTime is also null, it becomes 102*59+43 = 6061.
        result = result * PRIME + (thisChannelBillBO == null?43:thisChannelBillBO.hashCode());

        Object thisTradeTime = this.getTradeTime();

        result = result * PRIME + (thisTradeTime == null?43:thisTradeTime.hashCode());

        Object thisAppId = this.getAppId();

        result = result * PRIME + (thisAppId == null?43:thisAppId.hashCode());

        Object thisMchId = this.getMchId();

        result = result * PRIME + (thisMchId == null?43:thisMchId.hashCode());

        Object thisSubMchId = this.getSubMchId();

        result = result * PRIME + (thisSubMchId == null?43:thisSubMchId.hashCode());

        Object thisDeviceInfo = this.getDeviceInfo();

        result = result * PRIME + (thisDeviceInfo == null?43:thisDeviceInfo.hashCode());

        Object thisTransactionId = this.getTransactionId();

        result = result * PRIME + (thisTransactionId == null?43:thisTransactionId.hashCode());

        Object thisOutTradeNo = this.getOutTradeNo();

        result = result * PRIME + (thisOutTradeNo == null?43:thisOutTradeNo.hashCode());

        Object thisOpenId = this.getOpenId();

        result = result * PRIME + (thisOpenId == null?43:thisOpenId.hashCode());

        Object thisTradeType = this.getTradeType();

        result = result * PRIME + (thisTradeType == null?43:thisTradeType.hashCode());

        Object thisTradeState = this.getTradeState();

        result = result * PRIME + (thisTradeState == null?43:thisTradeState.hashCode());

        Object thisBankType = this.getBankType();

        result = result * PRIME + (thisBankType == null?43:thisBankType.hashCode());

        Object thisFeeType = this.getFeeType();

        result = result * PRIME + (thisFeeType == null?43:thisFeeType.hashCode());

        Object thisTotalFee = this.getTotalFee();

        result = result * PRIME + (thisTotalFee == null?43:thisTotalFee.hashCode());

        Object thisCouponFee = this.getCouponFee();

        result = result * PRIME + (thisCouponFee == null?43:thisCouponFee.hashCode());

        Object thisRefundId = this.getRefundId();

        result = result * PRIME + (thisRefundId == null?43:thisRefundId.hashCode());

        Object thisOutRefundNo = this.getOutRefundNo();

        result = result * PRIME + (thisOutRefundNo == null?43:thisOutRefundNo.hashCode());

        Object thisSettlementRefundFee = this.getSettlementRefundFee();

        result = result * PRIME + (thisSettlementRefundFee == null?43:thisSettlementRefundFee.hashCode());

        Object thisCouponRefundFee = this.getCouponRefundFee();

        result = result * PRIME + (thisCouponRefundFee == null?43:thisCouponRefundFee.hashCode());

        Object thisRefundChannel = this.getRefundChannel();

        result = result * PRIME + (thisRefundChannel == null?43:thisRefundChannel.hashCode());

        Object thisRefundState = this.getRefundState();

        result = result * PRIME + (thisRefundState == null?43:thisRefundState.hashCode());

        Object thisBody = this.getBody();

        result = result * PRIME + (thisBody == null?43:thisBody.hashCode());

        Object thisAttach = this.getAttach();

        result = result * PRIME + (thisAttach == null?43:thisAttach.hashCode());

        Object thisPoundage = this.getPoundage();

        result = result * PRIME + (thisPoundage == null?43:thisPoundage.hashCode());

        Object thisPoundageRate = this.getPoundageRate();

        result = result * PRIME + (thisPoundageRate == null?43:thisPoundageRate.hashCode());

        Object thisTotalAmount = this.getTotalAmount();

        result = result * PRIME + (thisTotalAmount == null?43:thisTotalAmount.hashCode());

        Object thisAppliedRefundAmount = this.getAppliedRefundAmount();

        result = result * PRIME + (thisAppliedRefundAmount == null?43:thisAppliedRefundAmount.hashCode());

        Object thisFeeRemark = this.getFeeRemark();

        result = result * PRIME + (thisFeeRemark == null?43:thisFeeRemark.hashCode());

        Object thisRefundTime = this.getRefundTime();

        result = result * PRIME + (thisRefundTime == null?43:thisRefundTime.hashCode());

        Object thisRefundSuccessTime = this.getRefundSuccessTime();

        result = result * PRIME + (thisRefundSuccessTime == null?43:thisRefundSuccessTime.hashCode());

        // Depends on every current field value, so it must be taken again after any setter call.
        return result;
    }

    /**
     * Prints every field by name, with null fields shown as the text "null" and channelBillBO
     * rendered by its own toString. Values such as openId and attach appear as they are, so
     * logging this object writes them out in full.
     */
    @Override
    public String toString()
    {
        // Concatenation calls each getter in declaration order. A field added to the class shows
        // up here only if it is added to this string too.
        return "WxPayBillBO(channelBillBO=" + this.getChannelBillBO() + ", tradeTime=" + this.getTradeTime() + ", appId=" + this.getAppId() + ", mchId=" + this.getMchId() + ", subMchId=" + this.getSubMchId() + ", deviceInfo=" + this.getDeviceInfo() + ", transactionId=" + this.getTransactionId() + ", outTradeNo=" + this.getOutTradeNo() + ", openId=" + this.getOpenId() + ", tradeType=" + this.getTradeType() + ", tradeState=" + this.getTradeState() + ", bankType=" + this.getBankType() + ", feeType=" + this.getFeeType() + ", totalFee=" + this.getTotalFee() + ", couponFee=" + this.getCouponFee() + ", refundId=" + this.getRefundId() + ", outRefundNo=" + this.getOutRefundNo() + ", settlementRefundFee=" + this.getSettlementRefundFee() + ", couponRefundFee=" + this.getCouponRefundFee() + ", refundChannel=" + this.getRefundChannel() + ", refundState=" + this.getRefundState() + ", body=" + this.getBody() + ", attach=" + this.getAttach() + ", poundage=" + this.getPoundage() + ", poundageRate=" + this.getPoundageRate() + ", totalAmount=" + this.getTotalAmount() + ", appliedRefundAmount=" + this.getAppliedRefundAmount() + ", feeRemark=" + this.getFeeRemark() + ", refundTime=" + this.getRefundTime() + ", refundSuccessTime=" + this.getRefundSuccessTime() + ")";
    }
}
