/*
 * Starts a session with the server and applies what it sends back. initSession wraps the caller's
 * callback in one that parses the reply, initSessionInternal fetches the device id, and
 * getSessionParams, run through a BackgroundService, builds the JSON body and posts it. A
 * successful reply updates app config, pop-ups, stored rich push JSON and push registration, then
 * reports success. Any failure arms a connectivity listener whose handler calls initSession again,
 * through the shared static listener and handler.
 */
package com.obsalio.mobile;

import android.os.Handler;
import android.os.Message;

import com.obsalio.mobile.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages session initialization.
 * 
 */
//package
class SessionManager {
	
	private static final String LOG_TAG = "Obsalio SessionManager";
	
	//broadcast receiver for detecting network connectivity
	private static NetworkConnectivityListener connectivityListener = new NetworkConnectivityListener();
	/**
	 * Created lazily by setConnectionHandler and then reused, so it keeps the callback captured
	 * when it was first created.
	 */
	private static Handler connectionHandler;
	
	/**
	 * This method initializes the session on the server.
	 * As a response, this method receives some information from server and settings apply to actual session.
	 * On failure, initialization is retried when network connectivity changes.
	 *
	 * @param callback a ObsalioCallback to get result.
	 */
	static void initSession(final ObsalioCallback<Void> callback){
		// Every exception thrown while parsing or applying the reply lands in onException, so a
		// malformed reply is handled like a network failure and arms a retry. A blank body skips
		// all steps and calls neither callback method.
		ObsalioCallback<String> obsalioCallback = new ObsalioCallback<String>(){
			@Override
			public void onSuccess(String response) {
				boolean isResponseNotBlank = StringUtils.isNotBlank(response);
				try {
					if (isResponseNotBlank) {
						Logging.info(LOG_TAG, "Session initialized successfully. Response is: " + response);
						
						JSONObject responseJson = new JSONObject(response);
						
						// Check if any update is needed
						if(AppConfig.isUpdateNeeded()){
							// Apply app config from response, if present
							if(responseJson.has("cfg")){
								JSONObject appConfig = responseJson.getJSONObject("cfg");
								AppConfig.fillAppConfig(appConfig.toString());
								AppConfig.addAppConfigToCache(appConfig.toString());
							}
							else {
								AppConfig.fillAppConfig(null);
							}
						} else {
							AppConfig.fillAppConfig(null);
						}
				
						if(ObsalioProperties.get().isPopupEnabled())
						{
							// Pop-ups are handled only while they are enabled and the app is open;
							// a failed registration is logged and does not stop the popups object
							// from being handled.
							if (AppLifeCycleTracker.isAppOpen()) {
								try {
									ObsalioPopupService.register();
								} catch (ObsalioException e) {
									Logging.error("Obsalio Popup", "Can not register pop-up. Details: ", e);
								}
								if (responseJson.has("popups")) {
									final JSONObject popups = responseJson.getJSONObject("popups");
									if (popups != null) {
										ObsalioPopupService.handleResponse(popups.toString());
										if (ObsalioPopupService.mListener != null) {
											ObsalioPopupService.mListener.onReady();
										}
									}
								}
							}
						}
						
						if(responseJson.has("push")){
							JSONObject push = responseJson.getJSONObject("push");
							// Only the string form is kept, in a static field of
							// ObsalioPushService; an earlier value stays if the reply has no push
							// key.
							ObsalioPushService.INCOMING_RICH_PUSH_JSON_STRING = push.toString();
						}
						
						if(responseJson.has("refreshGcmRegId")){
							boolean refreshGcmId = responseJson.getBoolean("refreshGcmRegId");
							// Only a true value sets the refresh flag and re-registers;
							// registration errors are logged and do not fail the session.
							if(refreshGcmId){
								ObsalioProperties.get().setRefreshGcmId(refreshGcmId);
								try {
									ObsalioPushService.register(Obsalio.getContext(), ObsalioProperties.get().getGoogleProjectNumber(), ObsalioProperties.get().getPushActivityClass());
								} catch (Exception e) {
									Logging.error(LOG_TAG, "Can not register push!", e);
								}
							}
						}
						
						if (callback != null) {
							callback.onSuccess(null);
						}
					}
				} catch (Exception e) {
					onException(e);
				}
			}
			
			// Shared by parse errors and request failures: it logs, arms the connectivity retry,
			// then passes the error on wrapped in a ObsalioException.
			private void onException(Exception e){
				Logging.error(LOG_TAG, "Session initialization error! Obsalio will retry initializing once more.. ",e);
				setConnectionHandler(callback);
				if (callback != null) {
					callback.onFail(new ObsalioException("Session initialization error! Obsalio will retry initializing once more.. ", e));
				}
			}
			
			@Override
			public void onFail(ObsalioException exception) {
				onException(exception);
			}
		};
		initSessionInternal(obsalioCallback);
	}
	
	/**
	 * The device id is fetched first because the request carries it. If fetching it fails, the
	 * failure goes to the callback as a failed session start would.
	 */
	private static void initSessionInternal(final ObsalioCallback<String> callback) {
		Obsalio.getUniqueDeviceId(new ObsalioCallback<String>(){
			@Override
			public void onSuccess(String deviceId) {
				doInitSession(callback, deviceId);
			}

			@Override
			public void onFail(ObsalioException exception) {
				// This callback is the wrapper built in initSession, so a device id failure also
				// arms the retry.
				callback.onFail(exception);
			}
		});
	}

