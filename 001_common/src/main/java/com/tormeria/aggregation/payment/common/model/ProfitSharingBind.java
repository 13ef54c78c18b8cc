/*
 * Describes one profit-sharing bind between a main merchant and a receiving account. It does not
 * extend BaseEntity, so it declares its own key and has no status or timestamps.
 */
package com.tormeria.aggregation.payment.common.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

/**
 * <p>
 * 分账绑定关系
 * </p>
 */
@Data
public class ProfitSharingBind {

    /**
     * IdType.AUTO leaves the key to the database's auto-increment column.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String remark;

    /**
     * 主商户号
     */
    private String mainMerchant;

    /**
     * 商户号或atuhid
     */
    private String accountId;
    /**
     * These fields are plain strings with no fixed set of values in this class.
     */
    private String accountType;
    private String accountName;
    private String relationType;
    private String channel;
    private String merchantType;
    private String mainMerchantName;
    private String parentCode;
    private String bindCode;
}
