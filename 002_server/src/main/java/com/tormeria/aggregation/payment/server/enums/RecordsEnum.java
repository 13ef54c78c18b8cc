/*
 * Maps record status codes to display labels; getByValue resolves a code through a map built once
 * when the enum class loads.
 */
package com.tormeria.aggregation.payment.server.enums;

import java.util.HashMap;
import java.util.Map;

public enum RecordsEnum {

    UNKNOWN(0, "未知"),
    DID_NOT_PAY(1, "未支付"),
    HAVE_TO_PAY(2, "支付完成"),
    CANCEL(3, "取消"),
    REFUND(4,"退款"),
    IN_THE_CALLBACK(5,"回调中"),
    CALLBACK_SUCCESS(6,"回调成功"),
    CALLBACK_FAIL(7, "回调失败"),
    /**
     * Codes 5, 6 and 7 repeat the ones above, and the static block fills the map in declaration
     * order, so these entries overwrite the earlier ones and getByValue(5) returns
     * REFUND_IN_THE_CALLBACK, never IN_THE_CALLBACK.
     */
    REFUND_IN_THE_CALLBACK(5,"退款回调中"),
    REFUND_CALLBACK_SUCCESS(6,"退款回调成功"),
    REFUND_CALLBACK_FAIL(7, "退款回调失败");

    private static Map<Integer, RecordsEnum> valueMap = new HashMap<>();
    private Integer value;
    private String display;

    static {
        for (RecordsEnum e : RecordsEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    RecordsEnum(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    public static RecordsEnum getByValue(Integer value) {
        RecordsEnum result = valueMap.get(value);
        // Unknown codes and null, which HashMap accepts as a key, both fall back to UNKNOWN.
        if (result == null) {
            return RecordsEnum.UNKNOWN;
        }
        return result;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }
}
