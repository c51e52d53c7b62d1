package com.obsalio.mobile;

/**
 * Told when the popups of a session start are ready in ObsalioPopupService.getPopups().
 */
public interface ObsalioPopupListener {

	void onReady();
}
