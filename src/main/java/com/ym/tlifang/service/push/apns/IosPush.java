/*
 * Sends one APNs notification per call through a single shared Pushy ApnsClient and blocks the
 * caller until the response arrives or 20 seconds pass. push builds the JSON payload and takes a
 * permit from a static semaphore that limits in-flight sends across all threads to 10000. It then
 * gets the client from getAPNSXTConnect and sends. A listener on the returned future logs the
 * outcome, counts a success, releases the latch and returns the permit. getAPNSXTConnect builds
 * the client lazily under the class lock and reuses it for every later call.
 */
package com.ym.tlifang.service.push.apns;

import com.turo.pushy.apns.ApnsClient;
import com.turo.pushy.apns.ApnsClientBuilder;
import com.turo.pushy.apns.DeliveryPriority;
import com.turo.pushy.apns.PushNotificationResponse;
import com.turo.pushy.apns.PushType;
import com.turo.pushy.apns.util.ApnsPayloadBuilder;
import com.turo.pushy.apns.util.SimpleApnsPushNotification;
import com.turo.pushy.apns.util.TokenUtil;
import com.ym.tlifang.util.StringUtils;

import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.Future;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>IOS推送</p>
 */
public class IosPush {

    private static final Logger logger = LoggerFactory.getLogger(IosPush.class);

    // 同时并发量
    private static final Semaphore SEMAPHORE = new Semaphore(10000);

    // 密码
    private static final String MSG_CERTIFICATE_PASSWORD = "YOUR_CERTIFICATE_PASSWORD";

    // APN链接
    private static ApnsClient apnsXTClient = null;

    /**
     * 推送消息
     */
    public static void push(String apnsCertificatePath, Boolean productFlag, String deviceToken, String alertTitle, String alertBody, boolean contentAvailable, Map<String, Object> customProperty, int badge, DeliveryPriority priority, PushType pushType, String topicBundleId, String sound) {
        // A null or empty token ends the call before a permit is taken. A token made only of
        // spaces still goes on.
        if (null == deviceToken || "".equals(deviceToken)) {
            return;
        }
        long startTime = System.currentTimeMillis();
        CountDownLatch latch = new CountDownLatch(1);
        // Counts accepted responses for the closing debug log. With one notification per call it
        // ends at 0 or 1.
        AtomicLong successCnt = new AtomicLong(0);

        // 设置消息体
        ApnsPayloadBuilder payloadBuilder = new ApnsPayloadBuilder();

        if (alertTitle != null) {
            payloadBuilder.setAlertTitle(alertTitle);
        }
        if (alertBody != null) {
            payloadBuilder.setAlertBody(alertBody);
        }
        payloadBuilder.setMutableContent(true);
        // XgPushServiceImpl passes 1, so the badge is set. Zero or a negative value leaves the
        // badge out of the payload.
        if (badge > 0) {
            payloadBuilder.setBadgeNumber(badge);
        }
        if (StringUtils.isNotBlank(sound)) {
            payloadBuilder.setSound(sound);
        }
        if (customProperty != null) {
            for (Map.Entry<String, Object> entry : customProperty.entrySet()) {
                payloadBuilder.addCustomProperty(entry.getKey(), entry.getValue());
            }
        }
        payloadBuilder.setContentAvailable(contentAvailable);
        // Builds the JSON payload string within Pushy's default maximum payload length.
        String payload = payloadBuilder.buildWithDefaultMaximumLength();
        // Strips characters that are not hexadecimal digits, so a token copied with spaces or
        // angle brackets still matches the device.
        String token = TokenUtil.sanitizeTokenString(deviceToken);

        // 设置消息（Token，Topic，Payload，Expiration， Priority，APNS)
        SimpleApnsPushNotification pushNotification = new SimpleApnsPushNotification(token, topicBundleId, payload, new Date(), priority, pushType);

        // 控制发送速度
        try {
            // The permit must be returned on every later path: by the early return below when
            // there is no client, or by the listener once the send completes.
            SEMAPHORE.acquire();
        } catch (Exception e) {
            logger.error("ios push get semaphore failed, deviceToken:{}", deviceToken);
            logger.error("ios push get semaphore failed", e);
            // An interrupted wait for a permit drops the notification, and the caller is not told.
            return;
        }
        logger.debug("token={},payload={}", token, payload);
        ApnsClient apnsClient = getAPNSXTConnect(apnsCertificatePath, productFlag);
        // A null client means building it failed, so the permit taken above is returned before
        // leaving.
        if (apnsClient == null) {
            SEMAPHORE.release();
            return;
        }
        // 发送消息
        final Future<PushNotificationResponse<SimpleApnsPushNotification>> future = apnsClient.sendNotification(pushNotification);
        // The listener runs on a Netty event-loop thread, not the caller's thread. That is why the
        // count uses AtomicLong and the latch hands completion back to the waiting caller.
        future.addListener(pushNotificationResponseFuture -> {
            if (future.isSuccess()) {
                PushNotificationResponse<SimpleApnsPushNotification> response = future.getNow();
                if (response.isAccepted()) {
                    logger.debug("success token{}", token);
                    successCnt.incrementAndGet();
                } else {
                    final Date invalidTime = response.getTokenInvalidationTimestamp();
                    logger.error("Notification rejected by the APNs gateway: " + response.getRejectionReason() + ",payload:" + payload + "\n,deviceToken:" + deviceToken + ",alertBody:" + alertBody + ",sanitizeTokenString:" + token);
                    if (invalidTime != null) {
                        logger.error("\t…and the token is invalid as of " + response.getTokenInvalidationTimestamp());
                    }
                }
            } else {
                // A failed future means the send itself did not complete, as opposed to APNs
                // answering with a rejection.
                logger.error("send notification device token={} is failed {} ", token, future.cause().getMessage());
            }
            // 释放控制
            latch.countDown();
            // Returning the permit here, and only once per send, keeps the semaphore's count
            // balanced.
            SEMAPHORE.release();
        });
        // If 20 seconds pass first, the unchecked result of await lets the method log and return
        // while the send is still pending. The permit is then released later, by the listener.
        try {
            // 超时时间设置
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.error("ios push latch await failed!", e);
        }
        long endPushTime = System.currentTimeMillis();
        logger.debug("pushMessage success. [成功{}个,耗时{}ms]", successCnt.get(), (endPushTime - startTime));
    }


    /**
     * 获取Apple推送连接
     */
    public static synchronized ApnsClient getAPNSXTConnect(String apnsCertificatePath, Boolean productFlag) {
        if (apnsXTClient == null) {
            // Four event-loop threads, matching the four concurrent connections configured below.
            NioEventLoopGroup group = new NioEventLoopGroup(4);
            try {
                // The first successful call fixes the APNs host and certificate for the life of
                // the process. Later calls get the cached client whatever path or flag they pass.
                String environmentHost = productFlag ? "api.push.apple.com" : "api.development.push.apple.com";
                apnsXTClient = new ApnsClientBuilder().setApnsServer(environmentHost)
                        .setClientCredentials(ClassLoader.getSystemClassLoader().getResourceAsStream(apnsCertificatePath), MSG_CERTIFICATE_PASSWORD)
                        .setConcurrentConnections(4).setEventLoopGroup(group).build();
            } catch (Exception e) {
                logger.error("ios get push apns client failed!", e);
                // On failure the group is shut down and the field stays null, so the next call
                // tries to build the client again.
                group.shutdownGracefully();
            }
        }
        return apnsXTClient;
    }
}
