/*
 * Starts the payment server as a Spring Boot application. It registers MyBatis mapper interfaces
 * from the mapper package and enables @Async methods to run off the caller's thread.
 */
package com.tormeria.aggregation.payment.server;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@MapperScan("com.tormeria.aggregation.payment.server.mapper")
@EnableAsync
public class PaymentApplication {

    public static void main(String[] args) {
        SpringApplication.run(PaymentApplication.class, args);
    }
}
