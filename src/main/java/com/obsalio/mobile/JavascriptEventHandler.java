package com.obsalio.mobile;

/**
 * JavaScript bridge ("jsEventHandler") of a rich-push page. Its JavaScript methods: issue 6.
 */
class JavascriptEventHandler {

	private final String notificationId;
	private final Long createTime;

	JavascriptEventHandler(String notificationId, Long createTime) {
		this.notificationId = notificationId;
		this.createTime = createTime;
	}
}
