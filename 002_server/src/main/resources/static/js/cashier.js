/*
 * 收银台页面共用：把下单接口的答复交给付款人。
 * 微信公众号支付的参数（paySign）调起微信支付；汇付宝的支付链接直接打开；
 * 其余（支付宝手机网站支付的表单、失败原因）作为页面显示，表单随即提交到支付宝。
 */
function cashierAnswer(text) {
    var d;
    try {
        d = JSON.parse(text);
    } catch (e) {
        d = null;
    }
    if (d && d.paySign) {
        WeixinJSBridge.invoke('getBrandWCPayRequest', {
            appId: d.appId, timeStamp: d.timeStamp, nonceStr: d.nonceStr,
            'package': d.packageValue, signType: d.signType, paySign: d.paySign
        }, function (res) {
            document.getElementById('msg').textContent = res.err_msg;
        });
    } else if (d && (d.hy_js_auth_pay_url || d.hy_pay_url || d.code_url)) {
        location.href = d.hy_js_auth_pay_url || d.hy_pay_url || d.code_url;
    } else {
        document.open();
        document.write(text);
        document.close();
    }
}
