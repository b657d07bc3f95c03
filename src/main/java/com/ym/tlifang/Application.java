package com.ym.tlifang;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the provider: JPA over MariaDB, Redis, and every service under com.ym.tlifang.service
 * exported on Dubbo (dubbo.scan.basePackages); scheduling runs the nightly statistics jobs.
 */
@SpringBootApplication
@EnableScheduling
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
