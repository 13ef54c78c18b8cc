/*
 * Joins one merchant id to one bound-channel record id under its own primary key, as a small
 * serializable value holder. It does not extend BaseEntity, so its three Long fields alone decide
 * equals and hashCode.
 */
package com.tormeria.aggregation.payment.common.model;

import java.io.Serializable;

public class PayMchAppLink implements Serializable {
    /**
     * 主键
     */
    private Long id;

    /**
     * 绑定渠道对应ID
     */
    private Long payApplyId;

    /**
     * 商户ID
     */
    private Long payMchId;

    public Long getId() {
        return id;
    }

    public Long getPayApplyId() {
        return payApplyId;
    }

    public Long getPayMchId() {
        return payMchId;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setPayApplyId(final Long payApplyId) {
        this.payApplyId = payApplyId;
    }

    public void setPayMchId(final Long payMchId) {
        this.payMchId = payMchId;
    }

    @Override
    public boolean equals(final Object o) {
        // Identical references match at once, and a null argument fails the instanceof test that
        // follows.
        if (o == this) return true;
        if (!(o instanceof PayMchAppLink)) return false;
        final PayMchAppLink other = (PayMchAppLink) o;
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Long.equals compares values, whereas == on boxed Longs is reliable only for cached small
        // values.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$payApplyId = this.getPayApplyId();
        final Object other$payApplyId = other.getPayApplyId();
        if (this$payApplyId == null ? other$payApplyId != null : !this$payApplyId.equals(other$payApplyId))
            return false;
        final Object this$payMchId = this.getPayMchId();
        final Object other$payMchId = other.getPayMchId();
        if (this$payMchId == null ? other$payMchId != null : !this$payMchId.equals(other$payMchId)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PayMchAppLink;
    }

    @Override
    public int hashCode() {
        // Worked example: id 1, payApplyId 2 and payMchId 3 give 1 * 59 + 1 = 60, then 60 * 59 + 2
        // = 3542, then 3542 * 59 + 3 = 208981. All three null gives 357642.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $payApplyId = this.getPayApplyId();
        result = result * PRIME + ($payApplyId == null ? 43 : $payApplyId.hashCode());
        final Object $payMchId = this.getPayMchId();
        result = result * PRIME + ($payMchId == null ? 43 : $payMchId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PayMchAppLink(id=" + this.getId() + ", payApplyId=" + this.getPayApplyId() + ", payMchId=" + this.getPayMchId() + ")";
    }
}
