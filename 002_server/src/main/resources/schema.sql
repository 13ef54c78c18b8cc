-- Tables of the payment server (MariaDB). Applied at start (spring.sql.init).

-- AdditionRecord / AdditionRecordMapper
CREATE TABLE IF NOT EXISTS addition_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    out_trade_no VARCHAR(255),
    trade_no VARCHAR(255),
    type VARCHAR(255),
    order_status INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- BatchAdditionBill / BatchAdditionBillMapper
CREATE TABLE IF NOT EXISTS batch_addition_bill (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    batch_no VARCHAR(255),
    out_trade_no VARCHAR(255),
    batch_instance_id VARCHAR(255),
    isv_org_id VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ChannelBill / ChannelBillMapper
CREATE TABLE IF NOT EXISTS channel_bill (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    trade_time VARCHAR(255),
    transaction_id VARCHAR(255),
    total_fee DECIMAL(18,2),
    refund_id VARCHAR(255),
    refund_fee DECIMAL(18,2),
    poundage DECIMAL(18,2),
    attach VARCHAR(255),
    device_info VARCHAR(255),
    trade_state VARCHAR(255),
    app_id VARCHAR(255),
    refund_state VARCHAR(255),
    refund_time VARCHAR(255),
    pay_type VARCHAR(255),
    mch_id VARCHAR(255),
    contrast_date VARCHAR(255),
    contrast_state VARCHAR(255),
    mch_order_id VARCHAR(255),
    apply_code VARCHAR(255),
    pay_channel VARCHAR(255),
    pay_amount DECIMAL(18,2),
    should_amount DECIMAL(18,2),
    service_code VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Dictionary / DictionaryMapper
CREATE TABLE IF NOT EXISTS dictionary (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    dic_name VARCHAR(255),
    dic_code VARCHAR(255),
    dic_type VARCHAR(255),
    parent_code VARCHAR(255),
    icon_url VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- DicDocDetail / DicDocDetailMapper (XML-only mapper, table name assumed)
CREATE TABLE IF NOT EXISTS dic_doc_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255),
    name VARCHAR(255),
    parent_code VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ErrorBill / ErrorBillMapper
CREATE TABLE IF NOT EXISTS error_bill (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    contrast_date VARCHAR(255),
    batch_number VARCHAR(255),
    error_number VARCHAR(255),
    channel VARCHAR(255),
    error_state INT,
    error_type VARCHAR(255),
    processing_state INT,
    platform_mch_order_no VARCHAR(255),
    platform_trade_no VARCHAR(255),
    platform_trade_time DATETIME,
    platform_pay_time DATETIME,
    platform_trade_state VARCHAR(255),
    platform_order_amount DECIMAL(18,2),
    platform_pay_amount DECIMAL(18,2),
    platform_should_amount DECIMAL(18,2),
    pay_channel VARCHAR(255),
    channel_order_no VARCHAR(255),
    channel_trade_no VARCHAR(255),
    channel_trade_time VARCHAR(255),
    channel_pay_time VARCHAR(255),
    channel_trade_state VARCHAR(255),
    channel_order_amount DECIMAL(18,2),
    channel_pay_amount DECIMAL(18,2),
    channel_should_amount DECIMAL(18,2),
    channel_poundage DECIMAL(18,2),
    apply_code VARCHAR(255),
    show_type INT,
    bill_id BIGINT,
    remake TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- IsvInfo / IsvInfoMapper (XML-only mapper)
CREATE TABLE IF NOT EXISTS isv_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255),
    channel VARCHAR(255),
    param TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MchChan / MchChanMapper
CREATE TABLE IF NOT EXISTS mch_chan (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    mch_id BIGINT,
    mch_name VARCHAR(255),
    mch_code VARCHAR(255),
    chan_id BIGINT,
    chan_code VARCHAR(255),
    type VARCHAR(255),
    param TEXT,
    merchants_mark VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- OfflinePayConfig / OfflinePayConfigMapper
CREATE TABLE IF NOT EXISTS offline_pay_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    code VARCHAR(255),
    chan_id BIGINT,
    service_code VARCHAR(255),
    param TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PayApply / PayApplyMapper
CREATE TABLE IF NOT EXISTS pay_apply (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    apply_name VARCHAR(255),
    apply_code VARCHAR(255),
    apply_type VARCHAR(255),
    apply_id VARCHAR(255),
    apply_key VARCHAR(255),
    ip_list VARCHAR(255),
    company_id BIGINT,
    check_state INT,
    remark VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PayBill / PayBillMapper
CREATE TABLE IF NOT EXISTS pay_bill (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    out_trade_no VARCHAR(255),
    deal_trade_no VARCHAR(255),
    trade_no VARCHAR(255),
    order_amount DECIMAL(18,2),
    deal_amount DECIMAL(18,2),
    trade_channel VARCHAR(255),
    trade_type VARCHAR(255),
    refund_amount DECIMAL(18,2),
    pay_time DATETIME,
    refund_time DATETIME,
    goods_info VARCHAR(255),
    mch_code VARCHAR(255),
    service_code VARCHAR(255),
    out_refund_no VARCHAR(255),
    refund_no VARCHAR(255),
    attach VARCHAR(255),
    remake TEXT,
    pay_notify_url VARCHAR(255),
    refund_notify_url VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PayCallback / PayCallbackMapper
CREATE TABLE IF NOT EXISTS pay_callback (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    mch_code VARCHAR(255),
    mch_name VARCHAR(255),
    service_code VARCHAR(255),
    service_order_code VARCHAR(255),
    service_name VARCHAR(255),
    pay_notify_url VARCHAR(255),
    refund_notify_url VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PayChan / PayChanMapper
CREATE TABLE IF NOT EXISTS pay_chan (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    code VARCHAR(255),
    name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PayCompany / PayCompanyMapper
CREATE TABLE IF NOT EXISTS pay_company (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    remark VARCHAR(255),
    company_name VARCHAR(255),
    registered_address VARCHAR(255),
    primary_industry VARCHAR(255),
    contact_address VARCHAR(255),
    business_license VARCHAR(255),
    id_card_img VARCHAR(255),
    principal_name VARCHAR(255),
    contact_mobile VARCHAR(255),
    email VARCHAR(255),
    qq_number VARCHAR(255),
    attestation_status INT,
    secondary_industry VARCHAR(255),
    scale VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PayIsvThird / PayIsvThirdMapper
CREATE TABLE IF NOT EXISTS pay_isv_third (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    isv_type VARCHAR(255),
    isv_name VARCHAR(255),
    isv_org_id VARCHAR(255),
    app_id VARCHAR(255),
    private_key TEXT,
    public_key TEXT,
    sftp_user_name VARCHAR(255),
    sftp_password VARCHAR(255),
    batch_notify_url VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PayMch / PayMchMapper
CREATE TABLE IF NOT EXISTS pay_mch (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    code VARCHAR(255),
    name VARCHAR(255),
    apply_code VARCHAR(255),
    remark VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PayMchAppLink / PayMchAppLinkMapper
CREATE TABLE IF NOT EXISTS pay_mch_app_link (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    pay_apply_id BIGINT,
    pay_mch_id BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PayMchThird / PayMchThirdMapper
CREATE TABLE IF NOT EXISTS pay_mch_third (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    pay_mch_id BIGINT,
    mch_name VARCHAR(255),
    mch_num VARCHAR(255),
    third_type VARCHAR(255),
    mch_type VARCHAR(255),
    isv_id BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PaySataStatistics / PaySataStatisticsMapper
CREATE TABLE IF NOT EXISTS pay_sata_statistics (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    apply_code VARCHAR(255),
    statistics_date DATETIME,
    data_time VARCHAR(255),
    pay_prices VARCHAR(255),
    refund_prices VARCHAR(255),
    pay_count INT,
    refund_count INT,
    wechat_pay_count INT,
    ali_pay_count INT,
    yl_pay_count INT,
    wechat_refund_count INT,
    ali_refund_count INT,
    yl_refund_count INT,
    ali_percentage VARCHAR(255),
    wechat_percentage VARCHAR(255),
    yl_percentage VARCHAR(255),
    aggregation_percentage VARCHAR(255),
    aggregation_pay_count INT,
    aggregation_refund_count INT,
    wechat_pay_price DOUBLE,
    wechat_refund_price DOUBLE,
    ali_pay_price DOUBLE,
    ali_refund_price DOUBLE,
    yl_pay_price DOUBLE,
    yl_refund_price DOUBLE,
    aggregation_pay_price DOUBLE,
    aggregation_refund_price DOUBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PayUser / PayUserMapper
CREATE TABLE IF NOT EXISTS pay_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    username VARCHAR(255),
    password VARCHAR(255),
    mobile VARCHAR(255),
    uuid VARCHAR(255),
    role_id BIGINT,
    company_id BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PaymentRecords / PaymentRecordsMapper
CREATE TABLE IF NOT EXISTS payment_records (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    out_trade_no VARCHAR(255),
    out_refund_no VARCHAR(255),
    service_code VARCHAR(255),
    results INT,
    remark VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PlatformBill / PlatformBillMapper
CREATE TABLE IF NOT EXISTS platform_bill (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    bill_id BIGINT,
    deal_trade_no VARCHAR(255),
    trade_no VARCHAR(255),
    order_amount DECIMAL(18,2),
    deal_amount DECIMAL(18,2),
    trade_channel VARCHAR(255),
    trade_type VARCHAR(255),
    refund_amount DECIMAL(18,2),
    pay_time DATETIME,
    refund_time DATETIME,
    goods_info VARCHAR(255),
    mch_code VARCHAR(255),
    service_code VARCHAR(255),
    out_refund_no VARCHAR(255),
    refund_no VARCHAR(255),
    trade_state VARCHAR(255),
    contrast_date VARCHAR(255),
    contrast_state VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ProfitSharingBind / ProfitSharingBindMapper
CREATE TABLE IF NOT EXISTS profit_sharing_bind (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    remark VARCHAR(255),
    main_merchant VARCHAR(255),
    account_id VARCHAR(255),
    account_type VARCHAR(255),
    account_name VARCHAR(255),
    relation_type VARCHAR(255),
    channel VARCHAR(255),
    merchant_type VARCHAR(255),
    main_merchant_name VARCHAR(255),
    parent_code VARCHAR(255),
    bind_code VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ProfitSharingOperatingData / ProfitSharingOperatingDataMapper (XML-only mapper)
CREATE TABLE IF NOT EXISTS profit_sharing_operating_data (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    hy_bill_no VARCHAR(255),
    out_trade_no VARCHAR(255),
    account_id VARCHAR(255),
    allot_amt_fen DECIMAL(18,2),
    amt_fen DECIMAL(18,2),
    apply_id VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ProfitSharingRecord / ProfitSharingRecordMapper
CREATE TABLE IF NOT EXISTS profit_sharing_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    profit_sharing_type INT,
    out_trade_no VARCHAR(255),
    profit_sharing_operating_data TEXT,
    profit_sharing_result_status INT,
    profit_sharing_result_msg VARCHAR(255),
    profit_sharing_error_code VARCHAR(255),
    batch_no VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ProfitSharingRules / ProfitSharingRulesMapper
CREATE TABLE IF NOT EXISTS profit_sharing_rules (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    main_merchant VARCHAR(255),
    main_merchant_name VARCHAR(255),
    rule_id VARCHAR(255),
    rule_name VARCHAR(255),
    account_id VARCHAR(255),
    account_name VARCHAR(255),
    allot_amt_fen DECIMAL(18,2),
    channel VARCHAR(255),
    parent_code VARCHAR(255),
    rule_code VARCHAR(255),
    start_type INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Reconciliation / ReconciliationMapper
CREATE TABLE IF NOT EXISTS reconciliation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    contrast_date VARCHAR(255),
    batch_number VARCHAR(255),
    channel VARCHAR(255),
    results VARCHAR(255),
    contrast_amount DECIMAL(18,2),
    contrast_count INT,
    error_amount DECIMAL(18,2),
    error_count INT,
    untreated_error_count INT,
    trade_amount_poor DECIMAL(18,2),
    trade_count_poor INT,
    pay_amount_poor DECIMAL(18,2),
    pay_count_poor INT,
    refund_amount_poor DECIMAL(18,2),
    refund_count_poor INT,
    channel_trade_amount DECIMAL(18,2),
    channel_trade_count INT,
    channel_pay_amount DECIMAL(18,2),
    channel_pay_count INT,
    channel_refund_amount DECIMAL(18,2),
    channel_refund_count INT,
    channel_poundage DECIMAL(18,2),
    platform_trade_amount DECIMAL(18,2),
    platform_trade_count INT,
    platform_pay_amount DECIMAL(18,2),
    platform_pay_count INT,
    platform_refund_amount DECIMAL(18,2),
    platform_refund_count INT,
    apply_code VARCHAR(255),
    trade_type VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ReconciliationPolymerization / ReconciliationPolymerizationMapper
CREATE TABLE IF NOT EXISTS reconciliation_polymerization (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    contrast_date VARCHAR(255),
    batch_number VARCHAR(255),
    channel VARCHAR(255),
    results VARCHAR(255),
    contrast_amount DECIMAL(18,2),
    contrast_count INT,
    error_amount DECIMAL(18,2),
    error_count INT,
    trade_amount_poor DECIMAL(18,2),
    trade_count_poor INT,
    pay_amount_poor DECIMAL(18,2),
    pay_count_poor INT,
    refund_amount_poor DECIMAL(18,2),
    refund_count_poor INT,
    channel_trade_amount DECIMAL(18,2),
    channel_trade_count INT,
    channel_pay_amount DECIMAL(18,2),
    channel_pay_count INT,
    channel_refund_amount DECIMAL(18,2),
    channel_refund_count INT,
    channel_poundage DECIMAL(18,2),
    platform_trade_amount DECIMAL(18,2),
    platform_trade_count INT,
    platform_pay_amount DECIMAL(18,2),
    platform_pay_count INT,
    platform_refund_amount DECIMAL(18,2),
    platform_refund_count INT,
    apply_code VARCHAR(255),
    untreated_error_count INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SharingRecord / SharingRecordMapper
CREATE TABLE IF NOT EXISTS sharing_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    out_trade_no VARCHAR(255),
    trade_no VARCHAR(255),
    share_trade_no VARCHAR(255),
    third_share_trade_no VARCHAR(255),
    refund_out_trade_no VARCHAR(255),
    refund_third_share_no VARCHAR(255),
    amount DECIMAL(18,2),
    mch_code VARCHAR(255),
    share_type VARCHAR(255),
    share_status INT,
    share_date VARCHAR(255),
    refund_date VARCHAR(255),
    sharing_notify_url VARCHAR(255),
    execution INT,
    fail_reason VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ThirdNotifyRecord / ThirdNotifyRecordMapper
CREATE TABLE IF NOT EXISTS third_notify_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    type VARCHAR(255),
    out_trade_no VARCHAR(255),
    out_mark_id VARCHAR(255),
    third_mark_id VARCHAR(255),
    mark_name VARCHAR(255),
    param TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ThirdPartyRelation / ThirdPartyRelationMapper
CREATE TABLE IF NOT EXISTS third_party_relation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    remark VARCHAR(255),
    apply_code VARCHAR(255),
    hy_uid VARCHAR(255),
    hy_login_number VARCHAR(255),
    wx_appid VARCHAR(255),
    hy_apply_id VARCHAR(255),
    apply_channel VARCHAR(255),
    hy_apply_key VARCHAR(255),
    relation_describe VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- TransferRecord / TransferRecordMapper (XML-only mapper)
CREATE TABLE IF NOT EXISTS transfer_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    out_batch_no VARCHAR(255),
    batch_id VARCHAR(255),
    batch_name VARCHAR(255),
    batch_remark VARCHAR(255),
    out_detail_no VARCHAR(255),
    amount INT,
    open_id VARCHAR(255),
    user_name VARCHAR(255),
    remark VARCHAR(255),
    transfer_status VARCHAR(255),
    type VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- UserTransferInfo / UserTransferInfoMapper
CREATE TABLE IF NOT EXISTS user_transfer_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    phone VARCHAR(255),
    open_id VARCHAR(255),
    merchant_num VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ListVO / MerchantPurchaseMapper (list_display)
CREATE TABLE IF NOT EXISTS list_display (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    uuid VARCHAR(255),
    subject_type VARCHAR(255),
    contact_name VARCHAR(255),
    applyment_id VARCHAR(255),
    business_license_info_merchant_name VARCHAR(255),
    sub_mchid VARCHAR(255),
    start_time VARCHAR(255),
    end_time VARCHAR(255),
    query_info VARCHAR(255),
    merchant_type VARCHAR(255),
    page_num INT,
    page_size INT,
    merchant_id VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SubjectDataVO / MerchantPurchaseMapper (subject_data)
CREATE TABLE IF NOT EXISTS subject_data (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    uuid VARCHAR(255),
    business_code VARCHAR(255),
    subject_type VARCHAR(255),
    license_copy VARCHAR(255),
    license_copy_media VARCHAR(255),
    license_number VARCHAR(255),
    business_license_info_merchant_name VARCHAR(255),
    business_license_info_legal_person VARCHAR(255),
    cert_copy VARCHAR(255),
    cert_copy_media VARCHAR(255),
    cert_type VARCHAR(255),
    cert_number VARCHAR(255),
    certificate_info_merchant_name VARCHAR(255),
    company_address VARCHAR(255),
    certificate_info_legal_person VARCHAR(255),
    period_begin VARCHAR(255),
    period_end VARCHAR(255),
    organization_copy VARCHAR(255),
    organization_copy_media VARCHAR(255),
    organization_code VARCHAR(255),
    org_period_begin VARCHAR(255),
    org_period_end VARCHAR(255),
    verification_method VARCHAR(255),
    certificate_letter_copy VARCHAR(255),
    certificate_letter_copy_media VARCHAR(255),
    id_doc_type VARCHAR(255),
    id_card_info_id_card_copy VARCHAR(255),
    id_card_info_id_card_copy_media VARCHAR(255),
    id_card_info_id_card_national VARCHAR(255),
    id_card_info_id_card_national_media VARCHAR(255),
    id_card_name VARCHAR(255),
    id_card_number VARCHAR(255),
    card_period_begin VARCHAR(255),
    card_period_end VARCHAR(255),
    owner VARCHAR(255),
    id_doc_info_id_doc_copy VARCHAR(255),
    id_doc_info_id_doc_copy_media VARCHAR(255),
    id_doc_name VARCHAR(255),
    id_doc_number VARCHAR(255),
    doc_period_begin VARCHAR(255),
    doc_period_end VARCHAR(255),
    id_type VARCHAR(255),
    ubo_info_id_card_copy VARCHAR(255),
    ubo_info_id_card_copy_media VARCHAR(255),
    ubo_info_id_card_national VARCHAR(255),
    ubo_info_id_card_national_media VARCHAR(255),
    ubo_info_id_doc_copy VARCHAR(255),
    ubo_info_id_doc_copy_media VARCHAR(255),
    name VARCHAR(255),
    id_number VARCHAR(255),
    id_period_begin VARCHAR(255),
    id_period_end VARCHAR(255),
    type VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- BusinessDataVO / MerchantPurchaseMapper (business_data)
CREATE TABLE IF NOT EXISTS business_data (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    uuid VARCHAR(255),
    merchant_shortname VARCHAR(255),
    service_phone VARCHAR(255),
    sales_scenes_type VARCHAR(255),
    biz_store_name VARCHAR(255),
    biz_address_code VARCHAR(255),
    biz_store_address VARCHAR(255),
    store_entrance_pic VARCHAR(255),
    store_entrance_pic_media VARCHAR(255),
    indoor_pic VARCHAR(255),
    indoor_pic_media VARCHAR(255),
    biz_sub_appid VARCHAR(255),
    mp_appid_belong VARCHAR(255),
    mp_appid VARCHAR(255),
    mp_sub_appid VARCHAR(255),
    mp_pics VARCHAR(255),
    mp_pics_media VARCHAR(255),
    mini_appid_belong VARCHAR(255),
    mini_program_appid VARCHAR(255),
    mini_program_sub_appid VARCHAR(255),
    mini_program_pics VARCHAR(255),
    mini_program_pics_media VARCHAR(255),
    app_appid_belong VARCHAR(255),
    app_appid VARCHAR(255),
    app_sub_appid VARCHAR(255),
    app_pics VARCHAR(255),
    app_pics_media VARCHAR(255),
    domain VARCHAR(255),
    web_authorisation VARCHAR(255),
    web_authorisation_media VARCHAR(255),
    web_appid VARCHAR(255),
    sub_corp_id VARCHAR(255),
    wework_pics VARCHAR(255),
    wework_pics_media VARCHAR(255),
    type VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SettlementRulesVO / MerchantPurchaseMapper (settlement_rules)
CREATE TABLE IF NOT EXISTS settlement_rules (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    uuid VARCHAR(255),
    settlement_id VARCHAR(255),
    qualification_type VARCHAR(255),
    qualifications VARCHAR(255),
    qualifications_media VARCHAR(255),
    qualifications_copy VARCHAR(255),
    qualifications_copy_media VARCHAR(255),
    activities_id VARCHAR(255),
    activities_rate VARCHAR(255),
    activities_additions VARCHAR(255),
    type VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SettlementBankAccountVO / MerchantPurchaseMapper (settlement_bank_account)
CREATE TABLE IF NOT EXISTS settlement_bank_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    uuid VARCHAR(255),
    bank_account_type VARCHAR(255),
    is_same_account VARCHAR(255),
    account_name VARCHAR(255),
    account_bank VARCHAR(255),
    bank_address_code VARCHAR(255),
    bank_branch_id VARCHAR(255),
    bank_name VARCHAR(255),
    account_number VARCHAR(255),
    province VARCHAR(255),
    city VARCHAR(255),
    account_branch VARCHAR(255),
    account_branch_name VARCHAR(255),
    type VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SuperAdministratorInformationVO / MerchantPurchaseMapper (super_admin_info)
CREATE TABLE IF NOT EXISTS super_admin_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    uuid VARCHAR(255),
    contact_name VARCHAR(255),
    contact_id_number VARCHAR(255),
    openid VARCHAR(255),
    mobile_phone VARCHAR(255),
    contact_email VARCHAR(255),
    identity VARCHAR(255),
    type VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SupplementaryMaterialsVO / MerchantPurchaseMapper (supplementary_materials)
CREATE TABLE IF NOT EXISTS supplementary_materials (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    uuid VARCHAR(255),
    legal_person_commitment VARCHAR(255),
    legal_person_commitment_media VARCHAR(255),
    legal_person_video VARCHAR(255),
    business_addition_pics VARCHAR(255),
    business_addition_pics_media VARCHAR(255),
    business_addition_msg VARCHAR(255),
    type VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ConfigKeyVO / MerchantPurchaseMapper.selectConfigKey (config_key)
CREATE TABLE IF NOT EXISTS config_key (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    merchant_id VARCHAR(255),
    private_key_path VARCHAR(255),
    private_cert_path VARCHAR(255),
    serial_no VARCHAR(255),
    api_v3_key VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- GoodsVO / MerchantPurchaseMapper.selectGoodsName (goods)
CREATE TABLE IF NOT EXISTS goods (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    merchant_id VARCHAR(255),
    goods_name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MerchantPurchaseMapper.selectBankName (deposit_bank_comparison)
CREATE TABLE IF NOT EXISTS deposit_bank_comparison (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    bank_name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MerchantPurchaseMapper.selectOtherBank (other_bank)
CREATE TABLE IF NOT EXISTS other_bank (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    bank_name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MerchantPurchaseMapper.selectByProvinceAndCity (deposit_bank_full_name)
CREATE TABLE IF NOT EXISTS deposit_bank_full_name (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    deposit_bank_full_name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- QualificationsVO, QueryVO / MerchantPurchaseMapper.selectSpecialQualification, selectBySubjectType (rate_settlement_rules)
CREATE TABLE IF NOT EXISTS rate_settlement_rules (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    settlement_rules_id VARCHAR(255),
    settlement_rules VARCHAR(255),
    applicable_industry VARCHAR(255),
    subject_type VARCHAR(255),
    special_qualification_requirements VARCHAR(255),
    special_qualification_status VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Seed rows: dictionaries and regions are read and never written by the program.
-- National-standard codes, three levels (dic_type 4, 5, 6), and industry codes, two levels (51, 52).
INSERT IGNORE INTO dictionary (id, status, dic_name, dic_code, dic_type, parent_code) VALUES
    (1001, 1, 'Agriculture, forestry, animal husbandry and fishery', 'A', '4', '0'),
    (1002, 1, 'Manufacturing', 'C', '4', '0'),
    (1003, 1, 'Agriculture', '01', '5', 'A'),
    (1004, 1, 'Forestry', '02', '5', 'A'),
    (1005, 1, 'Processing of food from agricultural products', '13', '5', 'C'),
    (1006, 1, 'Growing of cereals', '011', '6', '01'),
    (1007, 1, 'Growing of beans, oil crops and tubers', '012', '6', '01'),
    (1008, 1, 'Forest tree seeds and seedlings', '021', '6', '02'),
    (1009, 1, 'Grain milling', '131', '6', '13'),
    (1010, 1, 'Medical and health', 'HY01', '51', '0'),
    (1011, 1, 'Retail', 'HY02', '51', '0'),
    (1012, 1, 'Hospital', 'HY0101', '52', 'HY01'),
    (1013, 1, 'Pharmacy', 'HY0102', '52', 'HY01'),
    (1014, 1, 'Supermarket', 'HY0201', '52', 'HY02');

-- Regions: a province with two cities, a city with two districts (provinces have parent_code '0').
INSERT IGNORE INTO dic_doc_detail (id, code, name, parent_code) VALUES
    (1001, '330000', 'Zhejiang', '0'),
    (1002, '330100', 'Hangzhou', '330000'),
    (1003, '330200', 'Ningbo', '330000'),
    (1004, '330102', 'Shangcheng', '330100'),
    (1005, '330106', 'Xihu', '330100');

-- Seed rows (WeChat sub-merchant applyment): the reference lists the program reads and never
-- writes: products to choose, account banks, other banks, settlement rules with their special
-- qualifications, and bank branches by region (province_city_query matches city and bank in the name).
INSERT IGNORE INTO goods (id, merchant_id, goods_name) VALUES
    (1001, '1600000001', 'Catering'),
    (1002, '1600000001', 'Retail goods'),
    (1003, '1600000001', 'Education and training');
INSERT IGNORE INTO deposit_bank_comparison (id, bank_name) VALUES
    (1001, 'Industrial and Commercial Bank of China'),
    (1002, 'China Construction Bank'),
    (1003, 'Bank of China'),
    (1004, 'Agricultural Bank of China');
INSERT IGNORE INTO other_bank (id, bank_name) VALUES
    (1001, 'Bank of Hangzhou'),
    (1002, 'Bank of Ningbo'),
    (1003, 'Zhejiang Tailong Commercial Bank');
INSERT IGNORE INTO rate_settlement_rules (id, settlement_rules_id, settlement_rules, applicable_industry, subject_type,
    special_qualification_requirements, special_qualification_status) VALUES
    (1001, '716', 'Enterprise, standard rate 0.6%', 'Retail and catering', 'SUBJECT_TYPE_ENTERPRISE', NULL, NULL),
    (1002, '728', 'Enterprise, education rate 0.6%', 'Private education and training', 'SUBJECT_TYPE_ENTERPRISE',
        'Private school licence', 'required'),
    (1003, '728', 'Enterprise, education rate 0.6%', 'Private education and training', 'SUBJECT_TYPE_ENTERPRISE',
        'Education department filing', 'optional'),
    (1004, '719', 'Individual business, standard rate 0.6%', 'Retail and catering', 'SUBJECT_TYPE_INDIVIDUAL', NULL, NULL);
INSERT IGNORE INTO deposit_bank_full_name (id, deposit_bank_full_name) VALUES
    (1001, 'Industrial and Commercial Bank of China Hangzhou Xihu Sub-branch'),
    (1002, 'Industrial and Commercial Bank of China Ningbo Haishu Sub-branch'),
    (1003, 'China Construction Bank Hangzhou Shangcheng Sub-branch'),
    (1004, 'Bank of China Hangzhou Binjiang Sub-branch');
