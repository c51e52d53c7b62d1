/*
 * Registers the device for push messages through GCMRegistrar and a REST push backend, reads and
 * deletes that registration, and shows received rich, URL and interactive pushes in WebViews.
 * Registration enters through register(ObsalioDeviceDetail), which checks the manifest, copies the
 * caller's options into static fields, and then either posts an existing registration id in the
 * background or asks GCMRegistrar for a new one; the private register later reads those statics to
 * build its request body. The methods that create their own DefaultHttpClient send an api-key
 * header, treat HTTP 200 with body code 1000 as success, and shut the client down in finally. Rich
 * push display fetches content in the background, then configures the WebView on the UI thread.
 * Action button sets are posted and mirrored in local session storage, so an unchanged set is not
 * sent again.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obsalio.mobile.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsalioPushService {
    
    /**
     * Sender id from the last successful manifest check in register; passed to
     * GCMRegistrar.register when no usable registration id exists yet.
     */
    static String SENDER_ID;
    /**
     * Copied from the device detail on each register call; the private register sends it in the
     * request body as the string "true" or "false".
     */
    static boolean OVERRIDE_TAGS = false;
    /**
     * Tags given to the last register call; handed to registerInBackground when a registration id
     * is already stored, and may be null.
     */
    static List<String> GROUPS;
    /**
     * Device location from the last register call; when non-null it is sent as a two-element
     * [latitude, longitude] array under "latestLocation".
     */
    static ObsalioGeoLocation GEO_LOCATION;
    /**
     * Only assigned when the device detail carries custom fields, so a later register call with
     * null custom fields keeps the value set by an earlier call.
     */
    static JSONObject CUSTOM_FIELDS;
    /**
     * Activity class that received pushes open; its name is also written to local session storage
     * during register.
     */
    static Class<? extends Activity> OBSALIO_PUSH_ACTIVITY_CLASS;

    /**
     * Last rich push shown by handleRichPushWithId; stays null until a rich push has been
     * converted and accepted there.
     */
    static ObsalioRichPushObject latestPush;
    /**
     * One-shot cache of the JSON that arrived with an incoming rich push; getRichPushContent reads
     * it once and clears it whether or not its id matches the one requested.
     */
    static String INCOMING_RICH_PUSH_JSON_STRING = null;
    /**
     * Shared by every rich push WebView client: reset to true before each load and cleared after
     * the first onPageFinished, so the inject script is added to the first page only and not to
     * later navigations or redirects.
     */
    static boolean isFirstPageLoad = true;
    /**
     * Returns the shared latestPush reference as is; null until a rich push has been handled or
     * set.
     */
    static ObsalioRichPushObject getLatestInboxPush() {
        return latestPush;
    }
    /**
     * Overwrites the shared latestPush; passing null clears it.
     */
    static void setLatestInboxPush(ObsalioRichPushObject pushObject) {
        latestPush = pushObject;
    }
    
    /**
     * Rejects a null sender id before any device detail is built, then hands the new detail to the
     * detail-based overload, which repeats the null checks.
     */
    public static void register(Context context,String senderId, Class<? extends Activity> pushActivityClass) throws ObsalioException {
        if (senderId == null) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Sender Id cannot be null!");
        }
        ObsalioDeviceDetail device = new ObsalioDeviceDetail(context, senderId, pushActivityClass);
        register(device);
    }

    /**
     * Checks run in a fixed order: null activity class and sender id, the segmentation permission
     * when tags are given, manifest components, then GCM device and manifest checks; only after
     * all of them does it decide between posting an existing id and requesting a new one.
     */
    public static void register(ObsalioDeviceDetail deviceDetail) throws ObsalioException {
        if(deviceDetail.getPushActivityClass() == null){
            throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Activity Class cannot be null");
        }
        if (deviceDetail.getSenderId() == null) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Sender Id cannot be null");
        }

        // Tags require the segmentation service, so this check runs before any static field is
        // assigned; an empty or null tag list skips it.
        if (deviceDetail.tags!=null && !deviceDetail.tags.isEmpty()) {
            AppConfig.checkServicePermission("PUSH_SEGMENTATION");
        } 

        final Context context = deviceDetail.context;
        PackageManager pm = context.getPackageManager();
        // When the PackageManager is null, both component checks are skipped and registration
        // continues as if the service and receiver were declared.
        if (pm != null){
            final Intent serviceIntent = new Intent(context, ObsalioIntentService.class);
            // An explicit-component intent resolves to an empty list when the service is not
            // declared in the manifest, which is how a missing declaration is detected here.
            List<ResolveInfo> services = pm.queryIntentServices(serviceIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if(services.size() == 0){
                throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_ERROR,
                        "You did not include ObsalioIntentService definition in your application. The device is not registered, please add this line to Manifest.xml file: <service android:name=\"com.obsalio.mobile.ObsalioIntentService\" />");
            }

            // Same check for the broadcast receiver; an empty result means the receiver is not
            // declared in the manifest.
            final Intent receiverIntent = new Intent(context, ObsalioBroadcastReceiver.class);
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(receiverIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if(receivers.size() == 0){
                throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_ERROR,
                        "You did not include ObsalioBroadcastReceiver definition in your application. The device is not registered, please add this definition to Manifest.xml file.");
            }
        }

        // The statics are written only after both component checks pass, but before the
        // GCMRegistrar checks, so a failure in those checks leaves the new values in place.
        SENDER_ID = deviceDetail.senderId;
        OVERRIDE_TAGS = deviceDetail.overrideTags;
        OBSALIO_PUSH_ACTIVITY_CLASS = deviceDetail.pushActivityClass;
        if (deviceDetail.customFields != null) {
            CUSTOM_FIELDS = new JSONObject(deviceDetail.customFields);
        }
        GROUPS = deviceDetail.tags;
        GEO_LOCATION = deviceDetail.deviceLocation;

        // Make sure the device has the proper dependencies.
        try {
            // Any exception from the device check is replaced by EC_PUSH_DEVICE_NOT_REGISTERED,
            // and the original cause is not kept.
            GCMRegistrar.checkDevice(context);
        } catch (Exception e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_DEVICE_NOT_REGISTERED, "Device does not have package: com.google.android.gsf");
        }

        // Make sure the manifest was properly set
        try {
            // Any failure of the manifest check is reported as a permission problem with the same
            // error code, again without the original cause.
            GCMRegistrar.checkManifest(context);
        } catch (Exception e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_DEVICE_NOT_REGISTERED, "Device does not have necessary permissions!");
        }
        // May be blank when GCMRegistrar has no stored id; the branch below depends on that.
        String regId = GCMRegistrar.getRegistrationId(context);
        String activityClass = OBSALIO_PUSH_ACTIVITY_CLASS.getName();
        // The activity class name is kept in local session storage under group
        // "ObsalioPushActivity", key "class", so it can be looked up by name from stored state.
        ObsalioLocalSession.getInstance(context).put("ObsalioPushActivity", "class", activityClass);
        // Both conditions must hold to reuse the id: a non-blank stored id and no refresh flag in
        // the properties. For example, a blank id, or any id with refresh enabled, goes to
        // GCMRegistrar.register with SENDER_ID instead, and the backend post does not happen here.
        if (StringUtils.isNotBlank(regId) && !ObsalioProperties.get().isRefreshGcmId()) {
            // Already has a GCM registration id, only registers it on Obsalio.
            registerInBackground(context, regId, GROUPS, OVERRIDE_TAGS);
        } else {
            GCMRegistrar.register(context, SENDER_ID);
        }
    }
    
    /**
     * Reads the on-server flag that the private register sets to true on success and
     * unregisterDevice sets to false after a full unregistration.
     */
    public static boolean isRegistered(Context context){
        return GCMRegistrar.isRegisteredOnServer(context);
    }
    
    /**
     * Returns whatever GCMRegistrar has stored; may be blank before the first registration
     * finishes.
     */
    public static String getRegistrationId(Context context){
        return GCMRegistrar.getRegistrationId(context);
    }

    /**
     * Kept as an alias; it forwards to getTagsInBackground with the default paging.
     */
    @Deprecated
    public static void getDeviceGroupsInBackground(ObsalioCallback<List<String>> callback) throws ObsalioException {
        getTagsInBackground(callback);
    }
    
    /**
     * Runs getTags with 10 tags per page and page 0 on the BackgroundService, so the blocking HTTP
     * call stays off the caller's thread.
     */
    public static void getTagsInBackground(ObsalioCallback<List<String>> callback){
        BackgroundService<List<String>> deviceGroupsService = new BackgroundService<List<String>>(callback) {
            @Override
            public List<String> run() throws ObsalioException {
                return getTags( 10,0);
            }
        };
        BackgroundService.execute(deviceGroupsService);
    }

    @Deprecated
    public static void getDeviceGroupsInBackground(final int max, final int page, ObsalioCallback<List<String>> callback) throws ObsalioException {
        getTagsInBackground(max, page, callback);
    }
    
    /**
     * Same as the default variant but with caller paging; out-of-range values are corrected inside
     * getTags, not here.
     */
    public static void getTagsInBackground(final int max, final int page, ObsalioCallback<List<String>> callback){
        BackgroundService<List<String>> deviceGroupsService = new BackgroundService<List<String>>(callback) {
            @Override
            public List<String> run() throws ObsalioException {
                return getTags(max, page);
            }
        };
        BackgroundService.execute(deviceGroupsService);
    }
    
    /**
     * Blocking GET of the application's tag names; the API key and segmentation permission are
     * checked before any connection is made. Returns an empty list when the response has no body
     * or a 200 response carries a code other than 1000.
     */
    private static List<String> getTags(int max,int page) throws ObsalioException{
        Obsalio.checkApiKey();
        AppConfig.checkServicePermission("PUSH_SEGMENTATION");
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = null;
        List<String> result = new ArrayList<String>();
        try {
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            // Paging is normalized before the query is built: page -1 becomes 0, and max 0 or -5
            // becomes 10, while max 25 and page 3 pass through unchanged.
            page = (page < 0) ? 0 : page;
            max = (max <= 0) ? 10 : max;

            nvp.add(new BasicNameValuePair("page", String.valueOf(page)));
            nvp.add(new BasicNameValuePair("max", String.valueOf(max)));
            nvp.add(new BasicNameValuePair("sid", Session.getSessionId()));
            // URLEncodedUtils joins the pairs with '&' and percent-encodes values, giving for
            // example "?page=0&max=10&sid=" followed by the encoded session id.
            String paramString = "?" + URLEncodedUtils.format(nvp, "UTF-8");

            String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
            // Query string is appended directly to the versioned tag endpoint, so nothing else in
            // the URL is added after it.
            String url = URLConstants.PUSH_REST_URL + "/1.4/" + "tag" + paramString;
            httpGet = new HttpGet(url);
            httpGet.setHeader("X-obsalio-api-key", apiKey);
            httpGet.addHeader("X-obsalio-sdk", "android");
            httpGet.addHeader("X-obsalio-sdk-version", "2.9.7");
            httpGet.addHeader("Content-Type", "application/json;charset=UTF-8");
            final HttpResponse response = httpClient.execute(httpGet);
            if (response != null) {
                int httpCode = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                // A response without a body neither throws nor adds tags, so the caller receives
                // the empty list.
                if (entity != null) {
                    String resultStr = StringUtils.convertInputStreamToString(entity.getContent());
                    JSONObject respJson = new JSONObject(resultStr);
                    // A non-200 status throws with the server's "message" when present; a 200
                    // status never throws here, whatever the body code is.
                    if (httpCode == 200) {
                        if (respJson.getInt("code") == 1000) {
                            if (respJson.has("result")) {
                                respJson = respJson.getJSONObject("result");
                                // Every element of the "tag" array must be an object with a "name"
                                // string; a missing key raises JSONException, which becomes
                                // EC_INVALID_JSON below.
                                JSONArray jsonArray = respJson.getJSONArray("tag");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject childJSONObject = jsonArray.getJSONObject(i);
                                    String deviceGroup = childJSONObject.getString("name");
                                    result.add(deviceGroup);
                                }
                            } // if result exists
                        } // if success
                    } else {
                        if (respJson.has("message")) {
                            throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                                    respJson.getString("message"));
                        } else {
                            throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                                    "Http exception occurred while getting tags with HTTP Code : " + httpCode);
                        }
                    }
                }
            } else {
                throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response of get device groups is null");
            } // if response from server is not null
        } catch (IOException e) {
            // The IOException cause is not attached; only the error code and a fixed message reach
            // the caller.
            throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while getting device groups");
        } catch (JSONException e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Json in the response of get device groups is invalid.");
        } finally {
            // Aborting the request and shutting the connection manager down in finally releases
            // the connection on every path, including the exceptions thrown above.
            if (httpGet != null) {
                httpGet.abort();
            }
            httpClient.getConnectionManager().shutdown();
        } // finally
        return result;
    }
    
    /**
     * The null-context and not-registered checks are thrown inside run rather than in this method,
     * so this method itself never throws.
     */
    public static void getDeviceDetailInBackground(final Context context, ObsalioCallback<ObsalioDeviceDetail> callback){
        BackgroundService<ObsalioDeviceDetail> deviceDetailService = new BackgroundService<ObsalioDeviceDetail>(callback) {
            @Override
            public ObsalioDeviceDetail run() throws ObsalioException {
                if (context == null) {
                    throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Context cannot be null");
                }else if(!ObsalioPushService.isRegistered(context)){
                    throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_DEVICE_NOT_REGISTERED, "This device is not registered");
                } else {
                    // A fresh detail is built from the context and the current registration id;
                    // getDeviceDetail fills that same object and it becomes the callback result.
                    return getDeviceDetail(new ObsalioDeviceDetail(context, ObsalioPushService.getRegistrationId(context)));
                }   
            }
        };
        BackgroundService.execute(deviceDetailService);   
    }
    
    /**
     * Fills the given detail in place with location, tags and custom fields from the server and
     * returns the same instance; requires the broadcast permission rather than segmentation.
     */
    private static ObsalioDeviceDetail getDeviceDetail(ObsalioDeviceDetail deviceDetail) throws ObsalioException {
        Obsalio.checkApiKey();
        AppConfig.checkServicePermission("PUSH_BROADCAST");
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = null;
        // Collects the registration's tag strings before they are set on the detail as one list.
        List<String> result = new ArrayList<String>();
        try {
                String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
                // The registration id forms the last path segment of the registration endpoint.
                String url = URLConstants.PUSH_REST_URL + "/1.4/" + "registration" + "/" +deviceDetail.regId ;
                httpGet = new HttpGet(url);

                httpGet.setHeader("X-obsalio-api-key", apiKey);
                httpGet.addHeader("Content-Type", "application/json;charset=UTF-8");
                httpGet.addHeader("X-obsalio-sdk", "android");
                httpGet.addHeader("X-obsalio-sdk-version", "2.9.7");
                final HttpResponse response = httpClient.execute(httpGet);
                if (response != null) {
                    int httpCode = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        String resultStr = StringUtils.convertInputStreamToString(entity.getContent());
                        JSONObject respJson = new JSONObject(resultStr);
                        if (httpCode == 200) {
                            if (respJson.getInt("code") == 1000) {
                                if (respJson.has("result")) {
                                    respJson = respJson.getJSONObject("result");
                                    respJson = respJson.getJSONObject("registration");
                                    // The location is applied only when the key exists and is not
                                    // JSON null; latitude and longitude are read as strings and
                                    // parsed, so a value like "41.0" becomes 41.0.
                                    if (respJson.has("latestLocation")) {
                                        if (!respJson.isNull("latestLocation")) {
                                            JSONObject locationJSONObject = respJson.getJSONObject("latestLocation");
                                            Double lat = Double.valueOf(locationJSONObject.getString("latitude"));
                                            Double lng = Double.valueOf(locationJSONObject.getString("longitude"));
                                            ObsalioGeoLocation deviceLocation = new ObsalioGeoLocation(lat, lng);
                                            deviceDetail.setDeviceLocation(deviceLocation);
                                        }
                                    } // latest location exists
                                    // "tags" must be present in the registration object; when it
                                    // is missing, JSONException turns the whole call into
                                    // EC_INVALID_JSON. An empty array still replaces the detail's
                                    // tags with an empty list.
                                    JSONArray jsonArray = respJson.getJSONArray("tags");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String tag = jsonArray.getString(i);
                                        result.add(tag);
                                    }
                                    deviceDetail.setTags(result);
                                    // Custom field values are copied as raw JSON values (strings,
                                    // numbers, nested objects), not converted to strings.
                                    if(respJson.has("customFields")){
                                        JSONObject customFields = respJson.getJSONObject("customFields");
                                        Iterator<String> keysItr = customFields.keys();
                                        Map<String, Object> customFieldsMap = new HashMap<String, Object>();
                                        while(keysItr.hasNext()) {
                                            String key = keysItr.next();
                                            customFieldsMap.put(key, customFields.get(key));
                                        }
                                        deviceDetail.setCustomFields(customFieldsMap);
                                    }// custom fields exists
                                } // if result exists
                            } // if success
                        } else {
                            if (respJson.has("message")) {
                                throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                                        respJson.getString("message"));
                            } else {
                                throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                                        "Http exception occurred while getting device detail with HTTP Code : " + httpCode);
                            }
                        }
                    }
                } else {
                    throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response of get device info is null");
                }// if response from server is not null
        } catch (IOException e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while getting device details");
        } catch (JSONException e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Json in the response of get device info is invalid.");
        } finally {
            if (httpGet != null) {
                httpGet.abort();
            }
            httpClient.getConnectionManager().shutdown();
        } // finally
        return deviceDetail;
    }

    /**
     * Posts this device's registration to the backend and returns true only for HTTP 200 with body
     * code 1000; location, custom fields and the override flag come from the statics set by the
     * public register, not from arguments.
     */
    @SuppressWarnings("deprecation")
    private static boolean register(final Context context, final String regId, final List<String> tags, boolean overrideTags) throws ObsalioException {

        // The context is stored before the API key check, which reads global state, so the key
        // check and getSecurityToken below see this context.
        Obsalio.setContext(context);
        Obsalio.checkApiKey();

        AppConfig.checkServicePermission("PUSH_BROADCAST");
        boolean result = false;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = null;
        try {
            JSONObject params = new JSONObject();

            // Body fields identify the session, registration id, installation and device so the
            // backend can tie this registration to one install.
            params.put("sid", Session.getSessionId());
            params.put("registrationId", regId);
            params.put("iid", Obsalio.getInstallationID());
            // ZONE_OFFSET plus DST_OFFSET is in milliseconds and dividing by 3600000 gives hours
            // as a float string: +3 hours is 10800000 giving "3.0", and +5:30 is 19800000 giving
            // "5.5".
            params.put("timeZoneHourOffset",
                    "" + (float) (Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3600000);
            params.put("platform", "ANDROID");
            params.put("did", Obsalio.getUniqueDeviceId());
            params.put("overrideTags", (OVERRIDE_TAGS) ? "true" : "false");
            // Sent as "true" only above ICE_CREAM_SANDWICH_MR1, meaning API level 16 or higher.
            params.put("isInteractive", Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? "true" : "false");

            if (GEO_LOCATION != null) {
                List<Double> loc = new ArrayList<Double>();
                loc.add(GEO_LOCATION.getLatitude());
                loc.add(GEO_LOCATION.getLongitude());
                params.put("latestLocation", new JSONArray(loc));
            }

            if (CUSTOM_FIELDS != null) {
                params.put("customFields", CUSTOM_FIELDS);
            }

            // Automatic tags come first and are added only with segmentation permission: the app
            // version, then "Android Tablet" or "Android Phone". With caller tags ["news"] and
            // version "1.2" the list becomes ["Android AppVersion:1.2", "Android Phone", "news"].
            List<String> tagsAddList = new ArrayList<String>();
            if (AppConfig.hasServicePermission("PUSH_SEGMENTATION")) {
                try {
                    String packageName = context.getPackageName();
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    tagsAddList.add("Android AppVersion:" + pInfo.versionName);
                } catch (PackageManager.NameNotFoundException nnfe) {
                    Logging.warn("ObsalioPushService", "Error when reading package name, device is not registered to app version automatically");
                }
                if (AppUtils.isTablet(context)) {
                    tagsAddList.add("Android Tablet");
                } else {
                    tagsAddList.add("Android Phone");
                }
            }

            // Blank caller tags are skipped one by one; duplicates are not removed.
            if (tags != null && tags.size() > 0) {
                for (String group : tags) {
                    if (StringUtils.isNotBlank(group)) {
                        tagsAddList.add(group);
                    }
                }
            }

            // The "tags" key is left out entirely when no tag was gathered, rather than sent as an
            // empty array.
            if (tagsAddList.size() > 0) {
                JSONArray tagsJsonArray = new JSONArray(tagsAddList);
                params.put("tags", tagsJsonArray);
            }

            String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
            String url = URLConstants.PUSH_REST_URL + "/1.4/" + "registration";
            httpPost = new HttpPost(url);
            httpPost.setHeader("X-obsalio-api-key", apiKey);
            httpPost.addHeader("X-obsalio-sdk", "android");
            httpPost.addHeader("X-obsalio-sdk-version", "2.9.7");
            httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");

            // The body is encoded as UTF-8, matching the charset in the Content-Type header.
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            httpPost.setEntity(entity);

            final HttpResponse response = httpClient.execute(httpPost);
            if (response != null) {
                int httpCode = response.getStatusLine().getStatusCode();
                HttpEntity respEntity = response.getEntity();
                // A response without a body leaves result false, so registerInBackground treats it
                // like a rejected registration.
                if (respEntity != null) {
                    String resultStr = StringUtils.convertInputStreamToString(respEntity.getContent());
                    JSONObject respJson = new JSONObject(resultStr);
                    if (httpCode == 200) {
                        if (respJson.getInt("code") == 1000) {
                            // Success marks the device as registered on the server and clears the
                            // unregister_called flag that unregisterDevice sets.
                            GCMRegistrar.setRegisteredOnServer(context, true);
                            result = true;
                            ObsalioLocalSession.getInstance(context).put("pushSettings", "unregister_called", false);
                        } else {
                            result = false;
                        }
                    } else {
                        if (respJson.has("message")) {
                            throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, respJson.getString("message"));
                        } else {
                            throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                                    "Http exception occurred while registering device with HTTP Code : " + httpCode);
                        }
                    }
                }
            } else {
                throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION,
                        "Response of register push notification method is null");
            }

        } catch (IOException e) {
            // Network failures surface as EC_IO_EXCEPTION without the original cause.
            throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION,
                    "IO Exception occurred while registering device to get push notification");
        } catch (JSONException e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Json in the response of registering device is invalid.");
        } finally {
            if (httpPost != null) {
                httpPost.abort();
            }
            httpClient.getConnectionManager().shutdown();
        } // finally

        return result;
    }
    
    /**
     * Runs the backend registration with no callback, so its outcome is not reported to any
     * caller. When the server rejects the registration the GCM registration is dropped too; when
     * register throws, run exits before the unregister step.
     */
    static void registerInBackground(final Context context, final String regId, final List<String> groups, final boolean overrideTags) {

        BackgroundService<Void> registerService = new BackgroundService<Void>(null) {

            @Override
            public Void run() throws ObsalioException {
                boolean registered = register(context, regId, groups, overrideTags);

                if (!registered) {
                    GCMRegistrar.unregister(context);
                }
                return null;
            }
        };

        BackgroundService.execute(registerService);
    }

    /**
     * Unregisters this device from Obsalio server in background.
     * 
     * @param context
     */
    public static void unregister(Context context) {
        // Builds a detail without tags, which leads unregisterDevice to remove the whole
        // registration instead of single tags.
        String registerId = ObsalioPushService.getRegistrationId(context);
        ObsalioDeviceDetail device = new ObsalioDeviceDetail(context, registerId);
        unregister(device);
    }

    /**
     * Unregisters this device from Obsalio server in background. If the
     * device detail has tags, only those tags are removed.
     * 
     * @param pushDeviceDetail
     */
    public static void unregister(ObsalioDeviceDetail pushDeviceDetail) {
        // The registration id is read from GCMRegistrar at call time and the tag list is captured
        // here, before the background task runs.
        final Context finalContext = pushDeviceDetail.getContext();
        final String finalRegId = ObsalioPushService.getRegistrationId(finalContext);
        final List<String> groups = pushDeviceDetail.tags;
        BackgroundService<Void> unregisterService = new BackgroundService<Void>(null) {

            @Override
            public Void run() throws ObsalioException {
                unregisterDevice(finalContext, finalRegId, groups);
                return null;
            }
        };

        BackgroundService.execute(unregisterService);
    }

    /**
     * Deletes the registration, or only the listed tags when groups is non-empty. Only a full
     * removal that the server accepts with code 1000 changes local state; removing tags leaves the
     * registered flag and the GCM registration untouched.
     */
    private static void unregisterDevice(Context context, String registerId, List<String> groups) throws ObsalioException {
        Obsalio.setContext(context);
        Obsalio.checkApiKey();

        HttpClient httpClient = new DefaultHttpClient();
        HttpDelete httpDelete = null;

        String groupString = null;

        try {
            String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
            String url = URLConstants.PUSH_REST_URL + "/1.4/" + "registration" + "/" + registerId;
            // Tags are sent in the query string with the session id only when there are tags; a
            // full unregistration has no query string.
            if (groups != null && !groups.isEmpty()) {
                List<NameValuePair> nvp = new ArrayList<NameValuePair>();

                // The tag list travels as one JSON array string, so ["a","b"] becomes
                // tags=%5B%22a%22%2C%22b%22%5D after URL encoding.
                JSONArray jsonArray = new JSONArray(groups);
                groupString = jsonArray.toString();
                nvp.add(new BasicNameValuePair("tags", groupString));
                nvp.add(new BasicNameValuePair("sid", Session.getSessionId()));
                String paramString = "?" + URLEncodedUtils.format(nvp, "UTF-8");
                url += paramString;
            }
            httpDelete = new HttpDelete(url);
            httpDelete.setHeader("X-obsalio-api-key", apiKey);
            httpDelete.addHeader("X-obsalio-sdk", "android");
            httpDelete.addHeader("X-obsalio-sdk-version", "2.9.7");
            httpDelete.addHeader("Content-Type", "application/json;charset=UTF-8");

            final HttpResponse response = httpClient.execute(httpDelete);
            if (response != null) {
                int httpCode = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String resultStr = StringUtils.convertInputStreamToString(entity.getContent());
                    JSONObject respJson = new JSONObject(resultStr);
                    if (httpCode == 200) {
                        if (respJson.getInt("code") == 1000) {
                            // groupString stays null exactly when no tags were given, so this
                            // block marks only full unregistrations: server flag false, GCM
                            // registration removed, unregister_called set to true.
                            if (groupString == null) {
                                GCMRegistrar.setRegisteredOnServer(context, false);
                                GCMRegistrar.unregister(context);
                                ObsalioLocalSession.getInstance(context).put("pushSettings", "unregister_called", true);
                            }
                        }
                    } else {
                        if (respJson.has("message")) {
                            throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                                    respJson.getString("message"));
                        } else {
                            throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                                    "Http exception occurred while unregistering device with HTTP Code : " + httpCode);
                        }
                    }
                }
            } else {
                throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION,
                        "Response of unregister push notification method is null");
            }
        } catch (IOException e) {
            // The IOException cause is dropped; only the code and fixed message are kept.
            throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION,
                    "IO Exception occurred while unregistering device from getting push notification");
        } catch (JSONException e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Json in the response of unregistering device is invalid.");
        } finally {
            if (httpDelete != null) {
                httpDelete.abort();
            }
            httpClient.getConnectionManager().shutdown();
        } // finally
    }

    /**
     * Wraps getRichPushContent so the content arrives through the callback given by
     * handleRichPushWithId.
     */
    private static void getRichPushContentInBackground(final String richMessageId, ObsalioCallback<JSONObject> callback) {
        final BackgroundService<JSONObject> getContentService = new BackgroundService<JSONObject>(callback) {
            @Override
            public JSONObject run() throws ObsalioException {
                return getRichPushContent(richMessageId);
            }
        };
        BackgroundService.execute(getContentService);
    }

    /**
     * Can get push object by notification id, which is also available when
     * using upcoming push methods.
     * 
     * @param pushId
     * @throws ObsalioException
     */
    public static ObsalioPushObject getNotification(String pushId) throws ObsalioException {
        // Returns null when the response is blank; otherwise the "result" object is converted, and
        // any parse or conversion failure is wrapped in ObsalioException.
        String url = URLConstants.API_OBSALIO_URL + "/push/1.4/notification/" + pushId;

        Map<String, String> params = new HashMap<String, String>();

        // An empty parameter map is passed, so no query string is added to the notification URL.
        String respContent = ObsalioConnectionUtils.makeGetRequest(url, params);
        if (StringUtils.isNotBlank(respContent)) {
            try {
                JSONObject respJson = new JSONObject(respContent);
                JSONObject respResultJson = respJson.getJSONObject("result");
                return convertPushObject(respResultJson);
            } catch (Exception e) {
                throw new ObsalioException(e);
            }
        }
        return null;
    }

    /**
     * Can get push object by notification id, which is also available when
     * using upcoming push methods.
     * 
     * @param pushId
     * @param taskCallback
     */
    public static void getNotificationInBackground(final String pushId, ObsalioCallback<ObsalioPushObject> taskCallback) {
        BackgroundService<ObsalioPushObject> task = new BackgroundService<ObsalioPushObject>(taskCallback) {
            @Override
            public ObsalioPushObject run() throws ObsalioException {
                return ObsalioPushService.getNotification(pushId);
            }
        };
        BackgroundService.execute(task);
    }

    /**
     * Returns the push content for the id, taking it from the incoming push JSON when the ids
     * match and otherwise from the network. The cached JSON holds the push under
     * result.notification, while the fetched JSON's "result" object is returned as is.
     */
    private static JSONObject getRichPushContent(String richMessageId) throws ObsalioException {
        JSONObject respResultJson = null;
        String respContent = null;
        if(INCOMING_RICH_PUSH_JSON_STRING != null) {
            respContent = INCOMING_RICH_PUSH_JSON_STRING;
            // The cache is cleared before it is parsed, so an invalid or mismatching cached string
            // is used at most once and never reused for a later id.
            INCOMING_RICH_PUSH_JSON_STRING = null;
            try {
                JSONObject respJson = new JSONObject(respContent);
                respResultJson = respJson.getJSONObject("result");
                respResultJson = respResultJson.getJSONObject("notification");
                String notificationId = respResultJson.getString("notificationId");
                if(richMessageId.equals(notificationId)) {
                    // Incoming push already carries the content.
                    return respResultJson;
                } else {
                    respResultJson = null;
                    respContent = null;
                }
            } catch (JSONException e) {
                respResultJson = null;
                respContent = null;
            }
        }
        String url = URLConstants.API_OBSALIO_URL + "/push/1.4/notification/" + richMessageId;

        // A null parameter map is passed here, unlike the empty map in getNotification.
        respContent = ObsalioConnectionUtils.makeGetRequest(url, null);
        if (StringUtils.isNotBlank(respContent)) {
            try {
                JSONObject respJson = new JSONObject(respContent);
                respResultJson = respJson.getJSONObject("result");
            } catch (JSONException e) {
                throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "JSON is invalid.");
            }
        } else {
            // A blank response yields an empty object instead of null; convertPushObject then
            // fails on "pushType" and returns an empty ObsalioRichPushObject.
            respResultJson = new JSONObject();
        }
        return respResultJson;
    }

    /**
     * Passes a null callback, so link clicks fall back to the built-in handling of market links.
     */
    public static void handleRichPushWithId(final WebView richPushWebView, final String messageId) throws ObsalioException {
        handleRichPushWithId(richPushWebView, messageId, null);
    }

    /**
     * Must run on the UI thread, since it creates and shows a ProgressDialog; the WebView's
     * context must also be an Activity, because it is cast to one when the content arrives.
     */
    public static void handleRichPushWithId(final WebView richPushWebView, final String messageId, final ObsalioWebViewCallback callback)
            throws ObsalioException {
        // The read event is sent before the WebView is validated, so it goes out even when the
        // WebView is null; its failures are only logged.
        try {
            // send push read event for backend
            JSONObject eventData = new JSONObject();
            String[] pushIdList = new String[] { messageId };
            // The payload lists one id, for example {"pushIdList":["abc"]} for message id "abc".
            JSONArray pushIdArray = new JSONArray(Arrays.asList(pushIdList));
            eventData.put("pushIdList", pushIdArray);
            ObsalioEvent.sendEvent("nm:PushReadEvent", eventData);
        } catch (Exception e) {
            Logging.warn("ObsalioPushService", "Error when sending push read event.", e);
        }

        if (richPushWebView == null) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Push WebView cannot be null!");
        } else {
            // The WebView is kept in a static field on ObsalioActivity, so the last handled rich
            // push WebView stays reachable from there.
            ObsalioActivity.webView = richPushWebView;
        }
        
        final ProgressDialog progressDialog = new ProgressDialog(richPushWebView.getContext());
        // The dialog can be cancelled by the user; it is also dismissed on the first page finish,
        // on a JSON error and on fetch failure.
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        getRichPushContentInBackground(messageId, new ObsalioCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject pushContent) {
                final ObsalioPushObject richPush = convertPushObject(pushContent);
                // latestPush is updated only when the content converts to a rich push object and
                // the intent service's sip value is null or "1".
                if(richPush instanceof ObsalioRichPushObject && (ObsalioIntentService.getSip() == null || ObsalioIntentService.getSip().equals("1"))){
                    latestPush = (ObsalioRichPushObject) richPush;
                }
                Activity activity = (Activity)(richPushWebView.getContext());
                // The callback may run off the main thread, so all WebView changes are posted to
                // the activity's UI thread.
                activity.runOnUiThread(new Runnable(){
                    public void run() {
                        try {
                            // JavaScript is enabled for the push page while file access is turned
                            // off; content access is turned off only above API 10.
                            richPushWebView.getSettings().setJavaScriptEnabled(true);
                            richPushWebView.getSettings().setAllowFileAccess(false);
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                richPushWebView.getSettings().setAllowContentAccess(false);
                            }
                            // The event handler interface is added only from API 17 on; createTime
                            // stays null when the push has no create date.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                Long createTime = null;
                                if(richPush!= null && richPush.getCreateDate() != null) {
                                    createTime = richPush.getCreateDate().getTime();
                                }
                                richPushWebView.addJavascriptInterface(new JavascriptEventHandler(messageId, createTime),"jsEventHandler");
                            }
                            // Reset before each load so onPageFinished can recognize the first
                            // finished page of this push.
                            isFirstPageLoad = true;
                            // A fallback object from a failed conversion has no push type, so it
                            // takes the HTML branch, where getString("richPushHtml") on empty
                            // content throws JSONException and the dialog is dismissed below.
                            if (richPush.getPushType() == ObsalioPushObject.NotificationType.URLPUSH) {
                                String pushURL = pushContent.getString("urlPushUrl");
                                if(!pushURL.startsWith("http")){
                                    pushURL = "http://"+pushURL;
                                }
                                richPushWebView.loadUrl(pushURL);
                            } else {
                                String pushData = pushContent.getString("richPushHtml");
                                richPushWebView.loadDataWithBaseURL("", pushData, "text/html", "UTF-8", "");
                            }

                            // Page console output is forwarded to the warning log with its source
                            // and line; returning true marks the message as handled.
                            richPushWebView.setWebChromeClient(new WebChromeClient(){
                                @Override
                                public boolean onConsoleMessage(ConsoleMessage cm) {
                                    Logging.warn("ObsalioPushService", cm.message() + " -- From line "
                                            + cm.lineNumber() + " of " + cm.sourceId());
                                    return true;
                                }});
                            
                            // A caller callback decides every link by itself; without one,
                            // "market" links are handed to an ACTION_VIEW intent and all other
                            // links load inside the WebView.
                            richPushWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    boolean result = false;
                                    if (callback != null) {
                                        result = callback.shouldOverrideUrlLoading(view, url);
                                    } else if (Uri.parse(url).getScheme().equals("market")) {
                                        try {
                                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                            marketIntent.setData(Uri.parse(url));
                                            Activity host = (Activity) view.getContext();
                                            host.startActivity(marketIntent);
                                            result = true;
                                        } catch (ActivityNotFoundException e) {
                                            // Returning true even when no activity can open the
                                            // market link keeps the WebView from trying to load
                                            // it.
                                            result = true;
                                        }
                                    }
                                    return result;
                                }
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(richPushWebView, url);
                                    // The inject script is added only for URL pushes and only on
                                    // the first finished page; the script URL goes through
                                    // toJavascriptString so it becomes a quoted JavaScript string
                                    // literal.
                                    if (richPush.getPushType() == ObsalioPushObject.NotificationType.URLPUSH) {
                                        try {
                                            if(isFirstPageLoad){
                                                String scriptUrl = pushContent.getString("injectRichPushScript");
                                                richPushWebView.loadUrl("javascript: (function() { var script=document.createElement(\'script\');script.type=\'text/javascript\';script.src=" + toJavascriptString(scriptUrl)
                                                        + ";document.getElementsByTagName(\'head\').item(0).appendChild(script);})()");
                                            }
                                        } catch (JSONException e) {
                                            Logging.warn("ObsalioPushService", "Json is invalid, script url can not found.");
                                        }
                                    }
                                    // Cleared on every finish, so a redirect or an in-page
                                    // navigation does not inject the script a second time.
                                    isFirstPageLoad = false;
                                    dismissDialog(progressDialog);
                                }

                                
                            });
    
                        } catch (JSONException e) {
                            // A JSON error inside UI setup is only logged; settings and loads made
                            // before the failing step stay in effect.
                            Logging.warn("ObsalioPushService", "Json is invalid");
                            dismissDialog(progressDialog);
                        }
                    }
                    
                });
            }

            @Override
            public void onFail(ObsalioException exception) {
                // Fetch failures are logged and the dialog closed; nothing is loaded into the
                // WebView.
                Logging.error("ObsalioPushService", "Failed to load rich push.", exception);
                dismissDialog(progressDialog);
            }
            
            // The isShowing guard lets onPageFinished call this on every page without error, and
            // the catch covers a dialog whose activity window is already gone.
            private void dismissDialog(ProgressDialog progressDialog) {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        Logging.error("ObsalioPushService", "Dismiss dialog failed, is your activity alive?");
                    }
                }
            }
        });
    }

    private static String toJavascriptString(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * Never returns null: a failure while reading any required field replaces the result with an
     * empty ObsalioRichPushObject. RICH and URLPUSH produce ObsalioRichPushObject and every other
     * known type a plain ObsalioPushObject, while an unknown type name fails valueOf and takes the
     * fallback.
     */
    private static ObsalioPushObject convertPushObject(JSONObject respResult) {
        ObsalioPushObject push = null;
        try {
            ObsalioPushObject.NotificationType pushType = ObsalioPushObject.NotificationType.valueOf(respResult.getString("pushType"));
            if(pushType == ObsalioPushObject.NotificationType.RICH) {
                push = new ObsalioRichPushObject();
                // Expiration and create dates are read as epoch milliseconds.
                if (respResult.has("expirationDate")) {
                    ((ObsalioRichPushObject) push).setExpirationDate(new Date(respResult.getLong("expirationDate")));
                }
                ((ObsalioRichPushObject) push).setRichPushHtml(respResult.getString("richPushHtml"));
            } else if(pushType == ObsalioPushObject.NotificationType.URLPUSH ) {
                // For URL pushes the page URL is stored in the richPushHtml field, next to the
                // script to inject, which is required and makes the conversion fail when missing.
                push = new ObsalioRichPushObject();
                ((ObsalioRichPushObject) push).setRichPushHtml(respResult.getString("urlPushUrl"));
                ((ObsalioRichPushObject) push).setInjectScript(respResult.getString("injectRichPushScript"));
            }else {
                push = new ObsalioPushObject();
            }
            // Missing dates get defaults: the create date falls back to the current time and the
            // send date to the create date.
            if (respResult.has("createDate")) {
                push.setCreateDate(new Date(respResult.getLong("createDate")));
            }else {
                push.setCreateDate(new Date());
            }
            if (respResult.has("sendDate")) {
                push.setSendDate(new Date(respResult.getLong("sendDate")));
            } else {
                push.setSendDate(push.getCreateDate());
            }
            // notificationId, message and title are required; a missing one sends the whole
            // conversion to the fallback object.
            push.setNotificationId(respResult.getString("notificationId"));
            push.setMessage(respResult.getString("message"));
            // Every converted push is marked READ, whatever its state on the server.
            push.setPushStatus(ObsalioPushObject.PushStatus.READ);
            push.setTitle(respResult.getString("title"));
            push.setPushType(ObsalioPushObject.NotificationType.valueOf(respResult.getString("pushType")));

            // Custom data errors are caught separately, so a bad customJson or eventCustomJson
            // only loses that data and keeps the rest of the push.
            try {
                if (respResult.has("customJson")) {
                    JSONObject customDataJson = respResult.getJSONObject("customJson");
                    Iterator<String> keys = customDataJson.keys();
                    Map<String, String> customData = new HashMap<String, String>();
                    while(keys.hasNext()){
                        String key = keys.next();
                        customData.put(key, customDataJson.getString(key));
                    }
                    push.setCustomData(customData);
                }
                // Event custom values are turned into strings with String.valueOf, and a key that
                // cannot be read is logged and skipped while the other keys are still collected.
                if (respResult.has("eventCustomJson")) {
                    JSONObject customDataJson = respResult.getJSONObject("eventCustomJson");
                    Iterator<String> keys = customDataJson.keys();
                    Map<String, String> customData = new HashMap<String, String>();
                    while(keys.hasNext()){
                        try {
                            String key = keys.next();
                            customData.put(key, String.valueOf(customDataJson.get(key)));
                        } catch (Exception e) {
                            Logging.error("ObsalioPushService", "Custom event data can not be read.", e);
                        }
                    }
                    push.setEventCustomData(customData);
                }
            } catch (Exception e) {
                Logging.error("ObsalioPushService", "Cannot read custom json for push!", e);
            }

            // Category and logo URL are optional and left unset when absent.
            if (respResult.has("category")) {
                push.setCategory(respResult.getString("category"));
            }
            if (respResult.has("pushLogoUrl")) {
                push.setLogoUrl(respResult.getString("pushLogoUrl"));
            }
        } catch (Exception e) {
            Logging.error("ObsalioPushService", "convertPushObject method failed", e);
            push = new ObsalioRichPushObject();
        }
        return push;
    }

    /**
     * When push is received, it checks if it is a rich push or not.
     */
    public static boolean isRichPush() {
        // Both URLPUSH and RICH count as rich; a null push type counts as not rich.
        String pushType = ObsalioIntentService.getPushType();
        return pushType != null ? pushType.equals("URLPUSH") || pushType.equals("RICH") : false;
    }

    /**
     * True only for the URLPUSH type; a null type gives false.
     */
    private static boolean isURLPush() {
        String pushType = ObsalioIntentService.getPushType();
        return pushType != null ? pushType.equals("URLPUSH") : false;
    }

    /**
     * Returns the message kept by the intent service for the current push.
     */
    public static String getPushMessage() {
        return ObsalioIntentService.getMessage();
    }

    /**
     * Handles rich push and shows content from Obsalio in a new WebView
     * added to the given activity.
     * 
     * @param pushActivity
     * @return true if the received push is a rich push
     * @throws ObsalioException
     */
    public static boolean handleRichPush(final Activity pushActivity) throws ObsalioException {
        // Delegates with an empty interface list, so no JavaScript interface is added to the
        // WebView.
        List<ObsalioJavascriptInterface> javascriptInterfaces =  new ArrayList<ObsalioJavascriptInterface>();
        return handleRichPush(pushActivity, javascriptInterfaces);
    }
    
    /**
     * Handles rich push and shows content from Obsalio in a new WebView
     * added to the given activity.
     * 
     * @param pushActivity
     * @param javascriptInterface
     * @return true if the received push is a rich push
     * @throws ObsalioException
     */
    public static boolean handleRichPush(final Activity pushActivity, ObsalioJavascriptInterface javascriptInterface) throws ObsalioException {
        // Wraps the single interface in a list; a null interface becomes a null element in that
        // list.
        List<ObsalioJavascriptInterface> javascriptInterfaces =  new ArrayList<ObsalioJavascriptInterface>();
        javascriptInterfaces.add(javascriptInterface);
        return handleRichPush(pushActivity, javascriptInterfaces);
    }

    
    /**
     * Handles rich push and shows content from Obsalio in a new WebView
     * added to the given activity.
     * 
     * @param pushActivity
     * @param javascriptInterfaces
     * @return true if the received push is a rich push
     * @throws ObsalioException
     */
    public static boolean handleRichPush(final Activity pushActivity, List<ObsalioJavascriptInterface> javascriptInterfaces) throws ObsalioException {
        // Returns true for every rich push, even when the intent has no "obsalio_pushId" extra and
        // no WebView is added.
        boolean result = false;
        if (ObsalioPushService.isRichPush()) {
            Bundle bundle = pushActivity.getIntent().getExtras();
            if (bundle != null && bundle.containsKey("obsalio_pushId")) {
                String pushId = bundle.getString("obsalio_pushId");

                // A new full-size WebView is added on top of the activity's content view, so this
                // must run on the UI thread after the activity exists.
                final WebView webView = new WebView(pushActivity);
                // Interfaces are added only from API 17 on and only when the list is not null;
                // each is registered under its own name.
                if(javascriptInterfaces != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    for (ObsalioJavascriptInterface jInterface : javascriptInterfaces) {
                        webView.addJavascriptInterface(jInterface.getObject(), jInterface.getName());
                    }
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Keeps the soft keyboard hidden while the push page covers the screen.
                pushActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                ViewGroup content = pushActivity.findViewById(android.R.id.content);
                content.addView(webView, layoutParams);
                // No callback is passed, so link handling inside the push page follows the
                // built-in market rule.
                ObsalioPushService.handleRichPushWithId(webView, pushId);
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Enables push inbox. The setting is stored on the device.
     */
    public static void enablePushInbox() {
        // The flag goes to local session storage under group and key "pushInboxEnabled" once the
        // API key check has run.
        Obsalio.checkApiKey();
        ObsalioLocalSession.getInstance(Obsalio.getContext()).put("pushInboxEnabled", "pushInboxEnabled", true);
    }

    /**
     * Disables push inbox. The setting is stored on the device.
     */
    public static void disablePushInbox() {
        // Writes false to the same stored flag that enablePushInbox sets.
        Obsalio.checkApiKey();
        ObsalioLocalSession.getInstance(Obsalio.getContext()).put("pushInboxEnabled", "pushInboxEnabled", false);
    }

    /**
     * Adds a full-size WebView only when the clicked button's action is WEB_PAGE; a
     * "clickedButton" value of "1" means the first button (fb_ extras) and any other value the
     * second (sb_ extras).
     */
    public static boolean handleInteractivePush(final Activity activity) {
        boolean result = false;
        if ("INTERACTIVE".equals(ObsalioIntentService.getPushType())) {
            final WebView webView = new WebView(activity);
            Intent intent = activity.getIntent();
            boolean webPageExists = false;
            if (intent.hasExtra("clickedButton")) {
                if (intent.getStringExtra("clickedButton").equals("1")) {
                    String fb_action = intent.getStringExtra("fb_act");
                    if ("WEB_PAGE".equals(fb_action)) {
                        webPageExists = true;
                    }
                } else {
                    String sb_action = intent.getStringExtra("sb_act");
                    if ("WEB_PAGE".equals(sb_action)) {
                        webPageExists = true;
                    }
                }
            }
            if (webPageExists) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(webView, layoutParams);
                // The result is that of the intent-based overload, which opens the page URL stored
                // with the chosen button.
                result = handleInteractivePush(activity.getIntent(), webView);
            }

        }
        return result;
    }

    /**
     * Loads the clicked button's page into the given WebView and returns true only when a
     * non-blank URL was found. For example, clickedButton "2" with sb_act "WEB_PAGE" and sb_pg set
     * loads sb_pg, while an action other than WEB_PAGE returns false at once.
     */
    public static boolean handleInteractivePush(final Intent intent, WebView webView) {
        boolean result = false;
        if ("INTERACTIVE".equals(ObsalioIntentService.getPushType())) {
            String url = null;
            if (intent.hasExtra("clickedButton")) {
                if (intent.getStringExtra("clickedButton").equals("1")) {
                    String fb_action = intent.getStringExtra("fb_act");
                    if ("WEB_PAGE".equals(fb_action)) {
                        url = intent.getStringExtra("fb_pg");
                    } else {
                        return result;
                    }
                } else {
                    String sb_action = intent.getStringExtra("sb_act");
                    if ("WEB_PAGE".equals(sb_action)) {
                        url = intent.getStringExtra("sb_pg");
                    } else {
                        return result;
                    }
                }
            }
            // Without a "clickedButton" extra the URL stays null, so the WebView is left untouched
            // and false is returned.
            if (StringUtils.isNotBlank(url)) {
                final ProgressDialog progressDialog = new ProgressDialog(webView.getContext());
                progressDialog.setMessage("Loading..");
                progressDialog.show();

                // Links follow the same market rule as rich pushes, with no caller callback; every
                // finished page tries to close the progress dialog.
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean result = false;
                        if (Uri.parse(url).getScheme().equals("market")) {
                            try {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse(url));
                                Activity host = (Activity) view.getContext();
                                host.startActivity(marketIntent);
                                result = true;
                            } catch (ActivityNotFoundException e) {
                                result = true;
                            }
                        }
                        return result;
                    }
                    
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        try {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                    }
                });

                // JavaScript stays on while file and content access stay off; wide viewport with
                // overview mode fits the page to the screen and zoom controls are enabled.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(false);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    webView.getSettings().setAllowContentAccess(false);
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                webView.setScrollbarFadingEnabled(false);
                webView.getSettings().setBuiltInZoomControls(true);

                webView.loadUrl(url);
                result = true;
            }
        }
        return result;
    }

    /**
     * Runs the blocking save on the BackgroundService and reports success or failure through the
     * callback.
     */
    public static void savePushActionButtonSetInBackground(final ObsalioPushActionButtonSetList buttonSetList, ObsalioCallback<Void> callback) {
        BackgroundService<Void> service = new BackgroundService<Void>(callback) {
            @Override
            public Void run() throws ObsalioException {
                savePushActionButtonSet(buttonSetList);
                return null;
            }
        };
        BackgroundService.execute(service);
    }
    /**
     * Posts each set's name and both button labels, for example
     * {"bs":[{"n":"yesno","f":"Yes","s":"No"}]}, unless the local copy already matches. Below API
     * 16 it throws before the permission check; every set must hold at least two buttons, and only
     * the first two are read.
     */
    public static void savePushActionButtonSet(ObsalioPushActionButtonSetList buttonSetList) throws ObsalioException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_ERROR, "Actions can be used over API level 15.");
        }
        AppConfig.checkServicePermission("INTERACTIVE_PUSH");
        // When every set matches its stored copy, no request is sent at all.
        if(isActionSaved(buttonSetList)){
            return;
        }
        HttpClient httpClient = new DefaultHttpClient();
        JSONObject params = new JSONObject();
        try {
            List<ObsalioPushActionButtonSet> buttonSets =buttonSetList.getButtonSets();
            JSONArray array = new JSONArray();
            for (ObsalioPushActionButtonSet buttonSet : buttonSets) {
                List<ObsalioPushActionButton> buttons = buttonSet.getButtons();
                ObsalioPushActionButton fb = buttons.get(0);
                ObsalioPushActionButton sb = buttons.get(1);
                JSONObject obj = new JSONObject();
                // putOpt skips null values, so a set or label that is null is left out of its
                // object instead of being sent as null.
                obj.putOpt("n", buttonSet.getName());
                obj.putOpt("f", fb.getLabel());
                obj.putOpt("s", sb.getLabel());
                array.put(obj);
            }
            params.putOpt("bs", array);
            String url = URLConstants.PUSH_REST_URL + "/1.4/saveButtonSets";
            
            HttpPost httpPost = new HttpPost(url);

            httpPost.setHeader("X-obsalio-api-key", Obsalio.getSecurityToken(Obsalio.getContext()));
            httpPost.addHeader("X-obsalio-sdk", "android");
            httpPost.addHeader("X-obsalio-sdk-version", "2.9.7");
            httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");

            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            httpPost.setEntity(entity);

            final HttpResponse response = httpClient.execute(httpPost);
            if (response != null) {
                int httpCode = response.getStatusLine().getStatusCode();
                HttpEntity respEntity = response.getEntity();
                if (respEntity != null) {
                    String resultString = StringUtils.convertInputStreamToString(respEntity.getContent());
                    JSONObject respJson = new JSONObject(resultString);
                    if (httpCode == 200) {
                        if (respJson.getInt("code") == 1000) {
                            // The local copy is saved only on code 1000; any other code leaves
                            // storage as it was, so the next call sends the sets again.
                            saveActionButtonSetsToSharedPref(buttonSetList);
                        }
                    } else {
                        if (respJson.has("message")) {
                            throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, respJson.getString("message"));
                        } else {
                            throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                                    "Http exception occurred while saving set. HTTP Code : " + httpCode);
                        }
                    }
                } else {
                    throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response entity is null!");
                }
            } else {
                throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response is null!");
            }
        } catch (Exception e) {
            // This catch also catches the ObsalioExceptions thrown above, so they reach the caller
            // wrapped inside another ObsalioException.
            throw new ObsalioException(e);
        } finally {
            // Only the connection manager is shut down here; the request object is not aborted as
            // in the other calls.
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Returns true only when every set has a stored copy that matches its action activity name,
     * both labels, both icon names and both perform-in-background flags. A missing copy, any
     * difference or a read error gives false, and an empty set list gives true, so nothing is
     * sent.
     */
    private static boolean isActionSaved(ObsalioPushActionButtonSetList buttonSetList) {
        ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(Obsalio.getContext());
        List<ObsalioPushActionButtonSet> buttonSets = buttonSetList.getButtonSets();
        for (ObsalioPushActionButtonSet buttonSet : buttonSets) {
            try {
                String bs = localSession.getString("notificationStyleActions", buttonSet.getName(), null);
                if (StringUtils.isNotBlank(bs)) {
                    JSONObject obj = new JSONObject(bs);
                    String fbt = obj.getString("fbt");
                    String sbt = obj.getString("sbt");
                    String fin = obj.getString("fbi");
                    String sin = obj.getString("sbi");
                    String paa = obj.getString("aa");
                    // The stored "fb_dismiss" and "sb_dismiss" values are the ones
                    // saveActionButtonSetsToSharedPref takes from isPerformInBackground.
                    Boolean fbd = obj.getBoolean("fb_dismiss");
                    Boolean sbd = obj.getBoolean("sb_dismiss");

                    ObsalioPushActionButton fb = buttonSet.getButtons().get(0);
                    ObsalioPushActionButton sb = buttonSet.getButtons().get(1);
                    // An empty branch means this set matches; the loop goes on to the next set.
                    if (buttonSet.getActionActivity().getName().equals(paa) && fb.getLabel().equals(fbt) && sb.getLabel().equals(sbt)
                            && fb.getIconName().equals(fin) && sb.getIconName().equals(sin) && fb.isPerformInBackground() == fbd
                            && sb.isPerformInBackground() == sbd) {
                    } else {
                        Logging.info("ObsalioPushService", "Action check successful! Changes detected. Creating action..");
                        return false;
                    }
                } else {
                    Logging.info("ObsalioPushService", "Action check successful! No action found. Creating action..");
                    return false;
                }
            } catch (Exception e) {
                Logging.error("ObsalioPushService", "Action check failed! Recreating action..", e);
                return false;
            }
        }
        Logging.info("ObsalioPushService", "Action check successful! No changes detected.");
        return true;
    }
    
    /**
     * Stores one JSON string per set under group "notificationStyleActions" keyed by set name,
     * using the local keys isActionSaved reads ("fbt", "sbt" and the rest) rather than the server
     * keys "n", "f" and "s". A set that fails is logged and skipped, so the next check sees it as
     * missing and sends everything again.
     */
    private static void saveActionButtonSetsToSharedPref(ObsalioPushActionButtonSetList buttonSetList) {
        ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(Obsalio.getContext());
        List<ObsalioPushActionButtonSet> buttonSets = buttonSetList.getButtonSets();
        for (ObsalioPushActionButtonSet buttonSet : buttonSets) {
            try {
                ObsalioPushActionButton fb = buttonSet.getButtons().get(0);
                ObsalioPushActionButton sb = buttonSet.getButtons().get(1);
                JSONObject obj = new JSONObject();
                obj.putOpt("fbt", fb.getLabel());
                obj.putOpt("sbt", sb.getLabel());
                obj.putOpt("fbi", fb.getIconName());
                obj.putOpt("sbi", sb.getIconName());
                obj.putOpt("aa", buttonSet.getActionActivity().getName());
                obj.putOpt("fb_dismiss", fb.isPerformInBackground());
                obj.putOpt("sb_dismiss", sb.isPerformInBackground());
                localSession.put("notificationStyleActions", buttonSet.getName(), obj.toString());
            } catch (Exception e) {
                Logging.error("ObsalioPushService", "Saving action failed!", e);
            }
        }
    }

}
