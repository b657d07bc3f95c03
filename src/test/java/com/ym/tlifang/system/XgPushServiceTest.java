package com.ym.tlifang.system;

import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.core.read.ListAppender;
import com.ym.tlifang.service.push.XgPushService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * X1: a push to one device runs to its send; the gateways (Umeng, APNs, FCM) can't be reached here,
 * so each send fails, the failure is logged and the call returns. The APNs client uses the
 * self-signed development certificate src/main/resources/tlifangPushDev.p12.
 */
public class XgPushServiceTest extends SystemTestBase {

    private static final String ANDROID_TOKEN = "Ak1yQ2bP0x9LmN3oR5sT7uV9wX1yZ3aB5cD7eF9gH1iJ"; // 44 chars
    private static final String IOS_TOKEN = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef"; // 64 hex

    private final ListAppender<ILoggingEvent> logged = new ListAppender<>();
    private final Logger pushLogger = (Logger) LoggerFactory.getLogger("com.ym.tlifang.service.push");

    @Before
    public void listen() {
        logged.start();
        pushLogger.addAppender(logged);
    }

    @After
    public void stopListening() {
        pushLogger.detachAppender(logged);
    }

    /** The error lines logged since the test began, each with the class names of its cause chain. */
    private String errors() {
        List<String> lines = new ArrayList<>();
        for (ILoggingEvent e : new ArrayList<>(logged.list)) {
            StringBuilder line = new StringBuilder(e.getLevel() + " " + e.getFormattedMessage());
            for (IThrowableProxy t = e.getThrowableProxy(); t != null; t = t.getCause()) {
                line.append(" <- ").append(t.getClassName());
            }
            lines.add(line.toString());
        }
        logged.list.clear();
        return String.join("\n", lines);
    }

    @Test
    public void androidTokenGoesThroughUmeng() {
        Map<String, Object> custom = new HashMap<>();
        custom.put("projectId", 7L);
        dubbo(XgPushService.class).pushTokenIosOrAndroidBelievers(ANDROID_TOKEN, "标题", "内容", custom, "systemNotice");
        String errors = errors();
        assertTrue(errors, errors.contains("umeng chat or apns push failure <- java.net.UnknownHostException"));
    }

    @Test
    public void otherTokensGoThroughApns() {
        XgPushService push = dubbo(XgPushService.class);
        long start = System.currentTimeMillis();
        push.pushTokenIosOrAndroidBelievers(IOS_TOKEN, "title", "content", Collections.singletonMap("k", "v"), "systemNotice");
        String errors = errors();
        assertTrue(errors, errors.contains("send notification device token=" + IOS_TOKEN + " is failed"));
        assertTrue(System.currentTimeMillis() - start < 25000);

        push.pushTokenForeign(IOS_TOKEN, "title", "content", true);
        errors = errors();
        assertTrue(errors, errors.contains("send notification device token=" + IOS_TOKEN + " is failed"));
    }

    @Test
    public void foreignTokensGoThroughFcm() {
        XgPushService push = dubbo(XgPushService.class);
        push.pushTokenForeign("fcm-token-" + System.nanoTime(), "title", "content", true);
        assertTrue(errors().contains("<- java.net.UnknownHostException"));
        push.pushTokenForeign("fcm-token-" + System.nanoTime(), "title", "content", false);
        assertTrue(errors().contains("<- java.net.UnknownHostException"));
        // no showFlag: the unboxing fails before the post, and is swallowed too
        push.pushTokenForeign("fcm-token-" + System.nanoTime(), "title", "content", null);
        assertTrue(errors().contains("<- java.lang.NullPointerException"));
        // a broadcast does nothing
        push.pushAllBelievers("title", "content", null);
        assertTrue(errors().isEmpty());
    }
}
