/*
 * Stand-in for the ICBC open-API SDK, which no registry serves: the marker of the biz-content
 * classes nested in each request (written from service/impl/ICBCPayServiceImpl, which builds them
 * and hands them to setBizContent).
 */
package com.icbc.api;

public interface BizContent {
}
