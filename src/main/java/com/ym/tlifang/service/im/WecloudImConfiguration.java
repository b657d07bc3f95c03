/*
 * Registers one WecloudIm client as a Spring bean, built from the endpoint, app key and app secret
 * read from the wecloud.im properties.
 */
package com.ym.tlifang.service.im;

import com.wecloud.im.sdk.WecloudIm;
import com.wecloud.im.sdk.WecloudImClientBuilder;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WecloudImConfiguration {

    @Value("${wecloud.im.endpoint}")
    private String endpoint;
    @Value("${wecloud.im.appKey}")
    private String appKey;
    @Value("${wecloud.im.appSecret}")
    private String appSecret;

    @Bean
    public WecloudIm wecloudIm() {
        // Field injection is finished before this bean method runs, so all three values are set
        // when the client is built.
        return  new WecloudImClientBuilder().build(endpoint, appKey, appSecret);
    }
}
