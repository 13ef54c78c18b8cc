/*
 * Maps application signing states to integer indexes that do not follow declaration order;
 * AUDITING is 1, for example, and EDITTING is 101. getByValue scans every constant and returns
 * null when no index matches.
 */
package com.tormeria.aggregation.payment.server.enums;

/**
 * 申请签约状态
 */
public enum ApplyMentStateEnum {
	/**编辑中**/
	APPLYMENT_STATE_EDITTING(101),
	/**审核中**/
	APPLYMENT_STATE_AUDITING(1),
	/** 审核驳回**/
	APPLYMENT_STATE_REJECTED(4),
	/**待账户验证**/
	APPLYMENT_STATE_TO_BE_CONFIRMED(2),
	/** 待签约**/
	APPLYMENT_STATE_TO_BE_SIGNED(3),
	/**开通权限中**/
	APPLYMENT_STATE_SIGNING(6),
	/** 已完成**/
	APPLYMENT_STATE_FINISHED(5),
	/** 已作废**/
	APPLYMENT_STATE_CANCELED(7),
	;
	
	/**
	 * The constructor always overwrites this initial 0.
	 */
	private int index = 0;
	
	public int getIndex() {
		return index;
	}
	
	private ApplyMentStateEnum(int index) {
		this.index = index;
	}
	
	public static ApplyMentStateEnum getByValue(int value) {
        for (ApplyMentStateEnum x : ApplyMentStateEnum.values())
            if (x.getIndex() == value) {
                return x;
            }
        return null;
    }
}
