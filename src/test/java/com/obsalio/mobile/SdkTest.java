package com.obsalio.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import obsalioserver.ObsalioServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Base of the SDK's job tests: each test has its own replacement server, started in-process, that the SDK is pointed at. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkTest {

	static final String KEY = "test-key";
	ObsalioServer server;
	ObsalioServer.App app;
	Application context;

	@Before
	public void startServer() throws Exception {
		server = ObsalioServer.start(0);
		app = server.app(KEY);
		URLConstants.setObsalioSubDomain(server.url());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (server replies arrive on the SDK's threads), at most 10 s. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
