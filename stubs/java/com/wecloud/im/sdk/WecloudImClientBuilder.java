/*
 * Stand-in for the builder of the Wecloud IM client SDK (com.wecloud.im.sdk), which no package
 * registry serves. Only the member the program calls: build(endpoint, appKey, appSecret).
 */
package com.wecloud.im.sdk;

public class WecloudImClientBuilder {

    public WecloudIm build(String endpoint, String appKey, String appSecret) {
        return new WecloudIm(endpoint, appKey, appSecret);
    }
}
