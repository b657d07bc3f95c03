package com.ym.tlifang.service.push.umeng;

import org.json.JSONObject;

/**
 * An Umeng Android push request (API v1, /api/send): the root fields, payload.display_type,
 * payload.body (ticker, title, text, after_open, url) and payload.extra.
 */
public abstract class AndroidNotification {

    /** payload.display_type: a notification the system shows, or a message the app handles. */
    public enum DisplayType {
        NOTIFICATION("notification"), MESSAGE("message");

        private final String value;

        DisplayType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    protected final JSONObject root = new JSONObject();
    private final JSONObject payload = new JSONObject();
    private final JSONObject body = new JSONObject();
    private final JSONObject extra = new JSONObject();
    private final String appMasterSecret;

    protected AndroidNotification(String appKey, String appMasterSecret, String type) {
        this.appMasterSecret = appMasterSecret;
        root.put("appkey", appKey);
        root.put("type", type);
        payload.put("display_type", DisplayType.NOTIFICATION.getValue());
        payload.put("body", body);
        root.put("payload", payload);
    }

    public void setProductionMode() {
        root.put("production_mode", "true");
    }

    public void setTitle(String title) {
        body.put("ticker", title);
        body.put("title", title);
    }

    public void setText(String text) {
        body.put("text", text);
    }

    public void goAppAfterOpen() {
        body.put("after_open", "go_app");
    }

    public void setUrl(String url) {
        body.put("url", url);
    }

    public void setDisplayType(DisplayType displayType) {
        payload.put("display_type", displayType.getValue());
    }

    public void setExtraField(String key, String value) {
        extra.put(key, value);
        payload.put("extra", extra);
    }

    public String getAppMasterSecret() {
        return appMasterSecret;
    }

    /** The JSON body of the request, stamped with the given unix time in seconds. */
    public String getPostBody(String timestamp) {
        root.put("timestamp", timestamp);
        return root.toString();
    }
}
