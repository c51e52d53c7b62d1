/*
 * Builds a push request from one ObsalioPushObject plus class-level targeting state, posts it as
 * JSON to the push REST endpoint and turns the HTTP outcome into ObsalioException. The static
 * setters fill fields (platform flags, circle or box location, tags, custom-field filters) that
 * every later sendPushNotification call reads; nothing here resets them after a send, so targeting
 * carries over between pushes. sendPushNotification validates, fills "notification" and "target"
 * objects plus a session id into one params object, then sends it. The background variants run
 * that same call through BackgroundService.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class helps sending push notification to devices over Obsalio servers.
 */
public class ObsalioPushSender{
	/**
	 * Three states: null means no location filter, true selects the box fields and false the
	 * circle fields; whichever of setBoxPush or setCirclePush ran last wins.
	 */
	private static Boolean isBoxPush = null;
	private static boolean sendToIOS;
	private static boolean sendToAndroid;
	private static ObsalioGeoLocation centerPoint;
	private static ObsalioGeoLocation firstPoint;
	private static ObsalioGeoLocation secondPoint;
	private static double distance;
	/**
	 * Accumulates across calls; putting an existing key replaces its value, and entries are never
	 * removed here.
	 */
	private static Map<String,Object> customFields = new HashMap<String, Object>();
	private static List<String> tags = new ArrayList<String>();


	public static void setCirclePush(final ObsalioGeoLocation startLocation, double distance){
		centerPoint = startLocation;
		ObsalioPushSender.distance = distance;
		isBoxPush = false;
	}
	
	public static void setBoxPush(final ObsalioGeoLocation firstPoint, final ObsalioGeoLocation secondPoint){
		ObsalioPushSender.firstPoint = firstPoint;
		ObsalioPushSender.secondPoint = secondPoint;
		isBoxPush = true;
	}

	public static void whereCustomFieldEqual(String key, Object value) {
		customFields.put(key, value);
	}
 
	public static void setSendToAndroid(final boolean sendToAndroid) {
		ObsalioPushSender.sendToAndroid = sendToAndroid;
	}

	public static void setSendToIOS(final boolean sendToIOS) {
		ObsalioPushSender.sendToIOS = sendToIOS;
	}

	/**
	 * Keeps the caller's list itself, so later addTag calls add to that list; passing null turns
	 * tag targeting off and makes addTag do nothing.
	 */
	public static void setTags(List<String> tags){
		ObsalioPushSender.tags = tags;
	}

	/**
	 * Blank tags are skipped, while a repeated tag is added again.
	 */
	public static void addTag(String tag){
		if(StringUtils.isNotBlank(tag) && tags != null){
			tags.add(tag);
		}
	}

	/**
	 * Returns the shared static list, so changes made through it alter what every later send
	 * targets.
	 */
	public List<String> getTags(){
		return ObsalioPushSender.tags;
	}

    /**
	 * This method sends the given push to devices in background
	 * @param push
	 * @param callback
	 */
	 public static void sendPushNotificationInBackground(final ObsalioPushObject push, ObsalioCallback<Void> callback){
		 // The callback may be null, as the one-argument overload passes; the push object is
		 // captured and sent later on the service's thread.
		 BackgroundService<Void> pushService = new BackgroundService<Void>(callback) {
			@Override
			public Void run() throws ObsalioException {
				sendPushNotification(push);
				return null;
			}
		 };
		 BackgroundService.execute(pushService);
	 }
	 
		/**
		 * This method sends the given push to devices in background
		 * @param push
		 */
	 public static void sendPushNotificationInBackground(final ObsalioPushObject push){
		 sendPushNotificationInBackground(push, null);
	 }
		
	 /**
	  * This method sends the given push notification to the targeted devices
	  * @param push
	 * @throws ObsalioException 
	  */
	  public static void sendPushNotification(final ObsalioPushObject push) throws ObsalioException{
			// These checks run before the null and message checks, so a missing key or permission
			// is reported first.
			Obsalio.checkApiKey();
			AppConfig.checkServicePermission("PUSH_BROADCAST");

			if(push == null){
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Push notification cannot be null!");
			}
			// Only the message is required; a blank title is replaced with a default below.
			if(!StringUtils.isNotBlank(push.getMessage())){
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Push message cannot be null!");
			}
			
			List<String> pushChannels = new ArrayList<String>();
			
			if(sendToAndroid){
				pushChannels.add("ANDROID");
			}
			
			if(sendToIOS){
				pushChannels.add("IOS");
			}
			
			// Both flags start false, so a send fails here until at least one platform has been
			// enabled.
			if(pushChannels.size() == 0){
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION,
						"You should define at least one push channel. Use setSendToAndroid(boolean) and setSendToIOS(boolean) methods.");
			}
			
			// convert push channels to jsonarray
            JSONArray array = new JSONArray(pushChannels);
            
			JSONObject target = new JSONObject();
			JSONObject notification = new JSONObject();
			JSONObject params = new JSONObject();
			HttpClient client = new DefaultHttpClient();
			// Stays 0 until a response arrives; the JSON catch relies on this, e.g. a
			// JSONException while building the body leaves 0, which is not 200, so it ends as an
			// HTTP error with code 0.
			int statusCode = 0;
			
