/*
 * Wraps Spring's ApplicationEventPublisher so that share-notify events can be published from
 * MyBank code.
 */
package com.tormeria.aggregation.payment.server.mybank.event;

import javax.annotation.Resource;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

/**
 * Publishes the MyBank events through Spring's application event publisher.
 */
@Component
public class EventPublisher {

    @Resource
    private ApplicationEventPublisher applicationEventPublisher;

    public void publishSharingNotifyEvent(SharingNotifyEvent sharingNotifyEvent) {
        // By default, Spring runs the listeners synchronously in the calling thread before this
        // returns.
        applicationEventPublisher.publishEvent(sharingNotifyEvent);
    }
}
