package com.obsalio.mobile;

/**
 * An app object to add to the rich-push WebView under a JavaScript name.
 */
public class ObsalioJavascriptInterface {

	private final Object object;
	private final String name;

	public ObsalioJavascriptInterface(Object object, String name) {
		this.object = object;
		this.name = name;
	}

	public Object getObject() {
		return object;
	}

	public String getName() {
		return name;
	}
}
