package com.misavan.lidyana.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * HttpHandler singleton: the one Volley request queue every screen sends its requests through.
 */
public class HttpHandler {

    private static HttpHandler httpHandler;

    private final Context context;
    private final RequestQueue requestQueue;

    private HttpHandler(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The queue lives with the application context, so an activity or fragment passed in is not
     * kept. A new application (as each Robolectric test makes) stops the old queue and gets its own.
     */
    public static synchronized HttpHandler getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (httpHandler == null || httpHandler.context != applicationContext) {
            if (httpHandler != null) {
                httpHandler.requestQueue.stop();
            }
            httpHandler = new HttpHandler(applicationContext);
        }
        return httpHandler;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
