/*
 * Takes a posted XML notification, reads Function and AppId from its first head element, and turns
 * Function into a bean name to find the handler. An unknown Function is logged and answered with
 * an empty 404 before any database lookup. For a known one, the channel param found by AppId
 * supplies the private key. The handler gets the raw XML, the Function and that key, and its
 * string goes back as the XML body.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mybank.bo.MyBankConfigBO;
import com.tormeria.aggregation.payment.server.service.mybank.notify.MybankNotifyService;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import javax.annotation.Resource;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.util.Map;

/**
 * Receives MyBank's (网商银行) notifications: the XML document's head names the notification in
 * Function (ant.mybank.bkcloudfunds.order.share.notify ...), which picks the MybankNotifyService
 * bean of the same name (bkcloudfundsOrderShareNotifyService ...); the bean handles it and its
 * signed reply is the answer. The reply is signed with the private key of the institution whose
 * AppId the head carries (mch_chan param, MyBankConfigBO).
 */
@RestController
@Api(tags = "网商通知")
@RequestMapping("mybank")
public class MybankNotifyController {

    private static final Logger log = LoggerFactory.getLogger(MybankNotifyController.class);

    /**
     * This prefix is removed before the rest of Function becomes a bean name; a Function without
     * it maps to the bean name Service.
     */
    private static final String FUNCTION_PREFIX = "ant.mybank.";

    @Resource
    private Map<String, MybankNotifyService> mybankNotifyServices;

    @Resource
    private MchChanMapper mchChanMapper;

    @PostMapping("/notify")
    @ApiOperation("网商异步通知")
    public ResponseEntity<String> notify(@RequestBody String xml) throws Exception {
        // Only the first head element is read; if there is none, head is null and text returns
        // null for both Function and AppId.
        Element head = (Element) parse(xml).getElementsByTagName("head").item(0);
        String function = text(head, "Function");
        // A null Function becomes "Service", which matches no bean unless one has that exact name.
        MybankNotifyService notifyService = mybankNotifyServices.get(beanName(function));
        if (notifyService == null) {
            log.info("未知的网商通知：{}", function);
            return ResponseEntity.notFound().build();
        }
        // The key comes from the channel whose AppId the notification names, so each institution's
        // reply is signed with its own key.
        MyBankConfigBO myBankConfigBO = JSONObject.parseObject(mchChanMapper.selectParamByAppId(text(head, "AppId")), MyBankConfigBO.class);
        String reply = notifyService.notifyHandle(xml, function, myBankConfigBO.getPrivateKey());
        // The handler's string is returned unchanged as the XML body with status 200.
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_XML).body(reply);
    }

    /**
     * ant.mybank.bkcloudfunds.order.share.notify -> bkcloudfundsOrderShareNotifyService.
     */
    private String beanName(String function) {
        // Example: ant.mybank.bkcloudfunds.order.share.notify leaves
        // bkcloudfunds.order.share.notify, which splits into bkcloudfunds, order, share and
        // notify; the first stays as it is, the rest are capitalised, and Service is appended. A
        // null Function, or one without the prefix, leaves an empty string, so parts holds one
        // empty element.
        String[] parts = StringUtils.substringAfter(StringUtils.defaultString(function), FUNCTION_PREFIX).split("\\.");
        StringBuilder name = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            name.append(StringUtils.capitalize(parts[i]));
        }
        return name.append("Service").toString();
    }

    private Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Any document that carries a DOCTYPE is rejected, so entity declarations in the posted
        // body are never processed; such a body makes parse throw.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private String text(Element head, String name) {
        // Returns the text of the first descendant with that exact tag name, or null when head is
        // missing or has no such element.
        return head == null || head.getElementsByTagName(name).getLength() == 0 ? null
                : head.getElementsByTagName(name).item(0).getTextContent();
    }
}
