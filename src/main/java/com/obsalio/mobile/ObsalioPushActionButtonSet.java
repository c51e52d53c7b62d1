package com.obsalio.mobile;

import android.app.Activity;

import java.util.List;

/**
 * A named pair of action buttons (first, second) and the activity their clicks open.
 */
public class ObsalioPushActionButtonSet {
    private String name;
    private Class<? extends Activity> actionActivity;
    private List<ObsalioPushActionButton> buttons;

    public ObsalioPushActionButtonSet(String name, Class<? extends Activity> actionActivity, List<ObsalioPushActionButton> buttons) {
        this.name = name;
        this.actionActivity = actionActivity;
        this.buttons = buttons;
    }

    public String getName() {
        return name;
    }

    public Class<? extends Activity> getActionActivity() {
        return actionActivity;
    }

    public List<ObsalioPushActionButton> getButtons() {
        return buttons;
    }
}
