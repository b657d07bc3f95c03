package com.ym.tlifang.service.push;

import java.util.Map;

/**
 * The public methods of XgPushServiceImpl, as its Dubbo callers see them.
 */
public interface XgPushService {

    void pushTokenIosOrAndroidBelievers(String pushToken, String title, String content, Map<String, Object> custom, String intent);

    void pushTokenForeign(String pushToken, String title, String content, Boolean showFlag);

    void pushAllBelievers(String title, String content, Map<String, Object> custom);
}
