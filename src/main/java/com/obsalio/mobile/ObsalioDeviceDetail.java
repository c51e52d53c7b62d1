package com.obsalio.mobile;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The push registration of this device: what {@link ObsalioPushService#register(ObsalioDeviceDetail)} sends and what
 * {@link ObsalioPushService#getDeviceDetailInBackground(Context, ObsalioCallback)} reads back.
 */
public class ObsalioDeviceDetail {
    Context context;
    String senderId;
    String regId;
    boolean overrideTags;
    Class<? extends Activity> pushActivityClass;
    Map<String, Object> customFields;
    List<String> tags;
    ObsalioGeoLocation deviceLocation;

    public ObsalioDeviceDetail(Context context, String senderId, Class<? extends Activity> pushActivityClass) {
        this.context = context;
        this.senderId = senderId;
        this.pushActivityClass = pushActivityClass;
    }

    public ObsalioDeviceDetail(Context context, String regId) {
        this.context = context;
        this.regId = regId;
    }

    public Context getContext() {
        return context;
    }

    public String getSenderId() {
        return senderId;
    }

    public Class<? extends Activity> getPushActivityClass() {
        return pushActivityClass;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCustomFields(Map<String, Object> customFields) {
        this.customFields = customFields;
    }

    public void setDeviceLocation(ObsalioGeoLocation deviceLocation) {
        this.deviceLocation = deviceLocation;
    }
}
