/*
 * Registers one MyBatis-Plus interceptor bean whose pagination inner interceptor turns Page
 * arguments into a count query plus a limited page query.
 */
package com.tormeria.aggregation.payment.server.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The services page with selectPage(new Page<>(...)); MyBatis-Plus pages only through this interceptor.
 */
@Configuration
public class MybatisPlusConfig {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The dialect decides the paging syntax added to each paged query, so switching databases
        // means changing this value.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }
}
