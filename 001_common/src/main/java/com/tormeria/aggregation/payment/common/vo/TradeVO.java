/*
 * Holds a single order amount as BigDecimal, with Lombok-generated accessors.
 */
package com.tormeria.aggregation.payment.common.vo;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class TradeVO {


    private BigDecimal orderAmount;
}
