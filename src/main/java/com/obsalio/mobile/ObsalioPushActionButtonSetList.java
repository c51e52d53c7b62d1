package com.obsalio.mobile;

import java.util.List;

/**
 * The button sets an app saves for its interactive pushes.
 */
public class ObsalioPushActionButtonSetList {

	private final List<ObsalioPushActionButtonSet> buttonSets;

	public ObsalioPushActionButtonSetList(List<ObsalioPushActionButtonSet> buttonSets) {
		this.buttonSets = buttonSets;
	}

	public List<ObsalioPushActionButtonSet> getButtonSets() {
		return buttonSets;
	}
}
