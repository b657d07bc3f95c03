package com.ym.tlifang.util.qiniu;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/**
 * The Qiniu settings (qiniu.*): the keys, the bucket (name), the base URL of its files, and the
 * host that serves uploads and file operations.
 */
@Getter
@Setter
@Component
@ConfigurationProperties(prefix = "qiniu")
public class QiNiuConfig {

    private String accessKey;

    private String secretKey;

    /** The bucket. */
    private String name;

    private String baseUrl;

    /** host:port of the upload and file-management service, reached over plain http. */
    private String host;
}
