/*
 * Supplies two values for the session request: the sorted names of raw resources starting with
 * "nps_", found by reflection on the app's R class, and a first-open flag that reads true once and
 * is then cleared in local storage.
 */
package com.obsalio.mobile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

//package
class SessionUtils {

	private static final String LOG_TAG = "Obsalio SessionUtils";

	static ArrayList<String> getPushSounds() {
		ArrayList<String> soundFiles = new ArrayList<String>();

		try {
			Class<?>[] innerClasses = Class.forName(Obsalio.getContext().getPackageName() + ".R").getClasses();
			Class<?> rawClass = null;

			for (int i = 0; i < innerClasses.length; i++) {
				// Member class names look like "com.app.R$raw", so the part after "$" is compared,
				// here "raw".
				if (innerClasses[i].getName().split("\\$")[1].equals("raw")) {
					rawClass = innerClasses[i];
					break;
				}
			}

			if (rawClass != null) {
				final Field[] declaredFields = rawClass.getFields();
				for (int i = 0; i < declaredFields.length; i++) {
					if (declaredFields[i].getName().startsWith("nps_")) {
						soundFiles.add(declaredFields[i].getName());
					}
				}

				// Sorted alphabetically; with no match, or on any reflection exception, the list
				// built so far is returned.
				if (!soundFiles.isEmpty()) {
					Collections.sort(soundFiles);
					return soundFiles;
				}

			}
		} catch (Exception e) {
			Logging.warn(LOG_TAG, "Can not retrieve push sound files.", e);
		}
		return soundFiles;
	}

	static boolean isFirstOpen() {
		boolean isFirstOpen = false;

		ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(Obsalio.getContext());
		
		// Reading true writes false back, so the first call returns true and every later call
		// returns false until the flag is set again.
		boolean isFirst = localSession.getBoolean("generalSettings","isFirst", false);
		
		if (isFirst) {
			localSession.put("generalSettings", "isFirst",
					false);
			isFirstOpen = true;
		}
		
		return isFirstOpen;
	}

}
