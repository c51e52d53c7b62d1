package com.obsalio.mobile;

/**
 * One button of an interactive push: its label, the name of its drawable icon and whether it acts without opening
 * the app.
 */
public class ObsalioPushActionButton {
    private String label;
    private String iconName;
    private boolean performInBackground;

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
