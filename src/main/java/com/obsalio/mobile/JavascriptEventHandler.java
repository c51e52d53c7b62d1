package com.obsalio.mobile;

import android.webkit.JavascriptInterface;

import com.obsalio.mobile.util.StringUtils;

import org.json.JSONObject;

/**
 * The JavaScript bridge of a rich-push page, added as "jsEventHandler": the page reports its events through
 * jsEventHandler.sendEvent(name, jsonData), sent with the push id and the push's create time.
 */
class JavascriptEventHandler {
    private String notificationId;
    private Long createTime;

    JavascriptEventHandler(String notificationId, Long createTime) {
        this.notificationId = notificationId;
        this.createTime = createTime;
    }

    @JavascriptInterface
    public void sendEvent(String name, String data) {
        try {
            JSONObject eventData = StringUtils.isNotBlank(data) ? new JSONObject(data) : new JSONObject();
            eventData.put("pushId", notificationId);
            eventData.putOpt("pushCreateTime", createTime);
            ObsalioEvent.sendEvent(name, eventData);
        } catch (Exception e) {
            Logging.warn("ObsalioRichPush", "Error when sending rich push event.", e);
        }
    }
}
