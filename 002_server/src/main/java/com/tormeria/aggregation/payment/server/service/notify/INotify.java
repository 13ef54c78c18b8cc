/*
 * Contract for channel callback handlers that return the reply text for the channel.
 */
package com.tormeria.aggregation.payment.server.service.notify;

import javax.servlet.http.HttpServletRequest;

public interface INotify {

    public String notify(HttpServletRequest request);
}
