/*
 * Holds the ApplicationContext in a static field so code that is not a bean can fetch beans by
 * type.
 */
package com.tormeria.aggregation.payment.server.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Static access to Spring beans for classes that are not beans themselves (interceptors,
 * factories).
 */
@Component
public class SpringUtils implements ApplicationContextAware {

    /**
     * Static, so it is shared by all callers, and the last context set replaces any earlier one.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Spring calls this when it creates the component, and getBean works only after that.
        SpringUtils.applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        // Looks the bean up by type; Spring decides what happens when no bean, or more than one,
        // matches.
        return applicationContext.getBean(clazz);
    }
}
