package com.obsalio.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obsalio.mobile.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the app basics of any app.
 */
class AppLifeCycleTracker {
	
	// singleton instance
	private static AppLifeCycleTracker TRACKER = null;
	private final String APP_OPEN_TIME = "APP_OPEN_TIME";
	private final static String OBSALIO_EVENT_SETTINGS = "ObsalioEvent";

	// a keyvalue pair => activity name and corresponding stats
	private Long appOpenTime;
	private Map<String, ActivityStats> timeInActivityMap = new HashMap<String, ActivityStats>();
	private int activityCount = 0;

	private AppLifeCycleTracker() {
		// DO NOT instantiate this class!
	}

	/**
	 * Retrieves the instance of this object.
	 * @return {@link AppLifeCycleTracker} object
	 */
	protected static AppLifeCycleTracker getInstance() {
		// exitFromApp clears TRACKER, so the next call starts fresh with an empty map and a zero
		// count.
		if (TRACKER == null) {
			TRACKER = new AppLifeCycleTracker();
		}
		return TRACKER;
	}

	/**
	 * Stats are keyed by simple class name, so same-named activities in different packages share
	 * one entry. The count reaching 1 marks an app open.
	 */
	protected void onStart(Activity act) {

		// get activity name
		final String activityClassName = act.getClass().getSimpleName();

		if (timeInActivityMap.containsKey(activityClassName)) {
			// if we already got this activityName update open time variable
			ActivityStats stats = timeInActivityMap.get(activityClassName);
			stats.activityLastOpenTime = System.currentTimeMillis();
			timeInActivityMap.put(activityClassName, stats);
		} else {
			// if it is the first time, create a new activity stats and write default values
			// last opened time is now and total time in activity is 0
			ActivityStats stats = new ActivityStats();
			stats.activityLastOpenTime = System.currentTimeMillis();
			stats.totalTimeInActivity = 0l;
			timeInActivityMap.put(activityClassName, stats);
		}

		// count started activities
		activityCount++;
		boolean comingFromPush = false;
		Intent preActivityIntent = null;
		
		// get the intent from current activity
		if (act.getIntent() != null) {
			// The clone must be taken before checkIfPushClicked, which strips the push extras from
			// the original. The clone keeps them for the event.
			Intent intent = act.getIntent();
			// Since INTENT parameter is needed, let's clone it and give it to the sdk event.
			preActivityIntent = (Intent) intent.clone();

			// check if push clicked and false on failure
			comingFromPush = checkIfPushClicked(intent);
		}

		if (activityCount == 1) {
			// if this is the first activity since app open then current time is app open time
			appOpenTime = System.currentTimeMillis();
			saveAppOpenTime(appOpenTime);

			// first event recording, send app open 
			ObsalioEvent.sendAppOpenedEvent(comingFromPush, preActivityIntent);
			
			// ObsalioPopupService - start to listen to pop up received
			if(ObsalioProperties.get().isPopupEnabled())
				try {
					// Register to popup service.
					ObsalioPopupService.register();
				} catch (ObsalioException e) {
					e.printStackTrace();
				}
		} else if (comingFromPush) {
			// if it is not the first record a push click event (if click occurred)
			ObsalioEvent.sendPushClickedEventInternal(preActivityIntent);
		}
	}

	/**
	 * Adds the elapsed visible time and then zeroes the open time. The count is decremented even
	 * for an unknown activity, and reaching zero ends the app session.
	 */
	protected void onStop(Activity act) {
		// on stop is called during activity lifecyle, so we have to remove timestamp here
		// get activity name
		final String activityClassName = act.getClass().getSimpleName();

		if (timeInActivityMap.containsKey(activityClassName)) {
			// Fetch current activity.
			final ActivityStats stats = timeInActivityMap.get(activityClassName);
			// add current time into activity
			if (stats.activityLastOpenTime != 0){
				// time spent in this activity
				final long timeInAct = System.currentTimeMillis() - stats.activityLastOpenTime;
				// add this to total time of activity
				stats.totalTimeInActivity += timeInAct;
			}
			// set last opened activity time zero
			stats.activityLastOpenTime = 0l;
			timeInActivityMap.put(activityClassName, stats);
		}

		// decrement the activity count, if it matches 0 then app closed
		activityCount--;
		if (activityCount == 0)
			exitFromApp();

	}

