package com.ym.tlifang.util;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Amazon S3 storage through the AWS SDK; the endpoint, region and keys come from the aws.s3.*
 * settings. Objects are keyed by the file name.
 */
@Component
public class AmazonStorageUtil implements InitializingBean {

    private static final Logger logger = LoggerFactory.getLogger(AmazonStorageUtil.class);

    private static AmazonS3 s3;

    @Value("${aws.s3.endpoint}")
    private String endpoint;

    @Value("${aws.s3.region}")
    private String region;

    @Value("${aws.s3.access-key}")
    private String accessKey;

    @Value("${aws.s3.secret-key}")
    private String secretKey;

    @Override
    public void afterPropertiesSet() {
        s3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, region))
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey)))
                .withPathStyleAccessEnabled(true).build();
    }

    /** Copies the object to the new name and deletes the old one. False when S3 refuses. */
    public static boolean rename(String bucket, String oldName, String newName) {
        try {
            s3.copyObject(bucket, oldName, bucket, newName);
            s3.deleteObject(bucket, oldName);
            return true;
        } catch (RuntimeException e) {
            logger.info("s3 rename {} -> {}: {}", oldName, newName, e.getMessage());
            return false;
        }
    }

    /** The object's URL. */
    public static String getUrlFromS3(String bucket, String name) {
        return s3.getUrl(bucket, name).toString();
    }
}
