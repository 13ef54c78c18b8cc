/*
 * Empty value type for discount details: it holds no state, so any two DiscountVo instances are
 * equal and all of them share hash code 1.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;

@ApiModel(value = "优惠信息")
public class DiscountVo {


    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DiscountVo)) return false;
        DiscountVo other = (DiscountVo) o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse equality,
        // which keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof DiscountVo;
    }

    @Override
    public int hashCode() {
        int result = 1;
        return result;
    }

    @Override
    public String toString() {
        return "DiscountVo()";
    }
}
