/*
 * Batch transfer states as bare constants, with no codes or lookup methods.
 */
package com.tormeria.aggregation.payment.server.enums;

public enum BatchTransferStatusEnum {

	WAIT_PAY, //待付款
	ACCEPTED,
	PROCESSING,
	FINISHED, //付款成功
	CLOSED, //付款失败

}
