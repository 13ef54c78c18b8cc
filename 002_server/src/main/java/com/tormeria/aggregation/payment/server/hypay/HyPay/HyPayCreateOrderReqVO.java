/*
 * Builds the unified order request from an internal order and its merchant channel. The
 * constructor converts the amount to fen and maps pay channel plus pay type to a channel type. It
 * also packs the user sign and the channel's app id into pay_option as JSON. The no-arg
 * constructor and Lombok setters allow filling fields directly instead.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.hypay.HyPayChannelTypeEnum;
import com.tormeria.aggregation.payment.server.hypay.hyutil.MoneyUtil;

import io.swagger.annotations.ApiModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

@ApiModel("汇付宝统一下单入参")
@Data
@NoArgsConstructor
public class HyPayCreateOrderReqVO {
    private String out_trade_no;

    private String subject;

    private int total_fee;

    private String channel_type;

    private String client_ip;

    private String device_code;

    private String desk_no;

    private String clerk_uid;

    private String store_uid;

    private String terminal_info;

    private String attach;

    private String pay_option;

    private String meta_option;

    private String notify_url;

    private String return_url;

    private String wx_js_code;

    public HyPayCreateOrderReqVO(RequestCreateOrderVo order, MchChan chan, String orderViewId, String notifyUrl) {
        this.out_trade_no = orderViewId;
        this.subject = order.getProductInfo();
        // The amount passes through its string form into MoneyUtil.yuanToFen, so total_fee holds
        // an integer count of fen.
        int actuallyFee = MoneyUtil.yuanToFen(order.getActuallyAmount().toString());
        this.total_fee = actuallyFee;
        this.channel_type = HyPayChannelTypeEnum.getChannelType(order.getPayChannel(), order.getPayType());
        // client_ip is a fixed literal and is not taken from the order.
        this.client_ip = "203.0.113.10";
        this.attach = order.getServiceCode();
        this.notify_url = notifyUrl;
        String param = chan.getParam();
        // The channel's param string is parsed as WxPayParam JSON, and only its app id is read
        // below.
        WxPayParam wxPayParam = JSON.parseObject(param, WxPayParam.class);
        // pay_option carries the user's open_id and the channel's app_id as JSON
        Map<String, String> metaOption = new HashMap<>();
        metaOption.put("open_id", order.getUserSign());
        metaOption.put("app_id", wxPayParam.getAppId());
        // meta_option stays unset here, even though the map is named metaOption.
        this.pay_option = JSONObject.toJSONString(metaOption);
        this.wx_js_code = order.getUserSign();
    }
}
