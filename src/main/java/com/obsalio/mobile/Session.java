/*
 * Hands out a session id that is reused while calls come within five minutes of the previous one,
 * and otherwise makes a new one from the installation id and current time. The id and its last-use
 * time live in ObsalioLocalSession under one settings group; endSession clears that group.
 */
package com.obsalio.mobile;

/**
 * This class represents Session manager of Obsalio
 */
class Session {

	private static final String SESSION_ID = "sessionId";
	private static final String SESSION_ID_LAST_USED = "lastUseTime";
	
	private static final String SESSION_SETTINGS = "sessionSetting";
	
	// Session ID lifetime in milliseconds (5 minutes)
	private static final long SESSION_EXPIRE_DURATION = 5 * 60 * 1000;	
	
	protected static String getSessionId(){
		
		ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(Obsalio.getContext());
		long idLastUseTime = localSession.getLong(SESSION_SETTINGS, SESSION_ID_LAST_USED, 0L);
		
		long now = System.currentTimeMillis();
		String sessionId = null;
		
		// Example: with no stored time the default 0 makes the gap huge, so a new id is built;
		// with a last use four minutes ago the stored id is reused.
		if(now - idLastUseTime <= SESSION_EXPIRE_DURATION){
			sessionId = localSession.getString(SESSION_SETTINGS, SESSION_ID, null);
		}
		
		if(sessionId == null){
			String  installationId = Obsalio.getInstallationID();
			long    time           = System.currentTimeMillis();
			
			sessionId = installationId + "." + time;
		}
		// Both values are written on every call, so the five-minute window slides from the latest
		// use rather than from creation.
		localSession.put(SESSION_SETTINGS, SESSION_ID, sessionId);
		localSession.put(SESSION_SETTINGS, SESSION_ID_LAST_USED, System.currentTimeMillis());
		
		return sessionId;
	}
	
	/**
	 * After clearing, the last-use time reads as 0, so the next getSessionId always builds a new
	 * id.
	 */
	protected static void endSession(){
		ObsalioLocalSession.getInstance(Obsalio.getContext()).clearAttributes(SESSION_SETTINGS);		
	}

}