	/**
	 * Picks the activity with the latest non-zero open time, meaning one still started. If every
	 * activity is stopped, nothing is recorded and the app is not exited.
	 */
	protected void killApp() {
		// Method for finishing actual activities when home button has been clicked.

		final Set<String> keySet = timeInActivityMap.keySet();
		long latestOpenActivityTime = 0l;
		// actual activity name
		String lastOpenedActivity = "";
		for (final Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			final String activity = iterator.next();
			final ActivityStats tmpStats = timeInActivityMap.get(activity);
			if (tmpStats.activityLastOpenTime > latestOpenActivityTime) {
				latestOpenActivityTime = tmpStats.activityLastOpenTime;
				lastOpenedActivity = activity;
			}
		}

		// get nearest activity
		if (StringUtils.isNotBlank(lastOpenedActivity)) {
			final ActivityStats stats = timeInActivityMap.get(lastOpenedActivity);
			// add existing time to stats
			final long timeInAct = System.currentTimeMillis() - stats.activityLastOpenTime;
			stats.totalTimeInActivity += timeInAct;

			// then exit from app
			exitFromApp();
		}
	}
	
	/**
	 * True from the first getInstance until exitFromApp clears the instance.
	 */
	protected static boolean isAppOpen() {
		return (TRACKER != null);
	}

	/**
	 * Checks to pending intent for push informations.
	 * 
	 * @param intent
	 *            the pending intent
	 * @return true if pending intent is a push intent, otherwise false
	 */
	private static boolean checkIfPushClicked(Intent intent) {
		// The push extras are removed whether or not this is a click. The "push_clicked" marker is
		// also removed, so restarting with the same intent is not counted again.
		if (intent != null) {
			// Check for Push clicks. These items are set in Service class. So, if they are present, this means it is a push.
			intent.removeExtra("obsalio_push_type");
			intent.removeExtra("sip");
			intent.removeExtra("obsalio_vibration");
			intent.removeExtra("obsalio_sound_path");
			final String eventPushMessage = intent.getStringExtra("push_clicked");
			if (eventPushMessage != null && eventPushMessage.equals("push_clicked")) {
				intent.removeExtra("push_clicked");
				return true;
			}
		}
		return false;
	}

	/**
	 * Remove references of this object and create event appClosed.
	 */
	private void exitFromApp() {
		
		// ObsalioPopupService - stop listening to pop ups
		ObsalioPopupService.unregister();
		
		final Long appCloseTime = System.currentTimeMillis();
		// A zero in-memory open time falls back to the persisted one. Saving 0 afterwards clears
		// the persisted value.
		if (appOpenTime == 0l) {
			final long timeFromSettings = ObsalioEvent.getAppOpenTime();
			if (timeFromSettings != 0) appOpenTime = timeFromSettings;
		}
		// remove app open time from settings
		saveAppOpenTime(0l);

		ObsalioEvent.sendAppClosedEventInternal(appOpenTime, appCloseTime, timeInActivityMap);

		// ! IMPORTANT EXIST POINT
		TRACKER = null;
		Session.endSession();
	}

	/**
	 * Saves app open time to settings.
	 * 
	 * @param time
	 *            App open time to save
	 */
	private void saveAppOpenTime(Long time) {
		ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(getContext());
		localSession.put(OBSALIO_EVENT_SETTINGS, APP_OPEN_TIME, time);
	}

	private Context getContext() {
		return Obsalio.getContext();
	}

	/*
	 * Class representing one activity and corresponding times.
	 */
	class ActivityStats {
		/**
		 * 0 means the activity is not currently started.
		 */
		Long activityLastOpenTime;
		Long totalTimeInActivity;
	}

}
