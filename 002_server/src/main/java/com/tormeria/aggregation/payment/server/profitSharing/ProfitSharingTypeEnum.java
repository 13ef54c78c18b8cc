/*
 * Links each profit-sharing channel code to the name of the strategy bean that serves it, and
 * translates in either direction. Both lookups scan the constants in declaration order and return
 * null when nothing matches, so callers must handle an unknown code.
 */
package com.tormeria.aggregation.payment.server.profitSharing;

public enum ProfitSharingTypeEnum {

    MY_BANK("MYBANK", "MybankProfitSharing"),

    HEE_PAY("HEEPAY", "HyProfitSharing"),
    ;

    private String sharingType;

    /**
     * Must equal the Spring bean name of the matching IProfitSharing implementation, since
     * ProfitSharingFactory looks strategies up by bean name.
     */
    private String strategyValue;

    ProfitSharingTypeEnum(String sharingType, String strategyValue) {
        this.sharingType = sharingType;
        this.strategyValue = strategyValue;
    }

    /**
     * 根据sharingType获取策略名称
     * @param sharingType
     * @return
     */
    public static String getStrategyValue(String sharingType) {
        ProfitSharingTypeEnum[] profitSharingTypeEnums = ProfitSharingTypeEnum.values();
        for (ProfitSharingTypeEnum profitSharingTypeEnum : profitSharingTypeEnums) {
            // The comparison is exact and case-sensitive, and equals is called on the constant's
            // field, so a null argument simply matches nothing; for example HEEPAY yields
            // HyProfitSharing while heepay yields null.
            if (profitSharingTypeEnum.sharingType().equals(sharingType)){
                return profitSharingTypeEnum.strategyValue();
            }
        }
        return null;
    }
    /**
     * 根据策略名称获取sharingType
     * @param strategyValue
     * @return
     */
    public static String getSharingType(String strategyValue) {
        ProfitSharingTypeEnum[] profitSharingTypeEnums = ProfitSharingTypeEnum.values();
        for (ProfitSharingTypeEnum profitSharingTypeEnum : profitSharingTypeEnums) {
            // Reverse of the lookup above: MybankProfitSharing yields MYBANK.
            if (profitSharingTypeEnum.strategyValue().equals(strategyValue)){
                return profitSharingTypeEnum.sharingType();
            }
        }
        return null;
    }

    private String sharingType() {
        return sharingType;
    }

    private String strategyValue() {
        return strategyValue;
    }

}
