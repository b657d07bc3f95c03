/*
 * Drives the push service as far as its send step for each kind of token, then checks the captured
 * push log to confirm the send failed and was logged rather than thrown. The 44-character token
 * goes through Umeng. The 64-hex token goes through APNs from both push methods. Other foreign
 * tokens go through FCM. The last test clears the cached APNs client by reflection to check that a
 * failed client build gives its semaphore permit back.
 */
package com.ym.tlifang.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.turo.pushy.apns.DeliveryPriority;
import com.turo.pushy.apns.PushType;
import com.ym.tlifang.service.push.XgPushService;
import com.ym.tlifang.service.push.apns.IosPush;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.junit.Test;

/**
 * A push to one device runs to its send; the gateways (Umeng, APNs, FCM) can't be reached here,
 * so each send fails, the failure is logged and the call returns. The APNs client uses the
 * self-signed development certificate src/main/resources/tlifangPushDev.p12.
 */
public class XgPushServiceTest extends SystemTestBase {

    private static final String ANDROID_TOKEN = "Ak1yQ2bP0x9LmN3oR5sT7uV9wX1yZ3aB5cD7eF9gH1iJ"; // 44 chars
    private static final String IOS_TOKEN = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef"; // 64 hex

    @Test
    public void androidTokenGoesThroughUmeng() {
        Map<String, Object> custom = new HashMap<>();
        custom.put("projectId", 7L);
        // With no reachable Umeng host, the UnknownHostException is logged and the call returns
        // normally.
        String errors = pushLog(() -> dubbo(XgPushService.class).pushTokenIosOrAndroidBelievers(ANDROID_TOKEN, "标题", "内容", custom, "systemNotice"));
        assertTrue(errors, errors.contains("umeng chat or apns push failure <- java.net.UnknownHostException"));
    }

    @Test
    public void otherTokensGoThroughApns() {
        XgPushService push = dubbo(XgPushService.class);
        long start = System.currentTimeMillis();
        String errors = pushLog(() -> push.pushTokenIosOrAndroidBelievers(IOS_TOKEN, "title", "content", Collections.singletonMap("k", "v"), "systemNotice"));
        assertTrue(errors, errors.contains("send notification device token=" + IOS_TOKEN + " is failed"));
        // The 25 second bound checks that the APNs attempt gives up rather than hanging on the
        // unreachable gateway.
        assertTrue(System.currentTimeMillis() - start < 25000);

        // pushTokenForeign with the same 64-hex token is also routed to APNs and fails the same
        // way.
        errors = pushLog(() -> push.pushTokenForeign(IOS_TOKEN, "title", "content", true));
        assertTrue(errors, errors.contains("send notification device token=" + IOS_TOKEN + " is failed"));
    }

    @Test
    public void foreignTokensGoThroughFcm() {
        XgPushService push = dubbo(XgPushService.class);
        // A token of neither shape goes to FCM, whether showFlag is true or false.
        assertTrue(pushLog(() -> push.pushTokenForeign("fcm-token-" + System.nanoTime(), "title", "content", true)).contains("<- java.net.UnknownHostException"));
        assertTrue(pushLog(() -> push.pushTokenForeign("fcm-token-" + System.nanoTime(), "title", "content", false)).contains("<- java.net.UnknownHostException"));
        // no showFlag: the unboxing fails before the post, and is swallowed too
        assertTrue(pushLog(() -> push.pushTokenForeign("fcm-token-" + System.nanoTime(), "title", "content", null)).contains("<- java.lang.NullPointerException"));
        // a broadcast does nothing
        assertTrue(pushLog(() -> push.pushAllBelievers("title", "content", null)).isEmpty());
    }

    @Test
    public void aClientThatCannotBeBuiltKeepsNoPermit() throws Exception {
        // The client and the semaphore are private statics reached by reflection; the built client
        // is saved and restored in finally so that later tests can reuse it.
        Field client = IosPush.class.getDeclaredField("apnsXTClient");
        Field semaphore = IosPush.class.getDeclaredField("SEMAPHORE");
        client.setAccessible(true);
        semaphore.setAccessible(true);
        Semaphore permits = (Semaphore) semaphore.get(null);
        Object built = client.get(null);
        // With the field null, push has to build a client from missing.p12, and that build fails.
        client.set(null, null);
        try {
            int before = permits.availablePermits();
            String errors = pushLog(() -> IosPush.push("missing.p12", false, IOS_TOKEN, "title", "content", false, null, 1,
                    DeliveryPriority.IMMEDIATE, PushType.ALERT, "com.ym.tlifang", "default"));
            assertTrue(errors, errors.contains("ios get push apns client failed!"));
            // An unchanged permit count shows that a failed build does not leave a permit taken.
            assertEquals(before, permits.availablePermits());
        } finally {
            client.set(null, built);
        }
    }
}
