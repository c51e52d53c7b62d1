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
            ObsalioServer obsalio = ObsalioServer.start(0);
            System.setProperty("obsalio.url", obsalio.url());
            // For the tests to read what it received: its class is loaded apart from theirs, so through reflection.
            System.getProperties().put("obsalio.server", obsalio);
        }
    }
}