	private static void doInitSession(final ObsalioCallback<String> callback, final String id) {
		BackgroundService<String> appConfigRetriever = new BackgroundService<String>(callback) {
			@Override
			public String run() throws ObsalioException {
				return getSessionParams(id);
			}
		};
		BackgroundService.execute(appConfigRetriever);
	}

	
	/**
	 * Builds {"info": ..., "data": ...} and posts it to INIT_SESSION_URL. Returns the body on
	 * status 200; anything else becomes a ObsalioException.
	 */
	private static String getSessionParams(String deviceId) throws ObsalioException {
		
		Map<String, Object> jsonValues = new HashMap<String, Object>();
		
		/* ----- Application Information ----- */
		//string, send as it is. Recommended format is a key-value list
		
		JSONObject appInfo = null;
		// The stored appInfoStr is sent back with cts set to the current time in milliseconds and
		// sid set to the session id; if it is absent or not valid JSON, the info key is left out.
		String appInfoStr = ObsalioLocalSession.getInstance(Obsalio.getContext()).getString("generalSettings","appInfoStr",null);
		if (appInfoStr != null) {
			try {
				appInfo = new JSONObject(appInfoStr);
				appInfo.putOpt("cts",new Date().getTime());
				appInfo.put("sid", Session.getSessionId());
			} catch (JSONException e) {
				Logging.warn(LOG_TAG,"Error when converting application info to JSONObject", e);
			}
		}
		if (appInfo != null) {
			jsonValues.put("info",appInfo);
		}
		/* ----- Application Information Ends ----- */

		
		JSONObject data = new JSONObject();
		
	
		/* ----- Application Installation ID ----- */
		try {
			// putOpt skips null values, so a missing installation id or device id is simply absent
			// from data.
			data.putOpt("iid", Obsalio.getInstallationID());
			data.putOpt("did", deviceId);

			//push data is only sent when registered on server
			if (GCMRegistrar.isRegisteredOnServer(Obsalio.getContext())){
				data.putOpt("udid", ObsalioPushService.getRegistrationId(Obsalio.getContext()));
				if(ObsalioIntentService.getPushId() != null){
					data.putOpt("pid", ObsalioIntentService.getPushId());
					data.putOpt("pt", ObsalioIntentService.getPushType());					
				}
	
			data.putOpt("sounds", new JSONArray(SessionUtils.getPushSounds()));
		
			}
		
		// Flags go as strings such as "true"; isFirstOpen also clears the stored first-open flag,
		// so only one request, retries included, reports true.
		data.putOpt("inst", SessionUtils.isFirstOpen()+"");
		data.putOpt("cfg", AppConfig.isUpdateNeeded()+"");
		data.putOpt("popups", ObsalioProperties.get().isPopupEnabled()+"");
		
		/* ----- Application Installation ID Ends ----- */
		
		}catch (Exception e) {
			Logging.warn(LOG_TAG, "Invalid JSON creation while initializing session..", e);
		}
		
		
		jsonValues.put("data", data);
		
		// Built from the map, so info appears only when appInfo was set, while data is always
		// present.
		JSONObject json = new JSONObject(jsonValues);

		Logging.info(LOG_TAG, json.toString());
		
		
		
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(URLConstants.INIT_SESSION_URL);
		post.setHeader("Content-Type", "application/json;charset=UTF-8");
		
		
		try {
			
			ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
			post.setEntity(entity);
			
			//add a header
			post.setHeader("X-obsalio-api-key", Obsalio.getSecurityToken(Obsalio.getContext()));
			post.addHeader("X-obsalio-sdk", "android");
			post.addHeader("X-obsalio-sdk-version", "2.9.7");
			HttpResponse response = client.execute(post);
			
			// Only status 200 returns the body; any other status throws, and the catch below turns
			// that, like every other failure in this block, into EC_HTTP_PROTOCOL_EXCEPTION.
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				return ObsalioConnectionUtils.getResponseContent(response);
			} else {
				Logging.error(LOG_TAG, "Error! Code is="	+ response.getStatusLine().getStatusCode());
				throw new ObsalioException(new Exception());
			}
		} catch (Exception e) {
			Logging.error(LOG_TAG, "Session can not be initialized!",e);
			throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http error occurred and session initialization failed. Response is invalid!");
		} finally {
			// Runs on every path, after the body has already been read into a String, so each call
			// aborts its request and shuts down its own client's connections.
			if (post != null) {
				post.abort();
			}
			client.getConnectionManager().shutdown();
		}
	}
	
	
	/**
	 * Registers the handler for message code 0 and starts listening. The handler is built only
	 * while connectionHandler is null, so later calls reuse the first one together with the
	 * callback it captured.
	 */
	protected static void setConnectionHandler(final ObsalioCallback<Void> callback) {
        if(connectionHandler == null){
        	connectionHandler = new Handler(){
    			@Override
    			public void handleMessage(Message msg) {
    				// 0 is the code passed to registerHandler below; other codes are ignored.
    				if(msg.what == 0){
    					initSession(callback);
    				}
    			}
    		};
        }
		
		connectivityListener.registerHandler(connectionHandler, 0);
		connectivityListener.startListening(Obsalio.getContext());
	}
	
}
