/*
 * Sends a push notification to one device and picks the channel from the token.
 * pushTokenIosOrAndroidBelievers sends 44-character tokens as a Umeng Android unicast and
 * everything else to APNs. pushTokenForeign sends 64-character tokens to APNs and everything else
 * to Firebase Cloud Messaging over HTTP. Both APNs paths go through apnsMessage, which reads its
 * settings from the injected ApnsConfig and blocks in IosPush until the send finishes. The public
 * methods catch their exceptions and only log them, so callers never see a push failure.
 */
package com.ym.tlifang.service.push;

import com.alibaba.dubbo.config.annotation.Service;
import com.turo.pushy.apns.DeliveryPriority;
import com.turo.pushy.apns.PushType;
import com.ym.tlifang.model.sys.PushParamsModel;
import com.ym.tlifang.service.push.apns.IosPush;
import com.ym.tlifang.service.push.umeng.AndroidNotification;
import com.ym.tlifang.service.push.umeng.PushClient;
import com.ym.tlifang.service.push.umeng.android.AndroidUnicast;
import com.ym.tlifang.util.JsonUtil;
import com.ym.tlifang.util.StringUtils;
import com.ym.tlifang.util.push.apns.ApnsConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 描述：推送
 *
 */
@Component
@Service(interfaceClass = XgPushService.class, timeout = 30000, retries = -1)
public class XgPushServiceImpl implements XgPushService {

    /**
     * Supplies the certificate path, topic bundle id and production flag for each APNs send made
     * by apnsMessage.
     */
    @Autowired
    private ApnsConfig apnsConfig;
    private static Logger logger = LoggerFactory.getLogger(XgPushServiceImpl.class);
    private String certificatePath = "tlifangPushDev.p12";//证书文件路径

    private static final String AUTH_KEY_FCM = "YOUR_FCM_SERVER_KEY";
    private static final String API_URL_FCM = "https://fcm.googleapis.com/fcm/send";

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_APP_SECRET = "YOUR_UMENG_APP_SECRET";

    /**
     * 推送给特定用户（AOS & iOS）
     *
     * @param pushToken 推送token
     * @param title     推送标题
     * @param content   内容
     * @param custom    自定义内容
     */
    @Override
    public void pushTokenIosOrAndroidBelievers(String pushToken, String title, String content, Map<String, Object> custom, String intent) {
        try {
            // Only a non-blank token of exactly 44 characters goes to Umeng. Any other token,
            // including null or empty, falls through to apnsMessage, and IosPush drops null or
            // empty tokens without sending.
            if (StringUtils.isNotBlank(pushToken) && pushToken.length() == 44) {
                //友盟推送(安卓)
                PushClient client = new PushClient();
                AndroidUnicast unicast = new AndroidUnicast(UMENG_APP_KEY, UMENG_APP_SECRET);
                unicast.setDeviceToken(pushToken);
                // The Umeng message is always sent in production mode, while the APNs path follows
                // ApnsConfig.getProduction().
                unicast.setProductionMode();
                if (custom != null) {
                    Iterator<Map.Entry<String, Object>> iterator = custom.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        // Each custom value is turned into text by concatenation, so the Integer 3
                        // becomes "3" and a null value becomes the text "null".
                        unicast.setExtraField(entry.getKey(), entry.getValue() + "");
                    }
                }
                unicast.setTitle(title);
                unicast.setText(content);
                unicast.goAppAfterOpen();
                unicast.setUrl(intent);
                unicast.setDisplayType(AndroidNotification.DisplayType.NOTIFICATION);
                // The boolean result is only logged: a false return triggers neither a retry nor
                // the APNs fallback.
                boolean sent = client.send(unicast);
                logger.debug("umeng chat return:" + sent);
            } else {
                // APNs errors never reach the catch below, because apnsMessage logs them and does
                // not rethrow.
                apnsMessage(pushToken, custom, title, content);
            }
        } catch (Exception e) {
            logger.error("umeng chat or apns push failure", e);
        }
    }

    /**
     * 推送给特定用户（AOS & iOS）
     */
    @Override
    public void pushTokenForeign(String pushToken, String title, String content, Boolean showFlag) {
        try {
            // A non-blank 64-character token is sent to APNs with no custom data. Any other token,
            // including null or blank, goes to FCM.
            if (StringUtils.isNotBlank(pushToken) && pushToken.length() == 64) {
                apnsMessage(pushToken, null, title, content);
            } else {
                //FCM推送
                URL url = new URL(API_URL_FCM);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                // Authenticates with the server key in the key= form that the /fcm/send endpoint
                // expects.
                conn.setRequestProperty("Authorization", "key=" + AUTH_KEY_FCM);
                JSONObject json = new JSONObject();

                json.put("to", pushToken);
                JSONObject info = new JSONObject();
                // When showFlag is true, title and body go in an FCM notification block. Otherwise
                // the message is a data message whose body field holds PushParamsModel serialized
                // by Jackson as a nested JSON string. A null showFlag throws on unboxing, and the
                // catch block below logs it.
                if (showFlag) {
                    info.put("title", title);
                    info.put("body", content);
                    json.put("notification", info);
                } else {
                    PushParamsModel pushParamsModel = new PushParamsModel(title, content);
                    info.put("body", JsonUtil.jackson.writeValueAsString(pushParamsModel));
                    json.put("data", info);
                }

                // The body is written as UTF-8, as JSON requires.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                wr.write(json.toString());
                System.out.println(json.toString());
                wr.flush();
                // Reading the response waits for FCM to answer. An HTTP error status throws an
                // IOException here, which ends in the catch block.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }
                wr.close();
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

    public void pushAllBelievers(String title, String content, Map<String, Object> custom) {
    }

    /**
     * Sends an alert with badge 1, the default sound, immediate priority, no content-available
     * flag and the given map as custom properties. Because exceptions are logged here rather than
     * propagated, callers get no exception from an APNs send even though the method declares one.
     */
    private void apnsMessage(String deviceToken, Map<String, Object> map, String alertTitle, String alertBody) throws Exception {
        try {
            String certificatePath = apnsConfig.getApnsXTCertificatePath();
            String topicBundleId = apnsConfig.getTopicXTBundleId();
            String sound = "default";
            IosPush.push(certificatePath, apnsConfig.getProduction(), deviceToken, alertTitle, alertBody, false, map, 1, DeliveryPriority.IMMEDIATE, PushType.ALERT, topicBundleId, sound);
        } catch (Exception e) {
            logger.error("iOS13 apns push failure: ,content:" + alertBody + ",deviceToken:" + deviceToken, e);
        }
    }

}
