/*
 * Declares an empty class with no fields, methods or annotations.
 */
package com.tormeria.aggregation.payment.common.vo;

public class TestVo {
}
