package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.server.config.WxPayConfiguration;
import com.tormeria.aggregation.payment.server.hypay.HyPayTrade;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayApplyMapper;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PayChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PaySataStatisticsMapper;
import com.tormeria.aggregation.payment.server.mapper.ProfitSharingRecordMapper;
import com.tormeria.aggregation.payment.server.mapper.ProfitSharingRulesMapper;
import com.tormeria.aggregation.payment.server.mapper.ReconciliationMapper;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitProduct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;

/**
 * 公共服务基类：子类直接使用的映射器、服务与配置项
 * <p>
 * The @Lazy fields point at beans that depend back on a subclass (PayBillServiceImpl and
 * PayBillDataStatisticsServiceImpl would otherwise need themselves; RabbitMqPusher and HyPayTrade
 * need PayBillService).
 */
public class BaseService {

    @Autowired
    protected MchChanMapper mchChanMapper;

    @Autowired
    protected PayApplyMapper payApplyMapper;

    @Autowired
    protected PayBillMapper payBillMapper;

    @Autowired
    protected PayChanMapper payChanMapper;

    @Autowired
    protected PaySataStatisticsMapper paySataStatisticsMapper;

    @Autowired
    protected ProfitSharingRecordMapper profitSharingRecordMapper;

    @Autowired
    protected ProfitSharingRulesMapper rulesMapper;

    @Autowired
    protected ReconciliationMapper reconciliationMapper;

    @Autowired
    protected MchChanService mchChanService;

    @Autowired
    protected OfflinePayConfigService offlinePayConfigService;

    @Autowired
    protected PayApplyService payApplyService;

    @Autowired
    protected PayCallbackService payCallbackService;

    @Autowired
    protected PayMchService payMchService;

    @Autowired
    protected PaymentRecordsService paymentRecordsService;

    @Autowired
    protected RedisTemplateService redisTemplateService;

    @Autowired
    protected RabbitProduct rabbitProduct;

    @Autowired
    protected WxPayConfiguration wxPayConfiguration;

    @Lazy
    @Autowired
    protected PayBillService payBillService;

    @Lazy
    @Autowired
    protected PayBillDataStatisticsService payBillDataStatisticsService;

    @Lazy
    @Autowired
    protected NotifyService notifyServiceImpl;

    @Lazy
    @Autowired
    protected HyPayTrade hyPayTrade;

    /**
     * 支付宝异步通知地址
     */
    @Value("${pay.notifyUrl}")
    protected String notifyUrl;

    /**
     * 支付宝同步跳转地址
     */
    @Value("${pay.returnUrl}")
    protected String returnUrl;

    /**
     * 微信退款通知地址
     */
    @Value("${wx.pay.refundNotifyUrl}")
    protected String wxRefundNotifyUrl;

    /**
     * 支付宝应用ID
     */
    @Value("${alipay.appid}")
    protected String appid;

    /**
     * 支付宝应用私钥
     */
    @Value("${alipay.privateKey}")
    protected String privateKey;

    /**
     * 支付宝公钥
     */
    @Value("${alipay.publicKey}")
    protected String publicKey;

    /**
     * 支付宝应用授权令牌
     */
    @Value("${alipay.appAuthToken}")
    protected String appAuthToken;

    /**
     * 支付宝网关地址
     */
    @Value("${alipay.gatewayUrl}")
    protected String alipayGatewayUrl;
}
