package com.tormeria.aggregation.payment.server.mybank.manage;

import com.tormeria.aggregation.payment.server.mybank.MybankApiException;
import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.RespInfo;
import com.tormeria.aggregation.payment.server.mybank.internal.parser.xml.XmlConverter;
import com.tormeria.aggregation.payment.server.mybank.internal.util.MybankSignature;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 网商通知应答: builds the signed XML reply that tells the bank whether a notification was
 * handled.
 */
@Component
public class CommonRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(CommonRequestHandler.class);

    /**
     * The reply echoes the notification's version, appId, function and reqMsgId with the reply
     * time, and carries RespInfo S/0000 when flag is true or F/9999 when it is false. The
     * response element is signed with the institution's private key, as the SDK signs requests.
     */
    public String getSignResult(boolean flag, RequestHead head, String privateKey) throws MybankApiException {
        RespInfo respInfo = new RespInfo();
        if (flag) {
            respInfo.setResultStatus("S");
            respInfo.setResultCode("0000");
            respInfo.setResultMsg("SUCCESS");
        } else {
            respInfo.setResultStatus("F");
            respInfo.setResultCode("9999");
            respInfo.setResultMsg("FAIL");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><response id=\"response\"><head>"
                + element("Version", head.getVersion())
                + element("AppId", head.getAppId())
                + element("Function", head.getFunction())
                + element("RespTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                + element("RespTimeZone", "UTC+8")
                + element("ReqMsgId", head.getReqMsgId())
                + element("InputCharset", "UTF-8")
                + element("SignType", "RSA")
                + "</head><body><RespInfo>" + XmlConverter.toElements(respInfo) + "</RespInfo></body></response></document>";
        String signResult = MybankSignature.signXml(xml, "response", privateKey);
        log.info("mybank notify reply, function:{}, flag:{}", head.getFunction(), flag);
        return signResult;
    }

    private String element(String name, String value) {
        return "<" + name + ">" + (value == null ? "" : StringEscapeUtils.escapeXml10(value)) + "</" + name + ">";
    }
}
