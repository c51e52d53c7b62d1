package com.misavan.lidyana;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import obsalioserver.ObsalioServer;
import storeserver.StoreServer;

/**
 * Starts the store's and the SDK's replacement servers once per test JVM on free loopback ports, before any test
 * class loads the app's Constants, and points the app at them by its settings (store.url, obsalio.url). Surefire
 * registers it as a listener.
 */
public class ReplacementServers extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("store.url") == null) {
            System.setProperty("store.url", StoreServer.start(0).url());
            System.setProperty("obsalio.url", ObsalioServer.start(0).url());
        }
    }
}
