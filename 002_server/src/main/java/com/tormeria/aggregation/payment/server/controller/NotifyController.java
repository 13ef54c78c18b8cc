/*
 * Exposes one GET and POST endpoint per notification type, named by the last path segment. The
 * type selects a handler through NotifyFactory's static lookup. The handler reads the raw servlet
 * request itself and returns the text sent back to the channel with status 200. An unknown type is
 * logged and gets an empty 404.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.server.service.notify.INotify;
import com.tormeria.aggregation.payment.server.service.notify.NotifyFactory;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import javax.servlet.http.HttpServletRequest;

/**
 * Receives the channels' payment and refund notifications and hands each to the handler that
 * NotifyFactory holds under its type, answering the channel with what the handler returns.
 */
@RestController
@Api(tags = "渠道通知")
@RequestMapping("notify")
public class NotifyController {

    private static final Logger log = LoggerFactory.getLogger(NotifyController.class);

    @RequestMapping(value = "/{type}", method = {RequestMethod.GET, RequestMethod.POST})
    @ApiOperation("渠道异步通知")
    public ResponseEntity<String> notify(@PathVariable("type") String type, HttpServletRequest request) {
        // The lookup uses the exact path segment; for example, /notify/hypay uses the handler
        // registered under hypay.
        INotify notify = NotifyFactory.getNotifyType(type);
        if (notify == null) {
            log.info("未知的通知类型：{}", type);
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(notify.notify(request));
    }
}
