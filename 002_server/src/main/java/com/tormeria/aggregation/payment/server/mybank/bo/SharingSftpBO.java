package com.tormeria.aggregation.payment.server.mybank.bo;

import lombok.Data;

/**
 * One MYBANK channel to include in the daily SFTP bill upload, with the SFTP login of its
 * provider (pay_isv_third).
 */
@Data
public class SharingSftpBO {
    /**
     * 合作方机构号
     */
    private String isvOrgId;
    /**
     * 应用编码 (mch_chan.mch_code)
     */
    private String applyCode;
    /**
     * SFTP用户名
     */
    private String userName;
    /**
     * SFTP密码
     */
    private String password;
}
