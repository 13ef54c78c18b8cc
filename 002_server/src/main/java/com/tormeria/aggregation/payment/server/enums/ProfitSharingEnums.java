/*
 * Holds two code tables for profit sharing, each with a reverse lookup. The status enum pairs a
 * numeric code with a display name and a judgment string, and getProfitSharingStatus turns a
 * judgment string into a code by scanning the constants in declaration order. The type enum pairs
 * a numeric id with a display name, and getProfitSharingTypeId turns a name into an id the same
 * way. That lookup reads the name through the enum's private getter, which the outer class may
 * call because the enum is nested in it.
 */
package com.tormeria.aggregation.payment.server.enums;

public class ProfitSharingEnums {

    /**
     * 分润状态
     */
    public enum ProfitSharingResultStatusCodeEnum {
        /** FAIL 失败 **/
        PROFIT_SHARING_FAILURE(0,"分润失败","FAIL"),

        /**  SUCCESS 成功 **/
        PROFIT_SHARING_SUCCESS(1,"分润成功","SUCCESS"),

        /**  PROCESSING 处理中 **/
        PROFIT_SHARING_PROCESSING(2,"分润处理中","PROCESSING"),

        /**  default 默认状态 **/
        PROFIT_SHARING_DEFAULT(3,"分润默认状态","DEFAULT"),

        /**  退款成功状态 **/
        PROFIT_SHARING_REFUND_SUCCESS(4,"分润退款成功","SUCCESS"),

        /**  退款失败状态 **/
        PROFIT_SHARING_REFUND_FAIL(5,"分润退款失败",""),

        /**  退款默认状态 **/
        PROFIT_SHARING_REFUND_DEFAULT(6,"分润退款默认状态",""),

        /**  退款处理中状态 **/
        PROFIT_SHARING_REFUND_PROCESSING(7,"分润退款处理中","PROCESSING");

        /**
         * Judgment strings are not unique: SUCCESS is shared by codes 1 and 4, PROCESSING by codes
         * 2 and 7, and the empty string by codes 5 and 6.
         */
        private final Integer PROFIT_SHARING_STATUS_CODE;
        private final String PROFIT_SHARING_STATUS_NAME;
        private final String PROFIT_SHARING_JUDGMENT;

        ProfitSharingResultStatusCodeEnum(Integer profitSharingStatusCode, String profitSharingStatusName, String profitSharingJudgment) {
            PROFIT_SHARING_STATUS_CODE = profitSharingStatusCode;
            PROFIT_SHARING_STATUS_NAME = profitSharingStatusName;
            PROFIT_SHARING_JUDGMENT = profitSharingJudgment;
        }

        public Integer getProfitSharingStatusCode() {
            return PROFIT_SHARING_STATUS_CODE;
        }

        public String getProfitSharingStatusName() {
            return PROFIT_SHARING_STATUS_NAME;
        }

        public String getProfitSharingJudgment() {
            return PROFIT_SHARING_JUDGMENT;
        }
    }

    /**
     * 分润状态
     *
     * @param profitSharingJudgment
     * @return
     */
    public static Integer getProfitSharingStatus(String profitSharingJudgment) {
        // The first constant in declaration order wins, so SUCCESS yields 1, PROCESSING yields 2
        // and the empty string yields 5, and codes 4, 6 and 7 are never returned. A null argument
        // throws NullPointerException, and an unmatched string returns null.
        for (ProfitSharingResultStatusCodeEnum value : ProfitSharingResultStatusCodeEnum.values()) {
            if (profitSharingJudgment.equals(value.getProfitSharingJudgment())) {
                return value.getProfitSharingStatusCode();
            }
        }
        return null;
    }

    /**
     * 分润子订单类型
     */
    public enum ProfitSharingTypeEnum {
        /**  0 :微信分润 **/
        WECHAT_PROFIT_SHARING(0,"微信分润"),

        /**  1 :支付宝分润 **/
        ALIPAY_PROFIT_SHARING(1,"支付宝分润"),

        /**  2 :汇付宝分润 **/
        HY_PROFIT_SHARING(2,"汇付宝分润");

        private final Integer PROFIT_SHARING_TYPE_ID;
        private final String PROFIT_SHARING_TYPE_NAME;

        ProfitSharingTypeEnum(Integer profitSharingTypeId, String profitSharingTypeName) {
            PROFIT_SHARING_TYPE_ID = profitSharingTypeId;
            PROFIT_SHARING_TYPE_NAME = profitSharingTypeName;
        }

        public Integer getProfitSharingTypeId() {
            return PROFIT_SHARING_TYPE_ID;
        }

        private String getProfitSharingTypeName() {
            return PROFIT_SHARING_TYPE_NAME;
        }

    }

    /**
     * 分润子订单类型
     *
     * @param profitSharingTypeName "微信分润"、"支付宝分润" 或 "汇付宝分润"
     * @return
     */
    public static Integer getProfitSharingTypeId(String profitSharingTypeName) {
        // The three names are distinct, so at most one constant matches; the Alipay entry's name
        // gives 1. A null name throws NullPointerException, and an unknown name returns null.
        for (ProfitSharingTypeEnum value : ProfitSharingTypeEnum.values()) {
            if (profitSharingTypeName.equals(value.getProfitSharingTypeName())) {
                return value.getProfitSharingTypeId();
            }
        }
        return null;
    }

}
