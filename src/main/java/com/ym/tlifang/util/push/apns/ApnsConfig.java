package com.ym.tlifang.util.push.apns;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import lombok.Getter;

/**
 * APNs settings (push.apns.* in application.properties): the .p12 certificate on the classpath,
 * the app's bundle id (the topic), and whether the production gateway is used.
 */
@Getter
@Component
public class ApnsConfig {

    @Value("${push.apns.certificate-path}")
    private String apnsXTCertificatePath;

    @Value("${push.apns.topic-bundle-id}")
    private String topicXTBundleId;

    @Value("${push.apns.production}")
    private Boolean production;
}
