/*
 * MyBatis-Plus result page that also carries a total orders price alongside the paged records.
 */
package com.tormeria.aggregation.payment.server.pojo;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class PayBillPage<T> extends Page<T> {


    private BigDecimal ordersPrice;
}
