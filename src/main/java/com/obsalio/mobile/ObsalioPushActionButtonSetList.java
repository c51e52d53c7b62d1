package com.obsalio.mobile;

import java.util.List;

/**
 * The action button sets an app saves with {@link ObsalioPushService#savePushActionButtonSet(ObsalioPushActionButtonSetList)}.
 */
public class ObsalioPushActionButtonSetList {
    private List<ObsalioPushActionButtonSet> buttonSets;

    public ObsalioPushActionButtonSetList(List<ObsalioPushActionButtonSet> buttonSets) {
        this.buttonSets = buttonSets;
    }

    public List<ObsalioPushActionButtonSet> getButtonSets() {
        return buttonSets;
    }
}
