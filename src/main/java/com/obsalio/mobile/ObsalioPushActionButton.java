/*
 * Immutable holder for one push button's label, icon name and background flag; all three fields
 * are final and set only by the constructor.
 */
package com.obsalio.mobile;

/**
 * One button of an interactive push.
 */
public class ObsalioPushActionButton {

	private final String label;
	private final String iconName;
	private final boolean performInBackground;

	public ObsalioPushActionButton(String label, String iconName, boolean performInBackground) {
		this.label = label;
		this.iconName = iconName;
		this.performInBackground = performInBackground;
	}

	public String getLabel() {
		return label;
	}

	public String getIconName() {
		return iconName;
	}

	public boolean isPerformInBackground() {
		return performInBackground;
	}
}
