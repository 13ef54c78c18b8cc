/*
 * Servlet filter that passes every HTTP request down the chain wrapped in a RequestWrapper, so
 * later filters and the target servlet receive the wrapper instead of the container's request.
 */
package com.tormeria.aggregation.payment.server.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Spring runs lower order values first, so order 10000 places this filter after any filter with a
 * smaller order value.
 */
@Component
@WebFilter(filterName = "HttpServletRequestFilter", urlPatterns = "/")
@Order(value = 10000)
public class HttpServletRequestFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // Stays null for non-HTTP requests, which sends them down the unwrapped branch below.
        RequestWrapper wrapper = null;
        if (servletRequest instanceof HttpServletRequest) {
            wrapper = new RequestWrapper((HttpServletRequest) servletRequest);
        }
        // HTTP requests are passed on wrapped, others unchanged
        if (null == wrapper) {
            filterChain.doFilter(servletRequest, servletResponse);
        } else {
            filterChain.doFilter(wrapper, servletResponse);
        }
    }

    @Override
    public void destroy() {

    }
}
