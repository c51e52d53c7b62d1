/*
 * Holds a named list of push buttons and the activity class their actions open; all three fields
 * are final and set only by the constructor, and each getter returns its field as stored.
 */
package com.obsalio.mobile;

import android.app.Activity;

import java.util.List;

/**
 * A named pair of push buttons (first, second) and the activity their actions open.
 */
public class ObsalioPushActionButtonSet {

	private final String name;
	private final List<ObsalioPushActionButton> buttons;
	/**
	 * The bound lets only Activity subclasses be named as the target of the buttons' actions.
	 */
	private final Class<? extends Activity> actionActivity;

	public ObsalioPushActionButtonSet(String name, List<ObsalioPushActionButton> buttons, Class<? extends Activity> actionActivity) {
		this.name = name;
		this.buttons = buttons;
		this.actionActivity = actionActivity;
	}

	public String getName() {
		return name;
	}

	public List<ObsalioPushActionButton> getButtons() {
		return buttons;
	}

	public Class<? extends Activity> getActionActivity() {
		return actionActivity;
	}
}
