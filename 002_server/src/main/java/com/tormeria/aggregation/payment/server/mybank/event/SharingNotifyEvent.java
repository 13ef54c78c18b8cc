package com.tormeria.aggregation.payment.server.mybank.event;

import org.springframework.context.ApplicationEvent;

/**
 * Published when the bank's share notify for an order has been handled; the source is the
 * Sharing it concerns.
 */
public class SharingNotifyEvent extends ApplicationEvent {

    public SharingNotifyEvent(Sharing sharing) {
        super(sharing);
    }
}
