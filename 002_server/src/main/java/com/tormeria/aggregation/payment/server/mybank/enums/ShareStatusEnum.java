/*
 * Lists the sharing states, each with the integer stored in the database and a display label.
 */
package com.tormeria.aggregation.payment.server.mybank.enums;

/**
 * 网商分账状态, stored in sharing_record.share_status.
 */
public enum ShareStatusEnum {

    /**
     * The stored code is the value field, not the ordinal; here the two happen to match, running
     * from 0 to 5.
     */
    SHARE_READY(0, "待分账"),
    SHARING(1, "分账中"),
    FINISHED(2, "分账完成"),
    SHARING_ERROR(3, "分账失败"),
    REFUND_FINISHED(4, "退分账完成"),
    REFUND_ERROR(5, "退分账失败");

    /**
     * 存入数据库的编码
     */
    private Integer value;
    /**
     * 解释
     */
    private String display;

    ShareStatusEnum(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }
}
