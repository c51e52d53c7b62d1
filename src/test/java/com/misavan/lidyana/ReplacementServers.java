package com.misavan.lidyana;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import storeserver.StoreServer;

/**
 * Starts the store's replacement server once per test JVM on a free loopback port, before any test class loads the
 * app's Constants, and points the app at it by its setting (store.url). Surefire registers it as a listener.
 */
public class ReplacementServers extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("store.url") == null) {
            System.setProperty("store.url", StoreServer.start(0).url());
        }
    }
}
