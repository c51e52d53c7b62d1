package com.obsalio.mobile;

/**
 * An app object and the name under which {@link ObsalioPushService#handleRichPush} adds it to the rich-push page.
 */
public class ObsalioJavascriptInterface {
    private Object object;
    private String name;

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
