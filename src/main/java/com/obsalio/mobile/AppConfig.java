/*
 * Holds the backend app configuration, an offer name and a list of allowed service names, in one
 * shared static instance that fillAppConfig fills from a JSON string or from the copy cached in
 * the local session. addAppConfigToCache stores fetched JSON with a timestamp, and isUpdateNeeded
 * reads both back to decide whether a new fetch is due. hasServicePermission and
 * checkServicePermission test names against the parsed list, so they restrict nothing until
 * fillAppConfig has succeeded.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specific for reading app configuration from backend.
 *
 */
class AppConfig {
	
	/**
	 * Static methods read and write this single instance; getOfferName is the only instance
	 * method.
	 */
	protected static AppConfig appConfig = new AppConfig();
	private String offerName;	
	/**
	 * Starts empty, and an empty list makes hasServicePermission allow every non-blank service
	 * name.
	 */
	private List<String> services = new ArrayList<String>();
	
	/**
	 * A blank argument falls back to the JSON cached under "appConfigData"/"appConfigDataJson".
	 * Nothing cached, malformed JSON or a missing "offerName" or "services" key is reported as EC_INVALID_JSON.
	 */
	protected static void fillAppConfig(String jsonString) throws ObsalioException {
	
		String json;
		if(!StringUtils.isNotBlank(jsonString)) 
			json = ObsalioLocalSession.getInstance(Obsalio.getContext()).getString("appConfigData", "appConfigDataJson", "");
		else 
			json = jsonString;
		try {
			JSONObject configJson = new JSONObject(json);
			appConfig.offerName = configJson.getString("offerName");
			
			JSONArray jsonArray = configJson.getJSONArray("services");
			// Fields are assigned one after the other, so a missing services key leaves the new
			// offerName alongside the previous list.
			appConfig.services = getListFromJSONArray(jsonArray);	

		} catch(JSONException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "JSON convert error in AppConfig creator! JSON is empty or invalid!"); 
		}
				
	}
	
	/**
	 * A blank name is refused even when the list is empty and everything else would be allowed.
	 */
	protected static boolean hasServicePermission(String service) throws ObsalioException {
		if(!StringUtils.isNotBlank(service))
			return false;
		if(appConfig.services.size() > 0) 	
			return appConfig.services.contains(service);
		else  
			return true; // if we cannot get services list, allow all.
	}
	
	protected static void checkServicePermission(String serviceName) throws ObsalioException {
		if(!hasServicePermission(serviceName))
			throw new ObsalioException(ObsalioException.ErrorCode.EC_ACCOUNT_TYPE_LIMIT, "Your account plan is not allowed to do this action: " + serviceName);
	}
	
	private static List<String> getListFromJSONArray(JSONArray jsonArray) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); ++i) {
		      list.add(jsonArray.getString(i));
		}
		return list;
	}
	
	protected String getOfferName() {
		return offerName;
	}
	
	/**
	 * Example: a timestamp 30000 ms old gives false when JSON is cached and true when it is not.
	 * The default 0 puts the difference far above 60000, so a config that was never cached always
	 * needs an update.
	 */
	protected static boolean isUpdateNeeded() {
		boolean isNeed = false;
		ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(Obsalio.getContext());
		long lastUpdateTime = localSession.getLong("appConfigData", "appConfigLastUpdateTime", 0l);
		
		if((System.currentTimeMillis() - lastUpdateTime) < 60000) {
			// To ensure 1 minutes passed.
			if(localSession.getString("appConfigData", "appConfigDataJson", null) == null) 
				// However, if there is nothing cached yet, then necessary to call service.
				isNeed = true;
		} else { 
			// 1 minute passed.
			isNeed = true;
		}
		return isNeed;
	}
	
	/**
	 * Blank input is ignored, so neither the cached JSON nor its timestamp changes.
	 */
	protected static void addAppConfigToCache(String appConfigJson) { 
		if(StringUtils.isNotBlank(appConfigJson)) {	
			ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(Obsalio.getContext());
			localSession.put("appConfigData", "appConfigDataJson", appConfigJson);
			localSession.put("appConfigData", "appConfigLastUpdateTime", System.currentTimeMillis());
		}
	}
	
}
