/*
 * Holds the server base URL and endpoint paths. The three absolute URLs built from API_OBSALIO_URL
 * are computed at class load and recomputed only by setObsalioSubDomain, while relative paths stay
 * final.
 */
package com.obsalio.mobile;

public class URLConstants {
	public static final String OBSALIO_DOMAIN = "sdk-vendor.example";
	/**
	 * Not final, so setObsalioSubDomain can replace it and the URLs built from it.
	 */
	public static String API_OBSALIO_URL = "https://api.sdk-vendor.example";
	
	public static final String EVENT_URL = "/event/1.0/fireEvent";
	public static final String EVENT_URL_BULK = EVENT_URL + "/bulk";
	public static final String POPUP_REGISTRATION_URL = "/popup/1.0/registration";
	
	public static final String PUSH_URL_1_4 = "/push/1.4/notification";
	public static final String PUSH_REST_VERSION_1_4 = "/1.4/";
	/**
	 * Declared after API_OBSALIO_URL, so it starts from the default base; assigning
	 * API_OBSALIO_URL directly would not update it.
	 */
	public static String PUSH_REST_URL = API_OBSALIO_URL + "/push";
	
	
	public static String APP_CONFIG_URL = API_OBSALIO_URL + "/appConfig/1.0";
	
	public static String INIT_SESSION_URL = API_OBSALIO_URL + "/apx/initSession/1.0";

	public static final String SDK_PARAMS = "sdk"; 
	public static final String SDKVERSION_PARAMS = "sdkVersion";
	
	private URLConstants() {
		throw new UnsupportedOperationException();
	}
	
	public static void setObsalioSubDomain(String subDomainName){
		API_OBSALIO_URL = subDomainName;
		PUSH_REST_URL = API_OBSALIO_URL + "/push";
		APP_CONFIG_URL = API_OBSALIO_URL + "/appConfig/1.0";
		INIT_SESSION_URL = API_OBSALIO_URL + "/apx/initSession/1.0";
	}
}
