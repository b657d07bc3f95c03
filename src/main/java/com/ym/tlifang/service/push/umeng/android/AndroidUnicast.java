package com.ym.tlifang.service.push.umeng.android;

import com.ym.tlifang.service.push.umeng.AndroidNotification;

/**
 * An Umeng push to one Android device, named by its device token.
 */
public class AndroidUnicast extends AndroidNotification {

    public AndroidUnicast(String appKey, String appMasterSecret) {
        super(appKey, appMasterSecret, "unicast");
    }

    public void setDeviceToken(String token) {
        root.put("device_tokens", token);
    }
}
