/*
 * Keeps a merchant channel and a servlet request per thread so deeper code can read them without
 * parameters; remove clears both, which pooled threads need between tasks to avoid seeing stale
 * values.
 */
package com.tormeria.aggregation.payment.server.utils;

import com.tormeria.aggregation.payment.common.model.MchChan;

import javax.servlet.http.HttpServletRequest;

public class RequestHolder {
    /**
     * Inheritable, so threads created while a value is set start with the same MchChan; the
     * request holder below is not inherited.
     */
    public static final ThreadLocal<MchChan> mchChanThreadLocal = new InheritableThreadLocal<>();

    private static final ThreadLocal<HttpServletRequest> requestHolder = new ThreadLocal<>();

    public static void add(MchChan mtc){
        mchChanThreadLocal.set(mtc);
    }

    public static void add(HttpServletRequest request){
        requestHolder.set(request);
    }

    public static MchChan getMtc(){
        return mchChanThreadLocal.get();
    }

    public static HttpServletRequest getCurrentRequest(){
        return requestHolder.get();
    }

    public static void remove(){
        mchChanThreadLocal.remove();
        requestHolder.remove();
    }

}
