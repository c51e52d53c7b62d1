package com.obsalio.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches network connectivity. When the network comes back, each registered handler gets its
 * message once; then the handlers are dropped and the watch stops until it is armed again.
 */
class NetworkConnectivityListener {

	private final Map<Handler, Integer> handlers = new HashMap<Handler, Integer>();
	private Context context;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				return;
			}
			Map<Handler, Integer> targets = new HashMap<Handler, Integer>(handlers);
			handlers.clear();
			stopListening();
			for (Map.Entry<Handler, Integer> target : targets.entrySet()) {
				target.getKey().sendEmptyMessage(target.getValue());
			}
		}
	};

	void registerHandler(Handler target, int what) {
		handlers.put(target, what);
	}

	synchronized void startListening(Context ctx) {
		if (context == null) {
			context = ctx;
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private synchronized void stopListening() {
		if (context != null) {
			context.unregisterReceiver(receiver);
			context = null;
		}
	}
}
