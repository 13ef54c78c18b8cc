/*
 * Registers the interceptor for every path under /transfer and exposes a shared RestTemplate bean.
 */
package com.tormeria.aggregation.payment.server.config;

import com.tormeria.aggregation.payment.server.interceptor.McInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfigurer implements WebMvcConfigurer {

    @Bean
    public McInterceptor mtcInterceptor(){
        return new McInterceptor();
    }

    @Bean
    public RestTemplate restTemplate(){
        return new RestTemplate();
    }

    @Override
    public  void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(mtcInterceptor()).addPathPatterns("/transfer/**");
    }
}