			try {
				notification.put("title", (StringUtils.isNotBlank(push.getTitle()))? push.getTitle() : "Sent from Android SDK");
				notification.put("notificationMsg", push.getMessage());
				
				// setCustomData(null) is allowed, in which case the key is left out of the body.
				if (push.getCustomData() != null){
					JSONObject customJson = new JSONObject(push.getCustomData());
					notification.put("customJson", customJson);
				}
				
				// Only the rich subclass carries HTML, so plain pushes send no richPushHtml key.
				if(push instanceof ObsalioRichPushObject){
					String html = ((ObsalioRichPushObject)push).getRichPushHtml();
					notification.put("richPushHtml", html);
				}
				
				if(push.isBackgroundPush()){
					notification.put("sendInBackground", true);
				}
				
				// The location permission is checked only when a location filter was set; a box
				// sends two corner points, a circle sends one centre point and the distance, all
				// as strings.
				if(isBoxPush != null){
					AppConfig.checkServicePermission("RICHPUSH_LOCATION");
					JSONObject loc = new JSONObject();
					if(isBoxPush){//box push
						loc.put("locationType", "BOX");
						loc.put("lat1", Double.toString(firstPoint.getLatitude()));
						loc.put("lng1", Double.toString(firstPoint.getLongitude()));
						loc.put("lat2", Double.toString(secondPoint.getLatitude()));
						loc.put("lng2", Double.toString(secondPoint.getLongitude()));
					} else {//circle push
						loc.put("locationType", "CIRCLE");
						loc.put("lat1", Double.toString(centerPoint.getLatitude()));
						loc.put("lng1", Double.toString(centerPoint.getLongitude()));
						loc.put("distance", Double.toString(distance));
					}
					target.put("pushLocation", loc);
				}
				
				target.put("platforms", array);

				// Tags and custom fields each require the segmentation permission, checked only
				// when that filter is non-empty.
				if(tags != null && !(tags.isEmpty())){
					AppConfig.checkServicePermission("PUSH_SEGMENTATION");
					JSONArray tagsArray = new JSONArray(tags);
					target.put("tags", tagsArray);
				}

				if(!customFields.isEmpty()) {
					AppConfig.checkServicePermission("PUSH_SEGMENTATION");
					JSONObject customFieldsJson = new JSONObject(customFields);
					target.put("customFields", customFieldsJson);
				}
				
				params.put("target", target);
				params.put("notification", notification);
				// Getting the session id also refreshes its stored last-use time, so each send
				// extends the current session.
				params.put("sid", Session.getSessionId());
				
				String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
				
				String url = URLConstants.PUSH_REST_URL + "/1.4/notification";
				HttpPost post = new HttpPost(url);
				post.setHeader("X-obsalio-api-key", apiKey);
				post.addHeader("X-obsalio-sdk", "android");
				post.addHeader("X-obsalio-sdk-version", "2.9.7");
				post.addHeader("Content-Type", "application/json;charset=UTF-8");
				post.setEntity(new StringEntity(params.toString(), "UTF-8"));
				HttpResponse response = client.execute(post);
				if (response == null) {
					throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response of sending push is null");
				}
				statusCode = response.getStatusLine().getStatusCode();
				HttpEntity responseEntity = response.getEntity();
				if(responseEntity != null){
					String responseStr = StringUtils.convertInputStreamToString(responseEntity.getContent());
					JSONObject json = new JSONObject(responseStr);
					
					// 400 and 500 replies use the server's message when the body has one; any
					// other non-200 code, such as 404, gets the generic text.
					if (statusCode == HttpStatus.SC_BAD_REQUEST || statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
						if (json.has("message"))
							throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, json.getString("message"));
						else
							throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
									"Http exception occurred while sending push with HTTP Code : " + statusCode);
					} 
					else if (statusCode != HttpStatus.SC_OK)
						throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
								"Http exception occurred while sending push with HTTP Code : " + statusCode);
				}
			} catch (UnsupportedEncodingException e) {
				// UnsupportedEncodingException and ClientProtocolException both extend
				// IOException, so they must be caught before it to keep their own error codes.
				throw new ObsalioException(ObsalioException.ErrorCode.EC_UNSUPPORTED_ENCODING, "Entity encoding is not supported!");
			} catch (ClientProtocolException e) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
						"Protocol exception occurred while sending notification to devices!");
			} catch (IOException e) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION,
						"IO Exception occurred while sending notification to devices!");
			} catch (JSONException e) {
				// If the request got a 200 but the reply was not valid JSON, the error is only
				// logged and the send counts as successful.
				Logging.warn("ObsalioPushSender", "JSON Convert Error!", e);
				// A body that is not JSON, such as a gateway's error page, still fails on its status.
				if (statusCode != HttpStatus.SC_OK)
					throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
							"Http exception occurred while sending push with HTTP Code : " + statusCode);
			} finally {
				// A new client is made for each send, and shutting its connection manager here
				// releases it on success and on every thrown error.
				client.getConnectionManager().shutdown();
			}
	  }
}
